/*
 * Fetches prayer times from the network for a bound, in-process client. A request is made either
 * from the saved state and zone or from a device location. Each attempt goes through one throttle
 * that enforces a minimum gap and a per-cycle retry cap, both read from remote config. On a
 * non-empty reply it replaces every stored PrayTimeEntity row, posts a PrayTimeEvent with today's
 * entries, records a status and pings AzhanService through a one-shot bind. On failure it posts
 * PrayTimeLoadingFailedEvent at most once per cycle, guarded by resultPosted.
 */
package com.galvinex.solat.common.service;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.ContextCompat;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.galvinex.solat.Analytics;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.common.entity.PrayTimeLoadingFailedEvent;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.home.entity.PrayTimeResultData;
import com.galvinex.solat.parytime.AzhanService;
import com.galvinex.solat.parytime.IRemoteService;
import com.galvinex.solat.parytime.PrayTimeRepository;
import com.galvinex.solat.parytime.PrayTimeStatusStore;
import com.galvinex.solat.setting.zone.LocationHolder;
import com.galvinex.solat.storage.GeneralStorage;

import common.network.SolatConfigs;

import java.util.HashMap;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AuthorError;
import unnamed.RemoteCallbacks;
import unnamed.SolatApi;
import unnamed.TimeUtil;

public class BasePrayTimeService extends BaseAddressService {
    /**
     * True once a cycle has posted either the success event or the failure event. It stops
     * reportLoadingFailed from posting twice, and requestAutomatically clears it.
     */
    private boolean resultPosted = false;
    /**
     * Rebuilt on every non-null reply and holds only the rows whose date equals today's key. As a
     * TreeSet it is ordered by PrayTimeEntity's natural ordering.
     */
    protected TreeSet<PrayTimeEntity> todayPrayTimes;

    /**
     * Hands in-process clients the outer service instance, so they call its public methods
     * directly instead of over IPC.
     */
    public class LocalBinder extends Binder {
        public BasePrayTimeService getService() {
            return BasePrayTimeService.this;
        }
    }

