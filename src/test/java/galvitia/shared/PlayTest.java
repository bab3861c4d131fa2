package galvitia.shared;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import org.junit.Test;

public class PlayTest extends Fixture {

   @Test
   public void movesFollowTheRules() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false");
      // waste: 5 of hearts; piles: 6 of spades, [down 2 of spades] 7 of clubs + 6 of hearts, empty
      g.loadState(state("^","^e","^","^","^","^","^F","B^Tf","^","^","^","^","^A"));
      move(g,WASTE,0,T0);
      assertEquals(0,g.getStackAt(WASTE).nCards());
      assertEquals(2,g.getStackAt(T0).nCards());
      move(g,T0+1,1,T0);                    // 7C 6H cannot go on 5H
      assertEquals("That move is not allowed",message(g));
      assertEquals(3,g.getStackAt(T0+1).nCards());
      click(g,T0+1,0);                      // a click on a face-down card selects nothing
      assertNull(g.selected);
      move(g,T0+6,0,F0);                    // ace to a foundation
      assertEquals(1,g.score());
      move(g,T0+1,1,T0+2);                  // an empty pile takes nothing but a king
      assertEquals(3,g.getStackAt(T0+1).nCards());
      g.loadState(state("^","^","^","^","^","^","^F","B^Tf"));
      move(g,T0+1,1,T0);                    // 7C 6H: not in sequence on 6S
      assertEquals(3,g.getStackAt(T0+1).nCards());
      g.loadState(state("^","^","^","^","^","^","^h","B^Tf"));
      move(g,T0+1,1,T0);                    // the run 7C 6H onto 8H; 2S turns up
      assertEquals(3,g.getStackAt(T0).nCards());
      assertEquals(0,g.getStackAt(T0+1).getNTurned());
      g.undo();
      assertEquals(1,g.getStackAt(T0+1).getNTurned());
      assertEquals(3,g.getStackAt(T0+1).nCards());
      click(g,T0+1,2);                      // clicking the selected stack drops the selection
      assertTrue(g.getStackAt(T0+1).isSelected(2));
      click(g,T0+1,2);
      assertFalse(g.getStackAt(T0+1).isSelected(2));
   }

   @Test
   public void foundationsBuildBySuitFromTheAce() throws Exception {
      Solitaire g= start("Animation=off");
      g.loadState(state("^","^","^A","^","^","^","^C","^O","^B","^m","^l","^L"));
      assertFalse(g.canMove(g.getStackAt(T0),1,g.getStackAt(F0)));      // 3S on AS
      assertFalse(g.canMove(g.getStackAt(T0+1),1,g.getStackAt(F0)));    // 2C on AS
      assertFalse(g.canMove(g.getStackAt(T0+1),1,g.getStackAt(F0+1)));  // 2C on nothing
      assertTrue(g.canMove(g.getStackAt(T0+2),1,g.getStackAt(F0)));     // 2S on AS
      assertTrue(g.canMove(g.getStackAt(T0+3),1,g.getStackAt(T0+6)));   // KH on an empty pile
      assertFalse(g.canMove(g.getStackAt(T0+4),1,g.getStackAt(T0+6)));  // QH on an empty pile
      assertFalse(g.canMove(g.getStackAt(T0+4),1,g.getStackAt(T0+3)));  // QH on KH
      assertTrue(g.canMove(g.getStackAt(T0+5),1,g.getStackAt(T0+3)));   // QS on KH
      assertFalse(g.canMove(g.getStackAt(F0),1,g.getStackAt(F0+1)));    // foundation to foundation
   }

   @Test
   public void stockDealsThreeAndRedealsWhileAllowed() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false","Redeals=1");
      g.startGame(77,2);
      CardStack stock= g.getStackAt(STOCK), waste= g.getStackAt(WASTE);
      Card third= stock.cards[21];
      click(g,STOCK,0);
      assertEquals(3,waste.nCards());
      assertSame(third,waste.top());
      for (int i= 0; i < 7; i++)
         click(g,STOCK,0);
      assertEquals(24,waste.nCards());
      String dealt= g.stateString();
      click(g,STOCK,0);
      assertEquals(24,stock.nCards());
      assertEquals(1,g.nRedeals);
      g.undo();
      assertEquals(dealt,g.stateString());
      g.redo();
      for (int i= 0; i < 8; i++)
         click(g,STOCK,0);
      click(g,STOCK,0);
      assertEquals("No redeals left",message(g));
      assertEquals(0,stock.nCards());
   }

   @Test
   public void undoAndRedoRestoreTheLayout() throws Exception {
      Solitaire g= start("Animation=off");
      g.startGame(4242,2);
      String[] states= new String[6];
      for (int i= 0; i < 5; i++) {
         states[i]= g.stateString();
         click(g,STOCK,0);
      }
      states[5]= g.stateString();
      assertEquals(5,g.undoLog.size());
      for (int i= 5; i > 0; i--) {
         assertEquals(states[i],g.stateString());
         g.undo();
      }
      assertEquals(states[0],g.stateString());
      for (int i= 0; i < 5; i++)
         g.redo();
      assertEquals(states[5],g.stateString());
   }

   @Test
   public void automaticMovesAreUndoneWithTheirMove() throws Exception {
      Solitaire g= start("Animation=off");
      // dealing 3 from the stock puts KS, 2S, AS on the waste; AS and 2S go up
      g.loadState(state("ABM^"));
      String before= g.stateString();
      click(g,STOCK,0);
      assertEquals(2,g.score());
      assertEquals(5,((CardMove[])g.undoLog.peek()).length);
      assertTrue(g.statusBar.nAutoMoves == 2);
      g.undo();
      assertEquals(before,g.stateString());
   }

   @Test
   public void buttonsAndKeysStartAndRestartGames() throws Exception {
      Solitaire g= start("Animation=off");
      g.startGame(99,2);
      String deal= g.stateString();
      click(g,STOCK,0);
      g.mousePressed(new MouseEvent(g.undoButton,MouseEvent.MOUSE_PRESSED,0,MouseEvent.META_DOWN_MASK,1,1,1,false,MouseEvent.BUTTON3));
      assertEquals(deal,g.stateString());
      assertEquals(0,g.undoLog.size());
      g.keyPressed(new KeyEvent(g,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_N,'n'));
      assertNotEquals(deal,g.stateString());
      g.keyPressed(new KeyEvent(g,KeyEvent.KEY_PRESSED,0,0,KeyEvent.VK_R,'r'));
      assertNotEquals(deal,g.stateString());
   }

   @Test
   public void theLastCardWinsAndStopsTheTimer() throws Exception {
      Solitaire g= start("Animation=off");
      g.loadState(state("^","^","^ABCDEFGHIJKLM","^NOPQRSTUVWXYZ","^abcdefghijklm","^nopqrstuvwxy","^z"));
      move(g,T0,0,F0+3);
      assertEquals(52,g.score());
      assertEquals("You won!",message(g));
      assertTrue(g.statusBar.stopTime >= 0);
   }
}
