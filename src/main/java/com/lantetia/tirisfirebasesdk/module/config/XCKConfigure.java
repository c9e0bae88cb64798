package com.lantetia.tirisfirebasesdk.module.config;

import android.content.Context;

import com.lantetia.tirisfirebasesdk.module.adjust.DataPresenter;
import com.lantetia.tirisfirebasesdk.module.analytics.XckAnalytics;
import com.lantetia.tirisfirebasesdk.module.appsflyer.XCKAppsFlyerConfigUtil;
import com.lantetia.tirisfirebasesdk.module.login.presenter.InitPresenter;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;

import java.util.Map;

/**
 * The SDK's start: the game calls init once, and every part reads its settings from here.
 */
public class XCKConfigure {

    public interface onInitCallListener {
        void success(String data);

        void error(String message);
    }

    /**
     * The single shared instance; getIntance creates it on first use.
     */
    static XCKConfigure xckConfigure = null;

    private Context mContext;
    private String projectId;
    private String appId;
    private String advertId;
    private String version;
    private String fireBaseRequestIdToken;

    /**
     * Optional; InitPresenter reports the init result here.
     */
    public onInitCallListener mInitCall;

    /**
     * The first call creates the instance; later calls return that same one.
     */
    public static XCKConfigure getIntance() {
        if (xckConfigure == null) {
            synchronized (XCKConfigure.class) {
                if (xckConfigure == null) {
                    xckConfigure = new XCKConfigure();
                }
            }
        }
        return xckConfigure;
    }

    private XCKConfigure() {
    }

    /**
     * @param context                上下文
     * @param projectId              项目ID
     * @param appId                  应用ID
     * @param advertId               广告ID
     * @param version                版本号
     * @param fireBaseRequestIdToken Google 登录的服务器客户端ID
     * @param initCall               初始化结果回调，可为 null
     */
    public void init(Context context, String projectId, String appId, String advertId, String version,
                     String fireBaseRequestIdToken, onInitCallListener initCall) {
        // The context comes first: Api and UDPSocket read the debug switches in their static fields.
        this.mContext = context.getApplicationContext();
        this.projectId = projectId;
        this.appId = appId;
        this.advertId = advertId;
        this.version = version;
        this.fireBaseRequestIdToken = fireBaseRequestIdToken;
        this.mInitCall = initCall;
        // The socket starts before the start event is tracked and before the init request is sent.
        UDPSocket.getIntance(mContext).startUDPSocket();
        // The same start event goes to both AppsFlyer and the analytics module.
        XCKAppsFlyerConfigUtil.getInstance().trackEvent(Api.appsFlyerEvent.initStartEvent);
        XckAnalytics.getInstance().trackEvent(Api.appsFlyerEvent.initStartEvent);
        // Gets the arguments, which are the same values just stored in the fields.
        new InitPresenter().init(projectId, appId, advertId, version);
    }

    /**
     * Null until init has run; DeviceUtils and the preference reads below take their context from
     * here.
     */
    public Context getContext() {
        return mContext;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAdvertId() {
        return advertId;
    }

    public String getVersion() {
        return version;
    }

    public String getFireBaseRequestIdToken() {
        return fireBaseRequestIdToken;
    }

    /**
     * The release servers are used unless the hidden debug dialog switched "is_debug" on.
     */
    public boolean isReleaseUrl() {
        return !SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUG, false, mContext);
    }

    /**
     * False unless the ISDEBUGURL preference was stored as true.
     */
    public boolean getDeUrl() {
        return SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUGURL, false, mContext);
    }

    /**
     * The server's "is_log" value; read straight from the preferences, because
     * CommonParameter.getIsLog() logs through GCLogger, which asks this.
     */
    public boolean isIsLog() {
        // Before init there is no context, so logging stays on; after it, logging is on while the
        // stored value is 1, which is also the default.
        return mContext == null || SharedPreferencesUtil.getInt(SharedPreferencesUtil.ISLOG, 1, mContext) == 1;
    }

    /**
     * @param type   类型
     * @param status 1:开始 2.成功 3.失败
     */
    public void sendMessage(String type, int status, String message) {
        UDPSocket.getIntance(mContext).sendMessage(type, status, message);
    }

    /**
     * Sends the event with only the data that DataPresenter supplies.
     */
    public void sdkEvent(String name) {
        new DataPresenter().getData(name);
    }

    /**
     * putAll runs last, so the caller's entries replace getSource(name)'s ones for the same key;
     * data must not be null.
     */
    public void sdkEvent(String name, Map<String, Object> data) {
        DataPresenter dataPresenter = new DataPresenter();
        Map<String, Object> source = dataPresenter.getSource(name);
        source.putAll(data);
        dataPresenter.getData(name, source);
    }
}
