// Stand-in for the platform's thread pools; the host can wait for all submitted work.
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
    private static final List<ThreadPool> POOLS = new ArrayList<>();

    public static synchronized ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreSize, maxSize, 60, TimeUnit.SECONDS, new SynchronousQueue<>(),
                r -> new Thread(r, name), new ThreadPoolExecutor.CallerRunsPolicy());
        ThreadPool pool = new ThreadPool(executor);
        POOLS.add(pool);
        return pool;
    }

    /** The host's wait: ends every pool made so far once its work is done. */
    public static synchronized void awaitAll() throws InterruptedException {
        for (ThreadPool pool : POOLS) {
            pool.executor.shutdown();
            pool.executor.awaitTermination(1, TimeUnit.MINUTES);
        }
        POOLS.clear();
    }
}
