/*
 * Runs the HTML5 build of the game in a WebView; this is the activity MainActivity falls back to.
 * onCreate tags the game URL with "?isol=1", initializes the SDK, and prepares the WebView and a
 * Sonic session for that URL. It loads through the session when one exists and directly otherwise.
 * The page calls callNative with a JSON string holding action and data, which is dispatched to the
 * inherited callSdk methods. SDK results reach callClient, are mapped to numeric IRCActionEnum
 * codes, turned into JSON with Gson, escaped, and passed to the page's global clientToJs function
 * on the UI thread. Once a page finishes loading, screen on, off and unlock events are sent the
 * same way.
 */
package com.jalmezo.pirate.force;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dh.DHSDKHelper;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.google.gson.Gson;
import com.tencent.sonic.sdk.SonicConfig;
import com.tencent.sonic.sdk.SonicEngine;
import com.tencent.sonic.sdk.SonicSession;
import com.tencent.sonic.sdk.SonicSessionConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class OLRuntimeActivity extends RuntimeActivity {
    private SonicSession sonicSession;
    private SonicSessionClientImpl sonicSessionClient;
    private WebView webView;

    private TextView loadingTxt;

    private ScreenListener screenListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        debugLog("OLRuntimeActivity onCreate");
        super.onCreate(savedInstanceState);

        // 开启硬件加速
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        // The session and the direct loadUrl both use this modified URL, so the page can tell it
        // is running in this activity from the isol parameter.
        upgradeInfo.setGameurl(upgradeInfo.getGameurl() + "?isol=1");

        setContentView(R.layout.activity_olruntime);

        launchScreenImageView = findViewById(R.id.launchImg);
        loadingTxt = findViewById(R.id.loadingTip);

        //sdk照做
        DHSDKHelper.getInstance().init(this, this);

        //Bug无法获取焦点的时候弹出软键盘
        AndroidBug5497Workaround.assistActivity(this);

        // Must come before loadGame, which needs the webView and sonicSessionClient fields set
        // here.
        initGameRuntime();

        loadGame();
    }

    private void initGameRuntime() {
        // Init for SonicSdk
        if (!SonicEngine.isGetInstanceAllowed()) {
            SonicEngine.createInstance(new SonicRuntimeImpl(getApplication()), new SonicConfig.Builder().build());
        }

        // Create the session instance
        SonicSessionConfig.Builder sessionConfigBuilder = new SonicSessionConfig.Builder();
        sessionConfigBuilder.setSupportLocalServer(true);
        // createSession can return null. In that case loadGame falls back to a plain loadUrl and
        // both request interceptors return null.
        sonicSession = SonicEngine.getInstance().createSession(upgradeInfo.getGameurl(), sessionConfigBuilder.build());
        if (null != sonicSession) {
            sonicSessionClient = new SonicSessionClientImpl();
            sonicSession.bindClient(sonicSessionClient);
        }

        webView = findViewById(R.id.webview);

        //重写一些方法
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                debugLog("onPageFinished:" + url);
                if (null != sonicSession) {
                    sonicSession.getSessionClient().pageFinish(url);
                }

                // onPageFinished can fire more than once. Any earlier listener is unregistered
                // first, so only one screen listener is registered at a time.
                addScreenListener();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Forwards the URL to the String overload below, so both API paths share one
                // session lookup.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (null != sonicSession) {
                    // A null result from here or below lets the WebView fetch the resource over
                    // the network as usual.
                    return (WebResourceResponse) sonicSession.getSessionClient().requestResource(url);
                }
                return null;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                debugLog("onJSAlert:" + message);
                // Shows the page's alert text in the SDK's connection-failed dialog instead of the
                // WebView's default one. Confirming at once and returning true releases the
                // script's blocked alert call.
                DHUIHelper.showConnectionFailed(OLRuntimeActivity.this, message);
                result.confirm();
                return true;
            }
        });

        //启用支持javascript
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);

        //注入JS
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.addJavascriptInterface(this, "JsToDHClient");
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);

        //自适应屏幕
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        settings.setSupportZoom(false);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    private void loadGame() {
        // With a session, binding the view and calling clientReady lets the session supply the
        // page. Without one, the URL is loaded directly.
        if (null != sonicSessionClient) {
            sonicSessionClient.bindWebView(webView);
            sonicSessionClient.clientReady();
        } else { // default mode
            webView.loadUrl(upgradeInfo.getGameurl());
        }
    }

    /**
     * 监听屏幕状态并通知JS
     */
    private void addScreenListener() {
        if (screenListener != null) {
            screenListener.unregisterListener();
        }
        screenListener = new ScreenListener(this);
        screenListener.begin(new ScreenListener.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                clientToJs(IRCActionEnum.ACTION_SCREEN_ON);
            }

            @Override
            public void onScreenOff() {
                clientToJs(IRCActionEnum.ACTION_SCREEN_OFF);
            }

            @Override
            public void onUserPresent() {
                clientToJs(IRCActionEnum.ACTION_SCREEN_PRESENT);
            }
        });
    }

    /**
     * The WebView calls this on its own background thread, which is why hideLoadingView posts to
     * the UI thread. Empty input, unparsable JSON and unknown actions are ignored; a missing
     * action key gives "" and matches no case. For example, {"action":"gameDoPay","data":"x"}
     * leads to callSdkPay("x").
     */
    @JavascriptInterface
    public void callNative(String s) {
        debugLog("JsToDHClient:callNative:");
        if (!TextUtils.isEmpty(s)) {
            JSONObject jo = DHJsonUtils.fromJson(s);
            if (jo != null) {
                String action = jo.optString("action");
                String data = jo.optString("data");

                debugLog("action:" + action + ",data:" + data);
                switch (action) {
                    case "gameDoLogin":
                        if(!gameLoaded) {
                            hideLoadingView();
                        }
                        gameLoaded = true;
                        callSdkLogin(data);
                        break;
                    case "gameReport":
                        callSdkReport(data);
                        break;
                    case "gameDoPay":
                        callSdkPay(data);
                        break;
                    case "gameLogout":
                        callSdkLogout(data);
                        break;
                    case "doToast":
                        callSdkToast(data);
                        break;
                    case "gameDoShare":
                        callSdkShare(data);
                        break;
                    case "gameDoInvite":
                        callSdkInvite(data);
                        break;
                    case "gameDoShowFaqs":
                        callSdkShowFaqs(data);
                        break;
                    case "doAlert":
                        callSdkAlert(data);
                        break;
                    case "gameDoBind":
                        callSdkLink(data);
                        break;
                }
            }
        }
    }

    /**
     * Sends an action with empty data, for example the screen events with code 9, 10 or 11.
     */
    private void clientToJs(int action) {
        clientToJs(action, "");
    }

    /**
     * For example, action 3 with data "abc" becomes {"action":3,"data":"abc"}, though HashMap does
     * not fix the key order. The HashMap overload below nests the map as a JSON object instead of
     * a string.
     */
    private void clientToJs(int action, String data) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("action", action);
        result.put("data", data);

        clientToJs(toJsString(new Gson().toJson(result)));
    }

    private void clientToJs(int action, HashMap data) {
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("action", action);
        result.put("data", data);

        clientToJs(toJsString(new Gson().toJson(result)));
    }

    private void clientToJs(String jo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The escaped JSON goes inside a double-quoted JavaScript string literal, so the
                // page's clientToJs receives a string and must parse it itself.
                String js = "clientToJs(\"" + jo + "\")";
                debugLog(js);

                // evaluateJavascript exists from KitKat on, and its result is ignored. Older
                // devices run the same call as a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {

                        }
                    });
                } else {
                    webView.loadUrl("javascript:" + js);
                }
            }
        });
    }

    private static String toJsString(String s) {
        if (s == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder(1024);
        int length = s.length();
        for (int i = 0; i < length; i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\b':
                    sb.append("\\b");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\f':
                    sb.append("\\f");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '/':
                case '\\':
                case '"':
                    sb.append('\\');
                    sb.append(c);
                    break;
                default:
                    if (c <= 0x1F) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
                    break;
            }
        }

        return sb.toString();
    }

    @Override
    protected void callClient(String eventName, String param) {
        //重写RuntimeActivity的方法
        switch (eventName) {
            case "loginCallback"://登录回调
                clientToJs(IRCActionEnum.ACTION_LOGIN_SUCCESS, param);
                break;
            case "bindCallback"://绑定回调
                clientToJs(IRCActionEnum.ACTION_BIND_ACCOUNT, param);
                break;
            case "logoutCallback"://切换帐号回调
                clientToJs(IRCActionEnum.ACTION_ACCOUNT_SWITCH, param);
                break;
            case "shareCallback"://分享回调
                clientToJs(IRCActionEnum.ACTION_SHARE, param);
                break;
            case "inviteCallback"://邀请回调
                clientToJs(IRCActionEnum.ACTION_INVITE, param);
                break;
            case "payCallback"://支付回调
                clientToJs(IRCActionEnum.ACTION_PAY_SUCCESS, param);
                break;
        }
    }

    /**
     * 退出游戏
     */
    @Override
    protected void runtimeExit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The session is destroyed and the field nulled, and the screen listener is unregistered
        // so it does not outlive the activity.
        if (null != sonicSession) {
            sonicSession.destroy();
            sonicSession = null;
        }

        if (screenListener != null) {
            screenListener.unregisterListener();
        }

        //sdk照做
        DHSDKHelper.getInstance().onDestroy(this);
    }

    @Override
    protected void showLoadingView() {
        // Both views come from the inflated layout and are only shown or hidden, never removed.
        // So, unlike in MainActivity, these methods can run any number of times.
        launchScreenImageView.setVisibility(View.VISIBLE);
        loadingTxt.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingTxt.setVisibility(View.GONE);
                launchScreenImageView.setVisibility(View.GONE);
            }
        });
    }
}
