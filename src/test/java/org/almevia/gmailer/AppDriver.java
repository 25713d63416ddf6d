/*
 * Test helper that drives the running program much as a user would. It starts GMailer with no
 * arguments in a fresh home with GreenMail and answered dialogs, opens the settings window through
 * a UDP command, and reloads saved settings from disk. It also clicks tree rows and fills fields
 * on the event thread, and reads private fields by reflection. Callers run start before anything
 * else, since the other helpers depend on the windows it brings up.
 */
package org.almevia.gmailer;

import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.almevia.gmailer.dao.BTEDAO;
import org.almevia.gmailer.dto.IBTEDTO;
import org.almevia.gmailer.gui.BTEJFrameSimpleSettings;
import org.almevia.gmailer.gui.JPanelBTE;

import com.garreto.rac.MainFrame;
import com.garreto.rac.panel.ComponentPanel;
import com.icegreen.greenmail.util.GreenMail;

/** Drives the program as its user does: started with no arguments, its windows, rows and fields. */
final class AppDriver {

	private AppDriver() {
	}

	/** A new home, GreenMail, dialogs answered, optionally the saved Gmail account, then GMailer with no arguments. */
	static GreenMail start(boolean withAccount) throws Exception {
		// The order matters: the home and mail server exist and dialogs are answered before
		// GMailer.main runs. The method then waits up to 10 s for the setup window to show.
		TestSupport.newHome();
		GreenMail greenMail = TestSupport.startGreenMail();
		TestSupport.answerDialogs();
		if (withAccount) {
			JobFixture.saveAccount(10);
		}
		GMailer.main(new String[0]);
		assertTrue("setup window", TestSupport.waitFor(() -> setupWindow() != null, 10000));
		return greenMail;
	}

	static BTEJFrameSimpleSettings setupWindow() {
		return TestSupport.showingWindow(BTEJFrameSimpleSettings.class);
	}

	static MainFrame settingsWindow() {
		return TestSupport.showingWindow(MainFrame.class);
	}

	static MainFrame openSettings() throws Exception {
		// The settings window is opened by sending COMMAND_BUY to the running service over UDP,
		// then waiting up to 10 s for it to appear.
		TestSupport.udp(BTEServer.COMMAND_BUY);
		assertTrue("settings window", TestSupport.waitFor(() -> settingsWindow() != null, 10000));
		return settingsWindow();
	}

	static IBTEDTO saved() {
		// Reads the settings back from user.home/bte, so assertions see what was written to disk
		// and not what is in memory.
		return new BTEDAO(System.getProperty("user.home") + "/bte").load();
	}

	/** A mouse press on a row of the settings window's tree. */
	static void clickTreeRow(MainFrame frame, int row) throws Exception {
		TestSupport.onEdt(() -> {
			JTree tree = TestSupport.find(frame, JTree.class, null);
			Rectangle r = tree.getRowBounds(row);
			// The press lands 10 px inside the row's left edge, at its vertical middle, with
			// button 1 down.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON1_DOWN_MASK, r.x + 10, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	/** The item panel the centre shows. */
	static JPanelBTE centrePanel(MainFrame frame) {
		return TestSupport.find(TestSupport.find(frame, ComponentPanel.class, null), JPanelBTE.class, null);
	}

	/** Key strokes into a field, so its key listeners see them. */
	static void type(JTextComponent field, String text) throws Exception {
		TestSupport.onEdt(() -> {
			// The field is cleared first; each character then goes in as its own KEY_TYPED event,
			// so keyTyped listeners such as JPanelOtherEmail's fire.
			field.setText("");
			for (char c : text.toCharArray()) {
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
						KeyEvent.VK_UNDEFINED, c));
			}
		});
	}

	static void setText(JTextComponent field, String text) throws Exception {
		// Setting the text directly fires no key events, so markers set by keyTyped stay as they
		// were.
		TestSupport.onEdt(() -> field.setText(text));
	}

	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		// getDeclaredField looks only in the owner's exact class, so a field inherited from a
		// superclass is not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	static boolean usable(JComponent panel) {
		if (!panel.isEnabled()) {
			return false;
		}
		// Only direct children are checked; components nested deeper are not.
		for (java.awt.Component child : panel.getComponents()) {
			if (!child.isEnabled()) {
				return false;
			}
		}
		return true;
	}
}
