package com.garlerel.zjjk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 读取AndroidManifest.xml中application的meta-data
 */
public class ManifestConfig {

	private static Bundle getMetaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean getBooleanMetaValue(Context context, String name) {
		Bundle metaData = getMetaData(context);
		return metaData != null && metaData.getBoolean(name, false);
	}

	public static String getStringMetaValue(Context context, String name) {
		Bundle metaData = getMetaData(context);
		if (metaData == null || metaData.get(name) == null) {
			return null;
		}
		return String.valueOf(metaData.get(name));
	}
}
