/*
 * Wraps the month and year NumberPicker widgets found in the dialog view and applies the ranges
 * and values that the controller computes. The month names passed to setDisplayedValues are kept,
 * so updateMonthPicker can show only the slice for the months currently allowed. Both wheels
 * report changes to one shared listener, and the controller tells them apart by comparing the
 * picker with getMonthPicker and getYearPicker.
 */
package yearmonth.picker;

import android.view.View;
import android.widget.NumberPicker;

import java.util.Arrays;
import java.util.Calendar;

public class NumberPickerView implements YearMonthPickerView {

    private String[] displayedValues;

    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    /**
     * The month minimum starts at 0 and its maximum comes later through setMaxValue. The
     * long-press repeat intervals are 200 ms for months and 100 ms for years.
     */
    NumberPickerView(final View view) {
        monthPicker = view.findViewById(PickerIds.monthPickerId);
        monthPicker.setMinValue(0);
        monthPicker.setOnLongPressUpdateInterval(200);
        yearPicker = view.findViewById(PickerIds.yearPickerId);
        yearPicker.setOnLongPressUpdateInterval(100);
    }

    private void updateMonthPicker(
        final int displayedMax, final int displayedMin, final Calendar date) {

        // Clear the displayed values before changing the range.
        monthPicker.setDisplayedValues(null);

        monthPicker.setMinValue(displayedMin);
        monthPicker.setMaxValue(displayedMax);
        // Wrapping is turned on only when the range starts at month 0; a range of 3..11 stops at
        // both ends.
        monthPicker.setWrapSelectorWheel(displayedMin == 0);

        // NumberPicker needs one label per value. For min 3 and max 11, copyOfRange(names, 3, 12)
        // returns 9 names for the 9 values.
        String[] value = Arrays.copyOfRange(
                displayedValues,
                monthPicker.getMinValue(), monthPicker.getMaxValue() + 1);
        monthPicker.setDisplayedValues(value);
        // The month of date must fall within min..max, which the controller ensures by clamping
        // the selection first.
        monthPicker.setValue(date.get(Calendar.MONTH));
    }

    private void updateYearPicker(final int displayedMax, final int displayedMin, final Calendar date) {
        yearPicker.setMinValue(displayedMin);
        yearPicker.setMaxValue(displayedMax);
        // The year wheel never wraps, so it stops at the minimum and maximum years.
        yearPicker.setWrapSelectorWheel(false);
        yearPicker.setValue(date.get(Calendar.YEAR));
    }

    @Override
    public void setMaxValue(final int maxValue) {
        // Changes only the month wheel; the year range is set through updateField.
        monthPicker.setMaxValue(maxValue);
    }

    @Override
    public void setDisplayedValues(final String[] names) {
        displayedValues = names;
        monthPicker.setDisplayedValues(names);
    }

    @Override
    public NumberPicker getYearPicker() {
        return yearPicker;
    }

    @Override
    public NumberPicker getMonthPicker() {
        return monthPicker;
    }

    @Override
    public void setOnValueChangedListener(final NumberPicker.OnValueChangeListener listener) {
        monthPicker.setOnValueChangedListener(listener);
        yearPicker.setOnValueChangedListener(listener);
    }

    @Override
    public void updateField(
        final PickerField field, final int displayedMax, final int displayedMin,
        final Calendar date) {
        switch (field) {
            case YEAR:
                updateYearPicker(displayedMax, displayedMin, date);
                break;
            case MONTH:
                updateMonthPicker(displayedMax, displayedMin, date);
                break;
        }

    }
}
