package galvitia.shared;

import java.awt.Panel;
import java.awt.event.ActionEvent;

/**
 * OptsDlg dialog
 *
 */

public class OptsDlg extends GameDialog 
{
    private CardChoiceLayout cardChoiceLayout;
   
    /** Construct display panel
     *
     *  @return dialog panel
     */
    
    public Panel cmpsPanel() {  
       // Built once and reused, so the option cards keep their state between showings.
       if (cardChoiceLayout == null)
          cardChoiceLayout= game.optsCards();
       return cardChoiceLayout;
    }
   
   /** Implement response to OK button */
   
   public void OKAction() {
      game.setOptions();
   }
   
   /** Implement response to Cancel button */
   
   public void cancelAction() {
      game.resetOptions();
   }
   
   /** Handle action events */
   
   public void actionPerformed(ActionEvent e) {
      if (e.getSource() == help) { // help button
         String itemName= cardChoiceLayout.getSelectedItem();
         String helpString;
         // The game's own options card has its own help page. Other cards map to an anchor in the
         // common help, with spaces turned to hyphens.
         if (itemName.equals("Game Options"))
            helpString= game.helpFile()+"#options";
         else
            helpString= "help/common-help.html#"+itemName.replace(' ','-');
         game.showURL(helpString,"_blank");
      }
      else if (!game.optAction(e))
         super.actionPerformed(e); // handle remaining actions
   }
   
   /** Construct dialog
    *
    *  @param game solitaire object
    */
   
   public OptsDlg(Solitaire game) {
      super(game,game.gameName()+" Options");
      pack();
   }
}
