/*
 * Builds the settings view shared by the menu's child rows: a description label on top, a Save
 * button at the bottom, and whatever settings panel LeftPanel adds in between. init stores the
 * mailer, the frame and the settings panels, and Save passes exactly those stored references to a
 * new UIHelper. Before init runs, every one of those references is null. setMenuItem only changes
 * the label, and the caller swaps the center panel; addImpl lays the panel out again after each
 * add.
 */
package com.garreto.rac.panel;

import com.garreto.rac.data.MenuItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.almevia.gmailer.IGMailer;
import org.almevia.gmailer.gui.JPanelActivate;
import org.almevia.gmailer.gui.JPanelAdvanced;
import org.almevia.gmailer.gui.JPanelBTE;
import org.almevia.gmailer.gui.JPanelGmailDetails;
import org.almevia.gmailer.gui.JPanelMerge;
import org.almevia.gmailer.gui.JPanelMoreTargetEmails;
import org.almevia.gmailer.gui.JPanelOtherEmail;
import org.almevia.gmailer.gui.JPanelScheduler;
import org.almevia.gmailer.gui.JPanelZip;
import org.almevia.gmailer.gui.UIHelper;
import org.almevia.gmailer.gui.UIHelperException;

/**
 * Shared panel of every child row: the item's full description on top, the item's settings panel
 * in the center (added by LeftPanel) and the Save button at the bottom.
 */
public class ComponentPanel extends JPanel {

  private static Logger _logger = Logger.getLogger(ComponentPanel.class.getName());

  private LeftPanel leftPanel;
  private JLabel jLblDescription = new JLabel();
  private JPanel jPnlButtons = new JPanel();
  private JButton jBtnSave = new JButton();

  private IGMailer _gmailer;
  private JPanelGmailDetails jPanelGmailDetails;
  private JPanelZip jPanelZip;
  private JPanelAdvanced jPanelAdvanced;
  private JPanelOtherEmail jPanelOtherEmail;
  private JPanelActivate jPanelActivate;
  private JPanelMerge jPanelMerge;
  private JPanelScheduler jPanelScheduler;
  private JPanelMoreTargetEmails jPanelMoreTargetEmails;
  private JFrame jframe;

  /**
   * If jbInit throws, the exception is only printed and construction still completes.
   */
  public ComponentPanel(LeftPanel leftPanel) {
    this.leftPanel = leftPanel;
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Same arguments, in the same order, as UIHelper's 10-argument constructor.
   */
  public void init(IGMailer gmailer, JPanelGmailDetails jPanelGmailDetails,
                   JPanelZip jPanelZip, JPanelAdvanced jPanelAdvanced,
                   JPanelOtherEmail jPanelOtherEmail,
                   JPanelActivate jPanelActivate, JPanelMerge jPanelMerge,
                   JPanelScheduler jPanelScheduler,
                   JPanelMoreTargetEmails jPanelMoreTargetEmails,
                   JFrame jframe) {
    this._gmailer = gmailer;
    this.jPanelGmailDetails = jPanelGmailDetails;
    this.jPanelZip = jPanelZip;
    this.jPanelAdvanced = jPanelAdvanced;
    this.jPanelOtherEmail = jPanelOtherEmail;
    this.jPanelActivate = jPanelActivate;
    this.jPanelMerge = jPanelMerge;
    this.jPanelScheduler = jPanelScheduler;
    this.jPanelMoreTargetEmails = jPanelMoreTargetEmails;
    this.jframe = jframe;
    // every panel shows the saved values, so Save keeps those of rows never opened
    if (gmailer != null) {
      // Only these six panels load their values here; jPanelActivate and jPanelMerge are stored
      // but are not passed to their own init. When gmailer is null the loop is skipped, and the
      // panels show no saved values.
      for (JPanelBTE panel : new JPanelBTE[] {jPanelGmailDetails, jPanelZip, jPanelAdvanced,
          jPanelOtherEmail, jPanelScheduler, jPanelMoreTargetEmails}) {
        // JPanelBTE.init stores the mailer and frame. A subclass such as JPanelMoreTargetEmails
        // then reads the default account to fill its fields.
        panel.init(gmailer, jframe);
      }
    }
  }

  /**
   * Only the north and south regions are filled here; the center is left for the settings panel
   * that LeftPanel adds.
   */
  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());
    this.setBackground(Color.white);

    jLblDescription.setBorder(BorderFactory.createEmptyBorder(5, 0, 10, 0));
    add(jLblDescription, BorderLayout.NORTH);

    jBtnSave.setText("Save");
    jBtnSave.setBackground(Color.white);
    jBtnSave.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jBtnSave_actionPerformed(e);
      }
    });
    jPnlButtons.setLayout(new FlowLayout(FlowLayout.RIGHT));
    jPnlButtons.setBackground(Color.white);
    jPnlButtons.add(jBtnSave);
    add(jPnlButtons, BorderLayout.SOUTH);
  }

  /**
   * A JLabel renders HTML only when the text starts with <html>, so it is added when missing.
   */
  public void setMenuItem(MenuItem menuItem) {
    String text = menuItem.getFullDescription();
    // regionMatches with ignoreCase set compares the first six characters without regard to case,
    // so "<HTML>" counts as already wrapped. Text shorter than six characters never matches and is
    // wrapped, so "Backs up files" becomes "<html>Backs up files</html>". A null description
    // reaches the label unchanged.
    if (text != null && !text.regionMatches(true, 0, "<html>", 0, 6)) {
      text = "<html>" + text + "</html>";
    }
    jLblDescription.setText(text);
  }

  /**
   * Settings panels are swapped while the panel is showing, so lay out again after each add.
   */
  protected void addImpl(Component comp, Object constraints, int index) {
    // Every add goes through here, including the two in jbInit. Without revalidate, a panel added
    // while this one is showing would not be laid out until some other change triggers layout.
    super.addImpl(comp, constraints, index);
    revalidate();
    repaint();
  }

  private void jBtnSave_actionPerformed(ActionEvent e) {
    // A new UIHelper is built on each click from the references init stored, passed in the same
    // order as init received them.
    UIHelper uiHelper = new UIHelper(_gmailer, jPanelGmailDetails, jPanelZip,
                                     jPanelAdvanced, jPanelOtherEmail,
                                     jPanelActivate, jPanelMerge,
                                     jPanelScheduler, jPanelMoreTargetEmails,
                                     jframe);
    try {
      // A UIHelperException is only logged at SEVERE; nothing is shown to the user.
      uiHelper.doSave(true);
    }
    catch (UIHelperException ex) {
      _logger.log(Level.SEVERE, null, ex);
    }
  }
}
