/*
 * Abstract base for HTTP listeners that receive binary results. It adds two success callbacks to
 * the shared lifecycle callbacks: one that takes the raw response bytes and one that takes a file
 * and a message. The autoSave flag and targetFile are plain mutable state, set through the
 * constructor or the setters.
 */
package com.sybero.module.http;

import java.io.File;

/**
 * Http处理（二进制输出）
 */
public abstract class HttpHandlerBinaryListener implements HttpHandlerListener {

    protected boolean autoSave = false;// 是否自动保存文件

    protected File targetFile;

    public HttpHandlerBinaryListener(boolean autoSave, File targetFile) {
        super();
        this.autoSave = autoSave;
        this.targetFile = targetFile;
    }

    public File getTargetFile() {
        return targetFile;
    }

    public void setTargetFile(File targetFile) {
        this.targetFile = targetFile;
    }

    public boolean isAutoSave() {
        return autoSave;
    }

    public void setAutoSave(boolean autoSave) {
        this.autoSave = autoSave;
    }

    /**
     * 请求成功执行（所有字节数据）
     *
     * @param statusCode 状态码
     * @param responseBytes
     */
    public abstract void onSuccess(int statusCode, byte[] responseBytes);

    /**
     * 请求成功执行（已经写入文件）
     *
     * @param statusCode 状态码
     * @param file 目标文件
     */
    public abstract void onSuccess(int statusCode, File file, String msg);

}
