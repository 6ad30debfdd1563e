/*
 * Handles changing a sub-account's email through a confirmation link. existCustomer rejects an
 * email already held by a customer or by a registration row, and cleanRegSubAccount first deletes
 * registration rows whose validity period has passed. sendEmailValidateCode stores a fresh GUID
 * key in a CustomerReg row looked up by name, then mails a link that carries an MD5 digest of the
 * email and that key. verifyEmailValidateCode recomputes the digest within the validity period,
 * marks the row active, copies the email and title onto the Customer row through updateEmail, and
 * then deletes the row. The resend interval and the validity period both come from system
 * configuration.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerRegDao;
import com.ls.artemis.customer.account.delegate.IRegisterSubAccountDelegate;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReg;
import com.ls.artemis.customer.account.service.IModifySubAccountService;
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

@Service("modifySubAccountService")
public class ModifySubAccountServiceImpl implements IModifySubAccountService{
	@Autowired
	private CustomerDao customerMapper;
	@Autowired
	private CustomerRegDao customerTempMapper;
	/**
	 * Overwritten on every call to getRegisterSubAccountDelegate, so it only holds the most recent
	 * lookup.
	 */
	private IRegisterSubAccountDelegate registerSubAccountDelegate;
	
	
	/**
	 * Looks the delegate up again on each call. If the lookup throws or returns null, it
	 * substitutes an implementation whose methods do nothing, so updateEmail can call
	 * updateSubAccountRole without a null check.
	 */
	protected IRegisterSubAccountDelegate getRegisterSubAccountDelegate(){		
		try{
			this.registerSubAccountDelegate = ApplicationContextUtils.findInterfaceService(IRegisterSubAccountDelegate.class);
		}catch(Exception e){
			this.registerSubAccountDelegate = null;
		}
		if(this.registerSubAccountDelegate==null){
			this.registerSubAccountDelegate = new IRegisterSubAccountDelegate(){
				@Override
				public void addSubAccountRole(String customerId, String roleId) {
					
				}

				@Override
				public void updateSubAccountRole(String customerId, String roleId) {
				}				
			};
		}
		
		return this.registerSubAccountDelegate;
	}
	
	/**
	 * Returns normally only when the email is free. A matching Customer raises R001; otherwise a
	 * row found either by selectByPrimaryKey on the email or by selectByActivePrimaryKey raises
	 * V025.
	 */
	@Override
	//检查该email地址是否已注册
	public void existCustomer(Customer customer) {
		
		Customer cus = customerMapper.selectByAccount(customer);
		if(cus != null && cus.getId()!=null){
			throw new SystemException("R001");
		}else {
			//判断注册表内是否有这个邮箱，如果有，则无法修改
			CustomerReg reg = new CustomerReg();
			reg.setEmail(customer.getEmail());
			CustomerReg cusReg = customerTempMapper.selectByPrimaryKey(reg);
			//注销表内
			CustomerReg cusLog = customerTempMapper.selectByActivePrimaryKey(customer.getEmail());
			if(cusReg != null || cusLog != null){
				throw new SystemException("V025");
			}
		}
	}
	/**
	 * Makes two independent passes, one through each registration lookup, so an expired row in
	 * either place is removed.
	 */
	@Override
	public void cleanRegSubAccount(Customer customer) throws Exception {
		//验证email过期结束后，将未激活的email从注册表内删除
		CustomerReg reg = new CustomerReg();
		reg.setEmail(customer.getEmail());
		CustomerReg cusReg = customerTempMapper.selectByPrimaryKey(reg);
		if(cusReg != null){
			Date regTime = cusReg.getRegTime();
			// The configured period is multiplied by 60 before being passed as minutes. For
			// example, a value of 24 gives 1440 minutes, so a row registered at 10:00 becomes
			// deletable after 10:00 the next day.
			Date invalidTime = DateUtils.getLastorMinutesTime(regTime,getEmailValidateCodeEffectiveTime()*60);
			Date currentTime = new Date();
			if(currentTime.after(invalidTime)){
				customerTempMapper.deleteByPrimaryKey(cusReg.getId());
			}
		}
		
		//判断注销表内是否存在，并且做清除
		CustomerReg cusLog = customerTempMapper.selectByActivePrimaryKey(customer.getEmail());
		if(cusLog != null){
			Date invalidTime = cusLog.getInvalTime();
			Date currentTime = new Date();
			Date regdate = cusLog.getRegTime(); 
			if(invalidTime != null){
				if(currentTime.after(invalidTime)){
					// This pass deletes by the email string, whereas the first pass deletes by the
					// row id.
					customerTempMapper.deleteByPrimaryKey(customer.getEmail());
				}
			}else{
				// With no invalTime, expiry falls back to regTime plus the period, and only for a
				// well-formed email; any other value leaves the row in place.
				if(RegExpValidator.isEmail(customer.getEmail())){
					Date date = DateUtils.getLastorMinutesTime(regdate,this.getEmailValidateCodeEffectiveTime()*60);
					if(currentTime.after(date)){
						customerTempMapper.deleteByPrimaryKey(customer.getEmail());
					}
				}
			}
		}
	}

	/**
	 * Blank names fall back to the email, so the row lookup and the mail salutation both use the
	 * email in that case.
	 */
	@Override
	public void sendEmailValidateCode(String parentCustomerId, String customerName, String email, 
			String subTitle, String subAccountType,String roleId) {
		if(!RegExpValidator.isEmail(email)){
			throw new SystemException("V016");
		}
		int result = 0;
		//根据用户名去注册表中获取email内容
		CustomerReg temp = new CustomerReg();
		if (customerName == null || customerName.equals(""))
			customerName = email;
		temp.setName(customerName);
		CustomerReg cus = customerTempMapper.selectByPrimaryKey(temp);
		//如果表内有数据，则将现表内的email更新为新录入的email
		String validateCode = new GUID().toRawString();
		Date date = new Date();
		if(cus!=null){
			//距上次生成验证码超过配置的间隔秒数后才重新生成
			if(date.after(DateUtils.getLastorSecondsTime(cus.getRegTime(), this.getEmailValidateCodeGenerateTimeInterval()))){
				cus.setSecKey(validateCode);
				cus.setRegTime(date);
				cus.setEmail(email);
				result = customerTempMapper.update(cus);
			}
		}else{
			//反之，则做插入，反之CUSTOMER_REG表内没有用户
			CustomerReg cusTemp = new CustomerReg();
			GUID id = new GUID();
			cusTemp.setId(id.toRawString());
			cusTemp.setEmail(email);
			cusTemp.setName(customerName);
			cusTemp.setSecKey(validateCode);
			cusTemp.setRegTime(date);
			cusTemp.setParentid(parentCustomerId);
			// verifyEmailValidateCode reports false for state "0" when it is asked without an
			// email or key.
			cusTemp.setState("0");//表示该用户email未激活
			cusTemp.setSubTitle(subTitle);
			cusTemp.setSubAccountType(subAccountType);
			cusTemp.setRoleId(roleId);
			result = customerTempMapper.insert(cusTemp);
		}
		// Mail goes out only when the insert or update reported an affected row, so a throttled or
		// failed write sends nothing.
		if (result > 0) {
			sendEmail(customerName, email, validateCode);
		}
	}

	/**
	 * Gives the resend interval in seconds. A non-numeric property makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	@Override
	public int getEmailValidateCodeGenerateTimeInterval() {
		return Integer.parseInt(SystemConfigUtils
				.getStringProperty("email.validateCode.interval"));
	}

	/**
	 * The digest sent is MD5 of email + "$" + key, the same plain string that
	 * verifyEmailValidateCode rebuilds from the stored row.
	 */
	@Override
	public void sendEmail(String account, String email, String validateCode) {
		//将邮箱地址和验证码组合进行加密，产生字段链接激活地址内
		String emailValidate=null;
		try {
			emailValidate = Md5.getEncryptedPwd(email+"$"+validateCode);
			//读取email内容
			EmailContent content = TxtReaderUtil.readEmailFile(
					TxtReaderUtil.readEmailPath(SystemConfigUtils.
							getStringProperty("register.subcutomer.modifyemail.path")));
		
			content.setSalutation(content.getSalutation()+account);
			//设置激活链接地址
			StringBuilder builder = new StringBuilder();
			builder.append(content.getUrl()).append("?account=").append(URLEncoder.encode(account,"UTF-8"))
					.append("&email=").append(URLEncoder.encode(email,"UTF-8"))
					.append("&validateCode=")
					.append(emailValidate);
			content.setUrl(builder.toString());
		
			content.setTargetEmailAccount(email);
			// The validity value is shown to the recipient as hours, matching the times-60 minutes
			// conversion used elsewhere.
			content.setInvalidHours(getEmailValidateCodeEffectiveTime()+"");
			
			SmtpClient.send(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
	}


	/**
	 * Returns false for a missing row or a mismatched email. With a null email or an empty stored
	 * key, it reports whether the state is something other than "0". It throws V005 once the link
	 * has expired, and returns true only after a successful activation.
	 */
	@Override
	public boolean verifyEmailValidateCode(String parentCustomerId, String customerName,
			String email, String validateCode) {
		
		if (customerName == null || customerName.equals(""))
			customerName = email;
		if (customerName == null || customerName.equals(""))
			return false;
		//查询注册表内是否有该用户信息
		CustomerReg temp = new CustomerReg();
		temp.setName(customerName);
		CustomerReg cus = customerTempMapper.selectByPrimaryKey(temp);
		if(cus!=null){
			if(email == null){
				if (cus.getState().equalsIgnoreCase("0")){
					return false;
				}else{
					return true;
				}
			}else if(!email.equals(cus.getEmail()))//邮箱与注册表内不一致则链接无效
				return false;
			else{
				Date sentDate = cus.getRegTime();
				//获取数据库内的字段秘钥
				String secKey = cus.getSecKey();
				if (secKey == null || secKey.equals("")) {
					if (cus.getState().equalsIgnoreCase("0")){
						return false;
					}else{
						return true;
					}
				}
				Date currentDate = new Date();
				//判断当前时间是否仍在链接有效期内
				if (currentDate.before(DateUtils.getLastorMinutesTime(
						sentDate,
						this.getEmailValidateCodeEffectiveTime()*60))) {
					
					String emailBackup = cus.getEmail();
					String plainStr = emailBackup+"$"+secKey;
					try {
						//判断该字段是否于保存在数据库内的字段秘钥相等
						if(Md5.validPasswd(plainStr, validateCode)){
							//如果相同，则写入注册表数据,这个状态属于激活状态
							cus.setName(customerName);
							cus.setEmail(email);
							// Clearing the key means a repeat call takes the empty-key branch and
							// is answered from the state alone.
							cus.setSecKey(null);
							cus.setRegTime(currentDate);
							//同时将状态修改为1
							cus.setState("1");
							// The row is saved as active before updateEmail runs. If updateEmail
							// throws R008, the row stays with state "1" and no key, and a later
							// call with the same email returns true.
							customerTempMapper.update(cus);
							System.out.println(">用户激活成功!!!");
							updateEmail(customerName, email,
									cus.getSubTitle(),cus.getRoleId());//更改mail email
							if(cus.getId()!=null)
								customerTempMapper.deleteByPrimaryKey(cus.getId());
							return true;
						}
					} catch (NoSuchAlgorithmException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					// Reached when the digest does not match or a digest exception was swallowed.
					return false;
				} else {
					//否则则提示连接已经失效            
					throw new SystemException("V005");
							
				}
			}
		}else{
			return false;
		}
		
			
		
	}

	/**
	 * Gives the link validity in hours, as read from configuration; callers multiply it by 60 to
	 * get minutes.
	 */
	@Override
	public int getEmailValidateCodeEffectiveTime() {
		return Integer.parseInt(SystemConfigUtils
				.getStringProperty("activate.emaillink.valid.period"));
	}
	/**
	 * Looks the row up by both name and parent id.
	 */
	@Override
	public CustomerReg selectCustomerReg(String parentCustomerId,
			String customerName) throws Exception {
		CustomerReg cusTemp = new CustomerReg();
		cusTemp.setName(customerName);
		cusTemp.setParentid(parentCustomerId);
		return customerTempMapper.selectByPrimaryKey(cusTemp);
	}
	/**
	 * When no row matches name, parent and email, a new row is inserted with the given key, state,
	 * type and role. Otherwise only the state of the found row is overwritten. Zero affected rows
	 * raises V023.
	 */
	@Override
	public void updateEmailState(String parentCustomerId,
			String customerName,String email, String secKey,String state, 
			String subAccountType, String roleId) {
		//新建注册表对象
		CustomerReg cusTemp = new CustomerReg();
		//赋值
		cusTemp.setName(customerName);
		cusTemp.setParentid(parentCustomerId);
		cusTemp.setEmail(email);
		//查询注册表内是否存在该email和用户名匹配
		CustomerReg customerReg = customerTempMapper.selectByPrimaryKey(cusTemp);
		int count = 0;
		if(customerReg == null){
			cusTemp.setRegTime(new Date());
			cusTemp.setSecKey(secKey);
			cusTemp.setState(state);
			cusTemp.setSubAccountType(subAccountType);
			cusTemp.setRoleId(roleId);
			count = customerTempMapper.insert(cusTemp);
		}else{
			customerReg.setState(state);
			count = customerTempMapper.update(customerReg);
		}
		if(count <= 0){
			throw new SystemException("V023");//更新修改email失败
		}
		
		
	}
	/**
	 * Looks the Customer up by name only and raises R008 when none is found. It then writes the
	 * new email and title and updates the role through the delegate.
	 */
	@Override
	public void updateEmail(String customerName,String email,String title,String roleId){
		Customer cus = new Customer();
		cus.setName(customerName);
		//根据用户名查询customer表内是否有该用户信息
		Customer cusn = customerMapper.selectByAccount(cus);
		if(cusn != null){
			//将email和title改为新的值
			cusn.setEmail(email);
			cusn.setTitle(title);
			
		}else{
			throw new SystemException("R008");//该子账户不存在
		}
		int result = customerMapper.update(cusn);
		//在customer——role表内更新该id对应的用户组id
		this.getRegisterSubAccountDelegate().updateSubAccountRole(cusn.getId(), roleId);
		if(result < 0){
			throw new SystemException("R001");//更新用户表失败
		}
	}
}
