package yearmonth.picker;

import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * Keeps the selected year and month within the minCalendar to maxCalendar range, and mirrors it
 * into the view.
 */
public class YearMonthPickerController implements NumberPicker.OnValueChangeListener {

    /**
     * This is a scratch calendar reused by the constructor, setMinDate, setMaxDate and
     * onValueChange.
     */
    private Calendar tempDate;

    private Calendar minCalendar;

    private Calendar maxCalendar;

    private OnDateChangedListener listener;

    private Locale locale;

    private Calendar selectedDate;

    private int monthCount;

    private String[] monthNames;

    private YearMonthPickerView view;

    /**
     * The callback used to indicate the user changes the date.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a date change.
         */
        void onDateChanged(int year, int monthOfYear);
    }

    /**
     * updateLocale must run first, because it creates the calendars and month names used below.
     */
    YearMonthPickerController(final YearMonthPickerView view, final MonthNameStyle monthNameStyle) {
        updateLocale(Locale.getDefault(), monthNameStyle);

        this.view = view;
        view.setDisplayedValues(monthNames);
        view.setOnValueChangedListener(this);

        // With 12 months, the month picker's maximum becomes 11.
        view.setMaxValue(monthCount - 1);

        // default range: January 1, 1900 - December 31, 2100
        tempDate.clear();
        // Months are zero-based, so 0 is January and 11 is December.
        tempDate.set(1900, 0, 1);
        setMinDate(tempDate.getTimeInMillis());
        tempDate.clear();
        tempDate.set(2100, 11, 31);
        setMaxDate(tempDate.getTimeInMillis());

        // initialize to current date
        selectedDate.setTimeInMillis(System.currentTimeMillis());
        // The listener is null here, so setting the initial date notifies nobody.
        initialize(selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), null);
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onDateChanged(getYear(), getMonth());
        }
    }

    private void updateLocale(final Locale locale, final MonthNameStyle monthNameStyle) {
        if (!locale.equals(this.locale)) {
            this.locale = locale;
        }

        tempDate = PickerUtils.getCalendarForLocale(tempDate, locale);
        minCalendar = PickerUtils.getCalendarForLocale(minCalendar, locale);
        maxCalendar = PickerUtils.getCalendarForLocale(maxCalendar, locale);
        selectedDate = PickerUtils.getCalendarForLocale(selectedDate, locale);

        // MONTH is zero-based, so a maximum of 11 gives a monthCount of 12.
        monthCount = tempDate.getActualMaximum(Calendar.MONTH) + 1;

        switch (monthNameStyle) {
            case SHORT:
                monthNames = new DateFormatSymbols().getShortMonths();
                break;
            case LONG:
                monthNames = new DateFormatSymbols().getMonths();
                break;
        }

        // Fall back to numbered month names.
        if (PickerUtils.needsNumericFallback(monthNames)) {
            // The fallback names use locale digits, from "1" up to monthCount.
            monthNames = new String[monthCount];
            for (int i = 0; i < monthCount; i++) {
                monthNames[i] = String.format(locale, "%d", i + 1);
            }
        }
    }

    /**
     * Only year and month are set. The day keeps its value, but no later than the month's last
     * day, time keeps its value, and the result is clamped against the full min and max instants.
     */
    private void setSelectedYearMonth(final int year, final int monthOfYear) {
        final int day = selectedDate.get(Calendar.DAY_OF_MONTH);
        selectedDate.set(year, monthOfYear, 1);
        selectedDate.set(Calendar.DAY_OF_MONTH, Math.min(day, selectedDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        if (selectedDate.before(minCalendar)) {
            selectedDate.setTimeInMillis(minCalendar.getTimeInMillis());
        } else if (selectedDate.after(maxCalendar)) {
            selectedDate.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
    }

    /**
     * Limits the month range at the boundary years and refreshes both pickers.
     */
    private void updateViews() {
        int displayedMonthMax;
        int displayedMonthMin;

        // Calendar.equals compares the instant and the calendar settings. The month range is
        // therefore narrowed only when the selection sits exactly on a limit, as after clamping.
        if (selectedDate.equals(minCalendar)) {
            displayedMonthMin = selectedDate.get(Calendar.MONTH);
            displayedMonthMax = selectedDate.getActualMaximum(Calendar.MONTH);
        } else if (selectedDate.equals(maxCalendar)) {
            displayedMonthMin = selectedDate.getActualMinimum(Calendar.MONTH);
            displayedMonthMax = selectedDate.get(Calendar.MONTH);
        } else {
            // Any year between the limits offers all twelve months.
            displayedMonthMin = 0;
            displayedMonthMax = 11;
        }

        view.updateField(PickerField.MONTH, displayedMonthMax, displayedMonthMin, selectedDate);
        view.updateField(PickerField.YEAR, maxCalendar.get(Calendar.YEAR), minCalendar.get(Calendar.YEAR), selectedDate);
    }

    int getMonth() {
        return selectedDate.get(Calendar.MONTH);
    }

    int getYear() {
        return selectedDate.get(Calendar.YEAR);
    }

    /**
     * Initialize the state. The values are clamped to the supported range
     * before updating the spinners.
     *
     * @param year          The initial year.
     * @param monthOfYear   The initial month <strong>starting from zero</strong>.
     * @param onDateChanged How user is notified date is changed by user, can be null.
     */
    void initialize(final int year, final int monthOfYear, final OnDateChangedListener onDateChanged) {
        // The listener is replaced on every call, and passing null turns notifications off.
        setSelectedYearMonth(year, monthOfYear);
        updateViews();

        // now set 'listener'.
        listener = onDateChanged;
    }

    /**
     * Sets the maximal date supported by this {@link NumberPicker} in
     * milliseconds since January 1, 1970 00:00:00.
     *
     * @param maxDate The maximal supported date.
     */
    void setMaxDate(final long maxDate) {
        tempDate.setTimeInMillis(maxDate);

        // A new maximum on the same day as the current one changes nothing and is ignored.
        // Any other day is applied.
        if (tempDate.get(Calendar.YEAR) == maxCalendar.get(Calendar.YEAR)
                && tempDate.get(Calendar.DAY_OF_YEAR) == maxCalendar.get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        maxCalendar.setTimeInMillis(maxDate);
        // Keep the selected date within the new maximum.
        if (selectedDate.after(maxCalendar)) {
            selectedDate.setTimeInMillis(maxCalendar.getTimeInMillis());
        }
        updateViews();
    }

    /**
     * Sets the minimal date supported by this {@link NumberPicker} in
     * milliseconds since January 1, 1970 00:00:00.
     *
     * @param minDate The minimal supported date.
     */
    void setMinDate(final long minDate) {
        tempDate.setTimeInMillis(minDate);

        // Same rule as setMaxDate: a new minimum on the current minimum's day
        // is ignored.
        if (tempDate.get(Calendar.YEAR) == minCalendar.get(Calendar.YEAR)
                && tempDate.get(Calendar.DAY_OF_YEAR) == minCalendar
                .get(Calendar.DAY_OF_YEAR)) {
            return;
        }

        minCalendar.setTimeInMillis(minDate);
        // Keep the selected date within the new minimum.
        if (selectedDate.before(minCalendar)) {
            selectedDate.setTimeInMillis(minCalendar.getTimeInMillis());
        }
        updateViews();
    }

    @Override
    public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
        // take care of wrapping of months to update the year
        tempDate.setTimeInMillis(selectedDate.getTimeInMillis());
        if (picker == view.getMonthPicker()) {
            // On a wrapping picker, December to January arrives as 11 to 0. It is treated as one
            // month forward, so the year advances.
            if (oldVal == 11 && newVal == 0) { // wrap around: December -> January
                tempDate.add(Calendar.MONTH, 1);
            } else if (oldVal == 0 && newVal == 11) { // wrap around: January -> December
                tempDate.add(Calendar.MONTH, -1);
            } else {
                // Other moves add the difference; for example, 3 to 5 adds two months.
                tempDate.add(Calendar.MONTH, newVal - oldVal);
            }
        } else if (picker == view.getYearPicker()) {
            // Only the year changes, and the month is kept. The result is clamped next.
            tempDate.set(Calendar.YEAR, newVal);
        } else {
            throw new IllegalArgumentException();
        }
        // now set selected month and year
        setSelectedYearMonth(tempDate.get(Calendar.YEAR), tempDate.get(Calendar.MONTH));
        updateViews();
        // The listener is notified only for user changes, after the clamped values are shown.
        notifyListener();
    }

}
