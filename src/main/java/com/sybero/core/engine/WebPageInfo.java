/*
 * Describes the page a controller should show: target, data, content type, load mode and request
 * method. toMapInfo flattens these into a map that ExpressBundle.setWebPageInfo stores under
 * CONTROLLER_KEY in its params. Type, load and method default to json, load and get, while target
 * and data stay null unless passed in.
 */
package com.sybero.core.engine;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * WebView 页面信息
 *
 */
public final class WebPageInfo implements Serializable {

	private static final long serialVersionUID = -1;
	
	/**
	 * Controller 映射的key
	 */
	public static final String CONTROLLER_KEY = "_controller";
	/**
	 * 与指定 Controller 关联的目标页面，如：index.html
	 */
	public String _target;
	/**
	 * 传入页面的数据
	 */
	public Map<String, Object> _data = null;
	/**
	 * 标识目标页面的类型：可以是 json || html || js
	 * @see Type
	 */
	public String _type = Type.JSON;
	
	
	
	/**
	 * 页面的加载方式：load || preload
	 * @see LoadType
	 */
	public String _load = LoadType.LOAD;
	
	/**
	 * 页面的请求方式，get || post
	 * @see Method
	 */
	public String _method = Method.GET;

	/**
	 * Leaves target null; ExpressBundle uses this form when it is given a null page info.
	 */
	public WebPageInfo() {
		super();
	}
	
	/**
	 * constructor
	 * @param target
	 */
	public WebPageInfo( String target ){
		super();
		this._target = target;
	}
	
	/**
	 * constructor
	 * @param target
	 * @param data
	 */
	public WebPageInfo( String target, Map<String, Object> data ){
		super();
		this._target = target;
		this._data = data;
	}
	
	/**
	 * 返回映射数组
	 */
	public Map<String, Object> toMapInfo(){
		// Builds a new map on each call with all five keys and keeps null values; the data map is
		// stored by reference. For example, new WebPageInfo("index.html").toMapInfo() yields
		// _target=index.html, _data=null, _type=json, _load=load, _method=get.
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("_target", this._target);
		info.put("_data", this._data);
		info.put("_type",this._type);
		info.put("_load", this._load);
		info.put("_method", _method);
		return info;
	}


	public String get_target() {
		return _target;
	}

	public void set_target(String _target) {
		this._target = _target;
	}

	public Map<String, Object> get_data() {
		return _data;
	}

	public void set_data(Map<String, Object> _data) {
		this._data = _data;
	}

	public String get_type() {
		return _type;
	}

	/**
	 * These setters accept any string; nothing limits values to the Type, LoadType and Method
	 * constants.
	 */
	public void set_type(String _type) {
		this._type = _type;
	}

	public String get_load() {
		return _load;
	}

	public void set_load(String _load) {
		this._load = _load;
	}

	public String get_method() {
		return _method;
	}

	public void set_method(String _method) {
		this._method = _method;
	}

	/**
	 * 类型常量类
	 */
	public static final class Type{
		
		/**
		 * json
		 */
		public static final String JSON = "json";

		/**
		 * html
		 */
		public static final String HTML = "html";

		/**
		 * js
		 */
		public static final String JS = "js";
	}
	
	/**
	 * 页面加载方式常量类
	 */
	public static final class LoadType{
		
		/**
		 * 加载
		 */
		public static final String LOAD = "load";
		/**
		 * 预加载
		 */
		public static final String PRELOAD = "preload";
	}
	
	
	public static final class Method{
		
		/**
		 * get
		 */
		public static final String GET = "get";
		/**
		 * post
		 */
		public static final String POST = "post";
	}
}
