package com.bravimex.weather.core.service.util.concurrent;

/**
 * Handle of a job submitted to {@link DataService}, used to cancel it or
 * wait for its result.
 */
public interface TaskFuture<T> {
    /**
     * get blocks until the job finishes; await waits but discards the result.
     */
    void cancel();
    T get();
    void await();
}
