/*
 * Concrete binary listener in which every callback has an empty body: both success overloads, all
 * lifecycle hooks and the failure hook. An instance can be passed wherever a listener is required.
 * Callers override only the hooks they need, for example in an anonymous subclass.
 */
package com.sybero.module.http;

import java.io.File;

/**
 *
 * 默认的二进制回调监听者
 *
 */
public class HttpHandlerBinaryListenerDefault extends HttpHandlerBinaryListener {

    /**
     * @param autoSave   是否自动保存文件
     * @param targetFile 目标文件路径
     */
    public HttpHandlerBinaryListenerDefault(boolean autoSave, File targetFile) {
        super(autoSave, targetFile);
    }

    @Override
    public void onSuccess(int statusCode, byte[] bytes) {

    }

    @Override
    public void onSuccess(int statusCode, File file, String msg) {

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

    @Override
    public void onFailure(int statusCode, String errorMsg, Throwable err) {

    }

}
