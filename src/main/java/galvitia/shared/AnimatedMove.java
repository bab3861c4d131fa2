package galvitia.shared;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.util.Stack;

/**
 * Class for maintaining moves in progress.  Used to keep
 * the state of an animated card move.
 */
public class AnimatedMove {

    static private int defaultSpeed = 250;
    static private int maxMoveTime;
    static private boolean enabled = true;

    /**
     * Speed in pixels per second
     */
    private int speed;

    private Rectangle location;
    private CardStack srcStack;
    private Rectangle source;    // Original bounds of the moved cards.
    private int nTurned;

    /* The image of the current move */
    private Image movedImage;

    private Rectangle cropRect;
    private Card movedTop;    // On bottom of the image.
    private boolean faceDown;

    /** Corner images per card size (for transparent drawing) **/
    private static Image []cardCorners = new Image[Card.N_SIZES];
    private static Image []backCorners  = new Image[Card.N_SIZES];

    public Image cropCardCorners(Image back, int circ, int width,
                                 int height, boolean frontOfCard,
                                 Color backColor)
    {
	int halfCirc = circ / 2;

        int numPixels = circ * circ;
        int []pixels = new int[numPixels];

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        int backColorRgb = backColor.getRGB();

        // Every pixel starts as the card color before the corners are processed.
        for (int i = 0; i < numPixels; i++) {
            pixels[i] = backColorRgb;
        }

	BackgroundChooser.setCornersTransparent(pixels, circ, circ, halfCirc,
						true);

        return toolkit.createImage(new MemoryImageSource(circ, circ, pixels, 0,
                                                         circ));
    }

    public Image makeCardCorners(int cardSize, Card card, boolean faceDown) {
        int width, height, circ;
        width = Card.width(cardSize);
        height = Card.height(cardSize);
        circ = Card.circ(cardSize);

	Image back = null;

        // The color follows this move's faceDown field: the back color or the card front color.
        return cropCardCorners(back, circ, width, height, false,
			       this.faceDown ? srcStack.getCardBackColor() :
			       Card.frontColor);
    }

    public static void redrawBackCorners() {
        // Forces back corners to be rebuilt with the current back color on the next move.
        backCorners = new Image[Card.N_SIZES];
    }

    private int destX, destY;
    private long startTime, finishTime;    // In milliseconds
    private long prevMoveTime;    // In milliseconds

    /**
     * Distance in pixels from the source to the destination.
     */
    private int distance;
    private int frame;

    private boolean srcRepainted;    // Source stack has been repainted.

    private Rectangle origBounds;    // Rectangle of the card in the original
                            // pile (before the beginning of the move)
    private Button button;   // Button associated with this move.

    private int frameNumber;

    private static final long MINIMUM_MOVETIME = 50L;

    private final static long
    computeFinishTime(long startTime, int distance, int speed)
    {
	// For example, a distance of 500 at 250 pixels per second finishes 2000 ms after the start.
	// Short moves still last at least 50 ms.
	return startTime +
	    Math.max(MINIMUM_MOVETIME, (long)(distance * 1000.0F / speed));
    }

    /**
     * Set the destination of this move
     */
    public void setDest(int x, int y) {
        destX = x; destY = y;

        int dx, dy;
        dx = destX - source.x;
        dy = destY - source.y;

        // Truncated straight-line length. For example, dx 300 and dy 400 give 500.
        distance = (int)Math.sqrt(dx * dx + dy * dy);
    }

    AnimatedMove(Rectangle source, int destX, int destY,
                        CardStack from, CardStack to,
                        Rectangle cropRect, Button button,
                        Card top, boolean faceDown) {

        // These three fields share one Rectangle; move() puts a new Rectangle into location, so
        // source keeps the starting bounds.
        this.prevLocation = source;
        location = source;
        this.source = source;
        setDest(destX, destY);
	speed = defaultSpeed;

	srcStack = from;
	destStack = to;

        // Taken before the cards leave the source, for the widened clip on frame 2.
        origBounds = from.cardBounds();

	this.button = button;

        this.cropRect = cropRect;
        this.faceDown = faceDown;

	frame = 0;
	srcRepainted = false;

        frameNumber = 0;

        movedTop = top;
	// -1 means that no turned-up count has been set.
	nTurned = -1;

        int size = srcStack.getCardSize();

        // Corner images are built once per card size and then reused by every move.
        if (!faceDown && cardCorners[size] == null) {
            cardCorners[size] = makeCardCorners(size, srcStack.top(), false);
        }
        else if (faceDown && backCorners[size] == null) {
            backCorners[size] = makeCardCorners(size, srcStack.top(), true);
        }
    }

