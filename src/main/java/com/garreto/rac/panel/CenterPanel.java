package com.garreto.rac.panel;

import com.garreto.rac.data.Menu;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Shows the current menu through a MainPanel.
 */
public class CenterPanel extends JPanel {

  private MainPanel mainPanel = new MainPanel(this);
  private Menu currentMenu;

  public CenterPanel() {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void jbInit() throws Exception {
    this.setOpaque(false);
    this.setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
  }

  public Menu getCurrentMenu() {
    return currentMenu;
  }

  /**
   * MainPanel only repaints after swapping its content, so the layout is redone here.
   */
  public void setCurrentMenu(Menu menu) {
    this.currentMenu = menu;
    mainPanel.updateDisplay();
    revalidate();
    repaint();
  }
}
