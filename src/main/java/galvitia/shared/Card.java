/*
 * Models a playing card as one int value, 4 × rank + suit, and paints it with AWT at size indexes
 * from NANO to GIANT. Static per-size tables hold the card dimensions. Fonts and metrics for a
 * size exist only after setSize, through initCardSize, has run for it; suit symbol images are also
 * built there or lazily by drawSymbol, and all of these live in shared static arrays. draw fills
 * the card with drawEmpty, then either print lays out the rank text and the pip rows, or
 * drawCardBack tiles the back image. drawTop and drawSide paint only the visible strip of an
 * overlapped card.
 */
package galvitia.shared;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public final class Card {

	/**
	 * Symbol-size index used for the center pips, indexed by card size; with topSymbolSizes it
	 * picks rows of symbolBitmaps, symbolWidths and the image caches, and every entry stays within
	 * the seven bitmap sizes.
	 */
	private static final int centerSymbolSizes[] = {
		0,0,0,1,2,3,4,5,6,6
	};
		
	/**
	 * Symbol-size index for the corner symbol next to the rank text, per card size; for example
	 * SMALL (4) maps to 2 and MICRO (2) maps to 1.
	 */
	private static final int topSymbolSizes[] = {
		0,1,1,2,2,3,4,5,6,6
	};
		
	/**
	 * Suit count: values run suit-fastest, so value / N_SUITS is the rank and value % N_SUITS is
	 * the suit.
	 */
	public static final int N_SUITS  = 4;

	public static final int N_SIZES = 10;

	public static final int N_RANKS = 13;

	/**
	 * Card pixel heights indexed by the size constants (NANO = 1 through GIANT = 8); widths,
	 * topHeights, sideWidths, downTopHeights and cornerCircs use the same index.
	 */
	private static final int heights[] = {
		0, 23, 37, 53, 65, 100, 125, 152, 200, 250, 300, 400
	};

	private static final int widths[] = {
		0, 11, 21, 29, 40, 60, 75, 90, 120, 150, 180, 240
	};

	/**
	 * Height of the corner text strip; it sets the corner font size in initCardSize and the text
	 * baseline in textY.
	 */
	private static final int topHeights[] = {
		0, 12, 12, 14, 14, 18, 24, 30, 36, 48, 60, 72
	};

	private static final int sideWidths[] = {
		0, 9, 9, 11, 14, 20, 25, 30, 40, 50, 60, 80
	};

	private static final int downTopHeights[] = {
		0, 3, 4, 5, 7, 10, 13, 16, 20, 26, 32, 40
	};

	/**
	 * Diameter of the rounded corners passed to the round-rect and arc calls; radius() halves it.
	 */
	private static int cornerCircs[] = {
		0, 4, 6, 8, 10, 16, 20, 24, 32, 40, 48, 64
	};

	/**
	 * Pixel size of each symbol-size index; drawSymbol and makeSymbolImg offset and allocate with
	 * these, while the row count comes from the bitmap itself.
	 */
	private static final int symbolHeights[] = {
		5, 7, 11, 15, 19,  25, 31, 38, 50, 62
	};

	private static final int symbolWidths[] = {
		5, 7, 11, 15, 19,  25, 31, 38, 50, 62
	};

	/**
	 * X offsets of the left, center and right pip columns for each card size, filled once in the
	 * static block.
	 */
	private static final int[][] colXs = new int[N_SIZES][3];	

	///////////////

	private static final Image symbolImgs[][] =
		new Image[N_SIZES][2*N_SUITS];
	
	/**
	 * Images for selected cards, built from noAAColors; like symbolImgs, slot 2*suit holds the
	 * upright symbol and 2*suit+1 the upside-down one.
	 */
	private static final Image selSymbolImgs[][] =
		new Image[N_SIZES][2*N_SUITS];

	/**
	 * Per-suit caches for drawSymbol's transparent and inverted modes, indexed by suit only and
	 * built on first use.
	 */
	private static final Image transparentSymbolImgs[][] =
		new Image[N_SIZES][N_SUITS];

	private static final Image invertedSymbolImgs[][] =
		new Image[N_SIZES][N_SUITS];
	
	// Heights of text characters, for each card size.
	private static final int textHeights[] = new int[N_SIZES];

	////
	//// Rank names
	////

	public static final int ACE  = 0;
	public static final int TWO  = 1;
	public static final int THREE = 2;
	public static final int FOUR = 3;
	public static final int FIVE = 4;
	public static final int SIX = 5;
	public static final int SEVEN = 6;
	public static final int EIGHT = 7;
	public static final int NINE = 8;
	public static final int TEN = 9;
	public static final int JACK = 10;
	public static final int QUEEN = 11;
	public static final int KING = 12;

	/**
	 * Card values of 52 and above are drawn as text only, with value - 52 as the index into
	 * numChars; see print.
	 */
	public static final int INVALID_RANK = 0x4000;

	////
	//// Suit names
	////

	public static final int SPADE = 0;
	public static final int CLUB = 1;
	public static final int HEART = 2;
	public static final int DIAMOND = 3;
	/**
	 * Passed to mean no suit symbol: drawSymbol returns at once and getTopCharsWidth leaves out
	 * the symbol width.
	 */
	public static final int NO_SUIT = -1;
	
	////
	//// Card sizes
	////

	public static final int NANO = 1;
	public static final int MICRO = 2;
	public static final int MINI = 3;
	public static final int SMALL = 4;
	public static final int MEDIUM = 5;
	public static final int LARGE = 6;
	public static final int HUGE = 7;
	public static final int GIANT = 8;

	////
	//// Colors
	////

	public static final Color blackColor = Color.black;
	/**
	 * Compared by reference in drawSymbol and drawTopChars, so callers must pass this instance for
	 * the cached symbol images to be used.
	 */
	public static final Color redColor = new Color(192, 0, 0);
	public static final Color darkRedColor = new Color(144, 0, 0);
	
	public static final int redRGB = 0xc00000;

	public static final Color frontColor = new Color(245, 245, 230);
	/**
	 * Replaces frontColor on NANO cards of odd suits (clubs and diamonds); see convertColor.
	 */
	public static final Color offWhiteColor = new Color(232, 232, 172);

	public static final Color rightEdgeColor = new Color(160,160,160);

	public static final Color topEdgeColor = new Color(108, 108, 108);
	/**
	 * print, drawTop and drawSide treat a card as selected when the color passed is this exact
	 * instance.
	 */
	public static final Color selectColor = Color.gray;

	public static final Color selectedRedColor = new Color(128, 0, 0);
	public static final int selectedRedRGB = 0x800000;
	
	private static final Color backCol = new Color(0,128, 192);

	/**
	 * Three ARGB shades per color row, black row first and red second, indexed by a bitmap pixel
	 * value minus one; the last shade is the full color.
	 */
	private static final int antiAliasedColors[][] = {
		{ 0xffc0c0c0, 0xff808080, 0xff000000 }, { // black
			0xffd8c0c0, 0xffc08080, 0xffc00000 } };  // red

	/**
	 * Shades used for the selected-symbol images.
	 */
	private static final int noAAColors[][] = {
		{ 0xff646464, 0xff505050, 0xff000000 }, { // black
			0xff7c8080, 0xff788080, 0xff800000 } };  // red
	
	/**
	 * Shades for the lazily built transparent and inverted symbol images.
	 */
	private static final int transparentColors[][] = {
		{ 0x80000000, 0xc0000000, 0xff000000 }, { // black
			0x80c00000, 0xc0c00000, 0xffc00000 } };  // red

	

	/**
	 * Corner-text font and metrics per card size; bigFonts below are the large serif letters for
	 * face cards and exist only from MICRO up.
	 */
	private static final Font fonts[] = new Font[N_SIZES];
	private static final FontMetrics FMs[] = new FontMetrics[N_SIZES];
	//
	private static final Font bigFonts[] = new Font[N_SIZES];
	private static final FontMetrics bigFMs[] = new FontMetrics[N_SIZES];
	
	/**
	 * NANO cards pick, per rank, the largest of these progressively smaller fonts whose text fits
	 * the card width; nanoFontSizes holds that index.
	 */
	private static final int N_NANO_FONTS = 10;
	private static Font nanoFonts[] = new Font[N_NANO_FONTS];
	private static Font nanoItalicFonts[] = new Font[N_NANO_FONTS];
	private static Font microTenFont;
	private static FontMetrics microTenFM;
	private static FontMetrics nanoFMs[] = new FontMetrics[N_NANO_FONTS];
	/**
	 * Per-rank index into nanoFonts and nanoFMs, set when NANO is first initialized; it stays 0
	 * until then.
	 */
	private static int nanoFontSizes[] = new int[N_RANKS];


	// Symbol layout per rank: each hex digit is one row, 1 = one centered
	// symbol, 2 = two symbols at the outer columns.
	private static final int[] cardRows= {
		0x1000, 0x100010, 0x101010, 0x200020, 0x201020, 0x202020,
		0x202120, 0x212120, 0x2021202, 0x2120212, 0, 0, 0 };


	// Two bits per pixel, one long per row, indexed by [symbol size][suit].
	private static final long[][][] symbolBitmaps = {
	{
		{48L, 184L, 766L, 1023L, 116L},		/* spade */
		{184L, 252L, 32L, 1023L, 991L},			/* club */
		{393L, 991L, 766L, 184L, 48L},		/* heart */
		{48L, 184L, 1023L, 184L, 48L}			/* diamond */
	},
	{
		{64L, 464L, 2036L, 8189L, 12286L, 7917L, 192L},		/* spade */
		{736L, 2036L, 736L, 1156L, 15775L, 16111L, 1156L},			/* club */
		{7725L, 16319L, 16383L, 12286L, 4092L, 1008L, 192L},		/* heart */
		{192L, 1008L, 3064L, 8189L, 3064L, 1008L, 192L}			/* diamond */
	},
	{
		{2048L, 7424L, 32576L, 196576L, 786424L, 1048572L, 2097149L, 782072L, 85072L, 16128L},		/* spade */
		{11776L, 49024L, 65472L, 49024L, 11776L, 756920L, 3137022L, 4194303L, 3141374L, 756920L, 11776L},			/* club */
		{1036796L, 3143678L, 4194303L, 4194303L, 3145726L, 2097149L, 524276L, 196576L, 65472L, 16128L, 3072L},		/* heart */
		{3072L, 16128L, 49024L, 131024L, 524276L, 1048572L, 524276L, 131024L, 49024L, 16128L, 3072L}			/* diamond */
	},
	{
		{32768L, 49152L, 188416L, 521216L, 2096384L, 8388416L, 33554384L, 134217716L, 201326584L, 268365820L,
		 201187320L, 49596384L, 5431616L, 521216L},		/* spade */
		{451584L, 2096384L, 3145216L, 4194048L, 3145216L, 2096384L, 188416L, 133482484L, 536731645L,
		 1073741823L, 1073741823L, 536731645L, 133482484L, 49152L, 188416L},			/* club */
		{48235232L, 469310457L, 805273598L, 1073725439L, 1073741823L, 805306366L, 536870909L, 268435452L,
		 67108848L, 12582784L, 4194048L, 784384L, 188416L, 16384L},		/* heart */
		{49152L, 258048L, 784384L, 1047552L, 4194048L, 12582784L, 67108848L, 201326584L, 67108848L, 12582784L,
		 4194048L, 1047552L, 784384L, 258048L, 49152L}		/* diamond */
	},
	{
		{262144L, 786432L, 3014656L, 8339456L, 16760832L, 67104768L, 268434432L, 1073741568L, 4294967232L,
		 12884901856L, 34359738356L, 51539607544L, 68719476732L, 51537379320L, 30061428708L, 7483436944L,
		 786432L, 1900544L, 12550144L},		/* spade */
		{7225344L, 33542144L, 134214656L, 201324544L, 268434432L, 201324544L, 134214656L, 50323456L,
		 7054771856L, 34329210868L, 137431400445L, 206158430206L, 274877906943L, 206158430206L, 137431400445L,
		 51506851832L, 7048332944L, 4128768L},			/* club */
		{2097160000L, 12880773088L, 34357837812L, 51539083256L, 68719214588L, 68719476732L, 68719476732L,
		 51539607544L, 30064771044L, 8589934544L, 7516192656L, 2147483456L, 536870144L, 201324544L, 67104768L,
		 16760832L, 4128768L, 786432L},		/* heart */
		{786432L, 4128768L, 16760832L, 67104768L, 134214656L, 268434432L, 1073741568L, 3221225344L, 4294967232L,
		 17179869168L, 4294967232L, 3221225344L, 1073741568L, 268434432L, 134214656L, 67104768L, 16760832L,
		 4128768L, 786432L}		/* diamond */
	},
	{
		{50331648L, 121634816L, 533725184L, 1072693248L, 2146697216L, 8589737984L, 17179803648L, 51539574784L,
		 274877902848L, 824633718784L, 3298534882816L, 8796093022016L, 17592186044352L, 52776558133216L,
		 70368744177648L, 140737488355316L, 211106232532984L, 140737488355316L, 140737345748980L,
		 52776074739680L, 17591163682752L, 3289995476480L, 68841115648L, 192937984L, 533725184L},		/* spade */
		{803209216L, 4294705152L, 17179803648L, 34359689216L, 51539574784L, 137438941184L, 51539574784L,
		 51539574784L, 12884770816L, 4294705152L, 7576784760384L, 52773459066848L, 211105479655416L,
		 844424716222462L, 844424930131966L, 1125899906842623L, 844424930131966L, 844424699445246L,
		 211105479655416L, 52773387763680L, 7576443973184L, 192937984L, 533725184L},			/* club */
		{2130303794432L, 17583596306368L, 52775485439968L, 281474712469500L, 562949831786493L, 844424879800318L,
		 1125899890065407L, 1125899906842623L, 1125899906842623L, 844424930131966L, 562949953421309L,
		 211106232532984L, 52776558133216L, 17592186044352L, 4398046510848L, 824633718784L, 274877902848L,
		 68719460352L, 12884770816L, 4294705152L, 1072693248L, 264241152L, 50331648L},		/* heart */
		{50331648L, 264241152L, 1072693248L, 3220701184L, 4294705152L, 17179803648L, 51539574784L, 68719460352L,
		 274877902848L, 824633718784L, 1099511626752L, 4398046510848L, 17592186044352L, 4398046510848L,
		 1099511626752L, 824633718784L, 274877902848L, 68719460352L, 51539574784L, 17179803648L, 4294705152L,
		 3220701184L, 1072693248L, 264241152L, 50331648L}		/* diamond */
	},
	{
		{3221225472L, 3221225472L, 7784628224L, 34158411776L, 51405389824L, 274861129728L, 549743230976L,
		 3298532786176L, 8796092235776L, 52776558002176L, 140737488306176L, 844424930123776L, 4503599627369472L,
		 13510798882110976L, 36028797018963776L, 144115188075855824L, 216172782113783776L, 576460752303423476L,
		 576460752303423476L, 864691128455135224L, 1152921487359868924L, 1152921448302510076L,
		 1152921375002853372L, 864690856815230968L, 576459656017215476L, 216163989242773472L, 35993620431699776L,
		 1407409041970176L, 206124875776L, 824625332224L},		/* spade */
		{34158411776L, 549743230976L, 2199020109824L, 8796092235776L, 17592185782272L, 35184371892224L,
		 70368744112128L, 35184371892224L, 17592185782272L, 8796092235776L, 2199020109824L, 549743230976L,
		 7868139367299328L, 54042658133245824L, 216172583773536224L, 864691080270970872L, 1152921500043444220L,
		 1152921504606846972L, 3458764513820540926L, 1152921504606846972L, 1152921500043444220L,
		 864691080270970872L, 216172579210133472L, 54042649006440320L, 7868108430113024L, 3221225472L,
		 16911433728L, 51405389824L, 206124875776L},			/* club */
		{1829587348661248L, 36015602879954752L, 144113263937847248L, 504402677258518500L, 576460700898033652L,
		 2305842975055282173L, 3458764501472509950L, 4611686010642759679L, 4611686016279904255L,
		 4611686017353646079L, 3458764513820540926L, 2305843009213693949L, 2017612633061982201L,
		 864691128455135224L, 216172782113783776L, 54043195528445824L, 13510798882110976L, 3377699720525824L,
		 1125899906838528L, 281474976694272L, 70368744112128L, 17592185782272L, 4398045462528L, 1099507433472L,
		 274861129728L, 68652367872L, 16911433728L, 3221225472L},		/* heart */
		{3221225472L, 16911433728L, 68652367872L, 274861129728L, 549743230976L, 824625332224L, 2199020109824L,
		 8796092235776L, 17592185782272L, 35184371892224L, 52776558002176L, 211106232500224L, 562949953409024L,
		 844424930123776L, 3377699720525824L, 9007199254740224L, 3377699720525824L, 844424930123776L,
		 562949953409024L, 211106232500224L, 52776558002176L, 35184371892224L, 17592185782272L, 8796092235776L,
		 2199020109824L, 824625332224L, 549743230976L, 274861129728L, 68652367872L, 16911433728L, 3221225472L}		/* diamond */
	}
	};

	/**
	 * Indexed by rank, so "A" is ACE (0) and "10" is TEN (9); the entries past KING give the text
	 * shown for values beyond the deck.
	 */
	private static final String numChars[] = {
		"A","2","3","4","5","6","7","8","9","10",
		"J","Q","K", "*", "*","*" };

	static {
		// The widths and symbol-size tables are declared above this block, so their initializers
		// have already run when it reads them.
		for (int i = 0; i < symbolImgs.length; i++) {
			symbolImgs[i] = new Image[2*N_SUITS];
			selSymbolImgs[i] = new Image[2*N_SUITS];
		}
		// X offsets of the left, center and right symbol columns.
		for (int size = 0; size < N_SIZES; size++) {
			// Example for MEDIUM: width 60 and center symbol width 15 give 15, 30 and 45, which
			// the adjustment below pulls in to 16 and 44.
			colXs[size] = new int[3];
			colXs[size][0] = width(size) / 2 - centerSymbolWidth(size);
			colXs[size][1] = width(size) / 2;
			colXs[size][2] = width(size) / 2 + centerSymbolWidth(size);
			if (size >= MEDIUM) {
				colXs[size][0]++;
				colXs[size][2]--;
			}
			else if (size == MICRO) {
				colXs[size][0]--;
				colXs[size][2]++;
			}
		}
	}

	/**
	 * Encoded as 4 × rank + suit; a value of 52 or above stands for a text-only card.
	 */
	private int value;
	
	/**
	 * Face-down appearance; only backImage and its two layout flags are read when drawing.
	 */
	private Color backColor;
	private Image backImage;
	private boolean centerBackImage;
	private int backBorderWidth;



	/**
	 * Builds missing fonts and symbol images for both the center and the corner symbol size of
	 * this card size. A size is redone if either its fonts or its first symbol image is missing,
	 * for example after flushAllImages.
	 */
	public static final synchronized void setSize(int size, Panel locPanel) {
		if (symbolImgs[centerSymbolSizes[size]][0] == null ||
		    fonts[size] == null) {
			initCardSize(size, centerSymbolSizes[size], locPanel);
		}
		if (symbolImgs[topSymbolSizes[size]][0] == null ||
		    fonts[size] == null) {
			initCardSize(size, topSymbolSizes[size], locPanel);
		}
	}

	/**
	 * The accessors below return raw table entries, with no range check on the size index.
	 */
	public static final int height(int size) {
		return heights[size];
	}
	public static final int width(int size) {
		return widths[size];
	}
	public static final int topHeight(int size) {
		return topHeights[size];
	}
	public static final int sideWidth(int size) {
		return sideWidths[size];
	}
	public static final int downTopHeight(int size) {
		return downTopHeights[size];
	}
	public static final int circ(int size) {
		return cornerCircs[size];
	}
	private static final int radius(int size) {
		return circ(size) / 2;
	}
	public static final int topSymbolSize(int size) {
		return topSymbolSizes[size];
	}
	public static final int topSymbolHeight(int size) {
		return symbolHeights[topSymbolSizes[size]];
	}
	private static final int centerSymbolHeight(int size) {
		return symbolHeights[centerSymbolSizes[size]];
	}
	public static final int topSymbolWidth(int size) {
		return symbolWidths[topSymbolSizes[size]];
	}
	private static final int centerSymbolWidth(int size) {
		return symbolWidths[centerSymbolSizes[size]];
	}

	// This doesn't free the font images
	public static final synchronized void flushAllImages() {
		for (int i = 0; i < N_SIZES; i++) {
			if (symbolImgs[i] != null) {
				for (int j = 0; j < 2*N_SUITS; j++) {
					if (symbolImgs[i][j] != null) {
						symbolImgs[i][j].flush();
						symbolImgs[i][j] = null;
					}
				}
			}
			if (selSymbolImgs[i] != null) {
				for (int j = 0; j < 2*N_SUITS; j++) {
					if (selSymbolImgs[i][j] != null) {
						selSymbolImgs[i][j].flush();
						selSymbolImgs[i][j] = null;
					}
				}
			}
		}
	}
	
	/**
	 * Example: value 41 gives rank 10 (JACK) and suit 1 (CLUB).
	 */
	public final int rank() { return value / N_SUITS; }
	public static final int rank(int value) { return value / N_SUITS; }
	public final int suit() { return value % N_SUITS; }
	public static final int suit(int value) { return value % N_SUITS; }
	public final int value() { return value; }
	public static final int valueOf(int rank, int suit) {
		return N_SUITS * rank + suit;
	}

	/**
	 * Bit 1 of the value is bit 1 of the suit, so SPADE and CLUB are black and HEART and DIAMOND
	 * are red.
	 */
	public final boolean isBlack() {
		return (value & 2) == 0;
	}

	public final void setBack(Color backColor,
				  Image backImage,
				  int backBorderWidth,
			   	  boolean centerBackImage) {
		this.backColor = backColor;
		this.backImage = backImage;
		this.centerBackImage = centerBackImage;
		this.backBorderWidth = backBorderWidth;
	}
	public final static Font getFont(int size) {
		return fonts[size];
	}
	public final static FontMetrics getFontMetrics(int size) {
		return FMs[size];
	}
	public final boolean equals(Object o) {
		return (o instanceof Card) &&
			((Card)o).value == value;
	}
	public final int hashCode() {
		return value();
	}

	/**
	 * Equal when bit 1 of the two values matches, so both are black suits or both are red suits.
	 */
	public final boolean sameColor(Card other) {
		return ((value ^ other.value) & 2) == 0;
	}

	public static final boolean sameColor(int c1, int c2) {
		return ((c1 ^ c2) & 2) == 0;
	}

	/**
	 * Applies only when color is the frontColor instance itself; any other color is returned
	 * unchanged.
	 */
	public final Color convertColor(Color color, int size) {
		if (size == Card.NANO &&
		    (suit() & 1) == 1 &&
		    color == Card.frontColor) {
			return Card.offWhiteColor;
		}
		else {
			return color;
		}
	}
	

	public final void draw(Graphics g, int toX, int toY, int size,
			       boolean textRequired) {
		draw(g, toX, toY, frontColor, size, false, textRequired);
	}
	
	public final void draw(Graphics g, int toX, int toY, Color backColor,
			       int size, boolean faceDown, boolean textRequired) {
		draw(g, toX, toY, backColor, size, faceDown,
		     textRequired, null);
	}

	/**
	 * Only drawEmpty receives size masked to its low 8 bits. Face-up cards use black or red
	 * symbols and count as selected when the color is selectColor. Face-down cards with no back
	 * image keep just the filled outline.
	 */
	public final void draw(Graphics g, int toX, int toY, Color color,
			       int size, boolean faceDown, boolean textRequired,
			       Color edgeColor) {
		color = convertColor(color, size);
		
		drawEmpty(g, toX, toY, color, size & 0xff, edgeColor);

		if (!faceDown) {
			Color symColor = isBlack() ? Color.black : redColor;
			boolean isSelected = (color == selectColor);
			print(g, toX, toY, symColor, size, isSelected,
			      textRequired);
		} 
		else { //faceDown
			if (backImage != null) {
				drawCardBack(g, toX, toY, size,
					Card.width(size), Card.height(size));
			}
		}
	}

	/**
	 * Clips the back image to the card inside backBorderWidth and to drawWidth by drawHeight. When
	 * centering, a smaller image moves the target inward and a larger one moves the source origin.
	 * Example: with a 56-pixel inner width, an 80-pixel image starts 12 pixels into the source and
	 * is copied 56 wide.
	 */
	public final void drawCardBack(Graphics g, int x, int y, int size,
				       int drawWidth, int drawHeight) {
		Dimension backdim = Solitaire.getImageSize(backImage);

		x += backBorderWidth;
		y += backBorderWidth;

		int subWidth = width(size) - 2 * backBorderWidth;
		int subHeight = height(size) - 2 * backBorderWidth;

		int smallWidth;
		int smallHeight;
		
		int subX = 0;
		int subY = 0;
		
		smallWidth = Math.min(subWidth, backdim.width);
		smallHeight = Math.min(subHeight, backdim.height);

		if (centerBackImage) {
			int xSubWidth = (subWidth - backdim.width) / 2;
			int ySubHeight = (subHeight - backdim.height) / 2;
			if (subWidth > backdim.width) {
				x += xSubWidth;
			}
			else {
				subX -= xSubWidth;
			}
			if (subHeight > backdim.height) {
				y += ySubHeight;
			}
			else {
				subY -= ySubHeight;
			}
		}

		smallWidth = Math.min(smallWidth, drawWidth);
		smallHeight = Math.min(smallHeight, drawHeight);
		int x2 = x + smallWidth;
		int y2 = y + smallHeight;
		int subX2 = subX + smallWidth;
		int subY2 = subY + smallHeight;

		g.drawImage(backImage, x, y, x2, y2, subX, subY,
			    subX2, subY2, null);
	}

	
	/**
	 * Face cards drawn above NANO without text get the corner text plus one big centered letter.
	 * Otherwise the corner text is written and pips are laid out from cardRows. A value of 52 or
	 * above prints text only.
	 */
	public final void print(Graphics g, int toX, int toY, Color color,
				int size, boolean isSelected, boolean textRequired) {
		int rank = rank();
		int suit = suit();

		boolean anySymbols = true;
		if (value >= 52) {
			rank = value - 52;
			suit = NO_SUIT;
			anySymbols = false;
		}		
		
		Solitaire.turnOnAA(g);
		g.setColor(((isSelected) && (color == redColor)) ?
			    selectedRedColor : color);
		    
		// Jacks, queens and kings get the corner text plus one large letter centered on the card.
		// NANO has no big font, so it always takes the pip branch.
		if (rank >= JACK && !textRequired && size > NANO)  {
			drawTopChars(g, toX, toY, topHeight(size), size,
						 suit, isSelected);
			g.setFont(bigFonts[size]);
			String str = numChars[rank];
			int x = toX + (width(size)-bigFMs[size].stringWidth(str))/2;
			int ascent = bigFMs[size].getAscent();
			g.drawString(str, x, toY+ascent+(height(size)-ascent)/2);
			g.setFont(getFont(size));
		}
		else {
			writeText(g, toX, textY(toY, size), width(size),
				  topHeight(size), size);
				  
			// Y of the first pip row relative to the card top; for MEDIUM, 18 + 15/2 - 1 = 24.
			int cardY = topHeight(size) + topSymbolHeight(size)/2 - 1;

			boolean bottomHalf = false;
			if (textRequired || (size == NANO)) {
				// Forces the ACE layout, which is one large centered symbol.
				rank = 0;
			}

			int rowHeight;
			rowHeight = height(size);
			// Nine row slots for ranks up to EIGHT and ten for NINE and TEN; a MEDIUM card (height
			// 100) gets 11 or 10 pixels per row.
			rowHeight /= (9 + ((rank <= EIGHT) ? 0 : 1));
			
			if (rank <= EIGHT) {
				if (size == Card.MICRO) {
					cardY -= (rowHeight - 1);
				}
			}
			else if (size == Card.MINI) {
				cardY -= 1;
			}
			
			int rowIndex = 0;
			// Each step takes the lowest digit as the row's code, shifts one hex digit off and
			// moves down one row; the loop ends once no digits remain.
			for (int row = cardRows[rank]; row != 0 && anySymbols;
			   row = row / 16, cardY += rowHeight, rowIndex++) {

			   	int symSize = centerSymbolSizes[size];
			   	// Symbols from the fifth row on are drawn upside down.
			   	if (rowIndex == 4) {
			   		bottomHalf = true;
			   	}
			   	if ((row & 3) == 1) {
			   		int x = toX + colXs[size][1];
			   		int y = toY + cardY;
			   		if (rank == ACE || textRequired) {
			   		  // The single symbol is enlarged two steps, plus one more for spades above
			   		  // MICRO, then capped at the largest bitmap; a MEDIUM ace of spades goes from
			   		  // 3 to 6.
			   		  symSize +=2;
			   		  if (suit == SPADE && size > MICRO) symSize++;
				   	  symSize = Math.min(symSize, symbolBitmaps.length - 1);
				   	  if (size == NANO) {
				   	  	// NANO places a small symbol just below the corner text instead of at the
				   	  	// card center.
				   	  	symSize = 1;
				   	  	y = toY + topHeights[NANO] + 2 +
				   	  		(topSymbolHeight(size) / 2);
				   	  }	 		
			   		}
			   		drawSymbol(symSize, suit, g, x, y, bottomHalf,
		   			   isSelected, false, false);
		 		} 
		 		else if ((row & 3) == 2)
					{
						drawSymbol(symSize, suit, g, toX + colXs[size][0],
						   toY + cardY, bottomHalf, isSelected, false, false);
						drawSymbol(symSize, suit, g,
							toX + colXs[size][2], toY + cardY, bottomHalf, isSelected, false, false);
					}
			}
		}
	}

	public final void print(Graphics g, int toX, int toY, Color color, int size, boolean textRequired) {
		print(g, toX, toY, color, size, false, textRequired);
	}

	// Measures the height of the rank text for the given font.
	//  Only the King entry is filled in.
	public final static int[]
	findTextHeights(Font font, FontMetrics fm, Panel component) {

		// Text is drawn white on black at baseline h, and only the top h/2 rows are grabbed. The
		// first pixel with a full blue channel gives the top row of the glyph, and the height is h
		// minus that row. Example: h = 12 and a first hit at index 30 give row 2 and height 10.
		int h = fm.getAscent();
		int result[] = new int[N_RANKS];
		int used[] = new int[h * (h / 2)];
		Image image = Solitaire.createImage(component, h, h);
		Graphics g = Solitaire.getGraphics( image);
		g.setFont(font);
		for (int rank = KING; rank < N_RANKS; rank++) {
			g.setColor(Color.black);
			g.fillRect(0, 0, h, h);
			g.setColor(Color.white);
			g.drawString(numChars[rank], 0, h);
			PixelGrabber grabber = new PixelGrabber(image, 0, 0, h, h / 2,
								used, 0, h);
			try {
				grabber.grabPixels();
			}
			catch (InterruptedException  e) {
			}
			int top = 0;
			// With no white pixel found, top reaches used.length, which counts as row h/2.
			while (top < used.length && (used[top] & 255) != 255) {
				top++;
			}
			result[rank] = h - (top / h);
		}
		return result;
	}
	
	private final static int NUM_MAKETRIES = 10;
	
	/**
	 * Makes up to NUM_MAKETRIES attempts with a 400 ms pause after each null result, and logs a
	 * debug message if none succeeds.
	 */
	static final Font makeFont(String name, int style, int size) {
		Font result = null;
		int attempts = 0;
		do {
			result = new Font(name, style, size);
			attempts++;
			if (result == null) {
				try {
					Thread.sleep(400);
				}
				catch (InterruptedException e) {
				}
			}
			else {
				break;
			}
		} while (attempts < NUM_MAKETRIES);
		
		if (result == null) {	
			Solitaire.appendDebugMessage("Unable to make font");
		}

		return result;
	}
	
	/**
	 * Same retry pattern as makeFont, applied to the graphics context's metrics.
	 */
	static final FontMetrics getFontMetrics(Graphics g, Font font) {
		FontMetrics result = null;
		int attempts = 0;
		do {
			result = g.getFontMetrics(font);
			attempts++;
			if (result == null) {
				try {
					Thread.sleep(400);
				}
				catch (InterruptedException e) {
				}
			}
			else {
				break;
			}
		} while (attempts < NUM_MAKETRIES);
		
		if (result == null) {	
			Solitaire.appendDebugMessage("Unable to get font metrics");
		}

		return result;
	}
	
	/**
	 * Fonts for a size are built only once, guarded by fonts[size]. The four suit images for
	 * suitSize are requested on every call, and makeSuitImgs skips the ones already made.
	 */
	static final synchronized void initCardSize(int size, int suitSize,
					       Panel locPanel) {
		if (fonts[size] == null) {
			Graphics g = Solitaire.getGraphics(locPanel);
			// Corner font: the strip height minus 2 points, or the full strip height at MICRO.
			fonts[size] = makeFont("SansSerif", Font.BOLD,
					      topHeights[size] -
					      ((size == Card.MICRO) ? 0 : 2));

			FMs[size] = getFontMetrics(g, fonts[size]); 

			textHeights[size] = findTextHeights(fonts[size], FMs[size],
					    locPanel)[Card.KING];

			if (size >= Card.MICRO) {
				// Big face-card letter, two points less than the card width.
				bigFonts[size] = makeFont("Serif", Font.BOLD, widths[size]-2);
				bigFMs[size] = getFontMetrics(g, bigFonts[size]);
			}

			if (size == Card.MICRO) {
				microTenFont = makeFont("SansSerif",
				      Font.BOLD, topHeights[size] - 2);
				microTenFM = getFontMetrics(g,microTenFont);
			}			
			else if (size == Card.NANO) {
				// Make some progressively smaller Nano fonts.
				for (int i = 0; i < nanoFonts.length; i++) {
					nanoFonts[i] = makeFont("SansSerif",
							Font.BOLD, topHeights[size] - 2*i);
					nanoFMs[i] = getFontMetrics(g,nanoFonts[i]);
				}

				// Set the Nano font index for each rank.
				for (int rank = Card.ACE; rank < Card.N_RANKS; rank++) {
					int w = widths[NANO];
					int extra = 0;
					if (rank == Card.TEN) {
						// Allow more space for "10".
						extra = 1;
					}
					// NANO is 11 pixels wide, so w is 9 for most ranks and 10 for "10".
					w -= (2 - extra);
					// The entry stays 0 when font 0 fits. Otherwise it ends as the first index
					// whose font fits w, or the last index when none does.
					for (int i = 0; i < nanoFonts.length - 1 &&
						  nanoFMs[i].stringWidth(numChars[rank]) > w;i++) {
					  // Example: if "10" measured 14, 11 and 9 pixels in fonts 0 to 2 with w = 10,
					  // the entry would become 1 and then 2, and the loop would stop at font 2.
					  nanoFontSizes[rank] = i + 1;
					}
				}
				
			}
		}

		
		for (int suit = 0; suit < N_SUITS; suit ++) {
			makeSuitImgs(suitSize, suit);
		}
		
	} 


	/**
	 * The upright image at slot 2*suit guards all four images for that size and suit: upright and
	 * upside down, normal and selected.
	 */
	static final synchronized void makeSuitImgs(int size, int suit) {

		
		if (size <= GIANT && symbolImgs[size][suit*2] == null) {
			symbolImgs[size][suit * 2 + 1] =
				makeSymbolImg(size, suit, true, antiAliasedColors, false);
			symbolImgs[size][suit*2] =
				makeSymbolImg(size, suit, false, antiAliasedColors, false);
			selSymbolImgs[size][2*suit] =
				makeSymbolImg(size, suit, false, noAAColors, false);
			selSymbolImgs[size][2*suit + 1] =
				makeSymbolImg(size, suit, true, noAAColors, false);
		}
	}

	public static final void drawOutline(Graphics g, int x, int y, int size, int w) {
		drawOutline(g, x, y, size, w, Color.black);
	}
	
	/**
	 * Draws w rounded rectangles, each inset one pixel further, to make an outline w pixels thick.
	 */
	public static final void drawOutline(Graphics g, int x, int y, int size, int w, Color color) {
		g.setColor(color);
		for (int i = 0; i < w; i++) {
			g.drawRoundRect(x+i, y+i, width(size)-i*2-1, height(size)-i*2-1, circ(size), circ(size));
		}
	}

	public static final void drawEmpty(Graphics g, int x, int y, Color color, int size) {
		drawEmpty(g, x, y, color, size, blackColor);
	}
	
	/**
	 * A null color fills with the default back color. The outline uses rightEdgeColor, then the
	 * top and left edges are drawn over it in edgeColor.
	 */
	public static final void drawEmpty(Graphics g, int x, int y, Color color,
					   int size, Color edgeColor) {
		g.setColor((color == null) ? backCol : color);
		g.fillRoundRect(x, y, width(size)-1,
			height(size)-1, circ(size), circ(size));
		drawEdge(g, x, y, size, 0, edgeColor, rightEdgeColor);
	}

	private static final void drawEdge(Graphics g, int x, int y,
					   int size) {
		drawEdge(g, x, y, size, 0);
	}

	// overlap = -1: first (left) card;
	// overlap = 0: could be any card;
	// overlap = 1: last card (top of the pile) ;

	private static final void drawEdge(Graphics g, int x, int y, int size,
					   int overlap) {
		drawEdge(g, x, y, size, overlap, Color.black, rightEdgeColor);
	}

	/**
	 * edgeColor, if not null, outlines the whole card. firstTopColor, if not null, then paints the
	 * top edge, the left edge and the top-left arc. overlap -1 skips the top-right arc and overlap
	 * 1 skips the bottom-left arc, so overlapped strips show the right shading.
	 */
	private static final void drawEdge(Graphics g, int x, int y, int size,
					   int overlap, Color firstTopColor,
					   Color edgeColor) {
		int w = width(size);
		int h = height(size);
		int radius = radius(size);
		int circ = circ(size);

		if (edgeColor != null) {
			g.setColor(edgeColor);
			g.drawRoundRect(x, y, w-1, h-1, circ, circ);
		}
		if (firstTopColor != null) {
			g.setColor(firstTopColor);
			
			if (overlap != -1) {
				// shade the top edge dark
				// for all but the first (left) card
				g.drawArc(x + w-circ-1, y, circ, circ,
				  30, 60);
			}
			g.drawLine(x+radius, y, x+w-1-radius, y);
			g.drawArc(x, y, circ, circ, 90, 90);
			g.drawLine(x, y + radius, x, y+h-radius-1);

			if (overlap != 1) {
			  g.drawArc(x, y + h-circ-1, circ, circ,
				180, 60);
			}
		}
	}

	/**
	 * Treats (x, y) as the bottom-left corner: the added half-width cancels the later subtraction,
	 * and with odd symbol heights y - h/2 - h/2 puts the last image row at y.
	 */
	public static final void drawSymbol(int size, int suit, Graphics g,
					    int x, int y) {
		drawSymbol(size, suit, g,
			   x + symbolWidths[size] / 2,
			   y - symbolHeights[size] / 2,
			   false, false, false, false);
	}

	/**
	 * (x, y) is the symbol's center. Normal and selected images are indexed by 2*suit plus the
	 * flip flag; inverted and transparent images are indexed by suit alone. Cached images are used
	 * only when the graphics color is exactly blackColor or redColor. Any other color, such as
	 * selectedRedColor, is painted pixel by pixel with that color.
	 */
	public static final void drawSymbol(int size, int suit, Graphics g,
			    int x, int y, boolean bottomHalf, boolean isSelected,
			    boolean invert, boolean transparent) {
		if (suit == NO_SUIT) return;
		Image syms[] = null;
		int which = 0;
		if (invert || transparent) {
			which = suit;
			syms = invert ? invertedSymbolImgs[size] : transparentSymbolImgs[size];
		}
		else {
			syms = isSelected ? selSymbolImgs[size] : symbolImgs[size];
			which = 2*suit + (bottomHalf ? 1 : 0);
		}

		x -= symbolWidths[size]/2;
		y -= symbolHeights[size]/2;
		Color c = g.getColor();
		if (c == blackColor || c == redColor) {
			if (syms[which] == null) {
				if (invert || transparent) {
					// These are immutable -- don't need to regenerate
					// unless the color or size changes
					syms[which] = makeSymbolImg(size, suit, false, transparentColors, invert);
				}
				else {
			  		// Builds all four cached images for this size and suit, which fills
			  		// syms[which] for the check below.
			  		makeSuitImgs(size, suit); 
				}				
			}

			if (syms[which] != null) {
				if (!g.drawImage(syms[which], x, y, null))
					Solitaire.sopl("Error drawing suit symbol");
			}
			else { // still not made
				System.out.println("Images still not made");
			}
		}
		else {
			printSymbol(size, suit, g, x, y, bottomHalf);
		}
	}
	    

/**
 * Converts one symbol bitmap into an ARGB raster. Empty pixels stay 0, so the default color model
 * leaves them clear. Flipped symbols read the bitmap rows from last to first.
 */
static private 
final Image makeSymbolImg(int size, int suit,
			  boolean bottomHalf, int[][] colors, boolean offset) {

	int[] raster;
	int width = symbolWidths[size];
	int height = symbolBitmaps[size][suit].length;
	int pt =0;
	Image result;
	int yDir = 1;

	raster = new int[width * height];

	// Row order is reversed so the symbol is drawn upside down.
	if (bottomHalf) {
		pt = height - 1;
		yDir = -1;
	}

	// With offset set, black suits get the red colors and vice versa.
	int colSuit = suit ^ (offset ? 2 : 0);

	int row = 0;
	while (row < symbolBitmaps[size][suit].length) {
		long bitmap = symbolBitmaps[size][suit][pt];

		int col = 0;
		while (bitmap != 0L && col < width) {

			if ((bitmap & 3L) != 0L) {

				// colSuit / 2 is 0 for spades and clubs and 1 for hearts and diamonds, selecting
				// the black or red color row.
				raster[row * width + col] = colors[(colSuit) / 2][((int)bitmap & 3) - 1];
			}
			bitmap /= 4;
			col++;
		}
		row++;
		pt += yDir;
	}

	result = Toolkit.getDefaultToolkit().createImage
	(new MemoryImageSource
	 (width, height, raster, 0, width));


	return result;
}
                      

	/**
	 * Fallback painter: for each bitmap row, finds runs of pixels whose value has bit 2 set and
	 * draws each run as a horizontal line in the current color.
	 */
	private static final void printSymbol(int size, int suit,
					     Graphics g,
					     int x, int y,
					     boolean bottomHalf) {
		if (size > GIANT)  size = GIANT;		
		int row = 0;
		int pt = 0;
		int yDir = 1;
		long bitmap;

		int nRows = symbolBitmaps[size][suit].length;

		if (bottomHalf) {
			pt = nRows - 1;
			yDir = -1;
		}

		while (row < nRows) {
			bitmap = (symbolBitmaps[size][suit])[pt];

			int endCol = x;

			for (;;) {

				int startCol = endCol;

				// Skips pixels without bit 2 set; once the remaining bitmap is 0, startCol equals
				// endCol and the row ends.
				while (((bitmap & 2L) == 0L) && bitmap != 0) {
					bitmap /= 4;
					startCol++;

				}

				endCol = startCol;

				while ((bitmap & 2L) != 0L) {
					bitmap /= 4;
					endCol++;
				}
	
				if (startCol != endCol) {
					g.drawLine(startCol, y + row, endCol, y + row);
				}
				else {
					break;
				}
			}
			row++;
			pt += yDir;
		}
	}

	public final void drawTop(Graphics g, int x, int y, int cardHeight, Color color, int size, boolean faceDown) {
		drawTop(g, x, y, cardHeight, color, size, faceDown, blackColor);
	}

	/**
	 * Fills only the top strip, topHeight plus half a corner tall (26 pixels at MEDIUM), with
	 * overlap 1 so the bottom-left arc is not shaded. Face-down strips show the back image cut to
	 * cardHeight.
	 */
	public final void drawTop(Graphics g, int x, int y, int cardHeight, Color color, int size, boolean faceDown, Color edgeColor) {
		g.setColor(convertColor(color, size));
		g.fillRoundRect(x, y, width(size)-1, topHeight(size) + circ(size)/2, circ(size), circ(size));

		if (!faceDown) {
		  drawEdge(g, x, y, size, 1, edgeColor, rightEdgeColor);
		  g.setColor(isBlack() ? blackColor : redColor);
		  int suit = suit();
		  	
		  boolean isSelected = (color == selectColor);
		  drawTopChars(g, x, y, cardHeight, size, suit, isSelected);
		}
		else {  // faceDown
			if (backImage != null) {
				drawCardBack(g, x, y, size, Card.width(size), cardHeight);
			}
			drawEdge(g, x, y, size, 1);
		}	
		
		g.setColor(Color.black);
	}
	
	public final void drawSide(Graphics g, int x, int y, int cardWidth, Color color, int size, boolean faceDown) {
		drawSide(g, x, y, cardWidth, color, size, faceDown, blackColor);
	}

	/**
	 * Fills the left strip, max(width/2, sideWidth) plus half a corner wide (38 pixels at MEDIUM),
	 * then adds the corner text and a corner symbol below it. Face-down strips show the back image
	 * cut to cardWidth.
	 */
	public final void drawSide(Graphics g, int x, int y, int cardWidth, Color color, int size, boolean faceDown, Color edgeColor) {
		boolean isSelected = (color == selectColor);

		int widthltd = Math.max(width(size) / 2, sideWidth(size));
		
		Solitaire.turnOnAA(g);
		g.setColor(convertColor(color, size));
		
		g.fillRoundRect(x, y, widthltd + circ(size)/2, height(size)-1, circ(size), circ(size));
		if (!faceDown) {			
		  drawEdge(g, x,y,size,-1, edgeColor, rightEdgeColor);
			if (!isBlack()) {
				g.setColor(isSelected ? selectedRedColor : redColor);
			}
			else {
				g.setColor(blackColor);
			}
			
			writeText(g, x, textY(y, size), cardWidth, topHeight(size),
				  size);
			int topSize = topSymbolSizes[size];
			int maxDiff = size < MEDIUM ? 2 : size;

			// Example at MEDIUM with cardWidth 20: min(5, 20 - 15 - 1) = 4, so symX = x + 7 + 4.
			int offset = Math.min(maxDiff,
				 cardWidth - topSymbolWidth(size) - 1);
			int symX = x + topSymbolWidth(size)/ 2 + Math.max(2, offset);
			int symY = y + 3 + topHeights[size] + topSymbolHeight(size)/2;
			
			if (size == NANO) symY -=1;

			drawSymbol(topSize, suit(), g,
				symX,  symY,
				false, isSelected, false, false);
		}
		else {  // faceDown
			if (backImage != null) {
				drawCardBack(g, x, y, size, cardWidth, height(size));
			}
			drawEdge(g, x, y, size,-1);
		}

	}



	public final void drawTopChars(Graphics g, int toX, int toY,
				       int cardHeight,
				       int size, int suit, boolean isSelected)  {
		int rank = rank();
		Solitaire.turnOnAA(g);

		drawTopChars(g, toX, toY, 0, cardHeight, suit, rankText(rank), size, isSelected, false, getFontMetrics(size, suit, rank));
	}

/**
 * Rank text width plus, for a real suit, the corner symbol width and a gap of size + 1; at MEDIUM
 * that adds 15 + 6.
 */
public static final int getTopCharsWidth(String rankStr, int suit, int size, FontMetrics fm) 
	{
		int width = 0;
		width += fm.stringWidth(rankStr);

		if (suit != NO_SUIT) {
			width += topSymbolWidth(size) + (size+1);
		}
		return width;
	}

/**
 * A positive fixedWidth centers the rank and suit in that width and draws nothing if they don't
 * fit. A negative one only widens the right-edge limit. The suit symbol sits size + 1 + half its
 * width past the text end. At NANO it is drawn only in fixed-width mode.
 */
public static final void drawTopChars(Graphics g, int toX, int toY, int fixedWidth, int cardHeight, int suit0, String rankStr, int size, boolean isSelected, boolean dontInvertColors, FontMetrics fm) {
	int origX = toX;
	 int symbolAdjust = topSymbolHeight(size);

	boolean hadRed = false;
	boolean doFixedWidth = (fixedWidth > 0);
	boolean doSuit = suit0 != NO_SUIT;
	// Suit values of N_SUITS and above ask for inverted symbol colors.
	boolean invertColors = doSuit && (suit0 >= N_SUITS);
	// Suit values of N_SUITS and above are inverted symbols; dontInvertColors is passed on as
	// drawSymbol's transparent flag.
	int suit = (invertColors) ? (suit0 - N_SUITS) : suit0;

	if (fixedWidth < 0) {
		fixedWidth = -fixedWidth;
	}

	//////
	if (isSelected && (g.getColor() == redColor)) {
		g.setColor(selectedRedColor);
		hadRed = true;
	}

	int textHeight = textHeights[size];

	if (textHeight == 0) {
		textHeight = fm.getHeight();
	}

	
	int suitY = toY + 1 + textHeight;

	if (cardHeight > textHeight) {
		suitY += (cardHeight - textHeight) / 2;
	}
	
	int yfirst = Math.min(textY(toY, size),
		suitY);

	int leftTextWidth = widths[size];
	
	if (size != NANO) {
		leftTextWidth -= topSymbolWidth(size)+1;
	}


	if (doFixedWidth) {
		int totalWidth = getTopCharsWidth(rankStr, suit, size, fm);
		if (totalWidth > fixedWidth) return;
		toX = origX + (fixedWidth - totalWidth) / 2;
	}

	int lastX = writeText(g, rankStr, toX, yfirst,
			      leftTextWidth,
			      topHeight(size), size, suit, 0,
			      doFixedWidth, fm);
	
	int first3Width = (size + 1) +
		topSymbolWidth(size) / 2;

	lastX = lastX + first3Width;

	// Vertical center of the corner symbol; at MEDIUM (symbol height 15) with cardHeight 30 it is
	// toY + 8 + 7.
	int symY = toY + symbolAdjust / 2 + 1;
	
	if (symbolAdjust < cardHeight) {
		symY += (cardHeight - 1 - symbolAdjust) / 2;
	}

	int topSize = topSymbolSizes[size];

	  if ((size != NANO || doFixedWidth) && doSuit) {

		int realCardWidth = Math.max(width(size), fixedWidth);

		if (lastX + symbolWidths[topSize] / 2 + 1
			>= origX +realCardWidth &&
			!doFixedWidth) {
			// Keeps the symbol inside the card's right edge by moving it left to stop 2 pixels
			// short of the edge.
			lastX = origX + realCardWidth - symbolWidths[topSize] / 2 - 2;
		}
				  
		drawSymbol(topSize, suit, g, lastX, symY,
			  	false, isSelected, invertColors, dontInvertColors);
	}

	// Puts back the red that selection replaced, so later drawing on g sees the original color.
	if (hadRed) {
		g.setColor(redColor);
	}
}




	/**
	 * Returns an empty string for ranks outside ACE to KING.
	 */
	public final static String rankText(int rank) {
		if (rank < 0 || rank > KING) return "";
		return numChars[rank];
	}


	private final int writeText(Graphics g, int toX, int upperY,
				       int width, int topHeight, int size) {
		
		
		// A text-only card uses value - 52 as its rank index.
		int rank = value < 52 ? rank() : value - 52;
		int suit1 = suit();
		return writeText(g, numChars[rank], toX, upperY, width, topHeight, size, suit1,
				 rank, false, getFontMetrics(size, suit1, rank));
	}

	/**
	 * Writes rankStr at toX + dx on baseline upperY. It returns an x near the end of the text,
	 * which drawTopChars uses to place the suit symbol, or 0 when g or fm is null or rank is
	 * negative. The default dx is max(4, 2*size - 2), so 8 at MEDIUM. If the text would overflow
	 * width, dx shrinks to whatever room is left, down to 1.
	 */
	private final static int writeText(Graphics g, String rankStr,
		    int toX, int upperY,
		   int width, int topHeight, int size, int suit,
		   int rank, boolean isRow, FontMetrics fm) {
		int dx = isRow ? 0 : Math.max(4,size * 2-2);
		int startY = upperY;
		
		if (g != null && fm != null && rank >= 0) {
			if (size <= MICRO) {
				if (size == NANO) {
					g.setFont(fm.getFont());
	
					// NANO text sits one pixel lower with a 1- or 2-pixel indent; MICRO uses a
					// 3-pixel indent, or 1 pixel and one pixel higher for "10".
					dx = (rankStr == "10") ? 1 : 2;
					startY++;
				}
				else {
					g.setFont(fm.getFont());
					dx = 3;
					if (rankStr == "10") {
						dx = 1;
						startY--;	
					}
				}
			}
			int rankWidth = fm.stringWidth(rankStr);
			if (dx + rankWidth > width && dx > 0 && !isRow) {
				dx = Math.max(1, width - rankWidth);
			}
			int startX = toX + dx;
			// At full NANO width, "10" is drawn as a two-pixel-wide stroke at the left and a
			// right-aligned "0".
			if (size == NANO && rankStr == "10" && width == widths[size]) {
				g.drawLine(toX+2, startY-1,toX+2, startY-8);
				g.drawLine(toX+3, startY-1,toX+3, startY-8);
				g.drawString("0", toX + width-fm.stringWidth("0"), startY);
			}
			else {
				g.drawString(rankStr, startX, startY);
			}
			return startX+ (rankWidth - 2);
		}
		return 0;
	}

	/**
	 * Corner text baseline: the strip height below upperY, less 2 pixels (1 at MICRO); at MEDIUM
	 * that is upperY + 16.
	 */
	private final static int textY(int upperY, int size) {
		return upperY + topHeights[size] - ((size == MICRO) ? 1 : 2);
	}
    
	/**
	 * NANO uses the font chosen for this rank and MICRO tens use their own font; all other cases
	 * share the size's corner metrics.
	 */
	private final static FontMetrics getFontMetrics(int size, int suit, int rank) {
		if (size == NANO) {
			return nanoFMs[nanoFontSizes[rank]];
		}
		else if (size == MICRO && rank == TEN) {
			return microTenFM;
		}
		else {
			return FMs[size];
		}
	}


	
	/**
	 * Requests a font two points larger than size through makeFont's retries.
	 */
	public static final Font findFont(String name, int style, int size) {

		return makeFont(name, style, size + 2);
	}

	/**
	 * Rank text followed by the suit letter; value 41 gives "Jc".
	 */
	public final static String toString(int value) {
		char[] suits = {'s', 'c', 'h', 'd'};
		return numChars[rank(value)] + suits[suit(value)];
	}

	public final String toString() {
		return toString(value);
	}


	/**
	 * Maps spades and clubs to consecutive uppercase letters from 'A' and hearts and diamonds to
	 * lowercase letters from 'a', 13 per suit; the ace of clubs is 'N'.
	 */
	public final char toChar() {
		return (char)("ANan".charAt(suit()) + rank());
	}

	/**
	 * Reverse of toChar, returning the card's string form; 'P' is index 15, which gives rank 2 and
	 * suit 1, "3c".
	 */
	public static final String fromChar(char c) {
		return Character.isUpperCase(c) ?
			toString(valueOf((c - 'A') % N_RANKS, (c - 'A') / N_RANKS)) :
			toString(valueOf((c - 'a') % N_RANKS, 2 + (c - 'a') / N_RANKS ));
	}

	public Card(int value) {
		this.value = value;
	}

	public Card(int rank, int suit) {
		value = valueOf(rank, suit);
	}


	/**
	 * Lowercase letters give suits 2 and 3 and any other character gives suits 0 and 1; 'z' is
	 * index 25, which is the King of diamonds.
	 */
	public Card(char c) {
		int suitPart = 0;
		int index = 0;
		if ('a' <= c && c <= 'z') {
			suitPart = 2;
			index = (char) (c - 'a');
		}
		else {
			index = (char) (c - 'A');
		}
		value = valueOf(index % N_RANKS, suitPart + index / N_RANKS);
	}
	
}
