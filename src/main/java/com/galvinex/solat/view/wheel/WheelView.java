package com.galvinex.solat.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

/**
 * A vertical wheel of text entries (the chapter and verse pickers of QuranPickerDialog), built on
 * the platform NumberPicker: the entries are its displayed values and the index is its value.
 */
public class WheelView extends NumberPicker {

    private OnWheelSelectedListener onWheelSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onWheelSelectedListener != null && oldVal != newVal) {
                    onWheelSelectedListener.onWheelSelected(WheelView.this, newVal);
                }
            }
        });
    }

    /**
     * Replaces the entries; the wheel keeps its index when it is still valid, else goes to 0. An
     * empty list shows a single empty entry.
     */
    public void setEntries(List<?> entries) {
        String[] labels = new String[entries == null || entries.isEmpty() ? 1 : entries.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries == null || entries.isEmpty() ? "" : String.valueOf(entries.get(i));
        }
        int current = getValue();
        // The old labels must go before the range shrinks, or NumberPicker rejects the range.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(labels.length - 1);
        setDisplayedValues(labels);
        setWrapSelectorWheel(false);
        setValue(current < labels.length ? current : 0);
    }

    public int getCurrentIndex() {
        return getValue();
    }

    /**
     * Moves to the entry at index (clamped to the entries). smooth has no effect: the wheel jumps.
     * The selection listener is not called for a change made here.
     */
    public void setCurrentIndex(int index, boolean smooth) {
        int clamped = Math.max(getMinValue(), Math.min(index, getMaxValue()));
        setValue(clamped);
    }

    public void setOnWheelSelectedListener(OnWheelSelectedListener listener) {
        this.onWheelSelectedListener = listener;
    }
}
