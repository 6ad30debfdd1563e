/*
 * Handles sub-account registration in two stages. First, a pending CustomerReg row, found by name,
 * holds an emailed validation code; registerSubAccount later turns that row into a Customer row
 * and deletes it. sendEmailValidateCode inserts or refreshes the pending row and mails a link
 * carrying an MD5 of the email and code. verifyEmailValidateCode checks that hash and the code's
 * age, then clears the code and moves the row to the email-verified state. Delegates for the
 * customer class and the state values come from the application context, with built-in defaults
 * when none is found.
 */
package com.ls.artemis.customer.account1.service.impl;

import com.ls.artemis.customer.account1.dao.CustomerDao;
import com.ls.artemis.customer.account1.dao.CustomerRegDao;
import com.ls.artemis.customer.account1.delegate.ICustomerDelegate;
import com.ls.artemis.customer.account1.delegate.IRegisterSubAccountDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerReg;
import com.ls.artemis.customer.account1.service.IRegisterSubAccount;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("registerSubCustomerService")
public class RegisterSubAccountImpl implements IRegisterSubAccount {

	@Autowired
	private CustomerDao customerMapper;
	@Autowired
	private CustomerRegDao customerTempMapper;
	/**
	 * Filled lazily by getCustomerDelegate and kept for later calls.
	 */
	private ICustomerDelegate customerDelegate;
	/**
	 * Reassigned on every getSubAccountDelegate call rather than cached.
	 */
	private IRegisterSubAccountDelegate registerSubAccountDelegate;


	@Override
	public Class getCustomerClassType() {
		return getCustomerDelegate().getCustomerClassType();
	}

	/**
	 * Looks the delegate up only while the field is null and swallows lookup errors. The fallback
	 * reports Customer as the class type; its add and update do nothing and its get returns null.
	 */
	private ICustomerDelegate getCustomerDelegate() {
		if (customerDelegate == null) {
			try {
				customerDelegate = ApplicationContextUtils.findInterfaceService(ICustomerDelegate.class);
			} catch (Exception e) {
				customerDelegate = null;
			}

		}
		if (customerDelegate == null) {
			customerDelegate = new ICustomerDelegate() {
				@Override
				public Class getCustomerClassType() {
					return Customer.class;
				}

				@Override
				public void addCustomer(Customer cust) throws Exception {

				}

				@Override
				public void updateCustomer(Customer cust) throws Exception {

				}

				@Override
				public Customer getCustomer(Customer cust) throws Exception {
					return null;
				}
			};
		}
		return customerDelegate;
	}


	/**
	 * 验证用户账户是否存在
	 * 
	 * @param entity
	 * @throws Exception
	 */
	@Override
	public void existAccount(Customer entity) throws Exception {
		// Fails with R001 if a Customer matches the account, or if a pending registration matches
		// by name and email.
		Customer customer= customerMapper.selectByAccount(entity);
		if(customer!= null && customer.getId()!= null)
			throw new SystemException("R001");
		
		CustomerReg reg= new CustomerReg();
		reg.setName(entity.getName());
		reg.setEmail(entity.getEmail());
		CustomerReg tempreg= customerTempMapper.selectByPrimaryKey(reg);
		if(tempreg!= null && tempreg.getId()!= null)
			throw new SystemException("R001");
	}

	/**
	 * 发送邮箱验证码邮件
	 * 
	 * @param parentId
	 * @param name
	 * @param email
	 */
	public void sendEmailValidateCode(String parentId, String name, String email) throws Exception{
		if(!RegExpValidator.isEmail(email)){
			throw new SystemException("发送的邮箱格式不对");
		}
		CustomerReg creg= new CustomerReg();
		// An empty or null name falls back to the email, so the pending row is then found by the
		// address itself.
		name= (name== null || name.equals(""))? email: name;
		creg.setName(name);
		CustomerReg temp= customerTempMapper.selectByPrimaryKey(creg);
		String validateCode = new GUID().toRawString(); // 生成随机码
		Date date= new Date();
		// count holds the rows written below; the mail is sent only when it is positive.
		int count= 0;
		if(temp!= null){
			// An existing row is refreshed only once the current time is after the time DateUtils
			// derives from its last generation time and the configured interval. Before that,
			// count stays 0 and no mail goes out.
			if (date.after(DateUtils.getLastorSecondsTime(temp.getValidateCodeGenerateTime(), getEmailValidateCodeGenerateTimeInterval()))) {
				temp.setEmail(email);
				temp.setEmailValidateCode(validateCode);
				temp.setValidateCodeGenerateTime(date);
				count= this.customerTempMapper.update(temp);
			}
			
		}else{
			// With no pending row, a new one is inserted in the initial verify state and linked to
			// the parent account.
			CustomerReg tempReg= new CustomerReg();			
			tempReg.setId(new GUID().toRawString());
			tempReg.setEmail(email);
			tempReg.setName(name);
			tempReg.setEmailValidateCode(validateCode);
			tempReg.setValidateCodeGenerateTime(date);
			tempReg.setParentid(parentId);
			tempReg.setState(getSubAccountDelegate().getInitalVerifyState());
			count= this.customerTempMapper.insert(tempReg);
		}
		// 邮件内容中包括验证码随机数
		if(count> 0) sendEmail(parentId, name, email, validateCode);
	}

