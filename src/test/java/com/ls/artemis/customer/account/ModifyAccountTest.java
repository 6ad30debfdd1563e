/*
 * Exercises the modify-account endpoints: sending and checking an SMS code for a mobile number,
 * and proving a new e-mail or security e-mail by the link mailed to it. The verify endpoints only
 * accept the code. Each test then stores the address itself through register/updateAccount and
 * reads it back, so a proved address is not assumed to be saved. Names and numbers come from
 * unique helpers, so tests share no data.
 */
package com.ls.artemis.customer.account;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ls.artemis.customer.WebTestBase;

import java.net.URLDecoder;

import org.junit.Test;

public class ModifyAccountTest extends WebTestBase {

	private static final String PATH = "/rest/customer/modifyAccount/";

	@Test
	public void mobileCodeIsSentAndVerified() throws Exception {
		String mobile = uniqueMobile();
		// "123" is refused with V015, and the next line shows that a unique number is accepted.
		assertEquals("V015", code(PATH + "sendMobileValidateCode", "{\"mobileNumber\":\"123\"}"));
		assertEquals("1000", code(PATH + "sendMobileValidateCode", "{\"mobileNumber\":" + q(mobile) + "}"));
		String sent = find("(\\d{6})", lastSmsTo(mobile));
		// The right code sent with a different number answers V011, so the code is bound to the
		// number it was sent to.
		assertEquals("V011", code(PATH + "verifyInputMobileValidateCode",
				"{\"mobileNumber\":\"13900000000\",\"validateCode\":" + q(sent) + "}"));
		assertEquals("V010", code(PATH + "verifyInputMobileValidateCode",
				"{\"mobileNumber\":" + q(mobile) + ",\"validateCode\":\"x\"}"));
		assertEquals("1000", code(PATH + "verifyInputMobileValidateCode",
				"{\"mobileNumber\":" + q(mobile) + ",\"validateCode\":" + q(sent) + "}"));
	}

	@Test
	public void mobileCodeServesOnceAndFiveWrongTriesDropIt() throws Exception {
		String mobile = uniqueMobile();
		String body = "{\"mobileNumber\":" + q(mobile) + ",\"validateCode\":";
		assertEquals("1000", code(PATH + "sendMobileValidateCode", "{\"mobileNumber\":" + q(mobile) + "}"));
		String sent = find("(\\d{6})", lastSmsTo(mobile));
		// A code serves once: the same right code answers V010 on its second use.
		assertEquals("1000", code(PATH + "verifyInputMobileValidateCode", body + q(sent) + "}"));
		assertEquals("V010", code(PATH + "verifyInputMobileValidateCode", body + q(sent) + "}"));
		assertEquals("1000", code(PATH + "sendMobileValidateCode", "{\"mobileNumber\":" + q(mobile) + "}"));
		sent = find("(\\d{6})", lastSmsTo(mobile));
		// Five wrong tries in a row make even the right code answer V010 afterwards.
		for (int i = 0; i < 5; i++) {
			assertEquals("V010", code(PATH + "verifyInputMobileValidateCode", body + "\"x\"}"));
		}
		assertEquals("V010", code(PATH + "verifyInputMobileValidateCode", body + q(sent) + "}"));
	}

	@Test
	public void newEmailIsProvedByTheMailedLinkThenStored() throws Exception {
		String name = unique("mail");
		String email = name + "@new.test";
		addAccount(name, name + "@old.test", null, "abc123");
		login(name, "abc123");
		assertEquals("1000", code(PATH + "sendModifyEmail", "{\"email\":" + q(email) + "}"));
		// The link is the run of non-space characters after href=, and its validateCode and email
		// query values are read from it.
		String link = find("href=(\\S+)", lastMailTo(email));
		String validateCode = find("validateCode=(\\w+)", link);
		assertEquals("V004", code(PATH + "verifyModifyEmail",
				"{\"email\":" + q(email) + ",\"emailValidateCode\":\"00\"}"));
		// The email taken from the link is URL-decoded, because the link carries it encoded.
		assertEquals("1000", code(PATH + "verifyModifyEmail", "{\"email\":" + q(URLDecoder.decode(
				find("email=([^&]+)", link), "UTF-8")) + ",\"emailValidateCode\":" + q(validateCode) + "}"));
		// Reusing a code that already served answers V006.
		assertEquals("V006", code(PATH + "verifyModifyEmail",
				"{\"email\":" + q(email) + ",\"emailValidateCode\":" + q(validateCode) + "}"));

		// The account node as read is changed in place and sent back whole, so its other fields go
		// back unchanged.
		JsonNode account = call("/rest/customer/register/getAccount", "{\"username\":" + q(name) + "}").get("account");
		((ObjectNode) account).put("email", email);
		assertEquals("1000", code("/rest/customer/register/updateAccount", "{\"account\":" + account + "}"));
		assertEquals(email, call("/rest/customer/register/getAccount", "{\"username\":" + q(name) + "}")
				.get("account").get("email").asText());
		// Asking to change to the address the account already holds answers V014.
		assertEquals("V014", code(PATH + "sendModifyEmail", "{\"email\":" + q(email) + "}"));
	}

	@Test
	public void newSecurityEmailIsProvedByTheMailedLink() throws Exception {
		String name = unique("sec");
		String email = name + "@sec.test";
		addAccount(name, name + "@old.test", null, "abc123");
		login(name, "abc123");
		// An empty address answers 0001.
		assertEquals("0001", code(PATH + "sendModifySecEmail", "{\"email\":\"\"}"));
		assertEquals("1000", code(PATH + "sendModifySecEmail", "{\"email\":" + q(email) + "}"));
		String link = find("href=(\\S+)", lastMailTo(email));
		// The security-mail link carries the account name, and the verification that follows is
		// keyed by name rather than by address.
		assertEquals(name, find("name=([^&]+)", link));
		String validateCode = find("validateCode=(\\w+)", link);
		assertEquals("V004", code(PATH + "verifyModifySecEmail", "{\"name\":" + q(name) + ",\"emailValidateCode\":\"00\"}"));
		assertEquals("1000", code(PATH + "verifyModifySecEmail",
				"{\"name\":" + q(name) + ",\"emailValidateCode\":" + q(validateCode) + "}"));

		JsonNode account = call("/rest/customer/register/getAccount", "{\"username\":" + q(name) + "}").get("account");
		((ObjectNode) account).put("secEmail", email);
		assertEquals("1000", code("/rest/customer/register/updateAccount", "{\"account\":" + account + "}"));
		assertEquals(email, call("/rest/customer/register/getAccount", "{\"username\":" + q(name) + "}")
				.get("account").get("secEmail").asText());
	}
}
