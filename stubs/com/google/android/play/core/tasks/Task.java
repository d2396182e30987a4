/*
 * Replacement for Play Core's Task, which no registry serves (see AssetPackManager): a result that
 * completes once, with a value or an error, and tells the listeners added before or after.
 */
package com.google.android.play.core.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<OnCompleteListener<T>> listeners = new ArrayList<>();
    private boolean complete;
    private T result;
    private RuntimeExecutionException error;

    /** Throws the error that the task failed with. */
    public T getResult() {
        if (error != null) {
            throw error;
        }
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        if (complete) {
            listener.onComplete(this);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        return addOnCompleteListener(task -> {
            if (error == null) {
                listener.onSuccess(result);
            }
        });
    }

    public void complete(T result, RuntimeExecutionException error) {
        this.result = result;
        this.error = error;
        complete = true;
        for (OnCompleteListener<T> listener : listeners) {
            listener.onComplete(this);
        }
        listeners.clear();
    }
}
