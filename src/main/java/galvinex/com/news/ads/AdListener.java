package galvinex.com.news.ads;

/**
 * Tells whether the ad slot at an index is switched on (SolatConfigs reads it from remote config).
 */
public interface AdListener {
    boolean isAdEnabled(int index);
}
