/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.authentication;

/** Gives an authentication factory. */
public interface AuthenticationProvider {

	AuthenticationFactory getFactory();
}
