/*
 * Formats and parses timestamps for the app: ISO-like strings for the current device or UTC time,
 * an RFC 3339 zone offset, RFC 822-style strings parsed to epoch millis, and user-facing relative
 * labels such as seconds, minutes or hours ago. The String and Date overloads of the
 * relative-label and one-day checks all reduce to millisecond versions. getRelativeDateTime(long,
 * long) compares against the current time and switches to the shared long-form date format beyond
 * 24 hours. Unparseable or null strings become the current time, so they display as zero seconds
 * ago.
 */
package app.util;

import android.content.res.Resources;
import android.util.Log;

import com.sydania.news.App;

import app.locale.LocaleUtils;
import app.res.StringRes;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    private static final SimpleDateFormat deviceTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", LocaleUtils.INSTANCE.getLocale());
    private static final SimpleDateFormat utcTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", LocaleUtils.INSTANCE.getLocale());
    private static final SimpleDateFormat amPmTimeFormat;

    static {
        // The literal 'Z' in utcTimeFormat is only correct because this formatter's zone is forced
        // to UTC here.
        utcTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The separator resource is placed between quotes so SimpleDateFormat emits it as literal
        // text between the date and the time.
        amPmTimeFormat = new SimpleDateFormat(String.format("MMMM d, yyyy'%s'h:mm a z",
                App.getContext().getString(StringRes.date_time_separator)), LocaleUtils.INSTANCE.getLocale());
    }

    public static String getAmPmFormat(long timeMilli) {
        return amPmTimeFormat.format(timeMilli);
    }

    public static String getDeviceTime() {
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        return deviceTimeFormat.format(d).toString();
    }

    /**
     * Get the device timezone offset with RFC 3339 format
     *
     * @return String formatted timezone offset
     */
    public static String getDeviceTimezoneOffset() {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), LocaleUtils.INSTANCE.getLocale());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("Z");
        String tz = simpleDateFormat.format(calendar.getTime());
        // SimpleDateFormat uses the default device zone, not the calendar's GMT zone, so "Z"
        // yields the device offset such as -0500, which is split after the sign and hours into
        // -05:00.
        return tz.substring(0, 3) + ":" + tz.substring(3, 5);
    }

    public static int getHoursFromMillis(long timeMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillis);
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * @param date date string to parse
     * @return milli seconds date format
     */
    public static long getMilliSeconds(String date) {

        // If no date provided, return current date.
        if (date == null) {
            return System.currentTimeMillis();
        }

        // Expects RFC 822-style input. When the string contains a capital Z anywhere, it is
        // matched as a literal and parsed as UTC through the zone set below; otherwise the zone
        // name in the string decides.
        String dateFormat = "EEE, d MMM yyyy HH:mm:ss ";
        if (date.contains("Z")) {
            dateFormat += "'Z'";
        } else {
            dateFormat += "zzz";
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat, Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            Date dateObj = simpleDateFormat.parse(date);
            return dateObj.getTime();
        } catch (ParseException e) {
            Log.e("DateUtils", "Error in Parsing date string");
            // Parse failures are logged and treated like a null input, yielding the current time.
            return System.currentTimeMillis();
        }
    }

    public static long getMillisFromHoursMinutes(int hours, int minutes) {
        // Only the hour and minute fields are meaningful. The value is built in the default zone,
        // the same zone getHoursFromMillis and getMinutesFromMillis read, so they recover the
        // given hours and minutes.
        return new GregorianCalendar(0, 0, 0, hours, minutes).getTimeInMillis();
    }

    public static int getMinutesFromMillis(long timeMillis) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(timeMillis);
        return cal.get(Calendar.MINUTE);
    }

    public static String getRelativeDateTime(String timeString) {
        return getRelativeDateTime(getMilliSeconds(timeString));
    }

    public static String getUTCTime() {
        Calendar c = Calendar.getInstance();
        Date d = c.getTime();
        return utcTimeFormat.format(d).toString();
    }

    public static boolean isLessThanADay(String timeString) {
        return isLessThanADay(getMilliSeconds(timeString));
    }

    public static String getRelativeDateTime(Date date) {
        return getRelativeDateTime(date.getTime());
    }

    public static boolean isLessThanADay(Date date) {
        return isLessThanADay(date.getTime());
    }

    public static boolean isLessThanADay(long timeMillis) {
        // Whole hours of distance in either direction, truncated, so anything up to 24 h 59 m 59 s
        // counts: 24.9 hours becomes 24 and returns true.
        long hours = Math.abs(System.currentTimeMillis() - timeMillis) / 3600000L;
        return hours <= 24;
    }

    public static String getRelativeDateTime(long timeMillis) {
        return getRelativeDateTime(timeMillis, System.currentTimeMillis());
    }

    public static String getRelativeDateTime(long timeMillis, long nowMillis) {
        // Distance in either direction, so future times also read as "ago". Example: 90,000 ms
        // gives 1 minute; 5,400,000 ms gives 1 hour; 90,000,000 ms is 25 hours and switches to the
        // absolute amPm format.
        long diff = Math.abs(nowMillis - timeMillis);

        int duration;
        String dateTime;
        Resources res = App.getContext().getResources();
        if (diff < 60000L) {
            duration = (int) (diff / 1000L);
            dateTime = res.getString(StringRes.seconds_ago, duration);
        } else if (diff < 3600000L) {
            duration = (int) (diff / 60000L);
            dateTime = res.getString(StringRes.minutes_ago, duration);
        } else {
            duration = (int) (diff / 3600000L);
            if (duration <= 24) {
                dateTime = res.getString(StringRes.hours_ago, duration);
            } else {
                Date date = new Date(timeMillis);
                dateTime = amPmTimeFormat.format(date);
            }
        }

        return dateTime;
    }

    /** @return the date at the start of its day (local time), or null for null */
    public static Date normalize(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }
}
