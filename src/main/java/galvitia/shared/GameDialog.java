package galvitia.shared;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;

/**
 * This class defines dialogs for GalviTia games with buttons having 
 * the OK, Cancel and Help functions.
 * It defines modest implementations of the functions for OK and Cancel
 * but brings up a Web page for Help by default.
 */
public class GameDialog extends Dialog implements ActionListener, ItemListener {
  static Font gameDialogFont = null;
  protected Solitaire game;
  protected Button OK,cancel,help;
  protected Panel centerPanel;
  boolean visible=false;
  /** URL of HTML document to use for help*/
  protected String helpURL;
  /**
   * Computes a default font size depending on the resolution of the screen.
   */
  static public int fontSize(){
    // For example, width 1366 gives 17, cleared to the even 16, then clamped to 8..20.
    int fs =  Toolkit.getDefaultToolkit().getScreenSize().width/100 + 4;
    fs = fs & 0xFE; //make int smaller but even
    fs = Math.max(Math.min(fs,20),8);
    return fs;
  }
  /**
   * Default OK, Cancel, Help button row
   */
  public Panel buttonRow(){
    Panel row = new Panel();
    row.setLayout( new GridLayout(1,0) );
    row.add(OK);
    row.add(cancel);
    row.add(help);
    return row;
  }
  /**
   * super is not called, so registered WindowListeners get no window events from this dialog.
   */
  protected void processWindowEvent(WindowEvent WE){
    if( WE.getID() == WindowEvent.WINDOW_CLOSING )
      closeWindow();
    else if( WE.getID() == WindowEvent.WINDOW_ACTIVATED )
      game.setActiveDialog( this );
    else if( WE.getID() == WindowEvent.WINDOW_DEACTIVATED )
      game.setInactiveDialog( this );
  }
  /**
   * This function is called when the window is closing.
   * It calls cancelAction() by default and sets the visibility of the dialog to false.
   */
  public void closeWindow(){
    cancelAction();
    setVisible(false);
  }
  /**
   * This function is should be overridden to add a panel or text label describing the
   * player's choice to be made.
   * This method returns null by default;
   */
  public Panel cmpsPanel(){
    return null;
  }
  /**
   * Handles presses of the OK, Cancel and Help buttons.
   * Calls OKAction() when the OK button is pressed and cancelAction() when the Cancel button
   * is pressed, then hides the dialog; calls helpAction() for the Help button.
   */
  public void actionPerformed(ActionEvent AE){
    Object source = AE.getSource();
    // The action runs before the dialog hides.
    if( source == OK ){
      OKAction();
      setVisible(false);
    }
    else if( source == cancel ){
      cancelAction();
      setVisible(false);
    }
    else if( source == help )
      helpAction();
  }
  public void itemStateChanged(ItemEvent IE){

  }
  /**
   * This function is called the OK button is pressed.
   * By default it does nothing.
   */
  public void OKAction(){
  }
  /**
   * This function is called the Cancel button or the window-close button are pressed.
   * By default it does nothing.
   */
  public void cancelAction(){
  }
  /**
   * This function is called if the Help button is pressed.
   * Bring up a Web page for Help by default;
   */
  public void helpAction(){
    if(helpURL !=null){
      game.showURL(helpURL,"_blank");
    }
  }
  /**
   * Constructor; creates OK, Cancel and Help buttons, adds the button
   * row to the "South" part of the dialog and adds the cmpsPanel to the
   * center.
   * Finally, packs the dialog.
   */
  public GameDialog(Solitaire game, String title){
    // Non-modal.
    super(game.getFrame(),title,false);
    this.game = game;
    // One font is shared by every dialog and created on first use.
    if(gameDialogFont == null){
      gameDialogFont = new Font("SansSerif",Font.PLAIN,fontSize());
    }
    String os = System.getProperty("os.name");
    // On MacOS, the dialog font tends to get applied to things so that menus look really awful
    if ( !os.startsWith("Mac") && !os.startsWith("mac") )
	    setFont(gameDialogFont);  
    // The buttons must exist before buttonRow(), which adds them.
    OK = game.makeButton("OK",this,false);
    cancel = game.makeButton("Cancel",this,false);
    help = game.makeButton("Help",this,false);
    // buttonRow and cmpsPanel run inside this superclass constructor, before subclass field
    // initializers. A subclass field they set must have no initializer, or the initializer
    // overwrites it when this constructor returns.
    this.add(buttonRow(),"South");
    centerPanel = cmpsPanel();
    if(centerPanel != null){
      this.add(centerPanel,"Center"); 
    }
    Solitaire.setKeyListeners(this,game);
    pack();
    // Delivers window events to processWindowEvent without a listener.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    this.addKeyListener(game);
  }

}
