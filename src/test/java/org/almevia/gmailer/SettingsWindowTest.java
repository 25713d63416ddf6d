/*
 * Drives the settings window, reached through the setup window's Advanced button. The first test
 * checks the menu tree and the overview table and picks items by keyboard and mouse. It fills the
 * Other email, Advanced, Zip and More Emails panels, saves, and reads each value back from the
 * saved settings; an unknown server then brings the verification error dialog while the fields are
 * still stored. The second test checks that Save takes the username and target address only from
 * the panel last typed into. UIHelper's static markers track that panel and are reset before each
 * test.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.gui.BTEJFrameSimpleSettings;
import org.almevia.gmailer.gui.JPanelAdvanced;
import org.almevia.gmailer.gui.JPanelGmailDetails;
import org.almevia.gmailer.gui.JPanelMoreTargetEmails;
import org.almevia.gmailer.gui.JPanelOtherEmail;
import org.almevia.gmailer.gui.JPanelZip;
import org.almevia.gmailer.gui.UIHelper;
import org.almevia.gmailer.gui.UIHelper.LastUpdatedFrom;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.garreto.rac.MainFrame;
import com.garreto.rac.data.Menu;
import com.garreto.rac.data.MenuItem;
import com.garreto.rac.panel.ComponentPanel;
import com.garreto.rac.panel.OverviewPanel;

/** Jobs 3 and 4: the settings window, its account panels and where Save takes the credentials from. */
public class SettingsWindowTest {

	/**
	 * Shown when the account test run by Save fails; the fields are still stored, as the first
	 * test asserts.
	 */
	private static final String VERIFY_ERROR = "There was an error during the email address verification";

	@BeforeClass
	public static void startProgram() throws Exception {
		AppDriver.start(true);
	}

	@Before
	public void noScreenEditedYet() {
		// These markers are static and outlive a test, so they are cleared before each test.
		// Without that, typing in one test would decide where the next test's Save takes its
		// values from.
		UIHelper.usernameUpdatedFrom = LastUpdatedFrom.None;
		UIHelper.passwordUpdatedFrom = LastUpdatedFrom.None;
		UIHelper.emailFromUpdatedFrom = LastUpdatedFrom.None;
		UIHelper.emailTargetUpdatedFrom = LastUpdatedFrom.None;
	}

	/**
	 * Returns the first stored account; iterator().next() throws NoSuchElementException if none is
	 * saved.
	 */
	private static IAccountDTO save(MainFrame frame, String dialog) throws Exception {
		TestSupport.click(frame, "Save");
		TestSupport.waitForDialog(dialog, 10000);
		return AppDriver.saved().getAccountDTOList().values().iterator().next();
	}

	private static void check(JCheckBox box, boolean selected) throws Exception {
		TestSupport.onEdt(() -> box.setSelected(selected));
	}

