package galvitia.shared;

import java.awt.Button;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;

public class TutorialDlg extends GameDialog
  implements TextListener, ItemListener {

  Button prevMove, nextMove, resume, exit, restart;
  TextArea tutorialText;
  JSolChoice animateChoice;
  String startStateString, firstComment;
  Stack moveLog;
  boolean displayingIntro;
  Object[] originalGameState, endTutorialState;
  
  public Panel buttonRow() {
    Panel br = new Panel();

    prevMove = game.makeButton(" <-- ", this, false);
    nextMove = game.makeButton(" --> ", this, false);
    exit = game.makeButton("exit", this, false);
    resume = game.makeButton("resume", this, false);
    restart = game.makeButton("restart", this, false);
    resume.setEnabled(false);
    

    String[] items  =    {"off", "slow", "fast" };
    // Delays pair with items by position, so "off" maps to 0.
    int[] delays = new int[] {0, 2500, 1000};
    animateChoice = new JSolChoice(items, delays, game,"TutorialSpeed", "off", false);
    animateChoice.addItemListener(this);
    br.add(restart);
    br.add(prevMove);
    br.add(nextMove);
    br.add(new Label("Animation"));
    br.add(animateChoice);
    br.add(resume);
    br.add(exit);
    return br;
  }

  /**
   * Start the tutorial mode. The initial state is set to the endgame state if the 
   * tutorial has been run before. On the first startup, however, the state is set to
   * the initial state and a text box with commentary on the tutorial is displayed.
   * 
   * @param gameState the state of game in play before the tutorial is run. It is saved
   * whenever it is not null.
   */
  public void startTutorial(Object[] gameState) {
    // test for first run
    if (endTutorialState == null) {
      setComment("This tutorial steps through the moves made in a victorious game "+
        "while displaying commentary in this box. \n\n"+
        "Click --> to display the next move, <-- to show the previous move "+
        "and restart to go back to the start of tutorial. "+
        "Moves will be made automatically if Animate is turned on\n\n"+
        "If non-tutorial moves are made, resume returns to the point where "+
        "the last tutorial move was made.\n\n"+
        "Exit returns to the game before the tutorial was started.");
      game.loadState(startStateString);
      // Hand the game a clone so that stepping through moves never consumes moveLog itself, which
      // restart needs intact.
      game.setMoveLogs(new Stack(), (Stack) moveLog.clone());
      displayingIntro = true;
    } 
    else 
      game.restoreGameState(endTutorialState, false);
      
    // A null argument keeps the game state saved earlier, so restart can pass the stored one back.
    if (gameState != null) originalGameState = gameState;
  }
  
  public void setComment(String comment) {
    // A null comment leaves the current text shown.
    if (comment != null) tutorialText.setText(comment);
  }
  
  public void enablePrev(boolean enable) {
    prevMove.setEnabled(enable);
  }

  public void enableNext(boolean enable) {
    nextMove.setEnabled(enable);
  }

  public void enableResume(boolean enable) {
    resume.setEnabled(enable);
  }

  public int getAnimationDelay() {
    return animateChoice.getValue();
  }
  
  public void actionPerformed(ActionEvent ae) {
    Object source = ae.getSource();
    
    if (source == prevMove) game.undo();
    else if (source == nextMove) {
      // The first --> only swaps the intro text for the first move's comment; no move is made.
      if (displayingIntro) {
        setComment(firstComment);
        displayingIntro = false;
      }
      else
        game.redo();
    } 
    else if (source == resume) {
      game.resumeTutorial();
      resume.setEnabled(false);
    } 
    else if (source == restart) {
      // Clearing this makes startTutorial reload the start state and show the intro again.
      endTutorialState = null;
      startTutorial(originalGameState);
    } 
    else if (source == exit) closeWindow();
  }

  public String getStartState() {
    return startStateString;
  }

  public void closeWindow() {
    // Saved so that the next startTutorial resumes here instead of replaying the intro.
    endTutorialState = game.saveGameState();
    game.restoreGameState(originalGameState, false);
    setVisible(false);
  }

  public void textValueChanged(TextEvent te) {
    // The box is editable, and every edit is passed to the game.
    game.changeTutorialText(tutorialText.getText());
  }
  
  public void itemStateChanged(ItemEvent ie) {
    if (ie.getSource() == animateChoice) {
      animateChoice.commit();
      game.repaint();
    }
 }
 
 public TutorialDlg(Solitaire game, InputStream in) {
    
    super(game,
    game.gameName()+" Tutorial");
    try {
      BufferedReader br;
      Hashtable comments = new Hashtable();
      br = new BufferedReader(new InputStreamReader(in));
      String tutLine = br.readLine();
      startStateString = tutLine; // save this - used by restart

      // set initial state here and then get commentary and moves in moveLog to return
      game.loadState(tutLine);

      // get all commentary keyed to move number
      while ((tutLine=br.readLine()) != null) {
        // Each commentary line is "key text" with a space; a line without one, such as a blank
        // line, is skipped.
        int k = tutLine.indexOf(' ');
        // A repeated key replaces the earlier text, so comments.size() counts distinct keys only.
        if (k >= 0) comments.put(tutLine.substring(0, k), tutLine.substring(k+1));
      }

      // store moves in moveLog
      moveLog = game.loadMoves(comments,comments.size());
      br.close();
      in.close();
      firstComment =  CardMove.getNextComment(moveLog);
        
    } 
    catch (IOException e) {
      Solitaire.sopl("Unable to open tutorial file");
      Solitaire.sopl(e.toString());
    }
    tutorialText = new TextArea("tutorial text", 4,55, TextArea.SCROLLBARS_VERTICAL_ONLY);
    tutorialText.setEditable(true);
    tutorialText.addTextListener(this);
    add(tutorialText,"Center");
    pack();
  } 
  
}
