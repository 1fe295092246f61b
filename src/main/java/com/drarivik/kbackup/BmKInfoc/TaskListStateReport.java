/*
 * Turns a list of task details into one state code and an error count, and sends them with the
 * network type and a first-time flag as a "cmb_task_list_state" event. An empty list sets state 4.
 * The first task whose fail count equals TaskDetail.TYPE_TWO sets state 1 or 2, depending on its
 * category, and stops the scan. A fully scanned list in which every task has fail count TYPE_THREE
 * or TYPE_FOUR sets state 3. In any other case the state from the previous call stays in the
 * shared object and is sent again.
 */
package com.drarivik.kbackup.BmKInfoc;

import android.content.Context;

import com.drarivik.common.kinfoc.InfocInitializer;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.kbackup.KBackupApplication;
import com.drarivik.kbackup.aidl.TaskDetail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TaskListStateReport {

    public static TaskListStateReport instance = new TaskListStateReport();

    private Context context = null;
    private DeviceInfo helper = DeviceInfo.getInstance();
    private boolean firstTime = false;
    /**
     * Starts at 4 and is not reset after reporting; each call overwrites it only in the cases it
     * recognizes.
     */
    private byte state = 4;
    private short errCount = 0;
    

    public static TaskListStateReport getInstance() {
        return instance;
    }

    private TaskListStateReport() {
        context = KBackupApplication.mContext;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public void reportTaskListState(List<TaskDetail> tasks) {
        // A null list sends nothing and leaves all state unchanged.
        if(tasks != null){
            if (tasks.size() == 0)
                state = 4;

            boolean isTest = false;
            boolean interrupted = false;
            int total = 0;
            int errTotal = 0;
            for (TaskDetail d : tasks) {
                // Category 1 leads to state 1 on interruption; any other category leads to state
                // 2.
                isTest = d.getCategory() == 1;

                if (d.getFailCount() == TaskDetail.TYPE_TWO) {
                    state = (isTest) ? (byte) 1 : (byte) 2;
                    interrupted = true;
                    break;
                }

                // Counts tasks in either of these two fail states. State 3 needs every task to
                // match; for example, two TYPE_THREE tasks and one TYPE_FOUR task give a total of
                // 3, which equals the size of 3.
                if (d.getFailCount() == TaskDetail.TYPE_THREE
                 || d.getFailCount() == TaskDetail.TYPE_FOUR) {
                    total++;
                }

                // Tasks whose success count equals TaskDetail.TYPE_SIX make up the error count.
                if (d.getSuccessCount() == TaskDetail.TYPE_SIX) {
                    errTotal++;
                    continue;
                }
            }

            // the error count is only taken over when the whole list was scanned
            if (!interrupted) {
                // Requiring a nonzero total keeps an empty list at state 4, since 0 == size would
                // otherwise hold.
                if (total != 0 && total == tasks.size()) {
                    state = 3;
                }
                // Narrowed to short, so an error total above 32767 would wrap to a negative value.
                errCount = (short) errTotal;
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put("first_time", (firstTime ? 0 : 1) + "");
            map.put("net", NetworkUtils.getNetworkType(context) + "");
            map.put("state", state + "");
            map.put("err_count", errCount + "");

            InfocInitializer.report(map, "cmb_task_list_state", false);

            // Only the error count is cleared; state and firstTime carry into the next call.
            // Because of this reset, an interrupted scan always sends an error count of 0.
            errCount = 0;
        }
    }
}
