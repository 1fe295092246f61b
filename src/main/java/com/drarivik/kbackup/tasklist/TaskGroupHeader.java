/*
 * Group header type whose fields all come from DetailGroup; CompletedTaskAdapter.newInstance fills
 * them.
 */
package com.drarivik.kbackup.tasklist;

import com.drarivik.kbackup.adapter.DetailGroup;

public final class TaskGroupHeader extends DetailGroup {

}
