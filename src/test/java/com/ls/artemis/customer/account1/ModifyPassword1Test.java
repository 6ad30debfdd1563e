/*
 * Drives the security1 endpoints for one customer. The password check answers differently before
 * and after login. modifyPassword is then refused for an empty, mismatched or wrong source
 * password before a valid change goes through. A check and two logins confirm the change. The
 * steps rely on the session that login sets up, so their order matters.
 */
package com.ls.artemis.customer.account1;

import static org.junit.Assert.assertEquals;

import com.ls.artemis.customer.WebTestBase;

import org.junit.Test;

public class ModifyPassword1Test extends WebTestBase {

	private static final String S = "/rest/customer/security1/";

	@Test
	public void signedInCustomerChecksAndChangesPassword() throws Exception {
		String name = unique("pwd");
		addAccount(name, null, null, "abc123");
		// This runs before login, so even the right password answers 1111.
		assertEquals("1111", code(S + "checkUserLicit", "{\"password\":\"abc123\"}"));
		assertEquals("1000", login(name, "abc123").get("code").asText());
		assertEquals("1000", code(S + "checkUserLicit", "{\"password\":\"abc123\"}"));
		assertEquals("0003", code(S + "checkUserLicit", "{\"password\":\"abc124\"}"));

		String change = "{\"sourcePassword\":\"%s\",\"newPassword\":\"%s\",\"confirmNewPassword\":\"%s\"}";
		assertEquals("M001", code(S + "modifyPassword", String.format(change, "abc123", "", "")));
		assertEquals("M002", code(S + "modifyPassword", String.format(change, "abc123", "new456", "new457")));
		assertEquals("M004", code(S + "modifyPassword", String.format(change, "abc124", "new456", "new456")));
		assertEquals("1000", code(S + "modifyPassword", String.format(change, "abc123", "new456", "new456")));
		assertEquals("1000", code(S + "checkUserLicit", "{\"password\":\"new456\"}"));
		// The old password now gives A003 and the new one 1000, so the change reached the stored
		// account.
		assertEquals("A003", login(name, "abc123").get("code").asText());
		assertEquals("1000", login(name, "new456").get("code").asText());
	}
}
