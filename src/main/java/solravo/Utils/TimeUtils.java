/*
 * Two static helpers with no shared state. dateFormatter builds its own formatter instances on
 * every call, since SimpleDateFormat is not thread-safe.
 */
package solravo.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Display text for the stored coupon dates and for the time left on a coupon.
 */
public class TimeUtils {

    /**
     * Turns a stored "d-MMMM-yyyy HH:mm:ss" date (es) into "5 de marzo de 2024, 14:30 hrs". Text
     * that does not parse, the empty string included, is returned unchanged.
     */
    public static String dateFormatter(String date) {
        // A null date also gives "".
        if (date == null || date.isEmpty())
            return "";
        // Both formats use the Spanish locale, so month names such as "marzo" are parsed and
        // printed in Spanish.
        SimpleDateFormat stored = new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", Utils.SPANISH_LOCALE);
        SimpleDateFormat shown = new SimpleDateFormat("d 'de' MMMM 'de' yyyy, HH:mm 'hrs'", Utils.SPANISH_LOCALE);
        try {
            Date parsed = stored.parse(date);
            return shown.format(parsed);
        } catch (ParseException e) {
            e.printStackTrace();
            return date;
        }
    }

    /**
     * Formats a duration in milliseconds as days plus HH:mm:ss, e.g. "2 días 05:12:30 hrs" or
     * "00:45:10 hrs". A negative duration counts as zero.
     */
    public static String toYYYYHHmmssS(long millis) {
        // Trace: 187950000 ms is 187950 s, which gives 2 days with 15150 s left, then 4 h, then
        // 187950 % 3600 = 750 s for 12 min, and 30 s, producing "2 días 04:12:30 hrs". Taking
        // minutes straight from % 3600 works because a day is a whole number of hours.
        long totalSeconds = Math.max(0, millis) / 1000;
        long days = totalSeconds / 86400;
        long hours = (totalSeconds % 86400) / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;

        String text = "";
        if (days > 0)
            text = days + (days == 1 ? " día " : " días ");
        // Locale.US keeps the digits ASCII whatever the device locale.
        return text + String.format(Locale.US, "%02d:%02d:%02d hrs", hours, minutes, seconds);
    }
}
