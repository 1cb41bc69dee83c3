/*
 * Acts as a Cordova plugin that lets page scripts read launch arguments, close the current page,
 * share content, switch pages and use key-value storage. execute dispatches on the action string
 * and answers each call later through the CallbackContext, doing JSON parsing on a background
 * runnable and Activity work on a main-thread runnable. The storage path and the back path share
 * the static SystemConfig token-change flags: removing the token raises them, and a later back
 * action consumes the checkout flag. Unrecognized actions make execute return false, which Cordova
 * reports to the caller as an invalid action.
 */
package com.sybero.plugins;

import static com.sybero.plugins.PluginConstant.Action.ACTION_BACK;
import static com.sybero.plugins.PluginConstant.Action.ACTION_CHANGE_PAGE;
import static com.sybero.plugins.PluginConstant.Action.ACTION_MAIN_ARGUMENTS;
import static com.sybero.plugins.PluginConstant.Action.ACTION_SHARE;
import static com.sybero.plugins.PluginConstant.Action.ACTION_STORAGE;
import static com.sybero.plugins.PluginConstant.StorageAction.STORAGE_ACTION_ALL;
import static com.sybero.plugins.PluginConstant.StorageAction.STORAGE_ACTION_CLEAR;
import static com.sybero.plugins.PluginConstant.StorageAction.STORAGE_ACTION_GET;
import static com.sybero.plugins.PluginConstant.StorageAction.STORAGE_ACTION_REMOVE;
import static com.sybero.plugins.PluginConstant.StorageAction.STORAGE_ACTION_SET;
import static com.sybero.plugins.PluginConstant.StorageKey.STORAGE_KEY_TOKEN;
import static com.sybero.plugins.PluginConstant.StorageType.STORAGE_TYPE_LOCAL;
import static com.sybero.plugins.PluginConstant.StorageType.STORAGE_TYPE_SESSION;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.sybero.cache.Cache;
import com.sybero.cache.LocalCache;
import com.sybero.cache.SessionCache;
import com.sybero.cache.cacheable.PairCacheable;
import com.sybero.core.Express;
import com.sybero.core.ExpressTabActivity;
import com.sybero.core.engine.ExpressBundle;
import com.sybero.core.engine.ExpressOption;
import com.sybero.utils.Log;
import com.sybero.utils.TransformUtils;
import com.aldemex.plaza.config.SystemConfig;

