package com.bravimex.weather.core.service.util.concurrent;

/**
 * Invoked on the worker thread after the result is stored, so get() inside onComplete does not
 * block.
 */
public interface TaskCallback<T> {
    /**
     * Called by the {@link DataService} when the job is finished. The result
     * could be retrieved by using {@link TaskFuture#get()}.
     *
     * @param future
     *            The {@link TaskFuture} instance holding the parameter of
     *            {@link DataService#submit(Task, TaskCallback, int)}
     */
    void onComplete(TaskFuture<T> future);
}
