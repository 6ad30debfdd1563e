/*
 * Runs password recovery for an account in three steps: issue a check code by email link or SMS,
 * confirm the code the user sends back, then set the new password. The steps share one reset
 * record per customer, keyed by the customer id and read and written through the reset DAO. Its
 * type records which channel issued the code, and its state moves from "0" to "1" once the code is
 * confirmed. processResetPassword refuses email or SMS records still in state "0", so confirmation
 * has to succeed first, and a completed reset deletes the record. Failures surface as
 * SystemException codes, and success returns "1000".
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerResetDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReset;
import com.ls.artemis.customer.account.service.IFindPassWordService;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RSAUtils;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.SMSThreadPoolExecutor;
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
import java.sql.Timestamp;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("FindPassWordService")
public class FindPassWordServiceImpl implements IFindPassWordService {		
	//有效期参数
	public static final String EMAIL_LINK_VALID_PERIOD = "retrieve.password.emaillink.valid.period";
	public static final String MOBILE_VERCODE_VALID_PERIOD = "retrieve.password.mobile.vercode.valid.period";
	/**
	 * Channel values, compared as strings with the request type and with the stored BigDecimal
	 * type's toString(): "0" means SMS and "1" means email.
	 */
	public static final String mobile_type ="0";
	public static final String email_type ="1";
	@Autowired
	private CustomerResetDao customerResetMapper;
	@Autowired
	private CustomerDao customerMapper;
	/**
	 * Issues a fresh code for the account on the requested channel and overwrites any earlier
	 * reset record for the same customer, so only the latest code can be confirmed; an unknown
	 * account fails with F005 and an unknown type with F004.
	 */
	@Override
	public String sendRetrievePassword(final String path,final String scheme,String host,String port,
			final String account,final String type,String url)throws Exception{
		Customer customer=(Customer)AccountManager.getInstance().getAccount(account);
		if(customer!=null){
			if(email_type.equals(type)){
				final String toAccount=customer.getSecEmail();
				if(toAccount==null||toAccount.isEmpty()){
					throw new SystemException("F002");
				}
				// The existing record is fetched so that a repeat request updates the same row
				// instead of inserting a second one with the same id.
				CustomerReset customereset=customerResetMapper.selectByPrimaryKey(customer.getId());
				int invalid=SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD);   
				
				final String code=new GUID().toRawString();
				Timestamp createtime=new Timestamp(System.currentTimeMillis());
				// The email period is configured in hours, so a value of 24 gives 24*60*60*1000 =
				// 86,400,000 ms after now.
				Timestamp expirytime=new Timestamp(System.currentTimeMillis()+(invalid*60*60*1000));
				int res = 0;
				if(customereset!=null){
					customereset.setCreateTime(createtime);
					customereset.setType(new BigDecimal(email_type));
					customereset.setCheckCode(code);
					customereset.setExpiryTime(expirytime);
					customereset.setState("0");
					res=customerResetMapper.update(customereset);
				}else{
					CustomerReset ct= new CustomerReset();
					ct.setType(new BigDecimal(email_type));
					ct.setId(customer.getId());
					ct.setCreateTime(createtime);
					ct.setCheckCode(code);
					ct.setExpiryTime(expirytime);
					ct.setState("0");
					res=customerResetMapper.insert(ct);
				}
				// The email goes out only after the record is saved, so the link's hash always
				// refers to a stored code; a zero row count fails with F001 and sends nothing.
				if(res>0){
					// Encoding and hash failures inside this call are caught and printed there, so
					// they don't stop the "1000" result.
					sendRetrievePassWordEmail(customer.getName(),toAccount,code,expirytime);
					//修改成功
					return "1000";
				}else{
					throw new SystemException("F001");
				}
			}else if(mobile_type.equals(type)){
				final String toMobile=customer.getSecMobile();
				if(toMobile==null||toMobile.isEmpty()){
					throw new SystemException("F003");
				}
				final CustomerReset customereset = customerResetMapper.selectByPrimaryKey(customer.getId());
				final String code=RandomCodeUtils.getRandom6Num();
				int invalid=SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD);   
				Timestamp createtime=new Timestamp(System.currentTimeMillis());
				// The SMS period is configured in minutes, so a value of 10 gives 10*60*1000 =
				// 600,000 ms.
				Timestamp expirytime=new Timestamp(System.currentTimeMillis()+(invalid*60*1000));
	         int res = 0;
				  if(customereset!=null){
					  customereset.setType(new BigDecimal(mobile_type));
					  customereset.setCreateTime(createtime);
					  customereset.setCheckCode(code);
					  customereset.setExpiryTime(expirytime);
					  customereset.setState("0");
					  res=customerResetMapper.update(customereset);
				  }else{
					  CustomerReset ct= new CustomerReset();
					  ct.setType(new BigDecimal(mobile_type));
					  ct.setId(customer.getId());
					  ct.setCreateTime(createtime);
					  ct.setCheckCode(code);
					  ct.setExpiryTime(expirytime);
					  ct.setState("0");
					  res=customerResetMapper.insert(ct);
					}
					if(res>0){
						// The SMS is handed to a pool thread so the request returns without
						// waiting; a send failure is only printed inside sendMobile and never
						// reaches the caller.
						SMSThreadPoolExecutor.execute(new Runnable() {
							@Override
							public void run() {
							//开线程发送短信
								sendMobile(toMobile,code);
							}
						});
			             System.out.println(">找回您的账户密码,激活码已发送!!");       
			            //修改成功
			            return "1000";
					}else{
						throw new SystemException("F001");
					}
				}else{
					throw new SystemException("F004");
				}
		  }else{
		     System.out.println(">找回密码失败，该账号未注册");     
		    //该账号未注册
		     throw new SystemException("F005");
		    }		
	}
	/**
	 * Loads the SMS template whose location comes from config, fills in the target number and body
	 * parameters, and sends it; any exception is printed and swallowed.
	 */
	public void sendMobile(String mobile,String code){
		try{
			String prop= SystemConfigUtils.getStringProperty("reset.pwd.mobile.path");
			String mobilePath= TxtReaderUtil.readMobilePath(prop);
			MobileContent content = TxtReaderUtil.readMobileFile(mobilePath);
			content.setTargetMobile(mobile);
			// The parameters are the code first, then the validity period read again from config
			// rather than taken from the stored expiry.
			Object[] para= new Object[]{code,String.valueOf(SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD))};
			content.setBodyParameters(para);//设置内容参数
			SMSClient.send(content);//发送短信
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Builds the reset link; the raw code never appears in it, only a hash that
	 * processRetrievePassword recomputes from the stored record.
	 */
	public void sendRetrievePassWordEmail(String name,String toAccount,String code,Timestamp expirytime) {	
		try {
			// Truncates to whole seconds, e.g. 1700000000123 becomes 1700000000000, so both sides
			// hash the same number when the stored time keeps only seconds.
			long expiry=expirytime.getTime()/1000*1000;
			// The hash input joins email, expiry and code with "$"; changing the format or order
			// here breaks validation in processRetrievePassword.
			String sid = Md5.getEncryptedPwd(toAccount+"$"+expiry+"$"+code);
			String prop= SystemConfigUtils.getStringProperty("reset.pwd.email.path");
			String emailPath = TxtReaderUtil.readEmailPath(prop);
			EmailContent content = TxtReaderUtil.readEmailFile(emailPath);
			content.setSalutation(content.getSalutation()+name);	
			// name and email are URL-encoded as UTF-8, and sid is appended as returned.
			content.setUrl(content.getUrl()+"?name="+URLEncoder.encode(name, "UTF-8")+"&email="+URLEncoder.encode(toAccount, "UTF-8")+"&sid="+sid);
			content.setTargetEmailAccount(toAccount);
			content.setInvalidHours(String.valueOf(SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD)));
			SmtpClient.send(content);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms a code whose form depends on the stored type: the link's sid hash for email, or the
	 * digits typed back for SMS; success sets state "1", which lets processResetPassword proceed.
	 */
	@Override
	public String processRetrievePassword(String account,String code)throws Exception{
		// account and code must be non-null; an empty value for either gives F006.
		if(account.isEmpty()||code.isEmpty()){
			System.out.println(">找回密码失败,请求信息不完整");   
			throw new SystemException("F006");
		}
		Customer customer=(Customer)AccountManager.getInstance().getAccount(account);
		if(customer!=null){
			CustomerReset customerreset=customerResetMapper.selectByPrimaryKey(customer.getId());
			if(customerreset!=null){
				String type=customerreset.getType().toString();
		   		if(email_type.equals(type)){
		   			String pwdCode = customerreset.getCheckCode();
		   			Date now=new java.util.Date();
					Date expiryTime=customerreset.getExpiryTime();
		   			// For email the check is strictly before now, so a link is still accepted at
		   			// the exact expiry instant; the SMS branch rejects at that instant.
		   			if(expiryTime.before(now)){ 
		   				System.out.println(">链接已经过期,请重新申请找回密码！");   
		   				//链接已过期
		   				throw new SystemException("F007");
		   			}else {
		   				long expiry=expiryTime.getTime()/1000*1000;
		   				// The hash is rebuilt from the customer's current secure email, so if that
		   				// address changed after sending, the link fails with F008.
		   				if(Md5.validPasswd(customer.getSecEmail()+"$"+expiry+"$"+pwdCode, code)){				
		   					customerreset.setState("1");
		   					customerResetMapper.update(customerreset);
		   					//成功
		   					return "1000";
		   				}else{
		   					throw new SystemException("F008");
		   				}
		   			}				
		   		}else if(mobile_type.equals(type)){
		   			String pwdCode = customerreset.getCheckCode();
		   			Date now=new java.util.Date();
		   			Date expiryTime=customerreset.getExpiryTime();
					if(!now.before(expiryTime)){ 
						throw new SystemException("F010");
					}
					// The SMS code is compared without regard to case.
					if(!pwdCode.equalsIgnoreCase(code)){
						throw new SystemException("F009");
					}
					customerreset.setState("1");
		            customerResetMapper.update(customerreset);
					return "1000";
		   		}else{
		   			//error 
		   			throw new SystemException("F004");
		   		}
			}else{
				//信息不存在
				throw new SystemException("F011");
			}
		}else{
			System.out.println(">找回密码失败，该邮箱未注册！");       
		    //该账号未注册
			throw new SystemException("F005");
		}
	}
	
	/**
	 * Validates and optionally RSA-decrypts both passwords, then stores the new hash if the reset
	 * record shows a confirmed code; isPublicKey is unboxed, so it must be non-null.
	 */
	@Override
	public  String processResetPassword(String account,String password,String confirmPassword,Boolean isPublicKey)throws Exception{
		if(password==null||"".equals(password)){
			throw new SystemException("F012");
		}else if(confirmPassword==null||"".equals(confirmPassword)){
			throw new SystemException("F013");
		}
		if (isPublicKey){
			password = RSAUtils.decryptStringByJs(password);
			confirmPassword = RSAUtils.decryptStringByJs(confirmPassword);
		}
		// Both values are trimmed only for this comparison, while the untrimmed password is
		// validated and hashed, so "abc1 " and "abc1" pass this check.
		if(!password.trim().equals(confirmPassword.trim())){
			//两次密码不同
			throw new SystemException("F014");
		}
		//验证密码合法性
		if (!RegExpValidator.isNumABC(password)) {
			throw new SystemException("R003");
		}
		Customer customer=(Customer)AccountManager.getInstance().getAccount(account);
		if(customer!=null){
			CustomerReset customerreset=customerResetMapper.selectByPrimaryKey(customer.getId());
			if(customerreset!=null){
				// State "0" means the code was never confirmed; the channel's mismatch code is
				// thrown (F009 for SMS, F008 for email).
				if(customerreset.getState().equalsIgnoreCase("0")){//未验证通过-----未通过验证的链接做特殊处理
			   		String type=customerreset.getType().toString();
			   		if(mobile_type.equals(type)){ 
			   			throw new SystemException("F009");
			   		}else if(email_type.equals(type)){
			   			throw new SystemException("F008");
			   		}
			   	}
				//密码重置
				customer.setPassword(Md5.getEncryptedPwd(password));
				AccountManager.getInstance().updateAccount(customer);
				//删除找回密码信息
				customerResetMapper.deleteByPrimaryKey(customerreset.getId());	
				// The password-reset policy is notified with action state true only after the
				// account update and record deletion.
				SimplePolicyParameter spp = new SimplePolicyParameter();
				spp.setActionState(true);
				PolicyManager.getInstance().police(new SimpleUserObject(customer),"policy.customer.password.reset",spp);
			}else{
				//信息不存在
				throw new SystemException("F011");
			}
			//修改成功
			return "1000";
		}else{
			System.out.println(">重置密码失败，该账号未注册！");       
		    //该账号未注册
			throw new SystemException("F005");
		}
	}
	
}
