/*
 * Shows a product list screen with three sort labels, a horizontal row of four type tabs and a
 * vertical list of four hard-coded products. Tapping a sort label moves the blue highlight to it,
 * tracked in currentId. Tapping an unselected tab marks it chosen in the model list shared with
 * its adapter, passes its id to onRefresh, which stores it in typeId, and rebinds the tabs.
 * Product rows show time and price through utility formatters and open PurchaseActivity from their
 * submit view. Neither the sort labels nor the tabs reorder or filter the product list here.
 */
package com.garlerel.zjjk.finance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;
import com.garlerel.zjjk.bean.ProductDetailModel;
import com.garlerel.zjjk.bean.ProductTypeModel;
import com.garlerel.zjjk.util.ArithUtil;
import com.garlerel.zjjk.util.PriceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 理财相关
 * 产品列表
 */
public class ProductListActivity  extends Act_Base implements View.OnClickListener {

    private TextView txt_default;
    private TextView txt_expected_annual;
    private TextView txt_product_deadline;

    /**
     * Id of the highlighted sort label; it starts as txt_default's id, so tapping txt_default
     * first changes nothing.
     */
    private int currentId;

    /**
     * Tab models shared with ProductTypeAdapter; their choose flags decide which tab is drawn
     * selected.
     */
    private List<ProductTypeModel> productTypeList;
    private ProductTypeAdapter productTypeAdapter;
    private RecyclerView recyv_top;

