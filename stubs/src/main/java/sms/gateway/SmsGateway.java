/* Stand-in for the SMS gateway (an outside server, not part of this project): JDK only. */
package sms.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens on localhost for the form that SMSClient posts (username, password, mobile, content, ...), records each
 * message, prints it and answers "0" (accepted). Run: java -cp target/classes sms.gateway.SmsGateway [port], default 8090.
 */
public class SmsGateway {

	private final HttpServer server;

	private final List<Map<String, String>> messages = new ArrayList<Map<String, String>>();

	public SmsGateway(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::receive);
	}

	public static void main(String[] args) throws IOException {
		SmsGateway gateway = new SmsGateway(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
		gateway.start();
		System.out.println("SMS gateway listening on http://localhost:" + gateway.getPort() + "/sms");
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The messages received so far, oldest first: each the posted form's fields. */
	public synchronized List<Map<String, String>> getMessages() {
		return new ArrayList<Map<String, String>>(messages);
	}

	private void receive(HttpExchange exchange) throws IOException {
		Map<String, String> form = parse(read(exchange.getRequestBody()));
		boolean valid = form.get("mobile") != null && form.get("content") != null;
		if (valid) {
			synchronized (this) {
				messages.add(form);
			}
			System.out.println("[SMS] to " + form.get("mobile") + ": " + form.get("content"));
		}
		byte[] answer = (valid ? "0" : "-1 mobile and content are required").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(valid ? 200 : 400, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) != -1;) {
			buf.write(b, 0, n);
		}
		return new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	private static Map<String, String> parse(String body) throws IOException {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
