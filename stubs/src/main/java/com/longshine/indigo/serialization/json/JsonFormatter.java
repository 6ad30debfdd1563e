/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.serialization.json;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.longshine.indigo.serialization.SerializationFormatter;

/** JSON through the handlers registered in {@link JsonHandlerProvider}, else plain Jackson. */
public class JsonFormatter implements SerializationFormatter {

	private final ObjectMapper mapper = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);

	public String serialize(Object value) throws Exception {
		return mapper.writeValueAsString(toTree(value));
	}

	public Object deserialize(String text, Class<?> type) throws Exception {
		return fromTree(mapper.readTree(text), type);
	}

	public JsonNode toTree(Object value) throws Exception {
		JsonHandlerFactory factory = value == null ? null : JsonHandlerProvider.getFactory(value.getClass());
		return factory == null ? mapper.valueToTree(value) : factory.write(value, mapper);
	}

	public Object fromTree(JsonNode node, Class<?> type) throws Exception {
		if (node == null || node.isNull() || node.isMissingNode()) {
			return null;
		}
		JsonHandlerFactory factory = JsonHandlerProvider.getFactory(type);
		return factory == null ? mapper.treeToValue(node, type) : factory.read(node, type, mapper);
	}
}
