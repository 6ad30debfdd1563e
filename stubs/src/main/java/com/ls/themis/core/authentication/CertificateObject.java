/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.authentication;

/** The proof of a sign-in: its user and the token of its session. */
public interface CertificateObject {

	UserObject getUserinfo();

	String getUserToken();

	void setUserToken(String userToken);
}
