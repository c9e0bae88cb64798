/*
 * Each test in a subclass starts from a fresh SDK state: the static server is started once, when
 * the class loads, and its URL is put in system properties. Before every test, startGame wipes the
 * SDK's cached singletons and preferences, grants permissions, sets the debug flag, registers the
 * game and builds an activity. Tests then call init, which blocks in await until the init callback
 * answers. await, idle, logged and assertContains are the shared helpers: pump the main looper,
 * read Robolectric's captured log, and check text.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.lantetia.tirisfirebasesdk.module.ad.XckAdRequestUtils;
import com.lantetia.tirisfirebasesdk.module.config.CommonParameter;
import com.lantetia.tirisfirebasesdk.module.config.XCKConfigure;
import com.lantetia.tirisfirebasesdk.module.login.utils.FireBaseUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.GoogleBillingUtil;
import com.lantetia.tirisfirebasesdk.module.pay.utils.PayUtil;
import com.lantetia.tirisfirebasesdk.module.share.XCKShare;
import com.lantetia.tirisfirebasesdk.module.view.PopupWindowUtils;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import platform.PlatformServer;

/**
 * Each test starts a fresh game process: the SDK's singletons are dropped, the debug switch
 * points Api at the platform server stand-in, and the game calls init.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected static final String APP_ID = "app-1";
    /**
     * Static, so one server serves every test in the JVM; it is built before any test runs, and
     * startGame only adds a game to it.
     */
    protected static final PlatformServer server = startServer();

    protected Application app;
    protected PlatformServer.Game game;
    protected Activity activity;

    /**
     * The constructor can throw a checked exception. It is rethrown unchecked so that the static
     * initializer can call this method; a failure then makes the test class fail to load rather
     * than run against no server.
     */
    private static PlatformServer startServer() {
        try {
            PlatformServer server = new PlatformServer();
            System.setProperty("xck.host", server.url());
            System.setProperty("xck.udp.host", "127.0.0.1");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void startGame() throws Exception {
        // Clears cached SDK state by reflection: in each listed class, every field typed as that
        // class itself or as SharedPreferences is reset to null. Field.set with a null target
        // works only on static fields, so the matched fields must be static and not final.
        for (Class<?> singleton : new Class<?>[]{XCKConfigure.class, SharedPreferencesUtil.class, CommonParameter.class,
                SelectLoginUtil.class, FireBaseUtil.class, PayUtil.class, PopupWindowUtils.class,
                XckAdRequestUtils.class, XCKShare.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                if (field.getType() == singleton || field.getType() == android.content.SharedPreferences.class) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Billing and Firebase sign-in state outside the listed classes is reset separately, since
        // the loop above only touches the listed classes' own fields.
        GoogleBillingUtil.endConnection();
        FirebaseAuth.getInstance().signOut();
        app = RuntimeEnvironment.getApplication();
        // the game's manifest permissions, as an installed game holds them
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // commit rather than apply writes the debug flag before startGame returns, so it is in the
        // "config" file before init runs.
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(SharedPreferencesUtil.ISDEBUG, true).commit();
        // Registers the game under APP_ID with the shared server for this test; tests pass APP_ID
        // to init.
        game = server.addGame(APP_ID);
        // setup() takes the activity through create, start and resume. The content view then gives
        // its window a view hierarchy.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
    }

    /** The game's init call; returns what the init callback got. */
    protected String init(String appId) {
        // Atomic because the callback may come on another thread. It stays null until either
        // callback fires, and if both fired the later one would win.
        final AtomicReference<String> result = new AtomicReference<>();
        XCKConfigure.getIntance().init(activity, "project-1", appId, "advert-1", "1.0", "client-id-1",
                new XCKConfigure.onInitCallListener() {
                    @Override
                    public void success(String data) {
                        result.set("success " + data);
                    }

                    @Override
                    public void error(String message) {
                        result.set("error " + message);
                    }
                });
        // Fails the test with "timed out" after about 10 seconds if neither callback arrives.
        await(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper, while background work goes on, until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // The deadline is 10,000 ms from the first call. The condition is checked before the
        // looper is run, so an already-true condition returns at once. Each round runs due
        // main-looper tasks and then sleeps 5 ms so background threads can move on. fail throws,
        // which is what ends the loop on timeout.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs only the main-looper tasks already due, without waiting for background work.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lines logged under the tag, one per line. */
    protected static String logged(String tag) {
        // Messages are joined in the order ShadowLog recorded them, each ending in a newline. A
        // tag with nothing logged gives an empty string.
        StringBuilder lines = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.append(item.msg).append('\n');
        }
        return lines.toString();
    }

    protected static void assertContains(String text, String part) {
        // A null text fails with this message instead of a NullPointerException.
        assertTrue(text + " should contain " + part, text != null && text.contains(part));
    }
}
