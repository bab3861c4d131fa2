package galvitia.shared;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
 * Panel that just paints an Image
 * as its bounding rectangle's background,
 * suitable for containing buttons or other Components.
 *
 */
class BackgroundPanel extends Panel {
  private Image bkgImage = null;
  private int imageHeight, imageWidth;
  private boolean centerImage;

  /**
   * The size is cached here so paint does not query it. A null image keeps the old size, but paint
   * then skips drawing.
   */
  public void setImage(Image image, boolean center) {
    bkgImage = image;
    centerImage = center;
    if (image != null) {
      Dimension size = Solitaire.getImageSize(image);
      imageWidth = size.width;
      imageHeight = size.height;
    }
  }

  public synchronized void paint(Graphics g) {
    if (bkgImage != null)
      Solitaire.drawBkgImage(g, getBounds(), centerImage, bkgImage,
			     imageWidth, imageHeight,
			     Solitaire.getSize(this.getParent()), 0, 0);
    // The image is drawn first, so child components paint over it.
    super.paint(g);
  }
}
