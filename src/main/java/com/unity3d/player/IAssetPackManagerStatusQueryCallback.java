package com.unity3d.player;

/**
 * Handed in by the engine: hears the result of one status query; index i of each array is one pack.
 */
interface IAssetPackManagerStatusQueryCallback {
    void onStatusResult(long totalBytes, String[] packNames, int[] statuses, int[] errorCodes);
}
