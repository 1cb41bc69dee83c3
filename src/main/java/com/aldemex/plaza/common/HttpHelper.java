/*
 * Wraps HTTP calls to one configurable base address: form-encoded POST, query-string GET and
 * multipart upload through a shared instance, plus a status probe and a coordinate-conversion GET.
 * Only the GET path records session cookies. After the first 200 reply while no cookies are held,
 * it keeps the client's cookie list, and later GETs and form POSTs replay it as Cookie headers
 * until setNewSessionId clears it. Each request builds a fresh client or connection and shuts it
 * down afterwards, so only the base URL and the cookie list carry state between calls. Read
 * timeouts are swallowed and give null or partly read text instead of an exception.
 */
package com.aldemex.plaza.common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * HttpHelper
 */
public class HttpHelper {

	/**
	 * Created on the first getInstance call and reused after that, so every caller shares the same
	 * cookies.
	 */
	private static HttpHelper http = null;
	private static String url = "http://m.app.example";
	/**
	 * Cookies taken from the first successful GET; while null, GET and form POST send no Cookie
	 * header.
	 */
	private List<Cookie> cookieList = null;

	/**
	 * Instantiates a new Http helper.
	 */
	private HttpHelper() {

	}

	/**
	 * Gets instance.
	 *
	 * @return Instance
	 */
	public static HttpHelper getInstance() {
		if (http == null)
			http = new HttpHelper();
		return http;
	}

	/**
	 * Set新Session ID
	 */
    public void setNewSessionId(){
		// After this, requests go out without cookies, and the next GET answered with 200 captures
		// a fresh set.
		cookieList = null;
	}

	/**
	 * Set URL
	 *
	 * @param url  URL
	 */
	public void setUrl(String url) {
		// Writes the static field through the instance, so every later request from any caller
		// uses the new address.
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	/**
	 * Send POST
	 * @param uri  URI
	 * @param params  请求参数
	 * @return  String
	 * @throws Exception  异常
	 */
	public String sendPost(String uri, Map<String, Object> params)
			throws Exception {
		String returnJson = null;
		HttpClient httpClient = null;
		HttpResponse response = null;
		try {
			httpClient = new DefaultHttpClient();
			// Connect and read timeouts are both 30 seconds; a read timeout ends in a null return
			// through the outer catch.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 30000);
			HttpPost postRequest = new HttpPost(url + uri);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			// Null values become empty strings, so {a=1, b=null} is sent as a=1&b= in the form
			// body; a null or empty map sends an empty body.
			if (params != null && params.size() > 0
					&& params.entrySet() != null) {
				Set<Entry<String, Object>> entrys = params.entrySet();
				Iterator<Entry<String, Object>> iterator = entrys.iterator();
				while (iterator.hasNext()) {
					Entry<String, Object> entry = iterator.next();
					String key = entry.getKey();
					String value = "";
					if (entry.getValue() != null) {
						value = entry.getValue().toString();
					}
					parameters.add(new BasicNameValuePair(key, value));
				}
			}
			try {
				postRequest.setEntity(new UrlEncodedFormEntity(parameters,
						HTTP.UTF_8));//UTF-8
			} catch (Exception entityException) {
				throw entityException;
			}
			if (cookieList != null) {
				for (Cookie c : cookieList) {
					postRequest.addHeader("Cookie", c.getName() + "=" + c.getValue());
				}
			}
			try {
				// SocketTimeoutException is an IOException, so the inner catch rethrows it and the
				// outer catch turns it into a null return; other I/O errors reach the caller.
				response = httpClient.execute(postRequest);
				System.out.println("-- post response.getStatusLine().getStatusCode() = "+response.getStatusLine().getStatusCode());
				// Any status other than 200 gives null, the same result as a timeout.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					returnJson = EntityUtils.toString(response.getEntity());
				}
			} catch (IOException ioException) {
				throw ioException;
			} finally {
				// Runs on success and on failure, so each call releases its own client's
				// connections.
				httpClient.getConnectionManager().shutdown();
			}
		} catch (SocketTimeoutException e){
			e.printStackTrace();
		}
		// 去除所有字符串前后的空白字符
		if(returnJson != null) {
			returnJson = returnJson.trim();
		}
		return returnJson;
	}

