/*
 * Runs the screen's bridge calls and events against a stub server started as a separate Java
 * process, then checks what the server stored. Each request lands in a file under a temporary
 * folder and is read back once that file appears. The server starts once for the class and stops
 * after it; one test stops and restarts it to cover a failed upload.
 */
package com.elvivio.zjt.agentweb;

import static com.elvivio.zjt.TestSupport.await;
import static com.elvivio.zjt.TestSupport.bridge;
import static com.elvivio.zjt.TestSupport.launch;
import static com.elvivio.zjt.TestSupport.post;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.elvivio.zjt.App;
import com.elvivio.zjt.TestSupport;
import com.elvivio.zjt.common.Constants;
import com.elvivio.zjt.common.InterfaceFinals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.userinfo.RongUserInfoManager;

/** The backend calls against the backend replacement in stubs/server, started at the base URL's port. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.GeocoderShadow.class)
public class BackendTest {
    /**
     * The stub listens on this URL's port, so the app and the server meet at one address.
     */
    private static final String BASE = InterfaceFinals.BASE_URL;
    private static Process server;
    /**
     * The folder the stub writes into, passed to it as its second argument.
     */
    private static Path store;

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory("zjt-server");
        String port = String.valueOf(URI.create(BASE).getPort());
        // Runs Server.java in single-file source mode, using the launcher of the same JVM, with
        // the port and the store folder as arguments.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/Server.java", port, store.toString())
                .redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
        // Blocks until the stub prints its ready line, so no test sends a request before the stub
        // is listening.
        for (String line = out.readLine(); !line.startsWith("listening on"); line = out.readLine()) {
            assertTrue("server stopped", line != null);
        }
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    private static String received(String name) throws Exception {
        File file = store.resolve(name).toFile();
        // await polls up to 200 times at 25 ms, about five seconds in all, and idles the main
        // looper between checks.
        await(file::exists);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void updateAndroidIdSendsPersonPushAndDeviceIds() throws Exception {
        HomeAgentWebActivity activity = launch();
        // Set before the call so the bridge sends this id as zjtAppId.
        Settings.Secure.putString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        bridge(activity).updateAndroidId("p42", "3");
        String line = received("appids.jsonl");
        // The push id stored at app start must arrive as ymToken.
        String pushId = App.getContext().getSharedPreferencesUtil().getString("action_ali_devicId", "");
        assertTrue(line, line.contains("\"personId\":\"p42\"") && line.contains("\"userType\":\"3\"")
                && line.contains("\"ymToken\":\"" + pushId + "\"") && line.contains("\"zjtAppId\":\"a1b2c3\""));
    }

    @Test
    public void checkAndSaveVocalUploadsTheFileWithItsPlace() throws Exception {
        HomeAgentWebActivity activity = launch();
        File voice = new File(App.getContext().getFilesDir(), "voice.m4a");
        // Arbitrary binary content, compared byte for byte with what the stub stored.
        byte[] bytes = {0, 1, 2, (byte) 255, 13, 10, 45, 45};
        Files.write(voice.toPath(), bytes);
        TestSupport.setFix("陕西省", "西安市", "雁塔区", "长安路", "小寨");
        // signLocation records the fix that the upload then reports; the idle lets it finish
        // first.
        bridge(activity).signLocation();
        TestSupport.idle();
        bridge(activity).checkAndSaveVocal("p42", voice.getPath());
        String line = received("uploads.jsonl");
        // x carries the latitude and y the longitude of the 34.26, 108.94 fix.
        assertTrue(line, line.contains("\"personId\":\"p42\"") && line.contains("\"x\":\"34.26\"") && line.contains("\"y\":\"108.94\"")
                && line.contains("\"address\":\"陕西省西安市雁塔区长安路小寨\""));
        // The stub stores the upload under uploads/ with its original file name.
        assertArrayEquals(bytes, Files.readAllBytes(store.resolve("uploads/voice.m4a")));

        // With the server gone, the user is told that the upload failed.
        stopServer();
        // Waiting for the process to end ensures that nothing is listening on the port when the
        // next upload is tried.
        server.waitFor();
        bridge(activity).checkAndSaveVocal("p42", voice.getPath());
        await(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
        // Restarted so that the class-level stop and any later tests find a running server.
        startServer();
    }

    @Test
    public void userDetailsOfEachAppTypeFillTheImCacheAndUnknownUserToasts() throws Exception {
        HomeAgentWebActivity activity = launch();
        // Each row holds the app type, the user id and the name the stub returns for that id.
        String[][] users = {{"jwt", "u100", "张警官"}, {"zjt", "u200", "李志愿"}, {"xjt", "u300", "王小组"}};
        for (final String[] user : users) {
            // The id comes first and the app type second.
            bridge(activity).getAppUserDetails(user[1], user[0]);
            // The answer fills the IM user-info cache from another thread, so the test polls until
            // the entry appears.
            await(() -> RongUserInfoManager.getInstance().getUserInfo(user[1]) != null);
            assertEquals(user[2], RongUserInfoManager.getInstance().getUserInfo(user[1]).getName());
        }
        // An id the stub does not know leads to the failure toast.
        bridge(activity).getAppUserDetails("nobody", "jwt");
        await(() -> "请求失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void setLogParamsPostsTheEventWithDeviceAndUser() throws Exception {
        HomeAgentWebActivity activity = launch();
        // The log carries the stored login user's name, so a user is saved first.
        TestSupport.login(activity, 1, "", "");
        bridge(activity).setLogParams("open_page", "home");
        String line = received("logs.jsonl");
        assertTrue(line, line.contains("\"event_name\":\"open_page\"") && line.contains("\"event_details\":\"home\"")
                && line.contains("\"userName\":\"zhang\"") && line.contains("\"app_version\":\"1.0\""));
    }

    @Test
    public void newerVersionOpensUpdateDialogAndTheSameVersionToasts() throws Exception {
        HomeAgentWebActivity activity = launch();
        // The event makes the app query the stub, which reports a newer version than the installed
        // one.
        post("action_check_update_version", "");
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        // Confirming the dialog starts a view intent on the stub's apk address.
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals(BASE + "/files/zjt-1.1.apk", download.getDataString());

        // Raising the installed versionCode to 2 means the stub's version is no longer newer, so
        // the second check gives the toast instead.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        post("action_check_update_version", "");
        await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void downloadSavesTheFileOpensItAndReusesItNextTime() throws Exception {
        HomeAgentWebActivity activity = launch();
        File saved = new File(Constants.Download_File_path, "notice.txt");
        // Removed first so that the first request has to go to the network.
        saved.delete();
        bridge(activity).downloadFile(BASE + "/files/notice.txt");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The type follows from the .txt extension.
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());
        assertTrue(saved.length() > 0);
        // The view model also publishes the saved file once the download completes.
        await(() -> saved.equals(activity.viewModel.getDownloadFile().getValue()));

        // Answered at once, without waiting for the network: the saved file is reused.
        bridge(activity).downloadFile(BASE + "/files/notice.txt");
        assertEquals("text/plain", shadowOf(activity).getNextStartedActivity().getType());

        // An error answer is not saved as the file.
        bridge(activity).downloadFile(BASE + "/files/missing.txt");
        await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new File(Constants.Download_File_path, "missing.txt").exists());
    }
}
