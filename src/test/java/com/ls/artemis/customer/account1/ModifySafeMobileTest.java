/*
 * Exercises changing the safe mobile under /rest/customer/safe/. A signed-in customer picks a way
 * to prove itself and proves it with an SMS code, a mailed key or both. It then proves a new
 * mobile with a fresh SMS code, and CustomerDao reads the stored customer back. The chosen way,
 * the proofs and the send time live in the shared test session, so verifySafeInfo must come before
 * codes are sent and checked. Each test starts from a newly registered customer. The failing cases
 * show that a wrong or aged proof leaves the old safe mobile in place.
 */
package com.ls.artemis.customer.account1;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ls.artemis.customer.WebTestBase;
import com.ls.artemis.customer.account1.dao.CustomerDao;
import com.ls.artemis.customer.account1.dao.CustomerVerifyInfoDao;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.utils.Md5;
import com.ls.artemis.customer.utils.VerifySceneType;

import java.util.Date;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class ModifySafeMobileTest extends WebTestBase {

	private static final String S = "/rest/customer/safe/";

	@Autowired
	private CustomerDao customerDao;

	@Autowired
	private CustomerVerifyInfoDao verifyInfoDao;

	/**
	 * Sends the chosen way and whichever codes a step has; callers pass null for the codes they do
	 * not give in that call.
	 */
	private JsonNode verify(String way, String mobileCode, String emailCode) throws Exception {
		return call(S + "verifySafeInfo", "{\"wayOfModify\":" + q(way) + ",\"mobileValidate\":" + q(mobileCode)
				+ ",\"emailValidate\":" + q(emailCode) + "}");
	}

	@Test
	public void provesTheOldMobileAndTheMailThenTheNewMobile() throws Exception {
		String name = unique("sm");
		String email = name + "@example.com";
		String old = uniqueMobile();
		String fresh = uniqueMobile();
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"password\":\"abc123\",\"secMobile\":" + q(old) + ",\"secEmail\":" + q(email) + "},\"encrypt\":false}"));
		// Asked before login, getWayOfModify answers 1111; after login it lists six ways.
		assertEquals("1111", code(S + "getWayOfModify", "{}"));
		login(name, "abc123");
		assertEquals(6, call(S + "getWayOfModify", "{}").get("wayOfModify").size());
		assertEquals("1000", code(S + "getSafeQuestions", "{}"));
		// With no way given, the answer's code field carries a message instead of a number.
		assertEquals("请选择安全验证方式", verify(null, null, null).get("code").asText());

		// The test proves way 4 with both the old mobile's SMS code and the mailed key, each given
		// in its own verifySafeInfo call after it is sent.
		assertEquals("1000", verify("4", null, null).get("code").asText());
		assertEquals("1000", code(S + "sendMobileValidateCode", "{\"mobile\":" + q(old) + "}"));
		// The six-digit code is cut out of the text of the last SMS to the old mobile.
		assertEquals("1000", verify("4", find("验证码为(\\d{6})", lastSmsTo(old)), null).get("code").asText());
		assertEquals("1000", code(S + "sendEmailValidateCode", "{\"email\":" + q(email) + "}"));
		assertEquals("1000", verify("4", null, find("activeKey=([0-9A-F]+)", lastMailTo(email))).get("code").asText());

		// A three-character mobile is refused with a format message instead of 1000.
		assertEquals("手机格式不正确", code(S + "sendMobileValidateCode", "{\"mobile\":\"123\"}"));
		assertEquals("1000", code(S + "sendMobileValidateCode", "{\"mobile\":" + q(fresh) + "}"));
		String sms = find("验证码为(\\d{6})", lastSmsTo(fresh));
		assertEquals("1000", code(S + "verifyNewSafeInfo", "{\"mobile\":" + q(fresh) + ",\"validateCode\":" + q(sms) + "}"));
		Customer probe = new Customer();
		probe.setName(name);
		// Reading the customer back by name shows the new mobile was stored, not just answered
		// with 1000.
		assertEquals(fresh, customerDao.selectByAccount(probe).getSecMobile());
	}

	@Test
	public void theMailProvesAfterACorrectedAddressAndAnotherWay() throws Exception {
		String name = unique("sm");
		String email = name + "@example.com";
		String fresh = uniqueMobile();
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"password\":\"abc123\",\"secMobile\":" + q(uniqueMobile()) + ",\"secEmail\":" + q(email) + "},\"encrypt\":false}"));
		login(name, "abc123");
		// Chooses way 1 before any mail is sent; its answer is not checked.
		verify("1", null, null);
		// The first mail goes to a different address; only the second, to the registered e-mail,
		// must prove the customer.
		assertEquals("1000", code(S + "sendEmailValidateCode", "{\"email\":" + q(name + "@example.org") + "}"));
		assertEquals("1000", code(S + "sendEmailValidateCode", "{\"email\":" + q(email) + "}"));
		// the key of the second mail (two mails of one second may come in either order)
		String emailCode = verifyInfoDao.selectVerifyInfoByType(name, VerifySceneType.MODIFY_SAFE_MOBILE).getEmailValidateCode();
		// The key is rebuilt from the stored code as the Md5 of the name, a dollar sign and the
		// code, so the test does not depend on which mail is read last.
		assertEquals("1000", verify("3", null, Md5.getEncryptedPwd(name + "$" + emailCode)).get("code").asText());
		assertEquals("1000", code(S + "sendMobileValidateCode", "{\"mobile\":" + q(fresh) + "}"));
		assertEquals("1000", code(S + "verifyNewSafeInfo", "{\"mobile\":" + q(fresh) + ",\"validateCode\":"
				+ q(find("验证码为(\\d{6})", lastSmsTo(fresh))) + "}"));
	}

	@Test
	public void aCustomerWithoutSafeMobileProvesTheMail() throws Exception {
		String name = unique("sm");
		String email = name + "@example.com";
		String fresh = uniqueMobile();
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"password\":\"abc123\",\"secEmail\":" + q(email) + "},\"encrypt\":false}"));
		login(name, "abc123");
		// The customer was registered with only a safe e-mail, and way 1 is still accepted with
		// 1000.
		assertEquals("1000", verify("1", null, null).get("code").asText());
		assertEquals("1000", code(S + "sendEmailValidateCode", "{\"email\":" + q(email) + "}"));
		// Its answer is not asserted; the stored mobile at the end shows this proof was accepted.
		verify("1", null, find("activeKey=([0-9A-F]+)", lastMailTo(email)));
		code(S + "sendMobileValidateCode", "{\"mobile\":" + q(fresh) + "}");
		String sms = find("验证码为(\\d{6})", lastSmsTo(fresh));
		assertEquals("1000", code(S + "verifyNewSafeInfo", "{\"mobile\":" + q(fresh) + ",\"validateCode\":" + q(sms) + "}"));
		Customer probe = new Customer();
		probe.setName(name);
		assertEquals(fresh, customerDao.selectByAccount(probe).getSecMobile());
	}

	@Test
	public void aWrongOldCodeLeavesTheSafeMobile() throws Exception {
		String name = unique("sm");
		String old = uniqueMobile();
		String fresh = uniqueMobile();
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"password\":\"abc123\",\"secMobile\":" + q(old) + "},\"encrypt\":false}"));
		login(name, "abc123");
		verify("0", null, null);
		code(S + "sendMobileValidateCode", "{\"mobile\":" + q(old) + "}");
		String sms = find("验证码为(\\d{6})", lastSmsTo(old));
		// Gives a code certain to differ from the one sent: 000000, or 111111 when 000000 was the
		// code actually sent.
		verify("0", "000000".equals(sms) ? "111111" : "000000", null);
		code(S + "sendMobileValidateCode", "{\"mobile\":" + q(fresh) + "}");
		// The new mobile's own code is right, but the failed old-mobile proof makes
		// verifyNewSafeInfo refuse it.
		assertEquals("安全校验未通过", code(S + "verifyNewSafeInfo", "{\"mobile\":" + q(fresh) + ",\"validateCode\":"
				+ q(find("验证码为(\\d{6})", lastSmsTo(fresh))) + "}"));
		Customer probe = new Customer();
		probe.setName(name);
		// The stored safe mobile is still the old one after the refusal.
		assertEquals(old, customerDao.selectByAccount(probe).getSecMobile());
	}

	/** Signs in a new customer with that safe mobile, chooses the mobile way and gives the code sent to it. */
	private String codeSentTo(String old) throws Exception {
		String name = unique("sm");
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"password\":\"abc123\",\"secMobile\":" + q(old) + "},\"encrypt\":false}"));
		login(name, "abc123");
		verify("0", null, null);
		code(S + "sendMobileValidateCode", "{\"mobile\":" + q(old) + "}");
		return find("验证码为(\\d{6})", lastSmsTo(old));
	}

	/** The last code was sent eleven minutes ago, past its ten minutes. */
	private void codeExpires() {
		// Only the session's send time changes, not the code, so a later refusal can come only
		// from the code's age.
		session.setAttribute("modifyMobileValidateCodeGenerteTime", new Date(System.currentTimeMillis() - 11 * 60 * 1000));
	}

	@Test
	public void expiredCodesProveNothing() throws Exception {
		String sms = codeSentTo(uniqueMobile());
		// The old-mobile code is aged before it is given, so the proof made with it does not
		// count.
		codeExpires();
		verify("0", sms, null);
		String fresh = uniqueMobile();
		code(S + "sendMobileValidateCode", "{\"mobile\":" + q(fresh) + "}");
		assertEquals("安全校验未通过", code(S + "verifyNewSafeInfo", "{\"mobile\":" + q(fresh) + ",\"validateCode\":"
				+ q(find("验证码为(\\d{6})", lastSmsTo(fresh))) + "}"));

		// After setUpMvc the flow repeats, this time with a good old-mobile proof and the new
		// mobile's code aged after it is sent.
		setUpMvc();
		verify("0", codeSentTo(uniqueMobile()), null);
		fresh = uniqueMobile();
		code(S + "sendMobileValidateCode", "{\"mobile\":" + q(fresh) + "}");
		sms = find("验证码为(\\d{6})", lastSmsTo(fresh));
		// One session attribute times both codes, so ageing it here expires the new mobile's code
		// just before verifyNewSafeInfo.
		codeExpires();
		assertEquals("安全校验未通过", code(S + "verifyNewSafeInfo", "{\"mobile\":" + q(fresh) + ",\"validateCode\":" + q(sms) + "}"));
	}
}
