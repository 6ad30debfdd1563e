/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.utils;

/** A random unique id (32 hex digits from {@link #toRawString()}). */
public class GUID extends com.longshine.indigo.component.util.GUID {
}
