/*
 * Tests the deal made from a seed, how the card size follows the window, and the static parsing
 * and choice helpers of Solitaire.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Dimension;
import java.awt.Frame;
import org.junit.Test;

public class StartTest extends Fixture {

   @Test
   public void startDealsTheLayoutFromASeed() throws Exception {
      Solitaire g= start("Animation=off");
      g.startGame(1234,2);
      assertEquals("Klondike",((Frame)frames.elementAt(0)).getTitle());
      // A fresh deal puts 24 face-down cards in the stock and i+1 cards on pile i, i of them face
      // down; 24 plus 1+2+…+7 = 28 makes 52.
      assertEquals(24,g.getStackAt(STOCK).nCards());
      assertEquals(24,g.getStackAt(STOCK).getOrigNTurned());
      for (int i= WASTE; i < T0; i++)
         assertEquals(0,g.getStackAt(i).nCards());
      for (int i= 0; i < 7; i++) {
         CardStack pile= g.getStackAt(T0+i);
         assertTrue(pile instanceof SpreadStack);
         assertEquals(i+1,pile.nCards());
         assertEquals(i,pile.getNTurned());
      }
      String first= g.stateString();
      assertTrue(Character.isLetter(first.charAt(0)));
      g.startGame(1234,2);
      assertEquals(first,g.stateString());
      g.startGame(1235,2);
      assertNotEquals(first,g.stateString());
   }

   @Test
   public void cardSizeFollowsTheWindowSize() throws Exception {
      Solitaire g= start("Animation=off");
      int size= g.getCardSize();
      assertEquals(size,g.findCardSize(g.getSize()));
      assertTrue(g.findCardSize(new Dimension(300,250)) < size);
      Frame f= (Frame)frames.elementAt(0);
      f.setSize(320,300);
      // Resizing is handled on the AWT threads, so waitFor polls until the cards shrink and the
      // last pile still fits inside the width.
      waitFor(() -> g.getCardSize() < size && g.getStackAt(T0+6).getX()+Card.width(g.getCardSize()) <= g.getWidth());
      f.setSize(1000,900);
      waitFor(() -> g.getCardSize() > size);
   }

   @Test
   public void helpersReturnMinusOneOnBadNumbers() {
      // The range is inclusive, 1 to 999999, so "0" and "1000000" both fall outside it and give
      // -1, as do text and null.
      assertEquals(-1,Solitaire.parseInt("0",1,999999));
      assertEquals(-1,Solitaire.parseInt("1000000",1,999999));
      assertEquals(-1,Solitaire.parseInt("abc",1,999999));
      assertEquals(-1,Solitaire.parseInt(null,1,999999));
      // Surrounding spaces are ignored, and the extra argument gives the radix, here 16.
      assertEquals(255,Solitaire.parseInt(" 255 ",0,255));
      assertEquals(0xff8000,Solitaire.parseInt("ff8000",0,0xffffff,16));
      // Every integer is pulled out in turn; a "-" followed by a space is not taken as a sign,
      // while "x-4" gives -4.
      assertArrayEquals(new int[] {3,2,1,0,5,0,4,4,1,0,0,1200},
                        Solitaire.parseIntFields("3(2:1:0) - 5(0:4:4)  #1 #0:0 null 1200"));
      assertArrayEquals(new int[] {-4,7},Solitaire.parseIntFields("x-4 y7"));
   }

   @Test
   public void selectIgnoreCaseFindsIndentedItems() {
      Choice c= Solitaire.makeChoice(new String[] {"Klondike","    Fortunes Favor","Yukon"});
      c.select(2);
      // By default the indented item is not matched: the result is -1 and the selection stays at
      // 2.
      assertEquals(-1,Solitaire.selectIgnoreCase(c,"fortunes favor"));
      assertEquals(2,c.getSelectedIndex());
      // Passing false matches the indented item and selects it, still ignoring case.
      assertEquals(1,Solitaire.selectIgnoreCase(c,"fortunes favor",false));
      assertEquals(1,c.getSelectedIndex());
      assertEquals(0,Solitaire.selectIgnoreCase(c,"KLONDIKE"));
   }
}
