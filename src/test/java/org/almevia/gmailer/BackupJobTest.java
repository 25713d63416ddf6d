package org.almevia.gmailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.mail.internet.MimeMessage;

import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.almevia.gmailer.gui.BTEProgressUI;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/** Job 6: BACKUP through the running service, and the right-click command. */
public class BackupJobTest {

	private static GreenMail greenMail;
	private static File dir;
	/**
	 * Log lines captured from BTEServer, used to find the tray message that follows a send.
	 */
	private static List<String> received;

	@BeforeClass
	public static void startService() throws Exception {
		TestSupport.newHome();
		greenMail = TestSupport.startGreenMail();
		JobFixture.saveAccount(1, "more@example.com");
		received = JobFixture.capture("org.almevia.gmailer.BTEServer");
		JobFixture.startService();
		dir = Files.createTempDirectory("bte-backup").toFile();
	}

	@Before
	public void purge() throws Exception {
		// Mailboxes are emptied before each test, so the delivery counts start from zero.
		greenMail.purgeEmailFromAllMailboxes();
	}

	/** Copies delivered, one per recipient mailbox. */
	private static boolean arrived(int copies, long millis) throws Exception {
		// Counts messages across all mailboxes, so each send to two recipients adds 2.
		return TestSupport.waitFor(() -> greenMail.getReceivedMessages().length >= copies, millis);
	}

	private static void backup(File file) throws Exception {
		// The zip flag is false and the move-to folder is "null", so the file is sent as it is.
		assertEquals("result", TestSupport.udp("BACKUP;-;" + TestSupport.EMAIL + ";-;" + file + ";-;false;-;null"));
	}

	@Test
	public void fileArrivesAsAttachmentAtTargetAndMoreTargets() throws Exception {
		File file = JobFixture.file(dir, "report.txt", 5000);
		backup(file);
		assertTrue(arrived(2, 20000));
		for (String email : new String[] { TestSupport.EMAIL, "more@example.com" }) {
			MimeMessage[] messages = JobFixture.inbox(greenMail, email);
			assertEquals(email, 1, messages.length);
			assertEquals(JobFixture.PREFIX + "report.txt", messages[0].getSubject());
			assertArrayEquals(Files.readAllBytes(file.toPath()), JobFixture.attachment(messages[0]));
		}
		assertTrue(TestSupport.waitFor(() -> JobFixture.find(received,
				"SHOW_TRAY_MESSAGE;-;Backup To Email send complete!;-;Sent! report.txt") != null, 5000));
	}

	@Test
	public void fileLargerThanMaxSizeArrivesInParts() throws Exception {
		File file = JobFixture.file(dir, "big.bin", 1200000);
		backup(file);
		// 1200000 bytes arrive as 2 parts to each of 2 recipients, which makes 4 messages.
		assertTrue(arrived(4, 30000));
		MimeMessage[] messages = JobFixture.inbox(greenMail, TestSupport.EMAIL);
		assertEquals(2, messages.length);
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (int i = 0; i < 2; i++) {
			// Each part's subject gets its index appended (".0", ".1"), and joining the
			// attachments in that order gives back the original bytes.
			assertEquals(JobFixture.PREFIX + "big.bin." + i, messages[i].getSubject());
			joined.write(JobFixture.attachment(messages[i]));
		}
		assertArrayEquals(Files.readAllBytes(file.toPath()), joined.toByteArray());
	}

	@Test
	public void folderWithZipOffGoesFileByFile() throws Exception {
		File folder = new File(dir, "docs");
		folder.mkdir();
		JobFixture.file(folder, "a.txt", 10);
		JobFixture.file(folder, "b.txt", 20);
		backup(folder);
		// Two files sent separately to 2 recipients make 4 messages. The subjects are compared as
		// a set because arrival order is not fixed.
		assertTrue(arrived(4, 20000));
		Set<String> subjects = new TreeSet<String>();
		for (MimeMessage message : JobFixture.inbox(greenMail, TestSupport.EMAIL)) {
			subjects.add(message.getSubject());
		}
		assertEquals(new TreeSet<String>(List.of(JobFixture.PREFIX + "a.txt", JobFixture.PREFIX + "b.txt")), subjects);
	}

	private static ScheduledItemDTO item(File file) {
		ScheduledItemDTO item = new ScheduledItemDTO();
		item.setFilePath(file.getPath());
		item.setEmailTo(TestSupport.EMAIL);
		return item;
	}

	@Test(timeout = 20000)
	public void cancelInTheProgressWindowStopsTheRemainingParts() throws Exception {
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		List<Window> before = Arrays.asList(Window.getWindows());
		String[] sendingAtCancel = new String[1];
		// This thread polls every 2 ms until a part starts sending, records its name, and clicks
		// Cancel on any progress window that was not showing before this test.
		Thread canceler = new Thread(() -> {
			try {
				while (gmailer.getFileNameToSend() == null) {
					Thread.sleep(2);
				}
				sendingAtCancel[0] = gmailer.getFileNameToSend();
				for (Window window : Window.getWindows()) {
					if (window instanceof BTEProgressUI && window.isShowing() && !before.contains(window)) {
						TestSupport.click((BTEProgressUI) window, "Cancel");
					}
				}
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		canceler.start();
		// A canceled send still returns 0.
		assertEquals(0, gmailer.doSendFileToEmail(item(JobFixture.file(dir, "canceled.bin", 3200000))));
		canceler.join();
		// The cancel must land before part ".3" starts. The next assertion shows that no later
		// part began after the cancel.
		assertNotEquals("canceled.bin.3", sendingAtCancel[0]);
		assertEquals(sendingAtCancel[0], gmailer.getFileNameToSend());
	}

	@Test
	public void sendThatFailsGivesTheFailureCode_alsoForAFolderFileByFile() throws Exception {
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		File folder = new File(dir, "parts");
		folder.mkdir();
		File big = JobFixture.file(folder, "big part.bin", 1200000);
		String tmpDir = System.getProperty("java.io.tmpdir");
		// the split parts cannot be written
		System.setProperty("java.io.tmpdir", new File(dir, "missing").getPath());
		try {
			// Both a single large file and a folder holding it report -1.
			assertEquals(-1, gmailer.doSendFileToEmail(item(big)));
			assertEquals(-1, gmailer.doSendFileToEmail(item(folder)));
		} finally {
			System.setProperty("java.io.tmpdir", tmpDir);
		}
	}

	/** The send then fails without 7-Zip and retries in a pool thread; not waited for. */
	@Test
	public void rightClickCommandHandsBackupToServiceWithZipOn() throws Exception {
		List<String> execs = JobFixture.capture("org.almevia.gmailer.util.Execer");
		File file = JobFixture.file(dir, "my photo.jpg", 10);
		// Starting with a target address and a path is what the right-click entry does; with zip
		// on, the backup is handed to the service.
		GMailer.main(new String[] { TestSupport.EMAIL, file.getCanonicalPath() });
		assertTrue(TestSupport.waitFor(() -> JobFixture.find(execs, "exec:") != null, 10000));
		String command = JobFixture.find(execs, "exec:");
		// The captured exec line must call 7z.exe to add an archive and pass the file path in
		// quotes with backslashes.
		assertTrue(command, command.contains("7z.exe\" a"));
		assertNotNull(command, JobFixture.find(execs, "\"" + file.getCanonicalPath().replace('/', '\\') + "\""));
	}
}
