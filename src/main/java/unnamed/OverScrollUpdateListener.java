package unnamed;

/**
 * Told of every offset change: state is 1 (forward move), 2 (backward move) or 3 (release
 * animation); offset is the current translation of the view, 0 once back at rest.
 */
public interface OverScrollUpdateListener {
    void onOverScrollUpdate(OverScrollDecor decor, int state, float offset);
}
