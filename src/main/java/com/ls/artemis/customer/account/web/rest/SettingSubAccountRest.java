/*
 * Serves the endpoints under /rest/customer/settingSubAccount that change a sub-account's enabled
 * state or its type for the logged-in parent customer. Both handlers give the inherited invoke the
 * request string and a GeneralServiceMessageContext with two ordered inputs. Their filters check
 * the inputs and require a UserSession, failing with code 1111 when it is absent. They then take
 * the parent Customer's id from the session and delegate to one shared SettingSubAccount. Neither
 * handler declares outputs, so both return null.
 */
package com.ls.artemis.customer.account.web.rest;

import com.longshine.indigo.web.service.AbstractBaseService;
import com.longshine.indigo.web.service.message.ServiceMessageContext;
import com.longshine.indigo.web.service.message.ServiceMessageParameter;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.web.SettingSubAccount;
import com.ls.artemis.customer.web.CustomerRestService;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.web.GeneralServiceMessageContext;
import com.ls.themis.core.session.UserSession;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 子账户设置
 * 
 */
@Controller
@RequestMapping("/rest/customer/settingSubAccount")
public class SettingSubAccountRest extends CustomerRestService {

	/**
	 * One instance is created with the controller and shared by both handlers and all their
	 * requests.
	 */
	private SettingSubAccount settingSubAccount = new SettingSubAccount();

	// 设置子账户账户状态禁用/启用
	@RequestMapping(value = "/modifySubAccountState")
	public @ResponseBody
	String modifySubAccountState(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("ModifySubAccountState",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("enable",
										Boolean.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						// This null check must come before the next line: assigning a null Boolean
						// to the primitive boolean would unbox it and throw NullPointerException
						// instead of SystemException 0001.
						if (params[1] == null) {
							throw new SystemException("0001");
						}
						boolean enable = (Boolean) params[1];

						// The session is read only after both inputs pass their checks, so bad
						// input reports 0001 before a missing login reports 1111.
						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						Customer parentCustomer = (Customer) userSession
								.getUserInfo().getAccountObject();
						// The parent id comes from the session and is passed with the
						// sub-account's name and the unboxed enable flag.
						settingSubAccount.modifySubAccountState(request,
								response, parentCustomer.getId(), accountName,
								enable);
						return null;
					}
				});
	}

	// 设置子账户类型
	@RequestMapping(value = "/modifySubAccountType")
	public @ResponseBody
	String modifySubAccountType(HttpServletRequest request,
			HttpServletResponse response) {
		return invoke(
				request,
				response,
				getStrByRequest(request),
				new GeneralServiceMessageContext("ModifySubAccountType",
						new ServiceMessageParameter[] {
								new ServiceMessageParameter("accountName",
										String.class),
								new ServiceMessageParameter("state",
										String.class) }, null),
				new AbstractBaseService.DefaultInvokeServiceFilter() {
					@Override
					public Object invoke(HttpServletRequest request,
							HttpServletResponse response,
							ServiceMessageContext context, String tradeId,
							String serviceName, Object[] params)
							throws Exception {
						String accountName = (String) params[0];
						if (accountName == null) {
							throw new SystemException("0001");
						}
						// state is not null-checked and is passed as received, so a missing value
						// reaches modifySubAccountType as null.
						String state = (String) params[1];
						UserSession userSession = getUserSession(request,
								response, context);
						if (userSession == null) {
							throw new SystemException("1111");
						}
						Customer parentCustomer = (Customer) userSession
								.getUserInfo().getAccountObject();
						settingSubAccount.modifySubAccountType(request,
								response, parentCustomer.getId(), accountName,
								state);
						return null;
					}
				});
	}
}
