/*
 * Checks OLRuntimeActivity, the WebView runtime, under Robolectric: page loading through Sonic,
 * the JavaScript bridge in both directions, screen events, SDK results and lifecycle forwarding.
 * setUp resets the SDK helper's paid flag, launches the activity with an online upgrade-info JSON,
 * and keeps the shadow of its WebView. callNative sends a bridge message the way the page does and
 * returns the JavaScript that came back. sdkLog joins what the SDK logged under the DHSDK tag, so
 * cases can check calls that send nothing to the page.
 */
package com.jalmezo.pirate.force;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.dh.DHSDKHelper;
import com.dh.IDHSDKCallback;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class OLRuntimeActivityTest {
    private ActivityController<OLRuntimeActivity> controller;
    private OLRuntimeActivity activity;
    private ShadowWebView webView;

    @Before
    public void setUp() {
        // The flag lives on the singleton, so it is reset here to stop an earlier case's
        // setPaid(true) from changing the payment case.
        DHSDKHelper.getInstance().setPaid(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OLRuntimeActivity.class)
                .putExtra("preloadPath", "/games/")
                .putExtra("upgradeInfo", "{\"gameUrl\":\"http://127.0.0.1/g/index.html\",\"runtime\":\"online\"}");
        controller = Robolectric.buildActivity(OLRuntimeActivity.class, intent).setup();
        activity = controller.get();
        webView = shadowOf((WebView) activity.findViewById(R.id.webview));
    }

    /** Calls the bridge as the page's script does and returns the JS that came back, if any. */
    private String callNative(String action, String data) {
        // The shadow keeps the last script evaluated, so an unchanged value means this call sent
        // nothing back and the method returns null. For example, a report after a login still sees
        // the login's script and yields null.
        String before = webView.getLastEvaluatedJavascript();
        // data goes into the JSON unescaped, so callers must not pass quotes or backslashes.
        activity.callNative("{\"action\":\"" + action + "\",\"data\":\"" + data + "\"}");
        shadowOf(Looper.getMainLooper()).idle();
        String after = webView.getLastEvaluatedJavascript();
        return after == null || after.equals(before) ? null : after;
    }

    private static String sdkLog() {
        return ShadowLog.getLogsForTag("DHSDK").stream().map(log -> log.msg).collect(Collectors.joining("\n"));
    }

    @Test
    public void loadsTheGameUrlWithIsolThroughSonic() {
        // The game URL must load with isol=1 appended, and the activity must be registered as the
        // JsToDHClient bridge with JavaScript enabled.
        assertEquals("http://127.0.0.1/g/index.html?isol=1", webView.getLastLoadedUrl());
        assertSame(activity, webView.getJavascriptInterface("JsToDHClient"));
        assertTrue(((WebView) activity.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void resourceRequestsGoThroughTheSonicSession() throws Exception {
        // Reads the private sonicSession and binds a client that answers requestResource with the
        // cached response for a.js only, and null for anything else.
        Field field = OLRuntimeActivity.class.getDeclaredField("sonicSession");
        field.setAccessible(true);
        WebResourceResponse cached = new WebResourceResponse("text/javascript", "UTF-8", null);
        ((SonicSession) field.get(activity)).bindClient(new SonicSessionClient() {
            @Override
            public void loadUrl(String url, Bundle extraData) {
            }

            @Override
            public Object requestResource(String url) {
                return "http://127.0.0.1/g/a.js".equals(url) ? cached : null;
            }
        });
        // The proxy returns the a.js Uri for any method, which covers the getUrl call made when
        // intercepting.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse("http://127.0.0.1/g/a.js"));
        // The WebViewClient must return the exact object the session supplied; the WebView
        // argument is null here.
        assertSame(cached, webView.getWebViewClient().shouldInterceptRequest(null, request));
    }

    @Test
    public void screenEventsReachThePageOnlyAfterItFinished() {
        // Before onPageFinished, a screen broadcast must evaluate no script.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webView.getLastEvaluatedJavascript());

        webView.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.webview), "u");
        // Each broadcast action is paired with the action code the page must receive in the
        // escaped JSON.
        String[][] events = {{Intent.ACTION_SCREEN_OFF, "10"}, {Intent.ACTION_SCREEN_ON, "9"},
                {Intent.ACTION_USER_PRESENT, "11"}};
        for (String[] event : events) {
            activity.sendBroadcast(new Intent(event[0]));
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(webView.getLastEvaluatedJavascript().contains("\\\"action\\\":" + event[1]));
        }
        // Destroying the activity must unregister exactly one receiver, the screen listener's.
        int receivers = shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size();
        controller.pause().stop().destroy();
        assertEquals(receivers - 1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().size());
    }

    @Test
    public void firstLoginHidesTheLoadingViews() {
        // The launch image stays visible until the first login.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launchImg).getVisibility());
        callNative("gameDoLogin", "");
        assertEquals(View.GONE, activity.findViewById(R.id.launchImg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingTip).getVisibility());
    }

    @Test
    public void gameMessagesReachTheSdkAndResultsComeBackEscaped() {
        String login = callNative("gameDoLogin", "");
        // Results come back as clientToJs("...") with the JSON escaped once inside a JavaScript
        // string. Login data is itself JSON, so its quotes are escaped twice, hence the triple
        // backslashes. The action codes checked are 3 for login, 14 bind, 5 logout, 12 share, 13
        // invite, and 7 pay below.
        assertTrue(login, login.startsWith("clientToJs(\"{") && login.contains("\\\"action\\\":3")
                && login.contains("\\\"data\\\":\\\"{\\\\\\\"userId\\\\\\\":\\\\\\\"guest-"));
        assertTrue(callNative("gameDoBind", "").contains("\\\"action\\\":14"));
        assertTrue(callNative("gameLogout", "").contains("\\\"action\\\":5"));
        assertTrue(callNative("gameDoShare", "s").contains("\\\"action\\\":12"));
        assertTrue(callNative("gameDoInvite", "i").contains("\\\"action\\\":13"));
        // Report and FAQ send nothing to the page; the SDK log is what proves they reached the
        // SDK.
        assertNull(callNative("gameReport", "role-1"));
        assertNull(callNative("gameDoShowFaqs", ""));
        assertTrue(sdkLog().contains("report:role-1"));
        assertTrue(sdkLog().contains("showFaqs:"));
        callNative("doToast", "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        callNative("doAlert", "careful");
        assertEquals("careful", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void onlyACompletedPaymentComesBack() {
        // While the SDK helper is unpaid, a payment sends nothing back. After setPaid(true), the
        // order id returns with action 7.
        assertNull(callNative("gameDoPay", "order-1"));
        DHSDKHelper.getInstance().setPaid(true);
        String paid = callNative("gameDoPay", "order-2");
        assertTrue(paid.contains("\\\"action\\\":7") && paid.contains("\\\"data\\\":\\\"order-2\\\""));
    }

    @Test
    public void unknownActionsAndBadJsonChangeNothing() {
        // An unknown action, malformed JSON and an empty string must send no script and must leave
        // the launch image visible.
        assertNull(callNative("gameFly", ""));
        activity.callNative("{not json");
        activity.callNative("");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(webView.getLastEvaluatedJavascript());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.launchImg).getVisibility());
    }

    @Test
    public void sdkExitFinishesAndReloadRestartsTheApp() {
        // A reload result must start SplashActivity in a new task and kill the process.
        // ShadowProcess only records the kill, so the case keeps running.
        activity.onDHSDKResult(IDHSDKCallback.REQUEST_RELOAD, IDHSDKCallback.RESULT_SUCCESS, "");
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Reload leaves the activity open; only the exit result finishes it.
        assertFalse(activity.isFinishing());
        activity.onDHSDKResult(IDHSDKCallback.REQUEST_EXIT, IDHSDKCallback.RESULT_SUCCESS, "");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        controller.pause().stop().destroy();
        // The SDK logs each lifecycle call as "call:OLRuntimeActivity", and all six calls must
        // appear once the controller has destroyed the activity.
        for (String call : new String[] {"onCreate", "onStart", "onResume", "onPause", "onStop", "onDestroy"}) {
            assertTrue(call, sdkLog().contains(call + ":OLRuntimeActivity"));
        }
    }
}
