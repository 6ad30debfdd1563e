/*
 * Defines the contract for changing the safe mobile. For an account, an implementation returns the
 * allowed verification ways as a two-dimensional string array. It also supplies the email and SMS
 * content to send and accepts verification factories registered per verify type. Its getters name
 * the state strings for the initial step and for success after email, SMS or security-question
 * checks.
 */
package com.ls.artemis.customer.account1.delegate;

import com.ls.artemis.customer.account1.service.VerificationFactory;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.themis.core.account.AccountObject;

public interface IModifySafeMobileDelegate {
    /**
     * 获取修改安全手机的方式,即那些验证方式
     *
     * @param account
     * @return
     */
    public String[][] getWayOfModify(AccountObject account);

    /**
     * 获取用户修改安全手机时发送的email信息
     *
     * @return
     */
    public EmailContent getEmailContent();

    /**
     * 获取用户修改安全手机时发送的手机短信信息
     *
     * @return
     */
    public MobileContent getMobileContent();

    /**
     * 添加验证查看工厂
     *
     * @param modifySafeMobileVerifyType
     * @param factory
     */
    public void addVerificationFactory(String modifySafeMobileVerifyType, VerificationFactory factory);

    /**
     * 获取修改安全手机初始状态
     *
     * @return
     */
    public String getInitVerifyState();

    /**
     * 获取修改安全手机Email验证成功状态
     *
     * @return
     */
    public String getEmailSuccessVerifyState();

    /**
     * 获取修改安全手机短信验证成功状态
     *
     * @return
     */
    public String getMobileSuccessVerifyState();

    /**
     * 获取修改安全手机安全问题验证成功状态
     *
     * @return
     */
    public String getQuestionSuccessVerifyState();
}
