/*
 * Stores sticker category data and an encrypted trial counter in the dtf shared preferences file.
 * Category names are kept per language as one semicolon-joined string under type_ plus the
 * language. Each name's subtype is an int under sticker_ plus the name, and all languages share
 * it. The trial count passes through CryptoUtils with a fixed seed before it is written, and
 * getTrialCount reverses that step.
 */
package galvinex.com.gcard.menu.sticker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class StickerPreferences {

    public static final Companion companion = new Companion(null);
    private static final int TRIAL_LIMIT = 5;
    private final SharedPreferences prefs;

    public StickerPreferences(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences("dtf", 0);
        this.prefs = sp;
    }

    // The trial count is stored encrypted.
    public final int getTrialCount() {
        try {
            String s = this.prefs.getString("dtf_se", "");
            Intrinsics.checkExpressionValueIsNotNull(s, "value");
            // When no value is stored, the count is zero and no decryption is attempted.
            if(((CharSequence) s).length() == 0) {
                return 0;
            }

            String decData = CryptoUtils.decrypt("seebew", s);
            try {
                Intrinsics.checkExpressionValueIsNotNull(decData, "decrypt");
                // Only text that decrypts but is not a number falls back to 0; a decryption
                // failure reaches the outer catch and is rethrown unchecked.
                return Integer.parseInt(decData);
            } catch(Exception exception) {
                return 0;
            }
        } catch(Throwable e) {
            throw rethrow(e);
        }
    }

    public final void useTrial() {
        try {
            // Writes one less than the current count, so when nothing is stored yet the value
            // becomes -1, then -2 on the next call.
            String data = String.valueOf(getTrialCount() - 1);
            String encData = CryptoUtils.encrypt("seebew", data);
            this.prefs.edit().putString("dtf_se", encData).apply();
        } catch(Throwable e) {
            throw rethrow(e);
        }
    }

    public final List<String> getStickerTypes(String lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        // An empty type string splits into a single empty name, not an empty list.
        return StringsKt.split((CharSequence) this.getTypeString(lang), new String[]{";"}, false, 0);
    }

    public final String getTypeString(String lang) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        String typeString = this.prefs.getString("type_" + lang, "");
        Intrinsics.checkExpressionValueIsNotNull(typeString, "sp.getString(\"type_$lang\", \"\")");
        return typeString;
    }

    public final void clearTypes() {
        SharedPreferences sp = this.prefs;
        Intrinsics.checkExpressionValueIsNotNull(sp, "sp");
        Iterable<String> keySet = sp.getAll().keySet();

        List types = new ArrayList<>();
        for (Object item : keySet) {
            String key = (String) item;
            Intrinsics.checkExpressionValueIsNotNull(key, "it");
            // Keys are collected first and edited afterwards. Each matching key is reset to an
            // empty string rather than removed, and the sticker_ subtype ints stay in place.
            if (StringsKt.startsWith(key, "type_", false)) {
                types.add(item);
            }
        }

        for(String s: (List<String>)types) {
            this.prefs.edit().putString(s, "").apply();
        }
    }

    public final void addSticker(String lang, String sticker, int subType) {
        Intrinsics.checkParameterIsNotNull(lang, "lang");
        if(sticker == null) {
            return;
        } else {
            String types = this.getTypeString(lang);
            // A name already in the list is ignored completely, so the subtype stored first for it
            // is kept.
            if(!this.getStickerTypes(lang).contains(sticker)) {

                // With types a and sticker b this stores a;b, and with an empty list it stores
                // just b.
                String newTypes = types + (types.length() == 0 ? sticker : ";" + sticker);
                this.prefs.edit().putString("type_" + lang, newTypes).apply();
                this.prefs.edit().putInt("sticker_" + sticker, subType).apply();

            }
        }
    }

    public final int getStickerSubType(String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        return this.prefs.getInt("sticker_" + name, -1);
    }

    public final boolean isInTrial() {
        // Returns false while the in_trial key is absent.
        return this.prefs.getBoolean("in_trial", false);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public  static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
