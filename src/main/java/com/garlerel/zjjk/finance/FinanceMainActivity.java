/*
 * Builds the finance home screen from hard-coded data: a vertical news banner, a poster strip of
 * three ads and a two-column grid of four products. The title's left button closes the screen, the
 * "more" link opens ProductListActivity, and both one tip view and every grid card open
 * PurchaseActivity. All data is built once in initView, which onCreate calls after setContentView
 * so the views it looks up already exist. The inner adapter reads its list by position and keeps
 * no selection state.
 */
package com.garlerel.zjjk.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;
import com.garlerel.zjjk.adapter.BannerAdapter;
import com.garlerel.zjjk.bean.AdvertwareModel;
import com.garlerel.zjjk.bean.FinanceMainModel;
import com.garlerel.zjjk.bean.HomeNewsBean;
import com.garlerel.zjjk.scrolllistview.VerticalBannerView;
import com.garlerel.zjjk.view.CostumPosterView;
import com.garlerel.zjjk.view.FullyGridLayoutManager;
import com.garlerel.zjjk.view.MyPosterOnClick;
import com.garlerel.zjjk.view.RecycleViewDivider;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财主页
 */
public class FinanceMainActivity extends Act_Base implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_finance_main);
        initView();
    }

    private void initView() {
        //控件
        TextView txt_main_title = (TextView) findViewById(R.id.title_tv);
        View llo_title_right = findViewById(R.id.right_btn);
        View llo_title_left = findViewById(R.id.left_btn);
        // The right title button is hidden; only the left one closes the screen.
        llo_title_right.setVisibility(View.GONE);

        //绑定监听事件
        llo_title_left.setOnClickListener(this);
        findViewById(R.id.txt_more).setOnClickListener(this);
        findViewById(R.id.txt_main_tip4).setOnClickListener(this);

        //数据赋值

        txt_main_title.setText("理财");
        // Each news item pairs a headline with its article link for the banner adapter.
        List<HomeNewsBean> dataList = new ArrayList<>();
        HomeNewsBean homeNewsBean1 = new HomeNewsBean("江苏首批25个江苏特色小镇创建名单发布",
                "http://finance.ifeng.com/a/20170508/15360115_0.shtml", 1);
        dataList.add(homeNewsBean1);

        HomeNewsBean homeNewsBean2 = new HomeNewsBean("越共中央决定免除丁罗升中央政治局委员职务",
                "http://news.qq.com/a/20170508/001430.htm", 1);
        dataList.add(homeNewsBean2);

        HomeNewsBean homeNewsBean3 = new HomeNewsBean("写给12科教师的春联，佛山老师快来领祝福咯！",
                "http://learning.sohu.com/20170203/n479834140.shtml", 1);
        dataList.add(homeNewsBean3);

        VerticalBannerView bannerView = (VerticalBannerView) findViewById(R.id.bannerView);
        BannerAdapter bannerAdapter = new BannerAdapter(dataList);
        bannerView.setAdapter(bannerAdapter);
        // The banner is started only after its adapter has been set.
        bannerView.start();

        //广告栏
        CostumPosterView task_posterView = (CostumPosterView) findViewById(R.id.task_posterView);
        // The three ads differ only in their first argument, "1" to "3"; their titles, subtitles
        // and image link are the same.
        List<AdvertwareModel> adList = new ArrayList<>();
        AdvertwareModel advertwareModel = new AdvertwareModel("1", "金牛基金 基金界“奥斯卡”", "工匠精神打造精品基金",
                "http://cnews.chinadaily.com.cn/img/attachement/jpg/site1/20170505/bc305bcee6d91a762fd852.jpg");
        adList.add(advertwareModel);

        advertwareModel = new AdvertwareModel("2", "金牛基金 基金界“奥斯卡”", "工匠精神打造精品基金",
                "http://cnews.chinadaily.com.cn/img/attachement/jpg/site1/20170505/bc305bcee6d91a762fd852.jpg");
        adList.add(advertwareModel);

        advertwareModel = new AdvertwareModel("3", "金牛基金 基金界“奥斯卡”", "工匠精神打造精品基金",
                "http://cnews.chinadaily.com.cn/img/attachement/jpg/site1/20170505/bc305bcee6d91a762fd852.jpg");
        adList.add(advertwareModel);

        // The callback body is empty, so tapping a poster runs no code of this screen.
        task_posterView.setData(adList, true, true, new MyPosterOnClick() {

            @Override
            public void onMyclick(int poisition) {

            }
        });


        //产品列表
        List<FinanceMainModel> list = new ArrayList<FinanceMainModel>();

        // The third argument is the isNew value the adapter reads: 1 shows the "new" label, 0
        // keeps it invisible. The items alternate, so the first and third cards show it.
        FinanceMainModel model = new FinanceMainModel("1", "变现通1907523", 1, "4.8840%", "预期年化收益率", "238天 100元起投");
        list.add(model);

        model = new FinanceMainModel("2", "固收理财", 0, "4.8840%", "预期年化收益率", "投资期限 730天");
        list.add(model);

        model = new FinanceMainModel("3", "变现通1907523", 1, "4.8840%", "预期年化收益率", "238天 100元起投");
        list.add(model);

        model = new FinanceMainModel("4", "固收理财", 0, "4.8840%", "预期年化收益率", "投资期限 730天");
        list.add(model);

        //视图
        FinanceMainActivity.FinanceMainAdapter mAdapter = new FinanceMainActivity.FinanceMainAdapter(FinanceMainActivity.this, list);
        RecyclerView recyv_grid = (RecyclerView) findViewById(R.id.recyv_grid);
        // A span of 2 lays the four products out as two rows of two.
        recyv_grid.setLayoutManager(new FullyGridLayoutManager(FinanceMainActivity.this, 2));
        recyv_grid.setAdapter(mAdapter);
        // The divider is built with vertical orientation, a size of 2 and a light gray color read
        // from resources.
        recyv_grid.addItemDecoration(new RecycleViewDivider(FinanceMainActivity.this, LinearLayoutManager.VERTICAL, 2, getResources().getColor(R.color.gray_f8f8f8)));
    }

    //点击监听的相应事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;

            case R.id.txt_more:
                startActivity(new Intent(this, ProductListActivity.class));
                break;

            case R.id.txt_main_tip4:
                Intent intent = new Intent(this, PurchaseActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


    //产品列表的Adapter
    public class FinanceMainAdapter extends RecyclerView.Adapter<FinanceMainAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private Context context;
        private List<FinanceMainModel> list;

        public FinanceMainAdapter(Context context, List<FinanceMainModel> list) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows nothing instead of throwing.
            return list == null ? 0 : list.size();
        }

        /**
         * The view fields are filled in onCreateViewHolder right after construction, not by this
         * constructor.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_new;
            TextView txt_title;
            TextView txt_yield;
            TextView txt_tip;
            TextView txt_content;

            public ViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_main_finance, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            // Views are looked up once per created holder, so binding a recycled holder needs no
            // further lookups.
            viewHolder.txt_new = (TextView) view.findViewById(R.id.txt_new);
            viewHolder.txt_title = (TextView) view.findViewById(R.id.txt_title);
            viewHolder.txt_yield = (TextView) view.findViewById(R.id.txt_yield);
            viewHolder.txt_tip = (TextView) view.findViewById(R.id.txt_tip);
            viewHolder.txt_content = (TextView) view.findViewById(R.id.txt_content);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            FinanceMainModel model = list.get(position);
            // A null entry binds nothing.
            if (model != null) {
                // The label is reset to INVISIBLE first so a recycled card that showed it hides it
                // again for an item whose isNew is not 1; INVISIBLE keeps its space so cards stay
                // aligned.
                viewHolder.txt_new.setVisibility(View.INVISIBLE);
                if (model.isNew == 1) {
                    viewHolder.txt_new.setVisibility(View.VISIBLE);
                }
                viewHolder.txt_title.setText(model.title);
                viewHolder.txt_yield.setText(model.yield);
                viewHolder.txt_tip.setText(model.tip);
                viewHolder.txt_content.setText(model.content);
                // A new listener is set on every bind, so a recycled card always opens
                // PurchaseActivity; the position is not used.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // startActivity is the outer activity's method, reached from the inner
                        // class.
                        Intent intent = new Intent(context, PurchaseActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }


}
