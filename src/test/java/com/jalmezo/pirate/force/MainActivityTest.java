/*
 * Checks how MainActivity picks a runtime and how it bridges the Egret runtime to the SDK, under
 * Robolectric. start can report GL ES 2.0, then launches MainActivity with a preload path and an
 * upgrade-info JSON built from INFO. It drains the main looper so that work posted during setup
 * has run before any assert. runtime reads the private nativeAndroid field by reflection, so cases
 * can send game messages and read what the game got back. The cases cover falling back to
 * OLRuntimeActivity, passing the preload path, and dispatching every game message.
 */
package com.jalmezo.pirate.force;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Two %s slots filled by String.format in start: gameUrl first, then runtime.
     */
    private static final String INFO = "{\"gameUrl\":\"%s\",\"runtime\":\"%s\"}";

    private static MainActivity start(boolean gl, String runtime, String gameUrl) {
        // When gl is false, the device configuration keeps Robolectric's default, which is what
        // the no-GL fallback case relies on.
        if (gl) {
            ConfigurationInfo config = new ConfigurationInfo();
            config.reqGlEsVersion = 0x20000;
            Context app = RuntimeEnvironment.getApplication();
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(config);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("preloadPath", "/data/games/")
                .putExtra("upgradeInfo", String.format(INFO, gameUrl, runtime));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Tied to the private field name in MainActivity; renaming that field makes these cases fail
     * with NoSuchFieldException.
     */
    private static EgretNativeAndroid runtime(MainActivity activity) throws Exception {
        Field field = MainActivity.class.getDeclaredField("nativeAndroid");
        field.setAccessible(true);
        return (EgretNativeAndroid) field.get(activity);
    }

    /**
     * The next activity must be OLRuntimeActivity carrying the same preload path and game URL, and
     * MainActivity must finish itself. The URL is checked with contains, so other fields in the
     * forwarded JSON do not matter.
     */
    private static void assertFallsBackToTheWebViewRuntime(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OLRuntimeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/data/games/", next.getStringExtra("preloadPath"));
        assertTrue(next.getStringExtra("upgradeInfo").contains("\"gameUrl\":\"http://127.0.0.1/g/index.html\""));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutGlEs2GoesToTheWebViewRuntime() {
        assertFallsBackToTheWebViewRuntime(start(false, "hybrid", "http://127.0.0.1/g/index.html"));
    }

    @Test
    public void failedInitializeShowsAToastAndGoesToTheWebViewRuntime() {
        // The empty gameUrl is the input that makes initialization fail here. This case checks the
        // class directly because the shared helper expects the fixed game URL.
        MainActivity activity = start(true, "hybrid", "");
        assertEquals("Switching the game running mode for your device.", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(OLRuntimeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void preloadPathGoesToTheRuntimeInLocalModeOnly() throws Exception {
        // local mode hands the preload path to the runtime config; hybrid leaves it null.
        assertEquals("/data/games/", runtime(start(true, "local", "http://127.0.0.1/g/index.html")).config.preloadPath);
        assertNull(runtime(start(true, "hybrid", "http://127.0.0.1/g/index.html")).config.preloadPath);
    }

    @Test
    public void gameMessagesReachTheSdkAndTheFirstLoginRemovesTheSplash() throws Exception {
        MainActivity activity = start(true, "hybrid", "http://127.0.0.1/g/index.html");
        EgretNativeAndroid runtime = runtime(activity);
        FrameLayout root = runtime.getRootFrameLayout();
        // The runtime's root layout must become the first child of the content frame, with the
        // splash ImageView on top as its last child.
        assertEquals(root, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(root.getChildAt(root.getChildCount() - 1) instanceof ImageView);

        int views = root.getChildCount();
        // The first gameDoLogin must remove the splash, dropping the child count by one. The idle
        // is needed before the count is checked.
        runtime.callFromGame("gameDoLogin", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(views - 1, root.getChildCount());
        // The second login and the messages after it must remove no further view, so the count
        // stays at views - 1 below.
        runtime.callFromGame("gameDoLogin", "");
        runtime.callFromGame("gameDoBind", "");
        runtime.callFromGame("gameLogout", "");
        runtime.callFromGame("gameDoShare", "s");
        runtime.callFromGame("gameDoInvite", "i");
        runtime.callFromGame("gameDoPay", "order-1");
        runtime.callFromGame("doToast", "hello");
        runtime.callFromGame("gameReport", "role-1");
        runtime.callFromGame("gameDoShowFaqs", "");
        runtime.callFromGame("doAlert", "careful");
        // The toast and alert are shown through the main thread, so the looper is drained before
        // reading them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("careful", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(views - 1, root.getChildCount());
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // gameReceived holds "name:data" lines. The first login answers with a guest userId JSON,
        // and only the two logins, bind, logout, share and invite produce lines, in that order.
        // Pay, report, FAQ, toast and alert add none here.
        String received = String.join("\n", runtime.gameReceived);
        assertTrue(received, received.matches("loginCallback:\\{\"userId\":\"guest-.*\"}\n"
                + "loginCallback:.*\nbindCallback:\nlogoutCallback:\nshareCallback:s\ninviteCallback:i"));
    }
}
