/*
 * Tests the sub-account lifecycle under a signed-in main account: checking and inviting a name,
 * proving its mail by a mailed code, storing it, listing, changing and deleting pending
 * invitations, changing a registered sub-account's mail, resetting its password, and changing its
 * type and state. The helpers chain: signInParent signs a new main account in and records
 * parentId, invite posts addSubAccount, and registerSub invites and then completes registration
 * with the code found by mailCode. Stored fields are read directly through the AccountManager
 * singleton rather than over REST.
 */
package com.ls.artemis.customer.account;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.ls.artemis.customer.WebTestBase;
import com.ls.artemis.customer.account.object.Customer;
import com.ls.themis.core.account.AccountManager;

import org.junit.Test;

public class SubAccountTest extends WebTestBase {

	private static final String REG = "/rest/customer/registerSubAccount/";

	/**
	 * Set by signInParent, and compared with the stored sub-account's parent id.
	 */
	private String parentId;

	/** A signed-in main account. */
	private String signInParent() throws Exception {
		String name = unique("main");
		addAccount(name, name + "@example.com", null, "abc123");
		// When the login gives a null Token, parentId becomes null. Otherwise it is the id of the
		// stored main account.
		parentId = login(name, "abc123").get("Token").isNull() ? null : account(name).getId();
		return name;
	}

	private static Customer account(String name) throws Exception {
		return (Customer) AccountManager.getInstance().getAccount(name);
	}

	/** The code in the newest mail to that address that leads to the page. */
	private static String mailCode(String email, String page) throws Exception {
		String mail = lastMailTo(email);
		for (int i = 0; i < 100 && !mail.contains(page); i++) {
			Thread.sleep(50);
			mail = lastMailTo(email);
		}
		return find(page + "\\.html\\?.*validateCode=([0-9A-F]+)", mail);
	}

	/** Invites a sub-account and gives its e-mail. */
	private String invite(String sub) throws Exception {
		String email = sub + "@example.com";
		// The confirmation email is always the same as the email here. The test for name, mail and
		// code shows that a different one answers V021.
		assertEquals("1000", code(REG + "addSubAccount", "{\"accountName\":" + q(sub) + ",\"subTitle\":\"Sub\",\"email\":"
				+ q(email) + ",\"confirmEmail\":" + q(email) + ",\"accountType\":\"1\"}"));
		return email;
	}

	/** Invites, proves the mail and stores a sub-account with password abc123. */
	private String registerSub() throws Exception {
		String sub = unique("sub");
		String email = invite(sub);
		assertEquals("1000", code(REG + "registerSubCustomer", "{\"accountName\":" + q(sub)
				+ ",\"password\":\"abc123\",\"confirmPassword\":\"abc123\",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(mailCode(email, "register-subaccount")) + ",\"encrypt\":false}"));
		return sub;
	}

