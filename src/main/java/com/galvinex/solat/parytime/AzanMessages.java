/*
 * Picks the notification text for a pray time. The entity's key, lowercased, selects one of nine
 * string-array resources, and a random index picks one entry from it. If anything fails, the text
 * falls back to a generic message formatted with the last known zone.
 */
package com.galvinex.solat.parytime;

import android.content.Context;

import com.galvinex.solat.R;
import com.galvinex.solat.home.entity.PrayTimeEntity;
import com.galvinex.solat.storage.GeneralStorage;

import java.util.HashMap;
import java.util.Random;

public class AzanMessages {
    public static String getAzanMessage(Context context, PrayTimeEntity prayTimeEntity){
        HashMap<String, Integer> map = new HashMap<>();
        map.put("imsak",R.array.array_imsak);
        map.put("subuh",R.array.array_subuh);
        map.put("terbit",R.array.array_terbit);
        map.put("duha",R.array.array_duha);
        map.put("syuruk",R.array.array_syuruk);
        map.put("zohor",R.array.array_zohor);
        map.put("asar",R.array.array_asar);
        map.put("maghrib",R.array.array_maghrib);
        map.put("isyak",R.array.array_isyak);
        Random random = new Random();
        // Java's remainder keeps the sign of the dividend, so nextInt()%10 lies in -9..9, and abs
        // folds that into 0..9.
        int pos = Math.abs(random.nextInt()%10);
        String msg;
        try {
            // An unknown key makes map.get return null, and unboxing that null throws. An array
            // with fewer than pos+1 entries throws an index error. Both cases land in the catch
            // below.
            msg = context.getResources().getStringArray(map.get(prayTimeEntity.key.toLowerCase()))[pos];
        }catch (Exception e){
            e.printStackTrace();
            msg = context.getString(R.string.azan_noti_msg, new GeneralStorage(context).getLastKnownZone());
        }
        return msg;
    }

}
