package com.ls.artemis.customer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AuthenticationTest extends WebTestBase {

	@Test
	public void loginChecksTheNameThenThePassword() throws Exception {
		assertEquals("A005", call("/rest/customer/authen/login",
				"{\"userName\":\"1 bad name\",\"password\":\"abc123\",\"encrypt\":false,\"platform\":\"web\"}")
				.get("code").asText());
		assertEquals("A002", call("/rest/customer/authen/login",
				"{\"userName\":\"alice01\",\"password\":\"\",\"encrypt\":false,\"platform\":\"web\"}")
				.get("code").asText());
	}
}
