package com.sybero.core;

public class ExpressUtils {
	
	private static final String TAG = ExpressUtils.class.getSimpleName();
	private static final String URL_PREFIX = "file:///android_asset/www/";
	
	/**
	 * 加载URL路径
	 * @param defaultUrl	默认指定url: url为null
	 * @param url			原始url	
	 */
	public static void loadUrl(Express express, String url, String defaultUrl) {
		if (express == null) {
			return;
		}
		if (url == null) {
			express.loadUrl(defaultUrl);
		} else if (url.startsWith("/")) {
			// sdcard文件(手机SD绝对路径地址)
			express.loadUrl("file://" + url);
		} else if (url.startsWith("content://")) {
			// 系统资源路径
			express.loadUrl(url);
		} else if (url.startsWith("file://")) {
			// file://URL地址(Asset目录资源)
			express.loadUrl(url);
		} else if (url.startsWith("data://")) {
			// base64地址
			express.loadUrl(url);
		} else if (url.startsWith("http://")) {
			// 直接远程网络地址
			express.loadUrl(url);
		} else if (url.startsWith("https://")) {
			// 直接远程网络地址
			express.loadUrl(url);
		} else if (url.contains("://")) {
			// 其他地址
			express.loadUrl(url);
		} else {
			// 获取Asset对象
			url = URL_PREFIX + url;
			express.loadUrl(url);
		}
	}
	
	/**
	 * 加载URL路径
	 * @param url	原始url
	 */
	public static void loadUrl(Express express, String url) {
		// express must not be null here, since getLaunchUrl runs before the other overload's null
		// check.
		loadUrl(express, url, express.getLaunchUrl());
	}
}
