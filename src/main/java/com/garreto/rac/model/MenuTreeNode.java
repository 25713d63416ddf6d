package com.garreto.rac.model;

import com.garreto.rac.data.Menu;
import com.garreto.rac.data.Menus;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree node of the left menu. The root holds the Menus and gets one child per menu; every other
 * node holds a single Menu.
 */
public class MenuTreeNode extends DefaultMutableTreeNode {

  public MenuTreeNode(Menus menus) {
    super(menus);
    for (Menu menu : menus) {
      add(new MenuTreeNode(menu));
    }
  }

  public MenuTreeNode(Menu menu) {
    super(menu);
  }
}
