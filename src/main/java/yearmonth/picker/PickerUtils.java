package yearmonth.picker;

import java.util.Calendar;
import java.util.Locale;

final class PickerUtils {

    private PickerUtils() {
    }

    /**
     * A calendar in the given locale holding the old calendar's time, or now when there is none.
     */
    static Calendar getCalendarForLocale(Calendar oldCalendar, Locale locale) {
        if (oldCalendar == null) {
            return Calendar.getInstance(locale);
        }
        Calendar newCalendar = Calendar.getInstance(locale);
        newCalendar.setTimeInMillis(oldCalendar.getTimeInMillis());
        return newCalendar;
    }

    /**
     * Whether the locale's month names are plain numbers, so numbered names are to be used.
     */
    static boolean needsNumericFallback(String[] monthNames) {
        return monthNames.length > 0 && !monthNames[0].isEmpty() && Character.isDigit(monthNames[0].charAt(0));
    }
}
