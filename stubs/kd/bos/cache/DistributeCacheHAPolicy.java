// Stand-in for the platform's distributed cache high-availability policy.
package kd.bos.cache;

public class DistributeCacheHAPolicy {

    public DistributeCacheHAPolicy(boolean exceptionThrows, boolean allowLocal) {
    }
}
