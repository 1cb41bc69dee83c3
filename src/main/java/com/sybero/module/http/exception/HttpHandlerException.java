/*
 * Checked exception family for errors while getting data from the server. The no-argument and
 * cause-only constructors use a fixed default message, and the other two take the caller's
 * message. HttpHandlerFormatException extends it for format errors, so catching this type also
 * catches those.
 */
package com.sybero.module.http.exception;

/**
 * 自定义异常处理（服务器获取数据出错）.
 */
public class HttpHandlerException extends Exception {

    /**
     * 自定义异常说明
     */
    private static final String MESSAGE = "服务器获取数据出错";

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -189877899L;

    /**
     * 构建基本异常
     */
    public HttpHandlerException() {
        super(MESSAGE);
    }

    /**
     * 构建基本异常（自定义异常信息）
     *
     * @param detailMessage
     */
    public HttpHandlerException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 构建基本异常（自定义信息）
     *
     * @param detailMessage
     * @param throwable
     */
    public HttpHandlerException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }


    /**
     * 构建基本异常
     *
     * @param throwable
     */
    public HttpHandlerException(Throwable throwable) {
        super(MESSAGE, throwable);
    }
}
