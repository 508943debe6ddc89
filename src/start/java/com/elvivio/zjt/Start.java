/*
 * Resolves the launcher activity through the package manager, takes it through Robolectric's
 * setup, drains the main looper, and then prints the decor view tree followed by each dialog still
 * showing. print recurses depth first, indenting two spaces deeper per level.
 */
package com.elvivio.zjt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part: launches the app as Android does (the manifest's launcher activity, with App
 * created from the manifest) under Robolectric, and prints what the screen shows.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -Dzjt.base.url=http://localhost:8080
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // The manifest's launcher intent supplies the class name, so no activity class is named
        // here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume up to visible, as a real
        // launch would.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Drains the work posted during startup, so the printed tree shows its result.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getClass().getSimpleName() + " of " + RuntimeEnvironment.getApplication().getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
        // getShownDialogs also keeps dialogs that were later dismissed, hence the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("dialog showing:");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // View.NO_ID is -1, so only assigned ids are looked up; a generated id may have no
        // resource name, and the catch absorbs that case.
        if (view.getId() > 0 && view.getResources() != null) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id without a resource name
            }
        }
        if (view instanceof TextView) {
            // A text view prints its text in quotes, for example: TextView #title "Sign in".
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view instanceof WebView) {
            ShadowWebView web = shadowOf((WebView) view);
            line.append(" url=").append(((WebView) view).getUrl());
            // Robolectric's shadow keeps the added JavaScript interfaces in a private map. Each
            // entry prints as its name and the simple class name of the object behind it.
            Map<String, Object> bridges = ReflectionHelpers.getField(web, "javascriptInterfaces");
            for (Map.Entry<String, Object> bridge : bridges.entrySet()) {
                line.append(" bridge ").append(bridge.getKey()).append('=').append(bridge.getValue().getClass().getSimpleName());
            }
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
