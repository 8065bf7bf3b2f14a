/*
 * Stand-in for Sonic's engine settings; this plain stand-in has none.
 */
package com.tencent.sonic.sdk;

public class SonicConfig {
    public static class Builder {
        public SonicConfig build() {
            return new SonicConfig();
        }
    }
}
