package me.brimetec.nophone.res;

import me.brimetec.nophone.R;

/**
 * The ids of the views that TasksActivity looks up, the same values as R.id.
 */
public final class Id {
    public static final int tasksTextClock = R.id.tasksTextClock;
    public static final int tasksTitle = R.id.tasksTitle;
    public static final int clearCompletedTasksTextView = R.id.clearCompletedTasksTextView;
    public static final int taskTitleEditText = R.id.taskTitleEditText;
    public static final int tasksListView = R.id.tasksListView;

    private Id() {
    }
}
