/*
 * Keeps UI and backup-flow flags, counters and pause state in a SharedPrefs file named after the
 * package plus "_ui_preferences". One instance is built lazily by BackupPrefsHolder from the
 * static appContext that getInstance sets just before reading the holder. Missing int and long
 * keys read as 0, missing strings as the default given, and booleans as per-key defaults; several
 * "first time" or "need to show" flags default true and are cleared to false once done.
 */
package com.drarivik.kbackup.config;

import android.content.Context;

import com.drarivik.common.utils.SharedPrefs;

public final class BackupPrefs {
    /**
     * BackupPrefsHolder reads this once, when it first loads, so only the context of the first
     * getInstance call decides which preferences file is used.
     */
    static Context appContext;
    
    private SharedPrefs prefs;

    BackupPrefs(Context context){
        // The context must be non-null here, since getPackageName is called on it.
        prefs = new SharedPrefs(context.getPackageName() + "_ui_preferences", context);
    }

    /**
     * Sets appContext before reading the holder's field, because that first read runs the holder's
     * class initialisation, which builds BackupPrefs from appContext; in the other order the first
     * call would build it from a null context.
     */
    public static synchronized BackupPrefs getInstance(Context context){
        appContext = context.getApplicationContext();
        return BackupPrefsHolder.instance;
    }

    /**
     * Absent long and int keys read as 0 here and in getInt; booleans and strings take the
     * caller's default.
     */
    private long getLong(String key) {
    	return prefs.getLong(key, 0L);
    }
    
    private boolean getBoolean(String key, boolean defValue) {
    	return prefs.getBoolean(key, defValue);
    }
    
    private int getInt(String key) {
    	return prefs.getInt(key, 0);
    }
    
    private String getString(String key, String defValue) {
    	return prefs.getString(key, defValue);
    }
    
    private void putBoolean(String key, boolean value) {
    	prefs.putBoolean(key, value);
    }
    
    private void putLong(String key, long value) {
    	prefs.putLong(key, value);
    }

    private void putInt(String key, int value) {
    	prefs.putInt(key, value);
    }

    private void putString(String key, String value) {
    	prefs.putString(key, value);
    }
    
    /**
     * Writes false, so isFirstTimeBackup stays true until this runs and false afterwards.
     */
    public final void resetFirstTimeBackupFlag(){
        putBoolean("first_time_success_backup", false);
    }

    public final boolean isFirstTimeBackup(){
        return getBoolean("first_time_success_backup", true);
    }

    public final void setLastSuccessBackupTime(long l){
        putLong("last_success_backup_time", l);
    }

    public final long getLastSuccessBackupTime(){
        return getLong("last_success_backup_time");
    }

    public final void setBackupDialogShowCount(int paramInt){
        putInt("backup_dialog_show_count", paramInt);
    }

    /**
     * Counts up from 0 when the key is absent, so the first call stores 1.
     */
    public final void incrementBackupDialogShowCount(){
        putInt("backup_dialog_show_count", getInt("backup_dialog_show_count") + 1);
    }

    public final int getBackupDialogShowCount(){
        return getInt("backup_dialog_show_count");
    }

    public final boolean isNeedToShowSeducleDialog(){
        return getBoolean("tag_is_need_to_show_seducle_dialog_in_task_done_list", true);
    }

    public final void clearNeedToShowSeducleDialog(){
        putBoolean("tag_is_need_to_show_seducle_dialog_in_task_done_list", false);
    }

    /**
     * Marking writes false: the flag means the dialog is still to be shown and defaults to true.
     */
    public final void markLoveDialogShown(){
        putBoolean("first_lovecm_dialog_show", false);
    }
    
    public final boolean isFirstLoveDialogShow(){
        return getBoolean("first_lovecm_dialog_show", true);
    }
    
    public final void incrementPicSlimOperationCount(){
    	putInt("pic_slim_operation_cnt", getInt("pic_slim_operation_cnt") + 1);
    }
    
    public final int getPicSlimOperationCount(){
        return getInt("pic_slim_operation_cnt");
    }
    
