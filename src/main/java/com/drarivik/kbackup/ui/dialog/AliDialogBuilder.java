/*
 * Collects dialog settings into one AlertParams object through chained setters that each return
 * this builder, then turns them into an AlertDialog2 in create(). Setters that take a resource id
 * resolve the text through the params context when they run. create() copies the header, flags,
 * message, buttons, an optional choice list and an optional custom view onto the dialog's
 * MyAlertController, then applies cancel and key handling to the dialog itself. show() creates and
 * displays the dialog in one step.
 */
package com.drarivik.kbackup.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SimpleCursorAdapter;

import com.drarivik.kbackup.R;

public final class AliDialogBuilder {
	/**
	 * Holds every setting; the setters only write it and create() reads it.
	 */
	private final AlertParams params;
	/**
	 * Theme for each created dialog; fixed to R.style.AliDialog, since no method here changes it.
	 */
	private int themeResId;

	public AliDialogBuilder(Context context) {
		this.params = new AlertParams(context);
		this.themeResId = R.style.AliDialog;
	}

	public final AliDialogBuilder setMessage(int messageId) {
		// The string is looked up now, not at create() time.
		this.params.message = this.params.context.getText(messageId);
		return this;
	}

	public final AliDialogBuilder setMessage(CharSequence message) {
		this.params.message = message;
		return this;
	}

	public final AliDialogBuilder setInverseBackground() {
		// Sets positiveWarning, which create() forwards through setPositiveWarning.
		this.params.positiveWarning = true;
		return this;
	}

	public final AliDialogBuilder setForceInverseBackground() {
		// Sets positiveHighlight, which create() forwards through setPositiveHighlight.
		this.params.positiveHighlight = true;
		return this;
	}

	public final AliDialogBuilder setTitle(int titleId) {
		this.params.title = this.params.context.getText(titleId);
		return this;
	}

	public final AliDialogBuilder setTitle(CharSequence title) {
		this.params.title = title;
		return this;
	}

