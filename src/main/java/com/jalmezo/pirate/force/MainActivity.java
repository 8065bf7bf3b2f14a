/*
 * Runs the game inside the Egret native runtime. onCreate checks for OpenGL ES 2.0, configures the
 * runtime, and registers the names the game script can call. It then initializes the runtime with
 * the game URL, takes its root layout as the content view, initializes the SDK and lays a splash
 * image over the game. If the GL check fails or initialization returns false, gotoPlayGame hands
 * over to the WebView-based OLRuntimeActivity and finishes this one. Game requests arrive through
 * the named interfaces and go to the inherited callSdk methods; replies go back to the game
 * through callClient.
 */
package com.jalmezo.pirate.force;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.dh.DHSDKHelper;
import com.dh.framework.utils.DHJsonUtils;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;

public class MainActivity extends RuntimeActivity {
    private EgretNativeAndroid nativeAndroid;
    private FrameLayout rootLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("MainActivity onCreate");
        // Must run before setContentView below, because the base class requests the no-title
        // window feature.
        super.onCreate(savedInstanceState);

        nativeAndroid = new EgretNativeAndroid(this);

        // On failure nothing else in onCreate runs: no SDK init, no content view. The activity
        // only starts the fallback and finishes.
        if (!nativeAndroid.checkGlEsVersion()) {
            errorLog("This device does not support OpenGL ES 2.0.");
            gotoPlayGame();
            return;
        }

        // Game Runtime配置项
        if (upgradeInfo.getRuntime().equals(IRuntime.RT_LOCAL)
                && !TextUtils.isEmpty(preloadPath)) {
            nativeAndroid.config.preloadPath = preloadPath;
            debugLog("nativeAndroid.config.preloadPath is setted");
        }
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;

        // 设置加载超时时间，0代表不设置超时时间
        nativeAndroid.config.loadingTimeout = 0;

        // The handlers are registered before initialize, so they are in place before the runtime
        // starts loading the game.
        setExternalInterfaces();

        // A false return means the device can't run the native runtime. The user sees a toast and
        // gets the same WebView fallback as the GL check failure.
        if (!nativeAndroid.initialize(upgradeInfo.getGameurl())) {
            errorLog("Initialize game runtime failed");
            Toast.makeText(this, "Switching the game running mode for your device.",
                    Toast.LENGTH_LONG).show();

            gotoPlayGame();
            return;
        }

        // rootLayout is cached because showLoadingView and hideLoadingView add and remove the
        // splash on it. showLoadingView must therefore run only after this assignment.
        setContentView(nativeAndroid.getRootFrameLayout());
        rootLayout = nativeAndroid.getRootFrameLayout();

        //sdk照做
        DHSDKHelper.getInstance().init(this,this);

        // The splash overlay stays until the game's first gameDoLogin call hides it.
        showLoadingView();
    }

    /**
     * Posts to the UI thread so it works from any caller. It passes preloadPath and upgradeInfo
     * (as a JSON string) to the fallback activity. The zero transition makes the switch
     * unanimated, and finish removes this activity from the back stack.
     */
    private void gotoPlayGame() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //装载兜底HTML5游戏
                Intent intent = new Intent(MainActivity.this, OLRuntimeActivity.class);
                intent.putExtra("preloadPath", preloadPath);
                intent.putExtra("upgradeInfo", DHJsonUtils.toJson(upgradeInfo));
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }

    /**
     * 回调JS
     * @param eventName 事件名称
     * @param param 参数
     */
    @Override
    protected void callClient(String eventName, String param) {
        // The event name must match a handler the game registered under that name. param is passed
        // through as a plain string.
        nativeAndroid.callExternalInterface(eventName, param);
        debugLog("callClient:" + eventName);
    }

    /**
     * 退出游戏
     */
    @Override
    protected void runtimeExit() {
        finish();
    }

    @Override
    protected void onPause() {
        debugLog("onPause");
        super.onPause();
        // The null check guards against a lifecycle call arriving before nativeAndroid is
        // assigned.
        if (nativeAndroid != null) {
            nativeAndroid.pause();
        }
    }

    @Override
    protected void onResume() {
        debugLog("onResume");
        super.onResume();
        if (nativeAndroid != null) {
            nativeAndroid.resume();
        }
    }

    @Override
    protected void onDestroy() {
        debugLog("onDestroy");
        super.onDestroy();
        if (nativeAndroid != null) {
            nativeAndroid.exitGame();
        }
        //sdk照做
        DHSDKHelper.getInstance().onDestroy(this);
    }

    private void setExternalInterfaces() {
        nativeAndroid.setExternalInterface("gameDoLogin", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoLogin: " + message);

                // Only the first gameDoLogin hides the splash. hideLoadingView nulls
                // launchScreenImageView, so it must run at most once, and gameLoaded stays true
                // for every later login.
                if(!gameLoaded) {
                    hideLoadingView();
                }
                gameLoaded = true;
                callSdkLogin(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoBind", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoBind: " + message);
                callSdkLink(message);
            }
        });

        nativeAndroid.setExternalInterface("gameReport", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameReport: " + message);
                callSdkReport(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoPay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoPay: " + message);
                callSdkPay(message);
            }
        });

        nativeAndroid.setExternalInterface("gameLogout", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameLogout: " + message);
                callSdkLogout(message);
            }
        });

        nativeAndroid.setExternalInterface("doToast", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: doToast: " + message);
                callSdkToast(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoShare",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoShare: " + message);
                callSdkShare(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoInvite",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoInvite: " + message);
                callSdkInvite(message);
            }
        });

        nativeAndroid.setExternalInterface("gameDoShowFaqs",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: gameDoShowFaqs: " + message);
                callSdkShowFaqs(message);
            }
        });

        nativeAndroid.setExternalInterface("doAlert",new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                debugLog("Native get message: doAlert: " + message);

                callSdkAlert(message);
            }
        });
    }

    @Override
    protected void showLoadingView() {
        // FIT_XY stretches the splash to the full screen, ignoring its aspect ratio. Because it is
        // added last to the runtime's root layout, it draws on top of the game view.
        launchScreenImageView = new ImageView(this);
        launchScreenImageView.setScaleType(ImageView.ScaleType.FIT_XY);

        launchScreenImageView.setImageDrawable(getResources().getDrawable(R.drawable.splash));

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.
                LayoutParams.MATCH_PARENT);
        rootLayout.addView(launchScreenImageView, params);
    }

    @Override
    protected void hideLoadingView() {
        // The work is posted to the UI thread because views may only be changed there, whichever
        // thread the game's callback arrives on.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rootLayout.removeView(launchScreenImageView);
                Drawable bd = launchScreenImageView.getDrawable();
                launchScreenImageView.setImageDrawable(null);
                // Clearing the drawable's callback drops its reference back to the view. Nulling
                // the field then lets the image be freed.
                bd.setCallback(null);
                launchScreenImageView = null;
            }
        });
    }
}
