/*
 * Stand-in for the OPPO ad SDK's device-parameter hook (see MobAdManager): the app gives the device ID.
 */
package com.heytap.msp.mobad.api;

public interface MobCustomController {
    String getDevImei();
}
