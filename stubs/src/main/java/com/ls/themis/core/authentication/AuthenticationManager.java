/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.themis.core.authentication;

import com.ls.themis.core.session.UserSession;
import com.ls.themis.core.session.UserSessionManager;

import java.util.UUID;

/**
 * Sign-in: the configured factory checks the parameter, the certificate gets a new user token and a
 * {@link UserSession} holding the user is kept for that token.
 */
public class AuthenticationManager {

	private static final AuthenticationManager INSTANCE = new AuthenticationManager();

	private AuthenticationFactory factory;

	public static AuthenticationManager getInstance() {
		return INSTANCE;
	}

	public void setFactory(AuthenticationFactory factory) {
		this.factory = factory;
	}

	public AuthenticationFactory getFactory() {
		if (factory == null) {
			throw new IllegalStateException("no authentication factory is configured");
		}
		return factory;
	}

	public CertificateObject login(AuthenticationParameter parameter) throws Exception {
		CertificateObject certificate = getFactory().login(parameter);
		String token = UUID.randomUUID().toString().replace("-", "");
		certificate.setUserToken(token);
		UserSession session = UserSessionManager.getInstance().createSession(token);
		session.setValue(UserSession.USER_INFO, certificate.getUserinfo());
		return certificate;
	}

	public void logout(String userToken) throws Exception {
		UserSession session = UserSessionManager.getInstance().removeSession(userToken);
		if (session != null) {
			getFactory().logout(session.getUserInfo());
		}
	}

	public boolean isLogin(String userToken) {
		return UserSessionManager.getInstance().getSession(userToken) != null;
	}
}
