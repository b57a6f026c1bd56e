// Stand-in for the Baidu search SDK's PoiDetailResult (com.baidu.mapapi.search.poi): the detail
// of one place.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
    String uid;
    String name;
    String address;
    String telephone;
    String tag;
    String detailUrl;
    int commentNum;
    double price;
    double overallRating;
    LatLng location;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getTag() {
        return tag;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public double getPrice() {
        return price;
    }

    public double getOverallRating() {
        return overallRating;
    }

    public LatLng getLocation() {
        return location;
    }
}
