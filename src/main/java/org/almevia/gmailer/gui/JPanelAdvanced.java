/*
 * Builds a panel of advanced backup-mail settings and moves values between it and the default
 * account. The constructor creates every label, field and checkbox and arranges them with
 * GroupLayout. init, called afterwards with the mailer and parent frame, copies the account's
 * sender address, flags, size, port, subject prefix and pre-backup settings into the fields, using
 * fixed defaults for zero or null values. The getters return the current field text or checkbox
 * state as shown; only getMaxEmailSize parses. Typing in the sender field records this screen in a
 * static UIHelper field that other screens share.
 */
package org.almevia.gmailer.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.util.TDStringUtils;

public class JPanelAdvanced extends JPanelBTE {
		/**
		 * Set from the account's isAskForTargetEmail in init and read back through isAskEmail.
		 */
		private JCheckBox _jCheckBoxAskEmail;
	private JLabel jLabelEMailFrom;

	/**
	 * Every component is created here, so init and the getters work only after construction. Until
	 * init runs, the fields hold the defaults written in initComponents.
	 */
	public JPanelAdvanced() {
		initComponents();
	}
	
	/**
	 * Each numeric setting treats 0 as unset, and each text setting treats null as unset; both
	 * fall back to the same defaults initComponents wrote. An empty prefix, command or path is
	 * shown as empty, because only null triggers a fallback.
	 */
	@Override
	public void init( IGMailer gmailer, JFrame parent) {
		// Runs before the next line reads the inherited _gmailer field.
		super.init(gmailer, parent);
		// dto is dereferenced below with no null check, so getDefaultAccount must return an
		// account.
		IAccountDTO dto =  _gmailer.getDefaultAccount();
		// Fall back to the target address when no sender address is set
		String user = (TDStringUtils.isEmpty(dto.getEmailFrom()))?dto.getEmailTo() : dto.getEmailFrom();
		_txtEMailFrom.setText(user);
		_jCheckBoxAskEmail.setSelected(dto.isAskForTargetEmail());
		_jCheckBoxPreBackupCommand.setSelected(dto.isPreBackupCommand());
		// A stored size of 25 shows as "25", while 0 shows the default "10"; the value is read
		// against the MB label beside the field.
		if (dto.getMaxAttachmentSize() != 0) {
			_txtMaxEMailSize.setText(String.valueOf(dto.getMaxAttachmentSize()));
		} else {
			_txtMaxEMailSize.setText("10");
		}
		// Port 0 counts as unset and shows "465". Any other value, such as 587, is shown as its
		// decimal text.
		if (dto.getSmtpPort() != 0){
			_txtSMTPPort.setText(String.valueOf(dto.getSmtpPort()));
		} else {
			_txtSMTPPort.setText("465");
		}
		// The prefix comes from the gmailer parameter's getBTEDTO rather than from the account,
		// and it is fetched twice. Null shows the default prefix.
		if (gmailer.getBTEDTO().getSubjectPrefix() != null) {
			_txtSubjectPrefix.setText(gmailer.getBTEDTO().getSubjectPrefix());
		} else {
			_txtSubjectPrefix.setText("BackupToEMail: ");
		}
		// A null command shows the default command text, which uses %srcfile% twice.
		if (dto.getPreBackupCommand() != null) {
			_txtPreBackupCommand.setText(dto.getPreBackupCommand());
		} else {
			_txtPreBackupCommand.setText("\"d:\\Program Files\\WinRAR\\rar\" a %srcfile% %srcfile%");
		}
		// A null path shows the default "%srcfile%.rar".
		if (dto.getPreBackupDestFilePath() != null) {
			_txtPreBackupDestFilePath.setText(dto.getPreBackupDestFilePath());
		} else {
			_txtPreBackupDestFilePath.setText("%srcfile%.rar");
		}

		
	}
	
