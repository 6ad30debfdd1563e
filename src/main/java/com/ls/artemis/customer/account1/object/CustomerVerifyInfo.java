/*
 * Represents one verification record as passed to and returned by the verification DAO. The
 * account name and scene type identify the flow it belongs to. It keeps the mobile and email
 * targets, their validation codes with the times they were set, a verification state string, a
 * parent id, the way the customer chose and a question state. It is a plain serializable bean with
 * no validation; every setter simply replaces its field.
 */
package com.ls.artemis.customer.account1.object;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户验证
 *
 */
public class CustomerVerifyInfo implements Serializable {

    /**
     * Fixed serialization version; changing it breaks deserialization of instances serialized
     * before.
     */
    private static final long serialVersionUID = -5776757507980522293L;
    private String id;
    /**
     * Together with sceneType, this is the lookup pair the DAO binds for its select-by-type and
     * delete calls.
     */
    private String accountName;
    private String sceneType;
    private String verifyMobile;
    private String mobileValidateCode;
    private String verifyEmail;
    private String emailValidateCode;
    private String verifyState;
    /**
     * Mobile and email code times are kept in separate fields, so each channel's code carries its
     * own timestamp.
     */
    private Date mobileValidateCodeTime;
    private Date emailValidateCodeTime;
    private String parentId;
    private String customerChooseWay;
    private String questionState;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getSceneType() {
        return sceneType;
    }

    public void setSceneType(String sceneType) {
        this.sceneType = sceneType;
    }

    public String getVerifyMobile() {
        return verifyMobile;
    }

    public void setVerifyMobile(String verifyMobile) {
        this.verifyMobile = verifyMobile;
    }

    public String getMobileValidateCode() {
        return mobileValidateCode;
    }

    public void setMobileValidateCode(String mobileValidateCode) {
        this.mobileValidateCode = mobileValidateCode;
    }

    public String getVerifyEmail() {
        return verifyEmail;
    }

    public void setVerifyEmail(String verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    public String getEmailValidateCode() {
        return emailValidateCode;
    }

    public void setEmailValidateCode(String emailValidateCode) {
        this.emailValidateCode = emailValidateCode;
    }

    public String getVerifyState() {
        return verifyState;
    }

    public void setVerifyState(String verifyState) {
        this.verifyState = verifyState;
    }

    /**
     * Returns the stored Date reference rather than a copy, so mutating it alters this record.
     */
    public Date getMobileValidateCodeTime() {
        return mobileValidateCodeTime;
    }

    public void setMobileValidateCodeTime(Date mobileValidateCodeTime) {
        this.mobileValidateCodeTime = mobileValidateCodeTime;
    }

    public Date getEmailValidateCodeTime() {
        return emailValidateCodeTime;
    }

    public void setEmailValidateCodeTime(Date emailValidateCodeTime) {
        this.emailValidateCodeTime = emailValidateCodeTime;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getCustomerChooseWay() {
        return customerChooseWay;
    }

    public void setCustomerChooseWay(String customerChooseWay) {
        this.customerChooseWay = customerChooseWay;
    }

    public String getQuestionState() {
        return questionState;
    }

    public void setQuestionState(String questionState) {
        this.questionState = questionState;
    }

}
