/*
 * Collects what happened during one visit to the free-space screen and sends it to
 * cmb_freespace_status when the visit ends. Setters on the singleton fill the source, the size and
 * the invite, like and click flags. report reads and clears the first-visit flag in BackupPrefs,
 * sends every field, then puts all fields back to their defaults so the next visit starts empty.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.config.BackupPrefs;

import java.util.HashMap;
import java.util.Map;

public final class FreeSpaceStatusReporter {
	
	private static final String KFREESPACESTATUS_TABLE	= "cmb_freespace_status";
	
	private static final String KFREESPACE_SOURCE 		= "freespace_source";	//byte 进入空间界面来源。
	
	private static final String KFREESPACE_FIRST		= "freespace_first";	//int 是否第一次进入空间界面。
	private static final String KFREESPACE_SIZE			= "freespace_size";		//long 空间大小。
	private static final String KINVITE_DONE			= "invite_done";		//int 邀请成功标志。
	private static final String KLIKE_DONE				= "like_done";			//int 喜欢成功标志。
	private static final String KCLICK_DONE				= "click_done";			//int 点击成功标志。
	
	private byte 	m_source		= 0;
	
	private long 	m_size			= 0;
	private boolean m_inviteDone 	= false;
	private boolean m_likeDone		= false;
	private boolean m_clickDone 	= false;
	
	private static final FreeSpaceStatusReporter sInstance = new FreeSpaceStatusReporter();
	
	public static FreeSpaceStatusReporter getInstance() {
		
		return sInstance;
		
	}//getInstance
	
	public final void setSource(final byte src) {
		
		m_source = src;
		
	}//setSource
	
	public final void setSize(final long size) {
		
		m_size = size;
		
	}//setSize
	
	public final void setInviteDone(final boolean isDone) {
		
		m_inviteDone = isDone;
		
	}//setInviteDone
	
	public final void setLikeDone(final boolean isDone) {
		
		m_likeDone = isDone;
		
	}//setLikeDone
	
	public final void setClickDone(final boolean isDone) {
		
		m_clickDone = isDone;
		
	}//setClickDone
	
	/* <feature> 进入空间结束后，上报进入空间状态及结果信息。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		boolean isFirst = BackupPrefs.getInstance(KBackupApplication.mContext)
										.isFirstTimeEnterFreeSpace();
		
		// The flag is cleared as soon as it is read as true, so only the first report after
		// install sends the first-visit value; later ones send the other value.
		if (isFirst) {
			/* 第一次进入空间界面后清除标志。 */
			BackupPrefs.getInstance(KBackupApplication.mContext).clearFirstTimeEnterFreeSpace();
		}//if
		
		final Map<String, String> param = new HashMap<String, String>();
		
		param.put(KFREESPACE_SOURCE, Integer.toString(m_source));
		
		// Each boolean here maps true to "0" and false to "1"; the three done flags below use the
		// same mapping.
		param.put(KFREESPACE_FIRST, isFirst ? "0" : "1");
		param.put(KFREESPACE_SIZE, Long.toString(m_size));
		param.put(KINVITE_DONE, m_inviteDone ? "0" : "1");
		param.put(KLIKE_DONE, m_likeDone ? "0" : "1");
		param.put(KCLICK_DONE, m_clickDone ? "0" : "1");
		
		InfocInitializer.report(param, KFREESPACESTATUS_TABLE, false);
		
		//上报完成后之前保存的信息就无效了，需要恢复默认。
		m_source		= 0;
		
		m_size			= 0;
		m_inviteDone 	= false;
		m_likeDone		= false;
		m_clickDone 	= false;
		
	}//report

}//FreeSpaceStatusReporter
