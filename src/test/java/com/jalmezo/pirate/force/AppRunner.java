/*
 * Walks the app from SplashActivity through every activity it starts, under Robolectric, and
 * prints what each screen shows. For each activity, the loop waits until it starts another
 * activity or an alert dialog appears, prints the screen, then builds the next activity from the
 * intent it started. An intent with no component is printed and ends the run, and so does no
 * intent at all. print reports the showing dialog and its visible buttons, the latest toast, the
 * loading tip, and the URL last loaded in the first WebView found under the decor view.
 */
package com.jalmezo.pirate.force;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as Android would, with Robolectric as its host, and prints each screen. Not a
 * test: surefire skips it unless named with -Dtest=AppRunner (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    @Test
    public void run() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConfigurationInfo gl = new ConfigurationInfo();
        // Reports OpenGL ES 2.0 to the device configuration, so the run follows the GL path rather
        // than the WebView fallback that MainActivityTest checks without it.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Points public external storage at the emulated external storage, so files saved to
        // public folders such as Downloads land in a real directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (activity != null) {
            final Activity current = activity;
            // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below
            // can still take it.
            TestServer.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null
                    || ShadowAlertDialog.getLatestAlertDialog() != null);
            print(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Cleared so the loop ends unless a next activity is built below.
            activity = null;
            if (next != null && next.getComponent() != null) {
                // Passing the started intent gives the new activity the same extras it would get
                // from Android.
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (next != null) {
                // An intent with no component, such as a view intent for a browser or installer,
                // is only printed because there is no activity class to build.
                System.out.println("Intent: " + next.getAction() + " " + next.getData() + " " + next.getType());
            }
        }
    }

    private static void print(Activity activity) {
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog that is still showing is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
            // Only the positive and neutral buttons are listed. A neutral button set to GONE, as
            // in a forced update, fails the visibility check and is skipped.
            for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = dialog.getButton(which);
                if (button != null && button.getVisibility() == View.VISIBLE) {
                    System.out.println("Button: " + button.getText());
                }
            }
        }
        // Nothing here clears the toast record, so a toast from an earlier screen can print again
        // on a later one.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Layouts without loadingTip give null here and print nothing.
        TextView tip = activity.findViewById(R.id.loadingTip);
        if (tip != null && tip.getVisibility() == View.VISIBLE) {
            System.out.println("Loading text: " + tip.getText());
        }
        WebView webView = findWebView(activity.getWindow().getDecorView());
        if (webView != null) {
            System.out.println("Game URL: " + shadowOf(webView).getLastLoadedUrl());
        }
    }

    /**
     * Depth-first search in child order: returns the first WebView met, or null when there is
     * none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
