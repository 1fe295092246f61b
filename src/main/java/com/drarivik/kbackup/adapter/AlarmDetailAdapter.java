/*
 * Shows alarm entries in a detail list, drawing each alarm as a clock face with rotated hour and
 * minute hands, a time label and a list of repeat days. createChildHolder keeps only the alarm
 * section of the shared row layout visible. bindChildHolder reads the hour from sectionStart, the
 * minute from sectionSize and the repeat-day codes from contacts, and then rotates the hand
 * bitmaps to match. The look of the dial and hands follows the item's selected flag.
 */
package com.drarivik.kbackup.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.utils.NumberUtils;
import com.drarivik.kbackup.R;

import java.util.List;

public final class AlarmDetailAdapter extends BaseDetailAdapter {

	public AlarmDetailAdapter(SparseArray<ContactGroup2> groups,
			SparseArray<List<SectionInfo>> sections, boolean changeEnable,
			boolean blackAndWhiteBg, int detailType) {

		super(groups, sections, changeEnable, blackAndWhiteBg);
		this.mode = detailType;
		this.contentType = 9;
	}

	@Override
	protected final DetailViewHolder createChildHolder(View convertView) {
		// The AlbumHolder fields are reused for alarm parts: icon holds the hour hand, thumb the
		// minute hand, titleView the time and subtitleView the repeat days.
		AlbumHolder holder = new AlbumHolder();
		// The row layout holds one section per detail type, so the other six sections are hidden
		// in every holder this adapter creates.
		holder.clickArea = convertView.findViewById(R.id.detail_layout_alarm);
		holder.clickArea.setVisibility(View.VISIBLE);
		convertView.findViewById(R.id.detail_layout_contacts).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.detail_layout_sms)
				.setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calllog).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.detail_layout_browser_bookmark)
				.setVisibility(View.GONE);
		convertView.findViewById(R.id.detail_layout_calendar).setVisibility(
				View.GONE);
		convertView.findViewById(R.id.detail_layout_dictionary).setVisibility(
				View.GONE);

		holder.header = convertView.findViewById(R.id.clock_layout);
		holder.icon = (ImageView) convertView
				.findViewById(R.id.iv_alarm_hour_hand);
		holder.thumb = (ImageView) convertView
				.findViewById(R.id.iv_alarm_minute_hand);
		holder.titleView = (TextView) convertView
				.findViewById(R.id.text_alarm_time);
		holder.subtitleView = (TextView) convertView
				.findViewById(R.id.text_alarm_duration);

		return holder;
	}

	@Override
	protected final void bindChildHolder(DetailViewHolder holder,
			DetailItem item) {
		AlbumHolder albumHolder = (AlbumHolder) holder;
		SectionInfo sectionInfo = (SectionInfo) item;

		TextView hourMinute = albumHolder.titleView;
		int hour = sectionInfo.sectionStart;
		int minute = sectionInfo.sectionSize;
		StringBuilder buffer = new StringBuilder();
		// The minute is padded to two digits, so 7:05 shows as "7 : 05".
		if (hour == 0) {
			buffer.append("00");
		} else
			buffer.append(hour);
		buffer.append(" : ");
		if (minute < 10)
			buffer.append("0").append(minute);
		else
			buffer.append(minute);
		hourMinute.setText(buffer.toString());

		List<String> repeatDay = sectionInfo.contacts;
		TextView repeatDays = albumHolder.subtitleView;
		if (repeatDays != null) {
			// A null repeat list makes formatRepeatDays return null, which leaves the label with
			// no text.
			repeatDays.setText(formatRepeatDays(repeatDay));
		}

		if (albumHolder != null) {
			int hourAnagle = clockAngle(true, sectionInfo.sectionStart,
					sectionInfo.sectionSize);
			int minAnagle = clockAngle(false, sectionInfo.sectionStart,
					sectionInfo.sectionSize);
			if (sectionInfo.selected) {
				albumHolder.header
						.setBackgroundResource(R.drawable.clock_dial_selected);
				setClockHands(albumHolder.icon, albumHolder.thumb, hourAnagle,
						minAnagle, true);
			} else {
				albumHolder.header
						.setBackgroundResource(R.drawable.clock_dial_unselected);
				setClockHands(albumHolder.icon, albumHolder.thumb, hourAnagle,
						minAnagle, false);
			}
		}
	}

	/**
	 * Uses integer arithmetic in degrees. For 3:30 the hour hand is 3*360/12 + 30*30/60 = 90 + 15
	 * = 105 and the minute hand is 30*360/60 = 180. Hours from 12 upward give angles of 360 or
	 * more, which the rotation treats as an extra full turn.
	 */
	private static int clockAngle(boolean isHour, int hour, int minute) {
		return isHour ? ((hour * 360) / 12 + (minute * 30) / 60)
				: ((minute * 360) / 60);
	}

	private void setClockHands(ImageView hour, ImageView minute, int hourAnagle,
			int minAnagle, boolean isSelected) {
		int hourDrawId = 0;
		int minDrawId = 0;
		if (isSelected) {
			hourDrawId = R.drawable.clock_hour_hand_selected;
			minDrawId = R.drawable.clock_minute_hand_selected;
		} else {
			hourDrawId = R.drawable.clock_hour_hand_unselected;
			minDrawId = R.drawable.clock_minute_hand_unselected;
		}

		// Each hand drawable must be a BitmapDrawable, or the cast throws ClassCastException. The
		// rotation is applied by copying the bitmap through the matrix with filtering on.
		Matrix matrix = new Matrix();
		Bitmap bitmapHour = ((BitmapDrawable) context.getResources()
				.getDrawable(hourDrawId)).getBitmap();
		int width = bitmapHour.getWidth();
		int height = bitmapHour.getHeight();
		matrix.reset();
		matrix.setRotate(hourAnagle);
		hour.setImageBitmap(Bitmap.createBitmap(bitmapHour, 0, 0, width, height,
				matrix, true));

		matrix.reset();
		matrix.setRotate(minAnagle);

		// The minute bitmap is cropped to the hour bitmap's width and height, so the minute-hand
		// drawable must be at least that size, or createBitmap throws IllegalArgumentException.
		Bitmap minNewBit = Bitmap.createBitmap(((BitmapDrawable) context
				.getResources().getDrawable(minDrawId)).getBitmap(), 0, 0,
				width, height, matrix, true);
		minute.setScaleType(ImageView.ScaleType.MATRIX);
		minute.setImageBitmap(minNewBit);
	}

	/**
	 * Turns each code into a day name and joins the names with commas, without spaces. Code 0
	 * means one time only, 1 to 7 mean Monday to Sunday, and 128 means workday. Any other code
	 * adds an empty name but still adds its comma, so codes "1","9","3" give "Monday,,Wednesday".
	 */
	private String formatRepeatDays(List<String> repeatDay) {
		if (repeatDay == null) {
			return null;
		}

		StringBuilder buffer = new StringBuilder();
		String day = "";
		for (int i = 0; i < repeatDay.size(); i++) {
			switch (NumberUtils.parseInt(repeatDay.get(i))) {
			case 0:
				day = context.getString(R.string.only_one_time);
				break;
			case 1:
				day = context.getString(R.string.monday);
				break;
			case 2:
				day = context.getString(R.string.tuesday);
				break;
			case 3:
				day = context.getString(R.string.wednesday);
				break;
			case 4:
				day = context.getString(R.string.thursday);
				break;
			case 5:
				day = context.getString(R.string.friday);
				break;
			case 6:
				day = context.getString(R.string.saturday);
				break;
			case 7:
				day = context.getString(R.string.sunday);
				break;
			case 128:
				day = context.getString(R.string.workday);
				break;
			default:
				day = "";
				break;
			}
			buffer.append(day);
			if (i < repeatDay.size() - 1) {
				buffer.append(",");
			}
		}
		return buffer.toString();
	}
}
