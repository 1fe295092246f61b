/*
 * Sends a row to cmb_homepage_click each time a home-screen button is pressed, carrying first-use
 * flags, whether the user is new and the on/off state of nine backup items. Item states are set by
 * id through setItemState and persist across reports until resetItemStates is called. The
 * first-click flag is true only for the first report made by this instance.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.net.UserInfo;

import java.util.HashMap;
import java.util.Map;

public final class HomepageClickReporter {
	
	private static final String KHOMEPAGE_CLICKREPORTER_TABLE = "cmb_homepage_click";
	
	//是否首次使用应用
	private static final String KFIRSTTIME			= "first_time";
	//是否首次使用主界面
	private static final String KFIRSTLICKTIME		= "first_click";
	//按钮点击情况
	private static final String KREGISTBUTTONCLICK	= "button_click";
	
	private static final String KNEWUSER			= "new_user";
	
	private static final String KBACKUPITEMS		= "backup_items";
	
	//单例
	private static final HomepageClickReporter instance = new HomepageClickReporter();
	
	//首次用户
	private boolean		m_firstTime		= false;
	//首次点击主界面
	private boolean		m_firstClick	= true;
	//点击按钮
	private short		m_ButtonClick	= 0;
	
	//备份项及其开关状态
	private String[]	m_Items			= {"backup_contacts", "backup_sms", "backup_call_logs", "backup_alarm", 
									   "backup_calendar", "backup_bookmark", "backup_picture", "backup_music", 
									   "backup_dictionary"};
	/**
	 * Parallel to m_Items and m_ItemsId by position: m_ItemsId[3] is 9, so setItemState(9, s)
	 * changes the value sent as backup_alarm. 3 is the default that resetItemStates restores.
	 */
	private byte[]		m_ItemsState 	= {3, 3, 3, 3, 3, 3, 3, 3, 3};
	private int[]		m_ItemsId		= {1, 2, 3, 9, 4, 10, 12, 14, 7};
	
	private boolean		m_isbackupItems = false;
	
	public static HomepageClickReporter getInstance() {
		
		return HomepageClickReporter.instance;
		
	}//getInstance
	
	/* <feature> 标记用户首次使用应用 </feature>
	 * @prarm void
	 * @return void */
	public final void markFirstTime() {
		
		m_firstTime = true;
		
	}//markFirstTime
	
	/* <feature> 报告用户点击主界面 </feature>
	 * @prarm void
	 * @return void */
	public final void reportButtonClick(final byte btnClick) {
		m_ButtonClick	= btnClick;
		
		final Map<String, String>	param = new HashMap<String, String>();
		
		// Every flag in this row maps true to "0" and false to "1", including new_user and
		// backup_items.
		param.put(KFIRSTTIME,			m_firstTime ? "0" : "1");
		param.put(KFIRSTLICKTIME, 		m_firstClick ? "0" : "1");
		param.put(KREGISTBUTTONCLICK,	Integer.toString(m_ButtonClick));
		
		param.put(KNEWUSER, UserInfo.getInstance(KBackupApplication.mContext).
										isNewUser() ? "0" : "1");
		
		for(int i = 0; i < m_Items.length; i++) {
			param.put(m_Items[i], String.valueOf(m_ItemsState[i]));
			
			// backup_items becomes "0" when at least one item state equals 1; any other value,
			// including the default 3, leaves it "1".
			if (m_ItemsState[i] == 1) {
				m_isbackupItems = true;
			}//if
		}//for
		
		param.put(KBACKUPITEMS, String.valueOf(m_isbackupItems ? "0" : "1"));
		
		InfocInitializer.report(param, KHOMEPAGE_CLICKREPORTER_TABLE, false);
		
		//更新标志
		m_firstClick	= false;
		m_ButtonClick	= 0;
		m_isbackupItems		= false;
		
	}//reportButtonClick
	
	/** <feature> 截面开关状态记录 <br> </feature>
	 * @param itemID
	 * @param state
	 */
	public final void setItemState(final int itemID, final byte state) {
		
		int i = 0;
		// An id not in m_ItemsId matches nothing, and the call then changes no state.
		for(i = 0; i < m_ItemsId.length; i++) {
			if (m_ItemsId[i] == itemID) {
				m_ItemsState[i] = state;
				break;
			}//if
		}//for
		
	}//setItemState
	
	/** <feature> 重置开关设置 <br> </feature>
	 * @param void
	 */
	public final void resetItemStates() {
		
		for(int i = 0; i < m_ItemsState.length; i++) {
			m_ItemsState[i] = 3;
		}//for
		
	}//resetItemStates
	
}//HomepageClickReporter
