package com.garlerel.zjjk.network;

import android.content.Context;
import android.os.Message;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.bean.RequestCache;
import com.garlerel.zjjk.db.RequestCacheTable;
import com.garlerel.zjjk.network.ActionConfig.Action;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.Logger;

import java.io.File;
import java.util.ArrayList;

/**
 * 按缓存顺序(_id)逐条提交请求缓存：先上传缓存的文件，再提交请求；成功一条删除一条，失败即停止
 */
public class SyncRequestCacheManager {

    public interface SyncRequestCallback {
        void onStart(String msg);

        void onFinish(boolean success, String msg);

        void onSessionError();
    }

    private Context context;
    private SyncRequestCallback syncCallback;
    private UiHandler callbackHandler;

    private ArrayList<RequestCache> requestCaches;
    // 当前提交的缓存
    private int cacheIndex;
    // 当前缓存已上传的文件
    private int fileIndex;
    private ArrayList<String> fileIds = new ArrayList<String>();

    public SyncRequestCacheManager(Context context) {
        this.context = context;
        initCallbackHandler();
    }

    public void setSyncCallback(SyncRequestCallback syncCallback) {
        this.syncCallback = syncCallback;
    }

    /**
     * 提交任务操作的缓存
     * 
     * @return 没有缓存时返回false
     */
    public boolean startUploadJobRequestCachesIfNeed() {
        return startUpload(RequestCacheTable.getJobRequestCaches(), "正在提交缓存的任务操作...");
    }

    /**
     * 提交加油的缓存
     * 
     * @return 没有缓存时返回false
     */
    public boolean startUploadOilRequestCachesIfNeed() {
        return startUpload(RequestCacheTable.getAddOilRequestCaches(), "正在提交缓存的加油操作...");
    }

    private boolean startUpload(ArrayList<RequestCache> caches, String startMsg) {
        if (caches.isEmpty()) {
            return false;
        }
        requestCaches = caches;
        cacheIndex = 0;
        fileIndex = 0;
        fileIds.clear();
        if (syncCallback != null) {
            syncCallback.onStart(startMsg);
        }
        uploadNext();
        return true;
    }

    private void uploadNext() {
        if (cacheIndex >= requestCaches.size()) {
            finish(true, "缓存提交成功");
            return;
        }
        RequestCache cache = requestCaches.get(cacheIndex);
        if (cache.files != null && fileIndex < cache.files.length) {
            Logger.i("SyncRequestCacheManager upload file " + fileIndex + " of cache " + cache._id);
            RequestHttp.uploadFile(callbackHandler, Action.getAction(cache.requestId).getName(),
                    new File(cache.files[fileIndex]));
        } else {
            Logger.i("SyncRequestCacheManager submit cache " + cache._id);
            RequestHttp.cacheRequest(callbackHandler, cache.requestId, cache.params,
                    cache.requestFilePath, fileIds);
        }
    }

    private void onSucceed(int functionId, Object resultObj) {
        RequestCache cache = requestCaches.get(cacheIndex);
        if (functionId == Action.UPLOAD_FILE.getId()) {
            fileIds.add((String) resultObj);
            fileIndex++;
        } else {
            RequestCacheTable.deleteById(cache._id);
            deleteCacheFiles(cache);
            cacheIndex++;
            fileIndex = 0;
            fileIds.clear();
        }
        uploadNext();
    }

    private void deleteCacheFiles(RequestCache cache) {
        if (cache.requestFilePath != null) {
            FilePathUtil.deleteFile(cache.requestFilePath);
        }
        if (cache.files != null) {
            for (String file : cache.files) {
                FilePathUtil.deleteFile(file);
            }
        }
    }

    private void finish(boolean success, String msg) {
        requestCaches = null;
        if (syncCallback != null) {
            syncCallback.onFinish(success, msg);
        }
    }

    private void initCallbackHandler() {
        callbackHandler = new UiHandler() {

            @Override
            public void receiverMessage(Message msg) {
                if (requestCaches == null) {
                    return;
                }
                switch (msg.arg1) {
                    case 500: {
                        switch (msg.arg2) {
                            case 1: {
                                onSucceed(msg.what, msg.obj);
                                break;
                            }
                            case -2: {
                                requestCaches = null;
                                if (syncCallback != null) {
                                    syncCallback.onSessionError();
                                }
                                break;
                            }
                            case -100: {
                                finish(false, "数据解析出错");
                                break;
                            }
                            default: {
                                finish(false, "缓存提交失败，" + msg.obj);
                                break;
                            }
                        }
                        break;
                    }
                    case 600: {
                        finish(false, "缓存提交失败，请求超时");
                        break;
                    }
                    case 700: {
                        finish(false, "缓存提交失败，无法连接到服务器");
                        break;
                    }
                }
            }
        };
    }
}
