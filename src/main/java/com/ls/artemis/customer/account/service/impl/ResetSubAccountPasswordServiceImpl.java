/*
 * Runs the email-confirmed reset of a sub-account password. sendEmailValidateCode creates or
 * refreshes a CustomerReset row keyed by the given id and mails a link carrying an Md5 digest of
 * the email and a GUID check code. verifyEmailValidateCode resolves the account through
 * AccountManager, checks the digest within the configured period and sets the row's state to "1".
 * resetSubAccountPassword then stores the hashed new password, deletes the row and applies a
 * password-reset policy.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerResetDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReset;
import com.ls.artemis.customer.account.service.IResetSubAccountPasswordService;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.artemis.policy.PolicyManager;
import com.ls.artemis.policy.simple.SimplePolicyParameter;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.platform.authentication.object.SimpleUserObject;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 重置密码实现类.
 *
 */
@Service("resetSubAccountPasswordService")
public class ResetSubAccountPasswordServiceImpl implements
IResetSubAccountPasswordService {
	@Autowired
	private CustomerResetDao customerResetMapper;

	@Override
	public void sendEmailValidateCode(String id, String account, String email) {
		/**
		 * 检验邮箱.
		 */
		if (!RegExpValidator.isEmail(email)) {
			/**
			 * 用户邮箱不正确.
			 */
			throw new SystemException("V016");
		}
		/**
		 * 已有记录时，仅在超过验证码生成间隔后重新生成.
		 */
		CustomerReset customerReset = customerResetMapper.selectByPrimaryKey(id);
		String checkCode = new GUID().toRawString();
		// Stays 0 when a row exists and the generation interval since createTime has not passed,
		// so a repeated request inside that window mails nothing.
		int count = 0;
		Date date = new Date();
		if (customerReset != null) {
			if (date.after(DateUtils.getLastorSecondsTime(customerReset.getCreateTime(),
					getEmailValidateCodeGenerateTimeInterval()))) {
				customerReset.setCheckCode(checkCode);
				customerReset.setCreateTime(new Date());
				count = customerResetMapper.update(customerReset);
			}
		} else {
			customerReset = new CustomerReset();
			customerReset.setCheckCode(checkCode);
			customerReset.setCreateTime(new Date());
			customerReset.setId(id);
			customerReset.setState("0");
			// New rows start in state "0" with type 0, keyed by the id the caller passes.
			customerReset.setType(new BigDecimal(0));
			count = customerResetMapper.insert(customerReset);
		}
		if (count > 0) {
			sendEmail(account, email, checkCode);
		}

	}

	@Override
	public boolean verifyEmailValidateCode(String parentId, String account, String email, String validateCode) throws Exception {
		// Falls back to the email as the account name; when both are empty the method returns
		// false.
		if(account==null||account.equals("")){
			account=email;
		}
		if (account == null || account.equals("")) {
			return false;
		}

		Customer customer = (Customer) AccountManager.getInstance().getAccount(account);
		// The reset row is found by the id of the account named here.
		CustomerReset customerReset = customerResetMapper.selectByPrimaryKey(customer.getId());

		if (customerReset != null) {
			// A null email makes this a status query that returns true only when the state is not
			// "0".
			if (email == null) {
				if (customerReset.getState().equalsIgnoreCase("0")) {
					//还没激活.
					return false;
				} else {
					//已经激活.
					return true;
				}
			} 

			Date regTime = customerReset.getCreateTime();
			String checkCode = customerReset.getCheckCode();
			if (checkCode != null && !checkCode.equals("")) {
				Date date = new Date();
				if (date.before(DateUtils.getLastorMinutesTime(regTime, (getEmailValidateCodeEffectiveTime()) * 60))) {
					// The digest is rebuilt from the supplied email rather than a stored one, so
					// it must be the email the link was mailed to.
					String sec = email + "$" + checkCode;
					try {
						boolean isValid = Md5.validPasswd(sec, validateCode);
						if (isValid) {
							// Unlike registration, the check code is kept. The same link keeps
							// verifying as true until createTime plus the period passes or a later
							// request replaces the code.
							customerReset.setState("1");
							customerResetMapper.update(customerReset);
							System.out.println(">用户激活成功!!!");
						}
						// Digest failures and expired links fall through to the final false.
						return isValid;
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println(">激活链接已过期");
				}
			} else {
				if (customerReset.getState().equalsIgnoreCase("0")) {
					//还没激活.
					return false;
				} else {
					//已经激活.
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * 获得验证码生成间隔.
	 */
	@Override
	public int getEmailValidateCodeGenerateTimeInterval() {
		return Integer.parseInt(SystemConfigUtils.getStringProperty("email.validateCode.interval"));
	}

	/**
	 * 发送邮件
	 */
	@Override
	public void sendEmail(String account, String email, String checkCode) {

		try {
			// Uses the same link scheme as registration with the reset.subcutomer.email.path
			// template; the raw check code stays in the row and only its digest travels in the
			// link.
			String secKey = email + "$" + checkCode;
			secKey = Md5.getEncryptedPwd(secKey);
			EmailContent emailContent = TxtReaderUtil.readEmailFile(TxtReaderUtil.readEmailPath(SystemConfigUtils.getStringProperty("reset.subcutomer.email.path")));
			emailContent.setSalutation(emailContent.getSalutation() + account);
			emailContent.setUrl(emailContent.getUrl() + "?account=" + URLEncoder.encode(account, "UTF-8")
					+ "&email=" + URLEncoder.encode(email, "UTF-8")
					+ "&validateCode=" + secKey);
			emailContent.setTargetEmailAccount(email);
			emailContent.setInvalidHours(String.valueOf(getEmailValidateCodeEffectiveTime()));
			SmtpClient.send(emailContent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * 获得链接有效期.
	 */
	@Override
	public int getEmailValidateCodeEffectiveTime() {
		// This is the same property registration uses; it is multiplied by 60 to get the minutes
		// added to createTime.
		return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.emaillink.valid.period"));
	}

	@Override
	public void updateEmailState(String name, String email, String checkCode, String state) throws Exception{
		// Finds the row through the account's id. An existing row only has its state replaced, and
		// a new one gets id, createTime and state. No affected rows raises V023.
		Customer customer = (Customer)AccountManager.getInstance().getAccount(name);
		String id = customer.getId();
		CustomerReset customerReset = customerResetMapper.selectByPrimaryKey(id);
		int count=0;
		if (customerReset == null) {
			customerReset = new CustomerReset();
			customerReset.setId(id);
			customerReset.setCreateTime(new Date());
			customerReset.setState(state);
			count = customerResetMapper.insert(customerReset);
		} else {
			customerReset.setState(state);
			count = customerResetMapper.update(customerReset);
		}
		if (count <= 0) {
			/**
			 * system error! 
			 */
			throw new SystemException("V023");
		}

	}

	@Override
	public void resetSubAccountPassword(String parentId, String account,
			String password, String confirmPassword) throws Exception {
		// Both checks run before any account lookup: the confirmation first (V022), then the
		// isNumABC rule (R003).
		if (!password.equals(confirmPassword)) {
			/**
			 * 密码不一致.
			 */
			throw new SystemException("V022");
		}

		if (!RegExpValidator.isNumABC(password)) {
			/**
			 * 密码必须由数字加字母组成.
			 */
			throw new SystemException("R003");
		}
		Customer customer = (Customer) AccountManager.getInstance().getAccount(account);
		try {
			// Stores the Md5.getEncryptedPwd form of the password; digest failures are only
			// printed, and updateAccount still runs.
			customer.setPassword(Md5.getEncryptedPwd(password));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		AccountManager.getInstance().updateAccount(customer);
		// Once this row is deleted, verification for the account finds no row and returns false.
		CustomerReset customerReset = customerResetMapper.selectByPrimaryKey(customer.getId());
		if (customerReset != null) {
			customerResetMapper.deleteByPrimaryKey(customerReset.getId());
		}
		// The policy runs last, with the updated customer wrapped as a SimpleUserObject.
		SimplePolicyParameter parameter = new SimplePolicyParameter();
		parameter.setActionState(true);
		/**
		 * 策略下发，同步操作密码.
		 */
		PolicyManager.getInstance().police(new SimpleUserObject(
				customer), "policy.customer.password.reset",
				parameter);
	}
}
