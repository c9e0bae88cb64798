/*
 * Sends the client init request and saves the settings it returns. The public init collects the
 * project id, app id, device ids and version into a map. The private init wraps that map under a
 * data key and posts it as JSON to Api.INIT_URL. On success, the pay style, log flag, payview,
 * return URL, country and level limit go into SharedPreferencesUtil before mInitCall is told. On
 * error, only the status message and mInitCall.error run. XCKConfigure gets clientInit status 1 on
 * start, 2 on success and 3 on failure.
 */
package com.lantetia.tirisfirebasesdk.module.login.presenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.analytics.XckAnalytics;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.bean.InitBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.DeviceUtils;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class InitPresenter {

    /**
     * @param project_id 项目ID
     * @param app_Id     应用ID
     * @param advertID   广告ID
     * @param version    版本号
     */
    public void init(String project_id, String app_Id, String advertID, String version) {
        // Here imei carries the advertising id passed in, while old_imei carries
        // DeviceUtils.getuniqueId().
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", project_id);
        map.put("app_id", app_Id);
        map.put("imei", advertID);
        map.put("old_imei", DeviceUtils.getuniqueId());
        // DeviceInfos is sent only before midnight, in the default time zone, at the start of the
        // fixed date parsed below; any clock time after that makes now < cutoff false and leaves
        // the key out.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = null;
        try {
            dt = df.parse("2019-12-30");
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dt);
            long cutoff = calendar.getTimeInMillis();
            long now = System.currentTimeMillis();
            if (now < cutoff) {
                map.put("DeviceInfos", DeviceUtils.getDeviceInfos());
            }
        } catch (ParseException e) {
            // A parse failure skips only DeviceInfos; the rest of the request still goes out.
            e.printStackTrace();
        }
        map.put("version", version);
        init(map);
    }

    public String getUrl() {
        return Api.INIT_URL;
    }

    private void init(Map<String, Object> map) {
        // Status 1 marks the request as started; the callback later reports 2 or 3.
        XCKConfigure.getIntance().sendMessage("clientInit", 1, "");
        Map<String, Object> resultMap = new HashMap<>();
        // The body is the field map nested under one data key.
        resultMap.put("data", map);
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(resultMap), new ResponseCall<BaseBean<InitBean>>() {
            @Override
            public void call(BaseBean<InitBean> data) {
                GCLogger.debug("init success：" + new Gson().toJson(data));
                // pay_style is saved under the key pay_type.
                SharedPreferencesUtil.putInt("pay_type", data.getData().pay_style);
                // is_log is stored as an int, 1 for true and 0 for false.
                SharedPreferencesUtil.putInt("is_log", data.getData().is_log ? 1 : 0);
                SharedPreferencesUtil.putString("payview", data.getData().payview);
                SharedPreferencesUtil.putString("return_url", data.getData().return_url);
                SharedPreferencesUtil.putString("request_country", data.getData().request_country);
                XCKConfigure.getIntance().sendMessage("clientInit", 2, "");

                XCKAppsFlyerConfigUtil.getInstance().trackEvent("initEndEvent");
                XckAnalytics.getInstance().trackEvent("initEndEvent");

                // A non-numeric value makes parseInt throw NumberFormatException, which stops the
                // callback before mInitCall.success; HttpUtils then hands it to error.
                if (!TextUtils.isEmpty(data.getData().lv_limit))
                    SharedPreferencesUtil.putInt("lv_limit", Integer.parseInt(data.getData().lv_limit));
                // mInitCall may be unset, so both success and error check it first.
                if (XCKConfigure.getIntance().mInitCall != null) {
                    XCKConfigure.getIntance().mInitCall.success(new Gson().toJson(data));
                }
            }

            @Override
            public void error(int code, String message) {
                XCKConfigure.getIntance().sendMessage("clientInit", 3, message);
                GCLogger.debug("init failed：" + message);
                if (XCKConfigure.getIntance().mInitCall != null) {
                    XCKConfigure.getIntance().mInitCall.error(message);
                }
            }
        });
    }
}
