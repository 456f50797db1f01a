/*
 * Shows a bottom-anchored year/month/day wheel dialog whose choices are limited to a date range,
 * and reports the chosen date to a listener on confirm. Settings travel through a Bundle built by
 * newInstance. initDialog fills full default lists (1900-01-01 up to today), then readArguments
 * narrows the range, parses the default and current dates and picks the initial selection. Picker
 * changes cascade downward: a new year rebuilds the month list and a new month rebuilds the day
 * list, each keeping the old choice when it still fits.
 */
package com.quarinor.phicloud.view.a;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseDialogFragment;
import com.quarinor.phicloud.util.CalendarUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * date选择器
 */
public class DateChooserDialog extends BaseDialogFragment implements View.OnClickListener {

    private DateSetListener listener;
    TextView titleView;
    WheelPicker yearPicker;
    WheelPicker monthPicker;
    WheelPicker dayPicker;
    Button cancelButton;
    Button okButton;

    /**
     * Wheel contents as strings; each list is rebuilt in place with clear() and add, and every
     * rebuild is pushed to its picker with setData.
     */
    private List<String> yearList;
    private List<String> monthList;
    private List<String> dayList;
    // 选择时间
    private String selectedYear = "";
    /**
     * All date parts are unpadded decimal strings made with "" + int, such as "3" for March, so
     * equals and indexOf against the wheel items match; a zero-padded "03" would not.
     */
    private String selectedMonth = "";
    private String selectedDay = "";

    // 默认时间
    private String defaultYear = "";
    private String defaultMonth = "";
    private String defaultDay = "";

    // 当前系统时间
    private String endYear = "";
    /**
     * Upper bound, set to today in createDialog; initDateRange may only move it earlier.
     */
    private String endMonth = "";
    private String endDay = "";

    // 时间的range
    private String startYear = "";
    /**
     * Lower bound, set to 1900-01-01 in createDialog; initDateRange may only move it later.
     */
    private String startMonth = "";
    private String startDay = "";

