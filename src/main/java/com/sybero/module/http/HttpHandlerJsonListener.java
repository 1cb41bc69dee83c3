package com.sybero.module.http;

import org.json.JSONObject;

/**
 * Http处理（JSON输出）
 */
public abstract class HttpHandlerJsonListener implements HttpHandlerListener {

    /**
     * 请求成功执行
     *
     * @param statusCode 状态码
     * @param content
     */
    public abstract void onSuccess(int statusCode, JSONObject content);

}
