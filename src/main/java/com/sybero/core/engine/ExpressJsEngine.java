package com.sybero.core.engine;

/**
 * HTML与Native之间数据交互接口
 * 
 */
public interface ExpressJsEngine {

	/**
	 * 获取javascriptbridge
	 * @return js bridge
	 */
	public String getJavascriptBridge();

	/**
	 * 获取js接口
	 * @return JS接口对象
	 */
	public ExpressJsEngineImpl.ExpressJavascriptInterface getJavascriptInterface();
	
	
	/**
	 * 通过Native方式直接调用Html的单例JS方法
	 */
	public void setTitleFromHtml();

}
