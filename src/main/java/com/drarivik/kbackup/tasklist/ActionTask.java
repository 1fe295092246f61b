package com.drarivik.kbackup.tasklist;

import android.os.AsyncTask;
import android.view.View;

/**
 * Runs a list action in the background. Action 1 cancels all tasks, 2 pauses them all, 3
 * resumes, pauses or starts, and other values do nothing.
 */
final class ActionTask extends AsyncTask {

    private int action;
    final TaskListFragment2 fragment;

    @Override
    protected final Object doInBackground(Object[] params) {
        Integer id = (Integer) params[0];
        action = id.intValue();
        switch (id) {
            default:
                break;
            case 2:
                fragment.resetTaskState();
                fragment.backupEngine.getTaskStateB();
                break;
            case 1:
                fragment.paused = true;
                fragment.backupEngine.getTaskManagerState();
                break;
            case 3: {
                // The task state tells both: 1 = the engine runs (or holds) the list, 2 = unfinished
                // tasks wait with nothing running.
                int state = fragment.backupEngine.getTaskStateA();
                // Nothing running but some paused: resume; something running: pause; otherwise start
                if (state == 2) {
                    fragment.backupEngine.resumeTask(true);
                    break;
                }
                if (state == 1) {
                    fragment.backupEngine.getTaskStateB();
                    break;
                }
                fragment.backupEngine.startAll(fragment.isBackupMode, true);
                break;
            }
        }
        return null;
    }
    @Override
    protected final void onPostExecute(Object obj) {
        super.onPostExecute((Void) obj);
        fragment.busy = false;
        // A detached fragment only gets its footer refreshed; the list views are left alone.
        if (fragment.isDetached()) {
            fragment.refreshFooter();
        } else {
            switch (action) {
                // After cancel-all, both groups and the pending items are emptied and the empty
                // view replaces the list.
                case 1:
                    ((ItemGroup) fragment.groups.get(0)).items.clear();
                    ((ItemGroup) fragment.groups.get(1)).items.clear();
                    fragment.items.clear();
                    fragment.adapter.notifyDataSetChanged();
                    fragment.listView.setVisibility(View.GONE);
                    fragment.emptyView.setVisibility(View.VISIBLE);
                    break;
            }
            fragment.refreshFooter();
        }
    }
    ActionTask(TaskListFragment2 listFragment) {
        // -1 means no action recorded; any value outside 1 to 3 changes no views.
        action = -1;
        this.fragment = listFragment;
    }

}