    /**
     * Adds to a running total that starts at 0; a negative size lowers it.
     */
    public final void addPicSlimTotalSize(long size){
    	putLong("pic_slim_total_size", getLong("pic_slim_total_size") + size);
    }
    
    public final long getPicSlimTotalSize(){
        return getLong("pic_slim_total_size");
    }

    public final int getBackupVersion(){
        return getInt("backup_version");
    }

    public final void setBackupVersion(int version){
        putInt("backup_version", version);
    }

    /**
     * 1 after the start screen has seen an upgrade: the main list's "more" row then shows its
     * new tip once.
     */
    public final int getNewVersionFlag(){
        return getInt("new_version_flag");
    }

    public final void setNewVersionFlag(int flag){
        putInt("new_version_flag", flag);
    }

    public final void markFirstTimeEnterTrimSelect(){
        // Defaults false and marking sets it true, the opposite polarity of the first-time flags
        // above.
        putBoolean("first_time_enter_trim_select", true);
    }

    public final boolean isFirstTimeEnterTrimSelect(){
        return getBoolean("first_time_enter_trim_select", false);
    }

	public final void markFirstTimeShowTaskList() {
		putBoolean("first_time_show_task_list", false);
	}

	public final boolean isFirstTimeShowTaskList() {
		return getBoolean("first_time_show_task_list", true);
	}

	public final void clearNeedToReportFirstSelBackupTab() {
		putBoolean("need_to_report_fir_sel_backup_tab", false);
	}

	public final boolean isNeedToReportFirstSelBackupTab() {
		return getBoolean("need_to_report_fir_sel_backup_tab", true);
	}

	public final void markHasClickAddBtn() {
		putBoolean("has_click_add_btn", true);
	}

	public final boolean hasClickAddBtn() {
		return getBoolean("has_click_add_btn", false);
	}

    /**
     * true reads the backup key and false the restore key; a state never saved reads as "".
     */
    public final String getPauseState(boolean flag){
        if(flag)
            return getString("backup_pause_state", "");
        else
            return getString("restore_pause_state", "");
    }

    public final void setPauseState(boolean flag, String state){
        // Prefixing "" turns a null state into the string "null" instead of storing null.
        if(flag)
            putString("backup_pause_state", "" + state);
        else
            putString("restore_pause_state", "" + state);
    }

    /**
     * Same true/false key split as the pause state; progress never saved reads as 0.
     */
    public final int getPauseMainProgress(boolean flag){
        if(flag)
            return getInt("backup_pause_main_progress_bar");
        else
            return getInt("restore_pause_main_progress_bar");
    }

    public final void setPauseMainProgress(boolean flag, int progress){
        if(flag)
            putInt("backup_pause_main_progress_bar", progress);
        else
            putInt("restore_pause_main_progress_bar", progress);
    }

    public final void markShowedNewFlag(){
        putBoolean("is_showed_new_flag", true);
    }

    public final boolean isShowedNewFlag(){
        return getBoolean("is_showed_new_flag", false);
    }

	public final void clearNeedShowSetAvatarTips() {
		putBoolean("tag_is_need_show_set_avatar_tips", false);
	}

	public final boolean isNeedShowSetAvatarTips() {
		return getBoolean("tag_is_need_show_set_avatar_tips", true);
	}

	public final void markLogoutBefore() {
		putBoolean("tag_is_logout_before", true);
	}

	public final boolean isLogoutBefore() {
		return getBoolean("tag_is_logout_before", false);
	}

	public final void clearExpandSpaceRedDot() {
		putBoolean("tag_expand_space_btn_need_show_red_dot", false);
	}

	public final boolean isExpandSpaceBtnNeedShowRedDot() {
		return getBoolean("tag_expand_space_btn_need_show_red_dot", true);
	}

	public final void setLastShowPicRestoreDirChangedTime(long time) {
		putLong("last_show_pic_restore_dir_changed_time", time);
	}
	
