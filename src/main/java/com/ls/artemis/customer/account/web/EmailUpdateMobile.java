/*
 * Runs two session-backed verification flows for account security: sending a random code to the
 * customer's secure email and checking it, and sending an SMS code to a new mobile number, then
 * checking it and saving that number. Each send stores the target, the code and a creation time in
 * the HTTP session and clears the failure counter. Each check derives an expiry from that time
 * plus a configured period, then compares target and code; a match blanks the code and removes the
 * time, and a miss raises a failure count. A send must precede its check in the same session.
 */
package com.ls.artemis.customer.account.web;

import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IEmailUpdateMobileService;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 账户安全 邮箱修改 
 */
public class EmailUpdateMobile {

	/**
	 * Session attribute names for the email flow; the mobile methods below read and write literal
	 * names such as "MOBILE_VERIFY_KEY", not the values of these MOBILE_ constants.
	 */
	public static final String EMAIL_VERIFY_KEY="email.verify.key";	
	public static final String EMAIL_VERIFY_CODE_KEY="email.verify.code.key";
	public static final String EMAIL_VERIFY_STATE="email.verify.state";
	
	public static final String MOBILE_VERIFY_CODE_KEY = "mobile.verify.code.key";	
	public static final String MOBILE_VERIFY_KEY="mobile.verify.key";
	
	public static final String EMAIL_VERIFY_CREATETIME = "email.verify.createTime";
	public static final String MOBILE_VERIFY_CREATETIME = "mobile.verify.createTime";
	
	/**
	 * Configuration keys for how long a code stays valid; the SMS value is also inserted into the
	 * message text.
	 */
	public static final String EMAIL_VERCODE_VALID_PERIOD = "activate.modify.email.vercode.valid.period";
	public static final String MOBILE_VERCODE_VALID_PERIOD="activate.mobile.vercode.valid.period";
	
	public static final String EMAIL_VERIFY_FAILURES = "email.verify.failures";
	public static final int CODE_TRIES = 5;
	
	private IEmailUpdateMobileService emailUpdateMobileService;

	/**
	 * Looks the service up in the application context on first use and keeps it in the field
	 * afterwards.
	 */
	protected IEmailUpdateMobileService getEmailUpdateMobileService() 
	{
		if(emailUpdateMobileService==null)
			emailUpdateMobileService =ApplicationContextUtils.findInterfaceService(IEmailUpdateMobileService.class);
		return this.emailUpdateMobileService;
	}
	
	/**
	 * 向修改至邮箱中发送邮件
	 * @param request
	 * @param response
	 * @param customer 通过框架传递的参数
	 */
	public void sendEmailToVerify(HttpServletRequest request,
			HttpServletResponse response,Customer customer)
	{
		//生成随机码
		String vcode = RandomCodeUtils.getRandom6Num();
		//设置session
		HttpSession session = request.getSession();
		// The address is captured at send time so the check can confirm that the customer's secure
		// email is still the one the code went to.
		session.setAttribute(EMAIL_VERIFY_KEY,customer.getSecEmail());
		session.setAttribute(EMAIL_VERIFY_CODE_KEY,vcode);
		session.setAttribute(EMAIL_VERIFY_CREATETIME, new Date());
		// Clearing the counter gives each new code a fresh set of CODE_TRIES attempts.
		session.removeAttribute(EMAIL_VERIFY_FAILURES);
		getEmailUpdateMobileService().sendEmailCode(customer.getName(),vcode,customer.getSecEmail());
	}
	
	/**  
	 * 校验校验码 request checkEmailVerify
	 * @param request 
	 * @param response 
	 * @return boolean
	 */
	public boolean checkEmailVerify(HttpServletRequest request,
			HttpServletResponse response, Customer customer, String verify_code)
	{
		/**失效时间*/
		int validTime = SystemConfigUtils.getIntProperty(EMAIL_VERCODE_VALID_PERIOD);
		// Expiry is the stored creation time shifted by validTime through DateUtils, so a
		// sendEmailToVerify call must come earlier in this session.
		Date outDate = (Date)request.getSession().getAttribute(EMAIL_VERIFY_CREATETIME);		
		outDate = DateUtils.getLastorMinutesTime(outDate,validTime);		
		Date nowDate = new Date();
		
		// An expiry equal to now counts as expired; only a strictly later expiry reaches the
		// comparison.
		if(!nowDate.before(outDate))
			throw new SystemException("V005");
		else{
			if (customer.getSecEmail().equals(request.getSession().getAttribute(EMAIL_VERIFY_KEY))
					&& verify_code.equals(request.getSession().getAttribute(EMAIL_VERIFY_CODE_KEY))) {
				HttpSession session = request.getSession();
				// Overwriting the code with a blank means the issued code no longer matches on a
				// later check.
				session.setAttribute(EMAIL_VERIFY_KEY," ");
				session.setAttribute(EMAIL_VERIFY_CODE_KEY," ");
				session.removeAttribute(EMAIL_VERIFY_CREATETIME);
			    return true;
			} else {
				// Example: with CODE_TRIES at 5, the first miss stores 1 and the fifth stores 5,
				// which reaches the limit and removes the creation time; every miss, including the
				// fifth, still throws V004.
				Integer failures = (Integer) request.getSession().getAttribute(EMAIL_VERIFY_FAILURES);
				failures = failures == null ? 1 : failures + 1;
				request.getSession().setAttribute(EMAIL_VERIFY_FAILURES, failures);
				//输错次数用完，验证码作废
				if (failures >= CODE_TRIES)
					request.getSession().removeAttribute(EMAIL_VERIFY_CREATETIME);
				throw new SystemException("V004");
			}
		}
	}
	
