/*
 * Asks the server to verify a payment: the caller's map goes under "data" as JSON and is posted to
 * Api.ORDER_PAY_VERIFY_URL.
 */
package com.lantetia.tirisfirebasesdk.module.pay.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

public class OrderVerifyPresenter {

    public String getUrl() {
        return Api.ORDER_PAY_VERIFY_URL;
    }

    public void orderVerify(Map<String, Object> map, ResponseCall responseCall) {
        Map<String, Object> resultMap = new HashMap<>();
        // For example {"orderSer":"o1"} is sent as {"data":{"orderSer":"o1"}}.
        resultMap.put("data", map);
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(resultMap), responseCall);
    }
}
