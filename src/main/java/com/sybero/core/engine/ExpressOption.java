/*
 * Serializable bag of optional navigation settings passed with a page change. Every field is a
 * nullable reference that defaults to null, and the public fields share their storage with the
 * accessors.
 */
package com.sybero.core.engine;

import java.io.Serializable;
import java.util.Map;

/**
 * 跳转页面可选项
 * 
 */
public  final class ExpressOption implements Serializable, Cloneable{
	private static final long serialVersionUID = -1;
	

	/**
	 * 页面title
	 */
	public String title;
	
	public Boolean showBackward;



	public String pageId;
	
	public Map<String, Object> extraParams;

	
	public Integer showType;


	public Boolean getShowBackward() {
		return showBackward;
	}

	/**
	 * Same value as getShowBackward; it may be null, so unboxing to boolean needs a null check.
	 */
	public Boolean isShowBackward() {
		return showBackward;
	}


	public void setShowBackward(Boolean showBackward) {
		this.showBackward = showBackward;
	}
	
	

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}	
	
	public String getPageId() {
		return pageId;
	}

	public void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public Map<String, Object> getExtraParams() {
		return extraParams;
	}

	public void setExtraParams(Map<String, Object> extraParams) {
		this.extraParams = extraParams;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTopBarType(Integer topBarType) {
		this.topBarType = topBarType;
	}

	public Integer getTopBarType() {
		return topBarType;
	}

	public Integer topBarType;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	/**
	 * ExpressChangePageImpl opens PayActivity when this is gopay and the controller is not a
	 * browser.
	 */
	public String target;

	
}
