/*
 * Runs the verification needed before a customer may change their safe mobile. It offers
 * combinations of verification ways, checks security-question answers, sends mobile and email
 * codes and checks the codes that come back. Every step reads or writes one verify-info row per
 * account, kept under the MODIFY_SAFE_MOBILE scene. Sending a code stores it on that row and
 * resets that way's slot in a comma-separated verify state to the initial state. A successful
 * check clears the stored code and writes a success state into the slot. The chosen combination
 * index (chooseWay/customerChoose) selects a row of the way table, so the same index must be used
 * for sending, verifying and reading state.
 */
package com.ls.artemis.customer.account1.service.impl;

import com.longshine.indigo.component.util.GUID;
import com.ls.artemis.customer.account1.dao.CustomerDao;
import com.ls.artemis.customer.account1.dao.CustomerSecurityQuesDao;
import com.ls.artemis.customer.account1.dao.CustomerVerifyInfoDao;
import com.ls.artemis.customer.account1.delegate.IModifySafeMobileDelegate;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.object.CustomerVerifyInfo;
import com.ls.artemis.customer.account1.object.SafeVerificationParameter;
import com.ls.artemis.customer.account1.object.VerificationParmeter;
import com.ls.artemis.customer.account1.service.IModifySafeMobileService;
import com.ls.artemis.customer.account1.service.VerificationFactory;
import com.ls.artemis.customer.account1.service.VerificationProvider;
import com.ls.artemis.customer.account1.web.ModifySafeMobile;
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

/**
 * Registered as the bean modifySafeMobileService; the DAO fields are injected by Spring, while the
 * delegate is looked up again on every call.
 */
