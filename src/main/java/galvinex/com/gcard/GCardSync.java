/*
 * Fetches greeting-card fonts and card data from the server and caches them locally. fetchFonts
 * sends the stored lastModified value; when the reply carries lastModifiedDate, it stores that
 * date and the raw "contents" string in GCardPrefs. fetchCards first asks only for the
 * last-modified date. If that differs from the stored one, it requests the full detail and
 * replaces all GCardItem rows and sticker entries in StickerPreferences. Both methods only enqueue
 * requests through DefaultApplication and return at once; results are applied in the callbacks.
 */
package galvinex.com.gcard;

import android.content.Context;

import com.activeandroid.query.Delete;
import com.galvinex.solat.common.ServerUrls;

import common.network.ApiClient;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import galvinex.com.gcard.menu.sticker.StickerPreferences;
import galvinex.com.gcard.menu.sticker.entity.GCardContent;
import galvinex.com.gcard.menu.sticker.entity.GCardDetailResponse;
import galvinex.com.gcard.menu.sticker.entity.GCardItem;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.RemoteCallbacks;
import kotlin.jvm.internal.Intrinsics;

public final class GCardSync extends ApiClient {
    /**
     * Shared by both fetch methods and exposed through getCache, so the callbacks and callers read
     * and write the same preferences.
     */
    private final GCardPrefs cache;
    private final Context context;


    public GCardSync(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;
        this.cache = new GCardPrefs(this.context);
    }

    public final GCardPrefs getCache() {
        return this.cache;
    }

    public final void fetchFonts() {
        // A JSONException from building the params is rethrown unchecked through sneakyThrow, so
        // callers see it without a throws clause.
        try {
            JSONObject params = this.getParams();
            // Adds the stored fonts timestamp to the request body; it is 0 before any successful
            // sync.
            params.put("lastModifiedDate", (long)this.cache.getLastModified());
            HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "greetingcard/fonts", params.toString(), (RemoteCallbacks.ResponseListener<String>)(new RemoteCallbacks.ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without lastModifiedDate leaves the cache untouched. If
                        // "contents" is missing after the timestamp was set, the new timestamp
                        // stays stored while items keep their old value. Parse errors are printed
                        // and otherwise ignored.
                        if (json.has("lastModifiedDate")) {
                            long lastModifiedDate = (long)json.getLong("lastModifiedDate");
                            GCardSync.this.getCache().setLastModified(lastModifiedDate);
                            String contents = json.getString("contents");
                            GCardPrefs prefs = GCardSync.this.getCache();
                            Intrinsics.checkExpressionValueIsNotNull(contents, "contents");
                            prefs.setItems(contents);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }));
            DefaultApplication.getInstance().onEvent(request);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final void fetchCards() {
        // Captured before the request, so the callback compares the reply with the value stored
        // when fetchCards was called.
        final long lastModifiedItems = this.cache.getLastModifiedItems();
        final StickerPreferences prefs = new StickerPreferences(this.context);
        final JSONObject params = this.getParams();
        HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "greetingcard/last-modified", params.toString(), (RemoteCallbacks.ResponseListener<String>)(new RemoteCallbacks.ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The detail request is sent only when the dates differ. For example, stored 5
                    // and reply 7 triggers it, while a reply of 5 skips it; a reply without the
                    // field also skips it.
                    if (json.has("lastModifiedDate") && json.getLong("lastModifiedDate") != lastModifiedItems) {
                        String url = ServerUrls.apiUrl + "greetingcard/detail";
                        Class responseClass = GCardDetailResponse.class;
                        RemoteCallbacks.ResponseListener detailListener = (RemoteCallbacks.ResponseListener)(new RemoteCallbacks.ResponseListener<GCardDetailResponse>() {
                            @Override
                            public void onResponse(GCardDetailResponse detail) {
                                // Nothing is cleared unless both the detail and its contents list
                                // are non-null. Then the timestamp is saved first, and every
                                // GCardItem row and all sticker types are removed before the new
                                // items are written, so storage holds only this reply.
                                if (detail != null) {
                                    List<GCardContent> list = detail.getContents();
                                    if (list != null) {
                                        GCardSync.this.getCache().setLastModifiedItems(detail.getLastModifiedDate());
                                        (new Delete()).from(GCardItem.class).execute();
                                        prefs.clearTypes();
                                        Iterator<GCardContent> iterator = list.iterator();

                                        while (iterator.hasNext()) {
                                            GCardContent content = (GCardContent) iterator.next();
                                            int type = content.getType();
                                            List<GCardItem> cardItems = content.getContents();
                                            if (cardItems != null) {
                                                Iterator<GCardItem> items = cardItems.iterator();

                                                while (items.hasNext()) {
                                                    GCardItem item = (GCardItem) items.next();
                                                    // Only items in a sticker-typed group feed
                                                    // StickerPreferences, with one addSticker call per
                                                    // title key using the item's subtype. Every item,
                                                    // sticker or not, gets its group's type and is
                                                    // saved.
                                                    if (type == GCardItem.Companion.getTYPE_STICKER()) {
                                                        Map<String, String> titles = item.getTitle();
                                                        if (titles != null) {
                                                            Iterator<String> keys = titles.keySet().iterator();

                                                            while (keys.hasNext()) {
                                                                String key = (String) keys.next();
                                                                prefs.addSticker(key, titles.get(key), item.getSubType());
                                                            }
                                                        }
                                                    }

                                                    item.setType(type);
                                                    item.save();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        });
                        // The detail request reuses the same params body that was sent for the
                        // last-modified check.
                        String body = params.toString();
                        JsonRequest detailRequest = new JsonRequest(url, responseClass, body, detailListener, null);
                        DefaultApplication.getInstance().onEvent(detailRequest);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }));
        DefaultApplication.getInstance().onEvent(request);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
