package com.quarinor.phicloud.util;

public class CalendarUtils {

    /**
     * 某年的某月的天数
     *
     * @param year  年份
     * @param month 月份，1 到 12
     * @return 该月的天数
     */
    public static int getDaysInMonth(int year, int month) {
        // A month outside 1 to 12 falls through to 30 rather than failing, so both 0 and 13 give
        // 30.
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 2:
                return (isLeapYear(year)) ? 29 : 28;
            default:
                return 30;
        }
    }

    /**
     * 是否闰年
     *
     * @param year 年份
     * @return 是闰年时为 true
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: 8 and 400 are leap years, and 100 is not.
        return year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }
}
