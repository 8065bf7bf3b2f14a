/*
 * Stand-in for the Egret runtime's player interface: the callback through which the game's script
 * calls the app.
 */
package org.egret.runtime.launcherInterface;

public interface INativePlayer {
    interface INativeInterface {
        void callback(String message);
    }
}
