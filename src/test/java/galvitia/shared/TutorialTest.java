/*
 * Tests the tutorial dialog and the state and move-log text it relies on. startGame with
 * Integer.MAX_VALUE and 7 opens the tutorial, which saves the current game and gives it back on
 * exit. Prev, Next, Restart and Resume step the board between recorded positions, and a fast
 * setting lets it play on its own. Later tests check that state strings load back exactly, and
 * that a move log written by CardMove.toString loads through loadMoves and replays with redo and
 * undo, redeal included.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.util.Hashtable;
import java.util.Stack;
import org.junit.Test;

public class TutorialTest extends Fixture {

   @Test
   public void theTutorialStepsThroughAWonGame() throws Exception {
      Solitaire g= start("Animation=off");
      g.startGame(31,2);
      String game= g.stateString();
      click(g,STOCK,0);
      // Run on the event thread, as a menu or button would call it.
      edt(() -> g.startGame(Integer.MAX_VALUE,7));
      TutorialDlg t= g.tutorialDlg;
      assertTrue(t.isVisible());
      String start= t.getStartState();
      assertEquals(start,g.stateString());
      assertTrue(t.tutorialText.getText().startsWith("This tutorial"));
      assertFalse(t.prevMove.isEnabled());
      press(t.nextMove);
      assertTrue(t.tutorialText.getText().contains("jack of diamonds"));
      // The first Next only changes the text; the board is unchanged until the second.
      assertEquals(start,g.stateString());
      press(t.nextMove);
      assertTrue(t.tutorialText.getText().contains("deal three cards"));
      assertTrue(t.prevMove.isEnabled());
      String afterMove1= g.stateString();
      // Prev takes move 1 back and shows its text again.
      press(t.prevMove);
      assertEquals(start,g.stateString());
      assertTrue(t.tutorialText.getText().contains("jack of diamonds"));
      // Next is pressed until it is disabled, which ends with all 52 cards on the foundations.
      while (t.nextMove.isEnabled())
         press(t.nextMove);
      assertEquals(52,g.score());
      press(t.restart);
      assertEquals(start,g.stateString());
      assertTrue(t.tutorialText.getText().startsWith("This tutorial"));
      press(t.nextMove);
      press(t.nextMove);
      assertEquals(afterMove1,g.stateString());
      // A move of the player's own enables Resume, which puts back the tutorial's position.
      click(g,STOCK,0);                              // a move of the player's own
      assertTrue(t.resume.isEnabled());
      press(t.resume);
      assertEquals(afterMove1,g.stateString());
      assertEquals(1,g.undoLog.size());
      press(t.exit);
      assertFalse(t.isVisible());
      // After exit the log holds the game's single stock click again, so one undo gives the state
      // saved before the tutorial.
      assertEquals(1,g.undoLog.size());
      edt(() -> g.undo());
      assertEquals(game,g.stateString());
      edt(() -> g.startGame(Integer.MAX_VALUE,7));              // opening it again continues where it ended
      assertEquals(afterMove1,g.stateString());
   }

   @Test
   public void runningTheTutorialTwiceStillReturnsToTheGame() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false");
      g.startGame(31,2);
      click(g,STOCK,0);
      click(g,STOCK,0);
      String game= g.stateString();
      edt(() -> g.showHelpDlg());
      press(g.helpDlg.runTutorial);
      // Opening the tutorial a second time must not save the tutorial's board as the game, so exit
      // still gives back two clicks.
      press(g.helpDlg.runTutorial);
      assertEquals(g.tutorialDlg.getStartState(),g.stateString());
      press(g.tutorialDlg.exit);
      assertEquals(game,g.stateString());
      assertEquals(2,g.undoLog.size());
   }

   @Test
   public void theTutorialPlaysByItselfWhenFast() throws Exception {
      Solitaire g= start("Animation=off");
      edt(() -> g.startGame(Integer.MAX_VALUE,7));
      TutorialDlg t= g.tutorialDlg;
      t.animateChoice.select("fast");
      // select alone changes only the choice, and commit applies it as a user's pick would; play
      // then runs by itself, so waitFor polls for a score of 52.
      t.animateChoice.commit();
      waitFor(() -> g.score() == 52);
      assertFalse(t.nextMove.isEnabled());
      byte[] file= java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(g.tutorialFileName()));
      // The same file with a newline appended must give the same number of moves.
      t= new TutorialDlg(g,new java.io.ByteArrayInputStream((new String(file)+"\n").getBytes()));
      assertEquals(g.tutorialDlg.moveLog.size(),t.moveLog.size());    // a blank last line is skipped
   }

   @Test
   public void statesWriteAndLoadTheSameStacks() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false");
      g.startGame(2024,2);
      String dealt= g.stateString();
      click(g,STOCK,0);
      move(g,WASTE,0,F0);
      String mid= g.stateString();
      g.loadState(dealt);
      assertEquals(dealt,g.stateString());
      g.loadState(mid);
      assertEquals(mid,g.stateString());
      for (int i= 0; i < 7; i++)
         assertEquals(i,g.getStackAt(T0+i).getNTurned());
      // A card written by toChar reads back by fromChar as rank letter and suit letter, e.g. "Qh".
      assertEquals("Qh",Card.fromChar(new Card(Card.QUEEN,Card.HEART).toChar()));
      assertEquals("2d",Card.fromChar(new Card(Card.TWO,Card.DIAMOND).toChar()));
   }

   @Test
   public void aLoadedLogUndoesAndRedoesGroupsAndRedeals() throws Exception {
      Solitaire g= start("Animation=off","Redeals=1");
      g.startGame(3,2);
      for (int i= 0; i < 9; i++)
         click(g,STOCK,0);                           // eight deals of three, then a redeal
      String end= g.stateString();
      Hashtable h= new Hashtable();
      // Lines are split into keys and values exactly as in HelpTest.
      String[] lines= CardMove.toString(g.undoLog,g.stackArray()).split("\n");
      for (int i= 0; i < lines.length; i++)
         h.put(lines[i].substring(0,lines[i].indexOf(' ')),lines[i].substring(lines[i].indexOf(' ')+1));
      Stack log= g.loadMoves(h,h.size());
      assertEquals(9,log.size());
      // Element 0 is the last move made, the redeal, stored with a null src.
      assertTrue(log.elementAt(0) instanceof CardMove);              // the redeal, a state move
      assertNull(((CardMove)log.elementAt(0)).src);
      g.loadState(g.startState);
      // The loaded log is put in as the redo log behind an empty undo log, so nine redos replay
      // the game.
      g.setMoveLogs(new Stack(),log);
      for (int i= 0; i < 9; i++)
         g.redo();
      assertEquals(end,g.stateString());
      assertEquals(1,g.nRedeals);
      g.undo();
      // Undoing the redeal brings the count back to 0 and leaves the stock empty; one more undo
      // takes back the eighth deal, returning 3 cards to the stock.
      assertEquals(0,g.nRedeals);
      assertEquals(0,g.getStackAt(STOCK).nCards());
      g.undo();
      assertEquals(3,g.getStackAt(STOCK).nCards());
   }
}
