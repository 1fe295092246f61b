/*
 * Collects everything a dialog builder sets before the dialog is made: texts, buttons and their
 * listeners, padding and layout flags, and the list source with its choice mode. Some fields start
 * at non-zero defaults: the three button message flags, cancelable and recycleOnMeasure start
 * true, and checkedItem starts at -1. The nested adapters and click forwarders tie the list rows
 * to checkedItems or to cursor columns and pass clicks on to the listeners, using the controller's
 * mDialogInterface as the dialog argument.
 */
package com.drarivik.kbackup.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.kbackup.R;

/**
 * The settings an AliDialogBuilder collects before create() copies them onto the dialog's
 * MyAlertController.
 */
final class AlertParams {
	final Context context;
	final LayoutInflater inflater;

	CharSequence title;
	CharSequence message;
	CharSequence subtitle;
	int icon;
	View customTitle;

	CharSequence positiveText;
	DialogInterface.OnClickListener positiveListener;
	boolean positiveMessage = true;
	boolean positiveWarning;
	boolean positiveHighlight;

	CharSequence negativeText;
	DialogInterface.OnClickListener negativeListener;
	boolean negativeMessage = true;
	boolean negativeEnabled = true;

	CharSequence neutralText;
	DialogInterface.OnClickListener neutralListener;
	boolean neutralMessage = true;

	boolean cancelable = true;
	DialogInterface.OnCancelListener cancelListener;
	DialogInterface.OnKeyListener keyListener;

	View view;
	boolean viewSpacingSpecified;
	int paddingLeft;
	int paddingTop;
	int paddingRight;
	int paddingBottom;
	boolean customPaddingZero;
	boolean defaultPaddingEnabled;
	boolean parentTransparent;
	boolean forceInverseBackground;

	CharSequence[] items;
	ListAdapter adapter;
	Cursor cursor;
	String labelColumn;
	String isCheckedColumn;
	/**
	 * Indexed by row position in the adapter and in the click forwarder, so when set it needs an
	 * entry for every row.
	 */
	boolean[] checkedItems;
	/**
	 * -1 means no row is checked at the start.
	 */
	int checkedItem = -1;
	boolean singleChoice;
	boolean multiChoice;
	boolean recycleOnMeasure = true;
	DialogInterface.OnClickListener itemClickListener;
	DialogInterface.OnMultiChoiceClickListener multiChoiceListener;
	AdapterView.OnItemSelectedListener itemSelectedListener;
	DialogMarker marker;

	boolean skipSetup;
	boolean useAltLayout;
	boolean adjustHeight;

	AlertParams(Context context) {
		this.context = context;
		// Kept for CheckedCursorAdapter.newView, which inflates each row with it.
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Multi-choice rows from items, checked as checkedItems says.
	 */
	static final class CheckedItemsAdapter extends ArrayAdapter<CharSequence> {
		private final AlertParams params;
		private final ListView listView;

		CheckedItemsAdapter(AlertParams params, Context context, CharSequence[] items, ListView listView) {
			// Multi-choice rows reuse the single-choice row layout; the check mark comes from the
			// ListView's own checked state.
			super(context, R.layout.select_dialog_singlechoice, R.id.text1, items);
			this.params = params;
			this.listView = listView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			// Only sets rows to checked, and does so on every bind; a row that checkedItems marks
			// false keeps whatever state the ListView already holds.
			if (params.checkedItems != null && params.checkedItems[position]) {
				listView.setItemChecked(position, true);
			}
			return view;
		}
	}

	/**
	 * Multi-choice rows from the cursor: the label from labelColumn, checked when
	 * isCheckedColumn holds 1.
	 */
	static final class CheckedCursorAdapter extends CursorAdapter {
		private final AlertParams params;
		private final ListView listView;

		CheckedCursorAdapter(AlertParams params, Context context, Cursor cursor, ListView listView) {
			super(context, cursor, false);
			this.params = params;
			this.listView = listView;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			CheckedTextView text = (CheckedTextView) view.findViewById(R.id.text1);
			// getColumnIndexOrThrow throws IllegalArgumentException when the column is absent, so
			// labelColumn must name a column of the cursor.
			text.setText(cursor.getString(cursor.getColumnIndexOrThrow(params.labelColumn)));
			// Without isCheckedColumn the ListView's checked state is left as it is.
			if (params.isCheckedColumn != null) {
				// Only a column value of exactly 1 checks the row; 0, 2 or any other value
				// unchecks it.
				listView.setItemChecked(cursor.getPosition(),
						cursor.getInt(cursor.getColumnIndexOrThrow(params.isCheckedColumn)) == 1);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return params.inflater.inflate(R.layout.select_dialog_singlechoice, parent, false);
		}
	}

	/**
	 * Passes a row click to itemClickListener; a plain list closes the dialog after it.
	 */
	static final class ItemClickForwarder implements AdapterView.OnItemClickListener {
		private final AlertParams params;
		private final MyAlertController controller;

		ItemClickForwarder(AlertParams params, MyAlertController controller) {
			this.params = params;
			this.controller = controller;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// itemClickListener must be non-null whenever this forwarder is attached, and
			// mDialogInterface must already be set on the controller.
			params.itemClickListener.onClick(controller.mDialogInterface, position);
			// A single-choice list leaves the dialog open after the click; any other plain list
			// dismisses it.
			if (!params.singleChoice) {
				controller.mDialogInterface.dismiss();
			}
		}
	}

	/**
	 * Keeps checkedItems in step with the list and tells multiChoiceListener.
	 */
	static final class CheckedItemClickForwarder implements AdapterView.OnItemClickListener {
		private final AlertParams params;
		private final ListView listView;
		private final MyAlertController controller;

		CheckedItemClickForwarder(AlertParams params, ListView listView, MyAlertController controller) {
			this.params = params;
			this.listView = listView;
			this.controller = controller;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The ListView toggles the row's checked state before calling onItemClick, so this is
			// the state after the click.
			boolean checked = listView.isItemChecked(position);
			// checkedItems must be non-null here, even when no multiChoiceListener is set.
			params.checkedItems[position] = checked;
			if (params.multiChoiceListener != null) {
				params.multiChoiceListener.onClick(controller.mDialogInterface, position, checked);
			}
		}
	}
}
