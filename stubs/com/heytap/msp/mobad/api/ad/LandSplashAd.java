/*
 * Stand-in for the OPPO ad SDK's landscape splash ad, which no registry serves: a plain placeholder
 * over the activity, no real ad. It reports itself shown, a tap on it as a click, and dismisses
 * itself after a few seconds; destroyAd removes it and cancels what is pending. With no position id
 * there is no ad, reported through onAdFailed(int, String).
 */
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.heytap.msp.mobad.api.listener.ISplashAdListener;
import com.heytap.msp.mobad.api.params.SplashAdParams;

public class LandSplashAd {
    private static final long SHOW_TIME_MS = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView placeholder;

    public LandSplashAd(Activity activity, String posId, ISplashAdListener listener, SplashAdParams params) {
        if (TextUtils.isEmpty(posId)) {
            listener.onAdFailed(-1, "no ad for an empty position id");
            return;
        }
        placeholder = new TextView(activity);
        placeholder.setText("广告 · " + params.title + "\n" + params.desc);
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(0xE6, 0x51, 0x00));
        placeholder.setOnClickListener(view -> listener.onAdClick());
        activity.addContentView(placeholder, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdShow();
        handler.postDelayed(() -> {
            destroyAd();
            listener.onAdDismissed();
        }, SHOW_TIME_MS);
    }

    public void destroyAd() {
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null && placeholder.getParent() != null) {
            ((ViewGroup) placeholder.getParent()).removeView(placeholder);
        }
    }
}
