/*
 * Stand-in for Sonic, a web page speed-up framework, which can't be had here: the app's runtime
 * environment for the engine.
 */
package com.tencent.sonic.sdk;

import android.content.Context;

public abstract class SonicRuntime {
    protected final Context context;

    public SonicRuntime(Context context) {
        this.context = context;
    }
}
