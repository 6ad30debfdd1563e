/*
 * Performs customer login for the security framework, acting as both factory and provider, since
 * getFactory returns this. login checks that username and password are non-empty, loads the
 * account, requires it to be enabled, verifies the MD5 password for
 * CustomerAuthenticationParameter, and assigns roles through a delegate. Failures from that stage
 * are held back so the login policy and the audit always run. Only then is the held exception
 * turned into a SystemException.
 */
package com.ls.artemis.customer.authentication.service;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.authentication.delegate.IAuthenticationDelegate;
import com.ls.artemis.customer.authentication.object.CustomerAuthenticationParameter;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.authentication.object.StandardUserObject;
import com.ls.artemis.policy.PolicyException;
import com.ls.artemis.policy.PolicyManager;
import com.ls.artemis.policy.simple.SimplePolicyParameter;
import com.ls.themis.core.SecurityContext;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.core.audit.AuditManager;
import com.ls.themis.core.authentication.AuthenticationFactory;
import com.ls.themis.core.authentication.AuthenticationParameter;
import com.ls.themis.core.authentication.AuthenticationProvider;
import com.ls.themis.core.authentication.CertificateObject;
import com.ls.themis.core.authentication.UserObject;
import com.ls.themis.platform.authentication.object.SimpleCertificateObject;
import com.ls.themis.platform.authentication.object.SimpleUserObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 客户身份验证服务
 *  1.客户是否存在
 *  2.客户密码是否正确
 *  3.客户账户是否启用
 */
public class CustomerAuthenticationFactory 
	implements AuthenticationFactory,AuthenticationProvider {
	
	private IAuthenticationDelegate authenticationDelegate;
	
	public static final String POLICY_TYPE_LOGIN = "policy.login";
	
	/**
	 * params[0] is the username and params[1] the password; params[2] (validator code) and
	 * params[3] (timeout) are optional. For example, a two-element array yields a null code and a
	 * timeout of 0.
	 */
	public AuthenticationParameter createParameter(Object[] params) throws Exception {
		return new CustomerAuthenticationParameter(
				(String)params[0],
				(String)params[1],
				params.length>2? (String)params[2]:null,  //返回动态码
				params.length>3? (Integer)params[3]:0);
	}

	/**
	 * Looks the delegate up on every call and overwrites the field. If the lookup throws or finds
	 * nothing, a delegate that ignores role dispatch is used, so callers never get null.
	 */
	private IAuthenticationDelegate getAuthenticationDelegate() {
		try {
			authenticationDelegate = ApplicationContextUtils
					.findInterfaceService(IAuthenticationDelegate.class);
		} catch (Exception e) {
			// ignore
			authenticationDelegate = null;
		}
		if (authenticationDelegate == null) {
			authenticationDelegate = new IAuthenticationDelegate() {
				public void dispatchUserRole(UserObject userObject) {
					// ignore.
				}

			};
		}
		return authenticationDelegate;
	}

	/**
	 * 客户登录处理
	 */
	public CertificateObject login(AuthenticationParameter parameter)
			throws Exception {
		
		// The certificate is returned only when no exception was held, so a caller never sees one
		// without state 1.
		SimpleCertificateObject certificate = new SimpleCertificateObject();
		HttpServletRequest request = SecurityContext.getCurrentContext().getRequest();
		HttpServletResponse response = SecurityContext.getCurrentContext().getResponse();
		
		StandardUserObject userObject = new StandardUserObject();
		
		// Holds a failure from the login steps so policy and audit still run. A failure in police
		// replaces it.
		Exception suppressedException = null;
		
		//开始处理客户登录
		//首先第一步客户登录账户是否为空
		if(parameter.getUsername()== null || "".equals(parameter.getUsername()))
			throw new SystemException("A001");
		
		//客户密码是否为空
		if(parameter.getPassword()== null || "".equals(parameter.getPassword()))
			throw new SystemException("A002");
		
		// The account must be a Customer, because it is cast to one below; any other AccountObject
		// type would throw ClassCastException.
		AccountObject account = AccountManager.getInstance().getProvider().getFactory().getAccount(parameter.getUsername());
		
		//客户是否存在
		if(account==null)
			throw new SystemException("V002");
		
		//客户是否启用
		if (!((Customer)account).isEnable()) {
			throw new SystemException("V020");
		}
		
		userObject.setAccountObject(account);
		
		//开始登录
		try
		{
			// Parameters of other types, such as CustomerAuthenticationPayParameter, which
			// implements AuthenticationParameter directly, do not go through doLogin.
			if (parameter instanceof CustomerAuthenticationParameter) {
				doLogin(request, response, userObject, parameter.getUsername(), parameter.getPassword());
			}
			//设置用户角色
			getAuthenticationDelegate().dispatchUserRole(userObject);
			//设置验证状态
			certificate.setState(1);
			certificate.setUserinfo(userObject);
		}catch(Exception e){
			suppressedException = e;
		}
		
		// Runs even after a failed login so the policy sees the failure through the action state.
		try {
			police(request, response, userObject, parameter,
					suppressedException);
		} catch (Exception e) {
			suppressedException = e;
		}

		audit(userObject, "login", suppressedException);

		// Mapping: a SystemException is rethrown as is, a PolicyException becomes a
		// SystemException with its code, and anything else, such as the plain "authen error" from
		// doLogin, becomes A003.
		if (suppressedException != null) {
			if (suppressedException instanceof SystemException) {
				throw suppressedException;
			} else if (suppressedException instanceof PolicyException) {
				throw new SystemException(((PolicyException) suppressedException)
						.getCode());
			} else {
				throw new SystemException("A003");
			}
		}
		return certificate;
	}
	
	/**
	 * 策略应用
	 */
	protected void police(final HttpServletRequest request,
			final HttpServletResponse response, final UserObject userObject,
			final AuthenticationParameter parameter,
			final Exception suppressedException) throws Exception {
		
		SimplePolicyParameter policyParameter = new SimplePolicyParameter();
		policyParameter.setRemoteAdd(getRemoteAddr(request));
		
		// The action state is true only when nothing was held back from the login steps.
		policyParameter.setActionState(suppressedException==null);
		
		PolicyManager.getInstance().police(userObject, this.getCustomerPolicyType(), policyParameter);
	}

	private String getCustomerPolicyType() {
		return "policy.customer.login";
	}

	/**
	 * Logout here only records an audit entry with no exception.
	 */
	public void logout(UserObject userObject) throws Exception {

		audit(userObject, "logout", null);
	}
	
	private void doLogin(HttpServletRequest request, HttpServletResponse response,
			SimpleUserObject userObject,String username,String password) throws Exception{
		
		AccountObject accountObject = userObject.getAccountObject();
		
		boolean validPasswd = Md5.validPasswd(password,accountObject.getPassword());
		
		// Any password mismatch throws a plain Exception, which login reports as A003.
		if (accountObject == null || accountObject.getPassword() == null || !validPasswd) {
			throw new Exception("authen error");
		}
	}
	
	/**
	 * 获取用户登录的地址
	 */
	protected String getRemoteAddr(HttpServletRequest request) {
		String ip = request.getHeader("x-forwarded-for");
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		return ip;
	}
	
	/**
	 * Login and logout share one audit category, with the action string telling them apart.
	 */
	protected void audit(UserObject userObject, String action,
			Exception suppressedException) {
		AuditManager.audit(userObject, "Authen", "Login/Logout", action,
				suppressedException);
	}

	public AuthenticationFactory getFactory() {
		return this;
	}
}
