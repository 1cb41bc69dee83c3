/*
 * Static helpers send HTTP requests through one shared AsyncHttpClient and report each outcome to
 * a caller's listener. JSON gets and posts, and every upload overload, build RequestParams, call
 * the listener's onStart and wrap the listener in a JSON response handler. Download wraps it in a
 * binary handler that can also save the body to a file. Each request that is sent goes through
 * executeHttpRequest, which takes the client from getHttpClient, merges HttpHelper's common
 * parameters and sends a GET or POST. Responses reach HttpHelper before the listener, and the
 * listener's onFinish follows its onSuccess or onFailure.
 */
package com.sybero.module.http;

import android.app.Service;
import android.content.Context;

import com.sybero.global.FileManager;
import com.sybero.utils.Log;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Http请求类(基于asynchttpclient实现)
 */
public class HttpHandler {
	private static final String TAG = HttpHandler.class.getSimpleName();

	/**
	 * Selects the verb in executeHttpRequest; with only these two values, every request is either
	 * a GET or a POST.
	 */
	public enum HttpMethod {
		/**
		 * 请求方法: POST、GET
		 */
		POST, GET
	};

	/**
	 * Throws so that no instance can be made, even by reflection; every member of the class is
	 * static.
	 */
	private HttpHandler() {
		throw new RuntimeException("Unsupported instance!");
	}

	/**
	 * Shared by every request; it is read and replaced only inside the synchronized getHttpClient.
	 */
	private static AsyncHttpClient httpClient = null;

	/**
	 * One client is built and shared by the requests that follow. A Service gets a
	 * SyncHttpClient, which runs requests on the calling thread; any other context gets an
	 * AsyncHttpClient. The client is built anew when the caller needs the other kind.
	 */
	public static synchronized AsyncHttpClient getHttpClient(Context context) {
		// A null context counts as not a Service, so it asks for the async kind. A Service calling
		// after an Activity, for example, replaces the shared client with a new SyncHttpClient.
		if (httpClient == null || (context instanceof Service) != (httpClient instanceof SyncHttpClient)) {
			if (context != null && context instanceof Service) {
				httpClient = new SyncHttpClient();
			} else {
				httpClient = new AsyncHttpClient();
			}

			Map<String, Object> properties = new HashMap<String, Object>();
			// Values are milliseconds: 12 s for the combined timeout, then 10 s for connecting,
			// applied in the order used by setHttpClientProperties.
			properties.put("timeout", 12000);
			properties.put("connectTimeout", 10000);

			setHttpClientProperties(httpClient, properties);
		}

		return httpClient;
	}

	/**
	 * Reads optional timeout, connectTimeout and responseTimeout entries in that order, so a
	 * specific value set after timeout takes precedence over it. Values go through toString and
	 * Integer.parseInt, so an Integer or a numeric string both work and anything else throws
	 * NumberFormatException. A null client or map does nothing.
	 */
	public static void setHttpClientProperties(AsyncHttpClient httpClient,
			Map<String, Object> properties) {
		if (httpClient != null && properties != null) {
			if (properties.get("timeout") != null) {
				httpClient.setTimeout(Integer.parseInt(properties.get("timeout")
						.toString()));
			}

			if (properties.get("connectTimeout") != null) {
				httpClient.setConnectTimeout(Integer.parseInt(properties.get(
						"connectTimeout").toString()));
			}

			if (properties.get("responseTimeout") != null) {
				httpClient.setResponseTimeout(Integer.parseInt(properties.get(
						"responseTimeout").toString()));
			}
		}
	}

	/**
	 * Overloads without a context pass null, so getHttpClient always returns the async kind for
	 * them.
	 */
	public static void getRequest(String url, Map<String, String> params,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		httpRequest(null, url, params, HttpMethod.GET, httpHandlerJsonListener, headers);
	}

	public static void postRequest(String url, Map<String, String> params,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		httpRequest(null, url, params, HttpMethod.POST, httpHandlerJsonListener, headers);
	}

	public static void getRequest(Context context, String url,
			Map<String, String> params,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		httpRequest(context, url, params, HttpMethod.GET, httpHandlerJsonListener, headers);
	}

	public static void postRequest(Context context, String url,
			Map<String, String> params,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		httpRequest(context, url, params, HttpMethod.POST, httpHandlerJsonListener, headers);
	}

