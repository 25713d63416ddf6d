package com.garreto.rac.data;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * One row of the left menu: its titles, the panel it shows and an optional icon.
 */
public class Menu {

  private String title;
  private String extendedTitle;
  private JPanel panel;
  private ImageIcon icon;

  public Menu(String title, String extendedTitle, JPanel panel) {
    this(title, extendedTitle, panel, null);
  }

  public Menu(String title, String extendedTitle, JPanel panel, ImageIcon icon) {
    this.title = title;
    this.extendedTitle = extendedTitle;
    this.panel = panel;
    this.icon = icon;
  }

  public String getTitle() {
    return title;
  }

  public String getExtendedTitle() {
    return extendedTitle;
  }

  public JPanel getPanel() {
    return panel;
  }

  public ImageIcon getIcon() {
    return icon;
  }
}
