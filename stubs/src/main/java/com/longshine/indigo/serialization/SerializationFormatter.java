/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.serialization;

/** Turns objects into text and back. */
public interface SerializationFormatter {

	String serialize(Object value) throws Exception;

	Object deserialize(String text, Class<?> type) throws Exception;
}
