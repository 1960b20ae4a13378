/*
 * Wraps one Favouritable as an immutable event value, so two events compare equal and hash alike
 * exactly when their items do, following the item's own equals and hashCode.
 */
package com.galvinex.solat.setting.collections;

import com.galvinex.solat.common.entity.Favouritable;

import kotlin.jvm.internal.Intrinsics;

public final class FavouriteEvent {
    private final Favouritable item;

    public final Favouritable getItem(){
        return this.item;
    }

    public FavouriteEvent(Favouritable item) {
        // Throws at construction when item is null, so the field holds a non-null item from then
        // on.
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.item = item;
    }

    @Override
    public boolean equals(Object other){
        if (this != other){
            if (other instanceof FavouriteEvent){
                FavouriteEvent it = (FavouriteEvent) other;
                // Null-safe comparison that hands off to the item's equals, so distinct but equal
                // items make equal events.
                if (Intrinsics.areEqual(this.item, it.item)){
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode(){
        Favouritable current = this.item;
        return current != null ? current.hashCode() : 0;
    }

    @Override
    public String toString(){
        return "FavouriteEvent(item=" + this.item + ")";
    }
}
