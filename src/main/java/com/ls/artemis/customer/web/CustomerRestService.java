/*
 * Fixes the module name and JSON format for Customer REST services built on AbstractRestService.
 */
package com.ls.artemis.customer.web;

import com.longshine.indigo.serialization.SerializationFormatter;
import com.longshine.indigo.serialization.json.JsonFormatter;
import com.ls.artemis.platform.web.AbstractRestService;

import javax.servlet.http.HttpServletRequest;

/**
 * {@link Customer} 模块 REST服务 基类
 */
public abstract class CustomerRestService extends AbstractRestService {
	
	@Override
	protected String getMoudelName(HttpServletRequest request) {
		// Every request gets the same module name.
		return "Customer";
	}

	@Override
	protected SerializationFormatter getFormatter(String formatName) {
		// A new JsonFormatter is made on each call, whatever formatName is.
		return new JsonFormatter();
	}

}
