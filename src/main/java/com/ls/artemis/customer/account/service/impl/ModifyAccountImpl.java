/*
 * Handles two email-change confirmations built on a temporary registration record. One flow covers
 * a login email and is keyed by the new address itself. The other covers a security email, is
 * keyed by a caller-supplied id, and keeps the address in the record. Each send method stores a
 * fresh GUID secret and expiry, then mails a link whose validateCode is an Md5 of address and
 * secret. The matching verify method recomputes that hash from the stored record, checks expiry,
 * and deletes the record on success. Send must come before verify, and resending replaces the
 * secret so earlier links stop validating.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerRegDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerReg;
import com.ls.artemis.customer.account.service.IModifyAccount;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("modifyAccount")
public class ModifyAccountImpl implements IModifyAccount {
	//有效期参数
	public static final String EMAIL_LINK_VALID_PERIOD = "activate.emaillink.valid.period";
	
	@Autowired
	private CustomerDao customerMapper;
	@Autowired
	private CustomerRegDao customerTempMapper;
	
	/**
	 * Starts a login-email change; an address that fails the email check returns silently with no
	 * record and no mail, and an address already used by an account gives V014.
	 */
	@Override
	public void sendModifyEmail(String path, String scheme,
			String host, String port, String email, String baseUrl, String msg,String opMember) throws NoSuchAlgorithmException, UnsupportedEncodingException {		
		if(RegExpValidator.isEmail(email)){			
			// The address is lowercased before lookup and storage, so it becomes the record id.
			String emailStr=email.toLowerCase();
			Customer queryCustomer= new Customer();//查询数据库是否有该用户
			queryCustomer.setEmail(emailStr);
			if(customerMapper.selectByAccount(queryCustomer)!=null){//数据库已有该用户
				//该邮箱已被注册
				throw new SystemException("V014");
			}
			CustomerReg customertemp=customerTempMapper.selectByActivePrimaryKey(emailStr);
			int invalid=SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD);   
			String seckey=new GUID().toRawString();
			Date now=new java.util.Date();//发送时间
			int res = 0;
		    	// The update path keeps the existing record's type; only a new record gets type
		    	// "1".
		    	if(customertemp!=null){
		    		customertemp.setRegTime(now);
		    		customertemp.setInvalTime(DateUtils.getLastorHoursTime(now, invalid));
		    		customertemp.setSecKey(seckey);
		    		res=customerTempMapper.update(customertemp);
		    	}else{
		    		CustomerReg ct= new CustomerReg();
		    		ct.setId(emailStr);
		    		ct.setType("1");
		    		ct.setRegTime(now);
		    		ct.setSecKey(seckey);		     
		    		ct.setInvalTime(DateUtils.getLastorHoursTime(now,invalid));
		    		res=customerTempMapper.insert(ct);
		    	}
		    	// Mail is sent only after the record is saved; a zero row count gives 9999.
		    	if(res>0){
		    		sendEmail(opMember,emailStr,seckey);
		    		System.out.println(">"+msg+"邮件已发送!!");			 					
		    	}else{
		    		System.out.println(">保存"+msg+"邮件链接信息失败!!");	
		    		throw new SystemException("9999");
		    	}								
			}else{
				return;
			}							
	}
	
	/**
	 * Sends the confirmation link; the hash covers only email and secret, and expiry is checked
	 * later against the stored record instead.
	 */
	public void sendEmail(String name,String email,String seckey) {
		try {
			String sid = Md5.getEncryptedPwd(email+"$"+seckey);
			String prop= SystemConfigUtils.getStringProperty("register.cutomer.modify.email.path");
			String emailPath = TxtReaderUtil.readEmailPath(prop);
			EmailContent content = TxtReaderUtil.readEmailFile(emailPath);						
			content.setSalutation(content.getSalutation()+name);									
			content.setUrl(content.getUrl()+"?name="+URLEncoder.encode(name, "UTF-8")+"&email="+URLEncoder.encode(email, "UTF-8")+"&validateCode="+sid);
			content.setTargetEmailAccount(email);
			content.setInvalidHours(String.valueOf(SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD)));
			SmtpClient.send(content);//发送邮件							
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms a login-email change where keyId is the address, used as given and not lowercased,
	 * so it has to match the stored id; on success only the temporary record is removed.
	 */
	@Override
	public void verifyModifyEmail(String keyId, String sid) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Null arguments throw NullPointerException and empty ones give V003; a keyId that is not
		// an email returns without verifying anything.
		if(sid.isEmpty()||keyId.isEmpty()){
			throw new SystemException("V003");
		}else if(RegExpValidator.isEmail(keyId)){			
			Customer queryCustomer= new Customer();//查询数据库是否有该用户
	    	queryCustomer.setEmail(keyId);
	    	// Availability is checked again because another account may have taken the address
	    	// between send and verify.
	    	if(customerMapper.selectByAccount(queryCustomer)!=null){//数据库已有该用户
			   throw new SystemException("R001");
			}
			CustomerReg saveCustomer=customerTempMapper.selectByActivePrimaryKey(keyId);
			if(saveCustomer!=null){//激活----------------------
				Date invalTime=saveCustomer.getInvalTime();
			 	String secKey=saveCustomer.getSecKey();
			 	Date now=new java.util.Date();					
				if(now.before(invalTime)){
					if(Md5.validPasswd(saveCustomer.getId()+"$"+secKey, sid)){					 	 
						// Deleting the record makes the link single-use; a second click gets V006.
						customerTempMapper.deleteByPrimaryKey(keyId);
						System.out.println(">用户激活成功!!!"); 
						return;
					}else{	
						//激活码错误
						throw new SystemException("V004");
					}
				}else{
					//链接已过期
					throw new SystemException("V005");
				}                            
			}else{
				//未存在与服务器记录
				throw new SystemException("V006");
			}
		}else{
			return;
		}
	}
	
	/**
	 * Starts a security-email change for the record keyed by keyId; an invalid address returns
	 * silently, and the update path overwrites the stored email so the latest address wins.
	 */
	@Override
	public void sendModifySecEmail(String path, String scheme,
			String host, String port, String email, String baseUrl, String msg,String keyId) throws NoSuchAlgorithmException, UnsupportedEncodingException {		
		if(RegExpValidator.isEmail(email)){			
			String emailStr=email.toLowerCase();
			CustomerReg customertemp=customerTempMapper.selectByActivePrimaryKey(keyId);
			int invalid=SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD);   
			String seckey=new GUID().toRawString();
			Date now=new java.util.Date();//发送时间
			int res = 0;
		    	if(customertemp!=null){
		    		customertemp.setRegTime(now);
		    		customertemp.setInvalTime(DateUtils.getLastorHoursTime(now, invalid));
		    		customertemp.setSecKey(seckey);
		    		customertemp.setEmail(emailStr);
		    		res=customerTempMapper.update(customertemp);
		    	}else{
		    		CustomerReg ct= new CustomerReg();
		    		ct.setId(keyId);
		    		ct.setEmail(emailStr);
		    		ct.setType("2");
		    		ct.setRegTime(now);
		    		ct.setSecKey(seckey);		     
		    		ct.setInvalTime(DateUtils.getLastorHoursTime(now,invalid));
		    		res=customerTempMapper.insert(ct);
		    	}
		    	if(res>0){
		    		// keyId is passed as the salutation name in the email.
		    		sendSecEmail(keyId,emailStr,seckey);//id--name
		    		System.out.println(">"+msg+"邮件已发送!!");			 					
		    	}else{
		    		System.out.println(">保存"+msg+"邮件链接信息失败!!");	
		    		throw new SystemException("9999");
		    	}								
			}							
	}
	
	/**
	 * Same link construction as sendEmail, but it reads a different template path from config.
	 */
	public void sendSecEmail(String name,String email,String seckey) {
		try {
			String sid = Md5.getEncryptedPwd(email+"$"+seckey);
			String prop= SystemConfigUtils.getStringProperty("register.cutomer.modify.safeM.email.path");
			String emailPath = TxtReaderUtil.readEmailPath(prop);
			EmailContent content = TxtReaderUtil.readEmailFile(emailPath);						
			content.setSalutation(content.getSalutation()+name);									
			content.setUrl(content.getUrl()+"?name="+URLEncoder.encode(name, "UTF-8")+"&email="+URLEncoder.encode(email, "UTF-8")+"&validateCode="+sid);
			content.setTargetEmailAccount(email);
			content.setInvalidHours(String.valueOf(SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD)));
			SmtpClient.send(content);//发送邮件							
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Confirms a security-email change by hashing the stored email with the secret, so only the
	 * link from the latest send validates; no email format or availability check is made here.
	 */
	@Override
	public void verifyModifySecEmail(String keyId, String sid) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		if(sid.isEmpty()||keyId.isEmpty()){
			throw new SystemException("V003");
		}else {			
			CustomerReg saveCustomer=customerTempMapper.selectByActivePrimaryKey(keyId);
			if(saveCustomer!=null){//激活----------------------
				Date invalTime=saveCustomer.getInvalTime();
			 	String secKey=saveCustomer.getSecKey();
			 	Date now=new java.util.Date();					
				if(now.before(invalTime)){
					if(Md5.validPasswd(saveCustomer.getEmail()+"$"+secKey, sid)){					 	 
						customerTempMapper.deleteByPrimaryKey(keyId);
						System.out.println(">用户激活成功!!!"); 
						return;
					}else{	
						//激活码错误
						throw new SystemException("V004");
					}
				}else{
					//链接已过期
					throw new SystemException("V005");
				}                            
			}else{
				//未存在与服务器记录
				throw new SystemException("V006");
			}
		}
	}

}
