// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim;

/** A started fragment slides in from the bottom; popping slides it back down. */
public class DefaultVerticalAnimator extends FragmentAnimator {
    public DefaultVerticalAnimator() {
        super(0f, 1f);
    }
}
