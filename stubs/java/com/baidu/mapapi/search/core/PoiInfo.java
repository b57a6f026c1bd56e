// Stand-in for the Baidu search SDK's PoiInfo (com.baidu.mapapi.search.core): one place in a
// result list.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/**
 * Only six fields are kept; the SDK's PoiInfo carries more, such as a postal code and the kind of
 * place.
 */
public class PoiInfo {
    public String uid;
    public String name;
    public String address;
    public String city;
    public String phoneNum;
    public LatLng location;
}
