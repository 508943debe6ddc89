/*
 * Fetches the server's version record and, inside the request callbacks, chooses between an update
 * dialog and an up-to-date toast. The activity serves the toasts, the installed version lookup and
 * the start of the download.
 */
package com.elvivio.zjt.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.elvivio.zjt.R;
import com.elvivio.zjt.dialog.CommonDialog;
import com.elvivio.zjt.net.HttpRequestServer;
import com.elvivio.zjt.net.OkHttpException;
import com.elvivio.zjt.net.intface.ResponseCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class CheckVersionUtils {

    /**
     * Asks the server for the newest version. A newer one than this app opens a dialog whose
     * confirm opens its download address; otherwise a toast says the app is up to date.
     */
    public static void getVersion(final FragmentManager fragmentManager, final Activity activity) {
        HttpRequestServer.getVersion(new ResponseCallback() {
            @Override
            public void onSuccess(String responseStr) {
                // The body must hold a "data" object with versionCode, url, versionName and
                // content; if a field is missing, the Gson getters end in an exception here.
                JsonObject data = new JsonParser().parse(responseStr).getAsJsonObject().getAsJsonObject("data");
                // An equal code counts as current: with 2 installed, a server code of 2 gives the
                // toast and 3 gives the dialog.
                if (data.get("versionCode").getAsInt() <= AppUtils.getVersionCode(activity)) {
                    Toast.makeText(activity, "已是最新版本", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Captured as final so the confirm listener can still open it after this callback
                // has returned.
                final String url = data.get("url").getAsString();
                CommonDialog.Builder builder = new CommonDialog.Builder();
                builder.setContentMessage("发现新版本 " + data.get("versionName").getAsString() + "\n" + data.get("content").getAsString());
                // The confirm and cancel labels come from the app's string resources, positive
                // first.
                builder.setButtonText(R.string.rc_confirm, R.string.rc_cancel);
                builder.setDialogButtonClickListener(new CommonDialog.OnDialogButtonClickListener() {
                    @Override
                    public void onPositiveClick(View view, Bundle bundle) {
                        // ACTION_VIEW on the parsed address hands the download to whichever
                        // installed app handles that URL.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }

                    @Override
                    public void onNegativeClick(View view, Bundle bundle) {
                    }
                });
                // Shown through the caller's FragmentManager under a fixed tag.
                builder.build().show(fragmentManager, "update_version_dialog");
            }

            @Override
            public void onFailure(OkHttpException exception) {
                // The toast shows the request error's own message.
                Toast.makeText(activity, exception.getEmsg(), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
