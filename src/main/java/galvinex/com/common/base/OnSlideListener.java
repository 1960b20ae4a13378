/*
 * Single-method callback interface that takes a float slide offset.
 */
package galvinex.com.common.base;

public interface OnSlideListener {
    void setSlideOffset(float offset);
}
