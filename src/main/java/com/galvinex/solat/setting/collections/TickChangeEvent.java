/*
 * Wraps one Favouritable as an immutable event value; equals, hashCode and toString all defer to
 * the item, so events built from equal items are treated as the same event.
 */
package com.galvinex.solat.setting.collections;

import com.galvinex.solat.common.entity.Favouritable;

import kotlin.jvm.internal.Intrinsics;

public final class TickChangeEvent {
    private final Favouritable item;

    public final Favouritable getItem(){
        return this.item;
    }

    public TickChangeEvent(Favouritable item) {
        // A null item throws here, leaving the field set only for a real item.
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.item = item;
    }
    
    @Override
    public boolean equals(Object other){
        if (this != other){
            if (other instanceof TickChangeEvent){
                TickChangeEvent it = (TickChangeEvent) other;
                // Items are compared with a null-safe equals, so two separately built events for
                // one equal item match.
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
        return "TickChangeEvent(item=" + this.item + ")";
    }
}
