/*
 * Spotlight target listener whose start and end callbacks do nothing; SpotlightHelper attaches one
 * to each target it builds.
 */
package com.galvinex.solat.feedback;

import com.takusemba.spotlight.OnTargetStateChangedListener;

public final class SpotlightListener implements OnTargetStateChangedListener<com.takusemba.spotlight.SimpleTarget> {

    SpotlightListener() {
    }

    @Override
    public void onStarted(com.takusemba.spotlight.SimpleTarget target) {
    }

    @Override
    public void onEnded(com.takusemba.spotlight.SimpleTarget target) {
    }
}
