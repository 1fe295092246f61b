/*
 * Keeps the views of one calendar event row: event name, full time, day and month text, and the
 * colored circle behind the month.
 */
package com.drarivik.kbackup.adapter;

import android.widget.TextView;

import com.drarivik.kbackup.ui.widget.CircleColorView;

public final class CalendarViewHolder extends DetailViewHolder {

    public TextView eventNameView;
    public TextView eventTimeView;
    public TextView dayView;
    public TextView monthView;

    public CircleColorView colorView;

    protected CalendarViewHolder() {
    }

}
