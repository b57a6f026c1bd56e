package com.garlerel.zjjk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片压缩工具
 */
public class ImageCompressUtil {
	/** 压缩后图片长边的最大像素 */
	private static final int MAX_SIDE = 1280;

	/**
	 * 把图片缩小并按quality压缩为JPEG，保存到to。失败时返回null
	 */
	public static File compressAndCopyImageFile(String from, String to, int quality) {
		Bitmap bitmap = getBitmapFromPath(from, MAX_SIDE, MAX_SIDE);
		if (bitmap == null) {
			return null;
		}
		File file = saveBitmap(bitmap, to, quality);
		recyleBitmap(bitmap);
		return file;
	}

	public static File convertBmpToFile(Bitmap bitmap, String path) {
		return saveBitmap(bitmap, path, 100);
	}

	/**
	 * 按宽高缩小采样读取图片
	 */
	public static Bitmap getBitmapFromPath(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (width > 0 && height > 0
				&& (options.outWidth / (sampleSize * 2) >= width || options.outHeight / (sampleSize * 2) >= height)) {
			sampleSize *= 2;
		}
		return getCompressBitmapBySampleSize(path, sampleSize);
	}

	public static Bitmap getCompressBitmapBySampleSize(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void recyleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	private static File saveBitmap(Bitmap bitmap, String path, int quality) {
		File file = new File(path);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
