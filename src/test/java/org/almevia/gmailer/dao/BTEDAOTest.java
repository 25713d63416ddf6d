/*
 * Tests BTEDAO in a fresh temporary directory. One test saves and loads a one-account BTEDTO, then
 * lists the JVM's open descriptors under that directory, which must be none. The other saves two
 * accounts and one scheduled item, checks the files written and that neither password nor zip
 * password appears as plain text in accounts.dat, then checks every field after load. Loading
 * always uses a new BTEDAO, not the instance that saved.
 */
package org.almevia.gmailer.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.BTEDTO;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.junit.Test;

public class BTEDAOTest {

	/**
	 * Derives every account field from the address, so a mix-up between accounts on load shows.
	 * Authentication is never set here, and the round trip expects it to load as false.
	 */
	private static AccountDTO account(String email, String password, String zipPassword) {
		AccountDTO account = new AccountDTO();
		account.setEmailTo(email);
		account.setEmailFrom("from-" + email);
		account.setUsername("user-" + email);
		account.setPassword(password);
		account.setZipPassword(zipPassword);
		account.setSmtpServer("smtp.example.com");
		account.setSmtpPort(2525);
		account.setMaxAttachmentSize(7);
		account.setSSL(true);
		account.setZipBeforeSend(true);
		return account;
	}

	/** The files under dir that this JVM holds open. */
	private static List<String> openFiles(File dir) throws Exception {
		List<String> open = new ArrayList<String>();
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				Path target = Files.readSymbolicLink(fd.toPath());
				// Path.startsWith compares whole name elements, so a sibling directory whose name
				// merely begins with the same text does not match.
				if (target.startsWith(dir.getPath())) {
					open.add(target.toString());
				}
			} catch (Exception gone) {
				// the listing's own descriptor is closed by now
			}
		}
		return open;
	}

	@Test
	public void saveAndLoadCloseTheirFiles() throws Exception {
		File dir = Files.createTempDirectory("bte-dao").toFile();
		BTEDTO saved = new BTEDTO();
		saved.getAccountDTOList().put("a@x.com", account("a@x.com", "pw", null));
		new BTEDAO(dir.getPath()).save(saved);
		assertEquals(1, new BTEDAO(dir.getPath()).load().getAccountDTOList().size());
		// An empty list means neither save nor load left a stream open on the directory.
		assertEquals(List.of(), openFiles(dir));
	}

	@Test
	public void saveAndLoadRoundTrip() throws Exception {
		File dir = Files.createTempDirectory("bte-dao").toFile();
		BTEDTO saved = new BTEDTO();
		saved.setSubjectPrefix("Prefix: ");
		saved.setIsStartAtStartup(false);
		AccountDTO first = account("a@x.com", "plainPassA", null);
		for (int i = 0; i < 5; i++) {
			// Fills target slots 0 to 4 of the first account only. The second account never sets
			// them, so load must give null there.
			first.setTragetEmail(i, "t" + i + "@x.com");
		}
		saved.getAccountDTOList().put("a@x.com", first);
		// The first account has a null zip password and the second has one, so both cases go
		// through save and load.
		saved.getAccountDTOList().put("b@x.com", account("b@x.com", "plainPassB", "plainZipB"));
		ScheduledItemDTO item = new ScheduledItemDTO();
		// The space in the path and the comma in the days-of-month value must both come back
		// unchanged.
		item.setFilePath("/data/my file");
		item.setMinute("5");
		item.setHour("22");
		item.setDaysOfMonth("1,15");
		item.setMonth("*");
		item.setDaysOfWeek("1-5");
		item.setZipBeforeSend(true);
		item.setFolderMoveToAfterComplete("/done");
		saved.getScheduledItems().add(item);
		new BTEDAO(dir.getPath()).save(saved);

		// Read with the platform charset. These checks only show the plain texts are absent, not
		// how they are stored.
		String text = new String(Files.readAllBytes(new File(dir, "accounts.dat").toPath()));
		assertFalse(text.contains("plainPass"));
		assertFalse(text.contains("plainZip"));
		assertTrue(new File(dir, "scheduled.dat").isFile());

		IBTEDTO loaded = new BTEDAO(dir.getPath()).load();
		assertEquals("Prefix: ", loaded.getSubjectPrefix());
		assertFalse(loaded.isStartAtStartup());
		IAccountDTO a = loaded.getAccountDTOList().get("a@x.com");
		IAccountDTO b = loaded.getAccountDTOList().get("b@x.com");
		assertEquals("plainPassA", a.getPassword());
		assertNull(a.getZipPassword());
		assertEquals("plainPassB", b.getPassword());
		assertEquals("plainZipB", b.getZipPassword());
		assertEquals("user-a@x.com", a.getUsername());
		assertEquals("from-a@x.com", a.getEmailFrom());
		assertEquals("smtp.example.com", a.getSmtpServer());
		assertEquals(2525, a.getSmtpPort());
		assertEquals(7, a.getMaxAttachmentSize());
		assertTrue(a.isSSL() && a.isZipBeforeSend() && !a.isAuthentication());
		for (int i = 0; i < 5; i++) {
			assertEquals("t" + i + "@x.com", a.getTragetEmail(i));
			assertNull(b.getTragetEmail(i));
		}

		assertEquals(1, loaded.getScheduledItems().size());
		ScheduledItemDTO back = loaded.getScheduledItems().get(0);
		// The seven string fields are compared as one array so a single failure message shows them
		// all: path, minute, hour, days of month, month, days of week and move-to folder.
		assertArrayEquals(new String[] { "/data/my file", "5", "22", "1,15", "*", "1-5", "/done" },
				new String[] { back.getFilePath(), back.getMinute(), back.getHour(), back.getDaysOfMonth(),
						back.getMonth(), back.getDaysOfWeek(), back.getFolderMoveToAfterComplete() });
		assertTrue(back.isZipBeforeSend());
		// The last backup date was never set before saving, yet load must give a non-null value.
		assertNotNull(back.getLastBackupDate());
	}
}
