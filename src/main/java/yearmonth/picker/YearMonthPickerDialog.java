/*
 * Shows a dialog for picking a year and month. It inflates the picker layout, wraps its wheels in
 * NumberPickerView, and lets YearMonthPickerController keep the selection between the min and max
 * dates. OK passes the controller's year and month to the OnDateSetListener, and Cancel cancels
 * the dialog. The selection is saved to and restored from the instance state under "year" and
 * "month". The title is set once from the initial values, because onDateChanged does nothing.
 */
package yearmonth.picker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class YearMonthPickerDialog extends AlertDialog
        implements DialogInterface.OnClickListener, YearMonthPickerController.OnDateChangedListener {

    private OnDateSetListener listener;

    private YearMonthPickerController controller;


    /**
     * Always passes true for yearOptional, so the title is always set.
     */
    YearMonthPickerDialog(
        final Context context, final int themeResId, final int year, final int month,
        final MonthNameStyle monthNameStyle, final OnDateSetListener listener) {
        this(context, themeResId, year, month, true, monthNameStyle, listener);
    }

    private YearMonthPickerDialog(
        final Context context, final int themeResId, final int year, final int month,
        final boolean yearOptional, final MonthNameStyle monthNameStyle,
        final OnDateSetListener listener) {
        super(context, themeResId);

        this.listener = listener;

        // getContext returns the dialog's themed context, so the inflated layout and button labels
        // follow the theme.
        final Context themeContext = getContext();

        @SuppressLint("InflateParams")
        final View view = LayoutInflater
                .from(themeContext)
                .inflate(LayoutIds.layoutId, null);
        setView(view);
        if (yearOptional) {
            formatTitle(year, month);
        }

        setButton(BUTTON_POSITIVE, themeContext
                .getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, themeContext
                .getString(android.R.string.cancel), this);

        // The controller needs the inflated view, so it is built after setView. Passing this to
        // initialize sends later wheel changes to onDateChanged.
        controller = new YearMonthPickerController(new NumberPickerView(view), monthNameStyle);
        controller.initialize(year, month, this);
    }

    YearMonthPickerDialog(final Context context, final int year,
                          final int month, final MonthNameStyle monthNameStyle, final OnDateSetListener listener) {
        // Theme id 0 makes AlertDialog use the default dialog theme from the context.
        this(context, 0, year, month, monthNameStyle, listener);
    }

    private void formatTitle(final int year, final int month) {
        final Locale locale = Locale.getDefault();

        final DateFormatSymbols dfs = new DateFormatSymbols();
        final String[] months = dfs.getMonths();
        // Month 2 with an English default locale gives "MARCH - " followed by the year.
        updateTitle(String.format(locale, "%s - %s", months[month].toUpperCase(locale), year));
    }

    @Override
    public void onDateChanged(final int year, final int month) {
        // No title ignore.
    }

    void updateTitle(final String title) {
        this.setTitle(title);
    }

    /**
     * Sets the maximal date supported by this {@link YearMonthPickerDialog} in
     * milliseconds since January 1, 1970 00:00:00.
     *
     * @param maxDate The maximal supported date.
     */
    void setMaxDate(long maxDate) {
        // The controller ignores a maximum on the same day as the current one; otherwise it clamps
        // the selection and refreshes the wheels.
        controller.setMaxDate(maxDate);
    }

    /**
     * Sets the minimal date supported by this {@link YearMonthPickerDialog} in
     * milliseconds since January 1, 1970 00:00:00.
     *
     * @param minDate The minimal supported date.
     */
    void setMinDate(long minDate) {
        controller.setMinDate(minDate);
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // AlertDialog closes itself after a button click, so the positive case only needs to
        // report the selection.
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                if (listener != null) {
                    listener.onDateSet(
                            controller.getYear(),
                            controller.getMonth());
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(final Bundle inState) {
        super.onRestoreInstanceState(inState);

        // getInt returns 0 for a missing key; initialize then clamps the values into the min and
        // max range.
        final int year = inState.getInt("year");
        final int month = inState.getInt("month");
        controller.initialize(year, month, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Adds the current selection to the superclass state under the keys that
        // onRestoreInstanceState reads back.
        final Bundle state = super.onSaveInstanceState();
        state.putInt("year", controller.getYear());
        state.putInt("month", controller.getMonth());
        return state;
    }

    /**
     * Receives the selection when OK is pressed; it is not called on Cancel.
     */
    public interface OnDateSetListener {
        /**
         * @param year  the selected year
         * @param month the selected month (0-11 for compatibility with
         *              {@link java.util.Calendar#MONTH})
         */
        void onDateSet(int year, int month);
    }
}
