/*
 * Calls the bridge as the engine would for three pack names. It prints the single query result and
 * every download update, then runs the main looper so the queued copies finish, and prints intro's
 * path before and after removePack.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * Example: does the engine's part for the asset-pack bridge on the packs in the store that the
 * system property "assetpacks.store" names, and prints each callback.
 */
@RunWith(RobolectricTestRunner.class)
public class AssetPackExample {
    @Test
    public void run() {
        AssetPackBridge bridge = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
        String[] packs = {"intro", "level1", "level2"};
        bridge.queryPackStatus(packs, (total, names, statuses, errors) -> System.out.println(
                "query: " + total + " bytes " + Arrays.toString(names) + " statuses " + Arrays.toString(statuses) + " errors " + Arrays.toString(errors)));
        bridge.getDownloadStatus(packs, (pack, status, total, downloaded, progress, error) -> System.out.println(
                "status: " + pack + " " + status + " " + downloaded + "/" + total + " bytes, " + progress + "%, error " + error));
        // Download updates past the first pending one arrive only once the main looper runs the
        // copy that fetch posted.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("path of intro: " + bridge.getPackPath("intro"));
        bridge.removePack("intro");
        // Quoted because a pack no longer on the device gives an empty path, which would otherwise
        // print as nothing.
        System.out.println("path of intro after removePack: \"" + bridge.getPackPath("intro") + "\"");
    }
}
