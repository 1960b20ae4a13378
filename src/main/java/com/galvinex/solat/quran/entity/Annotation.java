/*
 * Persists one annotation of a verse as a row of the TAnnotation table: a rule string with start
 * and end positions, linked to its owning verse through the belongTo id. QuranItem.save sets that
 * link to the newly inserted verse id, and QuranItem.delete removes every row carrying it.
 */
package com.galvinex.solat.quran.entity;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import kotlin.jvm.internal.Intrinsics;

@Table(name = "TAnnotation")
public final class Annotation extends Model {
    @Column(name = "rule")
    private String rule = "";

    @Column(name = "start")
    private int start;

    @Column(name = "end")
    private int end;

    /**
     * Database id of the owning verse row; stays zero until setBelong is called.
     */
    @Column(name = "belongTo")
    private long belong;

    /**
     * Delegates to saveAndGetId, which throws if the inherited save returns null instead of
     * passing the null on.
     */
    @Override
    public Long save() {
        return saveAndGetId();
    }

    public final String getRule() {
        return rule;
    }

    public final void setRule(String rule) {
        Intrinsics.checkParameterIsNotNull(rule, "<set-?>");
        this.rule = rule;
    }

    public final int getStart() {
        return start;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getEnd() {
        return end;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final long getBelong() {
        return belong;
    }

    public final void setBelong(long belong) {
        this.belong = belong;
    }

    public long saveAndGetId() {
        Long l = super.save();
        Intrinsics.checkExpressionValueIsNotNull(l, "super.save()");
        return l;
    }
}
