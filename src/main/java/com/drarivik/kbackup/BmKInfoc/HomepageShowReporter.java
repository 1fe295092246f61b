/*
 * Sends a row to cmb_homepage_show each time the home screen is shown. It carries the model-backup
 * setting result, a first-show flag read from BackupPrefs and whether the space-saving screen is
 * on view. The model result is set beforehand through setModelShow and goes back to 3 after each
 * report, so a show without a new setting sends 3.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupPrefs;

import java.util.HashMap;
import java.util.Map;

public final class HomepageShowReporter {
	
	private static final String KHOMEPAGE_SHOWREPORTER_TABLE = "cmb_homepage_show";
	
	private static final String KMODELSHOWKEY	= "model_show";
	private static final String KNEWSHOWKEY		= "new_show";
	private static final String KISSAVESPACE	= "is_savesapce";
	
	//单例
	private static final HomepageShowReporter instance 		= new HomepageShowReporter();
	
	//机型备份设置结果
	private byte m_byModelShow	= 3;
	
	public static HomepageShowReporter getInstance() {
		
		return HomepageShowReporter.instance;
		
	}//getInstance
	
	/** <feature> 机型备份设置结果 <br> </feature>
	 * @param modelShow	机型备份设置结果，上报后重置为3
	 */
	public final void setModelShow(final byte modelShow) {
		m_byModelShow	= modelShow;
		
	}//setModelShow
	
	/** <feature> 上传主界面显示信息 <br> </feature>
	 * @param isSavespace 	是否存空间界面
	 */
	public final void reportShow(final boolean isSavespace) {
		
		final BackupPrefs backupPrefs = BackupPrefs.getInstance(KBackupApplication.mContext);
		
		//判断是否是第一次显示
		final boolean bFirstShow = !backupPrefs.hasClickAddBtn() 
				   && backupPrefs.getBackupDialogShowCount() == 1;
		
		final Map<String, String> param = new HashMap<String, String>();
		
		param.put(KMODELSHOWKEY, m_byModelShow + "");
		param.put(KNEWSHOWKEY, bFirstShow ? "0" : "1");
		
		param.put(KISSAVESPACE, isSavespace ? "1" : "0");
		
		InfocInitializer.report(param, KHOMEPAGE_SHOWREPORTER_TABLE, true);
		
		//上报完成后，重置
		m_byModelShow	= 3;
		
	}//reportShow
	
}//HomepageShowReporter
