/*
 * Shows an order confirmation screen whose submit button shows a "payment succeeded" toast, then
 * closes this screen and, through their static instance fields, any still-open PurchaseActivity
 * and RiskDetailsActivity screens. The left title button just closes this screen.
 */
package com.garlerel.zjjk.finance;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;
import com.garlerel.zjjk.util.ToastUtil;

/**
 * 理财相关
 * 确认订单
 */
public class CommitOrderActivity extends Act_Base implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commit_order);

        initView();
    }

    private void initView() {
        TextView txt_main_title = (TextView) findViewById(R.id.title_tv);
        View llo_title_right =  findViewById(R.id.right_btn);
        View llo_title_left =  findViewById(R.id.left_btn);
        // The right title button is hidden, so only the left one and the submit view get this
        // activity as their listener.
        llo_title_right.setVisibility(View.GONE);
        llo_title_left.setOnClickListener(this);

        findViewById(R.id.txt_submit).setOnClickListener(this);


        //赋值
        txt_main_title.setText("确认订单");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
                case R.id.txt_submit:

                    // The toast is shown before finish() so it still appears after this screen
                    // closes.
                    ToastUtil.showToast("支付成功");
                    finish();
                    //提交订单后，页面全部销毁
                    if (PurchaseActivity.instance != null && !PurchaseActivity.instance.isFinishing()) {
                        PurchaseActivity.instance.finish();
                    }
                    if (RiskDetailsActivity.instance != null && !RiskDetailsActivity.instance.isFinishing()) {
                        RiskDetailsActivity.instance.finish();
                    }
                    break;
            default:
                break;
        }
    }

}