    public boolean draw(Graphics g) {
        if (movedImage == null) {
            return false;
        }

        int x = location.x;
        int y = location.y;

        int width = source.width;
        int height = source.height;

        int size = srcStack.getCardSize();
	int halfCirc = Card.circ(size) / 2;

        // A face-down block that is not one card in size is copied in one piece, without rounded
        // corners, because the corner images exist only for a single card.
        if (faceDown && (width != Card.width(size) || height != Card.height(size))) {
            g.drawImage(movedImage, x, y, x + width, y + height, 0, 0,
                        width, height, srcStack.getParent());
            return true;
        }

        // Draw the sides of the card, then its rounded corners from the
        // corner image.
        g.drawImage(movedImage, x + halfCirc, y,
                    x + width - halfCirc, y + height,
                    halfCirc, 0, width - halfCirc, height,
                    srcStack.getParent());
        g.drawImage(movedImage, x, y + halfCirc, x + halfCirc,
                    y + height - halfCirc, 0, halfCirc,
                    halfCirc, height - halfCirc, srcStack.getParent());
        g.drawImage(movedImage, x + width - halfCirc,
                    y + halfCirc, x + width, y + height - halfCirc,
                    width - halfCirc, halfCirc, width, height - halfCirc,
                    srcStack.getParent());

        // The corner images are cached per card size, so the size must be below Card.N_SIZES.
        Image corners = faceDown ? backCorners[size]
            : cardCorners[size];

        // Bit 2 picks the right column and bit 1 the bottom row. For example, corner 3 is
        // bottom-right and is read from (halfCirc, halfCirc) of the corner image.
        for (int corner = 0; corner < 4; corner++) {
            int srcX = 0;
            if ((corner & 2) != 0) {
                srcX = halfCirc;
            }

            int srcY = 0;
            if ((corner & 1) !=  0) {
                srcY = halfCirc;
            }

            int destX = (corner & 2) == 0 ? x : x + width - halfCirc;
            int destY = (corner & 1) == 0 ? y : y + height - halfCirc;

            g.drawImage(corners, destX, destY, destX + halfCirc,
                        destY + halfCirc, srcX, srcY, srcX + halfCirc,
                        srcY + halfCirc, srcStack.getParent());
        }

        return true;
    }

    /**
     * Set the speed of the move in pixels per second
     */
    void setSpeed(int speed) {
        this.speed = speed;
    }

    int getFrameNumber() {
        return frameNumber;
    }

    /* Get the current location of the moving cards */
    Rectangle getLocation() {
        return location;
    }

    /**
     * For spread destination piles: if more cards will be turned up
     * once the move is done, shift the move destination accordingly.
     *
     * @param nTurned The number of turned up cards on completion of
     * animation.
     */
    void setNTurned(int nTurned) {
        this.nTurned = nTurned;

        // The destination shifts only when the turned-up count grows.
        if (destStack instanceof SpreadStack && nTurned > destStack.getNTurned()) {
            Dimension shift = destStack.shiftBounds(-1, 1);

            setDest(destX + shift.width, destY + shift.height);
        }
    }


    synchronized Rectangle getClipRect() {
        // Counts calls to this method, separately from frame, which counts calls to move().
        frameNumber++;

        if (frameNumber == 2) {
            /**
             * On the second frame, widen the clip to cover the source
             * stack and the original bounds to clear stray card rectangles.
             */
            Rectangle clipRect = srcStack.cardBounds();

            clipRect = location.union(origBounds).union(clipRect);
            return new Rectangle(clipRect.x, clipRect.y,
                                 clipRect.width + 10, clipRect.height + 10);
        }

        return location;
    }

    synchronized Rectangle move() {
	/**
	 * Compute the location from the time elapsed since the start;
	 * once the move time has expired, snap to the destination.
	 */
	long curTime = System.currentTimeMillis();
	long delta = curTime - startTime;

	prevMoveTime = curTime;

	int xDest, yDest;
	// Fraction of the trip done so far. For example, at speed 250, 1000 ms elapsed and distance
	// 500, it is 250 * 1000 / 500000 = 0.5, which puts the cards halfway.
	float elapsedFract =
	    (float) (speed * delta) / (1000 * distance);

	// Snap exactly onto the destination: the truncated interpolation may never equal it, and
	// done() tests for exact equality.
	if (elapsedFract >= 1.0) {
	    /* Correct location for last (expired) frame */
	    xDest = destX;
	    yDest = destY;
	}
	else {
	    xDest = (int) (source.x + (destX - source.x) *
			   elapsedFract);
	    yDest = (int) (source.y + (destY - source.y) *
			   elapsedFract);
	}

	location = new Rectangle(xDest, yDest,
				 source.width, source.height);
        frame++;

        return location;
    }

    Image getImage() {
        return movedImage;
    }

    /** Previous components of location **/
    private Rectangle prevLocation;

    synchronized CardStack getDest() {
        return destStack;
    }

    synchronized Button getButton() {
        return button;
    }

    /** The stack this move puts cards onto */
    private CardStack destStack;

