/*
 * Base activity that logs each lifecycle callback and pairs lifecycle steps with Analytics calls.
 * onStart and onStop bracket onAppCreate and onAppDestroy, and onResume and onPause bracket
 * startSession and endSession. Each creation also posts a new LifecycleEvent on the default
 * EventBus.
 */
package galvinex.com.common.base;

import android.os.Bundle;

import com.galvinex.solat.Analytics;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

public abstract class BaseSupportActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Posted after super.onCreate, so subscribers run once the base setup of this activity has
        // finished.
        org.greenrobot.eventbus.EventBus.getDefault().post(new LifecycleEvent());
        log("onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        log("onStop");
        Analytics.onAppDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log("onStart");
        Analytics.onAppCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        Analytics.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }
}
