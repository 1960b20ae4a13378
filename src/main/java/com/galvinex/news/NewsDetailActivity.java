/*
 * Detail screen on TerminalActivity, launched with a fragment class and arguments through
 * Launcher.start, which hands them to BaseTerminalActivity.startTerminalActivity with the request
 * code boxed as an Integer. The configuration, restore and save callbacks delegate to the parent
 * first and then log their own name. showBanner hides the ad placeholder rather than showing a
 * banner.
 */
package com.galvinex.news;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galvinex.terminal.TerminalActivity;

import galvinex.com.common.base.BaseTerminalActivity;
import galvinex.com.news.R;

public final class NewsDetailActivity extends TerminalActivity {
    public static final NewsDetailActivity.Launcher Companion = new NewsDetailActivity.Launcher();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.log("onConfigurationChanged");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.log("onRestoreInstanceState");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.log("onSaveInstanceState");
    }

    @Override
    public void showBanner() {
        View placeholder = this.findViewById(R.id.ad_banner_place_holder);
        // 8 is View.GONE; the placeholder must exist in the layout, as the lookup result is not
        // null-checked.
        placeholder.setVisibility(8);
    }

    public static final class Launcher {

        private Launcher() {
        }

        public final void start(Context context, Class<? extends Fragment> target, Bundle bundle, int requestCode) {
            BaseTerminalActivity.startTerminalActivity(context, NewsDetailActivity.class, target, bundle, Integer.valueOf(requestCode));
        }
    }
}
