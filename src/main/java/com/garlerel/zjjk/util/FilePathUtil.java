package com.garlerel.zjjk.util;

import com.garlerel.zjjk.Declare;

import java.io.File;

/**
 * 文件路径工具：应用的外部存储目录下的临时图片、上传、头像、录音和视频目录。
 * 外部存储不可用(无SD卡)时抛出异常。
 */
public class FilePathUtil {

	private static File getDir(String name) throws Exception {
		File base = Declare.context.getExternalFilesDir(null);
		if (base == null) {
			throw new Exception("SD卡不可用");
		}
		File dir = new File(base, name);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new Exception("无法创建目录" + dir.getAbsolutePath());
		}
		return dir;
	}

	/**
	 * 拍照的临时文件
	 */
	public static String getTempImageFilePath() throws Exception {
		return new File(getDir("temp"), "temp.jpeg").getAbsolutePath();
	}

	/**
	 * 待上传文件的目录，以分隔符结尾
	 */
	public static String getUploadPath() throws Exception {
		return getDir("upload").getAbsolutePath() + File.separator;
	}

	public static String getPersonIconPath() throws Exception {
		return getDir("icon").getAbsolutePath() + File.separator;
	}

	public static File getRecorderPath() throws Exception {
		return getDir("record");
	}

	public static File getVideoPath() throws Exception {
		return getDir("video");
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	public static void deleteFile(String path) {
		if (path != null) {
			deleteFile(new File(path));
		}
	}
}