	public final void setLastShowPicSlimDirChangedTime(long time) {
		putLong("last_show_pic_slim_dir_changed_time", time);
	}

	public final int getShowStartSlimPicDirChangedDialogCount() {
		return getInt("show_start_slim_pic_dir_changed_dialog_count");
	}

	public final void setShowStartSlimPicDirChangedDialogCount(int count) {
		putInt("show_start_slim_pic_dir_changed_dialog_count", count);
	}

	public final void clearNeedShowPaymentPromotionView() {
		putBoolean("tag_is_need_show_payment_promotion_view", false);
	}
	
	public final boolean isNeedShowPaymentPromotionView() {
		return getBoolean("tag_is_need_show_payment_promotion_view", true);
	}

	public final boolean isClickedPromotionViewWithTips() {
		return getBoolean("tag_is_clicked_promotion_view_with_tips", false);
	}

	public final void clearFirstTimeEnterFreeSpace() {
		putBoolean("is_first_time_enter_free_space", false);
	}

	public final boolean isFirstTimeEnterFreeSpace() {
		return getBoolean("is_first_time_enter_free_space", true);
	}

	public final void setMissionCompleteInviteFriend(boolean b) {
		putBoolean("mission_complete_invite_friend", b);
	}

	public final void setMissionCompleteFacebookShare(boolean b) {
		putBoolean("mission_complete_facebook_share", b);
	}

	public final void setMissionCompleteFacebookLike(boolean b) {
		putBoolean("mission_complete_facebook_like", b);
	}

	/**
	 * Clears all three mission flags at once; each can also be set on its own through the setters
	 * above.
	 */
	public final void resetMissionCompletes() {
		putBoolean("mission_complete_facebook_like", false);
		putBoolean("mission_complete_facebook_share", false);
		putBoolean("mission_complete_invite_friend", false);
	}

	public final boolean isEnteredPay() {
		return getBoolean("entered_pay", false);
	}

	public final void setEnteredPay(boolean b) {
		putBoolean("entered_pay", b);
	}

	public final void markPreloadPayWebview() {
		putBoolean("preload_pay_webview", true);
	}
	
	public final boolean isPreloadPayWebview() {
		return getBoolean("preload_pay_webview", false);
	}

	public final void setPayingInGoogle(boolean b) {
		putBoolean("is_paying_in_google", b);
	}

	public final boolean isPayingInGoogle() {
		return getBoolean("is_paying_in_google", false);
	}

	public final void setUserRegisterOptionShowPage(int i) {
		putInt("user_register_option_show_page", i);
	}
	
	public final int getUserRegisterOptionShowPage() {
		return getInt("user_register_option_show_page");
	}

	public final void clearNeedShowCheckInGuide() {
		putBoolean("is_need_show_check_in_guide", false);
	}

	/**
	 * An unset index reads as 0, the same as a stored index of 0.
	 */
	public final void setLastSelectedCountryCodeIndex(int index) {
		putInt("last_selected_country_code_index", index);
	}
	
	public final int getLastSelectedCountryCodeIndex() {
		return getInt("last_selected_country_code_index");
	}

	public final void clearFirstEnterVideoSelect() {
		putBoolean("is_first_enter_video_select", false);
	}
	
	public final boolean isFirstEnterVideoSelect() {
		return getBoolean("is_first_enter_video_select", true);
	}

	public final boolean isFirstMoveVideo() {
		return getBoolean("is_first_move_video", true);
	}
	
	/**
	 * Stored as given; getFirstUseMoveVideoTime returns 0 until this has run.
	 */
	public final void setFirstUseMoveVideoTime(long time) {
		putLong("first_use_move_video_time", time);
	}

	public final long getFirstUseMoveVideoTime() {
		return getLong("first_use_move_video_time");
	}

	public final void clearFirstUsedVideoSaveSpace() {
		putBoolean("is_first_time_used_video_save_space_fuction", false);
	}
	
	public final boolean isFirstUsedVideoSaveSpaceFunction() {
		return getBoolean("is_first_time_used_video_save_space_fuction", true);
	}
}
