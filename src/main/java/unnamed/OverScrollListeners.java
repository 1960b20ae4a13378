package unnamed;

/**
 * Listeners used by AbstractOverScrollDecor until a caller sets its own.
 */
public final class OverScrollListeners {

    private OverScrollListeners() {
    }

    public static class NoOpStateListener implements OverScrollStateListener {
        @Override
        public void onOverScrollStateChange(OverScrollDecor decor, int oldState, int newState) {
        }
    }

    public static class NoOpUpdateListener implements OverScrollUpdateListener {
        @Override
        public void onOverScrollUpdate(OverScrollDecor decor, int state, float offset) {
        }
    }
}
