/*
 * Drives a launched screen through EventBus events, bridge calls, lifecycle steps and Robolectric
 * shadows of location, fingerprint and broadcasts. It then checks the web view, started intents,
 * toasts, preferences and the verify bar. Each test launches its own screen through TestSupport,
 * and the location tests set their own fix.
 */
package com.elvivio.zjt.agentweb;

import static com.elvivio.zjt.TestSupport.bridge;
import static com.elvivio.zjt.TestSupport.idle;
import static com.elvivio.zjt.TestSupport.launch;
import static com.elvivio.zjt.TestSupport.login;
import static com.elvivio.zjt.TestSupport.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.elvivio.zjt.App;
import com.elvivio.zjt.TestSupport;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.ui.activity.FingerprintActivity;
import com.qs.aliface.AliCheckFaceActivity;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.manager.UnReadMessageManager;
import io.rong.imlib.model.Conversation;

/** What the screen does with the app's events, locations, the badge and the verify bar. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.GeocoderShadow.class)
public class EventsTest {
    private static final String BASE = InterfaceFinals.BASE_URL;
    /**
     * The application object, used here for its preferences, system services and cache folder.
     */
    private final App app = App.getContext();

    @Test
    public void pageEventsReloadReloginAndClearCache() throws Exception {
        HomeAgentWebActivity activity = launch();
        WebView web = activity.getWebView();
        post("onResume", "");
        // The resume event reloads the page exactly once.
        assertEquals(1, shadowOf(web).getReloadInvocations());

        web.loadUrl(BASE + "/#/staff");
        post("reLogin", "");
        // reLogin replaces the current route with the login route.
        assertEquals(BASE + "/#/login", web.getUrl());

        File cached = new File(app.getCacheDir(), "page.tmp");
        assertTrue(cached.createNewFile());
        // The clear-cache event deletes the file in the cache folder and also clears the web
        // view's cache.
        post("action_clear_cache_data", "");
        assertFalse(cached.exists());
        assertTrue(shadowOf(web).wasClearCacheCalled());
    }

    @Test
    public void downloadedDocumentOpensAndOtherFilesAreOnlyReported() throws Exception {
        HomeAgentWebActivity activity = launch();
        File dir = new File(Constants.Download_File_path);
        dir.mkdirs();
        File text = new File(dir, "notice.txt");
        // An empty file is enough, since only the started intent is checked.
        text.createNewFile();
        post("action_download_file", text.getPath());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("text/plain", open.getType());
        // The data is a content URI from the app's file provider, not a plain file path.
        assertEquals("com.elvivio.zjt.fileProvider", open.getData().getAuthority());

        // A png is not opened: the user only gets a toast naming the path, and the file need not
        // exist.
        post("action_download_file", new File(dir, "photo.png").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("文件已下载到" + new File(dir, "photo.png").getPath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signAndUpLocationReachThePageAndFailureToasts() {
        HomeAgentWebActivity activity = launch();
        // Quotes in the place name test the escaping in the JavaScript call below.
        TestSupport.setFix("陕西省", "西安市", "雁塔区", "长安路", "'小寨'");
        JsInterface bridge = bridge(activity);
        // A mock fix is refused: the page gets no location.
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location mock = locations.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        mock.setMock(true);
        // The changed copy is set again so the shadow hands out the mock-marked fix.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, mock);
        bridge.signLocation();
        idle();
        // The page stays on its first URL, so no setLocation script was loaded.
        assertEquals(BASE + "/#/login", shadowOf(activity.getWebView()).getLastLoadedUrl());

        // A fresh fix without the mock mark replaces the rejected one.
        TestSupport.setFix("陕西省", "西安市", "雁塔区", "长安路", "'小寨'");
        bridge.signLocation();
        idle();
        String js = shadowOf(activity.getWebView()).getLastLoadedUrl();
        // Longitude comes before latitude, the fields are joined with @, and each quote is escaped
        // with a backslash so the JavaScript string stays closed. The leading field is not
        // checked.
        assertTrue(js, js.startsWith("javascript:window.setLocation('") && js.endsWith("@108.94@34.26@陕西省西安市雁塔区长安路\\'小寨\\'')"));
        // A successful sign sets action_is_sign_location to the empty string.
        assertEquals("", app.getSharedPreferencesUtil().getString("action_is_sign_location", null));
        // The stored address keeps its quotes unescaped.
        assertEquals("陕西省西安市雁塔区长安路'小寨'", app.getSharedPreferencesUtil().getString(Constants.ADDRESS, ""));

        bridge.upLocation();
        idle();
        // upLocation reports through the page's upAdress function instead.
        assertTrue(shadowOf(activity.getWebView()).getLastLoadedUrl().startsWith("javascript:window.upAdress('"));

        // With no Geocoder result the fix gives no address, so the sign fails.
        TestSupport.GeocoderShadow.addresses = Collections.emptyList();
        bridge.signLocation();
        idle();
        assertEquals("定位失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // On failure the flag holds action_sign_location instead.
        assertEquals("action_sign_location", app.getSharedPreferencesUtil().getString("action_is_sign_location", ""));
    }

    @Test
    public void locationRequestWithoutPermissionAsksForIt() {
        HomeAgentWebActivity activity = launch();
        // No location permission was granted in this test, so the event leads to a permission
        // request.
        post("action_get_sign_location", "");
        assertTrue(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0].startsWith("android.permission.ACCESS_"));
    }

    @Test
    public void badgeShowsImPlusNotificationCountsWhileBackgrounded() {
        HomeAgentWebActivity activity = launch();
        bridge(activity).setNotificationsNum(2);
        UnReadMessageManager.getInstance().setUnReadCount(Conversation.ConversationType.PRIVATE, 3);
        idle();
        assertEquals(3, app.getSharedPreferencesUtil().getInt("action_im_num", 0));
        // Badge equals page notifications plus IM unread: 2 + 3 = 5.
        assertEquals(5, lastBadge());

        login(activity, 1, "", "");
        post("appstatemonitor", "true");
        bridge(activity).setNotificationsNum(4);
        // lastBadge reads only the latest broadcast. After a true event, a new count of 4 leaves
        // it at 5, and the next true event sends 4 + 3 = 7.
        assertEquals(5, lastBadge());
        post("appstatemonitor", "true");
        assertEquals(7, lastBadge());
        post("appstatemonitor", "false");
        bridge(activity).setNotificationsNum(1);
        // After false, a count change is broadcast at once: 1 + 3 = 4.
        assertEquals(4, lastBadge());
        // Resets the IM unread count, which outlives this test's screen.
        UnReadMessageManager.getInstance().setUnReadCount(Conversation.ConversationType.PRIVATE, 0);
    }

    @Test
    public void verifyBarFollowsAppStateAndAuthorizationEvents() {
        // Uses start() without launch's idle, so the lifecycle can be driven step by step below.
        ActivityController<HomeAgentWebActivity> controller = TestSupport.start(null);
        HomeAgentWebActivity activity = controller.get();
        login(activity, 3, "", "");
        controller.pause().stop().restart().resume();
        // Returning to the foreground on the first page leaves the bar hidden.
        assertEquals(View.GONE, activity.llAuther.getVisibility());

        activity.getWebView().loadUrl(BASE + "/#/staff");
        controller.pause().stop().restart().resume();
        // On the staff route, returning to the foreground shows the bar.
        assertEquals(View.VISIBLE, activity.llAuther.getVisibility());
        controller.pause().stop();
        assertEquals(View.GONE, activity.llAuther.getVisibility());
        // The page can also ask for verification through the bridge; the success event then hides
        // the bar.
        bridge(activity).postMessage("authorization", "");
        idle();
        assertEquals(View.VISIBLE, activity.llAuther.getVisibility());
        post("action_authorization_success", "");
        assertEquals(View.GONE, activity.llAuther.getVisibility());
    }

    @Test
    public void faceCheckSendsTheFacePictureAndOnlyAPassHidesTheBar() {
        HomeAgentWebActivity activity = launch();
        // User type 3 with separate photo and face pictures, to see which one the check receives.
        login(activity, 3, "photo.png", "face.png");
        post("authorization", "");
        activity.tv_face.performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliCheckFaceActivity.class.getName(), check.getComponent().getClassName());
        // The check receives the face picture, not the photo.
        assertEquals("face.png", check.getStringExtra("userHead"));
        // A cancelled result leaves the bar up; RESULT_OK removes it.
        shadowOf(activity).receiveResult(check, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(View.VISIBLE, activity.llAuther.getVisibility());
        shadowOf(activity).receiveResult(check, android.app.Activity.RESULT_OK, null);
        assertEquals(View.GONE, activity.llAuther.getVisibility());

        // A stored user without a photo, or no user at all, still starts the check.
        String[][] stored = {{"{\"loginUser\":{\"userType\":3,\"photo\":null,\"pictureOfHumanFace\":\"face.png\"}}", "face.png"}, {"{}", ""}};
        for (String[] user : stored) {
            bridge(activity).saveLoginUserInfo(user[0]);
            // Relaunching makes the new screen read the user just stored.
            activity = launch();
            post("authorization", "");
            activity.tv_face.performClick();
            assertEquals(user[1], shadowOf(activity).getNextStartedActivity().getStringExtra("userHead"));
        }
    }

    @Test
    public void fingerprintPassHidesTheBar() {
        HomeAgentWebActivity activity = launch();
        login(activity, 3, "", "");
        post("authorization", "");
        fingerprints().setIsHardwareDetected(true);
        // A reader with one enrolled finger, so the click goes on to the prompt.
        fingerprints().setDefaultFingerprints(1);
        activity.tv_fingerprint.performClick();
        Intent check = shadowOf(activity).getNextStartedActivity();
        assertEquals(FingerprintActivity.class.getName(), check.getComponent().getClassName());

        // The prompt is built from the started intent, as Android would launch it.
        ActivityController<FingerprintActivity> prompt = Robolectric.buildActivity(FingerprintActivity.class, check).setup();
        // The shadow reports a successful scan to the prompt's pending authentication.
        fingerprints().authenticationSucceeds();
        idle();
        assertTrue(prompt.get().isFinishing());
        // The pass reaches the home screen, which hides its bar.
        assertEquals(View.GONE, activity.llAuther.getVisibility());
    }

    @Test
    public void fingerprintWithoutEnrolmentOffersEnrolmentAndNoReaderDoesNothing() {
        HomeAgentWebActivity activity = launch();
        fingerprints().setIsHardwareDetected(true);
        // A reader with no enrolled finger: the click offers a dialog instead of the prompt.
        fingerprints().setDefaultFingerprints(0);
        activity.tv_fingerprint.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming opens the system's biometric enrolment screen.
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, shadowOf(activity).getNextStartedActivity().getAction());
        // With no settings screen to open, a hint is shown instead.
        shadowOf(app).checkActivities(true);
        activity.tv_fingerprint.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请在系统设置中添加一个指纹", ShadowToast.getTextOfLatestToast());

        // Without a reader the click starts nothing.
        fingerprints().setIsHardwareDetected(false);
        activity.tv_fingerprint.performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private org.robolectric.shadows.ShadowFingerprintManager fingerprints() {
        // Robolectric's shadow of the system FingerprintManager, used to set the hardware,
        // enrolment and scan results.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    private int lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The newest broadcast must be the badge one; a missing count reads as -1.
        Intent badge = sent.get(sent.size() - 1);
        assertEquals("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM", badge.getAction());
        return badge.getIntExtra("notificationNum", -1);
    }
}
