// Stand-in for the Baidu search SDK's OnGetGeoCoderResultListener
// (com.baidu.mapapi.search.geocode); only the reverse geocoding half is called here.
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
