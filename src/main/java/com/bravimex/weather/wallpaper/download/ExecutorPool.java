/*
 * Process-wide holder of four lazily built thread pools. getInstance creates the one instance with
 * double-checked locking. Each getter builds its pool while the field is null and returns the
 * stored pool after that. The request, secondary and tertiary pools run one task at a time in FIFO
 * order, and the download pool runs every task at once.
 */
package com.bravimex.weather.wallpaper.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorPool {

    /**
     * Volatile so a thread that sees it non-null also sees a fully built object.
     */
    private static volatile ExecutorPool instance;

    private ExecutorService requestExecutor;
    private ExecutorService secondaryExecutor;
    private ExecutorService tertiaryExecutor;
    private ExecutorService downloadExecutor;

    public static ExecutorPool getInstance() {
        if (instance == null) {
            synchronized (ExecutorPool.class) {
                if (instance == null) {
                    instance = new ExecutorPool();
                }
            }
        }

        return instance;
    }

    ExecutorPool() {
    }

    public ExecutorService getRequestExecutor() {
        if (requestExecutor == null) {
            // With a core size of 0 and an unbounded queue, tasks are queued rather than given new
            // threads, so a single worker runs them and exits after 60 idle seconds.
            requestExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue());
        }

        return requestExecutor;
    }

    public ExecutorService getSecondaryExecutor() {
        if (secondaryExecutor == null) {
            secondaryExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue());
        }

        return secondaryExecutor;
    }

    public ExecutorService getTertiaryExecutor() {
        if (tertiaryExecutor == null) {
            tertiaryExecutor = new ThreadPoolExecutor(0, 1,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue());
        }

        return tertiaryExecutor;
    }

    public ExecutorService getDownloadExecutor() {
        if (downloadExecutor == null) {
            // A SynchronousQueue holds nothing, so each submit reuses an idle thread or starts a
            // new one, with no cap.
            downloadExecutor = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<>());

        }

        return downloadExecutor;
    }


}
