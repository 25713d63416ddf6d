/*
 * Downloads attachments from a Gmail mailbox. It logs in over IMAP with SSL, searches INBOX opened
 * read-only for messages matching the subject, and saves every body part that has a file name into
 * the destination folder, then returns the saved files. Observers are notified through report with
 * String notes and Integer percentages. The store is closed in the finally block whether or not
 * the download fails.
 */
package org.almevia.gmailer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.logging.Logger;

import javax.mail.BodyPart;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.MimeUtility;

import org.almevia.gmailer.IGMailer;

/**
 * Saves the attachments of every message of the mailbox whose subject matches. Observers get an
 * Integer percentage and String notes.
 */
public class DownloadAttachments extends Observable
{
	private static Logger _logger = Logger.getLogger(DownloadAttachments.class.getCanonicalName());
	private String _user;
	private String _password;
	private String _subject;
	private String _destinationFolder;

	public DownloadAttachments(String user, String password, String subject, String zipPassword, String destinationFolder)
	{
		_user = user;
		_password = password;
		_subject = subject;
		_destinationFolder = destinationFolder;
	}

	private void report(Object progress)
	{
		_logger.fine(String.valueOf(progress));
		setChanged();
		notifyObservers(progress);
	}

	public File[] download() throws MessagingException, IOException, DownloadAttachmentsException
	{
		// The folder is checked before connecting, so a bad destination fails without any network
		// traffic.
		File folder = new File(_destinationFolder);
		if (!folder.isDirectory())
		{
			throw new DownloadAttachmentsException("Cannot save to " + _destinationFolder + ": not a folder");
		}
		List<File> files = new ArrayList<File>();

		report("Connecting to " + IGMailer.GMAIL_IMAP_SERVER);
		// mail.imaps.* settings given with -D apply
		Session session = Session.getInstance(System.getProperties());
		Store store = session.getStore("imaps");
		store.connect(IGMailer.GMAIL_IMAP_SERVER, IGMailer.GMAIL_IMAP_PORT, _user, _password);
		try
		{
			Folder inbox = store.getFolder("INBOX");
			inbox.open(Folder.READ_ONLY);
			Message[] messages = inbox.search(new SubjectTerm(_subject));
			report("Found " + messages.length + " emails");
			for (int i = 0; i < messages.length; i++)
			{
				// The percentage is reported before each message using integer division. With 4
				// messages the observers get 0, 25, 50 and 75, then 100 after the loop.
				report(i * 100 / messages.length);
				Object content = messages[i].getContent();
				// A body that is not multipart, such as plain text, has no attachments to save.
				if (!(content instanceof Multipart))
				{
					continue;
				}
				Multipart multipart = (Multipart) content;
				for (int j = 0; j < multipart.getCount(); j++)
				{
					BodyPart part = multipart.getBodyPart(j);
					// Parts without a file name, such as the message text, are skipped.
					if (part.getFileName() == null)
					{
						continue;
					}
					// decodeText turns MIME-encoded names back into text, and getName keeps only
					// the last path component, so "dir/x.txt" is saved as x.txt directly in the
					// folder. Two parts with the same name write to the same file, the later one
					// replacing the earlier, and that file appears twice in the result.
					File file = new File(folder, new File(MimeUtility.decodeText(part.getFileName())).getName());
					report("Saving " + file.getName());
					save(part.getInputStream(), file);
					files.add(file);
				}
			}
			// Passing false means nothing is expunged on close.
			inbox.close(false);
		}
		finally
		{
			store.close();
		}
		report(100);
		return files.toArray(new File[files.size()]);
	}

	private void save(InputStream in, File file) throws IOException, DownloadAttachmentsException
	{
		// Only a failure to open the file is wrapped in DownloadAttachmentsException with its
		// path; read and write errors propagate as IOException.
		OutputStream out;
		try
		{
			out = new FileOutputStream(file);
		}
		catch (IOException e)
		{
			throw new DownloadAttachmentsException("Cannot save " + file.getAbsolutePath(), e);
		}
		try
		{
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		}
		finally
		{
			out.close();
			in.close();
		}
	}
}
