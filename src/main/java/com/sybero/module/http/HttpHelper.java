/*
 * Builds the common parameters sent with HTTP requests and applies side effects from successful
 * JSON responses. collectCommonParams puts the cached token, cached location, and app and device
 * details into a new map, adding optional entries only when they have values. handleRequestSuccess
 * reads the token, refresh, login info and user ID keys of a response and writes them to the cache
 * and to static SystemConfig flags. Both methods replace a null context with
 * MainApplication.globalContext, and the failure handler has an empty body.
 */
package com.sybero.module.http;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.sybero.application.MainApplication;
import com.sybero.cache.Cache;
import com.sybero.utils.DataCollector;
import com.sybero.utils.JsonUtils;
import com.aldemex.plaza.config.SystemConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Http基本辅助工具
 */
public class HttpHelper {

    /**
     * 当前类标识（日志输出）
     */
    private static final String TAG = HttpHelper.class.getSimpleName();

    /**
     * 设备ID字段
     */
    public static final String COMMON_KEY_DEVICE_ID = "__did";

    /**
     * 平台名称字段
     */
    public static final String COMMON_KEY_PLATFORM = "__p";

    /**
     * 平台说明（Android）
     */
    public static final String COMMON_VALUE_PLATFORM = "android";

    /**
     * SDK版本
     */
    public static final String COMMON_KEY_SDK_VERSION = "__sv";

    /**
     * 手机型号
     */
    public static final String COMMON_KEY_PHONE_MODEL = "__pm";

    /**
     * 应用版本
     */
    public static final String COMMON_KEY_APP_VERSION = "__v";
    /**
     * 应用版本代码
     */
    public static final String COMMON_KEY_APP_VERSION_CODE = "__vc";


    /**
     * 令牌字段标识
     */
    public static final String COMMON_KEY_TOKEN = "_token";

    /**
     * 登录用户ID字段标识
     */
    public static final String COMMON_KEY_USERID = "userID";

    /**
     * 运营商名称字段
     */
    public static final String COMMON_KEY_SERVICE_PROVIDER_NAME = "__sp";

    /**
     * SIM卡序列号字段
     */
    public static final String COMMON_KEY_SIM_SERIAL_NUMBER = "__sim";

    /**
     * 收集一些公共的基本参数信息（比如，设备ID、平台标识、版本等信息）
     *
     * @param context 环境上下文
     * @return 返回公共参数信息
     */
    public static Map<String, String> collectCommonParams(Context context) {
        // 判断上下文信息
        if (context == null) {
            // A null context is replaced by the application-wide one, so the Cache and
            // DataCollector calls below still get a context to read from.
            context = MainApplication.globalContext;
        }
        // 声明参数集合对象
        Map<String, String> params = new HashMap<String, String>();

        // 令牌密钥
        String token = Cache.getToken(context);
        // The token is sent only when it is non-empty, under the same key that COMMON_KEY_TOKEN
        // holds.
        if (token != null && (!"".equals(token))) {
            params.put("_token", token);
        }
        // 用户位置信息获取
        String latitude = Cache.getLocalkey(context, "latitude");
        String longitude = Cache.getLocalkey(context, "longitude");
        // Location is sent only as a pair: if either coordinate is null or empty, neither key is
        // added.
        if (latitude != null && (!"".equals(latitude)) && longitude != null && (!"".equals(longitude))) {
            params.put("latitude", latitude);
            params.put("longitude", longitude);
        }

        // 平台说明
        params.put(COMMON_KEY_PLATFORM, COMMON_VALUE_PLATFORM);
        // 应用版本
        params.put(HttpHelper.COMMON_KEY_APP_VERSION, DataCollector.getVersionName(context));
        // Appending an empty string turns the numeric version code into the String the map
        // requires.
        params.put(HttpHelper.COMMON_KEY_APP_VERSION_CODE, DataCollector.getVersionCode(context) + "");

        // 手机型号以及SDK版本获取
        String phoneModel = DataCollector.getPhoneModel();
        if (DataCollector.getSDKRelease() != null) {
            // Joins model and release with an underscore, so model "Pixel" and release "9" give
            // "Pixel_9". A null model leaves only the release.
            phoneModel = (phoneModel == null ? "" : phoneModel + "_") + DataCollector.getSDKRelease();
        }
        // The key is skipped when both model and release were null, or when the joined result is
        // empty.
        if (phoneModel != null && (!"".equals(phoneModel))) {
            params.put(HttpHelper.COMMON_KEY_PHONE_MODEL, phoneModel);
        }
        // SDK版本
        params.put(HttpHelper.COMMON_KEY_SDK_VERSION, DataCollector.getSDKVersionCode() + "_" + DataCollector.getSDKVersion());
        // 设备ID（取不到时改用IMSI）
        String deviceId = DataCollector.getDeviceId(context);
        if (deviceId == null) {
            deviceId = DataCollector.getSubscriberId(context);
        }
        // If both the device ID and the fallback lookup return null, the device key is left out
        // entirely.
        if (deviceId != null) {
            params.put(HttpHelper.COMMON_KEY_DEVICE_ID, deviceId);
        }
        // 运营商名称信息
        String serviceProviderName = DataCollector.getSimOperatorName(context);
        if (serviceProviderName != null) {
            params.put(HttpHelper.COMMON_KEY_SERVICE_PROVIDER_NAME, serviceProviderName);
        }

        // 返回参数集合
        return params;
    }

