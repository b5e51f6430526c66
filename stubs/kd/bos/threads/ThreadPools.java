// Stand-in for the platform's thread pools: a task runs once on its own thread, with the caller's request context.
package kd.bos.threads;

import kd.bos.context.RequestContext;

public class ThreadPools {

    public static Thread executeOnceIncludeRequestContext(String name, Runnable task) {
        RequestContext context = RequestContext.get();
        Thread thread = new Thread(() -> {
            RequestContext.set(context);
            task.run();
        }, name);
        thread.start();
        return thread;
    }
}
