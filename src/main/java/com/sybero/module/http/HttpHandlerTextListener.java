package com.sybero.module.http;

/**
 * Http处理（文本输出）
 */
public abstract class HttpHandlerTextListener implements HttpHandlerListener {

    /**
     * 请求成功执行
     *
     * @param statusCode 状态码
     * @param content
     */
    public abstract void onSuccess(int statusCode, String content);

}
