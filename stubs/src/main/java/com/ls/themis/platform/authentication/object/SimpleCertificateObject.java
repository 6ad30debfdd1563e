/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.platform.authentication.object;

import com.ls.themis.core.authentication.CertificateObject;
import com.ls.themis.core.authentication.UserObject;

/** A sign-in certificate: state, user and token. */
public class SimpleCertificateObject implements CertificateObject {

	private int state;

	private UserObject userinfo;

	private String userToken;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public UserObject getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserObject userinfo) {
		this.userinfo = userinfo;
	}

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		this.userToken = userToken;
	}
}
