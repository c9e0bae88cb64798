/*
 * Drives the SDK's Facebook sharing and invites under Robolectric. Each test inits the SDK, asks
 * XCKShare or FacebookShare to share or invite, and captures the screen started for a result from
 * the shadow activity. It then hands a built result Intent back through the same object's
 * onActivityResult, using the captured request code. Outcomes are checked through the callbacks,
 * the latest toast, or the GCLogger log.
 */
package com.lantetia.tirisfirebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.facebook.CallbackManagerImpl;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.lantetia.tirisfirebasesdk.module.share.FacebookShare;
import com.lantetia.tirisfirebasesdk.module.share.XCKShare;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareTest extends SdkTestBase {

    /**
     * Callback outcomes in arrival order. JUnit makes a new test instance per method, so each test
     * starts with an empty list.
     */
    final List<String> heard = new ArrayList<>();

    final XCKShare.onXCKFacebookCallBack shareCallBack = new XCKShare.onXCKFacebookCallBack() {
        @Override
        public void onSuccess() {
            heard.add("shared");
        }

        @Override
        public void onCancel() {
            heard.add("cancelled");
        }

        @Override
        public void onError(String message) {
            heard.add("error " + message);
        }
    };

    /**
     * Re-registers the callback and asks for a photo share. It returns the next screen started for
     * a result, or null when none was started. Reading that screen removes it from the shadow's
     * queue, so each call sees only its own screen.
     */
    private ShadowActivity.IntentForResult shareScreen(String path) {
        XCKShare.getInstance().setXckFacebookCallBack(shareCallBack);
        XCKShare.getInstance().shareFaceBookPhoto(activity, path);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void anExistingPictureIsSharedAndTheResultReachesTheCallback() throws Exception {
        init(APP_ID);
        // The picture is copied from the test resources' launcher icon to shots/level1.png under
        // external storage, so the share finds a real file.
        File picture = new File(Environment.getExternalStorageDirectory(), "shots/level1.png");
        picture.getParentFile().mkdirs();
        try (InputStream icon = getClass().getResourceAsStream("/res/drawable/ic_launcher.png")) {
            Files.copy(icon, picture.toPath());
        }

        // The relative path here, the absolute path at 211 and the leading-slash form at 213 all
        // reach a share screen; a null screen would end the test with a NullPointerException.
        ShadowActivity.IntentForResult screen = shareScreen("shots/level1.png");
        assertEquals(ShareDialog.ACTION_SHARE, screen.intent.getAction());
        // A single path gives exactly one photo in the share screen.
        assertEquals(1, screen.intent.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        // Three results map to three outcomes. RESULT_OK with a post id gives "shared".
        // RESULT_CANCELED with no data gives "cancelled". RESULT_OK carrying an error extra of
        // "offline" gives "error offline".
        XCKShare.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));

        screen = shareScreen(picture.getAbsolutePath());
        XCKShare.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_CANCELED, null);
        screen = shareScreen("/shots/level1.png");
        XCKShare.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra(CallbackManagerImpl.EXTRA_ERROR, "offline"));

        assertEquals(Arrays.asList("shared", "cancelled", "error offline"), heard);

        // without the Facebook app, photos can't be shared
        ShareDialog.appMissingAtNextCheck();
        // With the Facebook app reported missing, no screen starts and no callback fires. idle
        // lets a toast queued on the main looper appear before the latest toast is read.
        assertNull(shareScreen("shots/level1.png"));
        idle();
        assertEquals(app.getString(R.string.facebook_share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMissingPictureDoesNothing() {
        init(APP_ID);
        // A path to a file that does not exist starts no screen and reports nothing to the
        // callback, not even onError.
        assertNull(shareScreen("shots/none.png"));
        assertTrue(heard.isEmpty());
    }

    @Test
    public void anInviteHandsTheChosenFriendsToItsCallback() {
        init(APP_ID);
        final List<String> friends = new ArrayList<>();
        XCKShare.getInstance().setXckFacebookInviteCallBack(new XCKShare.onXCKFacebookInviteCallBack() {
            @Override
            public void onSuccess(List<String> facebookIds) {
                friends.addAll(facebookIds);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String message) {
            }
        });
        XCKShare.getInstance().xckInvite(activity);

        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        // The invite screen carries a fixed welcome message.
        assertEquals("Welcome to download the game", screen.intent.getStringExtra(GameRequestDialog.EXTRA_MESSAGE));
        // The recipients list in the result reaches onSuccess with its ids in the same order.
        XCKShare.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("fb-1", "fb-2"))));

        assertEquals(Arrays.asList("fb-1", "fb-2"), friends);
        // The test's own package is installed in Robolectric's package manager, but the Facebook
        // app's package is not, so the second check is false.
        assertTrue(XCKShare.getInstance().isPackageExisted(app, app.getPackageName()));
        assertFalse(XCKShare.getInstance().isPackageExisted(app, "com.facebook.katana"));
    }

    @Test
    public void theOlderShareSharesTheLauncherIcon() {
        init(APP_ID);
        // This call takes no picture path; the screen it opens still holds one photo, and the post
        // id returned comes out in the GCLogger success line as JSON.
        FacebookShare.getInstance().SharePhoto(activity);

        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, screen.intent.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
        FacebookShare.getInstance().onActivityResult(screen.requestCode, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-2"));
        assertContains(logged("GCLogger"), "onSuccess {\"postId\":\"post-2\"}");
    }
}
