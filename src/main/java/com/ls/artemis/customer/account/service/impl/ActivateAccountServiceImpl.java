/*
 * Handles account activation for pending registrations. For an email account, it stores a fresh
 * GUID secret and an expiry on the pending registration row, then queues an HTML mail whose link
 * carries an MD5 of email, '$' and the secret. For a mobile, it stores a random six-digit code and
 * queues an SMS. processActivate then checks the expiry and the code against the stored secret,
 * and clears both so a secret works once. Both paths refuse accounts already present in the
 * customer table and need a pending registration row.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerRegDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerEmailContent;
import com.ls.artemis.customer.account.object.CustomerReg;
import com.ls.artemis.customer.account.service.IActivateAccountService;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RandomCodeUtils;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.SMSThreadPoolExecutor;
import com.ls.artemis.customer.utils.SMTPThreadPoolExecutor;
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

@Service("activateAccountService")
public class ActivateAccountServiceImpl implements IActivateAccountService{
	/**
	 * The email period is applied in hours (getLastorHoursTime), the mobile period in minutes
	 * (getLastorMinutesTime).
	 */
	public static final String EMAIL_LINK_VALID_PERIOD = "activate.emaillink.valid.period";
	public static final String MOBILE_VERCODE_VALID_PERIOD = "activate.mobile.vercode.valid.period";
	
	@Autowired
	private CustomerDao customerMapper;
	
	@Autowired
	private CustomerRegDao customerTempMapper;
	
	@Override
	public void sendActivate(String path, String scheme,String host, String port,final String account, String baseUrl, final String contentType) 
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// The email is lowercased once, so the lookups, the hash and the link all use the same
		// form.
		if(RegExpValidator.isEmail(account)){
			String email = account.toLowerCase() ;
			Customer customer = new Customer();
			customer.setEmail(email);
			customer = customerMapper.selectByAccount(customer);
			if(customer!=null){
				throw new SystemException("V001");
			}
			CustomerReg temp = new CustomerReg();
			temp.setEmail(email);
			temp = customerTempMapper.selectByActivePrimaryKey(email);
			if(temp != null){
				// Despite the variable name, this value is in hours: a setting of 24 sets
				// invalTime to now plus 24 hours, and the mail says 24.
				int min = SystemConfigUtils.getIntProperty(EMAIL_LINK_VALID_PERIOD) ;
				// Each send replaces the stored secret, so links from earlier mails no longer
				// match.
				String secKey = new GUID().toRawString();
				temp.setSecKey(secKey);
				Date now = new Date() ;
				temp.setRegTime(now);
				temp.setInvalTime(DateUtils.getLastorHoursTime(now, min));
				int result = customerTempMapper.update(temp) ;
				// Mail is queued only when the update touched at least one row; zero rows raises
				// 9999.
				if(result>0){
					// The validateCode is the MD5 digest of the email, '$' and the new secret.
					String activeKey = Md5.getEncryptedPwd(email+'$'+secKey);
					String url = scheme+"://"+host+":"+port+path;
					// The link is built from baseUrl, with the email URL-encoded and the digest
					// appended as validateCode.
					url = baseUrl+"?email="+URLEncoder.encode(email,"UTF-8")+"&validateCode="+activeKey;
					// contentType is inserted into the mail text, the subject and the console
					// messages, so one method serves several kinds of notice.
					StringBuffer bf = new StringBuffer("点击下面链接"+contentType+"，");
					bf.append(min) ;
					bf.append("小时生效，否则重新"+contentType+"，链接只能使用一次，请尽快"+contentType+"！<br/>") ;
					bf.append("<a href=") ;
					bf.append(url) ;
					bf.append(" target='_BLANK'>") ;
					bf.append(url) ;
					bf.append("</a>") ;
					bf.append("  或者    ") ;
					bf.append("<a href=") ;
					bf.append(url) ;
					bf.append(" target='_BLANK'>"+"点击我"+contentType+"</a>") ;
					bf.append("<br/>") ;
					final String toMail = email ;
					final String content = bf.toString() ;
					// Sending runs on the SMTP pool, so the method returns before delivery and the
					// caller never sees send errors.
					SMTPThreadPoolExecutor.execute(new Runnable() {
						@Override
						public void run() {
							SmtpClient.send(toMail, contentType+"通知！", content);
						}
					});
					System.out.println(">"+contentType+"邮件已发送!!");
				}else{
					System.out.println(">保存"+contentType+"邮件链接信息失败!!");
					throw new SystemException("9999");
				}
			}else{
				throw new SystemException("V002");
			}
		}else if(RegExpValidator.isMobile(account)){
			final String mobile = account ;
			Customer customer = new Customer();
			customer.setMobile(mobile);
			customer = customerMapper.selectByAccount(customer);
			if(customer!=null){
				throw new SystemException("V001");
			}
			CustomerReg temp = new CustomerReg();
			temp.setMobile(mobile);
			temp = customerTempMapper.selectByActivePrimaryKey(mobile);
			// The code is generated before the row check; it is only stored and sent when a
			// pending row exists.
			final String randomCode = RandomCodeUtils.getRandom6Num();
			if(temp != null){
				// Minutes here: a setting of 10 sets invalTime to now plus 10 minutes.
				int min = SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD) ;
				temp.setSecKey(randomCode);
				Date now = new Date() ;
				temp.setRegTime(now);
				temp.setInvalTime(DateUtils.getLastorMinutesTime(now, min));
				int result = customerTempMapper.update(temp) ;
				if(result>0){
					// The SMS goes out on a separate pool, so the response does not wait for the
					// SMS gateway.
					SMSThreadPoolExecutor.execute(new Runnable() {
						@Override
						public void run() {
							sendMobile(mobile, randomCode);
						}
					});
					System.out.println(">激活账户短信已发送!!");
				}else{
					System.out.println(">保存激活手机短信失败!!");
					throw new SystemException("9999");
				}
			}else{
				throw new SystemException("V002");
			}
		}
	}
	
	/**
	 * Fills an SMS template, read from the configured path, with the target number and two body
	 * parameters: the code and the validity in minutes. Any exception is printed and swallowed.
	 */
	public void sendMobile(String mobile , String code) {
		try{
			MobileContent mobileContent = TxtReaderUtil.readMobileFile(TxtReaderUtil.readMobilePath(SystemConfigUtils.getStringProperty("modify.safeM.mobile.code.path")));
			mobileContent.setTargetMobile(mobile);
			// The period is read again from configuration, so it matches the expiry only if the
			// setting is unchanged since sendActivate.
			mobileContent.setBodyParameters(new Object[]{code, String.valueOf(SystemConfigUtils.getIntProperty(MOBILE_VERCODE_VALID_PERIOD))});
			SMSClient.send(mobileContent);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Verifies a pending registration by email link digest or by SMS code, then clears its secret
	 * and expiry.
	 */
	@Override
	public void processActivate(String account, String code) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// Empty account or code fails with V003 before any lookup.
		if(code.isEmpty() || account.isEmpty()){
			throw new SystemException("V003");
		}
		if(RegExpValidator.isEmail(account)){
			Customer customer = new Customer();
			customer.setEmail(account);
			customer = customerMapper.selectByAccount(customer);
			if(customer!=null){
				throw new SystemException("R001");
			}
			CustomerReg temp = new CustomerReg();
			temp.setEmail(account);
			temp = customerTempMapper.selectByActivePrimaryKey(account);
			if(temp != null){
				Date invalTime = temp.getInvalTime() ;
				String secKey = temp.getSecKey() ;
				// A missing expiry or an empty secret means no active code, for example one
				// already used.
				if(invalTime==null || secKey.isEmpty()){
					throw new SystemException("V006");
				}
				// The code must be used strictly before invalTime; at or after it, V005 is thrown.
				if(new Date().before(invalTime)){
					// Md5.validPasswd checks the code against the row's id joined with '$' and the
					// stored secret.
					if(Md5.validPasswd(temp.getId()+'$'+secKey, code)){
						// Clearing the secret and expiry makes the link single-use: a second
						// attempt fails at the check above with V006.
						temp.setSecKey("");
						temp.setInvalTime(null);
						customerTempMapper.update(temp) ;
						System.out.println(">用户激活成功!!!");
					}else{
						throw new SystemException("V004");
					}
				}else{
					throw new SystemException("V005");
				}
			}else{
				throw new SystemException("V002");
			}
		}else if(RegExpValidator.isMobile(account)){
			Customer customer = new Customer();
			customer.setMobile(account);
			customer = customerMapper.selectByAccount(customer);
			if(customer!=null){
				throw new SystemException("R001");
			}
			CustomerReg temp = new CustomerReg();
			temp.setMobile(account);
			temp = customerTempMapper.selectByActivePrimaryKey(account);
			if(temp!=null){
				Date invalTime = temp.getInvalTime() ;
				String secKey = temp.getSecKey() ;
				// Same used-or-missing check as the email branch, with the mobile code V009.
				if(invalTime==null || secKey.isEmpty()){
					throw new SystemException("V009");
				}
				if(new Date().before(invalTime)){
					// The SMS code is compared ignoring case, with no hashing.
					if(secKey.equalsIgnoreCase(code)){
						temp.setSecKey("");
						temp.setInvalTime(null);
						customerTempMapper.update(temp) ;
					}else{
						throw new SystemException("V007");
					}
				}else{
					throw new SystemException("V008");
				}
			}else{
				throw new SystemException("V002");
			}
		}else{
			// An account that is neither an email nor a mobile is rejected with V026.
			throw new SystemException("V026");
		}

	}
	

	/**
	 * Builds an HTML body from the salutation, a body paragraph, the URL shown as link text and
	 * target, and an optional closing paragraph. The body is then queued for sending on the SMTP
	 * pool.
	 */
	@Override
	public void sendEmailActivate(final CustomerEmailContent content) {
		StringBuffer bf = new StringBuffer(content.getSalutation());
		bf.append("<p>"+content.getBody()+"</p>");
		bf.append("<br/><a href=") ;
		bf.append(content.getUrl()) ;
		bf.append(" target='_BLANK'>") ;
		bf.append(content.getUrl()) ;
		bf.append("</a>") ;
		// The closing paragraph is optional; a null end adds nothing.
		if(content.getEnd()!=null){
			bf.append("<p>"+content.getEnd()+"</p>");
		}
		final String body = bf.toString();
		// The body is built before queueing, and only the recipient and subject are read from
		// content when the task runs.
		SMTPThreadPoolExecutor.execute(new Runnable() {
			@Override
			public void run() {
				SmtpClient.send(content.getTargetEmailAccount(), content.getSubject(), body);
			}
		});
	
	}
}