	/**
	 * Unlike getCustomerDelegate, repeats the context lookup on each call. The fallback uses "0"
	 * for initial, "1" for email verified and "2" for success, and reads the mail template from
	 * the path in register.subcutomer.email.path.
	 */
	protected IRegisterSubAccountDelegate getSubAccountDelegate() {
		try {
			registerSubAccountDelegate = ApplicationContextUtils.findInterfaceService(IRegisterSubAccountDelegate.class);
		} catch (Exception e) {
			registerSubAccountDelegate = null;
		}

		if (registerSubAccountDelegate == null ) {
			registerSubAccountDelegate = new IRegisterSubAccountDelegate() {


				@Override
				public EmailContent getRegisterSubEmailContent() {
					String path = TxtReaderUtil.readEmailPath(SystemConfigUtils.getStringProperty("register.subcutomer.email.path"));
					return TxtReaderUtil.readEmailFile(path);
				}

				@Override
				public String getInitalVerifyState() {
					return "0";
				}

				@Override
				public String getEmailVerifyState() {
					return "1";
				}

				@Override
				public String getSuccessVerifyState() {
					return "2";
				}
			};
		}
		return registerSubAccountDelegate;
	}

	public int getEmailValidateCodeGenerateTimeInterval() {
		// Read from config on every call; a missing or non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		return Integer.parseInt(SystemConfigUtils.getStringProperty("email.validateCode.interval"));
	}

