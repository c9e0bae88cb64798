/*
 * Collects app, user and device details into a map and posts them as an analytics record.
 * getSource fills the map from XCKConfigure, CommonParameter and the DeviceInfo built in the
 * constructor. getData wraps it as {"data": {"index", "doc_type", "source"}}, serializes it with
 * Gson and posts it to Api.UPLOAD_DATA. The response or error is only logged and nothing is
 * returned to the caller.
 */
package com.lantetia.tirisfirebasesdk.module.adjust;

import android.content.Context;

import com.google.gson.Gson;
import com.lantetia.tirisfirebasesdk.module.config.Api;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.utils.DeviceInfo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataPresenter {

    /**
     * Built once in the constructor from XCKConfigure's context and version, so XCKConfigure must
     * hold them before a DataPresenter is created.
     */
    public DeviceInfo deviceInfo;
    /**
     * One map is reused, and every getSource overwrites the same keys in it. Example: after
     * getSource("a") and then getSource("b"), the map returned by the first call also shows
     * ActionType "b".
     */
    public Map<String, Object> map;

    public DataPresenter() {
        this.deviceInfo = new DeviceInfo(XCKConfigure.getIntance().getContext(), XCKConfigure.getIntance().getVersion());
    }

    public String getUrl() {
        return Api.UPLOAD_DATA;
    }

    public Map<String, Object> getSource(String actionType) {
        if (map == null)
            map = new HashMap<>();
        Context context = XCKConfigure.getIntance().getContext();
        //app id
        map.put("app_id", XCKConfigure.getIntance().getAppId());
        map.put("project_id", XCKConfigure.getIntance().getProjectId());
        map.put("user_id", CommonParameter.getInstance().getUserID());
        map.put("fb_uid", CommonParameter.getInstance().getUid());
        map.put("packageName", deviceInfo.getPackageName(context));
        map.put("version", XCKConfigure.getIntance().getVersion());
        // Epoch milliseconds at the time the map is filled; the Date on the next line is turned
        // into Gson's default date text when serialized.
        map.put("timestamp", System.currentTimeMillis());

        map.put("date", new Date());
        map.put("deviceType", deviceInfo.getDeviceType());
        //设备名
        map.put("deviceName", deviceInfo.getDeviceName());
        //gaid
        map.put("deviceId", XCKConfigure.getIntance().getAdvertId());
        //制造商
        map.put("deviceManufacturer", deviceInfo.getDeviceManufacturer());
        map.put("osName", deviceInfo.getOsName());
        // getData(type) passes the same value here and as doc_type.
        map.put("ActionType", actionType);
        map.put("platform", "android");
        map.put("country", deviceInfo.getCountry());

        map.put("osVersion", deviceInfo.getOsVersion());
        //api Level
        map.put("apiLevel", deviceInfo.getApiLevel());
        //设备语言
        map.put("language", deviceInfo.getLanguage());
        map.put("screenSize", deviceInfo.getScreenSize());
        map.put("screenFormat", deviceInfo.getScreenFormat());
        map.put("screenDensity", deviceInfo.getScreenDensity());
        map.put("displayWidth", deviceInfo.getDisplayWidth());
        map.put("displayHeight", deviceInfo.getDisplayHeight());


        map.put("clientSdk", deviceInfo.getClientSdk());


        //硬件名称，硬件指板的名字
        map.put("hardwareName", deviceInfo.getHardwareName());

        //CPU架构可用ABI
        map.put("abi", deviceInfo.getABI());


        //  设备型号
        map.put("buildName", deviceInfo.getBuildName());

        //app 安装时间
        map.put("appInstallTime", deviceInfo.getAppInstallTime());


        //app 更新时间
        map.put("appUpdateTime", deviceInfo.getAppUpdateTime());
        map.put("appUpdateTime", deviceInfo.getAppUpdateTime());

        GCLogger.debug("map = " + new Gson().toJson(map));
        return map;
    }

    //上报数据
    public void getData(String type, Map<String, Object> source) {
        Map<String, Object> senddata = new HashMap<>();

        // The app id is sent as the index of the record.
        senddata.put("index", XCKConfigure.getIntance().getAppId());
        senddata.put("doc_type", type);
        senddata.put("source", source);

        Map<String, Object> mapJson = new HashMap<>();
        mapJson.put("data", senddata);
        // The body is the nested map as JSON; whether the post succeeds or fails, only a log line
        // follows.
        HttpUtils.getInstances().sendPost(getUrl(), new Gson().toJson(mapJson), new ResponseCall<BaseBean<Object>>() {
            @Override
            public void call(BaseBean<Object> data) {
                GCLogger.debug(new Gson().toJson(data));
            }

            @Override
            public void error(int code, String message) {
                GCLogger.debug("code" + code + ",message=" + message);
            }
        });
    }

    //用默认设备信息上报数据
    public void getData(String type) {
        // Builds a fresh source for this type on each call, reusing the shared map.
        getData(type, getSource(type));
    }


}
