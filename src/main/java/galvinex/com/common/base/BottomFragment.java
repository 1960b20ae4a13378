/*
 * Marker that makes BaseTerminalActivity treat the root fragment as current.
 */
package galvinex.com.common.base;

public interface BottomFragment {

}
