/*
 * Posted by InitListTask after a load. It reloads only when the last load has finished, loadTask
 * is null and no errors are flagged, and it clears running so a single reload starts.
 */
package com.drarivik.kbackup.tasklist;

final class RefreshRunnable implements Runnable {
    final TaskListFragment2 fragment;

    @Override
    public final void run() {
        if(fragment.running && !fragment.hasErrors && fragment.loadTask == null){
        	fragment.running = false;
        	fragment.hasErrors = false;
        	fragment.loadDetails(false);
        }
    }

    RefreshRunnable(TaskListFragment2 listFragment) {
        this.fragment = listFragment;
    }

}
