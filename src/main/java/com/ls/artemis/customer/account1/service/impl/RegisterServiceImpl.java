/*
 * Runs customer self-registration: it issues SMS and email verification codes, stores each with a
 * timestamp and state in a verification record keyed by account and scene, checks the codes the
 * user sends back, and finally writes the account. The calls are meant to run in order:
 * sendMobileValidateCode or sendEmailValidateCode, then verifyMobileValidateCode or
 * verifyEmailValidateCode, then getRegCustomer with all three checks passed, which marks the
 * record successful, and only then registerCustomer. registerCustomer refuses any account whose
 * record lacks that success state. Three delegates looked up from the application context supply
 * configurable behaviour, each falling back to built-in defaults when none is found. Timing rules
 * are read from system configuration properties on every call.
 */
package com.ls.artemis.customer.account1.service.impl;

import com.ls.artemis.customer.account1.dao.CustomerDao;
import com.ls.artemis.customer.account1.dao.CustomerRegDao;
import com.ls.artemis.customer.account1.dao.CustomerSecurityQuesDao;
import com.ls.artemis.customer.account1.dao.CustomerVerifyInfoDao;
import com.ls.artemis.customer.account1.delegate.ICustomerDelegate;
import com.ls.artemis.customer.account1.delegate.IGeneralDelegate;
import com.ls.artemis.customer.account1.delegate.IRegisterDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.RegisterCustomer;
import com.ls.artemis.customer.account1.service.IRegisterService;
import com.ls.artemis.customer.common.dao.SecurityQuesDao;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.SecurityQues;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.SMSThreadPoolExecutor;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.customer.utils.VerifySceneType;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.artemis.policy.PolicyManager;
import com.ls.artemis.policy.simple.SimplePolicyParameter;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("registerService")
public class RegisterServiceImpl implements IRegisterService {

	/**
	 * Used only to check whether an account already exists before registering.
	 */
	@Autowired
	private CustomerDao customerMapper;

	@Autowired
	private CustomerRegDao customerTempMapper;

	@Autowired
	private SecurityQuesDao securityQuesMapper;

	@Autowired
	private CustomerSecurityQuesDao customerSecurityQuesMapper;

	/**
	 * Backs every verification record read and written here; each probe sets the scene type to
	 * REGISTER_ACCOUNT so registration codes stay apart from other scenes.
	 */
	@Autowired
	private CustomerVerifyInfoDao customerVerifyInfoMapper;

	/**
	 * Filled on first use by getRegisterDelegate and reused afterwards; the two delegate fields
	 * below follow the same pattern.
	 */
	private IRegisterDelegate registerDelegate;

	private ICustomerDelegate customerDelegate;
	
	private IGeneralDelegate generalDelegate;

	/**
	 * A lookup that throws or returns null falls back to the built-in defaults, and whichever
	 * delegate results is kept in the field so later calls skip the lookup.
	 */
	private IRegisterDelegate getRegisterDelegate() {
		if (registerDelegate == null) {
			try {
				registerDelegate = ApplicationContextUtils
						.findInterfaceService(IRegisterDelegate.class);
			} catch (Exception e) {
				registerDelegate = null;
			}
			if (registerDelegate == null) {
				registerDelegate = new IRegisterDelegate() {

					public int getValidateFlag() {
						return 14; // Enable Image, Mobile and Email
					}

					// The default states form the record's lifecycle: "0" on creation, "2" after
					// the mobile code, "3" after the email link, and "4" once getRegCustomer
					// confirms all checks; verifyRegCustomer accepts only the success value.
					@Override
					public String getSuccessVerifyState() {
						return "4";
					}

					@Override
					public EmailContent getRegisterEmailContent() {
						return TxtReaderUtil.readEmailFile(TxtReaderUtil.readEmailPath(
								SystemConfigUtils.getStringProperty("register.email.path")));
					}

					@Override
					public String getMobileVerifyState() {
						return "2";
					}

					@Override
					public String getInitalVerifyState() {
						return "0";
					}

					@Override
					public String getImageVerifyState() {
						return "1";
					}

					@Override
					public String getEmailVerifyState() {
						return "3";
					}

				};
			}
		}
		return registerDelegate;
	}

