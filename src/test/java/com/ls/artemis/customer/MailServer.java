package com.ls.artemis.customer;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * GreenMail for the tests, in a JVM of its own (the application's SmtpClient holds the JavaMail default session, which
 * GreenMail would need too): SMTP and IMAP on the given ports, until its standard input closes.
 */
public class MailServer {

	public static void main(String[] args) throws Exception {
		GreenMail mail = new GreenMail(new ServerSetup[] {
				new ServerSetup(Integer.parseInt(args[0]), "localhost", ServerSetup.PROTOCOL_SMTP),
				new ServerSetup(Integer.parseInt(args[1]), "localhost", ServerSetup.PROTOCOL_IMAP) });
		mail.start();
		System.out.println("mail server ready");
		while (System.in.read() != -1) {
			// until the tests end
		}
		mail.stop();
	}
}
