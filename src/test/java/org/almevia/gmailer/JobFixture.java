/*
 * Helpers the mail job tests share. They save a Gmail-style account through GMailer, start the
 * program's service and wait until it answers a UDP ping, and write files of repeatable random
 * bytes. They also pull the first named attachment out of a message, read a GreenMail mailbox in
 * arrival order, and collect log messages for later searching with find.
 */
package org.almevia.gmailer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.almevia.gmailer.dto.IAccountDTO;

import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;

/** Shared by the mail job tests: the saved Gmail account, the service, files, attachments, logs. */
final class JobFixture {

	/**
	 * Read from the "home.dir" system property; null when the property is unset.
	 */
	static final String HOME_DIR = System.getProperty("home.dir");
	static final String PREFIX = "BackupToEmail: ";
	/**
	 * Logger.getLogger holds loggers only weakly, so keeping them here keeps each captured logger,
	 * and the handler added to it, alive for the run.
	 */
	private static final List<Logger> LOGGERS = new ArrayList<Logger>();

	private JobFixture() {
	}

	/** smtp.gmail.com:465 SSL auth as tester/secret to tester@gmail.com, saved the program's way. */
	static GMailer saveAccount(long maxMB, String... moreTargets) throws Exception {
		// The default account is edited in place and saved together with the whole BTEDTO. The
		// subject prefix is set before that save, so mails start with PREFIX.
		GMailer gmailer = new GMailer(HOME_DIR);
		IAccountDTO account = gmailer.getDefaultAccount();
		account.setSmtpServer("smtp.gmail.com");
		account.setSmtpPort(465);
		account.setSSL(true);
		account.setAuthentication(true);
		account.setUsername(TestSupport.USER);
		account.setPassword(TestSupport.PASSWORD);
		account.setEmailTo(TestSupport.EMAIL);
		account.setEmailFrom(TestSupport.EMAIL);
		account.setMaxAttachmentSize(maxMB);
		// Extra targets fill slots 0, 1, ... in the order given.
		for (int i = 0; i < moreTargets.length; i++) {
			account.setTragetEmail(i, moreTargets[i]);
		}
		gmailer.getBTEDTO().setSubjectPrefix(PREFIX);
		gmailer.saveBTEDTO(gmailer.getBTEDTO());
		return gmailer;
	}

	/**
	 * Returns null on any failure, such as a service that is not up yet, so waitFor can keep
	 * polling.
	 */
	static String ping() {
		try {
			return TestSupport.udp("ping");
		} catch (Exception e) {
			return null;
		}
	}

	static void startService() throws Exception {
		GMailer.main(new String[] { "service" });
		// Polls for up to 10 seconds before giving up with an AssertionError.
		if (!TestSupport.waitFor(() -> "pong".equals(ping()), 10000)) {
			throw new AssertionError("service does not answer ping");
		}
	}

	static File file(File dir, String name, int size) throws Exception {
		byte[] bytes = new byte[size];
		// Seeding with the size makes the content depend only on the size: two 3000-byte files get
		// identical bytes on every run.
		new Random(size).nextBytes(bytes);
		File file = new File(dir, name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	static byte[] attachment(Message message) throws Exception {
		// Assumes a multipart message and returns the first part that has a file name; a
		// non-multipart body fails with ClassCastException.
		Multipart multipart = (Multipart) message.getContent();
		for (int i = 0; i < multipart.getCount(); i++) {
			BodyPart part = multipart.getBodyPart(i);
			if (part.getFileName() != null) {
				// transferTo, as BASE64DecoderStream stops readAllBytes after 8192 bytes
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				part.getInputStream().transferTo(bytes);
				return bytes.toByteArray();
			}
		}
		throw new AssertionError("no attachment in " + message.getSubject());
	}

	/** The messages in the mailbox of the address, in arrival order. */
	static MimeMessage[] inbox(GreenMail greenMail, String email) throws Exception {
		GreenMailUser user = greenMail.getUserManager().getUserByEmail(email);
		// An address GreenMail has no user for has no mailbox, so it gives an empty array rather
		// than null.
		if (user == null) {
			return new MimeMessage[0];
		}
		List<StoredMessage> stored = greenMail.getManagers().getImapHostManager().getInbox(user).getMessages();
		MimeMessage[] messages = new MimeMessage[stored.size()];
		for (int i = 0; i < messages.length; i++) {
			messages[i] = stored.get(i).getMimeMessage();
		}
		return messages;
	}

	/** Messages of the records the logger gets from now on, at any level. */
	static List<String> capture(String loggerName) {
		List<String> records = Collections.synchronizedList(new ArrayList<String>());
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Only the raw message is kept, without parameter formatting; a record with a null
				// message is stored as null, and find skips it.
				records.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		// Level.ALL only opens the handler; the logger's own level still decides which records
		// reach it.
		handler.setLevel(Level.ALL);
		Logger logger = Logger.getLogger(loggerName);
		logger.addHandler(handler);
		LOGGERS.add(logger);
		return records;
	}

	static String find(List<String> records, String text) {
		// Iterating a synchronized list needs its lock held, since handler threads may add records
		// meanwhile. The first record containing the text wins.
		synchronized (records) {
			for (String record : records) {
				if (record != null && record.contains(text)) {
					return record;
				}
			}
		}
		return null;
	}
}
