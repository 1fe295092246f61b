/*
 * Creates a new PictureItem on each run and calls its report method; nothing from the engine is
 * passed to it.
 */
package com.drarivik.kbackup.engine;

import com.drarivik.kbackup.BmKInfoc.PictureItem;

class KEnginePictureReportTask implements Runnable {

	final /* synthetic */ KBackupEngine engine;

	KEnginePictureReportTask(KBackupEngine kbackupengine) {

		this.engine = kbackupengine;

	}

	@Override
	public void run() {

		PictureItem pictureitem = new PictureItem();

		pictureitem.report();

	}

}
