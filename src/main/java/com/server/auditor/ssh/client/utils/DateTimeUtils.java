/*
 * Parses and formats the date-time strings used for sync and display, mostly as UTC "yyyy-MM-dd
 * HH:mm:ss" or its ISO form with a 'T' separator. Each call creates a new SimpleDateFormat, so no
 * formatter is shared between threads. Failure handling differs by method: some return a default,
 * null or 0, and parseIsoDateToMillis throws.
 */
package com.server.auditor.ssh.client.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.TorsanoApplication;
import com.server.auditor.ssh.client.synchronization.SyncConstants;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateTimeUtils {

    /**
     * A Calendar in the default time zone, set to the current moment.
     */
    private static Calendar nowCalendar() {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        return c;
    }

    public static CharSequence getRelativeTime(long time) {
        // Day granularity makes any time within the current day read as "0 days ago". That text is
        // then swapped for the app's own "today" string.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS);
        if (relativeTime.equals("0 days ago")) {
            relativeTime = TorsanoApplication.getAppContext().getString(R.string.relative_day_today);
        }
        return relativeTime;
    }

    public static String formatLastSync(String time) {
        try {
            Date date = SyncConstants.LastSyncTime.sLastSyncFormat.parse(time);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            Calendar now = nowCalendar();
            // The year and day of year must both match, so the same day in a previous year does
            // not count as today.
            if (calendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
                    && calendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                return SyncConstants.LastSyncTime.sLastSyncFomratToday.format(date);
            } else {
                // Times that are not from today are returned exactly as given, not reformatted.
                return time;
            }
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable input yields an empty string.
            return "";
        }
    }

    public static SimpleDateFormat createUtcFormat(String f) {
        // Locale.US keeps digits and field parsing independent of the device language, and UTC
        // keeps results the same across device time zones.
        SimpleDateFormat fmt = new SimpleDateFormat(f, Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        return fmt;
    }

    public static Date parseDateTime(String dateTime) {
        try {
            SimpleDateFormat format = createUtcFormat("yyyy-MM-dd HH:mm:ss");
            return format.parse(dateTime);
        } catch (ParseException e) {
            // A string that fails to parse silently becomes the current time, so callers cannot
            // tell a bad value from "now".
            return new Date();
        }
    }

    public static long parseDateTimeToMillis(String dateTime) {
        if (dateTime != null && !TextUtils.isEmpty(dateTime)) {
            // Replacing every 'T' lets the ISO form "yyyy-MM-ddTHH:mm:ss" match the
            // space-separated pattern below.
            dateTime = dateTime.replaceAll("T", " ");
            ParsePosition parsePosition = new ParsePosition(0);
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = fmt.parse(dateTime, parsePosition);
            return date.getTime();
        }

        // Null or empty input gives 0 milliseconds.
        return 0;
    }

    public static String formatDateTime(Date date) {
        SimpleDateFormat format = createUtcFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }

    public static String convertIsoToDateTime(String dateTime) {
        if (TextUtils.isEmpty(dateTime)) return null;

        // The literal 'T' in the pattern matches the ISO separator. The parsed date is then
        // re-rendered in the space-separated UTC form.
        SimpleDateFormat isoFormat = createUtcFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            return formatDateTime(isoFormat.parse(dateTime));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Both empty input and a parse failure end in null.
        return null;
    }

    @SuppressLint("SimpleDateFormat")
    public static long parseIsoDateToMillis(String s) throws ParseException {
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Unlike the other parsers, a malformed string surfaces here as a ParseException thrown to
        // the caller.
        return format.parse(s).getTime();
    }

    public static long millisToDays(long millis) {
        // Integer division truncates: 172,800,000 ms gives 2, and 86,399,999 ms gives 0.
        return millis/1000/60/60/24;
    }
}
