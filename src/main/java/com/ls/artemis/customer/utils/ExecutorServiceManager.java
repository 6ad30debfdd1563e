/*
 * Configured through setters, then create builds a fixed-size pool: core and maximum size are both
 * corePoolSize and the queue is unbounded, so extra tasks wait instead of adding threads.
 */
package com.ls.artemis.customer.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池创建：按名称与核心线程数创建后台线程池
 */
public class ExecutorServiceManager {

	private String name = "pool";

	private int corePoolSize = 1;

	public void setName(String name) {
		this.name = name;
	}

	public void setCorePoolSize(int corePoolSize) {
		this.corePoolSize = corePoolSize;
	}

	public ExecutorService create() {
		final AtomicInteger count = new AtomicInteger();
		// corePoolSize is read once here, but name is read each time a thread is made, so setName
		// after create renames later threads of that pool.
		return new ThreadPoolExecutor(corePoolSize, corePoolSize, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
					public Thread newThread(Runnable r) {
						// Threads are numbered from 1 per create call; name "mail" gives mail-1,
						// mail-2.
						Thread thread = new Thread(r, name + "-" + count.incrementAndGet());
						// Daemon threads do not keep the JVM running at exit.
						thread.setDaemon(true);
						return thread;
					}
				});
	}
}
