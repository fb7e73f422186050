/*
 * Creates pool threads named by a prefix plus a counter starting at zero, such as thread-pool-0
 * and thread-pool-1, each applying its priority when it starts.
 */
package com.common.upgrade.concurrent;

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
				// Set here because setThreadPriority acts on the calling thread.
				android.os.Process.setThreadPriority(priority);
				super.run();
			}
		};
	}
}
