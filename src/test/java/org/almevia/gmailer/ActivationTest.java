/*
 * JUnit tests of the trial licence and the Activate panel. The program is started once with a
 * saved account and its settings window opened. The first test enters a wrong key in the Activate
 * panel and checks what is saved, what is shown and which panels stay locked. The second test
 * drives LicenseManager directly by writing encrypted install and run dates to the registry, then
 * restores both dates to today.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JLabel;

import org.almevia.gmailer.dto.BTEDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.gui.JPanelActivate;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garreto.rac.MainFrame;
import com.ice.jni.registry.Registry;

/** Job 5: the trial and the Activate panel. */
public class ActivationTest {

	private static MainFrame frame;

	@BeforeClass
	public static void startProgram() throws Exception {
		AppDriver.start(true);
		frame = AppDriver.openSettings();
	}

	@Test
	public void wrongKeyDoesNotActivateAndLocksTheLicensedPanels() throws Exception {
		// Row 3 of the settings tree shows the Activate panel; the cast on the next line depends
		// on that.
		AppDriver.clickTreeRow(frame, 3);
		JPanelActivate activate = (JPanelActivate) AppDriver.centrePanel(frame);
		JLabel status = AppDriver.field(activate, "_jLabelActivationStatus");
		assertTrue(status.getText(), status.getText().contains("3 trial days left"));

		AppDriver.setText(AppDriver.field(activate, "_txtActivationEmail"), "buyer@example.com");
		AppDriver.setText(AppDriver.field(activate, "_txtActivationKey"), "WRONG-KEY-1234");
		TestSupport.click(activate, "Activate!");
		TestSupport.waitForDialog("Did not activate, please check activation key", 10000);

		IBTEDTO saved = AppDriver.saved();
		// The email and key are saved even though activation failed.
		assertEquals("buyer@example.com WRONG-KEY-1234", saved.getActivationEmail() + " " + saved.getActivationKey());
		assertEquals("Status: Not Activated", status.getText());
		assertTrue(frame.getTitle(), frame.getTitle().endsWith("Trial"));
		for (String panel : new String[] { "jPanelAdvanced", "jPanelMerge", "jPanelZip", "jPanelScheduler" }) {
			// AppDriver.usable is false if a panel or any of its direct children is disabled.
			assertFalse(panel, AppDriver.usable((JComponent) AppDriver.field(frame, panel)));
		}
	}

	@Test
	public void trialLastsThreeDaysFromInstallAndEndsWhenTheClockIsSetBack() throws Exception {
		LicenseManager licence = LicenseManager.getInstance(null);
		// getRunDateKey is private, so it is called through reflection.
		Method runDateKey = LicenseManager.class.getDeclaredMethod("getRunDateKey");
		runDateKey.setAccessible(true);
		IBTEDTO noKey = new BTEDTO();
		try {
			// An install date two days back leaves the trial valid with 1 day left; five days
			// back, on the next step, ends it.
			setDate(licence, licence.getInstallDateKey(), -2);
			LicenseStatus status = licence.isLicenseValid(noKey);
			assertEquals("true 1", status.isValid + " " + status.daysLeft);

			setDate(licence, licence.getInstallDateKey(), -5);
			assertFalse(licence.isLicenseValid(noKey).isValid);

			setDate(licence, licence.getInstallDateKey(), -1);
			// The install date is yesterday but the last run is recorded as tomorrow, which reads
			// as the clock having been set back, so the trial ends with 0 days left.
			setDate(licence, (String) runDateKey.invoke(licence), 1);
			status = licence.isLicenseValid(noKey);
			assertEquals("false 0", status.isValid + " " + status.daysLeft);
		} finally {
			// Both dates go back to today, so a later run starts from a fresh trial.
			setDate(licence, licence.getInstallDateKey(), 0);
			setDate(licence, (String) runDateKey.invoke(licence), 0);
		}
	}

	private static void setDate(LicenseManager licence, String name, int days) {
		// Multiplying by the long 86400000L keeps the sum in long arithmetic; for -5 the offset is
		// -432000000 ms. In int arithmetic, any offset of 25 days or more would overflow.
		String date = new SimpleDateFormat("MM/dd/yyyy").format(new Date(System.currentTimeMillis() + days * 86400000L));
		// Both the value name and the date pass through licence.encrypt before they are written
		// under licence.getRegistryKey().
		Registry.setStringCommand(Registry.HKEY_LOCAL_MACHINE, licence.getRegistryKey(), licence.encrypt(name),
				licence.encrypt(date));
	}
}
