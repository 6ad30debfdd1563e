/*
 * Drives the security-mobile change end to end through the web layer. A registered, signed-in
 * customer proves the account email with a mailed six-digit code, then proves a new number with an
 * SMS code, after which getAccount shows it as secMobile. The second test checks that five wrong
 * email codes make the right one fail too. No token is passed, so both tests rely on WebTestBase
 * keeping the session between calls.
 */
package com.ls.artemis.customer.account;

import static org.junit.Assert.assertEquals;

import com.ls.artemis.customer.WebTestBase;

import org.junit.Test;

public class EmailUpdateMobileTest extends WebTestBase {

	private static final String PATH = "/rest/customer/emailUpateMobile/";

	@Test
	public void customerProvesTheEmailAndTheNewNumberThenTheNumberIsStored() throws Exception {
		String name = unique("mob");
		String email = name + "@mob.test";
		String oldMobile = uniqueMobile();
		String newMobile = uniqueMobile();
		addAccount(name, email, oldMobile, "abc123");
		// The answer is ignored; the sign-in persists through the session and cookies that later
		// calls send.
		login(name, "abc123");

		assertEquals("1000", code(PATH + "sendEmailVerification", "{}"));
		// The mail is sent to the account's address though the request body is empty; the code
		// follows a full-width colon in it.
		String emailCode = find("：(\\d{6})", lastMailTo(email));
		// A wrong code gets V004 and leaves the right one usable, which then answers 1000.
		assertEquals("V004", code(PATH + "checkEmailVerification", "{\"checkCode\":\"000000x\"}"));
		assertEquals("1000", code(PATH + "checkEmailVerification", "{\"checkCode\":" + q(emailCode) + "}"));

		// Refusals as asserted: no mobile gives 0001, a malformed one V017, and the number already
		// on the account V024.
		assertEquals("0001", code(PATH + "sendMobileVerification", "{}"));
		assertEquals("V017", code(PATH + "sendMobileVerification", "{\"mobile\":\"123\"}"));
		assertEquals("V024", code(PATH + "sendMobileVerification", "{\"mobile\":" + q(oldMobile) + "}"));
		assertEquals("1000", code(PATH + "sendMobileVerification", "{\"mobile\":" + q(newMobile) + "}"));
		// Takes the first run of six digits in the newest SMS to the new number.
		String mobileCode = find("(\\d{6})", lastSmsTo(newMobile));
		assertEquals("V010", code(PATH + "checkMobileVerification",
				"{\"mobile\":" + q(newMobile) + ",\"checkCode\":\"x\"}"));
		assertEquals("1000", code(PATH + "checkMobileVerification",
				"{\"mobile\":" + q(newMobile) + ",\"checkCode\":" + q(mobileCode) + "}"));
		// getAccount is asked by name, and the new number appears as account.secMobile.
		assertEquals(newMobile, call("/rest/customer/register/getAccount", "{\"username\":" + q(name) + "}")
				.get("account").get("secMobile").asText());
	}

	@Test
	public void fiveWrongCodesDropTheMailedCode() throws Exception {
		String name = unique("mob");
		String email = name + "@mob.test";
		addAccount(name, email, uniqueMobile(), "abc123");
		login(name, "abc123");
		assertEquals("1000", code(PATH + "sendEmailVerification", "{}"));
		String emailCode = find("：(\\d{6})", lastMailTo(email));
		// Five wrong codes in a row, each answered V004.
		for (int i = 0; i < 5; i++) {
			assertEquals("V004", code(PATH + "checkEmailVerification", "{\"checkCode\":\"x\"}"));
		}
		// The sixth attempt sends the genuine mailed code yet gets V005, so after five failures
		// that code no longer counts.
		assertEquals("V005", code(PATH + "checkEmailVerification", "{\"checkCode\":" + q(emailCode) + "}"));
	}
}
