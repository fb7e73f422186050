package com.common.upgrade.concurrent;

import android.os.Process;

import com.common.upgrade.util.LogUtil;
import com.common.upgrade.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class JobRunner {
	private final Executor executor;
	/**
	 * Permits cap how many jobs of each mode run at once: 4 CPU and 6 network. This is separate
	 * from the pool's thread count.
	 */
	ResourceCounter cpuCounter = new ResourceCounter(4);
	ResourceCounter networkCounter = new ResourceCounter(6);

	/**
	 * Guarded by this runner's monitor. An entry stays until the same tag is submitted again after
	 * its job has ended.
	 */
	private Map<String, JobFuture> tasks = new HashMap<String, JobFuture>();
	/**
	 * A shared params object with no members.
	 */
	public static final DownloadJobParams noOpCallback = new NoOpCallback();

	public JobRunner() {
		// The default number of core threads: 4
		this(4,8);
	}

	/**
	 * @param poolSize pool size of executor
	 * @param maxPoolSize maxPoolSize of executor
	 */
	public JobRunner(int poolSize,int maxPoolSize) {
		// The queue is unbounded, so ThreadPoolExecutor adds threads beyond poolSize only when the
		// queue is full, which never happens here. Idle threads above the core count expire after
		// 20 seconds.
		executor = new ThreadPoolExecutor(poolSize, maxPoolSize, 20,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new NamedThreadFactory("thread-pool", Process.THREAD_PRIORITY_BACKGROUND));
	}

	public <T> Job<T> submit(DownloadJob<T> job, JobCallback<T> listener,
			int mode) {
		return submit(job, listener, mode, null);
	}

	/**
	 * @param tag the tag is used to skip the same task be add again and again
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public <T> Job<T> submit(DownloadJob<T> job, JobCallback<T> listener,
			int mode, String tag) {
		LogUtil.getInstance().debug("ThreadPool","<submit> Job:" + job);
		LogUtil.getInstance().debug("ThreadPool","<submit> Tag:" + tag);
		
		JobFuture task;
		// With a tag, a job still pending or running under that tag is returned instead of a new
		// one. An empty or null tag always submits.
		if(!StringUtils.isEmpty(tag)) {
			synchronized (this) {
				task = tasks.get(tag);
				if(task != null && !task.isCancelled() && !task.isDone()) {
					LogUtil.getInstance().debug("ThreadPool","<submit> Job task not finish");
					return task;
				}
			}
		}
		
		task = new JobFuture(job, listener, mode);
		if(!StringUtils.isEmpty(tag)) {
			synchronized (this) {
				tasks.put(tag, task);
			}
		}

		executor.execute(task);
		return task;
	}

	private static class ResourceCounter {
		public int permits;

		public ResourceCounter(int permits) {
			this.permits = permits;
		}
	}

	/**
	 * Runs one DownloadJob and holds at most one resource permit at a time. It is also passed to
	 * the job as its params.
	 */
	private class JobFuture<T> implements Job<T>, DownloadJobParams, Runnable {

		private DownloadJob<T> job;
		private JobCallback<T> callback;
		private T result;
		private boolean done;
		private volatile boolean cancelled;

		private int initialMode;
		private int mode;
		private ResourceCounter heldCounter;

		public JobFuture(DownloadJob<T> job, JobCallback<T> callback,
				int mode) {
			this.job = job;
			this.callback = callback;
			initialMode = mode;
		}


		/**
		 * Block util the specified counter has permit(s) can be hold. Fail if the current thread is cancelled.
		 */
		private boolean acquire(ResourceCounter counter) {
			LogUtil.getInstance().debug("Worker","<acquireResource> start");
			// Cancellation is rechecked on every pass. An interrupted wait just loops again.
			while (true) {
				synchronized (this) {
					if (cancelled) {
						heldCounter = null;
						return false;
					}
					// Records the counter being waited on while no permit is held yet.
					heldCounter = counter; // remember the counter we are waiting on
				}
				synchronized (counter) {
					if (counter.permits <= 0) {
						try {
							// Woken by release(). The loop rechecks permits because another waiter
							// may take the permit first.
							counter.wait();
						} catch (InterruptedException ex) {
						}
						continue;
					}
					--counter.permits;
				}
				synchronized (this) {
					heldCounter = null; // we are going to hold the counter
				}
				break;
			}
			LogUtil.getInstance().debug("Worker","<acquireResource> end");
			return true;
		}

		/**
		 * Convert a mode (1: CPU, 2: network) to its ResourceCounter
		 */
		private ResourceCounter counterForMode(int mode) {
			ResourceCounter counter = null;
			// Any mode other than 1 or 2, including 0, maps to null and needs no permit.
			if (mode == 1) {
				LogUtil.getInstance().debug("Worker","<modeToCounter> MODE_CPU");
				counter = cpuCounter;
			} else if (mode == 2) {
				LogUtil.getInstance().debug("Worker","<modeToCounter> MODE_NETWORK");
				counter = networkCounter;
			}
			return counter;
		}
		
		/**
		 * Release the specified resource.
		 */
		private void release(ResourceCounter counter) {
			LogUtil.getInstance().debug("Worker","<releaseResource> start");
			synchronized (counter) {
				counter.permits++;
				counter.notifyAll();
			}
			LogUtil.getInstance().debug("Worker","<releaseResource> end");
		}

		/**
		 * Block until {@link #run()} is completed.
		 */
		@Override
        public synchronized T call() {
			// Loops to guard against spurious wakeups. Interrupts are swallowed, so call() returns
			// only after run() finishes.
			while (!done) {
				try {
					wait();
				} catch (Exception ex) {
					// ignore.
				}
			}
			return result;
		}

		/**
		 * Convert from the old mode to the new mode. It will first release the
		 * old resource if it holds any. Then it acquires the new resource it
		 * needs.
		 * 
		 * @param mode
		 *            the new mode; 0 needs no resource
		 * @return whether the new resource is acquired.
		 */
        public boolean setMode(int mode) {
			// release old resource
			LogUtil.getInstance().debug("Worker","<setMode> start mode:" + mode);
			// The old permit is released before the new one is acquired, so a switch never holds
			// two permits.
			ResourceCounter counter = counterForMode(this.mode);
			if (counter != null) {
				release(counter);
			}
			// Cleared before acquiring, so if acquire fails nothing is recorded as held and a
			// later setMode(0) releases nothing.
			this.mode = 0;

			// acquire new resource
			counter = counterForMode(mode);
			if (counter != null) {
				if (!acquire(counter)) {
					return false;
				}
				this.mode = mode;
			}
			LogUtil.getInstance().debug("Worker","<setMode> end");

			return true;
		}

		/**
		 * Whether this job has been cancelled.
		 */
        public boolean isCancelled() {
			return cancelled;
		}

        public synchronized boolean isDone() {
			return done;
		}

		/**
		 * Run the specified job.
		 */
		@Override
        public void run() {
			LogUtil.getInstance().debug("Worker","<run> start");
			T result = null;
			// If the permit cannot be acquired the job is never applied and the result stays null.
			if (setMode(initialMode)) {
				try {
					result = job.apply(this);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
			synchronized (this) {
				// The permit is released before done is set. done is set and waiters are notified
				// under the same monitor that call() waits on.
				setMode(0);
				this.result = result;
				done = true;
				notifyAll();
			}
			
			// Called after waiters are released, so a callback may call call() without blocking.
			if (callback != null) {
				callback.onFutureDone(this);
			}
			LogUtil.getInstance().debug("Worker","<run> end");
		}
		
	}

	public interface DownloadJob<T> {
		T apply(DownloadJobParams params);

	}

	public interface DownloadJobParams {
	}

	private static class NoOpCallback implements DownloadJobParams {

	}
}
