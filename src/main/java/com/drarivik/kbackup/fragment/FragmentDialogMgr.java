/*
 * Turns a numeric dialog id, read from the fragment's arguments under "id", into a ready-built
 * Dialog, and sends each button or back-key outcome to the hosting activity. The activity is cast
 * to FragmentCallback and receives the same id together with an optional Bundle. onCreateDialog is
 * the single switch: simple cases are assembled inline with AliDialogBuilder, larger ones go to
 * private create helpers or to dialogview classes that receive this fragment and the arguments. A
 * few cases also record the built dialog and its id through setDialog and setDialogId, and
 * getDialog is overridden to return that stored field. The hosting activity must implement
 * FragmentCallback, because the listeners cast it without a check.
 */
package com.drarivik.kbackup.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.common.util.LocaleCodes;
import com.drarivik.common.util.LocaleUtils;
import com.drarivik.kbackup.BmKInfoc.SpaceInsufficientStats;
import com.drarivik.kbackup.BmKInfoc.LoginPageReporter;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.define.CategoryIds;
import com.drarivik.kbackup.dialogview.BackupGuideView;
import com.drarivik.kbackup.tasklist.FragmentCallback;
import com.drarivik.kbackup.dialogview.ChangeNickname;
import com.drarivik.kbackup.dialogview.ChangePassword;
import com.drarivik.kbackup.dialogview.FirstBackupView;
import com.drarivik.kbackup.dialogview.LoveCmBackupView;
import com.drarivik.kbackup.dialogview.PicSlimView;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.dialog.AlertDialog2;
import com.drarivik.kbackup.ui.widget.ParticularClickRegionButton;
import com.drarivik.kbackup.videomove.FileSizeFormatter;
import com.drarivik.kbackup.utils.SpanUtils;

// Builds the dialog for the id passed in the arguments
public class FragmentDialogMgr extends BaseDialogFragment {

    /**
     * Dialog recorded by setDialog and read back through the getDialog override below; it stays
     * null until some code records one.
     */
    private Dialog dialog;
    /**
     * Id recorded with setDialogId; it stays 0 for dialogs that never record their id.
     */
    private int dialogId = 0;

    /**
     * Only creates the fragment and hands the manager to setFragmentManager; it does not itself
     * attach arguments or show anything. Before the dialog is created the caller must attach a
     * Bundle holding an int under "id", because onCreateDialog reads getArguments() and
     * dereferences it straight away.
     */
    public static synchronized FragmentDialogMgr createAndShow(final android.support.v4.app.g manager) {
        FragmentDialogMgr dmgr = new FragmentDialogMgr();
        dmgr.setFragmentManager(manager);
        return dmgr;
    }

