/*
 * Asset-pack operations the engine calls by pack name. Status and download results come back
 * through the engine's callback interfaces, and registerCallback returns a handle that
 * unregisterListener takes back to stop the updates.
 */
package com.unity3d.player;

import android.app.Activity;

/**
 * What the engine calls to manage Play asset packs. AssetPackManagerWrapper implements it.
 */
interface AssetPackBridge {
    void getDownloadStatus(String[] packs, IAssetPackManagerDownloadStatusCallback callback);

    void queryPackStatus(String[] packs, IAssetPackManagerStatusQueryCallback callback);

    Object registerCallback(IAssetPackManagerDownloadStatusCallback callback);

    void unregisterListener(Object listener);

    String getPackPath(String pack);

    void cancelPacks(String[] packs);

    void removePack(String pack);

    void showCellularDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback);
}
