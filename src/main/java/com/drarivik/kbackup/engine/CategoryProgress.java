package com.drarivik.kbackup.engine;

/**
 * Progress of one category as BackupEventNotifier keeps it (keyed by category type): item counts
 * from the category events and the percent derived from them.
 */
final class CategoryProgress {

	/** The category state registerCategory copies from CategoryInfo.getStatus() 1, 2 and 3. */
	static final int STATE_FROM_INFO_1 = 1;
	static final int STATE_FROM_INFO_2 = 2;
	static final int STATE_FROM_INFO_3 = 3;

	int categoryId = 0;
	int state = 0;
	int total = 0;
	int done = 0;
	int fail = 0;
	/** (done + fail) / total, 0..100 */
	int percent = 0;
	/** the percent last shown to the screens */
	int shownPercent = 0;
}
