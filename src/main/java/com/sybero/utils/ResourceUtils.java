/*
 * Looks up resource IDs by name at runtime and fills {name} placeholders in string resources.
 */
package com.sybero.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResourceUtils {

	private static final String TAG = ResourceUtils.class.getSimpleName();

	/**
	 * 动态根据名称在Res中获取资源id
	 */
	public static int getResourceId(Context context, String resourceName,
			String type) {
		int resourceId = -1;
		String pkgName = context.getPackageName();
		try {
			Resources res = context.getPackageManager().getResourcesForApplication(pkgName);
			// getIdentifier returns 0 when no resource matches, so callers may see 0 as well as -1
			// for a failed lookup.
			resourceId = res.getIdentifier(resourceName, type, pkgName);
		} catch (PackageManager.NameNotFoundException ex) {
			Log.d(TAG, ex.getMessage(), ex);
		}
		return resourceId;
	}

	/**
	 * 根据占位符进行String资源的动态替换
	 */
	public static String replaceStringRes(Context context, int resourceId,
			String[] resourceString) {
		String ret = context.getResources().getString(resourceId);
		String pattern = "\\{([\\w\\.]+)\\}";
		Pattern p = Pattern.compile(pattern);
		Matcher m = p.matcher(ret);

		StringBuffer sb = new StringBuffer();
		int index = 0;
		while (m.find()) {
			// Placeholders are filled by position, not by name: "{a} and {b.c}" with values x and
			// $y gives "x and $y", since quoteReplacement keeps $ and \ literal. Fewer values than
			// placeholders throws ArrayIndexOutOfBoundsException.
			m.appendReplacement(sb, Matcher.quoteReplacement(resourceString[index++]));
		}
		m.appendTail(sb);
		return sb.toString();
	}

}
