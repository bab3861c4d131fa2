/*
 * Runs a card solitaire as an AWT applet, or as an application through startApplication, with
 * layout and rules left to a subclass's abstract methods. init has the game build its stacks and
 * options, lays them out and deals. Clicks and keys then become moves made by makeMove and
 * transfer; each player move is grouped with the automatic moves it triggers and pushed on
 * undoLog. Undo and redo walk those records between the two logs, and whole positions travel as
 * state strings from stateString, read back by loadStacks. A daemon thread animates moves in
 * flight and steps the tutorial, sharing the moves stack under its lock.
 */
package galvitia.shared;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.TextComponent;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

/**
 * Solitaire - the abstract base of a card solitaire game applet. It owns the stacks, the move
 * log, the dialogs, the options, the status bar and the animation of moves; a game adds its
 * stacks, rules and texts.
 *
 */

public abstract class Solitaire extends Applet
   implements ItemListener, KeyListener, MouseListener, ActionListener, Runnable
{
   /**
    * Holds the stacks in the order of the addStack calls; a stack's index is its place in state
    * strings and the number the move log stores.
    */
   protected Vector stacks= new Vector();
   /**
    * Built in init with values 0 to 51; loadStacks maps each state character back to these shared
    * instances, so each card object exists once.
    */
   protected Card[] deck= new Card[52];
   protected int cardSize= Card.MEDIUM;
   /**
    * Counts the turn-overs made so far; it is stored in each CardMove and written after '#' in
    * state strings.
    */
   protected int nRedeals;
   /**
    * Seeds the shuffle in startGame; the same seed always gives the same deal, which restart
    * relies on.
    */
   protected long seed;
   Color cardBackColor= new Color(0,128,192);
   Image bkgImage, cardBackBase;
   boolean bkgCenter, application;
   BackgroundPanel buttonBar;
   Button newGameButton, undoButton, optionsButton, helpButton, defaultsButton;
   StatusBar statusBar;
   Thread statusThread, animThread;
   /**
    * Each entry is a single CardMove or a CardMove[] group that undo and redo treat as one step;
    * group() turns either form into an array.
    */
   Stack undoLog= new Stack(), redoLog= new Stack();
   /** animated moves in flight, with the number of cards each carries */
   Stack moves= new Stack();
   /**
    * Maps each AnimatedMove in moves to {cards carried, start time in ms}; it is guarded by the
    * moves lock.
    */
   Hashtable movedCounts= new Hashtable();
   /**
    * Holds the position right after the deal, or the one given to loadState.
    */
   String startState;
   /**
    * Holds every JSolInput passed to addJSolInput; they are committed, cancelled and reset as a
    * set.
    */
   Vector inputs= new Vector();
   Panel gameOptions;
   JSolChoice animationChoice;
   BackgroundChooser bkgChooser, cardBackChooser;
   NewGameDlg newGameDlg;
   OptsDlg optsDlg;
   HelpDlg helpDlg;
   TutorialDlg tutorialDlg;
   OptionsChangedDlg optionsChangedDlg;
   GameDialog activeDialog;
   /**
    * The stack holding the cards picked by a first click, or null; its nSelected field counts
    * them.
    */
   CardStack selected;
   /**
    * A snapshot from saveGameState, taken while the tutorial's resume button is off and restored
    * by resumeTutorial.
    */
   Object[] tutorialState;
   /**
    * The time in ms of the next automatic tutorial step, or 0 when none is scheduled.
    */
   long nextTutorialStep;
   /**
    * An off-screen copy of the whole table, redrawn in paint and copied to the screen in one step.
    */
   Image offscreen;
   static StringBuffer debugLog= new StringBuffer();
   /**
    * MediaTracker needs a component, so this one is used when waitForImage is given none.
    */
   static final Component imageComponent= new Canvas();

   /** Game name */
   public abstract String gameName();
   /** Stem of the game's page */
   public abstract String URLStem();
   /** Tutorial file, or null if none */
   public abstract String tutorialFileName();
   public abstract String[] stacksHelp();
   public abstract String leftClickHelp();
   public abstract String rightClickHelp();
   /** Element 0 is a placeholder; the others are description + key letter */
   public abstract String[] getShortcuts();
   /** Make the stacks (addStack) and the game's option inputs, returned in a panel */
   protected abstract Panel makeStacks();
   /** Place the stacks for a card size (when place); return the size the layout needs */
   protected abstract Dimension layoutStacks(int size, boolean place);
   /** Deal a new game from the shuffled deck */
   protected abstract void deal(Card[] shuffled);
   /** May the top n cards of src go onto dest? */
   protected abstract boolean canMove(CardStack src, int n, CardStack dest);
   /** Adjust the source after a move, e.g. turn up the exposed card */
   protected abstract void afterMove(CardStack src, int n);
   /** Is upper in sequence on lower? */
   protected abstract boolean inSequence(Card lower, Card upper);
   /** Destination of an automatic move of src's top card, or null */
   protected abstract CardStack autoMoveDest(CardStack src, boolean rightClick);
   /** Handle a click the game takes itself (e.g. the stock); true if taken */
   protected abstract boolean stackClicked(CardStack stack);
   /** Score of the game */
   protected abstract int score();

   /** Instructions page */
   public String helpFile() {
      return "help/"+URLStem()+".html";
   }

   /** Add the game's own help panels; the common ones show the options in effect */
   public void addHelpPanels(CardChoiceLayout ccl) {
      Panel p= new Panel(new GridLayout(0,1));
      // Only inputs with a name are listed, each tagged when it differs from its default or when
      // its value came from a parameter.
      for (int i= 0; i < inputs.size(); i++) {
         JSolInput in= (JSolInput)inputs.elementAt(i);
         if (in.getName() != null)
            p.add(new Label(in.getName()+" = "+in.getValueText()+(in.isDefault() ? "": " (changed)")
                            +(in.getParamUsed() ? " (from parameter)": "")));
      }
      ccl.addCard(p,"Options in Effect");
   }

   // ---------------------------------------------------------------- static helpers

   public static void sopl(String s) {
      System.out.println(s);
   }

   public static void appendDebugMessage(String s) {
      // Messages are kept in memory as well as printed.
      debugLog.append(s).append('\n');
      sopl(s);
   }

   public static Image createImage(Component c, int w, int h) {
      Image img= null;
      // Component.createImage returns null when the component is not displayable; a plain RGB
      // image is made instead, unless a side is 0 or less, in which case null is returned.
      if (c != null)
         img= c.createImage(w,h);
      if (img == null && w > 0 && h > 0)
         img= new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
      return img;
   }

   public static Graphics getGraphics(Image img) {
      return img == null ? null: img.getGraphics();
   }

   public static Graphics getGraphics(Component c) {
      Graphics g= c.getGraphics();
      // Never returns null: a throwaway 1 by 1 image supplies a Graphics when the component has
      // none.
      return g != null ? g: new BufferedImage(1,1,BufferedImage.TYPE_INT_RGB).getGraphics();
   }

   /** Size of an image, waiting for it where it is not known yet */

   public static Dimension getImageSize(Image img) {
      // A negative size means the image is not loaded yet; even after up to 5 s of waiting, the
      // returned size can still be negative.
      if (img.getWidth(null) < 0 || img.getHeight(null) < 0)
         waitForImage(img,5000,null);
      return new Dimension(img.getWidth(null),img.getHeight(null));
   }

   public static Dimension getSize(Component c) {
      return c.getSize();
   }

   /** Wait up to ms for an image; true if it has loaded */

   public static boolean waitForImage(Image img, int ms, Component c) {
      MediaTracker tracker= new MediaTracker(c != null ? c: imageComponent);
      tracker.addImage(img,0);
      try {
         // An interrupt just ends the wait early, and the result then reflects whatever has
         // loaded.
         tracker.waitForID(0,ms);
      }
      catch (InterruptedException e) {
      }
      return tracker.checkID(0) && !tracker.isErrorID(0);
   }

   public static void turnOnAA(Graphics g) {
      if (g instanceof Graphics2D) {
         ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
         ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      }
   }

   /**
    * Paint the part of the background image (w by h) that lies under bounds, a child's bounds in
    * its parent, centred in parentSize when center, shifted by x,y in g.
    */

   public static void drawBkgImage(Graphics g, Rectangle bounds, boolean center, Image img, int w, int h,
                                   Dimension parentSize, int x, int y) {
      // Example: a 400 by 300 image centred in an 800 by 600 parent sits at 200,150; for a child
      // at 300,100 it is drawn at -100,50, so each child shows its own slice of the same picture.
      int ox= center ? (parentSize.width-w)/2: 0;
      int oy= center ? (parentSize.height-h)/2: 0;
      g.drawImage(img,ox-bounds.x+x,oy-bounds.y+y,null);
   }

   public static Panel dlgRow(Component c) {
      Panel p= new Panel(new FlowLayout(FlowLayout.LEFT));
      p.add(c);
      return p;
   }

   public static Panel dlgRow(Component c1, Component c2) {
      Panel p= dlgRow(c1);
      p.add(c2);
      return p;
   }

   public static Panel dlgRow(String label, Component c) {
      return dlgRow(new Label(label),c);
   }

   public static Choice makeChoice(String[] items) {
      Choice c= new Choice();
      for (int i= 0; i < items.length; i++)
         c.add(items[i]);
      return c;
   }

   public static int selectIgnoreCase(Choice c, String s) {
      return selectIgnoreCase(c,s,true);
   }

   /** Select the first item equal to s ignoring case (and leading blanks unless exact) */

   public static int selectIgnoreCase(Choice c, String s, boolean exact) {
      // Null text matches nothing.
      if (s == null)
         return -1;
      for (int i= 0; i < c.getItemCount(); i++) {
         String item= c.getItem(i);
         // Only the items are trimmed, at both ends; s is compared as given.
         if (!exact)
            item= item.trim();
         if (item.equalsIgnoreCase(s)) {
            c.select(i);
            return i;
         }
      }
      return -1;
   }

   public static int parseInt(String s, int min, int max) {
      return parseInt(s,min,max,10);
   }

   /** The value, or -1 when the text is not a number in min..max */

   public static int parseInt(String s, int min, int max, int radix) {
      try {
         // Null text (trim throws), non-numbers and values outside min..max all give -1:
         // parseInt(" 300",200,4000) is 300, while "150" gives -1.
         int v= Integer.parseInt(s.trim(),radix);
         return v >= min && v <= max ? v: -1;
      }
      catch (RuntimeException e) {
         return -1;
      }
   }

   /** Every integer in the text in order; a '-' right before a digit makes it negative */

   public static int[] parseIntFields(String s) {
      Vector v= new Vector();
      int i= 0, n= s.length();
      while (i < n) {
         // Example: "a-12 b3" gives {-12, 3}, and "5-3" gives {5, -3}.
         if (Character.isDigit(s.charAt(i))) {
            int j= i;
            while (j < n && Character.isDigit(s.charAt(j)))
               j++;
            // Digits are read as a long; a run longer than a long can hold throws
            // NumberFormatException, and values beyond int range wrap in intValue below.
            long value= Long.parseLong(s.substring(i,j));
            v.addElement(Long.valueOf(i > 0 && s.charAt(i-1) == '-' ? -value: value));
            i= j;
         }
         else
            i++;
      }
      int[] result= new int[v.size()];
      for (i= 0; i < result.length; i++)
         result[i]= ((Long)v.elementAt(i)).intValue();
      return result;
   }

   public static String removeChar(String s, char c) {
      StringBuffer b= new StringBuffer();
      for (int i= 0; i < s.length(); i++)
         if (s.charAt(i) != c)
            b.append(s.charAt(i));
      return b.toString();
   }

   /** Add the listener to every component inside, text components excepted */

   public static void setKeyListeners(Container c, KeyListener l) {
      Component[] comps= c.getComponents();
      for (int i= 0; i < comps.length; i++) {
         // Text components are skipped, so keys typed into them never reach keyPressed as
         // shortcuts.
         if (!(comps[i] instanceof TextComponent))
            comps[i].addKeyListener(l);
         if (comps[i] instanceof Container)
            setKeyListeners((Container)comps[i],l);
      }
   }

   public static void showInCenter(Window w) {
      Dimension s= Toolkit.getDefaultToolkit().getScreenSize();
      // The window is centred on the screen but never placed above or left of the screen's
      // top-left corner.
      w.setLocation(Math.max((s.width-w.getWidth())/2,0),Math.max((s.height-w.getHeight())/2,0));
      w.setVisible(true);
   }

   // ---------------------------------------------------------------- the application start

   /**
    * Start the game as an application: a Frame holds the applet, whose stub gives the Name=value
    * arguments as parameters and the working directory as code base. Closing the window ends it.
    */

   public static Frame startApplication(final Solitaire game, String[] args) throws java.io.IOException {
      final Hashtable params= new Hashtable();
      for (int i= 0; i < args.length; i++) {
         // Arguments without '=' or starting with it are skipped, and the value is everything
         // after the first '='. Names are stored in lower case and the stub lowers the name it is
         // asked for, so lookups ignore case.
         int k= args[i].indexOf('=');
         if (k > 0)
            params.put(args[i].substring(0,k).toLowerCase(),args[i].substring(k+1));
      }
      // The working directory becomes the code base, so help, tutorial and image paths resolve
      // under it.
      final URL codeBase= new File(System.getProperty("user.dir")).toURI().toURL();
      final URL documentBase= new URL(codeBase,game.URLStem()+".html");
      game.application= true;
      game.setStub(new AppletStub() {
         public boolean isActive() { return true; }
         public URL getDocumentBase() { return documentBase; }
         public URL getCodeBase() { return codeBase; }
         public String getParameter(String name) { return (String)params.get(name.toLowerCase()); }
         public AppletContext getAppletContext() { return null; } // an application defines none
         public void appletResize(int width, int height) { game.setSize(width,height); }
      });
      final Frame frame= new Frame(game.gameName());
      frame.addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            // Closing the window stops the game's loops and exits the JVM.
            game.stop();
            game.destroy();
            System.exit(0);
         }
      });
      // Width and height parameters count only within 200..4000; otherwise the window starts at
      // 760 by 600.
      int w= parseInt(game.getParameter("width"),200,4000), h= parseInt(game.getParameter("height"),200,4000);
      game.setPreferredSize(new Dimension(w > 0 ? w: 760,h > 0 ? h: 600));
      game.setSize(game.getPreferredSize());
      frame.add(game,"Center");
      // init runs after the applet is in the frame and before pack, so pack sees the button bar;
      // start then launches the threads once the frame is visible.
      game.init();
      frame.pack();
      frame.setVisible(true);
      game.start();
      return frame;
   }

   public Frame getFrame() {
      Component c= this;
      // Walks up the parents to the enclosing Frame; when there is none, a new, never-shown Frame
      // is returned, so callers always get one.
      while (c != null && !(c instanceof Frame))
         c= c.getParent();
      return c != null ? (Frame)c: new Frame();
   }

   public boolean isOffLine() {
      // True when the code base is a file: URL, as it always is under startApplication.
      return "file".equalsIgnoreCase(getCodeBase().getProtocol());
   }

   public Image getImage(URL url) {
      AppletContext ac= getAppletContext();
      // Without an applet context, as under startApplication, the Toolkit loads the image.
      return ac != null ? ac.getImage(url): Toolkit.getDefaultToolkit().getImage(url);
   }

   /** dir/file when that URL on the code base opens, else null */

   public String URLExists(String dir, String file) {
      String s= dir+"/"+file;
      // Opens the stream only to test that the file exists, then closes it.
      InputStream in= openURLStream(s);
      if (in == null)
         return null;
      try {
         in.close();
      }
      catch (java.io.IOException e) {
      }
      return s;
   }

   public InputStream openURLStream(String s) {
      try {
         return new URL(getCodeBase(),s).openStream();
      }
      catch (Exception e) {
         // Malformed URLs and I/O failures alike give null.
         return null;
      }
   }

   /** Show a page relative to the document base */

   public void showURL(String url, String target) {
      try {
         URL u= new URL(getDocumentBase(),url);
         AppletContext ac= getAppletContext();
         // In a browser the applet context shows the page; as an application the desktop browser
         // opens it; failing both, the URL is shown on the status bar.
         if (ac != null)
            ac.showDocument(u,target);
         else if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
            Desktop.getDesktop().browse(u.toURI());
         else
            showMsg(u.toString());
      }
      catch (Exception e) {
         showMsg("Unable to show "+url);
      }
   }

   // ---------------------------------------------------------------- the applet

   public void init() {
      // There is no layout manager: layoutStacks places the stacks and doLayout places the button
      // bar.
      setLayout(null);
      statusBar= new StatusBar(this,getAppletContext());
      statusBar.setGameName(gameName()+"  ");
      // The deck must exist before makeStacks and the deal.
      for (int i= 0; i < deck.length; i++)
         deck[i]= new Card(i);
      // The game's option panel is built first so that the Animation row and the Restore Defaults
      // button can be appended to it.
      gameOptions= makeStacks();
      String[] speeds= {"off","slow","medium","fast"};
      // A value of 0 turns animation off; the other values go to AnimatedMove.setDefaultSpeed
      // through applyOptions.
      animationChoice= new JSolChoice(speeds,new int[] {0,250,500,1000},this,"Animation","medium",false);
      gameOptions.add(dlgRow("Animation: ",animationChoice));
      // Made with no listener; the options dialog becomes its listener when it is first shown.
      defaultsButton= makeButton("Restore Defaults",null,false);
      gameOptions.add(dlgRow(defaultsButton));
      bkgChooser= new BackgroundChooser(this,param("Background","green"),getParameter("BackgroundImage"),
                                        getParameter("BackgroundImageStyle"),new String[] {"Felt"},
                                        new String[] {"backgrounds/felt.png"},!application);
      cardBackChooser= new BackgroundChooser(this,param("CardBack","blue"),getParameter("CardBackImage"),
                                             getParameter("CardBackImageStyle"),new String[] {"Plain"},
                                             new String[] {"backgrounds/cardback.png"},!application);
      buttonBar= new BackgroundPanel();
      buttonBar.setLayout(new FlowLayout());
      buttonBar.add(newGameButton= makeButton("New Game",this,true));
      buttonBar.add(undoButton= makeButton("Undo",this,true));
      buttonBar.add(optionsButton= makeButton("Options",this,true));
      buttonBar.add(helpButton= makeButton("Help",this,true));
      add(buttonBar);
      // The options and both choosers are applied before the first deal, the choosers only when
      // commit reports true.
      applyOptions();
      if (bkgChooser.commit())
         applyBackground();
      if (cardBackChooser.commit())
         applyCardBack();
      // Key listeners go on after every component exists, since setKeyListeners covers only the
      // children present now.
      setKeyListeners(this,this);
      addKeyListener(this);
      // doLayout picks the card size and places the stacks before startGame deals into them.
      doLayout();
      startGame(randomSeed(),1);
   }

   String param(String name, String def) {
      String s= getParameter(name);
      return s != null ? s: def;
   }

   public void start() {
      // Both threads are daemons and are restarted only when not alive, so calling start again
      // does not double them.
      startStatusThread();
      if (animThread == null || !animThread.isAlive()) {
         animThread= new Thread(this,"animation");
         animThread.setDaemon(true);
         animThread.start();
      }
   }

   void startStatusThread() {
      // running is set true even when the thread is alive, which undoes a stop.
      statusBar.running= true;
      if (statusThread == null || !statusThread.isAlive()) {
         statusThread= new Thread(statusBar,"status");
         statusThread.setDaemon(true);
         statusThread.start();
      }
   }

   public void stop() {
      statusBar.running= false;
      // Clearing animThread makes the run loop end on its next check.
      animThread= null;
      if (activeDialog != null)
         activeDialog.setVisible(false);
   }

   /** Add a stack; its index is what the move log writes */

   protected CardStack addStack(CardStack s) {
      // A stack's index is its position in stacks, and this applet listens to its mouse presses.
      stacks.addElement(s);
      add(s);
      s.addMouseListener(this);
      return s;
   }

   public CardStack getStackAt(int i) {
      // Out-of-range indexes give null.
      return i >= 0 && i < stacks.size() ? (CardStack)stacks.elementAt(i): null;
   }

   CardStack[] stackArray() {
      CardStack[] a= new CardStack[stacks.size()];
      stacks.copyInto(a);
      return a;
   }

   public Button makeButton(String label, ActionListener l, boolean bar) {
      Button b= new Button(label);
      b.addActionListener(l);
      // Button-bar buttons also report mouse presses, so right clicks on them get their own
      // actions in mousePressed.
      if (bar)
         b.addMouseListener(this);
      return b;
   }

   /** Top of the button bar: the table ends there */

   protected int buttonBarTop() {
      return getHeight()-buttonBar.getPreferredSize().height;
   }

   public int getCardSize() {
      return cardSize;
   }

   /** The largest card size at which the layout fits */

   public int findCardSize(Dimension d) {
      int barHeight= buttonBar.getPreferredSize().height;
      // Tries sizes from GIANT downwards and returns the first whose layout fits the width and the
      // height above the button bar; NANO itself is not tested but is returned when nothing larger
      // fits.
      for (int s= Card.GIANT; s > Card.NANO; s--) {
         Dimension need= layoutStacks(s,false);
         if (need.width <= d.width && need.height <= d.height-barHeight)
            return s;
      }
      return Card.NANO;
   }

   public void setCardSize(int size) {
      // Order matters: Card.setSize runs first, then the card backs are rebuilt at the new size,
      // then the stacks are placed and redrawn.
      cardSize= size;
      Card.setSize(size,this);
      setCardBacks();
      layoutStacks(size,true);
      redrawAll();
   }

   public void doLayout() {
      Dimension d= getSize();
      int barHeight= buttonBar.getPreferredSize().height;
      // The button bar spans the bottom, and the table is what lies above it.
      buttonBar.setBounds(0,d.height-barHeight,d.width,barHeight);
      int size= findCardSize(d);
      // setCardSize runs when the size changes or no font exists yet for it, as on the first
      // layout; otherwise the stacks are only re-placed.
      if (size != cardSize || Card.getFont(size) == null)
         setCardSize(size);
      else
         layoutStacks(size,true);
      if (bkgImage != null) {
         // A background image is rebuilt for the new applet size.
         Image img= bkgChooser.resizeImage(d,true);
         if (img != null)
            setBackgroundImage(img);
      }
      redrawAll();
   }

   void redrawAll() {
      // Marks every stack's buffer stale, then repaints the bar and the applet.
      for (int i= 0; i < stacks.size(); i++)
         getStackAt(i).setRedraw(true);
      if (buttonBar != null)
         buttonBar.repaint();
      repaint();
   }

   /** Paint the part of the background image under bounds */

   void drawBackground(Graphics g, Rectangle bounds) {
      if (bkgImage != null) {
         Dimension d= getImageSize(bkgImage);
         drawBkgImage(g,bounds,bkgCenter,bkgImage,d.width,d.height,getSize(),0,0);
      }
   }

   public void update(Graphics g) {
      // Calls paint directly instead of letting AWT clear the area first; paint covers the whole
      // table from the off-screen image.
      paint(g);
   }

   /** Paint the table, the stacks and the moves in flight, through an off-screen image */

   public void paint(Graphics g) {
      int w= getWidth(), h= getHeight();
      if (w <= 0 || h <= 0)
         return;
      // The off-screen image is remade whenever the applet's size changes.
      if (offscreen == null || offscreen.getWidth(null) != w || offscreen.getHeight(null) != h)
         offscreen= createImage(this,w,h);
      Graphics og= getGraphics(offscreen);
      Rectangle clip= g.getClipBounds();
      // Copying the clip limits the redraw to the area AWT asked for, such as a moving card's
      // rectangle requested from run.
      if (clip != null)
         og.setClip(clip);
      og.setColor(getBackground());
      og.fillRect(0,0,w,h);
      drawBackground(og,new Rectangle(0,0,w,h));
      // super.paint draws the lightweight stacks; the moves in flight are then drawn over them,
      // under the moves lock that the animation thread also holds.
      super.paint(og);
      synchronized (moves) {
         for (int i= 0; i < moves.size(); i++)
            ((AnimatedMove)moves.elementAt(i)).draw(og);
      }
      og.dispose();
      g.drawImage(offscreen,0,0,null);
   }

   // ---------------------------------------------------------------- dealing

   public long randomSeed() {
      // Gives a seed from 1 to 999999.
      return 1+(long)(Math.random()*999999);
   }

   public long getCurrentSeed() {
      return seed;
   }

   /**
    * Start a game; source 1 random, 2 typed seed, 3 restart, 8 restart after an options change,
    * 7 the tutorial (opens the TutorialDlg instead of dealing).
    */

   public void startGame(long seed, int source) {
      // Source 7 opens the tutorial instead of dealing; every other source value deals the same
      // way here.
      if (source == 7) {
         startTutorial();
         return;
      }
      // Moves in flight are finished and the selection is dropped before the stacks are emptied.
      finishMoves();
      clearSelection();
      for (int i= 0; i < inputs.size(); i++)
         ((JSolInput)inputs.elementAt(i)).changed(true);
      this.seed= seed;
      // A Fisher-Yates shuffle of a copy of the deck, using a Random seeded by seed, so a given
      // seed always reproduces its deal.
      Card[] shuffled= (Card[])deck.clone();
      Random r= new Random(seed);
      for (int i= shuffled.length-1; i > 0; i--) {
         int j= r.nextInt(i+1);
         Card c= shuffled[i];
         shuffled[i]= shuffled[j];
         shuffled[j]= c;
      }
      // Every stack is emptied first, so deal only has to fill stacks.
      for (int i= 0; i < stacks.size(); i++)
         getStackAt(i).nCards= getStackAt(i).nTurned= 0;
      nRedeals= 0;
      deal(shuffled);
      // The logs are replaced, so no undo reaches back into the previous game.
      startState= stateString();
      undoLog= new Stack();
      redoLog= new Stack();
      statusBar.setnAutoMoves(0);
      resetTimer(0);
      if (newGameDlg != null)
         newGameDlg.setSeed(seed);
      showMsg("");
      updateStatus();
      redrawAll();
   }

   void resetTimer(int time) {
      statusBar.resetTimer(time);
      startStatusThread();
   }

   public String nMovesString() {
      return "Moves: "+undoLog.size()+"  ";
   }

   void updateStatus() {
      statusBar.updateStats("Score: "+score()+"  ");
   }

   public void showMsg(String msg) {
      // Empty messages clear the status bar without printing; statusBar is null until init builds
      // it.
      if (msg.length() > 0)
         sopl(msg);
      if (statusBar != null)
         statusBar.showMsg(msg);
   }

   // ---------------------------------------------------------------- moves

   void clearSelection() {
      if (selected != null) {
         selected.nSelected= 0;
         selected.setRedraw(true);
         selected= null;
      }
   }

   /** A left click on a card of a stack */

   void stackClick(CardStack stack, int card) {
      // Moves in flight are finished first, so stack counts and pictures agree before any
      // selection or move.
      finishMoves();
      // A second click on another stack tries to move the selected cards there, and a click on the
      // selected stack only drops the selection. With no selection, the game gets the click first
      // through stackClicked, and the stack becomes the source only if it selects some cards.
      if (selected != null) {
         CardStack src= selected;
         int n= src.nSelected;
         clearSelection();
         if (stack != src) {
            if (canMove(src,n,stack))
               playerMove(src,stack,n);
            else
               showMsg("That move is not allowed");
         }
      }
      else if (!stackClicked(stack) && stack.select(card) > 0)
         selected= stack;
   }

   void playerMove(CardStack src, CardStack dest, int n) {
      // A player move starts its own group, to which finishMove appends the automatic moves it
      // triggers.
      Vector group= new Vector();
      group.addElement(makeMove(src,dest,n));
      finishMove(group);
   }

   /** Make a move of the game's own and return it for the move log */

   protected CardMove makeMove(CardStack src, CardStack dest, int n) {
      // The record is built before transfer, so it holds the counts from before the move.
      CardMove m= new CardMove(dest,src,n,dest.nCards,src.nCards-n,score(),nRedeals,null,null,statusBar.getTimer());
      // The source keeps its face-down count, capped by the cards left: taking all 3 cards of a
      // pile with 2 face down gives min(2,0)=0. The destination keeps its own count, and afterMove
      // then lets the game adjust the source.
      transfer(src,dest,n,Math.min(src.nTurned,src.nCards-n),dest.nTurned);
      afterMove(src,n);
      // Records the redeals and score after the move, including any change made by afterMove.
      m.setPostMoveValues(nRedeals,score());
      return m;
   }

   /** Log a move with the automatic moves it causes */

   protected void finishMove(Vector group) {
      int nAuto= 0;
      CardMove m;
      // Automatic moves repeat until none applies, and each one is added to the group.
      while ((m= autoMove()) != null) {
         group.addElement(m);
         nAuto++;
      }
      statusBar.setnAutoMoves(nAuto);
      // A single move is logged bare and a larger group as an array; undo and redo treat either as
      // one step.
      if (group.size() == 1)
         undoLog.push(group.elementAt(0));
      else {
         CardMove[] a= new CardMove[group.size()];
         group.copyInto(a);
         undoLog.push(a);
      }
      // A new move drops anything that could still be redone.
      redoLog.removeAllElements();
      if (tutorialShowing())
         tutorialDlg.enableResume(true);
      afterLogChange(true);
   }

   CardMove autoMove() {
      // Scans the stacks in index order and moves one card from the first automatic source that
      // the game gives a destination; returns null when there is none.
      for (int i= 0; i < stacks.size(); i++) {
         CardStack s= getStackAt(i);
         CardStack dest= s.autoMoveSrc ? autoMoveDest(s,false): null;
         if (dest != null)
            return makeMove(s,dest,1);
      }
      return null;
   }

   /**
    * Move the top n cards of src onto dest and set both face-down counts, animated while
    * animation is on.
    */

   void transfer(CardStack src, CardStack dest, int n, int srcNTurned, int destNTurned) {
      AnimatedMove am= null;
      // Animation runs only when it is enabled, the applet is showing and cards move. The stack
      // data changes below either way, so a failed start only skips the picture.
      if (AnimatedMove.getEnabled() && isShowing() && n > 0) {
         // The source buffer is redrawn before the cards leave, while it still shows them.
         src.redrawBuffer();
         Rectangle from= src.topBounds(n);
         boolean faceDown= src.isFaceDown(src.nCards-1);
         // The cards fly from the source's top n cards to where the first of them lands on dest,
         // at dest.cardY(dest.nCards); the top card is passed only when it is face up.
         am= new AnimatedMove(from,dest.getX(),dest.getY()+dest.cardY(dest.nCards),src,dest,
                              new Rectangle(0,from.y-src.getY(),from.width,from.height),null,
                              faceDown ? null: src.top(),faceDown);
         if (destNTurned != dest.nTurned)
            am.setNTurned(destNTurned);
         if (am.start()) {
            synchronized (moves) {
               am.adjustSpeed(moves);
               // When no other move is arriving, dest shows only the cards it already has; cards
               // in flight appear as each move finishes.
               if (!dest.cardsArriving())
                  dest.nShown= dest.nCards;
               dest.setCardsArriving(true);
            }
         }
         else
            am= null;
      }
      // Cards are copied before the counts change; dest.cards must have room for n more.
      System.arraycopy(src.cards,src.nCards-n,dest.cards,dest.nCards,n);
      src.nCards-= n;
      dest.nCards+= n;
      src.setNTurned(srcNTurned);
      dest.setNTurned(destNTurned);
      if (am != null) {
         synchronized (moves) {
            // The card count and start time are recorded for run to read when this move finishes.
            movedCounts.put(am,new long[] {n,System.currentTimeMillis()});
            moves.push(am);
         }
      }
   }

   /** Finish every move in flight at once */

   void finishMoves() {
      synchronized (moves) {
         // The moves and their counts are cleared together under the same lock.
         AnimatedMove.finishAll(moves);
         movedCounts.clear();
      }
      repaint();
   }

   /** Animation thread: moves the cards in flight; steps the tutorial forward by itself */

   public void run() {
      Thread me= Thread.currentThread();
      // The loop ends once stop or a later start replaces animThread.
      while (animThread == me) {
         synchronized (moves) {
            for (int i= 0; i < moves.size(); i++) {
               AnimatedMove am= (AnimatedMove)moves.elementAt(i);
               Rectangle old= am.getLocation();
               // Each step repaints the union of the old and new rectangles, one pixel wider and
               // taller.
               am.move();
               Rectangle r= am.getClipRect().union(old);
               repaint(r.x,r.y,r.width+1,r.height+1);
               if (am.done()) {
                  am.finish();
                  // The i-- keeps the loop from skipping the move that slides into this slot.
                  moves.removeElementAt(i--);
                  long[] count= (long[])movedCounts.remove(am);
                  CardStack dest= am.getDest();
                  // The finished move's cards now appear on dest, and dest is marked as still
                  // receiving while any other move in flight heads there.
                  dest.nShown+= (int)count[0];
                  for (int j= 0; j < moves.size(); j++)
                     if (((AnimatedMove)moves.elementAt(j)).getDest() == dest)
                        dest.setCardsArriving(true);
                  AnimatedMove.startEnabled(System.currentTimeMillis()-count[1]);
               }
            }
         }
         if (tutorialShowing())
            tutorialStep();
         try {
            // Steps every 15 ms while cards fly and every 100 ms when idle.
            Thread.sleep(moves.isEmpty() ? 100: 15);
         }
         catch (InterruptedException e) {
         }
      }
   }

   /** Step the tutorial forward every getAnimationDelay() ms while it is above 0 */

   void tutorialStep() {
      int delay= tutorialDlg.getAnimationDelay();
      long now= System.currentTimeMillis();
      // Example with a 2000 ms delay: the first call at t schedules t+2000, and a call at or after
      // that time fires a step and schedules t+4000. A delay of 0 or less, or a disabled Next
      // button, cancels the schedule.
      if (delay <= 0 || !tutorialDlg.nextMove.isEnabled())
         nextTutorialStep= 0;
      else if (nextTutorialStep == 0)
         nextTutorialStep= now+delay;
      else if (now >= nextTutorialStep) {
         nextTutorialStep= now+delay;
         // The step runs on the event thread, which checks again that Next is still enabled.
         EventQueue.invokeLater(new Runnable() {
            public void run() {
               if (tutorialDlg.nextMove.isEnabled())
                  tutorialDlg.actionPerformed(new ActionEvent(tutorialDlg.nextMove,ActionEvent.ACTION_PERFORMED,""));
            }
         });
      }
   }

   static CardMove[] group(Object o) {
      // Turns a log entry, either a single move or a group, into an array.
      return o instanceof CardMove ? new CardMove[] {(CardMove)o}: (CardMove[])o;
   }

   public void undo() {
      walkLog(undoLog,redoLog,true);
   }

   public void redo() {
      walkLog(redoLog,undoLog,false);
   }

   /** Make the top entry of one log backwards (undo) or forwards (redo) and push it on the other */

   void walkLog(Stack from, Stack to, boolean back) {
      finishMoves();
      clearSelection();
      if (from.isEmpty()) {
         showMsg(back ? "No move to undo": "No move to redo");
         return;
      }
      Object o= from.pop();
      CardMove[] ms= group(o);
      for (int k= 0; k < ms.length; k++) {
         // Undo walks a group backwards and redo walks it forwards, so automatic moves are undone
         // before the move that caused them.
         CardMove m= ms[back ? ms.length-1-k: k];
         // A move without a source stack holds whole positions: the current position fills a
         // missing beforeState, and the stacks load from the before or after state.
         if (m.src == null) {
            if (m.beforeState == null)
               m.beforeState= stateString();
            loadStacks(back ? m.beforeState: m.afterState);
         }
         else if (back) {
            // Undo moves the cards back and restores the face-down counts and the redeal count the
            // record holds for before the move; afterMove is not called, because the record
            // already holds those counts.
            transfer(m.dest,m.src,m.nMoved,m.destNTurned,m.srcNTurned);
            nRedeals= m.nRedeals;
         }
         else {
            transfer(m.src,m.dest,m.nMoved,m.srcNTurnedAfter,m.destNTurnedAfter);
            nRedeals= m.nRedealsAfter;
         }
      }
      // The entry moves to the other log unchanged, so it can be walked again.
      to.push(o);
      statusBar.setnAutoMoves(0);
      afterLogChange(true);
   }

   public void setMoveLogs(Stack undo, Stack redo) {
      undoLog= undo;
      redoLog= redo;
      afterLogChange(false);
   }

   /** Show the score and moves; the tutorial's buttons (and next comment); the win */

   void afterLogChange(boolean comment) {
      if (tutorialShowing()) {
         // The tutorial comment comes from the next move in redoLog unless the intro is showing;
         // Prev and Next follow whether each log has entries.
         if (comment && !tutorialDlg.displayingIntro)
            tutorialDlg.setComment(CardMove.getNextComment(redoLog));
         tutorialDlg.enablePrev(!undoLog.isEmpty());
         tutorialDlg.enableNext(!redoLog.isEmpty());
         if (!tutorialDlg.resume.isEnabled())
            tutorialState= saveGameState();
      }
      updateStatus();
      // A win is a score equal to the deck size, 52.
      if (score() == deck.length) {
         statusBar.stopTimer();
         showMsg("You won!");
      }
      repaint();
   }

   // ---------------------------------------------------------------- states and the log

   /** The stacks in index order joined by _, each face-down cards ^ face-up cards, then #redeals */

   public String stateString() {
      StringBuffer b= new StringBuffer();
      for (int i= 0; i < stacks.size(); i++) {
         CardStack s= getStackAt(i);
         // Example: cards A, B and C with 2 face down give "AB^C", and an empty stack gives "^";
         // an all-face-down stack of two gives two characters then "^", since getOrigNTurned
         // counts all its cards. "#" and nRedeals then close the string.
         if (i > 0)
            b.append('_');
         for (int j= 0; j < s.nCards; j++) {
            if (j == s.getOrigNTurned())
               b.append('^');
            b.append(s.cards[j].toChar());
         }
         if (s.nCards == s.getOrigNTurned())
            b.append('^');
      }
      return b.append('#').append(nRedeals).toString();
   }

   void loadStacks(String state) {
      finishMoves();
      clearSelection();
      int k= state.indexOf('#');
      // split with -1 keeps trailing empty parts, so empty stacks at the end keep their places;
      // parts or stacks beyond the shorter list are ignored.
      String[] parts= (k >= 0 ? state.substring(0,k): state).split("_",-1);
      for (int i= 0; i < stacks.size() && i < parts.length; i++) {
         CardStack s= getStackAt(i);
         String p= removeChar(parts[i],'^');
         s.nCards= p.length();
         // Each character is read as a Card only to find its value, and the stack gets the shared
         // deck instance.
         for (int j= 0; j < s.nCards; j++)
            s.cards[j]= deck[new Card(p.charAt(j)).value()];
         // The face-down count is the number of characters before '^', or 0 when there is no '^'.
         s.setNTurned(Math.max(parts[i].indexOf('^'),0));
      }
      // A missing or unreadable redeal count becomes 0.
      nRedeals= k >= 0 ? Math.max(parseInt(state.substring(k+1),0,Integer.MAX_VALUE),0): 0;
      redrawAll();
   }

   public void loadState(String state) {
      loadStacks(state);
      startState= state;
      updateStatus();
   }

   public Object[] saveGameState() {
      // The slots are: 0 state string, 1 undo log, 2 redo log, 3 seed, 4 timer, 5 start state;
      // restoreGameState reads the same slots.
      return new Object[] {stateString(),undoLog.clone(),redoLog.clone(),Long.valueOf(seed),
                           Integer.valueOf(statusBar.getTimer()),startState};
   }

   /** Restore a saved state; the timer too unless keepTimer */

   public void restoreGameState(Object[] state, boolean keepTimer) {
      // A null state does nothing.
      if (state == null)
         return;
      loadStacks((String)state[0]);
      seed= ((Long)state[3]).longValue();
      startState= (String)state[5];
      if (!keepTimer)
         resetTimer(((Integer)state[4]).intValue());
      // The logs are cloned again so the same snapshot can be restored more than once.
      setMoveLogs((Stack)((Stack)state[1]).clone(),(Stack)((Stack)state[2]).clone());
   }

   /** Read nMoves, then moveK or moveK_1, moveK_2 ...; move 1 ends on top */

   public Stack loadMoves(Hashtable h, int n) {
      Stack s= new Stack();
      String nMoves= (String)h.get("nMoves");
      // Reads from move nMoves down to move 1, so move 1 is pushed last and sits on top; a missing
      // or invalid nMoves, or one above n, reads nothing. Example: nMoves=2 with move1, move2_1
      // and move2_2 pushes the group {move2_1, move2_2}, then move1.
      for (int k= nMoves == null ? 0: parseInt(nMoves,0,n); k >= 1; k--) {
         String v= (String)h.get("move"+k);
         if (v != null)
            s.push(new CardMove(v.trim(),this));
         else {
            Vector g= new Vector();
            // Group parts are read as move2_1, move2_2 and so on until one is missing; when there
            // are none, an empty group is pushed.
            while ((v= (String)h.get("move"+k+"_"+(g.size()+1))) != null)
               g.addElement(new CardMove(v.trim(),this));
            CardMove[] a= new CardMove[g.size()];
            g.copyInto(a);
            s.push(a);
         }
      }
      return s;
   }

   public void dumpMoveLog(String text) {
      // Prints the text, the start position and the undo log.
      sopl(CardMove.stripNLs(text));
      sopl(startState);
      System.out.print(CardMove.toString(undoLog,stackArray()));
   }

   // ---------------------------------------------------------------- tutorial

   boolean tutorialShowing() {
      return tutorialDlg != null && tutorialDlg.isVisible();
   }

   void startTutorial() {
      Object[] gameState= tutorialShowing() ? null: saveGameState();  // null keeps the game saved before
      if (tutorialDlg == null) {
         // The tutorial file is opened only when the dialog is first made; the dialog is reused
         // after that.
         InputStream in= openURLStream(tutorialFileName());
         if (in == null) {
            showMsg("Unable to open tutorial file");
            return;
         }
         tutorialDlg= new TutorialDlg(this,in);
      }
      tutorialDlg.startTutorial(gameState);
      showInCenter(tutorialDlg);
      afterLogChange(true);
   }

   public void resumeTutorial() {
      // Restores the tutorial position but keeps the running timer.
      restoreGameState(tutorialState,true);
   }

   /** Text typed into the commentary becomes the next move's comment */

   public void changeTutorialText(String text) {
      // The comment goes on the first move of the next redo entry; nothing happens while the intro
      // shows or when nothing is left to redo.
      if (!redoLog.isEmpty() && !tutorialDlg.displayingIntro)
         group(redoLog.peek())[0].setComment(text);
   }

   // ---------------------------------------------------------------- dialogs and options

   public void setActiveDialog(GameDialog d) {
      activeDialog= d;
   }

   public void setInactiveDialog(GameDialog d) {
      // Only the dialog that is currently active clears itself.
      if (activeDialog == d)
         activeDialog= null;
   }

   void showNewGameDlg() {
      // Made on first use, then reused with the current seed filled in.
      if (newGameDlg == null)
         newGameDlg= new NewGameDlg(this);
      newGameDlg.setSeed(seed);
      showInCenter(newGameDlg);
   }

   void showOptsDlg() {
      // The options dialog is made once and becomes the Restore Defaults button's listener at that
      // point.
      if (optsDlg == null)
         defaultsButton.addActionListener(optsDlg= new OptsDlg(this));
      showInCenter(optsDlg);
   }

   void showHelpDlg() {
      if (helpDlg != null)
         helpDlg.dispose();
      helpDlg= new HelpDlg(this,helpFile());   // made anew, so its options panel shows the values in effect
      showInCenter(helpDlg);
      helpDlg.showHelpStart();
   }

   public void addJSolInput(JSolInput input) {
      inputs.addElement(input);
   }

   public CardChoiceLayout optsCards() {
      // The three option panels, with their titles in the same order.
      return new CardChoiceLayout(new Panel[] {gameOptions,bkgChooser,cardBackChooser},
                                  new String[] {"Game Options","Background","Card Back"},"Options:");
   }

   /** The defaults button of the Game Options card; true for the actions taken */

   public boolean optAction(ActionEvent e) {
      if (e.getSource() != defaultsButton)
         return false;
      for (int i= 0; i < inputs.size(); i++)
         ((JSolInput)inputs.elementAt(i)).restoreDefault();
      return true;
   }

   /** OK of the Options dialog: commit and apply every input and both choosers */

   public void setOptions() {
      boolean restart= false;
      for (int i= 0; i < inputs.size(); i++) {
         JSolInput in= (JSolInput)inputs.elementAt(i);
         // restartNeeded is asked before commit, and any single input needing a restart is enough
         // to show the dialog.
         restart|= in.restartNeeded();
         in.commit();
      }
      applyOptions();
      if (bkgChooser.commit())
         applyBackground();
      if (cardBackChooser.commit())
         applyCardBack();
      // The game is not restarted here; OptionsChangedDlg is shown instead.
      if (restart) {
         if (optionsChangedDlg == null)
            optionsChangedDlg= new OptionsChangedDlg(this);
         showInCenter(optionsChangedDlg);
      }
   }

   void applyOptions() {
      AnimatedMove.setDefaultSpeed(animationChoice.getValue());
   }

   public void resetOptions() {
      for (int i= 0; i < inputs.size(); i++)
         ((JSolInput)inputs.elementAt(i)).cancel();
      bkgChooser.cancel();
      cardBackChooser.cancel();
   }

   /** The image chosen in a chooser, its loading started; null for a colour */

   Image loadChosen(BackgroundChooser c) {
      // Loading of a chosen image starts at once; a colour choice gives null.
      Image tile= c.imageChosen() ? c.getTile(): null;
      if (tile != null) {
         prepareImage(tile,this);
         startStatusThread();
      }
      return tile;
   }

   void applyBackground() {
      setBackground(bkgChooser.getSelectedColor());
      buttonBar.setBackground(getBackground());
      // An image goes to the status bar to load; with a colour only, the background image is
      // cleared now.
      Image tile= loadChosen(bkgChooser);
      if (tile != null)
         statusBar.loadBackground(tile);
      else
         setBackgroundImage(null);
   }

   void setBackgroundImage(Image img) {
      bkgImage= img;
      bkgCenter= bkgChooser.drawInCenter();
      buttonBar.setImage(img,bkgCenter);
      redrawAll();
   }

   /** A chosen background image has arrived (null: it failed) */

   public void changeBackground(Image img) {
      // The arrived image is sized to the applet; null clears the background image.
      setBackgroundImage(img != null ? bkgChooser.makeImage(img,getSize()): null);
   }

   void applyCardBack() {
      cardBackColor= cardBackChooser.getSelectedColor();
      Image tile= loadChosen(cardBackChooser);
      if (tile != null)
         statusBar.loadCardBack(tile);
      else
         changeCardBack(null);
   }

   /** A chosen card back image has arrived (null: it failed or none) */

   public void changeCardBack(Image img) {
      cardBackBase= img;
      setCardBacks();
   }

   void setCardBacks() {
      // Card backs are rebuilt at the current card size with rounded corners of radius circ/2;
      // without an image, each card gets only the colour.
      boolean center= cardBackChooser.drawInCenter();
      Dimension d= new Dimension(Card.width(cardSize),Card.height(cardSize));
      Image img= cardBackBase == null ? null: BackgroundChooser.cropRoundCorners(
            cardBackChooser.makeImage(cardBackBase,d),d.width,d.height,Card.circ(cardSize)/2,center);
      for (int i= 0; i < deck.length; i++)
         deck[i].setBack(cardBackColor,img,0,center);
      // The back corners of animated cards are redrawn too, then the whole table.
      AnimatedMove.redrawBackCorners();
      redrawAll();
   }

   // ---------------------------------------------------------------- events

   public void actionPerformed(ActionEvent e) {
      Object s= e.getSource();
      // New Game opens its dialog, Undo undoes, and Options and Help open theirs.
      if (s == newGameButton)
         showNewGameDlg();
      else if (s == undoButton)
         undo();
      else if (s == optionsButton)
         showOptsDlg();
      else if (s == helpButton)
         showHelpDlg();
   }

   /** An option changed in a dialog: say what it becomes */

   public void itemStateChanged(ItemEvent e) {
      if (e.getSource() instanceof JSolInput) {
         JSolInput in= (JSolInput)e.getSource();
         // Names the input and its new value, noting when the change waits for a new game.
         showMsg(in.getName()+": "+in.getNewValueText()+(in.restartNeeded() ? " (takes effect in a new game)": ""));
      }
   }

   /** N new random game, R restart, and the keys of getShortcuts() */

   public void keyPressed(KeyEvent e) {
      // Keys pressed with Ctrl, Alt or Meta are left alone.
      if (e.isControlDown() || e.isAltDown() || e.isMetaDown())
         return;
      switch (e.getKeyCode()) {
      // N and R are not in getShortcuts: N deals a new random game and R restarts with the same
      // seed.
      case KeyEvent.VK_N: startGame(randomSeed(),1); break;
      case KeyEvent.VK_R: startGame(seed,3); break;
      case KeyEvent.VK_G: showNewGameDlg(); break;
      case KeyEvent.VK_U: undo(); break;
      case KeyEvent.VK_Y: redo(); break;
      case KeyEvent.VK_O: showOptsDlg(); break;
      case KeyEvent.VK_H: showHelpDlg(); break;
      }
   }

   public void keyReleased(KeyEvent e) {
   }

   public void keyTyped(KeyEvent e) {
   }

   /** Clicks on stacks, and right clicks on the button bar */

   public void mousePressed(MouseEvent e) {
      // Right clicks on the bar buttons have their own actions: New Game deals at random, Undo
      // restarts with the same seed, and Help opens the page in a browser.
      Object s= e.getSource();
      // The right button is detected from BUTTON3_MASK.
      boolean right= (e.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;
      if (s instanceof CardStack) {
         // Focus moves to the applet so the keyboard shortcuts keep working after a click.
         requestFocus();
         CardStack stack= (CardStack)s;
         if (!right)
            stackClick(stack,stack.cardAt(e.getY()));
         else {
            // A right click on a stack drops any selection and sends the top card to a foundation
            // when autoMoveDest finds one for a right click.
            finishMoves();
            clearSelection();
            CardStack dest= autoMoveDest(stack,true);
            if (dest != null)
               playerMove(stack,dest,1);
            else
               showMsg("That card cannot go to a foundation");
         }
      }
      else if (right && s == newGameButton)
         startGame(randomSeed(),1);
      else if (right && s == undoButton)
         startGame(seed,3);
      else if (right && s == helpButton)
         showURL(helpFile(),"_blank");
   }

   public void mouseReleased(MouseEvent e) {
   }

   public void mouseClicked(MouseEvent e) {
   }

   public void mouseEntered(MouseEvent e) {
   }

   public void mouseExited(MouseEvent e) {
   }
}
