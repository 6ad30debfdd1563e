/* Stand-in for the maker's platform class of the same name (not the original): only the members this project calls. */
package com.ls.artemis.platform.web;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.UserSessionUtils;
import com.ls.themis.core.session.UserSession;
import com.ls.themis.core.session.UserSessionManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** REST services of a module: a {@link SystemException} answers its code; the signed-in session comes from the Token or the cookies. */
public abstract class AbstractRestService extends AbstractBaseService {

	protected abstract String getMoudelName(HttpServletRequest request);

	@Override
	protected void handleException(HttpServletRequest request, ServiceMessageContext context, Exception e) {
		if (e instanceof SystemException) {
			context.setCode(((SystemException) e).getCode());
			context.setMessage(e.getMessage());
		} else {
			System.err.println("[" + getMoudelName(request) + "] " + context.getServiceName() + ": " + e);
			super.handleException(request, context, e);
		}
	}

	protected String getUserSessionId(HttpServletRequest request, HttpServletResponse response,
			ServiceMessageContext context) {
		ServiceMessageParameter token = context == null ? null : context.getParameter("Token");
		if (token != null && token.getValue() != null && !"".equals(token.getValue())) {
			return token.getValue().toString();
		}
		UserSession session = UserSessionUtils.getSession(request, response);
		return session == null ? null : session.getId();
	}

	protected UserSession getUserSession(HttpServletRequest request, HttpServletResponse response,
			ServiceMessageContext context) {
		UserSession session = UserSessionManager.getInstance().getSession(getUserSessionId(request, response, context));
		if (session != null) {
			request.setAttribute(UserSessionUtils.SESSION_KEY, session);
		}
		return session;
	}
}
