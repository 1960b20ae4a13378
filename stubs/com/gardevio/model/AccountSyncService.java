// Stand-in for the gardevio keep-alive daemon library (not served here): the account daemon's sync adapter service.
package com.gardevio.model;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Binds the sync adapter of the app's account (res/xml/sync_adapter.xml). A sync only wakes the app's process,
 * which is all the keep-alive daemon wants of it: there is nothing to sync.
 */
public class AccountSyncService extends Service {
    private AbstractThreadedSyncAdapter adapter;

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = new AbstractThreadedSyncAdapter(this, true) {
            @Override
            public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                    SyncResult syncResult) {
            }
        };
    }

    @Override
    public IBinder onBind(Intent intent) {
        return adapter.getSyncAdapterBinder();
    }
}
