/*
 * One shared function object answers whether a task is completed: invoke casts its argument to
 * Task and delegates to isCompleted, which rejects a null task and returns the task's completed
 * flag.
 */
package me.brimetec.nophone;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// Predicate used to remove completed tasks from the list
final class CompletedTaskFilter extends Lambda implements Function1 {
    public static final CompletedTaskFilter INSTANCE;

    @Override
    public Object invoke(Object o) {
        return isCompleted((Task) o);
    }

    public final boolean isCompleted(Task task) {
        Intrinsics.checkParameterIsNotNull(task, "task");
        return task.isCompleted();
    }

    CompletedTaskFilter() {
        // The 1 given to the Lambda base is the function's arity, matching the single argument
        // invoke takes.
        super(1);
    }

    static {
        INSTANCE = new CompletedTaskFilter();
    }
}
