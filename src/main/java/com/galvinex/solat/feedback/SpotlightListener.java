package com.galvinex.solat.feedback;

import com.takusemba.spotlight.e;

/**
 * Both callbacks do nothing. It only fills the builder's listener argument.
 */
public final class SpotlightListener implements e<com.takusemba.spotlight.b> {

    SpotlightListener() {
    }

    @Override
    public void a(com.takusemba.spotlight.b target) {
    }

    @Override
    public void b(com.takusemba.spotlight.b target) {
    }
}
