/*
 * Loads the built-in channel list from the channel.json asset and sets it up as the stored
 * defaults. loadBuildInData reads and parses the JSON, and its result is meant to be passed to
 * processDefaultChannels, which groups the channels by language, marks the first ones of each
 * language selected and saves every item.
 */
package galvinex.com.news.channel;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.text.Charsets;

public final class ChannelLoader {
    public final List<ChannelItem> loadBuildInData(Context context) {
        List<ChannelItem> channelItems = new ArrayList<>();

        Resources res = context.getResources();
        // On IOException the stack trace is printed and the empty list created above is returned.
        try (InputStream inputStream = res.getAssets().open("channel.json")) {
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            // The whole asset is decoded as UTF-8, then Gson maps it to a list of ChannelItem
            // through the TypeToken.
            String json = new String(buffer, Charsets.UTF_8);
            Type type = (new TypeToken<List<? extends ChannelItem>>() {
            }).getType();
            channelItems = new Gson().fromJson(json, type);
            Iterator<ChannelItem> iterator = channelItems.iterator();

            while(iterator.hasNext()) {
                ChannelItem it = iterator.next();
                Log.d("ChannelLoader", "load default: " + it.getName());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return channelItems;
    }

    public final Map<String, List<ChannelItem>> processDefaultChannels(List<? extends ChannelItem> all) {
        HashMap<String, List<ChannelItem>> map = new HashMap<>();
        Iterator<? extends ChannelItem> i = all.iterator();

        while(i.hasNext()) {
            ChannelItem item = i.next();
            List<ChannelItem> list = map.get(item.getLang());
            if (list == null) {
                list = new ArrayList<>();
                map.put(item.getLang(), list);
            }

            list.add(item);
            // The check runs after add, so items 1 through 14 of each language (sizes 1 to 14) are
            // marked selected and the 15th onward are left as parsed.
            if (list.size() < 15) {
                item.setSelected(true);
            }

            // Every item is saved, including those not marked here.
            item.save();
        }

        return map;
    }
}
