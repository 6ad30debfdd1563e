/*
 * Tests the resetPassword flow. A customer is found by name or e-mail behind an image code and
 * chooses a way to prove itself: mobile code, mailed link or security question. Only a proof held
 * in the same session allows a new password. safeCustomer builds a customer with every kind of
 * proof and stores the answer to question 1 as an Md5 hash through CustomerSecurityQuesDao. Logins
 * before and after a reset show the old password stops working.
 */
package com.ls.artemis.customer.account1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.ls.artemis.customer.WebTestBase;
import com.ls.artemis.customer.account1.dao.CustomerSecurityQuesDao;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.web.ResetPassword;
import com.ls.artemis.customer.utils.Md5;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

public class ResetPasswordTest extends WebTestBase {

	private static final String R = "/rest/customer/resetPassword/";

	@Autowired
	private CustomerSecurityQuesDao quesDao;

	/** A customer with a safe mobile, an e-mail and safe e-mail (name@example.com) and question 1 answered "rose". */
	private void safeCustomer(String name, String mobile) throws Exception {
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"password\":\"abc123\",\"secMobile\":" + q(mobile) + ",\"email\":" + q(name + "@example.com")
				+ ",\"secEmail\":" + q(name + "@example.com") + "},\"encrypt\":false}"));
		CustomerSecurityQues ques = new CustomerSecurityQues();
		// The customer id comes from the succeedCustomer answer, so the answer row is tied to the
		// customer just registered.
		ques.setCustId(call(R + "succeedCustomer", "{\"accountName\":" + q(name) + "}").get("customer").get("id").asText());
		ques.setQuesId("1");
		// Stored as the Md5 of rose, while verifySafeInfo receives the plain text; in the tests
		// only rose passes.
		ques.setQuesAnSw(Md5.getEncryptedPwd("rose"));
		quesDao.insert(ques);
	}

	/** Asks for the image code and gives the one the session keeps. */
	private String imageCode() throws Exception {
		perform(get(R + "validateImageCode"));
		return (String) session.getAttribute(ResetPassword.IMAGE_VALIDATE_CODE_KEY);
	}

	private JsonNode verify(String name, String way, String answer, String mobileCode, String emailCode) throws Exception {
		// A null answer sends JSON null for the question list; otherwise it sends a one-element
		// list for question 1.
		String ques = answer == null ? "null" : "[{\"quesId\":\"1\",\"quesAnSw\":" + q(answer) + "}]";
		return call(R + "verifySafeInfo", "{\"accountName\":" + q(name) + ",\"customerSecurityQuess\":" + ques
				+ ",\"wayOfModify\":" + q(way) + ",\"mobileValidate\":" + q(mobileCode) + ",\"emailValidate\":"
				+ q(emailCode) + "}");
	}

	@Test
	public void findsTheCustomerAndTellsItsProofs() throws Exception {
		String name = unique("rp");
		safeCustomer(name, uniqueMobile());
		JsonNode info = call(R + "checkAccountName", "{\"username\":" + q(name) + ",\"validateCode\":" + q(imageCode()) + "}")
				.get("customerSafeInfo");
		// The full customer has all four flags set; the plain account below exists but has neither
		// a safe mobile nor a question.
		assertTrue(info.get("existAccount").asBoolean() && info.get("existSecMobile").asBoolean()
				&& info.get("existSecEmail").asBoolean() && info.get("existSecQuest").asBoolean());

		String plain = unique("rq");
		addAccount(plain, null, null, "abc123");
		info = call(R + "checkAccountName", "{\"username\":" + q(plain) + ",\"validateCode\":" + q(imageCode()) + "}")
				.get("customerSafeInfo");
		assertTrue(info.get("existAccount").asBoolean());
		assertFalse(info.get("existSecMobile").asBoolean() || info.get("existSecQuest").asBoolean());

		perform(get(R + "validateImageCode"));
		assertFalse(call(R + "verifyImageValidateCode", "{\"imageValidateCode\":\"zzzz\"}").get("isSuccess").asBoolean());
		// An empty body gives the empty-code message instead of isSuccess false.
		assertEquals("图片验证码为空", code(R + "verifyImageValidateCode", "{}"));
	}

	@Test
	public void checkAccountNameWantsTheImageCode() throws Exception {
		String name = unique("rp");
		// x fails before any image code was drawn, and after one is drawn an empty string fails
		// too.
		assertEquals("图片验证码验证失败", code(R + "checkAccountName", "{\"username\":" + q(name) + ",\"validateCode\":\"x\"}"));
		imageCode();
		assertEquals("图片验证码验证失败", code(R + "checkAccountName", "{\"username\":" + q(name) + ",\"validateCode\":\"\"}"));
		JsonNode answer = call(R + "checkAccountName", "{\"username\":" + q(name) + ",\"validateCode\":" + q(imageCode()) + "}");
		assertEquals("1000", answer.get("code").asText());
		// With the right image code the call succeeds even for an unknown name and reports only
		// that no account exists.
		assertFalse(answer.get("customerSafeInfo").get("existAccount").asBoolean());
	}

	@Test
	public void provesByQuestionsOrByTheMailedLink() throws Exception {
		String name = unique("rp");
		safeCustomer(name, uniqueMobile());
		// Three ways are offered to this customer, and the first question listed has id 1.
		assertEquals(3, call(R + "getWayOfReset", "{\"accountName\":" + q(name) + "}").get("wayOfModify").size());
		assertEquals("1", call(R + "getSafeQuestions", "{\"accountName\":" + q(name) + "}").get("securityQuess").get(0)
				.get("id").asText());
		// Way 2 checks question 1: tulip fails and rose passes.
		assertFalse(verify(name, "2", "tulip", null, null).get("verify").asBoolean());
		assertTrue(verify(name, "2", "rose", null, null).get("verify").asBoolean());

		verify(name, "1", null, null, null);
		assertEquals("1000", code(R + "sendEmailValidateCode", "{\"accountName\":" + q(name) + "}"));
		String key = find("activeKey=([0-9A-F]+)", lastMailTo(name + "@example.com"));
		// Way 1 is chosen and the mail sent, but until its key is proven the reset is refused.
		assertEquals("安全校验未通过", code(R + "resetPassword", "{\"accountName\":" + q(name)
				+ ",\"newPassword\":\"new123\",\"confirmPassword\":\"new123\"}"));
		// A key with A changed to B and 1 changed to 2 is refused through verifySafeInfo.
		assertFalse(verify(name, "1", null, null, key.replace('A', 'B').replace('1', '2')).get("verify").asBoolean());
		// The link path takes activeKey and accountName as parameters and redirects to step 2 with
		// the name as key.
		MockHttpServletResponse link = perform(get(R + "verifyEmailValidateCodeRest").param("activeKey", key)
				.param("accountName", name));
		assertEquals("/interfaces/password-find/find-step2.html?key=" + name, link.getRedirectedUrl());
	}

	@Test
	public void aWrongMailedLinkFails() throws Exception {
		String name = unique("rp");
		safeCustomer(name, uniqueMobile());
		try {
			// A key of 00 makes perform throw with a SystemException cause.
			perform(get(R + "verifyEmailValidateCodeRest").param("activeKey", "00").param("accountName", name));
			throw new AssertionError("a wrong key passed");
		} catch (Exception e) {
			assertTrue(String.valueOf(e.getCause()).contains("SystemException"));
		}
	}

	@Test
	public void resetsThePasswordOnlyAfterTheProof() throws Exception {
		String name = unique("rp");
		String mobile = uniqueMobile();
		safeCustomer(name, mobile);
		String reset = R + "resetPassword";
		// With no way chosen, the reset names the missing choice; after choosing way 0 without a
		// proof, it names the failed check.
		assertEquals("请选择安全修改方式", code(reset, "{\"accountName\":" + q(name)
				+ ",\"newPassword\":\"new123\",\"confirmPassword\":\"new123\"}"));
		verify(name, "0", null, null, null);
		assertEquals("安全校验未通过", code(reset, "{\"accountName\":" + q(name)
				+ ",\"newPassword\":\"new123\",\"confirmPassword\":\"new123\"}"));

		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"accountName\":" + q(name) + "}"));
		String sms = find("验证码为(\\d{6})", lastSmsTo(mobile));
		// A code certain to differ from the one sent fails, and the code actually sent passes.
		assertFalse(verify(name, "0", null, "000000".equals(sms) ? "111111" : "000000", null).get("verify").asBoolean());
		assertTrue(verify(name, "0", null, sms, null).get("verify").asBoolean());
		// Even with a proven code, differing passwords are refused.
		assertEquals("两次密码输入不同.", code(reset, "{\"accountName\":" + q(name)
				+ ",\"newPassword\":\"new123\",\"confirmPassword\":\"new124\"}"));
		assertTrue(call(reset, "{\"accountName\":" + q(name) + ",\"newPassword\":\"new123\",\"confirmPassword\":\"new123\"}")
				.get("isSuccess").asBoolean());
		// A003 for the old password and 1000 for the new one show the reset took effect.
		assertEquals("A003", login(name, "abc123").get("code").asText());
		assertEquals("1000", login(name, "new123").get("code").asText());
	}

	@Test
	public void aProofServesOnlyTheBrowserThatMadeIt() throws Exception {
		String name = unique("rp");
		String mobile = uniqueMobile();
		safeCustomer(name, mobile);
		String account = "{\"accountName\":" + q(name) + "}";
		String reset = "{\"accountName\":" + q(name) + ",\"newPassword\":\"new123\",\"confirmPassword\":\"new123\"}";
		verify(name, "0", null, null, null);
		assertEquals("1000", code(R + "sendMobileValidateCode", account));
		assertTrue(verify(name, "0", null, find("验证码为(\\d{6})", lastSmsTo(mobile)), null).get("verify").asBoolean());
		// A new MockHttpSession stands for a second browser, and the mobile proof made in the
		// first session does not carry over to it.
		session = new MockHttpSession();
		assertEquals("安全校验未通过", code(R + "resetPassword", reset));

		verify(name, "1", null, null, null);
		assertEquals("1000", code(R + "sendEmailValidateCode", account));
		perform(get(R + "verifyEmailValidateCodeRest").param("activeKey",
				find("activeKey=([0-9A-F]+)", lastMailTo(name + "@example.com"))).param("accountName", name));
		// Keeps the session that followed the mailed link and tries the reset from another one
		// first; only the link's own session can reset.
		MockHttpSession linkBrowser = session;
		session = new MockHttpSession();
		assertEquals("安全校验未通过", code(R + "resetPassword", reset));
		session = linkBrowser;
		assertEquals("1000", code(R + "resetPassword", reset));
	}

	@Test
	public void resetsForACustomerWhoGaveTheEmailAndHasNoSafeMobile() throws Exception {
		String name = unique("rp");
		String email = name + "@example.com";
		// The customer has no safe mobile and is looked up by the e-mail given as username.
		safeCustomer(name, null);
		assertEquals("1000", code(R + "checkAccountName", "{\"username\":" + q(email) + ",\"validateCode\":" + q(imageCode()) + "}"));
		// The e-mail then stands in for the account name in verify and resetPassword, while login
		// still uses the name.
		assertTrue(verify(email, "2", "rose", null, null).get("verify").asBoolean());
		assertTrue(call(R + "resetPassword", "{\"accountName\":" + q(email)
				+ ",\"newPassword\":\"new123\",\"confirmPassword\":\"new123\"}").get("isSuccess").asBoolean());
		assertEquals("1000", login(name, "new123").get("code").asText());
	}
}
