/*
 * Tests the new-game dialog, the options dialog and the dialog that asks what to do when a changed
 * option needs a new deal. Each test starts Klondike through Fixture, opens a dialog through the
 * game's own show methods and finds its AWT inputs by class and label prefix. It then presses
 * buttons through their listeners and checks the game's seed, state string, status message and
 * undo log.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.TextField;
import org.junit.Test;

public class DialogTest extends Fixture {

   /**
    * Returns whatever g.newGameDlg holds once showNewGameDlg has run, so each call works on the
    * game's current dialog.
    */
   NewGameDlg newGame(Solitaire g) {
      g.showNewGameDlg();
      return g.newGameDlg;
   }

   /**
    * The text is not checked here, so an input such as "abc" reaches the dialog's own OK handler
    * unchanged.
    */
   void seed(NewGameDlg d, String text) throws Exception {
      ((Checkbox)find(d,Checkbox.class,"Start game using seed")).setState(true);
      ((TextField)find(d,TextField.class,null)).setText(text);
      press(d.OK);
   }

   @Test
   public void newGameWithASeedDealsTheSameCards() throws Exception {
      Solitaire g= start("Animation=off");
      NewGameDlg d= newGame(g);
      assertEquals("Klondike",((Choice)find(d,Choice.class,null)).getSelectedItem());
      assertEquals(1,((Choice)find(d,Choice.class,null)).getItemCount());
      seed(d,"1234");
      // A valid seed closes the dialog and becomes the game's current seed.
      assertFalse(d.isVisible());
      assertEquals(1234,g.getCurrentSeed());
      String deal= g.stateString();
      d= newGame(g);
      seed(d,"1234");
      // The same seed must give the same state string, card for card.
      assertEquals(deal,g.stateString());
      assertNotNull(find(d,Checkbox.class,"Restart game using current seed of 1234"));
      ((Checkbox)find(d,Checkbox.class,"New game")).setState(true);
      press(d.OK);
      assertNotEquals(1234,g.getCurrentSeed());
      // The restart label carries the current seed, so it follows the new random seed after a
      // plain new game.
      assertNotNull(find(d,Checkbox.class,"Restart game using current seed of "+g.getCurrentSeed()));
   }

   @Test
   public void anInvalidSeedKeepsTheDialogOpen() throws Exception {
      Solitaire g= start("Animation=off");
      // Seed 5 is set first so that the refused inputs below can be shown to leave it unchanged.
      g.startGame(5,2);
      NewGameDlg d= newGame(g);
      seed(d,"abc");
      assertEquals("Invalid Seed",message(g));
      assertTrue(d.isVisible());
      // Zero is refused as well: the dialog stays up and the seed stays 5.
      seed(d,"0");
      assertTrue(d.isVisible());
      assertEquals(5,g.getCurrentSeed());
   }

   @Test
   public void anOptionNeedingANewGameAsksWhatToDo() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false","CardsDealt=1");
      g.startGame(8,2);
      JSolChoice dealt= input(g,"CardsDealt");
      assertEquals(1,dealt.getValue());
      g.showOptsDlg();
      // Going from 1 to 3 cards dealt needs a new deal, which is why OK opens OptionsChangedDlg.
      dealt.select("3");
      press(g.optsDlg.OK);
      OptionsChangedDlg changed= g.optionsChangedDlg;
      assertTrue(changed.isVisible());
      press(changed.help);                        // continue: still 1 until the next deal
      click(g,STOCK,0);
      assertEquals(1,g.getStackAt(WASTE).nCards());
      press(changed.cancel);                      // restart: the same seed, now 3
      assertEquals(8,g.getCurrentSeed());
      click(g,STOCK,0);
      assertEquals(3,g.getStackAt(WASTE).nCards());
      press(changed.OK);                          // a new game
      // A new game empties the waste and clears the undo log.
      assertEquals(0,g.getStackAt(WASTE).nCards());
      assertTrue(g.undoLog.isEmpty());
      JSolCheckbox box= new JSolCheckbox("Box",g,"false",true);
      box.setState(true);
      assertTrue(box.restartNeeded());
   }

   @Test
   public void cancelAndDefaultsRestoreTheInputs() throws Exception {
      Solitaire g= start();
      JSolChoice redeals= input(g,"Redeals"), speed= input(g,"Animation");
      g.showOptsDlg();
      redeals.select("none");
      press(g.optsDlg.cancel);
      assertEquals("unlimited",redeals.getSelectedItem());
      g.showOptsDlg();
      redeals.select("2");
      speed.select("off");
      press(g.optsDlg.OK);
      assertEquals(-1,redeals.getValue());        // unlimited until the next deal
      assertFalse(AnimatedMove.getEnabled());
      press(g.optionsChangedDlg.help);            // continue the game
      // Cleared so that the assertNull below can show whether a new dialog was opened.
      g.optionsChangedDlg= null;
      g.showOptsDlg();
      press(g.defaultsButton);
      assertEquals("unlimited",redeals.getSelectedItem());
      assertEquals("medium",speed.getSelectedItem());
      JSolCheckbox auto= (JSolCheckbox)find(g.gameOptions,JSolCheckbox.class,"Automatic");
      // Turning automatic moves off needs no new deal, so no OptionsChangedDlg appears.
      auto.setState(false);
      press(g.optsDlg.OK);
      assertNull(g.optionsChangedDlg);
      assertTrue(AnimatedMove.getEnabled());      // moves animate at the restored speed
      // In PlayTest this stock scores 2 with automatic moves on; here they are off, so it scores
      // 0.
      g.loadState(state("ABM^"));
      click(g,STOCK,0);
      assertEquals(0,g.score());
   }
}
