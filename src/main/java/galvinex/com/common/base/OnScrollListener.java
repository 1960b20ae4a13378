/*
 * Single-method callback interface that receives a float offset.
 */
package galvinex.com.common.base;

public interface OnScrollListener {
    void onScroll2(float offset);
}
