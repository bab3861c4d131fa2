/*
 * Checks that animated card moves end in the same game state as instant ones, keep their duration
 * inside fixed bounds, land where an undo turns a card back down, and are completed before a new
 * click acts. Each test sets animation through the start options, makes a move, and uses inFlight
 * to peek at the head of the game's move queue. Private AnimatedMove fields are read by reflection
 * to check the distance and speed the move computed.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.awt.Rectangle;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;

public class AnimationTest extends Fixture {

   @After
   public void animationBackOn() {
      // The default speed is static, so it is restored after every test to keep a slow or off
      // setting from leaking into the next test.
      AnimatedMove.setDefaultSpeed(500);
   }

   /**
    * Reflection reaches private int fields; a field name that no longer exists throws
    * NoSuchFieldException and fails the test.
    */
   static int field(AnimatedMove am, String name) throws Exception {
      Field f= AnimatedMove.class.getDeclaredField(name);
      f.setAccessible(true);
      return f.getInt(am);
   }

   /** The move the game has in flight after its last transfer */
   static AnimatedMove inFlight(Solitaire g) {
      // Locks g.moves so the peek cannot overlap other code that synchronizes on the same queue;
      // an empty queue gives null, meaning nothing is animating.
      synchronized (g.moves) {
         return g.moves.isEmpty() ? null: (AnimatedMove)g.moves.peek();
      }
   }

   @Test
   public void anAnimatedMoveEndsLikeAnInstantOne() throws Exception {
      Solitaire off= start("Animation=off");
      off.startGame(10,2);
      click(off,STOCK,0);
      Solitaire g= start("Animation=fast");
      g.startGame(10,2);
      click(g,STOCK,0);
      assertNotNull(inFlight(g));
      assertTrue(g.getStackAt(WASTE).cardsArriving());
      // While the card is still flying, the waste shows none of the arriving cards.
      assertEquals(0,g.getStackAt(WASTE).nShown);
      waitFor(() -> inFlight(g) == null);
      assertFalse(g.getStackAt(WASTE).cardsArriving());
      // The finished animated game must match the game played with animation off.
      assertEquals(off.stateString(),g.stateString());
      assertTrue(AnimatedMove.getEnabled());
   }

   @Test
   public void moveTimesStayWithinTheirLimits() throws Exception {
      Solitaire g= start("Animation=slow","width=1000","height=900");
      g.loadState(state("^","^M"));
      click(g,WASTE,0);
      click(g,T0+6,0);
      AnimatedMove am= inFlight(g);
      int distance= field(am,"distance");
      assertTrue(distance*4 > 1600);                    // slower than the cap at 250 pixels a second
      // The move is stretched to 1600 ms, so speed in pixels a second is distance*1000/1600; for
      // example, a distance of 500 gives 312.
      assertEquals(distance*1000/1600,field(am,"speed"));
      Solitaire n= start("Animation=fast","width=200","height=200");   // the smallest cards
      click(n,STOCK,0);
      am= inFlight(n);
      assertTrue(field(am,"distance") < 75);            // quicker than the floor at 1000 a second
      // Short moves last 75 ms instead; a distance of 60 gives a speed of 60*1000/75 = 800.
      assertEquals(field(am,"distance")*1000/75,field(am,"speed"));
   }

   @Test
   public void undoLandsOnTheCardTurnedBackDown() throws Exception {
      Solitaire g= start("Animation=fast");
      g.loadState(state("^","^","^","^","^","^","AB^m"));
      move(g,T0,2,T0+1);
      waitFor(() -> inFlight(g) == null);
      assertEquals(1,g.getStackAt(T0).getNTurned());
      g.undo();
      AnimatedMove am= inFlight(g);
      waitFor(() -> inFlight(g) == null);
      CardStack pile= g.getStackAt(T0);
      assertEquals(2,pile.getNTurned());
      Rectangle landed= am.getLocation();
      // The card turned back down is the third in the pile, so its top is two face-down top
      // heights below the pile; cardY(2) must agree with that sum.
      assertEquals(pile.getY()+2*Card.downTopHeight(g.getCardSize()),landed.y);
      assertEquals(pile.getY()+pile.cardY(2),landed.y);
   }

   @Test
   public void aClickFinishesTheMovesInFlightFirst() throws Exception {
      Solitaire g= start("Animation=slow");
      g.loadState(state("^","^","^","^","^","^","AB^m"));
      move(g,T0,2,T0+1);
      edt(() -> g.undo());
      assertNotNull(inFlight(g));
      move(g,T0,2,T0+1);                                // again while the undone king flies back
      waitFor(() -> inFlight(g) == null);
      assertEquals(1,g.getStackAt(T0).getNTurned());    // the card under it stays face up
   }
}
