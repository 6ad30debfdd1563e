/*
 * Backs the web side of customer registration: it checks whether an account name is taken, issues
 * and checks image, SMS and email verification codes, and passes the verified data to
 * IRegisterService for the final registration. Each SMS or email code lives in the HTTP session
 * under three keys: target address, code and generation time. The send methods write those keys,
 * and the verify methods read them and remove them, so a matching, unexpired code is used up by
 * its first check. The public verify methods try the session copy first and ask the service only
 * when that check returns false. verifyRegCustomer runs the image, mobile and email checks in that
 * order, then asks the service for the pending registration record.
 */
package com.ls.artemis.customer.account1.web;

import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.service.IRegisterService;
import com.ls.artemis.customer.common.object.SecurityQues;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.BuildValidatorCode;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class Register {
	
	public static final String VALIDATE_ACCOUNT_NAME_KEY = "register.validateAccountName";
	
	public static final String IMAGE_VALIDATE_CODE_KEY = "register.imageValidateCode";
	
	/**
	 * The next three keys hold the mobile number a code was sent to, the code from
	 * RandomCodeUtils.getRandom6Num and the Date it was generated; they are written together and
	 * removed together.
	 */
	public static final String VALIDATE_MOBILE_KEY = "register.validateMobile";
	public static final String MOBILE_VALIDATE_CODE_KEY = "register.mobileValidateCode";
	public static final String MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY = "register.mobileValidateCodeGenerteTime";
	
	/**
	 * Same three-key layout for email; RegisterSubAccount uses identical key strings, so both
	 * classes read and write the same session attributes.
	 */
	public static final String VALIDATE_EMAIL_KEY = "register.validateEMail";
	public static final String EMAIL_VALIDATE_CODE_KEY = "register.emailValidateCode";
	public static final String EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY = "register.emailValidateCodeGenerteTime";
	
	private IRegisterService registerService;
	
	/**
	 * Resolved from the application context on first use and cached in the field for later calls.
	 */
	protected IRegisterService getRegisterService() {
		if(this.registerService == null ) {
			this.registerService = ApplicationContextUtils.findInterfaceService(IRegisterService.class);
		}
		return this.registerService;
	}
	/**
	 * 生成验证手机号的验证码
	 * @param session
	 * @param accountName：用户名称
	 * @param mobile：手机号码
	 * @throws Exception
	 */
	protected void sendMobileValidateCode(HttpSession session,String accountName,String mobile) throws Exception {
		
		Date startDate = (Date) session.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
		
		// A new code is made only when none exists in this session or the service's resend
		// interval, in seconds, has passed. For example, with an interval of 60 and a code
		// generated at time t, calls before t+60 s return without sending anything, and the old
		// code stays in force.
		if(startDate == null || (new Date().getTime() >= startDate.getTime() + this.getRegisterService().getMobileValidateCodeGenerateTimeInterval() * 1000) ) {
			String code = RandomCodeUtils.getRandom6Num();//生成一个验证码
			//发送手机短信验证码
			this.getRegisterService().sendSMS(accountName,mobile,code);
				// Reached only if sendSMS returned without throwing, so a failed send keeps the
				// previous number, code and timestamp; the new timestamp restarts the resend
				// interval.
				session.setAttribute(VALIDATE_MOBILE_KEY, mobile);
				session.setAttribute(MOBILE_VALIDATE_CODE_KEY, code);
				session.setAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY, new Date());				
		}
	}
	
	/**
	 * 验证手机验证码
	 * @param session
	 * @param accountName：用户名称
	 * @param mobile：手机号码
	 * @param validateCode：手机验证码
	 * @return
	 * @throws Exception
	 */
	protected boolean verifyMobileValidateCode(HttpSession session,String accountName,String mobile,String validateCode) throws Exception {
		boolean result = false;
		
		Date startDate = (Date) session.getAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
		
		// No stored number means no code was issued through the session path, so false is returned
		// and the public wrapper then asks the service.
		if(session.getAttribute(VALIDATE_MOBILE_KEY) == null ) return result;
		String valiMobile = session.getAttribute(VALIDATE_MOBILE_KEY).toString();
		String valiMobileCode = session.getAttribute(MOBILE_VALIDATE_CODE_KEY).toString();
		
		// The stored code is considered only if the effective time, in seconds, has not passed
		// since generation and the number matches ignoring case; if either fails, the keys stay in
		// the session and false is returned.
		if(valiMobile != null && valiMobileCode != null && startDate != null && 
				(new Date().getTime() <= startDate.getTime() + this.getRegisterService().getMobileValidateCodeEffectiveTime() * 1000)
				&& valiMobile.equalsIgnoreCase(mobile)
				) {
			// Keys are cleared before the comparison, so a wrong code also uses up the stored one
			// and a new code must be requested.
			session.removeAttribute(VALIDATE_MOBILE_KEY);
			session.removeAttribute(MOBILE_VALIDATE_CODE_KEY);
			session.removeAttribute(MOBILE_VALIDATE_CODE_GENERATE_TIME_KEY);
			result = valiMobileCode.equalsIgnoreCase(validateCode);
			// A mismatch throws instead of returning false, so the public wrapper does not go on
			// to the service check in that case.
			if(!result) throw new SystemException("手机验证码不匹配");
		
		}
		
		return result;
	}
	/**
	 * 生成验证邮箱的验证码
	 * @param session
	 * @param accountName：用户名称
	 * @param email：邮箱
	 * @throws Exception 
	 */
	protected void sendEmailValidateCode(HttpSession session,String accountName,String email) throws Exception {
		Date startDate = (Date) session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		// Same resend throttle as the mobile path, using the service's email interval in seconds.
		if(startDate == null || (new Date().getTime() >= startDate.getTime() + this.getRegisterService().getEmailValidateCodeGenerateTimeInterval() * 1000)) {
			String code = RandomCodeUtils.getRandom6Num();
			this.getRegisterService().sendEmail(accountName,email, code);
			
				// Written only after sendEmail returns without throwing, so a failed send leaves
				// the earlier code and timestamp in place.
				session.setAttribute(VALIDATE_EMAIL_KEY, email);
				session.setAttribute(EMAIL_VALIDATE_CODE_KEY, code);
				session.setAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY, new Date());
			
		}
	}
	
	/**
	 * 验证邮箱验证码是否合法
	 * @param session
	 * @param accountName：用户名称
	 * @param email：邮箱号码
	 * @param validateCode：邮箱验证码 
	 * @return
	 * @throws Exception
	 */
	protected boolean verifyEmailValidateCode(HttpSession session,String accountName,String email,String validateCode) throws Exception {
		boolean result = false;
		
		Date startDate = (Date) session.getAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
		
		//判断是否已经保存进行验证的邮箱
		if(session.getAttribute(VALIDATE_EMAIL_KEY) == null ) return result;
		String valiEmail = session.getAttribute(VALIDATE_EMAIL_KEY).toString();
		String valiEmailCode = session.getAttribute(EMAIL_VALIDATE_CODE_KEY).toString();
		
		// Same window and address rules as the mobile check, using the email effective time.
		if(valiEmail != null && valiEmailCode != null && startDate != null && 
				(new Date().getTime() <= startDate.getTime() + this.getRegisterService().getEmailValidateCodeEffectiveTime() * 1000)
				&& valiEmail.equalsIgnoreCase(email)
				) {
			// Cleared before comparing, so one wrong attempt uses up the code; a mismatch then
			// throws.
			session.removeAttribute(VALIDATE_EMAIL_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_KEY);
			session.removeAttribute(EMAIL_VALIDATE_CODE_GENERATE_TIME_KEY);
			result = valiEmailCode.equalsIgnoreCase(validateCode);
			if(!result) throw new SystemException("手机验证码不匹配");
		}
		
		return result;
		
	}
	
	public Class getCustomerClassType() {
		return this.getRegisterService().getCustomerClassType();
	}
	
	/**
	 * 判断账号名称是否存在
	 * @param request
	 * @param response
	 * @param accountName：账户名称
	 * @return
	 * @throws Exception
	 */
	public boolean existAccountName (HttpServletRequest request,HttpServletResponse response,String accountName) throws Exception {
		Customer customer = new Customer();
		// The name is classified by format and only one field is set: an email pattern fills
		// email, a mobile pattern fills mobile, and anything else fills name. The email test runs
		// first, so a string matching both patterns is looked up as an email.
		if(RegExpValidator.isEmail(accountName)) {
			customer.setEmail(accountName);
		} else if(RegExpValidator.isMobile(accountName)) {
			customer.setMobile(accountName);
		} else {
			customer.setName(accountName);
		}
		return this.getRegisterService().existCustomer(customer);
	}
	
	/**
	 * 生成图形验证码
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void generateValidateImageCode(HttpServletRequest request,HttpServletResponse response) throws Exception {

		// When the service disables image codes, nothing is written to the response and no code is
		// stored; verifyImageValidateCode then returns true.
		if(this.getRegisterService().enableImageValidateCode()) {			
			response.setContentType("image/jpeg");
			// 不缓存此内容
			response.setDateHeader("Expires", -1);
			response.setHeader("Cache-Control", "no-cache");
			response.setHeader("Pragma", "no-cache");
			// 将验证码输出到页面
			String generatorVCode = BuildValidatorCode.generateValidatorCode(4);
			// Stored before the image is drawn and replaces any earlier code, so only the most
			// recently served image can be verified.
			request.getSession().setAttribute(IMAGE_VALIDATE_CODE_KEY, generatorVCode);
			
			BuildValidatorCode.buildAndOutputValidatorImg(100,36,response.getOutputStream(),generatorVCode);
		}
		
	}
	
	/**
	 * 发送手机验证码
	 * @param request
	 * @param response
	 * @param accountName：用户名称，可能为手机号码
	 * @param mobile：手机号码，需要向处号码发送验证码
	 * @param viaService：是否通过服务发送
	 * @throws Exception
	 */
	public void sendMobileValidateCode(HttpServletRequest request,HttpServletResponse response,String accountName,String mobile,boolean viaService) throws Exception {
		// With viaService false the code is generated and kept in this session; with true the
		// service sends it and this session is not touched. If mobile codes are disabled, nothing
		// is sent.
		if(this.getRegisterService().enableMobileValidateCode()) {
			if(!viaService){
				this.sendMobileValidateCode(request.getSession(), accountName, mobile);//生成一个验证码
			}else{
				this.getRegisterService().sendMobileValidateCode(accountName,mobile);				
			}
		}
		
	}
	/**
	 * 发送邮箱验证码
	 * @param request
	 * @param response
	 * @param accountName：用户名称，可能为邮箱
	 * @param email：用户邮箱，向此邮箱发送邮件验证码
	 * @param viaService：是否通过服务发送
	 * @throws Exception
	 */
	public void sendEmailValidateCode(HttpServletRequest request,HttpServletResponse response,String accountName,String email,boolean viaService) throws Exception {
		// Same split as the mobile case: session path when viaService is false, service path
		// otherwise, and nothing at all when email codes are disabled.
		if(this.getRegisterService().enableEmailValidateCode()) {
			if(!viaService) {
				this.sendEmailValidateCode(request.getSession(), accountName, email);
			} else {
				this.getRegisterService().sendEmailValidateCode(accountName,email);
			}
		}
		
	}
	
	/**
	 * 对图形验证码信息进行验证 
	 * @param request
	 * @param response
	 * @param validateCode
	 * @return
	 * @throws Exception
	 */
	public boolean verifyImageValidateCode(HttpServletRequest request,HttpServletResponse response,String validateCode) throws Exception {
		
		if(this.getRegisterService().enableImageValidateCode()) {					
			// A code missing from the session, because it was never requested or was already
			// checked, fails the check.
			if(request.getSession().getAttribute(IMAGE_VALIDATE_CODE_KEY) == null) return false;
			String imageValidateCode = request.getSession().getAttribute(IMAGE_VALIDATE_CODE_KEY).toString();
			if(imageValidateCode == null ) return true;
			
			// Removed before comparing, so each image code allows a single attempt, whether it
			// succeeds or not.
			request.getSession().removeAttribute(IMAGE_VALIDATE_CODE_KEY);//移除客户端验证码
			return imageValidateCode.equalsIgnoreCase(validateCode);	
		}
		return true;
		
	}
	
	/**
	 * 对手机验证码信息进行验证
	 * @param request
	 * @param response
	 * @param accountName：帐号名称
	 * @param mobile：手机号码
	 * @param validateCode：验证码
	 * @return：验证结果，true表示验证通过，false表示验证不通过
	 * @throws Exception
	 */
	public boolean verifyMobileValidateCode(HttpServletRequest request,HttpServletResponse response,String accountName,String mobile,String validateCode) throws Exception {
		if(this.getRegisterService().enableMobileValidateCode()) {
			// The session check runs first. Only when it returns false, because nothing is stored,
			// it has expired or the number differs, is the service asked to decide. A session
			// mismatch throws instead.
			if(!this.verifyMobileValidateCode(request.getSession(), accountName,mobile, validateCode)) {
				return this.getRegisterService().verifyMobileValidateCode(accountName,mobile, validateCode);				
			}
		}
		return true;//不需要对此验证码进行验证
		
	}
	/**
	 * 对邮箱验证码信息进行验证
	 * @param request
	 * @param response
	 * @param accountName：帐号名称
	 * @param email：电子邮箱
	 * @param validateCode：验证码
	 * @return：验证结果，true表示验证通过，false表示验证不通过
	 * @throws Exception
	 */
	public boolean verifyEmailValidateCode(HttpServletRequest request,HttpServletResponse response,String accountName,String email,String validateCode) throws Exception {
		if(this.getRegisterService().enableEmailValidateCode()) {
			// Same order as the mobile case: session check first, service check only on false.
			if(!this.verifyEmailValidateCode(request.getSession(), accountName,email, validateCode)) {
				return this.getRegisterService().verifyEmailValidateCode(accountName,email, validateCode);
			}
		}
		return true;//不需要验证，直接表明验证通过
		
	}
	
	/**
	 * 获取密码保护问题，提供给页面进行展现
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public SecurityQues[] getSecurityQuestions(HttpServletRequest request,HttpServletResponse response) throws Exception {
		
		return this.getRegisterService().getSecurityQuestions();
	}
	
	/**
	 * 对注册过程提交的信息进行验证，验证通过之后，则可以用进行注册操作
	 * @param request
	 * @param response
	 * @param accountName:用户名称，可能为用户名称，也可能为手机号码或者是邮箱
	 * @param mobile	：手机号，在accountName为手机号码的情况下，可为空
	 * @param email	：邮箱，在accountName为邮箱的情况下，可以为空
	 * @param imageCode：图片验证码，为null时（邮件链接的验证）不验证图片验证码
	 * @param mobileCode：手机验证码，只有在系统开启手机验证或者邮箱验证的情况下，此属性才会生效
	 * @param emailCode:邮箱验证码，只有在系统开启手机验证或者邮箱验证的情况下，此属性才会生效
	 * @return CustomerVerifyInfo ,返回null或者不为null进行对应操作
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public CustomerVerifyInfo verifyRegCustomer(HttpServletRequest request,HttpServletResponse response,String accountName,String mobile,String email,String imageCode,String mobileCode,String emailCode) throws Exception {
		
		//对此页面的验证信息进行验证
				
		boolean verifyImage = imageCode == null || this.verifyImageValidateCode(request, response, imageCode);
		
		// Both code checks run even when the image check failed, and each may throw on a mismatch
		// or use up session codes.
		boolean verifyMobile = this.verifyMobileValidateCode(request, response, accountName, mobile, mobileCode);

		boolean verifyEmail = this.verifyEmailValidateCode(request, response, accountName, email, emailCode);

		// The service receives the three results and returns the pending registration record or
		// null.
		CustomerVerifyInfo customerVerifyInfo = this.getRegisterService().getRegCustomer(accountName,mobile,email,verifyImage,verifyMobile,verifyEmail);
		// With no record, a null or empty imageCode throws, a passed image check returns null, and
		// a failed one throws. For example, a correct image code with no record yields null, while
		// imageCode "" throws at once.
		if(customerVerifyInfo == null) {
			//根据信息返回信息
			if(imageCode == null || imageCode.equals("")) {
				throw new SystemException("注册信息未通过验证.");
			}			
			if(verifyImage) {
				return customerVerifyInfo;
			} else {
				throw new SystemException("注册信息未通过验证.");
			}
		} else {
			// Codes, verify state and id are set to null on the returned object before it goes
			// back to the caller.
			customerVerifyInfo.setEmailValidateCode(null);
			customerVerifyInfo.setMobileValidateCode(null);
			customerVerifyInfo.setVerifyState(null);
			customerVerifyInfo.setId(null);
			return customerVerifyInfo;
		}
		
	}
	
	/**
	 * 完成用户注册操作
	 * @param request
	 * @param response
	 * @param customer：注册用户信息
	 * @param customerSecurityQues：安全密保信息
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void registerCustomer(HttpServletRequest request,HttpServletResponse response,Customer customer,CustomerSecurityQues[] customerSecurityQues) throws Exception {
		this.getRegisterService().registerCustomer(customer, customerSecurityQues);
	}
	
}
