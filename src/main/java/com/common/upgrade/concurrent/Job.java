package com.common.upgrade.concurrent;

/**
 * A handle to work that may still be running; call() waits for its result.
 */
public interface Job<T> {
	// Blocks until the job has finished and returns its result.
	T call();
}
