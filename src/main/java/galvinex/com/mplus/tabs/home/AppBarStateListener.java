/*
 * Turns AppBarLayout offset changes into four states, and calls onStateChanged only when the bar
 * arrives at fully expanded or fully collapsed from another state. The states in between are found
 * by comparing the offset's size with the previous one and are never reported.
 */
package galvinex.com.mplus.tabs.home;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Starting at EXPANDED means a first offset of zero fires no callback.
     */
    protected AppBarState currentState = AppBarState.EXPANDED;

    private int previousOffset = 0;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        if (offset == 0) {
            if (currentState != AppBarState.EXPANDED) {
                onStateChanged(appBarLayout, AppBarState.EXPANDED);
            }
            currentState = AppBarState.EXPANDED;
        } else if (Math.abs(offset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != AppBarState.COLLAPSED) {
                onStateChanged(appBarLayout, AppBarState.COLLAPSED);
            }
            currentState = AppBarState.COLLAPSED;
        } else {
            // With a scroll range of 200, offsets -50 then -80 give COLLAPSING, -80 then -60 give
            // EXPANDING, and -200 gives COLLAPSED.
            if (Math.abs(offset) > previousOffset) {
                currentState = AppBarState.COLLAPSING;
            } else {
                currentState = AppBarState.EXPANDING;
            }
        }
        previousOffset = Math.abs(offset);
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);

    public enum AppBarState {
        EXPANDED, EXPANDING, COLLAPSED, COLLAPSING
    }
}
