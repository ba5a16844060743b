/*
 * Selects which wheel updateField refreshes: the year or the month.
 */
package yearmonth.picker;

public enum PickerField {
    YEAR, MONTH
}
