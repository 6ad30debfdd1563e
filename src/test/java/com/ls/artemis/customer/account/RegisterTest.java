/*
 * Covers the registration endpoints: name checks, the JPEG image code kept in the session,
 * activation by mailed key or SMS code, SMS codes checked against the session, storing, reading
 * and updating accounts under their rules, sending given mail and SMS content, and cancelling an
 * account. An image code serves once, so a test that needs several asks for a fresh one each time
 * through imageCode. Every test builds unique names and numbers, so tests share no data.
 */
package com.ls.artemis.customer.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.fasterxml.jackson.databind.JsonNode;
import com.ls.artemis.customer.WebTestBase;

import java.net.URLDecoder;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;

public class RegisterTest extends WebTestBase {

	private static final String R = "/rest/customer/register/";

	/** Asks for a new image code and gives the one the session keeps. */
	private String imageCode() throws Exception {
		perform(get(R + "generateValidateCode"));
		return (String) session.getAttribute("validatorCode");
	}

	@Test
	public void checkAccountName() throws Exception {
		String name = unique("carol");
		// The name check needs no image code here: a free name answers 1000, a stored one R001,
		// and an empty one 0001.
		assertEquals("1000", code(R + "checkAccountName", "{\"accountName\":\"" + name + "\"}"));
		addAccount(name, null, null, "abc123");
		assertEquals("R001", code(R + "checkAccountName", "{\"accountName\":\"" + name + "\"}"));
		assertEquals("0001", code(R + "checkAccountName", "{\"accountName\":\"\"}"));
	}

	@Test
	public void imageCodeIsKeptInTheSession() throws Exception {
		MockHttpServletResponse image = perform(get(R + "generateValidateCode"));
		assertEquals("image/jpeg", image.getContentType());
		byte[] jpeg = image.getContentAsByteArray();
		// A JPEG file starts with the bytes 0xFF 0xD8. The mask with 0xFF turns the signed byte -1
		// into 255 so that the comparison can hold.
		assertTrue(jpeg.length > 100 && (jpeg[0] & 0xFF) == 0xFF && (jpeg[1] & 0xFF) == 0xD8);
		String sessionCode = (String) session.getAttribute("validatorCode");
		// The wrong try "zz" does not use up the code, and the lowercased code is accepted next,
		// so letters are matched without regard to case.
		assertEquals("0002", code(R + "checkValidateCode", "{\"validateCode\":\"zz\"}"));
		assertEquals("1000", code(R + "checkValidateCode", "{\"validateCode\":\"" + sessionCode.toLowerCase() + "\"}"));
	}

	@Test
	public void imageCodeServesOnce() throws Exception {
		String image = imageCode();
		assertEquals("1000", code(R + "checkValidateCode", "{\"validateCode\":\"" + image + "\"}"));
		// The code that just served answers 0002, and so does any later request that uses it, such
		// as sendActiveMessage.
		assertEquals("0002", code(R + "checkValidateCode", "{\"validateCode\":\"" + image + "\"}"));
		assertEquals("0002", code(R + "sendActiveMessage", "{\"accountName\":\"" + unique("hal") + "@example.com"
				+ "\",\"validateCode\":\"" + image + "\",\"platform\":\"web\"}"));
	}

	@Test
	public void emailRegistrationIsActivatedByTheMailedKeyOnce() throws Exception {
		String email = unique("dave") + "@example.com";
		perform(get(R + "generateValidateCode"));
		String imageCode = (String) session.getAttribute("validatorCode");
		assertEquals("0002", code(R + "sendActiveMessage", "{\"accountName\":\"" + email
				+ "\",\"validateCode\":\"x\",\"platform\":\"web\"}"));
		assertEquals("1000", code(R + "sendActiveMessage", "{\"accountName\":\"" + email + "\",\"validateCode\":\""
				+ imageCode + "\",\"platform\":\"web\"}"));
		String link = lastMailTo(email);
		// The mail link carries the address URL-encoded between ?email= and &, and the activation
		// key as uppercase hex.
		assertEquals(email, URLDecoder.decode(find("\\?email=([^&]+)&", link), "UTF-8"));
		String key = find("validateCode=([0-9A-F]+)", link);

		String verify = R + "verifyMobileValidateCode";
		// For mail activation the address goes in the mobileNumber field. A wrong key answers
		// V004, the right one 1000, and a second use V006.
		assertEquals("V004", code(verify, "{\"mobileNumber\":\"" + email + "\",\"mobileValidateCode\":\"00AB\"}"));
		assertEquals("1000", code(verify, "{\"mobileNumber\":\"" + email + "\",\"mobileValidateCode\":\"" + key + "\"}"));
		assertEquals("V006", code(verify, "{\"mobileNumber\":\"" + email + "\",\"mobileValidateCode\":\"" + key + "\"}"));

		addAccount(null, email, null, "abc123");
		assertEquals("1000", login(email, "abc123").get("code").asText());
		// Once the account is stored, its address counts as a taken name (R001).
		assertEquals("R001", code(R + "checkAccountName", "{\"accountName\":\"" + email + "\"}"));
	}

