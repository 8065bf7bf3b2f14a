/*
 * Lets a Sonic session load pages into a WebView. bindWebView has to come before the session calls
 * loadUrl, which ignores extraData and loads the URL directly. clientReady tells the session this
 * client can now receive its content.
 */
package com.jalmezo.pirate.force;

import android.os.Bundle;
import android.webkit.WebView;

import com.tencent.sonic.sdk.SonicSessionClient;

/**
 * Sonic会话客户端：会话就绪后通过它把页面载入WebView
 */
public class SonicSessionClientImpl extends SonicSessionClient {
    private WebView webView;

    public void bindWebView(WebView webView) {
        this.webView = webView;
    }

    public void clientReady() {
        getSession().onClientReady();
    }

    @Override
    public void loadUrl(String url, Bundle extraData) {
        // webView stays null until bindWebView, so a loadUrl before binding throws
        // NullPointerException.
        webView.loadUrl(url);
    }
}
