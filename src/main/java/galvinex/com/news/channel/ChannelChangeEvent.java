package galvinex.com.news.channel;

/**
 * Posted on the default EventBus after ChannelEditFragment has written a changed selection or
 * order of channels.
 */
public final class ChannelChangeEvent {
}
