/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.longshine.indigo.component.util;

import java.util.UUID;

/** A random unique id. */
public class GUID {

	private final UUID uuid = UUID.randomUUID();

	/** The id as 32 hex digits. */
	public String toRawString() {
		return uuid.toString().replace("-", "");
	}

	@Override
	public String toString() {
		return uuid.toString();
	}
}
