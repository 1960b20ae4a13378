package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Shows one root fragment per tab in a container: the fragment of a tab is created (by the
 * {@link Listener}) the first time the tab is shown, or for every tab at {@link Builder#build()} when
 * eager init is on, and kept; switching tabs hides the others. Fragments restored by the
 * FragmentManager after a re-creation are found again by tag instead of being created anew.
 */
public class FragmentNavigator {

    /** Supplies the root fragment of a tab. */
    public interface Listener {
        Fragment getFragment(int index);
    }

    private static final String TAG_PREFIX = "FragmentNavigator:tab:";

    private final FragmentManager fragmentManager;
    private final int containerId;
    private final Listener listener;
    private final int tabCount;
    private final Fragment[] fragments;
    private int currentTab = -1;

    private FragmentNavigator(Builder builder) {
        this.fragmentManager = builder.fragmentManager;
        this.containerId = builder.containerId;
        this.listener = builder.listener;
        this.tabCount = builder.tabCount;
        this.fragments = new Fragment[tabCount];
        for (int i = 0; i < tabCount; i++) {
            Fragment restored = fragmentManager.findFragmentByTag(tagOf(i));
            if (restored != null) {
                fragments[i] = restored;
                if (currentTab < 0 && !restored.isHidden()) {
                    currentTab = i;
                }
            }
        }
        if (builder.eagerInit && listener != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            boolean added = false;
            for (int i = 0; i < tabCount; i++) {
                if (fragments[i] == null) {
                    fragments[i] = listener.getFragment(i);
                    transaction.add(containerId, fragments[i], tagOf(i));
                    if (i != currentTab) {
                        transaction.hide(fragments[i]);
                    }
                    added = true;
                }
            }
            if (added) {
                transaction.commitNowAllowingStateLoss();
            }
        }
    }

    private static String tagOf(int index) {
        return TAG_PREFIX + index;
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public Fragment getCurrentFragment() {
        return currentTab >= 0 ? fragments[currentTab] : null;
    }

    public Fragment getFragment(int index) {
        return index >= 0 && index < tabCount ? fragments[index] : null;
    }

    /** Shows the root fragment of the tab (creating it if needed) and hides the other tabs. */
    public void switchTab(int index) {
        if (index < 0 || index >= tabCount) {
            throw new IndexOutOfBoundsException("Tab " + index + " of " + tabCount);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragments[index] == null) {
            fragments[index] = listener.getFragment(index);
            transaction.add(containerId, fragments[index], tagOf(index));
        }
        for (int i = 0; i < tabCount; i++) {
            if (fragments[i] == null) {
                continue;
            }
            if (i == index) {
                transaction.show(fragments[i]);
            } else {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitAllowingStateLoss();
        currentTab = index;
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final int containerId;
        private Listener listener;
        private int tabCount;
        private boolean eagerInit;

        /**
         * @param savedInstanceState the host's saved state; when the host is re-created its tab
         *                           fragments come back from the FragmentManager.
         */
        public Builder(Bundle savedInstanceState, FragmentManager fragmentManager, int containerId) {
            this.fragmentManager = fragmentManager;
            this.containerId = containerId;
        }

        public Builder rootFragmentListener(Listener listener, int tabCount) {
            this.listener = listener;
            this.tabCount = tabCount;
            return this;
        }

        public Builder eagerInit(boolean eagerInit) {
            this.eagerInit = eagerInit;
            return this;
        }

        public FragmentNavigator build() {
            if (listener == null) {
                throw new IllegalStateException("rootFragmentListener not set");
            }
            return new FragmentNavigator(this);
        }
    }
}
