/*
 * Collects a GMail username and password in a small Swing frame and passes them on for saving. The
 * constructor only builds the widgets; init(IGMailer) must then supply the mailer, which fills the
 * fields from the first stored account and sets the window icon. OK hands the field text to
 * UIHelper.doSave, Cancel hides the frame, and Advanced hides it and asks the mailer to show its
 * buy tab. The _gmailer field is shared by these handlers and is set only by init, so init has to
 * run before Advanced or a save is used.
 */
package org.almevia.gmailer.gui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.IAccountDTO;

/**
 * Closing this frame with the window's own close button ends the whole program (EXIT_ON_CLOSE
 * below), whereas Cancel only hides it.
 */
public class BTEJFrameSimpleSettings extends javax.swing.JFrame {

	/**
	 * Null until init runs; the account lookup, the save path and the Advanced button all
	 * dereference it.
	 */
	private IGMailer _gmailer;

	/**
	 * Static and named after the class's canonical name; init logs the icon path through it at
	 * FINER, so it only appears when that level is enabled.
	 */
	private static java.util.logging.Logger _logger = Logger
			.getLogger(BTEJFrameSimpleSettings.class.getCanonicalName());
	private JButton _jButtonAdvanced;
	private JButton _jButtonCancel;
	private JButton _jButtonOK;
	private JLabel _jLabelUsername1;
	private JLabel _jlabelPassword1;
	private JPasswordField _txtGMailPassword;
	private JTextField _txtGMailUsername;
	private JPanel jPanelGMailDetails;

