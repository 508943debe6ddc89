/*
 * Robolectric tests that drive HomeAgentWebActivity from outside, with no real page or camera
 * involved. They call the WebView client's onPageFinished with chosen route URLs, call the chrome
 * client's onShowFileChooser with a hand-made FileChooserParams, feed back activity results and
 * press the back key. The activity's replies are read from shadows: started intents, requested
 * permissions, dialogs, toasts and WebView history. Dialogs and posted work appear only after
 * idle() drains the main looper, so each idle() must come before the dialog is read or clicked.
 * The answers list records each value the file callback receives, in order.
 */
package com.elvivio.zjt.agentweb;

import static com.elvivio.zjt.TestSupport.idle;
import static com.elvivio.zjt.TestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;

import com.elvivio.zjt.R;
import com.elvivio.zjt.TestSupport;
import com.elvivio.zjt.common.InterfaceFinals;
import com.elvivio.zjt.js.JsInterface;
import com.elvivio.zjt.ui.activity.NotifyActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The web host: start, login route, deep link, the page's file inputs and the back key. */
@RunWith(RobolectricTestRunner.class)
public class WebHostTest {
    /**
     * Expected URLs are the base plus a hash route such as "/#/login", compared as whole strings.
     */
    private static final String BASE = InterfaceFinals.BASE_URL;
    /**
     * JUnit makes a new instance per test, so in each test index n is the nth answer, including
     * null answers.
     */
    private final List<Uri[]> answers = new ArrayList<>();
    /**
     * The activity's file-chooser callback appends here, so each answer can be checked by index
     * after the fact.
     */
    private final ValueCallback<Uri[]> callback = answers::add;

    @Test
    public void launchLoadsLoginWithBridgeAndLoginRouteHidesLoading() {
        HomeAgentWebActivity activity = launch();
        // Taken straight after launch, so this is the dialog opened during startup; the test
        // expects it to be showing until the login route finishes.
        Dialog loading = ShadowDialog.getLatestDialog();
        WebView web = activity.getWebView();
        assertTrue(loading.isShowing());
        assertEquals(BASE + "/#/login", web.getUrl());
        assertTrue(shadowOf(web).getJavascriptInterface("injectedIdp") instanceof JsInterface);

        // Robolectric's WebView loads nothing, so the page-finished event is raised by hand; the
        // URL passed decides which route the activity reacts to.
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "/#/login");
        assertFalse(loading.isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_splash).getVisibility());
    }

    @Test
    public void notifyUrlOpensNotifyActivityOnceOnHomeRoute() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeAgentWebActivity.class).putExtra("notify_url", BASE + "/#/notice/7");
        HomeAgentWebActivity activity = TestSupport.start(start).get();
        WebView web = activity.getWebView();
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "/#/login");
        // getNextStartedActivity removes what it returns, so null means nothing was started since
        // the last check.
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "/#/staff");
        Intent notify = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotifyActivity.class.getName(), notify.getComponent().getClassName());
        // A second finish on the same home route must start nothing, which the next assertion
        // checks.
        shadowOf(web).getWebViewClient().onPageFinished(web, BASE + "/#/staff");
        assertNull(shadowOf(activity).getNextStartedActivity());

        NotifyActivity page = Robolectric.buildActivity(NotifyActivity.class, notify).setup().get();
        // The container's first child is the frame that the AgentWeb stub wraps around its
        // WebView, and the WebView is that frame's first child.
        ViewGroup frame = (ViewGroup) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertEquals(BASE + "/#/notice/7", ((WebView) frame.getChildAt(0)).getUrl());
    }

    @Test
    public void audioInputAsksPermissionThenRecordsOrCancels() {
        HomeAgentWebActivity activity = launch();
        WebChromeClient chrome = shadowOf(activity.getWebView()).getWebChromeClient();
        assertFalse(chrome.onShowFileChooser(activity.getWebView(), callback, chooser("audio/*")));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.RECORD_AUDIO));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(chrome.onShowFileChooser(activity.getWebView(), callback, chooser("audio/*")));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The refused first call added no answer, so index 0 is the recording's file URI.
        String recorded = answers.get(0)[0].toString();
        assertTrue(recorded, recorded.startsWith("file:///") && recorded.contains("/elvivio_audio/") && recorded.endsWith(".m4a"));

        assertTrue(chrome.onShowFileChooser(activity.getWebView(), callback, chooser("audio/*")));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancelling answers with a null array, not an empty one, and the activity then holds no
        // pending callback.
        assertNull(answers.get(1));
        assertNull(activity.filesPathCallback);
    }

    @Test
    public void imageInputTakesPhotoAndAnswersCopyUriOrNull() throws Exception {
        HomeAgentWebActivity activity = launch();
        WebChromeClient chrome = shadowOf(activity.getWebView()).getWebChromeClient();
        assertFalse(chrome.onShowFileChooser(activity.getWebView(), callback, chooser("image/*")));
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(chrome.onShowFileChooser(activity.getWebView(), callback, chooser("image/*")));
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo goes to a FileProvider URI under this authority, while mFilePath is the plain
        // file behind it.
        assertEquals("com.elvivio.zjt.fileProvider", output.getAuthority());
        // No camera runs, so the test writes a 40x30 JPEG where the capture would have saved it.
        try (FileOutputStream photo = new FileOutputStream(activity.mFilePath)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        // RESULT_OK with no data means "use the captured file"; the answer is a file URI to a
        // non-empty copy whose name ends "_YS.jpg".
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        String copy = answers.get(0)[0].toString();
        assertTrue(copy, copy.startsWith("file:///") && copy.endsWith("_YS.jpg"));
        assertTrue(new File(Uri.parse(copy).getPath()).length() > 0);

        chrome.onShowFileChooser(activity.getWebView(), callback, chooser("image/*"));
        Uri picked = Uri.parse("content://media/external/images/1");
        // When the result carries a data URI, that URI is answered unchanged instead of the
        // captured photo.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, answers.get(1)[0]);

        chrome.onShowFileChooser(activity.getWebView(), callback, chooser("image/*"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // A cancelled result answers null, as a third entry.
        assertNull(answers.get(2));
    }

    @Test
    public void backGoesBackInPagesAndExitsOnHomeRouteAfterSecondPress() {
        HomeAgentWebActivity activity = launch();
        WebView web = activity.getWebView();
        // The last pushed entry is the current page, here "/#/detail".
        shadowOf(web).pushEntryToHistory(BASE + "/#/login");
        shadowOf(web).pushEntryToHistory(BASE + "/#/detail");
        assertTrue(back(activity));
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        shadowOf(web).pushEntryToHistory(BASE + "/#/staff");
        back(activity);
        // Still one: the press on the "/#/staff" route did not go back in the page's history.
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        back(activity);
        // Exiting is an intent with CATEGORY_HOME, so the test reads it as the next started
        // activity.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    /**
     * Returns onKeyDown's result; true means the activity took the key.
     */
    private static boolean back(Activity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Minimal chooser parameters: single-file open mode, one accept type, capture off, and null
     * title, file name hint and intent.
     */
    private static WebChromeClient.FileChooserParams chooser(final String type) {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return null;
            }
        };
    }
}
