/*
 * Gathers JSON readers in a nested Companion; the two static fields hold the same single instance.
 * Each getter checks the object, key presence and JSON null before calling the org.json accessor.
 * It swallows any exception, so callers get false, 0 or null instead. getBoolean, getInt and
 * getString return that default for a null object, while getLong and getJsonObject reject one
 * through Intrinsics. The String overload of getString parses the text first.
 */
package common;

import org.json.JSONObject;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

// JSON 取值工具：键不存在、值为 null 或类型不符时返回默认值
public final class JsonUtils {
    public static final Companion companion = new Companion(null);
    /** The same instance under the name Java callers use (JsonUtils.Companion.getInt(...)). */
    public static final Companion Companion = companion;

    public static final class Companion{
        private Companion() {
        }

        /**
         * The marker argument is ignored; this just reaches the private constructor, and the
         * static field passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final boolean getBoolean(JSONObject json, String key) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            if (json == null) {
                return false;
            }
            boolean bool = false;
            if (!json.has(key) || json.isNull(key)) {
                return false;
            }
            try {
                // org.json also accepts the strings "true" and "false" in any case here; other
                // values throw and give false.
                bool = json.getBoolean(key);

                return bool;
            } catch (Exception ex) {

                return bool;
            }
        }

        public final int getInt(JSONObject json, String key) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            int result = 0;
            if (json == null) {
                return 0;
            }
            if (!json.has(key)) {
                return 0;
            }
            if (json.isNull(key)) {
                return 0;
            }
            try {

                // org.json coerces numbers and numeric strings, so 3.9 or "3.9" gives 3; a
                // non-numeric value throws and leaves 0.
                result = json.getInt(key);

            } catch (Exception ex) {
            }
            return result;
        }

        public final long getLong(JSONObject json, String key) {
            // Unlike getInt, a null object throws here instead of returning 0.
            Intrinsics.checkParameterIsNotNull(json, "json");
            Intrinsics.checkParameterIsNotNull(key, "key");
            long result = 0;
            if (!json.has(key)) {
                return 0;
            }
            if (json.isNull(key)) {
                return 0;
            }
            try {

                // Coerces like getInt: 7.8 or "7.8" gives 7, and a non-numeric value leaves 0.
                result = json.getLong(key);

            } catch (Exception ex) {
            }
            return result;
        }

        public final String getString(String json, String key) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            String result = null;
            try {
                // Text that does not parse as a JSON object throws inside the try, so the result
                // stays null.
                result = getString(new JSONObject(json), key);

            } catch (Exception ex) {
            }
            return result;
        }

        public final String getString(JSONObject json, String key) {
            Intrinsics.checkParameterIsNotNull(key, "key");
            String result = null;
            if (json == null) {
                return null;
            }
            if (!json.has(key)) {
                return null;
            }
            if (json.isNull(key)) {
                return null;
            }
            try {
                // Non-string values come back as their text form, so {"a":5} gives "5".
                result = json.getString(key);
            } catch (Exception ex) {
            }
            return result;
        }

        public final JSONObject getJsonObject(JSONObject json, String key) {
            Intrinsics.checkParameterIsNotNull(json, "json");
            Intrinsics.checkParameterIsNotNull(key, "key");
            JSONObject result = null;
            if (!json.has(key)) {
                return null;
            }
            if (json.isNull(key)) {
                return null;
            }
            try {

                // A value that is not an object, such as an array, throws and gives null.
                result = json.getJSONObject(key);

            } catch (Exception ex) {
            }
            return result;
        }
    }
}
