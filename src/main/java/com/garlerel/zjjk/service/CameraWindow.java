package com.garlerel.zjjk.service;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

/**
 * 悬浮的小窗口，保持摄像头预览，监控拍照（推送的拍照指令）从这里取图
 */
public class CameraWindow {

    private static SurfaceView previewView;
    private static Camera camera;

    /**
     * 显示预览窗口（只显示一次）
     */
    public static void show(Context context) {
        if (previewView != null) {
            return;
        }
        try {
            Context appContext = context.getApplicationContext();
            WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.TRANSLUCENT;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.width = 1;
            params.height = 1;
            SurfaceView surfaceView = new SurfaceView(appContext);
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    openCamera();
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    releaseCamera();
                }
            });
            windowManager.addView(surfaceView, params);
            previewView = surfaceView;
        } catch (Exception e) {
            // 没有悬浮窗权限时不显示，拍照时再打开摄像头
            e.printStackTrace();
        }
    }

    /**
     * 拍照，jpeg数据交给callback；摄像头不可用时返回false
     */
    public static synchronized boolean takePicture(final Camera.PictureCallback callback) {
        if (camera == null) {
            openCamera();
        }
        if (camera == null) {
            return false;
        }
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    try {
                        cam.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onPictureTaken(data, cam);
                }
            });
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static synchronized void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera != null) {
                if (previewView != null) {
                    camera.setPreviewDisplay(previewView.getHolder());
                }
                camera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
        }
    }

    private static synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }
}