    /**
     * Reads the id and switches on it; each case builds one dialog and wires its buttons to
     * onDialogConfirm, onDialogCancel, onDialogNeutral or onDialogResult on the activity. Each
     * callback carries the id of the dialog that fired it, so one activity can tell many dialogs
     * apart. The anonymous listeners capture the final id, activity and sometimes args, so they
     * still work when they fire long after this method returns.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        final Bundle args = getArguments();
        // getInt returns 0 when the key is absent, which matches no case, so the default branch
        // runs and null is returned.
        final int id = args.getInt("id");
        final FragmentActivity activity = getActivity();
        switch (id) {
        // Plain notice with one OK button whose listener is null, so pressing it reports nothing
        // to the activity.
        case 1011: {
            dialog = new AliDialogBuilder(activity).setTitle(getString(R.string.activity_title_feedback))
                    .setMessage(getString(R.string.feedback_no_content))
                    .setPositiveButton(getString(R.string.btn_ok), null).create();
            break;
        }
        case 1012: {
            // Single-button notice where both the button and the back key report a confirm for the
            // same id, so the activity sees one outcome however the user leaves.
            dialog = new AliDialogBuilder(activity).setTitle(R.string.title_change_sms)
                    .setMessage(R.string.content_change_sms)
                    .setPositiveButton(getString(R.string.btn_iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // Acting only on ACTION_DOWN makes one back press call
                                // onDialogConfirm once rather than once for the down and once for
                                // the up event. Returning true consumes the press so the dialog's
                                // own back handling does not cancel it as well.
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    ((FragmentCallback) activity).onDialogConfirm(id, null);
                                    return true;
                                }
                            }
                            return false;
                        }
                    }).create();
            break;
        }
        case 1013: {
            // Same wiring as 1012, but the back press also dismisses the fragment directly after
            // confirming.
            dialog = new AliDialogBuilder(activity).setTitle(R.string.title_reset_default_sms)
                    .setMessage(R.string.content_reset_default_sms)
                    .setPositiveButton(getString(R.string.btn_iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    ((FragmentCallback) activity).onDialogConfirm(id, null);
                                    try {
                                        // dismissAllowingStateLoss may run after the activity has
                                        // saved its state; any exception it throws is swallowed so
                                        // the confirm already sent still stands. The handler then
                                        // returns false, so the key also reaches the dialog's
                                        // default handling.
                                        dismissAllowingStateLoss();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            return false;
                        }
                    }).create();
            break;
        }
        case 1051: {
            // Same wiring as 1013; only the message resource differs, using the variant without
            // the restore wording.
            dialog = new AliDialogBuilder(activity).setTitle(R.string.title_reset_default_sms)
                    .setMessage(R.string.content_reset_default_sms_without_restore)
                    .setPositiveButton(getString(R.string.btn_iknow), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    ((FragmentCallback) activity).onDialogConfirm(id, null);
                                    try {
                                        dismissAllowingStateLoss();
                                    } catch (Exception ignore) {
                                    }
                                }
                            }
                            return false;
                        }
                    }).create();
            break;
        }
        case 1014: {
            // isBackup picks between backup and restore wording for both title and message; a
            // missing key reads as false and gives the restore text.
            boolean isBackup = false;
            if (args != null) {
                isBackup = args.getBoolean("isBackup");
            }
            dialog = new AliDialogBuilder(activity)
                    .setTitle(isBackup ? R.string.exit_backup_alert_title : R.string.exit_restore_alert_title)
                    .setMessage(isBackup ? R.string.str_msg_exit_confirm_backup : R.string.str_msg_exit_confirm_restore)
                    .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int i) {
                        }
                    }).setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).create();
            break;
        }
        case 1015: {
            // The title is wrapped in a SpannableString so it can carry spans; only when the
            // current language code starts with the Chinese locale code is it passed through
            // SpanUtils.applyLargeSize, otherwise it is shown without that span.
            String title = KBackupApplication.mContext.getString(R.string.del_cloud_notice_title);
            SpannableString content = new SpannableString(title);
            String language = LocaleUtils.getLanguage();
            if (language.startsWith(LocaleCodes.CHINESE)) {
                content = new SpannableString(title);
                content = SpanUtils.applyLargeSize(content, title);
            }

            // Marked cancelable and given no key listener, so leaving by the back key reaches
            // neither of the two callbacks wired here; only the two buttons report to the
            // activity.
            dialog = new AliDialogBuilder(activity).setTitle(content).setMessage(R.string.del_cloud_warning_content)
                    .setCancelable(true).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogCancel(id, null);
                        }
                    }).setPositiveButton(getString(R.string.btn_manage_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).create();
            // Records the dialog and its id in this fragment's fields so getDialog and getDialogId
            // return them while it is open.
            setDialog(dialog);
            setDialogId(1015);
            break;
        }
        case 1016: {
            // Cases 1016, 1017, 1020, 1021, 1033 and 1042 hand construction to a dialogview class,
            // passing the id, this fragment and the raw arguments so that class can read its own
            // keys.
            dialog = new FirstBackupView().createDialog(1016, this, args);
            break;
        }
        case 1017: {
            dialog = new BackupGuideView().createDialog(1017, this, args);
            break;
        }
        case 1020: {
            dialog = new ChangeNickname().createDialog(1020, this, args);
            break;
        }
        case 1021: {
            dialog = new ChangePassword().createDialog(1021, this, args);
            break;
        }
        case 1022: {
            // Yes and No report confirm and cancel, and the back key reports a third, neutral
            // outcome for the same id.
            boolean isBackup = false;
            if (args != null) {
                isBackup = args.getBoolean("isBackup");
            }
            dialog = new AliDialogBuilder(activity).setTitle(isBackup ? R.string.background_backup_notice_title : R.string.background_restore_notice_title)
                    .setMessage(isBackup ? R.string.background_backup_alert_content : R.string.background_restore_alert_content)
                    .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int i) {
                            ((FragmentCallback) activity).onDialogCancel(id, null);
                        }
                    }).setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                // A repeat count of 0 limits the neutral callback to the first
                                // down event, so holding the key does not fire it again. The
                                // handler returns false, so the dialog still applies its normal
                                // back handling afterwards.
                                if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                                    ((FragmentCallback) activity).onDialogNeutral(id, null);
                                }
                            }
                            return false;
                        }
                    }).create();
            break;
        }
        case 1023: {
            // Same shape as 1022 with notice wording and a switch button, but with no key
            // listener, so the back key gives no callback here.
            boolean isBackup = false;
            if (args != null) {
                isBackup = args.getBoolean("isBackup");
            }
            dialog = new AliDialogBuilder(activity).setTitle(isBackup ? R.string.background_backup_notice_title : R.string.background_restore_notice_title)
                    .setMessage(isBackup ? R.string.background_backup_notice_content : R.string.background_restore_notice_content)
                    .setNegativeButton(R.string.background_notice_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, final int i) {
                            ((FragmentCallback) activity).onDialogCancel(id, null);
                        }
                    }).setPositiveButton(getString(R.string.background_alert_switch), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).create();
            break;
        }
        case 1027: {
            // The back key is swallowed on press with no callback, so the OK button is the only
            // way shown here for this dialog to report.
            dialog = new AliDialogBuilder(activity).setTitle(R.string.service_exception_title)
                    .setMessage(R.string.service_exception_notice)
                    .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    }).create();
            break;
        }
        case 1028: {
            // contactCount is formatted into the message; a missing key reads as 0. Back is
            // swallowed on press, so the user has to choose restore or cancel.
            int count = args.getInt("contactCount");
            dialog = new AliDialogBuilder(activity).setTitle(R.string.restore_guide_title)
                    .setMessage(getString(R.string.restore_guide_device_empty, count))
                    .setPositiveButton(getString(R.string.btn_to_restore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogCancel(id, null);
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    return true;
                                }
                            }
                            return false;
                        }
                    }).create();
            break;
        }
        case 1029: {
            // maxSizeItemId is copied into a fresh Bundle that both buttons pass to the activity,
            // so the receiver gets it without reading the fragment arguments; a missing value
            // becomes 0.
            int maxSizeItemId = 0;
            if (args != null) {
                maxSizeItemId = args.getInt("maxSizeItemId", 0);
            }
            final Bundle data = new Bundle();
            data.putInt("maxSizeItemId", maxSizeItemId);
            dialog = new AliDialogBuilder(activity).setTitle(R.string.alert_title_backup_space_unrich)
                    .setMessage(R.string.alert_info_backup_space_unrich)
                    .setPositiveButton(R.string.alert_btn_backup_space_unrich2,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    ((FragmentCallback) activity).onDialogConfirm(id, data);
                                    // Stats code 2 is reported after the confirm callback and code
                                    // 3 after the cancel callback, each following the activity
                                    // call.
                                    SpaceInsufficientStats.reportAction((byte) 2);
                                }
                            }).setNegativeButton(R.string.alert_btn_backup_space_unrich1,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    ((FragmentCallback) activity).onDialogCancel(id, data);
                                    SpaceInsufficientStats.reportAction((byte) 3);
                                }
                            }).create();
            // Stats code 1 is reported while building, so it is sent each time onCreateDialog runs
            // for this id, before the user does anything.
            SpaceInsufficientStats.reportAction((byte) 1);
            break;
        }

        case 1030: {
            dialog = createPictureSlimmingDialog(id, activity);
            break;
        }

        case 1031: {
            // extra_picture_size is formatted into the content text by createFullImageView; a
            // missing value shows as a formatted zero.
            long defaultPictureSize = 0;
            if (args != null) {
                defaultPictureSize = args.getLong("extra_picture_size", 0);
            }
            View view = createFullImageView(activity, id, defaultPictureSize);
            ParticularClickRegionButton cancelBtn = (ParticularClickRegionButton) view
                    .findViewById(R.id.cloud_bottom_button_cancel);
            ParticularClickRegionButton okBtn = (ParticularClickRegionButton) view
                    .findViewById(R.id.cloud_bottom_button_ok);

            // The inflated view goes into a builder dialog with no builder buttons; the layout's
            // own two buttons are wired below instead.
            final Dialog fullImageDialog = new AliDialogBuilder(activity).setView(view).create();
            dialog = fullImageDialog;

            setDialog(dialog);
            setDialogId(1031);

            // These are plain view click listeners, not builder buttons, so each one dismisses the
            // dialog itself right after reporting to the activity.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentCallback) activity).onDialogCancel(id, null);
                    fullImageDialog.dismiss();
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentCallback) activity).onDialogConfirm(id, null);
                    fullImageDialog.dismiss();
                }
            });

            break;
        }

        case 1032: {
            dialog = createClearCacheDialog(id, activity);
            break;
        }

        case 1033: {
            dialog = new LoveCmBackupView().createDialog(1033, this, args);
            break;
        }

        case 1034: {
            // The item id is mapped to a name string resource through CategoryIds.itemNameResIds;
            // any exception from that lookup or from getString is swallowed and leaves the name
            // null.
            int itemId = 0;
            if (args != null) {
                itemId = args.getInt("itemId", 0);
            }

            String strItemName = null;
            try {
                int categoryId = CategoryIds.itemNameResIds.get(itemId);
                strItemName = KBackupApplication.mContext.getString(categoryId);
            } catch (Exception e) {
            }

            final Bundle data = new Bundle();
            data.putInt("itemId", itemId);

            // Concatenating with an empty string turns the name into a String format argument; a
            // null name is rendered by Java as the text null. The button roles run against their
            // labels: positive means not backing up and reports confirm, negative means backing up
            // and reports cancel, both carrying itemId.
            dialog = new AliDialogBuilder(activity)
                    .setMessage(getString(R.string.backup_alerm_dlg_delete_msg, "" + strItemName))
                    .setPositiveButton(getString(R.string.backup_alerm_dlg_btn_nobackup), // 不备份
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    ((FragmentCallback) activity).onDialogConfirm(id, data);
                                }
                            }).setNegativeButton(getString(R.string.backup_alerm_dlg_btn_backup),
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    ((FragmentCallback) activity).onDialogCancel(id, data);
                                }
                            }).create();
            break;
        }

        case 1035: {
            // Cases 1035 and 1036 both use createOperateDoneDialog with the same icon and differ
            // only in title and detail text.
            dialog = createOperateDoneDialog(
                    id,
                    activity,
                    R.drawable.icon_schedule_backup,
                    getString(R.string.done_advise_auto_bakcup_title),
                    getString(R.string.done_advise_auto_bakcup_detail));
            break;
        }
        case 1036: {
            dialog = createOperateDoneDialog(
                    id,
                    activity,
                    R.drawable.icon_schedule_backup,
                    getString(R.string.async_warnning_quick_backup_title),
                    getString(R.string.async_warnning_quick_backup_msg));
            break;
        }
        case 1037: {
            String operation;
            // The chosen operation word is formatted into the message; missing arguments or a
            // missing key fall back to the restore wording.
            if (args != null && args.getBoolean("isBackup", false)) {
                operation = getString(R.string.async_alerm_dlg_msg_backup);
            } else {
                operation = getString(R.string.async_alerm_dlg_msg_restore);
            }

            dialog = new AliDialogBuilder(activity).setTitle(R.string.async_alerm_dlg_title)
                    .setMessage(getString(R.string.async_alerm_dlg_msg, operation))
                    .setPositiveButton(getString(R.string.async_alerm_dlg_positive_btn), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                        }
                    }).setNegativeButton(getString(R.string.async_alerm_dlg_negative_btn),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ((FragmentCallback) activity).onDialogCancel(id, null);
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent event) {
                                    // The back key is swallowed on press with no callback, so the
                                    // user has to use one of the two buttons.
                                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        return true;
                                    }
                                    return false;
                                };
                            }).create();
            break;
        }
        case 1038: {
            // Cases 1038 to 1041 delegate to helpers below, passing the id so their callbacks
            // report it.
            dialog = createExpandBestDialog(id, activity);
            break;
        }
        case 1039: {
            dialog = createNetworkChangeDialog(id, activity, args);
            break;
        }
        case 1040: {
            dialog = createLargeDataDialog(id, activity, args);
            break;
        }
        case 1041: {
            dialog = createCmBackupUnavailableDialog(id, activity);
            break;
        }

        case 1042: {
            dialog = new PicSlimView().createDialog(1042, this, args);
            break;
        }

        case 1043: {
            // accountName stays null when the arguments lack it; the helper puts it on the view
            // and into the confirm Bundle as it is.
            String accountName = null;
            if (args != null) {
                accountName = args.getString("accountName");
            }

            dialog = createGooglePlusDialog(id, activity, accountName);
            break;
        }
        case 1044: {
            // The mission helpers take the arguments but not the id; they report the fixed ids
            // 1044 and 1045, which match these cases.
            dialog = createMissionWelcomeDialog(args, activity);
            break;
        }
        case 1045: {
            dialog = createMissionFinishDialog(args, activity);
            break;
        }

        case 1046:
        case 1047:
        case 1048: {
            // Three ids share one raw Dialog whose content comes from createSlimFinishView, which
            // picks texts and the image stub by id. setCancelable(false) keeps back and outside
            // touch from cancelling, and the key listener turns a back press into a cancel
            // callback instead.
            View view = createSlimFinishView(activity, id);
            View cancelBtn = view.findViewById(R.id.btn_cancel);
            View okBtn = view.findViewById(R.id.btn_ok);

            dialog = new Dialog(activity, R.style.AliDialog);
            dialog.setContentView(view);
            dialog.setCancelable(false);

            setDialog(dialog);
            setDialogId(id);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // The flag is written into the fragment's own arguments bundle, the same
                        // object the buttons pass later, so after one back press it stays set in
                        // that bundle for any later callback unless the receiver removes it.
                        args.putBoolean("fragment_dialog_mgr_is_from_back_key", true);
                        ((FragmentCallback) activity).onDialogCancel(id, args);
                        return true;
                    }

                    return false;
                }
            });

            // Neither button dismisses the dialog here; both pass the whole arguments bundle,
            // including the id and any extra keys, so closing is left to the activity's handling
            // of the callback.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentCallback) activity).onDialogCancel(id, args);
                }
            });

            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((FragmentCallback) activity).onDialogConfirm(id, args);
                }
            });

            break;
        }

        case 1049: {
            // Cases 1049 and 1050 use helpers whose back key reports a neutral result and closes
            // the dialog.
            dialog = createMusicVipDialog(id, activity, args);
            break;
        }

        case 1050: {
            dialog = createRenewalVipDialog(id, activity, args);
            break;
        }
        case 1052: {
            // The back press reports cancel, matching the cancel button, and is consumed so the
            // default handling does not run too.
            dialog = new AliDialogBuilder(activity).setTitle(R.string.dialog_title_restore_storage_not_enough)
                    .setMessage(R.string.dialog_content_restore_storage_not_enough)
                    .setPositiveButton(R.string.dialog_button_ok_restore_storage_not_enough,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    ((FragmentCallback) activity).onDialogConfirm(id, null);
                                }
                            }).setNegativeButton(R.string.btn_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialogInterface, final int i) {
                                    ((FragmentCallback) activity).onDialogCancel(id, null);
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                            ((FragmentCallback) activity).onDialogCancel(id, null);
                                            return true;
                                        }
                                    }
                                    return false;
                                }
                            }).create();
            break;
        }
            
        default:
            break;
        }
        // Null when the id had no case.
        return dialog;
    }

    /**
     * Builds a full-width, centred dialog showing the space gained this time in the title and as a
     * plus-prefixed badge, plus a line about further space only when more can be earned. Missing
     * keys read as 0; for example moreFreeSpace 0 hides tv_dialog_content, while any positive
     * value is formatted into that line. The single button reports cancel for id 1045 and does not
     * dismiss the dialog here.
     */
    private Dialog createMissionFinishDialog(Bundle args, final FragmentActivity activity) {
        long completeSpace = args.getLong("bundle_key_complete_space");
        long moreFreeSpace = args.getLong("bundle_key_more_free_space");
        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_mission_finish, null);
        Dialog dialog = new Dialog(activity, R.style.ScheduleBackupDialog);
        dialog.setContentView(mainView);

        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setGravity(Gravity.CENTER);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_mission_dialog_ok:
                    ((FragmentCallback) activity).onDialogCancel(1045, null);
                    break;
                default:
                    break;
                }
            }
        };

        Button btnOk = (Button) mainView.findViewById(R.id.btn_mission_dialog_ok);
        btnOk.setOnClickListener(listener);

        TextView tvDialogDesc = (TextView) mainView.findViewById(R.id.tv_dialog_content);
        TextView tvDialogTitle = (TextView) mainView.findViewById(R.id.tv_dialog_title);
        // Formatted once and reused for the title and the badge so both show the same text.
        String strThisTimeGetSpace = FileSizeFormatter.formatSize(completeSpace);
        tvDialogTitle.setText(activity.getString(R.string.facebook_text_this_time_acquire_space, strThisTimeGetSpace));

        TextView goldMedalSpaceTextView = (TextView) mainView.findViewById(R.id.tv_gold_medal_content);
        goldMedalSpaceTextView.setText("+" + strThisTimeGetSpace);
        // Zero or negative means nothing more to earn, so the description is removed from layout
        // with GONE rather than left blank.
        if (moreFreeSpace <= 0) {
            tvDialogDesc.setVisibility(View.GONE);
        } else {
            String strDesc = activity.getString(R.string.facebook_text_finish_other_task_can_acquire_space,
                    FileSizeFormatter.formatSize(moreFreeSpace));
            tvDialogDesc.setText(strDesc);
        }
        return dialog;
    }

    /**
     * Three buttons share one listener that dispatches on view id: left reports cancel, right
     * reports confirm, and close goes through onDialogResult with the close button's view id as
     * the result code, all under id 1044. None of them dismisses the dialog here;
     * setViewWithPadding places the view inside the builder's frame.
     */
    private Dialog createMissionWelcomeDialog(Bundle args, final FragmentActivity activity) {
        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_mission_welcome, null);
        AlertDialog2 dialog = new AliDialogBuilder(activity).setViewWithPadding(mainView).create();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_mission_dialog_left:
                    ((FragmentCallback) activity).onDialogCancel(1044, null);
                    break;
                case R.id.btn_mission_dialog_right:
                    ((FragmentCallback) activity).onDialogConfirm(1044, null);
                    break;
                case R.id.btn_mission_dialog_close:
                    ((FragmentCallback) activity).onDialogResult(1044, R.id.btn_mission_dialog_close, null);
                    break;
                default:
                    break;
                }
            }
        };

        mainView.findViewById(R.id.btn_mission_dialog_close).setOnClickListener(listener);
        mainView.findViewById(R.id.btn_mission_dialog_left).setOnClickListener(listener);
        mainView.findViewById(R.id.btn_mission_dialog_right).setOnClickListener(listener);

        TextView tvMsgText = (TextView) mainView.findViewById(R.id.tv_misstion_dialog_msg_text);
        // The same literal is passed as the format argument and as the text given to setColorSpan
        // together with the mission colour, so both uses have to be changed together.
        String msg = activity.getString(R.string.facebook_text_finish_task_can_acquire_space, "9GB");
        CharSequence coloredMsg = SpanUtils.setColorSpan(msg, "9GB", activity.getResources().getColor(R.color.mission_activity_bule));
        tvMsgText.setText(coloredMsg);
        return dialog;
    }

    /**
     * OK reports confirm. A back press calls the fragment's dismiss(), since the listener itself
     * has no such method, and is consumed without any callback to the activity.
     */
    private Dialog createCmBackupUnavailableDialog(final int id, final FragmentActivity activity) {
        return new AliDialogBuilder(activity)
                .setTitle(R.string.dialog_cm_bakcup_unavailable_title)
                .setMessage(R.string.dialog_cm_bakcup_unavailable_message)
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                dismiss();
                                return true;
                            }
                        }
                        return false;
                    }
                }).create();
    }

    private Dialog createLargeDataDialog(final int id, final FragmentActivity activity, final Bundle bundle) {

        // backupOrRestory defaults to true, so a missing key shows the backup wording; false
        // switches both title and content to the restore resources. backupSize is formatted and
        // placed into the content string.
        long backupSize = bundle.getLong("backupSize");
        boolean isBackup = bundle.getBoolean("backupOrRestory", true);
        int titleId = R.string.large_data_backup_dialog_title;
        int contentId = R.string.large_data_backup_dialog_content;
        if (!isBackup) {
            titleId = R.string.large_data_restore_dialog_title;
            contentId = R.string.large_data_restore_dialog_content;
        }
        String sizeText = FileSizeFormatter.formatSize(backupSize);
        String contentText = getString(contentId, sizeText);

        // Touching outside closes the dialog with no callback shown. Both buttons return the
        // incoming bundle itself, so the activity receives backupSize and the flag it passed; the
        // button labels are shared with the network-change dialog.
        return new AliDialogBuilder(activity).setTitle(titleId).setMessage(contentText)
                .setCanceledOnTouchOutside(true).setPositiveButton(getString(R.string.network_change_dialog_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, bundle);
                    }
                }).setNegativeButton(getString(R.string.network_change_dialog_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogCancel(id, bundle);
                    }
                }).create();

    }

    private Dialog createNetworkChangeDialog(final int id, final FragmentActivity activity, Bundle args) {
        // Title and content are chosen the same way as in createLargeDataDialog, but the buttons
        // report with a null Bundle and the back key reports cancel.
        long backupSize = args.getLong("backupSize");
        boolean isBackup = args.getBoolean("backupOrRestory", true);
        int titleId = R.string.network_change_dialog_backup_title;
        int contentId = R.string.network_change_dialog_backup_content;
        if (!isBackup) {
            titleId = R.string.network_change_dialog_restore_title;
            contentId = R.string.network_change_dialog_restore_content;
        }

        String sizeText = FileSizeFormatter.formatSize(backupSize);
        String contentText = getString(contentId, sizeText);

        return new AliDialogBuilder(activity).setTitle(titleId).setMessage(contentText)
                .setCanceledOnTouchOutside(true).setPositiveButton(getString(R.string.network_change_dialog_positive_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                }).setNegativeButton(getString(R.string.network_change_dialog_negative_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogCancel(id, null);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // Unlike the other handlers this one acts on ACTION_UP, so cancel
                            // fires when the key is released; the down event returns false and
                            // reaches the dialog's normal handling first.
                            if (event.getAction() == KeyEvent.ACTION_UP) {
                                ((FragmentCallback) activity).onDialogCancel(id, null);
                                return true;
                            }
                        }
                        return false;
                    }
                }).create();
    }

    private Dialog createExpandBestDialog(final int id, final FragmentActivity activity) {
        // A single button that reports confirm; the back press is treated exactly like that button
        // and then consumed, so each exit path wired here confirms.
        return new AliDialogBuilder(activity).setMessage(R.string.str_you_expand_best)
                .setPositiveButton(R.string.async_alerm_dlg_positive_btn, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                            ((FragmentCallback) activity).onDialogConfirm(id, null);
                            return true;
                        }
                        return false;
                    }
                }).create();
    }

    private Dialog createClearCacheDialog(final int id, final FragmentActivity activity) {
        String size = null;
        // Reads the arguments again instead of taking them as a parameter; a missing cacheSize is
        // formatted as an empty string so the placeholder never receives null.
        Bundle args = getArguments();
        if (args != null) {
            size = args.getString("cacheSize");
        }

        String message = getString(R.string.settings_clear_cache_dialog_content, size != null ? size : "");

        return new AliDialogBuilder(activity).setTitle(R.string.settings_clear_cache_dialog_title)
                .setMessage(message).setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogCancel(id, null);
                    }
                }).create();
    }

    /**
     * Static, so it works only from its parameters. It turns the grid-item layout into a card:
     * transparent background, side and bottom padding, the simple centre block shown, the list
     * block and both sub-info lines hidden, and the close button shown. The bottom button always
     * gets the same auto-backup label whatever title is passed. Close reports cancel and the
     * bottom button reports confirm; neither dismisses the dialog.
     */
    private static Dialog createOperateDoneDialog(final int id, final FragmentActivity activity, final int icon, final String title,
            final String info) {
        View view = LayoutInflater.from(activity).inflate(R.layout.operate_done_grid_item, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        Resources resources = activity.getResources();
        // 6 dp and 10 dp are converted to pixels with the screen density and truncated by the int
        // cast; at density 2.0 they become 12 and 20 px, at 1.5 they become 9 and 15 px.
        int mLeftRightPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, resources.getDisplayMetrics());
        int mBottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, resources.getDisplayMetrics());

        view.setPadding(mLeftRightPadding, 0, mLeftRightPadding, mBottomPadding);

        Button btn = (Button) view.findViewById(R.id.item_bottom_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setText(R.string.done_btn_turn_on_auto_backup);

        view.findViewById(R.id.ll_bottom_center_simple).setVisibility(View.VISIBLE);

        View bottomRestoreList = view.findViewById(R.id.ll_bottom_center_list);
        bottomRestoreList.setVisibility(View.GONE);

        ImageView bottomIcon = (ImageView) view.findViewById(R.id.img_icon);
        bottomIcon.setImageResource(icon);
        TextView bottomTitle = (TextView) view.findViewById(R.id.tv_bottom_title);
        bottomTitle.setText(title);
        TextView bottomInfo = (TextView) view.findViewById(R.id.tv_info_main);
        bottomInfo.setText(info);
        view.findViewById(R.id.tv_info_sub1).setVisibility(View.GONE);
        view.findViewById(R.id.tv_info_sub2).setVisibility(View.GONE);
        view.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);

        OnClickListener listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both views share this listener, so it compares view ids; a click from any other
                // view does nothing.
                if (v.getId() == R.id.btn_close) {
                    ((FragmentCallback) activity).onDialogCancel(id, null);
                } else if (v.getId() == R.id.item_bottom_btn) {
                    ((FragmentCallback) activity).onDialogConfirm(id, null);
                }
            }
        };

        view.findViewById(R.id.btn_close).setOnClickListener(listener);
        view.findViewById(R.id.item_bottom_btn).setOnClickListener(listener);

        // A raw Dialog with the ScheduleBackupDialog style, stretched to full width and placed at
        // the bottom of the screen.
        Dialog dialog = new Dialog(activity, R.style.ScheduleBackupDialog);
        dialog.setContentView(view);

        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        return dialog;
    }

    private Dialog createPictureSlimmingDialog(final int id, final FragmentActivity activity) {
        // Standard two-button dialog reporting confirm or cancel for the passed id.
        return new AliDialogBuilder(activity).setTitle(R.string.picture_slimming_dialog_title)
                .setMessage(R.string.picture_slimming_dialog_message)
                .setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogCancel(id, null);
                    }
                }).create();
    }

    /**
     * Only inflates the layout and fills the texts; case 1031 looks up the buttons and wires them.
     * defaultPictureSize goes through FileSizeFormatter into the content string.
     */
    private View createFullImageView(final FragmentActivity activity, final int id, long defaultPictureSize) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.cloud_full_image_dialog_layout, null);
        TextView dialogTitleText = (TextView) view.findViewById(R.id.dialog_title);
        TextView dialogContentText = (TextView) view.findViewById(R.id.dialog_content);
        String content = activity.getString(R.string.picture_preview_full_image_dialog_content,
                FileSizeFormatter.formatSize(defaultPictureSize));

        dialogTitleText.setText(R.string.picture_preview_full_image_dialog_title);
        dialogContentText.setText(content);

        return view;
    }

    /**
     * Chooses title, message, button label and which ViewStub to inflate by id. 1046 inflates the
     * gallery stub and uses a confirm button; 1047 and 1048 inflate the device stub and highlight
     * the gallery name inside the message in white on the main_bg colour, differing only in title
     * and message. Only the inflated stub adds content to the view; the other stays an empty
     * placeholder.
     */
    private View createSlimFinishView(final FragmentActivity activity, final int id) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.layout_slim_finish_moved_to_cmgallery, null);

        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView contentText = (TextView) view.findViewById(R.id.content);
        TextView okBtn = (TextView) view.findViewById(R.id.btn_ok);

        ViewStub stubDevice = (ViewStub) view.findViewById(R.id.stub_device);
        ViewStub stubGallery = (ViewStub) view.findViewById(R.id.stub_gallery);

        // Only called from the 1046 to 1048 case, so one branch always replaces these zeros before
        // they are used as resource ids below.
        int titleResId = 0;
        int btnResId = 0;

        if (id == 1046) {
            titleResId = R.string.picture_slimming_dialog_title;

            String message = activity.getString(R.string.picture_slimming_dialog_message_moved_to_cm_gallery);

            stubGallery.inflate();

            contentText.setText(message);

            btnResId = R.string.btn_confirm;

        } else if (id == 1047) {
            String cmGallery = activity.getString(R.string.picture_slimming_cm_gallery);
            // The gallery name string is inserted into the message and then passed again as the
            // text to highlight.
            String message = activity.getString(R.string.picture_slimming_dialog_message_saved_to_cm_gallery, cmGallery);

            SpannableString coloredMessage = SpanUtils.highlightText(message, cmGallery, android.graphics.Color.WHITE,
                    activity.getResources().getColor(R.color.main_bg), true);

            stubDevice.inflate();

            contentText.setText(coloredMessage);
            titleResId = R.string.picture_slimming_dialog_title_slimmed_position;
            btnResId = R.string.picture_slimming_btn_check_out;

        } else if (id == 1048) {
            String cmGallery = activity.getString(R.string.picture_slimming_cm_gallery);
            String message = activity.getString(R.string.picture_slimming_dialog_message_go_to_cm_gallery, cmGallery);

            SpannableString coloredMessage = SpanUtils.highlightText(message, cmGallery, android.graphics.Color.WHITE,
                    activity.getResources().getColor(R.color.main_bg), true);

            stubDevice.inflate();

            contentText.setText(coloredMessage);
            titleResId = R.string.picture_slimming_dialog_title_restore_position;
            btnResId = R.string.picture_slimming_btn_check_out;

        }

        titleText.setText(titleResId);
        okBtn.setText(btnResId);

        return view;
    }

    /**
     * Next confirms with a new Bundle holding accountName; close cancels with null. Each branch
     * dismisses the dialog itself, then reports a login click code, 30 for next and 29 for close.
     */
    private Dialog createGooglePlusDialog(final int id, final FragmentActivity activity, final String accountName) {

        // Created before the listener and held in a final local so the listener can dismiss it.
        final Dialog dialog = new Dialog(activity, R.style.ScheduleBackupDialog);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                case R.id.btn_google_plus:
                    Bundle data = new Bundle();
                    data.putString("accountName", accountName);
                    ((FragmentCallback) activity).onDialogConfirm(id, data);
                    dialog.dismiss();
                    LoginPageReporter.reportLoginClick(30);
                    break;

                case R.id.btn_close:
                    ((FragmentCallback) activity).onDialogCancel(id, null);
                    dialog.dismiss();
                    LoginPageReporter.reportLoginClick(29);
                    break;
                default:
                    break;
                }
            }
        };

        View mainView = LayoutInflater.from(activity).inflate(R.layout.dialog_google_plus_account_already_exit, null);

        ImageView btnClose = (ImageView) mainView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(listener);

        Button btnNext = (Button) mainView.findViewById(R.id.btn_google_plus);
        btnNext.setOnClickListener(listener);

        TextView tvAccountName = (TextView) mainView.findViewById(R.id.account_name);
        // If the layout has no account_name view the text is skipped; a null accountName is passed
        // to setText as it is.
        if (tvAccountName != null) {
            tvAccountName.setText(accountName);
        }

        dialog.setContentView(mainView);

        // Wraps its content horizontally and is centred, unlike the full-width dialogs built
        // elsewhere in this class.
        dialog.getWindow().getAttributes().width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setGravity(Gravity.CENTER);

        return dialog;

    }

    /**
     * Outside touch closes the dialog with no callback shown here. The back handler has no action
     * filter, so any back-key event reports neutral, dismisses the dialog and is consumed.
     */
    private Dialog createMusicVipDialog(final int id, final FragmentActivity activity, Bundle args) {
        return new AliDialogBuilder(activity).setTitle(R.string.music_update_to_vip_title)
                .setMessage(R.string.music_update_to_vip_content)
                .setCanceledOnTouchOutside(true).setPositiveButton(getString(R.string.detail_activity_upgrade_bottom_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogCancel(id, null);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ((FragmentCallback) activity).onDialogNeutral(id, null);
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                }).create();
    }
    
    private Dialog createRenewalVipDialog(final int id, final FragmentActivity activity, Bundle args) {
        // Same wiring as createMusicVipDialog, with the renewal title and message.
        return new AliDialogBuilder(activity).setTitle(R.string.notify_user_renewal_vip_title)
                .setMessage(R.string.notify_user_renewal_vip_content)
                .setCanceledOnTouchOutside(true).setPositiveButton(getString(R.string.detail_activity_upgrade_bottom_btn_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogConfirm(id, null);
                    }
                }).setNegativeButton(getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((FragmentCallback) activity).onDialogCancel(id, null);
                    }
                }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            ((FragmentCallback) activity).onDialogNeutral(id, null);
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                }).create();
    }


    /**
     * Overrides the base method to return only what setDialog stored; in this class that happens
     * for ids 1015, 1031 and 1046 to 1048, and since setDialog is public other code can store one
     * too.
     */
    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Returns 0 until setDialogId is called; in this class it is set together with the dialog in
     * the same cases.
     */
    public int getDialogId() {
        return dialogId;
    }

    public void setDialogId(int dialogId) {
        this.dialogId = dialogId;
    }
}
