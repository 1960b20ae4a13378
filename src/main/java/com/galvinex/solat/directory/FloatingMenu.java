/*
 * Shows and hides a floating menu from views found under the given root. The menu button and a
 * full-screen overlay drive show and hide; each plays a ripple from the group's top-right corner,
 * and the Handler delays the visibility change by the ripple_duration resource so it lands after
 * the ripple. hide also resets the SearchPanel. menuItems goes through INVISIBLE before settling
 * at VISIBLE or GONE, and the button's click logic relies on that order.
 */
package com.galvinex.solat.directory;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;

import com.balysv.materialripple.MaterialRippleLayout;
import com.galvinex.solat.R;

import kotlin.jvm.internal.Intrinsics;

public final class FloatingMenu {
    private final MaterialRippleLayout menuGroup;
    private final View menuButton;
    private final View menuItems;
    private final View overlay;
    private final Handler handler;
    private final Resources resources;
    private final SearchPanel searchingView;
    private final View rootView;
    private final Context context;

    /**
     * Handle mechanism for floating menu, show / hide.
     */
    public FloatingMenu(Context context, View view, SearchPanel searchingView) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(view, "view");
        Intrinsics.checkParameterIsNotNull(searchingView, "searchingView");
        this.context = context;
        this.rootView = view;
        this.searchingView = searchingView;
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "context.resources");
        this.resources = resources;
        this.handler = new Handler();

        View findViewById = rootView.findViewById(R.id.overlay);
        Intrinsics.checkExpressionValueIsNotNull(findViewById, "view.findViewById<View>(R.id.overlay)");
        this.overlay = findViewById;

        View findViewById2 = rootView.findViewById(R.id.menu_group);
        Intrinsics.checkExpressionValueIsNotNull(findViewById2, "view.findViewById<Materi…eLayout>(R.id.menu_group)");
        this.menuGroup = (MaterialRippleLayout) findViewById2;

        View findViewById3 = rootView.findViewById(R.id.menu_btn);
        Intrinsics.checkExpressionValueIsNotNull(findViewById3, "view.findViewById<View>(R.id.menu_btn)");
        this.menuButton = findViewById3;

        View findViewById4 = rootView.findViewById(R.id.menu_items);
        Intrinsics.checkExpressionValueIsNotNull(findViewById4, "view.findViewById<View>(R.id.menu_items)");
        this.menuItems = findViewById4;

        // Needs all four views set first, because the listeners and the disabled state act on
        // them.
        setupListeners();
    }

    public final View getOverlay() {
        return this.overlay;
    }

    public final View getMenuItems() {
        return this.menuItems;
    }

    public final void setupListeners() {
        // The group is disabled; its ripple plays only through the performRipple calls in show and
        // hide.
        this.menuGroup.setEnabled(false);
        this.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // 0 is VISIBLE and 8 is GONE. hide switches the items to INVISIBLE at once, so the
                // second check fails and one click never closes and reopens. While the items are
                // INVISIBLE during an animation, neither branch runs and the click is ignored.
                if (FloatingMenu.this.getMenuItems().getVisibility() == 0) {
                    FloatingMenu.this.hide();
                }
                if (FloatingMenu.this.getMenuItems().getVisibility() == 8) {
                    FloatingMenu.this.show();
                }
            }
        });
        // Tapping outside the menu lands on the overlay and closes it.
        this.overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                FloatingMenu.this.hide();
            }
        });
    }

    public final void show() {
        // INVISIBLE keeps the items' layout space but hides them while the ripple plays.
        menuItems.setVisibility(View.INVISIBLE);
        // The ripple starts at the group's top-right corner, x equal to its width and y 0.
        menuGroup.performRipple(new Point(menuGroup.getWidth(), 0));
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                // After the ripple, the items fade from alpha 0 to 1 over 300 ms, and the overlay
                // appears to catch outside taps.
                ObjectAnimator anim = ObjectAnimator.ofFloat(FloatingMenu.this.getMenuItems(), "alpha", 0.0f, 1.0f);
                Intrinsics.checkExpressionValueIsNotNull(anim, "anim");
                anim.setDuration(300L);
                anim.start();
                FloatingMenu.this.getMenuItems().setVisibility(View.VISIBLE);
                FloatingMenu.this.getOverlay().setVisibility(View.VISIBLE);
            }
        }, this.resources.getInteger(R.integer.ripple_duration));
    }

    public final void hide() {
        // Clears the search panel each time the menu closes.
        searchingView.reset();


        this.menuGroup.performRipple(new Point(this.menuGroup.getWidth(), 0));
        // Items vanish at once but stay INVISIBLE until the delayed step makes them GONE, which
        // blocks the button's show branch during the ripple.
        this.menuItems.setVisibility(View.INVISIBLE);
        this.overlay.setVisibility(View.GONE);
        this.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                FloatingMenu.this.getMenuItems().setVisibility(View.GONE);
            }
        }, this.resources.getInteger(R.integer.ripple_duration));
    }
}
