/*
 * Value type for one calendar day, used as a set key. Equality compares year, month and day, and
 * hashCode folds the same three fields, so equal days always hash alike.
 */
package com.branelor.modules.scbooking.Calendar;

import java.util.Calendar;

/**
 * One day of the calendar; the month is zero-based, as Calendar's.
 */
public class CalendarDay {

    final int year;
    final int month;
    final int day;

    public CalendarDay(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CalendarDay)) {
            return false;
        }
        CalendarDay other = (CalendarDay) o;
        return year == other.year && month == other.month && day == other.day;
    }

    @Override
    public int hashCode() {
        // year * 12 + month counts months from year zero. For example, year 2024, month 0, day 5
        // gives (24288) * 31 + 5 = 752933.
        return (year * 12 + month) * 31 + day;
    }
}
