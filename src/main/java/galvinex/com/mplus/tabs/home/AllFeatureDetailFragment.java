/*
 * Shows the all-features screen in grid mode, adds a settings menu item, and reports an analytics
 * event on launch and for each feature opened. It keeps its own view-id cache, filled lazily from
 * the root view and cleared in onDestroyView.
 */
package galvinex.com.mplus.tabs.home;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.galvinex.solat.Analytics;
import com.galvinex.terminal.TerminalActivity;

import galvinex.com.common.base.MenuResourceProvider;
import galvinex.com.mplus.R;
import galvinex.com.mplus.tabs.me.SettingFragment;

import java.util.HashMap;

public final class AllFeatureDetailFragment extends AllFeaturesFragment implements MenuResourceProvider {
    private HashMap viewCache;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.reportWithValue(getContext(), "AllFeatures", "Launch");
    }

    @Override
    public void startFeature(HomeItem item) {
        super.startFeature(item);
        // The event value is the target class's simple name, so opening QiblaFragment reports
        // "QiblaFragment".
        Analytics.reportWithValue(getContext(), "AllFeatures", item.target.getSimpleName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item goes to the superclass; go_settings is the only item handled here.
        if (item != null && item.getItemId() == R.id.go_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void openSettings() {
        TerminalActivity.Launcher launcher = TerminalActivity.Launcher;
        Context context = getContext();
        launcher.launch(context, SettingFragment.class, null, 0);
    }

    @Override
    public int getMenuResId() {
        return R.menu.all_feature;
    }

    /**
     * A null result is stored but treated as a miss, so the lookup repeats until the view exists.
     */
    @Override
    public View _$_findCachedViewById(int viewId) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    public boolean isGridMode() {
        return true;
    }

    @Override
    public void _$_clearFindViewByIdCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _$_clearFindViewByIdCache();
    }
}
