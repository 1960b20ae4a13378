package galvinex.com.news.ads;

/**
 * Answers whether the ad slot with the given index may be shown (SolatConfigs reads it from
 * remote config).
 */
public interface AdListener {
    boolean isAdEnabled(int index);
}
