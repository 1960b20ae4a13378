package com.galvinex.solat.directory;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A round main button that opens a column of round item buttons above it. Tapping an item closes
 * the menu and reports the item's index (in the order the items were added) to the listener.
 */
public class CircleMenu extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    private final List<ImageView> items = new ArrayList<>();
    private final ImageView mainButton;
    private final int buttonSize;
    private final int spacing;
    private int openIcon;
    private int closeIcon;
    private boolean opened = false;
    private OnItemClickListener listener;

    public CircleMenu(Context context) {
        this(context, null);
    }

    public CircleMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        buttonSize = (int) (48 * density);
        spacing = (int) (8 * density);
        mainButton = createButton();
        mainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (opened) {
                    close();
                } else {
                    open();
                }
            }
        });
        addView(mainButton);
    }

    /** Adds an item button (a circle of {@code color} showing {@code iconRes}) above the others. */
    public void addItem(int color, int iconRes) {
        final ImageView item = createButton();
        setCircle(item, color);
        item.setImageResource(iconRes);
        item.setVisibility(opened ? VISIBLE : GONE);
        final int index = items.size();
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (listener != null) {
                    listener.onItemClick(index);
                }
            }
        });
        items.add(item);
        // Items sit above the main button, which stays the last child.
        addView(item, getChildCount() - 1);
    }

    /** Colours the main button; it shows {@code openIconRes} while closed and {@code closeIconRes} while open. */
    public void setMainMenu(int color, int openIconRes, int closeIconRes) {
        openIcon = openIconRes;
        closeIcon = closeIconRes;
        setCircle(mainButton, color);
        mainButton.setImageResource(opened ? closeIcon : openIcon);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public boolean isOpened() {
        return opened;
    }

    public void open() {
        setOpened(true);
    }

    public void close() {
        setOpened(false);
    }

    private void setOpened(boolean open) {
        opened = open;
        for (ImageView item : items) {
            item.setVisibility(open ? VISIBLE : GONE);
        }
        int icon = open ? closeIcon : openIcon;
        if (icon != 0) {
            mainButton.setImageResource(icon);
        }
    }

    private ImageView createButton() {
        ImageView button = new ImageView(getContext());
        LayoutParams params = new LayoutParams(buttonSize, buttonSize);
        params.topMargin = spacing;
        button.setLayoutParams(params);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        int padding = buttonSize / 4;
        button.setPadding(padding, padding, padding, padding);
        return button;
    }

    private static void setCircle(View view, int color) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        view.setBackgroundDrawable(circle);
    }
}