import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpressPlugin extends BasePlugin {
	
	private static final String TAG = ExpressPlugin.class.getSimpleName();
	
	/**
	 * Returns as soon as the work is queued, so true only means the action name was recognized;
	 * success or failure reaches the script later through callbackContext.
	 */
	@Override
	public boolean execute(String action, final JSONArray data, final CallbackContext callbackContext) throws JSONException {
		// Starts true; only the final else branch for an unknown action sets it false.
		boolean actionResult = true;
		if (ACTION_MAIN_ARGUMENTS.equals(action)) {
			// Builds one JSON object from the Express instance with platform, url and _id always
			// present, and params and options only when they exist.
			runInBackground(new Runnable()  {
				@Override
				public void run() {
					Express express = getExpress();
					JSONObject resultJsonObject = new JSONObject();
					try {
						// 获取平台类型
						resultJsonObject.put("platform", "android");
						// 获取系统首页地址
						resultJsonObject.put("url", express.getUrl());
						// 获取_id
						resultJsonObject.put("_id", express._id());
						// 获取系统首页地址所携带的参数
						if (express.getPageParams() != null) {
							// The params key is left out entirely when the page has no parameters,
							// rather than sent as null.
							JSONObject paramsJsonObject = TransformUtils.jsonWithMap(express.getPageParams());
							resultJsonObject.put("params", paramsJsonObject);
							Log.d(TAG, "ACTION_MAIN_ARGUMENTS params : " + paramsJsonObject.toString());
						}
						// 获取options参数
						ExpressBundle expressBundle = express.getExpressBundle();
						if(expressBundle != null && expressBundle.getOptions() != null){
							// A failed options conversion is only logged, so the caller still gets
							// the other launch fields.
							try {
								JSONObject track = TransformUtils.jsonWithObject(expressBundle.getOptions(), false);
								resultJsonObject.put("options", track);
							} catch (Exception e) {
								Log.e(TAG, "获取options参数出错", e);
							}
						}
						// Success is sent only after every field is in place; a JSONException from
						// any put goes to error instead.
						callbackContext.success(resultJsonObject);
					} catch (JSONException e) {
						callbackContext.error(e.getMessage());
					}
				}
			});
		} else if (ACTION_BACK.equals(action)) {
			// Finishing the Activity and changing tabs touch the UI, so they run on the main
			// thread.
			runInMainThread(new Runnable() {
				@Override
				public void run() {
					cordova.getActivity().finish();
					// The checkout flag is raised when the token is removed through storage; here
					// it makes the tab activity select index 4 once, then is cleared so later back
					// actions only finish.
					if(SystemConfig.tokenchange_checkout){
						ExpressTabActivity.instance.setTabSelected(4);
						SystemConfig.tokenchange_checkout = false;
					}
				}
			});
		} else if (ACTION_SHARE.equals(action)) {
			runInMainThread(new Runnable() {
				@Override
				public void run() {
					try {
					
						// The first argument is expected to be an object holding title, url and
						// imgurl.
						Log.d(TAG,"进行分享"+data.getString(0));
						JSONObject sl= data.getJSONObject(0);
						// opt returns null for a missing key, so all three keys must be present
						// before the share sheet opens.
						if(sl.opt("title")!=null&& sl.opt("url")!=null&& sl.opt("imgurl")!=null){
							showShare(cordova.getActivity(),
							sl.get("title").toString(),
							sl.get("url").toString(),
							sl.get("imgurl").toString());
						}else{
							callbackContext.error("参数不全");
						}
						
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e);
						callbackContext.error(e.getMessage());
					}
				}
			});
		} else if (ACTION_CHANGE_PAGE.equals(action)) {
			runInBackground(new Runnable() {
                @Override
                public void run() {
                	try {
						JSONObject message = new JSONObject();
						// Rejects a missing array, an empty array or an empty first element with a
						// {"message": ...} error object and stops there.
						if (data == null || data.length() == 0 || data.getString(0) == null || "".equals(data.getString(0))) {
							try {
								message.put("message", "参数错误");
								callbackContext.error(message);
							} catch (JSONException e) {
								callbackContext.error(e.getMessage());
							}
							return;
						}
						// 要切换到的页面地址
						final String url = data.getString(0);
						
						// 切换到的页面携带的参数
						JSONObject params = null;
						// Arguments are positional: index 1 holds page params and index 2 holds
						// engine options, for example ["detail.html"] leaves both null.
						if (data.length() >= 2) {
							params = data.getJSONObject(1);
						}
						
						// 引擎选项参数
						JSONObject options = null;
						if (data.length() >= 3) {
							options = data.getJSONObject(2);
						}
						Log.d(TAG, "######options: " + (options == null ? "null" : options.toString()));
						ExpressOption expressOption = null;
						if (options != null) {
							// Options that cannot become an ExpressOption are logged and dropped,
							// and the page change goes ahead with null options.
							try {
								expressOption = TransformUtils.transform(options, ExpressOption.class);
							} catch(Exception e) {
								Log.d(TAG, "获取ExpressOption参数出错: " + e.getMessage(), e);
							}
						}
						
						// 切换到的页面携带的参数
						final Map<String,Object> paramsTarget = TransformUtils.transform2Map(params, true);
						// Copied to a final local so the main-thread runnable below can capture
						// it.
						final ExpressOption optionsTarget = expressOption;
						// Parsing stays on the background thread, while the change itself uses the
						// Activity and so runs on the main thread.
						runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                            	// The boolean from executeChangePage alone decides between success
                            	// and the failure message.
                            	boolean executeResult = getChangePage().executeChangePage(
										cordova.getActivity(), getExpress(), url, paramsTarget, optionsTarget);
								if (executeResult) {
									callbackContext.success();
								} else {
									callbackContext.error("页面切换失败");
								}
                            }
                        });
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e);
						callbackContext.error("页面切换出错: " + e.getMessage());
					}
                }
            });
		} else if (ACTION_STORAGE.equals(action)) {
			// executeStorage schedules its own background work, so this branch returns true at
			// once like the others.
			executeStorage(data, callbackContext);
		} else {
			actionResult = false;
		}
		
		return actionResult;
	}
	
	/**
	 * Expects data as [storageType, storageAction, key, value], where key and value are optional
	 * by position.
	 */
	private void executeStorage(final JSONArray data, final CallbackContext callbackContext) throws JSONException {
		runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					// Both the store type and the action are required, so fewer than two elements
					// is an argument error.
					if (data == null || data.length() < 2) {
						// 参数错误
						callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
						return;
					}
					String storageType = data.getString(0);
					String storageAction = data.getString(1);
					String key = null;
					Object value = null;
					// For example ["local","set","k",5] gives key "k" and value 5, which is later
					// stored as the string "5".
					if (data.length() > 2) {
						key = data.getString(2);
					}
					if (data.length() > 3) {
						value = data.get(3);
					}
					// get, set and remove need a non-empty key, while clear and all work on the
					// whole store and need none.
					if (storageType == null || "".equals(storageType)
							|| storageAction == null || "".equals(storageAction)
							|| ((STORAGE_ACTION_GET.equals(storageAction) || STORAGE_ACTION_SET.equals(storageAction) || STORAGE_ACTION_REMOVE.equals(storageAction)) 
									&& (key == null || "".equals(key)))) {
						// 参数错误
						callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
						return;
					}
					PairCacheable pairCacheable;
					// Local storage is created with the Activity, while session storage is a
					// single shared instance.
					if (STORAGE_TYPE_LOCAL.equals(storageType)) {
						pairCacheable = LocalCache.getInstance(getActivity());
					} else if(STORAGE_TYPE_SESSION.equals(storageType)) {
						pairCacheable = SessionCache.getInstance();
					} else {
						// 参数错误
						callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
						return;
					}
					
					if (STORAGE_ACTION_SET.equals(storageAction)) {
						// The "_token" key skips the chosen cache and goes through Cache.setToken,
						// which takes the value's string form. Setting it marks game and member
						// state as changed. A null token value goes to the plain put below instead.
						if(STORAGE_KEY_TOKEN.equals(key) && value!=null){
							SystemConfig.tokenchange_game = true;
							SystemConfig.tokenchange_member = true;
							if (value != null) {
								Cache.setToken(getActivity(), value.toString());
							}
						} else {
							// Values are stored as strings, so a JSON object value is kept as its
							// JSON text, which get later parses back into an object.
							pairCacheable.put(key, value == null ? null : value.toString());
						}
						callbackContext.success();
					} else if(STORAGE_ACTION_GET.equals(storageAction)) {
						// The token is read through Cache whatever store type was named.
						if (STORAGE_KEY_TOKEN.equals(key)) {
							String token = Cache.getToken(getActivity());
							callbackContext.success(token);
						} else {
							String stringValue = pairCacheable.getString(key);
							if (stringValue != null) {
								// 尝试转成JSONObject
								JSONObject jsonObject = null;
								try {
									// Any stored text that is not a JSON object, such as "5" or
									// "abc", throws here and is returned as a plain string
									// instead.
									jsonObject = new JSONObject(stringValue);
								} catch(Exception e) {
									Log.d(TAG, e.getMessage(), e);
								}
								if(jsonObject == null){
									callbackContext.success(stringValue);
								}else{
									callbackContext.success(jsonObject);
								}
								
							} else {
								// a key never stored answers null
								callbackContext.success((String) null);
							}
						}
					} else if(STORAGE_ACTION_REMOVE.equals(storageAction)) {
						// Removing the token also raises all three change flags, including the
						// checkout flag that the back action consumes.
						pairCacheable.remove(key);
						if(key.equals(STORAGE_KEY_TOKEN)){
							SystemConfig.tokenchange_game = true;
							SystemConfig.tokenchange_member = true;
							SystemConfig.tokenchange_checkout = true;
						}
						callbackContext.success();
					} else if(STORAGE_ACTION_CLEAR.equals(storageAction)) {
						pairCacheable.clear();
						callbackContext.success();
					} else if(STORAGE_ACTION_ALL.equals(storageAction)) {
						// An empty JSON object is returned when the store yields no map.
						Map<String, Object> pairValueMap = (Map<String, Object>) pairCacheable.getAll();
						JSONObject resultJsonObject = new JSONObject();
						if (pairValueMap != null) {
							resultJsonObject = TransformUtils.jsonWithMap(pairValueMap);
						}
						callbackContext.success(resultJsonObject);
					} else {
						// 参数错误
						callbackContext.error(TransformUtils.jsonWithKeysAndValues("message", "参数错误"));
						// Any other action string is an argument error.
						return;
					}
				} catch (JSONException e) {
					// JSON errors while reading arguments are logged and their message is returned
					// as the error.
					Log.d(TAG, e.getMessage(), e);
					callbackContext.error(e.getMessage());
				}
			}
		});
	}

	/**
	 * <p>分享方法</p>
	 * */
	private void showShare(Context mContext,String title, String url, String imgurl) {

		// Initializes the share SDK on every share before the share sheet is built.
		ShareSDK.initSDK(mContext);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 分享标题
		oks.setTitle("分享");
		// 标题链接
		oks.setTitleUrl(url);
		// The share title is fixed, so the caller's title reaches the user only through this text:
		// the title, then a space, then the url.
		oks.setText(title + " " + url);
		oks.setImageUrl(imgurl);
		oks.setUrl(url);
		// 分享的评论
		oks.setComment("评论回复");
		// 分享此内容的网站名称
		oks.setSite("示例商城");
		// 分享此内容的网站地址
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(mContext);
	}
}
