/*
 * Groups the string result codes returned by the customer flows. The outer class holds the general
 * codes: success, failure, missing session, incomplete input, wrong registration captcha and the
 * password-change case. Each nested class holds the codes of one flow, marked by a letter prefix:
 * A for login, R for registration, M for password change, F for password recovery and V for
 * activation and account detail changes.
 */
package com.ls.artemis.customer.utils;

/**
 * Every value is a String compile-time constant, so it is inlined into the classes that reference
 * it, and changing a value means recompiling those callers too.
 */
public class ResultCode {
	/**
	 * 成功
	 */
	public final static String SUCCESS = "1000";
	
	/**
	 * 失败
	 */
	public final static String FAIL = "9999";
	
	/**
	 * Session为空
	 */
	public final static String SESSION_NULL = "1111";
	/**
	 * 输入信息不完整
	 */
	public final static String ARGS_ERROR = "0001";

	/**
	 * 注册验证码不正确
	 */
	public final static String REGISTER_VALIDATORCODE_ERROR = "0002";
	
	/**
	 * 当用原始密码修改初始密码时，验证码为空
	 */
	public final static String MODIFY_PWD_ERROR = "0003";
	
	/**
	 * These are inner, non-static classes, but their fields are constant variables, so they can be
	 * static and are read as ResultCode.AuthenticationResultCode.LOGIN_AUTH_ERROR without any
	 * instance; codes run A001–A005.
	 */
	public class AuthenticationResultCode {
		
		/**
		 * 登录账号为空
		 */
		public final static String LOGIN_USERNAME_NULL = "A001";
		
		/**
		 * 登录密码为空
		 */
		public final static String LOGIN_PASSWORD_NULL = "A002";
		
		/**
		 * 登录账号密码不匹配
		 */
		public final static String LOGIN_AUTH_ERROR = "A003";
		
		/**
		 * 登录ＩＰ不在常用登录ＩＰ内
		 */
		public final static String LOGIN_IP_IS_NOT_COMMON = "A004";
		
		/**
		 * 登录账户格式有误
		 */
		public final static String LOGIN_USERNAME_FORMAT_ERROR = "A005";
	}
	
	/**
	 * Codes R001–R009 are declared out of numeric order, with R008 first, so check all nine before
	 * choosing a value for a new code.
	 */
	public class RegisterResultCode{ 
		
		/**
		 * 子用户驳回注册,改为注册状态
		 */
		public final static String SUBACCOUNT_NO_REGISTERED = "R008"; 
		
		/**
		 * 注册账户存在
		 */
		public final static String REGISTER_ACCOUNT_IS_REGISTERED = "R001";
		
		/**
		 * 登录账号为空
		 */
		public final static String ACCOUNT_NAME_NULL = "R002";
		
		/**
		 * 密码为空
		 */
		public final static String PWD_NULL = "R004";
	
		/**
		 * 密码注册失败
		 */
		public final static String PWD_REG_FAIL = "R003";
		
		
		/**
		 * 注册账户新增失败 
		 */
		public final static String ACCOUNT_ADD_FAIL = "R005";
		
		/**
		 * 注册账户更新失败
		 */
		public final static String ACCOUNT_UPDATE_FAIL = "R007";
		
		/**
		 * 注册失败
		 */
		public final static String REGISTE_FAIL = "R006";
		
		
		/**
		 * 取消注册账户新增失败
		 */
		public final static String CANCAL_ACCOUNT_ADD_FAIL = "R009";
		
	}
	
	/**
	 * Password-change codes run M001–M005, in declaration order.
	 */
	public class ModifyPasswordResultCode {
	
		/**
		 * 新密码为空
		 */
		public final static String MODIFY_PWD_NEW_NULL = "M001";
		
		
		/**
		 * 新密码确认不一致
		 */
		public final static String MODIFY_PWD_TWICE_NOT_SAME = "M002";
		
		/**
		 * 注册密码失败
		 */
		public final static String MODIFY_PWD_REG_ERROR = "M003";
		
		/**
		 * 前一次密码错误失败
		 */
		public final static String MODIFY_PWD_PRE_ERROR = "M004";
		
		/**
		 * 新密码与前一次密码不能一样
		 */
		public final static String MODIFY_PWD_NEW_AND_PRE_NOT_SAME = "M005";
		
		
	}
	/**
	 * Codes run F001–F014. F001 and F005 carry the same description but are distinct values, so
	 * callers can tell them apart only by the code.
	 */
	public class FindPassWordResultCode{
		
		/**
		 * 找回密码失败
		 */
		public final static String FIND_PWD_FAILE = "F001";
		
		/**
		 * 用户查询:邮箱错误
		 */
		public final static String CUSTOMER_SEL_EMAIL_IS_NOT_EXAIST = "F002";
		
		/**
		 * 用户查询:手机错误
		 */
		public final static String CUSTOMER_SEL_MOBILE_IS_NOT_EXAIST = "F003";
		
		/**
		 * 用户查询:账户名错误
		 */
		public final static String FIND_PWD_ACCOUNT_IS_ILLEGAL = "F004";
		
