/*
 * Drives the setup window end to end against the GreenMail server that AppDriver.start returns. A
 * wrong password must fail verification with nothing sent. The right password must send one
 * message to the account address, save the account, and write its Send To script and both shell
 * commands in the registry file. Then Cancel followed by the UDP show-setup command must bring the
 * window back with the saved username. The single test method runs these steps in order, because
 * each later step reads what the earlier ones left under user.home.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.swing.JTextField;

import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.gui.BTEJFrameSimpleSettings;
import org.almevia.gmailer.gui.UIHelper;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ice.jni.registry.Registry;
import com.icegreen.greenmail.util.GreenMail;

/** Job 2: the setup window. */
public class SetupWindowTest {

	/**
	 * Set once for the class and read only to count the messages GreenMail has received.
	 */
	private static GreenMail greenMail;

	@BeforeClass
	public static void startProgram() throws Exception {
		greenMail = AppDriver.start(false);
	}

	@Test
	public void okSavesRegistersAndVerifiesTheAccount_cancelHides_reopenShowsIt() throws Exception {
		BTEJFrameSimpleSettings setup = AppDriver.setupWindow();
		JTextField username = AppDriver.field(setup, "_txtGMailUsername");
		JTextField password = AppDriver.field(setup, "_txtGMailPassword");
		AppDriver.setText(username, TestSupport.USER);
		AppDriver.setText(password, "wrong");
		TestSupport.click(setup, "OK");
		// The OK click goes through invokeLater, so the dialog appears asynchronously.
		// waitForDialog polls the texts collected in TestSupport.dialogs and removes the match, so
		// the later wait cannot see this one again.
		String error = TestSupport.waitForDialog("There was an error during the email address verification", 10000);
		assertTrue(error, error.contains("Authentication failed"));
		// The failed verification must send nothing, which keeps the count at exactly one for the
		// successful attempt below.
		assertEquals(0, greenMail.getReceivedMessages().length);

		AppDriver.setText(password, TestSupport.PASSWORD);
		TestSupport.click(setup, "OK");
		TestSupport.waitForDialog(UIHelper.ALL_SET_TEXT, 10000);
		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		// The verification mail goes to the configured address itself.
		assertEquals(TestSupport.EMAIL, received[0].getAllRecipients()[0].toString());

		File home = new File(System.getProperty("user.home"));
		IAccountDTO account = AppDriver.saved().getAccountDTOList().get(TestSupport.EMAIL);
		assertEquals(TestSupport.USER, account.getUsername());
		assertEquals(TestSupport.PASSWORD, account.getPassword());
		// All SMTP settings are joined into one string so a mismatch shows every field at once:
		// host smtp.gmail.com, port 465, SSL on, authentication on and a maximum attachment size
		// of 10.
		assertEquals("smtp.gmail.com:465 ssl auth 10",
				account.getSmtpServer() + ":" + account.getSmtpPort() + (account.isSSL() ? " ssl" : "")
						+ (account.isAuthentication() ? " auth " : " ") + account.getMaxAttachmentSize());
		// The plain password must not appear anywhere in the bytes of accounts.dat, even though
		// the loaded account above gives it back in plain form.
		assertFalse(new String(Files.readAllBytes(new File(home, "bte/accounts.dat").toPath())).contains(TestSupport.PASSWORD));
		assertTrue(new File(home, "SendTo/Backup To " + TestSupport.EMAIL + ".vbs").isFile());
		// Two shell keys under HKEY_CLASSES_ROOT, one for any file and one for folders. Each
		// command's value under the empty value name must end with the quoted emailer.exe path,
		// the address and the quoted %1.
		for (String shell : new String[] { "*\\shell\\", "Directory\\shell\\" }) {
			String command = Registry.getStringCommand(Registry.HKEY_CLASSES_ROOT,
					shell + "Backup To " + TestSupport.EMAIL + "\\command", "");
			assertTrue(shell + " " + command, command.endsWith("emailer.exe\" " + TestSupport.EMAIL + " \"%1\""));
		}

		TestSupport.click(setup, "Cancel");
		// Cancel only hides the window: the UDP command below still gets an answer, and the window
		// shows again with the saved username filled in.
		assertTrue(TestSupport.waitFor(() -> !setup.isShowing(), 5000));
		TestSupport.udp(BTEServer.COMMAND_SHOW_SETUP_GUI);
		assertTrue(TestSupport.waitFor(() -> AppDriver.setupWindow() != null, 5000));
		JTextField shown = AppDriver.field(AppDriver.setupWindow(), "_txtGMailUsername");
		assertEquals(TestSupport.USER, shown.getText());
	}
}
