/*
 * Shows a to-do list that is kept as JSON in private shared preferences. onCreate reads the
 * dark-theme flag and the saved task array, then builds the list adapter over the same list object
 * held in tasks. It also wires three listeners: the title field's Done action adds a task, tapping
 * a row toggles it, and the clear view removes completed tasks. Because adapter and activity share
 * one list, a change made through either shows once the adapter redraws. onPause writes the whole
 * list back under the key onCreate reads.
 */
package me.brimetec.nophone;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextClock;
import android.widget.TextView;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TasksActivity extends AppCompatActivity {
    /**
     * Assigned in onCreate; onPause throws an uninitialized-property exception if it is still
     * null.
     */
    public SharedPreferences sharedPref;
    /**
     * Created lazily by findCachedViewById and maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Builds one checkbox row per task; the list it receives is also ArrayAdapter's backing list,
     * so add and get act on that same list.
     */
    private static final class TaskListAdapter extends ArrayAdapter<Task> {
        private final Context context;
        private final int layoutResId;
        private final List<Task> taskList;
        private final boolean isDarkThemeEnabled;

        public TaskListAdapter(Context mContext, int layoutResId, List<Task> taskList, boolean isDarkThemeEnabled) {
            super(mContext, layoutResId, taskList);
            Intrinsics.checkParameterIsNotNull(mContext, "mContext");
            Intrinsics.checkParameterIsNotNull(taskList, "taskList");
            this.context = mContext;
            this.layoutResId = layoutResId;
            this.taskList = taskList;
            this.isDarkThemeEnabled = isDarkThemeEnabled;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(this.context);
            Intrinsics.checkExpressionValueIsNotNull(layoutInflater, "LayoutInflater.from(mContext)");
            // A fresh row is inflated on every call and convertView is not reused; with a null
            // root the parent's layout parameters are not applied.
            View view = layoutInflater.inflate(this.layoutResId, null);
            Intrinsics.checkExpressionValueIsNotNull(view, "layoutInflater.inflate(resource, null)");
            int lightColor = ContextCompat.getColor(this.context, R.color.colorLight);
            final Task task = this.taskList.get(position);

            View checkBoxView = view.findViewById(R.id.checkBoxListItem);
            Intrinsics.checkExpressionValueIsNotNull(checkBoxView, "view.findViewById<CheckBox>(R.id.checkBoxListItem)");
            final CheckBox checkBox = (CheckBox) checkBoxView;
            checkBox.setText(task.getTitle());
            // The checked state is set before the listener is attached, so this initial setChecked
            // does not fire onCheckedChanged and flip the task.
            checkBox.setChecked(task.isCompleted());
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The flag is flipped from its current value rather than copied from
                    // isChecked, and the strike-through is then redrawn to match it.
                    task.setCompleted(!task.isCompleted());
                    if (task.isCompleted()) {
                        checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        checkBox.setPaintFlags(checkBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // The same task object is stored back at its position, so the list keeps its
                    // size and order.
                    getTaskList().set(position, task);
                }
            });
            // The initial strike-through mirrors the saved flag: for example, a completed task is
            // drawn struck through before any tap.
            if (task.isCompleted()) {
                checkBox.setPaintFlags(checkBox.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                checkBox.setPaintFlags(checkBox.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // In dark theme, both the box tint and the label use the light color so they stay
            // visible on the dark background.
            if (this.isDarkThemeEnabled) {
                CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(lightColor));
                checkBox.setTextColor(lightColor);
            }
            // The checkbox found inside the inflated layout is what the list shows as the row.
            return checkBox;
        }

        public final List<Task> getTaskList() {
            return this.taskList;
        }
    }

    /**
     * Set in onCreate; getTaskListAdapter throws if it is read before then.
     */
    private TaskListAdapter taskListAdapter;
    /**
     * Starts empty and is replaced in onCreate when saved data exists; this must happen before the
     * adapter is built, because the adapter keeps this reference.
     */
    private List<Task> tasks = new ArrayList<>();
    private boolean isDarkThemeEnabled;
    private Gson gson = new Gson();

    /**
     * Used by the anonymous listeners; it throws an uninitialized-property exception rather than
     * returning null.
     */
    public static final TaskListAdapter getTaskListAdapter(TasksActivity activity) {
        TaskListAdapter taskListAdapter = activity.taskListAdapter;
        if (taskListAdapter == null ) {
            Intrinsics.throwUninitializedPropertyAccessException("taskListAdapter");
        }
        return taskListAdapter;
    }

    public static final List getTasks(TasksActivity activity) {
        return activity.tasks;
    }

    /**
     * Looks up views from the content layout, so it only works after setContentView has run.
     */
    private final void applyDarkTheme() {
        int darkColor = ContextCompat.getColor(this, R.color.colorDark);
        int lightColor = ContextCompat.getColor(this, R.color.colorLight);
        Window window = this.getWindow();
        Intrinsics.checkExpressionValueIsNotNull(window, "window");
        View decorView = window.getDecorView();
        decorView.setBackgroundColor(darkColor);

        ((TextClock)this.findCachedViewById(R.id.tasksTextClock)).setTextColor(lightColor);
        ((TextView)this.findCachedViewById(R.id.tasksTitle)).setTextColor(lightColor);
        ((TextView)this.findCachedViewById(R.id.clearCompletedTasksTextView)).setTextColor(lightColor);

        ((EditText)this.findCachedViewById(R.id.taskTitleEditText)).setHintTextColor(lightColor);
        ((EditText)this.findCachedViewById(R.id.taskTitleEditText)).setTextColor(lightColor);
        ViewCompat.setBackgroundTintList((EditText)this.findCachedViewById(R.id.taskTitleEditText), ColorStateList.valueOf(lightColor));
    }

    /**
     * The first lookup of an id stores its result. A null result is stored too, but get then
     * returns null again, so the lookup is retried on the next call.
     */
    public View findCachedViewById(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findCachedViewById call, which would otherwise find no views.
        this.setContentView(R.layout.activity_tasks);
        String preferenceName = this.getString(R.string.save_shared_preference);
        SharedPreferences sharedPref = this.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        Intrinsics.checkExpressionValueIsNotNull(sharedPref, "getSharedPreferences(get…e), Context.MODE_PRIVATE)");
        this.sharedPref = sharedPref;
        // Defaults to false when the preference has never been written.
        isDarkThemeEnabled = this.sharedPref.getBoolean(this.getString(R.string.save_is_dark_theme_enabled), false);
        if (isDarkThemeEnabled) {
            this.applyDarkTheme();
        }
        // Null on first launch, leaving tasks as the empty list.
        String serializedTasks = this.sharedPref.getString(this.getString(R.string.save_tasks_list), null);
        if (serializedTasks != null) {
            Task[] savedTasks = this.gson.fromJson(serializedTasks, Task[].class);
            Intrinsics.checkExpressionValueIsNotNull(savedTasks, "gson.fromJson(serialized… Array<Task>::class.java)");
            // A mutable copy is needed so that adapter add and removeAll can change the list in
            // place.
            tasks = ArraysKt.toMutableList(savedTasks);
        }
        TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
                // Any action other than Done returns false so the default
                // editor handling still runs.
                if (actionCode == EditorInfo.IME_ACTION_DONE) {
                    // Only Done with non-blank text adds a task; whitespace-only input such as
                    // three spaces is ignored and falls through to false.
                    EditText titleEditText = (EditText)TasksActivity.this.findCachedViewById(R.id.taskTitleEditText);
                    Intrinsics.checkExpressionValueIsNotNull(titleEditText, "taskTitleEditText");
                    Editable emptyCheckText = titleEditText.getText();
                    Intrinsics.checkExpressionValueIsNotNull(emptyCheckText, "taskTitleEditText.text");
                    if (!StringsKt.isBlank(emptyCheckText)) {
                        titleEditText = (EditText)TasksActivity.this.findCachedViewById(R.id.taskTitleEditText);
                        Intrinsics.checkExpressionValueIsNotNull(titleEditText, "taskTitleEditText");
                        String taskTitle = titleEditText.getText().toString();
                        Task newTask = new Task(false, taskTitle);
                        // Adding through the adapter appends to tasks, since that is its backing
                        // list, and refreshes the list view.
                        TasksActivity.getTaskListAdapter(TasksActivity.this).add(newTask);
                        ((EditText)TasksActivity.this.findCachedViewById(R.id.taskTitleEditText)).setText("");
                        // Returning true reports the Done action as handled after the field is
                        // cleared.
                        return true;
                    }
                }

                return false;
            }
        };
        EditText taskTitleEditText = (EditText)this.findCachedViewById(R.id.taskTitleEditText);
        taskTitleEditText.setOnEditorActionListener(editorActionListener);

        // Built only after tasks has been loaded, so the adapter wraps the final list object.
        taskListAdapter = new TaskListAdapter(this, R.layout.task_list_item, this.tasks, isDarkThemeEnabled);
        ListView tasksListView = (ListView)this.findCachedViewById(R.id.tasksListView);
        Intrinsics.checkExpressionValueIsNotNull(tasksListView, "tasksListView");
        TaskListAdapter adapter = this.taskListAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taskListAdapter");
        }
        tasksListView.setAdapter(adapter);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.i("info", String.valueOf(position));
                // A tap on the row toggles the task directly, independent of the checkbox's own
                // listener.
                Task clickedTask = TasksActivity.getTaskListAdapter(TasksActivity.this).getItem(position);
                Intrinsics.checkExpressionValueIsNotNull(clickedTask, "taskListAdapter.getItem(position)");
                clickedTask.setCompleted(!clickedTask.isCompleted());
                // The same object is put back at the same index in the shared list.
                TasksActivity.getTasks(TasksActivity.this).set(position, clickedTask);
                // Redraws the rows so the check state and strike-through reflect the toggled flag.
                TasksActivity.getTaskListAdapter(TasksActivity.this).notifyDataSetChanged();
            }
        };
        ((ListView)this.findCachedViewById(R.id.tasksListView)).setOnItemClickListener(itemClickListener);
        View.OnClickListener clearClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Removes in place every task the predicate marks completed; the adapter sees the
                // shorter list because it shares it.
                CollectionsKt.removeAll(TasksActivity.getTasks(TasksActivity.this), CompletedTaskFilter.INSTANCE);
                TasksActivity.getTaskListAdapter(TasksActivity.this).notifyDataSetChanged();
            }
        };
        ((TextView)this.findCachedViewById(R.id.clearCompletedTasksTextView)).setOnClickListener(clearClickListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Serializes the whole current list, including completed tasks that have not been cleared.
        String serializedTasks = this.gson.toJson(this.tasks);
        SharedPreferences preferences = this.sharedPref;
        if (preferences == null) {
            Intrinsics.throwUninitializedPropertyAccessException("sharedPref");
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(this.getString(R.string.save_tasks_list), serializedTasks);
        // commit writes synchronously and its boolean result is not checked.
        editor.commit();
    }
}
