/*
 * Checks what a plain start leaves running: the UDP service answering ping, the setup window, a
 * tray icon with the application's tooltip and a started cron4j scheduler. It then checks the tray
 * menu's items and its Setup action, and that a SHOW_TRAY_MESSAGE command reaches the service's
 * logger. The program is started once for the class, so all three tests share one running instance
 * and whatever window state the earlier ones leave. JUnit 4 does not fix their order.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.almevia.gmailer.scheduler.BTESchedulerServer;
import org.junit.BeforeClass;
import org.junit.Test;

import it.sauronsoftware.cron4j.Scheduler;

/** Jobs 1 and 10: GMailer with no arguments, and its tray. */
public class StartJobTest {

	@BeforeClass
	public static void startProgram() throws Exception {
		AppDriver.start(false);
	}

	/**
	 * Waits up to five seconds for any tray icon, then picks the one whose tooltip is the
	 * application name. It gives null if none matches, which the callers turn into an assertion
	 * failure or a NullPointerException.
	 */
	private static TrayIcon trayIcon() throws Exception {
		TestSupport.waitFor(() -> SystemTray.getSystemTray().getTrayIcons().length > 0, 5000);
		for (TrayIcon icon : SystemTray.getSystemTray().getTrayIcons()) {
			if (IGMailer.APPLICATION_NAME.equals(icon.getToolTip())) {
				return icon;
			}
		}
		return null;
	}

	@Test
	public void startRunsServiceSchedulerTrayAndSetupWindow() throws Exception {
		// A pong reply shows the service is listening on its UDP port.
		assertEquals("pong", TestSupport.udp("ping"));
		assertNotNull(AppDriver.setupWindow());
		assertNotNull("tray icon", trayIcon());
		// AppDriver.field reads the field named _scheduler from the scheduler singleton.
		Scheduler scheduler = AppDriver.field(BTESchedulerServer.getInstance(), "_scheduler");
		assertTrue(scheduler.isStarted());
	}

	@Test
	public void trayMenuOffersSetupProEditionAndExit_setupOpensSetupWindow() throws Exception {
		PopupMenu menu = trayIcon().getPopupMenu();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			labels.add(menu.getItem(i).getLabel());
		}
		// Exact labels in exact order, so an added or reordered item fails here.
		assertEquals(List.of("Setup", "Get pro edition", "Exit"), labels);

		// The setup window is hidden on the EDT first, and the 500 ms wait must then see no
		// showing window. The later appearance can therefore only come from the Setup action.
		TestSupport.waitFor(() -> AppDriver.setupWindow() != null, 5000);
		TestSupport.onEdt(() -> AppDriver.setupWindow().setVisible(false));
		assertFalse(TestSupport.waitFor(() -> AppDriver.setupWindow() != null, 500));
		MenuItem setup = menu.getItem(0);
		// Invokes the item's first listener directly, so no real click on the tray is needed.
		setup.getActionListeners()[0].actionPerformed(new ActionEvent(setup, ActionEvent.ACTION_PERFORMED, "Setup"));
		assertTrue(TestSupport.waitFor(() -> AppDriver.setupWindow() != null, 5000));
	}

	@Test
	public void serviceTrayMessageReachesTheTray() throws Exception {
		// Synchronized because publish runs on whichever thread logs, while the test thread reads
		// the list.
		List<String> records = Collections.synchronizedList(new ArrayList<String>());
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				records.add(record.getLevel() + " " + record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		handler.setLevel(Level.ALL);
		// Attached by BTEServer's canonical name, which must equal the logger name the service
		// uses for any record to arrive here.
		Logger.getLogger(BTEServer.class.getCanonicalName()).addHandler(handler);

		// Fields are separated by ;-;. The message Done and the sub-message report.pdf sent are
		// expected back as two FINEST records.
		TestSupport.udp("SHOW_TRAY_MESSAGE;-;Done;-;report.pdf sent");
		// Gives the service one more round trip to handle the first command before the records are
		// checked.
		TestSupport.udp("ping");
		assertTrue(records.toString(), records.contains("FINEST message: Done"));
		assertTrue(records.toString(), records.contains("FINEST subMessage: report.pdf sent"));
		// A SEVERE record logged while showing the message fails the test even though both
		// expected records are present.
		assertFalse(records.toString(), records.toString().contains("SEVERE"));
	}
}
