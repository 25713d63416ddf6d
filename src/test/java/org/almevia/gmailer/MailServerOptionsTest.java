/*
 * Saves the Gmail account switched to port 587 plus a plain SMTP account on port 25, then opens
 * the accounts dialog. The selection is switched to the plain account and back, and the port field
 * must show 587 again. OK must save that port, while a non-numeric port must show the failure
 * dialog, no further dialog, and leave the dialog open.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.gui.MailServerOptions;
import org.junit.Test;

/** The accounts dialog over the saved Gmail account and a plain SMTP one. */
public class MailServerOptionsTest {

	@Test
	public void accountKeepsItsPort_okSavesForTheProgram_badPortKeepsTheDialogOpen() throws Exception {
		TestSupport.newHome();
		TestSupport.answerDialogs();
		GMailer gmailer = JobFixture.saveAccount(10);
		gmailer.getDefaultAccount().setSmtpPort(587);
		AccountDTO plain = new AccountDTO();
		plain.setEmailTo("plain@example.com");
		plain.setEmailFrom(plain.getEmailTo());
		plain.setUsername("plain");
		plain.setPassword("pw");
		plain.setSmtpServer("localhost");
		plain.setSmtpPort(25);
		gmailer.getAccounts().put(plain.getEmailTo(), plain);
		gmailer.saveBTEDTO(gmailer.getBTEDTO());

		// A separate GMailer built from the home directory, so the dialog does not share the
		// objects edited above.
		MailServerOptions dialog = new MailServerOptions(new JFrame(), new GMailer(JobFixture.HOME_DIR));
		TestSupport.onEdt(() -> dialog.setVisible(true));
		JTextField port = AppDriver.field(dialog, "_txtSMTPPort");
		JComboBox<?> accounts = AppDriver.field(dialog, "_jComboBoxAccounts");
		// The round trip through the plain account (port 25) is what would show a port carried
		// over from one account to the other.
		TestSupport.onEdt(() -> {
			accounts.setSelectedItem(plain.getEmailTo());
			accounts.setSelectedItem(TestSupport.EMAIL);
		});
		assertEquals("587", port.getText());

		TestSupport.click(dialog, "OK");
		TestSupport.waitForDialog("Accounts saved successfully!", 5000);
		assertEquals(587, AppDriver.saved().getAccountDTOList().get(TestSupport.EMAIL).getSmtpPort());

		TestSupport.onEdt(() -> {
			dialog.setVisible(true);
			port.setText("not a port");
		});
		TestSupport.click(dialog, "OK");
		TestSupport.waitForDialog("Failed saving accounts", 5000);
		// waitFor returning false means no other dialog appeared within a second; the dialog list
		// is the failure message.
		assertFalse(TestSupport.dialogs.toString(), TestSupport.waitFor(() -> !TestSupport.dialogs.isEmpty(), 1000));
		assertTrue(dialog.isShowing());
	}
}
