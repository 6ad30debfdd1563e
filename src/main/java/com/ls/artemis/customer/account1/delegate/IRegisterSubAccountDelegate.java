package com.ls.artemis.customer.account1.delegate;

import com.ls.artemis.customer.common.object.EmailContent;

/**
 * 功能说明：子账户注册使用的Delegate
 * 使用邮件验证
 *
 */
public interface IRegisterSubAccountDelegate {
    /**
     * 获取初始验证状态
     *
     * @return
     */
    public String getInitalVerifyState();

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
     * 获取子账户注册时发送的email信息
     *
     * @return
     */
    public EmailContent getRegisterSubEmailContent();

}
