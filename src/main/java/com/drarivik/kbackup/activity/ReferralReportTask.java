/*
 * Timer task that decides when to send the install referral report. StartActivity schedules it
 * every 10 seconds, and each run adds 10 seconds to the activity's elapsed counter. It reports
 * once a referral medium is stored or the counter passes one minute, then sends message 70001 to
 * the activity's handler.
 */
package com.drarivik.kbackup.activity;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.kbackup.BmKInfoc.InstallReporter;
import com.drarivik.kbackup.KBackupApplication;

import java.util.TimerTask;

final class ReferralReportTask extends TimerTask {
    final StartActivity activity;

    ReferralReportTask(StartActivity startactivity) {
        activity = startactivity;
    }

    public final void run() {
    	SharedPreferences pref = KBackupApplication.mContext
				.getSharedPreferences(
						"kinfoc_referral", Context.MODE_PRIVATE);
    	
    	// If the stored value is not a string, getString throws ClassCastException and the default
    	// "0" stands, meaning no referral medium.
    	String utmMedium = "0";
		try {
			utmMedium = pref.getString("utm_medium", "0");
		} catch (ClassCastException e) {
		}
		
		StartActivity.addElapsedMillis(activity);
		
		// Counter trace: runs 1 to 6 bring elapsedMillis to 10000 through 60000, which is not
		// above 60000, so without a medium the seventh run (70000) is the first to report.
		if ( ! utmMedium.equalsIgnoreCase("0") || activity.elapsedMillis  > 60000L
				) {
			
			//report referral if it is valid.
			InfocInitializer.reportReferral(KBackupApplication.mContext);
			InstallReporter.getInstance().report();


		    if (activity.handler != null) {
		        activity.handler.sendEmptyMessage(70001);
		    }   
		}
    }
}
