/*
 * Supplies a menu resource id to BaseTerminalActivity, which treats 0 as no menu.
 */
package galvinex.com.common.base;

public interface MenuResourceProvider {

    int getMenuResId();

}
