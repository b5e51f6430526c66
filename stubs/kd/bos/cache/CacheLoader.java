// Stand-in for the platform's cache loader: computes a value missing from a cache.
package kd.bos.cache;

public interface CacheLoader<T> {

    T load();
}
