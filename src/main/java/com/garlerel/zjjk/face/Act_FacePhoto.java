/*
 * Shared base for face pages. takePhoto tells the camera app to write into a fresh temp file.
 * onActivityResult compresses that file into the upload folder under a timestamp name, keeps it as
 * photoFile and shows it in photoIV. Subclasses must set photoIV before a result arrives.
 * photoFile stays null until a photo succeeds, and is reset to null on failure.
 */
package com.garlerel.zjjk.face;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.garlerel.zjjk.R;
import com.garlerel.zjjk.activity.Act_Base;
import com.garlerel.zjjk.util.FilePathUtil;
import com.garlerel.zjjk.util.ImageCompressUtil;
import com.garlerel.zjjk.util.ToastUtil;

import java.io.File;

/**
 * 人脸登录和人脸注册共用：用相机拍一张人脸照片，压缩后显示在photoIV上
 */
public abstract class Act_FacePhoto extends Act_Base {
	protected ImageView photoIV;
	private File tempFile;// 相机拍照的临时文件
	protected File photoFile;// 压缩后上传的照片

	protected void takePhoto() {
		try {
			tempFile = new File(FilePathUtil.getTempImageFilePath());
		} catch (Exception e) {
			ToastUtil.showToast(getString(R.string.no_sd_card), Toast.LENGTH_LONG);
			return;
		}
		// Deleting first means the file read after a successful capture holds the new photo, not
		// an old one.
		if (tempFile.exists() && tempFile.isFile()) {
			tempFile.delete();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the one used in takePhoto. A cancelled capture leaves photoFile
		// as it was.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				String toPath = FilePathUtil.getUploadPath() + System.currentTimeMillis() + ".jpeg";
				// The millisecond timestamp gives each upload file its own name, such as
				// 1234567890123.jpeg, compressed at quality 80.
				photoFile = ImageCompressUtil.compressAndCopyImageFile(tempFile.getAbsolutePath(), toPath, 80);
				photoIV.setImageDrawable(Drawable.createFromPath(photoFile.getAbsolutePath()));
			} catch (Exception e) {
				e.printStackTrace();
				photoFile = null;
				ToastUtil.showToast("加载图片出错", Toast.LENGTH_SHORT);
			}
		}
	}
}
