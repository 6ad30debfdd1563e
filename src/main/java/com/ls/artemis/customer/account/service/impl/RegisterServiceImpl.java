/*
 * Checks and prepares registrations for accounts named by one string that may be an email, a
 * mobile number or a plain name. RegExpValidator decides which field of Customer or CustomerReg is
 * filled, with email tested before mobile. checkAccountName searches the customer table,
 * checkRegAccountName the registration table, and cleanRegAccountName purges expired registration
 * rows. sendActiveMessage records a pending row before handing off to IActivateAccountService, and
 * SMS, email and activation work is delegated to the injected services.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerRegDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerEmailContent;
import com.ls.artemis.customer.account.object.CustomerReg;
import com.ls.artemis.customer.account.service.IActivateAccountService;
import com.ls.artemis.customer.account.service.IRegisterService;
import com.ls.artemis.customer.account.service.ISendMessageService;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.SystemConfigUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("RegisterService")
public class RegisterServiceImpl implements IRegisterService {

	@Autowired
	private CustomerDao customerMapper;
	@Autowired
	private CustomerRegDao customerTempMapper;
	@Autowired
	private IActivateAccountService activateAccountService;
	@Autowired
	private ISendMessageService sendMessageService;
	/**
	 * The validity value under this key is passed straight through as minutes, unlike the email
	 * period, which is multiplied by 60.
	 */
	public static final String MOBILE_VERCODE_VALID_PERIOD = "activate.mobile.vercode.valid.period";

	/**
	 * Returns true when any Customer matches the field that the name's format selects. The name is
	 * used with its case unchanged.
	 */
	@Override
	public boolean checkAccountName(String accountName) throws Exception {

		Customer param = new Customer();

		if (RegExpValidator.isEmail(accountName)) {
			param.setEmail(accountName);
		} else if (RegExpValidator.isMobile(accountName)) {
			param.setMobile(accountName);
		} else {
			param.setName(accountName);
		}

		Customer customer = customerMapper.selectByAccount(param);

		if (customer != null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true when a row is found either by the active lookup on the raw name or by the
	 * format-selected field.
	 */
	@Override
	public boolean checkRegAccountName(String accountName) throws Exception {

		CustomerReg customerTmp = customerTempMapper
				.selectByActivePrimaryKey(accountName);
		CustomerReg param2 = new CustomerReg();

		if (RegExpValidator.isEmail(accountName)) {
			param2.setEmail(accountName);
		} else if (RegExpValidator.isMobile(accountName)) {
			param2.setMobile(accountName);
		} else {
			param2.setName(accountName);
		}

		param2 = customerTempMapper.selectByPrimaryKey(param2);

		if (customerTmp != null || param2 != null) {
			return true;
		}

		return false;
	}

	/**
	 * The first pass handles the active-lookup row. An invalTime takes precedence; without one,
	 * email rows expire after the configured hours and mobile rows after the configured minutes.
	 * For example, a value of 5 makes a mobile row deletable five minutes after regTime.
	 * Plain-name rows without an invalTime are never removed here.
	 */
	@Override
	public void cleanRegAccountName(String accountName) throws Exception {

		CustomerReg temp = customerTempMapper
				.selectByActivePrimaryKey(accountName);

		if (temp != null) {
			Date date = new Date();

			Date regTime = temp.getRegTime();

			Date cancelTime = temp.getInvalTime();
			if (cancelTime != null) {
				if (date.after(cancelTime)) {
					customerTempMapper.deleteByPrimaryKey(accountName);
				}
			} else if (RegExpValidator.isEmail(accountName)) {
				Date cleanTime = DateUtils.getLastorMinutesTime(regTime,
						this.getEmailValidateCodeEffectiveTime() * 60);
				if (date.after(cleanTime)) {
					customerTempMapper.deleteByPrimaryKey(accountName);
				}
			} else if (RegExpValidator.isMobile(accountName)) {
				Date cleanTime = DateUtils.getLastorMinutesTime(regTime,
						SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD));
				if (date.after(cleanTime)) {
					customerTempMapper.deleteByPrimaryKey(accountName);
				}
			}

		}
		
		CustomerReg param = new CustomerReg();
		
		if (RegExpValidator.isEmail(accountName)) {
			param.setEmail(accountName);
		} else if (RegExpValidator.isMobile(accountName)) {
			param.setMobile(accountName);
		} else {
			param.setName(accountName);
		}

		CustomerReg param2 = customerTempMapper.selectByPrimaryKey(param);
		
		// The second pass deletes, by id, only rows whose account name is an email.
		if(param2 !=  null){
			
			if(RegExpValidator.isEmail(accountName)){
				Date cleanTime2 = DateUtils.getLastorMinutesTime(param2.getRegTime(),
						this.getEmailValidateCodeEffectiveTime() * 60);
				if (new Date().after(cleanTime2)) {
					customerTempMapper.deleteByPrimaryKey(param2.getId());
				}
			}
			
		}
	}

	public int getEmailValidateCodeEffectiveTime() {
		return Integer.parseInt(SystemConfigUtils
				.getStringProperty("activate.emaillink.valid.period"));
	}

	/**
	 * addTempAccount runs first, so an account that already exists raises R001 before any
	 * activation message is sent.
	 */
	@Override
	public void sendActiveMessage(String path, String scheme,
			String host, String port, String accountName,
			String baseUrl, String contentType) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {

		addTempAccount(accountName);

		activateAccountService.sendActivate(path, scheme,
				host, port, accountName, baseUrl, contentType);
	}

	/**
	 * Unlike the check methods, this lowercases the name before classifying it, using type "1" for
	 * email, "0" for mobile and "2" for a plain name. An existing pending row only gets a new
	 * regTime, which restarts its expiry clock. A new row uses the account name as its id. Any
	 * write that affects no row raises R006.
	 */
	private void addTempAccount(String accountName) {
		Customer param = new Customer();
		CustomerReg regParam = new CustomerReg();

		accountName = accountName.toLowerCase();

		String type = null;

		if (RegExpValidator.isEmail(accountName)) {
			param.setEmail(accountName);
			regParam.setEmail(accountName);
			type = "1";
		} else if (RegExpValidator.isMobile(accountName)) {
			param.setMobile(accountName);
			regParam.setMobile(accountName);
			type = "0";
		} else {
			param.setName(accountName);
			regParam.setName(accountName);
			type = "2";
		}

		Customer customer = customerMapper.selectByAccount(param);
		if (customer != null) {
			throw new SystemException("R001");
		}

		CustomerReg temp = customerTempMapper
				.selectByActivePrimaryKey(accountName);

		if (temp != null) {
			temp.setRegTime(new Date());
			int result = customerTempMapper.update(temp);

			if (result <= 0) {
				throw new SystemException("R006");
			}
		} else {
			CustomerReg param2 = new CustomerReg();
			param2.setId(accountName);
			param2.setType(type);
			param2.setRegTime(new Date());

			int result = customerTempMapper.insert(param2);
			if (result <= 0) {
				throw new SystemException("R006");
			}
		}
	}

	@Override
	public void processActivate(String accountName, String validateCode) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		
		activateAccountService.processActivate(accountName, validateCode);
	}

	@Override
	public void sendActivate(String path, String scheme,
			String host, String port, String accountName,
			String baseUrl, String contentType) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		
		activateAccountService.sendActivate(path, scheme,
				host, port, accountName, baseUrl, contentType);
	}

	/**
	 * The SMS template path comes from configuration. The body parameters are the code and the
	 * validity minutes, and any failure is printed and then rethrown.
	 */
	@Override
	public void sendMobileSMS(String destNumber, String verCode)
			throws Exception {


		try {

			MobileContent content = TxtReaderUtil
					.readMobileFile(TxtReaderUtil.readMobilePath(SystemConfigUtils
							.getStringProperty("modify.safeM.mobile.code.path")));
				
			content.setTargetMobile(destNumber);			
			content.setBodyParameters(new Object[] { verCode,
					String.valueOf(SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD)) });

			SMSClient.send(content);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

	}

	@Override
	public void sendEmail(CustomerEmailContent content) throws NoSuchAlgorithmException, UnsupportedEncodingException {

		activateAccountService.sendEmailActivate(content);

	}

	@Override
	public void sendMobile(MobileContent content) {
		
		sendMessageService.sendSMS(content);
	}

}
