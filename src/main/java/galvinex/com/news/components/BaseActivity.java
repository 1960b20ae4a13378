/*
 * Reports activity lifecycle to Analytics, each call made after the superclass call: onStart and
 * onStop mark app create and destroy, while onResume and onPause open and close a session.
 */
package galvinex.com.news.components;

import android.support.v7.app.AppCompatActivity;

import com.galvinex.solat.Analytics;

public class BaseActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        Analytics.onAppCreate(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Analytics.onAppDestroy(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.startSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.endSession(this);
    }
}
