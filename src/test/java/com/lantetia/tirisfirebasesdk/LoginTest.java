/*
 * Plays the login flows end to end: the select-login dialog, the Google and Facebook provider
 * activities, guest sign-in, logout, binding a guest to Google and the hidden debug dialog.
 * Provider screens are answered by hand: the test takes the activity the SDK started, builds it
 * from that intent and feeds a result to the screen it asked for. The game listener records into
 * heard, and each check compares an entry with the Firebase uid and the stored session.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.lantetia.tirisfirebasesdk.module.login.activity.FacebookLoginActivity;
import com.lantetia.tirisfirebasesdk.module.login.activity.GoogleSignInActivity;
import com.lantetia.tirisfirebasesdk.module.login.utils.SelectLoginUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.SharedPreferencesUtil;
import com.lantetia.tirisfirebasesdk.module.login.utils.logs.GCLogger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LoginTest extends SdkTestBase {

    /** What the game's login listener heard. */
    final List<String> heard = new ArrayList<>();

    final SelectLoginUtil.onLoginCallListener listener = new SelectLoginUtil.onLoginCallListener() {
        @Override
        public void success(String userId, String token) {
            // A null user ID is how logout reaches the listener, so it is recorded as logout
            // rather than as success.
            heard.add(userId == null ? "logout" : "success " + userId + " " + token);
        }

        @Override
        public void error() {
            heard.add("error");
        }
    };

    private SelectLoginUtil login() {
        // setOnLoginCall returns the singleton, so each use re-registers the same listener before
        // the call.
        return SelectLoginUtil.getInstance().setOnLoginCall(listener);
    }

    private static void click(Dialog dialog, int id) {
        // performClick returns true only when the view has a click listener, so this also checks
        // that the button is wired.
        assertTrue(dialog.findViewById(id).performClick());
    }

    /** Plays Google's sign-in screen for the provider activity the SDK started. */
    private Activity answerGoogle(int resultCode, String idToken, int type) {
        // Checks that the intent the SDK started carries the expected type (9001 for login from
        // the dialog, 9003 for binding a guest), then builds GoogleSignInActivity from it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GoogleSignInActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(type, started.getIntExtra("type", 0));
        Activity signIn = Robolectric.buildActivity(GoogleSignInActivity.class, started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(signIn).getNextStartedActivityForResult();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, screen.intent.getAction());
        assertEquals("client-id-1", screen.intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID));
        // A null idToken sends the result with no data, as a cancelled screen would.
        Intent answer = idToken == null ? null : new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, idToken).putExtra(GoogleSignIn.EXTRA_EMAIL, "player@example.com");
        shadowOf(signIn).receiveResult(screen.intent, resultCode, answer);
        // Returned so callers can check that the provider activity finishes itself.
        return signIn;
    }

    private void awaitHeard(int count) {
        // Waits for at least count entries, since a later callback may already have arrived.
        await(() -> heard.size() >= count);
    }

    private String loggedInUid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void googleLoginFromTheDialogGivesTheServerSession() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        Dialog dialog = login().getCommonBaseDialog();
        assertTrue(dialog.isShowing());
        // Without the guest flag, the guest button stays hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_guest).getVisibility());

        click(dialog, R.id.tv_google);
        Activity signIn = answerGoogle(Activity.RESULT_OK, "google-alice", 9001);
        awaitHeard(1);

        // A successful login stores the server's session here, and the listener receives the same
        // value as its token.
        String session = SharedPreferencesUtil.getString("session", "");
        assertEquals("success " + loggedInUid() + " " + session, heard.get(0));
        assertFalse(session.isEmpty());
        // The login type is kept by provider name, and logout clears it to an empty string.
        assertEquals("GOOGLE", login().getLoginType(app));
        assertEquals("player@example.com", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals("Login Successful", ShadowToast.getTextOfLatestToast());
        assertTrue(signIn.isFinishing());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void facebookLoginFromTheDialogGivesTheServerSession() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        click(login().getCommonBaseDialog(), R.id.tv_facebook);

        Intent started = shadowOf(activity).getNextStartedActivity();
        // Facebook login is started with the same type 9001 as Google login.
        assertEquals(9001, started.getIntExtra("type", 0));
        // Facebook's screen is answered with nothing but an access token extra.
        Activity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, started).setup().get();
        ShadowActivity.IntentForResult screen = shadowOf(facebook).getNextStartedActivityForResult();
        assertEquals(LoginManager.ACTION_LOGIN, screen.intent.getAction());
        shadowOf(facebook).receiveResult(screen.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "facebook-bob"));
        awaitHeard(1);

        assertEquals("success " + loggedInUid() + " " + SharedPreferencesUtil.getString("session", ""), heard.get(0));
        assertEquals("FACEBOOK", login().getLoginType(app));
        assertTrue(facebook.isFinishing());
    }

    @Test
    public void guestButtonShowsWhenAskedAndSignsInAnonymously() {
        init(APP_ID);
        // Passing true makes the guest button visible; guest sign-in gives an anonymous Firebase
        // user and the login type GUEST.
        login().showSelectLoginTheWay(activity, true);
        Dialog dialog = login().getCommonBaseDialog();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_guest).getVisibility());

        click(dialog, R.id.tv_guest);
        awaitHeard(1);

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals("success " + loggedInUid() + " " + SharedPreferencesUtil.getString("session", ""), heard.get(0));
        assertEquals("GUEST", login().getLoginType(app));
    }

    @Test
    public void mobileButtonSignsInAnonymously() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        // The mobile button also ends in an anonymous Firebase user and a non-empty session.
        click(login().getCommonBaseDialog(), R.id.tv_mobile);
        awaitHeard(1);

        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        String session = SharedPreferencesUtil.getString("session", "");
        assertFalse(session.isEmpty());
        assertEquals("success " + loggedInUid() + " " + session, heard.get(0));
    }

    @Test
    public void failedLoginsEndInError() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        click(login().getCommonBaseDialog(), R.id.tv_google);
        // A cancelled Google screen with no data gives error, the Login Failed toast and a
        // finished activity.
        Activity cancelled = answerGoogle(Activity.RESULT_CANCELED, null, 9001);
        awaitHeard(1);
        assertEquals("error", heard.get(0));
        assertEquals("Login Failed", ShadowToast.getTextOfLatestToast());
        assertTrue(cancelled.isFinishing());

        login().showSelectLoginTheWay(activity);
        click(login().getCommonBaseDialog(), R.id.tv_facebook);
        Activity facebook = Robolectric.buildActivity(FacebookLoginActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(facebook).receiveResult(shadowOf(facebook).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        awaitHeard(2);
        assertEquals("error", heard.get(1));

        // the platform server refuses a game it does not know
        init("no-such-app");
        // With init pointed at an unknown app, even an anonymous guest sign-in ends in error and
        // leaves the session empty.
        login().guestLogin(activity);
        awaitHeard(3);
        assertEquals("error", heard.get(2));
        assertEquals("", SharedPreferencesUtil.getString("session", ""));
    }

    @Test
    public void aKeptFirebaseUserLogsInAgainWithoutADialog() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        Dialog first = login().getCommonBaseDialog();
        click(first, R.id.tv_google);
        answerGoogle(Activity.RESULT_OK, "google-carol", 9001);
        awaitHeard(1);
        String uid = loggedInUid();
        String firstSession = SharedPreferencesUtil.getString("session", "");

        // Firebase still holds the user, so this call logs in again at once: no new dialog is
        // built, and the server issues a new session for the same uid.
        login().showSelectLoginTheWay(activity);
        awaitHeard(2);

        assertSame(first, login().getCommonBaseDialog());
        String session = SharedPreferencesUtil.getString("session", "");
        assertNotEquals(firstSession, session);
        assertEquals("success " + uid + " " + session, heard.get(1));
    }

    @Test
    public void guestLoginNeedsNoDialog() {
        init(APP_ID);
        login().guestLogin(activity);
        awaitHeard(1);

        // Guest login on its own builds no select-login dialog.
        assertNull(login().getCommonBaseDialog());
        assertEquals("success " + loggedInUid() + " " + SharedPreferencesUtil.getString("session", ""), heard.get(0));
    }

    @Test
    public void logoutSignsOutAGoogleUserAndOffersAGuestTheBindDialog() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        click(login().getCommonBaseDialog(), R.id.tv_google);
        answerGoogle(Activity.RESULT_OK, "google-dave", 9001);
        awaitHeard(1);

        // Logging out a Google user signs out of Firebase, clears the session and the login type,
        // and tells the listener.
        login().logout(activity);
        awaitHeard(2);
        assertEquals("logout", heard.get(1));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", SharedPreferencesUtil.getString("session", ""));
        assertEquals("", login().getLoginType(app));

        login().guestLogin(activity);
        awaitHeard(3);
        // Logging out a guest instead keeps the anonymous user, sends no callback and shows the
        // bind dialog, which has a cancel button.
        login().logout(activity);
        idle();
        assertEquals(3, heard.size());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        Dialog bind = login().getCommonBaseDialog();
        assertTrue(bind.isShowing());
        assertNotNull(bind.findViewById(R.id.tv_cancel));
    }

    @Test
    public void bindingAGuestToGoogleKeepsTheGuestUid() {
        init(APP_ID);
        login().guestLogin(activity);
        awaitHeard(1);
        String guestUid = loggedInUid();

        // Choosing Google in the bind dialog first asks for confirmation; confirming starts Google
        // sign-in with type 9003.
        login().logout(activity);
        click(login().getCommonBaseDialog(), R.id.tv_google);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.confirm_bind_google),
                ((TextView) confirm.findViewById(R.id.common_dialog_message_tv)).getText().toString());
        click(confirm, R.id.common_dialog_confirm_tv);
        Activity bind = answerGoogle(Activity.RESULT_OK, "google-erin", 9003);
        awaitHeard(2);
        assertTrue(bind.isFinishing());
        // Binding links Google to the existing anonymous account, so the uid stays the guest's and
        // the user is no longer anonymous.
        assertEquals(guestUid, loggedInUid());
        assertFalse(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        assertEquals("success " + guestUid + " " + SharedPreferencesUtil.getString("session", ""), heard.get(1));
        assertEquals("GOOGLE", login().getLoginType(app));

        login().logout(activity);
        awaitHeard(3);
        login().showSelectLoginTheWay(activity);
        click(login().getCommonBaseDialog(), R.id.tv_google);
        // A later plain Google login with the same token lands on the bound account and gives the
        // guest's uid again.
        answerGoogle(Activity.RESULT_OK, "google-erin", 9001);
        awaitHeard(4);
        assertTrue(heard.get(3).startsWith("success " + guestUid + " "));
    }

    @Test
    public void noBindingSignsTheGuestOut() {
        init(APP_ID);
        login().guestLogin(activity);
        awaitHeard(1);

        login().logout(activity);
        // Cancelling the bind asks once more, and confirming that signs the guest out and reports
        // logout.
        click(login().getCommonBaseDialog(), R.id.tv_cancel);
        Dialog confirm = ShadowDialog.getLatestDialog();
        click(confirm, R.id.common_dialog_confirm_tv);

        assertFalse(confirm.isShowing());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("logout", heard.get(1));
        assertEquals("", SharedPreferencesUtil.getString("session", ""));
    }

    @Test
    public void theHiddenTapsOpenTheDebugDialogWhoseSwitchesPersistAndShowTheLog() {
        init(APP_ID);
        login().showSelectLoginTheWay(activity);
        Dialog dialog = login().getCommonBaseDialog();
        // One tap on left, one on right, then five title taps open nothing; the sixth title tap
        // opens the debug dialog.
        click(dialog, R.id.tv_left);
        click(dialog, R.id.tv_right);
        for (int i = 0; i < 5; i++) {
            click(dialog, R.id.tv_title);
        }
        assertSame(dialog, ShadowDialog.getLatestDialog());
        click(dialog, R.id.tv_title);
        Dialog debug = ShadowDialog.getLatestDialog();
        Switch log = debug.findViewById(R.id.sw_log);
        assertTrue(((Switch) debug.findViewById(R.id.sw_switch)).isChecked());
        assertFalse(log.isChecked());

        ((Switch) debug.findViewById(R.id.sw_debug_url)).setChecked(true);
        ((Switch) debug.findViewById(R.id.sw_switch)).setChecked(false);
        log.setChecked(true);
        // Advances the main looper by one second, so tasks delayed by up to that long run before
        // the preferences and the popup are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUGURL, false, app));
        assertFalse(SharedPreferencesUtil.getBoolean(SharedPreferencesUtil.ISDEBUG, true, app));

        // Turning sw_log on shows a log popup that mirrors GCLogger output; its copy button puts
        // the text on the clipboard and its clear button empties it.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GCLogger.debug("a line for the popup");
        // idle lets the main looper deliver the logged line to the popup before its text is read.
        idle();
        TextView lines = popup.getContentView().findViewById(R.id.log);
        assertContains(lines.getText().toString(), "a line for the popup");
        popup.getContentView().findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertContains(clipboard.getPrimaryClip().getItemAt(0).getText().toString(), "a line for the popup");
        popup.getContentView().findViewById(R.id.tv_clear).performClick();
        assertEquals("", lines.getText().toString());

        log.setChecked(false);
        assertFalse(popup.isShowing());
    }
}