	@Test
	public void mobileRegistrationIsActivatedByTheSmsCode() throws Exception {
		String mobile = uniqueMobile();
		String again = "{\"accountName\":\"" + mobile + "\",\"platform\":\"mobile\",\"validateCode\":\"";
		// A resend before any first send answers V002.
		assertEquals("V002", code(R + "sendActiveMessageAgain", again + imageCode() + "\"}"));
		assertEquals("1000", code(R + "sendActiveMessage", again + imageCode() + "\"}"));
		lastSmsTo(mobile);
		assertEquals("1000", code(R + "sendActiveMessageAgain", again + imageCode() + "\"}"));
		Thread.sleep(300);
		String sms = find("(\\d{6})", lastSmsTo(mobile));
		String verify = R + "verifyMobileValidateCode";
		// The wrong code is picked so that it never equals the sent one: if the SMS holds 000000
		// the test uses 111111.
		String wrong = sms.equals("000000") ? "111111" : "000000";
		assertEquals("V007", code(verify, "{\"mobileNumber\":\"" + mobile + "\",\"mobileValidateCode\":\"" + wrong + "\"}"));
		assertEquals("1000", code(verify, "{\"mobileNumber\":\"" + mobile + "\",\"mobileValidateCode\":\"" + sms + "\"}"));
		// A wrong mobile code answers V007, and reusing a code that has served answers V009, not
		// the mail flow's V004 and V006.
		assertEquals("V009", code(verify, "{\"mobileNumber\":\"" + mobile + "\",\"mobileValidateCode\":\"" + sms + "\"}"));
		// An activated mobile with no stored account answers V025 on the name check.
		assertEquals("V025", code(R + "checkAccountName", "{\"accountName\":\"" + mobile + "\"}"));
		addAccount(null, null, mobile, "abc123");
		assertEquals("1000", login(mobile, "abc123").get("code").asText());
	}

	@Test
	public void mobilePlatformAlsoNeedsTheImageCode() throws Exception {
		String mobile = uniqueMobile();
		// The mobile platform is refused with 0002 without an image code, and then again with a
		// wrong one.
		assertEquals("0002", code(R + "sendActiveMessage", "{\"accountName\":\"" + mobile + "\",\"platform\":\"mobile\"}"));
		imageCode();
		assertEquals("0002", code(R + "sendActiveMessageAgain", "{\"accountName\":\"" + mobile
				+ "\",\"validateCode\":\"x\",\"platform\":\"mobile\"}"));
	}

