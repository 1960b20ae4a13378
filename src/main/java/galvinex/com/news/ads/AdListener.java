package galvinex.com.news.ads;

/**
 * The app's ad configuration: whether the ad slot at an index is switched on.
 */
public interface AdListener {
    boolean isAdEnabled(int index);
}
