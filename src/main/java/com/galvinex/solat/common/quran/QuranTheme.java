/*
 * An ActiveAndroid table row holding a unique theme name and a preview image URI, built empty,
 * from two strings, or from a JSON object. Equality and hash code use only the theme name, so two
 * rows with the same name but different previews compare equal.
 */
package com.galvinex.solat.common.quran;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

@Table(
        name = "QuranTheme"
)
public final class QuranTheme extends Model {
    @Column(
            name = "theme",
            unique = true
    )
    private String theme = "";
    @Column(
            name = "preview"
    )
    private String preview = "";

    public QuranTheme() {}

    public QuranTheme(String theme, String preview) {
        this();
        this.theme = theme;
        this.preview = preview;
    }

    /**
     * getString throws JSONException when either key is missing, so a partial object produces no
     * theme.
     */
    public QuranTheme(JSONObject json) throws JSONException {
        this();
        String theme = json.getString("theme");
        this.theme = theme;
        String preview = json.getString("preview");
        this.preview = preview;
    }

    public final String getTheme() {
        return this.theme;
    }

    public final String getPreview() {
        return this.preview;
    }

    @Override
    public boolean equals(Object o) {
        // Intrinsics.areEqual treats two null names as equal, matching hashCode, which maps null
        // to 0.
        return o != null && o instanceof QuranTheme && Intrinsics.areEqual(((QuranTheme)o).theme, this.theme);
    }

    @Override
    public int hashCode() {
        return this.theme == null ? 0 : this.theme.hashCode();
    }
}
