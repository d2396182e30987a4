/*
 * Bridges on-demand asset pack requests to the Play Core asset pack manager and reports each
 * result to a caller's callback on the looper of the thread that asked. One instance holds the
 * manager, the names of packs still being fetched, and at most one shared state listener.
 * getDownloadStatus first queries each pack's state. A pack without an error and not in status 4,
 * 5 or 0 is fetched, which registers the shared listener or adds a callback to it. When the last
 * pending pack reaches one of those statuses, the listener is unregistered and cleared. Every
 * answer is posted through a Handler, so callbacks run on the caller's looper.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.android.play.core.assetpacks.AssetPackManager;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;
import com.google.android.play.core.assetpacks.AssetPackState;
import com.google.android.play.core.assetpacks.AssetPackStateUpdateListener;
import com.google.android.play.core.assetpacks.AssetPackStates;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.RuntimeExecutionException;
import com.google.android.play.core.tasks.Task;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The class is a process-wide singleton. Other code obtains it through getInstance, and the
 * private constructor throws on a second construction.
 */
final class AssetPackManagerWrapper implements AssetPackBridge {
    /**
     * Names of packs passed to fetchPack whose state has not yet reached status 4, 5 or 0. It is
     * changed only while holding the instance lock. When it becomes empty, activeListener is
     * dropped.
     */
    private HashSet<String> pendingPacks;
    /**
     * The one listener shared by all fetchPack calls while packs are pending. It is null when none
     * is registered, and the next fetch after it is cleared creates a new one.
     */
    private StateUpdateListener activeListener;
    private AssetPackManager assetPackManager;
    
    /**
     * Set once by getInstance. It also serves as the lock that fetchPack and onPackStateChanged
     * share for pendingPacks and activeListener.
     */
    private static AssetPackManagerWrapper instance;

    private AssetPackManagerWrapper(Context context) {
        // The nested listeners lock on this field, so a second object would have its own manager
        // and pending set outside that shared lock.
        if (AssetPackManagerWrapper.instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }

        this.assetPackManager = AssetPackManagerFactory.getInstance(context);
        this.pendingPacks = new HashSet<>();
    }

    /**
     * Creates the singleton from the first Context passed in. Later calls ignore their context and
     * return the same object.
     */
    public static AssetPackBridge getInstance(Context context) {
        if (AssetPackManagerWrapper.instance == null) {
            AssetPackManagerWrapper.instance = new AssetPackManagerWrapper(context);
        }
        return AssetPackManagerWrapper.instance;
    }

    /**
     * Starts a download of one pack and routes its progress to callback. The first fetch while no
     * listener is active registers a new StateUpdateListener bound to looper. Later fetches only
     * add their callback to that listener, so each of those callbacks hears about every pack it
     * reports. Both steps run under the instance lock, which onPackStateChanged also takes, so a
     * state update cannot remove the pack or drop the listener halfway through.
     */
    private void fetchPack(String pack, IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
        synchronized (instance) {
            if (this.activeListener == null) {
                StateUpdateListener listener = new StateUpdateListener(callback, looper);
                this.assetPackManager.registerListener(listener);
                this.activeListener = listener;
            }
            else {
                this.activeListener.addCallback(callback);
            }
            
            this.pendingPacks.add(pack);
            this.assetPackManager.fetch(Collections.singletonList(pack));
        }
    }

    /**
     * Registers a separate listener for this callback alone, bound to the calling thread's looper
     * and independent of activeListener. The returned object is the handle that unregisterListener
     * expects.
     */
    @Override
    public final Object registerCallback(IAssetPackManagerDownloadStatusCallback callback) {
        StateUpdateListener listener = new StateUpdateListener(callback);
        this.assetPackManager.registerListener(listener);
        return listener;
    }

    /**
     * Returns the assets directory of a pack, or an empty string when the manager reports no
     * location for it.
     */
    @Override
    public final String getPackPath(String pack) {
        AssetPackLocation location = this.assetPackManager.getPackLocation(pack);
        return (location == null) ? "" : location.assetsPath();
    }

