/*
 * Lists the storage plans offered for buying more cloud space and shows which one is chosen. The
 * activity owns the choice in selectedPlan. Tapping a row's detail area stores that row's plan
 * there, redraws every row and calls back into the activity. Each row is drawn through a
 * PlanViewHolder kept in the view's tag, so a row is inflated once and then reused.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.R;

import java.util.List;

public final class ExpandSpaceAdapter extends BaseAdapter {
    final ExpandSpaceActivity2 activity;
    /**
     * Held by reference, so getCount and getView read the caller's list directly, and changes to
     * it must be followed by notifyDataSetChanged.
     */
    private List<PlanItem> plans = null;
    private LayoutInflater inflater = null;

    public ExpandSpaceAdapter(ExpandSpaceActivity2 activity, Context context, List<PlanItem> data) {
        this.activity = activity;
        this.plans = data;
        // The string is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return this.plans.size();
    }

    @Override
    public final Object getItem(int position) {
        return this.plans.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are just positions, so they do not stay tied to a plan when the list changes.
        return (long) position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        final PlanItem planItem = this.plans.get(position);
        PlanViewHolder holder;
        // A recycled view without a holder tag is treated like a missing view and is inflated
        // fresh.
        if (convertView == null || convertView.getTag() == null) {
            convertView = this.inflater.inflate(R.layout.expand_space_plans_list_item, parent, false);
            holder = new PlanViewHolder(this);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_check_box_selected);
            holder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.priceTextTwo = (TextView) convertView.findViewById(R.id.tv_price_2);
            holder.subsDetailText = (TextView) convertView.findViewById(R.id.tv_subs_detail);
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.detailLayout = convertView.findViewById(R.id.detail_linear_layout);
            // The listener is set once per inflated view but reads the plan from the layout's tag,
            // which every bind updates, so a reused row selects the plan it currently shows.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    ExpandSpaceAdapter.this.activity.selectedPlan = (PlanItem) v.getTag();
                    ExpandSpaceAdapter.this.activity.planAdapter.notifyDataSetChanged();
                    ExpandSpaceActivity2.access$6300(ExpandSpaceAdapter.this.activity);
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (PlanViewHolder) convertView.getTag();
        }
        if (holder != null) {
            int resouceId;
            int detailColorId;
            int sizeColorId;
            int color;
            int checkBoxVisibilityState;
            int size;
            // Compared by identity, so selectedPlan must be the same object that the list holds.
            boolean isChecked = planItem == this.activity.selectedPlan;
            convertView.setSelected(isChecked);
            if (isChecked) {
                resouceId = R.color.expand_space_list_item_bg_p;
                detailColorId = R.color.black;
                sizeColorId = R.color.black;
                color = R.color.expand_space_item_plan_detail_bottom_color;
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, so the hidden check icon keeps its
                // space and the row does not shift.
                checkBoxVisibilityState = 0;
            } else {
                resouceId = R.drawable.expand_space_list_item_selector;
                detailColorId = R.color.expand_space_list_item_detail_top_n;
                sizeColorId = R.color.expand_space_list_item_detail_top_n;
                color = R.color.expand_space_list_item_detail_bottom_n;
                checkBoxVisibilityState = 4;
            }
            holder.detailLayout.setBackgroundResource(resouceId);
            holder.detailLayout.setTag(planItem);
            holder.checkIcon.setVisibility(checkBoxVisibilityState);
            holder.sizeText.setText(planItem.size);
            holder.priceText.setText(planItem.price);
            holder.sizeText.setTextColor(this.activity.getResources().getColor(detailColorId));
            holder.priceText.setTextColor(this.activity.getResources().getColor(sizeColorId));
            holder.subsDetailText.setTextColor(this.activity.getResources().getColor(color));
            // Flags are read from sizeText, which never gets the strike bit, so a reused row's
            // struck price is reset in the plain case; 16 is Paint.STRIKE_THRU_TEXT_FLAG.
            size = holder.sizeText.getPaintFlags();
            // Types 4 and 5 get the taller row so the second price line fits. Other types hide
            // that line with 8, View.GONE, and take the normal height.
            if (planItem.type == 4 || planItem.type == 5) {
                // Strike through the original price and show the discounted one below it
                holder.priceText.getPaint().setFlags(size | 16);
                holder.priceTextTwo.setText(planItem.priceTwo);
                holder.priceTextTwo.setVisibility(0);
                ViewGroup.LayoutParams params = holder.detailLayout.getLayoutParams();
                params.height = (int) this.activity.getResources().getDimension(R.dimen.expand_space_list_item_height_big);
                holder.detailLayout.setLayoutParams(params);
            } else {
                holder.priceText.getPaint().setFlags(size);
                holder.priceTextTwo.setVisibility(8);
                ViewGroup.LayoutParams params2 = holder.detailLayout.getLayoutParams();
                params2.height = (int) this.activity.getResources().getDimension(R.dimen.expand_space_list_item_height);
                holder.detailLayout.setLayoutParams(params2);
            }
            holder.subsDetailText.setText(planItem.subsDetail);
            holder.vipIcon.setImageResource(planItem.vipIconRes);
        }
        return convertView;
    }
}
