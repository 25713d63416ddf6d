package com.garreto.rac.model;

import com.garreto.rac.data.MenuItem;

import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * Lays the items out in two columns: cell (row, column) holds item row * 2 + column. The list is
 * read on every call, so items added later show up without events.
 */
public class MenuItemTableModel extends AbstractTableModel {

  private static final int COLUMNS = 2;

  private List<MenuItem> items;

  public MenuItemTableModel(List<MenuItem> items) {
    this.items = items;
  }

  public int getRowCount() {
    return (items.size() + COLUMNS - 1) / COLUMNS;
  }

  public int getColumnCount() {
    return COLUMNS;
  }

  /**
   * A cell past the last item holds null.
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    int i = rowIndex * COLUMNS + columnIndex;
    return i < items.size() ? items.get(i) : null;
  }

  public Class<?> getColumnClass(int columnIndex) {
    return MenuItem.class;
  }

  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }
}
