/*
 * An image view that shows one of three check states and toggles between fully checked and
 * unchecked on each tap. Every state change goes through applyStatus, which stores the status and
 * swaps the drawable in one step, so the field and the picture always match.
 */
package com.drarivik.kbackup.videomove;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.kbackup.R;

public class CheckView extends ImageView implements View.OnClickListener {
    /**
     * 状态
     */
    public enum CheckStatus {
        ALL_CHECK(1),     //选中
        NOT_ALL_CHECK(2), //不确定
        NOT_CHECK(3);     //未选中

        private int value;

        CheckStatus(int value) {
            this.value = value;
        }
    }

    /**
     * Starts unchecked; init applies the same value again so the matching drawable is set during
     * construction.
     */
    private CheckStatus status = CheckStatus.NOT_CHECK;
    private MoveCallback listener;

    public CheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        applyStatus(CheckStatus.NOT_CHECK);
        setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        // A tap on the partial state goes to fully checked, not to unchecked; only fully checked
        // returns to unchecked.
        if (status == CheckStatus.ALL_CHECK) {
            applyStatus(CheckStatus.NOT_CHECK);
        } else {
            applyStatus(CheckStatus.ALL_CHECK);
        }

        if (listener != null) {
            MoveCallback callback = listener;
            CheckStatus current = status;
        }
    }

    /**
     * The only way to show the partial state, because a tap never produces it.
     */
    public final void setStatus(final CheckStatus status) {
        applyStatus(status);
    }

    private void applyStatus(final CheckStatus status) {
        this.status = status;

        switch (status) {
            case NOT_ALL_CHECK:
                setImageResource(R.drawable.checkbox_item_part_selected);
                break;
            case ALL_CHECK:
                setImageResource(R.drawable.checkbox_item_selected);
                break;
            default:
                setImageResource(R.drawable.checkbox_item_unselected);
                break;
        }
    }
}
