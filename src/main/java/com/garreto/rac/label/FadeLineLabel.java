package com.garreto.rac.label;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/**
 * A label underlined by a line in the foreground colour that fades out to the right.
 */
public class FadeLineLabel extends JLabel {

  public FadeLineLabel() {
    setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getWidth() <= 0) {
      return;
    }
    Color fg = getForeground();
    Color clear = new Color(fg.getRed(), fg.getGreen(), fg.getBlue(), 0);
    int y = getHeight() - 2;
    Graphics2D g2 = (Graphics2D) g.create();
    g2.setPaint(new GradientPaint(0, y, fg, getWidth(), y, clear));
    g2.drawLine(0, y, getWidth(), y);
    g2.dispose();
  }
}
