package unnamed;

import com.galvinex.solat.common.ServerUrls;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.JsonRequest;

import common.network.ApiClient;

import galvinex.com.news.base.BaseResponse;
import galvinex.com.news.entity.v2.NewsItem;

import java.util.ArrayList;

import net.grandcentrix.tray.core.TrayItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PostStatsReporter extends ApiClient {
    public final void flushRecords(int batchSize) {
        try {
            String url = ServerUrls.baseUrl + "stats/post/records";
            JSONObject serialize = getParams();
            JSONArray array = new JSONArray();
            ArrayList<String> keys = new ArrayList<>();
            int count = 0;
            // Every stored entry is walked and logged, not only post records.
            for (TrayItem entry : getStorage().getAll()) {
                String key = entry.getKey();
                logDebug("all: " + key + "->" + entry.getValue());
                if (!StringUtils.startsWith(key, "posts://", false, 2, null)) continue;
                // The key is collected before the null check, so a null-valued record is deleted
                // after a successful send without being sent or counted.
                keys.add(key);
                String value = entry.getValue();
                if (value == null) continue;
                // A malformed stored string throws JSONException here, which aborts the whole
                // flush with nothing sent.
                array.put(new JSONObject(value));
                // The count rises after each record is added, so at most batchSize records are sent,
                // for example 10 for batchSize 10.
                if (++count >= batchSize) break;
            }
            logDebug("flush: " + array.toString());
            // An empty batch sends no request and removes nothing.
            if (array.length() > 0) {
                serialize.put("records", array);
                JsonRequest request = new JsonRequest<>(url, BaseResponse.class, serialize.toString(),
                        new RemoteCallbacks.ResponseListener<BaseResponse>() {
                            @Override
                            public final void onResponse(BaseResponse response) {
                                // Only the keys captured in this flush are removed, so records
                                // added during the request stay queued.
                                if (response.status == 1) {
                                    for (String key : keys) {
                                        getStorage().remove(key);
                                    }
                                }
                            }
                        }, EmptyErrorListener.instance);
                DefaultApplication.getInstance().onEvent(request);
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private void logDebug(String message) {
        Analytics.log("HttpFlushActivity", message);
    }

    public final void logImpression(NewsItem item) {
        try {
            JSONObject object = new JSONObject();
            // The key depends only on the millisecond time, so two events logged in the same
            // millisecond share a key and the later put replaces the earlier record.
            long l = System.currentTimeMillis();
            object.put("createdAt", l);
            object.put("event", "impression");
            object.put("source", item.getSource());
            object.put("postId", item.id);
            object.put("type", item.type);
            logDebug("add: posts://" + l + object.toString());
            getStorage().put("posts://" + l, object.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Uses the same key scheme as logImpression and adds the duration field, so both event kinds
     * are flushed together.
     */
    public final void logClick(NewsItem item, long duration) {
        try {
            JSONObject object = new JSONObject();
            long l = System.currentTimeMillis();
            object.put("createdAt", l);
            object.put("event", "click");
            Analytics.log("NewsSourceTest", "2: " + item.getSource());
            object.put("source", item.getSource());
            object.put("duration", duration);
            object.put("postId", item.id);
            object.put("type", item.type);
            logDebug("add: posts://" + l + object.toString());
            getStorage().put("posts://" + l, object.toString());
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // Erasure makes the cast unchecked, so the checked exception escapes unchanged, and the
        // return type lets callers write throw.
        throw (T) throwable;
    }
}
