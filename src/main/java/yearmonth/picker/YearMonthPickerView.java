/*
 * Abstracts the two wheels that the controller drives: it sets the month names and range, shares
 * one change listener, exposes each picker, and refreshes one field from a date.
 */
package yearmonth.picker;

import android.widget.NumberPicker;

import java.util.Calendar;

public interface YearMonthPickerView {

    void setMaxValue(int value);

    void setDisplayedValues(String[] names);

    NumberPicker getYearPicker();

    NumberPicker getMonthPicker();

    void setOnValueChangedListener(NumberPicker.OnValueChangeListener listener);

    void updateField(PickerField field, int displayedMax, int displayedMin, Calendar date);
}