	/**
	 * Send GET
	 *
	 * @param uri         URI
	 * @param params  请求参数
	 * @return String String
	 * @throws Exception the exception
	 */
	public String sendGet(String uri, Map<String, Object> params)
			throws Exception
	{
		String returnJson = null;
		HttpClient httpClient = null;
		HttpResponse response = null;
		try {
			//GET的数据部分
			String getParams = "";
			// Values are URL-encoded but keys are not. For {q="a b", p=null} the loop builds
			// q=a+b&p=&, the substring drops the trailing ampersand, and the prefix gives
			// ?q=a+b&p=, with pairs in the map's iteration order.
			if (params != null && params.size() > 0 && params.entrySet() != null) {
				Set<Entry<String, Object>> entrys = params.entrySet();
				Iterator<Entry<String, Object>> iterator = entrys.iterator();
				while (iterator.hasNext()) {
					Entry<String, Object> entry = iterator.next();
					String key = entry.getKey();
					String value = "";
					if (entry.getValue() != null) {
						value = URLEncoder.encode(entry.getValue().toString(),"UTF-8");
					}
					getParams += key + "=" + value + "&";
				}
				getParams = getParams.substring(0, getParams.length() - 1);
				getParams = "?" + getParams;
			}

			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
    		httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

			String sendCommunityUrl = url + uri + getParams;
			System.out.println("-- get sendCommunityUrl = "+sendCommunityUrl);
			HttpGet getRequest = new HttpGet(sendCommunityUrl);
			if (cookieList != null)
			{
				//带着cookie
				for (Cookie c : cookieList) {
					getRequest.addHeader("Cookie", c.getName() + "=" + c.getValue());
				}
			}
			try {
				response = httpClient.execute(getRequest);
                System.out.println("--response.getStatusLine().getStatusCode() " + response.getStatusLine().getStatusCode());
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// Cookies are taken only while none are held, so one session lasts until
					// setNewSessionId. The list comes from this request's cookie store and stays
					// referenced after the client is shut down below.
					if(cookieList == null){
						//第一次登入
						DefaultHttpClient defaultClient = (DefaultHttpClient) httpClient;
						CookieStore mCookieStore = defaultClient.getCookieStore();
						cookieList = mCookieStore.getCookies();
						System.out.println("sendGet() cookielist size:"+(cookieList == null ? 0 : cookieList.size()));
					}
					returnJson = EntityUtils.toString(response.getEntity());
					System.out.println("--response.returnJson " + returnJson);
				}
			} catch (IOException ioException) {
				throw ioException;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}catch (SocketTimeoutException e){
			e.printStackTrace();
		}
		// 去除所有字符串前后的空白字符
		if(returnJson != null) {
			returnJson = returnJson.trim();
		}
		return returnJson;
	}

