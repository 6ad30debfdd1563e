/*
 * Sends HTML mail over SMTP, using server settings and sender credentials read once from
 * SystemConfigUtils when the class loads. send(to, subject, content) builds and sends a MIME
 * message on the calling thread and reports the outcome as a boolean. The two EmailContent methods
 * assemble the HTML body themselves and queue that send on SMTPThreadPoolExecutor. They therefore
 * return before delivery, and the boolean result is discarded.
 */
package com.ls.artemis.customer.utils;

import com.ls.artemis.customer.common.object.EmailContent;
import com.ls.artemis.platform.utils.SystemConfigUtils;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class SmtpClient {

	public static String HOST = null;
	public static String PROTOCOL = null;
	/**
	 * 25 holds only until the static block runs, which overwrites it with mail.smtp.port.
	 */
	public static int PORT = 25;
	public static String AUTH = null;
	public static String FROM = null;
	public static String PWD = null;
	public static String TITLE = null;

	static {

		HOST = SystemConfigUtils.getStringProperty("mail.smtp.host");
		PROTOCOL = SystemConfigUtils.getStringProperty("mail.store.protocol");
		PORT = SystemConfigUtils.getIntProperty("mail.smtp.port");
		AUTH = SystemConfigUtils.getStringProperty("mail.smtp.auth");

		FROM = SystemConfigUtils.getStringProperty("mail.username");
		PWD = SystemConfigUtils.getStringProperty("mail.password");
		TITLE = SystemConfigUtils.getStringProperty("mail.title");

	}

	private static Session getSession() {
		Properties props = new Properties();
		props.put("mail.smtp.host", HOST);
		props.put("mail.store.protocol", PROTOCOL);
		props.put("mail.smtp.port", PORT);
		props.put("mail.smtp.auth", AUTH);

		Authenticator authenticator = new Authenticator() {

			protected PasswordAuthentication getPasswordAuthentication() {
				// 用户名、密码
				return new PasswordAuthentication(FROM, PWD);
			}
		};
		// getDefaultInstance returns the JVM-wide default JavaMail session, so after the first
		// call later property values are not applied to it.
		Session session = Session.getDefaultInstance(props, authenticator);
		return session;
	}

	/**
	 * 发送邮件
	 * 
	 * @param to
	 * @param subject
	 * @param content
	 * @return boolean
	 */
	public static boolean send(String to, String subject, String content) {
		// 建立邮件会话
		Session session = getSession();
		try {
			System.out.println("--send--" + content);
			// 建立邮件消息
			MimeMessage mimeMessage = new MimeMessage(session);
			// 设置发件人昵称
			String nick = "";
			try {
				nick = MimeUtility.encodeText(TITLE, "UTF-8", "B");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A blank title, or one equal to its own key "mail.title", means no display name, so
			// the bare sender address is used; otherwise the RFC 2047 encoded title precedes the
			// address in angle brackets.
			if(nick==null||nick.equals("")||nick.equals("mail.title")){
				mimeMessage.setFrom(new InternetAddress(FROM));
			}else{
				mimeMessage.setFrom(new InternetAddress(nick + " <" + FROM + ">"));
			}

			// 设置邮件的接收方
			InternetAddress[] tos = new InternetAddress[] { new InternetAddress(
					to) };
			mimeMessage.setRecipients(Message.RecipientType.TO, tos);

			// 设置邮件的标题
			try {
				// If encoding fails the exception is only printed, and the message goes out
				// without a subject.
				mimeMessage.setSubject(MimeUtility.encodeText(
						subject, "UTF-8", "B"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 设置邮件的详细信息
			mimeMessage.setSentDate(new Date());
			mimeMessage.setContent(content, "text/html;charset=utf-8");

			// 发送邮件
			Transport.send(mimeMessage);
			return true;
		} catch (MessagingException ex) {
			ex.printStackTrace();
		}
		return false;
	}

	public static void send(final EmailContent emailContent) {
		// The salutation must be non-null, because StringBuffer(String) throws
		// NullPointerException on null.
		StringBuffer sb = new StringBuffer(emailContent.getSalutation());

		// invalidHours fills placeholder {0}; e.g. "valid for {0} hours" with 24 gives "valid for
		// 24 hours".
		String body = MessageFormat.format(emailContent.getBody(),emailContent.getInvalidHours());
		
		sb.append("<p>" + body + "</p>");

		sb.append("<br/>");

		sb.append("<a href=");
		sb.append(emailContent.getUrl());
		sb.append(" target='_BLANK'>");
		sb.append(emailContent.getUrl());
		sb.append("</a>  或者    ");

		sb.append("<a href=");
		sb.append(emailContent.getUrl());
		sb.append(" target='_BLANK'>点击链接</a>");

		sb.append("<br/>");
		if(emailContent.getEnd() !=null){
			sb.append("<p>" + emailContent.getEnd() + "</p>");
		}
		

		final String content = sb.toString();
		Runnable task = new Runnable() {
			public void run() {
				SmtpClient.send(emailContent.getTargetEmailAccount(), emailContent.getSubject(), content);
			}
		};
		// The mail is queued rather than sent here, so the caller cannot learn whether delivery
		// succeeded.
		SMTPThreadPoolExecutor.execute(task);
	}
	
	public static void sendEmailActivateCheckCode(final EmailContent emailContent) {
		StringBuffer sb = new StringBuffer(emailContent.getSalutation());

		String body = MessageFormat.format(emailContent.getBody(),emailContent.getInvalidHours());
		
		sb.append("<p>" + body + "</p>");

		sb.append("<br/>");

		// Here the url field carries the verification code, which is shown as plain text rather
		// than as a link.
		sb.append("验证码为："+ emailContent.getUrl());

		sb.append("<br/>");
		if(emailContent.getEnd() !=null){
			sb.append("<p>" + emailContent.getEnd() + "</p>");
		}
		

		final String content = sb.toString();
		Runnable task = new Runnable() {
			public void run() {
				SmtpClient.send(emailContent.getTargetEmailAccount(), emailContent.getSubject(), content);
			}
		};
		SMTPThreadPoolExecutor.execute(task);
	}
}
