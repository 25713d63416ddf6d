/*
 * Lets the user edit, one at a time, the mail accounts held in the map returned by
 * IGMailer.getAccounts(). The combo box lists the account target addresses. Picking one copies
 * that account into the form through loadAccount, and an entry with no account resets the form
 * through clear. New Account inserts a placeholder keyed by IGMailer.DEFAULT_EMAIL and Delete
 * removes the selected entry. Save and OK rebuild an account from the form with uiToAccount, put
 * it into the map, write the BTEDTO through BTEDAO and rebuild the IGMailer's derived settings.
 * New, Delete and Set As Default change the map directly, and their changes reach disk only on the
 * next save.
 */
package org.almevia.gmailer.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.almevia.gmailer.GMailer;
import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dao.BTEDAO;
import org.almevia.gmailer.dto.AccountDTO;
import org.almevia.gmailer.dto.IAccountDTO;
import org.almevia.gmailer.util.TDStringUtils;

public class MailServerOptions extends JDialog
{
	/**
	 * Supplies the account map that every handler reads and writes; edits go straight into it.
	 */
	private IGMailer _gmailer;
	private JCheckBox _jCheckBoxSSL;
	private JTextField _txtSMTPPort;
	private JLabel jLabelSmtpPort;
	private JCheckBox _jCheckBoxAskTargetEmail;
	private JLabel jLabelForHelp;
	private JTextField _txtEmailFrom;
	private JLabel _lblEmailFrom;
	private JButton jButtonSetDefault;
	private JButton jButtonDelete;
	private JButton jButtonNew;
	private JComboBox _jComboBoxAccounts;
	/**
	 * Holds the combo box items, which are target email strings that also serve as keys into the
	 * account map.
	 */
	private DefaultComboBoxModel _jComboBoxAccountsModel;
	private JLabel jLabelAccounts;
	private JLabel jlabelBytes;
	private JTextField _jTextFieldMaxSizeAttachments;
	private JLabel jlabelMaxAttachmentSize;
	private JTextField _txtEmailTo;
	private JLabel _lblEmail;
	private JButton jButtonCancel;
	private JButton _jButtonOK;
	private Vector _accounts;
	private JButton jButtonSave;
	private JPasswordField _txtPassword;
	private JLabel passwordLabel;
	private JTextField _txtUsername;
	private JLabel gmailUsernameLabel;
	private JCheckBox _jCheckBoxAuthentication;
	private JTextField _txtSMTPServer;
	private JLabel lblSMTPServer;

	/**
	 * Opens the dialog alone, with a GMailer built from the home.dir system property.
	 */
	public static void main(String[] args) throws Exception
	{
		JFrame frame = new JFrame();
		MailServerOptions inst = new MailServerOptions(frame, new GMailer(System.getProperty("home.dir")));
		inst.setVisible(true);
	}
	
	/**
	 * initGUI must run first because it creates every field used below. The attachment-size field
	 * first gets the IGMailer-wide value, and loadAccounts replaces it with the first account's
	 * value whenever any account exists.
	 */
	public MailServerOptions(JFrame frame, IGMailer gmailer)
	{
		super(frame);
		_gmailer = gmailer;
		initGUI();

		_jTextFieldMaxSizeAttachments.setText(String
				.valueOf(_gmailer.get_gmailerDTO().getMaxAttachmentSize()));
		
		loadAccounts();
	}

