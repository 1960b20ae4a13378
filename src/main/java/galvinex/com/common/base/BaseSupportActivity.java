package galvinex.com.common.base;

import android.os.Bundle;

import com.galvinex.solat.Analytics;

import me.yokeyword.fragmentation_swipeback.SwipeBackActivity;

public abstract class BaseSupportActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        org.greenrobot.eventbus.EventBus.getDefault().post(new LifecycleEvent());
        b("onCreate");
    }

    @Override
    protected void onStop() {
        super.onStop();
        b("onStop");
        Analytics.onAppDestroy(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        b("onStart");
        Analytics.onAppCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        b("onResume");
        Analytics.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        b("onPause");
        Analytics.endSession(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        b("onDestroy");
    }
}
