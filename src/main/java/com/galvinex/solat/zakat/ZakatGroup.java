/*
 * Represents a titled group of ZakatItem children kept in the expandable base class's mSubItems
 * list, at level 0 with item type 0. Every add, whether from the array constructor, addChild or
 * the overridden addSubItem, goes through addChild, which stores the child and points it back at
 * this group. getTotalValue sums the children's amounts.
 */
package com.galvinex.solat.zakat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ExpandableItem;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import unnamed.MultiTypeEntity;

public final class ZakatGroup extends ExpandableItem implements MultiTypeEntity
{
    private final String title;

    // 获取标题
    public final String getTitle()
    {
        return this.title;
    }

    /**
     * 组构造函数
     * @param title 组名称
     */
    public ZakatGroup(final String title)
    {
        super();
        Intrinsics.checkParameterIsNotNull(title, "title");
        this.title = title;
    }

    /**
     * 组构造函数
     * @param title 组名称
     * @param subs  子条目
     */
    public ZakatGroup(final String title, String[] subs)
    {
        this(title);
        Intrinsics.checkParameterIsNotNull(title, "title");
        Intrinsics.checkParameterIsNotNull(subs, "subs");
        for (final String subTitle : subs)
        {
            // Each title in subs becomes a fresh item added via addChild, so it gets this group as
            // parent; an empty array leaves the group empty.
            this.addChild(new ZakatItem(subTitle, 0.0f, null, 0, 12, null));
        }
    }

    public void addChild(final ZakatItem zakatItem)
    {
        // Calls the base addSubItem directly, because this class's own addSubItem forwards to
        // addChild and would recurse forever.
        super.addSubItem(zakatItem);
        // A null child is still stored by the base call; only the back-link is skipped.
        if (zakatItem != null)
        {
            zakatItem.setParent(this);
        }
    }

    /**
     * 返回组总金额
     * @return 组总金额
     */
    public final float getTotalValue()
    {
        Iterable<ZakatItem> iterable = (Iterable)this.mSubItems;
        Intrinsics.checkExpressionValueIsNotNull(iterable, "mSubItems");
        // Amounts are boxed into a list pre-sized from mSubItems, then summed: no children gives
        // 0, and children of 2.5 and 3.0 give 5.5.
        final Collection<Float> list = (Collection<Float>)new ArrayList<Float>(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        for (final ZakatItem zakatItem : iterable)
        {
            list.add(zakatItem.getAmount());
        }
        final Float amount = CollectionsKt.sumOfFloat(list);
        return amount;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public int getItemType() {
        return 0;
    }

    @Override
    public void addSubItem(Object item) {
        // Base-class adds are routed here so the parent link is set; a non-ZakatItem argument
        // throws ClassCastException.
        addChild((ZakatItem) item);
    }
}
