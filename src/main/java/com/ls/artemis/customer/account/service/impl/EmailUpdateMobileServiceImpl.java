/*
 * Offers the customer-table and mail operations used when changing a customer's mobile: mailing a
 * verification code, checking whether a mobile is already taken, looking up a customer and writing
 * the update.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.service.IEmailUpdateMobileService;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.platform.utils.SystemConfigUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("emailUpdateMobileService")
public class EmailUpdateMobileServiceImpl implements IEmailUpdateMobileService {

	@Autowired
	private CustomerDao customerMapper;

	@Override
	public void sendEmailCode(String name, String code, String targetEmail) {
		try {
			EmailContent emailContent = TxtReaderUtil.readEmailFile(TxtReaderUtil
					.readEmailPath(SystemConfigUtils
							.getStringProperty("modify.safeM.email.code.path")));
			// The name is appended to the template's salutation text.
			emailContent.setSalutation((emailContent.getSalutation() + name));
			emailContent.setUrl(code);
			emailContent.setTargetEmailAccount(targetEmail);
			emailContent
					.setInvalidHours(SystemConfigUtils
							.getStringProperty("activate.modify.email.vercode.valid.period"));
			SmtpClient.sendEmailActivateCheckCode(emailContent);
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and then rethrown, so the caller still sees the failure.
			throw e;
		}
	}

	@Override
	public boolean exisMobileOnly(String mobile) {
		Customer customer = customerMapper.selectMobileOnly(mobile);	
		if(customer != null && !customer.getId().equals("")){
			return false;
		}
		return true;
	}

	@Override
	public Customer selectCustomer(Customer queryCondition) {
		// The given object is passed straight through as the query condition.
		return customerMapper.selectByAccount(queryCondition);
	}
	
	/**
	 * The whole customer is written through the general update with no format or uniqueness
	 * checks.
	 */
	@Override
	public void updateMobile(Customer customer) {
		customerMapper.update(customer);
	}


}
