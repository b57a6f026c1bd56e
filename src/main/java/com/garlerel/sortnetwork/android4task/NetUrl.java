/*
 * Holds one request address as a mutable string, which is null until setUrl is called.
 */
package com.garlerel.sortnetwork.android4task;

/**
 * 请求地址
 */
public class NetUrl {
    private String url;

    public NetUrl() {
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
