/*
 * Holds one entry of the overview table: its display strings, image, an int status with its text,
 * the listener and the settings panel it opens. Status, status text and panel can be changed after
 * construction. MenuItemTableCellRenderer reads the status and draws the item greyed out only when
 * it equals STATUS_FAILED.
 */
package com.garreto.rac.data;

import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.ImageIcon;

import org.almevia.gmailer.gui.JPanelBTE;

/**
 * An entry of the overview table, linked to the settings panel it opens.
 */
public class MenuItem {

  /**
   * Only STATUS_FAILED changes how the renderer draws an item; STATUS_ACTIVE and any other value
   * are drawn as active.
   */
  public static final int STATUS_ACTIVE = 0;
  public static final int STATUS_FAILED = 1;

  private String title;
  private String description;
  private String fullDescription;
  private ImageIcon image;
  /**
   * Not checked against the two constants, whether it comes from the constructor or from
   * setStatus.
   */
  private int status;
  private String statusText;
  private ActionListener actionListener;
  private JPanelBTE jPanelBTE;
  /**
   * Keeps insertion order. getAdditionalInfo hands out this same map, so callers fill it in place.
   */
  private Map<String, String> additionalInfo = new LinkedHashMap<String, String>();

  public MenuItem(String title, String description, String fullDescription,
                  ImageIcon image, int status, String statusText,
                  ActionListener actionListener, JPanelBTE jPanelBTE) {
    this.title = title;
    this.description = description;
    this.fullDescription = fullDescription;
    this.image = image;
    this.status = status;
    this.statusText = statusText;
    this.actionListener = actionListener;
    this.jPanelBTE = jPanelBTE;
  }

  public String getTitle() {
    return title;
  }

  public String getDescription() {
    return description;
  }

  public String getFullDescription() {
    return fullDescription;
  }

  public ImageIcon getImage() {
    return image;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getStatusText() {
    return statusText;
  }

  public void setStatusText(String statusText) {
    this.statusText = statusText;
  }

  public ActionListener getActionListener() {
    return actionListener;
  }

  public JPanelBTE getJPanelBTE() {
    return jPanelBTE;
  }

  public void setJPanelBTE(JPanelBTE jPanelBTE) {
    this.jPanelBTE = jPanelBTE;
  }

  public Map<String, String> getAdditionalInfo() {
    return additionalInfo;
  }
}
