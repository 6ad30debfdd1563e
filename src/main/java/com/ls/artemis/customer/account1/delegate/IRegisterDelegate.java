package com.ls.artemis.customer.account1.delegate;

import com.ls.artemis.customer.common.object.EmailContent;

/**
 * 功能说明：用户注册使用的Delegate
 * 可以使用的用户注册验证步骤有，验证码，手机短信验证，邮件验证等
 *
 */
public interface IRegisterDelegate {
    /**
     * 获取初始验证状态
     *
     * @return
     */
    public String getInitalVerifyState();

    /**
     * 获取验证码验证阶段的状态
     *
     * @return
     */
    public String getImageVerifyState();

    /**
     * 获取短信验证码验证阶段的状态
     *
     * @return
     */
    public String getMobileVerifyState();

    /**
     * 获取电邮验证阶段的状态
     *
     * @return
     */
    public String getEmailVerifyState();

    /**
     * 获取成功验证状态
     *
     * @return
     */
    public String getSuccessVerifyState();

    /**
     * 获取用户注册时发送的email信息
     *
     * @return
     */
    public EmailContent getRegisterEmailContent();
}
