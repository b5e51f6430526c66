// Stand-in for the platform's tracer: opens timed spans; the spans open on the current thread are
// kept as a stack, so a span started inside another is its child.
package kd.bos.dataentity.trace;

import java.util.ArrayDeque;
import java.util.Deque;

public class EntityTracer {

    private static final ThreadLocal<Deque<EntityTraceSpan>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    public static EntityTraceSpan create(String type, String name) {
        return create(type, name, null);
    }

    public static EntityTraceSpan create(String type, String name, EntityTraceHint hint) {
        EntityTraceSpan span = new EntityTraceSpan(type, name, hint);
        OPEN.get().push(span);
        return span;
    }

    /** The innermost span open on this thread, or null. */
    public static EntityTraceSpan current() {
        return OPEN.get().peek();
    }

    static void end(EntityTraceSpan span) {
        OPEN.get().remove(span);
    }
}
