package com.galvinex.solat.view.wheel;

/**
 * Called when the user settles the wheel on a new entry.
 */
public interface OnWheelSelectedListener {
    void onWheelSelected(WheelView wheelView, int position);
}
