package com.garreto.rac.image;

import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads the images stored next to this class on the class path.
 */
public class ImageManager {

  public static Image getImageResource(String name) throws IOException {
    URL url = ImageManager.class.getResource(name);
    if (url == null) {
      throw new IOException("Image not found: " + name);
    }
    return ImageIO.read(url);
  }
}
