package com.galvinex.play.player;

/**
 * Posted on the default EventBus when {@link PlaybackService} has nothing left to play, so bound
 * clients unbind and stop it.
 */
public class ServiceStopEvent {
}
