/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.serialization.json;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/** Reads and writes one class as a JSON bean. */
public class JsonHandlerFactory {

	private final Class<?> type;

	public JsonHandlerFactory(Class<?> type) {
		this.type = type;
	}

	public Class<?> getType() {
		return type;
	}

	public JsonNode write(Object value, ObjectMapper mapper) throws Exception {
		return mapper.valueToTree(value);
	}

	public Object read(JsonNode node, Class<?> target, ObjectMapper mapper) throws Exception {
		return mapper.treeToValue(node, target);
	}
}
