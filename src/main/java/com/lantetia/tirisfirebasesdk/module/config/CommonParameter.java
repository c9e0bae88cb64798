/*
 * Holds per-user and per-game values in one lazily created instance. Each string getter loads its
 * value from SharedPreferences whenever the in-memory field is null or empty, and then keeps that
 * value. The setters change only memory and never write to preferences. getMap gathers the
 * XCKConfigure identifiers and, when the user is logged in, the session and user id into a
 * parameter map.
 */
package com.lantetia.tirisfirebasesdk.module.config;

import android.text.TextUtils;

import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import java.util.HashMap;
import java.util.Map;

public class CommonParameter {
    private String session;
    private String userID;
    private String uid;
    private String payView;
    /**
     * An initial value of "" behaves like null here, because the getter's isEmpty check treats
     * both as not yet loaded.
     */
    private String returnUrl = "";
    private String requestCountry = "";
    private int is_log;
    private String gameID;
    private int lvLimit = 0;
    private String idToken;

    static CommonParameter mCommonParameter = null;

    private int payType;

    public void setSession(String session) {
        this.session = session;
    }

    /**
     * A stored pay type is used only once lvLimit is 1, and lvLimit becomes 1 when "lv_limit_old"
     * exceeds "lv_limit". For example, old 5 and current 3 set lvLimit to 1, so the stored
     * "pay_type" is returned. Old 2 and current 3 return 1 unless an earlier call already set
     * lvLimit, because no shown code resets it. A stored pay type of 0 is read again from
     * preferences on every call.
     */
    public int getPayType() {
        if (payType == 0) {
            payType = SharedPreferencesUtil.getInt("pay_type", 1);
        }
        int lv_limit_old = SharedPreferencesUtil.getInt("lv_limit_old", 0);
        int lv_limit = SharedPreferencesUtil.getInt("lv_limit", 0);
        if (lv_limit_old > lv_limit) {

            lvLimit = 1;
        }

        if (lvLimit == 1) {
            return payType;
        } else {
            return 1;
        }

    }

    public String getSession() {
        if (TextUtils.isEmpty(session)) {
            session = SharedPreferencesUtil.getString("session", "", XCKConfigure.getIntance().getContext());
        }
        return session;
    }

    public String getIdToken() {
        if (TextUtils.isEmpty(idToken)) {
            idToken = SharedPreferencesUtil.getString("id_TOKEN", "", XCKConfigure.getIntance().getContext());
        }
        return idToken;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        if (TextUtils.isEmpty(userID)) {
            userID = SharedPreferencesUtil.getString("userID", "", XCKConfigure.getIntance().getContext());
        }
        GCLogger.debug("" + userID);

        return userID;
    }

    public void setUid(String id) {
        this.uid = id;
    }

    public String getUid() {
        if (TextUtils.isEmpty(uid)) {
            uid = SharedPreferencesUtil.getString("uid", "", XCKConfigure.getIntance().getContext());
        }
        GCLogger.debug("" + uid);

        return uid;
    }


    public String getPayView() {
        if (TextUtils.isEmpty(payView)) {
            payView = SharedPreferencesUtil.getString("payview", "");
        }
        GCLogger.debug("" + payView);
        return payView;
    }

    public String getReturnUrl() {
        if (TextUtils.isEmpty(returnUrl)) {
            returnUrl = SharedPreferencesUtil.getString("return_url", "");
        }
        GCLogger.debug("" + returnUrl);
        return returnUrl;
    }

    public String getCountry() {
        if (TextUtils.isEmpty(requestCountry)) {
            requestCountry = SharedPreferencesUtil.getString("request_country", "");
        }
        GCLogger.debug("" + requestCountry);
        return requestCountry;
    }

    /**
     * Unlike the other getters, this reads preferences on every call and does not cache. It
     * defaults to 1.
     */
    public int getIsLog() {
        is_log = SharedPreferencesUtil.getInt("is_log", 1);
        GCLogger.debug("" + is_log);

        return is_log;
    }


    /**
     * The preference key "game_id" is the one written by the loginEvent methods.
     */
    public String getGameID() {
        if (TextUtils.isEmpty(gameID)) {
            gameID = SharedPreferencesUtil.getString("game_id", "");
        }
        GCLogger.debug("" + gameID);
        return gameID;
    }

    public void setGameID(String id) {
        this.gameID = id;
    }

    public static CommonParameter getInstance() {
        if (mCommonParameter == null) {
            synchronized (CommonParameter.class) {
                if (mCommonParameter == null) {
                    mCommonParameter = new CommonParameter();
                }
            }
        }
        return mCommonParameter;
    }


    private CommonParameter() {
    }


    /**
     * The "imei" entry carries the advertising id.
     */
    public Map<String, Object> getMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", XCKConfigure.getIntance().getProjectId());
        map.put("app_id", XCKConfigure.getIntance().getAppId());
        map.put("imei", XCKConfigure.getIntance().getAdvertId());
        map.put("version", XCKConfigure.getIntance().getVersion());
        // Session and user_id are added only when both are non-empty, so a half-logged-in state
        // sends neither. The second getSession call returns the cached value.
        if (!TextUtils.isEmpty(getSession()) && !TextUtils.isEmpty(getUserID())) {
            map.put("session", getSession());
            map.put("user_id", getUserID());

        }

        return map;
    }


    /**
     * This blanks only gameID, session and userID. Because the getters treat an empty field as not
     * yet loaded, the next get call reloads from preferences whatever they still hold.
     */
    public void clear() {
        CommonParameter.getInstance().setGameID("");
        CommonParameter.getInstance().setSession("");
        CommonParameter.getInstance().setUserID("");
    }
}
