/*
 * Value object carrying an optional PrayTimeEntity. Equality, hash and string form all follow the
 * wrapped entity, and a null entity is allowed.
 */
package com.galvinex.solat.parytime;

import com.galvinex.solat.home.entity.PrayTimeEntity;

import kotlin.jvm.internal.Intrinsics;

public final  class PraySoundEvent {
   private final PrayTimeEntity value;

   public final PrayTimeEntity getValue() {
      return this.value;
   }

   public PraySoundEvent(PrayTimeEntity value) {
      this.value = value;
   }

   @Override
   public String toString() {
      return "PraySoundEvent(value=" + this.value + ")";
   }

   @Override
   public int hashCode() {
      PrayTimeEntity entity = this.value;
      // A null entity hashes to 0, which agrees with equals treating two null values as equal.
      return entity != null?entity.hashCode():0;
   }

   @Override
   public boolean equals(Object other) {
      label30: {
         if(this != other) {
            if(other instanceof PraySoundEvent) {
               PraySoundEvent event = (PraySoundEvent)other;
               if(Intrinsics.areEqual(this.value, event.value)) {
                  break label30;
               }
            }

            return false;
         }
      }

      return true;
   }

}
