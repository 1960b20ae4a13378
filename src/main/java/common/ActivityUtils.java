package common;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Window styling shared by the activities: the default status bar, the darkened status bar while an
 * overlay panel is open, translucent status bar and full screen.
 */
public final class ActivityUtils {
    /** Status bar colour while an overlay is shown on top of the screen. */
    private static final int OVERLAY_STATUS_BAR_COLOR = Color.argb(0x99, 0, 0, 0);

    private ActivityUtils() {
    }

    /** Applies the defaults to the first (launch) activity. */
    public static void init(Activity activity) {
        applyActivityDefaults(activity);
    }

    /** Same as {@link #applyActivityDefaults(Activity)}. */
    public static void configureActivity(Activity activity) {
        applyActivityDefaults(activity);
    }

    /** Opaque status bar in the theme's {@code colorPrimaryDark}, content laid out below it. */
    public static void applyActivityDefaults(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(themeStatusBarColor(activity));
    }

    /** Darkens the status bar to match an overlay opened over the screen. */
    public static void applyOverlayStyle(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(OVERLAY_STATUS_BAR_COLOR);
    }

    /** Undoes {@link #applyOverlayStyle(Activity)}. */
    public static void restoreDefaultStyle(Activity activity) {
        applyActivityDefaults(activity);
    }

    /** Hides the status bar. */
    public static void setFullScreen(Activity activity) {
        if (activity == null) {
            return;
        }
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Lays the content out behind a transparent status bar. */
    public static void setTranslucentStatusBar(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static int themeStatusBarColor(Activity activity) {
        TypedArray attributes = activity.obtainStyledAttributes(new int[]{android.R.attr.colorPrimaryDark});
        try {
            return attributes.getColor(0, Color.BLACK);
        } finally {
            attributes.recycle();
        }
    }
}
