/*
 * Shows a logo screen that requires a game-center login before the game starts. onCreate goes
 * full-screen, initializes the game-center SDK with Constant.appsecret and starts a login right
 * away. A layer covering the screen answers any tap with a dialog that either retries the login or
 * exits the process. Only a successful login moves on, opening UnityPlayerActivity and finishing
 * this screen; a failed login does nothing until the user taps.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;

public class LoginActivity extends Activity {
    /**
     * Static reference set on every onCreate and used by the dialog, the login call and
     * goMainActivity. It points at the most recently created instance.
     */
    public static LoginActivity activity;
    public static boolean bFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.logo);
        // Cutout mode needs Android 9, hence the version check. Older versions keep the logo
        // layout without the full-screen flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Window window = getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // 适配刘海屏
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        Log.d("mineTest","初始化了前");
        GameCenterSDK.init(Constant.appsecret, this);
        Log.d("mineTest","初始化了后");
        doLogin();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 覆盖全屏的点击层，点击时提示登录
        RelativeLayout clickLayer = new RelativeLayout(activity);
        clickLayer.setLayoutParams(layoutParams);
        // Full-height window parameters let the click layer cover the logo, so a tap anywhere
        // reaches it.
        WindowManager.LayoutParams windowLayoutParams = new WindowManager.LayoutParams();
        windowLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowLayoutParams.gravity = ViewGroup.LayoutParams.WRAP_CONTENT;
        activity.addContentView(clickLayer, windowLayoutParams);
        clickLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        new AlertDialog.Builder(activity)
            .setTitle("进入游戏前请先登录账号")
            .setNegativeButton("取消并退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Finishing and then exiting the process ends the app outright rather than
                    // returning to an earlier screen.
                    activity.finish();
                    System.exit(0);
                }
            })
            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    activity.doLogin();
                }

            })
            .setCancelable(false).show();

    }

    private void doLogin() {

        // Runs against the static activity, which is this instance when called from onCreate.
        // onFailure ignores the error, leaving the user on this screen, where a tap offers a
        // retry.
        GameCenterSDK.getInstance().doLogin(activity, new ApiCallback() {
            @Override
            public void onSuccess(String s) {
                goMainActivity();
            }

            @Override
            public void onFailure(String s, int i) {
            }
        });

    }
    public void goMainActivity() {
        Intent intent = new Intent(activity, UnityPlayerActivity.class);
        startActivity(intent);
        this.finish();
    }
}
