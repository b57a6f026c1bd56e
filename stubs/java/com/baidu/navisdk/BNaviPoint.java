// Stand-in for the Baidu navigation SDK's BNaviPoint (com.baidu.navisdk): one point of a route.
package com.baidu.navisdk;

import java.io.Serializable;

public class BNaviPoint implements Serializable {
    private final double longitude;
    private final double latitude;
    private final String name;

    public BNaviPoint(double longitude, double latitude, String name) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }
}
