/*
 * Declares an empty final class with no fields or methods.
 */
package galvinex.com.mplus.tabs.home;

public final class AppBarStateMapping {
}
