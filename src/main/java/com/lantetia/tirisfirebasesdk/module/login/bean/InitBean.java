/*
 * Holds the init response settings; each field keeps the default given here until something
 * assigns it.
 */
package com.lantetia.tirisfirebasesdk.module.login.bean;

public class InitBean {

    public int pay_style = 0;
    public String lv_limit = "";
    public boolean is_log = true;
    public String request_country = "";
    public String payview = "";
    public String return_url = "";
    String msg;
}
