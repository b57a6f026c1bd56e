// Stand-in for the Baidu map SDK's MyLocationConfiguration (com.baidu.mapapi.map): how the
// device's position is shown, which the plain MapView stand-in does not draw.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
