/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.web.service.message.serialization.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.longshine.indigo.serialization.json.JsonHandlerFactory;
import com.longshine.indigo.serialization.json.JsonHandlerProvider;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;

/** Writes a service answer as one JSON object: code, message and one member per output member. */
public class JsonServiceMessageContextHandlerFactory extends JsonHandlerFactory {

	public JsonServiceMessageContextHandlerFactory() {
		super(ServiceMessageContext.class);
	}

	@Override
	public JsonNode write(Object value, ObjectMapper mapper) throws Exception {
		ServiceMessageContext context = (ServiceMessageContext) value;
		ObjectNode node = mapper.createObjectNode();
		node.put("code", context.getCode());
		node.put("message", context.getMessage());
		for (ServiceMessageParameter result : context.getResults()) {
			Object v = result.getValue();
			JsonHandlerFactory factory = v == null ? null : JsonHandlerProvider.getFactory(v.getClass());
			node.set(result.getName(), factory == null ? mapper.valueToTree(v) : factory.write(v, mapper));
		}
		return node;
	}
}