    private List<ProductDetailModel> productDetailList;
    private ProductDetailAdapter productDetailAdapter;
    private RecyclerView recyv_content;
    /**
     * Last tab id passed to onRefresh; null until a tab is tapped.
     */
    private String typeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_product_list);
        initView();
    }

    private void initView() {
        TextView txt_main_title = (TextView) findViewById(R.id.title_tv);
        View llo_title_right = findViewById(R.id.right_btn);
        View llo_title_left = findViewById(R.id.left_btn);
        llo_title_right.setVisibility(View.GONE);
        llo_title_left.setOnClickListener(this);
        txt_main_title.setText("产品列表");

        recyv_top = (RecyclerView) findViewById(R.id.recyv_top);
        recyv_content = (RecyclerView) findViewById(R.id.recyv_content);
        txt_default = (TextView) findViewById(R.id.txt_default);
        txt_expected_annual = (TextView) findViewById(R.id.txt_expected_annual);
        txt_product_deadline = (TextView) findViewById(R.id.txt_product_deadline);

        //赋值
        currentId = txt_default.getId();

        txt_default.setOnClickListener(this);
        txt_expected_annual.setOnClickListener(this);
        txt_product_deadline.setOnClickListener(this);
        productTypeList = new ArrayList<ProductTypeModel>();
        // No choose flag is set here, so whether a tab starts selected depends on
        // ProductTypeModel's own default.
        productTypeList.add(new ProductTypeModel("1", "全部"));
        productTypeList.add(new ProductTypeModel("2", "新手专享"));
        productTypeList.add(new ProductTypeModel("3", "爆款抢购"));
        productTypeList.add(new ProductTypeModel("4", "活动专享"));

        productTypeAdapter = new ProductTypeAdapter(ProductListActivity.this, productTypeList);
        // LinearLayoutManager defaults to vertical, so the tab row needs HORIZONTAL set
        // explicitly.
        LinearLayoutManager horizontalManager = new LinearLayoutManager(ProductListActivity.this);
        horizontalManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyv_top.setLayoutManager(horizontalManager);
        recyv_top.setAdapter(productTypeAdapter);

        productDetailList = new ArrayList<ProductDetailModel>();

        // Arguments are id, name, realizable (1 shows the txt_sign1 tag), expected annual text,
        // time, price and rate text; here 730D is bound as time through ArithUtil.formatPrice and
        // 199000D as price through PriceUtils.formatPrice.
        ProductDetailModel productDetailModel = new ProductDetailModel("1", "财富安享-理财计划7525", 1,
                "6.20%", 730D, 199000D, "66%");
        productDetailList.add(productDetailModel);

        productDetailModel = new ProductDetailModel("2", "财富安享-理财计划7516", 1,
                "6.20%", 730D, 600000D, "0%");
        productDetailList.add(productDetailModel);

        productDetailModel = new ProductDetailModel("3", "财富安享-理财计划7369", 1,
                "6.20%", 730D, 264000D, "56%");
        productDetailList.add(productDetailModel);

        productDetailModel = new ProductDetailModel("4", "财富安享-西甲德比-巴萨胜03", 1,
                "6.20%", 730D, 579000D, "3%");
        productDetailList.add(productDetailModel);

        productDetailAdapter = new ProductDetailAdapter(ProductListActivity.this, productDetailList);
        LinearLayoutManager verticalManager = new LinearLayoutManager(ProductListActivity.this);
        verticalManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyv_content.setLayoutManager(verticalManager);
        recyv_content.setAdapter(productDetailAdapter);
    }

    /**
     * Called from a tab's click listener with that tab's model id.
     */
    public void onRefresh(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
            break;

        case R.id.txt_default:
        case R.id.txt_expected_annual:
        case R.id.txt_product_deadline:
                // 只在点击未选中的排序项时切换高亮
                if (v.getId() != currentId) {
                    // All three labels are reset to the default color before the tapped one turns
                    // blue, so exactly one stays highlighted. Example: with currentId on
                    // txt_default, tapping txt_product_deadline grays all three, turns it blue and
                    // stores its id.
                    txt_default.setTextColor(ContextCompat.getColor(ProductListActivity.this, R.color.black_3d3d3d));
                    txt_expected_annual.setTextColor(ContextCompat.getColor(ProductListActivity.this, R.color.black_3d3d3d));
                    txt_product_deadline.setTextColor(ContextCompat.getColor(ProductListActivity.this, R.color.black_3d3d3d));
                    // The cast holds because only the three TextView labels reach this branch.
                    TextView currentTV = (TextView) v;
                    currentTV.setTextColor(ContextCompat.getColor(ProductListActivity.this, R.color.blue_409fff));
                    currentId = v.getId();
                }
            break;
        }

    }

    /**
     * Draws each tab from its model's choose flag; selection lives in the models, so changing it
     * means updating the flags and calling notifyDataSetChanged.
     */
    public class ProductTypeAdapter extends RecyclerView.Adapter<ProductTypeAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private Context context;
        private List<ProductTypeModel> list;

        public ProductTypeAdapter(Context context, List<ProductTypeModel> list) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no tabs are drawn.
            return list == null ? 0 : list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            View view_line;
            TextView txt_name;
            public ViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_product_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.view_line = view.findViewById(R.id.view_line);
            viewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            ProductTypeModel productTypeModel = list.get(position);
            if (productTypeModel != null) {
                viewHolder.txt_name.setText(productTypeModel.content);
                if (productTypeModel.choose) {
                    // The chosen tab shows its underline and blue text and gets no click action,
                    // so tapping it again does nothing.
                    viewHolder.view_line.setVisibility(View.VISIBLE);
                    viewHolder.txt_name.setTextColor(ContextCompat.getColor(context, R.color.blue_409fff));
                    // A reused holder may carry the listener of the position it was bound at before.
                    viewHolder.txt_name.setOnClickListener(null);
                } else {
                    // INVISIBLE keeps the underline's space, so a tab does not change height when
                    // its selection changes.
                    viewHolder.view_line.setVisibility(View.INVISIBLE);
                    viewHolder.txt_name.setTextColor(ContextCompat.getColor(context, R.color.black_3d3d3d));
                    // A new listener is made on each bind and captures the position of this bind.
                    viewHolder.txt_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Walks the whole list so exactly one model ends up chosen, the tapped
                            // one. Example: tapping position 2 sets choose true on the "3" tab and
                            // calls onRefresh("3"), and sets false on the other three.
                            for (int i = 0; i < list.size(); i++) {
                                ProductTypeModel tempModel = list.get(i);
                                if (i == position) {
                                    tempModel.choose = true;
                                    onRefresh(tempModel.id);
                                } else {
                                    tempModel.choose = false;
                                }
                            }
                            // Rebinding every row redraws both the newly chosen and the previously
                            // chosen tab and swaps which of them carries a listener.
                            notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Binds ProductDetailModel items to item_product_detail rows, one row per list entry in list
     * order.
     */
    public class ProductDetailAdapter extends RecyclerView.Adapter<ProductDetailAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private Context context;
        private List<ProductDetailModel> list;

        public ProductDetailAdapter(Context context, List<ProductDetailModel> list) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so no product rows are drawn.
            return list == null ? 0 : list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView txt_name;
            TextView txt_sign1;
            TextView txt_expected_annual;
            TextView txt_date;
            TextView txt_price;
            TextView txt_rate;
            TextView txt_submit;

            public ViewHolder(View view) {
                super(view);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.item_product_detail, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.txt_name = (TextView) view.findViewById(R.id.txt_name);
            viewHolder.txt_sign1 = (TextView) view.findViewById(R.id.txt_sign1);
            viewHolder.txt_expected_annual = (TextView) view.findViewById(R.id.txt_expected_annual);
            viewHolder.txt_date = (TextView) view.findViewById(R.id.txt_date);
            viewHolder.txt_price = (TextView) view.findViewById(R.id.txt_price);
            viewHolder.txt_rate = (TextView) view.findViewById(R.id.txt_rate);
            viewHolder.txt_submit = (TextView) view.findViewById(R.id.txt_submit);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            ProductDetailModel productDetailModel = list.get(position);
            if (productDetailModel != null) {
                viewHolder.txt_name.setText(productDetailModel.name);
                // A realizable value of 1 shows the tag; any other value removes it with GONE so
                // it takes no space.
                if (productDetailModel.realizable == 1) {
                    viewHolder.txt_sign1.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.txt_sign1.setVisibility(View.GONE);
                }
                viewHolder.txt_expected_annual.setText(productDetailModel.expectedAnnual);
                // time and price are doubles, so each goes through a formatter to become text; the
                // rate field is already text.
                viewHolder.txt_date.setText(ArithUtil.formatPrice(productDetailModel.time));
                viewHolder.txt_price.setText(PriceUtils.formatPrice(productDetailModel.price));
                viewHolder.txt_rate.setText(productDetailModel.rate);
                // Only the submit view opens PurchaseActivity; the rest of the row gets no
                // listener here, and the position is not used.
                viewHolder.txt_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PurchaseActivity.class);
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
