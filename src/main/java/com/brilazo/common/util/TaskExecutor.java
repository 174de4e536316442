/*
 * Wraps one four-thread pool created on first use; tasks can be submitted directly or the pool
 * handed to AsyncTask.
 */
package com.brilazo.common.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The one background pool of the app: network calls, cache sizing and image saving run on it.
 */
public class TaskExecutor {
	private static TaskExecutor instance;
	/**
	 * Tasks beyond four wait in the pool's queue, and the pool is never shut down.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4);

	/**
	 * synchronized ensures that concurrent first calls still create only one instance.
	 */
	public static synchronized TaskExecutor getInstance() {
		if (instance == null) {
			instance = new TaskExecutor();
		}
		return instance;
	}

	public Future<?> submit(Runnable task) {
		// An exception thrown by the task is kept in the Future rather than thrown.
		return executor.submit(task);
	}

	/** The same pool, for AsyncTask.executeOnExecutor. */
	public Executor getExecutor() {
		return executor;
	}
}
