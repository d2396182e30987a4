/*
 * Stand-in for the OPPO ad SDK (heytap mobad), which no registry serves: only the members that the
 * app calls. init keeps the app id, asks a given MobCustomController for the device ID, as the SDK
 * does for its requests, and answers a given IInitListener.
 */
package com.heytap.msp.mobad.api;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.mobad.api.listener.IInitListener;

public class MobAdManager {
    private static final String TAG = "MobAdManager";
    private static final MobAdManager INSTANCE = new MobAdManager();

    private String appId;

    public static MobAdManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId, InitParams params) {
        init(context, appId, params, null);
    }

    public void init(Context context, String appId, InitParams params, IInitListener listener) {
        this.appId = appId;
        String deviceId = params.controller == null ? null : params.controller.getDevImei();
        if (params.debug) {
            Log.d(TAG, "init appId=" + this.appId + " deviceId=" + deviceId);
        }
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
