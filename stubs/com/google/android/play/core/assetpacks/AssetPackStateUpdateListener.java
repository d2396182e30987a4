/*
 * Replacement for Play asset delivery's listener of pack state updates (see AssetPackManager).
 */
package com.google.android.play.core.assetpacks;

public interface AssetPackStateUpdateListener {
    void onStateUpdate(AssetPackState state);
}
