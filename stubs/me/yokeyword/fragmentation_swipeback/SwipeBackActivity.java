// Stand-in for the Fragmentation swipeback library (me.yokeyword:fragmentation-swipeback, not served here): only the members this app calls.
package me.yokeyword.fragmentation_swipeback;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * Base activity of the swipe-back screens. The edge swipe itself lives in the fragments
 * ({@link SwipeBackFragment#attachToSwipeBack}); swiping the root fragment away finishes the activity.
 */
public class SwipeBackActivity extends SupportActivity {
}
