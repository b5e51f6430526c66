// Stand-in for the platform's trace span: one timed piece of work, closed when it ends.
package kd.bos.dataentity.trace;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class EntityTraceSpan implements AutoCloseable {

    private static final Log LOG = LogFactory.getLog(EntityTraceSpan.class);

    private final String type;
    private final String name;
    private final EntityTraceHint hint;
    private final long start = System.nanoTime();
    private long elapsed = -1;
    private final java.util.Map<String, Object> tags = new java.util.LinkedHashMap<>();

    EntityTraceSpan(String type, String name, EntityTraceHint hint) {
        this.type = type;
        this.name = name;
        this.hint = hint;
    }

    /** Whether the span is traced as it runs (debug logging on), so tags are worth adding. */
    public boolean isRealtime() {
        return Boolean.getBoolean("bos.log.debug");
    }

    /** A named value that the span reports when it closes. */
    public void addLocaleTag(String name, Object value) {
        tags.put(name, value);
    }

    public java.util.Map<String, Object> getTags() {
        return tags;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public EntityTraceHint getHint() {
        return hint;
    }

    /** The span's time in milliseconds, or -1 while it is open. */
    public long getElapsedMillis() {
        return elapsed;
    }

    /** Ends the span (once) and logs its time as a debug line. */
    @Override
    public void close() {
        if (elapsed >= 0) {
            return;
        }
        elapsed = (System.nanoTime() - start) / 1000000L;
        EntityTracer.end(this);
        LOG.debug("trace {} {} {} ms {}", type, name, elapsed, tags);
    }
}
