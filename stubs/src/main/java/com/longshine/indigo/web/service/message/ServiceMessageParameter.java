/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.web.service.message;

/** One named, typed input or output member of a service message. */
public class ServiceMessageParameter {

	private final String name;

	private final Class<?> type;

	private Object value;

	public ServiceMessageParameter(String name, Class<?> type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public Class<?> getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}
