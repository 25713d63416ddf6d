/*
 * Puts an application icon into the system tray with a popup menu and later shows balloon messages
 * through it. show() must be called first: it builds the TrayIcon that showSentComplete and
 * showMessage use, and on platforms without a tray it does nothing, so those methods stay silent.
 * The Setup item and the icon's own action event both call the mailer's showSetupGUI. Exit stops
 * the JVM, and an upgrade item appears only when the mailer reports that one is due.
 */
package org.almevia.gmailer.gui;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import org.almevia.gmailer.IGMailer;

/**
 * Aids in showing a tray icon for the application.
 * 
 */
public class BTETray {

	/**
	 * Supplies the icon path and the upgrade flag, and receives the Setup and upgrade callbacks.
	 */
	private IGMailer _gmailer;

	/**
	 * Creates the tray helper for the given mailer
	 */
	public BTETray(IGMailer gmailer) {
		_gmailer = gmailer;
	}

	/**
	 * Stays null unless show() ran on a platform with a system tray; showSentComplete and
	 * showMessage then show nothing.
	 */
	TrayIcon _trayIcon;

	/**
	 * Show the tray icon
	 */
	public void show() {
		// When no tray is supported, nothing is created and nothing is reported.
		if (SystemTray.isSupported()) {

			final SystemTray tray = SystemTray.getSystemTray();
			final Image image = Toolkit.getDefaultToolkit().getImage(
					_gmailer.getIconFilePath());
			// Every mouse callback is empty; opening setup is handled by the action listener added
			// further down.
			final MouseListener mouseListener = new MouseListener() {

				@Override
				public void mouseClicked(MouseEvent e) {
				}

				@Override
				public void mouseEntered(MouseEvent e) {
				}

				@Override
				public void mouseExited(MouseEvent e) {
				}

				@Override
				public void mousePressed(MouseEvent e) {
				}

				@Override
				public void mouseReleased(MouseEvent e) {
				}
			};

			// Ends the JVM straight away with status 0; this class runs no other shutdown steps.
			final ActionListener exitListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					System.out.println("Exiting...");
					System.exit(0);
				}
			};
			final ActionListener setupListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					_gmailer.showSetupGUI();
				}
			};

			final PopupMenu popup = new PopupMenu();

			// Create a pop-up menu components
			final MenuItem setupMenuItem = new MenuItem("Setup");
			setupMenuItem.addActionListener(setupListener);
			popup.add(setupMenuItem);

			// Checked only once, while show() runs; a later change to the flag does not add or
			// remove the item.
			if (_gmailer.isShouldUpgrade()) {

				final MenuItem upgradeMenuItem = new MenuItem("Get pro edition");
				upgradeMenuItem.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						System.out.println("Upgrading...");

						_gmailer.showBuyWebsite();
					}
				});
				popup.add(upgradeMenuItem);
			}

			final MenuItem exitMenuItem = new MenuItem("Exit");
			exitMenuItem.addActionListener(exitListener);
			popup.add(exitMenuItem);

			// APPLICATION_NAME becomes the icon's tooltip.
			_trayIcon = new TrayIcon(image, IGMailer.APPLICATION_NAME, popup);

			// The tray icon's action event, whose trigger depends on the platform, opens setup
			// just like the Setup menu item.
			final ActionListener actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					_gmailer.showSetupGUI();
				}
			};

			_trayIcon.setImageAutoSize(true);
			_trayIcon.addActionListener(actionListener);
			_trayIcon.addMouseListener(mouseListener);
			_trayIcon.displayMessage("Finished downloading",
					"Your Java application has finished downloading",
					TrayIcon.MessageType.INFO);

			// If adding fails, only a line goes to standard error and show() still returns
			// normally.
			try {
				tray.add(_trayIcon);
			} catch (final AWTException e) {
				System.err.println("TrayIcon could not be added.");
			}

		}
	}

	/**
	 * @param message
	 * @param subMessage
	 */
	public void showSentComplete(final String message, final String subMessage) {
		// Shows the same INFO balloon as showMessage; both do nothing while _trayIcon is null.
		if (_trayIcon != null)
			_trayIcon.displayMessage(message, subMessage,
					TrayIcon.MessageType.INFO);
	}

	/**
	 * Show a tray message
	 * 
	 * @param message
	 * @param subMessage
	 */
	public void showMessage(final String message, final String subMessage) {
		if (_trayIcon != null)
			_trayIcon
					.displayMessage(message, subMessage, TrayIcon.MessageType.INFO);

	}
}
