// Stand-in for the Fragmentation library (me.yokeyword:fragmentation, not served here): only the members this app calls.
package me.yokeyword.fragmentation.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * The four animations of a fragment: when it is started (enter), when another is started on top of
 * it (exit), when the one on top is popped (popEnter) and when it is popped itself (popExit).
 * Built from a direction: the side a started fragment comes in from, as fractions of its own size.
 */
public class FragmentAnimator {
    public static final int ENTER = 0;
    public static final int EXIT = 1;
    public static final int POP_ENTER = 2;
    public static final int POP_EXIT = 3;

    private static final long DURATION = 300L;
    /** How far the covered fragment moves aside, relative to the incoming one. */
    private static final float PARALLAX = 0.3f;

    private final float fromX;
    private final float fromY;

    /** No movement: the fragments swap without animation. */
    public FragmentAnimator() {
        this(0f, 0f);
    }

    protected FragmentAnimator(float fromX, float fromY) {
        this.fromX = fromX;
        this.fromY = fromY;
    }

    public Animation create(int kind) {
        Animation a;
        if (fromX == 0f && fromY == 0f) {
            a = new AlphaAnimation(1f, 1f);
            a.setDuration(0);
            return a;
        }
        // Vertical transitions leave the covered fragment in place.
        float p = fromX != 0f ? PARALLAX : 0f;
        switch (kind) {
            case ENTER:
                a = translate(fromX, 0f, fromY, 0f);
                break;
            case EXIT:
                a = translate(0f, -fromX * p, 0f, 0f);
                break;
            case POP_ENTER:
                a = translate(-fromX * p, 0f, 0f, 0f);
                break;
            default:
                a = translate(0f, fromX, 0f, fromY);
                break;
        }
        a.setDuration(DURATION);
        a.setInterpolator(new DecelerateInterpolator());
        return a;
    }

    private static Animation translate(float x0, float x1, float y0, float y1) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, x0, Animation.RELATIVE_TO_SELF, x1,
                Animation.RELATIVE_TO_SELF, y0, Animation.RELATIVE_TO_SELF, y1);
    }
}
