/*
 * Creates pool threads named with a shared prefix and a running number, such as "thread-pool-0"
 * and then "thread-pool-1", and each thread sets the given Android priority on itself when it
 * starts.
 */
package com.bravimex.weather.core.service.util.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger threadCount = new AtomicInteger();

    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String name, int priority) {
        namePrefix = name;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + threadCount.getAndIncrement()) {
            @Override
            public void run() {
                // Process.setThreadPriority called with only a priority acts on the calling
                // thread, so it has to run inside the new thread rather than in newThread.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
