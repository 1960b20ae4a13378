package unnamed;

/**
 * Reports the over-scroll offset (in px, positive at the start edge) while the view is dragged
 * or springs back. state is the id of the decor's current state; 3 is the release (spring back).
 */
public interface OverScrollUpdateListener {
    void onOverScrollUpdate(OverScrollDecor decor, int state, float offset);
}
