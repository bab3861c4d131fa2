package galvitia.shared;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

/**
 * CardStack - one pile of cards on the table, a lightweight component drawn through an
 * off-screen image buffer so that moves animated by the applet can be painted over it.
 * SpreadStack spreads its cards downwards; other stacks show their cards squared up.
 *
 */

public class CardStack extends Component
{
   public Card[] cards;
   public int nCards;
   /** number of face-down cards at the bottom */
   protected int nTurned;
   /**
    * What a click selects: 0 nothing, 1 the top card, 2 the ordered run at the top, 3 the whole
    * stack, 4 the clicked card and those above it within the ordered run.
    */
   public int selection= 1;
   /** number of selected cards at the top */
   int nSelected;
   public boolean allFaceDown;
   /** automatic moves may take the top card */
   public boolean autoMoveSrc;
   /** cards are drawn with Card's textRequired style */
   public boolean singleSymbol;
   /** cards shown while cards are arriving (animated moves in flight) */
   int nShown;
   private boolean cardsArriving, redraw= true;
   private Image imageBuf;

   /** Number of cards */

   public int nCards() {
      return nCards;
   }

   /** Top card, or null if empty */

   public Card top() {
      return nCards > 0 ? cards[nCards-1]: null;
   }

   Solitaire game() {
      return (Solitaire)getParent();
   }

   /** Number of face-up cards at the top in sequence by the game's rule */

   public int nOrdered() {
      int n= 0;
      if (nCards > nTurned && !allFaceDown) {
         n= 1;
         while (nCards-n > nTurned && game().inSequence(cards[nCards-n-1],cards[nCards-n]))
            n++;
      }
      return n;
   }

   public boolean isSelected(int card) {
      return card >= nCards-nSelected && card < nCards;
   }

   /** Select the cards a click on the given card picks; returns the number selected */

   int select(int card) {
      int n= 0;
      if (!allFaceDown && nCards > nTurned && card >= nTurned) {
         if (selection == 1)
            n= 1;
         else if (selection == 2)
            n= nOrdered();
         else if (selection == 3)
            n= nCards;
         else if (selection == 4)
            n= Math.min(nCards-Math.min(card,nCards-1),nOrdered());
      }
      nSelected= n;
      setRedraw(true);
      return n;
   }

   public Color getEdgeColor(int card) {
      return Card.blackColor;
   }

   public int getNTurned() {
      return nTurned;
   }

   public void setNTurned(int nTurned) {
      this.nTurned= nTurned;
      setRedraw(true);
   }

   /** Number of face-down cards that the game's state holds */

   public int getOrigNTurned() {
      return allFaceDown ? nCards: nTurned;
   }

   public boolean isFaceDown(int card) {
      return allFaceDown || card < nTurned;
   }

   public int getCardSize() {
      return game().getCardSize();
   }

   public Color getCardBackColor() {
      return game().cardBackColor;
   }

   public boolean getSingleSymbol() {
      return singleSymbol;
   }

   boolean spread() {
      return this instanceof SpreadStack;
   }

   /** Place of a card relative to the stack */

   int cardY(int card) {
      if (!spread())
         return 0;
      int size= getCardSize();
      int down= Math.min(card,nTurned);
      return down*Card.downTopHeight(size)+(card-down)*upHeight(size);
   }

   static int upHeight(int size) {
      return Card.topHeight(size)+Card.circ(size)/4;
   }

   /** The cards' area in the applet */

   public Rectangle cardBounds() {
      int size= getCardSize();
      return new Rectangle(getX(),getY(),Card.width(size),cardY(Math.max(nCards-1,0))+Card.height(size));
   }

   /** Area of the top n cards in the applet */

   Rectangle topBounds(int n) {
      Rectangle r= cardBounds();
      int y= cardY(nCards-n);
      return new Rectangle(r.x,r.y+y,r.width,r.height-y);
   }

   /**
    * How far the next card's place moves when up face-up and down face-down spacings are added
    */

   public Dimension shiftBounds(int up, int down) {
      int size= getCardSize();
      return new Dimension(0,spread() ? up*upHeight(size)+down*Card.downTopHeight(size): 0);
   }

   /** Card at a point of the stack, or -1 */

   int cardAt(int y) {
      for (int i= nCards-1; i >= 0; i--)
         if (y >= cardY(i) && y < cardY(i)+Card.height(getCardSize()))
            return i;
      return nCards == 0 ? 0: -1;
   }

   public Image getImageBuf() {
      return imageBuf;
   }

   public void setRedraw(boolean redraw) {
      this.redraw= redraw;
      if (redraw)
         repaint();
   }

   public void setCardsArriving(boolean arriving) {
      cardsArriving= arriving;
      setRedraw(true);
   }

   boolean cardsArriving() {
      return cardsArriving;
   }

   /** Draw the stack into its image buffer */

   synchronized void redrawBuffer() {
      int w= getWidth(), h= getHeight();
      if (w <= 0 || h <= 0)
         return;
      if (imageBuf == null || imageBuf.getWidth(null) != w || imageBuf.getHeight(null) != h)
         imageBuf= Solitaire.createImage(this,w,h);
      if (imageBuf == null)
         return;
      Graphics g= Solitaire.getGraphics(imageBuf);
      Solitaire game= game();
      g.setColor(game.getBackground());
      g.fillRect(0,0,w,h);
      game.drawBackground(g,getBounds());
      int size= getCardSize();
      g.setFont(Card.getFont(size));
      int n= cardsArriving ? Math.min(nShown,nCards): nCards;
      if (n == 0)
         Card.drawOutline(g,0,0,size,1,Color.lightGray);
      for (int i= 0; i < n; i++) {
         boolean faceDown= isFaceDown(i);
         Color c= faceDown ? getCardBackColor(): isSelected(i) ? Card.selectColor: Card.frontColor;
         cards[i].draw(g,0,cardY(i),c,size,faceDown,singleSymbol,getEdgeColor(i));
      }
      g.dispose();
      redraw= false;
   }

   public void paint(Graphics g) {
      if (redraw || imageBuf == null || imageBuf.getWidth(null) != getWidth())
         redrawBuffer();
      if (imageBuf != null)
         g.drawImage(imageBuf,0,0,null);
   }

   /** Draw the stack; null: redraw it now */

   public void update(Graphics g) {
      if (g == null) {
         redrawBuffer();
         g= getGraphics();
         if (g != null) {
            paint(g);
            g.dispose();
         }
      }
      else
         paint(g);
   }

   public CardStack(int size) {
      cards= new Card[size];
   }
}
