package com.zxing;

/**
 * Receives scan outcomes, and each callback is passed the CaptureActivity that produced it.
 */
public interface CaptureListener {

	/**
	 * 扫描成功后回调
	 * @Title: onCaptureSuccess	  
	 * @param result 扫描到的结果
	 * @param activity 当前的扫描activity
	 */
	void onCaptureSuccess(CaptureActivity activity, String result);

	/**
	 * 扫描失败后回调
	 * @Title: onCaptureFailure
	 * @param error 错误代码
	 * @param exception 错误实例
	 * @param source 当前的扫描activity
	 */
	void onCaptureFailure(CaptureActivity source, int error, Throwable exception);
	
}
