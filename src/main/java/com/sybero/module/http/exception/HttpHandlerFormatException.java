/*
 * Subclass for malformed server data. Both of its constructors pass its own fixed message to the
 * parent, so callers cannot supply a message, and a catch of HttpHandlerException also catches
 * this type.
 */
package com.sybero.module.http.exception;

/**
 * 自定义异常处理（服务器获取数据格式错误）.
 */
public class HttpHandlerFormatException extends HttpHandlerException {

    /**
     * 自定义异常说明
     */
    private static final String MESSAGE = "服务器获取数据格式错误";

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = -189877899L;

    /**
     * 构建基本异常
     */
    public HttpHandlerFormatException() {
        super(MESSAGE);
    }

    /**
     * 构建基本异常（自定义信息）
     *
     * @param throwable
     */
    public HttpHandlerFormatException(Throwable throwable) {
        super(MESSAGE, throwable);
    }
}
