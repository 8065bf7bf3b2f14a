/*
 * Stand-in for Sonic's session settings.
 */
package com.tencent.sonic.sdk;

public class SonicSessionConfig {
    boolean supportLocalServer;

    /**
     * Unlike Sonic's builder, this one sets only supportLocalServer.
     */
    public static class Builder {
        private final SonicSessionConfig config = new SonicSessionConfig();

        public Builder setSupportLocalServer(boolean supportLocalServer) {
            config.supportLocalServer = supportLocalServer;
            return this;
        }

        public SonicSessionConfig build() {
            return config;
        }
    }
}
