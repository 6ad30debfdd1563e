/*
 * Sets up the outside services the application talks to, once per JVM. The static initializer
 * picks two free ports, starts the mail server process and waits for its ready line, then starts
 * the SMS gateway, publishing the ports as system properties. Each test builds a fresh MockMvc and
 * session. Every request goes through perform, which attaches that session and the cookie jar and
 * stores cookies from the answer; call, code, addAccount and login build on it. lastMailTo and
 * lastSmsTo poll for a message for roughly five seconds, and find pulls a code out of the text.
 */
package com.ls.artemis.customer;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.AuthenticationFailedException;
import javax.mail.Folder;
import javax.mail.Session;
import javax.mail.Store;
import javax.servlet.http.Cookie;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.ContextHierarchy;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

import sms.gateway.SmsGateway;

/**
 * Runs requests through the application's own XML configuration (root and MVC contexts), as one browser: the HTTP
 * session and the cookies are kept between calls. Mail goes to GreenMail (see {@link MailServer}), SMS to the SMS gateway stand-in.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration
@ContextHierarchy({ @ContextConfiguration("classpath:spring/applicationContext.xml"),
		@ContextConfiguration("classpath:spring/spring-mvc.xml") })
public abstract class WebTestBase {

	// Shared mapper, used here only to parse answers in call.
	protected static final ObjectMapper JSON = new ObjectMapper();

	private static final int IMAP_PORT;

	protected static final SmsGateway SMS;

	// Feeds unique and uniqueMobile, so two calls with the same clock reading still give different
	// values.
	private static final AtomicInteger UNIQUE = new AtomicInteger();

	static {
		// Port 0 makes the system choose free ports; both sockets close at the end of the try,
		// leaving the numbers for the mail server process to bind.
		try (ServerSocket smtp = new ServerSocket(0); ServerSocket imap = new ServerSocket(0)) {
			System.setProperty("mail.smtp.port", String.valueOf(smtp.getLocalPort()));
			IMAP_PORT = imap.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		try {
			// Starts MailServer in a second JVM with the same Java and classpath, passing the SMTP
			// and IMAP ports as its two arguments; stderr is merged into stdout.
			Process mail = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path"), MailServer.class.getName(),
					System.getProperty("mail.smtp.port"), String.valueOf(IMAP_PORT)).redirectErrorStream(true).start();
			// Blocks until the child prints its first line, so no test sends mail before it is up;
			// the line's text is not checked.
			new BufferedReader(new InputStreamReader(mail.getInputStream())).readLine();
			SMS = new SmsGateway(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Started after the mail server; its port is read back with getPort only once start has
		// run.
		SMS.start();
		// Published like mail.smtp.port, inside the static initializer, so it is set before any
		// test instance exists.
		System.setProperty("mobile.sms.url", "http://localhost:" + SMS.getPort() + "/sms");
	}

	@Autowired
	private WebApplicationContext context;

	protected MockMvc mvc;

	protected MockHttpSession session;

	private final Map<String, Cookie> cookies = new LinkedHashMap<String, Cookie>();

	@Before
	public void setUpMvc() {
		// Rebuilt for each test from the injected context, with a new session and an empty cookie
		// jar, so one test's session and cookies do not carry over to the next.
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
		session = new MockHttpSession();
		cookies.clear();
	}

	/** A name no other test uses. */
	protected static String unique(String prefix) {
		// With prefix alice, nanoTime ending in 42817 and counter 3, this gives alice428173; the
		// counter keeps values apart even when the clock parts match.
		return prefix + System.nanoTime() % 100000 + UNIQUE.incrementAndGet();
	}

	/** A mobile number no other test uses. */
	protected static String uniqueMobile() {
		// Microseconds plus the counter, cut to eight digits and zero-padded: a value of 12345
		// gives 13900012345, which fits the 11-digit mobile pattern.
		return String.format("139%08d", (System.nanoTime() / 1000 + UNIQUE.incrementAndGet()) % 100000000);
	}

	protected MockHttpServletResponse perform(MockHttpServletRequestBuilder request) throws Exception {
		// Every request reuses the one session, as a browser keeps its own.
		request.session(session);
		if (!cookies.isEmpty()) {
			// Sends every cookie kept so far; the jar is keyed by name only, so a later cookie
			// replaces an earlier one with the same name.
			request.cookie(cookies.values().toArray(new Cookie[0]));
		}
		MockHttpServletResponse response = mvc.perform(request).andReturn().getResponse();
		for (Cookie c : response.getCookies()) {
			// A max-age of 0 deletes a cookie, so it is dropped from the jar instead of being sent
			// back.
			if (c.getMaxAge() == 0) {
				cookies.remove(c.getName());
			} else {
				cookies.put(c.getName(), c);
			}
		}
		return response;
	}

	/** Posts the JSON body and gives the parsed answer. */
	protected JsonNode call(String path, String json) throws Exception {
		MockHttpServletResponse response = perform(post(path).content(json));
		// Any status other than 200 fails the test before parsing; refusals are expected in the
		// JSON code field.
		assertEquals(200, response.getStatus());
		return JSON.readTree(response.getContentAsString());
	}

	/** Posts and gives the answer's code. */
	protected String code(String path, String json) throws Exception {
		return call(path, json).get("code").asText();
	}

	/** Stores a customer through the registration service. */
	protected void addAccount(String name, String email, String mobile, String password) throws Exception {
		// Builds the account inside the request JSON, where q turns a null argument into JSON null
		// and encrypt false sends the password as text. The test fails unless the code is 1000.
		assertEquals("1000", code("/rest/customer/register/addAccount", "{\"account\":{\"name\":" + q(name)
				+ ",\"email\":" + q(email) + ",\"mobile\":" + q(mobile) + ",\"password\":" + q(password)
				+ "},\"encrypt\":false}"));
	}

	/** Signs in and gives the answer. */
	protected JsonNode login(String name, String password) throws Exception {
		return call("/rest/customer/authen/login", "{\"userName\":" + q(name) + ",\"password\":" + q(password)
				+ ",\"encrypt\":false,\"platform\":\"web\"}");
	}

	protected static String q(String s) {
		// Adds no escaping, so values must not contain a quote or backslash; null becomes the bare
		// JSON null.
		return s == null ? "null" : "\"" + s + "\"";
	}

	/** The body of the newest mail to that address, waiting for it (GreenMail's user is the address itself). */
	protected static String lastMailTo(String address) throws Exception {
		// Up to 100 tries with 50 ms between them, roughly five seconds, before failing with an
		// AssertionError.
		for (int i = 0; i < 100; i++) {
			Store store = Session.getInstance(new Properties()).getStore("imap");
			try {
				// Logs in with the address as both user and password; until mail reaches that
				// address the login is refused, and the catch below treats that as not yet.
				store.connect("localhost", IMAP_PORT, address, address);
				Folder inbox = store.getFolder("INBOX");
				inbox.open(Folder.READ_ONLY);
				if (inbox.getMessageCount() > 0) {
					// Message numbers start at 1, so the count is the number of the newest
					// message.
					return inbox.getMessage(inbox.getMessageCount()).getContent().toString();
				}
			} catch (AuthenticationFailedException e) {
				// no mail to that address yet
			} finally {
				// Closed on every try, failed logins included, so each loop opens a fresh
				// connection.
				store.close();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no mail to " + address);
	}

	/** The text of the newest SMS to that number, waiting for it. */
	protected static String lastSmsTo(String mobile) throws Exception {
		for (int i = 0; i < 100; i++) {
			List<Map<String, String>> messages = SMS.getMessages();
			// Scans from the end, so the newest message to the number is returned rather than an
			// older one.
			for (int j = messages.size() - 1; j >= 0; j--) {
				if (mobile.equals(messages.get(j).get("mobile"))) {
					return messages.get(j).get("content");
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no SMS to " + mobile);
	}

	/** The first group of the pattern in the text. */
	protected static String find(String regex, String text) {
		Matcher m = Pattern.compile(regex).matcher(text);
		// The pattern must have a group; group 1 of the first match is returned, so (\d{6}) on
		// "code 123456" gives 123456.
		if (!m.find()) {
			throw new AssertionError(regex + " not in: " + text);
		}
		return m.group(1);
	}
}
