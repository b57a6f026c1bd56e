package com.baidu.mapapi.search.poi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The nearby search as NearbySearchActivity runs it: one option object, re-used with another
 * page or sort, and a detail lookup per row.
 */
@RunWith(RobolectricTestRunner.class)
public class NearbySearchTest {

    private PoiResult poiResult;
    private PoiDetailResult detailResult;
    private final PoiSearch search = PoiSearch.newInstance();

    private List<String> names(PoiNearbySearchOption option) {
        search.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                poiResult = result;
            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult result) {
                detailResult = result;
            }
        });
        assertTrue(search.searchNearby(option));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SearchResult.ERRORNO.NO_ERROR, poiResult.error);
        List<String> names = new ArrayList<String>();
        for (PoiInfo info : poiResult.getAllPoi()) {
            names.add(info.name);
        }
        return names;
    }

    @Test
    public void keywordSearchGivesThePlacesInsideTheRadiusInTheAskedOrderPageByPage() {
        PoiNearbySearchOption option = new PoiNearbySearchOption().location(new LatLng(31.3577, 121.5902))
                .radius(500).keyword("加油站").pageCapacity(3);

        option.sortType(PoiSortType.distance_from_near_to_far).pageNum(0);
        assertEquals(List.of("港城路加油站", "洲海路加油站", "外高桥加油站"), names(option));
        assertEquals(4, poiResult.getTotalPoiNum());
        option.pageNum(1);
        assertEquals(List.of("杨高北路加油站"), names(option));

        option.sortType(PoiSortType.comprehensive).pageNum(0);
        assertEquals(List.of("洲海路加油站", "杨高北路加油站", "港城路加油站"), names(option));

        search.searchPoiDetail(new PoiDetailSearchOption().poiUid(poiResult.getAllPoi().get(0).uid));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("洲海路加油站", detailResult.getName());
        assertEquals(4.8, detailResult.getOverallRating(), 1e-9);
        assertTrue(detailResult.getDetailUrl().startsWith("data:text/html"));
    }
}
