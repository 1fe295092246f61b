package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class GuidePageReporter {
	
	private static final String KGUIDEPAGE_TABLE	= "cmb_guide_page";
	
	private static final String KGUIDE_FOUR 		= "guide_four"; 	//int 是否第四页显示过。
	
	private static final GuidePageReporter sInstance = new GuidePageReporter();
	
	private boolean m_guideFourShown = false;
	
	public static GuidePageReporter getInstance() {
		
		return sInstance;
		
	}//getInstance
	
	/* <feature> 上报新手指引第四页是否显示过。 </feature>
	 * @prarm void
	 * @return void */
	public final void report() {
		
		final Map<String, String> param = new HashMap<String, String>();
		
		// Inverted flag: "0" when the fourth page was shown, "1" when it was not. The flag is
		// cleared after each report.
		param.put(KGUIDE_FOUR, m_guideFourShown ? "0" : "1");
		
		InfocInitializer.report(param, KGUIDEPAGE_TABLE, false);
		
		m_guideFourShown = false;
		
	}//report
	
	/* <feature> 设置新手指引第四页显示标志。 </feature>
	 * @prarm void
	 * @return void */
	public final void markShown() {
		
		m_guideFourShown = true;
		
	}//markShown
	
}//GuidePageReporter
