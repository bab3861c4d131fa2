package galvitia.shared;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * UI for choosing background color or image.
 */
public class BackgroundChooser extends Panel
				    implements ImageObserver, ActionListener,
					       ItemListener {

  /**
   * Reference to the main game.
   */
  protected Solitaire game;

  /**
   * The types of background: a predefined color, a user-chosen color,
   * an image, or an Image specified by a URL.
   */
  protected CheckboxGroup bkgCBG;

  protected CheckboxGroup imageCBG;

  protected Checkbox[] bkgCBs;

  /**
   * Index into bkgCBs of currently selected type.
   * 0 - predefined color, 1 - new color, 2 - image, 3 - Image URL.
   */
  protected int bkgCBI;

  /**
   * pair of lists of color or image names.
   */

  protected Choice colorChoice;

  protected Choice imageChoice;

  /**
   * Text fields for choosing RGB values for a new color and
   * for choosing an image URL.
   */
  protected TextField redTF, greenTF, blueTF, imageURLTF;

  protected Checkbox fillCB;

  /**
   * Checkboxes for choosing the way images are drawn.
   */
  protected Checkbox centerCB, tileCB, stretchCB;

  protected boolean tileImage, stretchImage, centerImage, fillImage;


  /**
   * Selected item in either colorChoice or imageChoice.
   * (Both choices cannot be selected at the same time.)
   */
  protected int colorChoiceI, imageChoiceI;

  /**
   * Selected new color components.
   */
  protected int redValue, greenValue, blueValue;


  /**
   * The selected color if a color is selected.
   */
  protected Color color;

  /**
   * The image of either a loaded background image or a chosen tile.
   */
  protected Image baseImage, image;


  /**
   * Name of the image corresponding to baseImage.
   */
  protected String baseImageName;

  /**
   * Default list of colors.
   */
  protected String[] colorNames;


  protected Label redLabel, greenLabel, blueLabel;

  /**
   * URLs of the predefined images, and the Colors of the predefined colors.
   */
  protected String[] choiceURLs;

  protected Color[] colorValues;

  /**
   * The committed contents of the image URL text field.
   */
  protected String imageURLStr;


  protected String errorMsg;

  protected Button thumbnailButton; // for showing thumbnails for backgrounds

  /**
   * Dialog row containing {@link BackgroundChooser#imageURLTF}
   */
  protected Panel URLDlgRow;

  /**
   * True if the game runs off-line; images are then looked up
   * in the local images directory.
   */
  protected boolean offLine; // if true, don't show URL-related stuff

  /**
   * Path of the applet's code base directory.
   */
  protected String appletDir;

  /**
	* Respond to a "Thumbnails" button press
	* by showing the thumbnails page.
	*/
	public void actionPerformed(ActionEvent evt) {
	  if (evt.getSource() == thumbnailButton)
	    game.showURL("backgrounds/thumbnails.jpg", "_blank");
	}

  /**
   * Disable the UI components associated with background types
   * not selected.
   */
  private final void disableUnselected() {
    // Each control is enabled only while its background type is selected. The drawing mode
    // checkboxes are enabled only for the two image types.
    colorChoice.setEnabled(bkgCBs[0].getState());
    boolean state = bkgCBs[1].getState();
    redTF.setEnabled(state);
    redLabel.setEnabled(state);
    greenTF.setEnabled(state);
    greenLabel.setEnabled(state);
    blueTF.setEnabled(state);
    blueLabel.setEnabled(state);
    if (imageChoice != null) imageChoice.setEnabled(bkgCBs[2].getState());
    imageURLTF.setEnabled(bkgCBs[3].getState());
    boolean imageChosen = imageChosen();
    fillCB.setEnabled(imageChosen);
    centerCB.setEnabled(imageChosen);
    tileCB.setEnabled(imageChosen);
    stretchCB.setEnabled(imageChosen);
  }

  public boolean drawInCenter() { return centerImage; }

  /**
   * Return true if either a predefined image or an Image URL is selected.
   */
  public boolean imageChosen() {
    boolean result = false;
    if (bkgCBs[2].getState()
        || bkgCBs[3].getState()) result = true;
    return result;
  }

  /**
   * Return the background color selected by the user.
   */
  public Color getSelectedColor() {
    // For image types the last computed color is returned unchanged.
    if (bkgCBI == 0) color = colorValues[colorChoiceI];
    else if (bkgCBI == 1) color = new Color(redValue, greenValue, blueValue);
    return color;
  }

  /**
   * Return an image for the new size, rebuilding it from baseImage
   * when the current one does not fit.
   */
  public synchronized Image resizeImage(Dimension newSize,
					boolean skipConstructionOnNoop) {
    // Centered images are never rebuilt. skipConstructionOnNoop decides whether an unchanged image
    // is returned as is or reported as null.
    if (image == null)
      return null;
    else if (centerImage)
      return skipConstructionOnNoop ? image : null;
    else if (tileImage) {
      Dimension baseSize = Solitaire.getImageSize(image);
      // A tiled image that already covers the new size in both dimensions is reused.
      if (baseSize.width >= newSize.width
	  &&
	  baseSize.height >= newSize.height)
	return skipConstructionOnNoop ? image : null;
    } 
    return makeImage(baseImage, newSize);
  }
      
  /**
   * Create a new image by tiling, stretching, or filling <i>baseImage</i>,
   * waiting for it to load if necessary.  Store the newly created
   * Image instance in <i>image</i>.
   */
  public synchronized Image makeImage(Image baseImage, Dimension newSize) {
    // A non-positive size returns null and leaves image as it was.
    if (newSize.width <= 0 || newSize.height <= 0) return null;

    // With no drawing mode set, or a null base image, the base image itself is returned and stored
    // as image.
    this.image = baseImage;

    if (baseImage != null && (tileImage || stretchImage || fillImage)) {

      if (tileImage) {

	image = Solitaire.createImage(game, newSize.width, newSize.height);
	Graphics g = Solitaire.getGraphics(image);
	Dimension baseSize = Solitaire.getImageSize(baseImage);

	if (! prepareImage(baseImage, game)) {
	  // Wait up to 0.1 second for image to load
	  Solitaire.waitForImage(baseImage, 100, game);
	}

	// Draw the image at the origin,
	g.drawImage(baseImage, 0, 0, color, game);

	// copyArea copies whatever the origin block currently holds, so the base image must be drawn
	// and loaded there before this loop runs. For example, a 64 pixel wide base on a 200 pixel
	// width gives columns at 0, 64, 128 and 192, and the last one is clipped.
	for (int i = 0; i < newSize.width; i += baseSize.width) {

	  for (int j = 0; j < newSize.height; j += baseSize.height) {

	    // skip region occupied by the base image,

	    if (i == 0 && j == 0) continue;

	    // then copy the base image to the destination offset.

	    g.copyArea(0, 0, baseSize.width, baseSize.height, i, j);

	  }

	}

      } else {
	
	if (fillImage) {
	  // fill the screen without distortion.

	  Dimension baseSize = Solitaire.getImageSize(this.baseImage);
	  // The larger ratio makes the scaled image cover both dimensions. For example, a 100x50 base
	  // in a 300x300 area gives ratios 3 and 6, so it is scaled to 600x300.
	  float multiplier = Math.max((float) newSize.width / baseSize.width,
				      (float) newSize.height / baseSize.height);

	  if (multiplier > 1.0)
	    // don't scale image down
	    newSize = new Dimension((int) (multiplier * baseSize.width),
				    (int) (multiplier * baseSize.height)); 
	  else
	    newSize = baseSize;
	}

	// Scale the image to the new size.
	image = baseImage.getScaledInstance(newSize.width, newSize.height,
					    Image.SCALE_DEFAULT);
      }

      // Wait until image is loaded.
      Solitaire.waitForImage(image, 200, game);
    }



    return image;
  }

  /**
   * return the image displayed in the dialog
   * associated with the current (or most recent) choice.
   */
  public Image getTile() {

    String urlStr = null;

    // Color backgrounds have no tile.
    if (bkgCBI == 0 || bkgCBI == 1) return null;
    else if (bkgCBI == 2) urlStr = choiceURLs[imageChoice.getSelectedIndex()];
    else if (bkgCBI == 3) {
      urlStr = imageURLTF.getText();
      // Asking again for the loaded name returns the cached image without reloading it.
      if (urlStr.equals(baseImageName)) return baseImage;
      else if (! offLine) {
	// On-line, the typed URL goes through getimage.php relative to the code base, with the text
	// encoded as the query value.
	String encodedURL = URLEncoder.encode(urlStr);
	urlStr = new StringBuffer("getimage.php?image=")
	  .append(encodedURL)
	  .toString();
      }
    }

    if (urlStr != null) {
      baseImage = null;
      // Use an absolute URL if possible, else a path relative to the code base
      URL url = null;
      // Text that is not an absolute URL leaves url null, so it is resolved against the code base.
      try { url = new URL(urlStr); }
      catch (MalformedURLException e) {}

      try {
	// build the image
	baseImage = url != null ? game.getImage(url)
	  :
	  game.getImage(game.getCodeBase(), urlStr);
      } catch (Exception e) {
	game.showMsg("Browser security settings do not allow applets to load images from the web");
	baseImage = null;
      }
      // This records the string actually used for the lookup, after any rewriting.
      baseImageName = urlStr;
    }
    return baseImage;
  }

  /**
   * Copies the dialog state into the fields and returns true if any setting changed. Invalid RGB
   * text restores the dialog from the fields and returns false.
   */
  public boolean commit() {

    boolean retval = false;

    // A result of -1 means the text is not a number in 0..255.
    int newRedValue = Solitaire.parseInt(redTF.getText(), 0, 255);
    int newGreenValue = Solitaire.parseInt(greenTF.getText(), 0, 255);
    int newBlueValue = Solitaire.parseInt(blueTF.getText(), 0, 255);

    // If all fields parse as numbers
    if (newRedValue != -1
	    && 
	    newGreenValue != -1
	    &&
	    newBlueValue != -1) {

      errorMsg = null;

      // If no type checkbox is set, the index becomes bkgCBs.length.
      int newBkgCBI = bkgCBs.length;
      for (int i = 0; i < bkgCBs.length; i++) {
	if (bkgCBs[i].getState()) {
	  newBkgCBI = i;
	  break;
	}
      }

      // revalidate background after change in type
      if (newBkgCBI != bkgCBI) {
	bkgCBI = newBkgCBI;
	retval = true;
      }

      if (colorChoiceI != colorChoice.getSelectedIndex()) {
	colorChoiceI = colorChoice.getSelectedIndex();
	retval = true;
      }

      // revalidate background after change in color value
      if (newRedValue != redValue
	  ||
	  newGreenValue != greenValue
	  ||
	  newBlueValue != blueValue) {
	redValue = newRedValue;
	greenValue = newGreenValue;
	blueValue = newBlueValue;
	retval = true;
      }

      if (imageChoice != null && imageChoiceI != imageChoice.getSelectedIndex()) {
	imageChoiceI = imageChoice.getSelectedIndex();
	retval = true;
      }

      if (! imageURLTF.getText().equals(imageURLStr)) {
	imageURLStr = imageURLTF.getText();
	retval = true;
      }

      if (fillCB.getState() != fillImage) {
	fillImage = fillCB.getState();
	retval = true;
      }

      if (centerCB.getState() != centerImage) {
	centerImage = centerCB.getState();
	retval = true;
      }

      if (tileCB.getState() != tileImage) {
	tileImage = tileCB.getState();
	retval = true;
      }

      if (stretchCB.getState() != stretchImage) {
	stretchImage = stretchCB.getState();
	retval = true;
      }

    } // end if the new RGB values are valid
    else {
      // report parse error
      game.showMsg("RGB values must be between 0 and 255");
      cancel();
    }

    return retval;
  }

  public void cancel() {
    // Before the first commit there are no committed values to restore.
    if (bkgCBI != -1) {
      bkgCBG.setSelectedCheckbox(bkgCBs[bkgCBI]);
      colorChoice.select(colorChoiceI);
      redTF.setText(Integer.toString(redValue));
      greenTF.setText(Integer.toString(greenValue));
      blueTF.setText(Integer.toString(blueValue));
      if (imageChoice != null) imageChoice.select(imageChoiceI);
      imageURLTF.setText(imageURLStr);
      fillCB.setState(fillImage);
      centerCB.setState(centerImage);
      tileCB.setState(tileImage);
      stretchCB.setState(stretchImage);
      disableUnselected();
    }
  }

  public void itemStateChanged(ItemEvent evt) {
    Object item = evt.getSource();
    if (item instanceof Checkbox) {
      if (item == tileCB) {
	if (tileCB.getState()) 
	  stretchCB.setState(false);
      }
      else if (item == stretchCB) {
	if (stretchCB.getState())
	  tileCB.setState(false);
      }
      else // one of bkgCBs changed.
	disableUnselected();
    }
  }

  /**
   * Return a version of the specified region of the image
   * with transparent round corners, similar to cards.
   * Return the image itself if the region is empty or
   * its pixels cannot be grabbed.
   * @param cornerRadius radius of the rounded corners
   */
  public static Image cropRoundCorners(Image image,
				       int left, int top,
				       int width, int height,
				       int cornerRadius) {
    // An empty or negative region returns the source image unchanged.
    if (width <= 0 || height <= 0) return image;

    int[] pixels = new int[width * height];

    PixelGrabber pg =
      new PixelGrabber(image, left, top, width, height,
		       pixels, 0, width);
    try { pg.grabPixels(); }
    catch (InterruptedException e) { return image; }
    // If the grab is aborted or interrupted, the uncropped source image is returned.
    if ((pg.getStatus() & ImageObserver.ABORT) != 0) 
      return image;

    setCornersTransparent(pixels, width, height, cornerRadius, false);

    return 
      Toolkit
      .getDefaultToolkit()
      .createImage(new MemoryImageSource(width, height, pixels, 0, width));
  }

  public static void setCornersTransparent(int[] pixels, int width, int height,
					   int cornerRadius, boolean setLine) {

    // Entry i - 1 holds how many pixels of corner row i - 1 lie outside the circle. For
    // cornerRadius 5 this gives 2, 1, 0, 0, and the last entry stays 0, so the row nearest the
    // corner's inner edge keeps all its pixels.
    int[] edgeColorOffsets = new int[cornerRadius];

    for (int i = 1; i < cornerRadius; i += 1) {
      // edgeColorOffsets[i - 1] is the number of pixels in row i - 1
      // of a corner block that lie outside the corner circle.

      edgeColorOffsets[i - 1] =
	cornerRadius - ((int) Math.round(Math.sqrt((cornerRadius * cornerRadius)
			  - ((cornerRadius - i) * (cornerRadius - i)))));

    }

      // set corner pixels transparent if they
      // lie outside the circle of radius cornerRadius
      // inscribed in each corner.

    for (int y = 0; y < cornerRadius; y += 1) {
      // The bottom right corner gets the card's right edge color instead of black, so its outline
      // matches that edge.
      int background = Card.rightEdgeColor.getRGB();

      int x;
      // Each pass writes the same offset in all four corners, mirrored through width - x - 1 and
      // height - y - 1. The pixels array must hold width * height entries, and width and height
      // must be at least cornerRadius.
      for (x = 0; x < edgeColorOffsets[y]; x += 1) {
	// transparent pixels
	pixels[(y * width) + x] = 0;
	pixels[((height - y - 1) * width) + x] = 0;
	pixels[(y * width) + (width - x - 1)] = 0;
	pixels[((height - y - 1) * width) + (width - x - 1)] = 0;
      }
    
      // Row 0 draws the edge line across the rest of the corner block. Every other row draws only
      // one pixel, at the first x inside the circle.
      if (setLine) { // set opaque black edge pixels, with the right edge
	// color in the bottom right corner

	int stop = y == 0 ? cornerRadius : x + 1;
	for (; x < stop; x += 1) { 
	  pixels[(y * width) + x] = 0xff000000;
	  pixels[((height - y - 1) * width) + x] = 0xff000000;
	  pixels[(y * width) + (width - x - 1)] = 0xff000000;
	  pixels[((height - y - 1) * width) + (width - x - 1)]
	    = background;
	}
      } // end if setLine

    } // end foreach row in corner block

  }


  /**
   * Return a version of the specified image with round corners,
   * similar to cards, cropped to at most width by height pixels.
   * If centerHorizontally is true, the cropped region is centered
   * in the image; otherwise it starts at the top left.
   */
  public static Image cropRoundCorners(Image image,
				       int width, int height,
				       int cornerRadius,
				       boolean centerHorizontally) {
    Dimension size = Solitaire.getImageSize(image);
    return 
      cropRoundCorners(image,
		       centerHorizontally
		       &&
		       width < size.width ? (size.width - width) / 2 : 0,
		       centerHorizontally
		       &&
		       height < size.height ? (size.height - height) / 2 : 0,
		       Math.min(size.width, width),
		       Math.min(size.height, height),
		       cornerRadius);
  }

  /**
   * Initialize many fields to default values.
   */
  private final void initFields() {

    bkgCBs = new Checkbox[4];

    bkgCBI = -1;
    tileImage = stretchImage = centerImage = false;
    fillImage = true;
    colorChoiceI = 0;
    imageChoiceI = 0;
    redValue = greenValue = blueValue = 0;
    color = Color.white;

    // These names must stay parallel to colorValues, entry for entry.
    colorNames = new String[] { "Desktop", "brown", "black", "blue", 
				"cyan", "dark gray", "gold", "gray", 
				"green", "lavender", "light gray", 
				"magenta", "navy", "olive", "orange", 
				"pink", "purple", "red", "tan", "teal", 
				"vanilla", "violet", "white", "yellow" 
                             };

    redLabel = new Label("  Red");
    greenLabel = new Label("Green");
    blueLabel = new Label("Blue");
    imageURLStr = "";
    errorMsg =  null;
    offLine = false;
  }


  // Instantiate background choice components and lay them out

  public BackgroundChooser(Solitaire controller,
		    String defaultBackground, 
		    String defaultImageURL,
		    String defaultImageLabel,
		    String[] imageChoiceURLDescs,
		    String[] imageChoiceURLs,
		    boolean applet) {

    initFields();

    game = controller;

    // Off-line lookup only happens when not running as an applet.
    if (! applet) {
      offLine = game.isOffLine();
      appletDir = game.getCodeBase().getFile();
      if (offLine) {
	File imgDir = new File(new StringBuffer().append(appletDir)
			       .append("/images").toString());
	String[] files;
	if (imgDir != null && (files = imgDir.list()) != null) {
	  int fl = files.length;
	  int gl = imageChoiceURLDescs == null ? 0 : imageChoiceURLDescs.length;
	  if (fl > 0) {
	    String[] descs = new String[fl + gl];
	    String[] urls = new String[descs.length];
	    System.arraycopy(files, 0, descs, 0, fl);
	    if (gl > 0) System.arraycopy(imageChoiceURLDescs, 0, descs, fl, gl);
	    for (int i = 0; i < files.length; i += 1) {
	      urls[i] = new StringBuffer().append("images/")
		.append(files[i]).toString();
	    }
	    if (gl > 0) System.arraycopy(imageChoiceURLs, 0, urls, fl, gl);
	    imageChoiceURLDescs = descs;
	    imageChoiceURLs = urls;
	  }
	}
      }
    }

    // This array must stay parallel to colorNames, entry for entry.
    colorValues = new Color[] { SystemColor.desktop, new Color(0xa52a2a),
				Color.black, new Color(0x0080C0),
				Color.cyan, Color.darkGray,
				new Color(0xffd700), Color.gray,
				new Color(0x00a000), new Color(0xe6e6fa),
				Color.lightGray, Color.magenta, new Color(0x80),
				new Color(0x808000), Color.orange, Color.pink,
				new Color(0x800080),
				Color.red, new Color(0xd2b48c),
				new Color(0x008080), new Color(0xf0f0c0),
				new Color(0xee82ee),
				Color.white, Color.yellow };

    // Set up background area

    bkgCBG = new CheckboxGroup();	

    bkgCBs[0] = 
      new Checkbox("Predefined Color: ",
		   bkgCBG, true);

    bkgCBs[1] = 
      new Checkbox("New Color (values 0-255): ", bkgCBG, false);

    bkgCBs[2] = 
      new Checkbox("Image: ", bkgCBG, false);

    bkgCBs[3] = 
      new Checkbox("Image URL:", bkgCBG, false);

    for (int i = 0; i < bkgCBs.length; i++) {
      bkgCBs[i].addItemListener(this);
      bkgCBs[i].addItemListener(game);
    }

    colorChoice = new Choice();
    for (int i = 0; i < colorNames.length; i++)
      colorChoice.add(colorNames[i]);


    // Select the color named by defaultBackground; if no color
    // has that name, interpret it as a hexadecimal RGB value.
    if (defaultBackground != null) {
      int ndx = Solitaire.selectIgnoreCase(colorChoice,
					   defaultBackground);
      if (ndx != -1) {
	colorChoiceI = ndx;
	color = colorValues[colorChoiceI];
      }
      else { // interpret defaultBackground as an RGB value
	// A hexadecimal value in 0..0xffffff is accepted. For example, "ff8000" gives red 255, green
	// 128 and blue 0.
	int rgb = Solitaire.parseInt(defaultBackground, 0, 0xffffff, 16);
	if (rgb != -1) {
	  Color specifiedColor = new Color(rgb);
	  bkgCBs[1].setState(true);
	  redValue = specifiedColor.getRed();
	  greenValue = specifiedColor.getGreen();
	  blueValue = specifiedColor.getBlue();
	  color = new Color(redValue, greenValue, blueValue);
	}
      }
    }


    // Create text fields for use with the New Color RadioButton


    redTF = new TextField(Integer.toString(redValue), 3);
    greenTF = new TextField(Integer.toString(greenValue), 3);
    blueTF = new TextField(Integer.toString(blueValue), 3);


    // Create choice for choosing predefined images.
    if (imageChoiceURLs != null && imageChoiceURLDescs != null) {
      // if off-line, check to see if there are any locally available images.

      if (offLine && ! applet) {
	
	imageChoice = new Choice();
	// Entries whose files exist are packed to the front of imageChoiceURLs, so Choice index j
	// matches choiceURLs[j]. Entries past the last kept one are never reached through the Choice.
	for (int i = 0, j = 0; i < imageChoiceURLDescs.length; i += 1) {
	  File image
	    = new File(new StringBuffer().append(appletDir).append('/')
		       .append(imageChoiceURLs[i]).toString());
	  if (image.exists()) {
	    imageChoice.add(imageChoiceURLDescs[i]);
	    imageChoiceURLs[j++] = imageChoiceURLs[i];
	  }
	}
      }
      else {
	imageChoice = Solitaire.makeChoice(imageChoiceURLDescs);
      }
      choiceURLs = imageChoiceURLs;
      if (defaultImageURL != null) {
	int ndx = Solitaire.selectIgnoreCase(imageChoice,
					     defaultImageURL);
	if (ndx != -1) {
	  defaultImageURL = choiceURLs[ndx];
	  bkgCBs[2].setState(true);
	}
      }
    }
    
    // Create text field for a user-declared image URL

    imageURLTF = new TextField(15);

    // Select URL image.

    if (! bkgCBs[2].getState()) {
      // A default URL that names no predefined image is placed in the URL field, and the URL type
      // is selected.
      if (defaultImageURL != null) {
	imageURLStr = defaultImageURL;
	imageURLTF.setText(defaultImageURL);
	bkgCBs[3].setState(true);
      }
    }

    // Set up the area for choosing the way images are drawn.

    imageCBG = new CheckboxGroup();
    final Checkbox drawModeCBs[] = new Checkbox[4];
    drawModeCBs[0] = tileCB = new Checkbox("Tile", imageCBG, true);
    drawModeCBs[1] = stretchCB = new Checkbox("Stretch", imageCBG, false);
    drawModeCBs[2] = centerCB = new Checkbox("Center", imageCBG, false);
    drawModeCBs[3] = fillCB = new Checkbox("Fill", imageCBG, false);

    // The label is matched without regard to case against Tile, Stretch, Center and Fill. These
    // checkbox states may differ from the fields set in initFields until commit copies them.
    if (defaultImageLabel != null) {
      for (int i = 0; i < drawModeCBs.length; i++) {
	if (drawModeCBs[i].getLabel().equalsIgnoreCase(defaultImageLabel)) {
	  drawModeCBs[i].setState(true);
	  break;
	}
      }
    }


    //
    // Lay out background area
    //

    setLayout(new GridLayout(0, 1));



    add(Solitaire.dlgRow(bkgCBs[0], colorChoice));
    add(Solitaire.dlgRow(bkgCBs[1]));

    Panel rowPanel = Solitaire.dlgRow(redLabel, redTF);
    rowPanel.add(greenLabel);
    rowPanel.add(greenTF);
    rowPanel.add(blueLabel);
    rowPanel.add(blueTF);
    add(rowPanel);
    // The thumbnail row exists only when a predefined image list was given.
    if (imageChoice != null) {
      thumbnailButton = game.makeButton("Thumbnails", this, false);
      rowPanel = Solitaire.dlgRow(bkgCBs[2], imageChoice);
      rowPanel.add(thumbnailButton);
      add(rowPanel);
    }
    // Off-line the URL row is not shown, but imageURLTF still exists, because disableUnselected
    // and commit use it.
    if (! offLine) {
      URLDlgRow = Solitaire.dlgRow(bkgCBs[3], imageURLTF);
      add(URLDlgRow);
    }

    rowPanel = Solitaire.dlgRow(tileCB, stretchCB);
    rowPanel.add(centerCB);
    rowPanel.add(fillCB);
    add(rowPanel);

    if (offLine) {
      String canonicalBkgDir = null;
      try {
	canonicalBkgDir =
	  new File(new StringBuffer().append(appletDir).append("/images").toString()).getCanonicalPath();
      }
      catch (IOException exc) {
      }
      // The hint is shown only if the directory path resolves.
      if (canonicalBkgDir != null) {
	TextArea hintTA = new TextArea(new StringBuffer("To use your images as backgrounds, copy them to ")
				     .append(canonicalBkgDir).toString(), 
				     1, 40, TextArea.SCROLLBARS_NONE);
	hintTA.setEditable(false);
	add(hintTA);
      }
    }



    // Brings the enabled state in line with the initial selection.
    disableUnselected();
  }
}
