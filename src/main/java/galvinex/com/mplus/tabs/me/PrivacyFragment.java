/*
 * Shows a data privacy screen of four rows that share one click listener, which branches on the
 * clicked view's id. The first row opens the PrivacyConsent dialog and is visible only when that
 * consent is available. The second and third rows open the privacy policy and user privacy pages
 * through PrivacyPolicy. The fourth row shows an alert with a single OK button. Views found by id
 * are cached in a map that onDestroyView empties.
 */
package galvinex.com.mplus.tabs.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.common.fragment.BaseFragment;

import galvinex.com.mplus.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import unnamed.PrivacyConsent;

public final class PrivacyFragment extends BaseFragment {

    private HashMap viewCache;

    private final void showOptionsDialog() {
        // The dialog changes no setting: its only button dismisses it through the shared
        // DismissListener instance.
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(R.string.privacy_data_4);
        builder.setMessage(R.string.other_options_detail);
        builder.setPositiveButton(R.string.ok, PrivacyFragment$DismissListener.INSTANCE);
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an inflater no view is created and null is returned.
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_data_privacy, container, false);
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A single listener keeps all four row actions in one switch, and the clicked view's id
        // selects the action.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intrinsics.checkExpressionValueIsNotNull(v, "v");
                switch (v.getId()) {
                    case com.galvinex.solat.clean.R.id.setting_privacy_1:
                        {
                            // A new PrivacyConsent is made per click, and its show call needs the
                            // hosting activity, which the check below requires to be non-null.
                            PrivacyConsent consent = new PrivacyConsent();
                            FragmentActivity activity = PrivacyFragment.this.getActivity();
                            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                            consent.show(activity);
                            break;
                        }
                    case com.galvinex.solat.clean.R.id.setting_privacy_2:
                        {
                            PrivacyPolicy.Companion companion = PrivacyPolicy.Companion;
                            Context context = PrivacyFragment.this.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "context");
                            companion.openPrivacyPolicy(context);
                            break;
                        }
                    case com.galvinex.solat.clean.R.id.setting_privacy_3:
                        {
                            PrivacyPolicy.Companion companion = PrivacyPolicy.Companion;
                            Context context = PrivacyFragment.this.getContext();
                            Intrinsics.checkExpressionValueIsNotNull(context, "context");
                            companion.openUserPrivacy(context);
                            break;
                        }
                    case com.galvinex.solat.clean.R.id.setting_privacy_4:
                        PrivacyFragment.showOptionsDialogFor(PrivacyFragment.this);
                        break;
                    // Ids other than the four rows do nothing.
                    default:
                        break;
                }
            }
        };
        ((RelativeLayout) findCachedView(R.id.setting_privacy_1)).setOnClickListener(clickListener);
        ((RelativeLayout) findCachedView(R.id.setting_privacy_2)).setOnClickListener(clickListener);
        ((RelativeLayout) findCachedView(R.id.setting_privacy_3)).setOnClickListener(clickListener);
        ((RelativeLayout) findCachedView(R.id.setting_privacy_4)).setOnClickListener(clickListener);
        // Listeners are attached before this check, so the first row keeps its listener even while
        // hidden.
        if (new PrivacyConsent().isAvailable()) {
            RelativeLayout setting_privacy_1 = (RelativeLayout) findCachedView(R.id.setting_privacy_1);
            Intrinsics.checkExpressionValueIsNotNull(setting_privacy_1, "setting_privacy_1");
            setting_privacy_1.setVisibility(View.VISIBLE);
            // Returning here skips the branch below that hides the row.
            return;
        }
        RelativeLayout setting_privacy_12 = (RelativeLayout) findCachedView(R.id.setting_privacy_1);
        Intrinsics.checkExpressionValueIsNotNull(setting_privacy_12, "setting_privacy_1");
        // GONE hides the row and also frees its layout space, unlike INVISIBLE.
        setting_privacy_12.setVisibility(View.GONE);
    }

    // Lets the click listener open the private options dialog.
    public static final void showOptionsDialogFor(PrivacyFragment fragment) {
        fragment.showOptionsDialog();
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            if (view2 == null) {
                // Before the view exists or after it is destroyed, null is returned and nothing is
                // cached.
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    public void clearViews() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache stops views of the destroyed layout from being returned once the view
        // is recreated.
        clearViews();
    }
}
