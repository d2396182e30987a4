/*
 * Stand-in for the OPPO game-center SDK (nearme), a sign-in service that no registry serves: only
 * the members that the app calls. doLogin shows a plain sign-in prompt; signing in answers
 * onSuccess with a new token, cancelling answers onFailure with a message and a code.
 */
package com.nearme.game.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.nearme.game.sdk.callback.ApiCallback;

import java.util.UUID;

public class GameCenterSDK {
    private static final String TAG = "GameCenterSDK";
    private static final int CODE_LOGIN_CANCELLED = 1;
    private static GameCenterSDK instance;

    public static void init(String appSecret, Context context) {
        instance = new GameCenterSDK();
        Log.d(TAG, "init appSecret=" + appSecret);
    }

    public static GameCenterSDK getInstance() {
        return instance;
    }

    public void doLogin(Activity activity, ApiCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("OPPO 账号登录")
                .setPositiveButton("登录", (dialog, which) -> callback.onSuccess(UUID.randomUUID().toString()))
                .setNegativeButton("取消", (dialog, which) -> callback.onFailure("登录已取消", CODE_LOGIN_CANCELLED))
                .setCancelable(false)
                .show();
    }
}
