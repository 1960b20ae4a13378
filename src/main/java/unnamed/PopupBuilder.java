/*
 * Setters only store values in fields; the window is built by create(), or lazily by the first
 * showAtLocation(). showAtLocation() lays the dim on the dim view just before showing. The wrapped
 * dismiss listener removes that dim before calling the caller's listener, so however the window
 * closes, the dim goes with it. dimDrawable is the state shared by applyDim() and clearDim(): it
 * holds the drawable now on the overlay, or null.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.widget.PopupWindow;

/**
 * Builds a {@link PopupWindow} from a layout, optionally dimming a view behind it while it shows
 * (the dim is laid on the view's overlay and removed on dismiss). Setters return the builder;
 * {@link #create()} inflates the content and makes the window.
 */
public class PopupBuilder {
    private final Context context;
    private int layoutId;
    private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * -1 means no style was set, and create() then leaves the window's own animation.
     */
    private int animationStyle = -1;
    private boolean focusable = true;
    private boolean outsideTouchable = true;
    /**
     * Starts at 0, so nothing is dimmed unless setDimAmount() gives a positive value and a dim
     * view is set.
     */
    private float dimAmount;
    /**
     * Opaque black in ARGB; the dim's opacity comes from dimAmount through setAlpha, not from this
     * color.
     */
    private int dimColor = 0xFF000000;
    private ViewGroup dimView;
    private PopupWindow.OnDismissListener onDismissListener;
    private PopupWindow popupWindow;
    private View contentView;
    private ColorDrawable dimDrawable;

    public PopupBuilder(Context context) {
        this.context = context;
    }

    public PopupBuilder setContentView(int layoutId, int width, int height) {
        this.layoutId = layoutId;
        this.width = width;
        this.height = height;
        return this;
    }

    public PopupBuilder setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
        return this;
    }

    public PopupBuilder setFocusable(boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public PopupBuilder setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /** Opacity of the dim, 0 (none) to 1. */
    public PopupBuilder setDimAmount(float dimAmount) {
        // Clamped to [0, 1]: 1.5 becomes 1 and -0.2 becomes 0, so 255 * dimAmount stays a valid
        // alpha.
        this.dimAmount = Math.max(0f, Math.min(1f, dimAmount));
        return this;
    }

    public PopupBuilder setDimColor(int dimColor) {
        this.dimColor = dimColor;
        return this;
    }

    /** The view dimmed while the popup shows. */
    public PopupBuilder setDimView(ViewGroup dimView) {
        this.dimView = dimView;
        return this;
    }

    public PopupBuilder setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.onDismissListener = listener;
        return this;
    }

    public PopupBuilder create() {
        // With a null root, the layout root's own layout params are not used; the window size
        // comes only from width and height.
        contentView = LayoutInflater.from(context).inflate(layoutId, null, false);
        popupWindow = new PopupWindow(contentView, width, height, focusable);
        popupWindow.setOutsideTouchable(outsideTouchable);
        // Color 0 is fully transparent, so only the inflated content is seen.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        if (animationStyle != -1) {
            popupWindow.setAnimationStyle(animationStyle);
        }
        // Calling create() again makes a new window and content view and leaves the old window as
        // it is.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
                if (onDismissListener != null) {
                    onDismissListener.onDismiss();
                }
            }
        });
        return this;
    }

    public View getContentView() {
        return contentView;
    }

    public void showAtLocation(View parent, int gravity, int x, int y) {
        if (popupWindow == null) {
            create();
        }
        // Returning early keeps applyDim() from adding a second drawable, which would replace
        // dimDrawable and leave the first one on the overlay.
        if (popupWindow.isShowing()) {
            return;
        }
        // The dim is added before the window shows, so it is already in place when the popup
        // appears.
        applyDim();
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        // Dismissing goes through the listener set in create(), which also clears the dim.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void applyDim() {
        if (dimView == null || dimAmount <= 0f) {
            return;
        }
        dimDrawable = new ColorDrawable(dimColor);
        // Bounds are the view's size at show time; a view not yet laid out has size 0 and gets no
        // visible dim, and later resizes are not followed.
        dimDrawable.setBounds(0, 0, dimView.getWidth(), dimView.getHeight());
        // For example, dimAmount 0.5 gives 255 * 0.5 = 127.5, truncated to alpha 127.
        dimDrawable.setAlpha((int) (255 * dimAmount));
        ViewGroupOverlay overlay = dimView.getOverlay();
        overlay.add(dimDrawable);
    }

    private void clearDim() {
        if (dimView != null && dimDrawable != null) {
            dimView.getOverlay().remove(dimDrawable);
            // Clearing the field makes a second clearDim() do nothing.
            dimDrawable = null;
        }
    }
}