    /**
     * 对成功请求进行处理
     *
     * @param context
     * @param statusCode
     * @param content
     * @param response
     */
    public static void handleRequestSuccess(Context context, int statusCode, Object content, Object response) {
        // 判断上下文
        if (context == null) {
            // Same null-context fallback as in collectCommonParams, used for the cache writes
            // below.
            context = MainApplication.globalContext;
        }
        // 判断JSON对象
        if (content != null && (content instanceof JSONObject)) {
            // 转换为JSONObject
            JSONObject json = (JSONObject) content;

            // 判断令牌信息
            if (json.has(HttpHelper.COMMON_KEY_TOKEN)) {
                // The mere presence of the token key triggers the Activity close below, even when
                // the value is empty and nothing is cached.
                String token = JsonUtils.getString(json, HttpHelper.COMMON_KEY_TOKEN);
                if (token != null && !"".equals(token)) {
                    Cache.setToken(context, token);
                    // A non-empty token sets the static game and member change flags. This method
                    // only ever sets them to true and never clears them.
                    SystemConfig.tokenchange_game = true;
                    SystemConfig.tokenchange_member = true;
                }
                // 关闭Activity界面
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                } else if (context instanceof FragmentActivity) {
                    ((FragmentActivity) context).finish();
                }
            }

            // 判断刷新标识
            if (json.has("refresh")) {
                // A refresh key with any value, even JSON null or false, sets the member and
                // checkout flags.
                SystemConfig.tokenchange_member = true;
                SystemConfig.tokenchange_checkout = true;
            }

            // 判断登录信息
            if (json.has("_logininfo")) {
                String logininfo = JsonUtils.getString(json, "_logininfo");
                // Login info is cached only when non-empty, so an empty value keeps the previously
                // cached entry. The user ID below follows the same rule.
                if (logininfo != null && !"".equals(logininfo)) {
                    Cache.setLocalkey(context, "_logininfo", logininfo);
                }
            }

            // 判断登录用户ID
            if (json.has(HttpHelper.COMMON_KEY_USERID)) {
                String userID = JsonUtils.getString(json, HttpHelper.COMMON_KEY_USERID);
                if (userID != null && !"".equals(userID)) {
                    Cache.setLocalkey(context, HttpHelper.COMMON_KEY_USERID, userID);
                }
            }
        }
    }

    /**
     * 对失败请求进行处理
     *
     * @param context
     * @param statusCode
     * @param errorMsg
     * @param err
     */
    public static void handleRequestFailure(Context context, int statusCode, Object errorMsg, Throwable err) {

    }
}
