/*
 * Stand-in for Sonic's session client, the bridge between a session and the app's WebView. It has
 * no cached resources: requestResource answers null and pageFinish does nothing.
 */
package com.tencent.sonic.sdk;

import android.os.Bundle;

public abstract class SonicSessionClient {
    private SonicSession session;

    void bindSession(SonicSession session) {
        this.session = session;
    }

    public SonicSession getSession() {
        return session;
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public Object requestResource(String url) {
        return null;
    }

    public void pageFinish(String url) {
    }
}
