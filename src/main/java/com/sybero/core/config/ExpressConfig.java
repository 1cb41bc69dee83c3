/*
 * Holds the settings read from the express XML resource: the default and custom page-change
 * handler class names and a map from page id to class name. ExpressConfigHelper fills it in while
 * parsing, and no field is checked on the way in.
 */
package com.sybero.core.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 解析Express.xml返回bean
 *
 */
 public final class ExpressConfig implements Serializable, Cloneable {
	private static final long serialVersionUID = -8553099889L;
	
	/**
	 * 默认的路由处理器类名
	 */
	private String changePageDefaultClassName;
	/**
	 * 自定义的路由处理器类名
	 */
	private String changePageClassName;
	
	/**
	 * 页面标识
	 */
	private Map<String, String> pageIds = new HashMap<String,String>();

	public String getChangePageDefaultClassName() {
		return changePageDefaultClassName;
	}
	public void setChangePageDefaultClassName(String changePageDefaultClassName) {
		this.changePageDefaultClassName = changePageDefaultClassName;
	}
	public String getChangePageClassName() {
		return changePageClassName;
	}
	public void setChangePageClassName(String changePageClassName) {
		this.changePageClassName = changePageClassName;
	}
	/**
	 * Returns the stored map itself, not a copy; it starts empty, so it is null only after
	 * setPageIds(null).
	 */
	public Map<String, String> getPageIds() {
		return pageIds;
	}
	public void setPageIds(Map<String, String> pageIds) {
		this.pageIds = pageIds;
	}

}
