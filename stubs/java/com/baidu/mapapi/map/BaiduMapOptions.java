// Stand-in for the Baidu map SDK's BaiduMapOptions (com.baidu.mapapi.map): gesture and control
// switches, which the plain MapView stand-in has no use for.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    public BaiduMapOptions overlookingGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions rotateGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions scrollGesturesEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
