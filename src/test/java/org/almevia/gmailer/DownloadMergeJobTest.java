/*
 * Sends a 1,100,000-byte file through the running service with a 1 MB attachment limit and waits
 * for GreenMail to receive the two split mails. It then downloads and merges them into a fresh
 * folder, and checks the result byte for byte along with the progress reports. A second call gives
 * an existing file as the destination. That call must return null and log an error and a tray
 * message from BTEServer.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observer;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/** Job 8: a split backup sent by the program is downloaded over IMAPS and merged. */
public class DownloadMergeJobTest {

	@Test
	public void splitBackupIsDownloadedAndMerged() throws Exception {
		TestSupport.newHome();
		GreenMail greenMail = TestSupport.startGreenMail();
		// A 1 MB limit is what makes the 1,100,000-byte file below arrive as two mails rather than
		// one.
		GMailer gmailer = JobFixture.saveAccount(1);
		JobFixture.startService();
		File dir = Files.createTempDirectory("bte-dm").toFile();
		File original = JobFixture.file(dir, "photos.tar", 1100000);
		// The service's UDP command: its fields are joined by ";-;", with the target address and
		// the file path in the second and third places.
		TestSupport.udp("BACKUP;-;" + TestSupport.EMAIL + ";-;" + original + ";-;false;-;null");
		assertTrue(TestSupport.waitFor(() -> greenMail.getReceivedMessages().length == 2, 30000));

		File dest = new File(dir, "dest");
		dest.mkdir();
		// The progress list is synchronized because the observer's calls are collected into it
		// while the merge runs.
		List<Object> progress = Collections.synchronizedList(new ArrayList<Object>());
		Observer observer = (o, arg) -> progress.add(arg);
		String merged = gmailer.downloadAndMerge("photos.tar", null, dest.getPath(), observer);
		assertEquals(new File(dest, "photos.tar").getPath(), merged);
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(new File(merged).toPath()));
		assertTrue(progress.contains(100));
		assertTrue(progress.toString(), progress.contains("Found 2 emails"));

		// Capture starts before the failing call so its records are not missed; they are polled
		// below because they may be logged after the call returns.
		List<String> received = JobFixture.capture("org.almevia.gmailer.BTEServer");
		// The destination here is the original file, not a folder.
		assertNull(gmailer.downloadAndMerge("photos.tar", "", original.getPath(), observer));
		assertTrue(TestSupport.waitFor(() -> JobFixture.find(received, "Error: downloadAndMerge;-;Cannot save to") != null, 5000));
		assertNotNull(JobFixture.find(received, "SHOW_TRAY_MESSAGE"));
	}
}
