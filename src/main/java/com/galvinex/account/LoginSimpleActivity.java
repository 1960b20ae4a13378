/*
 * Simplified login screen with the same flow as LoginActivity but its own layout: onCreate marks
 * the app as opened before, toggles skip and close from the fromGuide extra and wires them, and
 * proceed logs an event, routes onward when fromGuide is present, and finishes.
 * LoginActivity.Launcher.start opens this class when SDK_INT is 24 or lower.
 */
package com.galvinex.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinex.solat.storage.GeneralStorage;

import common.ActivityUtils;
import common.network.ApiClient;

import galvinex.com.common.account.BaseLoginActivity;
import galvinex.com.common.account.LoginResponse;
import galvinex.com.mplus.HomepageActivity;
import galvinex.com.mplus.R;
import galvinex.com.mplus.splash.SplashActivity;

import java.util.HashMap;

import unnamed.Analytics;

public final class LoginSimpleActivity extends BaseLoginActivity {
    private HashMap viewsById;
    /**
     * Single Launcher instance; the class here has only a private constructor.
     */
    public static final Launcher Companion = new Launcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralStorage(this).setNotFirstTime();
        Intent intent = this.getIntent();
        // A missing Intent or extra counts as false: skip is hidden and close is shown.
        if (intent != null && intent.getBooleanExtra("fromGuide", false)) {
            TextView btn_skip = (TextView) this.getCachedView(R.id.btn_skip);
            if (btn_skip != null) {
                btn_skip.setVisibility(View.VISIBLE);
            }
            ImageView btn_close = (ImageView) this.getCachedView(R.id.btn_close);
            if (btn_close != null) {
                btn_close.setVisibility(View.GONE);
            }
        } else {
            TextView btn_skip = (TextView) this.getCachedView(R.id.btn_skip);
            if (btn_skip != null) {
                btn_skip.setVisibility(View.GONE);
            }
            ImageView btn_close = (ImageView) this.getCachedView(R.id.btn_close);
            if (btn_close != null) {
                btn_close.setVisibility(View.VISIBLE);
            }
        }
        ActivityUtils.configureActivity(this);
        ImageView btn_close = (ImageView) this.getCachedView(R.id.btn_close);
        if (btn_close != null) {
            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    LoginSimpleActivity.this.finish();
                }
            });
        }

        // Skip and a loaded user both reach proceed(false), so the two paths end the same way.
        TextView btn_skip = (TextView) this.getCachedView(R.id.btn_skip);
        if (btn_skip != null) {
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    proceed(false);
                }
            });
        }
    }

    @Override
    public void onUserLoaded(LoginResponse.UserInfo user) {
        this.proceed(false);
    }

    public final void proceed(boolean fromSkip) {
        Analytics.logEvent("Login", "letsGo");
        Intent intent = this.getIntent();
        // Only the presence of fromGuide matters, not its value; without it the screen simply
        // finishes.
        if (intent != null && intent.hasExtra("fromGuide")) {
            // Without a device id the splash flow runs first; with one, the home screen opens
            // directly.
            if (!(new ApiClient()).hasDeviceId()) {
                SplashActivity.start(this);
            } else {
                this.startActivity(new Intent(this, HomepageActivity.class));
            }
        }

        this.finish();
    }

    @Override
    public View getCachedView(int id) {
        if (this.viewsById == null) {
            this.viewsById = new HashMap();
        }

        // Missing views are cached as null and looked up again on the next call.
        View view = (View)this.viewsById.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewsById.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_login_simple;
    }

    public static final class Launcher {
        private Launcher() {
        }
    }
}
