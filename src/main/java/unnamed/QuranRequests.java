/*
 * Builds request bodies for the Quran endpoints and hands each request to
 * DefaultApplication.getInstance().onEvent. Each method puts a last-modified value, and sometimes
 * a language and line range, into a JSON body, picks a path under ServerUrls.apiUrl and attaches a
 * listener. JsonRequest calls pass the caller's typed listener straight through. HttpRequest calls
 * wrap storage, a parser or a callback in one of the String response listeners, which parse the
 * body and then save or forward the result. Some bodies start from getParams() of the ApiClient
 * base and others from an empty JSONObject.
 */
package unnamed;

import android.content.Context;

import com.galvinex.solat.common.ServerUrls;
import com.galvinex.solat.common.quran.AnnotationParser;
import com.galvinex.solat.juz.entity.JuzList;
import com.galvinex.solat.PrivacyPolicy;
import com.galvinex.solat.quran.entity.QuranList;
import com.galvinex.solat.quran.entity.QuranTitleList;
import com.galvinex.solat.quran.entity.TranslationList;
import com.galvinex.solat.storage.GeneralStorage;

import csu.org.dependency.volley.DefaultApplication;
import csu.org.dependency.volley.HttpRequest;
import csu.org.dependency.volley.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuranRequests extends common.network.ApiClient {

    /**
     * Fetch danh sach chu de Quran
     */
    final public void fetchQuranThemes(Context context) {
        // The storage supplies the stamp sent here and is also handed to ThemeResponseListener,
        // which writes the returned stamp back, so the next call sends the newer value.
        GeneralStorage storage = new GeneralStorage(context);


        JSONObject params = getParams();
        try {
            long lastModifiedDate = storage.getLastModifiedDateQuranThemes();
            params.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            // Rethrown unchecked rather than printed, unlike the other methods in this class.
            throw sneakyThrow(e);
        }

        HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "quran/theme",
                params.toString(),
                new ThemeResponseListener(storage));

        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchPopularQuran(String language, String lastModifiedDate,
                                        RemoteCallbacks.ResponseListener<QuranList> listener,
                                        RemoteCallbacks.ErrorCallback errorListener) {
        // Starts from an empty JSONObject, so none of the getParams() fields are sent, and
        // lastModifiedDate goes out as a JSON string.
        JSONObject params = new JSONObject();
        try {
            params.put("lang", language);
            params.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonRequest request = new JsonRequest<>(ServerUrls.apiUrl + "quran/isPopular?v=1",
                QuranList.class, params.toString(), listener, errorListener);
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchJuzList(String date, RemoteCallbacks.ResponseListener<JuzList> listener) {
        JSONObject params = new JSONObject();
        try {
            params.put("lastModifiedDate", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Only a success listener is attached to this request.
        JsonRequest request = new JsonRequest<>(ServerUrls.apiUrl + "quran/juzinfos?v=1",
                JuzList.class, params.toString(), listener);
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchVersePair(String languageCode, int lastModifiedDate, int limit,
                                     QuranListCallback callback, RemoteCallbacks.ErrorCallback errorListener) {
        PairResponseListener<String> listener = new PairResponseListener<>(callback);
        JSONObject param = getParams();
        try {
            // The lastModifiedDate argument is sent as startLineIndex and limit as verseLineCount,
            // e.g. arguments 0 and 50 give startLineIndex 0 and verseLineCount 50.
            param.put("lang", languageCode);
            param.put("startLineIndex", lastModifiedDate);
            param.put("verseLineCount", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null errorListener is replaced by DefaultPairErrorListener.INSTANCE, so errors are
        // then silently ignored.
        HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "quran/list-pair?v=1",
                param.toString(), listener, errorListener != null ? errorListener : DefaultPairErrorListener.INSTANCE);

        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchPairUpdates(String languageCode, long lastModifiedDate,
                                        QuranListCallback callback,
                                        RemoteCallbacks.ErrorCallback errorListener) {
        // Sends only the language and a numeric lastModifiedDate; the body is parsed the same way
        // as in fetchVersePair, but through PatchResponseListener.
        PatchResponseListener<String> listener = new PatchResponseListener<>(callback);
        JSONObject param = getParams();
        try {
            param.put("lang", languageCode);
            param.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null errorListener is replaced by DefaultPatchErrorListener.INSTANCE, so errors are
        // then silently ignored.
        HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "quran/list-pair-patch?v=1",
                param.toString(), listener, errorListener != null ? errorListener : DefaultPatchErrorListener.INSTANCE);

        DefaultApplication.getInstance().onEvent(request);
    }

	 /**
     * Fetch danh sach tieu de ve Koran
     */
    final public void fetchTitles(String lastModifiedDate, RemoteCallbacks.ResponseListener<QuranTitleList> responseListener,
                                     RemoteCallbacks.ErrorCallback errorListener) {
        // Empty body apart from lastModifiedDate, without the getParams() fields.
        JSONObject param = new JSONObject();
        try {
            param.put("lastModifiedDate", lastModifiedDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonRequest request = new JsonRequest<>(ServerUrls.apiUrl + "quran/titles?v=1",
                QuranTitleList.class, param.toString(), responseListener, errorListener);

        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * Fetch danh sach translation Koran
     */
    final public void fetchTranslations(String lang, int lastModifiedDate, int verseLineCount,
                                        RemoteCallbacks.ResponseListener<TranslationList> responseListener) {

        final JSONObject params = getParams();
        try {
            params.put("lang", lang);
            // As in fetchVersePair, the lastModifiedDate argument becomes startLineIndex; the
            // response is parsed into a TranslationList and no error listener is attached.
            params.put("startLineIndex", lastModifiedDate);
            params.put("verseLineCount", verseLineCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        RemoteCallbacks.ResponseListener<TranslationList> listener = responseListener;
        JsonRequest request = new JsonRequest<>(ServerUrls.apiUrl + "quran/list-trans?v=1",
                TranslationList.class, params.toString(), listener);
        DefaultApplication.getInstance().onEvent(request);
    }

    public final void fetchRules(Context context) {
        // No request is made unless PrivacyPolicy.Companion.needsConsent() returns true.
        if (!PrivacyPolicy.Companion.needsConsent()) return;

        // The same parser supplies the stamp sent below and, through RulesResponseListener, stores
        // the returned rule colors and the new stamp.
        final AnnotationParser parser = new AnnotationParser(context);
        RemoteCallbacks.ResponseListener listener = new RulesResponseListener(parser);

        JSONObject params = getParams();
        try {
            params.put("lastModifiedDate", parser.getLastModified());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final HttpRequest request = new HttpRequest(ServerUrls.apiUrl + "quran/rules?v=1", params.toString(), listener);

        DefaultApplication.getInstance().onEvent(request);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original checked exception is thrown
        // unchanged; the RuntimeException return type lets callers write throw sneakyThrow(e) so
        // the compiler treats that branch as ending.
        throw (T) thrown;
    }

    /**
     * Invoked by Pair/PatchResponseListener only when the body parses.
     */
    public interface QuranListCallback {
        void onLoaded(QuranList list);
    }
}
