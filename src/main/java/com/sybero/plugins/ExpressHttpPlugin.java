/*
 * Lets web-view JavaScript send HTTP requests, multipart uploads and downloads through a Cordova
 * plugin. Each action first unpacks and checks its JSONArray arguments on a background thread. It
 * turns the params into a string map and the headers into a Header array, then starts the
 * HttpHandler call on the main thread. Listener results move back to a background thread before
 * they reach the CallbackContext. Progress updates go through the main thread into a JavaScript
 * function named by the caller.
 */
package com.sybero.plugins;

import android.net.Uri;

import com.sybero.global.FileManager;
import com.sybero.module.http.FileRequestParamEntry;
import com.sybero.module.http.HttpHandler;
import com.sybero.module.http.HttpHandlerBinaryListenerDefault;
import com.sybero.module.http.HttpHandlerJsonListenerDefault;
import com.sybero.utils.JsonUtils;
import com.sybero.utils.Log;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * [http插件]
 */
public class ExpressHttpPlugin extends BasePlugin {
	/**
	 * Log tag shared by every branch, including the listener callbacks.
	 */
	private static final String TAG = ExpressHttpPlugin.class.getSimpleName();

	/**
	 * Dispatches by action name and returns true once work is queued, so the request's own success
	 * or failure reaches JavaScript only through callbackContext.
	 */
	@Override
	public boolean execute(String action, final JSONArray data,
			final CallbackContext callbackContext) throws JSONException {
		boolean result = true;
		if ("httpRequest".equals(action)) {
			runInBackground(new Runnable() {
				public void run() {
					try {
						JSONObject result = new JSONObject();
						// At least url, params string and method are required, and an empty url is
						// rejected too; the error is a JSON object with a message key.
						if (data == null
								|| data.length() == 0
								|| (data.length() < 3)
								|| data.getString(0) == null
								|| "".equals(data.getString(0))) {
							result.put("message", "参数错误");
							callbackContext.error(result);
							return;
						}
						final String url = data.getString(0);
						final String strparams = data.getString(1);
						String params=null;
						try {
							// The decoded copy is used only to detect and parse JSON. Form strings
							// keep the raw strparams so each part is decoded after splitting, and
							// an encoded & stays inside its value: "a=x%26y" gives key a with
							// value "x&y".
							params=URLDecoder.decode(strparams,"UTF-8");	// 解码编码过的参数
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						final String method = data.getString(2);

						JSONArray headersJSON = null;
						// Headers are an optional fourth argument: an array of objects with key
						// and value fields.
						if (data.length() > 3) {
							headersJSON = data.getJSONArray(3);
						}
						
						final HttpHandler.HttpMethod httpMethod;
						// Matching is case-sensitive, so "get", "PUT" or any other string falls
						// through to POST.
						if ("GET".equals(method)) {
							httpMethod = HttpHandler.HttpMethod.GET;
						} else if ("POST".equals(method)) {
							httpMethod = HttpHandler.HttpMethod.POST;
						} else {
							httpMethod = HttpHandler.HttpMethod.POST;
						}

						// JSON is read decoded; form pairs are split first and their parts decoded after
						Map<String,String> requestParams = getRequestParams(params.startsWith("{") && params.endsWith("}") ? params : strparams);
						final Map<String, String> requestParamsInBlock = requestParams;
						final Header[] headersInBlock = getHeaders(headersJSON);
						// The HttpHandler call is started from the main thread, using final copies
						// of the inputs that the anonymous classes capture.
						runInMainThread(new Runnable() {
							public void run() {
								HttpHandler.httpRequest(null, url,
										requestParamsInBlock, httpMethod,
										new HttpHandlerJsonListenerDefault() {
											@Override
											public void onSuccess(int statusCode,
																  final JSONObject jsonData) {
												// Hands the response back to a background thread
												// before it reaches JavaScript.
												runInBackground(new Runnable() {
													@Override
													public void run() {
														callbackContext.success(jsonData);
													}
												});
											}

											@Override
											public void onFailure(int statusCode,
																  final String message, final Throwable error) {
												runInBackground(new Runnable() {
													@Override
													public void run() {
														// The failure payload carries the status code and
														// message; if building it throws, a plain string
														// error is sent instead.
														JSONObject result = new JSONObject();
														try {
															result.put("code", statusCode);
															result.put("message", message);
															callbackContext.error(result);
														} catch (JSONException e) {
															Log.d(TAG,"处理请求错误信息出错: "+ e.getMessage());
															callbackContext.error("处理请求错误信息出错");
														}
													}
												});
											}
										}, headersInBlock);

							}
						});
					} catch (JSONException | UnsupportedEncodingException ex) {
						// Bad argument types, malformed JSON params and decoding errors all end
						// here, and the exception message is sent as a plain string.
						Log.e(TAG, ex.getMessage(), ex);
						callbackContext.error(ex.getMessage());
					}
				}
			});
		} else if ("upload".equals(action)) {
			// Upload and download parse their own argument layouts on their own background
			// runnables.
			executeUpload(data, callbackContext);
		} else if ("download".equals(action)) {
			executeDownload(data, callbackContext);
		} else {
			// Unknown actions return false, which Cordova reports as an invalid action.
			result = false;
		}
		return result;

	}
	
	/**
	 * 上传
	 * @param data
	 * @param callbackContext
	 * @throws JSONException 
	 */
	private void executeUpload(final JSONArray data,
			final CallbackContext callbackContext) throws JSONException {
		// Arguments are url, params object, form field name and file path, then an optional
		// progress function name, an options object and a headers array.
		runInBackground(new Runnable() {
			public void run() {
				try{
					// Checks only the count here; empty strings are rejected once all values are
					// read.
					if (data == null || data.length() < 4) {
						JSONObject result = new JSONObject();
						result.put("message", "参数错误");
						callbackContext.error(result);
						return;
					}

					String url = data.getString(0);
					JSONObject params = data.getJSONObject(1);

					String key = data.getString(2);
					String file = data.getString(3);
					String onProgressCallbackFunc = null;
					if (data.length() > 4) {
						onProgressCallbackFunc = data.getString(4);
					}
					
					JSONObject options = null;
					if (data.length() > 5) {
						options = data.getJSONObject(5);
					}
					
					JSONArray headersJSON = null;
					if (data.length() > 6) {
						headersJSON = data.getJSONArray(6);
					}
					
					if (url == null || "".equals(url) || key == null
							|| "".equals(key) || file == null || "".equals(file)) {
						JSONObject result = new JSONObject();
						result.put("message", "参数错误");
						callbackContext.error(result);
						return;
					}
					
					Map<String,String> requestParams = getRequestParams(params);
					final String onProgressCallbackFuncInBlock = onProgressCallbackFunc;

					FileRequestParamEntry fileEntry = new FileRequestParamEntry(
							key, file);
					
					// With options present, both filename and mimeType must exist, because
					// getString throws on a missing key and the upload is abandoned in the catch
					// below.
					if (options != null) {
						fileEntry.setFilename(options.getString("filename"));
						fileEntry.setContentType(options.getString("mimeType"));
					}
					
					final Map<String, String> requestParamsInBlock = requestParams;
					final FileRequestParamEntry fileEntryInBlock = fileEntry;
					final Header[] headersInBlock = getHeaders(headersJSON);
					
					runInMainThread(new Runnable() {
						public void run() {
							HttpHandler.upload(null, url, requestParamsInBlock,
									fileEntryInBlock,
									new HttpHandlerJsonListenerDefault() {

										@Override
										public void onSuccess(int statusCode,
											final JSONObject data) {
											
											runInBackground(new Runnable() {
												@Override
												public void run() {
													callbackContext.success(data);													
												}
											});
										}

										@Override
										public void onFailure(int statusCode,
												final String message,
												final Throwable error) {

											runInBackground(new Runnable() {
												@Override
												public void run() {
													JSONObject result = new JSONObject();
													try {
														result.put("code", statusCode);
														result.put("message", message);
														callbackContext.error(result);													
													} catch (JSONException e) {
														Log.d(TAG,"处理请求错误信息出错: "+ e.getMessage());
														callbackContext.error("处理请求错误信息出错");
													}													
												}
											});				
										}

										@Override
										public void onProgress(final long bytesWritten,
												final long totalSize) {
											// Progress is posted to the main thread because the
											// WebView's loadUrl must run on the UI thread.
											runInMainThread(new Runnable() {
												@Override
												public void run() {
													// Without a callback name, progress events are
													// dropped.
													if (onProgressCallbackFuncInBlock != null) {
														onProgress4js(onProgressCallbackFuncInBlock, bytesWritten, totalSize);																											
													}
												}
											});
										}
									}, headersInBlock);

						}
					});

				}catch(JSONException e){
					Log.d(TAG,e.getMessage(),e);
					callbackContext.error(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 下载
	 * @param data
	 * @param callbackContext
	 * @throws JSONException 
	 */
	private void executeDownload(final JSONArray data,
			final CallbackContext callbackContext) throws JSONException {
		// Arguments are url, params object and method, then an optional target filename, progress
		// function name and headers array.
		runInBackground(new Runnable() {
			public void run() {
				try{
					if (data == null
							|| data.length() < 3
							|| data.getString(0) == null
							|| "".equals(data.getString(0))) {
						JSONObject result = new JSONObject();
						result.put("message", "参数错误");
						callbackContext.error(result);
						return;
					}
					final String url = data.getString(0);
					JSONObject params = data.getJSONObject(1);
					final String method = data.getString(2);
					String filename = null;
					if (data.length() > 3) {
						filename = data.getString(3);
					}
					String onProgressFunc = null;
					if (data.length() > 4) {
						onProgressFunc = data.getString(4);
					}
					JSONArray headersJSON = null;
					if (data.length() > 5) {
						headersJSON = data.getJSONArray(5);
					}
					
					final HttpHandler.HttpMethod httpMethod;
					if ("GET".equals(method)) {
						httpMethod = HttpHandler.HttpMethod.GET;
					} else if ("POST".equals(method)) {
						httpMethod = HttpHandler.HttpMethod.POST;
					} else {
						httpMethod = HttpHandler.HttpMethod.POST;
					}

					// --- 从 params 获取参数
					Map<String,String> requestParams = getRequestParams(params);
					final String onProgressFuncInBlock = onProgressFunc;

					// 相对路径保存到临时目录下
					File file = null;
					if (filename != null && !"".equals(filename)) {
						if (filename.startsWith("/")
								|| filename.startsWith("file://")
								|| filename.startsWith("content://")) {
							file = new File(filename.startsWith("file://") ? Uri.parse(filename).getPath() : filename);
						} else {
							file = new File(FileManager.getInstance(
									ExpressHttpPlugin.this.getActivity()).getTempDirectory(),
									filename);
						}
					}
					final File fileInBlock = file;
					final Map<String, String> requestParamsInBlock = requestParams;
					final HttpHandler.HttpMethod httpMethodInBlock = httpMethod;
					final Header[] headersInBlock = getHeaders(headersJSON);
					
					runInMainThread(new Runnable() {
						public void run() {
							HttpHandler.download(null, url,
									requestParamsInBlock, httpMethodInBlock,
									new HttpHandlerBinaryListenerDefault(true,
											fileInBlock) {

										@Override
										public void onSuccess(final int statusCode,
												final File file, final String path) {
											runInBackground(new Runnable() {
												@Override
												public void run() {
													// JavaScript receives the saved path reported by the
													// binary listener, not the File object.
													callbackContext.success(path);														
												}
											});
										}

										@Override
										public void onFailure(int statusCode,
												final String message,
												final Throwable error) {
											runInBackground(new Runnable() {
												@Override
												public void run() {
													JSONObject result = new JSONObject();
													try {
														result.put("code", statusCode);
														result.put("message", message);
														callbackContext.error(result);													
													} catch (JSONException e) {
														Log.d(TAG,"处理请求错误信息出错: "+ e.getMessage());
														callbackContext.error("处理请求错误信息出错");
													}													
												}
											});			
										}

										@Override
										public void onProgress(final long bytesWritten,
												final long totalSize) {
											runInMainThread(new Runnable() {
												@Override
												public void run() {
													if (onProgressFuncInBlock != null) {
														onProgress4js(onProgressFuncInBlock, bytesWritten, totalSize);															
													}
												}
											});
										}
									}, headersInBlock);

						}
					});					
				}catch(JSONException e){
					Log.d(TAG,e.getMessage(),e);
					callbackContext.error(e.getMessage());
				}
			}
		});
	}
	
	/**
	 * 回调js进度
	 * @param jsFunc
	 * @param bytesWritten
	 * @param totalSize
	 */
	private void onProgress4js(String jsFunc, long bytesWritten,
			long totalSize) {
		
		// Builds a javascript: URL such as "javascript:window.upProg(120,4096);" for jsFunc
		// "upProg", 120 bytes written of 4096. The WebView then runs it as a script. jsFunc is
		// inserted verbatim, so it must name a function reachable from window.
		StringBuffer buf = new StringBuffer();
		buf.append("javascript:window.").append(jsFunc).append("(");
		buf.append(bytesWritten).append(",")
		   .append(totalSize)
		   .append(");");
		
		getWebView().loadUrl(buf.toString());
	}
	
	/**
	 * 获取请求参数
	 * @param params
	 * @return
	 * @throws JSONException 
	 */
	private Map<String,String> getRequestParams(JSONObject params) throws JSONException{
		// Copies each top-level key with its value as a string; null params or an object with no
		// names give an empty map.
		Map<String,String> requestParams = new HashMap<String, String>();
 		if (params != null) {
 			JSONArray jsonArrayParams = params.names();
 			if (jsonArrayParams != null) {
 				int jsonArrayParamsLength = jsonArrayParams.length();
 				for (int i = 0; i < jsonArrayParamsLength; i++) {
 					try {
						// A key that fails is logged and skipped, so one bad entry does not drop
						// the rest.
						String name = jsonArrayParams.get(i).toString();	// 避免非字符串引起的报错
						requestParams.put(name, params.getString(name));
					} catch (Exception ex) {
						// 单个参数出错时跳过，不影响其他参数
						Log.d(TAG,"请求参数获取错误: "+ ex.getMessage());
					}
 				}					
 			}
 		}
		return requestParams;
	}
	
	/**
	 * 获取请求参数
	 * @param params
	 * @return
	 * @throws JSONException 
	 */
	private Map<String,String> getRequestParams(String params) throws JSONException, UnsupportedEncodingException{
		// The identity map compares keys by reference, so repeated form keys from separate decode
		// calls are kept as separate entries. The JSON branch swaps in a HashMap, where names are
		// already unique.
		Map<String,String> requestParams = getEmptyIdentityHashMap();
		if(params.startsWith("{") && params.endsWith("}")){	// 参数可能为JSON串
			requestParams = getRequestParams(new JSONObject(params));
		}else {
			String thumbstr= "";	// 参数可能键值重复，但未用复合键
			String[] paramarray = params.split("&");
			// Pairs that do not split into exactly two parts are dropped: "a", "a=b=c" and "a="
			// (split discards the trailing empty part, leaving one).
			if(paramarray.length > 1){
				for(int i=0;i<paramarray.length;i++){
					String[] strarry = paramarray[i].split("=");
					if(strarry.length == 2){
						strarry = new String[]{URLDecoder.decode(strarry[0], "UTF-8"), URLDecoder.decode(strarry[1], "UTF-8")};
						// Each thumb[] value is also collected into a comma-joined string stored
						// under "thumb": "thumb[]=1&thumb[]=2" gives "1,2,".
						if(strarry[0].equals("thumb[]"))
							thumbstr += strarry[1]+",";
						requestParams.put(strarry[0], strarry[1]);
					}
				}
				if(thumbstr.length() > 0)
					requestParams.put("thumb", thumbstr);
			}else{
				// A single pair follows the same two-part rule, but has no thumb collection.
				String[] strarry = params.split("=");
				if(strarry.length == 2){
					requestParams.put(URLDecoder.decode(strarry[0], "UTF-8"), URLDecoder.decode(strarry[1], "UTF-8"));
				}
			}
		}
		return requestParams;
	}
	/**
	 * 设置key值内容可重复
	 */
	public Map<String,String> getEmptyIdentityHashMap(){
		// Wraps a new IdentityHashMap in a SoftReference and returns the referent straight away,
		// so the caller holds the only strong reference.
		SoftReference<Map> sr = new SoftReference<Map>(new IdentityHashMap());
		return (Map<String,String>) sr.get();
	}
	
	/**
	 * 获取 header
	 * @param json
	 * @return
	 * @throws JSONException 
	 */
	private Header[] getHeaders(JSONArray json) throws JSONException {
		// Returns null for a null or empty array. Otherwise the array matches the input length,
		// and entries that are not objects or lack key or value leave their slot null.
		Header[] headers = null;
		if (json != null && json.length() > 0) {
			int len = json.length();
			headers = new Header[len];
			for (int i = 0; i < len; i++) {
				JSONObject obj = JsonUtils.getJSONObject(json, i);
				if (obj == null) {
					continue;
				}
				String key = JsonUtils.getString(obj, "key");
				String value = JsonUtils.getString(obj, "value");
				if (key == null || value == null) {
					continue;
				}
				headers[i] = new BasicHeader(key, value);
			}
		}
		return headers;
	}
}
