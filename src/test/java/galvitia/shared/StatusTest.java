/*
 * Tests what the status bar writes to its applet context. Context keeps only the last showStatus
 * text, which is volatile because the status bar's timer thread writes it while the test thread
 * reads it; its other methods return null or do nothing.
 */
package galvitia.shared;

import static org.junit.Assert.*;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import org.junit.Test;

public class StatusTest extends Fixture {

   /** Records what the game shows on the status line */
   static class Context implements AppletContext {
      volatile String status= "";
      public void showStatus(String s) { status= s; }
      public AudioClip getAudioClip(URL url) { return null; }
      public Image getImage(URL url) { return null; }
      public Applet getApplet(String name) { return null; }
      public Enumeration<Applet> getApplets() { return null; }
      public void showDocument(URL url) { }
      public void showDocument(URL url, String target) { }
      public void setStream(String key, InputStream stream) { }
      public InputStream getStream(String key) { return null; }
      public Iterator<String> getStreamKeys() { return null; }
   }

   @Test
   public void movesShowOnTheStatusLine() throws Exception {
      Solitaire g= start("Animation=off");
      Context c= new Context();
      // A status bar on Context replaces the game's own, so everything the game reports is
      // captured.
      g.statusBar= new StatusBar(g,c);
      g.statusBar.setGameName("Klondike  ");
      g.loadState(state("ABM^","^","^","^","^","^","^m"));
      click(g,STOCK,0);
      // The stock deal and its two automatic moves count as one move with a score of 2.
      assertTrue(c.status,c.status.startsWith("Klondike  Score: 2  Moves: 1  Time: 0:00"));
      assertTrue(c.status,c.status.endsWith("(2 automoves made)"));
      move(g,T0,0,WASTE);
      assertTrue(c.status,c.status.contains("That move is not allowed"));
   }

   @Test
   public void theTimerCountsFromItsResetAndFreezesWhenStopped() throws Exception {
      Solitaire g= start("Animation=off");
      Context c= new Context();
      StatusBar s= new StatusBar(g,c);
      // Starting at 90 seconds, about a second of running gives "1:31".
      s.resetTimer(90);
      new Thread(s).start();
      waitFor(() -> c.status.contains("Time: 1:31"));
      s.stopTimer();
      String stopped= c.status;
      // After stopTimer, waiting past a full second and updating leaves the text unchanged.
      Thread.sleep(1200);
      s.update();
      assertEquals(stopped,c.status);
      // A reset sets the shown time even while the timer is stopped.
      s.resetTimer(5);
      s.update();
      assertTrue(c.status.contains("Time: 0:05"));
   }
}
