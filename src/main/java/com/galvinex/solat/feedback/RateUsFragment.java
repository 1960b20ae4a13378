/*
 * Shows a rate-us card whose close, rate and feedback buttons each log an event to
 * FeedbackAnalytics and write to storage. Rating opens the app's store page and sets ratedUs; when
 * the fragment resumes after that, a thank-you dialog appears, and dismissing it closes the card.
 * Feedback opens JustFeedbackFragment and closes the card at once. Closing removes the fragment
 * from its parent's child fragment manager, so the card has to be hosted inside another fragment.
 */
package com.galvinex.solat.feedback;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvinex.solat.R;
import com.galvinex.solat.common.fragment.BaseFragment;

import galvinex.com.common.base.TerminalLauncher;

import java.util.HashMap;

public final class RateUsFragment extends BaseFragment {

    /**
     * Maps view ids to views; getViewById fills it, and it is cleared when the view is destroyed.
     */
    private HashMap _$_findViewCache;
    /**
     * Set just before the store is opened and read in onResume, so the dialog only follows a store
     * launch that actually started.
     */
    private boolean ratedUs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_rate_us, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FeedbackAnalytics.Companion.logEvent(this.getContext(), "ShowUp");
        // One listener serves all three buttons and dispatches on the clicked view's id.
        View.OnClickListener listener = (View.OnClickListener) (new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                int id = v.getId();
                if (id == R.id.btn_rate_us_close) {
                    // Records the time the card was closed under "rateUsOff".
                    RateUsFragment.this.storage.putLong("rateUsOff", System.currentTimeMillis());
                    FeedbackAnalytics.Companion.logEvent(RateUsFragment.this.getContext(), "ClickClose");
                    RateUsFragment.this.close();
                } else if (id == R.id.btn_rate_us_positive) {
                    RateUsFragment.this.rateOnMarket();
                } else if (id == R.id.btn_rate_us_negative) {
                    RateUsFragment.this.sendFeedback();
                }

            }
        });
        TextView tv = (TextView) this.getViewById(R.id.btn_rate_us_negative);
        if (tv != null) {
            tv.setOnClickListener(listener);
        }

        tv = (TextView) this.getViewById(R.id.btn_rate_us_positive);
        if (tv != null) {
            tv.setOnClickListener(listener);
        }

        ImageView iv = (ImageView) this.getViewById(R.id.btn_rate_us_close);
        if (iv != null) {
            iv.setOnClickListener(listener);
        }


        // feedback was already sent once, so only offer rating
        long within = this.storage.getLong("feedbackSuccess", -1L);
        // Any positive timestamp hides the feedback button; the default -1 leaves it shown.
        if (within > 0) {
            tv = (TextView) this.getViewById(R.id.btn_rate_us_negative);
            if (tv != null) {
                tv.setVisibility(View.GONE);
            }
        }

    }

    private final void close() {
        Fragment parent = this.getParentFragment();
        // getParentFragment must not be null here. commitAllowingStateLoss lets the removal commit
        // even after the state has been saved.
        parent.getChildFragmentManager().beginTransaction().remove((Fragment) this).commitAllowingStateLoss();
    }

    private final void sendFeedback() {
        FeedbackAnalytics.Companion.logEvent(this.getContext(), "ClickFeedback");
        // Records the time feedback was chosen and sets "rateUsOff" to -1.
        this.storage.putLong("rateUsFeedback", System.currentTimeMillis());
        this.storage.putLong("rateUsOff", -1L);
        TerminalLauncher.Companion.launchFragmentWithTheme(this.getContext(), JustFeedbackFragment.class, 0, (Bundle) null);
        this.close();
    }

    private final void rateOnMarket() {
        FeedbackAnalytics.Companion.logEvent(this.getContext(), "ClickRateUs");
        this.ratedUs = true;
        // Storage is marked as rated before the store opens, and it stays marked if the launch
        // fails.
        this.storage.hasRatedUs(true);
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        FragmentActivity activity = this.getActivity();
        StringBuilder uri = new StringBuilder();
        uri.append("market://details?id=");
        uri.append(activity.getPackageName());
        intent.setData(Uri.parse(uri.toString()));
        try {
            this.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no store app, ratedUs is reset, so no thank-you dialog appears on resume.
            this.ratedUs = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from the store after rating: thank the user, then close
        if (this.ratedUs) {
            // The flag is reset first, so later resumes do not show the dialog again. The OK
            // button dismisses through DismissListener, and the dismiss listener closes the card
            // however the dialog goes away.
            this.ratedUs = false;
            (new AlertDialog.Builder(this.getContext())).setTitle(R.string.title_thank_you).setMessage(R.string.msg_thank_you).setPositiveButton(R.string.ok, (DialogInterface.OnClickListener) DismissListener.INSTANCE).setOnDismissListener((DialogInterface.OnDismissListener) (new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface it) {
                    RateUsFragment.this.close();
                }
            })).show();
        }

    }

    /**
     * Looks up a view once and caches it. It returns null before the fragment has a view, and a
     * lookup that finds nothing is cached as null and tried again later.
     */
    public View getViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View root;
        View result;
        // The labelled block lets the missing-root case leave with result still null.
        label64:
        {
            View view = (View) this._$_findViewCache.get(id);
            if (view == null) {
                root = this.getView();
                if (root == null) {
                    result = null;
                    break label64;
                }

                view = root.findViewById(id);
                this._$_findViewCache.put(id, view);
            }

            result = view;
        }

        return result;
    }

    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the views of the destroyed hierarchy, so a new view is not served stale ones.
        this.clearViewCache();
    }
}
