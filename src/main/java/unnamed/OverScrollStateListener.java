package unnamed;

/**
 * Told of every state change: 0 idle, 1 forward move, 2 backward move, 3 release.
 */
public interface OverScrollStateListener {
    void onOverScrollStateChange(OverScrollDecor decor, int oldState, int newState);
}
