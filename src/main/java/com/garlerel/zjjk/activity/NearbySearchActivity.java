/*
 * Runs a keyword search for places around the device position held in Declare, then fetches full
 * details for each hit and lists them in a pull-to-refresh RecyclerView. The search button, the
 * two sort tabs, the pull gestures and an optional "name" intent extra all set pageNum and call
 * searchNearbyProcess, which fills the shared nearbySearchOption and starts one nearby search.
 * onGetPoiResult then starts a separate detail lookup per place, and each lookup's listener counts
 * replies until poiResultNum reaches allPoiResultNum. At that point the collected details are
 * appended to list in their original order and the adapter is refreshed. The search button stays
 * unclickable while a search is pending, and tapping a row hands its detail to
 * NearbyDetailActivity through a static field that onDestroy clears.
 */
package com.garlerel.zjjk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.R;
import com.garlerel.zjjk.pulltorefreshview.MyOnRefreshListener;
import com.garlerel.zjjk.pulltorefreshview.MySwipeRefreshLayout;
import com.garlerel.zjjk.util.ToastUtil;
import com.garlerel.zjjk.view.RecycleViewDivider;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * 附近POI检索
 */
public class NearbySearchActivity extends Act_Base implements OnGetPoiSearchResultListener, View.OnClickListener {
    /**
     * Detail results for the current page, keyed by the place's index in that page's search
     * result; being a TreeMap, values() iterates in ascending index order, so the search order is
     * restored however the replies arrive.
     */
    private TreeMap<Integer, PoiDetailResult> map;
    private RecyclerView recyv_list;
    private PoiDetailResultAdapter mAdapter;
    /**
     * The same instance is given to the adapter, so adding to or clearing it here changes what the
     * list shows; it is cleared only for page 0, so later pages accumulate.
     */
    private List<PoiDetailResult> list;
    /**
     * Number of places on the current page, which is also how many detail replies must arrive
     * before the page is shown.
     */
    private int allPoiResultNum;
    /**
     * Detail replies received so far for the current page; reset to 0 each time a page result
     * arrives.
     */
    private int poiResultNum;
    private TextView btn_search;
    // 定位相关
    LatLng center = new LatLng(Declare.getInstance().latitude,
            Declare.getInstance().longitude);
    /**
     * Search radius in meters, applied once to nearbySearchOption in onCreate.
     */
    private int radius = 500;
    private AutoCompleteTextView keyWorldsView = null;
    private TextView txt_sort1, txt_sort2;
    private MySwipeRefreshLayout refreshLv;
    /**
     * Zero-based page index sent with each search; 0 means a fresh search whose results replace
     * the list.
     */
    private int pageNum = 0;
    private PoiSearch mPoiSearch = null;
    private PoiNearbySearchOption nearbySearchOption;
    /**
     * Keyword for every search; it is read from the input only on a search click or from the
     * intent, so sort tabs and pulls repeat the last submitted keyword.
     */
    private String keystr;
    /**
     * 0 selects comprehensive ordering, 1 selects nearest-first; set by the two sort tabs.
     */
    private int sort_i = 0;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_search);
        // One PoiSearch serves all page searches and is destroyed in onDestroy; the option object
        // is reused, with location and radius fixed here and keyword, page and sort overwritten
        // per search.
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        nearbySearchOption = new PoiNearbySearchOption();
        nearbySearchOption.location(center).radius(radius);// 检索半径，单位是米

        keyWorldsView = (AutoCompleteTextView) findViewById(R.id.input_edittext);
        // Suggestions may appear after a single typed character.
        keyWorldsView.setThreshold(1);
        keyWorldsView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Any edit puts the button label back to the search text.
                btn_search.setText("搜索");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        btn_search = (TextView) findViewById(R.id.btn_search);
        txt_sort1 = (TextView) findViewById(R.id.txt_sort1);
        txt_sort2 = (TextView) findViewById(R.id.txt_sort2);
        btn_search.setText("搜索");
        btn_search.setOnClickListener(this);
        txt_sort1.setOnClickListener(this);
        txt_sort2.setOnClickListener(this);
        findViewById(R.id.leftView).setOnClickListener(this);

        recyv_list = (RecyclerView) findViewById(R.id.recyv_list);
        refreshLv = (MySwipeRefreshLayout) findViewById(R.id.refreshLv);
        list = new ArrayList<PoiDetailResult>();
        mAdapter = new PoiDetailResultAdapter(this, list);
        LinearLayoutManager verticalManager = new LinearLayoutManager(this);
        verticalManager.setOrientation(verticalManager.VERTICAL);
        recyv_list.setLayoutManager(verticalManager);
        recyv_list.setAdapter(mAdapter);
        // Draws a divider between the vertically stacked rows.
        recyv_list.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL));
        refreshLv.setMyOnRefreshListener(new MyOnRefreshListener() {
            @Override
            public void onHeadRefresh() {
                // Pull-down restarts at page 0, so the results replace the current list.
                pageNum = 0;
                searchNearbyProcess();
                btn_search.setClickable(false);
            }

            @Override
            public void onFootRefresh() {
                refreshLv.setLoadMore(false);
                // Moves to the next page, whose results are appended below the existing rows.
                pageNum++;
                searchNearbyProcess();
                btn_search.setClickable(false);
            }
        });

        // When the caller passes a keyword, the search starts right away without waiting for a
        // click.
        keystr = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(keystr)) {
            pageNum = 0;
            keyWorldsView.setText(keystr);
            searchNearbyProcess();
            btn_search.setClickable(false);
        }

    }

    public void searchNearbyProcess() {
        // The dialog is dismissed either in onGetPoiResult's end branches or when the last detail
        // reply of a page arrives.
        showLoadingDialog("正在搜索，请稍候...");
        if (sort_i == 0) {
            nearbySearchOption.sortType(PoiSortType.comprehensive);
        } else {
            nearbySearchOption.sortType(PoiSortType.distance_from_near_to_far);
        }
        // Writes keystr back into the input, so edits that were never submitted are replaced by
        // the keyword actually searched.
        keyWorldsView.setText(keystr);
        nearbySearchOption.keyword(keystr).pageNum(pageNum);
        mPoiSearch.searchNearby(nearbySearchOption);

    }


    @Override
    public void onGetPoiResult(PoiResult result) {
        // Each end branch re-enables the button, dismisses the dialog and stops the refresh
        // spinner, since no detail lookups will follow.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            ToastUtil.showToast("未找到结果");
            btn_search.setClickable(true);
            dismissLoadingDialog();
            refreshLv.setRefreshing(false);
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR && result != null) {
            // A successful page fans out into per-place detail lookups; the list is only updated
            // once all of them have answered.
            if (pageNum == 0) {
                list.clear();
            }
            // A fresh map per page keeps indices from one page from mixing with the next.
            map = new TreeMap<>();
            poiResultNum = 0;
            List<PoiInfo> infos = result.getAllPoi();
            if (infos != null && infos.size() > 0) {
                // For example, 3 places set this to 3, and the dialog stays up until the third
                // detail reply increments poiResultNum to 3.
                allPoiResultNum = infos.size();
                for (int i = 0; i < infos.size(); i++) {
                    PoiInfo info = infos.get(i);
                    if (info != null) {
                        // Each lookup gets its own PoiSearch so its listener can carry the index
                        // i; the listener destroys that instance once it replies.
                        PoiSearch poiSearch = PoiSearch.newInstance();
                        poiSearch.setOnGetPoiSearchResultListener(new MyOnGetPoiSearchResultListener(i, poiSearch));
                        poiSearch.searchPoiDetail(new PoiDetailSearchOption()
                                .poiUid(info.uid));
                    }
                }
            } else {
                // A successful but empty page adds nothing and ends the search state directly.
                btn_search.setClickable(true);
                dismissLoadingDialog();
                refreshLv.setRefreshing(false);
            }
        } else if (result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            // 当输入关键字在本市没有找到，但在其他城市找到时，返回包含该关键字信息的城市列表
            String strInfo = "在";
            // Builds the message from the suggested cities, each followed by a comma, so the last
            // city is also followed by one before the closing text.
            for (CityInfo cityInfo : result.getSuggestCityList()) {
                strInfo += cityInfo.city;
                strInfo += ",";
            }
            strInfo += "找到结果";
            ToastUtil.showToast(strInfo);
            btn_search.setClickable(true);
            dismissLoadingDialog();
            refreshLv.setRefreshing(false);
        } else {
            // Any other error (network, server) ends the loading too.
            ToastUtil.showToast("搜索失败");
            btn_search.setClickable(true);
            dismissLoadingDialog();
            refreshLv.setRefreshing(false);
        }

    }

    /**
     * Detail replies for mPoiSearch arrive here; the per-place lookups started in onGetPoiResult
     * report to MyOnGetPoiSearchResultListener instead.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            ToastUtil.showToast("抱歉，未找到结果");
        } else {
            Log.d("TAG", result.getAddress() + "-----" + result.getDetailUrl());
            ToastUtil.showToast(result.getName() + ": " + result.getAddress());

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftView:
                finish();
                break;
            case R.id.btn_search:
                // The only place the typed text becomes the search keyword; an empty input only
                // shows a prompt and starts no search.
                keystr = keyWorldsView.getText().toString();
                if (TextUtils.isEmpty(keystr)) {
                    ToastUtil.showToast("请输入关键字");
                } else {
                    pageNum = 0;
                    searchNearbyProcess();
                    btn_search.setClickable(false);
                }

                break;
            case R.id.txt_sort1:
                // Clicking the tab that is already selected does nothing; switching recolors both
                // tabs and restarts at page 0 with the new ordering.
                if (sort_i != 0) {
                    txt_sort1.setTextColor(getResources().getColor(R.color.jp_light_blue2));
                    txt_sort2.setTextColor(getResources().getColor(R.color.font_color_6));
                    sort_i = 0;
                    pageNum = 0;
                    searchNearbyProcess();
                    btn_search.setClickable(false);
                }
                break;
            case R.id.txt_sort2:
                if (sort_i != 1) {
                    txt_sort1.setTextColor(getResources().getColor(R.color.font_color_6));
                    txt_sort2.setTextColor(getResources().getColor(R.color.jp_light_blue2));
                    sort_i = 1;
                    pageNum = 0;
                    searchNearbyProcess();
                    btn_search.setClickable(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the main search instance and drops the detail object shared with
        // NearbyDetailActivity.
        mPoiSearch.destroy();
        if (NearbyDetailActivity.detail != null) {
            NearbyDetailActivity.detail = null;
        }
    }

    /**
     * Handles one detail lookup: it records the reply under its index, counts it and, on the last
     * reply of the page, publishes the page to the list.
     */
    class MyOnGetPoiSearchResultListener implements OnGetPoiSearchResultListener {

        /**
         * Position of the place in the page's search result, used as the map key to keep the
         * original order.
         */
        private int index;
        private PoiSearch poiSearch;

        public MyOnGetPoiSearchResultListener(int index, PoiSearch poiSearch) {
            this.index = index;
            this.poiSearch = poiSearch;
        }

        @Override
        public void onGetPoiResult(PoiResult result) {
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult result) {
            // Null and failed results are counted too, so the page still completes when a detail
            // lookup yields nothing; only found ones are kept.
            poiSearch.destroy();
            poiResultNum++;
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
                map.put(index, result);
            // 所有详情都返回后按原顺序加入列表
            if (poiResultNum == allPoiResultNum) {
                // Appends after any rows already present, so earlier pages stay in place.
                for (PoiDetailResult value : map.values()) {
                    list.add(value);
                }
                // Only the reply that completes the count refreshes the list and ends the loading
                // state.
                mAdapter.notifyDataSetChanged();
                btn_search.setClickable(true);
                dismissLoadingDialog();
                refreshLv.setRefreshing(false);
            }
        }
    }


    /**
     * Binds each PoiDetailResult to a row showing name, review count, price, address, rating, tag
     * and distance from the device.
     */
    public class PoiDetailResultAdapter extends RecyclerView.Adapter<PoiDetailResultAdapter.ViewHolder> {
        private Context context;
        private List<PoiDetailResult> list;
        private LayoutInflater mInflater;

        public PoiDetailResultAdapter(Context context, List<PoiDetailResult> list) {
            mInflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView txt_name, txt_ect, txt_price, txt_address, txt_sign, txt_distance;
            RatingBar ratingBar;
            LinearLayout ll_go, ll_detail;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }


        @Override
        public int getItemCount() {
            // A null list shows as an empty list.
            return list == null ? 0 : list.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = mInflater.inflate(R.layout.item_poi_detail, viewGroup, false);
            // The holder caches every row view once, so binding does not search the layout again.
            ViewHolder vh = new ViewHolder(v);
            vh.txt_name = (TextView) v.findViewById(R.id.txt_name);
            vh.txt_ect = (TextView) v.findViewById(R.id.txt_ect);
            vh.txt_price = (TextView) v.findViewById(R.id.txt_price);
            vh.txt_address = (TextView) v.findViewById(R.id.txt_address);
            vh.txt_sign = (TextView) v.findViewById(R.id.txt_sign);
            vh.txt_distance = (TextView) v.findViewById(R.id.txt_distance);
            vh.ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);
            vh.ll_go = (LinearLayout) v.findViewById(R.id.ll_go);
            vh.ll_detail = (LinearLayout) v.findViewById(R.id.ll_detail);
            return vh;
        }

        static final double DEF_PI = 3.14159265359; // PI
        static final double DEF_2PI = 6.28318530712; // 2*PI
        static final double DEF_PI180 = 0.01745329252; // PI/180.0
        /**
         * Earth radius in meters, so distances come out in meters.
         */
        static final double DEF_R = 6370693.5; // radius of earth

        /**
         * Flat-plane approximation: both points go to radians, the longitude difference is folded
         * into the range of ±π so pairs across the 180° meridian measure the short way, east-west
         * length is R·cos(lat1)·Δlon, north-south length is R·Δlat, and the result is their
         * hypotenuse; at latitude 0 a 0.01° longitude gap gives about 0.000174533 rad × 6370693.5
         * ≈ 1112 m.
         */
        private double GetShortDistance(double lon1, double lat1, double lon2,
                                        double lat2) {
            double ew1, ns1, ew2, ns2;
            double dx, dy, dew;
            // 角度转换为弧度
            ew1 = lon1 * DEF_PI180;
            ns1 = lat1 * DEF_PI180;
            ew2 = lon2 * DEF_PI180;
            ns2 = lat2 * DEF_PI180;
            // 经度差
            dew = ew1 - ew2;
            // 若跨东经和西经180 度，进行调整
            if (dew > DEF_PI)
                dew = DEF_2PI - dew;
            else if (dew < -DEF_PI)
                dew = DEF_2PI + dew;
            // Uses the first point's latitude only, which holds well over the short distances
            // shown here.
            dx = DEF_R * Math.cos(ns1) * dew; // 东西方向长度(在纬度圈上的投影长度)
            dy = DEF_R * (ns1 - ns2); // 南北方向长度(在经度圈上的投影长度)
            // 勾股定理求斜边长
            return Math.sqrt(dx * dx + dy * dy);
        }


        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // A null entry leaves the recycled row showing whatever it last displayed.
            final PoiDetailResult item = list.get(position);
            if (item != null) {
                viewHolder.txt_name.setText(item.getName());
                viewHolder.txt_ect.setText(String.valueOf(item.getCommentNum()) + "人评价");
                viewHolder.txt_price.setText("¥" + item.getPrice());
                viewHolder.txt_address.setText(item.getAddress());
                viewHolder.ratingBar.setRating((float) item.getOverallRating());
                viewHolder.txt_sign.setText("标签：" + item.getTag());
                if (item.getLocation() != null) {
                    // Arguments go longitude first, then latitude, matching the method's parameter
                    // order.
                    double distance = GetShortDistance(Declare.getInstance().longitude, Declare.getInstance().latitude, item.getLocation().longitude, item.getLocation().latitude);
                    // Above 1000 m the distance is shown in km with two decimals, e.g. 1500 m
                    // gives "1.50km"; otherwise it is truncated to whole meters, e.g. 999.7 m
                    // gives "999m".
                    if (distance > 1000) {
                        double k = distance / 1000;
                        DecimalFormat decimalFormat = new DecimalFormat("#.00");
                        viewHolder.txt_distance.setText(String.valueOf(decimalFormat.format(k)) + "km");
                    } else {
                        viewHolder.txt_distance.setText(String.valueOf((int) distance) + "m");
                    }
                } else {
                    viewHolder.txt_distance.setText("未知");
                }
                // The item reaches NearbyDetailActivity through its static detail field rather
                // than through the Intent.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, NearbyDetailActivity.class);
                        NearbyDetailActivity.detail = item;
                        context.startActivity(intent);
                    }
                });
            }
        }
    }


}
