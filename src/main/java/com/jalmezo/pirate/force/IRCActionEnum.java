package com.jalmezo.pirate.force;

/**
 * RC动作定义
 */
public interface IRCActionEnum {
    //SDK初始化成功
    int ACTION_INIT_SUCCESS = 1;
    //SDK初始化失败
    int ACTION_INIT_FAIL = 2;
    //登录成功
    int ACTION_LOGIN_SUCCESS = 3;
    //登录失败
    int ACTION_LOGIN_FAIL = 4;
    //切换账号
    int ACTION_ACCOUNT_SWITCH = 5;
    //游戏内重启
    int ACTION_GAME_RELOAD = 6;
    //支付成功
    int ACTION_PAY_SUCCESS = 7;
    //支付失败
    int ACTION_PAY_FAIL = 8;
    //屏幕点亮
    int ACTION_SCREEN_ON = 9;
    //屏幕熄灭
    int ACTION_SCREEN_OFF = 10;
    //屏幕解锁
    int ACTION_SCREEN_PRESENT = 11;
    //分享
    int ACTION_SHARE = 12;
    //邀请
    int ACTION_INVITE = 13;
    //账号绑定回调
    int ACTION_BIND_ACCOUNT = 14;
}
