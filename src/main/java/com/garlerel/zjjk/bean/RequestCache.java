/*
 * Record for one cached request: its request id, parameter string, API path and image file paths,
 * plus a local database key in _id.
 */
package com.garlerel.zjjk.bean;

import java.util.Arrays;

/**
 * @Description 数据缓存实体类
 * 
 */
public class RequestCache {

    /**
     * 数据库主键ID
     */
    public int _id;

    /**
     * 请求ID
     */
    public int requestId;

    /**
     * 请求参数
     */
    public String params;

    /**
     * 请求API
     */
    public String requestFilePath;
    
    /**
     * 图片文件路径
     */
    public String[] files;

    public RequestCache() {
    }

    /**
     * Leaves _id at 0, so it has to be set separately once the record has a key.
     */
    public RequestCache(int requestId, String params, String requestFilePath, String[] files) {
        super();
        this.requestId = requestId;
        this.params = params;
        this.requestFilePath = requestFilePath;
        this.files = files;
    }

    @Override
    public String toString() {
        // Arrays.toString prints the file paths themselves and gives null for a null array instead
        // of throwing.
        return "RequestCache [_id=" + _id + ", requestId=" + requestId + ", params=" + params + ", requestFilePath="
                + requestFilePath + ", files=" + Arrays.toString(files) + "]";
    }

    /**
     * Only three keys are named here; params, requestFilePath and files have no key of their own,
     * unlike jsonData.
     */
    public static class ColumnName {
        public static final String _id = "_id";
        public static final String requestId = "requestId";
        public static final String jsonData = "jsonData";
    }
}
