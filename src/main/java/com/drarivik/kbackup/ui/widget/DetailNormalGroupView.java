/*
 * A list group header row built from an inflated layout, holding a name, an optional count, an
 * optional checkbox and a top divider that callers can show or hide. Taps on the full-row
 * foreground go to onClick, and so do taps on the checkbox once showCheckBox has run. onClick
 * hands the checkbox state to the single registered listener.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarivik.kbackup.R;

public class DetailNormalGroupView extends RelativeLayout implements View.OnClickListener {

	private Context mContext;

	private View mUpLine;
	private CheckBox mCheckBox;
	private TextView mTextName;
	private TextView mTextCount;
	private View mUnderLine;

	private View mForeground;

	public DetailNormalGroupView(Context context) {
		super(context);
		initData(context);
		initView();
	}

	public DetailNormalGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
		initView();
	}

	private void initData(Context context) {
		// Must run before initView, because createViewById inflates through this context.
		mContext = context;
	}

	private void initView() {
		View vs = createViewById(R.layout.detail_list_group);
		mUpLine = vs.findViewById(R.id.upline);
		mCheckBox = (CheckBox) vs.findViewById(R.id.check_box);
		mTextName = (TextView) vs.findViewById(R.id.text_name);
		mTextCount = (TextView) vs.findViewById(R.id.text_count);
		mForeground = (View) vs.findViewById(R.id.item_forground);
		mForeground.setOnClickListener(this);

		mUnderLine = (View) vs.findViewById(R.id.underline);
	}

	private View createViewById(int id) {
		return ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, this);
	}

	public void setTextName(String name) {
		mTextName.setText(name);
	}

	public void showCheckBox(int resId, boolean selected) {
		mCheckBox.setVisibility(View.VISIBLE);
		// The checkbox forwards its clicks only after this call; setChecked here does not fire
		// that listener.
		mCheckBox.setOnClickListener(this);
		mCheckBox.setChecked(selected);
		mCheckBox.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(resId), null, null, null);
	}

	public void unShowCheckBox() {
		mCheckBox.setVisibility(View.GONE);
	}

	public void showTextCount(String count) {
		mTextCount.setVisibility(View.VISIBLE);
		mTextCount.setText(count);
	}

	public void unShowTextCount() {
		mTextCount.setVisibility(View.GONE);
	}

	public void setUpLineVisibility(boolean isShow) {
		mUpLine.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	private OnGroupViewClickListener mOnGroupViewClickListener;

	public void setOnGroupViewClickListener(OnGroupViewClickListener onGroupViewClickListener) {
		mOnGroupViewClickListener = onGroupViewClickListener;
	}

	@Override
	public void onClick(View v) {
		if (mOnGroupViewClickListener != null) {
			// On a tap on the checkbox, CompoundButton has already toggled it before the click
			// listener runs, so the new state is passed. On a tap on the foreground, the unchanged
			// state is passed. With no listener registered, taps are ignored.
			boolean IsLeftDrawable = mCheckBox.isChecked();
			mOnGroupViewClickListener.onClick(v, IsLeftDrawable);
		}
	}

	public interface OnGroupViewClickListener {

		void onClick(View v, boolean IsLeftDrawable);
	}
}
