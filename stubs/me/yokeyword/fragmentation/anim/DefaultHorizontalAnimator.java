// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim;

/** A started fragment slides in from the right; popping slides it back out to the right. */
public class DefaultHorizontalAnimator extends FragmentAnimator {
    public DefaultHorizontalAnimator() {
        super(1f, 0f);
    }
}
