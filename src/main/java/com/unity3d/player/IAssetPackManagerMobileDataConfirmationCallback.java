package com.unity3d.player;

/**
 * Handed in by the engine: hears whether the user allowed downloads over mobile data.
 */
interface IAssetPackManagerMobileDataConfirmationCallback {
    void onMobileDataConfirmationResult(boolean confirmed);
}
