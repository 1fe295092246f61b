package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class InviteFriendsReporter {
	
	private static final String KINIVTEFRIENDS_TABLE	= "cmb_invite_friends";
	
	private static final String KCLICKSELECTALL 		= "click_select_all"; 	//byte 点击全选。
	private static final String KCLICKINVITE 			= "click_invite";		//byte 点击邀请。
	
	private static final String KCOUNTCONTACTS 			= "count_contacts";		//int 选择联系人数量。
	private static final String KCOUNTSENTCONTACTS		= "count_sent_contacts";//int 已发送联系人数。
	
	/**
	 * Click flags default to 1 and counts to 0. report restores these defaults after sending, so
	 * each value must be set again before the next report.
	 */
	private byte m_clickSelectAll	= 1;
	private byte m_clickInvite		= 1;
	
	private int	 m_countContacts		= 0;
	private int  m_countSentContacts	= 0;
	
	private static final InviteFriendsReporter sInstance = new InviteFriendsReporter();

	public static InviteFriendsReporter getInstance() {
		
		return sInstance;
		
	}//getInstance
	
	/* <feature> 设置是否点击邀请按钮。 </feature>
	 * @prarm [in] isClick
	 * @return void */
	public final void setClickInvite(final byte isClick) {
		
		m_clickInvite = isClick;
		
	}//setClickInvite
	
	/* <feature> 设置是否全选。 </feature>
	 * @prarm [in] isSelect
	 * @return void */
	public final void setClickSelectAll(final byte isSelect) {
		
		m_clickSelectAll = isSelect;
		
	}//setClickSelectAll
	
	/* <feature> 设置选择联系人数量。 </feature>
	 * @prarm [in] countContacts
	 * @return void */
	public final void setCountContacts(final int countContacts) {
		
		m_countContacts = countContacts;
		
	}//setCountContacts
	
	/* <feature> 设置已发送联系人数量。 </feature>
	 * @prarm [in] countContacts
	 * @return void */
	public final void setCountSentContacts(final int countContacts) {
		
		m_countSentContacts = countContacts;
		
	}//setCountSentContacts
	
	/* <feature> 邀请朋友界面结束或切换时收集信息并上报。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		
		final Map<String, String> param = new HashMap<String, String>();
		
		// Bytes are widened to int, so their signed decimal value is sent.
		param.put(KCLICKSELECTALL, Integer.toString(m_clickSelectAll));
		param.put(KCLICKINVITE, Integer.toString(m_clickInvite));
		
		param.put(KCOUNTCONTACTS, Integer.toString(m_countContacts));
		param.put(KCOUNTSENTCONTACTS, Integer.toString(m_countSentContacts));

		InfocInitializer.report(param, KINIVTEFRIENDS_TABLE, false);
		
		m_clickSelectAll	= 1;
		m_clickInvite		= 1;
		
		m_countContacts			= 0;
		m_countSentContacts		= 0;
		
	}//report

}//InviteFriendsReporter
