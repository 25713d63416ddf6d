package com.garreto.rac.panel;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * Frame background: a vertical blue gradient behind the transparent left and center panels.
 */
public class GradientPanel extends JPanel {

  private Color topColor = new Color(92, 142, 189);
  private Color bottomColor = new Color(0, 60, 105);

  protected void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    g2.setPaint(new GradientPaint(0, 0, topColor, 0, getHeight(), bottomColor));
    g2.fillRect(0, 0, getWidth(), getHeight());
  }
}
