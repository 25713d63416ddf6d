/*
 * Opens a BTESchedulerGUI by hand without calling init, so the packed frame is empty and closing
 * it ends the program.
 */
package org.almevia.gmailer.gui;

public class BTESchedulerGUITest extends junit.framework.TestCase {
    // Testing method
    public static void main(String[] args) throws Exception {
	BTESchedulerGUI bteSchedulerGUI = new BTESchedulerGUI();
	bteSchedulerGUI.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
	bteSchedulerGUI.pack();
	bteSchedulerGUI.setVisible(true);
    }
}
