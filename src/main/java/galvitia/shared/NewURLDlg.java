package galvitia.shared;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

/**
 * NewURLDlg dialog
 *
 */

public class NewURLDlg extends GameDialog 
{
   String errorMsg;
   String URLString;
   Button newURLButton,exitButton;
   int columns;
   
   /** Construct display panel
    *
    *  @return dialog panel
    */
   
    public Panel cmpsPanel() {
        Panel panel= new Panel();
        if (errorMsg != null) {
            // Shows the message in an area 50 wide.
            final String[] lines= {errorMsg};
            panel.add(HelpDlg.messageArea(lines,50));
        }
        return panel;
    }

    /** Set up new URL and exit buttons */
    
    public Panel buttonRow() {
        // The label is set in the constructor once the version is known.
        newURLButton= game.makeButton(" ",this,false);
        exitButton= game.makeButton("Exit",this,false);
        Panel p= new Panel(new GridLayout(1,0));
        p.add(newURLButton);
        p.add(exitButton);
        return p;
    }
   
   /** Handle button events */
   
   public void actionPerformed(ActionEvent e) {
      Object source= e.getSource();
      if (source == exitButton) { // exit
         setVisible(false);
         // The dialog is not reused, so it is released after hiding.
         dispose();
      }
      else if (source == newURLButton) { // load new URL
          game.showURL(URLString,"_parent");
          setVisible(false);
          dispose();
      }
   }
   
   /** Handle window close event */
   
   	public void closeWindow() {
    	super.closeWindow();
      	dispose();
   }

   /** Construct dialog
    * @param game solitaire object
    * @param errMsg error message to be displayed
    * @param version version name
    * @param prefix URL prefix
    * @param suffix URL suffix
    * @param namesPerLine number of columns
    */
   
   NewURLDlg(Solitaire game, String errMsg, String version, String prefix, String suffix, int namesPerLine) {
      super(game,"GalviTia "+game.gameName()+" Message");
      this.errorMsg= errMsg;
      columns= namesPerLine;
      centerPanel= cmpsPanel();
      add(centerPanel,"Center");
      add(new Panel(),"North");
      // With no version, the button just continues to the URL.
      newURLButton.setLabel(version != null ? "Load "+version+" Version" : "Continue");
      // Target page: prefix + the game's URL stem + suffix.
      URLString= prefix+game.URLStem()+suffix;
      pack();
      Solitaire.showInCenter(this);
   }
}
