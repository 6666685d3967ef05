package jeus.util.logging;

import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ErrorManager;
import java.util.logging.LogRecord;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends log messages by mail. With sendForAllMessages every record it takes is mailed; else only
 * the notifications that loggers send through it (JeusLogger.sendEmailNotification).
 */
public class SmtpHandler extends JeusHandler {
	/**
	 * Configuration threads set these fields while logging threads read them without a lock.
	 */
	private volatile String smtpHostAddress;
	private volatile String fromAddress;
	private volatile String toAddress;
	private volatile String ccAddress;
	private volatile String bccAddress;
	private volatile String senderId;
	private volatile String senderPassword;
	private volatile boolean sendForAllMessages;
	private final Properties mailProperties = new Properties();

	public SmtpHandler() {
		setName("SmtpHandler");
		setFormatter(new SimpleFormatter());
	}

	public void setSmtpHostAddress(String smtpHostAddress) {
		this.smtpHostAddress = smtpHostAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setCcAddress(String ccAddress) {
		this.ccAddress = ccAddress;
	}

	public void setBccAddress(String bccAddress) {
		this.bccAddress = bccAddress;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderPassword(String senderPassword) {
		this.senderPassword = senderPassword;
	}

	public void setSendForAllMessages(boolean sendForAllMessages) {
		this.sendForAllMessages = sendForAllMessages;
	}

	/**
	 * More properties of the mail session ("mail.smtp.port", ...).
	 */
	public void setMailProperties(Map<String, String> properties) {
		mailProperties.clear();
		mailProperties.putAll(properties);
	}

	@Override
	public void publish(LogRecord record) {
		// With sendForAllMessages off, publish drops every record; mail then goes out only through
		// direct sendMail calls.
		if (!sendForAllMessages || !isLoggable(record))
			return;
		String text;
		try {
			text = getFormatter().format(record);
		} catch (Exception e) {
			reportError(null, e, ErrorManager.FORMAT_FAILURE);
			return;
		}
		// The subject is, for example, "[SEVERE] jeus.ejb".
		sendMail("[" + record.getLevel().getName() + "] " + record.getLoggerName(), text);
	}

	/**
	 * Mails the message to the configured addresses; a failure goes to the error manager.
	 */
	public void sendMail(String subject, String text) {
		// Without a host or recipient nothing is sent and no error is reported.
		if (smtpHostAddress == null || toAddress == null)
			return;
		Properties props = new Properties();
		props.putAll(mailProperties);
		// Put after the configured properties, so the host from the configuration always wins over
		// a "mail.smtp.host" property.
		props.put("mail.smtp.host", smtpHostAddress);
		Authenticator authenticator = null;
		if (senderId != null) {
			props.put("mail.smtp.auth", "true");
			// Copied now, so setters called later do not change the credentials of this mail.
			final String user = senderId;
			final String password = senderPassword;
			authenticator = new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(user, password);
				}
			};
		}
		try {
			Session session = Session.getInstance(props, authenticator);
			MimeMessage message = new MimeMessage(session);
			if (fromAddress != null)
				message.setFrom(new InternetAddress(fromAddress));
			// InternetAddress.parse takes a comma-separated list, so each address field may name
			// several recipients.
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(toAddress));
			if (ccAddress != null)
				message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(ccAddress));
			if (bccAddress != null)
				message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bccAddress));
			message.setSubject(subject, getEncoding());
			message.setText(text, getEncoding());
			message.setSentDate(new Date());
			Transport.send(message);
		} catch (MessagingException e) {
			// A malformed address throws AddressException, a MessagingException, so it is reported
			// here too.
			reportError("cannot send the log mail", e, ErrorManager.WRITE_FAILURE);
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
