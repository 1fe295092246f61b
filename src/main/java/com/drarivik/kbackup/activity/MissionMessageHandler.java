/*
 * Dispatches MissionActivity's messages by code. 1004 applies the MissionCompleteInfo in obj, and
 * 1005 refreshes the list from the MissionProgress list in obj. Both 1002 and 1003 show the
 * network error, and other codes are ignored.
 */
package com.drarivik.kbackup.activity;

import android.os.Handler;
import android.os.Message;

import com.drarivik.kbackup.mission.MissionProgress;
import com.drarivik.kbackup.mission.MissionTransfer.MissionCompleteInfo;

import java.util.ArrayList;

final class MissionMessageHandler extends Handler {

    final MissionActivity activity;

    private MissionMessageHandler(MissionActivity activity) {
        this.activity = activity;
    }

    MissionMessageHandler(MissionActivity activity, byte marker) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1004: {
                // obj must be a MissionCompleteInfo, or the cast throws ClassCastException.
                MissionCompleteInfo info = (MissionCompleteInfo) msg.obj;
                activity.applyCompleteInfo(info);
            }
                break;
            case 1005: {
                @SuppressWarnings("unchecked")
                ArrayList<MissionProgress> mission = (ArrayList<MissionProgress>) msg.obj;
                activity.refreshMissions(mission);
            }
                break;
            case 1002: {
                activity.showNetError();
            }
                break;
            case 1003: {
                activity.showNetError();
            }
                break;
        }
    }

}