   /** 
     * @param request 
     * @param response 
     */
    public void sendMobile(HttpServletRequest request,HttpServletResponse response, Customer customer, String mobile)
    {
    	// The number's format is checked first (V017), then it must differ from the current secure
    	// mobile (V024), before any code is made.
    	if (RegExpValidator.isMobile(mobile)) {
    		if (this.renewalMobile(customer,mobile)) {
    			String verify_code = RandomCodeUtils.getRandom6Num();
    			// Session state is written before the SMS is sent, so a send failure still leaves
    			// the new code and time stored.
    			request.getSession().setAttribute("MOBILE_VERIFY_KEY", mobile);				
    			request.getSession().setAttribute("MOBILE_VERIFY_CODE_KEY", verify_code);
    			//时间
    			request.getSession().setAttribute("MOBILE_VERIFY_CREATETIME", new Date());   			
    			request.getSession().removeAttribute("MOBILE_VERIFY_FAILURES");
    			sendMobile(mobile,verify_code);
    		}else{
    			throw new SystemException("V024");
    		}
    	}else{
    		throw new SystemException("V017");
    	}
    }
    
    /**  
     * renewalMobile
     * @param mobile 
     * @return boolean
     */
    public boolean renewalMobile(Customer customer, String mobile)
    {
    	 if(!customer.getSecMobile().equals(mobile))
    		return true;
    	 else
    		return false; 
    }
    
   /**  
    * sendMobile 
    * @param mobile 
    * @param verify_code void
    */
    public void sendMobile(String mobile, String verify_code) { 
    	
    	// The message comes from a template whose path is read from configuration, with the code
    	// and valid period as body parameters; any failure in loading or sending becomes error
    	// 9999.
    	try {
    		//发送短信	
			MobileContent content = TxtReaderUtil.readMobileFile(TxtReaderUtil.readMobilePath(SystemConfigUtils.getStringProperty("modify.safeM.mobile.code.path")));
			content.setTargetMobile(mobile);
			content.setBodyParameters(new Object[]{verify_code,
					String.valueOf(SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD))});
			SMSClient.send(content);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SystemException("9999");
		}
    	  	
    }
	
    /** 
     * 点击手机进入验证界面
     * @param request 
     * @param response 
     * @param customer 
     */
    public void checkMobileVerify(HttpServletRequest request,	HttpServletResponse response,Customer customer, String mobile,
			String verify_code){
    	/**失效时间*/
		int validTime = SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD);
		//从session中取
		Date outDate = (Date)request.getSession().getAttribute("MOBILE_VERIFY_CREATETIME");
		// Same expiry rule as the email check: now must be strictly before the creation time plus
		// the configured period, otherwise V008.
		outDate=DateUtils.getLastorMinutesTime(outDate,validTime);
		Date nowDate = new Date();

		if(!nowDate.before(outDate))
			throw new SystemException("V008");
		else{
			// The number is compared as well as the code, so a code sent to one mobile cannot
			// confirm another.
			if ( request.getSession().getAttribute("MOBILE_VERIFY_KEY").equals(mobile)
					&& request.getSession().getAttribute("MOBILE_VERIFY_CODE_KEY").equals(verify_code)) {
				//查询
				Customer c = getEmailUpdateMobileService().selectCustomer(customer);
				// The customer is reloaded through the service and must exist with a non-empty id
				// before its secure mobile is changed; otherwise V002 is thrown and the session
				// code stays in place.
				if(c !=null&&!c.getId().equals("")){
					c.setSecMobile(mobile);
					getEmailUpdateMobileService().updateMobile(c);
					request.getSession().setAttribute("MOBILE_VERIFY_KEY"," ");
					request.getSession().setAttribute("MOBILE_VERIFY_CODE_KEY"," ");
					request.getSession().removeAttribute("MOBILE_VERIFY_CREATETIME");
				}else{
					throw new SystemException("V002");
				}
			}else{
				// Mirrors the email failure handling with its own counter and error V010.
				Integer failures = (Integer) request.getSession().getAttribute("MOBILE_VERIFY_FAILURES");
				failures = failures == null ? 1 : failures + 1;
				request.getSession().setAttribute("MOBILE_VERIFY_FAILURES", failures);
				//输错次数用完，验证码作废
				if (failures >= CODE_TRIES)
					request.getSession().removeAttribute("MOBILE_VERIFY_CREATETIME");
				throw new SystemException("V010");
			}
		}
    }

}
