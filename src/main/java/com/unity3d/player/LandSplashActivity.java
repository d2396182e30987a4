/*
 * Shows a landscape, full-screen splash ad and then moves on to the login screen. onCreate
 * initializes the ad SDK and, one second later, checks which runtime permissions are missing. The
 * ad is fetched at once if none are missing; otherwise it is fetched after the permission answer
 * arrives. Leaving after a dismissed ad depends on mCanJump, which onPause and onResume update, so
 * the move happens only in the foreground. An ad failure with a code, or an exception while
 * building the request, moves on directly.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.ad.LandSplashAd;
import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 横屏开屏广告页面
 */
public class LandSplashActivity extends Activity implements ISplashAdListener {

    private static final String TAG = "LandSplashActivity";

    private static final int FETCH_TIME_OUT = 3000;
    private static final String APP_TITLE = "逃离诅咒房子";
    private static final String APP_DESC = "";
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    private LandSplashAd mLandSplashAd;
    /**
     * Filled by checkAndRequestPermissions and converted to the array passed to the permission
     * request.
     */
    private List<String> mNeedRequestPMSList = new ArrayList<>();

    private boolean mCanJump = false; // 是否可以跳出广告

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_splash);
        InitParams params = new InitParams.Builder()
                .setDebug(true) // log开关
                .build();
        MobAdManager.getInstance().init(this, Constant.oppoID, params);
        // One second after init the missing grants are asked for; the ad is fetched once they
        // are answered, or at once when none is missing. The Handler is bound to the main looper
        // because onCreate runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndRequestPermissions();
            }
        }, 1 * 1000);
    }

    /**
     * 拉取开屏广告
     */
    private void fetchSplashAd() {
        // Constructing LandSplashAd starts the request, with this activity as the listener. Any
        // exception while building it skips the ad and moves straight to the login screen.
        try {
            Log.d("123","fetch函数");
            SplashAdParams splashAdParams = new SplashAdParams.Builder()
                    .setFetchTimeout(FETCH_TIME_OUT)
                    .setTitle(APP_TITLE)
                    .setDesc(APP_DESC)
                    .build();
            mLandSplashAd = new LandSplashAd(this, Constant.oppoSplanshID, this, splashAdParams);
        } catch (Exception e) {
            Log.e("123", "开屏", e);
            goMainActivity();
        }
    }

    /**
     * 跳转的逻辑
     */
    private void next() {
        // A two-step gate: when the flag is false, the call only sets it; when it is true, the
        // activity leaves. Example: a dismissal after onResume (flag true) leaves at once. A
        // dismissal after onPause (flag false) only sets it, and the next onResume sees true and
        // calls next again to leave.
        if (mCanJump) {
            goMainActivity();
        } else {
            mCanJump = true;
        }
    }


    @Override
    public void onAdShow() {
        Log.d(TAG, "onAdShow");
    }

    @Override
    public void onAdShow(String s) {
        Log.d(TAG, "onAdShow:" + s);
    }

    @Override
    public void onAdFailed(String errorMsg) {

    }

    /**
     * A failure reported with a code leaves immediately, without waiting for the ad or the
     * foreground gate.
     */
    @Override
    public void onAdFailed(int code, String msg) {
        Log.d(TAG, "onAdFailed code:" + code + ",msg:" + msg);
        goMainActivity();
    }

    @Override
    public void onAdClick() {
        Log.d(TAG, "onAdClick");
    }

    @Override
    public void onAdDismissed() {
        Log.d(TAG, "onAdDismissed");
        next();
    }

    /**
     * A true flag here means a dismissal arrived while paused, so next leaves the activity.
     * Otherwise the flag is set to true, so a later dismissal leaves at once.
     */
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        if (mCanJump) {
            next();
        }
        mCanJump = true;
    }

    /**
     * Clearing the flag while paused means a dismissal in the background only sets it, which
     * defers the jump until onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        mCanJump = false;
    }

    @Override
    protected void onDestroy() {
        if (mLandSplashAd != null) {
            mLandSplashAd.destroyAd();
        }
        super.onDestroy();
    }

    /**
     * Back and Home presses are consumed, so those keys cannot close the splash. Other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void checkAndRequestPermissions() {
        // Phone state is only requested below Android 10, matching getImei, which returns null
        // from Android 10 on.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                mNeedRequestPMSList.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            mNeedRequestPMSList.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // With nothing missing, the ad is fetched now; otherwise fetching waits for
        // onRequestPermissionsResult.
        if (mNeedRequestPMSList.size() == 0) {
            fetchSplashAd();
        } else {
            String[] permissions = new String[mNeedRequestPMSList.size()];
            mNeedRequestPMSList.toArray(permissions);
            ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSIONS_CODE);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Continues whatever the user answered, because grantResults is not inspected. It
        // initializes the SDK again with the device-identifier hook and then fetches the ad.
        if (requestCode == REQUEST_PERMISSIONS_CODE ) {
            InitUtils.initSdk(getApplicationContext());
            fetchSplashAd();
        }
    }

    public void goMainActivity() {

        // Opens the login screen and finishes this one, so Back cannot return to the splash.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        this.finish();
    }
}
