// Stand-in for the platform's cache key helper: the account the keys belong to.
package kd.bos.entity.cache;

import kd.bos.context.RequestContext;

public class CacheKeyUtil {

    private CacheKeyUtil() {
    }

    public static String getAcctId() {
        return RequestContext.get().getAccountId();
    }
}