	/**
	 * The fallback's add and update do nothing and its getCustomer returns null, so only
	 * getCustomerClassType carries a real value.
	 */
	private ICustomerDelegate getCustomerDelegate() {
		if (customerDelegate == null) {
			try {
				customerDelegate = ApplicationContextUtils
						.findInterfaceService(ICustomerDelegate.class);
			} catch (Exception e) {
				customerDelegate = null;
			}
			if (customerDelegate == null) {
				customerDelegate = new ICustomerDelegate() {

					@Override
					public Class getCustomerClassType() {
						return Customer.class;
					}

					@Override
					public void addCustomer(Customer customer) throws Exception {
					}

					@Override
					public void updateCustomer(Customer customer) throws Exception {
					}

					@Override
					public Customer getCustomer(Customer customer) throws Exception {
						return null;
					}

				};
			}
		}
		return customerDelegate;
	}
	
	/**
	 * Defaults: three security questions, questions enabled, controller and CA off;
	 * registerCustomer copies these into the RegisterCustomer it builds.
	 */
	private IGeneralDelegate getGeneralDelegate() {
		if (generalDelegate == null) {
			try {
				generalDelegate = ApplicationContextUtils
						.findInterfaceService(IGeneralDelegate.class);
			} catch (Exception e) {
				generalDelegate = null;
			}
			if (generalDelegate == null) {
				generalDelegate = new IGeneralDelegate() {

					@Override
					public int getSecQuesCount() {
						return 3;
					}

					@Override
					public boolean enableSecQues() {
						return true;
					}

					@Override
					public boolean enableSecController() {
						return false;
					}

					@Override
					public boolean enableSecCA() {
						return false;
					}

				};
			}
		}
		return generalDelegate;
	}

	// Enable Image, Mobile and Email
	protected int getValidateFlag() {
		return 14;
	}

	/**
	 * Masks the flag with one constant and compares, so the result is true only when every bit of
	 * that constant is set in the flag.
	 */
	public boolean enableImageValidateCode() {
		return (getValidateFlag() & VALIDATE_FLAG_IMAGE) == VALIDATE_FLAG_IMAGE;
	}

	public boolean enableMobileValidateCode() {
		return (getValidateFlag() & VALIDATE_FLAG_MOBILE) == VALIDATE_FLAG_MOBILE;
	}

	public boolean enableEmailValidateCode() {
		return (getValidateFlag() & VALIDATE_FLAG_EMAIL) == VALIDATE_FLAG_EMAIL;
	}

	// 判断该用户是否存在
	public boolean existCustomer(Customer customer) {
		// Any row found for the account counts as an existing customer.
		Customer db_customer = customerMapper.selectByAccount(customer);
		if (db_customer != null)
			return true;
		return false;
	}

