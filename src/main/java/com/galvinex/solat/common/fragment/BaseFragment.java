/*
 * Base for app fragments. onCreate creates the GeneralStorage, and lifecycle calls are logged with
 * the concrete class name. A ResumeCallback, if set, runs once on resume. runDelayed drops its
 * task if the fragment is destroyed before the delay ends. storage is null until onCreate, so
 * subclasses must not read it earlier.
 */
package com.galvinex.solat.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.galvinex.solat.storage.GeneralStorage;

import galvinex.com.common.base.BaseSupportFragment;

import unnamed.LogUtil;

public class BaseFragment extends BaseSupportFragment {

    /**
     * Run at most once, by the next onResume, then cleared.
     */
    private ResumeCallback resumeCallback;
    protected GeneralStorage storage;
    /** The same GeneralStorage as storage; subclasses read it under this name too. */
    protected GeneralStorage mGeneralStorage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        // A new GeneralStorage is built from the host activity on every onCreate.
        storage = new GeneralStorage(getActivity());
        mGeneralStorage = storage;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        log("onDestroy");
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");

        if(resumeCallback!=null) {
            resumeCallback.execute();
        }
        // Cleared even when null, so a callback never fires on a later resume.
        resumeCallback = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        // hasPaused is inherited; it is set here and never reset in this class.
        hasPaused = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        log("onHiddenChanged" + hidden);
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
    public void log(String message){
        // Uses the runtime subclass name as the tag, so a subclass's logs carry its own name.
        LogUtil.log(getClass().getSimpleName(), message);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this from a thread that has one.
     * delay is in milliseconds, and the posted task is not removed on destroy.
     */
    protected void runDelayed(final Runnable runnable, int delay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // isDestroyed is checked when the delay expires, not when the task is posted.
                if(!isDestroyed) {
                    runnable.run();
                }
            }
        }, delay);
    }


    public interface ResumeCallback {
        void execute();
    }
}
