package com.ls.artemis.customer.account1.delegate;

import com.ls.artemis.customer.account1.service.VerificationFactory;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.themis.core.account.AccountObject;

/**
 * 功能说明：重置登陆密码Delegate
 * 可以使用的重置密码验证步骤有，手机短信验证，邮件验证,安全问题等验证
 *
 */
public interface IResetPasswordDelegate {
    /**
     * 获取重置登陆密码的方式,即那些验证方式
     *
     * @param account
     * @return
     */
    public String[][] getWayOfModify(AccountObject account);

    /**
     * 获取初始验证状态
     *
     * @return
     */
    public String getInitalVerifyState();

    /**
     * 获取邮箱验证结束后的验证状态
     *
     * @return
     */
    public String getEmailSuccessVerifyState();

    /**
     * 获取手机短信验证结束后的状态
     *
     * @return
     */
    public String getMobileSuccessVerifyState();

    /**
     * 获取安全问题验证结束后的状态
     *
     * @return
     */
    public String getQuestionSuccessVerifyState();

    /**
     * 获取重置密码时发送的email信息
     *
     * @return
     */
    public EmailContent getResetEmailContent();

    /**
     * 获取重置密码时发送的手机短信信息
     *
     * @return
     */
    public MobileContent getMobileContent();

    /**
     * 添加验证查看工厂
     *
     * @param resetPasswordVerifyType
     * @param factory
     */
    public void addVerificationFactory(String resetPasswordVerifyType, VerificationFactory factory);
}
