package com.garlerel.zjjk.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;

/**
 * 理财相关
 * 产品详情：产品说明和投资记录两个标签，可直接购买
 */
public class RiskDetailsActivity extends Act_Base implements View.OnClickListener {

    /**
     * 确认订单提交后用来关闭本页面
     */
    public static RiskDetailsActivity instance;

    private View layout_product_description, layout_investment_record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_risk_details);
        instance = this;

        initView();
    }

    private void initView() {
        TextView txt_main_title = (TextView) findViewById(R.id.title_tv);
        View llo_title_right = findViewById(R.id.right_btn);
        View llo_title_left = findViewById(R.id.left_btn);
        llo_title_right.setVisibility(View.GONE);
        llo_title_left.setOnClickListener(this);

        layout_product_description = findViewById(R.id.layout_product_description);
        layout_investment_record = findViewById(R.id.layout_investment_record);
        findViewById(R.id.ll_product_description).setOnClickListener(this);
        findViewById(R.id.ll_investment_record).setOnClickListener(this);
        findViewById(R.id.txt_purchase).setOnClickListener(this);

        //赋值
        txt_main_title.setText("产品详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.ll_product_description:
                layout_product_description.setVisibility(View.VISIBLE);
                layout_investment_record.setVisibility(View.GONE);
                break;
            case R.id.ll_investment_record:
                layout_product_description.setVisibility(View.GONE);
                layout_investment_record.setVisibility(View.VISIBLE);
                break;
            case R.id.txt_purchase:
                startActivity(new Intent(this, CommitOrderActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
