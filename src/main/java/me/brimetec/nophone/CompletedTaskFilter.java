package me.brimetec.nophone;

import b.c.b.f;
import b.c.b.g;

// Predicate used to remove completed tasks from the list
final class CompletedTaskFilter extends g implements b.c.a.a_2 {
    /**
     * The filter holds no state, so this one shared instance serves every clear action.
     */
    public static final CompletedTaskFilter INSTANCE;

    @Override
    public Object a(Object o) {
        return isCompleted((Task) o);
    }

    /**
     * Returns true for completed tasks, which marks them for removal.
     */
    public final boolean isCompleted(Task it) {
        f.b(it, "it");
        return it.isCompleted();
    }

    CompletedTaskFilter() {
        super(1);
    }

    static {
        CompletedTaskFilter filter = new CompletedTaskFilter();
        INSTANCE = filter;
    }
}
