/*
 * Converts and compares clock times held as zero-padded "HH:mm" or "HH:mm:ss" strings, and formats
 * dates and durations. toMinutes and toSeconds read digits at fixed positions. The between and
 * until methods build on them and wrap past midnight when the start sorts after the end.
 * timeToMillis anchors a minute count to today's or tomorrow's local midnight. isAfter separately
 * accepts shorter forms such as "9:5". Date keys and current-time strings use English-locale
 * SimpleDateFormat patterns, so their digits are ASCII.
 */
package unnamed;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Indexed by Calendar.MONTH, which runs 0 to 11.
     */
    private static String[] monthNames = {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
    /**
     * Index 0 is blank, so Calendar.DAY_OF_WEEK values 1 (Sunday) to 7 index the array directly.
     */
    private static String[] dayNames = {"", "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    public static long timeToMillis(String time24, boolean nextDay) {
        Log.d("TimeUtil", "getTime: " + time24);
        Calendar cal = Calendar.getInstance();
        // The day is moved before the time fields are cleared, so nextDay yields tomorrow's
        // midnight in the default time zone.
        if (nextDay) {
            cal.add(Calendar.DAY_OF_YEAR, 1);
        }
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long today = cal.getTimeInMillis();
        int min = toMinutes(time24);
        // "06:30" is 390 minutes, giving midnight plus 23,400,000 ms. A string that is not five
        // characters counts as 0, i.e. midnight. The int product stays in range for any two-digit
        // fields.
        long time = today + (min * 60000);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm aa");

        Log.d("TimeUtil", "today: " + sdf.format(new Date(today)).toString());
        Log.d("TimeUtil", "time : " + sdf.format(new Date(time)).toString());

        return time;
    }

    public static String keepTime(String time24) {
        return time24;
    }

    /**
     * Keeps the minute text as given and zero-pads only the hour: "00:15" gives "12:15 AM",
     * "12:30" gives "12:30 PM", and "18:05" gives "06:05 PM".
     */
    public static String to12Hour(String time24) {
        String time12 = "";
        String[] temp = time24.split(":");
        int hour = Integer.parseInt(temp[0]);
        String ampm = " AM";
        if (hour == 0) {
            hour = 12;
        } else if (hour == 12) {
            ampm = " PM";
        } else if (hour > 12) {
            hour = hour - 12;
            ampm = " PM";
        }
        time12 += (hour >= 10 ? hour + "" : "0" + hour) + ":" + temp[1] + ampm;
        return time12;
    }

    /**
     * @return time from system
     */
    public static String currentTimeString() {
        // The English locale keeps ASCII digits, which toSeconds reads at fixed positions.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    /**
     * @return time from system
     */
    public static String currentHourMinute() {
        DateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    public static String tomorrowDateKey() {
        Calendar calendar = Calendar.getInstance();
        // Adding a calendar day lets Calendar handle month and year rollover before formatting.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return dateFormat.format(calendar.getTime());
    }

    public static String todayDateKey() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        return dateFormat.format(new Date());
    }

    public static Date dateAfterDays(int daysCount) {
        // 24L makes the product long, so large day counts do not overflow int; 2 gives now plus
        // 172,800,000 ms.
        return new Date(System.currentTimeMillis() + daysCount * 24L * 60 * 60 * 1000);
    }

    public static int toSeconds(String time) {
        // Only the exact "HH:mm:ss" length is parsed, and anything else gives 0. "01:02:03" gives
        // 3723, and a non-digit in a digit position throws NumberFormatException.
        if (time.length() == 8) {
            return ((Integer.parseInt(String.valueOf(time.charAt(0))) * 10 + Integer.parseInt(String.valueOf(time.charAt(1)))) * 3600)
                    + ((Integer.parseInt(String.valueOf(time.charAt(3))) * 10 + Integer.parseInt(String.valueOf(time.charAt(4)))) * 60)
                    + ((Integer.parseInt(String.valueOf(time.charAt(6))) * 10 + Integer.parseInt(String.valueOf(time.charAt(7)))));
        }

        return 0;
    }

    public static int toMinutes(String time) {
        // Only "HH:mm" is parsed, and any other length gives 0; "23:59" gives 1439.
        if (time.length() == 5) {
            return ((Integer.parseInt(String.valueOf(time.charAt(0))) * 10 + Integer.parseInt(String.valueOf(time.charAt(1)))) * 60)
                    + (Integer.parseInt(String.valueOf(time.charAt(3))) * 10 + Integer.parseInt(String.valueOf(time.charAt(4))));
        }

        return 0;
    }

    public static String formatSeconds(int seconds) {
        // Inverse of toSeconds with every field zero-padded: 3723 gives "01:02:03". Hours do not
        // wrap, so 90000 gives "25:00:00".
        return (new StringBuilder())
                .append((seconds / 3600 >= 10 ? "" : "0") + seconds / 3600 + "").append(":")
                .append(((seconds % 3600) / 60 >= 10 ? "" : "0") + seconds % 3600 / 60 + "").append(":")
                .append((seconds % 60 >= 10 ? "" : "0") + seconds % 60 + "").toString();
    }

    public static int secondsBetween(String timeStart, String timeEnd) {
        if (timeStart != null && timeEnd != null) {
            // String comparison orders zero-padded times correctly. When start sorts later, the
            // span crosses midnight: from 23:00:00 to 01:00:00 is 86399 − 82800 + 3600 + 1 = 7200.
            if (timeStart.compareTo(timeEnd) > 0) {
                String lastDaySecond = "23:59:59";
                return toSeconds(lastDaySecond) - toSeconds(timeStart) + toSeconds(timeEnd) + 1;
            } else {
                return toSeconds(timeEnd) - toSeconds(timeStart);
            }
        }

        return 0;
    }

    public static int minutesBetween(String timeStart, String timeEnd) {
        if (timeStart != null && timeEnd != null) {
            // Same midnight wrap in minutes: from 23:30 to 00:15 is 1439 − 1410 + 15 + 1 = 45.
            if (timeStart.compareTo(timeEnd) > 0) {
                String lastDayMinute = "23:59";
                return toMinutes(lastDayMinute) - toMinutes(timeStart) + toMinutes(timeEnd) + 1;
            } else {
                return toMinutes(timeEnd) - toMinutes(timeStart);
            }
        }

        return 0;
    }

    public static int secondsUntil(String time) {
        // An "HH:mm" target gets ":00" appended so it has the same form as the current "HH:mm:ss".
        // A target earlier than now counts until that time tomorrow.
        if (time.length() == 5) {
            time += ":00";
        }
        return secondsBetween(TimeUtil.currentTimeString(), time);
    }

    public static int minutesUntil(String time) {
        // Through minutesBetween's wrap, a target earlier than the current minute counts to its
        // next occurrence.
        return minutesBetween(TimeUtil.currentHourMinute(), time);
    }

    public static boolean isAfterOrEqual(String localTime, String nextTime, boolean includeCurrent) {
        // && binds tighter than ||, so equality counts only with includeCurrent set. Equality is
        // exact string equality, so "9:05" and "09:05" differ.
        return isAfter(localTime, nextTime) || includeCurrent && localTime.equals(nextTime);
    }

    public static boolean isAfter(String localTime, String nextTime) {
        int hourLocal = 0, hourNext = 0, minLocal = 0, minNext = 0;
        // Length 5 is "HH:mm" and length 3 is "H:m". Length 4 is "H:mm" when the second character
        // is ':', otherwise "HH:m".
        if (localTime.length() == 5) {
            hourLocal += (Integer.parseInt(String.valueOf(localTime.charAt(0))) * 10 + Integer.parseInt(String.valueOf(localTime.charAt(1))));
            minLocal += (Integer.parseInt(String.valueOf(localTime.charAt(3))) * 10 + Integer.parseInt(String.valueOf(localTime.charAt(4))));
        } else if (localTime.length() == 3) {
            hourLocal += Integer.parseInt(String.valueOf(localTime.charAt(0)));
            minLocal += Integer.parseInt(String.valueOf(localTime.charAt(2)));
        } else {
            if (localTime.charAt(1) == ':') {
                hourLocal += Integer.parseInt(String.valueOf(localTime.charAt(0)));
                minLocal += Integer.parseInt(String.valueOf(localTime.charAt(2))) * 10 + Integer.parseInt(String.valueOf(localTime.charAt(3)));
            } else {
                minLocal += Integer.parseInt(String.valueOf(localTime.charAt(3)));
                hourLocal += (Integer.parseInt(String.valueOf(localTime.charAt(0))) * 10 + Integer.parseInt(String.valueOf(localTime.charAt(1))));
            }
        }

        if (nextTime.length() == 5) {
            hourNext += (Integer.parseInt(String.valueOf(nextTime.charAt(0))) * 10 + Integer.parseInt(String.valueOf(nextTime.charAt(1))));
            minNext += (Integer.parseInt(String.valueOf(nextTime.charAt(3))) * 10 + Integer.parseInt(String.valueOf(nextTime.charAt(4))));
        } else if (nextTime.length() == 3) {
            hourNext += Integer.parseInt(String.valueOf(nextTime.charAt(0)));
            minNext += Integer.parseInt(String.valueOf(nextTime.charAt(2)));
        } else {
            if (nextTime.charAt(1) == ':') {
                hourNext += Integer.parseInt(String.valueOf(nextTime.charAt(0)));
                minNext += Integer.parseInt(String.valueOf(nextTime.charAt(2))) * 10 + Integer.parseInt(String.valueOf(nextTime.charAt(3)));
            } else {
                minNext += Integer.parseInt(String.valueOf(nextTime.charAt(3)));
                hourNext += (Integer.parseInt(String.valueOf(nextTime.charAt(0))) * 10 + Integer.parseInt(String.valueOf(nextTime.charAt(1))));
            }
        }

        // True only when local is strictly later, by a later hour or the same hour with a later
        // minute. 13:05 against 13:04 gives true, and 13:04 against 13:04 gives false.
        return !(hourLocal <= hourNext && (hourLocal != hourNext || minLocal <= minNext));
    }

    public static String todayDateStamp() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }

    public static String todayLabel() {
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);

        // Day 5 with month index 2 gives "5 March" followed by a space and the year. The day is
        // not zero-padded.
        return day + " " + monthNames[month] + " " + year;
    }

    public static String formatMillisClock(int millis) {
        // Hours are dropped: 3,725,000 ms is 3725 s, which leaves 2 minutes and 5 seconds and
        // gives "02:05".
        int seconds = millis / 1000;
        int minutes = seconds % 3600 / 60;
        seconds %= 60;

        return String.format("%02d:%02d", minutes, seconds);
    }

    public static long timeToMillisToday(String time24) {
        return timeToMillis(time24, false);
    }
}
