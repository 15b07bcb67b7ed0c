// Plain stand-in for Google Play services' Task (com.google.android.gms:play-services-tasks), which
// needs Google Play services: a task already done with its result; a success listener is called on
// the main thread, as the real one schedules it.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<TResult> {

    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
