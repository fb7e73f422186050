/*
 * Receives a job once it has finished, so its call() returns immediately.
 */
package com.common.upgrade.concurrent;

public interface JobCallback<T> {
	void onFutureDone(Job<T> future);
}
