/*
 * Drives the find-password REST endpoints through the lost-password flow for an account reached by
 * SMS and for one reached by mail, and checks the answer code at each step. The steps must go in
 * order: check the name with the image code kept in the session, send the retrieve message, verify
 * the code, then reset. The reset is refused until the verification succeeds. Each test makes its
 * own account from unique names, so no test depends on another. The mail test also loads the
 * stored CustomerReset row through the DAO to compare its lifetime with the hours the mail states.
 */
package com.ls.artemis.customer.account;

import static org.junit.Assert.assertEquals;

import com.ls.artemis.customer.WebTestBase;
import com.ls.artemis.customer.account.dao.CustomerResetDao;
import com.ls.artemis.customer.account.object.CustomerReset;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class FindPasswordTest extends WebTestBase {

	private static final String PATH = "/rest/customer/findPassword/";

	/**
	 * Used only by the mail test, which loads the reset row whose primary key is the account id.
	 */
	@Autowired
	private CustomerResetDao resets;

	/** Asks for the image code, reads it from the session, and checks the account name with it. */
	private String checkAccountName(String name) throws Exception {
		// The image code request puts the code into the session attribute validatorCode, which is
		// read back on the next line. A wrong image code gets 0002 instead, as the test below
		// shows.
		perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
				.get("/rest/customer/register/generateValidateCode"));
		return code(PATH + "checkAccountName", "{\"accountName\":" + q(name) + ",\"validateCode\":"
				+ q((String) session.getAttribute("validatorCode")) + "}");
	}

	private String reset(String name, String password) throws Exception {
		// Sends the same password as new and confirmation, with encrypt false so it goes as plain
		// text. Only the mismatch check at the end of the mail test builds its own body.
		return code(PATH + "resetPassWord", "{\"accountName\":" + q(name) + ",\"newPassWord\":" + q(password)
				+ ",\"confirmPassWord\":" + q(password) + ",\"encrypt\":false}");
	}

	@Test
	public void lostPasswordIsResetWithTheSmsCode() throws Exception {
		String name = unique("lost");
		String mobile = uniqueMobile();
		addAccount(name, null, mobile, "abc123");
		// With a right image code, an unknown name answers V002. With a wrong image code it
		// answers 0002, so the unknown name is only reported after the image code passes.
		assertEquals("V002", checkAccountName(unique("nobody")));
		assertEquals("1000", checkAccountName(name));
		// For this account, which has a mobile and no mail, secType 0 succeeds. The mail-only
		// account in the last test gets F003 for secType 0 and succeeds with secType 1.
		assertEquals("1000", code(PATH + "sendRetrieveMessage", "{\"accountName\":" + q(name) + ",\"secType\":\"0\"}"));
		String sent = find("(\\d{6})", lastSmsTo(mobile));
		// This endpoint takes the account name in its mobile field, not a number.
		assertEquals("F009", code(PATH + "verifyMobileValidateCode", "{\"mobile\":" + q(name) + ",\"validateCode\":\"x\"}"));
		// After a retrieve request but before a good verification, the reset answers F009.
		assertEquals("F009", reset(name, "new123"));
		assertEquals("1000", code(PATH + "verifyMobileValidateCode",
				"{\"mobile\":" + q(name) + ",\"validateCode\":" + q(sent) + "}"));
		assertEquals("1000", reset(name, "new123"));
		assertEquals("1000", login(name, "new123").get("code").asText());
	}

	@Test
	public void passwordIsNotResetWithoutARequestForIt() throws Exception {
		String name = unique("lost");
		addAccount(name, null, null, "abc123");
		// With no retrieve request at all the reset answers F011, which is not the F009 given
		// after a request that has not been verified.
		assertEquals("F011", reset(name, "new123"));
	}

	@Test
	public void unknownNameIsToldOnlyAfterTheImageCode() throws Exception {
		perform(org.springframework.test.web.servlet.request.MockMvcRequestBuilders
				.get("/rest/customer/register/generateValidateCode"));
		assertEquals("0002", code(PATH + "checkAccountName", "{\"accountName\":" + q(unique("nobody")) + ",\"validateCode\":\"x\"}"));
	}

	@Test
	public void lostPasswordIsResetWithTheMailedLink() throws Exception {
		String name = unique("lost");
		String email = name + "@lost.test";
		addAccount(name, email, null, "abc123");
		assertEquals("1000", checkAccountName(name));
		assertEquals("F003", code(PATH + "sendRetrieveMessage", "{\"accountName\":" + q(name) + ",\"secType\":\"0\"}"));
		assertEquals("1000", code(PATH + "sendRetrieveMessage", "{\"accountName\":" + q(name) + ",\"secType\":\"1\"}"));
		String mail = lastMailTo(email);
		String sid = find("sid=(\\w+)", mail);
		// The account id from getAccount is the key of the reset row.
		CustomerReset link = resets.selectByPrimaryKey(
				call("/rest/customer/register/getAccount", "{\"username\":" + q(name) + "}").get("account").get("id").asText());
		// Integer division turns the milliseconds between create and expiry into whole hours:
		// 86,400,000 / 3,600,000 gives 24. The result is compared as text with the number that
		// stands before 小时 in the mail.
		assertEquals(find("(\\d+)小时", mail) + " hours", (link.getExpiryTime().getTime() - link.getCreateTime().getTime())
				/ 3600000 + " hours");
		// A wrong link code answers F008 here, where a wrong SMS code answered F009.
		assertEquals("F008", code(PATH + "verifyMobileValidateCode", "{\"mobile\":" + q(name) + ",\"validateCode\":\"00\"}"));
		assertEquals("1000", code(PATH + "verifyMobileValidateCode",
				"{\"mobile\":" + q(name) + ",\"validateCode\":" + q(sid) + "}"));
		// New and confirm passwords that differ answer F014, even after a good verification.
		assertEquals("F014", code(PATH + "resetPassWord", "{\"accountName\":" + q(name)
				+ ",\"newPassWord\":\"new123\",\"confirmPassWord\":\"new124\",\"encrypt\":false}"));
		assertEquals("1000", reset(name, "new123"));
		assertEquals("1000", login(name, "new123").get("code").asText());
	}
}