    /**
     * Picker listener
     */
    private WheelPicker.OnItemSelectedListener pickerListener = new WheelPicker.OnItemSelectedListener() {
        @Override
        public void onItemSelected(WheelPicker picker, Object data, int position) {
            // Routes by picker view id; data is the chosen item from the String list that picker
            // was given, so the cast holds. Year and month changes cascade downward, while day
            // changes only record the value.
            switch (picker.getId()) {
                case R.id.time_month:
                    onMonthChanged((String) data);
                    break;
                case R.id.time_day:
                    onDayChanged((String) data);
                    break;
                case R.id.time_year:
                    onYearChanged((String) data);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 订制DateChooserDialog属性及创建实例
     */
    public static DateChooserDialog newInstance(DateDialogParams dateDialogParams) {
        // Each key here must match the one readArguments reads; the values travel in the fragment
        // arguments Bundle, which the system keeps when it recreates the fragment.
        DateChooserDialog instance = new DateChooserDialog();
        Bundle args = new Bundle();
        args.putString("dlg_title", dateDialogParams.getTitle());
        args.putString("dlg_default_val", dateDialogParams.getDefaultValue());
        args.putString("dlg_cur_val", dateDialogParams.getCurrentValue());
        args.putString("dlg_start_date", dateDialogParams.getStartDate());
        args.putString("dlg_end_date", dateDialogParams.getEndDate());
        args.putInt("dlg_id", dateDialogParams.getId());
        instance.setArguments(args);
        return instance;
    }

    /**
     * build time list
     */
    private List<String> buildNumberList(int month, int day) {
        List<String> list = new ArrayList<>();
        // Reads the selectedYear field rather than a parameter, so the year must be set before a
        // month change. The list runs from day up to the count CalendarUtils.getDaysInMonth gives,
        // inclusive: day 5 and a count of 30 give "5" to "30".
        int thirtyOneNum = CalendarUtils.getDaysInMonth(Integer.parseInt(selectedYear), month);
        for (int i = day; i < thirtyOneNum + 1; i++) {
            list.add("" + i);
        }
        return list;
    }

    /**
     * 设置当前时间
     */
    private void parseCurrentDate(String curDate) {
        // An empty or unparseable value leaves the selected fields unchanged, so updateSelection
        // falls back to the default date.
        if (!TextUtils.isEmpty(curDate)) {
            try {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                // The parser is lenient, so "2024-02-30" rolls over to March 1 rather than
                // failing.
                cal.setTime(simpleDate.parse(curDate));
                selectedYear = "" + cal.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so +1 gives the 1 to 12 strings used by the month
                // wheel.
                selectedMonth = "" + (cal.get(Calendar.MONTH) + 1);
                selectedDay = "" + cal.get(Calendar.DATE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化滑动范围
     */
    private void initDateRange(String startDate, String endDate) {
        // Relies on createDialog having filled the start and end fields and yearList first; a
        // bound that is empty, unparseable or outside 1900-01-01 to today keeps that default.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        Calendar endCal = Calendar.getInstance();
        Calendar andCal = Calendar.getInstance();
        try {
            // andCal is the fixed 1900-01-01 floor; a start date counts only when strictly later,
            // so "1900-01-01" itself or anything earlier keeps the floor.
            andCal.setTime(simpleDate.parse("1900-01-01"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(startDate)) {
            try {
                Calendar calIndex = Calendar.getInstance();
                calIndex.setTime(simpleDate.parse(startDate));
                if (andCal.before(calIndex)) {
                    startYear = "" + calIndex.get(Calendar.YEAR);
                    startMonth = "" + (calIndex.get(Calendar.MONTH) + 1);
                    startDay = "" + calIndex.get(Calendar.DATE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(endDate)) {
            try {
                Calendar calIndex = Calendar.getInstance();
                calIndex.setTime(simpleDate.parse(endDate));
                // endCal is the current moment, time of day included; an end date counts only when
                // earlier, so a future date keeps today as the limit, while today's date, parsed
                // as midnight, still passes and sets the same values.
                if (endCal.after(calIndex)) {
                    endYear = "" + calIndex.get(Calendar.YEAR);
                    endMonth = "" + (calIndex.get(Calendar.MONTH) + 1);
                    endDay = "" + calIndex.get(Calendar.DATE);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // Only the year wheel is rebuilt here, from startYear to endYear inclusive: start
        // 2020-06-15 and end 2022-01-10 give 2020, 2021 and 2022. The month and day wheels keep
        // their full lists until updateSelection rebuilds them.
        yearList.clear();
        int firstYear = Integer.parseInt(startYear);
        int lastYear = Integer.parseInt(endYear);
        for (int i = firstYear; i < lastYear + 1; i++) {
            yearList.add("" + i);
        }
        yearPicker.setData(yearList);
    }

    /**
     * 设置默认时间
     */
    private void parseDefaultDate(String defDate) {
        // Same parsing as parseCurrentDate but fills the default fields, which updateSelection
        // uses only when the current value is missing or not in the lists.
        if (!TextUtils.isEmpty(defDate)) {
            try {
                SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
                Calendar cal = Calendar.getInstance();
                cal.setTime(simpleDate.parse(defDate));
                defaultYear = "" + cal.get(Calendar.YEAR);
                defaultMonth = "" + (cal.get(Calendar.MONTH) + 1);
                defaultDay = "" + cal.get(Calendar.DATE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 年数值改变时
     */
    private void onYearChanged(String newValue) {
        if (!TextUtils.isEmpty(newValue)) {
            selectedYear = newValue;
            monthList.clear();

            // Months start at startMonth only in the start year and stop at endMonth only in the
            // end year: with range 2020-06-15 to 2022-01-10, 2020 gives 6 to 12, 2021 gives 1 to
            // 12 and 2022 gives just 1.
            int firstMonth = 1;
            if (startYear.equals(selectedYear)) {
                firstMonth = Integer.parseInt(startMonth);
            }
            int endMonthNum = 12;
            if (endYear.equals(selectedYear)) {
                endMonthNum = Integer.parseInt(endMonth);
            }
            for (int i = firstMonth; i < endMonthNum + 1; i++) {
                monthList.add("" + i);
            }
            monthPicker.setData(monthList);
            // A month that no longer fits falls to the last entry, not the nearest: a selected "3"
            // in 2020 above moves the wheel to "12".
            int mIndex = monthList.indexOf(selectedMonth);
            if (mIndex == -1) {
                mIndex = monthList.size() - 1;
            }
            monthPicker.setSelectedItemPosition(mIndex);
            selectedMonth = monthList.get(mIndex);
            // Always cascades, so the day wheel matches the new year and month.
            onMonthChanged(selectedMonth);
        }
    }

    /**
     * 创建对话框
     */
    private void createDialog() {
        // Sets the widest lists and the default range, 1900-01-01 to today; it must run after the
        // pickers are found and before readArguments, which narrows these values. The 31-day list
        // stands in until a month is chosen.
        yearList = new ArrayList<>();
        monthList = new ArrayList<>();
        dayList = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        for (int i = 1; i < 32; i++) {
            dayList.add("" + i);
        }
        for (int i = 1; i < 13; i++) {
            monthList.add("" + i);
        }
        int firstYear = 1900;
        int lastYear = cal.get(Calendar.YEAR);
        for (int i = firstYear; i < lastYear + 1; i++) {
            yearList.add("" + i);
        }
        endYear = "" + cal.get(Calendar.YEAR);
        endMonth = "" + (cal.get(Calendar.MONTH) + 1);
        endDay = "" + cal.get(Calendar.DATE);

        startYear = "" + 1900;
        startMonth = "" + 1;
        startDay = "" + 1;

        yearPicker.setData(yearList);
        monthPicker.setData(monthList);
        dayPicker.setData(dayList);
    }

    /**
     * 月数值改变时
     */
    private void onMonthChanged(String newValue) {
        if (!TextUtils.isEmpty(newValue)) {
            selectedMonth = newValue;
            dayList.clear();

            // 设置起始日期
            int firstDayNum = 1;
            // The first day is raised only in the exact start year and month; every other month
            // starts at 1.
            if (startYear.equals(selectedYear) && startMonth.equals(selectedMonth)) {
                firstDayNum = Integer.parseInt(startDay);
            }

            // 设置结束日期
            if (endYear.equals(selectedYear) && endMonth.equals(selectedMonth)) {
                // In the end month the list stops at endDay; in any other month buildNumberList
                // runs to the month's length, so June 2020 with start 2020-06-15 gives 15 up to
                // that length.
                int endDayNum = Integer.parseInt(endDay);
                for (int i = firstDayNum; i < endDayNum + 1; i++) {
                    dayList.add("" + i);
                }
            } else {
                int month = Integer.parseInt(newValue);
                dayList.addAll(buildNumberList(month, firstDayNum));
            }
            // Keeps at least one entry so the lookup below never reads an empty list; the day
            // wheel then shows "", which parseIntSafe turns into 0 on confirm.
            if (dayList.size() == 0) {
                dayList.add("");
            }
            dayPicker.setData(dayList);
            // A day missing from the new list falls to the last entry: day 31 moving to a 30-day
            // month becomes 30.
            int dIndex = dayList.indexOf(selectedDay);
            if (dIndex == -1) {
                dIndex = dayList.size() - 1;
            }
            dayPicker.setSelectedItemPosition(dIndex);
            selectedDay = dayList.get(dIndex);
        }
    }

    /**
     * 读取传入参数
     */
    private void readArguments() {
        // Missing keys read as "", which every later step treats as unset; with no arguments at
        // all nothing here runs and the selected fields stay empty.
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("dlg_title", "");
            String defaultValue = args.getString("dlg_default_val", "");
            String currentValue = args.getString("dlg_cur_val", "");
            String startDate = args.getString("dlg_start_date", "");
            String endDate = args.getString("dlg_end_date", "");
            if (titleView != null && !TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
            // Order matters: the range must rebuild yearList before the default and current dates
            // are parsed and matched against the lists in updateSelection.
            initDateRange(startDate, endDate);
            parseDefaultDate(defaultValue);
            parseCurrentDate(currentValue);
            updateSelection();
        }
    }

    /**
     * 天数值改变时
     */
    private void onDayChanged(String newValue) {
        // Only records the value; a day change never rebuilds any wheel.
        if (!TextUtils.isEmpty(newValue)) {
            selectedDay = newValue;
        }
    }

    /**
     * 解析数字接口
     */
    private int parseIntSafe(String value) {
        // Returns 0 for anything Integer.parseInt rejects, such as the "" day placeholder, so
        // confirming never throws here.
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (Exception e) {
            // do nothing
        }
        return result;
    }

    /**
     * 更新时间选择按钮
     */
    private void updateSelection() {
        // For each wheel the current date wins, then the default, then the first item: with no
        // current date, default 2021-07-04 and years 2020 to 2022, it picks index 1 for "2021",
        // then "7" and "4" from the full month and day lists.
        int yIndex = 0;
        if (yearList.indexOf(selectedYear) != -1) {
            yIndex = yearList.indexOf(selectedYear);
        } else if (yearList.indexOf(defaultYear) != -1) {
            yIndex = yearList.indexOf(defaultYear);
        }
        yearPicker.setSelectedItemPosition(yIndex);
        selectedYear = yearList.get(yIndex);

        int mIndex = 0;
        if (monthList.indexOf(selectedMonth) != -1) {
            mIndex = monthList.indexOf(selectedMonth);
        } else if (monthList.indexOf(defaultMonth) != -1) {
            mIndex = monthList.indexOf(defaultMonth);
        }
        monthPicker.setSelectedItemPosition(mIndex);
        selectedMonth = monthList.get(mIndex);

        int dIndex = 0;
        if (dayList.indexOf(selectedDay) != -1) {
            dIndex = dayList.indexOf(selectedDay);
        } else if (dayList.indexOf(defaultDay) != -1) {
            dIndex = dayList.indexOf(defaultDay);
        }
        dayPicker.setSelectedItemPosition(dIndex);
        selectedDay = dayList.get(dIndex);

        // 限制年份范围
        if (Integer.parseInt(selectedYear) > Integer.parseInt(endYear)) {
            selectedYear = endYear;
        } else if (Integer.parseInt(selectedYear) < Integer.parseInt(startYear)) {
            selectedYear = startYear;
        }
        // Only a boundary year can trim the month list, so only then is onYearChanged needed; it
        // rebuilds the months and then the days.
        if (selectedYear.equals(endYear) || selectedYear.equals(startYear)) {
            onYearChanged(selectedYear);
        } else {
            // Any other year keeps all twelve months, but the days still follow the month.
            onMonthChanged(selectedMonth);
        }
    }

    /**
     * 确认监听接口
     */
    public interface DateSetListener {
        /**
         * Month is 1 to 12, not Calendar's zero-based month; a part that could not be parsed, such
         * as the "" placeholder, arrives as 0.
         */
        void onDateSet(int year, int month, int day);
    }

    /**
     * set listener
     */
    public DateChooserDialog setOnDateSetListener(DateSetListener listener) {
        // Returns this so it can be chained onto newInstance; with no listener set, OK only
        // dismisses.
        this.listener = listener;
        return this;
    }

    /**
     * Views are looked up first because createDialog and readArguments call setData and
     * setSelectedItemPosition on them; the selection listeners are attached only after the initial
     * selection is set.
     */
    @Override
    protected void initDialog(Dialog dialog) {
        setWindowGravity(Gravity.BOTTOM);
        View rootView = inflateView(R.layout.dialog_choose_time);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        yearPicker = (WheelPicker) rootView.findViewById(R.id.time_year);
        monthPicker = (WheelPicker) rootView.findViewById(R.id.time_month);
        dayPicker = (WheelPicker) rootView.findViewById(R.id.time_day);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        createDialog();
        readArguments();
        yearPicker.setOnItemSelectedListener(pickerListener);
        monthPicker.setOnItemSelectedListener(pickerListener);
        dayPicker.setOnItemSelectedListener(pickerListener);
        dialog.getWindow().setWindowAnimations(R.style.mypopwindow_anim_style);
        // An outside touch or the back key cancels the dialog without calling the listener, the
        // same as the Cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(rootView);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (listener != null) {
                    // Reports the last recorded values through parseIntSafe; OK dismisses whether
                    // or not a listener is set.
                    listener.onDateSet(parseIntSafe(selectedYear),
                            parseIntSafe(selectedMonth), parseIntSafe(selectedDay));
                }
                dismiss();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            default:
                break;
        }
    }
}
