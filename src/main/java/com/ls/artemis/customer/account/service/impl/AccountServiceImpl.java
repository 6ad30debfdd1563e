/*
 * Registers, updates, looks up and cancels customer accounts in the customer table, checking
 * mobile and email formats and raising SystemException with a code on any rule breach. After each
 * main write, an AccountExtProvider looked up at runtime, if present, gets the same data so
 * extension records follow the base row. Registration also deletes the pending registration row,
 * keyed by email, mobile or name. Cancellation first copies the account into the cancel table and
 * hands it to the provider, and only then deletes the original row.
 */
package com.ls.artemis.customer.account.service.impl;

import com.ls.artemis.customer.account.dao.CustomerCancelDao;
import com.ls.artemis.customer.account.dao.CustomerDao;
import com.ls.artemis.customer.account.dao.CustomerRegDao;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.artemis.customer.account.object.CustomerCancel;
import com.ls.artemis.customer.account.service.AccountExtProvider;
import com.ls.artemis.customer.account.service.IAccountService;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.RegExpValidator;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("AccountService")
public class AccountServiceImpl implements IAccountService {

	private static String DEFAULT_HEAD_PHOTO = "default.head.photo.url";

	@Autowired
	private CustomerDao customerMapper;

	@Autowired
	private CustomerRegDao customerTempMapper;

	@Autowired
	private CustomerCancelDao customerCancelMapper;

	/**
	 * Looks the provider up anew on every call and turns any lookup failure into null. Callers
	 * delegate only when the result is non-null and reports a non-null extension class type.
	 */
	private AccountExtProvider getAccountExtProvider() {
		try {
			return ApplicationContextUtils.findInterfaceService(AccountExtProvider.class);
		} catch (Exception e) {
			// 未提供实现,吞异常
			return null;
		}
	}