	/**
	 * Returns the field text as shown. After init this may be the target-address fallback rather
	 * than a stored sender address.
	 */
	public String getEmailFrom() {
		return _txtEMailFrom.getText();
	}
	public boolean isAskEmail() {
		return _jCheckBoxAskEmail.isSelected();
	}
	public boolean isPreBackupCommand() {
		return _jCheckBoxPreBackupCommand.isSelected();
	}
	/**
	 * Long.valueOf parses the field and the result is unboxed, so "10" returns 10. Empty text,
	 * surrounding spaces or any non-digit such as "10MB" throws NumberFormatException to the
	 * caller.
	 */
	public long getMaxEmailSize() {
		return Long.valueOf(_txtMaxEMailSize.getText());
	}
	/**
	 * Returned as raw text, so any conversion to a number happens in the caller.
	 */
	public String getSMTPPort() {
		return _txtSMTPPort.getText();
	}
	public String getSubjectPrefix() {
		return _txtSubjectPrefix.getText();
	}
	public String getPreBackupCommand() {
		return _txtPreBackupCommand.getText();
	}
	public String getPreBackupDestFilePath() {
		return _txtPreBackupDestFilePath.getText();
	}

	/**
	 * Creates each component, gives it default text and listeners, then builds the layout. It must
	 * complete before init, which writes into these fields.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		jLabelSubjectPrefix = new JLabel();
		_txtSubjectPrefix = new JTextField();
		_txtMaxEMailSize = new JTextField();
		jLabelMB = new JLabel();
		jLabelMaxEMailSize = new JLabel();
		jLabelEMailFrom = new JLabel();
		_txtEMailFrom = new JTextField();
		_jCheckBoxAskEmail = new JCheckBox();
		_txtSMTPPort = new JTextField();
		jLabelSMTPPort = new JLabel();
		_jCheckBoxPreBackupCommand = new JCheckBox();
		_txtPreBackupCommand = new JTextField();
		_txtPreBackupDestFilePath = new JTextField();
		jLabelPreBackupDestFilePath = new JLabel();
		jLabelBackupToDir = new JLabel();
		_txtTargetDir = new JTextField();

		// Uses the color stored under the key "white" in the look-and-feel defaults. The two
		// checkboxes below instead set an explicit RGB white background.
		setBackground(UIManager.getDefaults().getColor(
				"white"));

		jLabelSubjectPrefix.setText("Subject Prefix");

		// This is the same value init restores when the account's size is 0.
		_txtMaxEMailSize.setText("10");

		jLabelMB.setText("MB");

		jLabelMaxEMailSize.setText("Max email size");

		jLabelEMailFrom.setText("EMail From");

		// keyTyped fires only for characters typed at the keyboard. The setText calls in init fire
		// no key event, so loading an account leaves the UIHelper flag unchanged.
		_txtEMailFrom.addKeyListener(new KeyAdapter() {
			@Override
            public void keyTyped(KeyEvent evt) {
				_txtEMailFromKeyTyped(evt);
			}
		});

		_jCheckBoxAskEmail.setBackground(new Color(255, 255, 255));
		_jCheckBoxAskEmail.setText("Ask for email in every backup");

		// This is the same value init shows when the account's port is 0.
		_txtSMTPPort.setText("465");
		_txtSMTPPort.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				_txtSMTPPortActionPerformed(evt);
			}
		});

		jLabelSMTPPort.setText("SMTP Port");

		_jCheckBoxPreBackupCommand.setBackground(new Color(255, 255, 255));
		_jCheckBoxPreBackupCommand.setText("Allow pre backup command");

		// This is the same text init falls back to when the account's command is null. Change both
		// together so the default stays the same before and after init.
		_txtPreBackupCommand.setText("\"d:\\Program Files\\WinRAR\\rar\" a %srcfile% %srcfile%");

		_txtPreBackupDestFilePath.setText("%srcfile%.rar");

		jLabelPreBackupDestFilePath.setText("Pre backup dest file path");

		jLabelBackupToDir.setText("Backup To Dir");
		jLabelBackupToDir.setToolTipText("If not empty files would not only get backuped to email but also to this directory");

		_txtTargetDir.addActionListener(new ActionListener() {
			@Override
            public void actionPerformed(ActionEvent evt) {
				_txtTargetDirActionPerformed(evt);
			}
		});

		// GroupLayout needs every component in both the horizontal and the vertical group; a
		// component missing from either makes layout throw IllegalStateException. The horizontal
		// group ends with a fixed 226-pixel gap, which adds to the panel's minimum width.
		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);

		// All rows share one horizontal column. GroupLayout.PREFERRED_SIZE pins the port field at
		// its preferred width of 40. The other fields start at 133 or 172 and stretch up to
		// Short.MAX_VALUE.
		layout
				.setHorizontalGroup(layout.createParallelGroup(
						GroupLayout.Alignment.LEADING).addGroup(
						layout.createSequentialGroup().addContainerGap()
								.addGroup(
										layout
												.createParallelGroup(
														GroupLayout.Alignment.LEADING)
												.addGroup(
														layout
																.createSequentialGroup()
																.addComponent(
																		jLabelSMTPPort)
																.addGap(55,
																		55, 55)
																.addComponent(
																		_txtSMTPPort,
																		GroupLayout.PREFERRED_SIZE, 40,
																		GroupLayout.PREFERRED_SIZE))
												.addComponent(_jCheckBoxAskEmail)
												.addGroup(
														layout
																.createSequentialGroup()
																.addGroup(
																		layout
																				.createParallelGroup(
																						GroupLayout.Alignment.LEADING)
																				.addComponent(_jCheckBoxPreBackupCommand)
																				.addGroup(
																						layout
																								.createSequentialGroup()
																								.addGap(
																										12,
																										12,
																										12)
																								.addComponent(jLabelPreBackupDestFilePath)))
																.addGap(12, 12,
																		12)
																.addGroup(
																		layout
																				.createParallelGroup(
																						GroupLayout.Alignment.LEADING)
																				.addComponent(_txtPreBackupCommand,
																								GroupLayout.DEFAULT_SIZE,
																								133,
																								Short.MAX_VALUE)
																				.addComponent(
																								_txtPreBackupDestFilePath,
																								GroupLayout.DEFAULT_SIZE,
																								133,
																								Short.MAX_VALUE)))
												.addGroup(
														GroupLayout.Alignment.TRAILING,
														layout
																.createSequentialGroup()
																.addGroup(
																		layout
																				.createParallelGroup(
																						GroupLayout.Alignment.TRAILING)
																				.addGroup(
																						GroupLayout.Alignment.LEADING,
																						layout
																								.createSequentialGroup()
																								.addComponent(
																										jLabelEMailFrom)
																								.addGap(
																										53,
																										53,
																										53)
																								.addComponent(
																										_txtEMailFrom,
																										GroupLayout.DEFAULT_SIZE,
																										172,
																										Short.MAX_VALUE))
																				.addGroup(
																						layout
																								.createSequentialGroup()
																								.addGroup(
																										layout
																												.createParallelGroup(
																														GroupLayout.Alignment.LEADING)
																												.addComponent(
																														jLabelMaxEMailSize)
																												.addComponent(
																														jLabelSubjectPrefix)
																												.addComponent(
																														jLabelBackupToDir))
																								.addGap(
																										36,
																										36,
																										36)
																								.addGroup(
																										layout
																												.createParallelGroup(
																														GroupLayout.Alignment.LEADING)
																												.addComponent(
																																_txtTargetDir,
																																GroupLayout.DEFAULT_SIZE,
																																172,
																																Short.MAX_VALUE)
																												.addComponent(
																																_txtSubjectPrefix,
																																GroupLayout.DEFAULT_SIZE,
																																172,
																																Short.MAX_VALUE)
																												.addComponent(
																																_txtMaxEMailSize,
																																GroupLayout.DEFAULT_SIZE,
																																172,
																																Short.MAX_VALUE))))
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.UNRELATED)
																.addComponent(
																		jLabelMB)))
								.addGap(226, 226, 226)));

		// Two vertical sequences run in parallel from the top. The TRAILING one holds the subject
		// prefix row, the max size row with its MB label, and the backup dir row, then a fixed 122
		// gap. The other opens with a fixed 75 gap, then holds the email-from, ask checkbox, SMTP
		// port, pre-backup command and dest path rows. That 75 gap alone offsets these rows from
		// the top, where the first sequence sits, so it needs retuning if those rows change
		// height. The closing container gap, at least 101, takes extra height.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																GroupLayout.Alignment.LEADING)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGap(
																				75,
																				75,
																				75)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabelEMailFrom)
																						.addComponent(
																								_txtEMailFrom,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				_jCheckBoxAskEmail)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabelSMTPPort)
																						.addComponent(
																								_txtSMTPPort,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(_jCheckBoxPreBackupCommand)
																						.addComponent(_txtPreBackupCommand,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(jLabelPreBackupDestFilePath)
																						.addComponent(_txtPreBackupDestFilePath,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE)))
														.addGroup(
																GroupLayout.Alignment.TRAILING,
																layout
																		.createSequentialGroup()
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabelSubjectPrefix)
																						.addComponent(
																								_txtSubjectPrefix,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(
																								jLabelMaxEMailSize)
																						.addComponent(
																								_txtMaxEMailSize,
																								GroupLayout.PREFERRED_SIZE,
																								GroupLayout.DEFAULT_SIZE,
																								GroupLayout.PREFERRED_SIZE)
																						.addComponent(jLabelMB))
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addGroup(
																				layout
																						.createParallelGroup(
																								GroupLayout.Alignment.BASELINE)
																						.addComponent(jLabelBackupToDir)
																						.addComponent(_txtTargetDir,
																										GroupLayout.PREFERRED_SIZE,
																										GroupLayout.DEFAULT_SIZE,
																										GroupLayout.PREFERRED_SIZE))
																		.addGap(
																				122,
																				122,
																				122)))
										.addContainerGap(101, Short.MAX_VALUE)));
	}

	/**
	 * Triggered by SMTP Port field
	 */
	private void _txtSMTPPortActionPerformed(ActionEvent evt) {
	}

