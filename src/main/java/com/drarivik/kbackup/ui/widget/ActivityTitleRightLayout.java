/*
 * Title-bar widget that combines a select-all check box with a "selected/total" count label, both
 * inflated from detail_activity_title_right_layout into this layout. Callers attach a click
 * listener to the box, push counts through updateTitleRightLayoutCheckBoxAndTextView and read the
 * box state back.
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
import com.drarivik.kbackup.videomove.CheckBoxHelper;

public class ActivityTitleRightLayout extends RelativeLayout{
    private CheckBox mTitleCheckBox;
    private TextView mTitleCount;

    public ActivityTitleRightLayout(Context context) {
        // Inflates nothing, so both child fields stay null; only the null-checked methods
        // setCheckBoxOnClickListener and getCheckBoxCheckedState are usable on such an instance.
        super(context);
    }

    public ActivityTitleRightLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.detail_activity_title_right_layout,this);
        mTitleCheckBox = (CheckBox) layout.findViewById(R.id.title_check_box);
        mTitleCount = (TextView) layout.findViewById(R.id.title_text_count);
    }

    public void setCheckBoxOnClickListener(View.OnClickListener listener){
        if(mTitleCheckBox != null){
            mTitleCheckBox.setOnClickListener(listener);
        }
    }

    /**
     * 更新CheckBox全选按钮和text显示（选择项/全部项）
     *
     * @param percent        当前选中数
     * @param totalNum       总数
     */
    public void updateTitleRightLayoutCheckBoxAndTextView(long percent, int totalNum){
        // A total of zero or less hides both views. Otherwise both are shown; for example, with 3
        // of 10 selected the label reads "3/10".
        if(totalNum > 0){
            mTitleCheckBox.setVisibility(View.VISIBLE);
            CheckBoxHelper.setTitleCheckBox(getContext(), mTitleCheckBox, percent, totalNum);
            mTitleCount.setVisibility(View.VISIBLE);
            mTitleCount.setText(percent + "/" + totalNum);
        }else{
            hideTitleRightLayout();
        }
    }

    public boolean getCheckBoxCheckedState(){
        // Reports false when the check box was never inflated.
        return mTitleCheckBox != null ? mTitleCheckBox.isChecked() : false;
    }

    public void hideTitleRightLayout(){
        mTitleCheckBox.setVisibility(View.GONE);
        mTitleCount.setVisibility(View.GONE);
    }
}
