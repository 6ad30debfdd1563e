/*
 * Bundles the inputs of one verification attempt behind the VerificationParmeter interface. It
 * holds the mobile and email with their entered validation codes, security-question objects, the
 * account name and the HTTP session. It also records the way the customer first chose and whether
 * this step is the last verification. Two constructors fill it, and the shorter one leaves the
 * questions and account name null, so callers of those getters must allow for null. Setters let a
 * caller change any field after construction.
 */
package com.ls.artemis.customer.account1.object;

import javax.servlet.http.HttpSession;

public class SafeVerificationParameter implements VerificationParmeter {
    /**
     * Fields hold values exactly as passed in; nothing is trimmed, checked or copied.
     */
    private String verifyMobile;
    private String verifyMobileValidateCode;
    private String verifyEmail;
    private String verifyEmailValidateCode;
    private CustomerSecurityQues[] customerSecurityQues;
    private String accountName;
    //是否是最后验证
    private boolean isLastVerify;
    //用户最初选择的验证方式
    private String customerChooseWay;
    private HttpSession session;

    /**
     * Shorter form: sets every field except customerSecurityQues and accountName, which stay null.
     */
    public SafeVerificationParameter(
            HttpSession session,
            String safeMobile,
            String safeMobileValidateCode,
            String safeEmail,
            String safeEmailValidateCode,
            String customerChooseWay,
            boolean isLastVerify) {
        this.session = session;
        this.verifyMobile = safeMobile;
        this.verifyEmail = safeEmail;
        this.verifyMobileValidateCode = safeMobileValidateCode;
        this.verifyEmailValidateCode = safeEmailValidateCode;
        this.customerChooseWay = customerChooseWay;
        this.isLastVerify = isLastVerify;
    }

    /**
     * Full form: also stores the security-question array reference, not a copy, and the account
     * name.
     */
    public SafeVerificationParameter(
            HttpSession session,
            String safeMobile,
            String safeMobileValidateCode,
            String safeEmail,
            String safeEmailValidateCode,
            CustomerSecurityQues[] customerSecurityQues,
            String accountName,
            String customerChooseWay,
            boolean isLastVerify) {
        this.session = session;
        this.verifyMobile = safeMobile;
        this.verifyEmail = safeEmail;
        this.verifyMobileValidateCode = safeMobileValidateCode;
        this.verifyEmailValidateCode = safeEmailValidateCode;
        this.customerSecurityQues = customerSecurityQues;
        this.accountName = accountName;
        this.customerChooseWay = customerChooseWay;
        this.isLastVerify = isLastVerify;
    }

    @Override
    public String getVerifyMobile() {
        return verifyMobile;
    }

    @Override
    public String getVerifyMobileValidateCode() {
        return verifyMobileValidateCode;
    }

    @Override
    public String getVerifyEmail() {
        return verifyEmail;
    }

    @Override
    public String getVerifyEmailValidateCode() {
        return verifyEmailValidateCode;
    }

    /**
     * Returns the same stored array as getCustomerSecurityQues, so element changes made through
     * either one show through the other.
     */
    @Override
    public CustomerSecurityQues[] getVerifyCustomerSecurityQues() {
        return customerSecurityQues;
    }

    @Override
    public String getAccountName() {
        return accountName;
    }

    /**
     * Accessor outside the interface, reading the same field as getVerifyCustomerSecurityQues.
     */
    public CustomerSecurityQues[] getCustomerSecurityQues() {
        return customerSecurityQues;
    }

    public void setCustomerSecurityQues(CustomerSecurityQues[] customerSecurityQues) {
        this.customerSecurityQues = customerSecurityQues;
    }

    public void setVerifyMobile(String verifyMobile) {
        this.verifyMobile = verifyMobile;
    }

    public void setVerifyMobileValidateCode(String verifyMobileValidateCode) {
        this.verifyMobileValidateCode = verifyMobileValidateCode;
    }

    public void setVerifyEmail(String verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    public void setVerifyEmailValidateCode(String verifyEmailValidateCode) {
        this.verifyEmailValidateCode = verifyEmailValidateCode;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Returns whichever session was last supplied, by a constructor or by setSession.
     */
    public HttpSession getSession() {
        return session;
    }

    public void setSession(HttpSession session) {
        this.session = session;
    }

    /**
     * With isLastVerify and setLastVerify, the JavaBean property is named lastVerify, not
     * isLastVerify.
     */
    public boolean isLastVerify() {
        return isLastVerify;
    }

    public void setLastVerify(boolean isLastVerify) {
        this.isLastVerify = isLastVerify;
    }

    /**
     * Returns the way the customer first chose; it stays as constructed unless
     * setCustomerChooseWay replaces it.
     */
    public String getCustomerChooseWay() {
        return customerChooseWay;
    }

    public void setCustomerChooseWay(String customerChooseWay) {
        this.customerChooseWay = customerChooseWay;
    }
}
