package com.jalmezo.pirate.force;

/**
 * 系统常量
 */
public interface IConstants {
    //升级接口
    String UPGRADE_LINK = "https://api.game.example/version.php";

    //默认升级信息
    String DEFAULT_UPGRADE_INFO = "{\"gameVer\":\"1.0.0\",\"gameCode\":\"https://static.game.example/upgrade/1.0.0.zip\",\"gameUrl\":\"https://static.game.example/index.html\",\"runtime\":\"hybrid\",\"apkVerCode\":1,\"apkForceUpdate\":1,\"apkUpdateMode\":\"openappdetail\",\"apkUpdateUrl\":\"com.oversea.pirate.force\",\"apkUpdateContent\":\"\"}";
}
