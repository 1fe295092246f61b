/*
 * Builds the result screen shown after a backup, restore or photo-slimming run as a stack of row
 * views handed to the BaseListView parent. Callers pass two RetryStats lists and a group error
 * code. The code treats the first list as succeeded entries, with error code 0, and the second as
 * failed entries tagged with the group error code. Each init method first works out a list mode
 * from which lists are non-empty and stores it in mCurListType, then inflates rows whose texts,
 * colors and icons depend on that mode. In full-success backup and full-success slim modes a
 * space-bar row is cached, and a Timer posts handler messages every 100 ms so setProcessBar can
 * fill the bar once it is laid out. In advise mode every item row has a checkbox that feeds the
 * listener and, later, helpSaveCheckState.
 */
package com.drarivik.kbackup.ui.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.R;
import com.drarivik.kbackup.define.BackupSwitches;
import com.drarivik.kbackup.define.BackupTypes;
import com.drarivik.kbackup.define.FlagNormalizer;
import com.drarivik.kbackup.engine.BackupEngineClient;
import com.drarivik.kbackup.model.RetryStats;
import com.drarivik.kbackup.net.UserInfo;
import com.drarivik.kbackup.ui.common.UiHelper;
import com.drarivik.kbackup.utils.PercentCalculator;
import com.drarivik.kbackup.utils.SizeFormatter;
import com.drarivik.kbackup.utils.SpanUtils;
import com.drarivik.kbackup.utils.StorageInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the mode and row data for one result screen. Every init path clears the space-bar cache
 * before adding rows, so polling only ever targets a bar row from the latest build.
 */
public class OperateDoneExpendableListView extends BaseListView {

    /**
     * Backup and restore modes stored in mCurListType. crateOneItemView uses the backup string set
     * only for the BACKUP values and the restore set for any other mode.
     */
    public static final int LIST_TYPE_BACKUP_ALL_DONE = 1;
    public static final int LIST_TYPE_BACKUP_PART_DONE = 2;
    public static final int LIST_TYPE_BACKUP_NO_DONE = 3;
    public static final int LIST_TYPE_RESTORE_ALL_DONE = 4;
    public static final int LIST_TYPE_RESTORE_PART_DONE = 5;
    public static final int LIST_TYPE_RESTORE_NO_DONE = 6;
    /**
     * Advise mode renders every row as a checkable item and never draws a group head.
     */
    public static final int LIST_TYPE_ADVISE = 7;

    /**
     * Slim modes are chosen by getSlimOperateDoneListType. Their rows are built by the createSlim
     * methods rather than crateOneItemView.
     */
    public static final int LIST_TYPE_SLIM_ALL_DONE = 8;
    public static final int LIST_TYPE_SLIM_PART_DONE = 9;
    public static final int LIST_TYPE_SLIM_NO_DONE = 10;

    /**
     * Rows in inflation order, each group head followed by its items. The backup/restore and
     * advise init methods rebuild it, helpSaveCheckState and isAnlyChecked read it, and the slim
     * path leaves it unchanged.
     */
    private List<GroupInfoBase> mGroupInfoList = null;
    /**
     * Must be set before any row is inflated, because crateOneItemView, addGroupHeadView,
     * addListView and setProcessBar all branch on it.
     */
    private int mCurListType;

    /**
     * Fallback divisor in bytes for getSlimablePhotosFromSize, used when the engine reports zero.
     */
    static private final int DEFAULT_IMAGE_FILE_SIZE = 3 * 1000 * 1000;

    public int getCurListType() {
        return mCurListType;
    }

    public OperateDoneExpendableListView(Context context) {
        super(context);
    }

    public OperateDoneExpendableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Told about checkbox changes in advise mode. It may stay null, in which case a change only
     * updates the row data.
     */
    OnMoreBackupItemsCheckedChangedListener mMoreBackupItemsCheckedChangedListener = null;

    /**
     * Row data is built first and the mode second, both before _initListView, because inflating a
     * row reads mCurListType.
     */
    public void initOperateDownListView(boolean isBackup, int groupErrCode,
            List<RetryStats> listW, List<RetryStats> listL) {
        mGroupInfoList = createOperateDoneListData(groupErrCode, listW, listL);
        mCurListType = getOperateDoneListType(isBackup, listW, listL);
        _initListView();
    }

    /**
     * Slim result path: the mode decides which of three fixed layouts is built, and only the first
     * entry of each list is read. The cache is cleared first so setProcessBar cannot draw into a
     * bar row left from an earlier build.
     */
    public void initOperateSlimListView(int reason, int groupErrCode,
            List<RetryStats> listW, List<RetryStats> listL) {
        mSpaceBarRootViewCache = null;
        mCurListType = LIST_TYPE_SLIM_ALL_DONE;
        mCurListType = getSlimOperateDoneListType(listW, listL);
        if (mCurListType == LIST_TYPE_SLIM_ALL_DONE) {
            createSlimAllView(listW);
        } else if (mCurListType == LIST_TYPE_SLIM_PART_DONE) {
            // Part mode is only reached when both lists are non-empty, so both first entries exist
            // here.
            createSlimPartView(groupErrCode, listW, listL);
        } else {
            // Covers SLIM_NO_DONE and receives the failed list.
            createSlimAllFailView(groupErrCode, listL);
        }
    }

