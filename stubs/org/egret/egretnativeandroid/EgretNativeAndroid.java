/*
 * Stand-in for the Egret native game runtime, an engine that renders the game with OpenGL ES and
 * can't be had here. It shows the game's URL in a WebView inside its root layout. Two seams let a
 * test play the game's script: callFromGame calls an interface that the app registered, and
 * gameReceived records what the app sent to the game.
 */
package org.egret.egretnativeandroid;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.FrameLayout;

import org.egret.runtime.launcherInterface.INativePlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EgretNativeAndroid {
    public final Config config = new Config();
    /** Seam: each call the app made to the game, as "name:message". */
    public final List<String> gameReceived = new ArrayList<>();
    private final Context context;
    private final Map<String, INativePlayer.INativeInterface> interfaces = new HashMap<>();
    private FrameLayout rootLayout;
    private WebView gameView;

    public static class Config {
        public String preloadPath;
        public boolean showFPS;
        public int fpsLogTime;
        public boolean disableNativeRender;
        public boolean clearCache;
        public long loadingTimeout;
    }

    public EgretNativeAndroid(Context context) {
        this.context = context;
    }

    public boolean checkGlEsVersion() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
    }

    public boolean initialize(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        gameView = new WebView(context);
        rootLayout = new FrameLayout(context);
        rootLayout.addView(gameView);
        gameView.loadUrl(url);
        return true;
    }

    public FrameLayout getRootFrameLayout() {
        return rootLayout;
    }

    public void setExternalInterface(String name, INativePlayer.INativeInterface nativeInterface) {
        interfaces.put(name, nativeInterface);
    }

    public void callExternalInterface(String name, String message) {
        gameReceived.add(name + ":" + message);
    }

    /** Seam: the game's script calls the interface that the app registered under this name. */
    public void callFromGame(String name, String message) {
        interfaces.get(name).callback(message);
    }

    public void pause() {
        if (gameView != null) {
            gameView.onPause();
        }
    }

    public void resume() {
        if (gameView != null) {
            gameView.onResume();
        }
    }

    public void exitGame() {
        if (gameView != null) {
            gameView.destroy();
            gameView = null;
        }
    }
}
