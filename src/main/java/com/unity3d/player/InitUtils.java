/*
 * Initializes the ad SDK with the application context, the app ID from Constant, and a
 * device-identifier hook. The hook calls getImei whenever the SDK asks for it. getImei returns an
 * identifier only below Android 10 and only when phone-state permission is granted, reading it
 * through getDeviceId.
 */
package com.unity3d.player;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.heytap.msp.mobad.api.InitParams;
import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.MobCustomController;
import com.heytap.msp.mobad.api.listener.IInitListener;

public class InitUtils {
    public static void initSdk(Context context) {
        InitParams params = new InitParams.Builder()
                .setDebug(true) // log开关
                .setMobCustomController(new MobCustomController() { // 设置自定义设备参数
                    @Override
                    public String getDevImei() {
                        // 该方法返回IMEI号给广告SDK使用
                        return getImei(context);
                    }
                })
                .build();
        // Both outcomes are only logged. A failure does not stop LandSplashActivity, which fetches
        // the splash ad right after calling this.
        MobAdManager.getInstance().init(context.getApplicationContext(), Constant.oppoID, params, new IInitListener() {
            @Override
            public void onSuccess() {
                Log.d("MobAdDemoApp", "IInitListener onSuccess");
            }

            @Override
            public void onFailed(String s) {
                Log.d("MobAdDemoApp", "IInitListener onFailed");
            }
        });
    }

    /**
     * 获取IMEI
     * Android 10及以上或没有READ_PHONE_STATE权限时返回null
     */

    private static String getImei(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        } else {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            return getDeviceId(context);
        }
    }
    /**
     * Starts with an empty string and keeps it if the lookup throws, so callers get an empty value
     * instead of an exception. On Android 8 and later, the slot-0 IMEI is tried first, and the
     * slot-0 MEID is used when that is empty.
     */
    private static String getDeviceId(Context context) {
        String deviceId = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = tm.getImei(0);
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = tm.getMeid(0);
                }
            } else {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception err) {
        }

        return deviceId;
    }
}