	private void _txtTargetDirActionPerformed(ActionEvent evt) {
	}
	/**
	 * Sets UIHelper's static emailFromUpdatedFrom to AdvancedEmailScreen on each typed character.
	 * The flag is shared across screens and holds only the latest screen written to it.
	 */
	private void _txtEMailFromKeyTyped(KeyEvent evt) {
		UIHelper.emailFromUpdatedFrom = UIHelper.LastUpdatedFrom.AdvancedEmailScreen;
	}

    private JCheckBox _jCheckBoxPreBackupCommand;

	private JTextField _txtEMailFrom;

	private JTextField _txtMaxEMailSize;

	private JTextField _txtSMTPPort;

	private JTextField _txtSubjectPrefix;

	private JLabel jLabelMB;

	private JLabel jLabelMaxEMailSize;

	private JLabel jLabelPreBackupDestFilePath;

	private JLabel jLabelSMTPPort;

	private JLabel jLabelSubjectPrefix;

	private JTextField _txtTargetDir;
	
    private JLabel jLabelBackupToDir;

	private JTextField _txtPreBackupDestFilePath;
    
    private JTextField _txtPreBackupCommand;




	/**
	 * Enables or disables each direct child returned by getComponents. super.setEnabled is not
	 * called, so isEnabled on the panel itself keeps its previous value.
	 */
	@Override
	public void setEnabled(boolean b) {
		for (Component c : this.getComponents()) {
			c.setEnabled(b);
		}
	}
}
