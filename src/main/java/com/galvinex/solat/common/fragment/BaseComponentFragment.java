/*
 * Adds lifecycle logging and two state flags to BaseFragment. paused follows onPause/onResume, and
 * viewDestroyed is false only between onViewCreated and onDestroyView. Subclasses can check these
 * flags before touching views. BaseFragment logs most of these events as well, so they appear
 * twice in the log.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.view.View;

public class BaseComponentFragment extends BaseFragment {

    protected boolean paused = false;
    /**
     * Starts true because no view exists until onViewCreated runs.
     */
    protected boolean viewDestroyed = true;

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        paused = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        log("onSaveInstanceState");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        log("onViewStateRestored");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs true for a fresh creation and false when restored from saved state.
        log("onCreate: " + (savedInstanceState==null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        log("onDestroy");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log("onViewCreated");
        viewDestroyed = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onViewDestroyed");
        viewDestroyed = true;
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        log("onFragmentResume");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log("onHiddenChanged");
    }
}
