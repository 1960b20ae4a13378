/*
 * Premium offer dialog. It picks one of two layouts from a remote config value, fills in the title
 * and message, and hands the root view to PremiumViewHelper, which handles billing.
 * showWithCallback shows the dialog only when the helper runs its ready runnable; on a purchase
 * result it forwards the answer and dismisses. The invite button logs and starts an invite whose
 * result is ignored, cancel dismisses, and onStop releases the helper.
 */
package galvinex.com.mplus.billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import galvinex.com.mplus.R;
import galvinex.com.mplus.tabs.me.InviteHelper;

import unnamed.DebugLog;
import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.RemoteConfigHelper;

public final class GoPremiumDialog extends Dialog {
    private final Activity activity;
    private final PremiumViewHelper adController;

    public final Activity getActivity() {
        return this.activity;
    }

    public GoPremiumDialog(Activity context, int i, int i2) {
        super((Context) context, R.style.MGDialog);
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.activity = context;
        // Only a value of 1 selects the first layout; any other value, such as 0, gives the
        // second.
        int layoutType = new RemoteConfigHelper().getInt(RemoteConfigHelper.DEFAULTS.getPremiumLayoutKey());
        // Logged while the dialog is being built, so the event is counted even if show never runs.
        PremiumAnalytics.Companion.logEvent((Context) this.activity, "show");
        setContentView(layoutType == 1 ? R.layout.dialog_go_premium_1 : R.layout.dialog_go_premium_2);
        setCanceledOnTouchOutside(true);
        // Both layouts need the root, title and message ids, since either layout may be set; a
        // missing one returns null here and fails on the next use.
        final ViewGroup viewGroup = (ViewGroup) findViewById(R.id.premium_root);
        ((TextView) findViewById(com.galvinex.solat.clean.R.id.premium_title)).setText(i);
        ((TextView) findViewById(com.galvinex.solat.clean.R.id.premium_msg)).setText(i2);
        Intrinsics.checkExpressionValueIsNotNull(viewGroup, "view");
        // The GoPremiumPopup label matches the event key in PremiumAnalytics, and the chosen
        // layout type is passed to the helper as well.
        this.adController = new PremiumViewHelper(this.activity, viewGroup, "GoPremiumPopup", layoutType);
        viewGroup.findViewById(com.galvinex.solat.clean.R.id.premium_invite_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PremiumAnalytics.Companion.logEvent((Context) GoPremiumDialog.this.getActivity(), "invite");
                InviteHelper.Companion inviter = InviteHelper.Companion;
                Activity activity = GoPremiumDialog.this.getActivity();
                ViewGroup group = viewGroup;
                // The fully qualified common.network.PremiumCallback has onPremiumChecked, unlike
                // this package's PremiumCallback with onResult, which is used below.
                Intrinsics.checkExpressionValueIsNotNull(group, "view");
                // The result of the invite is not used here
                inviter.startInvite(activity, group, "Dialog", new common.network.PremiumCallback() {
                    @Override
                    public void onPremiumChecked(boolean z, String str) {
                    }
                });
            }
        });
        viewGroup.findViewById(R.id.premium_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GoPremiumDialog.this.dismiss();
            }
        });
    }

    public GoPremiumDialog(Activity activity) {
        // Mask 6 sets bits 2 and 4, so the 0, 0 passed here are ignored and both default strings
        // are used.
        this(activity, 0, 0, 6, null);
    }

    public /* synthetic */ GoPremiumDialog(Activity activity, int i, int i2, int i3, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 replaces i with the default title and bit 4 replaces i2 with the default content;
        // for example, mask 2 would keep the given message.
        this(activity, (i3 & 2) != 0 ? R.string.dialog_go_premium_title : i, (i3 & 4) != 0 ? R.string.dialog_go_premium_content : i2);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.log("GoPremiumDialog", "onStop");
        // Releases the helper each time the dialog stops, including after a dismiss from the
        // cancel button or from a result.
        this.adController.release();
    }

    public void showWithCallback(final PremiumCallback premiumCallback) {
        // The dialog is shown only from this runnable, so nothing appears if the helper never runs
        // it; any exception from show is swallowed.
        this.adController.connectBilling(new Runnable() {
            @Override
            public final void run() {
                try {
                    GoPremiumDialog.this.show();
                } catch (Exception e) {
                }
            }
        }, new PremiumCallback() {
            @Override
            public final void onResult(boolean z) {
                // The caller's callback may be null, and the dialog is dismissed after a true or a
                // false result alike.
                PremiumCallback callback = premiumCallback;
                if (callback != null) {
                    callback.onResult(z);
                }
                GoPremiumDialog.this.dismiss();
            }
        });
    }
}
