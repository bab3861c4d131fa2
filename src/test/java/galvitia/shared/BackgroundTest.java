/*
 * Tests the background and card-back choosers in the options: named and RGB colours, rejected RGB
 * input, images that apply once they have loaded, tiling, fill scaling and round-corner cropping.
 * Helpers build a red image with a blue top-left quarter, wrap an image so its size is known at
 * once but its pixels arrive later, and read pixels back with PixelGrabber. middleOfStock redraws
 * the stock and samples its centre pixel, so tests can poll until a card-back change appears.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import org.junit.Test;

public class BackgroundTest extends Fixture {

   /**
    * Pixels come back as default ARGB ints in row order, so point (x,y) of the block is at index
    * y*w+x.
    */
   static int[] pixels(Image img, int x, int y, int w, int h) throws Exception {
      int[] p= new int[w*h];
      new PixelGrabber(img,x,y,w,h,p,0,w).grabPixels();
      return p;
   }

   /**
    * Only the top-left quarter is blue; in a 64x40 image that is x<32, y<20.
    */
   static BufferedImage checkers(int w, int h) {
      BufferedImage img= new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
      Graphics g= img.getGraphics();
      g.setColor(Color.red);
      g.fillRect(0,0,w,h);
      g.setColor(Color.blue);
      g.fillRect(0,0,w/2,h/2);
      return img;
   }

   /** An image whose size is known at once and whose pixels arrive 50 ms later */
   static Image slow(BufferedImage img) {
      java.awt.image.ImageProducer src= img.getSource();
      // The size is reported to the consumer at once, but the pixels are produced from a separate
      // thread after 50 ms; the other producer methods do nothing.
      return java.awt.Toolkit.getDefaultToolkit().createImage(new java.awt.image.ImageProducer() {
         public void addConsumer(java.awt.image.ImageConsumer ic) {}
         public boolean isConsumer(java.awt.image.ImageConsumer ic) { return false; }
         public void removeConsumer(java.awt.image.ImageConsumer ic) {}
         public void requestTopDownLeftRightResend(java.awt.image.ImageConsumer ic) {}
         public void startProduction(java.awt.image.ImageConsumer ic) {
            ic.setDimensions(img.getWidth(),img.getHeight());
            new Thread(() -> {
               try { Thread.sleep(50); } catch (InterruptedException e) {}
               src.startProduction(ic);
            }).start();
         }
      });
   }

   static int middleOfStock(Solitaire g) {
      try {
         CardStack stock= g.getStackAt(STOCK);
         stock.redrawBuffer();
         int size= g.getCardSize();
         // Only the RGB bits are kept, so the alpha channel does not affect comparisons with plain
         // colour values.
         return pixels(stock.getImageBuf(),Card.width(size)/2,Card.height(size)/2,1,1)[0] & 0xffffff;
      }
      catch (Exception e) {
         // Any failure returns -1, which matches no expected colour, so a polling condition simply
         // stays false.
         return -1;
      }
   }

   @Test
   public void coloursApplyAndBadValuesRestoreTheFields() throws Exception {
      Solitaire g= start("Animation=off");
      BackgroundChooser c= g.bkgChooser;
      // The default background before any option is applied is 0x00a000.
      assertEquals(new Color(0x00a000),g.getBackground());
      c.colorChoice.select("navy");
      g.setOptions();
      assertEquals(new Color(0x80),g.getBackground());
      assertEquals(new Color(0x80),g.buttonBar.getBackground());
      // Selecting the second checkbox makes setOptions take its colour from the three RGB text
      // fields.
      c.bkgCBG.setSelectedCheckbox(c.bkgCBs[1]);
      c.redTF.setText("10");
      c.greenTF.setText("20");
      c.blueTF.setText("30");
      g.setOptions();
      assertEquals(new Color(10,20,30),g.getBackground());
      // An out-of-range value shows the error message, puts the last accepted text back into the
      // field, and leaves the background unchanged.
      c.redTF.setText("300");
      g.setOptions();
      assertEquals("RGB values must be between 0 and 255",message(g));
      assertEquals("10",c.redTF.getText());
      assertEquals(new Color(10,20,30),g.getBackground());
      // The chooser is built with null image arguments and still commits its colour choice.
      c= new BackgroundChooser(g,"navy",null,null,null,null,true);    // no image list
      assertTrue(c.commit());
      assertEquals(new Color(0x80),c.getSelectedColor());
      g.cardBackChooser.colorChoice.select("red");
      g.setOptions();
      assertEquals(Color.red,g.getStackAt(STOCK).getCardBackColor());
   }

   @Test
   public void chosenImagesApplyWhenTheyArrive() throws Exception {
      Solitaire g= start("Animation=off");
      BackgroundChooser c= g.bkgChooser;
      c.bkgCBG.setSelectedCheckbox(c.bkgCBs[2]);
      c.imageChoice.select("Felt");
      g.setOptions();
      // The background image is applied asynchronously, so the test waits for it and then checks
      // that it covers the whole game area.
      waitFor(() -> g.bkgImage != null);
      Dimension d= Solitaire.getImageSize(g.bkgImage);
      assertTrue(d.width >= g.getWidth() && d.height >= g.getHeight());
      BackgroundChooser b= g.cardBackChooser;
      b.bkgCBG.setSelectedCheckbox(b.bkgCBs[2]);
      b.imageChoice.select("Plain");
      g.setOptions();
      waitFor(() -> middleOfStock(g) == 0xffffff);        // the blank placeholder back, not the blue
   }

   @Test
   public void aCardBackImageIsTiledOverTheCard() throws Exception {
      Solitaire g= start("Animation=off");
      // An 8x8 green PNG written to a temporary file is chosen through the URL field in tile mode.
      java.io.File f= java.io.File.createTempFile("back",".png");
      f.deleteOnExit();
      BufferedImage small= new BufferedImage(8,8,BufferedImage.TYPE_INT_RGB);
      Graphics gr= small.getGraphics();
      gr.setColor(Color.green);
      gr.fillRect(0,0,8,8);
      javax.imageio.ImageIO.write(small,"png",f);
      g.showOptsDlg();
      BackgroundChooser b= g.cardBackChooser;
      b.bkgCBG.setSelectedCheckbox(b.bkgCBs[3]);
      b.imageURLTF.setText(f.toURI().toURL().toString());
      b.imageCBG.setSelectedCheckbox(b.tileCB);
      press(g.optsDlg.OK);
      waitFor(() -> middleOfStock(g) == 0x00ff00);        // the middle of the card, far past 8x8
   }

   @Test
   public void tileCoversTheSizeAndFillNeverScalesDown() throws Exception {
      Solitaire g= start("Animation=off");
      BackgroundChooser c= g.bkgChooser;
      c.tileImage= true;
      c.fillImage= c.stretchImage= c.centerImage= false;
      // Example: for a 300x200 tile of a 64x40 image, point (261,165) is at (5,5) in its tile and
      // is blue, while (296,185) is at (40,25) and is red.
      Image tiled= c.makeImage(checkers(64,40),new Dimension(300,200));
      assertEquals(new Dimension(300,200),Solitaire.getImageSize(tiled));
      assertEquals(Color.blue.getRGB(),pixels(tiled,64*4+5,40*4+5,1,1)[0]);
      assertEquals(Color.red.getRGB(),pixels(tiled,64*4+40,40*4+25,1,1)[0]);
      // The same pattern is expected when the source image is still loading.
      tiled= c.makeImage(slow(checkers(64,40)),new Dimension(300,200));   // still loading
      assertEquals(Color.blue.getRGB(),pixels(tiled,64*4+5,40*4+5,1,1)[0]);
      c.tileImage= false;
      c.fillImage= true;
      Image big= checkers(400,300);
      c.baseImage= big;
      // Fill keeps a 400x300 image at full size for a 300x200 area. A 100x50 image for 300x300 is
      // scaled by the larger factor, 6, to 600x300, so both sides are covered.
      assertEquals(new Dimension(400,300),Solitaire.getImageSize(c.makeImage(big,new Dimension(300,200))));
      Image small= checkers(100,50);
      c.baseImage= small;
      assertEquals(new Dimension(600,300),Solitaire.getImageSize(c.makeImage(small,new Dimension(300,300))));
   }

   @Test
   public void roundCornersAreTransparent() throws Exception {
      Image img= BackgroundChooser.cropRoundCorners(checkers(60,100),60,100,8,false);
      assertEquals(new Dimension(60,100),Solitaire.getImageSize(img));
      // The whole 60x100 image is grabbed: p[59] is the top-right pixel and p[99*60] is the
      // bottom-left pixel.
      int[] p= pixels(img,0,0,60,100);
      assertEquals(0,p[0] >>> 24);
      assertEquals(0,p[59] >>> 24);
      assertEquals(0,p[99*60] >>> 24);
      assertEquals(0xff,p[50*60+30] >>> 24);
      // The top-row pixel at x=8 stays opaque, just as the centre pixel does.
      assertEquals(0xff,p[8] >>> 24);
   }
}
