/*
 * Runs the password-reset checks for a customer account. It sends SMS or email codes, checks the
 * codes or the answers to security questions, and tracks how far each verification has got. All of
 * it works through one verify-info row per account, stored under scene type RESET_SAFE_MOBILE. The
 * mobile code, the email code, the chosen way and a comma-separated state string all share that
 * row. Send methods write the code and reset the state slot before delivery, and the verify
 * methods read the same row back. A match clears the stored code, marks the account in the HTTP
 * session and sets the success state. Ways, message templates and state codes come from a delegate
 * looked up on each use, with built-in defaults when none is registered.
 */
package com.ls.artemis.customer.account1.service.impl;

import com.ls.artemis.customer.account1.dao.CustomerDao;
import com.ls.artemis.customer.account1.dao.CustomerResetDao;
import com.ls.artemis.customer.account1.dao.CustomerSecurityQuesDao;
import com.ls.artemis.customer.account1.dao.CustomerVerifyInfoDao;
import com.ls.artemis.customer.account1.delegate.IResetPasswordDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.SafeVerificationParameter;
import com.ls.artemis.customer.account1.object.VerificationParmeter;
import com.ls.artemis.customer.account1.service.IResetPasswordService;
import com.ls.artemis.customer.account1.service.VerificationFactory;
import com.ls.artemis.customer.account1.service.VerificationProvider;
import com.ls.artemis.customer.account1.web.ResetPassword;
import com.ls.artemis.customer.common.dao.SecurityQuesDao;
import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.customer.common.object.MobileContent;
import com.ls.artemis.customer.common.object.SecurityQues;
import com.ls.artemis.customer.utils.DateUtils;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.SMSClient;
import com.ls.artemis.customer.utils.SMSThreadPoolExecutor;
import com.ls.artemis.customer.utils.SmtpClient;
import com.ls.artemis.customer.utils.TxtReaderUtil;
import com.ls.artemis.customer.utils.VerifySceneType;
import com.ls.artemis.platform.SystemException;
import com.ls.artemis.platform.utils.GUID;
import com.ls.artemis.platform.utils.SystemConfigUtils;
import com.ls.themis.core.account.AccountObject;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("resetPasswordService")
public class ResetPasswordServiceImpl implements IResetPasswordService {
    public static String SEC_QUESTION_AND_MOBILE_KEY = "way_secQuesAndMobile";
    public static String SEC_QUESTION_AND_EMAIL_KEY = "way_secQuesAndEmail";
    public static String SEC_ONLY_MOBILE_KEY = "way_secOnlyMobile";
    public static String SEC_ONLY_EMAIL_KEY = "way_secOnlyEmail";
    /**
     * Session attribute names. After a matching mobile or email code they hold the account name,
     * so later checks can pass once the stored code has been cleared.
     */
    public static String MOBILE_VERIFIED_ACCOUNT_KEY = "resetMobileVerifiedAccount";
    public static String EMAIL_VERIFIED_ACCOUNT_KEY = "resetEmailVerifiedAccount";

    @Autowired
    private CustomerDao customerMapper;
    @Autowired
    private CustomerSecurityQuesDao customerSecurityQuesMapper;
    @Autowired
    private SecurityQuesDao securityQuesMapper;
    @Autowired
    private CustomerResetDao customerResetMapper;
    @Autowired
    private CustomerVerifyInfoDao customerVerifyInfoMapper;

    /**
     * Reassigned on every call to getResetPasswordDelegate, so this field never serves as a
     * lasting cache.
     */
    private IResetPasswordDelegate resetPasswordDelegate;

