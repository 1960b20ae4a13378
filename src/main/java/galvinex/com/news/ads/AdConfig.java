/*
 * Final class with no fields or methods.
 */
package galvinex.com.news.ads;

public final class AdConfig {
}
