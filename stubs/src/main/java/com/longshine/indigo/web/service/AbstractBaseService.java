/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.web.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.longshine.indigo.serialization.SerializationFormatter;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;

import java.io.BufferedReader;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A JSON service call: the request body is an object whose members are named after the context's input members;
 * the filter gets them as arguments, its return value becomes the first output member, and the answer is the
 * context written by the formatter.
 */
public abstract class AbstractBaseService {

	public static final String SUCCESS = "1000";

	public static final String FAIL = "9999";

	public interface InvokeServiceFilter {
		Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
				String serviceName, String methodName, Object[] args) throws Exception;
	}

	public static class DefaultInvokeServiceFilter implements InvokeServiceFilter {
		public Object invoke(HttpServletRequest request, HttpServletResponse response, ServiceMessageContext context,
				String serviceName, String methodName, Object[] args) throws Exception {
			return null;
		}
	}

	protected abstract SerializationFormatter getFormatter(String formatName);

	protected String getStrByRequest(HttpServletRequest request) {
		StringBuilder sb = new StringBuilder();
		try {
			request.setCharacterEncoding("UTF-8");
			BufferedReader reader = request.getReader();
			char[] buf = new char[1024];
			for (int n; (n = reader.read(buf)) != -1;) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (IllegalStateException e) {
			// the body was already read as a stream
		}
		return sb.toString();
	}

	protected String invoke(HttpServletRequest request, HttpServletResponse response, String body,
			ServiceMessageContext context, InvokeServiceFilter filter) {
		SerializationFormatter formatter = getFormatter("json");
		try {
			JsonNode input = body == null || body.trim().isEmpty() ? null : new ObjectMapper().readTree(body);
			ServiceMessageParameter[] parameters = context.getParameters();
			Object[] args = new Object[parameters.length];
			for (int i = 0; i < parameters.length; i++) {
				JsonNode member = input == null ? null : input.get(parameters[i].getName());
				args[i] = member == null || member.isNull() ? null
						: formatter.deserialize(member.toString(), parameters[i].getType());
				parameters[i].setValue(args[i]);
			}
			Object result = filter.invoke(request, response, context, getClass().getSimpleName(),
					context.getServiceName(), args);
			if (context.getResults().length > 0) {
				context.getResults()[0].setValue(result);
			}
			context.setCode(SUCCESS);
			context.setMessage("success");
		} catch (Exception e) {
			handleException(request, context, e);
		}
		try {
			return formatter.serialize(context);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	protected void handleException(HttpServletRequest request, ServiceMessageContext context, Exception e) {
		context.setCode(FAIL);
		context.setMessage(String.valueOf(e.getMessage()));
	}
}
