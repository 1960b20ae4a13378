/*
 * Turns an epoch-millisecond timestamp into a localized "N unit ago" phrase measured against the
 * current clock, with each unit taken from string resources. It shows one unit: days if there are
 * any, otherwise the hours left after whole days, otherwise the minutes left after whole hours. It
 * adds the time_s suffix when the count is above one.
 */
package galvinex.com.news.components;

import android.content.Context;
import android.content.res.Resources;

import galvinex.com.news.R;

import java.util.Date;

public class TimeAgoFormatter {
    public static String formatTimeAgo(Context context, long inputTime) {
        // Zero means no timestamp and gives an empty string instead of a phrase about the epoch.
        if (inputTime == 0) {
            return "";
        }

        Resources resources = context.getResources();
        Date inputDate = new Date(inputTime);
        Date now = new Date();
        // Whole minutes elapsed, truncated; for example 3,725,000 ms gives 62 minutes, so hoursAgo
        // is 1, minutesAgo is 2 and daysAgo is 0, and the result reads "1 hour ago".
        long timeAgo = (now.getTime() - inputDate.getTime()) / 1000 / 60;
        long hoursAgo = timeAgo / 60;
        long daysAgo = hoursAgo / 24;
        long minutesAgo = timeAgo % 60;
        long remainingHours = hoursAgo % 24;
        String daysAgoLiteral = resources.getString(R.string.time_day);
        String hoursAgoLiteral = resources.getString(R.string.time_hour);
        String minutesAgoLiteral = resources.getString(R.string.time_min);
        String secondsAgoLiteral = resources.getString(R.string.time_s);
        String agoLiteral = " " + resources.getString(R.string.time_ago);

        String result;
        // For example, 26 hours gives daysAgo 1 and reads "1 day ago", dropping the extra 2 hours.
        if (daysAgo > 0) {
            if (daysAgo == 1) {
                result = daysAgo + " " + daysAgoLiteral + agoLiteral;
            } else {
                result = daysAgo + " " + daysAgoLiteral + secondsAgoLiteral + agoLiteral;
            }
        } else if (remainingHours > 0) {
            if (remainingHours == 1) {
                result = remainingHours + " " + hoursAgoLiteral + agoLiteral;
            } else {
                result = remainingHours + " " + hoursAgoLiteral + secondsAgoLiteral + agoLiteral;
            }
        } else if (minutesAgo > 0) {
            if (minutesAgo == 1) {
                result = minutesAgo + " " + minutesAgoLiteral + agoLiteral;
            } else {
                result = minutesAgo + " " + minutesAgoLiteral + secondsAgoLiteral + agoLiteral;
            }
        } else {
            // Less than a minute, or a time in the future (a negative difference makes every count
            // non-positive), ends up here.
            result = resources.getString(R.string.time_moment_ago);
        }

        return result;
    }
}
