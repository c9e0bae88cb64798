/*
 * Carries the order_ser value of a server reply in one public field.
 */
package com.lantetia.tirisfirebasesdk.module.pay.bean;

public class OrderBean {
    public String order_ser;
}