	/**
	 * Send POST
	 * @param uri     URI
	 * @param params  请求参数
	 * @param files    文档
	 * @return 响应内容
	 * @throws Exception  异常
	 */
	public String sendPostForMultipart(String uri,
			Map<String, Object> params, Map<String, InputStream> files)
			throws Exception {
		// A random UUID marks the boundary between parts, which makes it unlikely to occur inside
		// the uploaded content.
		String BOUNDARY = UUID.randomUUID().toString();  //边框
		DataOutputStream outStream = null;
		DataInputStream inStream = null;
		HttpURLConnection  conn = null;
		String responseContent = "";
		try {
			conn = (HttpURLConnection) new URL(url + uri).openConnection();
			// Only a 60-second read timeout is set; the connect timeout keeps the connection's
			// default.
			conn.setReadTimeout(60 * 1000);
			conn.setDoInput(true);// 允许输入流
			conn.setDoOutput(true);// 允许输出流
			conn.setUseCaches(false);// 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("User-Agent", "sampleagent1.0");
			conn.setRequestProperty("Charsert", "UTF-8");  //UTF-8
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			try{
				outStream = new DataOutputStream(conn.getOutputStream());
			}catch (IOException ioException){
				throw ioException;
			}

			if(params != null){
				StringBuilder paramStringBuffer = new StringBuilder();
				// Each parameter becomes a text part: a boundary line, headers, a blank line, the
				// value's text and CRLF. A null value is written as the text null.
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					if (entry != null) {
						paramStringBuffer.append("--");
						paramStringBuffer.append(BOUNDARY);  //边框
						paramStringBuffer.append("\r\n");
						paramStringBuffer.append("Content-Disposition: form-data; name=\""
								+ entry.getKey() + "\"" + "\r\n");
						paramStringBuffer.append("Content-Type: text/plain; charset=UTF-8\r\n");
						paramStringBuffer.append("Content-Transfer-Encoding: 8bit\r\n");
						paramStringBuffer.append("\r\n");
						paramStringBuffer.append(entry.getValue());
						paramStringBuffer.append("\r\n");
					}
				}
				// getBytes with no charset argument encodes with the platform default.
				outStream.write(paramStringBuffer.toString().getBytes());
			}

			if (files != null) {
				StringBuilder fileStringBuffer = new StringBuilder();
				for (Map.Entry<String, InputStream> fileEntry : files.entrySet()) {
					if (fileEntry != null) {
						fileStringBuffer.setLength(0);
						fileStringBuffer.append("--");
						fileStringBuffer.append(BOUNDARY);
						fileStringBuffer.append("\r\n");
						// Every file part uses the field name upFile and takes its filename from
						// the map key.
						fileStringBuffer.append("Content-Disposition: form-data; name=\"upFile\"; filename=\""
										+ fileEntry.getKey() + "\"" + "\r\n");
						fileStringBuffer.append("Content-Type: application/octet-stream; charset=UTF-8\r\n");
						fileStringBuffer.append("\r\n");
						outStream.write(fileStringBuffer.toString().getBytes());

						InputStream fileInputStream = fileEntry.getValue();
						byte[] fileBuffer = new byte[5 * 1024];
						int byteRead = 0;
						try{
							// Copies in 5 KB chunks. A null stream gives an empty part, and the
							// stream is closed in the finally whether or not the copy succeeds.
							while (fileInputStream != null && ((byteRead = fileInputStream
									.read(fileBuffer)) != -1)) {
								outStream.write(fileBuffer, 0, byteRead);
							}
							outStream.writeBytes("\r\n");
						}catch (Exception uploadException){
							throw uploadException;
						}finally {
							if (fileInputStream != null) {
								fileInputStream.close();
							}
						}
					}
				}
			}
			// The closing boundary with trailing dashes ends the body; it is written even when
			// both maps are null.
			outStream.writeBytes("--" + BOUNDARY + "--" + "\r\n");
			outStream.flush();
			// For statuses of 400 and above, getInputStream throws an IOException, which is
			// rethrown. The 200 check below therefore rejects only other statuses, and only after
			// the body has been read.
			inStream = new DataInputStream(conn.getInputStream());
			byte[] bb = new byte[1024];
			ByteArrayOutputStream replyStream = new ByteArrayOutputStream();
			int len;
			try {
				while ((len = inStream.read(bb, 0, 1024)) > 0) {
					replyStream.write(bb, 0, len);
				}
			} finally {
				// Set in finally so text read before a timeout is kept; the swallowed
				// SocketTimeoutException then returns that partial text, or an empty string if
				// nothing arrived.
				responseContent = replyStream.toString();
			}
			int responseCode = conn.getResponseCode();
			if (responseCode != 200) {
				// A plain Exception is not caught by the IOException handlers, so it reaches the
				// caller after the streams are closed.
				throw new Exception("response code is not 200. responseCode = "+responseCode);
			}
		} catch (SocketTimeoutException e){
			// 超时时返回已读取的内容
		} catch (IOException e) {
			throw e;
		} finally {
			if (outStream != null) {
				outStream.close();
			}
			if (inStream != null) {
				inStream.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseContent;
	}

	/**
	 * Get连接状态
	 * @param uri  URI
	 * @return 连接状态
	 * @throws Exception 异常
	 */
	public int getConnectState(String uri) throws Exception
	{
		int responseCode = 0;
		try{
			// Treats uri as a complete address rather than a path on the base URL; this local url
			// hides the static field.
			URL url = new URL(uri);
	    	HttpURLConnection huc = (HttpURLConnection) url.openConnection();
	    	// getResponseCode sends the request with the default GET method; any failure is
	    	// printed and the method returns 0.
	    	responseCode = huc.getResponseCode();  
	    	huc.disconnect();
	    }catch(Exception e){
	    	e.printStackTrace();  
	    } 
		return responseCode;
	}

	/**
	 * Static and independent of the base URL and cookies. It sends x and y as query values to a
	 * fixed conversion endpoint and returns the body on 200. It returns null on any other status
	 * or a read timeout, and other I/O errors propagate.
	 */
	public static String changeCoordForBaidu(String x,String y) throws IOException{
		String returnJson = null;
		HttpClient httpClient = null;
		HttpResponse response = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
			String urlStr = "http://api.map.baidu.com/ag/coord/convert?from=2&to=4&x="+x+"&y="+y;
			HttpGet getRequest = new HttpGet(urlStr);
			try {
				response = httpClient.execute(getRequest);
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					returnJson = EntityUtils.toString(response.getEntity());
				}
			} catch (IOException ioException) {
				throw ioException;
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}catch (SocketTimeoutException e){
		}

		return returnJson;
	}
}
