/*
 * Supplies the Sonic SDK with its runtime on the given Application, adding no behaviour beyond the
 * base class.
 */
package com.jalmezo.pirate.force;

import android.app.Application;

import com.tencent.sonic.sdk.SonicRuntime;

/**
 * Sonic运行环境
 */
public class SonicRuntimeImpl extends SonicRuntime {
    public SonicRuntimeImpl(Application application) {
        super(application);
    }
}
