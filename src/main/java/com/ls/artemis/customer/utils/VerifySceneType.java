/*
 * String keys naming the verification-code scenes: changing or resetting the safe mobile number,
 * and account registration.
 */
package com.ls.artemis.customer.utils;

public class VerifySceneType {
    
    // 手机变更验证码
    public static String MODIFY_SAFE_MOBILE = "modify.safe.mobile";
    
    // 重置手机验证码
    public static String RESET_SAFE_MOBILE = "reset.safe.mobile";
    
    // 注册手机验证码
    public static String REGISTER_ACCOUNT = "register.account";
}
