package com.galvinex.solat.zakat;

import kotlin.jvm.internal.Intrinsics;
import unnamed.DefaultConstructorMarker;
import unnamed.MultiTypeEntity;

/**
 * One amount row of the calculator (e.g. "Bank savings" under the "Savings" group). The parent is
 * the group that holds it; ZakatGroup.addChild sets it. View type 1 unless given, so the rows sit
 * apart from the group headers (type 0).
 */
public final class ZakatItem implements MultiTypeEntity {
    public static final int TYPE_ITEM = 1;

    private final String title;
    private float amount;
    private ZakatGroup parent;
    private final int itemType;

    public ZakatItem(String title, float amount, ZakatGroup parent, int itemType) {
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.title = title;
        this.amount = amount;
        this.parent = parent;
        this.itemType = itemType;
    }

    public ZakatItem(String title, float amount) {
        this(title, amount, null, TYPE_ITEM);
    }

    /**
     * Defaults form: each set bit of mask takes the default of its argument instead of the
     * value passed (2: amount = 0, 4: parent = null, 8: itemType = TYPE_ITEM).
     */
    public ZakatItem(String title, float amount, ZakatGroup parent, int itemType, int mask, DefaultConstructorMarker marker) {
        this(title,
                (mask & 2) != 0 ? 0.0f : amount,
                (mask & 4) != 0 ? null : parent,
                (mask & 8) != 0 ? TYPE_ITEM : itemType);
    }

    public final String getTitle() {
        return title;
    }

    public final float getAmount() {
        return amount;
    }

    public final void setAmount(float amount) {
        this.amount = amount;
    }

    public final ZakatGroup getParent() {
        return parent;
    }

    public final void setParent(ZakatGroup parent) {
        this.parent = parent;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public String toString() {
        return "ZakatItem(title=" + title + ", amount=" + amount + ")";
    }
}