	// 发送短信
	public void sendSMS(String account, final String mobile, final String mobileValidateCode) {
		
		// Delivery runs on the executor's thread, so this method returns, and the message below
		// prints, as soon as the task is queued, not once the SMS is delivered; send failures
		// never reach the caller.
		SMSThreadPoolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				
				//发送短信验证码到手机(异步)
				SMSClient.send(mobile, "手机短信验证码", mobileValidateCode);
			}
		});
		
		//这边应该打印log
		System.out.println(">手机短信验证码已发送!!");
	}

	// 发送激活邮件
	public void sendEmail(String account, String email, String validateCode) {
		try {
			// 对对验证码进行md5
			String md5ValidateCode = Md5.getEncryptedPwd(email + "$" + validateCode);
			// The returned content is changed in place: the recipient's email is appended to its
			// salutation and the query string to its URL.
			EmailContent emailContent = getRegisterDelegate().getRegisterEmailContent();

			emailContent.setSalutation(emailContent.getSalutation() + email);
			String url = emailContent.getUrl();
			url += "?account=" + URLEncoder.encode(account, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&validateCode="
					+ md5ValidateCode;
			emailContent.setUrl(url);
			emailContent.setTargetEmailAccount(email);
			SmtpClient.send(emailContent);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	// 手机从生成两次验证码到第二次验证码有效的间隔时间(秒)
	public int getMobileValidateCodeGenerateTimeInterval() {
		// Parsed on every call; a missing or non-numeric property makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(SystemConfigUtils.getStringProperty("mobile.validateCode.interval"));
	}

	// 手机验证码失效时间(分钟)
	public int getMobileValidateCodeEffectiveTime() {
		return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.mobile.vercode.valid.period"));
	}

	// 邮箱从生成两次验证码到第二次验证码有效的间隔时间(秒)
	public int getEmailValidateCodeGenerateTimeInterval() {
		return Integer.parseInt(SystemConfigUtils.getStringProperty("email.validateCode.interval"));
	}

	// 邮箱验证码失效时间(小时)
	public int getEmailValidateCodeEffectiveTime() {
		// This period is in hours, unlike the mobile period in minutes; verifyEmailValidateCode
		// multiplies it by 60, so 24 gives a 1440-minute window.
		return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.emaillink.valid.period"));
	}

	// 发送手机验证码到指定手机
	public void sendMobileValidateCode(String account, String mobile) {
		//先验证发送的手机号是否满足格式
		if (!RegExpValidator.isMobile(mobile)) {
			throw new SystemException("发送的手机号码格式不对");
		}
		// 先查看是否已发送
		CustomerVerifyInfo info = new CustomerVerifyInfo();
		// With no account given, the mobile number becomes the account name, which lines up with
		// registerCustomer later defaulting the customer name to the mobile.
		if (account == null || account.equals("")) {
			account = mobile;
		}
		info.setVerifyMobile(mobile);
		info.setAccountName(account);
		info.setSceneType(VerifySceneType.REGISTER_ACCOUNT);
		// The probe carries mobile, account and scene; a row found means a code was sent before,
		// so the resend interval applies.
		CustomerVerifyInfo db_info = customerVerifyInfoMapper.selectVerifyInfoByPrimaryKey(info);
		int resultForInsertOrUpdate = 0;
		// 生成验证码
		String mobileValidateCode = RandomCodeUtils.getRandom6Num();
		if (db_info != null) {

			// 先验证发送验证码的间隔时间是否已经大于系数
			Date currentDate = new Date();
			// secondDate is the last send time shifted by the interval in seconds, and only a
			// request strictly after it passes: with 60 and a last send at 10:00:00, requests at
			// 10:00:30 or exactly 10:01:00 throw, and 10:01:01 goes through.
			Date secondDate = DateUtils.getLastorSecondsTime(db_info.getMobileValidateCodeTime(),
					getMobileValidateCodeGenerateTimeInterval());
			if (!currentDate.after(secondDate)) {
				throw new SystemException("无法连续发送，请您稍后再试");
			}
			// Only account, mobile, code and time are replaced; id and verify state stay, so a
			// resend does not undo a check already passed.
			db_info.setAccountName(account);
			db_info.setVerifyMobile(mobile);
			db_info.setMobileValidateCode(mobileValidateCode);
			db_info.setMobileValidateCodeTime(currentDate);

			resultForInsertOrUpdate = customerVerifyInfoMapper.updateVerifyInfo(db_info);
		} else {
			// 保存在临时数据表中
			CustomerVerifyInfo customerInfo = new CustomerVerifyInfo();
			// A new record gets a fresh GUID as its id and starts in the initial state.
			customerInfo.setId(new GUID().toRawString());
			customerInfo.setVerifyMobile(mobile);
			customerInfo.setAccountName(account);
			customerInfo.setMobileValidateCode(mobileValidateCode);
			customerInfo.setMobileValidateCodeTime(new Date());
			customerInfo.setVerifyState(getRegisterDelegate().getInitalVerifyState()); // 初始状态
			customerInfo.setSceneType(VerifySceneType.REGISTER_ACCOUNT);

			resultForInsertOrUpdate = customerVerifyInfoMapper.insertVerifyInfo(customerInfo);
		}

		// The SMS goes out only after the row is written, so the user never receives a code the
		// verifier cannot find.
		if (resultForInsertOrUpdate > 0) {

			// 发送
			sendSMS(account, mobile, mobileValidateCode);
		}
	}

	// 发送注册激活邮件到指定邮箱
	public void sendEmailValidateCode(String account, String email) {
		//先验证发送的邮箱是否满足格式
		if (!RegExpValidator.isEmail(email)) {
			throw new SystemException("发送的邮箱格式不对");
		}
		// 先查看是否已发送
		CustomerVerifyInfo info = new CustomerVerifyInfo();
		if (account == null || account.equals("")) {
			account = email;
		}
		info.setVerifyEmail(email);
		info.setAccountName(account);
		info.setSceneType(VerifySceneType.REGISTER_ACCOUNT);

		CustomerVerifyInfo db_info = customerVerifyInfoMapper.selectVerifyInfoByPrimaryKey(info);
		int resultForInsertOrUpdate = 0;
		// The email code is a GUID string rather than a six-digit number, and only its hash
		// travels in the link.
		String emailValidateCode = new GUID().toRawString();
		Date currentDate = new Date();
		if (db_info != null) {
			// 先验证发送验证码的间隔时间是否已经大于系数
			Date secondDate = DateUtils.getLastorSecondsTime(db_info.getEmailValidateCodeTime(),
					getEmailValidateCodeGenerateTimeInterval());
			// Same strict resend rule as for mobile, using the email interval property.
			if (!currentDate.after(secondDate)) {
				throw new SystemException("无法连续发送，请您稍后再试");
			}
			db_info.setEmailValidateCode(emailValidateCode);
			db_info.setVerifyEmail(email);
			db_info.setEmailValidateCodeTime(currentDate);
			db_info.setAccountName(account);
			resultForInsertOrUpdate = customerVerifyInfoMapper.updateVerifyInfo(db_info);
		} else {
			// 保存在临时数据表中
			CustomerVerifyInfo customerInfo = new CustomerVerifyInfo();

			customerInfo.setId(new GUID().toRawString());
			customerInfo.setVerifyEmail(email);
			customerInfo.setAccountName(account);
			customerInfo.setEmailValidateCode(emailValidateCode);
			customerInfo.setEmailValidateCodeTime(currentDate);
			customerInfo.setVerifyState(getRegisterDelegate().getInitalVerifyState()); // 初始状态
			customerInfo.setSceneType(VerifySceneType.REGISTER_ACCOUNT);
			resultForInsertOrUpdate = customerVerifyInfoMapper.insertVerifyInfo(customerInfo);
		}
		if (resultForInsertOrUpdate > 0) {
			// 发送
			sendEmail(account, email, emailValidateCode);
		}
	}

	// 判断手机验证码是否成功
	public boolean verifyMobileValidateCode(String account, String mobile, String mobileValidateCode) throws Exception {

		// The account falls back to the mobile; if both are empty the check fails at once.
		if (account == null || account.equals("")) {
			account = mobile;
		}
		if (account == null || account.equals("")) {
			return false;
		} else {

			CustomerVerifyInfo info = new CustomerVerifyInfo();
			info.setAccountName(account);
			info.setSceneType(VerifySceneType.REGISTER_ACCOUNT);
			// Unlike the send step, this probe carries only account and scene, not the mobile.
			CustomerVerifyInfo db_info = customerVerifyInfoMapper.selectVerifyInfoByPrimaryKey(info);
			if (db_info != null) {
				// A null mobile passes only when the record has no mobile either, that is when no
				// mobile code was ever issued for it.
				if (mobile == null) {
					if (db_info.getVerifyMobile() != null) {
						return false;
					} else {
						return true;
					}
				}
				if (!mobile.equals(db_info.getVerifyMobile())) {
					return false;
				} else {
					Date mobileValidateCodeTime = db_info.getMobileValidateCodeTime();
					String validateCode = db_info.getMobileValidateCode();
					// A successful check clears the code, so an empty code with a state past the
					// initial one means the mobile was already verified, and a repeat call returns
					// true; an empty code still in the initial state fails.
					if (validateCode == null || validateCode.equals("")) {
						if (db_info.getVerifyState().equalsIgnoreCase(getRegisterDelegate().getInitalVerifyState())) {
							return false;
						}
						return true;
					}
					// The code stays valid for the configured minutes after issue; a correct code
					// that arrives late fails.
					Date secondDate = DateUtils.getLastorMinutesTime(mobileValidateCodeTime,
							getMobileValidateCodeEffectiveTime());
					Date currentDate = new Date();
					if (currentDate.before(secondDate)) {
						if (validateCode.equalsIgnoreCase(mobileValidateCode)) {

							db_info.setAccountName(account);
							db_info.setVerifyMobile(mobile);
							// Clearing the code makes it single-use, and the state moves to
							// mobile-verified.
							db_info.setMobileValidateCode(null);
							db_info.setVerifyState(getRegisterDelegate().getMobileVerifyState());

							customerVerifyInfoMapper.updateVerifyInfo(db_info);

							return true;
						}
						return false;
					}
					return false;
				}
			} else {
				return false;
			}
		}
	}

	// 判断邮箱验证码是否成功
	public boolean verifyEmailValidateCode(String account, String email, String emailValidateCode) throws Exception {
		if (account == null || account.equals("")) {
			account = email;
		}

		if (account == null || account.equals("")) {
			return false;
		} else {

			CustomerVerifyInfo info = new CustomerVerifyInfo();
			info.setAccountName(account);
			info.setVerifyEmail(email);
			info.setSceneType(VerifySceneType.REGISTER_ACCOUNT);
			CustomerVerifyInfo db_info = customerVerifyInfoMapper.selectVerifyInfoByPrimaryKey(info);
			if (db_info != null) {
				// Handles null input and an already-used code the same way as the mobile check.
				if (email == null) {
					if (db_info.getVerifyEmail() != null) {
						return false;
					} else {
						return true;
					}
				}
				if (!email.equals(db_info.getVerifyEmail())) {
					return false;
				} else {
					Date emailValidateCodeTime = db_info.getEmailValidateCodeTime();
					String validateCode = db_info.getEmailValidateCode();
					if (validateCode == null || validateCode.equals("")) {
						//已被激活
						if (db_info.getVerifyState().equalsIgnoreCase(getRegisterDelegate().getInitalVerifyState())) {
							return false;
						}
						return true;
					}
					Date currentDate = new Date();
					Date secondDate = DateUtils.getLastorMinutesTime(emailValidateCodeTime,
							getEmailValidateCodeEffectiveTime() * 60);
					
					if (currentDate.before(secondDate)) {
						// Rebuilds the string that sendEmail hashed, from the stored email and raw
						// code, and compares it with the hash from the link.
						String rawString = db_info.getVerifyEmail() + "$" + validateCode;
						try {
							if (Md5.validPasswd(rawString, emailValidateCode)) {

								db_info.setAccountName(account);
								db_info.setVerifyEmail(email);
								db_info.setEmailValidateCode(null);
								// The code time is reset to the activation moment as the state
								// moves to email-verified.
								db_info.setEmailValidateCodeTime(currentDate);
								db_info.setVerifyState(getRegisterDelegate().getEmailVerifyState());

								customerVerifyInfoMapper.updateVerifyInfo(db_info);

								//这边应该打印log
								System.out.println(">用户激活成功!!!");
								return true;
							}
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						return false;
					}
					return false;
				}
			} else {
				return false;
			}
		}
	}

	// 获取已注册的客户信息
	public CustomerVerifyInfo getRegCustomer(String account, String mobile, String email, boolean isImageValid,
			boolean isMobileValid, boolean isEmailValid) {
		CustomerVerifyInfo info = new CustomerVerifyInfo();
		info.setAccountName(account);
		info.setVerifyMobile(mobile);
		info.setVerifyEmail(email);
		info.setSceneType(VerifySceneType.REGISTER_ACCOUNT);
		
		CustomerVerifyInfo db_info = customerVerifyInfoMapper.selectVerifyInfoByPrimaryKey(info);
		// The three flags come from the caller and are not checked against the record; if any is
		// false, null is returned even when a record exists, otherwise the record is marked
		// successful and returned.
		if (db_info != null) {
			if (isImageValid && isMobileValid && isEmailValid) {

				db_info.setVerifyState(getRegisterDelegate().getSuccessVerifyState());
				customerVerifyInfoMapper.updateVerifyInfo(db_info);
			} else {
				db_info = null;
			}
		}
		return db_info;
	}

	// 获取安全问题
	public SecurityQues[] getSecurityQuestions() {

		// Returns null, not an empty array, when security questions are disabled.
		if (getGeneralDelegate().enableSecQues())
			return securityQuesMapper.selectAll();
		return null;
	}

	// 判断是否满足验证信息
	public boolean verifyRegCustomer(String account, String mobile, String email) throws Exception {
		CustomerVerifyInfo info = new CustomerVerifyInfo();
		info.setAccountName(account);
		info.setVerifyMobile(mobile);
		info.setVerifyEmail(email);
		info.setSceneType(VerifySceneType.REGISTER_ACCOUNT);
		CustomerVerifyInfo db_info = customerVerifyInfoMapper.selectVerifyInfoByPrimaryKey(info);
		// Only the success state set by getRegCustomer passes; a record that finished just the
		// mobile or email check does not.
		if (db_info != null && db_info.getVerifyState().equals(getRegisterDelegate().getSuccessVerifyState())) {
			return true;
		}

		return false;
	}

	public Class getCustomerClassType() {
		
		return getCustomerDelegate().getCustomerClassType();
	}

	// 客户信息写入，包括安全问题
	@Override
	public void registerCustomer(Customer customer, CustomerSecurityQues[] customerSecurityQuestions) throws Exception {

		// The name defaults to the mobile, then the email, matching the account name the send and
		// verify steps used when no account was given.
		if(customer.getName() == null || customer.getName().equalsIgnoreCase("")) {
			if(customer.getMobile() != null && !customer.getMobile().equals("")) {
				customer.setName(customer.getMobile());
			} else if(customer.getEmail() != null && !customer.getEmail().equals("")){
				customer.setName(customer.getEmail());
			}
		}
		
		// The security email and mobile default to the primary ones when blank.
		if((customer.getSecEmail() == null || customer.getSecEmail().equalsIgnoreCase("")) &&
				(customer.getEmail() != null && !customer.getEmail().equals(""))) {
			customer.setSecEmail(customer.getEmail());
		}
		
		if((customer.getSecMobile() == null || customer.getSecMobile().equalsIgnoreCase("")) &&
				(customer.getMobile() != null && !customer.getMobile().equals(""))) {
			customer.setSecMobile(customer.getMobile());
		}
		
		// Wraps the customer with the questions, the delegate's required question count and its
		// feature switches.
		RegisterCustomer regCustomer = new RegisterCustomer(customer, customerSecurityQuestions,getGeneralDelegate().getSecQuesCount());
		regCustomer.setSecQuesEnable(getGeneralDelegate().enableSecQues());
		regCustomer.setSecControlEnable(getGeneralDelegate().enableSecController());
		regCustomer.setSecCAEnable(getGeneralDelegate().enableSecCA());
		
		// Policy runs before the existence and verification checks, so a policy rejection throws
		// before any lookup.
		validatePolicy(regCustomer);
		
		if (!existCustomer(regCustomer)) {
			
			// The name serves as the account; if it differs from the account used when the codes
			// were sent, no success record is found and registration fails.
			if(verifyRegCustomer(customer.getName(), customer.getMobile(),customer.getEmail())) {
								
				// The account is written only when it is new and its record holds the success
				// state.
				AccountManager.getInstance().addAccount(regCustomer);
								
			} else {
				throw new SystemException("注册信息未通过验证.");
			}
						
		} else {
			throw new SystemException("该用户已经被注册.");
		}
	}

	protected String getCustomerRegisterPolicyType() {
		return "policy.customer.register";
	}
	
	/**
	 * Passes the customer under the key "validate" to the policy type from
	 * getCustomerRegisterPolicyType, which a subclass can override.
	 */
	protected void validatePolicy(Customer customer) throws Exception {

		SimplePolicyParameter param = new SimplePolicyParameter();
		param.setValue("validate", customer);
		PolicyManager.getInstance().getProvider().getFactory().police(null, getCustomerRegisterPolicyType(), param);
	}

}
