/*
 * Checks SDK start-up against the test server: the settings it stores, its error path, event
 * uploads, UDP status lines and how HTTP failures reach their callbacks. Every test calls init
 * first. UDP traffic is seen only through Robolectric's log under the UDPSocket tag, and HTTP
 * callbacks are labelled with the thread they ran on.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.bean.BaseBean;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.net.HttpUtils;
import com.lantetia.tirisfirebasesdk.module.net.interfaces.ResponseCall;
import com.lantetia.tirisfirebasesdk.module.utils.socket.UDPSocket;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InitTest extends SdkTestBase {

    @Test
    public void initStoresTheServerSettingsAndCallsSuccess() {
        // These are the server-side settings before init; the checks below show the string
        // lv_limit 15 stored as the int 15 and is_log false stored as 0.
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
        // An unknown app ID comes back as the error text, and none of the game settings are
        // stored.
        assertEquals("error unknown app", init("no-such-app"));
        assertEquals("", SharedPreferencesUtil.getString("payview", ""));
    }

    @Test
    public void sdkEventUploadsTheDeviceAttributes() {
        init(APP_ID);
        // Counting the existing clientPayStart documents first lets the wait and the lookup below
        // pick out only the document this call adds, at index before.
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
        // Absence cannot be awaited, so a fixed sleep gives a late packet time to appear in the
        // log.
        Thread.sleep(300);
        assertFalse(udpReceived("clientStopped"));
    }

    @Test
    public void failedRequestsReachTheirErrorCallbackOnTheMainThread() throws Exception {
        init(APP_ID);
        // Port 0 picks a free loopback port; /busy answers 503 and every other path answers a 200
        // HTML page.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", exchange -> {
            byte[] page = "<html>busy</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/busy") ? 503 : 200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        web.start();
        String url = "http://127.0.0.1:" + web.getAddress().getPort();
        // Copy-on-write, because callbacks may add entries from another thread while await polls
        // the list.
        List<String> heard = new CopyOnWriteArrayList<>();

        HttpUtils.getInstances().sendGet(url + "/busy", "", recorder(heard));
        await(() -> heard.size() == 1);
        HttpUtils.getInstances().sendPost(url + "/busy", "{}", recorder(heard));
        await(() -> heard.size() == 2);
        // a page that is no server reply
        HttpUtils.getInstances().sendPost(url + "/page", "{}", recorder(heard));
        await(() -> heard.size() == 3);
        // nothing listens any more
        web.stop(0);
        HttpUtils.getInstances().sendGet(url + "/page", "", recorder(heard));
        await(() -> heard.size() == 4);
        HttpUtils.getInstances().sendPost(url + "/page", "{}", recorder(heard));
        await(() -> heard.size() == 5);

        // A 503 status passes through as its own code, while an HTML body and a refused connection
        // both become 8888, and each callback runs on the main looper.
        assertEquals(Arrays.asList("error 503 on main", "error 503 on main", "error 8888 on main",
                "error 8888 on main", "error 8888 on main"), heard);
    }

    /**
     * Records each error with its code and whether it ran on the main looper; a success is
     * recorded as call, so it would show up as a mismatch.
     */
    private static ResponseCall<BaseBean<Object>> recorder(final List<String> heard) {
        return new ResponseCall<BaseBean<Object>>() {
            @Override
            public void error(int code, String msg) {
                heard.add("error " + code + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " off main"));
            }

            @Override
            public void call(BaseBean<Object> data) {
                heard.add("call");
            }
        };
    }

    private static boolean udpReceived(String prefix) {
        return udpLine(prefix) != null;
    }

    /**
     * Returns the first UDPSocket log message that starts with the prefix, or null when none has
     * been logged yet.
     */
    private static String udpLine(String prefix) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UDPSocket")) {
            if (item.msg.startsWith(prefix)) {
                return item.msg;
            }
        }
        return null;
    }
}
