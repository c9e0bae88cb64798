/*
 * Carries the product_price value of a server reply as a double.
 */
package com.lantetia.tirisfirebasesdk.module.pay.bean;

public class PriceBean {
    public double product_price;
}