    public boolean done() {
        boolean isDone = false;

        // Only exact equality counts, which move() guarantees once the elapsed fraction reaches 1.
        if (location.x == destX && location.y == destY) {
            isDone = true;
        }

        return isDone;
    }

    synchronized long getPrevMoveTime() {
        return prevMoveTime;
    }

    synchronized void adjustSpeed(Stack stack) {
        AnimatedMove move;

        for (int i = 0; i < stack.size(); i++) {
            move = (AnimatedMove) stack.elementAt(i);

            if (destStack == move.destStack && finishTime < move.finishTime) {
                // Slow this move so it ends 100 ms after a later move to the same stack. For
                // example, distance 500 and a remaining window of 1000 ms give speed 500.
                speed = (distance * 1000) /
                    (int) ((move.finishTime + 100) - startTime);

		// Recomputed so later iterations compare against the new finish time.
		finishTime = computeFinishTime(startTime, distance, speed);
            }
        }
    }

    public Image makeImage() {
        Image img, cropImg;

        cropImg = null;
        img =  srcStack.getImageBuf();

        if (img == null) {
            return cropImg;
        }

        int size = srcStack.getCardSize();

        int x = cropRect.x;
        int y = cropRect.y;
        int width = cropRect.width;
        int height = cropRect.height;

        // Null is returned when the buffer, image or graphics is unavailable, and start() then
        // fails.
        if ((cropImg = Solitaire.createImage(srcStack.getParent(), width, height)) == null) {
            return cropImg;
        }

        Graphics g = Solitaire.getGraphics(cropImg);
        if (g == null) {
            return null;
        }

        g.drawImage(img, 0, 0, width, height, x, y, x + width, y + height,
                    srcStack.getParent());

        if (movedTop != null) {
            g.setFont(Card.getFont(size));

            // The top card is redrawn at the bottom-right so it covers the rest. For example, an
            // 80-wide crop with 70-wide cards draws it at x = 10.
            movedTop.draw(g,  /* x = */ width - Card.width(size),
                          /* y = */ height - Card.height(size),
                          size, srcStack.getSingleSymbol());
        }
        g.dispose();

        return cropImg;
    }

    synchronized void finish() {
        // -1 means setNTurned() was never called. The stack is updated only when the count differs
        // from its original value.
        if (nTurned != -1 && destStack.getOrigNTurned() != nTurned) {
            destStack.setNTurned(nTurned);
            destStack.setRedraw(true);
            destStack.update(null);
        }

	destStack.setCardsArriving(false);
        movedImage.flush();
    }

    static void finishAll(Stack stack) {
        for (int i = 0; i < stack.size(); i++) {
            ((AnimatedMove) stack.elementAt(i)).finish();
            // Removing at i and stepping back keeps i at 0, so every move is finished in order and
            // the stack ends empty.
            stack.removeElementAt(i);
            i--;
        }
    }

    public synchronized boolean start() {
        boolean success = false;

	// When animation is off, no image is built, and false is returned unless an earlier image
	// exists.
	if (defaultSpeed != 0 && enabled) {
	    movedImage = makeImage();

	    // Reset the time origin and the finish time to exclude the image
	    // creation delay.
	    startTime = System.currentTimeMillis();

	    finishTime = computeFinishTime(startTime, distance, speed);

	    /**
	     * Limit the move time to the maximum move time, but keep
	     * it at least 75 milliseconds, and set the speed to match.
	     */
	    int newFinishTime =
		Math.max(Math.min(maxMoveTime,
				  (int) (finishTime - startTime)),
			 (int) MINIMUM_MOVETIME + 25);

	    speed = distance * 1000 / newFinishTime;
	    finishTime = computeFinishTime(startTime, distance, speed);
	}

        if (movedImage != null) {
            success = true;
        }

	return success;
    }

    /**
     * Sets the default speed in pixels per second.
     */
    static void setDefaultSpeed(int speed) {
        defaultSpeed = speed;

	// For example, at 250 pixels per second the cap is 1600 ms. A speed of 0 stores 1 and avoids
	// dividing by zero, and start() skips animation at that speed anyway.
	maxMoveTime = (speed == 0 ? 1 : 400000 / speed);
    }

    static public boolean getEnabled() {
        boolean enabledInCurrentJvm = false;

        // Animation needs both the flag and a nonzero default speed.
        if (enabled && defaultSpeed != 0) {
            enabledInCurrentJvm = true;
        }

        return enabledInCurrentJvm;
    }

    static public void setEnabled(boolean enabled) {
        AnimatedMove.enabled = enabled;
    }

    /**
     * Return true if a move with the given timings can start
     * in the current jvm environment, and enable or disable
     * animation accordingly.
     */
    static public boolean startEnabled(long moveTime) {
        boolean enabled = true;

        // Disable animation on 1.1 JVMs when moves take too long.
        if (System.getProperty("java.version").startsWith("1.1") &&
            moveTime > 750L) {
            enabled = false;
        }

        setEnabled(enabled);
        return enabled;
    }
}
