// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import java.util.List;

/**
 * Hosts a stack of SupportFragments in the container given by {@link #y_()}: the first one started
 * is the root, each later one is added on top (the one below is hidden) and goes on the back stack.
 */
public class SupportActivity extends AppCompatActivity {

    /** The fragment the activity was opened for; subclasses set it when they load it. */
    protected Fragment targetFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h();
    }

    /**
     * Prepares the window background; called from onCreate. The default keeps the theme's
     * background, subclasses override it (e.g. a dimmed background for dialog-like screens).
     */
    protected void h() {
    }

    /** Id of the view that holds the fragment stack. */
    protected int y_() {
        return android.R.id.content;
    }

    protected void log(String msg) {
        Log.d(getClass().getSimpleName(), msg);
    }

    /**
     * Shows the fragment: as the root when the container holds no SupportFragment yet, otherwise
     * on top of the current one (which is hidden) with a back stack entry.
     */
    public void start(SupportFragment fragment) {
        SupportFragment top = getTopFragment();
        if (top == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(y_(), fragment, fragment.getClass().getName())
                    .commitAllowingStateLoss();
        } else {
            SupportFragment.startOnTop(getSupportFragmentManager(), y_(), top, fragment);
        }
    }

    /** The SupportFragment on top of the stack in this activity's container, or null. */
    public SupportFragment getTopFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f instanceof SupportFragment && f.isAdded() && f.getId() == y_()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /** The SupportFragment at the bottom of the stack (the root), or null. */
    public SupportFragment getRootFragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportFragment && f.isAdded() && f.getId() == y_()) {
                return (SupportFragment) f;
            }
        }
        return null;
    }

    /** The fragment added last to the container, of any kind, or null. */
    public Fragment getLastFragment() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment f = fragments.get(i);
            if (f != null && f.isAdded() && f.getId() == y_()) {
                return f;
            }
        }
        return null;
    }

    /** True when only the root is left, i.e. back leaves the activity. */
    public boolean k() {
        return getSupportFragmentManager().getBackStackEntryCount() == 0;
    }

    /** Pops the top of the back stack. */
    public void pop() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved()) {
            SupportFragment top = getTopFragment();
            if (top != null) {
                top.pop();
            } else {
                fm.popBackStack();
            }
        }
    }

    @Override
    public void onBackPressed() {
        SupportFragment top = getTopFragment();
        if (top != null && top.dispatchBackPressed()) {
            return;
        }
        onBackPressedSupport();
    }

    /** Back press no fragment consumed: pops the stack, or finishes when only the root is left. */
    public void onBackPressedSupport() {
        if (k()) {
            finish();
        } else {
            pop();
        }
    }
}
