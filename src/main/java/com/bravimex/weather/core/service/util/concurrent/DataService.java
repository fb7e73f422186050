package com.bravimex.weather.core.service.util.concurrent;

import android.os.Process;

import com.bravimex.weather.core.service.util.Logger2;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This service implement the multi-threading functions.
 */
public class DataService {
    private static final String TAG = DataService.class.getName();

	/**
	 * Context for running a Task directly, outside the pool, where nothing can cancel it.
	 */
	public static final TaskContext NEVER_CANCELLED = new NeverCancelled();

    /**
     * Counter guarded by its own monitor; threads in acquireResource wait on it.
     */
    private static class Permits {
        public int available;

        public Permits(int count) {
            available = count;
        }
    }

    /**
     * 用于通知工作线程被取消
     */
    public interface TaskContext {
        boolean isCancelled();
    }

    public interface CancelListener {
        void onCancel();
    }

    /**
     * This method must be implement in the subclass.It do not need to care
     * about the context to which execute ,just to implement it's own logic.If
     * use the task in a anonymous class, it would better define it outer class
     * to avoid leakage;
     *
     */
    public interface Task<T> {
        T run(TaskContext arg0);
    }

    private static class NeverCancelled implements TaskContext {

        public boolean isCancelled() {
            return false;
        }
    }

    // These are the permits for active threads.
    // This limits the number of active threads.
    Permits cpuPermits = new Permits(4);
    /**
     * Mode 1 takes a CPU permit, mode 2 a network permit, and any other mode runs without one. At
     * most 4 CPU and 6 network jobs of this instance run at once.
     */
    Permits networkPermits = new Permits(6);

    private final Executor executor;

    public DataService(int corePoolSize, int maximumPoolSize) {
        // With an unbounded queue ThreadPoolExecutor adds threads only up to corePoolSize; further
        // jobs wait in the queue.
        executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 20,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
    }

    public DataService() {
        this(4, 8);
    }

    /**
     * 提交任务到线程池
     *
     * @param job
     *            The job instance.See {@link Task}.
     * @param listener
     *            To notify the job finished.See {@link TaskCallback}.
     * @param mode
     *            The permit used by the job.
     * @return Return a instance of {@link TaskFuture}
     */
    public <T> TaskFuture<T> submit(Task<T> job, TaskCallback<T> listener,
                                    int mode) {
        Logger2.info(TAG,"<submit> Job:"+job);
        // The future is also the TaskContext handed to the job, so cancel() on the returned handle
        // is what the job sees in isCancelled().
        JobFuture<T> w = new JobFuture<T>(job, listener, mode);
        executor.execute(w);
        return w;
    }

    /*
     *  This Future is also a Job context.
     */
    private class JobFuture<T> implements TaskFuture<T>, TaskContext, Runnable {
        private TaskCallback<T> completionListener;

        // ///////////////////////////////////////////////////////////////
        // Below are initial values
        // ///////////////////////////////////////////////////////////////
        private Task<T> job;

        private boolean done;
        private volatile boolean cancelled;
        private int requestedMode;

        private T result;
        private CancelListener cancelListener;
        private Permits acquiredPermits;
        private int mode;
        private final String tag = JobFuture.class.getName();

        public JobFuture(Task<T> job, TaskCallback<T> listener, int mode) {
            this.job = job;
            completionListener = listener;
            requestedMode = mode;
        }

        public void run() {
            Logger2.info(tag,"<run> start");
            T result = null;
            // setMode returns false only if cancelled while waiting for a permit; the job then
            // never runs and the result is null.
            if (setMode(requestedMode)) { // null mode always succeeds
                try {
	                    result = job.run(this);
                } catch (Throwable t) {
                    // A job that throws completes with a null result, just like a cancelled one.
                    Logger2.info(tag,"<run> Throwable=="+t.toString());
                }
            }
            // Release the permit, then publish result and done under the lock so get() sees both
            // when woken.
            synchronized (this) {
                setMode(0);
                this.result = result;
                done = true;
                notifyAll();
            }
            // Called after done is set, so get() from the callback returns at once.
            if (completionListener != null)
                completionListener.onComplete(this);
            Logger2.info(tag,"<run> end");
        }

        // ///////////////////////////////////////////////////////////////
        // Interface TaskFuture<T>
        // ///////////////////////////////////////////////////////////////
        public synchronized void cancel() {
            // Wake the thread waiting on the permit counter so it sees cancelled and gives up; a
            // running job notices only through isCancelled().
            if (!cancelled) {
                cancelled = true;
                if (acquiredPermits != null) {
                    synchronized (acquiredPermits) {
                        acquiredPermits.notifyAll();
                    }
                }
                if (cancelListener != null)
                    cancelListener.onCancel();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public synchronized T get() {
            // wait for it to finish
            while (!done) {
                try {
                    this.wait();
                } catch (Exception t) {
                }
            }
            return result;
        }

        public void await() {
            get();
        }

        // Sets the permit for the current thread.
        public boolean setMode(int newMode) {
            Logger2.info(tag,"<setMode> start "+"mode:"+newMode);
            // Release the old permit and clear mode before acquiring, so a failed acquire leaves
            // no permit held.
            Permits oldCounter = modeToCounter(mode);
            if (oldCounter != null) {
                releaseResource(oldCounter);
            }
            mode = 0;

            Permits newCounter = modeToCounter(newMode);
            if (newCounter != null) {
                if (!acquireResource(newCounter)) {
                    return false;
                }
                mode = newMode;
            }
            Logger2.info(tag,"<setMode> end");
            return true;
        }

        private Permits modeToCounter(int mode) {
            Permits counter = null;
            if (mode==1) {
                /* cpu */
                Logger2.info(tag,"<modeToCounter> MODE_CPU");
                counter = cpuPermits;
            } else if(mode==2){
				/* network */
                Logger2.info(tag,"<modeToCounter> MODE_NETWORK");
                counter = networkPermits;
            }
            return counter;
        }

        // Acquires one permit from the permit counter. It blocks the current
        // thread until a permit is acquired or the job is cancelled.
        private boolean acquireResource(Permits counter) {
            Logger2.info(tag,"<acquireResource> start");
            while (true) {
                synchronized (this) {
                    if (cancelled) {
                        acquiredPermits = null;
                        return false;
                    }
                    // Published under this lock so cancel() knows which counter to notify while
                    // this thread waits on it.
                    acquiredPermits = counter;
                }
                synchronized (counter) {
                    if (counter.available <= 0) {
                        try {
                            counter.wait();
                        } catch (InterruptedException e) {
                        }
                    } else {
                        --counter.available;
                        break;
                    }
                }
            }
            synchronized (this) {
                acquiredPermits = null;
            }
            Logger2.info(tag,"<acquireResource> end");
            return true;
        }

        // Releases the permit to the permit counter.
        private void releaseResource(Permits counter) {
            Logger2.info(tag,"<releaseResource> start");
            synchronized (counter) {
                ++counter.available;
                // notifyAll wakes every waiter; each re-checks available and cancellation in its
                // loop.
                counter.notifyAll();
            }
            Logger2.info(tag,"<releaseResource> end");
        }
    }
}
