/*
 * Binds calendar events into the shared detail row layout, where each row shows the event title, a
 * full date line, and a day number and month name over a colored circle. The holder built here
 * shows only the calendar section and reads its views from inside it, and binding fills them from
 * a CalendarItem2. Date text uses patterns stored as string resources, formatted with the locale
 * read once in the constructor, and falls back to a fixed pattern when a resource pattern is
 * rejected.
 */
package com.drarivik.kbackup.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleColorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * @description 详情日程内容的适配器
 */
public final class CalendarDetailAdapter extends BaseDetailAdapter {

    /**
     * Read once at construction, so a later locale change is not picked up by this adapter
     * instance.
     */
    private Locale locale;

    /**
     * Passes the group and item arrays and both flags to the base adapter, then stores the run
     * count and this adapter's content type code in inherited fields.
     */
    public CalendarDetailAdapter(SparseArray<CalendarGroup> groupArray,
            SparseArray<List<CalendarItem2>> itemArray, boolean isPassword, boolean isSingle,
            int runTimes) {
        super(groupArray, itemArray, isPassword, isSingle);
        this.mode = runTimes;
        contentType = 4;
        // 获取国际化 Locale
        locale = AccountUtils.getLocale();
    }

    @Override
    protected final DetailViewHolder createChildHolder(View convertView) {
        CalendarViewHolder newHolder = new CalendarViewHolder();
        // 获得此item对应的内层视图
        newHolder.clickArea = convertView.findViewById(R.id.detail_layout_calendar);
        newHolder.clickArea.setVisibility(View.VISIBLE);
        convertView.findViewById(R.id.detail_layout_contacts).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_sms).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_calllog).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_alarm).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_browser_bookmark).setVisibility(View.GONE);
        convertView.findViewById(R.id.detail_layout_dictionary).setVisibility(View.GONE);

        // The child views are looked up inside the calendar section rather than in the whole row.
        newHolder.eventNameView = (TextView) newHolder.clickArea
                .findViewById(R.id.tv_event_name);
        newHolder.eventTimeView = (TextView) newHolder.clickArea
                .findViewById(R.id.tv_event_time);
        newHolder.dayView = (TextView) newHolder.clickArea
                .findViewById(R.id.tv_calendar_icon_day);
        newHolder.monthView = (TextView) newHolder.clickArea
                .findViewById(R.id.tv_calendar_icon_month);
        newHolder.colorView = (CircleColorView) newHolder.clickArea
                .findViewById(R.id.tv_calendar_icon_month_bg);

        return newHolder;
    }

    @Override
    protected final void bindChildHolder(DetailViewHolder holder, DetailItem item) {
        // A null item leaves the row's views unchanged.
        if (item != null) {
            // 获得相关类的引用
            CalendarViewHolder calendarHolder = (CalendarViewHolder) holder;
            CalendarItem2 calendarItem = (CalendarItem2) item;

            // 1.格式化时间
            String timeString = null;
            String dayString = null;
            String monthString = null;
            // Date takes the timestamp as milliseconds since the epoch.
            Date date = new Date(calendarItem.timestamp);

            // Each pattern comes from a string resource, and the fixed second pattern applies only
            // when the first is rejected; for example the fallback "dd" turns the fifth day of a
            // month into "05".
            timeString = formatDate(date, context.getString(R.string.detail_calendar_time_formater), "E,MMM dd,yyyy");
            dayString = formatDate(date, context.getString(R.string.detail_calendar_day_formater), "dd");
            monthString = formatDate(date, context.getString(R.string.detail_calendar_month_formater), "MMM");
            calendarHolder.eventNameView.setText(calendarItem.title);
            calendarHolder.eventTimeView.setText(timeString);
            calendarHolder.dayView.setText(dayString);
            calendarHolder.monthView.setText(monthString);

            // 设置显示颜色的圆
            int defaultColor = calendarItem.color;
            // A stored color of 0 means none was set and gets a fixed opaque fallback; any other
            // value is read as plain RGB and made opaque by adding a full alpha byte, so 0x336699
            // becomes 0xFF336699.
            if (defaultColor != 0) {
                // 颜色值没有alpha通道，需要补上alpha通道值。
                defaultColor = 0xFF000000 + defaultColor;
            } else {
                defaultColor = 0xFF9A9CFF;
            }
            calendarHolder.colorView.setColor(defaultColor);
        }
    }

    /**
     * Tries pattern first and, if building or using that formatter throws, pattern second; both
     * use the adapter's locale. When both throw, the initial empty string is returned.
     */
    private String formatDate(Date date, String first, String second) {
        String result = "";
        try {
            SimpleDateFormat formatter = new SimpleDateFormat(first, locale);
            result = formatter.format(date);
        } catch (Exception e) {
            // 格式无效时使用备用格式
            try {
                SimpleDateFormat formatter = new SimpleDateFormat(second, locale);
                result = formatter.format(date);
            } catch (Exception e1) {
                // 备用格式也无效时返回空串
            }
        }

        return result;
    }

}
