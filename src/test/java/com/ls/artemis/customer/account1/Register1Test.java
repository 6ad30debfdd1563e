/*
 * Tests the register1 endpoints: name checks, image, SMS and mail codes, the security questions,
 * and the final registerCustomer. Helpers chain the steps in the order the controller needs. An
 * SMS code is sent for a name and mobile, an image code is drawn from the session, and
 * verifyRegCustomer checks them together. Only after that does registration succeed. Later checks
 * read the stored customer back through ICustomerService and CustomerSecurityQuesDao to see that
 * the password and answers are not stored as sent.
 */
package com.ls.artemis.customer.account1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.fasterxml.jackson.databind.JsonNode;
import com.ls.artemis.customer.WebTestBase;
import com.ls.artemis.customer.account1.object.Customer;
import com.ls.artemis.customer.account1.object.CustomerSecurityQues;
import com.ls.artemis.customer.account1.service.ICustomerService;
import com.ls.artemis.customer.account1.dao.CustomerSecurityQuesDao;
import com.ls.themis.core.account.AccountManager;
import com.ls.themis.platform.utils.ApplicationContextUtils;

import java.net.URI;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;

public class Register1Test extends WebTestBase {

	private static final String R = "/rest/customer/register1/";

	/**
	 * Three answered questions; registrationRefusesMissingAnswersAndUnverifiedData shows that a
	 * single answer, or an emptied one, is refused.
	 */
	private static final String QUES = "[{\"quesId\":\"1\",\"quesAnSw\":\"a1\"},{\"quesId\":\"2\",\"quesAnSw\":\"a2\"},"
			+ "{\"quesId\":\"3\",\"quesAnSw\":\"a3\"}]";

	@Autowired
	private CustomerSecurityQuesDao customerSecurityQuesDao;

	/**
	 * Asserts the call itself went through with code 1000, then returns isSuccess, the endpoint's
	 * yes or no.
	 */
	private boolean ok(String path, String json) throws Exception {
		JsonNode answer = call(R + path, json);
		assertEquals("1000", answer.get("code").asText());
		return answer.get("isSuccess").asBoolean();
	}

	/** Asks for the image code and gives the one the session keeps. */
	private String imageCode() throws Exception {
		perform(post(R + "generateValidateCode"));
		// The code is read straight from the session, so the test never has to read the JPEG
		// image.
		return (String) session.getAttribute("register.imageValidateCode");
	}

