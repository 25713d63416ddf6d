package org.almevia.gmailer.gui;

import javax.swing.JFrame;
import javax.swing.JPanel;

import org.almevia.gmailer.IGMailer;

/**
 * Base of the settings panels. Subclasses that load values override init and call super.init
 * first, so _gmailer is set before they read it.
 */
public class JPanelBTE extends JPanel {

	protected IGMailer _gmailer;
	protected JFrame jframe;

	public void init(IGMailer gmailer, JFrame jframe) {
		this._gmailer = gmailer;
		this.jframe = jframe;
	}
}
