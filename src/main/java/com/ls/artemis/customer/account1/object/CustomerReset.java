/*
 * Holds one customer's password-reset data as a serializable bean: the customer id, the secure
 * mobile and email, a validation code with the time it was set, and state strings for the security
 * question and the code. It has no logic; each getter returns its field and each setter overwrites
 * it, so nothing checks for null or ties the fields to each other.
 */
package com.ls.artemis.customer.account1.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户重置密码信息
 *
 */
public class CustomerReset implements Serializable {
    /**
     * Fixed serialization version; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 7716059544906326191L;
    /*
     * 客户Id，重置密码的用户名
     */
    private String custId;
    /**
     * 安全手机
     */
    private String secMobile;
    /**
     * 安全邮箱
     */
    private String secEmail;
    /**
     * 验证码
     */
    private String validateCode;
    /**
     * 验证码时间
     */
    private Date validateCodeTime;
    /**
     * 安全问题状态
     */
    private String questState;
    /**
     * 验证码状态
     */
    private String validateCodestate;

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getSecMobile() {
        return secMobile;
    }

    public void setSecMobile(String secMobile) {
        this.secMobile = secMobile;
    }

    public String getSecEmail() {
        return secEmail;
    }

    public void setSecEmail(String secEmail) {
        this.secEmail = secEmail;
    }

    public String getValidateCode() {
        return validateCode;
    }

    public void setValidateCode(String validateCode) {
        this.validateCode = validateCode;
    }

    /**
     * Returns the stored Date reference itself, so a caller that mutates it changes this object's
     * value.
     */
    public Date getValidateCodeTime() {
        return validateCodeTime;
    }

    public void setValidateCodeTime(Date validateCodeTime) {
        this.validateCodeTime = validateCodeTime;
    }

    public String getQuestState() {
        return questState;
    }

    public void setQuestState(String questState) {
        this.questState = questState;
    }

    public String getValidateCodestate() {
        return validateCodestate;
    }

    public void setValidateCodestate(String validateCodestate) {
        this.validateCodestate = validateCodestate;
    }

}
