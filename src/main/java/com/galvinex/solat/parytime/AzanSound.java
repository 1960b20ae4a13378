/*
 * Describes one selectable azan or reminder sound, stored as a row of the ActiveAndroid table
 * AzanSound. Each sound has a display name, a path and a type of TYPE_AZAN (0) or TYPE_REMINDER
 * (1). A sound is built from a JSON object with name, url and type keys, or from explicit values.
 * Both of those constructors call the no-argument one first, so the defaults "" and TYPE_AZAN are
 * set before being overwritten. The names None and Silence mark entries that have no audio, and
 * hasAudio checks for them. The static constants can also be reached through the Companion
 * instance.
 */
package com.galvinex.solat.parytime;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import org.json.JSONException;
import org.json.JSONObject;

import common.network.IEUtils;

import unnamed.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

@Table(name = "AzanSound")
public final class AzanSound extends Model {
    private static final int TYPE_AZAN = 0;
    private static final int TYPE_REMINDER = 1;

    private static final String NAME_NONE = "None";
    private static final String NAME_SILENCE = "Silence";

    public static final int getTypeAzan() {
        return TYPE_AZAN;
    }

    public static final int getTypeReminder() {
        return TYPE_REMINDER;
    }

    public static final String getNameNone() {
        return NAME_NONE;
    }

    public static final String getNameSilence() {
        return NAME_SILENCE;
    }

    /**
     * Returns the same array object on every call, so a change to an element is seen by all later
     * callers.
     */
    public static final Integer[] getOffsetOptions() {
        return OFFSET_OPTIONS;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Both setters throw on a null argument through Kotlin's parameter check.
     */
    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setPath(String path) {
        Intrinsics.checkParameterIsNotNull(path, "<set-?>");
        this.path = path;
    }

    public final String getPlayUrl() {
        // If transferUrl returns null, the check below throws here instead of passing null to the
        // caller.
        String url = IEUtils.transferUrl(this.path);
        Intrinsics.checkExpressionValueIsNotNull(url, "IEUtils.transferUrl(path)");
        return url;
    }

    public final int getType() {
        return this.type;
    }

    public final boolean hasAudio() {
        // Uses null-safe equality: a name of "None" or "Silence" gives false, while any other
        // name, including null, gives true.
        return !Intrinsics.areEqual(this.name, NAME_NONE) && !Intrinsics.areEqual(this.name, NAME_SILENCE);
    }

    /**
     * Throws JSONException when name, url or type is missing or has the wrong type. The url value
     * is stored as the path.
     */
    public AzanSound(JSONObject json) throws JSONException {
        this();
        Intrinsics.checkParameterIsNotNull(json, "json");
        String value = json.getString("name");
        Intrinsics.checkExpressionValueIsNotNull(value, "json.getString(\"name\")");
        this.name = value;
        value = json.getString("url");
        Intrinsics.checkExpressionValueIsNotNull(value, "json.getString(\"url\")");
        this.path = value;
        this.type = json.getInt("type");
    }

    public AzanSound(String name, String path, int type) {
        this();
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(path, "path");
        this.name = name;
        this.path = path;
        this.type = type;
    }

    /**
     * Used by ActiveAndroid for loaded rows; only this constructor runs the field initializers
     * declared below.
     */
    public AzanSound() {
    }

    public static final class Companion {
        public final int getTypeAzan() {
            return AzanSound.getTypeAzan();
        }

        public final int getTypeReminder() {
            return AzanSound.getTypeReminder();
        }

        public final String getNameNone() {
            return AzanSound.getNameNone();
        }

        public final String getNameSilence() {
            return AzanSound.getNameSilence();
        }

        public final Integer[] getOffsetOptions() {
            return AzanSound.getOffsetOptions();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Column(name = "name")
    private String name = "";
    @Column(name = "path")
    private String path = "";
    @Column(name = "type")
    private int type = TYPE_AZAN;
    /**
     * Created before OFFSET_OPTIONS in static order; the Companion constructor does not read that
     * array.
     */
    public static final AzanSound.Companion Companion = new AzanSound.Companion((DefaultConstructorMarker)null);
    private static final Integer[] OFFSET_OPTIONS = new Integer[]{0, 15, 20, 30};
}
