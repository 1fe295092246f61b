/*
 * Builds one of many prompt dialogs, chosen by the integer "id" in the fragment's arguments. It
 * wires buttons and keys to small listener classes, most of which pass the user's answer to the
 * hosting activity through FragmentCallback (confirm, cancel, neutral or result) under that same
 * id. newInstance creates the fragment, and its arguments must hold "id" plus any id-specific keys
 * before the dialog is created. Most dialogs come from AliDialogBuilder; a few use custom layouts
 * on a plain Dialog, and several are handed to helper dialog classes. For ids 1015, 1031 and 1046
 * to 1048 the built dialog and its id are kept, so getDialog and getDialogId can return them until
 * clearDialog.
 */
package com.drarivik.kbackup.tasklist;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.account.model.AccountInfo;
import com.drarivik.account.utils.AccountUtils;
import com.drarivik.kbackup.BmKInfoc.SpaceInsufficientStats;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.dialog.ChangeNicknameDialog;
import com.drarivik.kbackup.dialog.ChangePasswordDialog;
import com.drarivik.kbackup.dialog.DeleteErrorDialog;
import com.drarivik.kbackup.dialog.LoveDialog;
import com.drarivik.kbackup.dialog.PicSlimDialog;
import com.drarivik.kbackup.dialog.TimePickerDialog;
import com.drarivik.kbackup.ui.dialog.AliDialogBuilder;
import com.drarivik.kbackup.ui.widget.ParticularClickRegionButton;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.SpanUtils;

/**
 * Apart from mId and mDialog, it holds no per-dialog state; everything else is read from the
 * arguments on each onCreateDialog call.
 */
public final class BackupPromptDialogFragment extends SafeDialogFragment {

    /**
     * Stays 0 unless onCreateDialog builds 1015, 1031 or one of 1046 to 1048.
     */
    private int mId = 0;
    /**
     * Set only by those same ids, and returned by the getDialog override.
     */
    private Dialog mDialog;

    /**
     * Static and synchronized, so concurrent calls are serialized on the class. The manager goes
     * to setManager, and the arguments still have to be set before the dialog is created.
     */
    public static synchronized BackupPromptDialogFragment newInstance(
            FragmentManager manager) {
        BackupPromptDialogFragment backupPromptDialogFragment = new BackupPromptDialogFragment();
        backupPromptDialogFragment.setManager(manager);
        return backupPromptDialogFragment;
    }

