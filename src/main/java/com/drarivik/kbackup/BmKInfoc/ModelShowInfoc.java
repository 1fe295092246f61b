/*
 * Holds one model adaptation value set by setModelShow, sends it as a cmb_model_show event under
 * the key moel_show, and then returns it to the default 3, so each report needs a fresh set call
 * to send any other value.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.common.kinfoc.InfocInitializer;

import java.util.HashMap;
import java.util.Map;

public final class ModelShowInfoc {
	private static final ModelShowInfoc instance = new ModelShowInfoc();

	public static ModelShowInfoc getInstance() {
		return instance;
	}

	// 机型适配情况，默认3
	private byte modelShow = 3;

	public final void setModelShow(byte param) {
		this.modelShow = param;
	}

	public final void reportModelShow() {
		Map<String, String> record = new HashMap<String, String>();
		record.put("moel_show", modelShow + "");
		InfocInitializer.report(record, "cmb_model_show", true);

		modelShow = 3;
	}
}
