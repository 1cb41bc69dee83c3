package com.sybero.module.http;

/**
 * Http处理执行监听者
 */
public interface HttpHandlerListener {

    // region ...Override Methods...

    /**
     * 请求任务开始之前执行，可作为初始化弹出加载框操作
     */
    public void onStart();

    /**
     * 请求任务完成之后执行，可作为关闭加载框操作
     */
    public void onFinish();

    /**
     * 请求结果处理之前执行
     */
    public void onBeforeHandle();

    /**
     * 请求进度更新时调用
     *
     * @param bytesWritten bytesWritten
     * @param totalSize    totalSize
     */
    public void onProgress(long bytesWritten, long totalSize);

    /**
     * 当请求失败，系统尝试重连接则会调用此方法
     *
     * @param retryNo
     */
    public void onRetry(int retryNo);

    /**
     * 请求任务执行失败
     *
     * @param statusCode 状态码
     * @param errorMsg   错误或其他信息
     * @param err        异常对象实例
     */
    public void onFailure(int statusCode, String errorMsg, Throwable err);

    // endregion

}
