package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

import common.ShareUtils;

/**
 * Small helpers of the calendar and share actions.
 */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /**
     * The stored event date, "yyyy-MM-dd" (the form CalEvent and CalCalendarFragment parse back).
     * month is zero-based, as Calendar.MONTH and DatePickerDialog give it.
     */
    public static String formatDate(int year, int month, int day) {
        return String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
    }

    /**
     * Opens the link in the browser. An empty link, or no app to open it, does nothing.
     */
    public static void openUrl(Context context, String url) {
        if (context == null || url == null || url.trim().isEmpty()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Shares plain text through the system chooser. */
    public static void share(Context context, String text) {
        ShareUtils.share(context, text);
    }
}
