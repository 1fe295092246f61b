/*
 * Supplies the payment screen's spinner with string rows. The closed spinner shows the selected
 * text in a color resource. The open list uses the platform dropdown layout with its default text
 * color.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.drarivik.kbackup.R;

final class StripeSpinnerAdapter extends ArrayAdapter<String> {
    private Context context = null;
    /**
     * Both view methods index texts directly, so position must be below texts.length.
     */
    private String[] texts = null;

    public StripeSpinnerAdapter(final StripePaymentMoreInfoActivity activity, final Context context, final String[] texts) {

        super(context, android.R.layout.simple_spinner_item, texts);

        this.activity = activity;
        this.context = context;
        this.texts = texts;
    }

    @Override
    public final View getDropDownView(final int position, View convertView, final ViewGroup parent) {
        // A recycled row is reused as it is; only its text is rebound.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }

        ((TextView) convertView.findViewById(android.R.id.text1)).setText(this.texts[position]);

        return convertView;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(android.R.layout.simple_spinner_item, parent, false);
        }

        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        textView.setText(this.texts[position]);
        // The color is set on every bind, so a recycled view always has it.
        textView.setTextColor(activity.getResources().getColor(R.color.expand_space_item_title_color));
        return convertView;
    }

    final StripePaymentMoreInfoActivity activity;
}
