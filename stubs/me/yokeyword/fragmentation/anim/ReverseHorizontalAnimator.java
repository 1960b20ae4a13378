// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim;

/** A started fragment slides in from the left; popping slides it back out to the left. */
public class ReverseHorizontalAnimator extends FragmentAnimator {
    public ReverseHorizontalAnimator() {
        super(-1f, 0f);
    }
}
