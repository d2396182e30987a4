/*
 * Checks the bridge against the folder-backed Play stub. Before each test, the temporary store
 * gets eight packs, each holding assets/data.txt whose content is the pack's own name, so a pack's
 * size equals its name's length; "fetched" is 7 bytes. Updates are recorded as "name status
 * downloaded/total error". The expected statuses are the stub's codes: 1 pending, 2 downloading, 4
 * completed, 6 canceled and 8 not installed, with error -2 for a pack the store lacks.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Pack names differ between tests: the bridge and what it put on the device outlive a test. */
@RunWith(RobolectricTestRunner.class)
public class AssetPackManagerWrapperTest {
    @Rule
    public TemporaryFolder store = new TemporaryFolder();

    private AssetPackBridge bridge;
    private final List<String> updates = new ArrayList<>();
    private final IAssetPackManagerDownloadStatusCallback recorder =
            (pack, status, total, downloaded, progress, error) ->
                    updates.add(pack + " " + status + " " + downloaded + "/" + total + " " + error);

    @Before
    public void start() throws Exception {
        // The stub reads this property on every lookup, so a bridge kept from an earlier test also
        // sees this test's fresh store.
        System.setProperty("assetpacks.store", store.getRoot().getPath());
        for (String pack : new String[] {"installed", "fetched", "query1", "query2", "listened", "unlistened", "located", "cancelled"}) {
            File assets = store.newFolder(pack, "assets");
            Files.write(new File(assets, "data.txt").toPath(), pack.getBytes());
        }
        bridge = AssetPackManagerWrapper.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Installs a pack through getDownloadStatus with a callback that ignores updates, then idles
     * so the posted copy completes.
     */
    private void fetch(String pack) {
        bridge.getDownloadStatus(new String[] {pack}, (name, status, total, downloaded, progress, error) -> { });
        idle();
    }

    @Test
    public void getDownloadStatusReportsFinishedPacksOnceAndStreamsFetches() {
        fetch("installed");
        bridge.getDownloadStatus(new String[] {"installed", "fetched", "missing"}, recorder);
        idle();
        assertEquals(Arrays.asList(
                "installed 4 9/9 0",
                "fetched 1 0/7 0",
                "missing 0 0/0 -2",
                "fetched 2 7/7 0",
                "fetched 4 7/7 0"), updates);
    }

    @Test
    public void queryPackStatusReportsAllPacksOrOnlyTheOneTheErrorNames() {
        List<String> results = new ArrayList<>();
        IAssetPackManagerStatusQueryCallback callback = (total, names, statuses, errors) ->
                results.add(total + " " + Arrays.toString(names) + Arrays.toString(statuses) + Arrays.toString(errors));
        bridge.queryPackStatus(new String[] {"query1", "query2"}, callback);
        bridge.queryPackStatus(new String[] {"query1", "absent"}, callback);
        idle();
        assertEquals(Arrays.asList("12 [query1, query2][8, 8][0, 0]", "0 [absent][0][-2]"), results);
    }

    @Test
    public void registeredCallbackHearsUpdatesUntilUnregistered() {
        Object listener = bridge.registerCallback(recorder);
        fetch("listened");
        bridge.unregisterListener(listener);
        fetch("unlistened");
        assertEquals(Arrays.asList("listened 1 0/8 0", "listened 2 8/8 0", "listened 4 8/8 0"), updates);
    }

    @Test
    public void packPathCancelAndRemove() {
        // A pack not on the device gives an empty string, not null.
        assertEquals("", bridge.getPackPath("located"));
        fetch("located");
        File assets = new File(bridge.getPackPath("located"));
        // The path is the pack's assets folder under the app's files/assetpacks.
        assertTrue(assets.getPath().endsWith("files/assetpacks/located/assets"));
        assertEquals(Arrays.asList("data.txt"), Arrays.asList(assets.list()));
        bridge.removePack("located");
        assertEquals("", bridge.getPackPath("located"));

        // Cancelling before the looper runs removes the pack from the waiting set, so the posted
        // copy does nothing: the 9-byte pack goes from pending straight to canceled 6 and never
        // gets a path.
        bridge.getDownloadStatus(new String[] {"cancelled"}, recorder);
        bridge.cancelPacks(new String[] {"cancelled"});
        idle();
        assertEquals(Arrays.asList("cancelled 1 0/9 0", "cancelled 6 0/9 0"), updates);
        assertEquals("", bridge.getPackPath("cancelled"));
    }

    @Test
    public void cellularDataConfirmationIsTrueOnlyForYes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            bridge.showCellularDataConfirmation(activity, answers::add);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(button).performClick();
            idle();
        }
        assertEquals(Arrays.asList(true, false), answers);
    }
}