	/**
	 * Steps run in a fixed order: fill in the name, check name uniqueness, check formats, assign
	 * an id, hash the password, set defaults, fill in security contacts, insert, notify the
	 * extension, then remove the registration row. A failing check throws before anything is
	 * written.
	 */
	@Override
	public void addAccount(Customer customer) throws Exception {

		// 当name为空时，把mobile || email赋到name中。
		if (customer.getName() == null || "".equals(customer.getName())) {
			// Mobile is tried first and email only if the name is still empty. For example, with
			// an empty name, mobile "13800000000" and an email also set, the name becomes the
			// mobile and the email fallback is skipped.
			customer.setName(customer.getMobile());
		}
		if (customer.getName() == null || "".equals(customer.getName())) {
			customer.setName(customer.getEmail());
		}
		if (customer.getName() != null && !"".equals(customer.getName())) {
			// The whole customer is passed as the query condition; any returned record with a
			// non-null id counts as a name clash.
			Customer cs = customerMapper.selectByAccount(customer);
			if (cs != null && cs.getId() != null) {
				throw new SystemException("R001"); // 用户名称已被使用
			}
		} else {
			throw new SystemException("R002"); // 用户名不能为空
		}

		// Mobile and email are optional here; they are format-checked only when non-empty.
		if (customer.getMobile() != null && !"".equals(customer.getMobile()) && !RegExpValidator.isMobile(customer.getMobile())) {
			throw new SystemException("V015"); // 手机号码格式不正确
		}
		if (customer.getEmail() != null && !"".equals(customer.getEmail()) && !RegExpValidator.isEmail(customer.getEmail())) {
			throw new SystemException("V016"); // 电子邮箱格式不正确
		}

		// 保存用户信息
		if (customer.getId() == null || customer.getId().equals("")) {
			// A caller-supplied id is kept; a new GUID string is generated only when the id is
			// null or empty.
			GUID guid = new GUID();
			customer.setId(guid.toRawString());
		}

		if (customer.getPassword() != null) {
			if (!RegExpValidator.isNumABC(customer.getPassword())) {
				throw new SystemException("R003"); // 密码必须同时包含数字与字母
			}
			String pwd = customer.getPassword().trim();
			try {
				// The stored password is replaced by its MD5-based digest, so the insert never
				// receives the value the caller typed.
				customer.setPassword(Md5.getEncryptedPwd(pwd));
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			throw new SystemException("R004"); // 密码不能为空
		}

		// Creation time, default head photo and all three security switches are always
		// overwritten, whatever the caller set.
		customer.setCreateTime(new Date());
		customer.setHeadPhoto(SystemConfigUtils.getStringProperty(DEFAULT_HEAD_PHOTO));
		// 安全控制默认设置关闭
		customer.setSecQuesEnable(false);
		customer.setSecControlEnable(false);
		customer.setSecCAEnable(false);

		// A supplied security email must be valid; if none is supplied, the login email, when
		// present, is copied in.
		if (customer.getSecEmail() != null && !"".equals(customer.getSecEmail())) {
			if (!RegExpValidator.isEmail(customer.getSecEmail())) {
				throw new SystemException("V016"); // 电子邮箱格式不正确
			}
		} else {
			if (customer.getEmail() != null && !"".equals(customer.getEmail())) {
				customer.setSecEmail(customer.getEmail());
			}
		}

		// Same rule as the security email: a supplied security mobile is validated, otherwise the
		// login mobile is copied in.
		if (customer.getSecMobile() != null && !"".equals(customer.getSecMobile())) {
			if (!RegExpValidator.isMobile(customer.getSecMobile())) {
				throw new SystemException("V015"); // 电话号码格式不正确
			}
		} else {
			if (customer.getMobile() != null && !"".equals(customer.getMobile())) {
				customer.setSecMobile(customer.getMobile());
			}
		}

		// Only -1 is treated as failure; any other insert count goes on.
		int result = customerMapper.insert(customer);

		if (result == -1) {
			throw new SystemException("R005"); // 用户保存失败
		}
		// Runs after the insert, so the provider sees the final id and the hashed password.
		AccountExtProvider accountExtProvider = getAccountExtProvider();
		if(accountExtProvider!=null && accountExtProvider.getAccountExtClassType()!=null){
			accountExtProvider.addAccountExt(customer);
		}

		// The registration row key is chosen in this order: email, then mobile, then name. When
		// none of the branches applies, the method returns without deleting anything.
		if (customer.getEmail() != null) {
			result = customerTempMapper.deleteByPrimaryKey(customer.getEmail());
			if (result == -1) {
				throw new SystemException("R006"); // 缓存数据库数据删除失败
			}
		} else if (customer.getMobile() != null) {
			result = customerTempMapper.deleteByPrimaryKey(customer.getMobile());
			if (result == -1) {
				throw new SystemException("R006"); // 缓存数据库数据删除失败
			}
		} else if (customer.getName() != customer.getEmail() &&customer.getName() != customer.getMobile()) {
			result = customerTempMapper.deleteByPrimaryKey(customer.getName());
			if (result == -1) {
				throw new SystemException("R006"); // 缓存数据库数据删除失败
			}
		} else {
			return;
		}
	}

	/**
	 * Requires an existing row with the same id and name; mobile and email are checked for clashes
	 * only when they differ from the stored values.
	 */
	@Override
	public void updateAccount(Customer customer) throws Exception {

		Customer cus = customerMapper.selectById(customer.getId());

		if (cus == null) {
			throw new SystemException("V002"); // 账户未注册
		}
		// A stored null name also rejects the update, because the condition needs a non-null
		// match.
		if (!(cus.getName() != null && cus.getName().equals(customer.getName()))) { // 不能修改name
			throw new SystemException("V012"); // 不能修改Account中的name
		}

		if (customer.getMobile() != null && !"".equals(customer.getMobile())) {
			if (RegExpValidator.isMobile(customer.getMobile())) {
				// An unchanged mobile skips the lookup, so the customer's own record is not
				// counted as a clash.
				if (!customer.getMobile().equals(cus.getMobile())) {
					Customer cs = new Customer();
					cs.setMobile(customer.getMobile());
					cs = customerMapper.selectByAccount(cs);
					if (cs != null && cs.getId() != null) {
						throw new SystemException("V013"); // 手机号已被使用
					}
				}
			} else {
				throw new SystemException("V015"); // 手机号码格式不正确
			}
		}
		if (customer.getEmail() != null && !"".equals(customer.getEmail())) {
			if (RegExpValidator.isEmail(customer.getEmail())) {
				if (!customer.getEmail().equals(cus.getEmail())) {
					Customer cs = new Customer();
					cs.setEmail(customer.getEmail());
					cs = customerMapper.selectByAccount(cs);
					if (cs != null && cs.getId() != null) {
						throw new SystemException("V014"); // 电子邮箱已被使用
					}
				}
			} else {
				throw new SystemException("V016"); // 电子邮箱格式不正确
			}
		}
		// Security contacts are only format-checked; no uniqueness lookup is made for them.
		if (customer.getSecMobile() != null && !"".equals(customer.getSecMobile())) {
			if (!RegExpValidator.isMobile(customer.getSecMobile())) {
				throw new SystemException("V017"); // 安全手机格式不正确
			}
		}
		if (customer.getSecEmail() != null && !"".equals(customer.getSecEmail())) {
			if (!RegExpValidator.isEmail(customer.getSecEmail())) {
				throw new SystemException("V018"); // 安全邮箱格式不正确
			}
		}
		// The caller's whole object is written, and -1 is the only count treated as failure.
		int result = customerMapper.update(customer);
		if (result == -1) {
			throw new SystemException("R007"); // 用户保存失败
		}
		AccountExtProvider accountExtProvider = getAccountExtProvider();
		if(accountExtProvider!=null && accountExtProvider.getAccountExtClassType()!=null){
			accountExtProvider.updateAccountExt(customer);
		}
	}

	/**
	 * Classifies the string as email first, then mobile, otherwise name, and queries by that
	 * single field.
	 */
	@Override
	public AccountObject getAccount(String account) throws Exception {
		Customer customer = new Customer();
		// A null or empty account skips the query and leaves a blank, non-null Customer, which is
		// then returned or passed to the provider.
		if (account != null && !"".equals(account)) {
			if (RegExpValidator.isEmail(account)) {
				customer.setEmail(account);
				customer = customerMapper.selectByAccount(customer);
			} else if (RegExpValidator.isMobile(account)) {
				customer.setMobile(account);
				customer = customerMapper.selectByAccount(customer);
			} else {
				customer.setName(account);
				customer = customerMapper.selectByAccount(customer);
			}
		}
		AccountExtProvider accountExtProvider = getAccountExtProvider();
		// The provider may return its own AccountObject built from the account string and the
		// found customer.
		if(accountExtProvider!=null && accountExtProvider.getAccountExtClassType()!=null && customer!=null){
			return accountExtProvider.getAccountExt(account, customer);
		}else{
			return customer;
		}
	}

	/**
	 * Rejects an empty id with V019; otherwise every record the mapper returns for the id is
	 * passed back.
	 */
	@Override
	public Customer[] getParentId(String accountId) throws Exception {
		if (accountId == null || accountId.equals("")) {
			throw new SystemException("V019"); // 主账号为空
		}
		List<Customer> resultList = customerMapper.selectParentId(accountId);
		// An empty result list gives an empty array.
		return resultList.toArray(new Customer[0]);
	}
	
	//用户注销
	@Override
	public void CancelAccount(String account) throws Exception {
		// Uses the same email, then mobile, then name classification as getAccount; a null or
		// empty account leaves the query condition blank.
		Customer customer = new Customer();
		if (account != null && !"".equals(account)) {
			if (RegExpValidator.isEmail(account)) {
				customer.setEmail(account);
			} else if (RegExpValidator.isMobile(account)) {
				customer.setMobile(account);
			} else {
				customer.setName(account);
			}
		}
		
		//查询出账户信息
		Customer cus = customerMapper.selectByAccount(customer);
		// Cancellation needs an existing record; nothing is copied or deleted otherwise.
		if (cus == null) {
			throw new SystemException("V002"); // 账户未注册
		}
		
		//将用户信息转换至注销表
		CustomerCancel customerCa = new CustomerCancel();
		// Commons BeanUtils takes the destination first, so matching properties are copied from
		// the stored account into the cancel record.
		BeanUtils.copyProperties(customerCa,cus);
		customerCa.setCancelTime(new Date());
		customerCa.setState("3");//设置冻结状态为注销
		// The cancel record is disabled as well as marked with state "3".
		customerCa.setEnable(false);
		
		//将用户添加至注销表
		int result = customerCancelMapper.insert(customerCa);
		if (result == -1) {
			throw new SystemException("R009"); // 注销信息保存失败
		}
		
		// The provider receives the cancel record before the original row is deleted, so extension
		// data can still be matched to the account id.
		AccountExtProvider accountExtProvider = getAccountExtProvider();
		if(accountExtProvider!=null && accountExtProvider.getAccountExtClassType()!=null){
			accountExtProvider.CancelAccountExt(customerCa);
		}
		
		//删除原账户信息
		customerMapper.deleteByPrimaryKey(customerCa.getId());	
	}
}
