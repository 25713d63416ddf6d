/*
 * Shows one labelled text field per extra target address of an account;
 * IAccountDTO.MORE_TARGET_EMAIL_COUNT sets the number of slots. The constructor builds the fields,
 * init fills them from the mailer's default account, and getTargetEmail reads a slot back. init
 * can only run after construction, because it writes into the fields that initComponents creates.
 */
package org.almevia.gmailer.gui;

import java.awt.Color;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.dto.IAccountDTO;

/**
 * Extra addresses every backup is also sent to, one field per target slot of the account.
 */
public class JPanelMoreTargetEmails extends JPanelBTE {

	/**
	 * Both arrays have the same length and are filled together in initComponents, so index i pairs
	 * a label with its field.
	 */
	private JLabel[] jLabelTargetEmail = new JLabel[IAccountDTO.MORE_TARGET_EMAIL_COUNT];
	private JTextField[] _txtTargetEmail = new JTextField[IAccountDTO.MORE_TARGET_EMAIL_COUNT];

	public JPanelMoreTargetEmails() {
		initComponents();
	}

	@Override
	public void init(IGMailer gmailer, JFrame parent) {
		super.init(gmailer, parent);
		// This reads _gmailer, so it depends on the super.init call just above it.
		IAccountDTO dto = _gmailer.getDefaultAccount();
		for (int i = 0; i < IAccountDTO.MORE_TARGET_EMAIL_COUNT; i++) {
			_txtTargetEmail[i].setText(dto.getTragetEmail(i));
		}
	}

	/**
	 * The index must lie between 0 and IAccountDTO.MORE_TARGET_EMAIL_COUNT - 1.
	 */
	public String getTargetEmail(int i) {
		return _txtTargetEmail[i].getText();
	}

	private void initComponents() {
		setBackground(new Color(255, 255, 255));

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		GroupLayout.ParallelGroup labels = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.ParallelGroup fields = layout.createParallelGroup(GroupLayout.Alignment.LEADING);
		GroupLayout.SequentialGroup rows = layout.createSequentialGroup().addContainerGap();
		for (int i = 0; i < IAccountDTO.MORE_TARGET_EMAIL_COUNT; i++) {
			// Labels count from 1 while slots count from 0, so slot 0 is labelled "Target email
			// 1".
			jLabelTargetEmail[i] = new JLabel("Target email " + (i + 1));
			_txtTargetEmail[i] = new JTextField();
			labels.addComponent(jLabelTargetEmail[i]);
			// Each field prefers a width of 250 pixels and grows to at most 300.
			fields.addComponent(_txtTargetEmail[i], GroupLayout.DEFAULT_SIZE, 250, 300);
			rows.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabelTargetEmail[i])
					.addComponent(_txtTargetEmail[i], GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED);
		}
		layout.setHorizontalGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(labels)
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addGroup(fields)
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		// Rows stack from the top with related gaps between them. The final container gap
		// stretches, so any extra height goes below the last row, just as the horizontal trailing
		// gap takes extra width.
		layout.setVerticalGroup(rows.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
	}
}