    /**
     * Looks the delegate up in the application context on each call. A lookup that throws or
     * returns null falls back to a fresh anonymous default, so callers never get null.
     */
    public IResetPasswordDelegate getResetPasswordDelegate() {
        try {
            resetPasswordDelegate = ApplicationContextUtils.findInterfaceService(IResetPasswordDelegate.class);
        } catch (Exception e) {
            resetPasswordDelegate = null;
        }

        if (resetPasswordDelegate == null) {
            resetPasswordDelegate = new IResetPasswordDelegate() {

                @Override
                public String[][] getWayOfModify(AccountObject accountObject) {
                    // Each row is one way of resetting, and each entry in a row is one
                    // verification type. A wayIndex string picks the row: with these defaults, "1"
                    // gives the single-entry row {SEC_EMAIL_KEY}.
                    return new String[][] { { ResetPassword.WayOfRestSafe.SEC_MOBILE_KEY }, { ResetPassword.WayOfRestSafe.SEC_EMAIL_KEY },
                            { ResetPassword.WayOfRestSafe.SEC_QUESTION_KEY } };
                }

                @Override
                public EmailContent getResetEmailContent() {
                    // Reads the template file named by config on each call, so callers get their
                    // own EmailContent to fill in.
                    return TxtReaderUtil.readEmailFile(TxtReaderUtil.readEmailPath(SystemConfigUtils.getStringProperty("reset.pwd.email.path")));
                }

                @Override
                public MobileContent getMobileContent() {
                    return TxtReaderUtil.readMobileFile(TxtReaderUtil.readMobilePath(SystemConfigUtils.getStringProperty("reset.pwd.mobile.path")));

                }

                @Override
                public String getInitalVerifyState() {
                    // Default state codes written into the verify state string: "0" means a code
                    // was sent, then "1" email, "2" mobile and "3" question success.
                    return "0";
                }

                @Override
                public String getEmailSuccessVerifyState() {
                    return "1";
                }

                @Override
                public String getMobileSuccessVerifyState() {
                    return "2";
                }

                @Override
                public String getQuestionSuccessVerifyState() {
                    return "3";
                }

                // The default delegate ignores factory registration.
                @Override
                public void addVerificationFactory(String resetPasswordVerifyType, VerificationFactory verificationFactory) {

                }

            };
        }
        return resetPasswordDelegate;
    }

    @Override
    public Customer getAccount(Customer customer) {
        return customerMapper.selectByAccount(customer);
    }

    @Override
    public String[][] getWayOfReset(Customer customer) {
        return getResetPasswordDelegate().getWayOfModify(customer);
    }

    @Override
    public SecurityQues[] getCustomerSafeQuestion(String customerId) throws Exception {
        CustomerSecurityQues[] customerSecurityQuess = customerSecurityQuesMapper.selectByCustId(customerId);
        // No stored questions gives null rather than an empty array, so callers must check for
        // null.
        if (customerSecurityQuess.length == 0) {
            return null;
        }
        ArrayList<String> quesIds = new ArrayList<String>();
        for (int i = 0; i < customerSecurityQuess.length; i++) {
            quesIds.add(customerSecurityQuess[i].getQuesId());
        }
        // Questions are fetched by id in one query, and their order is whatever the mapper
        // returns.
        return securityQuesMapper.selectByIds(quesIds.toArray(new String[0]));
    }

    @Override
    public boolean existSafeQuestion(String customerId) {
        if (customerSecurityQuesMapper.selectByCustId(customerId).length == 0) {
            return false;
        }
        return true;
    }

    protected void log(String message) {
        System.out.println("[" + getClass().getSimpleName() + "] " + message);
    }

    @Override
    public void sendMobile(final Customer customer, final String code, String wayIndex) throws Exception {
        // update code
        CustomerVerifyInfo verifyInfo = customerVerifyInfoMapper.selectVerifyInfoByType(customer.getName(), VerifySceneType.RESET_SAFE_MOBILE);
        // An existing row keeps its chosen way here, and updateVerifyState below overwrites it
        // anyway. A new row gets a fresh GUID id.
        if (verifyInfo != null) {
            verifyInfo.setVerifyMobile(customer.getSecMobile());
            verifyInfo.setMobileValidateCode(code);
            verifyInfo.setMobileValidateCodeTime(new Date());
            updateVerifyInfo(verifyInfo);
        } else {
            GUID guid = new GUID();
            String id = guid.toRawString();
            CustomerVerifyInfo newVerifyInfo = new CustomerVerifyInfo();
            newVerifyInfo.setId(id);
            newVerifyInfo.setAccountName(customer.getName());
            newVerifyInfo.setMobileValidateCode(code);
            newVerifyInfo.setSceneType(VerifySceneType.RESET_SAFE_MOBILE);
            newVerifyInfo.setVerifyMobile(customer.getSecMobile());
            newVerifyInfo.setMobileValidateCodeTime(new Date());
            newVerifyInfo.setCustomerChooseWay(wayIndex);
            insertVerifyInfo(newVerifyInfo);
        }

        // Resets this way's mobile slot to the initial state before sending, so a resend cancels
        // an earlier success mark.
        updateVerifyState(customer, customer.getSecMobile(), null, wayIndex, ResetPassword.MobileRestVerification.class, getResetPasswordDelegate()
                .getInitalVerifyState());
        // The row is saved before the SMS goes out, so a verification arriving at any time finds
        // the new code.
        sendSMS(customer.getSecMobile(), code);
    }

