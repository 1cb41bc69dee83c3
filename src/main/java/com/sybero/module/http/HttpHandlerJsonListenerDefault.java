/*
 * Gives empty bodies to the start, progress, retry, success, failure and finish callbacks of
 * HttpHandlerJsonListener, so a subclass overrides only the events it needs.
 */
package com.sybero.module.http;

import org.json.JSONObject;

/**
 *
 * 默认的JSON回调监听者
 *
 */
public class HttpHandlerJsonListenerDefault extends HttpHandlerJsonListener {

    @Override
    public void onSuccess(int statusCode, JSONObject content) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onBeforeHandle() {

    }

    @Override
    public void onProgress(long bytesWritten, long totalSize) {

    }

    @Override
    public void onRetry(int retryNo) {

    }

    /**
     * The status, message and throwable go nowhere here; a caller that must react to failures
     * overrides this.
     */
    @Override
    public void onFailure(int statusCode, String errorMsg, Throwable err) {

    }

}
