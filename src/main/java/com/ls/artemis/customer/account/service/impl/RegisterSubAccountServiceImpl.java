/*
 * Runs the email-confirmed sign-up of sub-accounts under a parent account. sendEmailValidateCode
 * creates or refreshes a pending registration row (CustomerReg) and mails a link carrying an Md5
 * digest of the email and a GUID code. verifyEmailValidateCode checks that digest within the
 * configured period and marks the row active. registerSubAccount then creates the real Customer
 * through AccountManager and removes the row. existCustomer and cleanRegSubAccount guard an email
 * or name before reuse, and the extension provider and role delegate are looked up from the
 * application context on each call, with no-op fallbacks.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerRegDao;
import com.ls.artemis.customer.account.delegate.IRegisterSubAccountDelegate;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReg;
import com.ls.artemis.customer.account.service.AccountExtProvider;
import com.ls.artemis.customer.account.service.IRegisterSubAccountService;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 注册子账号实现类.
 */
@Service("registerSubAccount")
public class RegisterSubAccountServiceImpl    implements
IRegisterSubAccountService {

	/**
	 * 注册记录.
	 */
	@Autowired
	private CustomerDao customerMapper;

	/**
	 * 临时注册.
	 */
	@Autowired
	private CustomerRegDao customerTempMapper;

	/**
	 * Reassigned on every call to getAccountExtProvider, so it only holds the result of the last
	 * lookup.
	 */
	private AccountExtProvider accountExtProvider;

	/**
	 * 获得帐号扩展实现类.
	 * @return accountExtProvider
	 */
	private AccountExtProvider getAccountExtProvider() {
		// A lookup that throws is treated like a missing bean, so this method never throws and
		// never returns null.
		try {
			accountExtProvider = ApplicationContextUtils.findInterfaceService(AccountExtProvider.class);
		} catch (Exception e) {
			accountExtProvider = null;
		}
		if (accountExtProvider == null) {
			// In the fallback provider every hook does nothing and getAccountExt returns null. Its
			// class type is Customer, which is what getCustomerClassType reports when no provider
			// is configured.
			accountExtProvider = new AccountExtProvider() {
				@Override
				public void CancelAccountExt(AccountObject account) throws Exception {
				}

				@SuppressWarnings("rawtypes")
				@Override
				public Class getAccountExtClassType() throws Exception {
					return Customer.class;
				}

				@Override
				public void updateAccountExt(AccountObject account) throws Exception {

				}

				@Override
				public void addAccountExt(AccountObject account) throws Exception {

				}

				@Override
				public AccountObject getAccountExt(String accountName, AccountObject account) throws Exception {
					return null;
				}

			};
		}
		return accountExtProvider;
	}

	private IRegisterSubAccountDelegate registerSubAccountDelegate;

	/**
	 * 获得子账号角色代理，未配置时使用空实现.
	 * @return registerSubAccountDelegate
	 */
	protected IRegisterSubAccountDelegate getRegisterSubAccountDelegate(){
		// Uses the same lookup-with-fallback pattern as the extension provider; the no-op delegate
		// lets registerSubAccount finish without assigning any role.
		try{
			registerSubAccountDelegate = ApplicationContextUtils.findInterfaceService(IRegisterSubAccountDelegate.class);
		}catch (Exception e) {
			registerSubAccountDelegate = null;
		}
		if(registerSubAccountDelegate == null){
			registerSubAccountDelegate = new IRegisterSubAccountDelegate() {
				
				@Override
				public void addSubAccountRole(String accountId, String roleId) {
				}

				@Override
				public void updateSubAccountRole(String accountId, String roleId) {
				}
			};
		}
		return registerSubAccountDelegate;
	
	}
	@SuppressWarnings("rawtypes")
	@Override
	public Class getCustomerClassType() throws Exception {
		return getAccountExtProvider().getAccountExtClassType();
	}

	@Override
	public void existCustomer(Customer customer) throws Exception{
		/**
		 * 检查Customer表中数据.
		 */
		Customer c = customerMapper.selectByAccount(customer);
		// A matching row whose id is null is not counted as an existing customer.
		if (c != null) {
			if (c.getId() != null) {
				/**
				 * 用户已存在.
				 */
				throw new SystemException("R001");
			}
		}
		/**
		 * 检查CustomerReg表.
		 */
		CustomerReg customerReg = new CustomerReg();
		// Pending rows are checked two ways, by name and email together and by email alone through
		// selectByActivePrimaryKey; a hit on either throws V025.
		customerReg.setName(customer.getName());
		customerReg.setEmail(customer.getEmail());

		CustomerReg customerToVerify = customerTempMapper.selectByPrimaryKey(customerReg);
		CustomerReg otherCustomerToVerify = customerTempMapper.selectByActivePrimaryKey(customer.getEmail());

		if (customerToVerify != null || otherCustomerToVerify != null) {
			/**
			 * 已存在待确认的注册信息.
			 */
			throw new SystemException("V025");
		}
	}

	@Override
	public void cleanRegSubAccount(Customer customer) throws Exception {
		/**
		 * 清除过期的注册记录.
		 */
		CustomerReg customerReg = new CustomerReg();
		customerReg.setName(customer.getName());
		customerReg.setEmail(customer.getEmail());
		customerReg = customerTempMapper.selectByPrimaryKey(customerReg);
		// A matching row expires at regTime plus the configured period times 60 minutes. With a
		// setting of 24, a row registered at 08:00 is deleted by any call made after 08:00 the
		// next day.
		if (customerReg != null) {
			/**
			 * 注册日期.
			 */
			Date regTime = customerReg.getRegTime();
			/**
			 * 注册超时设置:分钟.
			 */
			int validPeriod = getEmailValidateCodeEffectiveTime() * 60;
			/**
			 * 失效时间.
			 */
			Date invalidTime = DateUtils.getLastorMinutesTime(regTime, validPeriod);
			Date currentTime = new Date();
			if (currentTime.after(invalidTime)) {
				// Only an expired row is removed, so a still-valid pending registration remains
				// and a later existCustomer call rejects it.
				customerTempMapper.deleteByPrimaryKey(customerReg.getId());
			}
		}
		/**
		 * 清除邮箱过期地址注册记录.
		 */
		CustomerReg otherCustomerReg = customerTempMapper.selectByActivePrimaryKey(customer.getEmail());
		// A row found by email alone is judged by its own invalTime when that is set. Otherwise it
		// is judged by regTime plus the same period, but only when the given email passes the
		// format check.
		if (otherCustomerReg != null) {
			Date currentTime = new Date();
			/**
			 * 注册日期.
			 */
			Date regTime = otherCustomerReg.getRegTime();
			Date invalidTime = otherCustomerReg.getInvalTime();
			if (invalidTime != null) {
				if (currentTime.after(invalidTime)) {
					customerTempMapper.deleteByPrimaryKey(customer.getEmail());
				}
			} else {
				/**
				 *  判断邮箱格式是否正确.
				 */
				if (RegExpValidator.isEmail(customer.getEmail())) {
					/**
					 * 注册超时设置:分钟.
					 */
					int validPeriod = getEmailValidateCodeEffectiveTime() * 60;
					invalidTime = DateUtils.getLastorMinutesTime(regTime, validPeriod);
					if (currentTime.after(invalidTime)) {
						customerTempMapper.deleteByPrimaryKey(customer.getEmail());
					}
				}
			} 
		}
	}

	@Override
	public CustomerReg selectCustomerReg(String parentId, String name) throws Exception {
		// Matches on name and parent id only, and returns null when no pending row fits.
		CustomerReg customerReg = new CustomerReg();
		customerReg.setName(name);
		customerReg.setParentid(parentId);
		return customerTempMapper.selectByPrimaryKey(customerReg);
	}

	/**
	 * 发送验证邮件.
	 * @param name 用户帐号
	 * @param email 邮箱
	 * @param validateCode 验证码
	 */
	@Override
	public void sendEmail(String name, String email, String validateCode) {

		try {
			// The stored code is the raw GUID. Only the digest of the email and code joined by "$"
			// goes into the link, and verifyEmailValidateCode recomputes it from the stored row.
			String secKey = email + "$" + validateCode;
			secKey = Md5.getEncryptedPwd(secKey);
			// The template location comes from the register.subcutomer.email.path property; the
			// salutation and url are appended to what the template supplies.
			EmailContent emailContent = TxtReaderUtil.readEmailFile(TxtReaderUtil.readEmailPath(SystemConfigUtils.getStringProperty("register.subcutomer.email.path")));
			emailContent.setSalutation(emailContent.getSalutation() + name);
			emailContent.setUrl(emailContent.getUrl() + "?account=" + URLEncoder.encode(name, "UTF-8") + "&email=" + URLEncoder.encode(email, "UTF-8") + "&validateCode=" + secKey);
			emailContent.setTargetEmailAccount(email);
			
			// Reports the unscaled configured period, the same number that cleanup and
			// verification multiply by 60 to get minutes.
			emailContent.setInvalidHours(String.valueOf(getEmailValidateCodeEffectiveTime()));
			SmtpClient.send(emailContent);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

	}

	@Override
	public void sendEmailValidateCode(String parentId, String name, String email, String subTitle, String subAccountType, String roleId) {
		// Stays 0 when a pending row exists and now is not yet after getLastorSecondsTime(regTime,
		// interval). A repeated request inside that window leaves the row untouched and sends no
		// mail.
		int saveCount = 0;

		/**
		 * 检验邮箱.
		 */
		if (!RegExpValidator.isEmail(email)) {
			/**
			 * 用户邮箱不正确.
			 */
			throw new SystemException("V016");
		}

		CustomerReg customerReg = null;

		/**
		 * 校验码.
		 */
		String validateCode = new GUID().toRawString();
		// An empty or null name falls back to the email, so the email doubles as the account name;
		// the lookup below matches on name only.
		if(name==null||name.equals("")){
			name=email;
		}
		customerReg = new CustomerReg();
		customerReg.setName(name);
		
		customerReg = customerTempMapper.selectByPrimaryKey(customerReg);
		Date date = new Date();
		if (customerReg != null) {
			
			Date regTime = customerReg.getRegTime();
			// Refreshing both code and regTime invalidates the link mailed earlier and restarts
			// the validity period. The parent id, title, type and role already on the row are
			// kept.
			if (date.after(DateUtils.getLastorSecondsTime(regTime, getEmailValidateCodeGenerateTimeInterval()))) {
				/**
				 * 验证码时效验证.
				 */
				customerReg.setSecKey(validateCode);
				customerReg.setRegTime(date);
				saveCount = customerTempMapper.update(customerReg);
			}
		} else {
			customerReg = new CustomerReg();
			GUID id = new GUID();
			customerReg.setId(id.toRawString());
			customerReg.setEmail(email);
			customerReg.setName(name);
			customerReg.setSecKey(validateCode);
			customerReg.setRegTime(date);
			customerReg.setParentid(parentId);
			// New rows start in state "0", which the verification method reads as not yet
			// activated.
			customerReg.setState("0");
			customerReg.setSubTitle(subTitle);
			customerReg.setSubAccountType(subAccountType);
			customerReg.setRoleId(roleId);
			saveCount = customerTempMapper.insert(customerReg);
		}
		if (saveCount > 0) {
			sendEmail(name, email, validateCode);
		}
	}

	@Override
	public int getEmailValidateCodeGenerateTimeInterval() {
		// Parsed on every call; a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		return Integer.parseInt(SystemConfigUtils.getStringProperty("email.validateCode.interval"));
	}

	@Override
	public boolean verifyEmailValidateCode(String name, String email, String validateCode) {
		CustomerReg customerReg = null;
		if(name==null||name.equals("")){
			name=email;
		}
		// When both name and email are empty there is nothing to look up.
		if (name == null || name.equals("")) {
			return false;
		}
		customerReg = new CustomerReg();
		customerReg.setName(name);

		customerReg = customerTempMapper.selectByPrimaryKey(customerReg);

		if (customerReg != null) {
			// A null email turns the call into a status query: it returns true only when the row's
			// state is not "0", whatever validateCode holds.
			if (email == null) {
				if (customerReg.getState().equalsIgnoreCase("0")) {
					//还没激活过.
					return false;
				} else {
					//已经激活了.
					return true;
				}
				
			} else {
				// The email must equal the stored one, so the digest built below from the stored
				// email matches the one that was mailed.
				if (!email.equals(customerReg.getEmail())) {
					return false;
				}
			}

			Date regTime = customerReg.getRegTime();
			String secKey = customerReg.getSecKey();
			// An empty secKey means the row was already verified, because a successful check
			// clears it; in that case only the state decides the result.
			if(secKey!=null&&!secKey.equals("")){
				Date date = new Date();
				// The link is valid while now is before regTime plus the configured period times
				// 60 minutes. After that the method prints a notice and returns false.
				if (date.before(DateUtils.getLastorMinutesTime(regTime, (getEmailValidateCodeEffectiveTime()) * 60))) {
					String sec = customerReg.getEmail() + "$" + secKey;
					try {
						boolean isValid = Md5.validPasswd(sec, validateCode);
						if (isValid) {
							//将state设置为1，表示已激活.
							customerReg.setName(name);
							customerReg.setEmail(email);
							customerReg.setSecKey(null);
							customerReg.setRegTime(date);
							customerReg.setState("1");
							customerTempMapper.update(customerReg);
							System.out.println(">用户激活成功!!!");
							
						}
						return isValid;
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					System.out.println(">激活链接已过期");
				}
			}else{
				if (customerReg.getState().equalsIgnoreCase("0")) {
					return false;
				} else {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public int getEmailValidateCodeEffectiveTime() {
		return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.emaillink.valid.period"));
	}

	@Override
	public void updateEmailState(String name, String email, String secKey, String secState, String subAccountType, String roleId) {
		CustomerReg customerReg = new CustomerReg();
		customerReg.setName(name);
		customerReg.setEmail(email);
		CustomerReg existingReg = customerTempMapper.selectByPrimaryKey(customerReg);
		int count = 0;
		if (existingReg == null) {
			customerReg.setRegTime(new Date());
			customerReg.setSecKey(secKey);
			customerReg.setState(secState);
			customerReg.setSubAccountType(subAccountType);
			customerReg.setRoleId(roleId);
			count = customerTempMapper.insert(customerReg);
		} else {
			existingReg.setState(secState);
			count = customerTempMapper.update(existingReg);
		}
		// Throws V023 when the insert or update reports no affected rows.
		if (count <= 0) {
			/**
			 * system error! 
			 */
			throw new SystemException("V023");
		}
	}

	@Override
	public void registerSubAccount(CustomerReg customerReg, String password) {
		// The new Customer takes its state from the row's sub-account type, and its fresh GUID id
		// is passed to the role delegate below.
		Customer customer = new Customer();
		customer.setId(new GUID().toRawString());
		customer.setName(customerReg.getName());
		customer.setEmail(customerReg.getEmail());
		customer.setTitle(customerReg.getSubTitle());

		customer.setPassword(password);
		customer.setParentId(customerReg.getParentid());
		customer.setState(customerReg.getSubAccountType());
		try {
			// A SystemException from the account manager is rethrown unchanged, and any other
			// exception becomes R005. In both cases no role is assigned and the pending row stays.
			AccountManager.getInstance().addAccount(customer);
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SystemException) {
				throw (SystemException) e;
			}
			/**
			 * 注册账户新增失败.
			 */
			throw new SystemException("R005");
		}
		// Runs only after the account exists. The pending row is deleted last, so a delegate
		// failure leaves it in place.
		getRegisterSubAccountDelegate().addSubAccountRole(customer.getId(), customerReg.getRoleId());
		if (customerReg.getId() != null) {
			customerTempMapper.deleteByPrimaryKey(customerReg.getId());
		}
	}

	@Override
	public Customer[] getSubAccount(String parentId) throws Exception {
		if (parentId == null || parentId.equals("")) {
			/**
			 * parentId不能为空.
			 */
			throw new SystemException("V019");
		}
		// Builds Customer views from pending registration rows, not from created accounts: state
		// is the registration state and id is the row id. No rows gives an empty array.
		List<CustomerReg> list = customerTempMapper.selectByParentId(parentId);
		CustomerReg[] customerRegs = list.toArray(new CustomerReg[0]);
		Customer[] customers = new Customer[customerRegs.length];
		for (int i = 0; i < customerRegs.length; i++) {
			customers[i] = new Customer();
			customers[i].setEmail(customerRegs[i].getEmail());
			customers[i].setName(customerRegs[i].getName());
			customers[i].setParentId(customerRegs[i].getParentid());
			customers[i].setState(customerRegs[i].getState());
			customers[i].setTitle(customerRegs[i].getSubTitle());
			customers[i].setId(customerRegs[i].getId());
		}
		return customers;
	}

	@Override
	public Customer[] getParentId(String parentId) throws Exception {
		if (parentId == null || parentId.equals("")) {
			/**
			 * parentId不能为空.
			 */
			throw new SystemException("V019");
		}
		List<Customer> list = customerMapper.selectParentId(parentId);/*通过子帐号ID查找父帐号对象*/
		return list.toArray(new Customer[0]);
	}

	@Override
	public void modifyRegSubAccount(String name, String subTitle, String email, String confirmEmail, String roleId) throws Exception {
		CustomerReg customerReg = new CustomerReg();
		customerReg.setName(name);
		customerReg = customerTempMapper.selectByPrimaryKey(customerReg);
		if (customerReg == null) {
			/**
			 * 子账户未注册.
			 */
			throw new SystemException("R008");
		}
		/**
		 * 检验邮箱.
		 */
		if (!RegExpValidator.isEmail(email)) {
			/**
			 * 用户邮箱不正确.
			 */
			throw new SystemException("V016");
		}
		// When the email is unchanged, only the title and role are updated and no mail is sent.
		if (email.equals(customerReg.getEmail())) {
			customerReg.setSubTitle(subTitle);
			customerReg.setRoleId(roleId);
			customerTempMapper.update(customerReg);
		} else {
			// A changed email must equal its confirmation, otherwise the method throws V021.
			if (email.equals(confirmEmail)) {
				Customer customer = new Customer();
				customer.setEmail(email);
				// Expired rows for the new email are removed first, so existCustomer only rejects
				// live registrations or existing customers.
				cleanRegSubAccount(customer);
				existCustomer(customer);

				customerReg.setSubTitle(subTitle);
				customerReg.setEmail(email);
				customerReg.setRoleId(roleId);
				// The row now holds the new email, so the next call finds it by name and takes the
				// refresh branch. That branch mails a fresh code only if the generation interval
				// since regTime has passed, and the null parent id and type are not applied.
				customerTempMapper.update(customerReg);
				sendEmailValidateCode(null, name, email, subTitle, null, roleId);
			} else {
				throw new SystemException("V021");
			}
		}
	}

	@Override
	public void deleteRegSubAccount(String name) {
		/**
		 * 按用户名删除注册记录.
		 */
		CustomerReg customerReg = new CustomerReg();
		customerReg.setName(name);
		customerReg = customerTempMapper.selectByPrimaryKey(customerReg);
		if (customerReg == null) {
			/**
			 * 子账户未注册.
			 */
			throw new SystemException("R008");
		}
		// Deletes by row id after the name lookup; throws R008 when no row exists.
		customerTempMapper.deleteByPrimaryKey(customerReg.getId());
	}

}
