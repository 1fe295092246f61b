/*
 * Orders MissionProgress items by their complete value, in ascending order.
 */
package com.drarivik.kbackup.activity;

import com.drarivik.kbackup.mission.MissionProgress;

import java.util.Comparator;

public final class MissionComparator implements Comparator<Object> {

    final MissionActivity activity;

    public MissionComparator(MissionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        MissionProgress mission1 = (MissionProgress) o1;
        MissionProgress mission2 = (MissionProgress) o2;
        // Example: complete values 0 and 1 give -1, so lower values sort first. An element that is
        // not a MissionProgress throws ClassCastException.
        return mission1.complete - mission2.complete;
    }

}