    /**
     * Starts polling the space bar. After 100 ms, and then every 100 ms, the timer thread posts
     * message 19017 to mHandler, which runs setProcessBar on the handler's thread. The budget is
     * reset to 20 on every start. The post-decrement compares the old value, so the task stops
     * itself on the run that sees 0, which is the 21st post (about 2.1 seconds), unless the
     * handler stops it sooner.
     */
    void startSetProcessBar() {
        mRestryMax = 20;
        mTimer = new Timer();
        mProcessBarChecker = new TimerTask() {
            @Override
            public void run() {
                // The message is sent before the budget check, so even the final run triggers one
                // more setProcessBar.
                mHandler.sendEmptyMessage(19017);
                if ((mRestryMax--) <= 0) {
                    stopSetProcessBar();
                }
            }

        };
        mTimer.schedule(mProcessBarChecker, 100, 100);
    }

    /**
     * Both are nulled on stop so the next start creates fresh objects, since a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    Timer mTimer = null;
    TimerTask mProcessBarChecker = null;
    /**
     * Poll budget. The initial 50 is replaced with 20 by every startSetProcessBar.
     */
    int mRestryMax = 50;

    /**
     * Can be reached from the timer thread or from the handler. A second call finds both fields
     * null and does nothing.
     */
    void stopSetProcessBar() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }
        if (null != mProcessBarChecker) {
            mProcessBarChecker.cancel();
            mProcessBarChecker = null;
        }
    }

    /**
     * Advise mode lists the succeeded categories as checkable items with no heads and returns this
     * for chaining. The listener is kept in a field that the checkbox callbacks read whenever a
     * box changes.
     */
    public OperateDoneExpendableListView initAdivseBackupListView(
            List<RetryStats> listW, OnMoreBackupItemsCheckedChangedListener l) {
        mMoreBackupItemsCheckedChangedListener = l;
        mGroupInfoList = createAdivseBackupListData(listW);
        mCurListType = LIST_TYPE_ADVISE;
        _initListView();
        return this;
    }

    /**
     * Inflates one view per row and inserts it at that row's index. Clearing the cache first means
     * only a bar row from this build gets polled.
     */
    void _initListView() {
        if (null != mGroupInfoList) {
            mSpaceBarRootViewCache = null;
            for (int i = 0; i < mGroupInfoList.size(); i++) {
                View view = crateOneItemView(mGroupInfoList.get(i));
                super.addView(i, view);
            }
        }
    }

    /**
     * The shared layout holds both a group-head block and an item block, and exactly one of them
     * is made visible. Heads take the head path except in advise mode. All other rows, including
     * any head in advise mode, take the item path.
     */
    View crateOneItemView(GroupInfoBase groupInfo) {
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.operate_done_list_item_new, null, false);

        ViewHolder holder = new ViewHolder(rootView);

        if (groupInfo.isGroupHead && (LIST_TYPE_ADVISE != mCurListType)) {
            holder.viewGroup.setVisibility(View.VISIBLE);
            holder.viewItem.setVisibility(View.GONE);

            // errCode 0 marks the success head from createOperateDoneListData. Titles use the _1
            // string when cnt is 0 or 1 and the _2 string otherwise, with cnt as the format
            // argument.
            if (0 == groupInfo.errCode) {

                String strTitle = "";

                // Success heads pick backup wording only for BACKUP_ALL_DONE and BACKUP_PART_DONE.
                // Every other mode, restore ones included, gets restore wording.
                if (LIST_TYPE_BACKUP_ALL_DONE == mCurListType
                        || LIST_TYPE_BACKUP_PART_DONE == mCurListType) {
                    if (1 == groupInfo.errCode) {
                        // 用户取消备份

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_user_cancel_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_user_cancel_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_done_list_title_part_ok_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_done_list_title_part_ok_2,
                                            groupInfo.cnt);
                        }
                    }
                } else {

                    if (1 == groupInfo.errCode) {
                        // 用户取消恢复

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_user_cancel_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_user_cancel_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_done_list_title_part_ok_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_done_list_title_part_ok_2,
                                            groupInfo.cnt);
                        }
                    }
                }

                // Success heads show their summed size in the first size field and hide the
                // sub-title and second size field.
                holder.tvGroupTitle.setText(strTitle);
                holder.tvGroupSapce1
                        .setText(SizeFormatter.formatSizeWithPattern(
                                groupInfo.size, "#0.0"));
                holder.tvGroupSubTitle.setVisibility(View.GONE);
                holder.tvGroupSapce2.setVisibility(View.GONE);

                // Only full-success backup gets the space bar. The row view and the succeeded byte
                // total are cached for setProcessBar, and then polling starts because the bar may
                // not report ready yet.
                if (LIST_TYPE_BACKUP_ALL_DONE == mCurListType) {

                    holder.greenPieceView.setVisibility(View.VISIBLE);

                    mSpaceBarRootViewCache = rootView;
                    mOkToatalSizeCache = groupInfo.size;
                    startSetProcessBar();
                }

            } else {
                // Error head. errCode holds the group code after FlagNormalizer, so every check
                // below compares against the normalized value.
                holder.tvGroupSubTitle.setVisibility(View.VISIBLE);

                // peddingTop is 18 only when success rows come before this head. It is added to
                // the existing top padding to separate the two groups.
                if (groupInfo.peddingTop > 0) {
                    rootView.setPadding(rootView.getPaddingLeft(),
                            rootView.getPaddingTop() + groupInfo.peddingTop,
                            rootView.getPaddingRight(),
                            rootView.getPaddingBottom());
                }

                // Titles are red by default; only the user-cancel case switches to yellow.
                int errColor = KBackupApplication.mContext.getResources()
                        .getColor(R.color.operate_err_title_red);

                String strTitle = "";

                // Each error case chooses wording the same way: the backup set for BACKUP_NO_DONE
                // and BACKUP_PART_DONE, the restore set for any other mode, then singular or
                // plural by cnt.
                if (2 == groupInfo.errCode) { // 网络错误

                    if (LIST_TYPE_BACKUP_NO_DONE == mCurListType
                            || LIST_TYPE_BACKUP_PART_DONE == mCurListType) {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_net_err_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_net_err_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_net_err_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_net_err_2,
                                            groupInfo.cnt);
                        }
                    }

                    holder.tvGroupSubTitle
                            .setText(R.string.done_bak_rest_err_list_sub_title_net_err);

                } else if (8 == groupInfo.errCode) { // 登录失败

                    if (LIST_TYPE_BACKUP_NO_DONE == mCurListType
                            || LIST_TYPE_BACKUP_PART_DONE == mCurListType) {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_login_err_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_login_err_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_login_err_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_login_err_2,
                                            groupInfo.cnt);
                        }
                    }

                    holder.tvGroupSubTitle
                            .setText(R.string.done_bak_rest_err_list_sub_title_login_err);

                } else if (64 == groupInfo.errCode || 128 == groupInfo.errCode) { // 云空间不足

                    if (LIST_TYPE_BACKUP_NO_DONE == mCurListType
                            || LIST_TYPE_BACKUP_PART_DONE == mCurListType) {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_cloud_space_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_cloud_space_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_cloud_space_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_cloud_space_2,
                                            groupInfo.cnt);
                        }
                    }

                    holder.tvGroupSubTitle
                            .setText(R.string.done_bak_rest_err_list_sub_title_cloud_space);
                } else if (1 == groupInfo.errCode) {
                    errColor = KBackupApplication.mContext.getResources()
                            .getColor(R.color.color_yellow);

                    if (LIST_TYPE_BACKUP_NO_DONE == mCurListType
                            || LIST_TYPE_BACKUP_PART_DONE == mCurListType) {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_user_cancel_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_user_cancel_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_user_cancel_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_user_cancel_2,
                                            groupInfo.cnt);
                        }
                    }

                    holder.tvGroupSubTitle
                            .setText(R.string.done_bak_rest_err_list_sub_title_user_cancel);
                } else {
                    // Any code not matched above gets the engine-error wording.
                    if (LIST_TYPE_BACKUP_NO_DONE == mCurListType
                            || LIST_TYPE_BACKUP_PART_DONE == mCurListType) {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_engine_err_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_backup_err_list_title_engine_err_2,
                                            groupInfo.cnt);
                        }

                    } else {

                        if (groupInfo.cnt <= 1) {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_engine_err_1,
                                            groupInfo.cnt);

                        } else {

                            strTitle = KBackupApplication.mContext
                                    .getString(
                                            R.string.done_restore_err_list_title_engine_err_2,
                                            groupInfo.cnt);
                        }
                    }

                    holder.tvGroupSubTitle
                            .setText(R.string.done_bak_rest_err_list_sub_title_engine_err);
                }

                // The whole title is colored by passing it as both the text and the part to color.
                SpannableString spannableString = SpanUtils
                        .setColorSpan(strTitle, strTitle, errColor);
                holder.tvGroupTitle.setText(spannableString);
                // Error heads show their size in the second field and hide the first, the reverse
                // of success heads.
                holder.tvGroupSapce1.setVisibility(View.GONE);
                holder.tvGroupSapce2.setText(SizeFormatter
                        .formatSizeWithPattern(groupInfo.size, "#0.0"));
            }

            // Heads always show the underline.
            holder.underLineView.setVisibility(View.VISIBLE);

        } else {
            holder.viewGroup.setVisibility(View.GONE);
            holder.viewItem.setVisibility(View.VISIBLE);

            // Picks the icon by category id. Ids with no case, such as 5, 6, 8 or 11, fall back to
            // the contacts icon.
            switch (groupInfo.itemId) {
                case 1:

                    holder.ivIcon
                            .setImageResource(R.drawable.icon_blue_contacts);

                    break;

                case 2:

                    holder.ivIcon.setImageResource(R.drawable.icon_blue_sms);

                    break;

                case 3:

                    holder.ivIcon
                            .setImageResource(R.drawable.icon_blue_calllog);

                    break;

                case 4:

                    holder.ivIcon
                            .setImageResource(R.drawable.icon_blue_calendar);

                    break;

                case 7:

                    holder.ivIcon
                            .setImageResource(R.drawable.icon_blue_dictionary);

                    break;

                case 9:

                    holder.ivIcon.setImageResource(R.drawable.icon_blue_alarm);

                    break;

                case 10:

                    holder.ivIcon
                            .setImageResource(R.drawable.icon_blue_bookmark);

                    break;

                case 12:

                    holder.ivIcon.setImageResource(R.drawable.icon_blue_photo);

                    break;

                case 13:

                    holder.ivIcon.setImageResource(R.drawable.icon_blue_app);

                    break;

                case 14:

                    holder.ivIcon.setImageResource(R.drawable.icon_blue_music);

                    break;

                default:

                    holder.ivIcon
                            .setImageResource(R.drawable.icon_blue_contacts);

                    break;
            }

            // Uses the name from the BackupTypes table when the id is a key. Otherwise a
            // placeholder with the raw id is shown, so an unknown category still renders.
            if (BackupTypes.typeNameResources.indexOfKey(groupInfo.itemId) >= 0) {

                holder.tvItemTitle.setText(BackupTypes.typeNameResources
                        .get(groupInfo.itemId));

            } else {

                holder.tvItemTitle.setText("UnKnowItem-" + groupInfo.itemId);
            }

            // The count appears in parentheses, so cnt 12 shows as (12).
            holder.tvItemSubTitle.setText("(" + groupInfo.cnt + ")");
            holder.tvItemSpace.setText(SizeFormatter.formatSizeWithPattern(
                    groupInfo.size, "#0.0"));

            // The checkbox appears only in advise mode; elsewhere item rows cannot be toggled.
            if (LIST_TYPE_ADVISE != mCurListType) {
                holder.checkBox.setVisibility(View.GONE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                // GroupInfoBase starts isChecked as true, so advise items first appear checked.
                holder.checkBox.setChecked(groupInfo.isChecked);
                holder.checkBox
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {

                                // Stores the box state in the row so helpSaveCheckState and
                                // isAnlyChecked see it. Checking sends true to the listener.
                                // Unchecking sends whether any item is still checked, so
                                // unchecking the last checked item sends false.
                                boolean isChecked1 = holder.checkBox
                                        .isChecked();
                                groupInfo.isChecked = isChecked1;

                                if (mMoreBackupItemsCheckedChangedListener != null) {
                                    if (groupInfo.isChecked) {
                                        mMoreBackupItemsCheckedChangedListener
                                                .onCheckedChanged(true);
                                    } else {
                                        mMoreBackupItemsCheckedChangedListener
                                                .onCheckedChanged(isAnlyChecked());
                                    }
                                }
                            }
                        });
            }
            // INVISIBLE hides item underlines while keeping their layout space.
            holder.underLineView.setVisibility(View.INVISIBLE);

        }

        // Both row kinds share the same state-dependent background.
        rootView.setBackgroundResource(R.drawable.operate_list_item_bg_selector);

        return rootView;
    }

    /**
     * Bar row for setProcessBar plus the byte size this run added or freed. Set by the
     * full-success backup head or by addProgressView.
     */
    View mSpaceBarRootViewCache = null;
    long mOkToatalSizeCache = 0;
    UserInfo mUserInfo = null;

    /**
     * Returns true while the progress bar is not yet laid out, so the caller keeps retrying.
     */
    public boolean setProcessBar() {
        // Stays false when no bar row is cached, when the mode has no bar, or when any step
        // throws. In each of those cases the handler then stops polling.
        boolean needRetry = false;
        if (null != mSpaceBarRootViewCache
                && (LIST_TYPE_BACKUP_ALL_DONE == mCurListType || LIST_TYPE_SLIM_ALL_DONE == mCurListType)) {

            // Looks the views up again from the cached row, because no holder is kept between
            // calls.
            ViewHolder holder = new ViewHolder(mSpaceBarRootViewCache);
            try {
                holder.pbProgressBar.setProgressBarHeight(20);

                // Cloud figures: used equals quota minus space left. The main bar shows used, and
                // the secondary shows used minus this run's size. For example, quota 10 GB, 4 GB
                // left and 1 GB backed up give calculatePercent(6 GB, 10 GB) and
                // calculatePercent(5 GB, 10 GB).
                UserInfo userInfo = UserInfo
                        .getInstance(KBackupApplication.mContext);
                long spaceQuota = userInfo.getSpaceQuota();
                long spaceKnownUsed = spaceQuota
                        - userInfo.getSpaceLeftSize();
                long deltaUsedSize = mOkToatalSizeCache;
                float mainPercent = PercentCalculator.calculatePercent(
                        spaceKnownUsed, spaceQuota);
                float shodowPercent = PercentCalculator.calculatePercent(
                        spaceKnownUsed - deltaUsedSize, spaceQuota);

                // fg1 draws the main part and fg2 the secondary part; slim mode swaps the main
                // drawable below.
                holder.pbProgressBar.setProgressLayoutBg(R.drawable.done_process_bar_bg);
                holder
                        .pbProgressBar.setProgressBg(R.drawable.done_process_bar_fg1);
                holder.pbProgressBar
                        .setSecondaryProgressBg(R.drawable.done_process_bar_fg2);

                // Slim mode swaps cloud figures for device storage and changes the roles. The main
                // bar becomes used plus freed, and the secondary becomes used now. For example, 64
                // GB total, 16 GB free and 2 GB freed give calculatePercent(50 GB, 64 GB) and
                // calculatePercent(48 GB, 64 GB). With no storage info the cloud figures stay.
                if (LIST_TYPE_SLIM_ALL_DONE == mCurListType) {
                    // local storage instead of cloud space
                    StorageInfo phoneSdInfo = UiHelper.getStorageInfo();
                    if (null != phoneSdInfo) {
                        long totalSize = phoneSdInfo.totalBytes;
                        long freeSize = phoneSdInfo.availableBytes;

                        spaceKnownUsed = totalSize - freeSize;
                        spaceQuota = totalSize;
                        mainPercent = PercentCalculator.calculatePercent(
                                spaceKnownUsed + deltaUsedSize, spaceQuota);
                        shodowPercent = PercentCalculator.calculatePercent(
                                spaceKnownUsed, spaceQuota);

                        holder.pbProgressBar.setProgressBg(R.drawable.progress_bg_repeat);
                    }

                }
                // The text shows used and total as formatted sizes joined by a slash, using
                // whichever figures were picked above.
                holder.tvProgressBarTitle.setVisibility(View.VISIBLE);
                holder.tvProgreddBarSpaceUsed.setVisibility(View.VISIBLE);
                holder.pbProgressBar.setVisibility(View.VISIBLE);
                holder.tvProgreddBarSpaceUsed.setText(SizeFormatter
                        .formatSizeWithPattern(spaceKnownUsed, "#0.0")
                        + "/"
                        + SizeFormatter.formatSizeWithPattern(spaceQuota,
                                "#0.0"));
                holder.pbProgressBar.setSecondaryProgress(shodowPercent);
                holder.pbProgressBar.setProgress(mainPercent);

                // Returns true until the bar reports ready, so the handler keeps the timer running
                // and the same values are applied again on the next tick.
                if (!holder.pbProgressBar.isPrepareOk()) {
                    needRetry = true;
                }
            } catch (Exception ex) {

            }
        }
        return needRetry;
    }

    /**
     * Maps which lists are non-empty to a mode, counting null as empty. Succeeded only gives the
     * ALL_DONE mode. Both lists give BACKUP_PART_DONE for backup and RESTORE_NO_DONE for restore.
     * Failed only gives the NO_DONE mode. Both empty matches no branch and returns BACKUP_ALL_DONE
     * whatever isBackup is.
     */
    int getOperateDoneListType(boolean isBackup, List<RetryStats> listW,
            List<RetryStats> listL) {
        int type = LIST_TYPE_BACKUP_ALL_DONE;

        if (null != listW && listW.size() > 0
                && (null == listL || listL.size() == 0)) {

            type = isBackup ? LIST_TYPE_BACKUP_ALL_DONE
                    : LIST_TYPE_RESTORE_ALL_DONE;

        } else if (null != listW && listW.size() > 0
                && null != listL && listL.size() > 0) {

            type = isBackup ? LIST_TYPE_BACKUP_PART_DONE
                    : LIST_TYPE_RESTORE_NO_DONE;

        } else if ((null == listW || listW.size() == 0)
                && null != listL && listL.size() > 0) {

            type = isBackup ? LIST_TYPE_BACKUP_NO_DONE
                    : LIST_TYPE_RESTORE_NO_DONE;
        }

        return type;
    }

    /**
     * Emits a success head with code 0 followed by one item per succeeded entry, then a failure
     * head with groupErrCode followed by the failed items. A null or empty list produces no head,
     * so two empty lists give an empty result.
     */
    private static List<GroupInfoBase> createOperateDoneListData(
            int groupErrCode, List<RetryStats> listW, List<RetryStats> listL) {
        List<GroupInfoBase> infoList = new ArrayList<GroupInfoBase>();

        if (null != listW && listW.size() > 0) {

            int okItemCount = 0;
            long okItemSize = 0;

            // The head is added before its items with zero totals and filled after the loop. For
            // example, items with cnt 3 and 2 and sizes 100 and 50 give a head with cnt 5 and size
            // 150.
            GroupInfoBase groupInfo = new GroupInfoBase();
            groupInfo.fillGroupInfo(0, 0, 0);
            infoList.add(groupInfo);

            for (int i = 0; i < listW.size(); i++) {

                GroupInfoBase itemInfo = new GroupInfoBase();
                itemInfo.fillItemInfo(0, listW.get(i));
                infoList.add(itemInfo);

                okItemCount += itemInfo.cnt;
                okItemSize += itemInfo.size;
            }

            groupInfo.cnt = okItemCount;
            groupInfo.size = okItemSize;
        }

        if (null != listL && listL.size() > 0) {

            int okItemCount = 0;
            long okItemSize = 0;

            GroupInfoBase groupInfo = new GroupInfoBase();
            groupInfo.fillGroupInfo(groupErrCode, 0, 0);
            // Adds top spacing only when success rows already precede this head.
            groupInfo.peddingTop = infoList.size() > 0 ? 18 : 0;
            infoList.add(groupInfo);

            for (int i = 0; i < listL.size(); i++) {

                GroupInfoBase itemInfo = new GroupInfoBase();
                // Failed items also carry the group code, but only a head's code is read when
                // rendering.
                itemInfo.fillItemInfo(groupErrCode, listL.get(i));
                infoList.add(itemInfo);

                okItemCount += itemInfo.cnt;
                okItemSize += itemInfo.size;
            }

            groupInfo.cnt = okItemCount;
            groupInfo.size = okItemSize;
        }

        return infoList;
    }

    /**
     * One item per succeeded entry and no heads, so the advise list is flat and every item starts
     * checked.
     */
    private static List<GroupInfoBase> createAdivseBackupListData(
            List<RetryStats> listW) {
        List<GroupInfoBase> infoList = new ArrayList<GroupInfoBase>();

        if (null != listW && listW.size() > 0) {

            for (int i = 0; i < listW.size(); i++) {

                GroupInfoBase itemInfo = new GroupInfoBase();
                itemInfo.fillItemInfo(0, listW.get(i));
                infoList.add(itemInfo);
            }
        }

        return infoList;
    }

    /**
     * Writes advise choices back: each checked item is enabled both in BackupSwitches and in the
     * engine. Unchecked items are skipped, so this only ever turns categories on. Does nothing
     * before any rows exist.
     */
    public void helpSaveCheckState() {
        if (mGroupInfoList == null) {
            return;
        }
        for (int i = 0; i < mGroupInfoList.size(); i++) {
            GroupInfoBase groupInfo = mGroupInfoList.get(i);
            if (groupInfo.isGroupHead) {
                continue;
            }
            if (groupInfo.isChecked) {
                BackupSwitches.setSwitchEnabled(groupInfo.itemId,
                        groupInfo.isChecked);

                BackupEngineClient.getInstance().setCategoryEnabled(groupInfo.itemId, true);
            }
        }

    }

    /**
     * Returns true on the first checked non-head row. Returns false when there are no rows or
     * every item is unchecked.
     */
    public boolean isAnlyChecked() {
        if (mGroupInfoList == null) {
            return false;
        }
        for (int i = 0; i < mGroupInfoList.size(); i++) {
            GroupInfoBase groupInfo = mGroupInfoList.get(i);
            if (groupInfo.isGroupHead) {
                continue;
            }
            if (groupInfo.isChecked) {
                return true;
            }
        }
        return false;

    }

    /**
     * Built with Handler's no-argument constructor, so it runs on the Looper of the thread that
     * creates the view. Each 19017 message calls setProcessBar and stops polling once that returns
     * false.
     */
    class LocHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (19017 == msg.what) {
                if (!setProcessBar()) {
                    stopSetProcessBar();
                }
            }
        }
    }

    LocHandler mHandler = new LocHandler();

    /**
     * Advise callback. It receives true when an item is checked, and otherwise whether any item is
     * still checked.
     */
    public interface OnMoreBackupItemsCheckedChangedListener {
        void onCheckedChanged(boolean isHideNotCheck);
    }

    /**
     * Data for one row, either a group head or a category item. errCode is stored already
     * normalized by FlagNormalizer; cnt and size are the count and bytes shown on the row.
     */
    public static class GroupInfoBase {

        int errCode;
        public boolean isChecked = true;
        public boolean isGroupHead;
        public int itemId;
        public int cnt;
        public long size;
        public int peddingTop = 0;

        /**
         * Marks the row as a head. itemId is 0 because a head names no category.
         */
        public void fillGroupInfo(int errCode, int cnt, long size) {
            this.isGroupHead = true;
            this.errCode = FlagNormalizer.normalizeFlag(errCode);
            this.itemId = 0;
            this.cnt = cnt;
            this.size = size;
        }

        /**
         * Item rows take their id from retryCount, their count from maxRetries and their size from
         * lastRetryTime. Every renderer reads itemId, cnt and size from that mapping.
         */
        public void fillItemInfo(int errCode, RetryStats resultBean) {
            this.isGroupHead = false;
            this.errCode = FlagNormalizer.normalizeFlag(errCode);
            this.itemId = resultBean.retryCount;
            this.cnt = resultBean.maxRetries;
            this.size = resultBean.lastRetryTime;
        }
    }

    /**
     * Lookups for the views of operate_done_list_item_new. A null root leaves every field null.
     */
    public static class ViewHolder {

        public ImageView viewGroupHeightController;

        public View viewGroup;
        public TextView tvGroupTitle;
        public TextView tvGroupSubTitle;
        public TextView tvGroupSapce1;
        public TextView tvGroupSapce2;
        public View greenPieceView;

        public View viewItem;
        public ImageView ivIcon;
        public TextView tvItemTitle;
        public TextView tvItemSubTitle;
        public TextView tvItemSpace;
        public CheckBox checkBox;

        public View underLineView;

        TextView tvProgressBarTitle;
        TextView tvProgreddBarSpaceUsed;
        CMProgressBar pbProgressBar;

        public ViewHolder(View rootView) {
            if (rootView != null) {
                viewGroupHeightController = (ImageView) rootView
                        .findViewById(R.id.group_head_height_controller);

                viewGroup = rootView.findViewById(R.id.layout_group_head);

                tvGroupTitle = (TextView) rootView.findViewById(R.id.tv_group_title);
                tvGroupSubTitle = (TextView) rootView
                        .findViewById(R.id.tv_group_sub_title);
                tvGroupSapce1 = (TextView) rootView.findViewById(R.id.tv_group_num1);
                tvGroupSapce2 = (TextView) rootView.findViewById(R.id.tv_group_num2);
                greenPieceView = rootView.findViewById(R.id.view_green_piece);
                viewItem = rootView.findViewById(R.id.layout_item);
                ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);
                tvItemTitle = (TextView) rootView.findViewById(R.id.tv_title);
                tvItemSubTitle = (TextView) rootView
                        .findViewById(R.id.tv_sub_title);
                tvItemSpace = (TextView) rootView.findViewById(R.id.tv_space);
                checkBox = (CheckBox) rootView
                        .findViewById(R.id.checkbox);
                underLineView = rootView.findViewById(R.id.v_underline);
                tvProgressBarTitle = (TextView) rootView
                        .findViewById(R.id.tv_progress_bar_title);
                tvProgreddBarSpaceUsed = (TextView) rootView
                        .findViewById(R.id.tv_progress_bar_space_used);
                pbProgressBar = (CMProgressBar) rootView
                        .findViewById(R.id.space_used_progress_bar);
            }
        }

    }

    /**
     * Lookups for the slim result row in operate_done_list_item_result. A null root leaves both
     * fields null.
     */
    public static class ViewHolderResult {

        public ImageView ivIcon;
        public TextView tvInfo;

        public ViewHolderResult(View rootView) {
            if (rootView != null) {
                ivIcon = (ImageView) rootView.findViewById(R.id.img_icon);
                tvInfo = (TextView) rootView.findViewById(R.id.tv_info);
            }
        }

    }

    /**
     * Same null-as-empty rules as getOperateDoneListType. Both empty falls back to SLIM_ALL_DONE.
     */
    int getSlimOperateDoneListType(List<RetryStats> listW,
            List<RetryStats> listL) {
        int type = LIST_TYPE_SLIM_ALL_DONE;

        if (null != listW && listW.size() > 0
                && (null == listL || listL.size() == 0)) {

            type = LIST_TYPE_SLIM_ALL_DONE;

        } else if (null != listW && listW.size() > 0
                && null != listL && listL.size() > 0) {

            type = LIST_TYPE_SLIM_PART_DONE;

        } else if ((null == listW || listW.size() == 0)
                && null != listL && listL.size() > 0) {

            type = LIST_TYPE_SLIM_NO_DONE;
        }

        return type;
    }

    /**
     * Reads only the first succeeded entry. The three rows go to indexes 0, 1 and 2, and building
     * the bar row starts polling.
     */
    private void createSlimAllView(List<RetryStats> listW) {
        GroupInfoBase okInfo = new GroupInfoBase();
        okInfo.fillItemInfo(0, listW.get(0));

        // group head, space progress bar and result line
        View view1 = addGroupHeadView(okInfo);
        super.addView(0, view1);
        View view2 = addProgressView(okInfo);
        super.addView(1, view2);
        View view3 = addListView(okInfo, true);
        super.addView(2, view3);
    }

    /**
     * Builds a red head with a reason line and a red result line, both from the first failed
     * entry. No bar row is built, so no polling starts.
     */
    private void createSlimAllFailView(int groupErrCode, List<RetryStats> listW) {
        GroupInfoBase failInfo = new GroupInfoBase();
        failInfo.fillItemInfo(groupErrCode, listW.get(0));
        View failInfoView = addGroupHeadView(failInfo);
        super.addView(0, failInfoView);

        View view2 = addListView(failInfo, false);
        super.addView(1, view2);

    }

    /**
     * Adds the success head and line at indexes 0 and 1, then adds the failure head and line at
     * indexes 0 and 1 as well. No bar row is built, so no polling starts.
     */
    private void createSlimPartView(int groupErrCode, List<RetryStats> listW,
            List<RetryStats> listL) {
        GroupInfoBase okInfo = new GroupInfoBase();
        okInfo.fillItemInfo(0, listW.get(0));
        GroupInfoBase failInfo = new GroupInfoBase();
        failInfo.fillItemInfo(groupErrCode, listL.get(0));
        View view1 = addGroupHeadView(okInfo);
        super.addView(0, view1);
        View view2 = addListView(okInfo, true);
        super.addView(1, view2);

        View view3 = addGroupHeadView(failInfo);
        super.addView(0, view3);
        View view4 = addListView(failInfo, false);
        super.addView(1, view4);
    }

    /**
     * Slim group head. errCode 0 gives the success wording with cnt. Any other code gives the
     * failed wording in red with a reason from getErrorMsgFromCode.
     */
    private View addGroupHeadView(GroupInfoBase groupHead) {
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.operate_done_list_item_new, null, false);
        ViewHolder holder = new ViewHolder(rootView);
        holder.viewGroup.setVisibility(View.VISIBLE);

        if (groupHead.errCode == 0) {
            /* success head */
            holder.tvGroupTitle
                    .setText(KBackupApplication.mContext
                            .getString(
                                    R.string.done_result_picture_slim_content_success,
                                    groupHead.cnt));
            // The success head uses fg3 as its green piece, the same drawable whose width
            // addProgressView measures.
            holder.greenPieceView
                    .setBackgroundResource(R.drawable.done_process_bar_fg3);
            holder.greenPieceView.setVisibility(View.VISIBLE);
            holder.tvGroupSubTitle.setVisibility(View.GONE);
            holder.tvGroupSapce2.setVisibility(View.GONE);

        } else {
            /* fail head */
            holder.tvGroupTitle
                    .setText(KBackupApplication.mContext
                            .getString(
                                    R.string.done_result_picture_slim_content_failed,
                                    groupHead.cnt));
            holder.tvGroupTitle.setTextColor(Color.parseColor("#ff0000"));
            holder.tvGroupSapce2.setVisibility(View.GONE);
            holder.tvGroupSubTitle
                    .setText(getErrorMsgFromCode(groupHead.errCode));
        }
        // The saved-space caption appears only in SLIM_ALL_DONE. In other modes the first size
        // field and the green piece are hidden, even on a success head.
        if (mCurListType == LIST_TYPE_SLIM_ALL_DONE)
            holder.tvGroupSapce1
                    .setText(R.string.done_result_picture_slim_sub_content_save);
        else {
            holder.tvGroupSapce1.setVisibility(View.GONE);
            holder.greenPieceView.setVisibility(View.GONE);
        }
        holder.underLineView.setVisibility(View.VISIBLE);
        return rootView;
    }

    /**
     * Space-bar row for slim full success, with every other block of the shared layout hidden. It
     * caches the row and the freed size for setProcessBar and then starts polling.
     */
    private View addProgressView(GroupInfoBase groupHead) {
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.operate_done_list_item_new, null, false);
        ViewHolder holder = new ViewHolder(rootView);
        holder.viewGroup.setVisibility(View.GONE);
        holder.viewGroupHeightController.setVisibility(View.GONE);
        holder.viewItem.setVisibility(View.GONE);
        holder.underLineView.setVisibility(View.GONE);
        holder.pbProgressBar.setVisibility(View.VISIBLE);
        holder.tvProgressBarTitle
                .setText(R.string.done_result_picture_slim_local_space);
        holder.tvProgressBarTitle.setVisibility(View.VISIBLE);
        holder.tvProgreddBarSpaceUsed.setVisibility(View.VISIBLE);
        holder.pbProgressBar.setVisibility(View.VISIBLE);

        mSpaceBarRootViewCache = rootView;
        mOkToatalSizeCache = groupHead.size;

        // The minimum second width is the pixel width of the decoded fg3 bitmap, matching the
        // green piece on the success head.
        int bmWidth1 = BitmapFactory.decodeResource(getResources(),
                R.drawable.done_process_bar_fg3).getWidth();
        holder.pbProgressBar.setProgressWidthMinSecond(bmWidth1);

        startSetProcessBar();
        return rootView;
    }

    /**
     * Result sentence built from the formatted size and a photo-count estimate. Success wording is
     * the default. All-failed mode, or a failed line in part mode, switches to failure wording.
     * The size text is then highlighted inside the sentence.
     */
    private View addListView(GroupInfoBase info, boolean isOK) {
        View rootView = LayoutInflater.from(mContext).inflate(
                R.layout.operate_done_list_item_result, null, false);
        ViewHolderResult holder = new ViewHolderResult(rootView);
        // Blue icon by default; both failure cases below switch it to red.
        holder.ivIcon.setImageResource(R.drawable.icon_slim_result_blue);
        String strTips = SizeFormatter.formatSizeCompact(info.size);
        String strTotalNotice = KBackupApplication.mContext.getString(
                R.string.done_result_picture_slim_detail_success, strTips,
                getSlimablePhotosFromSize(info.size));
        // Holds a resolved color value from getColor, not a resource id.
        int colorResId = KBackupApplication.mContext.getResources().getColor(
                R.color.peddle_cloud_blue);
        if (mCurListType == LIST_TYPE_SLIM_NO_DONE) {
            /* 全部失败 */
            strTotalNotice = KBackupApplication.mContext.getString(
                    R.string.done_result_picture_slim_detail_failall, strTips,
                    getSlimablePhotosFromSize(info.size));
            holder.ivIcon.setImageResource(R.drawable.icon_slim_result_red);
        } else if (mCurListType == LIST_TYPE_SLIM_PART_DONE && !isOK) {
            /* 部分失败 显示未成功的部分 */
            strTotalNotice = KBackupApplication.mContext.getString(
                    R.string.done_result_picture_slim_detail_fail, strTips,
                    getSlimablePhotosFromSize(info.size));
            holder.ivIcon.setImageResource(R.drawable.icon_slim_result_red);
        }

        // Highlights the size substring with the blue color, passing 14 as the size argument.
        SpannableString spannableString = SpanUtils.highlightText(
                strTotalNotice, strTips, 14, colorResId, false);
        holder.tvInfo.setText(spannableString);
        return rootView;
    }

    /**
     * Reason text for slim failures. Code 1 has its own wording, and every other code reuses the
     * engine-error wording.
     */
    private String getErrorMsgFromCode(int groupErrCode) {
        String errorMsg = null;
        switch (groupErrCode) {
        case 1:
            errorMsg = KBackupApplication.mContext
                    .getString(R.string.done_result_picture_slim_fail_reason);
            break;
        default:
            errorMsg = KBackupApplication.mContext
                    .getString(R.string.done_bak_rest_err_list_sub_title_engine_err);
        }
        return errorMsg;
    }

    /**
     * Divides the byte size by the value from getFreeSpace, or by DEFAULT_IMAGE_FILE_SIZE when
     * that is 0, truncates the result, and never returns less than 1. With the default, 7,500,000
     * bytes gives 2 and 1,000 bytes gives 1.
     */
    private int getSlimablePhotosFromSize(long size) {
        long averageImageSize = BackupEngineClient.getInstance()
                .getFreeSpace();
        if (averageImageSize == 0) {
            averageImageSize = DEFAULT_IMAGE_FILE_SIZE;
        }
        int num = (int) (size / averageImageSize);
        num = num > 0 ? num : 1;
        return num;
    }
}