    @Override
    public void sendSMS(String target, String code) throws Exception {
        // The invalid-minutes value sent in the message comes from the same config key that
        // verifyMobileValidateCode uses for expiry, so the text and the check agree.
        MobileContent mobileContent = getResetPasswordDelegate().getMobileContent();
        mobileContent.setTargetMobile(target);
        mobileContent.setValidateCode(code);
        mobileContent.setInvalidMinutes(String.valueOf(getMobileValidateCodeEffectiveTime()));
        mobileContent.setBodyParameters(new Object[] { code, mobileContent.getInvalidMinutes() });
        final MobileContent content = mobileContent;
        // Sent on a pool thread: this method returns before delivery, send failures are only
        // printed, and the log line below runs either way.
        SMSThreadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SMSClient.send(content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        log("sendSMS:>手机短信验证码已发送!!");
    }

    @Override
    public void sendEmail(Customer customer, String code, String wayIndex) throws Exception {
        String accountName = customer.getName();
        // The link carries an MD5 hash of "name$code", not the code itself.
        // verifyEmailValidateCode rebuilds that string from the stored row and checks the
        // submitted key against it.
        String activeKey = Md5.getEncryptedPwd(accountName + "$" + code);

        // insert code
        CustomerVerifyInfo verifyInfo = customerVerifyInfoMapper.selectVerifyInfoByType(customer.getName(), VerifySceneType.RESET_SAFE_MOBILE);
        // Uses the same scene type as the mobile flow, so the email code sits in the same row as
        // any mobile code without erasing it.
        if (verifyInfo != null) {
            verifyInfo.setVerifyEmail(customer.getSecEmail());
            verifyInfo.setEmailValidateCode(code);
            verifyInfo.setEmailValidateCodeTime(new Date());
            updateVerifyInfo(verifyInfo);
        } else {
            GUID guid = new GUID();
            String id = guid.toRawString();
            verifyInfo = new CustomerVerifyInfo();
            verifyInfo.setId(id);
            verifyInfo.setAccountName(customer.getName());
            verifyInfo.setEmailValidateCode(code);
            verifyInfo.setSceneType(VerifySceneType.RESET_SAFE_MOBILE);
            verifyInfo.setVerifyEmail(customer.getSecEmail());
            verifyInfo.setEmailValidateCodeTime(new Date());
            verifyInfo.setCustomerChooseWay(wayIndex);
            insertVerifyInfo(verifyInfo);
        }

        // Marks the email slot of the chosen way as initial. Mobile is passed as null, so
        // updateVerifyState leaves the stored mobile alone.
        updateVerifyState(customer, null, customer.getSecEmail(), wayIndex, ResetPassword.EmailRestVerification.class, getResetPasswordDelegate()
                .getInitalVerifyState());

        EmailContent resetEmailContent = getResetPasswordDelegate().getResetEmailContent();
        resetEmailContent.setTargetEmailAccount(customer.getSecEmail());
        // Email validity is configured in hours, and the body template gets that figure as its {0}
        // argument.
        resetEmailContent.setInvalidHours(String.valueOf(getEmailValidateCodeEffectiveTime()));
        resetEmailContent.setBody(MessageFormat.format(resetEmailContent.getBody(), resetEmailContent.getInvalidHours()));
        // verifyInfo is non-null in both branches, so its id is always available here. The account
        // name is URL-encoded as UTF-8 because it is user data placed in a query string.
        resetEmailContent.setUrl(resetEmailContent.getUrl() + "?activeKey=" + activeKey + "&verifyId=" + verifyInfo.getId() + "&accountName="
                + URLEncoder.encode(customer.getName(), "UTF-8") + "&sceneType=" + VerifySceneType.RESET_SAFE_MOBILE);
        resetEmailContent.setTargetEmailAccount(customer.getSecEmail());
        // Sent in the calling thread, unlike SMS, so an SMTP failure reaches the caller after the
        // row has already been saved.
        SmtpClient.send(resetEmailContent);
    }

    @Override
    public boolean verifySafeInfo(String[] wayOfVerifications, VerificationParmeter parameter) throws Exception {
        // A null or empty list is rejected with a SystemException rather than passing by default.
        if (wayOfVerifications == null || wayOfVerifications.length == 0) {
            throw new SystemException("请至少选择一种验证方式进行验证");
        }
        for (int i = 0; i < wayOfVerifications.length; i++) {
            // Every listed way must pass, in order, and the loop returns false at the first
            // failure without running the later checks.
            VerificationFactory verificationFactory = VerificationProvider.getInstance().getVerificationFactory(wayOfVerifications[i]);
            boolean verifyStatus = verificationFactory.verify(parameter);
            log(verificationFactory.getClass().getSimpleName() + " 验证状态:" + verifyStatus);
            if (!verifyStatus) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getMobileValidateCodeGenerateTimeInterval() {
        // Each setting is parsed on every call, so a non-numeric config value throws
        // NumberFormatException at use time.
        return Integer.parseInt(SystemConfigUtils.getStringProperty("mobile.validateCode.interval"));
    }

    @Override
    public int getEmailValidateCodeGenerateTimeInterval() {
        return Integer.parseInt(SystemConfigUtils.getStringProperty("email.validateCode.interval"));
    }

    @Override
    public int getMobileValidateCodeEffectiveTime() {
        // Taken as minutes by verifyMobileValidateCode and sendSMS.
        return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.mobile.vercode.valid.period"));
    }

    @Override
    public int getEmailValidateCodeEffectiveTime() {
        // Taken as hours: verifyEmailValidateCode multiplies it by 60, so 24 becomes 1440 minutes.
        return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.emaillink.valid.period"));
    }

    @Override
    public boolean verifyCustomerSafeQuestion(String customerId, CustomerSecurityQues[] customerSecurityQuess) throws Exception {
        // An account with no stored questions passes this check.
        if (!existSafeQuestion(customerId)) {
            return true;
        }
        CustomerSecurityQues[] quess = customerSecurityQuesMapper.selectByCustId(customerId);
        // Maps submitted question id to answer, and a duplicate id keeps the last answer given.
        HashMap<String, String> quesMap = new HashMap<String, String>();
        for (int i = 0; i < customerSecurityQuess.length; i++) {
            quesMap.put(customerSecurityQuess[i].getQuesId(), customerSecurityQuess[i].getQuesAnSw());
        }
        // Every stored question needs a submitted answer whose MD5 check matches the stored,
        // trimmed hash. Extra submitted answers are ignored.
        for (int i = 0; i < quess.length; i++) {
            String pwd = quesMap.get(quess[i].getQuesId());
            try {
                if (pwd == null || !Md5.validPasswd(pwd, quess[i].getQuesAnSw().trim())) {
                    return false;
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public boolean verifyMobileValidateCode(VerificationParmeter verificationParameter) throws Exception {
        boolean verifyStatus = false;
        // Reads the shared reset row, the same one the email flow uses.
        CustomerVerifyInfo verifyInfo = customerVerifyInfoMapper.selectVerifyInfoByType(verificationParameter.getAccountName(),
                VerifySceneType.RESET_SAFE_MOBILE);
        // The parameter must really be a SafeVerificationParameter, because the session and the
        // last-verify flag come from it; any other type throws ClassCastException.
        SafeVerificationParameter parameter = (SafeVerificationParameter) verificationParameter;
        // With no row, a blank submitted code passes unless this is the last verification step,
        // while a submitted code fails because there is nothing to match.
        if (verifyInfo == null) {
            if (verificationParameter.getVerifyMobileValidateCode() == null || verificationParameter.getVerifyMobileValidateCode().equals("")) {
                return !parameter.isLastVerify();
            }
            return verifyStatus;
        }
        // A row with no mobile means no mobile code was ever sent, so the check is skipped unless
        // this is the last step.
        if (verifyInfo.getVerifyMobile() == null || verifyInfo.getVerifyMobile().equals("")) {
            return !parameter.isLastVerify();
        }
        if (verifyInfo.getMobileValidateCode() == null || verifyInfo.getMobileValidateCode().equals("")) {
            // A cleared code means it was already used. This passes unless this is the last step,
            // and even then it passes if this session already marked the same account as
            // mobile-verified.
            return !parameter.isLastVerify() || parameter.getAccountName().equals(parameter.getSession().getAttribute(MOBILE_VERIFIED_ACCOUNT_KEY));
        }
        if (verificationParameter.getVerifyMobileValidateCode() == null) {
            return !parameter.isLastVerify();
        }
        // The code expires after the configured minutes, counted from when it was stored. For
        // example, with a 5-minute period a code stored at minute 0 passes only before minute 5,
        // and a later check throws a timeout SystemException.
        long time = DateUtils.getLastorMinutesTime(verifyInfo.getMobileValidateCodeTime(), getMobileValidateCodeEffectiveTime()).getTime();
        if (new Date().before(new Date(time))) {
            // The submitted mobile must equal the stored one exactly, but the code itself is
            // compared without regard to case.
            if (verificationParameter.getVerifyMobile().equals(verifyInfo.getVerifyMobile())) {
                boolean matched = verificationParameter.getVerifyMobileValidateCode().equalsIgnoreCase(verifyInfo.getMobileValidateCode());
                if (matched) {
                    // Clearing the code makes it single-use. The session flag then lets the
                    // cleared-code branch above accept repeat checks for this account, and the
                    // state moves to mobile success.
                    verifyInfo.setMobileValidateCode(null);
                    updateVerifyInfo(verifyInfo);
                    parameter.getSession().setAttribute(MOBILE_VERIFIED_ACCOUNT_KEY, parameter.getAccountName());
                    Customer customer = new Customer();
                    customer.setName(parameter.getAccountName());

                    updateVerifyState(customer, parameter.getVerifyMobile(), null, parameter.getCustomerChooseWay(),
                            ResetPassword.MobileRestVerification.class, getResetPasswordDelegate().getMobileSuccessVerifyState());
                }
                return matched;
            }
            return verifyStatus;
        }
        throw new SystemException("验证码超时");
    }

    @Override
    public boolean verifyEmailValidateCode(VerificationParmeter verificationParameter) throws Exception {
        boolean verifyStatus = false;
        CustomerVerifyInfo verifyInfo = customerVerifyInfoMapper.selectVerifyInfoByType(verificationParameter.getAccountName(),
                VerifySceneType.RESET_SAFE_MOBILE);
        SafeVerificationParameter parameter = (SafeVerificationParameter) verificationParameter;
        if (verifyInfo == null) {
            if (verificationParameter.getVerifyEmailValidateCode() == null || verificationParameter.getVerifyEmailValidateCode().equals("")) {
                return !parameter.isLastVerify();
            }
            return verifyStatus;
        }
        if (verifyInfo.getVerifyEmail() == null || verifyInfo.getVerifyEmail().equals("")) {
            return !parameter.isLastVerify();
        }
        if (verifyInfo.getEmailValidateCode() == null || verifyInfo.getEmailValidateCode().equals("")) {
            return !parameter.isLastVerify() || parameter.getAccountName().equals(parameter.getSession().getAttribute(EMAIL_VERIFIED_ACCOUNT_KEY));
        }
        if (verificationParameter.getVerifyEmailValidateCode() == null) {
            return !parameter.isLastVerify();
        }
        long time = DateUtils.getLastorMinutesTime(verifyInfo.getEmailValidateCodeTime(), getEmailValidateCodeEffectiveTime() * 60).getTime();
        if (new Date().before(new Date(time))) {
            if (verificationParameter.getVerifyEmail().equals(verifyInfo.getVerifyEmail())) {
                // The submitted value is the activeKey from the email link. It matches only if it
                // is the hash of the stored account name, "$", and the stored code.
                boolean matched = Md5.validPasswd(verifyInfo.getAccountName() + "$" + verifyInfo.getEmailValidateCode(),
                        verificationParameter.getVerifyEmailValidateCode());
                if (matched) {
                    // Same single-use clearing and session marking as the mobile flow, with the
                    // state moving to email success.
                    verifyInfo.setEmailValidateCode(null);
                    updateVerifyInfo(verifyInfo);
                    parameter.getSession().setAttribute(EMAIL_VERIFIED_ACCOUNT_KEY, parameter.getAccountName());
                    Customer customer = new Customer();
                    customer.setName(parameter.getAccountName());
                    updateVerifyState(customer, null, parameter.getVerifyEmail(), parameter.getCustomerChooseWay(),
                            ResetPassword.EmailRestVerification.class, getResetPasswordDelegate().getEmailSuccessVerifyState());
                }

                return matched;
            }
            return verifyStatus;
        }
        throw new SystemException("验证码超时");
    }

    @Override
    public void deleteVerifyInfo(String accountName) {
        // Removes the account's reset row, which holds both the mobile and the email data along
        // with the states.
        customerVerifyInfoMapper.deleteVerifyInfo(accountName, VerifySceneType.RESET_SAFE_MOBILE);
    }

    /**
     * Overwrites the mobile and the whole state string on an existing row, leaving its chosen way
     * untouched. A new row also records the way.
     */
    public void updateVerifyInfo(String accountName, String mobile, String state, String wayIndex) {
        CustomerVerifyInfo verifyInfo = customerVerifyInfoMapper.selectVerifyInfoByType(accountName, VerifySceneType.RESET_SAFE_MOBILE);
        if (verifyInfo != null) {
            verifyInfo.setVerifyMobile(mobile);
            verifyInfo.setVerifyState(state);
            updateVerifyInfo(verifyInfo);
        } else {
            GUID guid = new GUID();
            CustomerVerifyInfo customerResetSafeInfo = new CustomerVerifyInfo();
            customerResetSafeInfo.setId(guid.toRawString());
            customerResetSafeInfo.setAccountName(accountName);
            customerResetSafeInfo.setVerifyMobile(mobile);
            customerResetSafeInfo.setVerifyState(state);
            customerResetSafeInfo.setSceneType(VerifySceneType.RESET_SAFE_MOBILE);
            customerResetSafeInfo.setCustomerChooseWay(wayIndex);
            insertVerifyInfo(customerResetSafeInfo);
        }
    }

    @Override
    public CustomerVerifyInfo selectVerifyInfo(String accountName) {
        return customerVerifyInfoMapper.selectVerifyInfoByType(accountName, VerifySceneType.RESET_SAFE_MOBILE);
    }

    @Override
    public void insertVerifyInfo(CustomerVerifyInfo customerResetSafeInfo) {
        customerVerifyInfoMapper.insertVerifyInfo(customerResetSafeInfo);
    }

    @Override
    public void updateVerifyInfo(CustomerVerifyInfo customerResetSafeInfo) {
        customerVerifyInfoMapper.updateVerifyInfo(customerResetSafeInfo);
    }

    @Override
    public void updateVerifyState(Customer customer, String mobile, String email, String wayIndex, Class<?> factoryClass, String state) throws Exception {
        String stateAll = "";
        // wayIndex must parse as an int within the rows returned by the delegate; anything else
        // throws.
        String[][] wayOfReset = getWayOfReset(customer);
        String[] ways = wayOfReset[Integer.parseInt(wayIndex)];
        int typeIndex = -1;
        for (int j = 0; j < ways.length; j++) {
            VerificationFactory verificationFactory = VerificationProvider.getInstance().getVerificationFactory(ways[j]);
            if (factoryClass.isInstance(verificationFactory)) {
                typeIndex = j;
            }
        }
        CustomerVerifyInfo customerVerifyInfo = selectVerifyInfo(customer.getName());
        if (customerVerifyInfo == null) {
            // With no row, builds a fresh string. For example, ways {mobile, question}, typeIndex
            // 0 and state "0" give "0,-1".
            StringBuffer stateBuff = new StringBuffer();
            for (int j = 0; j < ways.length; j++) {
                if (j == typeIndex) {
                    stateBuff.append(state);
                } else {
                    stateBuff.append(-1);
                }
                if (j < ways.length - 1) {
                    stateBuff.append(",");
                }
            }
            stateAll = stateBuff.toString();
            GUID guid = new GUID();
            CustomerVerifyInfo verifyInfo = new CustomerVerifyInfo();
            verifyInfo.setAccountName(customer.getName());
            verifyInfo.setId(guid.toRawString());
            verifyInfo.setVerifyMobile(mobile);
            verifyInfo.setVerifyEmail(email);
            verifyInfo.setSceneType(VerifySceneType.RESET_SAFE_MOBILE);
            verifyInfo.setVerifyState(stateAll);
            verifyInfo.setCustomerChooseWay(wayIndex);
            insertVerifyInfo(verifyInfo);
        } else {
            String verifyState = customerVerifyInfo.getVerifyState();
            StringBuffer stateBuff = new StringBuffer();
            // Rebuilds from scratch when the stored string is blank or has a different number of
            // slots than the chosen way, as after switching to a way with more or fewer types.
            // Earlier slot values are lost.
            if (verifyState == null || verifyState.equals("") || verifyState.split(",").length != ways.length) {
                for (int j = 0; j < ways.length; j++) {
                    if (j == typeIndex) {
                        stateBuff.append(state);
                    } else {
                        stateBuff.append(-1);
                    }
                    if (j < ways.length - 1) {
                        stateBuff.append(",");
                    }
                }
            } else {
                String[] states = verifyState.split(",");
                // A typeIndex of -1 leaves every stored slot as it was, so the string is only
                // written back unchanged.
                if (typeIndex >= 0) {
                    states[typeIndex] = state;
                }
                for (int j = 0; j < states.length; j++) {
                    stateBuff.append(states[j]);
                    if (j < ways.length - 1) {
                        stateBuff.append(",");
                    }
                }
            }
            // Email and mobile are filled only when blank, so an address already stored is never
            // replaced here.
            if (customerVerifyInfo.getVerifyEmail() == null || customerVerifyInfo.getVerifyEmail().equals("")) {
                customerVerifyInfo.setVerifyEmail(email);
            }
            if (customerVerifyInfo.getVerifyMobile() == null || customerVerifyInfo.getVerifyMobile().equals("")) {
                customerVerifyInfo.setVerifyMobile(mobile);
            }
            // The chosen way is always overwritten with the latest wayIndex.
            customerVerifyInfo.setCustomerChooseWay(wayIndex);
            stateAll = stateBuff.toString();
            customerVerifyInfo.setVerifyState(stateAll);
            updateVerifyInfo(customerVerifyInfo);
        }
    }

    @Override
    public String getStateByWayDb(Customer customer, String wayIndex, Class<?> factoryClass) throws Exception {
        String[][] wayOfReset = getWayOfReset(customer);
        String[] ways = wayOfReset[Integer.parseInt(wayIndex)];
        int typeIndex = -1;
        for (int j = 0; j < ways.length; j++) {
            VerificationFactory verificationFactory = VerificationProvider.getInstance().getVerificationFactory(ways[j]);
            if (factoryClass.isInstance(verificationFactory)) {
                typeIndex = j;
            }
        }
        CustomerVerifyInfo selectVerifyInfo = selectVerifyInfo(customer.getName());
        String verifyState = selectVerifyInfo.getVerifyState();
        String[] split = verifyState.split(",");
        return split[typeIndex];
    }
}
