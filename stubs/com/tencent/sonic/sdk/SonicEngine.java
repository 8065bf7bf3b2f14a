/*
 * Stand-in for Sonic's engine: one instance, which makes a session for a URL.
 */
package com.tencent.sonic.sdk;

public class SonicEngine {
    private static SonicEngine instance;

    public static synchronized boolean isGetInstanceAllowed() {
        return instance != null;
    }

    public static synchronized SonicEngine createInstance(SonicRuntime runtime, SonicConfig config) {
        if (instance == null) {
            instance = new SonicEngine();
        }
        return instance;
    }

    public static synchronized SonicEngine getInstance() {
        if (instance == null) {
            throw new IllegalStateException("SonicEngine.createInstance was not called");
        }
        return instance;
    }

    /**
     * Ignores config and always returns a new session, unlike Sonic, which may return null.
     */
    public SonicSession createSession(String url, SonicSessionConfig config) {
        return new SonicSession(url);
    }
}
