/*
 * Holds one home feature: icon and title resource ids, the class to open and a flags value, all
 * set by the package-private constructor but public and mutable.
 */
package galvinex.com.mplus.tabs.home;

public class HomeItem {
    public int icon;
    public int title;
    public Class<?> target;
    public int flags;

    HomeItem(int icon, int title, Class target, int flags) {
        this.icon = icon;
        this.title = title;
        this.target = target;
        this.flags = flags;
    }
}
