/*
 * Wraps one static cached pool that is never shut down here: execute runs work whose result is not
 * needed, and submit returns a Future.
 */
package com.vivo.mobilead.util;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The SDK's one worker pool; it grows as needed, so a worker may wait on a task it submits. */
public class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    public static <T> Future<T> submit(Callable<T> task) {
        // An exception thrown by the task comes out of Future.get, not from this call.
        return POOL.submit(task);
    }
}
