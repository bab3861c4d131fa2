/*
 * Tests the help dialog: its topic list, the bug report it prints, the shortcut keys it lists and
 * the options-in-effect labels it builds. A bug report is captured from System.out and loaded back
 * through loadMoves, checking that the printed moves match the undo log. Keys go straight to the
 * game's keyPressed through the key helper.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Stack;
import org.junit.Test;

public class HelpTest extends Fixture {

   /**
    * Copies the items of the dialog's topic choice in their listed order.
    */
   static String[] topics(HelpDlg d) {
      String[] t= new String[d.cardChoiceLayout.choice.getItemCount()];
      for (int i= 0; i < t.length; i++)
         t[i]= d.cardChoiceLayout.choice.getItem(i);
      return t;
   }

   @Test
   public void topicsComeFromTheHelpFileThenTheGame() throws Exception {
      Solitaire g= start("Animation=off");
      g.showHelpDlg();
      String[] t= topics(g.helpDlg);
      assertArrayEquals(new String[] {"Object of the Game","Rules","Automatic Moves","Card Stacks","Mouse",
                                      "Keyboard Shortcuts","About","Submit Comment/Bug Report","Options in Effect"},t);
      g.helpDlg.cardChoiceLayout.showCard("Rules");
      assertEquals("Rules",g.helpDlg.cardChoiceLayout.getSelectedItem());
      assertTrue(g.helpDlg.runTutorial.isEnabled());
      Solitaire m= start("Animation=off","HelpFile=missing.help");
      m.showHelpDlg();
      // Without the help file the list begins at "Card Stacks", so the first three topics come
      // from the file and the rest are there without it.
      assertEquals("Card Stacks",topics(m.helpDlg)[0]);
   }

   @Test
   public void aBugReportDumpsTheMovesThatLoadBack() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false");
      // With automatic moves off, three stock clicks make exactly three moves, hence "nMoves  3"
      // below.
      g.startGame(12,2);
      for (int i= 0; i < 3; i++)
         click(g,STOCK,0);
      g.showHelpDlg();
      HelpDlg d= g.helpDlg;
      d.bugSubject.setText("subj");
      d.bugDetails.setText("two\nlines");
      // Output is restored in finally, so a failing press does not leave System.out redirected for
      // later tests.
      PrintStream out= System.out;
      ByteArrayOutputStream buf= new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf));
      try {
         press(d.submitBugButton);
      }
      finally {
         System.setOut(out);
      }
      String[] lines= buf.toString().split("\n");
      // The line breaks in the details become spaces, and an empty email still prints its label.
      assertEquals("subject: subj two lines email: ",lines[0]);
      assertEquals(g.startState,lines[1]);
      assertTrue(lines[2].startsWith("move1_1  0("));
      assertEquals("nMoves  3",lines[lines.length-1]);
      // Each line after the start state is split at its first space, so "nMoves  3" gives key
      // "nMoves" and value " 3", with its leading space kept.
      Hashtable h= new Hashtable();
      for (int i= 2; i < lines.length; i++)
         h.put(lines[i].substring(0,lines[i].indexOf(' ')),lines[i].substring(lines[i].indexOf(' ')+1));
      Stack back= g.loadMoves(h,h.size());
      // loadMoves returns the moves in the opposite order to the undo log, so they are reversed
      // before the two texts are compared.
      assertEquals(CardMove.toString(g.undoLog,g.stackArray()),CardMove.toString(reverse(back),g.stackArray()));
   }

   static Stack reverse(Stack s) {
      Stack r= new Stack();
      for (int i= s.size()-1; i >= 0; i--)
         r.push(s.elementAt(i));
      return r;
   }

   @Test
   public void everyListedShortcutWorks() throws Exception {
      Solitaire g= start("Animation=off","Automatic moves=false");
      g.showHelpDlg();
      Panel p= g.helpDlg.shortcutsPanel();
      // The shortcut letters are the labels in the second sub-panel, read in order.
      Component[] keys= ((Panel)p.getComponent(1)).getComponents();
      StringBuffer letters= new StringBuffer();
      for (int i= 0; i < keys.length; i++)
         letters.append(((Label)keys[i]).getText());
      assertEquals("NRGUYOH",letters.toString());
      click(g,STOCK,0);
      String dealt= g.stateString();
      // U undoes the stock click and Y redoes it, giving back the dealt layout.
      key(g,'U');
      assertNotEquals(dealt,g.stateString());
      key(g,'Y');
      assertEquals(dealt,g.stateString());
      key(g,'G');
      assertTrue(g.newGameDlg.isVisible());
      key(g,'O');
      assertTrue(g.optsDlg.isVisible());
      // Hidden first, so that H has something to show.
      g.helpDlg.setVisible(false);
      key(g,'H');
      assertTrue(g.helpDlg.isVisible());
      key(g,'R');
      // R restarts the same deal, which empties the undo log, while N deals a different layout.
      assertEquals(0,g.undoLog.size());
      String restarted= g.stateString();
      key(g,'N');
      assertNotEquals(restarted,g.stateString());
   }

   @Test
   public void optionsInEffectShowTheValuesEachTimeHelpOpens() throws Exception {
      Solitaire g= start("Animation=off");
      key(g,'H');
      assertEquals("Animation = off (from parameter)",((Label)find(g.helpDlg,Label.class,"Animation")).getText());
      press(g.helpDlg.exitHelp);
      key(g,'O');
      input(g,"Animation").select("fast");
      press(g.optsDlg.OK);
      key(g,'H');
      // After a change through the options dialog the label adds "(changed)" but keeps its source.
      assertEquals("Animation = fast (changed) (from parameter)",((Label)find(g.helpDlg,Label.class,"Animation")).getText());
   }

   /**
    * keyPressed is called directly on the test thread; the key code comes from the given letter
    * and the key char is its lower case.
    */
   static void key(Solitaire g, char c) {
      g.keyPressed(new KeyEvent(g,KeyEvent.KEY_PRESSED,0,0,KeyEvent.getExtendedKeyCodeForChar(c),Character.toLowerCase(c)));
   }
}
