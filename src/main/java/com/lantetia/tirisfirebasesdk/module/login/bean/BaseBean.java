package com.lantetia.tirisfirebasesdk.module.login.bean;

/**
 * The server's reply: code 0 means success, data holds the payload.
 */
public class BaseBean<T> {
    /**
     * No setters; the fields are filled only when a reply is parsed.
     */
    int code;
    String msg;
    T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
