/*
 * Builds absolute request addresses for the shop site from relative paths and keeps the host, the
 * path prefix, the route constants and a few mutable refresh flags as statics. getURL is the hub:
 * it leaves any string containing "://" or starting with the host as it is, and otherwise prefixes
 * the host plus "/android". The urlReplace overloads fill {name} placeholders, either by position
 * (varargs, List, String array) or by name (Map), and then pass the result through getURL.
 * getFileURL also goes through getURL and then percent-encodes only the last path segment. Loading
 * the class sets the shared log level.
 */
package com.aldemex.plaza.config;

import com.sybero.utils.Log;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemConfig {

	/**
	 * 是否为调试模式
	 */
	public static final boolean IS_DEBUG = true;

	/**
	 * log 显示级别
	 */
	public static final int LOG_LEVEL = 3;

	static {
		// Runs once when the class loads, so the level is set before any of these static helpers
		// can be called.
		Log.setLevel(LOG_LEVEL);
	}

	/**
	 * 访问主机的域名部分
	 */
	public static final String BASE_URL = "http://m.shop.example";

	/**
	 * 访问路径
	 */
	public static final String URI_PREFIX = "/android";
	public static final String API = "/api";

	/**
	 * 请求数据的url地址
	 */
	// 首页
	public static final String HOME = "/index";
	// 会员
	public static final String MEMBER = "/member";
	// 购物车
	public static final String CART = "/order/shoppingcart?fromapp=android";
	// 分类
	public static final String CATEGORY = "/category/index?fromapp=android";
	// 游戏
	public static final String GAME = "/game?fromapp=android";

	public static final String LOGIN = "/login";
	public static final String INIT = "/init";
	// 上传图像
	public static final String UPLOAD_IMAGE = "/api/uploadimage";

	/**
	 * 是否需要刷新显示
	 * @Fields tokenchange_game  
	 */
	public static boolean tokenchange_game = true;
	/**
	 * Unlike the constants above, these flags are mutable statics shared by the whole process;
	 * game and member start true, checkout false.
	 */
	public static boolean tokenchange_member = true;
	public static boolean tokenchange_checkout = false;

	/**
	 * 获取访问地址的前缀（域名加访问路径）
	 * @Title: getBaseUrl
	 * @return
	 */
	private static String getBaseUrl() {
		return BASE_URL + URI_PREFIX;
	}

	/**
	 * 根据相对地址获取访问的url<br/>
	 * 如果url包含://或者以BASE_URL开头，直接返回<br/>
	 * 其他情况下，如果url不以/开头，先在前面加上/，再加上BASE_URL和URI_PREFIX前缀<br/>
	 * @Title: getURL
	 * @param uri
	 * @return 完整的访问url
	 */
	public static String getURL(String uri) {
		if (uri == null) {
			uri = "";
		}

		// Absolute addresses come back untouched, which also makes a second pass through getURL a
		// no-op.
		if (uri.contains("://") || uri.startsWith(BASE_URL)) {

		} else {

			if (!uri.startsWith("/")) {
				uri = "/" + uri;
			}

			uri = getBaseUrl() + uri;
		}

		return uri;
	}

	/**
	 * A plain getURL("x") binds to the String overload; this one handles no arguments, where the
	 * base comes back without a trailing slash, or a path followed by placeholder values.
	 */
	public static String getURL(Object... urlAndParmas) {

		String url = "";

		if (urlAndParmas == null || urlAndParmas.length == 0) {

			url = getBaseUrl();

		} else if (urlAndParmas.length == 1) {

			url = getURL(urlAndParmas[0].toString());
		} else {

			String uri = urlAndParmas[0].toString();

			//使用参数替换{}中的内容
			List<Object> params = new ArrayList<Object>();
			for (int i = 1; i < urlAndParmas.length; i++) {
				params.add(urlAndParmas[i]);
			}

			// A List argument selects the positional List overload, so getURL("/goods/{id}", 42)
			// gives "/goods/42" and then the prefixed address; the getURL call after it changes
			// nothing once the prefix is there.
			url = urlReplace(uri, params);

			url = getURL(url);
		}

		return url;
	}

	/**
	 * 使用正则表达式替换掉<br/>
	 * 使用\{([\w\.]+)\}替换<br/>
	 * @param url
	 * @param params
	 * @return
	 */
	public static String urlReplace(String url, Object... params) {

		// With a null or empty url, or with no params, the url is returned as given, without the
		// host prefix.
		if (url == null || url.equals("") || params == null || params.length == 0) {

		} else {

			// Matches a brace pair around letters, digits, underscores or dots and captures the
			// name inside.
			final String reg = "\\{([\\w\\.]+)\\}";

			Pattern p = Pattern.compile(reg);

			Matcher m = p.matcher(url);

			// 默认情况下按顺序来替换

			StringBuffer b = new StringBuffer();
			int index = 0;
			while (m.find()) {

				String key = m.group(1);

				Object value = null;

				// Placeholders are filled in order of appearance and their names are ignored; once
				// params run out or a value is null, the braces are dropped and the bare name
				// stays, so "/a/{x}/{y}" with one value "1" gives "/a/1/y".
				if (index < params.length) {

					value = params[index];
				}

				if (value != null) {

					// quoteReplacement keeps $ and backslash in the value as they are.
					m.appendReplacement(b, Matcher.quoteReplacement(value.toString()));

				} else {

					// The name needs no quoting, since the captured characters never include $ or
					// a backslash.
					m.appendReplacement(b, key);
				}

				index++;
			}

			m.appendTail(b);

			url = b.toString();

			url = getURL(url);
		}

		return url;
	}

	/**
	 * 使用正则表达式替换掉<br/>
	 * 使用\{([\w\.]+)\}替换<br/>
	 * @param url
	 * @param params
	 * @return
	 */
	public static String urlReplace(String url, Map<String, Object> params) {

		if (url == null || url.equals("") || params == null || params.size() == 0) {

		} else {

			final String reg = "\\{([\\w\\.]+)\\}";

			Pattern p = Pattern.compile(reg);

			Matcher m = p.matcher(url);

			StringBuffer b = new StringBuffer();

			while (m.find()) {

				String key = m.group(1);

				// Each placeholder is looked up by its full name, dots included, so "/u/{uid}"
				// with uid=7 becomes "/u/7"; a missing key leaves the bare name.
				Object value = params.get(key);

				if (value != null) {

					m.appendReplacement(b, Matcher.quoteReplacement(value.toString()));

				} else {

					m.appendReplacement(b, key);
				}
			}

			m.appendTail(b);

			url = b.toString();

			url = getURL(url);
		}

		return url;
	}

	/**
	 * 使用正则表达式替换掉<br/>
	 * 使用\{([\w\.]+)\}替换<br/>
	 * @param url
	 * @param params
	 * @return
	 */
	public static String urlReplace(String url, List<Object> params) {

		if (url == null || url.equals("") || params == null || params.size() == 0) {

		} else {

			final String reg = "\\{([\\w\\.]+)\\}";

			Pattern p = Pattern.compile(reg);

			Matcher m = p.matcher(url);

			// 默认情况下按顺序来替换
			int index = 0;

			StringBuffer b = new StringBuffer();
			// Follows the same positional rules as the varargs overload, reading the list by
			// index.
			while (m.find()) {

				String key = m.group(1);

				Object value = null;

				if (index < params.size()) {

					value = params.get(index);
				}

				if (value != null) {

					m.appendReplacement(b, Matcher.quoteReplacement(value.toString()));

				} else {

					m.appendReplacement(b, key);
				}

				index++;
			}

			m.appendTail(b);

			url = b.toString();

			url = getURL(url);
		}

		return url;
	}

	/**
	 * 使用正则表达式替换掉<br/>
	 * 使用\{([\w\.]+)\}替换<br/>
	 * @param url
	 * @param params
	 * @return
	 */
	public static String urlReplace(String url, String[] params) {

		// A String[] argument binds here rather than to the varargs overload, and substitution
		// follows the same positional rules.
		if (url == null || url.equals("") || params == null || params.length == 0) {

		} else {

			final String reg = "\\{([\\w\\.]+)\\}";

			Pattern p = Pattern.compile(reg);

			Matcher m = p.matcher(url);

			// 默认情况下按顺序来替换
			int index = 0;

			StringBuffer b = new StringBuffer();
			while (m.find()) {

				String key = m.group(1);

				String value = null;

				if (index < params.length) {

					value = params[index];
				}

				if (value != null) {

					m.appendReplacement(b, Matcher.quoteReplacement(value));

				} else {

					m.appendReplacement(b, key);
				}

				index++;
			}

			m.appendTail(b);

			url = b.toString();

			url = getURL(url);
		}

		return url;
	}

	/**
	 * 获取资源文件的访问路径，这边只处理文件名部分 
	 * @Title: getFileURL
	 * @param url
	 * @return
	 */
	public static String getFileURL(String url) {

		String result = url;

		// Null or empty input is returned unchanged, with no prefix.
		if (url == null || "".equals(url)) {

		} else {

			url = getURL(url);

			// Only the text after the last slash is encoded, with the platform default charset, so
			// "img/a b.png" ends in "img/a%20b.png".
			int splitIndex = url.lastIndexOf("/");

			// The output of getURL always holds a slash, so splitIndex is never -1 and the split
			// falls just after the last one.
			String start = url.substring(0, splitIndex + 1);
			String end = url.substring(splitIndex + 1);

			result = start + URLEncoder.encode(end).replace("+", "%20");
		}

		return result;
	}

}