	/** Sends the SMS code for the name and verifies it with the registration data. */
	private String verifiedByMobile(String name, String mobile) throws Exception {
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"accountName\":" + q(name) + ",\"mobile\":" + q(mobile) + "}"));
		// The whole SMS text serves as the code here; mobileValidateCode asserts this text is
		// exactly six digits.
		String smsCode = lastSmsTo(mobile);
		assertEquals("1000", code(R + "verifyRegCustomer", "{\"accountName\":" + q(name) + ",\"mobile\":" + q(mobile)
				+ ",\"imageValidateCode\":" + q(imageCode()) + ",\"mobileValidateCode\":" + q(smsCode) + "}"));
		return smsCode;
	}

	/**
	 * Registers with the fixed password abc123; ques is spliced in as raw JSON, so callers pass an
	 * array literal.
	 */
	private String register(String name, String mobile, String ques) throws Exception {
		return code(R + "registerCustomer", "{\"customer\":{\"name\":" + q(name) + ",\"mobile\":" + q(mobile)
				+ ",\"password\":\"abc123\"},\"securityQues\":" + ques + "}");
	}

	@Test
	public void checkAccountName() throws Exception {
		String name = unique("reg");
		addAccount(name, null, null, "abc123");
		// isSuccess is true for a name already taken and false for a free one.
		assertTrue(ok("checkAccountName", "{\"accountName\":" + q(name) + "}"));
		assertFalse(ok("checkAccountName", "{\"accountName\":" + q(unique("free")) + "}"));
		// An empty name fails outright with a code other than 1000, instead of answering through
		// isSuccess.
		assertNotEquals("1000", code(R + "checkAccountName", "{\"accountName\":\"\"}"));
	}

	@Test
	public void imageValidateCode() throws Exception {
		MockHttpServletResponse image = perform(post(R + "generateValidateCode"));
		assertEquals("image/jpeg", image.getContentType());
		assertTrue(image.getContentAsByteArray().length > 0);
		String code = (String) session.getAttribute("register.imageValidateCode");
		assertTrue(ok("verifyImageValidateCode", "{\"imageValidateCode\":" + q(code) + "}"));
		// A new code is drawn before the guess 0000, so the guess is checked against that session
		// value.
		perform(post(R + "generateValidateCode"));
		assertFalse(ok("verifyImageValidateCode", "{\"imageValidateCode\":\"0000\"}"));
	}

	@Test
	public void verifyRegCustomerWantsTheImageCode() throws Exception {
		String name = unique("reg");
		String mobile = uniqueMobile();
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"accountName\":" + q(name) + ",\"mobile\":" + q(mobile) + "}"));
		String verify = "{\"accountName\":" + q(name) + ",\"mobile\":" + q(mobile) + ",\"mobileValidateCode\":"
				+ q(lastSmsTo(mobile)) + ",\"imageValidateCode\":";
		// The body ends at the image code, so a null, a wrong x and the real code can each be
		// tried against the same SMS proof.
		assertEquals("图片验证码为空", code(R + "verifyRegCustomer", verify + "null}"));
		// A wrong image code gives the general verification message, unlike the empty-code message
		// for a missing one.
		assertEquals("注册信息未通过验证.", code(R + "verifyRegCustomer", verify + "\"x\"}"));
		assertEquals("1000", code(R + "verifyRegCustomer", verify + q(imageCode()) + "}"));
	}

	@Test
	public void mobileValidateCode() throws Exception {
		String mobile = uniqueMobile();
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"mobile\":" + q(mobile) + "}"));
		String smsCode = lastSmsTo(mobile);
		assertTrue(smsCode.matches("\\d{6}"));
		// Asking again at once for the same mobile is refused, and so is a four-digit number.
		assertNotEquals("1000", code(R + "sendMobileValidateCode", "{\"mobile\":" + q(mobile) + "}"));
		assertNotEquals("1000", code(R + "sendMobileValidateCode", "{\"mobile\":\"1234\"}"));
		String verify = "{\"mobile\":" + q(mobile) + ",\"mobileValidateCode\":";
		// 000000 is refused and the code actually sent is accepted for the same mobile.
		assertFalse(ok("verifyMobileValidateCode", verify + "\"000000\"}"));
		assertTrue(ok("verifyMobileValidateCode", verify + q(smsCode) + "}"));
	}

	@Test
	public void codesNeverSentDoNotVerify() throws Exception {
		// Nothing was sent to these addresses, so any code answers false.
		assertFalse(ok("verifyMobileValidateCode", "{\"mobile\":" + q(uniqueMobile()) + ",\"mobileValidateCode\":\"123456\"}"));
		assertFalse(ok("verifyEmailValidateCode", "{\"email\":" + q(unique("mail") + "@example.com")
				+ ",\"emailValidateCode\":\"bad\"}"));
	}

	private String mailedLink(String email) throws Exception {
		assertEquals("1000", code(R + "sendEmailValidateCode", "{\"email\":" + q(email) + "}"));
		String link = find("(http://\\S+verifyEmail\\S+)", lastMailTo(email));
		// Keeps only the path from /rest/ onward, so perform can request it without the host named
		// in the mail.
		return link.substring(link.indexOf("/rest/"));
	}

	@Test
	public void emailValidateCode() throws Exception {
		String email = unique("mail") + "@example.com";
		String validateCode = find("validateCode=(\\w+)", mailedLink(email));
		String verify = "{\"email\":" + q(email) + ",\"emailValidateCode\":";
		assertFalse(ok("verifyEmailValidateCode", verify + "\"bad\"}"));
		assertTrue(ok("verifyEmailValidateCode", verify + q(validateCode) + "}"));
	}

	@Test
	public void emailLinkLeadsToStep3() throws Exception {
		String email = unique("mail") + "@example.com";
		String link = mailedLink(email);
		try {
			// The link with its code swapped for bad must throw, and the cause of what perform
			// throws must name SystemException.
			perform(get(URI.create(link.replaceAll("validateCode=\\w+", "validateCode=bad"))));
			throw new AssertionError("a wrong code passed");
		} catch (Exception e) {
			assertTrue(String.valueOf(e.getCause()).contains("SystemException"));
		}
		// The good link redirects to step 3 with the e-mail as accountName, its @ encoded as %40.
		assertEquals("/html/register/register-step3-2.html?accountName=" + email.replace("@", "%40"),
				perform(get(URI.create(link))).getRedirectedUrl());
	}

	@Test
	public void emailLinkOfANameWithAnAmpersandLeadsToStep3() throws Exception {
		String email = unique("mail") + "@example.com";
		// The account name holds an ampersand, yet the redirect below still names only the e-mail.
		assertEquals("1000", code(R + "sendEmailValidateCode", "{\"accountName\":" + q(unique("r&d")) + ",\"email\":" + q(email) + "}"));
		String link = find("(http://\\S+verifyEmail\\S+)", lastMailTo(email));
		assertEquals("/html/register/register-step3-2.html?accountName=" + email.replace("@", "%40"),
				perform(get(URI.create(link.substring(link.indexOf("/rest/"))))).getRedirectedUrl());
	}

	@Test
	public void securityQuestions() throws Exception {
		JsonNode ques = call(R + "getSecurityQuestions", "{}").get("securityQues");
		// Five questions come back, the first with id 1.
		assertEquals(5, ques.size());
		assertEquals("1", ques.get(0).get("id").asText());
	}

	@Test
	public void registeredCustomerSignsIn() throws Exception {
		String name = unique("reg");
		String mobile = uniqueMobile();
		verifiedByMobile(name, mobile);
		assertEquals("1000", register(name, mobile, QUES));
		assertEquals("1000", login(name, "abc123").get("code").asText());

		ICustomerService service = ApplicationContextUtils.findInterfaceService(ICustomerService.class);
		Customer probe = new Customer();
		probe.setName(name);
		Customer stored = service.getCustomer(probe);
		// The stored password differs from abc123 and the first stored answer differs from a1, so
		// neither is kept as sent.
		assertNotEquals("abc123", stored.getPassword());
		assertEquals(mobile, stored.getSecMobile());
		CustomerSecurityQues[] answers = customerSecurityQuesDao.selectByCustId(stored.getId());
		assertEquals(3, answers.length);
		assertNotEquals("a1", answers[0].getQuesAnSw());
	}

	@Test
	public void customerProvenByMobileAndEmailRegisters() throws Exception {
		String name = unique("reg");
		String mobile = uniqueMobile();
		String email = name + "@example.com";
		assertEquals("1000", code(R + "sendMobileValidateCode", "{\"accountName\":" + q(name) + ",\"mobile\":" + q(mobile) + "}"));
		String smsCode = lastSmsTo(mobile);
		assertEquals("1000", code(R + "sendEmailValidateCode", "{\"accountName\":" + q(name) + ",\"email\":" + q(email) + "}"));
		String emailCode = find("validateCode=(\\w+)", lastMailTo(email));
		assertEquals("1000", code(R + "verifyRegCustomer", "{\"accountName\":" + q(name) + ",\"mobile\":" + q(mobile)
				+ ",\"email\":" + q(email) + ",\"imageValidateCode\":" + q(imageCode()) + ",\"mobileValidateCode\":" + q(smsCode)
				+ ",\"emailValidateCode\":" + q(emailCode) + "}"));
		assertEquals("1000", register(name, mobile, QUES));
	}

	@Test
	public void registrationRefusesMissingAnswersAndUnverifiedData() throws Exception {
		String name = unique("reg");
		// Registering before any verification is refused.
		assertNotEquals("1000", register(name, uniqueMobile(), QUES));
		verifiedByMobile(name, uniqueMobile());
		// The name was verified, but a single answer is refused, and the name then stays free, as
		// the next check shows.
		assertNotEquals("1000", register(name, null, "[{\"quesId\":\"1\",\"quesAnSw\":\"a1\"}]"));
		assertFalse(ok("checkAccountName", "{\"accountName\":" + q(name) + "}"));
		String other = unique("reg");
		verifiedByMobile(other, uniqueMobile());
		// A second name, verified on its own, fails because its second answer is an empty string.
		assertNotEquals("1000", register(other, null, QUES.replace("a2", "")));
	}

	@Test
	public void account1UpdateKeepsTheCustomersOwnEmail() throws Exception {
		String name = unique("upd");
		addAccount(name, name + "@example.com", null, "abc123");
		Customer probe = new Customer();
		probe.setName(name);
		Customer stored = ApplicationContextUtils.findInterfaceService(ICustomerService.class).getCustomer(probe);
		Customer customer = new Customer();
		customer.setId(stored.getId());
		customer.setName(name);
		// The stored e-mail is passed on unchanged while only the safe mobile is new; the
		// read-back shows updateAccount stored that mobile.
		customer.setEmail(stored.getEmail());
		customer.setSecMobile(uniqueMobile());
		AccountManager.getInstance().updateAccount(customer);
		assertEquals(customer.getSecMobile(),
				ApplicationContextUtils.findInterfaceService(ICustomerService.class).getCustomer(probe).getSecMobile());
	}
}
