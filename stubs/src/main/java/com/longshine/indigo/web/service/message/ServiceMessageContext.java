/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.web.service.message;

/** A service call: its name, its input members and its output members, with the answer's code and message. */
public class ServiceMessageContext {

	private final String serviceName;

	private final ServiceMessageParameter[] parameters;

	private final ServiceMessageParameter[] results;

	private String code;

	private String message;

	public ServiceMessageContext(String serviceName, ServiceMessageParameter[] parameters,
			ServiceMessageParameter[] results) {
		this.serviceName = serviceName;
		this.parameters = parameters == null ? new ServiceMessageParameter[0] : parameters;
		this.results = results == null ? new ServiceMessageParameter[0] : results;
	}

	public String getServiceName() {
		return serviceName;
	}

	public ServiceMessageParameter[] getParameters() {
		return parameters;
	}

	public ServiceMessageParameter[] getResults() {
		return results;
	}

	public ServiceMessageParameter getParameter(String name) {
		return find(parameters, name);
	}

	public ServiceMessageParameter getResult(String name) {
		return find(results, name);
	}

	private static ServiceMessageParameter find(ServiceMessageParameter[] all, String name) {
		for (ServiceMessageParameter p : all) {
			if (p.getName().equals(name)) {
				return p;
			}
		}
		return null;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
