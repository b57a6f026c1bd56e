package com.garlerel.bmapmodule.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.garlerel.bmapmodule.BMapLog;

/**
 * One shared PoiSearch and one stored listener serve every caller of this singleton.
 */
public class BPoiSearchManager {

    private static final String TAG = BPoiSearchManager.class.getSimpleName();
    /**
     * Used until setRadius/setPageCapacity are called; values take effect on the next search only.
     */
    private final int DEFAULT_RADIUS = 100;
    private final int DEFAULT_PAGE_CAPACITY = 20;

    private PoiNearbySearchOption nearbySearchOption;
    private int radius = DEFAULT_RADIUS;
    private int pageCapacity = DEFAULT_PAGE_CAPACITY;
    private PoiSearch poiSearch;
    private OnPoiSearchFinishedListener poiSearchResultListener;

    private static class InstanceHolder {
        private static BPoiSearchManager instance = new BPoiSearchManager();
    }

    public static BPoiSearchManager getInstance() {
        return InstanceHolder.instance;
    }

    private BPoiSearchManager() { }

    /**
     *  获取 poi 检索范围
     * @return 单位：米，默认值为 100 m
     */
    public int getRadius() {
        return radius;
    }

    /**
     * 设置 poi 检索范围
     * @param radius 单位：米
     */
    public void setRadius(int radius) {
        this.radius = radius;
    }

    /**
     *
     * @return 每页的 poi 数量，默认值为 20
     */
    public int getPageCapacity() {
        return pageCapacity;
    }

    /**
     * 设置每页的 poi 数量
     * @param pageCapacity 每页的 poi 数量
     */
    public void setPageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
    }

    /**
     *
     * @param keyword 关键字
     * @param lat
     *          纬度
     * @param lng
     *          经度
     * @param poiSearchResultListener
     *          返回poi列表
     */
    public void startSearchNearby(String keyword, double lat, double lng, OnPoiSearchFinishedListener poiSearchResultListener){
        //搜索初始化
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(new GetPoiSearchResultListener());
            nearbySearchOption = new PoiNearbySearchOption();
        }

        // Replaces any earlier listener, so results of a still-pending search go to the newest
        // caller.
        this.poiSearchResultListener = poiSearchResultListener;
        // The same option object is reused; all four fields are overwritten on every call.
        nearbySearchOption
                .radius(radius)
                .pageCapacity(pageCapacity)
                .keyword(keyword)
                .location(new LatLng(lat, lng));
        boolean poiSearchResult = poiSearch.searchNearby(nearbySearchOption);

        // Error type 0 means the request could not be sent and is reported synchronously; 1 means
        // the result came back with an error.
        if(!poiSearchResult && poiSearchResultListener != null) {
            poiSearchResultListener.onError(0);
        }
    }

    /**
     *  释放资源
     */
    public void destroy(){
        // Can be called repeatedly; the option and listener are kept.
        if(poiSearch != null){
            poiSearch.destroy();
            poiSearch = null;
        }
    }

    /**
     *  mapApi 的 poi 搜索结果监听接口
     */
    private class GetPoiSearchResultListener implements OnGetPoiSearchResultListener {
        @Override
        public void onGetPoiResult(PoiResult poiResult) {
            // Results arriving with no listener set are dropped.
            if(poiSearchResultListener != null) {
                // Any error code other than NO_ERROR, including no results, becomes onError(1).
                if(poiResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    BMapLog.d(TAG, "poi检索失败：" + poiResult.error);
                    poiSearchResultListener.onError(1);
                    return ;
                }
                poiSearchResultListener.onSuccess(poiResult);
            }
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        }

    }

    /**
     *  poi检索结果的回调接口
     */
    public interface OnPoiSearchFinishedListener {
        public void onError(int errorType); // 搜索失败，参数为错误类型

        public void onSuccess(PoiResult poiResult);
    }
}
