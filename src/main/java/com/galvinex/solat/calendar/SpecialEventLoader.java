/*
 * Reads the "cal_special" asset as UTF-8 JSON, parses it into MuslimEvent objects with Gson, and
 * converts each one to a calendar event in the language stored in GeneralStorage. An IOException
 * is printed, and the list gathered so far is returned, which is empty if reading failed.
 */
package com.galvinex.solat.calendar;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galvinex.solat.storage.GeneralStorage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class SpecialEventLoader {
    public static List<CalEvent> loadSpecialEvents(Context context) {
        int lang = new GeneralStorage(context).getLang();
        List<CalEvent> specialEvent = new ArrayList<>();
        try (InputStream is = context.getResources().getAssets()
                    .open("cal_special")) {
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            String st = new String(buffer, "UTF-8");
            // The anonymous TypeToken subclass keeps the generic element type that Gson needs.
            ArrayList<MuslimEvent> cal = new Gson().fromJson(st, new TypeToken<ArrayList<MuslimEvent>>(){}.getType());
            for (MuslimEvent event : cal) {
                CalEvent evt = event.toCalEvent(lang);
                specialEvent.add(evt);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return specialEvent;
    }
}
