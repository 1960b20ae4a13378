/*
 * Callback interface for the stages of a prayer-time load: loading, result ready, loaded and
 * failed.
 */
package com.galvinex.solat.home;

import com.galvinex.solat.home.entity.PrayTimeEntity;

public interface PrayTimeCallback {
    void onLoading();
    void onPrayTimeReady(int cachedAddress, int locationAddress, PrayTimeEntity lastEntity);
    void onLoaded();
    void onFailed();
}
