package com.garreto.rac.data;

import java.util.ArrayList;

/**
 * The top level menus of the left tree.
 */
public class Menus extends ArrayList<Menu> {
}
