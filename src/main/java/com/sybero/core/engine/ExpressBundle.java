package com.sybero.core.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 跳转页面参数传递对象
 *
 */
public  final class ExpressBundle implements Serializable, Cloneable {
	
	/**
	 * Bundles are sent as Serializable Intent extras, so every value put in params and options
	 * must also be serializable at runtime.
	 */
	private static final long serialVersionUID = -1;
	
	public String title;
	public String url;
	public Map<String, Object> params;
	public ExpressOption options;

	
	/**
	 * 默认构造函数
	 */
	public ExpressBundle() {
		super();
	}
	

	/**
	 * The url is always "index.html" here. The page info goes into params under
	 * WebPageInfo.CONTROLLER_KEY.
	 */
	public ExpressBundle(String title, WebPageInfo pageInfo){
		this.url = "index.html";
		this.title = title;
		setWebPageInfo(pageInfo);
	}

	/**
	 * 为 controller 赋值
	 * @param pageInfo
	 */
	public void setWebPageInfo(WebPageInfo pageInfo){
		// A null pageInfo is replaced by defaults, so the controller entry is always present. Its
		// values are target null, type json, load and method get.
		if(pageInfo == null){
			pageInfo = new WebPageInfo();
		}
		// Existing params are kept, and only the CONTROLLER_KEY entry is overwritten.
		if(this.params == null){
			this.params = new  HashMap<String, Object>();
		}
		this.params.put(WebPageInfo.CONTROLLER_KEY, pageInfo.toMapInfo());
	}

	/**
	 * 构造函数，参数为url
	 */
	public ExpressBundle(String title, String url) {
		super();
		this.url = url;
		this.title = title;
	}

	/**
	 * 构造函数，参数为 url + params
	 * @param title	标题
	 * @param url	url
	 * @param params 跨页面参数对象
	 */
	public ExpressBundle(String title, String url, Map<String, Object> params) {
		super();

		this.url = url;
		this.title = title;
		// The caller's map is stored itself, not copied. A later setWebPageInfo call writes into
		// that same map.
		this.params = params;
	}

	/**
	 * 构造函数，含显示backwards设置
	 * @param title	标题
	 * @param url	url
	 * @param showBackward 是否显示返回按钮
	 */
	public ExpressBundle(String title, String url, Boolean showBackward) {
		super();

		this.url = url;
		this.title = title;
		ExpressOption option = new ExpressOption();
		// A null showBackward stays null, so the option can still tell "unset" apart from false.
		option.setShowBackward(showBackward);
		this.options = option;
	}
	
	/**
	 * 构造函数，含显示backwards设置
	 * @param title	标题
	 * @param url	url
	 * @param params 跨页面参数对象
	 * @param showBackward 是否显示返回按钮
	 */
	public ExpressBundle(String title, String url, Map<String, Object> params, Boolean showBackward) {
		super();
		this.url = url;
		this.title = title;
		this.params = params;

		ExpressOption option = new ExpressOption();
		option.setShowBackward(showBackward);
		this.options = option;
	}


	/**
	 * 构造函数，参数为url + params + option
	 * @param title	标题
	 * @param url	url
	 * @param params 跨页面参数对象
	 * @param options
	 */
	public ExpressBundle(String title, String url, Map<String, Object> params, ExpressOption options) {
		super();

		this.url = url;
		this.title = title;
		this.options = options;
		this.params = params;
	}


	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public ExpressOption getOptions() {
		return options;
	}

	public void setOptions(ExpressOption options) {
		this.options = options;
	}


	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
