/*
 * Builds the login request from the token, ids, profile fields and version, wraps it under a data
 * key and posts it as JSON to Api.LOGIN_URL. The reply goes to whichever ResponseCall was last
 * given to setResponseCall, so set it before calling login.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.util.HashMap;
import java.util.Map;

public class LoginPresenter {

    /**
     * Null until setResponseCall runs, and shared by every later login call.
     */
    private ResponseCall responseCall;

    /**
     * @param project_id 项目ID
     * @param app_Id     应用ID
     * @param IDToken    token
     * @param user_id    用户ID
     * @param advertID   广告ID
     * @param version    版本号
     */
    public void login(String project_id, String app_Id, String IDToken, String user_id,
                      String advertID, String UserName, String Email, String UserProfile, String version) {
        Map<String, Object> map = new HashMap<>();
        map.put("IDToken", IDToken);
        map.put("user_id", user_id);
        map.put("project_id", project_id);
        map.put("app_id", app_Id);
        // Here imei is DeviceUtils.getuniqueId() and old_imei is the advertID argument.
        map.put("imei", DeviceUtils.getuniqueId());
        map.put("old_imei", advertID);
        map.put("UserName", UserName);
        map.put("Email", Email);
        map.put("UserProfile", UserProfile);
        map.put("version", version);
        login(map);
    }

    public String getUrl() {
        return Api.LOGIN_URL;
    }

    private void login(Map<String, Object> map) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("data", map);
        // Passes the callback held at this moment, so a later setResponseCall does not change the
        // one given to a request already sent.
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(resultMap), responseCall);
    }

    public void setResponseCall(ResponseCall responseCall) {
        this.responseCall = responseCall;
    }

}