		/**
		 * 找回密码失败
		 */
		public final static String FIND_PWD_ERROR = "F005";
		/*问题验证失败*/
		public final static String FIND_PWD_QUES_INVALID = "F006";
		/*邮箱验证超时 *//*邮箱验证链接失效 */
		public final static String FIND_PWD_MAILLINK_OUTTIME = "F007";
		/*验证码错误*/
		public final static String FIND_PWD_MAILLINK_AUTHENTICATE_FAILE = "F008";
		/*手机验证码错误*/
		public final static String FIND_PWD_MOBILE_AUTHENTICATE_FAILE = "F009";
		/*手机验证码超时*/
		public final static String FIND_PWD_MOBILE_OUTTIME = "F010";
		/*邮箱验证链接已使用 */
		public final static String FIND_PWD_MAILLINK_IS_USED = "F011";
		
		/**
		 * 新密码为空
		 */
		public final static String FIND_PWD_NULL = "F012";
		
		/**
		 * 确认密码为空
		 */
		public final static String FIND_PWD_CONFIRM_PWD_NULL = "F013";
		
		/**
		 * 新密码与确认密码不相同
		 */
		public final static String FIND_PWD_TWICE_IS_DIFFERENT = "F014";
		
		
	}

	/**
	 * Codes run V001–V026 without gaps. They cover activation by mail link and by mobile code,
	 * plus changes to mobile, email and backup contact details.
	 */
	public class ActivateResultCode{
		
		/**
		 * 注册账户已激活
		 */
		public final static String REGISTER_ACCOUNT_IS_ACTIATED = "V001";
		
		/**
		 * 注册账户未注册
		 */
		public final static String REGISTER_ACCOUNT_IS_NOT_REGISTERED = "V002";
		
		/**
		 *  激活方式参数非法
		 */
		public final static String ACTIVATE_REQ_INVALID = "V003";
		
		/**
		 * 激活邮箱验证码错误
		 */
		public final static String ACTIVATE_MAILLINK_AUTHENTICATE_FAILE = "V004";
		
		/**
		 * 激活邮箱验证链接超时
		 */
		public final static String ACTIVATE_MAILLINK_OUTTIME = "V005";
		
		/**
		 * 激活邮箱验证链接已使用
		 */
		public final static String ACTIVATE_MAILLINK_IS_USED = "V006";
		
		/**
		 * 激活手机条件验证码错误
		 */
		public final static String ACTIVATE_MOBILE_QUES_AUTHENTICATE_FAILE = "V007";
		
		/**
		 * 激活手机条件验证码超时
		 */
		public final static String ACTIVATE_MOBILE_QUES_OUTTIME = "V008";
		
		/**
		 * 激活手机条件验证码已使用
		 */
		public final static String ACTIVATE_MOBILE_QUES_IS_USED = "V009";
		
		/**
		 *刷新存在缓存的验证码错误
		 */
		public final static String MOBILE_AUTHENTICATE_FAILE = "V010";
		
		/**
		 * 手机号码变更失败
		 */
		public final static String MOBILE_CHANGE__FAILE = "V011";
		
		/**
		 * 账户名称不能修改
		 */
		public final static String ACCOUNT_NAME_NO_UPDATE = "V012";
		
		/**
		 * 手机号码已被注册
		 */
		public final static String ACCOUNT_MOBILE_REPETITION = "V013";
				
		/**
		 * 邮箱地址已被注册
		 */
		public final static String ACCOUNT_EMAIL_REPETITION = "V014";
				
		/**
		 * 手机号码格式有误
		 */
		public final static String ACCOUNT_MOBILE_FORMAI_FAILE = "V015";
				
		/**
		 * 邮箱地址格式有误
		 */
		public final static String ACCOUNT_EMAIL_FORMAI_FAILE = "V016";
				
		/**
		 *  备用手机号码格式有误
		 */
		public final static String ACCOUNT_SEC_MOBILEL_FORMAI_FAILE = "V017";
				
		/**
		 *  备用邮箱地址格式有误
		 */
		public final static String ACCOUNT_SEC_EMAIL_FORMAI_FAILE = "V018";
		
		/**
		 * 账户ID为空
		 */
		public final static String ID_NULL = "V019";
		
		/**
		 * 账户未激活(注册)
		 */
		public final static String REGISTER_ACCOUNT_IS_DISABLE = "V020";
		
		/**
		 * 输入邮箱不一致
		 */
		public final static String EMAIL_TWICE_NOT_SAME = "V021";
		
		/**
		 * 输入密码不一致
		 */
		public final static String PWD_NOT_SAME = "V022";
		
		/**
		 * 邮箱变更启动失败
		 */
		public final static String EMAIL_START_UPDATE_FAILE = "V023";
		
		/**
		 * 备用手机号码不能修改
		 */
		public final static String SECMOBILE_NO_MODIFY = "V024";
		
		
		/**
		 * 账户正在注册中
		 */
		public final static String ACCOUNT_BEING_REGISTERED = "V025";
		
		/**
		 * 激活请求内容错误
		 */
		public final static String ACTIVATE_REQ_INFORMATION_ERROR = "V026";

	}
}