	public final AliDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		this.params.positiveText = this.params.context.getText(textId);
		// listener may be null; create() adds the button whenever its text is non-null.
		this.params.positiveListener = listener;
		return this;
	}

	public final AliDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.params.positiveText = text;
		this.params.positiveListener = listener;
		return this;
	}

	public final AliDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		this.params.negativeText = this.params.context.getText(textId);
		this.params.negativeListener = listener;
		return this;
	}

	public final AliDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
		this.params.negativeText = text;
		this.params.negativeListener = listener;
		return this;
	}

	public final AliDialogBuilder setCancelable(boolean cancelable) {
		this.params.cancelable = cancelable;
		return this;
	}

	public final AliDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
		this.params.cancelListener = onCancelListener;
		return this;
	}

	public final AliDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		this.params.keyListener = onKeyListener;
		return this;
	}

	public final AliDialogBuilder setView(View view) {
		this.params.view = view;
		// Whichever view setter runs last decides the padding mode; false makes create() use
		// setCustomView.
		this.params.viewSpacingSpecified = false;
		return this;
	}

	public final AliDialogBuilder setShowsDividers() {
		// Sets customPaddingZero, which create() forwards only when a custom view is set.
		this.params.customPaddingZero = true;
		return this;
	}

	public final AliDialogBuilder setViewNoPadding(View view) {
	   this.params.view = view;
	   this.params.viewSpacingSpecified = false;
	   // setView and setViewWithPadding do not reset parentTransparent, so once set it stays true
	   // for this builder.
	   this.params.parentTransparent = true;
	   return this;
	}

	public final AliDialogBuilder setViewWithPadding(View view) {
		this.params.view = view;
		// With this flag set, create() calls setCustomViewWithPadding, here with padding 0, 0, 0,
		// 0.
		this.params.viewSpacingSpecified = true;
		this.params.paddingLeft = 0;
		this.params.paddingTop = 0;
		this.params.paddingRight = 0;
		this.params.paddingBottom = 0;
		return this;
	}

    /**
     * Builds a new AlertDialog2 and configures its controller in a fixed order: header, flags,
     * message, buttons, list, custom view, hierarchy setup, then dialog-level cancel and key
     * handling.
     */
    public final AlertDialog2 create() {
        int themeIdToUse = this.themeResId;
        if (this.params.negativeListener == null) {
            DialogInterface.OnClickListener positiveListener = this.params.positiveListener;
        }
        AlertDialog2 dialog = new AlertDialog2(params.context, themeIdToUse);
        AlertParams alertParams = this.params;
        MyAlertController controller = dialog.mAlert;

        // A custom title takes precedence, so title, subtitle and icon are then not applied.
        if (alertParams.customTitle != null) {
            controller.setCustomTitle(alertParams.customTitle);
        } else {
            if (alertParams.title != null) {
                controller.setTitle(alertParams.title);
            }
            if (alertParams.subtitle != null) {
                controller.setSubtitle(alertParams.subtitle);
            }
            controller.setIcon(alertParams.icon);
        }
        // These are applied unconditionally, so the params defaults hold when no setter changed
        // them.
        controller.setDefaultPaddingEnabled(alertParams.defaultPaddingEnabled);
        controller.setNegativeEnabled(alertParams.negativeEnabled);
        controller.setPositiveWarning(alertParams.positiveWarning);
        controller.setPositiveHighlight(alertParams.positiveHighlight);

		if (alertParams.message != null) {
			controller.setMessage(alertParams.message);
		}
		// Each button is added only when its text is non-null, and its mDismiss field is copied
		// from the matching params message field.
		if (alertParams.positiveText != null) {
			controller.setButton(DialogInterface.BUTTON_POSITIVE, alertParams.positiveText, alertParams.positiveListener, null);
			controller.mDismissPositive = alertParams.positiveMessage;
		}
		if (alertParams.negativeText != null) {
			controller.setButton(DialogInterface.BUTTON_NEGATIVE, alertParams.negativeText, alertParams.negativeListener, null);
			controller.mDismissNegative = alertParams.negativeMessage;
		}
		if (alertParams.neutralText != null) {
			controller.setButton(DialogInterface.BUTTON_NEUTRAL, alertParams.neutralText, alertParams.neutralListener, null);
			controller.mDismissNeutral = alertParams.neutralMessage;
		}
		if (alertParams.forceInverseBackground) {
			controller.setForceInverseBackground();
		}

		// Any of items, cursor or adapter triggers a list, which is inflated from select_dialog
		// and handed to the controller at the end of this block.
		if (alertParams.items != null || alertParams.cursor != null || alertParams.adapter != null) {
			MyAlertController$RecycleListView listView = (MyAlertController$RecycleListView) alertParams.inflater.inflate(R.layout.select_dialog, null);
			ListAdapter adapter;
			// Multi-choice uses the checked adapters over the cursor or the items. Otherwise a
			// cursor beats a given adapter, which beats an ArrayAdapter of items, and singleChoice
			// picks the row layout. Example: singleChoice with only items gives an ArrayAdapter
			// using select_dialog_singlechoice.
			if (alertParams.multiChoice) {
				if (alertParams.cursor == null) {
					adapter = new AlertParams.CheckedItemsAdapter(alertParams,
							alertParams.context, alertParams.items, listView);
				} else {
					adapter = new AlertParams.CheckedCursorAdapter(alertParams,
							alertParams.context, alertParams.cursor, listView);
				}
			} else {
				int layoutId;
				if (alertParams.singleChoice) {
					layoutId = R.layout.select_dialog_singlechoice;
				} else {
					layoutId = R.layout.select_dialog_item;
				}
				if (alertParams.cursor == null) {
					if (alertParams.adapter != null) {
						adapter = alertParams.adapter;
					} else {
						adapter = new ArrayAdapter<>(alertParams.context, layoutId, R.id.text1, alertParams.items);
					}
				} else {
					// Binds the cursor's labelColumn to each row's text1 view.
					adapter = new SimpleCursorAdapter(alertParams.context, layoutId, alertParams.cursor, new String[] { alertParams.labelColumn }, new int[] { android.R.id.text1 });
				}
			}

			if (alertParams.marker != null) {
				DialogMarker marker = alertParams.marker;
			}
			controller.mAdapter = adapter;
			controller.mCheckedItem = alertParams.checkedItem;
			// At most one click listener is set; a plain item click listener takes precedence over
			// the checked-items forwarder.
			if (alertParams.itemClickListener != null) {
				listView.setOnItemClickListener(new AlertParams.ItemClickForwarder(alertParams, controller));
			} else if (alertParams.checkedItems != null) {
				listView.setOnItemClickListener(new AlertParams.CheckedItemClickForwarder(alertParams, listView, controller));
			}
			if (alertParams.itemSelectedListener != null) {
				listView.setOnItemSelectedListener(alertParams.itemSelectedListener);
			}
			// 1 and 2 are ListView CHOICE_MODE_SINGLE and CHOICE_MODE_MULTIPLE; with neither flag
			// the list keeps its default mode.
			if (alertParams.singleChoice) {
				listView.setChoiceMode(1);
			} else if (alertParams.multiChoice) {
				listView.setChoiceMode(2);
			}
			listView.mRecycleEnabled = alertParams.recycleOnMeasure;
			controller.mListView = listView;
   	 	}
   	 	if (alertParams.view != null) {
   	 		if (alertParams.viewSpacingSpecified) {
   	 			controller.setCustomViewWithPadding(alertParams.view, alertParams.paddingLeft, alertParams.paddingTop, alertParams.paddingRight, alertParams.paddingBottom);
   	 		} else {
   	 			controller.setCustomView(alertParams.view);
   	 		}
   	 		controller.setCustomPaddingZero(alertParams.customPaddingZero);
   	 	}
   	 	// skipSetup leaves setupDialogHierarchy uncalled; the three fields below are copied either
   	 	// way.
   	 	if (!alertParams.skipSetup) {
   	 		controller.setupDialogHierarchy();
   	 	}
   	 	controller.mParentTransparent = alertParams.parentTransparent;
   	 	controller.mUseAltLayout = alertParams.useAltLayout;
   	 	controller.mAdjustHeight = alertParams.adjustHeight;

   	 	// The cancel listener is set even when null; the key listener is set only when present.
   	 	dialog.setCancelable(this.params.cancelable);
   	 	dialog.setOnCancelListener(this.params.cancelListener);
   	 	if (this.params.keyListener != null) {
   	 		dialog.setOnKeyListener(this.params.keyListener);
   	 	}
   	 	return dialog;
    }

    public final AlertDialog2 show() {
        AlertDialog2 dialog = create();
        // Outside touches never cancel a dialog shown this way; setCancelable still governs other
        // cancelling, such as the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
