package unnamed;

/**
 * Reports the decor's state changes (idle, dragging forward/backward, releasing) by state id.
 */
public interface OverScrollStateListener {
    void onOverScrollStateChange(OverScrollDecor decor, int oldState, int newState);
}
