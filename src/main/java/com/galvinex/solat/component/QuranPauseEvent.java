package com.galvinex.solat.component;

/**
 * Posted on EventBus when verse playback stops (a verse row toggled its audio off), so the player
 * bar shows the play button again.
 */
public final class QuranPauseEvent {
}
