// Stand-in for the Baidu search SDK's PoiSearch (com.baidu.mapapi.search.poi): a small working
// place search over the places data (com.baidu.mapapi.search.Places). Nearby search: places whose
// name or tags hold the keyword, within the radius, sorted as asked (comprehensive: rating, then
// comments, then distance; or distance), one page of pageCapacity at pageNum (from 0). Detail:
// the place of a uid. Results arrive later on the main thread, as the SDK delivers them.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option == null || option.location == null || option.pageCapacity <= 0 || option.pageNum < 0) {
            return false;
        }
        final LatLng center = option.location;
        List<Places.Place> found = new ArrayList<Places.Place>();
        for (Places.Place p : Places.within(center, option.radius)) {
            if (p.matches(option.keyword)) {
                found.add(p);
            }
        }
        if (option.sortType == PoiSortType.comprehensive) {
            Collections.sort(found, new Comparator<Places.Place>() {
                @Override
                public int compare(Places.Place a, Places.Place b) {
                    int c = Double.compare(b.rating, a.rating);
                    if (c == 0) {
                        c = b.commentNum - a.commentNum;
                    }
                    return c != 0 ? c : Double.compare(Places.distance(center, a.location), Places.distance(center, b.location));
                }
            });
        }
        final PoiResult result = new PoiResult();
        result.totalPoiNum = found.size();
        result.totalPageNum = (found.size() + option.pageCapacity - 1) / option.pageCapacity;
        result.currentPageNum = option.pageNum;
        result.pois = new ArrayList<PoiInfo>();
        if (found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        int from = option.pageNum * option.pageCapacity;
        for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
            result.pois.add(found.get(i).toPoiInfo());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (option == null || option.uid == null) {
            return false;
        }
        final PoiDetailResult result = new PoiDetailResult();
        Places.Place p = Places.find(option.uid);
        if (p == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.uid = p.uid;
            result.name = p.name;
            result.address = p.address;
            result.telephone = p.telephone;
            result.tag = p.tag;
            result.price = p.price;
            result.overallRating = p.rating;
            result.commentNum = p.commentNum;
            result.location = p.location;
            result.detailUrl = detailPage(p);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** 详情页：由地点数据生成的页面（data: URL），不访问网络 */
    private static String detailPage(Places.Place p) {
        String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + p.name + "</h3><p>"
                + p.address + "</p><p>电话：" + p.telephone + "</p><p>" + p.tag + "</p><p>评分：" + p.rating
                + "（" + p.commentNum + "人评价）</p></body></html>";
        try {
            return "data:text/html;charset=utf-8," + URLEncoder.encode(html, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
