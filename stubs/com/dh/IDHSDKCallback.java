/*
 * Stand-in for the publisher SDK's result callback (see DHSDKHelper). The SDK answers each request
 * with its request code, a result code and the result's data.
 */
package com.dh;

public interface IDHSDKCallback {
    int REQUEST_INIT = 1;
    int REQUEST_LOGIN = 2;
    int REQUEST_LOGOUT = 3;
    int REQUEST_PAY = 4;
    int REQUEST_BIND = 5;
    int REQUEST_SHARE = 6;
    int REQUEST_INVITE = 7;
    int REQUEST_EXIT = 8;
    //the SDK asks the game to reload
    int REQUEST_RELOAD = 9;

    int RESULT_SUCCESS = 0;
    int RESULT_FAIL = 1;

    void onDHSDKResult(int requestCode, int resultCode, String data);
}
