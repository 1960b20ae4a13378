// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim;

/** A started fragment slides in from the top; popping slides it back up. */
public class ReverseVerticalAnimator extends FragmentAnimator {
    public ReverseVerticalAnimator() {
        super(0f, -1f);
    }
}
