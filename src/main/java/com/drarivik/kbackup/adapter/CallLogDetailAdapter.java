/*
 * Shows call-log entries in a detail list with the name, a direction icon, a relative time label,
 * a photo and a count of paths. The constructor loads four direction icons once. bindChildHolder
 * works out the calendar-day distance between the call and now for the time label and loads the
 * photo keyed by the first path. It keeps only the call-log section of the shared row layout
 * visible.
 */
package com.drarivik.kbackup.adapter;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.widget.CircleImageView;
import com.drarivik.kbackup.ui.widget.networkimageview.DetailBitmapWorker;

import java.util.Calendar;
import java.util.List;

public final class CallLogDetailAdapter extends BaseDetailAdapter {

	/**
	 * Both calendars are shared by every bind and reset at the start of each one.
	 */
	private Calendar now;
	private Calendar eventTime;
	private Drawable[] icons;

	public CallLogDetailAdapter(SparseArray<CallLogGroup> groups,
			SparseArray<List<CallLogItem>> items, boolean changeEnable,
			boolean blackAndWhiteBg, int detailType) {

		super(groups, items, changeEnable, blackAndWhiteBg);
		this.mode = detailType;
		this.contentType = 3;

		now = Calendar.getInstance();
		eventTime = Calendar.getInstance();
		// Only indexes 0 for incoming and 2 for outgoing are applied in bindChildHolder.
		icons = new Drawable[4];
		icons[0] = context.getResources()
				.getDrawable(R.drawable.detail_call_in);
		icons[1] = context.getResources().getDrawable(
				R.drawable.detail_call_in_gray);
		icons[2] = context.getResources().getDrawable(
				R.drawable.detail_dail_out);
		icons[3] = context.getResources().getDrawable(
				R.drawable.detail_dail_out_gray);
	}

	@Override
	protected final DetailViewHolder createChildHolder(View convertView) {
		CallLogViewHolder holder = new CallLogViewHolder();
		// Shows the call-log section and hides the other six sections of the shared row layout.
		// The later lookups search only inside the call-log section.
		holder.clickArea = convertView.findViewById(R.id.detail_layout_calllog);
		holder.clickArea.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.detail_layout_contacts).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.detail_layout_sms)
				.setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_alarm).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.detail_layout_browser_bookmark)
				.setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calendar).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.detail_layout_dictionary).setVisibility(
				View.GONE);

		holder.nameView = (TextView) holder.clickArea
				.findViewById(R.id.text_calllog_name);
		holder.stateIcon = (ImageView) holder.clickArea
				.findViewById(R.id.icon_calllog_state);
		holder.timeView = (TextView) holder.clickArea
				.findViewById(R.id.text_calllog_time);
		holder.photoView = (CircleImageView) holder.clickArea
				.findViewById(R.id.iv_calllog_photo);
		holder.countView = (TextView) holder.clickArea
				.findViewById(R.id.text_calllog_count);
		holder.photoView.setImageCache(imageCache);

		return holder;
	}

	@Override
	protected final void bindChildHolder(DetailViewHolder holder,
			DetailItem item) {
		CallLogViewHolder callogHolder = (CallLogViewHolder) holder;
		CallLogItem callLogInfo = (CallLogItem) item;

		callogHolder.nameView.setText(callLogInfo.name);

		now.setTimeInMillis(System.currentTimeMillis());
		eventTime.setTimeInMillis(callLogInfo.time);

		boolean isFuture;
		Calendar later;
		Calendar earlier;

		// determine the order to the two calendar value
		if (eventTime.after(now)) {
			earlier = now;
			later = eventTime;
			isFuture = true;
		} else {
			earlier = eventTime;
			later = now;
			isFuture = false;
		}

		// Counts calendar days, not 24-hour periods. For December 31 of a 365-day year and January
		// 1 of the next, diff = 1 - 365 = -364, then adding 365 for the earlier year gives 1.
		int diff = later.get(Calendar.DAY_OF_YEAR)
				- earlier.get(Calendar.DAY_OF_YEAR);
		int lateYear = later.get(Calendar.YEAR);

		// Adds the length of each year starting with the earlier one and stopping before the later
		// year, which turns the day-of-year gap into a total day count.
		if (earlier.get(Calendar.YEAR) != lateYear) {
			// sum the days of each year from earlier to later
			Calendar cal = (Calendar) earlier.clone();
			do {
				diff += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
				cal.add(Calendar.YEAR, 1);
			} while (cal.get(Calendar.YEAR) != lateYear);
		}

		// adjust sign
		diff = isFuture ? -diff : diff;

		if (diff == 0) {
			// today
			TextView textView = callogHolder.timeView;
			int Min = eventTime.get(Calendar.MINUTE);
			int Hour = eventTime.get(Calendar.HOUR_OF_DAY);
			StringBuilder CurrentTime = new StringBuilder();
			// Same-day calls show 24-hour time padded to two digits, such as 09:05.
			if (Hour < 10) {
				CurrentTime.append("0");
			}
			CurrentTime.append(Hour).append(":");
			if (Min < 10) {
				CurrentTime.append("0");
			}
			CurrentTime.append(Min);

			textView.setText(CurrentTime.toString());
		} else if (diff <= 1) {
			callogHolder.timeView.setText(context.getResources().getString(
					R.string.detail_calllog_time_show_1, diff));
		} else {
			callogHolder.timeView.setText(context.getResources().getString(
					R.string.detail_calllog_time_show_2, diff));
		}

		// Both selected and unselected items use icons[0] for incoming calls and icons[2] for
		// outgoing ones.
		if (callLogInfo.selected) {
			if (callLogInfo.incoming) {
				callogHolder.stateIcon.setImageDrawable(icons[0]);
			} else {
				callogHolder.stateIcon.setImageDrawable(icons[2]);
			}
		} else {
			if (callLogInfo.incoming) {
				callogHolder.stateIcon.setImageDrawable(icons[0]);
			} else {
				callogHolder.stateIcon.setImageDrawable(icons[2]);
			}
		}

		// paths must be non-null here, since size() is called on it. The photo is loaded from
		// photoPath at the contact-photo size, keyed by the first path.
		if (callogHolder != null && callogHolder.photoView != null
				&& callLogInfo.paths.size() > 0) {
			int width = (int) context.getResources().getDimension(
					R.dimen.contact_photo_width);
			int height = (int) context.getResources().getDimension(
					R.dimen.contact_photo_height);
			DetailBitmapWorker mWorker = new DetailBitmapWorker(
					callLogInfo.photoPath, width, height, false);
			callogHolder.photoView.loadBitmap(callLogInfo.paths.get(0), mWorker);
		}

		// The count shown is the size of paths, with zero when it is empty.
		if (callLogInfo.paths.size() <= 0) {
			callogHolder.countView.setText(String.format(context
					.getString(R.string.select_backup_item_can_backup_count), 0));
		} else {
			callogHolder.countView.setText(String.format(context
					.getString(R.string.select_backup_item_can_backup_count),
					callLogInfo.paths.size()));
		}

	}
}
