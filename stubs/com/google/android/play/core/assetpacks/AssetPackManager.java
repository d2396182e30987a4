/*
 * Replacement for Play asset delivery's AssetPackManager, which no registry serves. A folder of
 * packs stands for the store, one subfolder a pack, named by the system property
 * "assetpacks.store" (default "assetpacks"). fetch copies a pack under the app's files and reports
 * its states and bytes to the registered listeners; the queries answer from what is on the device
 * and in the store. Status values and error codes are Play's public ones.
 */
package com.google.android.play.core.assetpacks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A concrete class here; in Play, AssetPackManager is an interface obtained only from
 * AssetPackManagerFactory.
 */
public class AssetPackManager {
    private static final int PENDING = 1;
    private static final int DOWNLOADING = 2;
    private static final int COMPLETED = 4;
    private static final int FAILED = 5;
    private static final int CANCELED = 6;
    private static final int NOT_INSTALLED = 8;
    private static final int PACK_UNAVAILABLE = -2;
    private static final int INTERNAL_ERROR = -100;

    private final File device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // iterated over a snapshot, so a listener may unregister from inside its update
    private final List<AssetPackStateUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private final Set<String> waiting = ConcurrentHashMap.newKeySet();

    AssetPackManager(Context context) {
        device = new File(context.getFilesDir(), "assetpacks");
    }

    private static File inStore(String pack) {
        return new File(System.getProperty("assetpacks.store", "assetpacks"), pack);
    }

    public void registerListener(AssetPackStateUpdateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(AssetPackStateUpdateListener listener) {
        listeners.remove(listener);
    }

    /** Each pack waits for the main looper to copy it; cancel drops the packs still waiting. */
    public void fetch(List<String> packs) {
        // fetch returns nothing here, whereas Play's fetch returns a Task of AssetPackStates.
        for (String pack : packs) {
            File source = inStore(pack);
            if (!source.isDirectory()) {
                notifyListeners(new AssetPackState(pack, FAILED, PACK_UNAVAILABLE, 0, 0));
                continue;
            }
            long total = size(source);
            waiting.add(pack);
            notifyListeners(new AssetPackState(pack, PENDING, 0, 0, total));
            handler.post(() -> download(pack, total));
        }
    }

    private void download(String pack, long total) {
        if (!waiting.remove(pack)) {
            return;
        }
        File part = new File(device, pack + ".part");
        delete(part); // what an earlier, failed copy left
        try {
            long done = copy(pack, inStore(pack), part, 0, total);
            if (!part.renameTo(new File(device, pack))) {
                throw new IOException("cannot move " + part);
            }
            notifyListeners(new AssetPackState(pack, COMPLETED, 0, done, total));
        } catch (IOException e) {
            notifyListeners(new AssetPackState(pack, FAILED, INTERNAL_ERROR, 0, total));
        }
    }

    private long copy(String pack, File from, File to, long done, long total) throws IOException {
        File[] children = from.listFiles();
        if (children == null) {
            Files.copy(from.toPath(), to.toPath());
            done += from.length();
            // Copied bytes are reported as DOWNLOADING and then COMPLETED, with no TRANSFERRING
            // (3) state in between, unlike Play, which reports one.
            notifyListeners(new AssetPackState(pack, DOWNLOADING, 0, done, total));
            return done;
        }
        to.mkdirs();
        for (File child : children) {
            done = copy(pack, child, new File(to, child.getName()), done, total);
        }
        return done;
    }

    private void notifyListeners(AssetPackState state) {
        for (AssetPackStateUpdateListener listener : listeners) {
            listener.onStateUpdate(state);
        }
    }

    /** Fails, naming the pack, when the store lacks one of them. */
    public Task<AssetPackStates> getPackStates(List<String> packs) {
        Task<AssetPackStates> task = new Task<>();
        Map<String, AssetPackState> states = new LinkedHashMap<>();
        for (String pack : packs) {
            File local = new File(device, pack);
            File source = inStore(pack);
            if (local.isDirectory()) {
                long size = size(local);
                states.put(pack, new AssetPackState(pack, COMPLETED, 0, size, size));
            } else if (source.isDirectory()) {
                int status = waiting.contains(pack) ? PENDING : NOT_INSTALLED;
                states.put(pack, new AssetPackState(pack, status, 0, 0, size(source)));
            } else {
                task.complete(null, new RuntimeExecutionException("asset pack unavailable: " + pack, PACK_UNAVAILABLE));
                return task;
            }
        }
        task.complete(new AssetPackStates(states), null);
        return task;
    }

    public AssetPackLocation getPackLocation(String pack) {
        File local = new File(device, pack);
        return local.isDirectory() ? new AssetPackLocation(new File(local, "assets").getPath()) : null;
    }

    /**
     * Returns nothing here; Play's cancel returns the AssetPackStates of the packs.
     */
    public void cancel(List<String> packs) {
        for (String pack : packs) {
            if (waiting.remove(pack)) {
                notifyListeners(new AssetPackState(pack, CANCELED, 0, 0, size(inStore(pack))));
            }
        }
    }

    /**
     * Returns nothing here; Play's removePack returns a Task<Void>.
     */
    public void removePack(String pack) {
        delete(new File(device, pack));
    }

    /** Completes with -1 when the user agrees, 0 when not. */
    public Task<Integer> showCellularDataConfirmation(Activity activity) {
        Task<Integer> task = new Task<>();
        new AlertDialog.Builder(activity)
                .setMessage("使用移动数据下载游戏资源？")
                .setPositiveButton("下载", (dialog, which) -> task.complete(-1, null))
                .setNegativeButton("取消", (dialog, which) -> task.complete(0, null))
                .setCancelable(false)
                .show();
        return task;
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += size(child);
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
