/*
 * Handles the alarm broadcast set by AlarmScheduler. It logs the event, then asks the AzanPlayer
 * instance to check and play prayers, passing the value 2.
 */
package com.galvinex.solat.parytime.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvinex.solat.parytime.AzanPlayer;

import unnamed.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class AzanAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Logger.log("MplusService", "receiveAlarm");
        AzanPlayer.getInstance(context).checkAndPlayPrayers(context, 2);
    }
}