	@Test
	public void mobileCodeKeptInTheSessionIsVerified() throws Exception {
		String mobile = uniqueMobile();
		assertEquals("V015", code(R + "sendMobileValidateCode", "{\"mobileNumber\":\"12345\"}"));
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"mobileNumber\":\"" + mobile + "\"}"));
		String sms = find("(\\d{6})", lastSmsTo(mobile));
		String verify = R + "verifyInputMobileValidateCode";
		// The number is checked before the code: "1" answers V015 even with the right code, while
		// a different valid number answers V011.
		assertEquals("V015", code(verify, "{\"mobileNumber\":\"1\",\"validateCode\":\"" + sms + "\"}"));
		assertEquals("V011", code(verify, "{\"mobileNumber\":\"" + uniqueMobile() + "\",\"validateCode\":\"" + sms + "\"}"));
		assertEquals("V010", code(verify, "{\"mobileNumber\":\"" + mobile + "\",\"validateCode\":\"x\"}"));
		assertEquals("1000", code(verify, "{\"mobileNumber\":\"" + mobile + "\",\"validateCode\":\"" + sms + "\"}"));
	}

	@Test
	public void mobileCodeServesOnceAndFiveWrongTriesDropIt() throws Exception {
		String mobile = uniqueMobile();
		String verify = R + "verifyInputMobileValidateCode";
		String body = "{\"mobileNumber\":\"" + mobile + "\",\"validateCode\":\"";
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"mobileNumber\":\"" + mobile + "\"}"));
		String sms = find("(\\d{6})", lastSmsTo(mobile));
		assertEquals("1000", code(verify, body + sms + "\"}"));
		assertEquals("V010", code(verify, body + sms + "\"}"));
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"mobileNumber\":\"" + mobile + "\"}"));
		sms = find("(\\d{6})", lastSmsTo(mobile));
		// Five wrong tries make even the right code answer V010 afterwards.
		for (int i = 0; i < 5; i++) {
			assertEquals("V010", code(verify, body + "x\"}"));
		}
		assertEquals("V010", code(verify, body + sms + "\"}"));
	}

	@Test
	public void accountIsStoredReadAndUpdatedByItsRules() throws Exception {
		String name = unique("erin");
		String mobile = uniqueMobile();
		// Password abcdef answers R003, while abc123 is accepted.
		assertEquals("R003", code(R + "addAccount", "{\"account\":{\"name\":\"" + name
				+ "\",\"password\":\"abcdef\"},\"encrypt\":false}"));
		// A malformed email answers V016. A mobile already held by another account answers R001.
		assertEquals("V016", code(R + "addAccount", "{\"account\":{\"name\":\"" + name
				+ "\",\"email\":\"bad\",\"password\":\"abc123\"},\"encrypt\":false}"));
		addAccount(name, null, mobile, "abc123");
		assertEquals("R001", code(R + "addAccount", "{\"account\":{\"mobile\":\"" + mobile
				+ "\",\"password\":\"abc123\"},\"encrypt\":false}"));

		JsonNode account = call(R + "getAccount", "{\"username\":\"" + mobile + "\"}").get("account");
		assertEquals(name, account.get("name").asText());
		// getAccount finds the account by its mobile, and the mobile given at creation is also
		// held as secMobile.
		assertEquals(mobile, account.get("secMobile").asText());
		String id = account.get("id").asText();

		login(name, "abc123");
		String newMobile = uniqueMobile();
		// The update must keep the signed-in name: "other" answers V012, and secMobile "1" answers
		// V017. A new mobile is accepted, and after that both the lookup and the sign-in work by
		// that mobile.
		assertEquals("V012", code(R + "updateAccount", "{\"account\":{\"id\":\"" + id + "\",\"name\":\"other\"}}"));
		assertEquals("V017", code(R + "updateAccount", "{\"account\":{\"id\":\"" + id + "\",\"name\":\"" + name
				+ "\",\"secMobile\":\"1\"}}"));
		assertEquals("1000", code(R + "updateAccount", "{\"account\":{\"id\":\"" + id + "\",\"name\":\"" + name
				+ "\",\"mobile\":\"" + newMobile + "\"}}"));
		assertEquals(name, call(R + "getAccount", "{\"username\":\"" + newMobile + "\"}").get("account").get("name")
				.asText());
		assertEquals("1000", login(newMobile, "abc123").get("code").asText());
	}

	@Test
	public void onlyTheSignedInAccountIsUpdated() throws Exception {
		String name = unique("han");
		String other = unique("hao");
		addAccount(name, null, null, "abc123");
		addAccount(other, null, null, "abc123");
		String otherId = call(R + "getAccount", "{\"username\":\"" + other + "\"}").get("account").get("id").asText();
		String update = "{\"account\":{\"id\":\"" + otherId + "\",\"name\":\"" + other + "\",\"mobile\":\"" + uniqueMobile() + "\"}}";
		// Both unsigned and signed in as a different account, the update answers 1111, and the
		// other account's mobile stays null.
		assertEquals("1111", code(R + "updateAccount", update));
		login(name, "abc123");
		assertEquals("1111", code(R + "updateAccount", update));
		assertTrue(call(R + "getAccount", "{\"username\":\"" + other + "\"}").get("account").get("mobile").isNull());

		String id = call(R + "getAccount", "{\"username\":\"" + name + "\"}").get("account").get("id").asText();
		assertEquals("1000", code(R + "updateAccount", "{\"account\":{\"id\":\"" + id + "\",\"name\":\"" + name
				+ "\",\"mobile\":\"" + uniqueMobile() + "\"}}"));
		// After updating its own account, the session still passes the password check.
		assertEquals("1000", code("/rest/customer/security/checkUserLicit", "{\"password\":\"abc123\",\"encrypt\":false}"));
	}

	@Test
	public void givenContentReachesTheMailServerAndTheSmsGateway() throws Exception {
		String email = unique("fay") + "@example.com";
		assertEquals("1000", code(R + "sendEmail", "{\"customerEmailContent\":{\"subject\":\"Hello\",\"salutation\":"
				+ "\"Dear Fay,\",\"body\":\"Welcome\",\"url\":\"http://localhost/x\",\"targetEmailAccount\":\"" + email
				+ "\"}}"));
		assertTrue(lastMailTo(email).contains("Welcome"));
		String mobile = uniqueMobile();
		// The {0} in the body is filled from bodyParameters, which gives "Code 4321".
		assertEquals("1000", code(R + "sendMobile", "{\"mobileContent\":{\"body\":\"Code {0}\",\"bodyParameters\":"
				+ "[\"4321\"],\"targetMobile\":\"" + mobile + "\"}}"));
		assertEquals("Code 4321", lastSmsTo(mobile));
	}

	@Test
	public void cancelledAccountCanNoLongerSignIn() throws Exception {
		String name = unique("gus");
		addAccount(name, null, null, "abc123");
		// An empty name must not succeed. After a real cancel, sign-in answers V002 and the name
		// counts as free again.
		assertNotEquals("1000", code(R + "CancelAccount", "{\"accountName\":\"\"}"));
		assertEquals("1000", code(R + "CancelAccount", "{\"accountName\":\"" + name + "\"}"));
		assertEquals("V002", login(name, "abc123").get("code").asText());
		assertEquals("1000", code(R + "checkAccountName", "{\"accountName\":\"" + name + "\"}"));
	}
}
