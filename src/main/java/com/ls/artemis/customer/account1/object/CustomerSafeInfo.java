/*
 * Carries four flags saying whether an account exists and whether it has a secure mobile, secure
 * email and security question. All four default to false, so a fresh instance reports nothing
 * present until the setters are called.
 */
package com.ls.artemis.customer.account1.object;

import java.io.Serializable;

/**
 * 功能说明：用户安全信息实体对象
 */
public class CustomerSafeInfo implements Serializable {
    /**
     * Fixed serialization version; altering it breaks deserialization of earlier serialized
     * instances.
     */
    private static final long serialVersionUID = -8561161060577743490L;
    /**
     * 是否存在客户
     */
    private boolean isExistAccount = false;
    /**
     * 是否存在安全手机
     */
    private boolean isExistSecMobile = false;
    /**
     * 是否存在安全邮箱
     */
    private boolean isExistSecEmail = false;
    /**
     * 是否存在安全问题
     */
    private boolean isExistSecQuest = false;

    /**
     * Accessor names drop the field's is prefix, per the JavaBean boolean convention: field
     * isExistAccount gives property existAccount with isExistAccount and setExistAccount.
     */
    public boolean isExistAccount() {
        return isExistAccount;
    }

    public void setExistAccount(boolean isExistAccount) {
        this.isExistAccount = isExistAccount;
    }

    public boolean isExistSecMobile() {
        return isExistSecMobile;
    }

    public void setExistSecMobile(boolean isExistSecMobile) {
        this.isExistSecMobile = isExistSecMobile;
    }

    public boolean isExistSecEmail() {
        return isExistSecEmail;
    }

    public void setExistSecEmail(boolean isExistSecEmail) {
        this.isExistSecEmail = isExistSecEmail;
    }

    public boolean isExistSecQuest() {
        return isExistSecQuest;
    }

    public void setExistSecQuest(boolean isExistSecQuest) {
        this.isExistSecQuest = isExistSecQuest;
    }


}
