/*
 * Static helpers that connect servlet requests to the security framework. Each entry point first
 * stores the request and response in the current SecurityContext, then calls UserSessionManager or
 * AuthenticationManager. logon builds a parameter object chosen by login type, asks
 * AuthenticationManager to log in, and on a token writes two cookies: one under the session key
 * holding a new session id, and one named by that id holding the token. getUserSession follows
 * those two cookies to find a session, while logoff and isLogon take the token directly.
 */
package com.ls.artemis.customer.authentication.service;

import com.ls.artemis.customer.authentication.object.CustomerAuthenticationParameter;
import com.ls.artemis.customer.authentication.object.CustomerAuthenticationPayParameter;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.platform.utils.CookieUtils;
import com.ls.artemis.platform.utils.UserSessionUtils;
import com.ls.themis.core.SecurityContext;
import com.ls.themis.core.authentication.AuthenticationManager;
import com.ls.themis.core.authentication.AuthenticationParameter;
import com.ls.themis.core.authentication.CertificateObject;
import com.ls.themis.core.session.UserSession;
import com.ls.themis.core.session.UserSessionManager;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

	public class AuthenticationService {
		
		public static final String LOGIN_TYPE_PAY = "login_type_pay";
		
		public static final String LOGIN_TYPE_CUST = "login_type_cust";
		
		
		/**
		 * The context properties are set first because the framework reads the request and
		 * response from the current SecurityContext, as CustomerAuthenticationFactory.login does.
		 */
		private static UserSession getSession(HttpServletRequest request, HttpServletResponse response, String sessionId) {
			// must be set.
			SecurityContext.getCurrentContext().setProperty("HttpServletRequest",
					request);
			SecurityContext.getCurrentContext().setProperty("HttpServletResponse",
					response);
			return UserSessionManager.getInstance().getSession(sessionId);
		}

		/**
		 * Two-step cookie lookup: the value of the cookie named sessionKey is used as the name of
		 * a second cookie, and that cookie's value goes to UserSessionManager as the session id.
		 * If either cookie is missing, the result is null.
		 */
		public static UserSession getUserSession(HttpServletRequest request, HttpServletResponse response,
				String sessionKey) {
			String sessionId = null;
			String token = CookieUtils.getCookieValue(request, sessionKey);
			if (token != null) {
				sessionId = CookieUtils.getCookieValue(request, token);
				if (sessionId != null) {
					return getSession(request, response, sessionId);
				}
			}
			return null;
		}

		public static String logon(HttpServletRequest request, HttpServletResponse response, String username,
				String password, boolean encrypt, String validatorCode, String platform, String logonType) throws Exception {
			// must be set.
			SecurityContext.getCurrentContext().setProperty("HttpServletRequest", request);
			SecurityContext.getCurrentContext().setProperty("HttpServletResponse", response);
			AuthenticationParameter param=null;
			// logonType and platform must not be null, since equals is called on them; a logonType
			// other than the two constants leaves param null, and it is passed to login as is.
			if(logonType.equals(LOGIN_TYPE_PAY))
			{
				int timeout = 0;
				if (platform.equals("mobile")) {
					timeout = 12 * 60 * 60;
				}
				param = new CustomerAuthenticationPayParameter(username, password,validatorCode, timeout);
			}
			else if(logonType.equals(LOGIN_TYPE_CUST))
			{
				int timeout = 0;
				if (platform.equals("mobile")) {
					timeout = 12 * 60 * 60;
				}
				// Only the customer branch RSA-decrypts the password; the pay branch uses it as
				// received.
				if (encrypt) {
					password = RSAUtils.decryptStringByJs(password);
				}
				param = new CustomerAuthenticationParameter(username, password,validatorCode, timeout);
			}
			// logon relies on login returning a certificate; a failed login surfaces as the
			// exception thrown by login.
			CertificateObject c = AuthenticationManager.getInstance().login(param);
			String token = c.getUserToken();
			// Cookies are written only when the certificate carries a token, and the same token,
			// possibly null, is returned to the caller.
			if (token != null) {
				String sessionId = UserSessionUtils.createSessionIdKey();
				Cookie sessionIdCookie = CookieUtils.createCookie(request, UserSessionUtils.getSessionKey(), sessionId, 0);
				response.addCookie(sessionIdCookie);
				Cookie tokenCookie = CookieUtils.createCookie(request, sessionId, token, 0);
				response.addCookie(tokenCookie);
			}
			return token;
		}

		public static void logoff(HttpServletRequest request, HttpServletResponse response, String userToken)
				throws Exception {
			// must be set.
			SecurityContext.getCurrentContext().setProperty("HttpServletRequest", request);
			SecurityContext.getCurrentContext().setProperty("HttpServletResponse", response);
			AuthenticationManager.getInstance().logout(userToken);

			// A freshly generated session id names the token cookie written here, so the deletion
			// targets that name.
			String sessionId = UserSessionUtils.createSessionIdKey();
			Cookie sessionIdCookie = CookieUtils.createCookie(request, UserSessionUtils.getSessionKey(), sessionId, 0);
			// A max age of 0 tells the browser to delete the cookie.
			sessionIdCookie.setMaxAge(0);
			response.addCookie(sessionIdCookie);
			Cookie c = CookieUtils.createCookie(request, sessionId, userToken, 0);
			c.setMaxAge(0);
			response.addCookie(c);
		}

		/**
		 * Answers only from the token; no cookies are read or written.
		 */
		public static boolean isLogon(HttpServletRequest request, HttpServletResponse response, String userToken)
				throws Exception {
			// must be set.
			SecurityContext.getCurrentContext().setProperty("HttpServletRequest", request);
			SecurityContext.getCurrentContext().setProperty("HttpServletResponse", response);

			return AuthenticationManager.getInstance().isLogin(userToken);
		}
}
