/*
 * Shows the premium screen from fragment_premium and turns its invite-friends text into a button.
 * The button records an analytics event and then starts the friend-invite flow with the source
 * "premium". Views are looked up by id once and cached in a map that onDestroyView empties. The
 * nested Launcher opens the fragment in TerminalActivity with no argument bundle.
 */
package galvinex.com.mplus.tabs.me;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvinex.solat.Analytics;
import com.galvinex.solat.common.fragment.BaseFragment;
import com.galvinex.terminal.TerminalActivity;

import galvinex.com.mplus.R;

import java.util.HashMap;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PremiumFragment extends BaseFragment {
    public static final Launcher launcher = new Launcher(null);
    private HashMap viewCache;

    @Override // android.support.v4.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (layoutInflater != null) {
            return layoutInflater.inflate(R.layout.fragment_premium, viewGroup, false);
        }
        return null;
    }

    @Override // android.support.v4.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView textView = (TextView) findCachedView(R.id.premium_invite_friends);
        // If the lookup yields null, no listener is attached and the rest of the screen still
        // works.
        if (textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The event is reported before the invite starts, so it is recorded even if
                    // the invite call then throws.
                    Analytics.reportWithValue(PremiumFragment.this.getContext(), "Premium", "InviteFriendsInPremium");
                    InviteHelper.Companion inviteHelper = InviteHelper.Companion;
                    FragmentActivity activity = PremiumFragment.this.getActivity();
                    // getActivity() is null once the fragment is detached, and this check then
                    // throws here rather than inside inviteFriends.
                    Intrinsics.checkExpressionValueIsNotNull(activity, "activity");
                    inviteHelper.inviteFriends(activity, "premium", null);
                }
            });
        }
    }

    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            // With no root view, null is returned and nothing is cached.
            if (view2 == null) {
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

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed layout so none is returned after recreation.
        clearViews();
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            // The flag value is fixed here, while FreePremiumFragment's launcher uses it only when
            // its remote layout type is 1.
            TerminalActivity.Launcher.launch(context, PremiumFragment.class, null, 1048592);
        }
    }
}
