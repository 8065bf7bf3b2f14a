/*
 * Holds the upgrade response parsed by Gson: game version and resource locations, the runtime
 * mode, and APK update settings. It is also stored locally and sent to the next activity as JSON.
 */
package com.jalmezo.pirate.force;

import com.google.gson.annotations.SerializedName;

public class UpgradeInfo {
    /**
     * 游戏版本号
     */
    @SerializedName("gameVer")
    private String gamever;
    /**
     * 游戏资源包下载地址
     */
    @SerializedName("gameCode")
    private String gamecode;
    /**
     * 游戏地址
     */
    @SerializedName("gameUrl")
    private String gameurl;
    /**
     * 运行时环境
     * online | hybrid | 其他值为离线
     */
    private String runtime;

    /**
     * Update dialog appears when this exceeds the installed versionCode.
     */
    private int apkVerCode;
    /**
     * 1 makes the update dialog non-dismissable; 0 adds a CANCEL option.
     */
    private int apkForceUpdate;
    /**
     * Picks the app-detail page, browser URL or APK download.
     */
    private String apkUpdateMode;
    /**
     * A store app id or a URL, depending on the mode.
     */
    private String apkUpdateUrl;
    /**
     * A fixed message is shown instead when this is empty.
     */
    private String apkUpdateContent;

    public String getGamever() {
        return gamever;
    }

    public void setGamever(String gamever) {
        this.gamever = gamever;
    }

    public String getGamecode() {
        return gamecode;
    }

    public void setGamecode(String gamecode) {
        this.gamecode = gamecode;
    }

    public String getGameurl() {
        return gameurl;
    }

    public void setGameurl(String gameurl) {
        this.gameurl = gameurl;
    }

    public String getRuntime() {
        return runtime;
    }

    public void setRuntime(String runtime) {
        this.runtime = runtime;
    }

    public int getApkVerCode() {
        return apkVerCode;
    }

    public void setApkVerCode(int apkVerCode) {
        this.apkVerCode = apkVerCode;
    }

    public int getApkForceUpdate() {
        return apkForceUpdate;
    }

    public void setApkForceUpdate(int apkForceUpdate) {
        this.apkForceUpdate = apkForceUpdate;
    }

    public String getApkUpdateMode() {
        return apkUpdateMode;
    }

    public void setApkUpdateMode(String apkUpdateMode) {
        this.apkUpdateMode = apkUpdateMode;
    }

    public String getApkUpdateUrl() {
        return apkUpdateUrl;
    }

    public void setApkUpdateUrl(String apkUpdateUrl) {
        this.apkUpdateUrl = apkUpdateUrl;
    }

    public String getApkUpdateContent() {
        return apkUpdateContent;
    }

    public void setApkUpdateContent(String apkUpdateContent) {
        this.apkUpdateContent = apkUpdateContent;
    }
}
