package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

public class InitTest extends SdkTestBase {

    @Test
    public void initStoresTheServerSettingsAndCallsSuccess() {
        game.pay_style = 2;
        game.lv_limit = "15";
        game.is_log = false;

        String result = init(APP_ID);

        assertContains(result, "success");
        assertEquals(2, SharedPreferencesUtil.getInt("pay_type", 0));
        assertEquals(15, SharedPreferencesUtil.getInt("lv_limit", 0));
        assertEquals(0, SharedPreferencesUtil.getInt("is_log", 1));
        assertFalse(XCKConfigure.getIntance().isIsLog());
        assertEquals(game.payview, SharedPreferencesUtil.getString("payview", ""));
        assertEquals(game.return_url, SharedPreferencesUtil.getString("return_url", ""));
        assertEquals("ID", SharedPreferencesUtil.getString("request_country", ""));
    }

    @Test
    public void aServerErrorReachesInitError() {
        assertEquals("error unknown app", init("no-such-app"));
        assertEquals("", SharedPreferencesUtil.getString("payview", ""));
    }

    @Test
    public void sdkEventUploadsTheDeviceAttributes() {
        init(APP_ID);
        int before = server.documents("clientPayStart").size();

        XCKConfigure.getIntance().sdkEvent("clientPayStart", Collections.singletonMap("GameUserId", "g-7"));
        await(() -> server.documents("clientPayStart").size() > before);

        JsonObject document = server.documents("clientPayStart").get(before);
        assertEquals(APP_ID, document.get("index").getAsString());
        JsonObject source = document.getAsJsonObject("source");
        assertEquals("clientPayStart", source.get("ActionType").getAsString());
        assertEquals("g-7", source.get("GameUserId").getAsString());
        assertEquals("com.lantetia.tirisfirebasesdk", source.get("packageName").getAsString());
        assertEquals("advert-1", source.get("deviceId").getAsString());
        assertTrue(source.has("deviceName") && source.has("osVersion") && source.has("screenDensity"));
    }

    @Test
    public void statusReportsArriveOverUdpUntilTheSocketStops() throws Exception {
        init(APP_ID);

        XCKConfigure.getIntance().sendMessage("clientTest", 3, "boom");
        await(() -> udpReceived("clientTestError[advert-1|"));
        String line = udpLine("clientTestError[advert-1|");
        assertContains(line, "|" + APP_ID + "|(null)|");
        assertContains(line, "|3|boom] from 127.0.0.1:8888");

        UDPSocket.getIntance(app).stopUDPSocket();
        XCKConfigure.getIntance().sendMessage("clientStopped", 1, "");
        Thread.sleep(300);
        assertFalse(udpReceived("clientStopped"));
    }

    private static boolean udpReceived(String prefix) {
        return udpLine(prefix) != null;
    }

    private static String udpLine(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UDPSocket")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg;
            }
        }
        return null;
    }
}
