/*
 * Sends mail through an SMTP server set up once in the constructor. The host, port, SSL and
 * authentication flags and the credentials are kept in fields and turned into JavaMail session
 * properties on each call. sendMessage builds a message with a UTF-8 text part and an optional
 * file attachment whose data source carries the caller's observers, then sends it with
 * Transport.send. When MyConfig reports simulate mode, it only replays a short fake read to the
 * observers. testEmailAccount sends a fixed verification mail from an address to itself and
 * returns failures as a message string instead of throwing.
 */
package org.almevia.gmailer.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observer;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.AuthenticationFailedException;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Send an email with attachment
 * 
 */
public class EMailSender
{
	private static Logger _logger = Logger.getLogger(EMailSender.class.getCanonicalName());
	/**
	 * Observers attached to each attachment data source and notified in simulate mode; the loops
	 * iterate this array directly, so it must be non-null whenever an attachment is sent or
	 * simulate mode is on.
	 */
	private Observer[] _observers;
	private String _smtpHostName;
	private int _smtpPort;
	private String _username;
	private String _password;
	private boolean _fSSL;
	private boolean _fAuthentication;

	/**
	 * @param observers
	 */
	public EMailSender(Observer[] observers, String smtpHostName, int smtpPort,
			boolean fSSL, boolean fAuthentication,
			String username, String password)
	{
		_observers = observers;
		_smtpHostName = smtpHostName;
		_smtpPort = smtpPort;
		_username = username;
		_password = password;
		_fSSL = fSSL;
		_fAuthentication = fAuthentication;
	}

	/**
	 * Blocks until the send completes; address parsing, file reading and sending failures all
	 * propagate to the caller as exceptions. A null attachmentFilePath sends only the text part.
	 */
	public void sendMessage(final String subject, final String text,
			final String fileName, final String attachmentFilePath,
			final String fromAddress, final String toAddress, boolean fIllegalAttachment) throws Throwable
	{
		// Simulate mode returns before any session or network connection is created.
		if (MyConfig.isSimulate())
		{
			simulateSent();
			return;
		}
		
		boolean debug = true;

		// Set the host smtp address
		Properties props = new Properties();

		props.put("mail.smtp.host", _smtpHostName);
		props.put("mail.smtp.auth", Boolean.toString(_fAuthentication));
		props.put("mail.debug", "true");
		props.put("mail.smtp.debug", "true");

		String smtpPortAsstring = String.valueOf(_smtpPort);
		_logger.finest("smtp port: " + smtpPortAsstring);
		
		props.put("mail.smtp.port", smtpPortAsstring);

		// mail.smtp.socketFactory.port
		if (_fSSL)	// use SSL
		{
			// The SSL socket factory connects on the same port as the SMTP setting, so for SSL the
			// configured port must be the server's SSL port, for example 465.
			props.put("mail.smtp.socketFactory.port", String.valueOf(_smtpPort));
		}

		// mail.smtp.socketFactory.class
		if (_fSSL)	// use SSL
		{
			// Fallback is turned off below for both modes, so a failed SSL connection is not
			// retried over a plain socket.
			props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
		}

		// mail.smtp.socketFactory.fallback
		props.put("mail.smtp.socketFactory.fallback", "false");
		// A canceled send leaves DATA unfinished, so the closing QUIT must not wait for a reply.
		props.put("mail.smtp.quitwait", "false");

		Session session = null;
		
		if (_fAuthentication)
		{
			// With authentication on, JavaMail asks this authenticator for the stored username and
			// password when it connects; without it the session carries no credentials.
			session = Session.getInstance(props, new Authenticator()
			{
				protected PasswordAuthentication getPasswordAuthentication()
				{
					System.out.println(" PasswordAuthentication " + _username + ", **********");
					return new PasswordAuthentication(_username, _password);
				}
			});
		}
		else
		{
			session = Session.getInstance(props);
		}
		
		session.setDebug(debug);

		MimeMessage msg = new MimeMessage(session);

		// set the from and to address
		String email = toAddress;
		InternetAddress addressFrom = new InternetAddress(fromAddress);
		msg.setFrom(addressFrom);
		_logger.info("from: " + fromAddress);
		email = email.replace(";", ",");

		String[] emailsArray;
		if (email.contains(","))
		{
			emailsArray = email.split(",");
		}
		else
		{
			emailsArray = new String[1];
			emailsArray[0] = email;
		}

		// There is one slot per split piece, and each piece is parsed by InternetAddress, which
		// throws AddressException for a malformed entry before anything is sent.
		InternetAddress addressTo[] = new InternetAddress[emailsArray.length];
		int i = 0;
		for (String emailAddress : emailsArray)
		{
			addressTo[i++] = new InternetAddress(emailAddress);
		}
		_logger.info("to: " + email);
		msg.setRecipients(Message.RecipientType.TO, addressTo);

		// Setting the Subject and Content Type
		msg.setSubject(subject, "utf-8");

		Multipart mp = new MimeMultipart();
		MimeBodyPart textPart = new MimeBodyPart();
		// The body text is always the first part of the multipart, ahead of any attachment.
		textPart.setContent(text, "text/plain; charset=utf-8");
		mp.addBodyPart(textPart);

		if (attachmentFilePath != null)	// if null, no attachment
		{
			MimeBodyPart attachFilePart = new MimeBodyPart();
			File fileToSend = new File(attachmentFilePath);
			FileDataSource fds = new FileDataSource(fileToSend);
			// The whole file is loaded into memory here, so attachment size is bounded by the heap
			// and by the int-sized array in fileToBytes.
			byte[] fileAsBytes = TDFileUtils.getInstance().fileToBytes(fileToSend);
			AttachmentConverter attachmentConverter = new AttachmentConverter(attachmentFilePath, fIllegalAttachment);
			AttachmentConverter.AttachmentConverterDTO attachmentConverterDTO = attachmentConverter._attachmentConverterDTO;

			// The MIME type comes from FileDataSource, which derives it from the file name's
			// extension; only that type is kept, while the bytes are served from the in-memory
			// copy.
			ContentType contentType = new ContentType(new DataHandler(fds).getContentType());
			ByteArrayDataSource byteArrayDataSource = new ByteArrayDataSource(fileAsBytes, contentType.toString());

			// add observers
			for (Observer observer : _observers)
			{
				// Observers are registered on the data source that the transport reads while
				// sending, before it is wrapped in the DataHandler.
				byteArrayDataSource.addObserver(observer);
			}

			DataHandler handler = new DataHandler(byteArrayDataSource);
			attachFilePart.setDataHandler(handler);

			// The name the recipient sees is the converter's file name, not the path's;
			// MimeUtility returns a plain ASCII name unchanged and B-encodes any other as UTF-8,
			// like =?utf-8?B?...?=.
			attachFilePart.setFileName(MimeUtility.encodeText(attachmentConverterDTO._fileName, "utf-8", "B"));
			
			mp.addBodyPart(attachFilePart);
		}

		msg.setContent(mp);
		// Transport.send opens the connection, sends and closes it in one call, using the session
		// settings above.
		Transport.send(msg);
	}

