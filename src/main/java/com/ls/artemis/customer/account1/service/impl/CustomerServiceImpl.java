/*
 * Adds, updates and looks up customers through the DAO mappers, then hands each result to a
 * customer delegate that is found lazily in the application context. If no delegate is found, a
 * no-op stub is used instead. addCustomer gives the customer an id, hashes the password, inserts
 * the row, optionally stores hashed security answers and then clears the registration verify
 * record. updateCustomer rejects a name change and checks mobile and email format and uniqueness
 * before updating. getCustomer looks up by id or by account and prefers the delegate's result when
 * it is non-null.
 */
package com.ls.artemis.customer.account1.service.impl;

import com.ls.artemis.customer.account1.dao.CustomerDao;
import com.ls.artemis.customer.account1.dao.CustomerRegDao;
import com.ls.artemis.customer.account1.dao.CustomerSecurityQuesDao;
import com.ls.artemis.customer.account1.dao.CustomerVerifyInfoDao;
import com.ls.artemis.customer.account1.delegate.ICustomerDelegate;
import com.ls.artemis.customer.account1.delegate.IGeneralDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.RegisterCustomer;
import com.ls.artemis.customer.account1.service.ICustomerService;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.customer.utils.VerifySceneType;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("customerService")
public class CustomerServiceImpl implements ICustomerService {
	@Autowired
	private CustomerDao customerMapper;
	@Autowired
	private CustomerRegDao customerRegMapper;
	@Autowired
	private CustomerSecurityQuesDao customerSecurityQuesMapper;
	@Autowired
	private CustomerVerifyInfoDao customerVerifyInfoMapper;
	/**
	 * Cached by getCustomerDelegate; it stays null until the first call and then holds either the
	 * context service or the stub.
	 */
	private ICustomerDelegate customerDelegate;
	private IGeneralDelegate generalDelegate;

	/**
	 * Looks the delegate up only once; after the first call, the cached value is returned.
	 */
	private ICustomerDelegate getCustomerDelegate() {
		if (customerDelegate == null) {
			try {
				customerDelegate = ApplicationContextUtils
						.findInterfaceService(ICustomerDelegate.class);
			} catch (Exception e) {
				// A failed lookup is treated like a missing service, so the stub below takes over.
				customerDelegate = null;
			}
			if (customerDelegate == null) {
				// 未配置委托时使用空实现
				customerDelegate = new ICustomerDelegate() {

					@Override
					public Class getCustomerClassType() {
						return Customer.class;
					}

					@Override
					public void addCustomer(Customer customer) throws Exception {

					}

					@Override
					public void updateCustomer(Customer customer)
							throws Exception {

					}

					@Override
					public Customer getCustomer(Customer customer)
							throws Exception {
						// Because the stub returns null, getCustomer falls back to the record read
						// from the mapper.
						return null;
					}

				};
			}
		}

		return customerDelegate;
	}

	/**
	 * The password is trimmed before hashing, so " abc " and "abc" give the same stored hash.
	 */
	protected String encryptedPassword(Customer customer) throws Exception {
		return Md5.getEncryptedPwd(customer.getPassword().trim());
	}

	@Override
	public void addCustomer(Customer customer) throws Exception {
		// The id is set before the insert so that the security answers below can carry it as their
		// custId.
		customer.setId(new GUID().toRawString());
		customer.setPassword(this.encryptedPassword(customer));
		customer.setCreateTime(new Date());
		customer.setHeadPhoto(SystemConfigUtils
				.getStringProperty("default.head.photo.url"));
		// The mapper's -1 is the only insert result treated as failure.
		int code = customerMapper.insert(customer);
		if (code == -1) {
			throw new SystemException("R005");
		}// 当字段安全启用并，是该对象为注册对象时
		if (customer.isSecQuesEnable()
				&& customer instanceof RegisterCustomer) {
			RegisterCustomer registerCustomer = (RegisterCustomer) customer;
			CustomerSecurityQues[] cques = registerCustomer.getQuestions();
			int quesCount = registerCustomer.getQuestionCount();
			// For example, a questionCount of 3 with 2 answers throws here; this check runs after
			// the customer row has been inserted.
			if (cques.length < quesCount) {
				throw new SystemException("\u5b89\u5168\u95ee\u9898\u4e2a\u6570\u5c11\u4e8e" + quesCount + "\u4e2a");
			}
			for (int i = 0; i < cques.length; i++) {
				// Answers are checked and inserted one at a time, so answers before an empty one
				// have already been stored when the exception is thrown.
				if (cques[i].getQuesAnSw() == null
						|| "".equals(cques[i].getQuesAnSw())) {
					throw new SystemException("\u5b89\u5168\u95ee\u9898\u6709\u7b54\u6848\u8bbe\u7f6e\u4e3a\u7a7a,\u8bf7\u68c0\u67e5.");
				} else {
					// Answers are hashed with the same Md5 helper as the password before they are
					// stored.
					cques[i].setQuesAnSw(Md5.getEncryptedPwd(cques[i]
							.getQuesAnSw()));
					cques[i].setCustId(customer.getId());
					customerSecurityQuesMapper.insert((cques[i]));
				}
			}
		}
		getCustomerDelegate().addCustomer(customer);
		// The account key is the first non-empty value among name, email and mobile. For example,
		// with a null name and an email set, the email is used.
		if (customer.getEmail() != null || customer.getMobile() != null) {
			String account="";
			if (customer.getName() != null && !customer.getName().equals("")) {
				account=customer.getName();
			} else if (customer.getEmail() != null
					&& !customer.getEmail().equals("")) {
				account=customer.getEmail();
			} else if (customer.getMobile() != null
					&& !customer.getMobile().equals("")) {
				account=customer.getMobile();
			}
			// This removes the verification record of the registration scene for that account.
			customerVerifyInfoMapper.deleteVerifyInfo(account, VerifySceneType.REGISTER_ACCOUNT);
		}
	}

