/*
 * Shows the invite-friends screen. Tapping the invite button asks InviteHelper to invite friends
 * from the host activity. When the view is created, loadInviteMessage requests the invitation data
 * through ApiClient. If the reply reports a positive number of days, a hidden message line is
 * shown with that number. Views are reached through the same lazy id cache used in the profile
 * screen, which is emptied when the view is destroyed.
 */
package galvinex.com.mplus.tabs.me;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.common.fragment.BaseFragment;

import common.network.ApiClient;
import common.network.InvitationCallback;
import common.network.PremiumCallback;

import galvinex.com.mplus.R;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public final class ShareFragment extends BaseFragment {
    private HashMap _$_findViewCache;

    /**
     * Starts the invite flow with "share" as its second argument, using the hosting activity.
     */
    final class InviteClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View it) {
            InviteHelper.Companion inviter = InviteHelper.Companion;
            FragmentActivity activity = ShareFragment.this.getActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
            Activity hostActivity = (Activity) activity;
            // the invite result is ignored
            inviter.inviteFriends(hostActivity, "share", (PremiumCallback) (new PremiumCallback() {
                @Override
                public void onPremiumChecked(boolean success, String errMsg) {
                }
            }));
        }

        InviteClickListener() {
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView inviteButton = (TextView) this._$_findCachedViewById(R.id.share_invite_friends);
        if (inviteButton != null) {
            inviteButton.setOnClickListener((View.OnClickListener) (new InviteClickListener()));
        }

        this.loadInviteMessage();
    }

    /**
     * Requests invitation data; only the day count in the reply is used, and success and message
     * are not read.
     */
    private final void loadInviteMessage() {
        ApiClient apiClient = new ApiClient();
        InvitationCallback callback = (InvitationCallback) (new InvitationCallback() {
            @Override
            public final void onInvitationResult(boolean success, String msg, int numDays, long newExpiration) {
                // Zero or negative day counts leave the message hidden; e.g. 3 days shows
                // R.string.msg_is_free_premium formatted with 3.
                if (numDays > 0) {
                    // The reply may come after the view is gone, when the lookup returns null and
                    // the update is skipped.
                    TextView messageView = (TextView) ShareFragment.this._$_findCachedViewById(R.id.share_msg_tv);
                    if (messageView != null) {
                        messageView.setVisibility(0);
                    }

                    TextView messageText = (TextView) ShareFragment.this._$_findCachedViewById(R.id.share_msg_tv);
                    if (messageText != null) {
                        Object[] formatArgs = new Object[]{Integer.valueOf(numDays)};
                        String message = ShareFragment.this.getContext().getString(R.string.msg_is_free_premium, formatArgs);
                        messageText.setText(message);
                    }
                }

            }
        });
        apiClient.loadInvitationCode(callback, true);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater != null ? inflater.inflate(R.layout.fragment_share, container, false) : null;
    }

    /**
     * Same lookup cache as in ProfileFragment: null when the fragment has no view, and ids not
     * found are searched again.
     */
    public View _$_findCachedViewById(int viewId) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(Integer.valueOf(viewId));
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(viewId);
            this._$_findViewCache.put(Integer.valueOf(viewId), view);
        }

        return view;
    }

    public void clearViewCache() {
        if (this._$_findViewCache != null) {
            this._$_findViewCache.clear();
        }

    }

    /**
     * Emptying the cache here means a recreated view is looked up fresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

}
