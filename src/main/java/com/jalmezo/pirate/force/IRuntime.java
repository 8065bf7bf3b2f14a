package com.jalmezo.pirate.force;

/**
 * Runtime Type
 */
public interface IRuntime {
    //本地（主包）
    String RT_LOCAL = "local";
    //在线
    String RT_ONLINE = "online";
    //混合模式（本地和在线）
    String RT_HYBRID = "hybrid";

    //ApkUpgradeMode
    //DownloadApk
    String UM_DOWNLOAD_APK = "downloadapk";
    //Open Url
    String UM_OPEN_URL = "openurl";
    //Open App Detail
    String UM_OPEN_APP_DETAIL = "openappdetail";
}