    /**
     * Reads the id and switches on it. Each case builds the dialog and its listeners, which
     * capture the activity and id and report back later. An id that matches no case leaves dialog
     * null, and null is returned.
     */
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        Bundle bundle = getArguments();
        // getArguments must not be null here, because getInt is called on it before any of the
        // null checks further down.
        int id = bundle.getInt("id");
        // The listeners cast this activity to FragmentCallback only when they fire, so a host that
        // does not implement it fails at click time, not here.
        final FragmentActivity activity = getActivity();
        switch (id) {
            case 1039: {

                // backupSize defaults to 0 and the flag to true when the keys are absent. True
                // picks the backup title and content, false the restore ones.
                final long backupSize = bundle.getLong("backupSize");
                final boolean backupOrRestory = bundle.getBoolean(
                        "backupOrRestory", true);
                final int networkChindId = backupOrRestory ? R.string.network_change_dialog_backup_title
                        : R.string.network_change_dialog_restore_title;

                final int networkTextId = backupOrRestory ? R.string.network_change_dialog_backup_content
                        : R.string.network_change_dialog_restore_content;

                final String newSizeStr = SizeFormatter
                        .formatSizeWithPattern(backupSize, "#0.0");

                // The formatted size fills the placeholder in the chosen content string.
                final String newContent = getString(networkTextId, newSizeStr);
                // The positive button reports a confirm and the negative a cancel. Releasing the
                // back key reports a cancel through NetworkChangeKeyListener.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(networkChindId)
                        .setMessage(newContent)
                        .setForceInverseBackground()
                        .setPositiveButton(getString(R.string.network_change_dialog_positive_btn),
                                new NetworkChangeOkClickListener(this, activity,
                                        id))
                        .setNegativeButton(getString(R.string.network_change_dialog_negative_btn),
                                new NetworkChangeCancelClickListener(this, activity,
                                        id))
                        .setOnKeyListener(new NetworkChangeKeyListener(this, activity, id))
                        .create();

                break;
            }
            case 1040: {
                // Uses the same keys and defaults as 1039, but the button listeners receive the
                // whole arguments bundle, so the activity gets backupSize and the flag back. No
                // key listener is set.
                final long size = bundle.getLong("backupSize");
                final boolean backupOrRestory2 = bundle.getBoolean(
                        "backupOrRestory", true);
                final int changeId = backupOrRestory2 ? R.string.large_data_backup_dialog_title
                        : R.string.large_data_restore_dialog_title;

                final int textId = backupOrRestory2 ? R.string.large_data_backup_dialog_content
                        : R.string.large_data_restore_dialog_content;

                final String sizeStr = SizeFormatter.formatSizeWithPattern(
                        size, "#0.0");

                final String publicContent = getString(textId, sizeStr);
                dialog = new AliDialogBuilder(activity).setTitle(changeId)
                        .setMessage(publicContent).setForceInverseBackground()
                        .setPositiveButton(getString(R.string.network_change_dialog_positive_btn),
                                new LargeDataOkClickListener(this, activity, id, bundle))
                        .setNegativeButton(getString(R.string.network_change_dialog_negative_btn),
                                new LargeDataCancelClickListener(this, activity, id, bundle))
                        .create();
                break;
            }

            case 1037: {
                // isBackup defaults to false, which gives the restore wording.
                final boolean isBackup = bundle != null ? bundle.getBoolean("isBackup", false) : false;
                String content = isBackup ? getString(R.string.async_alerm_dlg_msg_backup)
                        : getString(R.string.async_alerm_dlg_msg_restore);
                // The backup or restore phrase is nested into the outer message string through its
                // format placeholder.
                String message = getString(R.string.async_alerm_dlg_msg, content);

                // AsyncAlarmKeyListener consumes a back key-down without any callback.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.async_alerm_dlg_title)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.async_alerm_dlg_positive_btn),
                                new AsyncAlarmPositiveClickListener(this, activity,
                                        id))
                        .setNegativeButton(getString(R.string.async_alerm_dlg_negative_btn),
                                new AsyncAlarmNegativeClickListener(this, activity,
                                        id))
                        .setOnKeyListener(new AsyncAlarmKeyListener(this)).create();
                break;
            }
            case 1038:
                // A single-button dialog; both that button and a back key-down report a confirm.
                dialog = new AliDialogBuilder(activity).setMessage(R.string.str_you_expand_best)
                        .setPositiveButton(R.string.async_alerm_dlg_positive_btn,
                                new AsyncAlarmPositiveTwoClickListener(this, activity,
                                        id))
                        .setOnKeyListener(new AsyncAlarmBackKeyListener(this, activity, id)).create();
                break;
            case 1036: {
                // The two done dialogs differ only in title and message; createDoneDialog builds
                // the same bottom-anchored layout and listener for both.
                String title = getString(R.string.async_warnning_quick_backup_title);
                String message = getString(R.string.async_warnning_quick_backup_msg);
                dialog = createDoneDialog(id, activity, title, message);
                break;
            }
            case 1035: {
                // Title and message for the 1035 variant; layout and listeners come from
                // createDoneDialog, as for 1036.
                String title = getString(R.string.done_advise_auto_bakcup_title);
                String message = getString(R.string.done_advise_auto_bakcup_detail);
                dialog = createDoneDialog(id, activity, title, message);
                break;
            }
            case 1034: {
                // itemId defaults to 0 whether the arguments or the key is missing.
                int itemId = 0;
                if (bundle != null) {
                    itemId = bundle.getInt("itemId", 0);
                }
                // Because the bundle is fresh, the 1034 listeners get only itemId, not the rest of
                // the arguments.
                Bundle exBundle = new Bundle();
                exBundle.putInt("itemId", itemId);
                String name = null;
                // Any exception in the lookup, including a missing entry for itemId, is swallowed
                // and leaves name null.
                try {
                    name = KBackupApplication.mContext
                            .getString(BackupTypes.typeNameResources.get(itemId));
                } catch (Exception e) {
                }
                // String concatenation turns a null name into the text null; otherwise the type
                // name fills the placeholder.
                String message = getString(R.string.backup_alerm_dlg_delete_msg, name + "");
                // The positive button, labelled no-backup, reports a confirm, and the negative
                // button, labelled backup, reports a cancel. Both carry exBundle.
                dialog = new AliDialogBuilder(activity)
                        .setMessage(message)
                        .setPositiveButton(getString(R.string.backup_alerm_dlg_btn_nobackup),
                                new BackupAlarmNoBackupClickListener(this, activity, id,
                                        exBundle))
                        .setNegativeButton(getString(R.string.backup_alerm_dlg_btn_backup),
                                new BackupAlarmBackupClickListener(this, activity, id,
                                        exBundle)).create();
                break;
            }
            case 1011:
                // The OK button has a null listener, so this dialog never calls back to the
                // activity.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(getString(R.string.activity_title_feedback))
                        .setMessage(getString(R.string.feedback_no_content))
                        .setPositiveButton(getString(R.string.btn_ok), null)
                        .create();
                break;
            // The title is set at text size 14 only when the language starts with the Chinese
            // code.
            case 1015: {
                // This string is read through the application context held by KBackupApplication,
                // not through the fragment.
                String titleStr = KBackupApplication.mContext.getString(R.string.del_cloud_notice_title);
                SpannableString spannableString = new SpannableString(titleStr);
                if (AccountUtils.getLanguage().startsWith(AccountInfo.LANGUAGE_CODE_2)) {
                    spannableString = SpanUtils.applyLargeSize(
                            new SpannableString(titleStr),
                            titleStr);
                }
                // Cancel reports a cancel and manage-delete reports a confirm. No key listener is
                // set.
                dialog = new AliDialogBuilder(activity).setTitle(spannableString)
                        .setMessage(R.string.del_cloud_warning_content)
                        .setInverseBackground()
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new DeleteCloudCancelClickListener(this, activity, id))
                        .setPositiveButton(getString(R.string.btn_manage_delete),
                                new DeleteCloudManageClickListener(this, activity, id))
                        .create();
                // Storing the dialog and id lets getDialog and getDialogId expose this dialog to
                // callers.
                mDialog = dialog;
                mId = 1015;
                break;
            }
            case 1023: {
                // isBackup defaults to false here, which gives the restore title and content.
                boolean backOrRestory = false;
                if (bundle != null) {
                    backOrRestory = bundle.getBoolean("isBackup");
                }
                int titleId = backOrRestory ? R.string.background_backup_notice_title
                        : R.string.background_restore_notice_title;

                // No key listener is set. The no button reports a cancel and the switch button a
                // confirm.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(titleId)
                        .setMessage(backOrRestory ? R.string.background_backup_notice_content
                                : R.string.background_restore_notice_content)
                        .setNegativeButton(R.string.background_notice_no,
                                new BackgroundNoticeNoClickListener(this, activity, id))
                        .setPositiveButton(getString(R.string.background_alert_switch),
                                new BackgroundSwitchClickListener(this, activity, id))
                        .create();
                break;
            }
            case 1022: {
                // Same isBackup default of false as 1023, but here the back key goes to
                // RepeatBackKeyListener, which reports neutral and still lets the dialog handle
                // the key.
                boolean isBack = false;
                if (bundle != null) {
                    isBack = bundle.getBoolean("isBackup");
                }
                int titleId2 = isBack ? R.string.background_backup_notice_title
                        : R.string.background_restore_notice_title;
                dialog = new AliDialogBuilder(activity)
                        .setTitle(titleId2)
                        .setMessage(isBack ? R.string.background_backup_alert_content
                                : R.string.background_restore_alert_content)
                        .setNegativeButton(R.string.btn_no,
                                new BackgroundBackupNoClickListener(this, activity, id))
                        .setPositiveButton(getString(R.string.btn_yes),
                                new SmsChangeYesClickListener(this, activity, id))
                        .setOnKeyListener(new RepeatBackKeyListener(this, activity, id))
                        .create();
                break;
            }
            case 1014: {
                // A false or missing isBackup selects the restore title and message.
                boolean backupOrRestore = false;
                if (bundle != null) {
                    backupOrRestore = bundle.getBoolean("isBackup");
                }

                // The cancel button's EmptyClickListener makes no callback; the confirm button
                // reports a confirm.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(backupOrRestore ? R.string.exit_backup_alert_title : R.string.exit_restore_alert_title)
                        .setMessage(backupOrRestore ? R.string.str_msg_exit_confirm_backup
                                : R.string.str_msg_exit_confirm_restore)
                        .setNegativeButton(R.string.btn_cancel, new EmptyClickListener(this))
                        .setPositiveButton(getString(R.string.btn_confirm),
                                new LargeDataBackupOkClickListener(this, activity, id))
                        .create();
                break;
            }
            case 1012:
                // A back key-down reports a confirm and is consumed, matching the single button.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.title_change_sms)
                        .setMessage(R.string.content_change_sms)
                        .setPositiveButton(getString(R.string.btn_iknow),
                                new SmsChangeOkClickListener(this, activity, id))
                        .setOnKeyListener(new SmsChangeKeyListener(this, activity, id))
                        .create();
                break;
            case 1013:
                // BackgroundNoticeKeyListener reports a confirm on a back key-down and then
                // dismisses the fragment.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.title_reset_default_sms)
                        .setMessage(R.string.content_reset_default_sms)
                        .setPositiveButton(getString(R.string.btn_iknow),
                                new SmsResetOkClickListener(this, activity, id))
                        .setOnKeyListener(new BackgroundNoticeKeyListener(this, activity, id))
                        .create();
                break;
            case 1051:
                // Uses the same title as 1013 with a different message. PictureSlimKeyListener
                // gives the same confirm-then-dismiss behaviour on the back key.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.title_reset_default_sms)
                        .setMessage(R.string.content_reset_default_sms_without_restore)
                        .setPositiveButton(getString(R.string.btn_iknow),
                                new SmsResetNoRestoreOkClickListener(this, activity, id))
                        .setOnKeyListener(new PictureSlimKeyListener(this, activity, id))
                        .create();
                break;
            case 1033:
                // LoveDialog builds this dialog from the fragment and its arguments; no listeners
                // are wired here.
                dialog = new LoveDialog().createDialog(this, getArguments());
                break;
            case 1016:
                dialog = new TimePickerDialog().createDialog(this);
                break;
            case 1029: {
                // maxSizeItemId defaults to 0 and is the only value handed to the 1029 listeners.
                int maxSizeItemId = 0;
                if (bundle != null) {
                    maxSizeItemId = bundle.getInt("maxSizeItemId", 0);
                }
                Bundle extraBundle = new Bundle();
                extraBundle.putInt("maxSizeItemId", maxSizeItemId);
                // The positive button reports a confirm plus stats action 2; the negative reports
                // a cancel plus action 3.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.alert_title_backup_space_unrich)
                        .setMessage(R.string.alert_info_backup_space_unrich)
                        .setPositiveButton(R.string.alert_btn_backup_space_unrich2,
                                new BackupSpaceRestoreClickListener(this, activity, id, extraBundle))
                        .setNegativeButton(R.string.alert_btn_backup_space_unrich1,
                                new BackupSpaceBackupClickListener(this, activity, id, extraBundle))
                        .create();
                // Action 1 is recorded every time this case runs, so each re-creation of the
                // dialog counts again.
                SpaceInsufficientStats.reportAction((byte) 1);
                break;
            }
            case 1017:
                dialog = new DeleteErrorDialog().createDialog(this, bundle);
                break;
            case 1042:
                dialog = new PicSlimDialog().createDialog(this, bundle);
                break;
            case 1027:
                // A back key-down is consumed without any callback; OK reports a confirm.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.service_exception_title)
                        .setMessage(R.string.service_exception_notice)
                        .setPositiveButton(getString(R.string.btn_ok),
                                new ServiceExceptionOkClickListener(this, activity, id))
                        .setOnKeyListener(new ServiceExceptionKeyListener(this))
                        .create();
                break;
            case 1028: {
                // There is no null check on the arguments here, and a missing key gives 0 for the
                // count in the message.
                int contactCount = bundle.getInt("contactCount");
                // RestoreGuideKeyListener swallows a back key-down. The start button reports a
                // confirm and cancel reports a cancel.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.restore_guide_title)
                        .setMessage(getString(R.string.restore_guide_device_empty,
                                        contactCount))
                        .setPositiveButton(getString(R.string.btn_to_restore),
                                new RestoreGuideStartClickListener(this, activity, id))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new RestoreGuideCancelClickListener(this, activity, id))
                        .setOnKeyListener(new RestoreGuideKeyListener(this))
                        .create();
                break;
            }
            case 1020:
                dialog = new ChangeNicknameDialog().createDialog(this, bundle);
                break;
            case 1021:
                dialog = new ChangePasswordDialog().createDialog(this);
                break;
            case 1030:
                // OK reports a confirm and cancel reports a cancel; no key listener is set.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.picture_slimming_dialog_title)
                        .setMessage(R.string.picture_slimming_dialog_message)
                        .setPositiveButton(getString(R.string.btn_ok),
                                new PictureSlimOkClickListener(this, activity, id))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new PictureSlimCancelClickListener(this, activity, id))
                        .create();
                break;
            case 1031: {
                // The size defaults to 0 when the arguments or the key are missing, and it is
                // formatted into the content string.
                long pictureSize = bundle != null ? bundle.getLong("extra_picture_size", 0L) : 0L;
                // The layout must contain the title, the content and both
                // ParticularClickRegionButton views, or the casts or setText calls fail.
                View view = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.cloud_full_image_dialog_layout, null);
                TextView titleView = (TextView) view.findViewById(R.id.dialog_title);
                TextView contentView = (TextView) view.findViewById(R.id.dialog_content);
                String fullImageContent = activity.getString(R.string.picture_preview_full_image_dialog_content,
                        SizeFormatter.formatSizeWithPattern(pictureSize, "#0.0"));
                titleView.setText(R.string.picture_preview_full_image_dialog_title);
                contentView.setText(fullImageContent);
                ParticularClickRegionButton cancelButton = (ParticularClickRegionButton) view
                        .findViewById(R.id.cloud_bottom_button_cancel);
                ParticularClickRegionButton okButton = (ParticularClickRegionButton) view
                        .findViewById(R.id.cloud_bottom_button_ok);
                // setViewNoPadding places the custom view. The buttons are plain views, so their
                // listeners also receive the dialog in order to dismiss it.
                dialog = new AliDialogBuilder(activity).setViewNoPadding(view).create();
                // Kept for getDialog and getDialogId, as with 1015.
                mDialog = dialog;
                mId = 1031;
                // Cancel reports cancel and OK reports confirm.
                cancelButton.setOnClickListener(new FullImageCancelClickListener(this, activity, id, dialog));
                okButton.setOnClickListener(new FullImageOkClickListener(this, activity, id, dialog));
                break;
            }
            case 1032: {
                // A null cacheSize, from missing arguments or a missing key, becomes an empty
                // string in the message.
                String cacheSize = null;
                if (bundle != null) {
                    cacheSize = bundle.getString("cacheSize");
                }
                String content = getString(R.string.settings_clear_cache_dialog_content,
                        cacheSize == null ? "" : cacheSize);
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.settings_clear_cache_dialog_title)
                        .setMessage(content)
                        .setPositiveButton(getString(R.string.btn_ok),
                                new ClearCacheOkClickListener(this, activity, id))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new ClearCacheCancelClickListener(this, activity, id))
                        .create();
                break;
            }
            case 1049:
                // VipUpgradeKeyListener reports neutral and dismisses on the back key; the buttons
                // report a confirm and a cancel.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.music_update_to_vip_title)
                        .setMessage(R.string.music_update_to_vip_content)
                        .setForceInverseBackground()
                        .setPositiveButton(getString(R.string.detail_activity_upgrade_bottom_btn_text),
                                new VipUpgradeOkClickListener(this, activity, id))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new VipUpgradeCancelClickListener(this, activity, id))
                        .setOnKeyListener(new VipUpgradeKeyListener(this, activity, id))
                        .create();
                break;
            case 1050:
                // Same shape as 1049 with renewal text, using the VipRenewal listeners.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.notify_user_renewal_vip_title)
                        .setMessage(R.string.notify_user_renewal_vip_content)
                        .setForceInverseBackground()
                        .setPositiveButton(getString(R.string.detail_activity_upgrade_bottom_btn_text),
                                new VipRenewalOkClickListener(this, activity, id))
                        .setNegativeButton(getString(R.string.btn_cancel),
                                new VipRenewalCancelClickListener(this, activity, id))
                        .setOnKeyListener(new VipRenewalKeyListener(this, activity, id))
                        .create();
                break;
            case 1041:
                // A back key-down dismisses the fragment directly with no callback; OK reports a
                // confirm.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.dialog_cm_bakcup_unavailable_title)
                        .setMessage(R.string.dialog_cm_bakcup_unavailable_message)
                        .setPositiveButton(getString(R.string.btn_ok),
                                new CmBackupUnavailableOkClickListener(this, activity, id))
                        .setOnKeyListener(new MissionDismissKeyListener(this))
                        .create();
                break;
            case 1043: {
                // accountName stays null when it is absent. It is shown in the dialog and returned
                // in the confirm bundle.
                String accountName = null;
                if (bundle != null) {
                    accountName = bundle.getString("accountName");
                }
                // A plain Dialog styled with ScheduleBackupDialog, so there are no builder buttons
                // and clicks come from the layout's views.
                dialog = new Dialog(activity, R.style.ScheduleBackupDialog);
                // One listener serves both the close image and the Google Plus button and tells
                // them apart by view id.
                GooglePlusAccountClickListener listener = new GooglePlusAccountClickListener(this, activity, id, dialog, accountName);
                View view = LayoutInflater.from(activity).inflate(R.layout.dialog_google_plus_account_already_exit, null);
                ((ImageView)(view.findViewById(R.id.btn_close))).setOnClickListener(listener);
                ((Button)(view.findViewById(R.id.btn_google_plus))).setOnClickListener(listener);
                TextView accountTextView = (TextView) view.findViewById(R.id.account_name);
                // Without an account_name view in the layout, the name is simply not shown.
                if (accountTextView != null) {
                	accountTextView.setText(accountName);
                }
                dialog.setContentView(view);
                // The width wraps its content and the window is centered.
                dialog.getWindow().getAttributes().width = LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setGravity(Gravity.CENTER);
                break;
            }
            case 1044: {
                LayoutInflater inflater = LayoutInflater.from(activity);
                // A custom layout inside an AliDialogBuilder dialog. Its three views share one
                // listener that reports under the fixed id 1044.
                View view = inflater.inflate(R.layout.dialog_mission_welcome, null);
                dialog = new AliDialogBuilder(activity).setView(view).create();
                MissionWelcomeClickListener listener = new MissionWelcomeClickListener(this, activity);
                view.findViewById(R.id.btn_mission_dialog_close).setOnClickListener(listener);
                ((Button)view.findViewById(R.id.btn_mission_dialog_left)).setOnClickListener(listener);
                ((Button)view.findViewById(R.id.btn_mission_dialog_right)).setOnClickListener(listener);
                TextView textView = (TextView) view.findViewById(R.id.tv_misstion_dialog_msg_text);
                // The literal 9GB fills the string's placeholder, and the same literal is coloured
                // with mission_activity_bule.
                textView.setText(SpanUtils.setColorSpan(activity.getString(R.string.facebook_text_finish_task_can_acquire_space, "9GB"),
                        "9GB",activity.getResources().getColor(R.color.mission_activity_bule)));
                break;
            }
            case 1045: {
                // Both values default to 0 when missing. completeSpace feeds the title and the
                // badge; remainingSpace feeds the optional description.
                long completeSpace = bundle.getLong("bundle_key_complete_space");
                long remainingSpace = bundle.getLong("bundle_key_more_free_space");

                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.dialog_mission_finish, null);

                // A full-width, centered plain Dialog with the same style as 1043.
                dialog = new Dialog(activity, R.style.ScheduleBackupDialog);
                dialog.setContentView(view);
                dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
                dialog.getWindow().setGravity(Gravity.CENTER);

                // Only the OK view gets a listener, and it reports a cancel under id 1045.
                MissionFinishOkClickListener listener = new MissionFinishOkClickListener(this, activity);
                view.findViewById(R.id.btn_mission_dialog_ok).setOnClickListener(listener);
                TextView tvDescription = (TextView) view
                        .findViewById(R.id.tv_dialog_content);
                TextView tvTotal = (TextView) view
                        .findViewById(R.id.tv_dialog_title);
                String totalStr = SizeFormatter
                        .formatMegabytes(completeSpace);
                tvTotal.setText(activity.getString(
                        R.string.facebook_text_this_time_acquire_space, totalStr));

                TextView tvGoldMedalContent = (TextView) view
                        .findViewById(R.id.tv_gold_medal_content);
                // The badge shows the same formatted total with a leading plus sign.
                tvGoldMedalContent.setText("+" + totalStr);
                // A remainingSpace of 0 or less hides the description; for example, 0 hides it,
                // while a positive value is formatted into it.
                if (remainingSpace <= 0) {
                    tvDescription.setVisibility(View.GONE);
                } else {
                    tvDescription.setText(activity.getString(
                            R.string.facebook_text_finish_other_task_can_acquire_space,
                            SizeFormatter.formatMegabytes(remainingSpace)));
                }
                break;
            }
            case 1046:
            case 1047:
            case 1048: {
                // The three slimming results share one layout. They differ in message, in which
                // ViewStub is inflated, in the title and in the OK label.
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.layout_slim_finish_moved_to_cmgallery, null);

                TextView title = (TextView) view.findViewById(R.id.title);
                TextView content = (TextView) view.findViewById(R.id.content);
                TextView btnOk = (TextView) view.findViewById(R.id.btn_ok);

                ViewStub galleryViewStub = (ViewStub) view.findViewById(R.id.stub_gallery);
                ViewStub deviceViewStub = (ViewStub) view.findViewById(R.id.stub_device);

                // The zero defaults are always replaced, because the id here always matches one of
                // the three branches.
                int titleId = 0;
                int btnOkTextId = 0;
                String tempContent = "";
                // 1046 inflates the gallery stub and uses a plain message with a confirm label.
                if (id == 1046) {
                    tempContent = activity.getString(R.string.picture_slimming_dialog_message_moved_to_cm_gallery);
                    galleryViewStub.inflate();
                    content.setText(tempContent);

                    titleId = R.string.picture_slimming_dialog_title;
                    btnOkTextId = R.string.btn_confirm;
                } else if (id == 1047) {
                    String cmGallery = activity.getString(R.string.picture_slimming_cm_gallery);
                    SpannableString sp = SpanUtils.highlightText(activity.getString(R.string.picture_slimming_dialog_message_saved_to_cm_gallery, cmGallery),
                            cmGallery, Color.WHITE, activity.getResources().getColor(R.color.main_bg), true);
                    deviceViewStub.inflate();
                    content.setText(sp);

                    titleId = R.string.picture_slimming_dialog_title_slimmed_position;
                    btnOkTextId = R.string.picture_slimming_btn_check_out;
                } else if (id == 1048) {
                    String cmGallery = activity.getString(R.string.picture_slimming_cm_gallery);
                    SpannableString sp = SpanUtils.highlightText(activity.getString(R.string.picture_slimming_dialog_message_go_to_cm_gallery, cmGallery),
                            cmGallery, Color.WHITE, activity.getResources().getColor(R.color.main_bg), true);
                    deviceViewStub.inflate();
                    content.setText(sp);

                    titleId = R.string.picture_slimming_dialog_title_restore_position;
                    btnOkTextId = R.string.picture_slimming_btn_check_out;
                }

                title.setText(titleId);
                btnOk.setText(btnOkTextId);

                // btnOk2 looks up the same btn_ok view as btnOk; btnOk received the label, and
                // this reference receives the click listener.
                View cancel = view.findViewById(R.id.btn_cancel);
                View btnOk2 = view.findViewById(R.id.btn_ok);
                dialog = new Dialog(activity, R.style.AliDialog);
                dialog.setContentView(view);
                // Being non-cancelable, the dialog is not closed by the default back press.
                // SlimDialogKeyListener reports a cancel flagged as coming from the back key
                // instead.
                dialog.setCancelable(false);
                // Stored for getDialog and getDialogId under whichever of the three ids built it.
                mDialog = dialog;
                mId = id;
                dialog.setOnKeyListener(new SlimDialogKeyListener(this, bundle, activity, id));
                // Both view listeners get the arguments bundle, and neither of them dismisses the
                // dialog.
                cancel.setOnClickListener(new SlimDialogCancelClickListener(this, activity, id, bundle));
                btnOk2.setOnClickListener(new SlimDialogOkClickListener(this, activity, id, bundle));
                break;
            }
            case 1052:
                // The cancel button and a back key-down both report a cancel, and the back
                // key-down is consumed; OK reports a confirm.
                dialog = new AliDialogBuilder(activity)
                        .setTitle(R.string.dialog_title_restore_storage_not_enough)
                        .setMessage(R.string.dialog_content_restore_storage_not_enough)
                        .setPositiveButton(R.string.dialog_button_ok_restore_storage_not_enough,
                                new StorageNotEnoughOkClickListener(this, activity, id))
                        .setNegativeButton(R.string.btn_cancel,
                                new StorageNotEnoughCancelClickListener(this, activity, id))
                        .setOnKeyListener(new StorageNotEnoughKeyListener(this, activity, id))
                        .create();
                break;
            // Unknown ids fall through here and null is returned.
            default:
                break;
        }
        return dialog;

    }

    /**
     * Static builder for done dialogs 1035 and 1036. The listener it creates holds only the
     * activity and the id.
     */
    private static Dialog createDoneDialog(final int id,
            final FragmentActivity activity, String title, String message) {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        final View view = inflater.inflate(R.layout.operate_done_grid_item, null);
        // Colour 0 is fully transparent in ARGB, so whatever is behind the item shows through.
        view.setBackgroundColor(0);
        // The dp values are converted to pixels with the display density and truncated by the int
        // cast. At density 2.0, 6dp gives 12px on each side and 10dp gives 20px of bottom padding.
        int horizontal = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 6f, activity
                        .getResources().getDisplayMetrics());
        view.setPadding(horizontal, 0,
                horizontal,
                (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 10f, activity
                                .getResources().getDisplayMetrics()));

        Button button = (Button) view
                .findViewById(R.id.item_bottom_btn);
        // The bottom button is shown with the turn-on-auto-backup label, and pressing it reports a
        // confirm.
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.done_btn_turn_on_auto_backup);

        // Switches the item to its simple centre block and hides the list block.
        view.findViewById(R.id.ll_bottom_center_simple).setVisibility(
                View.VISIBLE);
        view.findViewById(R.id.ll_bottom_center_list).setVisibility(
                View.GONE);

        ((ImageView) view.findViewById(R.id.img_icon))
                .setImageResource(R.drawable.icon_schedule_backup);
        ((TextView) view.findViewById(R.id.tv_bottom_title)).setText(title);
        ((TextView) view.findViewById(R.id.tv_info_main)).setText(message);
        // Only the main info line is used; both sub lines are hidden.
        view.findViewById(R.id.tv_info_sub1).setVisibility(View.GONE);
        view.findViewById(R.id.tv_info_sub2).setVisibility(View.GONE);

        // The close view is made visible and shares the listener with the bottom button; pressing
        // it reports a cancel.
        view.findViewById(R.id.btn_close).setVisibility(View.VISIBLE);
        ScheduleDoneClickListener scheduleDoneClickListener = new ScheduleDoneClickListener(
                activity, id);
        view.findViewById(R.id.btn_close).setOnClickListener(
                scheduleDoneClickListener);
        view.findViewById(R.id.item_bottom_btn).setOnClickListener(
                scheduleDoneClickListener);

        // A full-width window pinned to the bottom of the screen.
        final Dialog dialog = new Dialog(activity,
                R.style.ScheduleBackupDialog);
        dialog.setContentView(view);
        dialog.getWindow().getAttributes().width = LayoutParams.MATCH_PARENT;
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    /**
     * Returns 0 until one of the ids that store mId has been built. clearDialog does not reset it.
     */
    public final int getDialogId() {
        return mId;
    }

    /**
     * Overrides the fragment's own getDialog to return the stored reference. That reference is
     * null for ids that never store it and after clearDialog.
     */
    @Override
    public final Dialog getDialog() {
        return mDialog;
    }

    /**
     * Only drops the reference; the dialog itself is not dismissed here.
     */
    public final void clearDialog() {
        mDialog = null;
    }
}
