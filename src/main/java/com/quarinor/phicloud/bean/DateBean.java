/*
 * Groups a year with a list of months, both as text; the list is stored by reference and stays
 * null until setMonth is called, and toString prints the year first.
 */
package com.quarinor.phicloud.bean;

import java.util.List;

public class DateBean {
    private List<String> month;
    private String year;

    public List<String> getMonth() {
        return month;
    }

    public String getYear() {
        return year;
    }

    public void setMonth(List<String> month) {
        this.month = month;
    }

    public void setYear(String year) {
        this.year = year;
    }

    @Override
    public String toString() {
        return "DateBean{" +
                "year='" + year + '\'' +
                ", month=" + month +
                '}';
    }
}
