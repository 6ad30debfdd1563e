/*
 * Tests registering a sub-customer under a signed-in main customer. The main customer checks and
 * adds the sub account with an e-mail, and a key is mailed to that address. The key is verified,
 * and only then can the sub customer set its password and sign in. Verification is kept between
 * calls, so registerSubCustomer is refused until verifyEmailValidateCode has accepted the key.
 */
package com.ls.artemis.customer.account1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ls.artemis.customer.WebTestBase;

import org.junit.Test;

public class RegisterSubCustomerTest extends WebTestBase {

	private static final String U = "/rest/customer/registerSubCust/";

	@Test
	public void mainCustomerRegistersASubCustomerByItsMailedCode() throws Exception {
		String main = unique("mc");
		String sub = unique("sc");
		String email = sub + "@example.com";
		addAccount(main, null, null, "abc123");
		login(main, "abc123");
		// A malformed e-mail gets a format message, while an empty one answers 0001.
		assertEquals("输入的邮箱格式不正确", code(U + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":\"x\"}"));
		assertEquals("0001", code(U + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":\"\"}"));
		assertEquals("1000", code(U + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		assertEquals("1000", code(U + "addSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"confirmEmail\":" + q(email) + "}"));
		// Once the sub account is added, checking the same name and e-mail again answers R001.
		assertEquals("R001", code(U + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		assertEquals("1000", code(U + "sendEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		String mail = lastMailTo(email);
		// The mail states its link stays valid for 24 hours, and the hexadecimal key is taken from
		// its validateCode parameter.
		assertTrue(mail.contains("链接24小时内有效"));
		String key = find("validateCode=([0-9A-F]+)", mail);

		String register = U + "registerSubCustomer";
		String passwords = ",\"password\":\"sub123\",\"confirmPassword\":\"sub123\"}";
		// Registering before the key is verified is refused with the e-mail message.
		assertEquals("邮箱验证不通过", code(register, "{\"accountName\":" + q(sub) + passwords));
		String verify = U + "verifyEmailValidateCode";
		String body = "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + ",\"emailValidateCode\":";
		// The altered key is refused, and the real key is then accepted.
		assertFalse(call(verify, body + q(key.replace('A', 'B').replace('1', '2')) + "}").get("isSuccess").asBoolean());
		assertTrue(call(verify, body + q(key) + "}").get("isSuccess").asBoolean());
		// With the key proven, mismatched passwords are still refused; matching ones register, and
		// the sub customer can sign in.
		assertEquals("两次密码输入不相同", code(register, "{\"accountName\":" + q(sub)
				+ ",\"password\":\"sub123\",\"confirmPassword\":\"sub124\"}"));
		assertEquals("1000", code(register, "{\"accountName\":" + q(sub) + passwords));
		assertEquals("1000", login(sub, "sub123").get("code").asText());
	}

	@Test
	public void aCorrectedAddressGetsAWorkingCode() throws Exception {
		String main = unique("mc");
		String sub = unique("sc");
		String email = sub + "@example.com";
		addAccount(main, null, null, "abc123");
		login(main, "abc123");
		// The sub account is first added with a different address, so the mail below goes to a
		// corrected one.
		assertEquals("1000", code(U + "addSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(sub + "@example.org")
				+ ",\"confirmEmail\":" + q(sub + "@example.org") + "}"));
		System.setProperty("email.validateCode.interval", "0"); // the minute between two mails has passed
		try {
			assertEquals("1000", code(U + "sendEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		} finally {
			System.clearProperty("email.validateCode.interval");
		}
		// The key mailed to the corrected address proves it.
		assertTrue(call(U + "verifyEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(find("validateCode=([0-9A-F]+)", lastMailTo(email))) + "}").get("isSuccess").asBoolean());
	}
}
