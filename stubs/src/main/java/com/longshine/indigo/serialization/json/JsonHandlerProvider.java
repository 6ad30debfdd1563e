/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.serialization.json;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The JSON handlers registered for classes; a class is handled by the one of its nearest registered class. */
public class JsonHandlerProvider {

	private static final Map<Class<?>, JsonHandlerFactory> FACTORIES = new ConcurrentHashMap<Class<?>, JsonHandlerFactory>();

	public static void addFactory(Class<?> type, JsonHandlerFactory factory) {
		FACTORIES.put(type, factory);
	}

	public static JsonHandlerFactory getFactory(Class<?> type) {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			JsonHandlerFactory factory = FACTORIES.get(c);
			if (factory != null) {
				return factory;
			}
		}
		return null;
	}
}
