/*
 * Stand-in for the publisher's SDK (sign-in, billing, sharing), which can't be had here. Sign-in
 * answers a local guest account; billing answers unpaid unless a test calls setPaid(true); the
 * other requests answer done. Every call is logged under the tag "DHSDK".
 */
package com.dh;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.util.Log;

import com.dh.framework.utils.DHJsonUtils;

import java.util.Collections;
import java.util.UUID;

public class DHSDKHelper {
    private static final DHSDKHelper INSTANCE = new DHSDKHelper();
    private IDHSDKCallback callback;
    private boolean paid;

    public static DHSDKHelper getInstance() {
        return INSTANCE;
    }

    /** Billing answers paid from now on; for tests only. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void init(Activity activity, IDHSDKCallback callback) {
        this.callback = callback;
        answer(activity, IDHSDKCallback.REQUEST_INIT, IDHSDKCallback.RESULT_SUCCESS, "");
    }

    public void login(Activity activity) {
        SharedPreferences sp = activity.getSharedPreferences("dhsdk", Context.MODE_PRIVATE);
        String guestId = sp.getString("guestId", null);
        if (guestId == null) {
            guestId = "guest-" + UUID.randomUUID();
            sp.edit().putString("guestId", guestId).apply();
        }
        answer(activity, IDHSDKCallback.REQUEST_LOGIN, IDHSDKCallback.RESULT_SUCCESS,
                DHJsonUtils.toJson(Collections.singletonMap("userId", guestId)));
    }

    public void bindAccount(Activity activity) {
        answer(activity, IDHSDKCallback.REQUEST_BIND, IDHSDKCallback.RESULT_SUCCESS, "");
    }

    public void report(Activity activity, String roleData) {
        log("report", roleData);
    }

    public void pay(Activity activity, String order) {
        answer(activity, IDHSDKCallback.REQUEST_PAY,
                paid ? IDHSDKCallback.RESULT_SUCCESS : IDHSDKCallback.RESULT_FAIL, order);
    }

    public void logout(Activity activity) {
        answer(activity, IDHSDKCallback.REQUEST_LOGOUT, IDHSDKCallback.RESULT_SUCCESS, "");
    }

    public void share(Activity activity, String data) {
        answer(activity, IDHSDKCallback.REQUEST_SHARE, IDHSDKCallback.RESULT_SUCCESS, data);
    }

    public void invite(Activity activity, String data) {
        answer(activity, IDHSDKCallback.REQUEST_INVITE, IDHSDKCallback.RESULT_SUCCESS, data);
    }

    public void showFaqs(Activity activity) {
        log("showFaqs", "");
    }

    public void onBackPressed(Activity activity) {
        answer(activity, IDHSDKCallback.REQUEST_EXIT, IDHSDKCallback.RESULT_SUCCESS, "");
    }

    public void onCreate(Activity activity) {
        log("onCreate", activity.getLocalClassName());
    }

    public void onStart(Activity activity) {
        log("onStart", activity.getLocalClassName());
    }

    public void onResume(Activity activity) {
        log("onResume", activity.getLocalClassName());
    }

    public void onPause(Activity activity) {
        log("onPause", activity.getLocalClassName());
    }

    public void onStop(Activity activity) {
        log("onStop", activity.getLocalClassName());
    }

    public void onDestroy(Activity activity) {
        log("onDestroy", activity.getLocalClassName());
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode + "," + resultCode);
    }

    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", String.valueOf(intent));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        log("onConfigurationChanged", String.valueOf(newConfig));
    }

    private void answer(Activity activity, final int requestCode, final int resultCode, final String data) {
        log("answer", requestCode + "," + resultCode + "," + data);
        final IDHSDKCallback target = callback;
        if (target != null) {
            activity.runOnUiThread(() -> target.onDHSDKResult(requestCode, resultCode, data));
        }
    }

    private static void log(String call, String data) {
        Log.d("DHSDK", call + ":" + data);
    }
}
