package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class InviteStatusReporter {
	
	private static final String KINVITE_STATUS_TABLE 	= "cmb_invite_status";
	private static final String KSTATUS 				= "invite_status"; 	//int 邀请结果编号。
	
	/**
	 * 0 is the default and is restored after each report, so a report without setInviteStatus
	 * sends 0.
	 */
	private byte m_inviteStatus = 0;
	
	private static final InviteStatusReporter sInstance = new InviteStatusReporter();
	
	private InviteStatusReporter() {
		
	}//InviteStatusReporter
	
	public static InviteStatusReporter getInstance() {
		
		return sInstance;
	
	}//getInstance
	
	/**<feature> 设置邀请结果状态编号 <br> </feature>
	 * @param status 邀请结果编号
	 */
	public final void setInviteStatus(final byte status) {
		
		m_inviteStatus 	= status;
		
	}//setInviteStatus

	/* <feature> 邀请朋友界面结束或切换时收集信息并上报。 </feature>
	 * @param void
	 * @return void */
	public final void report() {
		
		final Map<String, String> param = new HashMap<String, String>();

		param.put(KSTATUS, Integer.toString(m_inviteStatus));
		
		InfocInitializer.report(param, KINVITE_STATUS_TABLE, false);
		
		m_inviteStatus = 0;

	}//report

}//InviteStatusReporter