	/**
	 * Leaves the fields empty and the mailer unset; callers must follow with init to load data.
	 */
	public BTEJFrameSimpleSettings() {
		initComponents();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jPanelGMailDetails = new JPanel();
		_txtGMailPassword = new JPasswordField();
		_jLabelUsername1 = new JLabel();
		_txtGMailUsername = new JTextField();
		_jlabelPassword1 = new JLabel();
		_jButtonOK = new JButton();
		_jButtonCancel = new JButton();
		_jButtonAdvanced = new JButton();

		// EXIT_ON_CLOSE means the title-bar close terminates the JVM instead of hiding the frame
		// as Cancel does.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setAlwaysOnTop(true);
		setLocationByPlatform(true);
		setResizable(false);

		jPanelGMailDetails.setBorder(BorderFactory.createTitledBorder("GMail details"));
		// Pressing Enter in the password field fires this action event, but the handler it reaches
		// is empty, so Enter does not save.
		_txtGMailPassword.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_txtGMailPasswordActionPerformed(evt);
			}
		});
		_txtGMailPassword.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				_txtGMailPasswordFocusGained(evt);
			}
		});
		_txtGMailPassword.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				_txtGMailPasswordKeyReleased(evt);
			}

			@Override
			public void keyTyped(java.awt.event.KeyEvent evt) {
				_txtGMailPasswordKeyTyped(evt);
			}
		});

		_jLabelUsername1.setText("GMail Username");

		// The username field gets the same four listeners as the password field, each forwarding
		// to an empty handler.
		_txtGMailUsername.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_txtGMailUsernameActionPerformed(evt);
			}
		});
		_txtGMailUsername.addFocusListener(new java.awt.event.FocusAdapter() {
			@Override
			public void focusGained(java.awt.event.FocusEvent evt) {
				_txtGMailUsernameFocusGained(evt);
			}
		});
		_txtGMailUsername.addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyReleased(java.awt.event.KeyEvent evt) {
				_txtGMailUsernameKeyReleased(evt);
			}

			@Override
			public void keyTyped(java.awt.event.KeyEvent evt) {
				_txtGMailUsernameKeyTyped(evt);
			}
		});

		_jlabelPassword1.setText("GMail Password");

		// Labels sit in one column and fields in a second column that starts at 163 pixels and may
		// stretch to Short.MAX_VALUE; vertically each label shares a baseline with its field.
		GroupLayout jPanelGMailDetailsLayout = new GroupLayout(jPanelGMailDetails);
		jPanelGMailDetails.setLayout(jPanelGMailDetailsLayout);
		jPanelGMailDetailsLayout.setHorizontalGroup(jPanelGMailDetailsLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						jPanelGMailDetailsLayout.createSequentialGroup()
								.addGroup(
										jPanelGMailDetailsLayout.createParallelGroup(
												GroupLayout.Alignment.LEADING).addComponent(
												_jLabelUsername1).addComponent(_jlabelPassword1))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										jPanelGMailDetailsLayout.createParallelGroup(
												GroupLayout.Alignment.LEADING)
												.addComponent(_txtGMailUsername, GroupLayout.DEFAULT_SIZE,
														163, Short.MAX_VALUE).addComponent(
														_txtGMailPassword, GroupLayout.DEFAULT_SIZE, 163,
														Short.MAX_VALUE))));
		jPanelGMailDetailsLayout.setVerticalGroup(jPanelGMailDetailsLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						jPanelGMailDetailsLayout.createSequentialGroup().addGroup(
								jPanelGMailDetailsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(_txtGMailUsername,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE).addComponent(_jLabelUsername1)).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addGroup(
								jPanelGMailDetailsLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(_txtGMailPassword,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE).addComponent(_jlabelPassword1))));

		_jButtonOK.setText("OK");
		_jButtonOK.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_jButtonOKActionPerformed(evt);
			}
		});

		_jButtonCancel.setText("Cancel");
		_jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_jButtonCancelActionPerformed(evt);
			}
		});

		_jButtonAdvanced.setText("Advanced");
		_jButtonAdvanced.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				_jButtonAdvancedActionPerformed(evt);
			}
		});

		// Horizontally the button row (OK 74 px, Cancel 78 px, Advanced at its preferred width)
		// and the details panel share one column; vertically the panel comes first and a
		// stretchable gap separates it from the 26 px high buttons.
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
								layout.createSequentialGroup().addContainerGap().addComponent(
										_jButtonOK, GroupLayout.PREFERRED_SIZE, 74,
										GroupLayout.PREFERRED_SIZE).addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED).addComponent(
										_jButtonCancel, GroupLayout.PREFERRED_SIZE, 78,
										GroupLayout.PREFERRED_SIZE).addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED).addComponent(
										_jButtonAdvanced)).addComponent(jPanelGMailDetails,
								GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap().addComponent(jPanelGMailDetails,
						GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE,
						Short.MAX_VALUE).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(
								_jButtonOK, GroupLayout.PREFERRED_SIZE, 26,
								GroupLayout.PREFERRED_SIZE).addComponent(_jButtonCancel,
								GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE)
								.addComponent(_jButtonAdvanced, GroupLayout.PREFERRED_SIZE, 26,
										GroupLayout.PREFERRED_SIZE)).addContainerGap()));

		// Sizes the frame from the preferred sizes above; because resizing is turned off, this is
		// the size the user sees.
		pack();
	}

	/**
	 * These eight handlers receive every event forwarded by the listeners set up in initComponents
	 * and do nothing; anything added here runs on the event dispatch thread.
	 */
	private void _txtGMailPasswordActionPerformed(ActionEvent evt) {
	}

	private void _txtGMailPasswordFocusGained(FocusEvent evt) {
	}

	private void _txtGMailPasswordKeyReleased(KeyEvent evt) {
	}

	private void _txtGMailPasswordKeyTyped(KeyEvent evt) {
	}

	private void _txtGMailUsernameActionPerformed(final ActionEvent evt) {
	}

	private void _txtGMailUsernameFocusGained(final FocusEvent evt) {
	}

	private void _txtGMailUsernameKeyReleased(final KeyEvent evt) {
	}

	private void _txtGMailUsernameKeyTyped(final KeyEvent evt) {
	}

	/**
	 * Sets the icon from the mailer, shows the saved account and re-centres the frame, replacing
	 * the platform placement chosen in initComponents. A null gmailer fails on the icon lookup.
	 * UIHelper keeps this frame so that a save in the settings window can refresh it.
	 */
	public void init(IGMailer gmailer) {
		// Must be stored first, because the icon lookup and getFirstAccountFromData both read
		// _gmailer.
		_gmailer = gmailer;
		new UIHelper(gmailer, this);
		_logger.finer("icon file path: " + _gmailer.getIconFilePath());
		setIconImage(Toolkit.getDefaultToolkit().getImage(_gmailer.getIconFilePath()));
		// With no stored account the result is null and both fields keep whatever text they
		// already hold.
		IAccountDTO accountDTO = getFirstAccountFromData();
		if (accountDTO != null) {
			_txtGMailUsername.setText(accountDTO.getUsername());
			_txtGMailPassword.setText(accountDTO.getPassword());
		}
		setLocationRelativeTo(null); // position in center of screen
	}

	/**
	 * Returns the account stored under the first key in the map's key-set iteration order, or null
	 * for an empty map. Which account counts as first therefore depends on the map type returned
	 * by getAccountDTOList; with a single stored account, that account is always the one returned.
	 */
	private IAccountDTO getFirstAccountFromData() {

		IAccountDTO accountDTO = null;

		// The size check keeps keysAsArray[0] from being read on an empty array.
		if (_gmailer.getBTEDTO().getAccountDTOList().size() != 0) {
			final Set<String> keys = _gmailer.getBTEDTO().getAccountDTOList().keySet();
			final Object[] keysAsArray = keys.toArray();
			accountDTO = _gmailer.getBTEDTO().getAccountDTOList().get(keysAsArray[0]);
		}

		return accountDTO;
	}

	/**
	 * The password's char array is turned into a String for UIHelper. A UIHelperException is only
	 * logged at WARNING; this handler shows no dialog and leaves the frame open.
	 */
	private void _jButtonOKActionPerformed(ActionEvent evt) {
		try {
			new UIHelper(_gmailer, this).doSave(_txtGMailUsername.getText(),
					String.valueOf(_txtGMailPassword.getPassword()));
		} catch (UIHelperException e) {
			_logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * Save the entered GMail account settings
	 */
	private void doSave() {

		// Any failure in this block, including from saveBTEDTO, is logged and shown.
		try {
			// Builds a fresh account with fixed GMail SMTP settings, then writes the shared
			// settings object through the mailer.
			IAccountDTO accountDTO = null;

			// save Account
			{
				// The new account is put into the map under the raw username text, so saving the
				// same username again replaces that entry through Map.put.
				accountDTO = new AccountDTO();

				// store by username
				_gmailer.getBTEDTO().getAccountDTOList().put(_txtGMailUsername.getText(), accountDTO);

				// eMail From
				final String email = _txtGMailUsername.getText() + "@gmail.com";
				// The address is the typed username plus the fixed GMail suffix, and the same
				// value is used as both sender and recipient, so mail goes back to the account
				// itself.
				accountDTO.setEmailFrom(email);

				// eMail To
				accountDTO.setEmailTo(email);

				// SMTP Server
				accountDTO.setSmtpServer("smtp.gmail.com");

				// authentication
				accountDTO.setAuthentication(true);

				// SSL
				accountDTO.setSSL(true);

				// username
				accountDTO.setUsername(_txtGMailUsername.getText());

				// password
				accountDTO.setPassword(String.valueOf(_txtGMailPassword.getPassword()));

				// port
				accountDTO.setSmtpPort(465);

				// Port 465 together with SSL means SMTP over an implicitly encrypted connection.
				accountDTO.setMaxAttachmentSize(IGMailer.MAX_FILE_SIZE);
			}

			// The subject prefix and the start-at-startup flag are set on the whole settings
			// object, not on the account, so they apply to every stored account.
			_gmailer.getBTEDTO().setSubjectPrefix("BackupToEMail:");

			_gmailer.getBTEDTO().setIsStartAtStartup(true);

			// Save
			_gmailer.saveBTEDTO(_gmailer.getBTEDTO());

			// Logs the mailer's toString at FINER after a successful save.
			_logger.finer("GMAILER BTEUI" + _gmailer);
		} catch (final Throwable e) {
			// Throwable is caught, so errors as well as exceptions end up in this SEVERE log entry
			// and a modal message dialog parented to this frame.
			_logger.log(Level.SEVERE, e.getMessage(), e);
			JOptionPane.showMessageDialog(this, "Failed saving details contact support@mailer.example");
		}
	}

	/**
	 * Hides without disposing, so the typed text and the mailer reference remain if the frame is
	 * shown again.
	 */
	private void _jButtonCancelActionPerformed(ActionEvent evt) {
		setVisible(false);
	}

	/**
	 * Hides this frame before the buy tab opens; it needs _gmailer, so init must already have run.
	 */
	private void _jButtonAdvancedActionPerformed(ActionEvent evt) {
		setVisible(false);
		_gmailer.showBuyTab();
	}

}
