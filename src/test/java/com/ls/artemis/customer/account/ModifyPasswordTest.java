/*
 * Checks the password endpoints for a signed-in customer: checking the current password, changing
 * it, the answer code for each rule, and signing in with only a Token field in the body. Every
 * change request is built by body with encrypt false, so passwords go as plain text.
 */
package com.ls.artemis.customer.account;

import static org.junit.Assert.assertEquals;

import com.ls.artemis.customer.WebTestBase;

import org.junit.Test;

public class ModifyPasswordTest extends WebTestBase {

	private static final String PATH = "/rest/customer/security/modifyPassword";

	/**
	 * Builds a JSON body with exactly one opening brace, which the Token test relies on when it
	 * inserts its field.
	 */
	private static String body(String source, String newPassword, String confirm) {
		return "{\"sourcePassword\":" + q(source) + ",\"newPassword\":" + q(newPassword) + ",\"confirmNewPassword\":"
				+ q(confirm) + ",\"encrypt\":false}";
	}

	@Test
	public void signedInCustomerChecksAndChangesThePassword() throws Exception {
		String name = unique("pwd");
		addAccount(name, null, null, "abc123");
		login(name, "abc123");
		// A wrong current password answers 0003 and the right one answers 1000.
		assertEquals("0003", code("/rest/customer/security/checkUserLicit", "{\"password\":\"abc124\",\"encrypt\":false}"));
		assertEquals("1000", code("/rest/customer/security/checkUserLicit", "{\"password\":\"abc123\",\"encrypt\":false}"));

		assertEquals("1000", code(PATH, body("abc123", "xyz789", "xyz789")));
		// After the change, the old password fails with A003 and the new one signs in.
		assertEquals("A003", login(name, "abc123").get("code").asText());
		assertEquals("1000", login(name, "xyz789").get("code").asText());
	}

	@Test
	public void theTokenAloneSignsInForAPasswordChange() throws Exception {
		String name = unique("pwd");
		addAccount(name, null, null, "abc123");
		String token = login(name, "abc123").get("Token").asText();
		// setUpMvc is called between the login and the change, so the only sign-in the test relies
		// on is the Token it puts into the body.
		setUpMvc();
		// Replacing the single opening brace makes Token the first field of the body.
		assertEquals("1000", code(PATH, body("abc123", "xyz789", "xyz789").replace("{", "{\"Token\":" + q(token) + ",")));
	}

	@Test
	public void modifyPasswordAnswersTheCodeOfEachRule() throws Exception {
		String name = unique("pwd");
		addAccount(name, null, null, "abc123");
		login(name, "abc123");
		// Each call breaks one rule: an empty new password gives M001, a mismatched confirmation
		// M002, "x-y z" M003, a new password equal to the old one M005, and a wrong source
		// password M004.
		assertEquals("M001", code(PATH, body("abc123", "", "")));
		assertEquals("M002", code(PATH, body("abc123", "xyz789", "xyz788")));
		assertEquals("M003", code(PATH, body("abc123", "x-y z", "x-y z")));
		assertEquals("M005", code(PATH, body("abc123", "abc123", "abc123")));
		assertEquals("M004", code(PATH, body("abc124", "xyz789", "xyz789")));
		assertEquals("1000", code("/rest/customer/authen/logout", "{}"));
		// After logout the same valid change answers 1111.
		assertEquals("1111", code(PATH, body("abc123", "xyz789", "xyz789")));
	}
}
