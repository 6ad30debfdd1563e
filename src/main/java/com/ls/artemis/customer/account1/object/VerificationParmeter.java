package com.ls.artemis.customer.account1.object;

/**
 * 这个参数对象用来封装验证参数
 */
public interface VerificationParmeter {

    /**
     * 获取安全手机
     *
     * @return
     */
    public String getVerifyMobile();

    /**
     * 获取安全手机验证码
     *
     * @return
     */
    public String getVerifyMobileValidateCode();

    /**
     * 获取安全电邮
     *
     * @return
     */
    public String getVerifyEmail();

    /**
     * 获取安全电邮验证码
     *
     * @return
     */
    public String getVerifyEmailValidateCode();

    /**
     * 获取安全问题
     *
     * @return
     */
    public CustomerSecurityQues[] getVerifyCustomerSecurityQues();

    /**
     * 获取账户名
     *
     * @return
     */
    public String getAccountName();
}
