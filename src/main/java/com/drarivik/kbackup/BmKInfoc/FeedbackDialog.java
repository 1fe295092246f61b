/*
 * Shows a dialog listing two fixed feedback categories and passes the one the user picked to a
 * FeedbackListener when OK is pressed. The constructor builds the FeedbackType entries with ids
 * 221 and 222 and their title string resources. showDialog inflates the layout, binds those
 * entries to its ListView through a FeedbackAdapter, and wires the two buttons. The selection
 * lives in the adapter, which the OK handler reads at click time. setListener must be called
 * before the user confirms, or the choice is dropped.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.drarivik.kbackup.R;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FeedbackDialog {
    
    /**
     * The order of this list is the order of the rows in the dialog.
     */
    List<FeedbackType> feedbackTypes = new ArrayList<FeedbackType>();
    
    private Context context;
    FeedbackListener listener;
    
    public FeedbackDialog(Context context) {
        this.context = context;
        // init feedbackTypes
        FeedbackType feedbackType1 = new FeedbackType();
        feedbackType1.id = 221;
        feedbackType1.titleResId = R.string.feedback_type_backup_issue;
        
        FeedbackType feedbackType2 = new FeedbackType();
        feedbackType2.id = 222;
        feedbackType2.titleResId = R.string.feedback_type_restore_issue;
        
        feedbackTypes.add(feedbackType1);
        feedbackTypes.add(feedbackType2);
        
        this.feedbackTypes = feedbackTypes;
    }
    
    public void setListener(FeedbackListener listener) {
        this.listener = listener;
    }

    public void showDialog() {
        AliDialogBuilder dialog = new AliDialogBuilder(context);
        // Cancel is given a null listener, so it reports nothing.
        dialog.setNegativeButton(context.getString(R.string.feedback_dialog_btn_cancel), null);
        
        // Final so the OK callback can read the adapter's selection when it is clicked, after the
        // dialog has been built.
        final FeedbackAdapter adapter = new FeedbackAdapter(context);
        dialog.setPositiveButton( context.getString(R.string.feedback_dialog_btn_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        // Nothing is delivered if no listener is set or no row is selected.
                        if (listener != null
                                && adapter.getSelectedItem() != null) {
                            listener.onFeedbackSelected(adapter
                                    .getSelectedItem());
                        }
                    }
                });

        LayoutInflater inflater = LayoutInflater.from(context);
        View content = inflater.inflate(R.layout.feedback_dialog, null);
        ListView lv = (ListView) content.findViewById(R.id.listviewid);
        // The rows are filled from the current feedbackTypes each time the dialog is shown.
        adapter.setItems(feedbackTypes);
        lv.setAdapter(adapter);
        dialog.setView(content);
        dialog.create().show();
    }
}
