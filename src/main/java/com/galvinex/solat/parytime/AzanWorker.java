/*
 * WorkManager job that asks the shared AzanPlayer to check and play prayers with type 3, then
 * reports success.
 */
package com.galvinex.solat.parytime;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import kotlin.jvm.internal.Intrinsics;
import unnamed.Logger;

public final class AzanWorker extends Worker {
    /**
     * Keeps the context passed to the constructor; doWork uses it for both the player lookup and
     * the check.
     */
    private final Context context;

    @Override
    public ListenableWorker.Result doWork() {
        Logger.log("MplusService", "doWork");
        AzanPlayer.getInstance(this.context).checkAndPlayPrayers(this.context, 3);
        // Success is returned whatever the player did, so WorkManager does not retry this run.
        ListenableWorker.Result result = ListenableWorker.Result.success();
        Intrinsics.checkExpressionValueIsNotNull(result, "Result.success()");
        return result;
    }

    public AzanWorker(Context context, WorkerParameters params) {
        super(context, params);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(params, "params");
        this.context = context;
    }
}