	@Test
	public void advancedOpensSettings_itemsShowTheirPanels_saveStoresEveryPanel() throws Exception {
		BTEJFrameSimpleSettings setup = AppDriver.setupWindow();
		TestSupport.click(setup, "Advanced");
		// Advanced must both hide the setup window and open the settings window.
		assertTrue(TestSupport.waitFor(() -> !setup.isShowing() && AppDriver.settingsWindow() != null, 10000));
		MainFrame frame = AppDriver.settingsWindow();
		assertEquals("Exit", frame.getJMenuBar().getMenu(0).getItem(0).getText());

		JTree tree = TestSupport.find(frame, JTree.class, null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < tree.getRowCount(); i++) {
			// Each visible row's node holds a Menu whose title is collected; nine rows are
			// expected.
			rows.add(((Menu) ((DefaultMutableTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject()).getTitle());
		}
		assertEquals(List.of("Main", "GMail settings", "Other email", "Activate", "Advanced", "Autodownload&Merge", "Zip",
				"Schedule", "More Emails"), rows);

		AppDriver.clickTreeRow(frame, 0);
		OverviewPanel overview = TestSupport.find(frame, OverviewPanel.class, null);
		assertTrue(overview.isShowing());
		JTable table = TestSupport.find(overview, JTable.class, null);
		List<String> items = new ArrayList<String>();
		// Cells are read row by row over two columns: i = 5 maps to row 2, column 1.
		for (int i = 0; i < table.getRowCount() * table.getColumnCount(); i++) {
			items.add(((MenuItem) table.getValueAt(i / 2, i % 2)).getTitle());
		}
		// The table lists the eight items under Main, tree rows 1 to 8.
		assertEquals(rows.subList(1, 9), items);
		TestSupport.onEdt(() -> {
			table.changeSelection(0, 0, false, false);
			// Down from cell (0,0) moves to (1,0), the third item, "Activate", whose description
			// is checked.
			table.dispatchEvent(new KeyEvent(table, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, KeyEvent.VK_DOWN,
					KeyEvent.CHAR_UNDEFINED));
		});
		// An empty task on the event thread, so the key event's effects have run before the label
		// is read.
		TestSupport.onEdt(() -> {
		});
		assertEquals("Activate version", ((JLabel) AppDriver.field(overview, "jLblDesc")).getText());
		// a double click on Main collapses it before an item is chosen in the table
		TestSupport.onEdt(() -> tree.collapseRow(0));
		// Press, release and click 5 px inside cell (0,1), the second item, "Other email".
		TestSupport.onEdt(() -> {
			Rectangle cell = table.getCellRect(0, 1, true);
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				table.dispatchEvent(new MouseEvent(table, id, System.currentTimeMillis(), 0, cell.x + 5, cell.y + 5, 1, false,
						MouseEvent.BUTTON1));
			}
		});
		JPanelOtherEmail other = (JPanelOtherEmail) AppDriver.centrePanel(frame);
		JLabel description = AppDriver.field(TestSupport.find(frame, ComponentPanel.class, null), "jLblDescription");
		assertTrue(description.getText(), description.getText().contains("Other email accounts"));
		assertEquals(TestSupport.EMAIL, other.getEmailTo());

		// type, unlike setText, counts as typing for Save's choice of source, as the second test
		// relies on.
		AppDriver.type(AppDriver.field(other, "_txtEmailTo"), "backup@example.com");
		AppDriver.type(AppDriver.field(other, "_txtUsername"), "backup.user");
		AppDriver.type(AppDriver.field(other, "_txtPassword"), "pw2");
		AppDriver.type(AppDriver.field(other, "_txtSMTPServer"), "localhost");
		check(AppDriver.field(other, "_jCheckBoxAuthentication"), false);
		check(AppDriver.field(other, "_jCheckBoxStartup"), true);

		AppDriver.clickTreeRow(frame, 4);
		JPanelAdvanced advanced = (JPanelAdvanced) AppDriver.centrePanel(frame);
		AppDriver.type(AppDriver.field(advanced, "_txtEMailFrom"), "sender@example.com");
		AppDriver.type(AppDriver.field(advanced, "_txtSubjectPrefix"), "Nightly: ");
		AppDriver.type(AppDriver.field(advanced, "_txtMaxEMailSize"), "5");
		AppDriver.type(AppDriver.field(advanced, "_txtPreBackupCommand"), "gzip -k %srcfile%");
		check(AppDriver.field(advanced, "_jCheckBoxAskEmail"), true);
		check(AppDriver.field(advanced, "_jCheckBoxPreBackupCommand"), true);

		AppDriver.clickTreeRow(frame, 6);
		JPanelZip zip = (JPanelZip) AppDriver.centrePanel(frame);
		check(AppDriver.field(zip, "_jCheckBoxZipBeforeSend"), true);
		AppDriver.type(AppDriver.field(zip, "_txtZipPassword"), "zippw");

		AppDriver.clickTreeRow(frame, 8);
		JTextField[] more = AppDriver.field((JPanelMoreTargetEmails) AppDriver.centrePanel(frame), "_txtTargetEmail");
		for (int i = 0; i < more.length; i++) {
			AppDriver.type(more[i], "more" + i + "@example.com");
		}

		IAccountDTO account = save(frame, UIHelper.ALL_SET_TEXT);
		IBTEDTO bte = AppDriver.saved();
		// Port and SSL are not touched in any panel, so 465 and true are kept from the account as
		// it was.
		assertEquals("backup@example.com backup.user pw2 localhost:465 ssl=true auth=false",
				account.getEmailTo() + " " + account.getUsername() + " " + account.getPassword() + " " + account.getSmtpServer() + ":"
						+ account.getSmtpPort() + " ssl=" + account.isSSL() + " auth=" + account.isAuthentication());
		// The double space is the prefix's own trailing space followed by the separator.
		assertEquals("sender@example.com Nightly:  5 ask=true pre=true gzip -k %srcfile% zip=true zippw startup=true",
				account.getEmailFrom() + " " + bte.getSubjectPrefix() + " " + account.getMaxAttachmentSize() + " ask="
						+ account.isAskForTargetEmail() + " pre=" + account.isPreBackupCommand() + " " + account.getPreBackupCommand()
						+ " zip=" + account.isZipBeforeSend() + " " + account.getZipPassword() + " startup=" + bte.isStartAtStartup());
		for (int i = 0; i < more.length; i++) {
			assertEquals("more" + i + "@example.com", account.getTragetEmail(i));
		}

		AppDriver.clickTreeRow(frame, 2);
		// A host in the reserved .invalid domain never resolves, so the account test at Save
		// fails.
		AppDriver.type(AppDriver.field(other, "_txtSMTPServer"), "unknown.host.invalid");
		check(AppDriver.field(other, "_jCheckBoxSSL"), false);
		check(AppDriver.field(other, "_jCheckBoxAuthentication"), true);
		account = save(frame, VERIFY_ERROR);
		assertEquals("unknown.host.invalid ssl=false auth=true",
				account.getSmtpServer() + " ssl=" + account.isSSL() + " auth=" + account.isAuthentication());
		// No second dialog may follow within 2 s.
		assertFalse(TestSupport.dialogs.toString(), TestSupport.waitFor(() -> !TestSupport.dialogs.isEmpty(), 2000));
	}

	@Test
	public void saveTakesCredentialsFromTheScreenTypedIn_elseKeepsTheStoredOnes() throws Exception {
		// Reuses the window if the other test left it open, since test order is not fixed.
		MainFrame frame = AppDriver.settingsWindow() != null ? AppDriver.settingsWindow() : AppDriver.openSettings();
		AppDriver.clickTreeRow(frame, 2);
		JPanelOtherEmail other = (JPanelOtherEmail) AppDriver.centrePanel(frame);
		AppDriver.setText(AppDriver.field(other, "_txtSMTPServer"), "localhost");
		check(AppDriver.field(other, "_jCheckBoxSSL"), true);
		check(AppDriver.field(other, "_jCheckBoxAuthentication"), false);
		// The stored account is taken before the edits, for comparison after Save.
		IAccountDTO stored = AppDriver.saved().getAccountDTOList().values().iterator().next();

		// setText is not counted as typing, so Save must keep the stored username and target.
		AppDriver.setText(AppDriver.field(other, "_txtUsername"), "not.typed");
		AppDriver.setText(AppDriver.field(other, "_txtEmailTo"), "not.typed@example.com");
		IAccountDTO account = save(frame, UIHelper.ALL_SET_TEXT);
		assertEquals(stored.getUsername() + " " + stored.getEmailTo(), account.getUsername() + " " + account.getEmailTo());

		AppDriver.clickTreeRow(frame, 2);
		AppDriver.type(AppDriver.field(other, "_txtUsername"), "other.user");
		AppDriver.type(AppDriver.field(other, "_txtEmailTo"), "other@example.com");
		account = save(frame, UIHelper.ALL_SET_TEXT);
		assertEquals("other.user other@example.com", account.getUsername() + " " + account.getEmailTo());

		AppDriver.clickTreeRow(frame, 1);
		JPanelGmailDetails gmail = (JPanelGmailDetails) AppDriver.centrePanel(frame);
		assertEquals("other.user", ((JTextField) AppDriver.field(gmail, "_txtGMailUsername")).getText());
		AppDriver.type(AppDriver.field(gmail, "_txtGMailUsername"), "gmail.user@gmail.com");
		account = save(frame, UIHelper.ALL_SET_TEXT);
		assertEquals("gmail.user gmail.user@gmail.com", account.getUsername() + " " + account.getEmailTo());
	}
}
