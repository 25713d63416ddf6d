package com.garreto.rac.model;

import com.garreto.rac.data.MenuItem;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * Draws an overview item as its icon with the bold title, the description and the status text.
 * A failed item is drawn greyed out.
 */
public class MenuItemTableCellRenderer extends JLabel implements TableCellRenderer {

  private static final Color SELECTED_BACKGROUND = new Color(225, 236, 247);
  private static final Color FAILED_FOREGROUND = Color.gray;
  private Border border = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private Border selectedBorder = BorderFactory.createCompoundBorder(
      BorderFactory.createLineBorder(new Color(92, 142, 189), 1),
      BorderFactory.createEmptyBorder(4, 4, 4, 4));

  public MenuItemTableCellRenderer() {
    setOpaque(true);
    setIconTextGap(10);
    setVerticalAlignment(SwingConstants.CENTER);
  }

  public Component getTableCellRendererComponent(JTable table, Object value,
                                                 boolean isSelected,
                                                 boolean hasFocus, int row,
                                                 int column) {
    if (!(value instanceof MenuItem)) {
      setIcon(null);
      setText("");
      setEnabled(true);
      setBackground(table.getBackground());
      setBorder(border);
      return this;
    }
    MenuItem item = (MenuItem) value;
    boolean failed = item.getStatus() == MenuItem.STATUS_FAILED;

    // the foreground goes before the text, as the html view takes its colour when it is built
    setForeground(failed ? FAILED_FOREGROUND : table.getForeground());
    setEnabled(!failed);
    setIcon(item.getImage());
    String text = "<html><b>" + escape(item.getTitle()) + "</b><br>"
        + escape(item.getDescription());
    if (item.getStatusText() != null && item.getStatusText().length() > 0) {
      text += "<br><i>" + escape(item.getStatusText()) + "</i>";
    }
    setText(text + "</html>");

    setBackground(isSelected ? SELECTED_BACKGROUND : table.getBackground());
    setBorder(isSelected ? selectedBorder : border);
    return this;
  }

  /**
   * Titles such as "Autodownload&Merge" are plain text, not html.
   */
  private static String escape(String s) {
    if (s == null) {
      return "";
    }
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
