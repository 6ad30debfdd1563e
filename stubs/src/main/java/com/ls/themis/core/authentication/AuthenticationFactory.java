/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.authentication;

/** Checks a sign-in and ends one. */
public interface AuthenticationFactory {

	AuthenticationParameter createParameter(Object[] params) throws Exception;

	CertificateObject login(AuthenticationParameter parameter) throws Exception;

	void logout(UserObject userObject) throws Exception;
}
