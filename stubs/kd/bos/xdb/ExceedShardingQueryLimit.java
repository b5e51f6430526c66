// Stand-in for the platform's sharding query limit scope: while open on a thread, a query over too many shard tables fails with XDBErrorCode.exceedShardingTableQueryLimit.
package kd.bos.xdb;

public class ExceedShardingQueryLimit implements AutoCloseable {

    private static final ThreadLocal<Integer> DEPTH = ThreadLocal.withInitial(() -> 0);

    private boolean closed;

    private ExceedShardingQueryLimit() {
        DEPTH.set(DEPTH.get() + 1);
    }

    /** Opens the scope on the current thread (scopes nest). */
    public static ExceedShardingQueryLimit create() {
        return new ExceedShardingQueryLimit();
    }

    /** Whether a scope is open on the current thread. */
    public static boolean isActive() {
        return DEPTH.get() > 0;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            DEPTH.set(Math.max(0, DEPTH.get() - 1));
        }
    }
}
