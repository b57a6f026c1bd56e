package com.garlerel.zjjk.util;

import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;

import com.garlerel.sortnetwork.android4task.UiHandler;
import com.garlerel.zjjk.network.RequestHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃处理：未捕获的异常写入日志文件，并记下本次为异常退出；保存的日志在有会话时上传
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String CRASH_DIR = "crash";

	private static CrashHandler instance;

	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
		uploadErrorLogsIfNeed();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			saveErrorLog(ex);
			SPUserUtil.setIsNormalExit(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	private File getCrashDir() {
		return new File(context.getFilesDir(), CRASH_DIR);
	}

	private void saveErrorLog(Throwable ex) throws Exception {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		printWriter.println("time=" + time);
		printWriter.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
		printWriter.println("user=" + SPUserUtil.getUserTag());
		ex.printStackTrace(printWriter);
		printWriter.close();

		File dir = getCrashDir();
		dir.mkdirs();
		File logFile = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		FileOutputStream fos = new FileOutputStream(logFile);
		try {
			fos.write(writer.toString().getBytes("utf-8"));
		} finally {
			fos.close();
		}
		Logger.i("CrashHandler", "saved " + logFile.getName());
	}

	/**
	 * 有会话时上传保存的日志，上传成功后删除
	 */
	private void uploadErrorLogsIfNeed() {
		if (TextUtils.isEmpty(SPUserUtil.getSessionId())) {
			return;
		}
		File[] logFiles = getCrashDir().listFiles();
		if (logFiles == null) {
			return;
		}
		for (final File logFile : logFiles) {
			RequestHttp.uploadErrorLog(new UiHandler() {
				@Override
				public void receiverMessage(Message msg) {
					if (msg.arg1 == 500 && msg.arg2 == 1) {
						logFile.delete();
					}
				}
			}, logFile);
		}
	}
}
