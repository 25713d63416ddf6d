package com.garreto.rac.model;

import com.garreto.rac.data.Menu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Draws a menu row as its icon and title, without a background, over the gradient.
 */
public class MenuNodeRenderer extends DefaultTreeCellRenderer {

  private static final Color TRANSPARENT = new Color(0, 0, 0, 0);
  private Font plainFont = new Font("Tahoma", Font.PLAIN, 11);
  private Font boldFont = new Font("Tahoma", Font.BOLD, 11);

  public MenuNodeRenderer() {
    setOpaque(false);
    setBackgroundNonSelectionColor(TRANSPARENT);
    setBackgroundSelectionColor(TRANSPARENT);
    setBorderSelectionColor(null);
    setTextNonSelectionColor(new Color(181, 211, 239));
    setTextSelectionColor(Color.white);
  }

  public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                boolean sel, boolean expanded,
                                                boolean leaf, int row,
                                                boolean hasFocus) {
    super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                                       hasFocus);
    setFont(sel ? boldFont : plainFont);
    Object obj = ((DefaultMutableTreeNode) value).getUserObject();
    if (obj instanceof Menu) {
      Menu menu = (Menu) obj;
      setText(menu.getTitle());
      setIcon(menu.getIcon());
    }
    return this;
  }

  /**
   * The tree keeps each row's size from when it was first drawn, so always leave room for the
   * bold text of a selected row.
   */
  public Dimension getPreferredSize() {
    Dimension d = super.getPreferredSize();
    if (d != null && getText() != null) {
      d.width += getFontMetrics(boldFont).stringWidth(getText())
          - getFontMetrics(getFont()).stringWidth(getText());
    }
    return d;
  }
}