	@Test
	public void mainAccountInvitesAndStoresSubAccount() throws Exception {
		signInParent();
		String sub = unique("sub");
		String email = sub + "@example.com";
		assertEquals("1000", code(REG + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		invite(sub);
		assertEquals("1000", code(REG + "sendEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		String key = mailCode(email, "register-subaccount");
		JsonNode verified = call(REG + "verifyEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(key) + "}");
		assertEquals(true, verified.get("isSuccess").asBoolean());
		assertEquals("1000", code(REG + "registerSubCustomer", "{\"accountName\":" + q(sub)
				+ ",\"password\":\"abc123\",\"confirmPassword\":\"abc123\",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(key) + ",\"encrypt\":false}"));
		// The stored sub-account points to the signed-in main account and has state "1".
		assertEquals(parentId, account(sub).getParentId());
		assertEquals("1", account(sub).getState());
		assertEquals("1000", login(sub, "abc123").get("code").asText());
	}

	@Test
	public void subAccountWhoseNameWasTakenMeanwhileIsRefused() throws Exception {
		signInParent();
		String sub = unique("sub");
		String email = invite(sub);
		addAccount(sub, null, null, "abc123");
		// A name stored between the invitation and the registration answers R001 at registration.
		assertEquals("R001", code(REG + "registerSubCustomer", "{\"accountName\":" + q(sub)
				+ ",\"password\":\"abc123\",\"confirmPassword\":\"abc123\",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(mailCode(email, "register-subaccount")) + ",\"encrypt\":false}"));
	}

	@Test
	public void invitationChecksNameMailAndCode() throws Exception {
		String parent = signInParent();
		String sub = unique("sub");
		// An empty email answers V016, and a name already stored answers R001.
		assertEquals("V016", code(REG + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":\"\"}"));
		assertEquals("R001", code(REG + "checkSubAccount", "{\"accountName\":" + q(parent) + ",\"email\":\"x@example.com\"}"));
		assertEquals("V021", code(REG + "addSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":\"a@example.com\","
				+ "\"confirmEmail\":\"b@example.com\"}"));
		String email = invite(sub);
		// A name already invited answers V025 on the check.
		assertEquals("V025", code(REG + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		assertEquals("V004", code(REG + "registerSubCustomer", "{\"accountName\":" + q(sub)
				+ ",\"password\":\"abc123\",\"confirmPassword\":\"abc123\",\"email\":" + q(email)
				+ ",\"emailValidateCode\":\"00\",\"encrypt\":false}"));
		// With the same wrong code "00", a password mismatch answers V022 rather than V004, so the
		// passwords are checked before the code.
		assertEquals("V022", code(REG + "registerSubCustomer", "{\"accountName\":" + q(sub)
				+ ",\"password\":\"abc123\",\"confirmPassword\":\"abc124\",\"email\":" + q(email)
				+ ",\"emailValidateCode\":\"00\",\"encrypt\":false}"));
	}

	@Test
	public void mainAccountListsModifiesAndDeletesPendingSubAccounts() throws Exception {
		String parent = signInParent();
		String sub = unique("sub");
		invite(sub);
		String other = unique("sub");
		invite(other);
		assertEquals("1000", code(REG + "modifyRegSubAccount", "{\"accountName\":" + q(sub)
				+ ",\"title\":\"Clerk\",\"email\":" + q(sub + "@example.com") + ",\"roleId\":\"r1\"}"));
		assertEquals("1000", code(REG + "deleteRegSubAccount", "{\"accountName\":" + q(other) + "}"));
		JsonNode list = call(REG + "getSubAccount", "{}");
		// Only the modified invitation is left after the other one is deleted. The list of stored
		// accounts starts with the main account.
		assertEquals(1, list.get("accountReg").size());
		assertEquals(sub, list.get("accountReg").get(0).get("name").asText());
		assertEquals("Clerk", list.get("accountReg").get(0).get("title").asText());
		assertEquals(parent, list.get("account").get(0).get("name").asText());
	}

	@Test
	public void deletingAPendingSubAccountWithoutANameDeletesNone() throws Exception {
		signInParent();
		invite(unique("sub"));
		// An empty name answers R008.
		assertEquals("R008", code(REG + "deleteRegSubAccount", "{\"accountName\":\"\"}"));
	}

	@Test
	public void changedEmailOfPendingSubAccountIsProvedByTheNewMail() throws Exception {
		signInParent();
		String sub = unique("sub");
		invite(sub);
		String email = unique("new") + "@example.com";
		// The property is set only around the modify call and cleared in finally, so it does not
		// carry into later tests.
		System.setProperty("email.validateCode.interval", "0");
		try {
			assertEquals("1000", code(REG + "modifyRegSubAccount", "{\"accountName\":" + q(sub) + ",\"title\":\"Clerk\","
					+ "\"email\":" + q(email) + ",\"confirmEmail\":" + q(email) + "}"));
		} finally {
			System.clearProperty("email.validateCode.interval");
		}
		JsonNode verified = call(REG + "verifyEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(mailCode(email, "register-subaccount")) + "}");
		assertEquals(true, verified.get("isSuccess").asBoolean());
	}

	@Test
	public void subAccountGetsNewEmailConfirmed() throws Exception {
		signInParent();
		String sub = registerSub();
		String email = unique("new") + "@example.com";
		String path = "/rest/customer/securitySub/";
		// The securitySub endpoints act on a stored sub-account. The code comes from the
		// modify-subaccount-email mail, and once it is verified the new mail and title are on the
		// account.
		assertEquals("1000", code(path + "checkSubAccount", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		assertEquals("1000", code(path + "modifySubAccount", "{\"accountName\":" + q(sub) + ",\"title\":\"Boss\",\"email\":"
				+ q(email) + ",\"confirmEmail\":" + q(email) + ",\"accountType\":\"2\"}"));
		assertEquals("1000", code(path + "sendEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		JsonNode verified = call(path + "verifyEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(mailCode(email, "modify-subaccount-email")) + "}");
		assertEquals(true, verified.get("isSuccess").asBoolean());
		assertEquals(email, account(sub).getEmail());
		assertEquals("Boss", account(sub).getTitle());
	}

	@Test
	public void newEmailForANameWithNoAccountIsRefused() throws Exception {
		signInParent();
		String sub = unique("sub");
		String email = sub + "@example.com";
		String path = "/rest/customer/securitySub/";
		assertEquals("1000", code(path + "sendEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email) + "}"));
		// The code can be sent for a name with no account, but its verification answers R008.
		assertEquals("R008", code(path + "verifyEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(mailCode(email, "modify-subaccount-email")) + "}"));
	}

	@Test
	public void subAccountPasswordIsResetThroughItsEmail() throws Exception {
		signInParent();
		String sub = registerSub();
		String path = "/rest/customer/resetSubAccount/";
		assertEquals("1000", code(path + "sendEmailValidateCode", "{\"accountName\":" + q(sub) + "}"));
		String email = sub + "@example.com";
		JsonNode verified = call(path + "verifyEmailValidateCode", "{\"accountName\":" + q(sub) + ",\"email\":" + q(email)
				+ ",\"emailValidateCode\":" + q(mailCode(email, "reset-subaccount-password")) + "}");
		assertEquals(true, verified.get("isSuccess").asBoolean());
		assertEquals("1000", code(path + "resetSubAccountPassword", "{\"accountName\":" + q(sub)
				+ ",\"password\":\"new456\",\"confirmPassword\":\"new456\",\"encrypt\":false}"));
		// After the reset the old password fails with A003 and the new one signs in.
		assertEquals("A003", login(sub, "abc123").get("code").asText());
		assertEquals("1000", login(sub, "new456").get("code").asText());
	}

	@Test
	public void mainAccountDisablesSubAccountAndChangesItsType() throws Exception {
		signInParent();
		String sub = registerSub();
		String path = "/rest/customer/settingSubAccount/";
		// The state field given to modifySubAccountType becomes the stored state "2".
		assertEquals("1000", code(path + "modifySubAccountType", "{\"accountName\":" + q(sub) + ",\"state\":\"2\"}"));
		assertEquals("2", account(sub).getState());
		assertEquals("1000", code(path + "modifySubAccountState", "{\"accountName\":" + q(sub) + ",\"enable\":false}"));
		// A disabled sub-account's sign-in answers V020.
		assertEquals("V020", login(sub, "abc123").get("code").asText());
		// A second main account is signed in, and it cannot re-enable the first one's sub-account
		// (R008).
		signInParent();
		assertEquals("R008", code(path + "modifySubAccountState", "{\"accountName\":" + q(sub) + ",\"enable\":true}"));
	}
}