	/**
	 * Sample run that sends a text-only message with authentication over SSL; it passes null
	 * observers, so it relies on having no attachment and on simulate mode being off.
	 */
	public static void main(String[] args) throws Throwable
	{
		EMailSender es = new EMailSender(null, "smtp.mail.yahoo.com", 465, true, true, "sample.user@mail.example", "*********");
		es.sendMessage("subject", "text", "filename", null, "sample.user@mail.example", "sample.user@mail.example", true);
	}

	/**
	 * Reads a fixed 15-byte stream to its end, then registers each observer and calls
	 * notifyObservers inside the same loop, so each call runs with the observers added so far. A
	 * read failure is logged, not thrown.
	 */
	private void simulateSent()
	{
		InputStream is;
		try
		{
			ByteArrayDataSource b = new ByteArrayDataSource(new byte[]
					{
							1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15
					}, "sometype");
			
			is = b.getInputStream();
			
			is.read(new byte[15]);
			is.close();
			
			for (Observer o : _observers)
			{
				b.addObserver(o);
				b.notifyObservers();
			}
		}
		catch (IOException ex)
		{
			Logger.getLogger(getClass().getName()).log(Level.SEVERE, null, ex);
		}
	}
	
	/**
	 * Returns null when the verification mail is sent, otherwise a readable error message;
	 * address, authentication and messaging failures do not escape as exceptions.
	 */
	public String testEmailAccount(String address)
	{
		String errMessage;
		
		try
		{
			boolean debug = true;

			// Set the host smtp address
			Properties props = new Properties();
			props.put("mail.smtp.host", _smtpHostName);
			props.put("mail.smtp.auth", Boolean.toString(_fAuthentication));
			props.put("mail.debug", "true");
			props.put("mail.smtp.debug", "true");
			props.put("mail.smtp.port", String.valueOf(_smtpPort));

			if (_fSSL)	// use SSL
			{
				props.put("mail.smtp.socketFactory.port", String.valueOf(_smtpPort));
				props.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
			}

			// Unlike sendMessage, quitwait is left at its default here.
			props.put("mail.smtp.socketFactory.fallback", "false");

			Session session = null;

			if (_fAuthentication)
			{
				session = Session.getInstance(props, new Authenticator()
				{
					protected PasswordAuthentication getPasswordAuthentication()
					{
						return new PasswordAuthentication(_username, _password);
					}
				});
			}
			else
			{
				session = Session.getInstance(props);
			}
			
			session.setDebug(debug);

			// The same address is both sender and recipient, so one send checks that the account
			// can submit mail for itself.
			InternetAddress addressFrom = new InternetAddress(address);
			InternetAddress addressTo = new InternetAddress(address);

			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(addressFrom);
			msg.addRecipient(Message.RecipientType.TO, addressTo);
			
			String subject = "BackupToEMail: account verification mail";
			String text = "This is an account verification mail. Please ignore it.";
			
			msg.setSubject(subject, "utf-8");
			msg.setText(text);
			Transport.send(msg);
			
			return null;
		}
		catch (AddressException ex)
		{
			// AddressException and AuthenticationFailedException are both MessagingException
			// subclasses, so they are caught ahead of the general handler to give their own
			// messages.
			errMessage = ex.getMessage();
			_logger.severe(errMessage);
			return errMessage;
		}
		catch (AuthenticationFailedException ex)
		{
			errMessage = "Authentication failed for email address " + address; 
			_logger.severe(errMessage);
			return errMessage;
		}
		catch (MessagingException ex)
		{
			errMessage = ex.getMessage();
			// A MessagingException may carry no message, so a fixed text keeps the return value
			// non-null on failure.
			if (errMessage == null)
				errMessage = "Error verifying the account";
			_logger.severe(errMessage);
			return errMessage;
		}
	}
}
