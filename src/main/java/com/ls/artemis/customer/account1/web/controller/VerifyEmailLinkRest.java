/*
 * Handles the link from a registration verification email by passing the account, email and
 * validateCode parameters to Register.verifyRegCustomer, with the mobile and image-code inputs set
 * to null. A non-null result redirects to the third registration step page, and anything else
 * throws a SystemException.
 */
package com.ls.artemis.customer.account1.web.controller;

import com.ls.artemis.customer.account1.web.Register;
import com.ls.artemis.platform.SystemException;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 客户注册管理
 */
@Controller
@RequestMapping("/rest/customer/verify")
public class VerifyEmailLinkRest {
	@RequestMapping("/verifyEmail")
	public String verifyEmail(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The encoding has to be set before the first getParameter call, or parameters already
		// decoded with the container default stay garbled.
		request.setCharacterEncoding("UTF-8");
		final Register register = new Register();
		
		// 账户名称
		final String accountName = request.getParameter("account");
		
		// 地址
		final String email = request.getParameter("email");
		
		final String mobile = null;
		
		final String imageCode = null;
		
		final String mobileCode = null;
		
		final String validatecode = request.getParameter("validateCode");
		Object customer = register.verifyRegCustomer(request, response, accountName,
				mobile, email, imageCode, mobileCode, validatecode);
		
		if (customer != null) {
			return "redirect:/html/register/register-step3-2.html?accountName="
					+ URLEncoder.encode(String.valueOf(email), "UTF-8");
		}
		throw new SystemException("验证失败");
	}
}
