/*
 * Listener used by HttpUtils; its concrete type argument chooses the JSON target type, and one of
 * its two methods is called per outcome.
 */
package com.lantetia.tirisfirebasesdk.module.net.interfaces;

public interface ResponseCall<T> {
    void error(int code, String msg);

    void call(T data);
}
