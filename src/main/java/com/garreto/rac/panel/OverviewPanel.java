/*
 * Shows the overview items as a headerless table of MenuItem cells, with a description area below
 * it. The table model receives the same list that addMenuItem appends to and getMenuItems returns,
 * so the order of addMenuItem calls fixes each item's index. Pressing Enter or clicking a MenuItem
 * cell calls that item's ActionListener, with the item as source and its list index as the event
 * id. Other keys show the selected item's description.
 */
package com.garreto.rac.panel;

import com.garreto.rac.data.MenuItem;
import com.garreto.rac.image.ImageManager;
import com.garreto.rac.label.FadeLineLabel;
import com.garreto.rac.model.MenuItemTableCellRenderer;
import com.garreto.rac.model.MenuItemTableModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.almevia.gmailer.gui.JPanelBTE;

public class OverviewPanel
    extends JPanel{

  private JScrollPane jSpnView = new JScrollPane();
  private JTable jTblMenu = new JTable();
  /**
   * Live list, shared with the table model and with callers of getMenuItems that index into it.
   */
  private List<MenuItem> items = new ArrayList<MenuItem>();
  private JPanel jPnlDesc = new JPanel();
  private FadeLineLabel fLlDesc = new FadeLineLabel();
  private JLabel jLblDesc = new JLabel();

  public OverviewPanel() {

    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Puts the table in a borderless scroll pane with both scrollbars disabled, and places the
   * description title and text below it.
   */
  private void jbInit() throws Exception {
    this.setLayout(new BorderLayout());

    jSpnView.getViewport().add(jTblMenu, null);
    jSpnView.getViewport().setBackground(Color.white);

    jSpnView.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
    jSpnView.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    jSpnView.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    this.add(jSpnView, BorderLayout.CENTER);

    // JTable picks this renderer only for columns whose model class is MenuItem.
    jTblMenu.setDefaultRenderer(MenuItem.class,
                                new MenuItemTableCellRenderer());
    // With both row and column selection on, a single cell is selected, and the handlers read that
    // cell.
    jTblMenu.setColumnSelectionAllowed(true);
    jTblMenu.setRowSelectionAllowed(true);
    jTblMenu.setModel(new MenuItemTableModel(items));
    jTblMenu.setRowHeight(60);
    jTblMenu.setTableHeader(null);
    jTblMenu.setShowGrid(false);
    jTblMenu.setShowHorizontalLines(false);
    jTblMenu.setShowVerticalLines(false);
    jTblMenu.setBackground(Color.white);
    jTblMenu.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        jTblMenu_keyPressed(e);
      }
    });
    jTblMenu.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        jTblMenu_mouseClicked(e);
      }
    });
    fLlDesc.setText("Settings for Backup To Email");
    fLlDesc.setFont(new java.awt.Font("Tahoma", 1, 12));
    fLlDesc.setForeground(new Color(0, 60, 105));
    fLlDesc.setOpaque(false);
    jPnlDesc.setOpaque(false);
    this.setBackground(Color.white);
    jPnlDesc.setLayout(new BorderLayout());
    jPnlDesc.add(fLlDesc, BorderLayout.NORTH);
    jPnlDesc.add(jLblDesc, BorderLayout.CENTER);

    this.jLblDesc.setPreferredSize(new Dimension());
    this.jLblDesc.setText("Backup To Email settings");

    // A preferred size of 580 by 100 sets the height of the description area under the table.
    this.jLblDesc.setPreferredSize(new Dimension(580, 100));
    this.jLblDesc.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    jLblDesc.setVerticalAlignment(SwingConstants.TOP);
    this.add(jPnlDesc, BorderLayout.SOUTH);

  }

  /**
   * Enter fires the selected item's listener exactly as a click does, command string included. No
   * selection, or a cell that is not a MenuItem, does nothing.
   */
  private void jTblMenu_keyPressed(KeyEvent e) {
    if (e.getKeyCode() == e.VK_ENTER) {

      if (jTblMenu.getSelectedColumn() != -1 &&
          jTblMenu.getSelectedRow() != -1) {
        Object item = jTblMenu.getValueAt(jTblMenu.getSelectedRow(),
                                          jTblMenu.getSelectedColumn());
        if (item != null && item instanceof MenuItem) {
          ActionListener al = ((MenuItem) item).getActionListener();
          if (al != null) {
            // The id is the first matching position in items; al1 in LeftPanel turns it into a
            // tree row.
            al.actionPerformed(new ActionEvent(item, items.indexOf(item),
                                               "DoubleClick"));
          }
        }
      }
    }
    else {
      // any other key updates the description of the selected item. Key listeners run before
      // the table's own key bindings, so the selection is read once an arrow key has moved it.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (jTblMenu.getSelectedColumn() != -1 &&
              jTblMenu.getSelectedRow() != -1) {
            Object item = jTblMenu.getValueAt(jTblMenu.getSelectedRow(),
                                              jTblMenu.getSelectedColumn());
            // A null cell keeps the previous description; a cell of another type restores the
            // default text.
            if (item != null) {
              if (item instanceof MenuItem) {

                MenuItem mi = (MenuItem) item;
                jLblDesc.setText(mi.getDescription());

              }
              else {
                jLblDesc.setText("Backup To Email settings");
              }

            }

          }
        }
      });

    }

  }

  /**
   * The table selects the cell on mouse press, so by the time of the click the selection is the
   * clicked cell. A click does not update the description.
   */
  private void jTblMenu_mouseClicked(MouseEvent e) {

    if (jTblMenu.getSelectedColumn() != -1 &&
        jTblMenu.getSelectedRow() != -1) {
      Object item = jTblMenu.getValueAt(jTblMenu.getSelectedRow(),
                                        jTblMenu.getSelectedColumn());
      if (item != null && item instanceof MenuItem) {
        ActionListener al = ((MenuItem) item).getActionListener();
        if (al != null) {
          al.actionPerformed(new ActionEvent(item, items.indexOf(item),
                                             "DoubleClick"));
        }
      }
    }

  }

  public MenuItem addMenuItem(MenuItem menuItem) {
    this.items.add(menuItem);
    return menuItem;
  }

  /**
   * If the image fails to load, the error is printed and the item gets a null icon instead of
   * failing. The item is returned so the caller can still change its status or additional info.
   */
  public MenuItem addMenuItem(String title, String description, String fullDescription, String image, int status,
                              String statusText,
                              ActionListener actionListener,
                              JPanelBTE jPanelBTE) {
    Image img = null;
    try {
      img = ImageManager.getImageResource(image);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    MenuItem menuItem = new MenuItem(title, description, fullDescription, img == null ? null : new ImageIcon(img), status,
                                    statusText,
                                    actionListener, jPanelBTE);
    this.items.add(menuItem);
    return menuItem;

  }

  /**
   * Returns the live list, so changes made through it reach the table model as well.
   */
  public List<MenuItem> getMenuItems() {
    return items;
  }

}
