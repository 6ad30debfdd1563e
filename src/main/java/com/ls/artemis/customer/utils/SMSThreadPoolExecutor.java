/*
 * Holds one shared executor for SMS tasks, built on first class load from the name "sms" and the
 * configured core pool size; execute hands each task to it.
 */
package com.ls.artemis.customer.utils;

import com.ls.artemis.platform.utils.SystemConfigUtils;

import java.util.concurrent.ExecutorService;

public class SMSThreadPoolExecutor {
	private static ExecutorService executorService = null;

	private SMSThreadPoolExecutor() {
	}
	
	static {
		ExecutorServiceManager factory = new ExecutorServiceManager();
		factory.setName("sms");
		factory.setCorePoolSize(SystemConfigUtils.getIntProperty("sms.thread.pool.size"));
		executorService = factory.create();
	}

	public static void execute(Runnable task) {
		executorService.execute(task);
	}
}
