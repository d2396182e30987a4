/*
 * Replacement for Play asset delivery's listener of pack state updates (see AssetPackManager);
 * each update is an AssetPackState.
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(Object state);
}
