/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.web;

import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;

/** A service message context named by the controller. */
public class GeneralServiceMessageContext extends ServiceMessageContext {

	public GeneralServiceMessageContext(String serviceName, ServiceMessageParameter[] parameters,
			ServiceMessageParameter[] results) {
		super(serviceName, parameters, results);
	}
}
