package com.garlerel.zjjk.finance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;

/**
 * 理财相关
 * 购买产品
 */
public class PurchaseActivity extends Act_Base implements View.OnClickListener {

    /**
     * 确认订单提交后用来关闭本页面
     */
    public static PurchaseActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_purchase);
        instance = this;

        initView();
    }

    private void initView() {
        TextView txt_main_title = (TextView) findViewById(R.id.title_tv);
        View llo_title_right = findViewById(R.id.right_btn);
        View llo_title_left = findViewById(R.id.left_btn);
        llo_title_right.setVisibility(View.GONE);
        llo_title_left.setOnClickListener(this);

        findViewById(R.id.txt_product_details).setOnClickListener(this);
        findViewById(R.id.txt_purchase).setOnClickListener(this);

        //赋值
        txt_main_title.setText("购买");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.txt_product_details:
                startActivity(new Intent(this, RiskDetailsActivity.class));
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