@Service(value = "modifySafeMobileService")
public class ModifySafeMobileServiceImpl
  implements IModifySafeMobileService
{

  @Autowired
  private CustomerSecurityQuesDao customerSecurityQuesMapper;

  @Autowired
  private SecurityQuesDao securityQuesMapper;

  @Autowired
  private CustomerVerifyInfoDao customerVerifyInfoMapper;

  @Autowired
  private CustomerDao customerMapper;

  /**
   * Reassigned by every getMobileDelegate call and read only through that method, so it holds just
   * the result of the last lookup.
   */
  private IModifySafeMobileDelegate modifySafeMobileDelegate;

  /**
   * Asks the application context for an IModifySafeMobileDelegate on each call. An exception or a
   * null result falls back to a new anonymous default, so callers never receive null.
   */
  protected IModifySafeMobileDelegate getMobileDelegate()
  {
    try {
      this.modifySafeMobileDelegate = ApplicationContextUtils.findInterfaceService(IModifySafeMobileDelegate.class);
    } catch (Exception e) {
      this.modifySafeMobileDelegate = null;
    }
    if (this.modifySafeMobileDelegate == null) {
      this.modifySafeMobileDelegate = new IModifySafeMobileDelegate()
      {
        public String[][] getWayOfModify(AccountObject customer)
        {
          // Six combinations, indexed 0 to 5: mobile; email; question+mobile; question+email;
          // mobile+email; all three. Callers parse customerChoose as an index into this array, so
          // "4" selects {mobile, email} and gives a two-slot state, while an index outside 0–5
          // throws ArrayIndexOutOfBoundsException.
          String[][] ways = { { WayOfModifySafe.SEC_MOBILE_KEY }, { WayOfModifySafe.SEC_EMAIL_KEY }, { WayOfModifySafe.SEC_QUESTION_KEY, WayOfModifySafe.SEC_MOBILE_KEY }, { WayOfModifySafe.SEC_QUESTION_KEY, WayOfModifySafe.SEC_EMAIL_KEY }, { WayOfModifySafe.SEC_MOBILE_KEY, WayOfModifySafe.SEC_EMAIL_KEY }, { WayOfModifySafe.SEC_QUESTION_KEY, WayOfModifySafe.SEC_MOBILE_KEY, WayOfModifySafe.SEC_EMAIL_KEY } };
          return ways;
        }

        public EmailContent getEmailContent()
        {
          // The template location comes from the config key modify.safeM.email.code.path and is
          // read through TxtReaderUtil on every call.
          return TxtReaderUtil.readEmailFile(TxtReaderUtil.readEmailPath(SystemConfigUtils.getStringProperty("modify.safeM.email.code.path")));
        }

        public MobileContent getMobileContent()
        {
          return TxtReaderUtil.readMobileFile(TxtReaderUtil.readMobilePath(SystemConfigUtils.getStringProperty("modify.safeM.mobile.code.path")));
        }

        public void addVerificationFactory(String key, VerificationFactory verificationFactory)
        {
          // Registers into the VerificationProvider singleton, the same registry that
          // verifySafeInfo, updateVerifyState and getStateByWayDb use to look up factories.
          VerificationProvider.getInstance().addVerifyFactory(key, verificationFactory);
        }

        public String getInitVerifyState()
        {
          // State codes: "0" marks a slot whose code has been sent. "1", "2" and "3" mark success
          // by question, email and mobile. updateVerifyState writes "-1" into slots it has not
          // set.
          return "0";
        }

        public String getQuestionSuccessVerifyState()
        {
          return "1";
        }

        public String getEmailSuccessVerifyState()
        {
          return "2";
        }

        public String getMobileSuccessVerifyState()
        {
          return "3";
        }
      };
    }
    return this.modifySafeMobileDelegate;
  }

  public String[][] getWayOfModify(Customer customer)
  {
    // The customer is passed straight through; the default delegate ignores it and returns the
    // same table for everyone.
    return getMobileDelegate().getWayOfModify(customer);
  }

  public SecurityQues[] getCustomerSecurityQues(String custId)
  {
    CustomerSecurityQues[] cques = this.customerSecurityQuesMapper.selectByCustId(custId);
    // A customer with no bound questions gets null rather than an empty array, so callers must
    // check for null.
    if (cques.length == 0) {
      return null;
    }
    ArrayList<String> quesIds = new ArrayList<String>();
    for (int i = 0; i < cques.length; i++) {
      quesIds.add(cques[i].getQuesId());
    }
    // The ids follow the order of the customer's bound rows; the order of the returned questions
    // is whatever selectByIds gives.
    return this.securityQuesMapper.selectByIds(quesIds.toArray(new String[0]));
  }

  public boolean existSafeQuestion(String custId)
  {
    // Runs the same query as getCustomerSecurityQues and is true when at least one question is
    // bound.
    if (this.customerSecurityQuesMapper.selectByCustId(custId).length == 0) {
      return false;
    }
    return true;
  }

  protected void log(String msg) {
    // Writes to standard output, not to a logging framework.
    System.out.println("[" + getClass().getSimpleName() + "] " + msg);
  }

  public boolean verifySafeInfo(String[] verifyWays, VerificationParmeter verificationParam)
    throws Exception
  {
    // A null or empty list is rejected with a SystemException whose message asks the user to
    // choose at least one way.
    if ((verifyWays == null) || (verifyWays.length == 0)) {
      throw new SystemException("请至少选择一种验证方式进行验证");
    }
    for (int i = 0; i < verifyWays.length; i++) {
      VerificationFactory verificationFactory = VerificationProvider.getInstance().getVerificationFactory(verifyWays[i]);
      boolean verifyStatus = verificationFactory.verify(verificationParam);
      log(verificationFactory.getClass().getSimpleName() + " 验证状态:" + verifyStatus);
      // Every listed way must pass. The loop stops at the first failure, so later factories are
      // not run and any side effects they would have, such as consuming a code, do not happen.
      if (!verifyStatus) return false;

    }

    return true;
  }

  public boolean verifySafeQuestionAnswer(String custId, CustomerSecurityQues[] answers)
  {
    // A customer with no bound questions passes automatically.
    if (!existSafeQuestion(custId)) {
      return true;
    }
    CustomerSecurityQues[] cques = this.customerSecurityQuesMapper.selectByCustId(custId);
    // Answers are keyed by question id; if an id appears twice, the last answer wins.
    HashMap<String, String> answersMap = new HashMap<String, String>();
    for (int i = 0; i < answers.length; i++) {
      answersMap.put(answers[i].getQuesId(), answers[i].getQuesAnSw());
    }
    for (int i = 0; i < cques.length; i++) {
      String myAnswer = answersMap.get(cques[i].getQuesId());
      try {
        // Each bound question needs a submitted plain answer that Md5.validPasswd accepts against
        // the trimmed stored hash. Answers for questions that are not bound are ignored.
        if ((myAnswer == null) || (!Md5.validPasswd(myAnswer, cques[i].getQuesAnSw().trim())))
        {
          return false;
        }
      }
      catch (NoSuchAlgorithmException e)
      {
        e.printStackTrace();
      } catch (UnsupportedEncodingException e) {
        e.printStackTrace();
      }
    }

    return true;
  }

  public int getMobileValidateCodeGenerateTimeInterval()
  {
    // These config values are parsed with Integer.parseInt, so a missing or non-numeric setting
    // throws NumberFormatException.
    return Integer.parseInt(SystemConfigUtils.getStringProperty("mobile.validateCode.interval"));
  }

  public int getEmailValidateCodeGenerateTimeInterval()
  {
    return Integer.parseInt(SystemConfigUtils.getStringProperty("email.validateCode.interval"));
  }

  public int getMobileValidateCodeEffectiveTime()
  {
    // Used as minutes: it fills the SMS invalid-minutes field and is passed unscaled to the expiry
    // check in verifyMobileValidateCode.
    return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.mobile.vercode.valid.period"));
  }

  public int getEmailValidateCodeEffectiveTime()
  {
    // Used as hours: it fills the email invalid-hours field, and verifyEmailValidateCode
    // multiplies it by 60.
    return Integer.parseInt(SystemConfigUtils.getStringProperty("activate.emaillink.valid.period"));
  }

  public void sendSMS(String mobile, String validateCode)
    throws Exception
  {
    final MobileContent content = getMobileDelegate().getMobileContent();
    content.setTargetMobile(mobile);
    content.setValidateCode(validateCode);
    content.setInvalidMinutes(String.valueOf(getMobileValidateCodeEffectiveTime()));
    // The SMS body parameters are the code first and the validity minutes second.
    content.setBodyParameters(new Object[] { validateCode, content.getInvalidMinutes() });

    // Delivery runs on the SMS pool and failures are only printed, so sendSMS returns normally and
    // logs success even when sending later fails.
    SMSThreadPoolExecutor.execute(new Runnable()
    {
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

  public void sendMobile(Customer customer, String mobile, String validateCode, String chooseWay)
    throws Exception
  {
    // One row per account and scene is reused: a resend overwrites the mobile, code and timestamp
    // in place. chooseWay is set here only on insert, but updateVerifyState below overwrites it in
    // both cases.
    CustomerVerifyInfo info = this.customerVerifyInfoMapper.selectVerifyInfoByType(customer.getName(), VerifySceneType.MODIFY_SAFE_MOBILE);
    if (info != null) {
      info.setVerifyMobile(mobile);
      info.setMobileValidateCode(validateCode);
      info.setMobileValidateCodeTime(new Date());
      updateVerifyInfo(info);
    } else {
      String id = new GUID().toRawString();
      CustomerVerifyInfo verifyInfo = new CustomerVerifyInfo();
      verifyInfo.setId(id);
      verifyInfo.setAccountName(customer.getName());
      verifyInfo.setMobileValidateCode(validateCode);
      verifyInfo.setSceneType(VerifySceneType.MODIFY_SAFE_MOBILE);
      verifyInfo.setVerifyMobile(mobile);
      verifyInfo.setMobileValidateCodeTime(new Date());
      verifyInfo.setCustomerChooseWay(chooseWay);
      insertVerifyInfo(verifyInfo);
    }
    // Resets the mobile slot to the initial state, so an earlier mobile success must be repeated
    // after a resend. Email is null here, so an email already on the row is kept.
    updateVerifyState(customer, mobile, null, chooseWay, ModifySafeMobile.MobileVerification.class, getMobileDelegate().getInitVerifyState());

    // The code is stored before the SMS is queued, so it can be checked even if delivery fails.
    sendSMS(mobile, validateCode);
  }

  public void sendEmail(Customer customer, String email, String validateCode, String chooseWay)
    throws Exception
  {
    // The link carries MD5 of "name$code" rather than the raw code. verifyEmailValidateCode checks
    // the submitted value against name$storedCode with Md5.validPasswd, so the submitted value is
    // this key.
    String keyword = customer.getName() + "$" + validateCode;
    String activeKey = Md5.getEncryptedPwd(keyword);
    CustomerVerifyInfo info = this.customerVerifyInfoMapper.selectVerifyInfoByType(customer.getName(), VerifySceneType.MODIFY_SAFE_MOBILE);
    if (info != null) {
      info.setVerifyEmail(email);
      info.setEmailValidateCode(validateCode);
      info.setEmailValidateCodeTime(new Date());
      updateVerifyInfo(info);
    } else {
      String id = new GUID().toRawString();
      info = new CustomerVerifyInfo();
      info.setId(id);
      info.setAccountName(customer.getName());
      info.setEmailValidateCode(validateCode);
      info.setSceneType(VerifySceneType.MODIFY_SAFE_MOBILE);
      info.setVerifyEmail(email);
      info.setEmailValidateCodeTime(new Date());
      info.setCustomerChooseWay(chooseWay);
      insertVerifyInfo(info);
    }
    // As with mobile, this resets the email slot to the initial state and leaves a mobile already
    // on the row unchanged.
    updateVerifyState(customer, null, email, chooseWay, ModifySafeMobile.EmailVerification.class, getMobileDelegate().getInitVerifyState());

    EmailContent emailContent = getMobileDelegate().getEmailContent();
    emailContent.setTargetEmailAccount(email);
    emailContent.setInvalidHours(String.valueOf(getEmailValidateCodeEffectiveTime()));
    // Puts the validity hours into placeholder {0} of the template body.
    emailContent.setBody(MessageFormat.format(emailContent.getBody(), new Object[] { emailContent.getInvalidHours() }));
    // verifyId is the row id, either the existing row's or the newly inserted one. Only the
    // account name is URL-encoded; the other values are appended as they are.
    emailContent.setUrl(emailContent.getUrl() + "?activeKey=" + activeKey + "&verifyId=" + info.getId() + "&accountName=" + URLEncoder.encode(customer.getName(), "UTF-8") + "&sceneType=" + VerifySceneType.MODIFY_SAFE_MOBILE);
    // The recipient is replaced with the customer's secure email, so the email argument only ends
    // up on the verify row.
    emailContent.setTargetEmailAccount(customer.getSecEmail());
    SmtpClient.send(emailContent);
  }

  public boolean verifyEmailValidateCode(VerificationParmeter verificationParam)
    throws Exception
  {
    boolean result = false;
    CustomerVerifyInfo info = this.customerVerifyInfoMapper.selectVerifyInfoByType(verificationParam.getAccountName(), VerifySceneType.MODIFY_SAFE_MOBILE);

    // Any parameter that is not a SafeVerificationParameter fails here with ClassCastException.
    SafeVerificationParameter safeVerificationParam = (SafeVerificationParameter)verificationParam;

    // With no row, a non-empty submitted code fails; otherwise the check passes unless this is the
    // last verification step.
    if (info == null) {
      if ((verificationParam.getVerifyEmailValidateCode() != null) && (!verificationParam.getVerifyEmailValidateCode().equals("")))
      {
        return false;
      }
      return !safeVerificationParam.isLastVerify();
    }

    // No email on record: pass only when this is not the last step.
    if ((info.getVerifyEmail() == null) || (info.getVerifyEmail().equals("")))
    {
      if (!safeVerificationParam.isLastVerify())
        return true;
      return false;
    }
    // An empty stored code is what a successful check leaves behind, so later checks in the same
    // flow keep passing.
    if ((info.getEmailValidateCode() == null) || (info.getEmailValidateCode().equals("")))
    {
      return true;
    }
    // No code submitted is treated like a missing row: the check is deferred unless this is the
    // last step.
    if (verificationParam.getVerifyEmailValidateCode() == null) {
      return !safeVerificationParam.isLastVerify();
    }

    // Hours are converted to minutes after the send time; a setting of 24 gives an expiry 1440
    // minutes after the code was stored.
    Date invalidTime = DateUtils.getLastorMinutesTime(info.getEmailValidateCodeTime(), getEmailValidateCodeEffectiveTime() * 60);
    Date now = new Date();
    if (now.before(invalidTime)) {
      if (verificationParam.getVerifyEmail().equals(info.getVerifyEmail()))
      {
        // Compares the submitted link key with the hash of the account name plus "$" plus the
        // stored code.
        result = Md5.validPasswd(info.getAccountName() + "$" + info.getEmailValidateCode(), verificationParam.getVerifyEmailValidateCode());

        if (result) {
          // Clearing the code makes it single-use. The success state is then written into the
          // email slot, and a Customer carrying only the name is enough because updateVerifyState
          // reads nothing else from it.
          info.setEmailValidateCode(null);
          updateVerifyInfo(info);
          Customer customer = new Customer();
          customer.setName(safeVerificationParam.getAccountName());
          updateVerifyState(customer, null, safeVerificationParam.getVerifyEmail(), safeVerificationParam.getCustomerChooseWay(), ModifySafeMobile.EmailVerification.class, getMobileDelegate().getEmailSuccessVerifyState());
        }
        return result;
      }

      // A different address fails without touching the row.
      return false;
    }
    // An expired code throws a SystemException saying the code has timed out, instead of returning
    // false.
    throw new SystemException("验证码超时");
  }

  public boolean verifyMobileValidateCode(VerificationParmeter verificationParam)
    throws Exception
  {
    boolean result = false;
    CustomerVerifyInfo info = this.customerVerifyInfoMapper.selectVerifyInfoByType(verificationParam.getAccountName(), VerifySceneType.MODIFY_SAFE_MOBILE);

    SafeVerificationParameter safeVerificationParam = (SafeVerificationParameter)verificationParam;

    // Mirrors the email check step for step, but uses the mobile fields and the mobile success
    // state.
    if (info == null) {
      if ((verificationParam.getVerifyMobileValidateCode() != null) && (!verificationParam.getVerifyMobileValidateCode().equals("")))
      {
        return false;
      }
      return !safeVerificationParam.isLastVerify();
    }

    if ((info.getVerifyMobile() == null) || (info.getVerifyMobile().equals("")))
    {
      if (!safeVerificationParam.isLastVerify())
        return true;
      return false;
    }
    if ((info.getMobileValidateCode() == null) || (info.getMobileValidateCode().equals("")))
    {
      return true;
    }
    if (verificationParam.getVerifyMobileValidateCode() == null) {
      return !safeVerificationParam.isLastVerify();
    }

    // Unlike the email check, the configured value is used as minutes without scaling.
    Date invalidTime = DateUtils.getLastorMinutesTime(info.getMobileValidateCodeTime(), getMobileValidateCodeEffectiveTime());
    Date now = new Date();
    if (now.before(invalidTime)) {
      if (verificationParam.getVerifyMobile().equals(info.getVerifyMobile()))
      {
        // A plain comparison that ignores case; mobile codes are stored and compared without
        // hashing.
        result = verificationParam.getVerifyMobileValidateCode().equalsIgnoreCase(info.getMobileValidateCode());

        if (result) {
          // The code is consumed and the mobile slot is set to the mobile success state.
          info.setMobileValidateCode(null);
          updateVerifyInfo(info);
          Customer customer = new Customer();
          customer.setName(safeVerificationParam.getAccountName());
          updateVerifyState(customer, safeVerificationParam.getVerifyMobile(), null, safeVerificationParam.getCustomerChooseWay(), ModifySafeMobile.MobileVerification.class, getMobileDelegate().getMobileSuccessVerifyState());
        }
        return result;
      }

      return false;
    }
    throw new SystemException("验证码超时");
  }

  /**
   * True when at least one customer already has this safe mobile.
   */
  public boolean checkSafeMobileBinding(String safeMobile)
  {
    int count = this.customerMapper.selectCountBySafeMobile(safeMobile);
    if (count > 0) {
      return true;
    }
    return false;
  }

  public void deleteVerifyInfo(String accountName)
  {
    this.customerVerifyInfoMapper.deleteVerifyInfo(accountName, VerifySceneType.MODIFY_SAFE_MOBILE);
  }

  /**
   * Overwrites the mobile and the whole state string, not a single slot; customerChoose is stored
   * only when a new row is inserted.
   */
  public void updateVerifyInfo(String accountName, String mobile, String verifyState, String customerChoose)
  {
    CustomerVerifyInfo info = this.customerVerifyInfoMapper.selectVerifyInfoByType(accountName, VerifySceneType.MODIFY_SAFE_MOBILE);
    if (info != null) {
      info.setVerifyMobile(mobile);
      info.setVerifyState(verifyState);
      updateVerifyInfo(info);
    } else {
      GUID guid = new GUID();
      CustomerVerifyInfo verifyInfo = new CustomerVerifyInfo();
      verifyInfo.setId(guid.toRawString());
      verifyInfo.setAccountName(accountName);
      verifyInfo.setVerifyMobile(mobile);
      verifyInfo.setVerifyState(verifyState);
      verifyInfo.setSceneType(VerifySceneType.MODIFY_SAFE_MOBILE);
      verifyInfo.setCustomerChooseWay(customerChoose);
      insertVerifyInfo(verifyInfo);
    }
  }

  public CustomerVerifyInfo selectVerifyInfo(String accountName)
  {
    return this.customerVerifyInfoMapper.selectVerifyInfoByType(accountName, VerifySceneType.MODIFY_SAFE_MOBILE);
  }

  public void insertVerifyInfo(CustomerVerifyInfo customerVerifyInfo)
  {
    this.customerVerifyInfoMapper.insertVerifyInfo(customerVerifyInfo);
  }

  public void updateVerifyInfo(CustomerVerifyInfo customerVerifyInfo)
  {
    this.customerVerifyInfoMapper.updateVerifyInfo(customerVerifyInfo);
  }

  public void updateVerifyState(Customer customer, String mobile, String email, String customerChoose, Class<?> factoryClass, String verifyState)
    throws Exception
  {
    // The verify state is stored as a comma-separated list, one entry per way of the chosen combination
    String[] modifyWays = getWayOfModify(customer)[Integer.parseInt(customerChoose)];
    // The position is found by scanning the chosen combination for the factory that is an instance
    // of factoryClass; the last match wins, and it stays -1 if none matches.
    int position = -1;
    for (int k = 0; k < modifyWays.length; k++) {
      if (factoryClass.isInstance(VerificationProvider.getInstance().getVerificationFactory(modifyWays[k]))) {
        position = k;
      }
    }
    CustomerVerifyInfo info = selectVerifyInfo(customer.getName());
    if (info == null) {
      // For a new row every slot is -1 except the position. Choice "2" {question, mobile} with
      // MobileVerification and state "0" gives "-1,0".
      StringBuffer buf = new StringBuffer();
      for (int k = 0; k < modifyWays.length; k++) {
        if (k == position) {
          buf.append(verifyState);
        } else {
          buf.append(-1);
        }
        if (k < modifyWays.length - 1) {
          buf.append(",");
        }
      }
      GUID guid = new GUID();
      CustomerVerifyInfo verifyInfo = new CustomerVerifyInfo();
      verifyInfo.setAccountName(customer.getName());
      verifyInfo.setId(guid.toRawString());
      verifyInfo.setVerifyMobile(mobile);
      verifyInfo.setVerifyEmail(email);
      verifyInfo.setSceneType(VerifySceneType.MODIFY_SAFE_MOBILE);
      verifyInfo.setVerifyState(buf.toString());
      verifyInfo.setCustomerChooseWay(customerChoose);
      insertVerifyInfo(verifyInfo);
    } else {
      String oldVerifyState = info.getVerifyState();
      StringBuffer buf = new StringBuffer();
      // The state is rebuilt when it is empty or its slot count differs from the current
      // combination. Old state "3" from choice 0, followed by an email send under choice 4,
      // becomes "-1,0" and discards earlier results.
      if ((oldVerifyState == null) || (oldVerifyState.equals("")) || (oldVerifyState.split(",").length != modifyWays.length))
      {
        for (int k = 0; k < modifyWays.length; k++) {
          if (k == position) {
            buf.append(verifyState);
          } else {
            buf.append(-1);
          }
          if (k < modifyWays.length - 1) {
            buf.append(",");
          }
        }
      }
      else {
        // When the lengths match, only the slot at position changes: "3,-1" with email success "2"
        // becomes "3,2". With position -1 the old state is kept unchanged.
        String[] status = oldVerifyState.split(",");
        if (position >= 0) {
          status[position] = verifyState;
        }
        for (int m = 0; m < status.length; m++) {
          buf.append(status[m]);
          if (m < modifyWays.length - 1) {
            buf.append(",");
          }
        }
      }
      // Existing recipients are kept; the row is filled in only where it is blank.
      if ((info.getVerifyEmail() == null) || (info.getVerifyEmail().equals("")))
      {
        info.setVerifyEmail(email);
      }
      if ((info.getVerifyMobile() == null) || (info.getVerifyMobile().equals("")))
      {
        info.setVerifyMobile(mobile);
      }
      // The chosen combination is overwritten on every call.
      info.setCustomerChooseWay(customerChoose);
      info.setVerifyState(buf.toString());
      updateVerifyInfo(info);
    }
  }

  /**
   * Reads back the slot that updateVerifyState wrote, using the same position lookup. It needs a
   * stored row with a state string and a matching factory in the combination, otherwise the lookup
   * throws.
   */
  public String getStateByWayDb(Customer customer, String customerChoose, Class<?> factoryClass)
    throws Exception
  {
    String[] modifyWays = getWayOfModify(customer)[Integer.parseInt(customerChoose)];
    int position = -1;
    for (int k = 0; k < modifyWays.length; k++) {
      if (factoryClass.isInstance(VerificationProvider.getInstance().getVerificationFactory(modifyWays[k]))) {
        position = k;
      }
    }
    return selectVerifyInfo(customer.getName()).getVerifyState().split(",")[position];
  }

  /**
   * Keys used both in the way table and to look factories up in VerificationProvider.
   */
  public class WayOfModifySafe
  {
    public static final String SEC_MOBILE_KEY = "way.sec.mobile";
    public static final String SEC_EMAIL_KEY = "way.sec.email";
    public static final String SEC_QUESTION_KEY = "way.sec.question";

    public WayOfModifySafe()
    {
    }
  }
}
