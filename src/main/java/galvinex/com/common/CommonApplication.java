package galvinex.com.common;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatDelegate;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.instacart.library.truetime.g;
import com.galvinex.solat.Analytics;
import com.liulishuo.filedownloader.services.d;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import csu.org.dependency.volley.DefaultApplication;

import java.net.Proxy;

import unnamed.Downloader;
import unnamed.UrlConnectionFactory;

public abstract class CommonApplication extends DefaultApplication {

    @Override
    public void onCreate() {
        // Runs first, so the shared instance and ActiveAndroid are ready before anything below.
        super.onCreate();
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        UMConfigure.init(this, getString(R.string.umeng_app_key), "GP", MobclickAgent.EScenarioType.E_UM_NORMAL.toValue(), "");
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        Analytics.pauseSession(this);

        initNetwork();
        startTimeSync();
    }

    private void startTimeSync() {
        // AsyncTask runs the work off the main thread, so onCreate does not wait for it.
        new TimeSyncTask().execute();
    }

    private void initNetwork() {
        // Downloads use connect and read timeouts of 15 * 1000 ms (15 s) and bypass any system
        // proxy.
        Downloader.setup(getApplicationContext(), new d.a()
                .a(new UrlConnectionFactory.Creator(new UrlConnectionFactory.Configuration()
                        .readTimeout(15 * 1000)
                        .connectTimeout(15 * 1000)
                        .proxy(Proxy.NO_PROXY) // disable proxy settings
                )));
    }

    private class TimeSyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Any exception from this chain is printed and swallowed, so startup goes on when
                // it fails.
                g
                        .c()
                        .a("time.google.com")
                        .a(false)
                        .a(CommonApplication.this)
                        .a(7000)
                        .d();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}