	/**
	 * 发邮件
	 * 
	 * @param parentId
	 * @param name
	 * @param email
	 * @param validateCode
	 */
	public void sendEmail(String parentId, String name, String email,
			String validateCode) throws Exception{
		// 验证码加密
		try {
			// The link carries an MD5 of email, "$" and the raw code rather than the code itself.
			// verifyEmailValidateCode rebuilds the same string from the stored row.
			String md5ValidateCode = Md5.getEncryptedPwd(email+ "$"+ validateCode);
			EmailContent emailContents = getSubAccountDelegate().getRegisterSubEmailContent();
			// Name and email are URL-encoded as UTF-8 (a space becomes "+"); the hash is appended
			// as is.
			emailContents.setUrl(emailContents.getUrl()
					+ "?account=" + URLEncoder.encode(name, "UTF-8") + "&email="
					+ URLEncoder.encode(email, "UTF-8") + "&validateCode=" + md5ValidateCode);
			emailContents.setTargetEmailAccount(email);
			// The same configured period that limits validity in verifyEmailValidateCode is
			// written into the mail.
			emailContents.setInvalidHours(String.valueOf(getEmailValidateCodeEffectiveTime()));
			SmtpClient.send(emailContents);
		} catch (UnsupportedEncodingException e) {
			// Encoding or algorithm errors are only printed, and the method returns without
			// sending.
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Finds a pending registration by name together with parent id.
	 */
	public CustomerReg selectCustomerReg(String parentId, String userName) throws Exception {
		
		CustomerReg reg=new CustomerReg();
		reg.setName(userName);
		reg.setParentid(parentId);
		return customerTempMapper.selectByPrimaryKey(reg);
	}
	
	/**
	 * 验证邮箱验证码是否有效
	 * 
	 * @param name
	 * @param password
	 * @return
	 */
	public boolean verifyEmailValidateCode(String parentId, String name, String email, String password) {
		// Uses the same name fallback as sendEmailValidateCode; if both name and email are empty
		// there is nothing to look up.
		name= (name == null || name.equals(""))? email: name;
		if(name == null || name.equals("")) return false;
		
		CustomerReg temp= new CustomerReg();
		temp.setName(name);
		CustomerReg reg = customerTempMapper.selectByPrimaryKey(temp);
		if (reg != null) {
			// With no email given, the result depends only on the row: true when it has no email
			// or its state has left the initial state, false otherwise.
			if(email== null){
				if(reg.getEmail()== null || !reg.getState().equalsIgnoreCase(getSubAccountDelegate().getInitalVerifyState())){
					return true;
				}else return false;
			}else{
				// A submitted email must equal the stored one before the code is checked.
				if(!email.equals(reg.getEmail())) return false;
			}
			
			Date genDate = reg.getValidateCodeGenerateTime();
			String emailValidateCode = reg.getEmailValidateCode();
			if (emailValidateCode == null|| emailValidateCode.equals("")) {// 当验证码为空，则认为已经验证过
				if(reg.getState().equalsIgnoreCase(getSubAccountDelegate().getInitalVerifyState())//判断，注册成功的用户再次通过已经发送的验证码登录不能通过系统中验证码的检查
					 ) return false;
				else
					return true;
			}
			Date onDate = new Date();

			// The configured period is multiplied by 60 before being passed to
			// getLastorMinutesTime; a setting of 24 passes 1440. The code counts only before that
			// time.
			if (onDate.before(DateUtils.getLastorMinutesTime(genDate,
					getEmailValidateCodeEffectiveTime() * 60))) {// 邮件验证码在有效范围内
				String pwd= reg.getEmail()+ "$"+ emailValidateCode;
				try {
					// On a match the code is cleared and the state set to email verified. A second
					// use of the same link therefore reaches the empty-code branch above, which
					// returns true because the state is no longer initial.
					if (Md5.validPasswd(pwd, password)) {
						reg.setName(name);
						reg.setEmail(email);// 保存邮箱号
						reg.setEmailValidateCode(null);
						reg.setValidateCodeGenerateTime(onDate);		
						reg.setState(getSubAccountDelegate().getEmailVerifyState());
						customerTempMapper.update(reg);
						System.out
								.println(">用户激活成功!!!");
						return true;
					}else{
						return false;
					}
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// Reached only when hashing threw.
				return false;

			} else {
				return false;// 邮箱验证码已经过期
			}
		}
		return false;
	}

	public int getEmailValidateCodeEffectiveTime() {
		// Also sent in the mail as its invalidHours value.
		return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.emaillink.valid.period"));
	}

	/**
	 * Looks up by name, parent id and email. With no match it inserts a row holding the given code
	 * and state; otherwise it changes only the state. It throws when no row was written.
	 */
	public void updateEmailState(String ownerId, String name, String email, String code, String state) {
		CustomerReg re= new CustomerReg();
		re.setName(name);
		re.setParentid(ownerId);
		re.setEmail(email);
		CustomerReg reg= customerTempMapper.selectByPrimaryKey(re);
		int result= 0; 
		if(reg== null){
			re.setValidateCodeGenerateTime(new Date());
			re.setEmailValidateCode(code);
			re.setState(state);
			result= customerTempMapper.insert(re);
		}else {
			reg.setState(state);
			result= customerTempMapper.update(reg);
		}
		if(result<= 0){
			throw new SystemException("邮箱验证状态更新失败");
		}
	}
	
	/**
	 * Builds the Customer with a new GUID id, the MD5 of the password, the configured default head
	 * photo and all three security options off.
	 */
	public void registerSubAccount(CustomerReg reg, String password) {
		Customer customer= new Customer();
		customer.setId(new GUID().toRawString());
		customer.setName(reg.getName());
		customer.setEmail(reg.getEmail());
		try {
			// A hashing error is only printed, and the insert below still runs.
			customer.setPassword(Md5.getEncryptedPwd(password));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
					
		customer.setParentId(reg.getParentid());
		customer.setCreateTime(new Date());
		customer.setHeadPhoto(SystemConfigUtils.getStringProperty("default.head.photo.url"));
		customer.setSecQuesEnable(false);
		customer.setSecControlEnable(false);
		customer.setSecCAEnable(false);
		customerMapper.insert(customer);	
		
		// The pending row is deleted after the insert, and only when it has an id.
		if(reg.getId()!= null){
			this.customerTempMapper.deleteByPrimaryKey(reg);
		}
	}
}
