/*
 * Stores rule colors from the rules endpoint. Each key of the response's contents object is saved
 * with its string value through AnnotationParser, and then the contents' lastModifiedDate is saved
 * as the stamp that fetchRules sends next time.
 */
package unnamed;

import java.util.Iterator;

import org.json.JSONObject;

import com.galvinex.solat.common.quran.AnnotationParser;

final class RulesResponseListener<T> implements RemoteCallbacks.ResponseListener<String> {
    @Override
    public void onResponse(String response) {
        try {
            final JSONObject responseJson = new JSONObject(response);
            JSONObject json = responseJson.getJSONObject("contents");
            Iterator<String> iterator = json.keys();
            // Keys are not filtered, so lastModifiedDate, which is read below from the same
            // object, is also passed to saveRuleColor when present.
            while (iterator.hasNext()) {
                String key = iterator.next();
                parser.saveRuleColor(key, json.getString(key));
            }

            // Saved only after the loop, so a failure partway through keeps the old stamp while
            // earlier colors stay saved.
            parser.saveLastModified(json.getLong("lastModifiedDate"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    RulesResponseListener(AnnotationParser parser) {
        this.parser = parser;
    }

    private final AnnotationParser parser;
}
