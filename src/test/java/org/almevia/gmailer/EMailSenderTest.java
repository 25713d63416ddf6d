/*
 * Tests the account check against GreenMail's plain SMTP port, where a null result means success
 * and exactly one verification mail with a fixed subject arrives. It then points the account at a
 * port nobody listens on and expects a non-null result and no second mail.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.net.ServerSocket;

import org.almevia.gmailer.dto.AccountDTO;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;

/** The account test behind the setup and settings windows' Save, for a plain SMTP account. */
public class EMailSenderTest {

	@Test
	public void plainSmtpAccountIsTestedOnItsOwnServerAndPort() throws Exception {
		TestSupport.newHome();
		GreenMail greenMail = TestSupport.startGreenMail();
		GMailer gmailer = new GMailer(JobFixture.HOME_DIR);
		AccountDTO account = new AccountDTO();
		account.setEmailTo(TestSupport.EMAIL);
		account.setSmtpServer("localhost");
		account.setSmtpPort(TestSupport.PLAIN_SMTP_PORT);

		assertNull(gmailer.testEmailAccount(account));
		assertEquals(1, greenMail.getReceivedMessages().length);
		assertEquals("BackupToEMail: account verification mail", greenMail.getReceivedMessages()[0].getSubject());

		int deadPort;
		// Port 0 lets the system pick a free port; closing the socket at once leaves that port
		// with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			deadPort = socket.getLocalPort();
		}
		account.setSmtpPort(deadPort);
		assertNotNull(gmailer.testEmailAccount(account));
		assertEquals(1, greenMail.getReceivedMessages().length);
	}
}
