/*
 * Shows a panel for entering the GMail username and password, above an HTML banner in a scroll
 * pane. The constructor builds and lays out the components; init then fills both fields from the
 * default account and hides the banner. Typing in the username field, or pressing Enter in the
 * password field, records this screen in static UIHelper fields. The two getters return the
 * current field contents.
 */
package org.almevia.gmailer.gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.IAccountDTO;

public class JPanelGmailDetails extends JPanelBTE {
	
	/**
	 * Fills the username from the account's getUsername and the password from getPassword, then
	 * hides the banner.
	 */
	@Override
	public void init( IGMailer gmailer, JFrame parent) {
		// Runs before the next line reads the inherited _gmailer field.
		super.init(gmailer, parent);
		IAccountDTO dto =  _gmailer.getDefaultAccount();
		// A null username or password leaves the field empty, since JTextComponent.setText treats
		// null as deleting the text.
		_txtGMailUsername.setText(dto.getUsername());
		_txtGMailPassword.setText(dto.getPassword());
		// GroupLayout ignores invisible components by default, so while hidden the banner's
		// 61-pixel row takes no space.
		jScrollPaneBanner.setVisible(false);
	}

	public JPanelGmailDetails() {
		initComponents();
	}

	/**
	 * Most listeners added here delegate to empty handlers. Only username typing and Enter in the
	 * password field change any state.
	 */
	private void initComponents() {
		_txtGMailUsername = new JTextField();
		_jLabelUsername1 = new JLabel();
		_jlabelPassword1 = new JLabel();
		_txtGMailPassword = new JPasswordField();
		jScrollPaneBanner = new JScrollPane();
		jEditorPaneBanner = new JEditorPane();

		setBackground(new Color(255, 255, 255));

		_txtGMailUsername.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				_txtGMailUsernameActionPerformed(evt);
			}
		});
		_txtGMailUsername.addFocusListener(new FocusAdapter() {
			@Override
            public void focusGained(FocusEvent evt) {
				_txtGMailUsernameFocusGained(evt);
			}
		});
		// keyTyped fires once per typed character, so every edit marks this screen again; text set
		// by init fires no key event.
		_txtGMailUsername.addKeyListener(new KeyAdapter() {
			@Override
            public void keyTyped(KeyEvent evt) {
				_txtGMailUsernameKeyTyped(evt);
			}

			@Override
            public void keyReleased(KeyEvent evt) {
				_txtGMailUsernameKeyReleased(evt);
			}
		});

		_jLabelUsername1.setText("GMail Username");

		_jlabelPassword1.setText("GMail Password");

		// Fires when Enter is pressed in the password field; typing alone leaves
		// passwordUpdatedFrom unchanged.
		_txtGMailPassword.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				_txtGMailPasswordActionPerformed(evt);
			}
		});
		_txtGMailPassword.addFocusListener(new FocusAdapter() {
			@Override
            public void focusGained(FocusEvent evt) {
				_txtGMailPasswordFocusGained(evt);
			}
		});
		_txtGMailPassword.addKeyListener(new KeyAdapter() {
			@Override
            public void keyTyped(KeyEvent evt) {
				_txtGMailPasswordKeyTyped(evt);
			}

			@Override
            public void keyReleased(KeyEvent evt) {
				_txtGMailPasswordKeyReleased(evt);
			}
		});

		// JEditorPane delivers hyperlink events only when it is not editable, so this setting is
		// needed for the link handler to run.
		jEditorPaneBanner.setEditable(false);
		jEditorPaneBanner.addHyperlinkListener(new HyperlinkListener() {
			@Override
            public void hyperlinkUpdate(HyperlinkEvent evt) {
				jEditorPaneBannerHyperlinkUpdate(evt);
			}
		});
		jScrollPaneBanner.setViewportView(jEditorPaneBanner);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The banner spans the full width below the rows, with 286 as its default width. The
		// fields column is created with resizable set to false, so it keeps its preferred width
		// instead of stretching with the panel.
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								_jLabelUsername1).addComponent(_jlabelPassword1))
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addGroup(
								layout.createParallelGroup(
										GroupLayout.Alignment.LEADING, false)
										.addComponent(_txtGMailUsername).addComponent(
												_txtGMailPassword,
												GroupLayout.DEFAULT_SIZE, 196,
												Short.MAX_VALUE)).addContainerGap())
				.addComponent(jScrollPaneBanner, GroupLayout.DEFAULT_SIZE, 286,
						Short.MAX_VALUE));
		// The gap before the banner is at least 29 and can grow, so extra height goes above the
		// banner, which stays fixed at 61 tall.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout
						.createSequentialGroup()
						.addGroup(
								layout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(_txtGMailUsername,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(_jLabelUsername1))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(
								layout
										.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(_txtGMailPassword,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(_jlabelPassword1))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED,
								29, Short.MAX_VALUE).addComponent(
								jScrollPaneBanner, GroupLayout.PREFERRED_SIZE,
								61, GroupLayout.PREFERRED_SIZE)));
	}

	/**
	 * Triggered by GMail User field
	 */
	private void _txtGMailUsernameActionPerformed(ActionEvent evt) {
	}

	private void _txtGMailUsernameFocusGained(FocusEvent evt) {
	}

	private void _txtGMailUsernameKeyReleased(KeyEvent evt) {
	}
	/**
	 * Sets UIHelper's static usernameUpdatedFrom to GmailScreen on each typed character.
	 */
	private void _txtGMailUsernameKeyTyped(KeyEvent evt) {
		UIHelper.usernameUpdatedFrom = UIHelper.LastUpdatedFrom.GmailScreen;
	}

	/**
	 * Triggered by GMail Password field
	 */
	private void _txtGMailPasswordActionPerformed(ActionEvent evt) {
		// Only Enter sets passwordUpdatedFrom, because the password keyTyped handler below is
		// empty.
		UIHelper.passwordUpdatedFrom = UIHelper.LastUpdatedFrom.GmailScreen;
	}

	private void _txtGMailPasswordFocusGained(FocusEvent evt) {
	}

	private void _txtGMailPasswordKeyReleased(KeyEvent evt) {
	}

	private void _txtGMailPasswordKeyTyped(KeyEvent evt) {		
	}
	/**
	 * Triggered by a hyperlink in the banner; opens it in the default browser
	 */
	private void jEditorPaneBannerHyperlinkUpdate(HyperlinkEvent evt) {
		// Only ACTIVATED events act; the ENTERED and EXITED hover events are ignored.
		if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			try {
				// Appends the link's URL to a Windows rundll32.exe command. exec(String) splits
				// the command on whitespace, so the URL stays a single argument only when it
				// contains no spaces.
				Runtime.getRuntime().exec(
						"rundll32.exe url.dll,FileProtocolHandler "
								+ evt.getURL());
			} catch (IOException ex) {
				// The IOException from starting the process is logged at SEVERE under
				// BTEProgressUI's logger name and is not rethrown, so a failed launch shows only
				// in the log.
				Logger.getLogger(BTEProgressUI.class.getName())
						.log(Level.SEVERE, null, ex);
			}
		}
	}

	private JLabel _jLabelUsername1;
	private JLabel _jlabelPassword1;
	/**
	 * GMail Password
	 */
	private JPasswordField _txtGMailPassword;

	/**
	 * GMail Username
	 */
	private JTextField _txtGMailUsername;

	private JEditorPane jEditorPaneBanner;

	private JScrollPane jScrollPaneBanner;
	
	public String getGMailUsername() {
		return _txtGMailUsername.getText();
	}
	/**
	 * getPassword returns a char array, which is copied into a new String for the caller.
	 */
	public String getGMailPassword() {
		return new String(_txtGMailPassword.getPassword());
	}
}