    private final IBinder binder2 = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        log("bind service");
        return binder2;
    }

    private SolatConfigs solatConfigs;
    /**
     * Set just before the network call and cleared in either callback. isNotifyPending reads it.
     */
    private boolean requesting = false;
    /**
     * Zero means no window is active. resetRetry returns it to zero.
     */
    private long lastRequestMillis = 0;
    /**
     * Attempts in the current cycle, kept until resetRetry. requestCount instead starts from the
     * stored value and only feeds the retry report.
     */
    private int retryCount = 0;
    private int requestCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        solatConfigs = new SolatConfigs(this);
        requestCount = storage3.getInt("pray_time_request_retries", 0);

        if (storage3.isFirstTime("first_pray_time_status_report_create")) {
            PrayTimeStatusStore.Companion.saveStatus(this, "OnServiceCreate");
        }
    }

    /**
     * Clears the throttle and the located flag, then re-requests from the saved state and zone
     * with flag 1.
     */
    public void isAddressPending() {
        resetRetry();
        addressLocated = false;
        storage3.setAddressLocated(addressLocated);
        requestWithSavedLocation();
    }

    /**
     * The flag number only labels logs and reports: 0 is coordinates only, 1 follows a pending
     * address, 2 is automatic with a saved zone, 3 is a freshly resolved address and 5 is manual.
     */
    public void requestWithSavedLocation() {
        try {
            requestByAddress(storage3.getLastKnownState(),
                    storage3.getLastKnownZone(),
                    storage3.getCountry(),
                    1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestPrayTime(boolean isAutomatic) {
        if (isAutomatic) {
            // 0 is PackageManager.PERMISSION_GRANTED. Without fine location permission an
            // automatic request does nothing at all.
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
                requestAutomatically();
            }
        } else {
            try {
                log("request on manual");
                requestByAddress(storage3.getLastKnownState(),
                        storage3.getLastKnownZone(),
                        storage3.getCountry(),
                        5);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void requestAutomatically() {
        // A new cycle may post a failure again.
        resultPosted = false;

        // With no saved state or zone, the address is resolved from the last location, and
        // onAddressFound continues the request. With no location either, only the timeout remains.
        if (storage3.getLastKnownState().isEmpty() ||
                storage3.getLastKnownZone().isEmpty()) {
            log("try location");

            Location location = storage3.getLastKnownLocation();
            if (location != null) {
                log("on automatic");
                resolveAddress(location, true);
            } else {
                scheduleLocationTimeout();
            }
        } else {
            try {
                log("request on auto 2");
                requestByAddress(storage3.getLastKnownState(),
                        storage3.getLastKnownZone(),
                        storage3.getCountry(),
                        2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void scheduleLocationTimeout() {
        // The Handler attaches to the calling thread's looper. After 6 s it posts failure unless a
        // result was already posted.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                log("cancel for timeout");
                reportLoadingFailed();
            }
        }, 1000 * 6);
    }

    private void reportLoadingFailed() {
        if (!resultPosted) {
            log("post failed event");

            resultPosted = true;
            // Failing also switches the place mode off automatic.
            storage3.setAutomatic(false);
            EventBus.getDefault().post(new PrayTimeLoadingFailedEvent());
        }
    }

    @Override
    protected void onAddressFound(SimpleAddress address, Location location) {
        Analytics.reportWithSuffix(this, "guide", "address_loaded");

        AzanReports.reporter.reportAzan(this, "onAddressLoaded");

        try {
            String state = address.getState();
            String zone = address.getZone();
            String country = address.getCountry();

            // The state and zone are saved before requesting, so later calls can use the
            // saved-address branch.
            storage3.setAddressInfo(state, zone);

            log("request on address loaded");
            requestByAddress(state, zone, country, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onLocationOnly(Location location) {
        // No address could be resolved, so the request goes out with coordinates alone and empty
        // state, zone and country.
        try {
            requestWithLocation(location);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void resetAddress() {
        resetRetry();
    }

    @Override
    protected boolean isNotifyPending() {
        // True only when nothing is in flight and the repository holds no current entry.
        return (!requesting) && PrayTimeRepository.Companion.getCurrent() == null;
    }

    protected void requestWithLocation(Location location) throws JSONException {
        requestPrayTimeFromLocation("", "", "", location, 0);
    }

    protected void requestByAddress(String state, String zone,
                                    String country, int flag) throws JSONException {
        Location location = storage3.getLastKnownLocation();
        requestPrayTimeFromLocation(state, zone, country, location, flag);
    }

    protected void requestPrayTimeFromLocation(String state, String zone,
                                               String country, Location loc,
                                               final int flag) throws JSONException {
        // bit 0: location known, bit 1: zone known
        int flagParam = 0;
        if (loc != null) {
            JSONObject coordinate = new JSONObject();
            coordinate.put("lat", "" + loc.getLatitude());
            coordinate.put("long", "" + loc.getLongitude());

            flagParam |= 0x1;
        }

        if(zone != null && !zone.isEmpty()) {
            flagParam |= 0x2;
        }

        // With neither a location nor a zone there is nothing to send. It returns silently,
        // without touching the window or the counters.
        if(flagParam == 0) {
            return;
        }

        // These defaults (30 s, 2 tries) apply only when the config object is absent.
        int fetchRetryTime = 30;
        int maxRetryCount = 2;
        if (solatConfigs != null) {
            fetchRetryTime = (int) solatConfigs.get(SolatConfigs.ConfigKeys
                    .Companion.getAzanFetchRetryTimeSecond(), 30);
            maxRetryCount = (int) solatConfigs.get(SolatConfigs.ConfigKeys
                    .Companion.getAzanFetchMaxRetry(), 2);
        }

        long currentMillis = System.currentTimeMillis();
        // Example with a 30 s window: a call at t=0 is sent and a call at t=20 s is refused
        // because 20000 < 30000. A refusal does not update lastRequestMillis, so a call at t=31 s
        // passes.
        if (currentMillis - lastRequestMillis < fetchRetryTime * 1000L) {
            // request too soon
            log("cancel request, window too short");
            AzanReports.reporter.reportAzan(this, "WindowTooShort");
            return;
        }
        // The stamp is set before the retry check, so a call refused for exceeding the cap still
        // restarts the window.
        lastRequestMillis = currentMillis;

        requestCount++;
        // With a cap of 2, the third attempt in a cycle makes retryCount 3 > 2 and is refused.
        // Every later call is refused too until resetRetry, although requestCount still grows.
        if (++retryCount > maxRetryCount) {
            log("cancel request, exceeding max retry");
            AzanReports.reporter.reportAzan(this, "ExceedMaxRetry");
            return;
        }

        log("request pray time: " + flag);

        requesting = true;

        Analytics.reportWithSuffix(this, "guide", "request_pray_time");
        AzanReports.reporter.reportAzan(this, "Request_" + flag);
        AzanReports.reporter.reportAzan(this, "Request_Param_" + flagParam);
        // The detail reads as "cycle attempts,total attempts", for example "2,7".
        AzanReports.reporter.reportAzanRetry(this, "retries", retryCount + "," + requestCount);

        // The mask is copied to a final local so the anonymous listener can report it.
        final int param = flagParam;
        RemoteCallbacks.ResponseListener<PrayTimeResultData> listener =
                new RemoteCallbacks.ResponseListener<PrayTimeResultData>() {
                    @Override
                    public void onResponse(PrayTimeResultData prayTimeResultData) {
                        log("get pray time");
                        requesting = false;

                        // A null reply leaves stored rows, todayPrayTimes and resultPosted
                        // unchanged and posts no failure event.
                        if (prayTimeResultData == null)
                            return;

                        String todayStr = TimeUtil.todayDateKey();
                        // The set is replaced before the list is checked, so an empty reply leaves
                        // todayPrayTimes empty.
                        todayPrayTimes = new TreeSet<>();
                        if (prayTimeResultData.address != null) {
                            applyAddress(prayTimeResultData.address);
                        }

                        if (prayTimeResultData.solatTimesList != null &&
                                !prayTimeResultData.solatTimesList.isEmpty()) {
                            GeneralStorage _storage = new GeneralStorage(getBaseContext());
                            _storage.updateVersionExecuted(123);

                            // Old rows are deleted only once a non-empty list has arrived, so a
                            // failed or empty reply keeps the previous times.
                            new Delete().from(PrayTimeEntity.class).execute();
                            // Each map is one day. "solatDate" gives its date, and every other key
                            // with a non-null value becomes one entity of (day, key, time).
                            // Example: {"solatDate": today, "fajr": "05:50"} saves one row and
                            // adds it to todayPrayTimes.
                            for (HashMap<String, String> dayString : prayTimeResultData.solatTimesList) {
                                String day = dayString.get("solatDate");
                                for (String key : dayString.keySet()) {
                                    if (key.equals("solatDate")) {
                                        continue;
                                    }
                                    String time = dayString.get(key);
                                    if (time == null) {
                                        continue;
                                    }

                                    PrayTimeEntity entity = new PrayTimeEntity(day, key, time);
                                    entity.save();

                                    if (day.equals(todayStr)) {
                                        todayPrayTimes.add(entity);
                                    }
                                }
                            }

                            resultPosted = true;
                            log("post event");

                            Analytics.reportWithSuffix(BasePrayTimeService.this, "guide", "pray_time_found");
                            AzanReports.reporter.reportAzan(BasePrayTimeService.this, "Found_Flag_" + flag + "," + param);
                            EventBus.getDefault().post(new PrayTimeEvent(todayPrayTimes));
                            log(prayTimeResultData.solatTimesList.toString());
                            // Status is recorded before AzhanService is pinged.
                            reportPrayTimeResult();
                            notifyAzhanService();
                        } else {
                            // A missing or empty list counts as a failure, and reportLoadingFailed
                            // still posts at most once per cycle.
                            log("cancel for no pray time");
                            AzanReports.reporter.reportAzan(BasePrayTimeService.this, "PrayTimeEmpty-" + prayTimeResultData.status);
                            Analytics.reportWithSuffix(BasePrayTimeService.this, "guide", "pray_time_failed");
                            AzanReports.reporter.reportAzan(BasePrayTimeService.this, "Failed_Flag_" + flag + "," + param);
                            reportLoadingFailed();
                        }
                    }
                };
        // The error path only clears requesting and records status. It neither posts
        // PrayTimeLoadingFailedEvent nor sets resultPosted.
        new SolatApi().fetchSolatInfo(state, zone, country, loc, listener, new RemoteCallbacks.ErrorCallback() {
            @Override
            public void onError(AuthorError error) {
                requesting = false;

                // The key defaults to true, meaning no first outcome has been recorded yet.
                // Whichever comes first, error or success, flips it to false, so only that first
                // outcome is saved under it.
                boolean statusReported = storage3.getBoolean("first_pray_time_status_reported", true);
                if (statusReported) {
                    storage3.putBoolean("first_pray_time_status_reported", false);
                    PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                            "GetPrayTimeFailed");
                }
            }
        });
    }

    private void notifyAzhanService() {
        log("notifyPrayTime");
        // With flags 0 there is no BIND_AUTO_CREATE, so the bind does not create AzhanService. The
        // connection arrives only if that service exists.
        bindService(new Intent(this, AzhanService.getServiceClass()), new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        log("onServiceConnected");
                        IRemoteService remoteService = IRemoteService.Stub.asInterface(service);

                        if (remoteService == null) {
                            log("service == null");
                        } else {
                            try {
                                remoteService.notifyPrayTimeLoaded();
                                log("service.notifyPrayTimeLoaded");
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // It unbinds right after the single call, so the connection is not held
                        // open.
                        unbindService(this);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        log("onServiceDisconnected");
                    }
                },
                0);
    }

    private void reportPrayTimeResult() {
        // On a first success it records GetPrayTimeSucceed plus a variant saying whether the main
        // activity was alive. If an error came first, a later success records
        // GetPrayTimeSucceedAfterFailed under its own first-time key.
        boolean statusReported = storage3.getBoolean("first_pray_time_status_reported", true);

        if (statusReported) {
            storage3.putBoolean("first_pray_time_status_reported", false);
            PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                    "GetPrayTimeSucceed");

            boolean mainAlive = storage3.isMainActivityAlive();
            if(mainAlive) {
                PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                        "GetPrayTimeSucceedOnMainAlive");
            } else {
                PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                        "GetPrayTimeSucceedOnMainDestroyed");
            }
        } else {
            boolean firstTime = storage3.isFirstTime("first_pray_time_get_after_failure");
            if(firstTime) {
                PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                        "GetPrayTimeSucceedAfterFailed");
            }
        }
    }

    @Override
    public void onLocationSelected(LocationHolder zone) {
        // Cleared first, so a place picked soon after another request is not refused by the window.
        resetRetry();
        super.onLocationSelected(zone);
    }

    /**
     * The home board found no stored time and the network is up: ask for today's times, by
     * location when the place is automatic, else by the saved state and zone.
     */
    public void onPrayTimeLoading() {
        requestPrayTime(storage3.getAutomatic());
    }

    /**
     * The home board has no current entry (or the service just got bound): fetch only when
     * nothing is stored. The retry window keeps repeated calls from flooding the server.
     */
    public void onPrayTimeLoaded() {
        if (!hasStoredPrayTime()) {
            requestPrayTime(storage3.getAutomatic());
        }
    }

    /**
     * Location permission was just granted after a failed start: begin the location updates that
     * onConnected skipped and look the times up automatically.
     */
    public void onPrayTimeFailed() {
        startLocationUpdates();
        requestPrayTime(true);
    }

    /**
     * Clears only the window and the cycle counter. requestCount and resultPosted are left as they
     * are.
     */
    public void resetRetry() {
        log("reset retry");
        lastRequestMillis = 0;
        retryCount = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Records whether any prayer-time rows survive when the service is destroyed.
        boolean hasData = hasStoredPrayTime();
        if(hasData) {
            PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                    "HasPrayTimeOnServiceDestroy");
        } else {
            PrayTimeStatusStore.Companion.saveStatus(BasePrayTimeService.this,
                    "NoPrayTimeOnServiceDestroy");
        }
    }

    private boolean hasStoredPrayTime() {
        // True if any row exists at all, for any day, not only today's.
        return new Select().from(PrayTimeEntity.class).exists();
    }
}
