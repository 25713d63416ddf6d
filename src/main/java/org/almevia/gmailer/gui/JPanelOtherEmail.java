/*
 * Swing panel for editing a non-GMail account: target address, login, password, SMTP server and
 * three flags. init copies the default account and the stored startup flag into the fields, and
 * the getters read whatever the fields hold at the moment they are called, so a caller sees the
 * user's unsaved edits. Until init runs, the getters return the constructor's defaults. Key
 * listeners on the address, username and password fields write to static markers in UIHelper each
 * time the user types there, which records that this screen was the last to edit that value.
 */
package org.almevia.gmailer.gui;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.IAccountDTO;

/**
 * Panel for a non-GMail account: target address, login, SMTP server and flags. The getters hand
 * back what is on screen now.
 */
public class JPanelOtherEmail extends JPanelBTE {

	/**
	 * Only builds the components; the fields stay empty until init fills them.
	 */
	public JPanelOtherEmail() {
		initComponents();
	}

	/**
	 * Fills the fields from the default account and the stored startup flag.
	 */
	@Override
	public void init(IGMailer gmailer, JFrame parent) {
		// The base init runs first; the lines after it read _gmailer.
		super.init(gmailer, parent);
		IAccountDTO dto = _gmailer.getDefaultAccount();
		_txtEmailTo.setText(dto.getEmailTo());
		_txtUsername.setText(dto.getUsername());
		_txtPassword.setText(dto.getPassword());
		_txtSMTPServer.setText(dto.getSmtpServer());
		_jCheckBoxAuthentication.setSelected(dto.isAuthentication());
		_jCheckBoxSSL.setSelected(dto.isSSL());
		_jCheckBoxStartup.setSelected(_gmailer.getBTEDTO().isStartAtStartup());
	}

	public String getEmailTo() {
		return _txtEmailTo.getText();
	}

	public String getUsername() {
		return _txtUsername.getText();
	}

	public String getPassword() {
		// JPasswordField returns a char array, which is turned into a String here.
		return new String(_txtPassword.getPassword());
	}

	/**
	 * Null when the field is empty, so the caller can fall back to its default server.
	 */
	public String getSMTPServer() {
		// The value is trimmed before the empty check, so "  " counts as empty and gives null,
		// while " smtp.x " gives "smtp.x".
		String server = _txtSMTPServer.getText().trim();
		return server.length() == 0 ? null : server;
	}

	public boolean isAuthenticationNeeded() {
		return _jCheckBoxAuthentication.isSelected();
	}

	public boolean isSSL() {
		return _jCheckBoxSSL.isSelected();
	}

	public boolean isStartup() {
		return _jCheckBoxStartup.isSelected();
	}

	private void initComponents() {
		jLabelEmailTo = new JLabel();
		jLabelUsername = new JLabel();
		jLabelPassword = new JLabel();
		jLabelSMTPServer = new JLabel();
		_txtEmailTo = new JTextField();
		_txtUsername = new JTextField();
		_txtPassword = new JPasswordField();
		_txtSMTPServer = new JTextField();
		_jCheckBoxAuthentication = new JCheckBox();
		_jCheckBoxSSL = new JCheckBox();
		_jCheckBoxStartup = new JCheckBox();

		// The checkboxes below get the same white background so they blend into the panel.
		setBackground(new Color(255, 255, 255));

		jLabelEmailTo.setText("Target email");
		jLabelUsername.setText("Username");
		jLabelPassword.setText("Password");
		jLabelSMTPServer.setText("SMTP Server");

		// Until init runs these defaults are what a save reads; they match the GMail settings.
		_jCheckBoxAuthentication.setBackground(new Color(255, 255, 255));
		_jCheckBoxAuthentication.setText("Requires authentication");
		_jCheckBoxAuthentication.setSelected(true);
		_jCheckBoxSSL.setBackground(new Color(255, 255, 255));
		_jCheckBoxSSL.setText("SSL");
		_jCheckBoxSSL.setSelected(true);
		_jCheckBoxStartup.setBackground(new Color(255, 255, 255));
		_jCheckBoxStartup.setText("Start at startup");

		// keyTyped fires only for keystrokes, so the text set by init does not count as an edit.
		_txtEmailTo.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				UIHelper.emailTargetUpdatedFrom = UIHelper.LastUpdatedFrom.OtherEmailScreen;
			}
		});
		_txtUsername.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				UIHelper.usernameUpdatedFrom = UIHelper.LastUpdatedFrom.OtherEmailScreen;
			}
		});
		_txtPassword.addKeyListener(new KeyAdapter() {
			@Override
			public void keyTyped(KeyEvent evt) {
				UIHelper.passwordUpdatedFrom = UIHelper.LastUpdatedFrom.OtherEmailScreen;
			}
		});

		// Horizontally, a column of labels and a column of text fields sit side by side with an
		// unrelated-size gap between them, and the three checkboxes below share the same leading
		// edge. Each field has a preferred width of 220 and can grow to at most 300. The trailing
		// gap can grow to Short.MAX_VALUE, so extra width goes to the right margin.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(jLabelEmailTo)
										.addComponent(jLabelUsername)
										.addComponent(jLabelPassword)
										.addComponent(jLabelSMTPServer))
								.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
								.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(_txtEmailTo, GroupLayout.DEFAULT_SIZE, 220, 300)
										.addComponent(_txtUsername, GroupLayout.DEFAULT_SIZE, 220, 300)
										.addComponent(_txtPassword, GroupLayout.DEFAULT_SIZE, 220, 300)
										.addComponent(_txtSMTPServer, GroupLayout.DEFAULT_SIZE, 220, 300)))
						.addComponent(_jCheckBoxAuthentication)
						.addComponent(_jCheckBoxSSL)
						.addComponent(_jCheckBoxStartup))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Vertically, each label sits on its field's baseline, with fields held at their preferred
		// height and related-size gaps between the rows. An unrelated-size gap comes before the
		// checkboxes, and the trailing gap absorbs any extra height.
		layout.setVerticalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelEmailTo)
						.addComponent(_txtEmailTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelUsername)
						.addComponent(_txtUsername, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelPassword)
						.addComponent(_txtPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabelSMTPServer)
						.addComponent(_txtSMTPServer, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(_jCheckBoxAuthentication)
				.addComponent(_jCheckBoxSSL)
				.addComponent(_jCheckBoxStartup)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	}

	/**
	 * All of these are assigned in initComponents, which the constructor calls, so they are
	 * non-null before init or any getter runs.
	 */
	private JLabel jLabelEmailTo;
	private JLabel jLabelUsername;
	private JLabel jLabelPassword;
	private JLabel jLabelSMTPServer;
	private JTextField _txtEmailTo;
	private JTextField _txtUsername;
	private JPasswordField _txtPassword;
	private JTextField _txtSMTPServer;
	private JCheckBox _jCheckBoxAuthentication;
	private JCheckBox _jCheckBoxSSL;
	private JCheckBox _jCheckBoxStartup;
}
