/*
 * Base class for the game runtime activities. Subclasses pass game requests to the callSdk
 * methods, which forward them to the DHSDKHelper singleton with this activity as the callback.
 * onDHSDKResult then turns each SDK result into a named callClient event sent back to the game, or
 * into exit or restart. onCreate reads the preload path and the upgrade info JSON from the
 * launching intent, so those fields are null until it has run. Subclasses supply callClient,
 * runtimeExit and the loading view hooks.
 */
package com.jalmezo.pirate.force;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dh.DHSDKHelper;
import com.dh.IDHSDKCallback;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;

/**
 * 游戏运行时基类：游戏调用SDK（callSdk*），SDK结果经callClient回调游戏
 */
public abstract class RuntimeActivity extends BaseActivity implements IDHSDKCallback {
    /**
     * Parsed from the intent in onCreate. When the extra is missing or empty, it comes from
     * IConstants.DEFAULT_UPGRADE_INFO instead.
     */
    protected UpgradeInfo upgradeInfo;
    protected String preloadPath;
    //游戏是否已加载（首次gameDoLogin）
    protected boolean gameLoaded = false;
    protected ImageView launchScreenImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preloadPath = getIntent().getStringExtra("preloadPath");
        String json = getIntent().getStringExtra("upgradeInfo");
        // isEmpty covers both a missing extra (null) and an empty string.
        if (TextUtils.isEmpty(json)) {
            json = IConstants.DEFAULT_UPGRADE_INFO;
        }
        upgradeInfo = DHJsonUtils.fromJson(json, UpgradeInfo.class);
    }

    /**
     * 回调游戏
     */
    protected abstract void callClient(String eventName, String param);

    protected abstract void runtimeExit();

    protected abstract void showLoadingView();

    protected abstract void hideLoadingView();

    /**
     * login, link, logout and showFaqs ignore their data argument; only report, pay, share and
     * invite pass it to the SDK.
     */
    protected void callSdkLogin(String data) {
        DHSDKHelper.getInstance().login(this);
    }

    protected void callSdkLink(String data) {
        DHSDKHelper.getInstance().bindAccount(this);
    }

    protected void callSdkReport(String data) {
        DHSDKHelper.getInstance().report(this, data);
    }

    protected void callSdkPay(String data) {
        DHSDKHelper.getInstance().pay(this, data);
    }

    protected void callSdkLogout(String data) {
        DHSDKHelper.getInstance().logout(this);
    }

    protected void callSdkToast(final String data) {
        // Posted to the UI thread so the toast still shows when the game calls from another
        // thread; the alert below does the same.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DHUIHelper.ShowToast(RuntimeActivity.this, data);
            }
        });
    }

    protected void callSdkShare(String data) {
        DHSDKHelper.getInstance().share(this, data);
    }

    protected void callSdkInvite(String data) {
        DHSDKHelper.getInstance().invite(this, data);
    }

    protected void callSdkShowFaqs(String data) {
        DHSDKHelper.getInstance().showFaqs(this);
    }

    protected void callSdkAlert(final String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The OK button has no listener, so pressing it only dismisses the dialog.
                new AlertDialog.Builder(RuntimeActivity.this)
                        .setMessage(data)
                        .setPositiveButton("OK", null)
                        .show();
            }
        });
    }

    /**
     * SDK结果回调
     */
    @Override
    public void onDHSDKResult(int requestCode, int resultCode, String data) {
        debugLog("onDHSDKResult:" + requestCode + "," + resultCode + "," + data);
        // success is checked only for login and pay. Bind, logout, share and invite results reach
        // the game whatever the result code is.
        boolean success = resultCode == IDHSDKCallback.RESULT_SUCCESS;
        // A request code not listed here matches no case and is dropped without any callback.
        switch (requestCode) {
            case IDHSDKCallback.REQUEST_LOGIN:
                if (success) {
                    callClient("loginCallback", data);
                }
                break;
            case IDHSDKCallback.REQUEST_BIND:
                callClient("bindCallback", data);
                break;
            case IDHSDKCallback.REQUEST_LOGOUT:
                callClient("logoutCallback", data);
                break;
            case IDHSDKCallback.REQUEST_SHARE:
                callClient("shareCallback", data);
                break;
            case IDHSDKCallback.REQUEST_INVITE:
                callClient("inviteCallback", data);
                break;
            case IDHSDKCallback.REQUEST_PAY:
                //只回调支付成功
                if (success) {
                    callClient("payCallback", data);
                }
                break;
            case IDHSDKCallback.REQUEST_EXIT:
                runtimeExit();
                break;
            case IDHSDKCallback.REQUEST_RELOAD:
                //游戏内重启
                restartApp();
                break;
        }
    }
}
