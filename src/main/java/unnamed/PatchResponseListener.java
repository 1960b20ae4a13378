/*
 * Parses the raw JSON body from fetchPairUpdates into a QuranList with a Gson from
 * GsonFactory.create2 and hands it to the QuranListCallback.
 */
package unnamed;

import com.galvinex.solat.quran.entity.QuranList;

import csu.org.dependency.volley.GsonFactory;

final class PatchResponseListener<T> implements RemoteCallbacks.ResponseListener<String> {

    @Override
    public void onResponse(String response) {
        try {
            QuranList qList = GsonFactory.create2().fromJson(response, QuranList.class);
            callback.onLoaded(qList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    PatchResponseListener(QuranRequests.QuranListCallback callback) {
        this.callback = callback;
    }

    private final QuranRequests.QuranListCallback callback;
}
