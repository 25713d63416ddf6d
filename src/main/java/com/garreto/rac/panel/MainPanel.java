/*
 * Shows the current menu: a title label on top and the menu's panel below it, both rebuilt from
 * the CenterPanel on each updateDisplay call.
 */
package com.garreto.rac.panel;

import com.garreto.rac.data.Menu;
import com.garreto.rac.label.FadeLineLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class MainPanel extends JPanel {




    private CenterPanel centerPanel;
  private FadeLineLabel jLblTitle = new FadeLineLabel();
  private JPanel currentPanel;

  public MainPanel(CenterPanel centerPanel) {
    try {
      this.centerPanel = centerPanel;
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The white rectangle extends 40 pixels past the right and bottom edges, so only the top-left
   * corner shows rounded.
   */
  public void paint(Graphics g) {
    int width = this.getWidth() + 40;
    int height = this.getHeight() + 40;
    Graphics2D g2 = (Graphics2D) g;
    g2.setPaint(Color.white);
    g2.fillRoundRect(0, 0, width, height, 15, 15);
    super.paint(g);

  }

  private void jbInit() throws Exception {
    jLblTitle.setText("");
    jLblTitle.setFont(new java.awt.Font("Tahoma", 1, 14));
    jLblTitle.setForeground(new Color(0, 60, 105));
    this.setOpaque(false);
    this.setLayout(new BorderLayout());
    add(jLblTitle, BorderLayout.NORTH);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 0));

  }

  void updateDisplay() {
    Menu menu = centerPanel.getCurrentMenu();

    this.jLblTitle.setText(menu.getExtendedTitle());


    // Clearing everything first drops the previous menu's panel; a menu without a panel leaves
    // only the title.
    this.removeAll();
    this.add(jLblTitle, BorderLayout.NORTH);
      JPanel panel = menu.getPanel();

      if (panel != null) {
        this.currentPanel = panel;
        this.add(currentPanel, BorderLayout.CENTER);
      }

    repaint();
  }

}
