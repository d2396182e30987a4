/*
 * Replacement for Play asset delivery's AssetPackLocation (see AssetPackManager): where a pack's
 * assets lie on the device.
 */
package com.google.android.play.core.assetpacks;

public class AssetPackLocation {
    private final String assetsPath;

    AssetPackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }

    public String assetsPath() {
        return assetsPath;
    }
}
