/*
 * Accumulates the flags and two byte counters of one trim session in a shared singleton and sends
 * them as one event. Setters and mark methods fill the fields during the session. reportAndReset
 * builds a string map from them, reports it, then returns every field to false or 0 so the next
 * session starts clean.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class CompleteTrimInfoc {
	private boolean firstTrim;
	private boolean initiativeEnd;
	private boolean cardSucceed;
	private boolean cardFailInitiative;
	private boolean cardFailEngine;
	private boolean cardShortcut;
	private boolean clickSlide;
	private boolean clickGallery;
	private boolean clickAgain;
	private boolean clickContinue;
	private boolean clickShortcut;
	private byte buttonClick;
	private byte remindClick;

	private static final CompleteTrimInfoc instance = new CompleteTrimInfoc();

	public static CompleteTrimInfoc getInstance() {
		return instance;
	}

	/**
	 * Call once at the end of a session; it sends whatever was recorded since the previous call.
	 */
	public final void reportAndReset() {
		Map<String, String> reportMap = new HashMap<String, String>();
		
		// Flags are sent inverted: true becomes "0" and false becomes "1", so a first trim sends
		// first_trim=0.
		reportMap.put("first_trim", String.valueOf(firstTrim ? 0 : 1));
		reportMap.put("initiative_end", String
				.valueOf(initiativeEnd ? 0 : 1));
		reportMap.put("card_succeed", String.valueOf(cardSucceed ? 0 : 1));
		reportMap.put("card_fail_initiative", String.valueOf(cardFailInitiative ? 0: 1));
		reportMap.put("card_fail_engine", String.valueOf(cardFailEngine ? 0: 1));
		reportMap.put("card_shortcut", String.valueOf(cardShortcut ? 0: 1));
		reportMap.put("click_slide", String
				.valueOf(clickSlide ? 0 : 1));
		reportMap.put("click_gallery", String.valueOf(clickGallery ? 0 : 1));
		reportMap.put("click_again", String.valueOf(clickAgain ? 0: 1));
		reportMap.put("click_continue", String.valueOf(clickContinue ? 0: 1));
		reportMap.put("click_shortcut", String.valueOf(clickShortcut ? 0: 1));
		// The two counters are sent as the decimal value the caller gave, with no range check.
		reportMap.put("button_click", String.valueOf(buttonClick));
		reportMap.put("remind_click", String.valueOf(remindClick));

		// The report comes before the reset so the map holds this session's values; the defaults
		// restored afterwards match a new instance.
		InfocInitializer.report(reportMap, "cmb_complete_trim", false);
		// reset to default value
		firstTrim = false;
		initiativeEnd = false;
		cardSucceed = false;
		cardFailInitiative = false;
		cardFailEngine = false;
		cardShortcut = false;
		clickSlide = false;
		clickGallery = false;
		clickAgain = false;
		clickContinue = false;
		clickShortcut = false;
		buttonClick = 0;
		remindClick = 0;
	}

	public final void setFirstTrim(boolean first) {
		firstTrim = first;
	}

	public final void markInitiativeEnd() {
		initiativeEnd = true;
	}

	public final void markCardSucceed() {
		cardSucceed = true;
	}

	public final void markCardFailInitiative() {
		cardFailInitiative = true;
	}

	public final void markCardFailEngine() {
		cardFailEngine = true;
	}

	public final void markCardShortcut() {
		cardShortcut = true;
	}

	public final void markClickSlide() {
		clickSlide = true;
	}

	public final void markClickGallery() {
		clickGallery = true;
	}

	public final void markClickAgain() {
		clickAgain = true;
	}

	public final void markClickContinue() {
		clickContinue = true;
	}

	public final void markClickShortcut() {
		clickShortcut = true;
	}

	public final void setButtonClick(byte click) {
		buttonClick = click;
	}
	
	public final void setRemindClick(byte click) {
		remindClick = click;
	}
}
