/*
 * Holds the server endpoints together with the constant event names and log keys. The hosts are
 * chosen once, when the class is initialized, from XCKConfigure flags and system properties.
 * XCKConfigure must therefore report its final getDeUrl and isReleaseUrl values before any Api
 * field is first read, because later changes are not reflected.
 */
package com.lantetia.tirisfirebasesdk.module.config;

public class Api {
    public static String HOST_RELEASE2 = "https://sdk.platform.example:9191";
    /**
     * When getDeUrl is true, the release host is the variant on port 9191.
     */
    public static String HOST_RELEASE = XCKConfigure.getIntance().getDeUrl() ? HOST_RELEASE2 : "https://sdk.platform.example";
    // The system properties "xck.host" and "xck.udp.host" point these at another machine, such as a local test server.
    public static String HOST = System.getProperty("xck.host", "https://203.0.113.10");

    public static String HOST_UDP = System.getProperty("xck.udp.host", "203.0.113.10");
    /**
     * This reads the same "xck.udp.host" property as HOST_UDP, so setting that property overrides
     * both UDP hosts. The two fields differ only in their default values.
     */
    public static String HOST_UDP_RELEASE = System.getProperty("xck.udp.host", "203.0.113.20");

    public static String url = (XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE : HOST) + "/api/v1/";
    /**
     * Holds the same host as url but without the "/api/v1/" suffix.
     */
    public static String url_web = (XCKConfigure.getIntance().isReleaseUrl() ? HOST_RELEASE : HOST);
    public static String udp_url = (XCKConfigure.getIntance().isReleaseUrl() ? HOST_UDP_RELEASE : HOST_UDP);

    /**
     * Each endpoint is concatenated once from url, so assigning url later does not change these
     * values.
     */
    public static String INIT_URL = url + "game/init";
    public static String LOGIN_URL = url + "user/login";
    public static String ORDER_SUBMIT_URL = url + "order/submit";
    public static String ORDER_PAY_VERIFY_URL = url + "order/pay_verify";
    public static String ORDER_PAY_PRICE_URL = url + "order/price";

    public static String UPLOAD_DATA = url + "manager/db/client_upload_data";

    /**
     * Both XckAnalytics and XCKAppsFlyerConfigUtil use these as their purchase and login event
     * names.
     */
    public interface appsFlyerEvent {
        String initStartEvent = "initStartEvent";
        String initEndEvent = "initEndEvent";
        String sdkUILoginStart = "sdkUILoginStart";
        String sdkFribaseLoginStart = "sdkFribaseLoginStart";
        String sdkLoginStart = "sdkLoginStart";


        String sdkLoginEnd = "sdkLoginEnd";
        String gameLogin = "gameLogin";

        String sdkPayStartEvent = "sdkPayStartEvent";
        String sdkOtherPayFinsh = "sdkOtherPayFinsh";
        String sdkOriginPayFinsh = "sdkOriginPayFinsh";
    }



    /**
     * INIT and SDKINIT share the value "clientInit", so the two keys cannot be told apart.
     */
    public interface XckKey{
        String INIT = "clientInit";
        String LOGINGP = "clientLoginGP";
        String OUTNGP = "clientOutGP";
        String LOGINFB = "clientLoginFB";
        String LOGINFRIBASE = "clientLoginFribase";
        String LOGINSDK = "clientLoginSDK";
        String CREATEOREDER = "clientCreateOrder";
        String clientCodaPayOrderPrice = "clientCodaPayOrderPrice";
        String GOOGLEQUERY = "clientGoogleQuery";
        String GOOGLEPAY = "clientGooglePay";
        String VERIFYORDER = "clientVerifyOrder";
        String ConsumptionGoods = "clientConsumptionGoods";


        String InitLogic = "clientInitLogic";
        String LoginSDKLogic = "clientLoginLogicSDK";//sdk登录接口
        String GooglePayLogic = "clientSdkPayLogic";
        String clientOtherPayComfirmSDKOrderLogicStart = "clientOtherPayComfirmSDKOrderLogic";
        String LogoutLogic = "clientLogoutLogic";
        String SDKINIT = "clientInit";
        String clientAccountLogin = "clientAccountLogin";
        String clientSDKLogin = "clientSDKLogin";

        String SDKGAMELOGIN = "clientGameLogin";
        String SDKPAY = "clientPayStart";
        String SDKERROR = "clientError";
    }

}
