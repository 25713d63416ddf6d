/*
 * Shows a zip-before-send checkbox and an optional zip password for the default account of an
 * IGMailer, and hands the edited values back to callers. The constructor only builds and lays out
 * the widgets. init must then be called to copy the default account's settings in. isZipBeforeSend
 * and getZipPassword read the current widget state, not the account.
 */
package org.almevia.gmailer.gui;

import java.awt.Color;
import java.awt.Component;

import javax.swing.GroupLayout;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.IAccountDTO;

public class JPanelZip extends JPanelBTE
{
	private JCheckBox _jCheckBoxZipBeforeSend;
	private JLabel jLabel2;
	private JPasswordField _txtZipPassword;
	
	/**
	 * The checkbox starts unchecked and the password empty until init runs.
	 */
	public JPanelZip()
	{
		super();
		initComponents();
	}
	
	@Override
	public void init(IGMailer gmailer, JFrame jframe)
	{
		// Must run first, because it provides the _gmailer read on the next line.
		super.init(gmailer, jframe);
		IAccountDTO accountDTO = _gmailer.getDefaultAccount();
		_jCheckBoxZipBeforeSend.setSelected(accountDTO.isZipBeforeSend());
		_txtZipPassword.setText(accountDTO.getZipPassword());
	}
	
	/**
	 * Enables or disables each direct child instead of the panel itself, because super.setEnabled
	 * is never called.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		for (Component component : getComponents())
		{
			component.setEnabled(enabled);
		}
	}

	public boolean isZipBeforeSend()
	{
		return _jCheckBoxZipBeforeSend.getModel().isSelected();
	}

	public String getZipPassword()
	{
		// Joins the password characters into a String, so an empty field gives an empty string.
		return String.valueOf(_txtZipPassword.getPassword());
	}

	/**
	 * Places the checkbox above the label, with a 169-pixel password field to the right on the
	 * label's baseline. The label stretches, so the checkbox and label share one width.
	 */
	private void initComponents()
	{
	    _jCheckBoxZipBeforeSend = new JCheckBox();
	    jLabel2 = new JLabel();
	    _txtZipPassword = new JPasswordField();
	
	    setBackground(UIManager.getDefaults().getColor("white"));
	
	    _jCheckBoxZipBeforeSend.setBackground(new Color(255, 255, 255));
	    _jCheckBoxZipBeforeSend.setText("Zip before send");
	
	    jLabel2.setText("Zip Password [optional]");
	
	    GroupLayout layout = new GroupLayout(this);
	    this.setLayout(layout);
	    layout.setHorizontalGroup(
	        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	        .addGroup(layout.createSequentialGroup()
	            .addContainerGap()
	            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
	                .addComponent(_jCheckBoxZipBeforeSend, GroupLayout.Alignment.LEADING)
	                .addComponent(jLabel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
	            .addComponent(_txtZipPassword, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
	            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	    );
	    layout.setVerticalGroup(
	        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	        .addGroup(layout.createSequentialGroup()
	            .addGap(23, 23, 23)
	            .addComponent(_jCheckBoxZipBeforeSend)
	            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
	            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	                .addComponent(jLabel2)
	                .addComponent(_txtZipPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	            .addContainerGap(25, Short.MAX_VALUE))
	    );
	}
}
