/*
 * Shows the premium screen with a free-premium title and a message naming the remaining free days,
 * on top of GoPremiumFragment. Views looked up by id are cached in a map that onDestroyView
 * empties. The nested Launcher opens the fragment in TerminalActivity and passes along a layout
 * type read from remote config.
 */
package galvinex.com.mplus.tabs.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galvinex.terminal.TerminalActivity;

import galvinex.com.mplus.R;

import java.util.HashMap;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PremiumPrefs;
import unnamed.RemoteConfigHelper;

public final class FreePremiumFragment extends GoPremiumFragment {

    public static final Launcher launcher = new Launcher(null);
    private HashMap viewCache;

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView textView = (TextView) findCachedView(R.id.premium_title);
        textView.setText(R.string.free_premium_title);
        TextView textView2 = (TextView) findCachedView(R.id.premium_msg);
        Intrinsics.checkExpressionValueIsNotNull(textView2, "premium_msg");
        Context context = getContext();
        Intrinsics.checkExpressionValueIsNotNull(context, "context");
        // The remaining free days from PremiumPrefs fill the format argument of
        // content_premium_free, so each view creation shows the current stored count.
        textView2.setText((CharSequence) getString(R.string.content_premium_free, new PremiumPrefs(context).getRemainingFreeDays()));
    }

    @Override // galvinex.com.mplus.tabs.me.GoPremiumFragment
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        if (view == null) {
            View view2 = getView();
            // With no root view, before creation or after destruction, null is returned and
            // nothing is cached.
            if (view2 == null) {
                return null;
            }
            view = view2.findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }

    @Override // galvinex.com.mplus.tabs.me.GoPremiumFragment
    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cached views belong to the destroyed layout, and emptying the map stops them being
        // returned after the view is recreated.
        clearViewCache();
    }

    public static final class Launcher {
        private Launcher() {
        }

        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        public final void launch(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Bundle bundle = new Bundle();
            // One remote value is both stored under "type" for the fragment and used to choose the
            // launch flag.
            int i = new RemoteConfigHelper().getInt(RemoteConfigHelper.DEFAULTS.getPremiumLayoutKey());
            bundle.putInt("type", i);
            // Example: a remote value of 1 passes 1048592, the value PremiumFragment always uses;
            // any other value, 0 included, passes 0.
            TerminalActivity.Launcher.launch(context, FreePremiumFragment.class, bundle, i == 1 ? 1048592 : 0);
        }
    }
}
