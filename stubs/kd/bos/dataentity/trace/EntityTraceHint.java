// Stand-in for the platform's trace hint: tells a new span how to link to the monitoring trace.
package kd.bos.dataentity.trace;

public class EntityTraceHint {

    private static final EntityTraceHint LINK_APM = new EntityTraceHint("linkAPM");

    private final String name;

    private EntityTraceHint(String name) {
        this.name = name;
    }

    /** The hint that links the span to the application performance trace of the request. */
    public static EntityTraceHint getHintLinkAPM() {
        return LINK_APM;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
