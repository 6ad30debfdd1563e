/*
 * Exercises sign-in through the web layer: format and password refusals and their answer codes,
 * then a real registration, login, session lookup by token and logout.
 */
package com.ls.artemis.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.themis.core.session.UserSessionManager;

import org.junit.Test;

public class AuthenticationTest extends WebTestBase {

	@Test
	public void loginChecksTheNameThenThePassword() throws Exception {
		// "1 bad name" matches none of the name, email or mobile patterns; "nobody01" is well
		// formed, but no test here registers it.
		assertEquals("A005", login("1 bad name", "abc123").get("code").asText());
		assertEquals("A002", login("alice01", "").get("code").asText());
		assertEquals("V002", login("nobody01", "abc123").get("code").asText());
	}

	@Test
	public void storedCustomerSignsInAndOut() throws Exception {
		String name = unique("alice");
		addAccount(name, null, null, "abc123");
		// A password one character off gets A003, distinct from the A002 for an empty password.
		assertEquals("A003", login(name, "abc124").get("code").asText());

		JsonNode answer = login(name, "abc123");
		assertEquals("1000", answer.get("code").asText());
		String token = answer.get("Token").asText();
		Customer signedIn = (Customer) UserSessionManager.getInstance().getSession(token).getUserInfo()
				.getAccountObject();
		assertEquals(name, signedIn.getName());
		// The customer in the session carries a password other than the plain text sent, so the
		// stored form is not the input.
		assertTrue(!signedIn.getPassword().equals("abc123"));

		assertEquals("1000", code("/rest/customer/authen/logout", "{\"Token\":\"" + token + "\"}"));
		assertEquals(null, UserSessionManager.getInstance().getSession(token));
		// After sign-out, the same browser state gets 1111 from a service that answers 1000 for a
		// signed-in customer in EmailUpdateMobileTest.
		assertEquals("1111", code("/rest/customer/emailUpateMobile/sendEmailVerification", "{}"));
	}
}
