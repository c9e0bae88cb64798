/*
 * Asks the server for an order price: the caller's map goes under the key "data", Gson writes it
 * as JSON, and the JSON is posted to Api.ORDER_PAY_PRICE_URL.
 */
package com.lantetia.tirisfirebasesdk.module.pay.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

public class OrderPricePresenter {

    public String getUrl() {
        return Api.ORDER_PAY_PRICE_URL;
    }

    public void getPrice(Map<String, Object> map, ResponseCall responseCall) {
        Map<String, Object> resultMap = new HashMap<>();
        // For example {"productID":"p1"} is sent as {"data":{"productID":"p1"}}.
        resultMap.put("data", map);
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(resultMap), responseCall);
    }
}
