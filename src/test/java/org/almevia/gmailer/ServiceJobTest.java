/*
 * Writes the settings file directly with BTEDAO, bypassing GMailer, then starts the program in
 * service mode. Once the service answers ping, the test waits a further 1.5 s. It then expects no
 * simple settings window, exactly one tray icon with the program's tooltip, and a started
 * scheduler read by reflection.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.lang.reflect.Field;

import org.almevia.gmailer.dao.BTEDAO;
import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.BTEDTO;
import org.almevia.gmailer.gui.BTEJFrameSimpleSettings;
import org.almevia.gmailer.scheduler.BTESchedulerServer;
import org.junit.Test;

import it.sauronsoftware.cron4j.Scheduler;

/** Job 11: "service" with an existing accounts.dat: service, tray and scheduler, no setup window. */
public class ServiceJobTest {

	@Test
	public void serviceStartsWithoutSetupWindow() throws Exception {
		TestSupport.newHome();
		BTEDTO bteDTO = new BTEDTO();
		AccountDTO account = new AccountDTO();
		account.setEmailTo(TestSupport.EMAIL);
		account.setEmailFrom(TestSupport.EMAIL);
		account.setUsername(TestSupport.USER);
		account.setPassword(TestSupport.PASSWORD);
		account.setSmtpServer("smtp.gmail.com");
		bteDTO.getAccountDTOList().put(TestSupport.EMAIL, account);
		// Written to the same static home folder GMailer uses, so main finds an existing settings
		// file.
		new BTEDAO(GMailer.getUserHomeDirStatic()).save(bteDTO);

		GMailer.main(new String[] { "service" });
		assertTrue(TestSupport.waitFor(() -> "pong".equals(JobFixture.ping()), 10000));
		// The extra wait gives a setup window time to appear, so its absence means something.
		Thread.sleep(1500);
		assertNull(TestSupport.showingWindow(BTEJFrameSimpleSettings.class));
		TrayIcon[] icons = SystemTray.getSystemTray().getTrayIcons();
		// Needs a desktop with a system tray; getSystemTray throws UnsupportedOperationException
		// where none is supported.
		assertEquals(1, icons.length);
		assertEquals("Backup To Email", icons[0].getToolTip());
		Field scheduler = BTESchedulerServer.class.getDeclaredField("_scheduler");
		scheduler.setAccessible(true);
		assertTrue(((Scheduler) scheduler.get(BTESchedulerServer.getInstance())).isStarted());
	}
}
