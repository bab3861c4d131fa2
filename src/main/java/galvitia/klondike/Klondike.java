/*
 * Plays Klondike on the shared Solitaire base. makeStacks builds the stock, the waste, four
 * foundations, seven spread tableau piles and the game's options. deal lays out the shuffled deck.
 * canMove, inSequence and autoMoveDest supply the rules that the base applies to clicks and
 * automatic moves. The base offers every left click to stackClicked first, which deals from the
 * stock or turns the waste over. The score counts the cards on the foundations.
 */
package galvitia.klondike;

import galvitia.shared.Card;
import galvitia.shared.CardMove;
import galvitia.shared.CardStack;
import galvitia.shared.JSolCheckbox;
import galvitia.shared.JSolChoice;
import galvitia.shared.Solitaire;
import galvitia.shared.SpreadStack;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.util.Vector;

/**
 * Klondike: stock, waste, four foundations built up by suit from the ace, seven tableau piles
 * built down in alternating colours. Score = cards on the foundations; 52 wins.
 *
 */

public class Klondike extends Solitaire
{
   CardStack stock, waste;
   CardStack[] foundations= new CardStack[4];
   SpreadStack[] tableau= new SpreadStack[7];
   /**
    * These are read on each stock click: cardsDealt gives 1 or 3, and redeals gives 0, 1, 2 or -1
    * for unlimited.
    */
   JSolChoice cardsDealt, redeals;
   JSolCheckbox autoMoves;

   public String gameName() {
      return "Klondike";
   }

   public String URLStem() {
      return "klondike";
   }

   public String tutorialFileName() {
      return "help/klondike.tut";
   }

   public String[] stacksHelp() {
      return new String[] {
         "Stock (top left): click it to deal cards to the waste, one or three at a time as the "+
         "options say. When it is empty, a click turns the waste over into the stock while "+
         "redeals are left.",
         "Waste (beside the stock): its top card may be played to the tableau or a foundation.",
         "Foundations (top right): built up by suit from the ace to the king.",
         "Tableau (seven piles): built down in alternating colours. Any face-up run may be "+
         "moved; an empty pile takes only a king; a card exposed on a pile turns face up."};
   }

   public String leftClickHelp() {
      return "Left click a face-up card to select it (and the cards above it on a tableau pile), "+
             "then left click the pile to move them to. Click the selected pile again to drop "+
             "the selection. Click the stock to deal.";
   }

   public String rightClickHelp() {
      return "Right click a card to move it to a foundation.";
   }

   public String[] getShortcuts() {
      return new String[] {"","New Game G","Undo move U","Redo move Y","Options O","Help H"};
   }

   /**
    * Stacks are added as stock, waste, foundations 0-3 and tableau 0-6, which gives them indexes 0
    * to 12 in state strings and the move log, so reordering them changes how saved positions load.
    */
   protected Panel makeStacks() {
      stock= addStack(new CardStack(52));
      stock.allFaceDown= true;
      stock.selection= 0;
      waste= addStack(new CardStack(52));
      // Only the waste is an automatic-move source, so tableau cards reach a foundation only by
      // right click or by player moves.
      waste.autoMoveSrc= true;
      for (int i= 0; i < 4; i++)
         foundations[i]= addStack(new CardStack(13));
      for (int i= 0; i < 7; i++) {
         tableau[i]= (SpreadStack)addStack(new SpreadStack());
         tableau[i].selection= 4;
      }
      cardsDealt= new JSolChoice(new String[] {"1","3"},new int[] {1,3},this,"CardsDealt","3",true);
      redeals= new JSolChoice(new String[] {"none","1","2","unlimited"},new int[] {0,1,2,-1},this,
                              "Redeals","unlimited",true);
      autoMoves= new JSolCheckbox("Automatic moves",this,"true",false);
      Panel p= new Panel(new GridLayout(0,1));
      p.add(dlgRow("Cards dealt from the stock: ",cardsDealt));
      p.add(dlgRow("Redeals: ",redeals));
      p.add(dlgRow(autoMoves));
      return p;
   }

   protected Dimension layoutStacks(int size, boolean place) {
      int w= Card.width(size), h= Card.height(size), gap= Math.max(2,w/8);
      // The height fits the top row and the tallest pile: 6 face-down cards under 13 face-up ones,
      // whose last card starts 6 face-down steps and 12 face-up steps down. With w=80 the gap is
      // 10 and the width is 7*80+8*10=640.
      Dimension need= new Dimension(7*w+8*gap,3*gap+h+6*Card.downTopHeight(size)+12*(Card.topHeight(size)+Card.circ(size)/4)+h);
      if (place) {
         int x0= Math.max((getWidth()-need.width)/2,0)+gap, y1= 2*gap+h;
         stock.setBounds(x0,gap,w,h);
         waste.setBounds(x0+w+gap,gap,w,h);
         for (int i= 0; i < 4; i++)
            foundations[i].setBounds(x0+(3+i)*(w+gap),gap,w,h);
         for (int i= 0; i < 7; i++)
            tableau[i].setBounds(x0+i*(w+gap),y1,w,Math.max(need.height-y1,buttonBarTop()-y1));
      }
      return need;
   }

