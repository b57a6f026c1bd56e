// Stand-in for the Baidu search SDK's GeoCoder (com.baidu.mapapi.search.geocode), reverse
// geocoding only, over the places data (com.baidu.mapapi.search.Places): the address of the
// nearest place within RANGE metres and the places in that range, nearest first; none in range
// gives RESULT_NOT_FOUND. Results arrive later on the main thread, as the SDK delivers them.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.Places;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    static final int RANGE = 1000;
    static final int MAX_POIS = 10;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = option.location;
        List<Places.Place> near = Places.within(option.location, RANGE);
        if (near.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.address = near.get(0).address;
            result.poiList = new ArrayList<PoiInfo>();
            for (int i = 0; i < near.size() && i < MAX_POIS; i++) {
                result.poiList.add(near.get(i).toPoiInfo());
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
