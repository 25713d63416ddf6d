/*
 * Drives the Autodownload&Merge panel, opened once for the class at tree row 5 of the settings
 * window. One test splits a 25-byte file into 10-byte parts, merges them from the panel, then
 * gives a part path in a missing folder. Another checks the panel's three input checks in the
 * order they fire. A third runs the download worker on a mock that throws, and expects the
 * exception's message in the dialog.
 */
package org.almevia.gmailer;

import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.anyString;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.niceMock;
import static org.easymock.EasyMock.replay;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JTextField;

import org.almevia.gmailer.gui.DownloadAndMergeWorker;
import org.almevia.gmailer.gui.JPanelMerge;
import org.almevia.gmailer.util.TDFileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garreto.rac.MainFrame;

/** Job 9 and the panel checks of job 8: the Autodownload&Merge item of the settings window. */
public class MergePanelTest {

	/**
	 * Set once in startProgram and used by every test in the class.
	 */
	private static JPanelMerge merge;

	@BeforeClass
	public static void startProgram() throws Exception {
		AppDriver.start(true);
		MainFrame frame = AppDriver.openSettings();
		AppDriver.clickTreeRow(frame, 5);
		merge = (JPanelMerge) AppDriver.centrePanel(frame);
	}

	@Test
	public void mergeJoinsTheSplitParts_badPathFails() throws Exception {
		File original = JobFixture.file(new File(System.getProperty("user.home")), "merge-" + System.nanoTime() + ".bin", 25);
		// 25 bytes at 10 per part gives parts of 10, 10 and 5 bytes, hence three.
		List<String> parts = TDFileUtils.getInstance().split(original.getPath(), 10);
		assertEquals(3, parts.size());
		JTextField path = AppDriver.field(merge, "_txtSplitFilePath");

		// The middle part is given, so the panel must find the other parts from it.
		AppDriver.setText(path, parts.get(1));
		TestSupport.click(merge, "Merge");
		// The merged file is the first part's path cut at its last dot.
		File merged = new File(parts.get(0).substring(0, parts.get(0).lastIndexOf('.')));
		// Marked for deletion because the files are written under the user's home folder.
		merged.deleteOnExit();
		parts.forEach(part -> new File(part).deleteOnExit());
		TestSupport.waitForDialog(merged.getPath() + " merged successfully!", 5000);
		assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(merged.toPath()));

		// A first-part-style name inside a folder that does not exist.
		String bad = original.getParent() + "/no-such-folder/" + original.getName() + ".0";
		AppDriver.setText(path, bad);
		TestSupport.click(merge, "Merge");
		TestSupport.waitForDialog("Failed merging " + bad, 5000);
	}

	@Test
	public void autodownloadNeedsSubjectAndAnExistingFolder() throws Exception {
		// Each retry supplies one more input, so the messages must come in this order: subject,
		// then folder missing, then folder not valid.
		TestSupport.click(merge, "Autodownload&Merge");
		TestSupport.waitForDialog("Please enter an email subject.", 5000);

		AppDriver.setText(AppDriver.field(merge, "jTextFieldEmailSubject"), "BackupToEmail: report.pdf");
		TestSupport.click(merge, "Autodownload&Merge");
		TestSupport.waitForDialog("Please choose a destination folder.", 5000);

		AppDriver.setText(AppDriver.field(merge, "jTextFieldDestinationFolder"), System.getProperty("user.home") + "/missing");
		TestSupport.click(merge, "Autodownload&Merge");
		TestSupport.waitForDialog("The destination folder is not valid", 5000);
	}

	@Test
	public void autodownloadFailureIsShown() throws Exception {
		// Any arguments make the mock throw, so the only way the dialog text can arise is the
		// worker reporting the exception's message.
		IGMailer gmailer = niceMock(IGMailer.class);
		expect(gmailer.downloadAndMerge(anyString(), anyString(), anyString(), anyObject()))
				.andThrow(new IllegalStateException("disk full"));
		replay(gmailer);
		new DownloadAndMergeWorker(gmailer, TestSupport.EMAIL, TestSupport.PASSWORD, "BackupToEmail: a.zip", new char[0],
				System.getProperty("user.home")).execute();
		TestSupport.waitForDialog("Failed downloading and merging: disk full", 5000);
	}
}
