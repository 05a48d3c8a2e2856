/*
 * Tests the to-do screen, whose tasks are stored as Gson JSON under save_tasks_list in the app's
 * preferences and shown as CheckBox rows. Completed tasks are checked and struck through.
 * saveTasks seeds the JSON before open, so the screen starts from known data. row asks the adapter
 * for a newly built view, so each check sees the Task's current state. The tests cover loading,
 * adding by the keyboard's Done action, flipping a task by box or row tap, clearing completed
 * tasks, saving across a restart and dark theming.
 */
package me.brimetec.nophone;

import static me.brimetec.nophone.AppHost.app;
import static me.brimetec.nophone.AppHost.preferences;
import static me.brimetec.nophone.AppHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TasksActivityTest {

    private static void saveTasks(String json) {
        // commit writes synchronously, so the list is stored before the activity is started.
        preferences().edit().putString(app().getString(R.string.save_tasks_list), json).commit();
    }

    private static TasksActivity open() {
        return start(TasksActivity.class, new Intent()).get();
    }

    private static ListView list(TasksActivity activity) {
        return activity.findViewById(R.id.tasksListView);
    }

    private static CheckBox row(TasksActivity activity, int position) {
        ListView list = list(activity);
        // getView with no view to reuse builds a new row; rows are CheckBoxes whose text is the
        // title.
        return (CheckBox) list.getAdapter().getView(position, null, list);
    }

    private static boolean struckThrough(TextView view) {
        // Strike-through is a paint flag bit, so it is tested with a mask.
        return (view.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0;
    }

    @Test
    public void opensShowingSavedTasksWithCompletedOnesStruckThrough() {
        // The JSON keys match Task's properties; the first task is completed and the second is
        // open.
        saveTasks("[{\"isCompleted\":true,\"title\":\"Buy milk\"},{\"isCompleted\":false,\"title\":\"Call Ann\"}]");
        TasksActivity activity = open();

        assertEquals(2, list(activity).getAdapter().getCount());
        CheckBox done = row(activity, 0);
        assertEquals("Buy milk", done.getText().toString());
        assertTrue(done.isChecked());
        assertTrue(struckThrough(done));
        CheckBox open = row(activity, 1);
        assertEquals("Call Ann", open.getText().toString());
        assertFalse(open.isChecked());
        assertFalse(struckThrough(open));
    }

    @Test
    public void doneActionAddsTheTypedTaskAndLeavesABlankTitleToTheDefaultHandling() {
        saveTasks("[{\"isCompleted\":false,\"title\":\"Read\"}]");
        TasksActivity activity = open();
        EditText title = activity.findViewById(R.id.taskTitleEditText);
        TextView.OnEditorActionListener editor = shadowOf(title).getOnEditorActionListener();

        // A title of only spaces with Done is not consumed (false) and adds nothing, so the count
        // stays 1.
        title.setText("   ");
        assertFalse(editor.onEditorAction(title, EditorInfo.IME_ACTION_DONE, null));
        assertEquals(1, list(activity).getAdapter().getCount());

        title.setText("Water plants");
        // Actions other than Done return false and add nothing; only the Done call below raises
        // the count to 2.
        assertFalse(editor.onEditorAction(title, EditorInfo.IME_ACTION_NEXT, null));
        assertTrue(editor.onEditorAction(title, EditorInfo.IME_ACTION_DONE, null));
        assertEquals(2, list(activity).getAdapter().getCount());
        // The new task goes to the end of the list, after "Read", and the input is cleared.
        assertEquals("Water plants", row(activity, 1).getText().toString());
        assertEquals("", title.getText().toString());
    }

    @Test
    public void checkingABoxOrTappingARowFlipsTheTaskAndItsStrikeThrough() {
        saveTasks("[{\"isCompleted\":false,\"title\":\"Read\"},{\"isCompleted\":true,\"title\":\"Run\"}]");
        TasksActivity activity = open();
        ListView list = list(activity);

        CheckBox box = row(activity, 0);
        // Checking the box must update the Task in the adapter and the box's strike-through;
        // unchecking must reverse both.
        box.setChecked(true);
        assertTrue(((Task) list.getAdapter().getItem(0)).isCompleted());
        assertTrue(struckThrough(box));
        box.setChecked(false);
        assertFalse(((Task) list.getAdapter().getItem(0)).isCompleted());
        assertFalse(struckThrough(box));

        // Tapping the row of the completed "Run" flips it to open, and a rebuilt row is no longer
        // struck through.
        list.performItemClick(row(activity, 1), 1, 1);
        assertFalse(((Task) list.getAdapter().getItem(1)).isCompleted());
        assertFalse(struckThrough(row(activity, 1)));
    }

    @Test
    public void clearRemovesEveryCompletedTaskAndKeepsTheRest() {
        // A and C are completed, so clearing must leave only B.
        saveTasks("[{\"isCompleted\":true,\"title\":\"A\"},{\"isCompleted\":false,\"title\":\"B\"},"
                + "{\"isCompleted\":true,\"title\":\"C\"}]");
        TasksActivity activity = open();

        activity.findViewById(R.id.clearCompletedTasksTextView).performClick();

        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals("B", row(activity, 0).getText().toString());
    }

    @Test
    public void leavingTheScreenSavesTheListForTheNextStart() {
        // Keeps the controller so the test can drive the lifecycle to destroy afterwards.
        ActivityController<TasksActivity> first = start(TasksActivity.class, new Intent());
        EditText title = first.get().findViewById(R.id.taskTitleEditText);
        title.setText("Pay rent");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // With no saved list the typed task is row 0; it is marked completed before leaving.
        row(first.get(), 0).setChecked(true);
        // The test requires only that the list is saved at some point from pause to destroy.
        first.pause().stop().destroy();

        // A new activity must load the task with its title and completed state.
        TasksActivity again = open();
        assertEquals(1, list(again).getAdapter().getCount());
        CheckBox saved = row(again, 0);
        assertEquals("Pay rent", saved.getText().toString());
        assertTrue(saved.isChecked());
    }

    @Test
    public void darkThemePreferenceColoursTheScreen() {
        preferences().edit().putBoolean(app().getString(R.string.save_is_dark_theme_enabled), true).commit();
        saveTasks("[{\"isCompleted\":false,\"title\":\"Read\"}]");
        TasksActivity activity = open();
        int light = app().getColor(R.color.colorLight);

        // In dark theme the window background is a ColorDrawable in colorDark.
        assertEquals(app().getColor(R.color.colorDark),
                ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor());
        assertEquals(light, ((TextView) activity.findViewById(R.id.tasksTitle)).getCurrentTextColor());
        assertEquals(light, ((TextView) activity.findViewById(R.id.clearCompletedTasksTextView)).getCurrentTextColor());
        assertEquals(light, ((EditText) activity.findViewById(R.id.taskTitleEditText)).getCurrentTextColor());
        assertEquals(light, row(activity, 0).getCurrentTextColor());
    }
}
