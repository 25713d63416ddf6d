/*
 * Runs the service as a second JVM that shares the test's class path, user.home, home.dir and
 * hosts file, and waits for it to answer ping. It then calls GMailer.main with uninstall in the
 * test JVM. The service must exit with status 0, the account's Send To script must be gone and an
 * unrelated Send To file must stay.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Job 12: uninstall shuts the service (in its own JVM) down and removes the Send To entries. */
public class UninstallJobTest {

	@Test
	public void uninstallShutsServiceDownAndRemovesSendToEntries() throws Exception {
		File home = TestSupport.newHome();
		JobFixture.saveAccount(10);
		File sendTo = new File(home, "SendTo/Backup To " + TestSupport.EMAIL + ".vbs");
		File other = new File(home, "SendTo/Mail Recipient.txt");
		assertTrue(sendTo.isFile());
		// The unrelated file shows that uninstall removes only the account's own Send To entry.
		assertTrue(other.createNewFile());

		Process service = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"),
				"-Duser.home=" + home, "-Dhome.dir=" + JobFixture.HOME_DIR,
				"-Djdk.net.hosts.file=" + System.getProperty("jdk.net.hosts.file"),
				"org.almevia.gmailer.GMailer", "service").inheritIO().start();
		try {
			// Twenty seconds allows for a fresh JVM to start before its UDP port answers.
			assertTrue(TestSupport.waitFor(() -> "pong".equals(JobFixture.ping()), 20000));
			GMailer.main(new String[] { "uninstall" });
			assertTrue(service.waitFor(10, TimeUnit.SECONDS));
			assertEquals(0, service.exitValue());
			assertFalse(sendTo.exists());
			assertTrue(other.exists());
		} finally {
			// Ends the child even when an assertion fails first, so no service keeps holding the
			// UDP port. It does nothing if the process has already exited.
			service.destroy();
		}
	}
}