    /**
     * MobileDataConfirmationListener turns the integer result into a boolean and delivers it on
     * the calling thread's looper. Only the success listener is attached, so a failed task reaches
     * no callback.
     */
    @Override
    public final void showCellularDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
        this.assetPackManager.showCellularDataConfirmation(activity)
                             .addOnSuccessListener(new MobileDataConfirmationListener(callback));
    }

    /**
     * Accepts the opaque handle returned by registerCallback. Any other object, including null, is
     * ignored.
     */
    @Override
    public final void unregisterListener(Object obj) {
        if (!(obj instanceof StateUpdateListener)) {
            return;
        }
        else {
            this.assetPackManager.unregisterListener((StateUpdateListener)obj);
            return;
        }
    }

    /**
     * Cancels all named packs in one call. pendingPacks is not touched here; it only shrinks when
     * a state update for a pack arrives.
     */
    @Override
    public final void cancelPacks(String[] packs) {
        this.assetPackManager.cancel(Arrays.asList(packs));
    }

    /**
     * Issues one state query per pack, each with its own DownloadCompleteListener, so results and
     * any fetches happen pack by pack and a failed query affects only its own pack. An empty array
     * makes no query and reaches no callback.
     */
    @Override
    public final void getDownloadStatus(String[] packs, IAssetPackManagerDownloadStatusCallback callback) {
        for (String pack : packs) {
            this.assetPackManager.getPackStates(Collections.singletonList(pack)).addOnCompleteListener(new DownloadCompleteListener(callback, pack));
        }
    }

    /**
     * Unlike getDownloadStatus, this queries all packs in one task and answers with a single
     * combined result.
     */
    @Override
    public final void queryPackStatus(String[] packs, IAssetPackManagerStatusQueryCallback callback) {
        this.assetPackManager.getPackStates(Arrays.asList(packs)).addOnCompleteListener(new StatusQueryCompleteListener(callback, packs));
    }

    @Override
    public final void removePack(String pack) {
        this.assetPackManager.removePack(pack);
    }
    
    /**
     * Receives pack state changes from the manager and forwards them to its callbacks on one
     * looper. It also handles the bookkeeping that drops the shared listener once no fetched pack
     * remains pending.
     */
    private final class StateUpdateListener implements AssetPackStateUpdateListener {
        /**
         * Added to by addCallback and read by onPackStateChanged, both synchronized on this
         * listener. Because it is a set, a callback added twice is notified once per update.
         */
        private HashSet<IAssetPackManagerDownloadStatusCallback> callbacks;
        private Looper looper;

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback) {
            // Looper.myLooper returns null on a thread without a looper, so this form expects to
            // be built on a looper thread.
            this(callback, Looper.myLooper());
        }

        public StateUpdateListener(IAssetPackManagerDownloadStatusCallback callback, Looper looper) {
            this.callbacks = new HashSet<>();
            this.callbacks.add(callback);
            this.looper = looper;
        }

        /**
         * The posted runnable iterates this copy rather than the live set, which addCallback may
         * change before the runnable runs.
         */
        private static Set<IAssetPackManagerDownloadStatusCallback> copyCallbacks(HashSet<IAssetPackManagerDownloadStatusCallback> set) {
            return new HashSet<>(set);
        }

        /**
         * Updates the pending bookkeeping first and then posts the state. Callbacks therefore
         * still receive the final state of the last pack, even after the shared listener has been
         * unregistered.
         */
        private synchronized void onPackStateChanged(AssetPackState state) {
            // a finished pack (status 4, 5 or 0) is no longer tracked
            if (state.status() == 4 ||
                state.status() == 5 ||
                state.status() == 0) {
                // Example: with packs a and b pending, a finishing leaves {b} and the listener
                // stays registered. Then b finishing empties the set and unregisters the listener.
                synchronized (AssetPackManagerWrapper.instance) {
                    AssetPackManagerWrapper.this.pendingPacks.remove(state.name());
                    if (AssetPackManagerWrapper.this.pendingPacks.isEmpty()) {
                        // This unregisters whichever listener is shared at that moment, which may
                        // not be this one, because listeners from registerCallback run this same
                        // code.
                        AssetPackManagerWrapper.this.unregisterListener(AssetPackManagerWrapper.this.activeListener);
                        AssetPackManagerWrapper.this.activeListener = null;
                    }
                }
            }

            if (this.callbacks.size() == 0) {
                return;
            }
            else {
                // Each value is read from state now, so the runnable reports this update's numbers
                // even if it runs later.
                new Handler(this.looper).post(new StatusUpdateRunnable(
                    copyCallbacks(this.callbacks),
                    state.name(),
                    state.status(),
                    state.totalBytesToDownload(),
                    state.bytesDownloaded(),
                    state.transferProgressPercentage(),
                    state.errorCode()));
                return;
            }
        }

        /**
         * Called by fetchPack while it holds the instance lock. The added callback receives
         * updates for every pack this listener reports from then on, not only the pack just
         * fetched.
         */
        public final synchronized void addCallback(IAssetPackManagerDownloadStatusCallback callback) {
            this.callbacks.add(callback);
        }

        @Override
        public final void onStateUpdate(AssetPackState state) {
            this.onPackStateChanged(state);
        }
    }

    private static final class ConfirmationRunnable implements Runnable {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private boolean confirmed;

        ConfirmationRunnable(IAssetPackManagerMobileDataConfirmationCallback callback, boolean confirmed) {
            this.callback = callback;
            this.confirmed = confirmed;
        }

        @Override
        public final void run() {
            this.callback.onMobileDataConfirmationResult(this.confirmed);
        }
    }

    /**
     * Handles the state query for one pack from getDownloadStatus. It reports the state directly
     * when no download is started; otherwise it starts a fetch whose progress flows through the
     * shared StateUpdateListener.
     */
    private static final class DownloadCompleteListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerDownloadStatusCallback callback;
        private Looper looper;
        private String packName;

        public DownloadCompleteListener(IAssetPackManagerDownloadStatusCallback callback, String packName) {
            this.callback = callback;
            // Captured at construction, on the thread that called getDownloadStatus, so later
            // posts reach that thread wherever onComplete runs.
            this.looper = Looper.myLooper();
            this.packName = packName;
        }

        /**
         * Reports one snapshot with progress 0. bytesDownloaded equals the total only for status 4
         * and is 0 otherwise. For example, status 4 with 500 total bytes reports 500 of 500, while
         * status 5 with the same total reports 0 of 500.
         */
        private void notifyStatus(String pack, int status, int errorCode, long totalBytesToDownload) {
            long bytesDownloaded = status == 4 ? totalBytesToDownload : 0;
            new Handler(this.looper).post(new StatusUpdateRunnable(
                Collections.singleton(callback),
                pack,
                status,
                totalBytesToDownload,
                bytesDownloaded,
                0,
                errorCode));
        }

        @Override
        public final void onComplete(Task<AssetPackStates> task) {
            AssetPackStates states;
            try {
                states = task.getResult();
            }
            catch (RuntimeExecutionException e) {
                // When the query itself fails, the pack is reported with status 0, the exception's
                // error code and zero bytes, and no fetch is attempted.
                this.notifyStatus(this.packName, 0, e.getErrorCode(), 0);
                return;
            }

            Map<String, AssetPackState> map = states.packStates();
            // An empty state map posts nothing, so callback is never invoked for this pack.
            if (map.size() == 0) {
                return;
            }

            for (AssetPackState state : map.values()) {
                // Packs with an error code or in status 4, 5 or 0 are reported as they stand. Any
                // other pack goes to fetchPack, whose listener delivers its later states. The byte
                // total is states.totalBytes(), which here covers only this single-pack query.
                if (state.errorCode() != 0 ||
                    state.status() == 4 ||
                    state.status() == 5 ||
                    state.status() == 0) {
                    this.notifyStatus(state.name(), state.status(), state.errorCode(), states.totalBytes());
                }
                else {
                    // Reached through the singleton because this nested class is static and has no
                    // enclosing instance.
                    instance.fetchPack(
                        state.name(),
                        this.callback,
                        this.looper);
                }
            }
        }
    }

    private static final class MobileDataConfirmationListener implements OnSuccessListener<Integer> {
        private IAssetPackManagerMobileDataConfirmationCallback callback;
        private Looper looper;

        public MobileDataConfirmationListener(IAssetPackManagerMobileDataConfirmationCallback callback) {
            this.callback = callback;
            this.looper = Looper.myLooper();
        }

        private void notifyConfirmation(Integer n) {
            if (this.callback != null) {
                // A result of -1 is passed on as true and any other value as false. A null
                // callback posts nothing.
                new Handler(this.looper).post(new ConfirmationRunnable(this.callback, n.intValue() == -1));
            }
        }

        @Override
        public final void onSuccess(Integer result) {
            this.notifyConfirmation(result);
        }
    }

    /**
     * Holds one pack's state snapshot and, when run on the target looper, gives it to each
     * callback in the set in turn.
     */
    private static final class StatusUpdateRunnable implements Runnable {
        private int errorCode;
        private long bytesDownloaded;
        private long bytesTotal;
        private Set<IAssetPackManagerDownloadStatusCallback> callbacks;
        private int progressPercent;
        private String packName;
        private int status;

        StatusUpdateRunnable(Set<IAssetPackManagerDownloadStatusCallback> callbacks, String packName, int status, long bytesTotal, long bytesDownloaded, int progressPercent, int errorCode) {
            this.callbacks = callbacks;
            this.packName = packName;
            this.status = status;
            this.bytesTotal = bytesTotal;
            this.bytesDownloaded = bytesDownloaded;
            this.progressPercent = progressPercent;
            this.errorCode = errorCode;
        }

        @Override
        public final void run() {
            for (IAssetPackManagerDownloadStatusCallback callback : this.callbacks) {
                callback.onStatusUpdate(
                    this.packName,
                    this.status,
                    this.bytesTotal,
                    this.bytesDownloaded,
                    this.progressPercent,
                    this.errorCode);
            }
        }
    }

    /**
     * Turns the combined state query from queryPackStatus into a single onStatusResult call with
     * parallel arrays that share the same index.
     */
    private static final class StatusQueryCompleteListener implements OnCompleteListener<AssetPackStates> {
        private IAssetPackManagerStatusQueryCallback callback;
        private Looper looper;
        private String[] packNames;

        public StatusQueryCompleteListener(IAssetPackManagerStatusQueryCallback callback, String[] packNames) {
            this.callback = callback;
            this.looper = Looper.myLooper();
            this.packNames = packNames;
        }

        @Override
        public final void onComplete(Task<AssetPackStates> task) {
            // With no callback the outcome is discarded before the task result is read.
            if (this.callback == null) {
                return;
            }

            AssetPackStates states;
            try {
                states = task.getResult();
            }
            catch (RuntimeExecutionException e) {
                // On failure, the exception message is searched for each requested name in order.
                // The first name it contains is reported alone, with status 0, the error code and
                // total bytes 0. Example: for names {a, b} and a message containing b but not a,
                // only b is reported.
                String errMsg = e.getMessage();
                for (String name : this.packNames) {
                    if (errMsg.contains(name)) {
                        new Handler(this.looper).post(new StatusResultRunnable(
                            this.callback,
                            0,
                            new String[] { name },
                            new int[] { 0 },
                            new int[] { e.getErrorCode() }));
                        return;
                    }
                }

                // If no name appears in the message, every requested pack is reported in request
                // order, each with status 0 and the same error code.
                int[] statuses = new int[this.packNames.length];
                int[] errCodes = new int[this.packNames.length];
                for (int index = 0; index < this.packNames.length; ++index) {
                    statuses[index] = 0;
                    errCodes[index] = e.getErrorCode();
                }
                new Handler(this.looper).post(new StatusResultRunnable(this.callback, 0, this.packNames, statuses, errCodes));
                return;
            }

            Map<String, AssetPackState> stateMap = states.packStates();
            // These arrays are sized from the state map, not from the request, so their order
            // follows the map's iteration.
            String[] packNames = new String[stateMap.size()];
            int[] statuses = new int[stateMap.size()];
            int[] errCodes = new int[stateMap.size()];
            int index = 0;
            for (AssetPackState state : stateMap.values()) {
                packNames[index] = state.name();
                statuses[index] = state.status();
                errCodes[index] = state.errorCode();
                ++index;
            }

            // totalBytes here is the sum the manager reports for the whole query.
            new Handler(this.looper).post(new StatusResultRunnable(this.callback, states.totalBytes(), packNames, statuses, errCodes));
        }

        private static final class StatusResultRunnable implements Runnable {
            private IAssetPackManagerStatusQueryCallback callback;
            private int[] errorCodes;
            private String[] packNames;
            private int[] statuses;
            private long totalBytes;

            StatusResultRunnable(IAssetPackManagerStatusQueryCallback callback, long totalBytes, String[] packNames, int[] statuses, int[] errorCodes) {
                this.callback = callback;
                this.totalBytes = totalBytes;
                this.packNames = packNames;
                this.statuses = statuses;
                this.errorCodes = errorCodes;
            }

            @Override
            public final void run() {
                this.callback.onStatusResult(
                    this.totalBytes,
                    this.packNames,
                    this.statuses,
                    this.errorCodes);
            }
        }
    } 
}
