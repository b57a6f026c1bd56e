package com.garlerel.zjjk.push;

import android.hardware.Camera;

import com.garlerel.pushwork.client.handler.ActionHandler;
import com.garlerel.zjjk.Declare;
import com.garlerel.zjjk.network.RequestHttp;
import com.garlerel.zjjk.service.CameraWindow;
import com.garlerel.zjjk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 服务器的监控拍照指令：从CameraWindow保持的预览拍一张照片，带指令id上传
 */
public class MonitorPicHandler extends ActionHandler {

	@Override
	public void callback() {
		final String commandId = jo.optString("commandId");
		boolean taking = CameraWindow.takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				File imgFile = new File(Declare.context.getCacheDir(), "monitor_" + commandId + ".jpg");
				try {
					FileOutputStream fos = new FileOutputStream(imgFile);
					fos.write(data);
					fos.close();
					RequestHttp.uploadMonitorPic(null, commandId, imgFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		if (!taking) {
			Logger.d("监控拍照失败：摄像头不可用");
		}
	}
}
