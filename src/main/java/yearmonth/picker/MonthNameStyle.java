/*
 * Chooses abbreviated or full month names for the month wheel.
 */
package yearmonth.picker;

public enum MonthNameStyle {
    SHORT,
    LONG
}
