/*
 * Holds a mutable pair of float start and end times, both 0 when built without arguments. Nothing
 * here checks that start comes before end.
 */
package com.galvinex.solat.ntnname;

public final class Timestamp {
    private float startTime;
    private float endTime;

    public final float getEndTime() {
        return this.endTime;
    }

    public final float getStartTime() {
        return this.startTime;
    }

    public final void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    public final void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    public Timestamp(float startTime, float endTime) {
        super();
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public Timestamp() {
        this(0.0F, 0.0F);
    }
}
