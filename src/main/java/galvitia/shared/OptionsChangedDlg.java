package galvitia.shared;

import java.awt.FlowLayout;
import java.awt.Label;
import java.awt.Panel;

/**
 * OptionsChangedDlg - Options changed dialog
 *
 */

public class OptionsChangedDlg extends GameDialog
{
   /** Construct button row */

   public Panel buttonRow() {
      // Reuses the standard buttons with new roles: OK starts a new game, Cancel restarts, Help
      // continues.
      Panel panel= super.buttonRow();
      OK.setLabel("Start new game");
      cancel.setLabel("Restart current game");
      help.setLabel("Continue game");
      panel.setLayout(new FlowLayout());
      return panel;
   }

   /** Construct message panel
   *
   *  @return panel with message
   */

   public Panel cmpsPanel() {
      Panel p= new Panel();
      p.add(new Label("Option(s) changed require starting a new game to take effect"));
      return p;
   }

   /** Start new game */
   
   public void OKAction() {
      // Source code 1, as for a random new game from NewGameDlg.
      game.startGame(game.randomSeed(),1);
   }
   
   /** Restart current game */
   
   public void cancelAction() {
      // Source code 8 marks a restart after an options change, distinct from the 3 used by
      // NewGameDlg.
      game.startGame(game.getCurrentSeed(),8);
   }
   
   /** Continue game */
   
   public void helpAction() {
      setVisible(false);
   }
   
   /** Construct dialog
    * @param game solitaire object
    */
   
   OptionsChangedDlg(Solitaire game) {
      super(game, "Game Options Changed");
   }
}
