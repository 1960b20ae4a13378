package com.galvinex.play.player;

/**
 * How the player picks the song after the current one: SINGLE repeats it, LOOP goes through the
 * list and starts over, LIST goes through the list once, SHUFFLE picks at random.
 */
public enum PlayMode {
    SINGLE,
    LOOP,
    LIST,
    SHUFFLE;

    public static PlayMode getDefault() {
        return LOOP;
    }

    /** The mode after the given one in the toggle order LOOP, LIST, SHUFFLE, SINGLE, LOOP. */
    public static PlayMode switchNextMode(PlayMode current) {
        if (current == null) return getDefault();
        switch (current) {
            case LOOP:
                return LIST;
            case LIST:
                return SHUFFLE;
            case SHUFFLE:
                return SINGLE;
            case SINGLE:
            default:
                return LOOP;
        }
    }

    /**
     * A stored loop time of 0 repeats the current item forever (SINGLE); any other value moves on
     * through the list (LIST).
     */
    public static PlayMode fromLoopTime(int loopTime) {
        return loopTime == 0 ? SINGLE : LIST;
    }
}
