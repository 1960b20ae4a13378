/*
 * Shows today's prayer times. On view creation it queries the PrayTimeEntity rows whose cDate
 * equals TimeUtil.todayDateKey(), sorts them into a TreeSet, and passes a non-empty set to
 * bindPrayTimes. While the view exists the fragment is registered on the default EventBus, and
 * each PrayTimeEvent replaces the set and binds it again. initViews runs before the load so
 * bindPrayTimes can use the views; onDestroyView unregisters.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.activeandroid.query.Select;
import com.galvinex.solat.common.entity.PrayTimeEvent;
import com.galvinex.solat.home.entity.PrayTimeEntity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.TreeSet;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import unnamed.TimeUtil;

public abstract class BasePrayTimeFragment extends BaseSecondaryFragment {

    protected TreeSet<PrayTimeEntity> prayTimes;
    private PrayTimeHandler handler;
    private boolean isActive = true;
    protected abstract void initViews(View view);
    protected abstract void bindPrayTimes(TreeSet<PrayTimeEntity> prayTimes);
    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView start");
        handler = new PrayTimeHandler(this);
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        log("onCreateView end");
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        loadPrayTimes();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isActive = false;
        EventBus.getDefault().unregister(this);
        log("onDestroyView");
    }


    private void loadPrayTimes() {
        log("init data start");
        String cDate = TimeUtil.todayDateKey();
        List<PrayTimeEntity> result = new Select().from(PrayTimeEntity.class).where("cDate = ?", cDate).execute();
        if (result != null) {
            // TreeSet orders by PrayTimeEntity's comparison, and entries that compare equal
            // collapse into one.
            prayTimes = new TreeSet<>();
            for (PrayTimeEntity entity : result) {
                prayTimes.add(entity);
            }
            showPrayTimes();
        }
        log("init data end");
    }

    private void showPrayTimes() {
        // Null or empty sets bind nothing, leaving the views as initViews left them.
        if (prayTimes != null && prayTimes.size() != 0) {
            bindPrayTimes(prayTimes);
        }
    }

    static class PrayTimeHandler extends Handler {
        /**
         * A weak reference lets the fragment be collected while messages are pending; later
         * messages are then ignored.
         */
        private WeakReference<BasePrayTimeFragment> fragmentRef;

        public PrayTimeHandler(BasePrayTimeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BasePrayTimeFragment fragment = fragmentRef.get();
            if (fragment != null) {
                fragment.showPrayTimes();
            }
        }
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread, so bindPrayTimes runs
     * there.
     */
    @Subscribe()
    public void onPrayTimeEvent(PrayTimeEvent prayTimeEvent) {
        // Stores the event's own set object, so later changes to it show here.
        prayTimes = prayTimeEvent.mCurrentPrayTime;
        log("get event");
        showPrayTimes();
    }
}
