/*
 * Tests how the service parses BACKUP commands. A mocked IGMailer is registered with the BTEServer
 * singleton and its UDP server is started. BACKUP strings are then sent, and the ScheduledItemDTO
 * passed to doSendFileToEmail is captured for each one. Fields are separated by ";-;" in the order
 * command, target email, path, zip flag and move-to folder.
 */
package org.almevia.gmailer;

import static org.easymock.EasyMock.capture;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.niceMock;
import static org.easymock.EasyMock.replay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.BTEDTO;
import org.almevia.gmailer.dto.ScheduledItemDTO;
import org.easymock.Capture;
import org.easymock.CaptureType;
import org.junit.Test;

/** The service's BACKUP command parsing, as the right-click command and the other tools send it. */
public class BTEServerCommandTest {

	@Test
	public void backupCommandBecomesScheduledItem() throws Exception {
		AccountDTO account = new AccountDTO();
		account.setEmailTo("default@gmail.com");
		// A nice mock answers any call it was not told about with 0, null or false instead of
		// failing.
		IGMailer gmailer = niceMock(IGMailer.class);
		expect(gmailer.getBTEDTO()).andReturn(new BTEDTO()).anyTimes();
		expect(gmailer.getDefaultAccount()).andReturn(account).anyTimes();
		expect(gmailer.getIconFilePath()).andReturn("logo.png").anyTimes();
		// CaptureType.ALL keeps every argument in order, so later sends are appended instead of
		// replacing the first one.
		Capture<ScheduledItemDTO> sent = Capture.newInstance(CaptureType.ALL);
		expect(gmailer.doSendFileToEmail(capture(sent))).andReturn(0).anyTimes();
		replay(gmailer);
		BTEServer.getInstance().setInitGMailer(gmailer);
		BTEServer.getInstance().startUDPServer();

		// The UDP reply comes back at once, but the send happens asynchronously, so the next line
		// waits up to 5 s for it.
		assertEquals("result", TestSupport.udp("BACKUP;-;null;-;/tmp/my docs/a file.txt;-;true;-;null"));
		assertTrue(TestSupport.waitFor(() -> sent.getValues().size() == 1, 5000));
		ScheduledItemDTO item = sent.getValues().get(0);
		assertEquals("/tmp/my docs/a file.txt", item.getFilePath());
		assertTrue(item.isZipBeforeSend());
		// A target of "null" falls back to the default account's address.
		assertEquals("default@gmail.com", item.getEmailTo());
		// The move-to field "null" is kept as the literal text "null", unlike the target field.
		assertEquals("null", item.getFolderMoveToAfterComplete());

		TestSupport.udp("BACKUP;-;other@x.com;-;/data/b.txt;-;false;-;/done");
		assertTrue(TestSupport.waitFor(() -> sent.getValues().size() == 2, 5000));
		item = sent.getValues().get(1);
		assertEquals("/data/b.txt", item.getFilePath());
		assertFalse(item.isZipBeforeSend());
		assertEquals("other@x.com", item.getEmailTo());
		assertEquals("/done", item.getFolderMoveToAfterComplete());

		// a path past 256 bytes and an empty move-to folder, as a schedule item without one sends
		String longPath = "/data/" + "a long folder name/".repeat(20) + "c.txt";
		TestSupport.udp("BACKUP;-;other@x.com;-;" + longPath + ";-;true;-;");
		assertTrue(TestSupport.waitFor(() -> sent.getValues().size() == 3, 5000));
		item = sent.getValues().get(2);
		assertEquals(longPath, item.getFilePath());
		// An empty last field gives "" rather than null.
		assertEquals("", item.getFolderMoveToAfterComplete());
	}
}