	private void initGUI()
	{
		try
		{
			// Changes the look and feel through the global UIManager, so components created later
			// anywhere in the program use it too.
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());

			// With no layout manager, each component is placed only by its setBounds call, and the
			// dialog size set at the end must fit them all.
			getContentPane().setLayout(null);
			{
				_jButtonOK = new JButton();
				getContentPane().add(_jButtonOK);
				_jButtonOK.setText("OK");
				_jButtonOK.setBounds(14, 371, 63, 21);
				_jButtonOK.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// doSave shows its own dialog on failure, and the dialog then stays open.
						if (doSave())
						{
							JOptionPane.showMessageDialog(
									MailServerOptions.this.getRootPane(),
									"Accounts saved successfully!");
							MailServerOptions.this.setVisible(false);
						}
					}
				});
			}
			{
				jlabelMaxAttachmentSize = new JLabel();
				getContentPane().add(jlabelMaxAttachmentSize);
				jlabelMaxAttachmentSize.setText("Max attachment size");
				jlabelMaxAttachmentSize.setBounds(14, 260, 112, 21);
			}
			{
				_jTextFieldMaxSizeAttachments = new JTextField();
				getContentPane().add(_jTextFieldMaxSizeAttachments);
				_jTextFieldMaxSizeAttachments.setText("10000000");
				_jTextFieldMaxSizeAttachments.setBounds(126, 260, 77, 21);
			}
			{
				jlabelBytes = new JLabel();
				getContentPane().add(jlabelBytes);
				jlabelBytes.setText("[Bytes]");
				jlabelBytes.setBounds(217, 260, 63, 21);
			}
			{
				jButtonCancel = new JButton();
				getContentPane().add(jButtonCancel);
				jButtonCancel.setText("Cancel");
				jButtonCancel.setBounds(308, 371, 70, 21);
				// Hides the dialog without saving; entries already removed, added or marked
				// default in the account map stay changed in memory.
				jButtonCancel.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						MailServerOptions.this.setVisible(false);
					}
				});
			}
			{
				_lblEmail = new JLabel();
				getContentPane().add(_lblEmail);
				_lblEmail.setText("Target email address");
				_lblEmail.setBounds(14, 64, 119, 21);
			}
			{
				_txtEmailTo = new JTextField();
				getContentPane().add(_txtEmailTo);
				_txtEmailTo.setBounds(154, 64, 189, 21);
				// Acts only while the sender field is empty, so a sender the user typed is never
				// overwritten.
				_txtEmailTo.addFocusListener(new FocusAdapter()
				{
					public void focusLost(FocusEvent evt)
					{
						// Default the sender to the first target address
						if (_txtEmailFrom.getText().equals(""))
						{
							String from = TDStringUtils.substringBefore(_txtEmailTo.getText(), ";");
							_txtEmailFrom.setText(TDStringUtils.substringBefore(from, ","));
						}
					}
				});

				_txtEmailTo.addKeyListener(new KeyAdapter()
				{
					// Guess username and SMTP settings from the typed address
					public void keyTyped(KeyEvent evt)
					{
						String s = _txtEmailTo.getText();
						int indexOfShtrudel = s.contains("@") ? s
								.indexOf("@") : 0;
						s = s.substring(0, indexOfShtrudel);
						_txtUsername.setText(s);
						// Tests the whole text, and 'gmail' is checked before 'yahoo'. Both known
						// hosts get SSL on port 465 with authentication. Checking SSL lets its
						// listener write the port, and the explicit port line repeats it.
						if (_txtEmailTo.getText().contains("gmail"))
						{
							_txtSMTPServer.setText("smtp.gmail.com");
							_jCheckBoxSSL.setSelected(true);
							_txtSMTPPort.setText("465");
							setAuthentication(true);
						}
						else if (_txtEmailTo.getText().contains("yahoo"))
						{
							_txtSMTPServer.setText("smtp.mail.yahoo.com");
							_jCheckBoxSSL.setSelected(true);
							_txtSMTPPort.setText("465");
							setAuthentication(true);
						}
						else
						{
							// Any other address falls back to a fixed server on port 25, with SSL
							// and authentication off.
							_txtSMTPServer.setText("mailgw.netvision.net.il");
							_jCheckBoxSSL.setSelected(false);
							setAuthentication(false);
							_txtSMTPPort.setText("25");
						}
					}
				});

			}
			{
				lblSMTPServer = new JLabel();
				getContentPane().add(lblSMTPServer);
				lblSMTPServer.setText("Outgoing server (SMTP)");
				lblSMTPServer.setBounds(14, 121, 133, 21);
			}
			{
				_txtSMTPServer = new JTextField();
				getContentPane().add(_txtSMTPServer);
				_txtSMTPServer.setBounds(154, 120, 189, 21);
			}
			{
				_jCheckBoxAuthentication = new JCheckBox();
				getContentPane().add(_jCheckBoxAuthentication);
				_jCheckBoxAuthentication.setText("Requires Authentication");
				_jCheckBoxAuthentication.setBounds(14, 155, 140, 21);
				// Enables the username and password fields only while authentication is checked.
				_jCheckBoxAuthentication.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent evt)
					{
						if (evt.getStateChange() == ItemEvent.SELECTED)
						{
							_txtUsername.setEnabled(true);
							_txtPassword.setEnabled(true);
						}
						else
						{
							_txtUsername.setEnabled(false);
							_txtPassword.setEnabled(false);
						}
					}
				});
			}
			{
				_jCheckBoxSSL = new JCheckBox();
				getContentPane().add(_jCheckBoxSSL);
				_jCheckBoxSSL.setText("SSL");
				_jCheckBoxSSL.setBounds(161, 155, 63, 21);
				// Toggling SSL overwrites any port the user typed: 465 when checked, 25 when
				// cleared.
				_jCheckBoxSSL.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent evt)
					{
						if (evt.getStateChange() == ItemEvent.SELECTED)
						{
							_txtSMTPPort.setText("465");
						}
						else
						{
							_txtSMTPPort.setText("25");
						}
					}
				});
			}
			{
				gmailUsernameLabel = new JLabel();
				getContentPane().add(gmailUsernameLabel);
				gmailUsernameLabel.setText("Username");
				gmailUsernameLabel.setBounds(14, 190, 84, 21);
			}
			{
				_txtUsername = new JTextField();
				getContentPane().add(_txtUsername);
				_txtUsername.setBounds(70, 190, 105, 21);
			}
			{
				passwordLabel = new JLabel();
				getContentPane().add(passwordLabel);
				passwordLabel.setText("Password");
				passwordLabel.setBounds(14, 225, 77, 21);
			}
			{
				_txtPassword = new JPasswordField();
				getContentPane().add(_txtPassword);
				_txtPassword.setBounds(70, 225, 105, 21);
			}
			{
				_jComboBoxAccounts = new JComboBox();
				_jComboBoxAccountsModel = new DefaultComboBoxModel();
				_jComboBoxAccounts.setModel(_jComboBoxAccountsModel);
				getContentPane().add(_jComboBoxAccounts);
				_jComboBoxAccounts.setBounds(63, 28, 168, 21);
				_jComboBoxAccounts.addItemListener(new ItemListener()
				{
					public void itemStateChanged(ItemEvent evt)
					{
						// Runs for both the deselected and the newly selected item, so the form
						// ends on the new selection. The item is a key into the account map, and
						// an item with no account, such as one just removed, resets the form.
						IAccountDTO accountDTO = _gmailer
								.getAccounts().get(evt.getItem());
						if (accountDTO != null)
						{
							loadAccount(accountDTO);
						}
						else
						{
							clear();
						}
					}
				});
			}
			{
				jLabelAccounts = new JLabel();
				getContentPane().add(jLabelAccounts);
				jLabelAccounts.setText("Account");
				jLabelAccounts.setBounds(14, 28, 42, 21);
			}
			{
				jButtonNew = new JButton();
				getContentPane().add(jButtonNew);
				jButtonNew.setText("New Account");
				jButtonNew.setBounds(238, 28, 112, 21);
				jButtonNew.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						addNewAccount();
					}
				});
			}
			{
				jButtonDelete = new JButton();
				getContentPane().add(jButtonDelete);
				jButtonDelete.setText("Delete");
				jButtonDelete.setBounds(105, 371, 70, 21);
				// Removes the account from the map at once, before any save, and rebuilds the
				// send-to settings from the accounts that remain.
				jButtonDelete.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						_gmailer.getAccounts().remove(
								_jComboBoxAccounts.getSelectedItem());
						// Removing the selected element makes the model select a neighbouring
						// element, or nothing when the list becomes empty. The branch below loads
						// that account or clears the form.
						_jComboBoxAccountsModel
								.removeElement(_jComboBoxAccounts
										.getSelectedItem());
						_gmailer.buildGMailerSendTo();

						if (_jComboBoxAccountsModel.getSelectedItem() != null)
						{
							loadAccount(_gmailer
									.getAccounts()
									.get(_jComboBoxAccountsModel
											.getSelectedItem()));
						}
						else
						{
							clear();
						}
					}
				});
			}
			{
				jButtonSave = new JButton();
				getContentPane().add(jButtonSave);
				jButtonSave.setText("Save");
				jButtonSave.setBounds(210, 371, 63, 21);
				jButtonSave.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						doSave();
					}
				});
			}
			{
					jButtonSetDefault = new JButton();
					getContentPane().add(jButtonSetDefault);
					jButtonSetDefault.setText("Set As Default Account");
					jButtonSetDefault.setBounds(14, 334, 161, 21);
					jButtonSetDefault.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							// Marks each account whose key equals the target field, ignoring case,
							// as default, and every other account as not default. Disabling the
							// button records the choice, because uiToAccount reads a disabled
							// button as the default flag.
							Iterator it = _gmailer.getAccounts().keySet().iterator();
							while (it.hasNext())
							{
								String email = (String)it.next();
								if (_txtEmailTo.getText().equalsIgnoreCase(email))
								{
									IAccountDTO defaultAccount = _gmailer.getAccounts().get(email);
									defaultAccount.setDefaultAccount(true);
									jButtonSetDefault.setEnabled(false);
								}
								else
								{
									IAccountDTO defaultAccount = _gmailer.getAccounts().get(email);
									defaultAccount.setDefaultAccount(false);
								}
								
							}
							
							
						}
					});
			}
						{
							_lblEmailFrom = new JLabel();
							getContentPane().add(_lblEmailFrom);
							_lblEmailFrom.setBounds(14, 92, 112, 21);
							_lblEmailFrom.setText("Sending email address");
						}
						{
							_txtEmailFrom = new JTextField();
							getContentPane().add(_txtEmailFrom);
							_txtEmailFrom.setBounds(154, 92, 189, 21);
						}
						{
							jLabelForHelp = new JLabel();
							getContentPane().add(jLabelForHelp);
							jLabelForHelp.setText("See video tutorial and help at http://tutorials.example");
							jLabelForHelp.setBounds(14, 8, 266, 14);
						}
						{
							_jCheckBoxAskTargetEmail = new JCheckBox();
							getContentPane().add(_jCheckBoxAskTargetEmail);
							_jCheckBoxAskTargetEmail.setText("Ask for target email every Backup To EMail");
							_jCheckBoxAskTargetEmail.setBounds(14, 297, 329, 21);
							_jCheckBoxAskTargetEmail.addItemListener(new ItemListener()
							{
								public void itemStateChanged(ItemEvent evt)
								{
									if (evt.getStateChange() == ItemEvent.SELECTED)
									{
										_txtUsername.setEnabled(true);
										_txtPassword.setEnabled(true);
									}
									else
									{
										_txtUsername.setEnabled(false);
										_txtPassword.setEnabled(false);
									}
								}
							});
						}
			{
				jLabelSmtpPort = new JLabel();
				getContentPane().add(jLabelSmtpPort);
				jLabelSmtpPort.setText("Port");
				jLabelSmtpPort.setBounds(353, 123, 20, 14);
			}
			{
				_txtSMTPPort = new JTextField();
				getContentPane().add(_txtSMTPPort);
				// Starts at 25, the port used while SSL is off.
				_txtSMTPPort.setText("25");
				_txtSMTPPort.setBounds(383, 120, 30, 21);
			}
			this.setSize(468, 437);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills the combo box from the account map and copies only the first account, in key iteration
	 * order, into the form. An empty map just clears the form. Callers pass an empty model: either
	 * the constructor's new one or the one saveAccount has just emptied.
	 */
	private void loadAccounts()
	{
		int i = 0;
		if (_gmailer.getAccounts().size() == 0)
		{
			clear();
			return;
		}
		
		Iterator it = _gmailer.getAccounts().keySet().iterator();
		while (it.hasNext())
		{
			String email = (String) it.next();
			IAccountDTO accountDTO = _gmailer
					.getAccounts().get(email);
			// Adding the first element to an empty DefaultComboBoxModel also selects it. That
			// fires the combo listener, which loads the account as well.
			_jComboBoxAccountsModel.addElement(accountDTO.getEmailTo());
			if (i == 0)
			{
				loadAccount(accountDTO);
			}
			i++;
		}
	}

	/**
	 * saveAccount must come first so the serialized map includes the form. Any Throwable,
	 * including a NumberFormatException from the port or size field, ends in the failure dialog
	 * and a false result.
	 */
	private boolean doSave()
	{
		try
		{
			saveAccount();
			// the accounts file is written in the format the program loads it in
			new BTEDAO(_gmailer.getUserHomeDir()).save(_gmailer.getBTEDTO());
			_gmailer.buildGMailerSendTo();
			_gmailer.buildGMailerReg();
			return true;
		}
		catch (Throwable t)
		{
			t.printStackTrace();
			JOptionPane
					.showMessageDialog(
							getRootPane(),
							"Failed saving accounts you may contact support@helpdesk.example for further info");
			return false;
		}
	}

	/**
	 * Sets the checkbox and both fields together, because the checkbox listener does not fire when
	 * the box already has the requested state.
	 */
	private void setAuthentication(boolean fAuth)
	{
		_jCheckBoxAuthentication.setSelected(fAuth);
		_txtUsername.setEnabled(fAuth);
		_txtPassword.setEnabled(fAuth);
	}

	/**
	 * Replaces the selected account with one built from the form, then rebuilds the combo box. The
	 * DTO is built first, so a bad number throws before the map or the combo box changes. The old
	 * key is removed first, so a changed target address leaves no stale entry behind.
	 */
	private void saveAccount()
	{
		IAccountDTO accountDTO = uiToAccount();
		_gmailer.getAccounts().remove(_jComboBoxAccountsModel.getSelectedItem());
		// removeAllElements clears the selection and fires the combo listener for the removed
		// item. Its account is already gone from the map, so clear() resets the target field, and
		// the saved text is put back afterwards.
		String email = _txtEmailTo.getText();
		_jComboBoxAccountsModel.removeAllElements();
		_txtEmailTo.setText(email);
		// An account that still has the placeholder address is dropped instead of stored.
		if (!_txtEmailTo.getText().equalsIgnoreCase(IGMailer.DEFAULT_EMAIL))
		{
			_gmailer.getAccounts().put(accountDTO.getEmailTo(), accountDTO);
		}
		loadAccounts();
		// Selecting the saved account fires the listener, which reloads it over the first account
		// that loadAccounts showed.
		_jComboBoxAccountsModel.setSelectedItem(accountDTO.getEmailTo());
	}

	private void loadAccount(IAccountDTO accountDTO)
	{
		_txtEmailTo.setText(accountDTO.getEmailTo());
		_txtEmailFrom.setText(accountDTO.getEmailFrom());
		_txtSMTPServer.setText(accountDTO.getSmtpServer());
		_jCheckBoxAuthentication.setSelected(accountDTO.isAuthentication());
		_jCheckBoxSSL.setSelected(accountDTO.isSSL());
		// Set after the SSL change, whose listener also writes the port.
		_txtSMTPPort.setText(String.valueOf(accountDTO.getSmtpPort()));
		_txtUsername.setText(accountDTO.getUsername());
		_txtPassword.setText(accountDTO.getPassword());
		_jTextFieldMaxSizeAttachments.setText(String.valueOf(accountDTO
				.getMaxAttachmentSize()));
		// The set-default button's enabled state doubles as the default flag: disabled means this
		// account is the default, and uiToAccount reads it back.
		if (accountDTO.isDefaultAccount())
		{
			jButtonSetDefault.setEnabled(false);
		}
		else
		{
			jButtonSetDefault.setEnabled(true);
		}
		_jCheckBoxAskTargetEmail.setSelected(accountDTO.isAskForTargetEmail());
	}

	/**
	 * Builds a new AccountDTO from the form. Integer.valueOf throws NumberFormatException on an
	 * empty or non-numeric port or size such as '25a', and doSave turns that into the failure
	 * dialog.
	 */
	private AccountDTO uiToAccount()
	{
		AccountDTO ret = new AccountDTO();
		ret.setEmailTo(_txtEmailTo.getText());
		ret.setEmailFrom(_txtEmailFrom.getText());
		ret.setSmtpServer(_txtSMTPServer.getText());
		ret.setSmtpPort(Integer.valueOf(_txtSMTPPort.getText()));
		ret.setAuthentication(_jCheckBoxAuthentication.isSelected());
		ret.setSSL(_jCheckBoxSSL.isSelected());
		ret.setUsername(_txtUsername.getText());
		ret.setPassword(new String(_txtPassword.getPassword()));
		ret.setMaxAttachmentSize(Integer.valueOf(
				_jTextFieldMaxSizeAttachments.getText()).intValue());
		ret.setDefaultAccount(!jButtonSetDefault.isEnabled());
		
		// The first account always becomes the default one
		if (_gmailer.getAccounts().size() == 0)
		{
			ret.setDefaultAccount(true);
			jButtonSetDefault.setEnabled(false);
		}
		
		ret.setAskForTargetEmail(_jCheckBoxAskTargetEmail.isSelected());
		return ret;
	}

	/**
	 * Clears the form and registers a placeholder account keyed by IGMailer.DEFAULT_EMAIL with the
	 * default maximum file size. When the map is empty, the placeholder becomes the default
	 * account. Selecting the new item fires the combo listener, which loads the placeholder into
	 * the form.
	 */
	private void addNewAccount()
	{
		clear();
		AccountDTO accountDTO = new AccountDTO();
		accountDTO.setEmailTo(IGMailer.DEFAULT_EMAIL);
		accountDTO.setMaxAttachmentSize(IGMailer.MAX_FILE_SIZE);
		if (_gmailer.getAccounts().size() == 0)
		{
			accountDTO.setDefaultAccount(true);
			jButtonSetDefault.setEnabled(false);
		}
		_gmailer.getAccounts().put(accountDTO.getEmailTo(), accountDTO);
		_jComboBoxAccountsModel.addElement(accountDTO.getEmailTo());
		_jComboBoxAccounts.setSelectedItem(accountDTO.getEmailTo());
	}

	/**
	 * Resets the form for a new account: placeholder target address, empty server and credentials,
	 * port 25, authentication off and the default maximum size. The sender field, the ask-target
	 * checkbox and the set-default button keep their current state.
	 */
	private void clear()
	{
		_txtEmailTo.setText(IGMailer.DEFAULT_EMAIL);
		// Selects the placeholder text without its first and last character, so typing replaces
		// its inner part.
		_txtEmailTo.setSelectionStart(1);
		_txtEmailTo.setSelectionEnd(IGMailer.DEFAULT_EMAIL.length() - 1);
		_txtSMTPServer.setText("");
		_txtUsername.setText("");
		_txtPassword.setText("");
		_txtSMTPPort.setText("25");
		_jCheckBoxAuthentication.setSelected(false);
		// Needed besides the line above: when the box is already unchecked, no event fires to
		// disable the fields.
		setAuthentication(false);
		_jTextFieldMaxSizeAttachments
				.setText(String.valueOf(IGMailer.MAX_FILE_SIZE));
	}
}
