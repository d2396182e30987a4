/*
 * Stand-in for the OPPO ad SDK's splash-ad listener (see LandSplashAd): the methods that the app overrides.
 */
package com.heytap.msp.mobad.api.listener;

public interface ISplashAdListener {
    void onAdShow();

    void onAdShow(String transportData);

    void onAdFailed(String errorMsg);

    void onAdFailed(int code, String errorMsg);

    void onAdClick();

    void onAdDismissed();
}
