/*
 * Base for fragments shown in BaseTerminalActivity. It supplies a menu resource and refreshes the
 * host's options menu on resume. It also registers its class with FragmentTracker while its view
 * exists and paints that view with the day or night background. Options items are consumed here
 * and nothing else is done with them, unless a subclass overrides onOptionsItemSelected.
 */
package galvinex.com.common.base;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import galvinex.com.common.FragmentTracker;
import galvinex.com.common.R;

import unnamed.ThemePreferences;

public class BaseTerminalFragment extends BaseSupportFragment implements MenuResourceProvider{
    /**
     * Invalidating the menu makes the host run onPrepareOptionsMenu again, which picks up this
     * fragment's getMenuResId.
     */
    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        log("resume fragment");
        getActivity().invalidateOptionsMenu();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the class stays registered exactly
        // as long as the view exists.
        FragmentTracker.getInstance().register(getClass());
        applyNightBackground(new ThemePreferences().isNightTheme());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        FragmentTracker.getInstance().unregister(getClass());
    }

    /**
     * The id is non-zero, so the host inflates this menu instead of falling back to its default;
     * subclasses override it to supply their own items.
     */
    @Override
    public int getMenuResId() {
        return R.menu.invisible_menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /**
     * The cast requires the host to be an AppCompatActivity. A title of 0 keeps the current title
     * and only enables the up arrow. Inside BaseTerminalActivity, a non-zero title reaches the
     * custom title bar through setTitle.
     */
    protected void setupActionBar(int title) {
        final AppCompatActivity activity = (AppCompatActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if(actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_icon_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            if(title != 0) {
                getActivity().setTitle(title);
                actionBar.setDisplayShowTitleEnabled(true);
            }
        }
    }

    protected void resetActionBar() {
        setupActionBar(0);
    }

    @Override
    protected void toast(int msgId) {
        Toast.makeText(_mActivity, msgId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does nothing while getView() is null, that is before the view exists or after it is
     * destroyed.
     */
    public void applyNightBackground(boolean isNightTheme) {
        int color = isNightTheme ? ContextCompat.getColor(getContext(), R.color.theme_night) :
                ContextCompat.getColor(getContext(), R.color.theme_day);

        View v = getView();
        if(v != null) {

            v.setBackgroundColor(color);
        }
    }

    /**
     * The view with this id in the fragment's view, or null before the view exists. Subclasses
     * that look views up often keep them in a cache.
     */
    public View findViewCached(int id) {
        View root = getView();
        return root == null ? null : root.findViewById(id);
    }

    /**
     * Drops views cached by findViewCached; nothing is cached here.
     */
    public void clearViewCache() {
    }
}
