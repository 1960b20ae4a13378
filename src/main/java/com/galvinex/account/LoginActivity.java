/*
 * Full login screen built on BaseLoginActivity. onCreate records that the app has been opened
 * before, shows either the skip or the close button depending on the boolean fromGuide extra, and
 * wires close to finish and skip to proceed. A loaded user also goes through proceed, which logs
 * an event and, when the Intent carries fromGuide, opens the splash or home screen before
 * finishing. Launcher.start chooses this class or LoginSimpleActivity by SDK level and always sets
 * fromGuide.
 */
package com.galvinex.account;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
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

public final class LoginActivity extends BaseLoginActivity {
    private final float designWidth = 640.0f;
    private final float designHeight = 2272.0f;
    /**
     * Lazily created cache from view id to the View found by getCachedView; it is raw-typed, so
     * values are cast on the way out.
     */
    private HashMap viewsById;
    /**
     * The only Launcher instance, since its constructor is private.
     */
    public static final Launcher Companion = new Launcher();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new GeneralStorage(this).setNotFirstTime();
        Intent intent = getIntent();
        // A missing Intent or extra counts as false, so a plain launch shows close and hides skip;
        // each view is null-checked, so a layout without one of them just leaves that step out.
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
                    LoginActivity.this.finish();
                }
            });
        }
        TextView btn_skip = (TextView) this.getCachedView(R.id.btn_skip);
        if (btn_skip != null) {
            btn_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    proceed(false);
                }
            });
        }

        this.initViews();
    }

    @Override
    public void onUserLoaded(LoginResponse.UserInfo user) {
        proceed(false);
    }

    public final void proceed(boolean fromSkip) {
        Analytics.logEvent("Login", "letsGo");
        Intent intent = getIntent();
        // hasExtra tests presence only: Launcher.start always puts fromGuide, so its launches take
        // this branch even when the flag is false, while a launch without the extra just finishes.
        if (intent != null && intent.hasExtra("fromGuide")) {
            // With no device id yet the user goes to the splash flow; otherwise straight to the
            // home screen.
            if (!new ApiClient().hasDeviceId()) {
                SplashActivity.start(this);
            } else {
                this.startActivity(new Intent(this, HomepageActivity.class));
            }
        }
        this.finish();
    }

    private final void initViews() {
    }

    @Override
    public View getCachedView(int id) {
        if (this.viewsById == null) {
            this.viewsById = new HashMap();
        }

        // A view that findViewById cannot find is stored as null, so the next call misses the
        // cache and searches again.
        View view = (View)this.viewsById.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewsById.put(id, view);
        }

        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_login;
    }

    public static final class Launcher {
        public final void start(Context context, boolean fromGuide) {
            // Older devices get the simplified login screen
            Intent intent = new Intent(context, Build.VERSION.SDK_INT <= 24 ? LoginSimpleActivity.class : LoginActivity.class);
            intent.putExtra("fromGuide", fromGuide);
            context.startActivity(intent);
        }

        private Launcher() {
        }
    }
}
