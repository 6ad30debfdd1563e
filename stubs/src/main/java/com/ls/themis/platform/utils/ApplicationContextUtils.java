/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.platform.utils;

import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Looks up the application's Spring beans; declared as a bean so that Spring hands it the context. */
public class ApplicationContextUtils implements ApplicationContextAware {

	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/** The bean of that type, or null when there is none. */
	public static <T> T findInterfaceService(Class<T> type) {
		if (context == null) {
			return null;
		}
		Map<String, T> beans = context.getBeansOfType(type);
		return beans.isEmpty() ? null : beans.values().iterator().next();
	}
}
