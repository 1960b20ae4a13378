/*
 * Base service whose log tags every message with the subclass's runtime name and whose onBind
 * returns null, refusing binds unless overridden.
 */
package com.galvinex.solat.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import unnamed.DebugLog;

public class BaseService extends Service {
    protected void log(String msg) {
        DebugLog.log(getClass().getName(), msg);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