	/**
	 * Listener order for a JSON call: onStart here before sending, onBeforeHandle when the body is
	 * parsed, then onSuccess or onFailure, then onFinish.
	 */
	public static void httpRequest(Context context, String url,
			Map<String, String> params, HttpMethod httpMethod,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		RequestParams myParams = new RequestParams(params);

		if (httpHandlerJsonListener != null) {
			httpHandlerJsonListener.onStart();
		}

		BaseJsonHttpResponseHandler<JSONObject> httpResponseHandler = createJsonHttpResponseHandler(context, url, params,
				httpHandlerJsonListener);

		executeHttpRequest(context, url, myParams, httpMethod,
				httpResponseHandler, headers);
	}

	/**
	 * Wraps the listener so each raw response goes first to HttpHelper and then to the listener.
	 * Every callback checks for a null listener, so a request can be sent without one.
	 */
	private static BaseJsonHttpResponseHandler<JSONObject> createJsonHttpResponseHandler(
			final Context context, final String url, final Map<String, String> params,
			final HttpHandlerJsonListener httpHandlerJsonListener) {
		BaseJsonHttpResponseHandler<JSONObject> jsonResponseHandler = new BaseJsonHttpResponseHandler<JSONObject>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, JSONObject response) {
				HttpHelper.handleRequestSuccess(context, statusCode, response, rawJsonResponse);

				if (httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onSuccess(statusCode, response);
					httpHandlerJsonListener.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, String rawJsonData,
					JSONObject errorResponse) {
				HttpHelper.handleRequestFailure(context, statusCode, rawJsonData, error);

				if (httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onFailure(statusCode,
							error.getMessage(), error);
					httpHandlerJsonListener.onFinish();
				}
			}

			// Called by the base handler on both success and failure bodies to build the
			// JSONObject passed to onSuccess or onFailure. A null body yields null, and a body
			// that is not a JSON object throws JSONException from here.
			@Override
			protected JSONObject parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				if (httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onBeforeHandle();
				}

				JSONObject jsonObject = null;

				if (rawJsonData != null) {
					jsonObject = new JSONObject(rawJsonData);
				}

				return jsonObject;
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				if (httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onProgress(bytesWritten, totalSize);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);

				if (httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onRetry(retryNo);
				}
			}
		};

		return jsonResponseHandler;
	}

	/**
	 * The upload overloads differ only in how the file arrives (path, File, bytes or stream, with
	 * or without a name and content type). Each builds a FileRequestParamEntry and ends in the
	 * overload that takes one; those without a context pass null.
	 */
	public static void upload(String url, Map<String, String> params,
			String filedKey, String path,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		upload(null, url, params, filedKey, new File(path),
				httpHandlerJsonListener, headers);
	}

	public static void upload(Context conetxt,
			String url, Map<String, String> params, String filedKey,
			String path, String filename, String contentType,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamEntry = new FileRequestParamEntry(
				filedKey, path, filename, contentType);

		upload(conetxt, url, params, fileRequestParamEntry,
				httpHandlerJsonListener, headers);
	}

	public static void upload(String url, Map<String, String> params,
			String filedKey, File file,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		upload(null, url, params, filedKey, file,
				httpHandlerJsonListener, headers);
	}

	public static void upload(Context conetxt,
			String url, Map<String, String> params, String filedKey, File file,
			String filename, String contentType,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamEntry = new FileRequestParamEntry(
				filedKey, file, filename, contentType);

		upload(conetxt, url, params, fileRequestParamEntry,
				httpHandlerJsonListener, headers);
	}

	public static void upload(Context context,
			String url, Map<String, String> params, String filedKey,
			String filePath, HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		upload(context, url, params, filedKey, new File(filePath),
				httpHandlerJsonListener, headers);
	}

	public static void upload(Context context,
			String url, Map<String, String> params, String filedKey, File file,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamsEntry = new FileRequestParamEntry(
				filedKey, file);

		upload(context, url, params, fileRequestParamsEntry,
				httpHandlerJsonListener, headers);
	}

	public static void upload(String url, Map<String, String> params,
			String filedKey, byte[] data,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamsEntry = new FileRequestParamEntry(
				filedKey, data);

		upload(null, url, params, fileRequestParamsEntry,
				httpHandlerJsonListener, headers);
	}

	public static void upload(Context context,
			String url, Map<String, String> params, String filedKey,
			byte[] data,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamsEntry = new FileRequestParamEntry(
				filedKey, data);

		upload(context, url, params, fileRequestParamsEntry,
				httpHandlerJsonListener, headers);
	}

	public static void upload(String url, Map<String, String> params,
			String filedKey,
			InputStream inputStream,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamsEntry = new FileRequestParamEntry(
				filedKey, inputStream);

		upload(null, url, params, fileRequestParamsEntry,
				httpHandlerJsonListener, headers);
	}

	public static void upload(Context context,
			String url, Map<String, String> params, String filedKey,
			InputStream inputStream,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		FileRequestParamEntry fileRequestParamsEntry = new FileRequestParamEntry(
				filedKey, inputStream);

		upload(context, url, params, fileRequestParamsEntry,
				httpHandlerJsonListener, headers);
	}

	/**
	 * Sends the parameters plus one file part as a POST, using the same JSON handler and listener
	 * order as httpRequest.
	 */
	public static void upload(Context context,
			String url, Map<String, String> params,
			FileRequestParamEntry fileParamEntry,
			HttpHandlerJsonListener httpHandlerJsonListener, Header[] headers) {
		if (httpHandlerJsonListener != null) {
			httpHandlerJsonListener.onStart();
		}

		RequestParams myParams = new RequestParams(params);

		if (fileParamEntry != null) {
			try {
				String key = fileParamEntry.getKey();
				String contentType = fileParamEntry.getContentType();
				String filename = fileParamEntry.getFilename();

				// Only the first source present is used, in the order file, path, bytes, stream;
				// an entry with none of them sends the plain parameters alone.
				if (fileParamEntry.getFile() != null) {
					// RequestParams takes the content type before the filename for File parts, but
					// the filename before the content type for stream parts, hence the differing
					// argument order.
					myParams.put(key, fileParamEntry.getFile(), contentType,
							filename);
				} else if (fileParamEntry.getPath() != null) {
					myParams.put(key, new File(fileParamEntry.getPath()),
							contentType, filename);
				} else if (fileParamEntry.getBytes() != null) {
					// Bytes are wrapped in a stream and sent with autoClose true, like the stream
					// part below.
					myParams.put(key, new ByteArrayInputStream(
							fileParamEntry.getBytes()), filename, contentType,
							true);
				} else if (fileParamEntry.getInputStream() != null) {
					myParams.put(key, fileParamEntry.getInputStream(),
							filename, contentType, true);
				}
			} catch (FileNotFoundException e) {
				// A missing File or path surfaces here. The listener, which has already had
				// onStart, gets onFailure with status 500 and then onFinish, and no request is
				// made.
				Log.e(TAG, "上传文件失败: " + e.getMessage(), e);

				if (httpHandlerJsonListener != null) {
					httpHandlerJsonListener.onFailure(500, "上传文件失败: "
							+ e.getMessage(), e);
					httpHandlerJsonListener.onFinish();
				}

				return;
			}
		}

		BaseJsonHttpResponseHandler<JSONObject> httpResponseHandler = createJsonHttpResponseHandler(context, url, params,
				httpHandlerJsonListener);

		executeHttpRequest(context, url, myParams, HttpMethod.POST,
				httpResponseHandler, headers);
	}

	/**
	 * Fetches raw bytes with GET or POST. With a listener whose isAutoSave is false, the bytes go
	 * straight to onSuccess. With it true, they are also written to a file and reported a second
	 * time through the file form of onSuccess. Without a listener, the body is only passed to
	 * HttpHelper.
	 */
	public static void download(final Context context, final String url,
			Map<String, String> params, HttpMethod httpMethod,
			final HttpHandlerBinaryListener httpHandlerBinaryListener, Header[] headers) {
		RequestParams myParams = new RequestParams(params);

		if (httpHandlerBinaryListener != null) {
			httpHandlerBinaryListener.onStart();
		}

		BinaryHttpResponseHandler httpResponseHandler = new BinaryHttpResponseHandler() {
			private String targetUrl = url;

			@Override
			public void onSuccess(int statusCode, Header[] headerArray, byte[] binaryData) {
				// The byte array is passed as both the response and the raw data argument.
				HttpHelper.handleRequestSuccess(context, statusCode, binaryData, binaryData);

				Log.d(HttpHandler.TAG, "文件下载成功: " + targetUrl);

				if (httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onBeforeHandle();

					if (httpHandlerBinaryListener.isAutoSave()) {
						// The byte form of onSuccess fires before the file is written, so an
						// autoSave listener gets two onSuccess calls when saving works, or
						// onSuccess followed by onFailure when it fails.
						httpHandlerBinaryListener.onSuccess(statusCode, binaryData);

						File targetFile = httpHandlerBinaryListener.getTargetFile();

						if (targetFile == null) {
							Log.d(HttpHandler.TAG, "下载文件时header参数: ");

							for (Header header : headerArray) {
								Log.d(HttpHandler.TAG, "header item: name = " + header.getName() + ", value = " + header.getValue());
							}

							// When no target is given, the name is a random UUID plus ".dat" in
							// FileManager's temp directory, and getting that directory also
							// creates it.
							targetFile = new File(FileManager.getInstance(context).getTempDirectory(), UUID.randomUUID().toString() + ".dat");
						}

						// a target that does not exist yet is created by the write below
						if (!targetFile.isDirectory()) {
							// an existing file is removed before the stream below writes it anew
							if (targetFile.exists()) {
								targetFile.delete();
							}

							FileOutputStream fileOutputStream = null;

							try {
								fileOutputStream = new FileOutputStream(targetFile);
								fileOutputStream.write(binaryData);
								fileOutputStream.flush();
								// Closed here so the write is complete before the listener is
								// told. The finally block closes again, which matters when write
								// or flush throws first.
								fileOutputStream.close();

								httpHandlerBinaryListener.onSuccess(statusCode, targetFile, targetFile.getAbsolutePath());
							} catch (Exception e) {
								// A partly written file is removed so that no truncated download
								// is left behind.
								if (targetFile.exists()) {
									targetFile.delete();
								}

								httpHandlerBinaryListener.onFailure(statusCode, e.getMessage(), e);
							} finally {
								if (fileOutputStream != null) {
									try {
										fileOutputStream.close();
									} catch (IOException e) {
										Log.d(HttpHandler.TAG, e.getMessage(), e);
									}
								}
							}
						} else {
							// A directory target is never written to; the listener gets onFailure
							// with a RuntimeException instead.
							httpHandlerBinaryListener.onFailure(statusCode, "保存数据到目标路径失败", new RuntimeException("目标路径不是文件"));
						}
					} else {
						httpHandlerBinaryListener.onSuccess(statusCode, binaryData);
					}

					// Runs after each save branch above and after the plain byte onSuccess.
					httpHandlerBinaryListener.onFinish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headerArray,
					byte[] binaryData, Throwable error) {
				// Failures go to HttpHelper first, then to the log, then to the listener.
				HttpHelper.handleRequestFailure(context, statusCode, binaryData, error);

				Log.d(HttpHandler.TAG, "文件下载失败: " + targetUrl + ","
						+ "statusCode = " + statusCode + ", error = "
						+ error.getMessage(), error);

				if (httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onFailure(statusCode,
							error.getMessage(), error);
					httpHandlerBinaryListener.onFinish();
				}
			}

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				if (httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onProgress(bytesWritten,
							totalSize);
				}
			}

			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);

				if (httpHandlerBinaryListener != null) {
					httpHandlerBinaryListener.onRetry(retryNo);
				}
			}
		};

		executeHttpRequest(context, url, myParams, httpMethod,
				httpResponseHandler, headers);
	}

	/**
	 * Shared sender for every request. It picks the client for the context, adds HttpHelper's
	 * common parameters and dispatches on the method.
	 */
	private static void executeHttpRequest(Context context, String url,
			RequestParams params, HttpMethod httpMethod,
			AsyncHttpResponseHandler httpResponseHandler, Header[] headers) {
		AsyncHttpClient client = getHttpClient(context);

		Map<String, String> commonParamMap = HttpHelper.collectCommonParams(context);

		// Common parameters are put after the caller's, so on a shared key the common value
		// replaces the caller's; entries with a null key or value are skipped. For example, caller
		// a=1 with common a=2 sends a=2.
		if (commonParamMap != null && commonParamMap.size() > 0) {
			if (params == null) {
				params = new RequestParams(commonParamMap);
			} else {
				Set<Map.Entry<String, String>> commonParameterEntrySet = commonParamMap.entrySet();
				Iterator<Map.Entry<String, String>> commonParameterIterator = commonParameterEntrySet.iterator();

				while (commonParameterIterator.hasNext()) {
					Map.Entry<String, String> item = commonParameterIterator.next();

					if (item.getKey() != null && item.getValue() != null) {
						params.put(item.getKey(), item.getValue());
					}
				}
			}
		}

		if (httpMethod == HttpMethod.GET) {
			client.get(context, url, headers, params, httpResponseHandler);
		} else if (httpMethod == HttpMethod.POST) {
			// No explicit content type is passed, so the client uses its default for these params.
			client.post(context, url, headers, params, null, httpResponseHandler);
		}
	}
}