	@Override
	public void updateCustomer(Customer customer) throws Exception {
		// The stored record is loaded by id; its name must equal the incoming name, otherwise the
		// else branch throws.
		Customer tempCustomer = customerMapper.selectById(customer.getId());
		if (tempCustomer != null && tempCustomer.getName() != null
				&& tempCustomer.getName().equals(customer.getName())) {
			if (customer.getMobile() != null
					&& !"".equals(customer.getMobile())) {
				if (RegExpValidator.isMobile(customer.getMobile())) {
					// 手机号变更时，需要验证新手机号未被注册
					if (!customer.getMobile().equals(tempCustomer.getMobile())) {
						Customer cTemp = new Customer();
						cTemp.setMobile(customer.getMobile());
						// The probe customer has only the mobile set, so the lookup is by that
						// mobile alone.
						cTemp = customerMapper.selectByAccount(cTemp);
						if(cTemp != null && cTemp.getId() != null){
							throw new SystemException("\u66f4\u65b0\u624b\u673a\u53f7\u5df2\u7ecf\u6ce8\u518c\u8fc7,\u8bf7\u66f4\u6362\u624b\u673a\u53f7");
						}
					}
				} else {
					throw new SystemException("\u624b\u673a\u683c\u5f0f\u4e0d\u6b63\u786e");
				}
			}
			if (customer.getEmail() != null && !"".equals(customer.getEmail())) {
				if (RegExpValidator.isEmail(customer.getEmail())) {
					// 邮箱不能已被注册
					Customer cTemp = new Customer();
					cTemp.setEmail(customer.getEmail());
					cTemp = customerMapper.selectByAccount(cTemp);
					// A match is rejected only when the email differs from the stored one, so
					// keeping one's own email passes.
					if(cTemp != null && cTemp.getId() != null && !customer.getEmail().equals(tempCustomer.getEmail())){
						throw new SystemException("\u66f4\u65b0\u90ae\u7bb1\u5df2\u7ecf\u6ce8\u518c\u8fc7,\u8bf7\u66f4\u6362\u90ae\u7bb1");
					}
				} else {
					throw new SystemException("\u90ae\u7bb1\u683c\u5f0f\u4e0d\u6b63\u786e");
				}
			}
			// The secure mobile and secure email are optional, and only their format is checked,
			// not uniqueness.
			if (customer.getSecMobile() != null
					&& !customer.getSecMobile().equals("")
					&& !RegExpValidator.isMobile(customer.getSecMobile())) {
				throw new SystemException("\u5b89\u5168\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u5bf9");
			}
			if (customer.getSecEmail() != null
					&& !customer.getSecEmail().equals("")
					&& !RegExpValidator.isEmail(customer.getSecEmail())) {
				throw new SystemException("\u5b89\u5168\u624b\u673a\u53f7\u683c\u5f0f\u4e0d\u5bf9");
			}
			// The delegate is called only after the mapper update succeeds.
			if (customerMapper.update(customer) == -1) {
				throw new SystemException("\u66f4\u65b0\u8d26\u53f7\u4fe1\u606f\u5931\u8d25");
			}else{
				getCustomerDelegate().updateCustomer(customer);
			}
		} else {
			throw new SystemException("\u7528\u6237\u540d\u4e0d\u80fd\u66f4\u6539");
		}

	}

	@Override
	public Customer getCustomer(Customer customer) throws Exception {
		Customer rCustomer = null;
		// A non-empty id takes precedence, and name, mobile and email are then ignored.
		if (customer.getId() != null && !customer.getId().equals("")){
			rCustomer = customerMapper.selectById(customer.getId());
		}
		 else {
			// With a blank name, the mobile (or else the email) is copied into the caller's object
			// as its name before selectByAccount.
			if (customer.getName() == null || customer.getName().equalsIgnoreCase("")) {
				if (customer.getMobile() != null) {
					customer.setName(customer.getMobile());
				} else if (customer.getEmail() != null) {
					customer.setName(customer.getEmail());
				}
			}
			if (customer.getName() != null && !customer.getName().equalsIgnoreCase("")) {
				rCustomer = customerMapper.selectByAccount(customer);
			}else{
				// With no id and no usable name, null is returned without calling the delegate.
				return rCustomer;
			}
		}
		// rCustomer may be null here if the mapper found no record; the delegate's non-null result
		// replaces it.
		Customer newCustomer=this.getCustomerDelegate().getCustomer(rCustomer);
		if(newCustomer==null)
			return rCustomer;
		return newCustomer;
	}
}
