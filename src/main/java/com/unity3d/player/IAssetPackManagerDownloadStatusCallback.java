package com.unity3d.player;

/**
 * Handed in by the engine: hears a pack's state updates.
 */
interface IAssetPackManagerDownloadStatusCallback {
    void onStatusUpdate(String packName, int status, long totalBytes, long bytesDownloaded, int transferProgress, int errorCode);
}
