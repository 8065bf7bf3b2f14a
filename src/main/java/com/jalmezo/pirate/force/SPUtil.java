/*
 * Keeps one UpgradeInfo as JSON under a single key in the app-private "game_upgrade" preferences.
 * Saving replaces the earlier record, and apply writes it asynchronously. Reading returns null
 * when nothing was ever saved.
 */
package com.jalmezo.pirate.force;

import android.content.Context;
import android.content.SharedPreferences;

import com.dh.framework.utils.DHJsonUtils;

/**
 * 本地存储已预加载游戏的更新信息（JSON）
 */
public class SPUtil {
    private static final String SP_NAME = "game_upgrade";
    private static final String KEY_UPGRADE_INFO = "upgradeInfo";

    private static SharedPreferences getSP(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void saveUpgradeInfo(Context context, UpgradeInfo upgradeInfo) {
        getSP(context).edit().putString(KEY_UPGRADE_INFO, DHJsonUtils.toJson(upgradeInfo)).apply();
    }

    public static UpgradeInfo getUpgradeInfo(Context context) {
        String json = getSP(context).getString(KEY_UPGRADE_INFO, null);
        // Null only when the key was never written; isContainUpgradeInfo asks the same thing
        // without parsing.
        return json == null ? null : DHJsonUtils.fromJson(json, UpgradeInfo.class);
    }

    public static boolean isContainUpgradeInfo(Context context) {
        return getSP(context).contains(KEY_UPGRADE_INFO);
    }
}
