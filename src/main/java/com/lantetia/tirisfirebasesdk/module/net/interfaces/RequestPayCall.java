/*
 * Callback that receives one result as an integer code and a message.
 */
package com.lantetia.tirisfirebasesdk.module.net.interfaces;

public interface RequestPayCall {
      void call(int code,String message);

}
