/*
 * Holds one shared executor for mail tasks, built on first class load from the name "smtp" and the
 * configured core pool size; execute hands each task to it.
 */
package com.ls.artemis.customer.utils;

import com.ls.artemis.platform.utils.SystemConfigUtils;

import java.util.concurrent.ExecutorService;

public class SMTPThreadPoolExecutor {
	private static ExecutorService executorService = null;

	private SMTPThreadPoolExecutor() {
	}
	
	static {
		ExecutorServiceManager factory = new ExecutorServiceManager();
		factory.setName("smtp");
		factory.setCorePoolSize(SystemConfigUtils.getIntProperty("smtp.thread.pool.size"));
		executorService = factory.create();
	}

	public static void execute(Runnable task) {
		executorService.execute(task);
	}
}