   protected void deal(Card[] cards) {
      int k= 0;
      // Pile i takes i+1 cards with all but its top card face down, 28 cards in all; the other 24
      // go to the stock face down.
      for (int i= 0; i < 7; i++) {
         for (int j= 0; j <= i; j++)
            tableau[i].cards[j]= cards[k++];
         tableau[i].nCards= i+1;
         tableau[i].setNTurned(i);
      }
      stock.nCards= cards.length-k;
      System.arraycopy(cards,k,stock.cards,0,stock.nCards);
      stock.setNTurned(stock.nCards);
   }

   boolean isFoundation(CardStack s) {
      for (int i= 0; i < 4; i++)
         if (s == foundations[i])
            return true;
      return false;
   }

   protected boolean canMove(CardStack src, int n, CardStack dest) {
      if (src == dest || n < 1 || n > src.nCards())
         return false;
      Card c= src.cards[src.nCards()-n];
      Card top= dest.top();
      // Foundations take one card at a time and never from another foundation: an ace when empty,
      // otherwise the next rank of the top card's suit.
      if (isFoundation(dest))
         return n == 1 && !isFoundation(src) && (top == null ? c.rank() == Card.ACE
                                                  : c.suit() == top.suit() && c.rank() == top.rank()+1);
      // An empty tableau pile takes a run starting with a king; otherwise the run's lowest card
      // must be in sequence on the top card. The stock and waste take nothing.
      if (dest instanceof SpreadStack)
         return top == null ? c.rank() == Card.KING: inSequence(top,c);
      return false;
   }

   protected void afterMove(CardStack src, int n) {
      if (src instanceof SpreadStack)
         ((SpreadStack)src).adjustNTurned(n,0);
   }

   protected boolean inSequence(Card lower, Card upper) {
      return !lower.sameColor(upper) && lower.rank() == upper.rank()+1;
   }

   protected CardStack autoMoveDest(CardStack src, boolean rightClick) {
      // Needs a right click or the checkbox, and a face-up top card, which rules out the stock;
      // the first foundation that accepts the card is used.
      if ((rightClick || autoMoves.getState()) && src.nCards() > src.getNTurned() && !src.allFaceDown)
         for (int i= 0; i < 4; i++)
            if (canMove(src,1,foundations[i]))
               return foundations[i];
      return null;
   }

   /** A click on the stock deals to the waste, or turns the waste over while redeals are left */

   protected boolean stackClicked(CardStack stack) {
      if (stack != stock)
         return false;
      Vector group= new Vector();
      if (stock.nCards() > 0) {
         // Cards go one move at a time, so with 3 dealt the stock's top card ends up lowest of the
         // three on the waste; fewer go when fewer remain.
         for (int i= Math.min(cardsDealt.getValue(),stock.nCards()); i > 0; i--)
            group.addElement(makeMove(stock,waste,1));
      }
      else if (waste.nCards() == 0)
         return true;
      else if (redeals.getValue() >= 0 && nRedeals >= redeals.getValue()) {
         // A limit of -1 never applies; with 1, the first turn-over runs at nRedeals 0 and the
         // next one is refused at 1.
         showMsg("No redeals left");
         return true;
      }
      else {
         String before= stateString();
         // Popping the waste one card at a time reverses it, putting the first card dealt back on
         // top of the stock, which is then all face down.
         while (waste.nCards() > 0)
            stock.cards[stock.nCards++]= waste.cards[--waste.nCards];
         stock.setNTurned(stock.nCards);
         waste.setRedraw(true);
         // Logged as a whole-position move from the before and after state strings; nRedeals++
         // stores the old count, then raises it.
         CardMove m= new CardMove(before,null,score(),nRedeals++);
         m.setStates(before,stateString());
         m.setPostMoveValues(nRedeals,score());
         group.addElement(m);
      }
      finishMove(group);
      return true;
   }

   protected int score() {
      int score= 0;
      for (int i= 0; i < 4; i++)
         score+= foundations[i].nCards();
      return score;
   }

   public static void main(String[] args) throws Exception {
      startApplication(new Klondike(),args);
   }
}
