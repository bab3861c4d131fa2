package galvitia.shared;

import galvitia.klondike.Klondike;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.util.Vector;
import org.junit.After;

/** Starts Klondike as its main does and cleans up after each test. */
public abstract class Fixture {
   static final int STOCK= 0, WASTE= 1, F0= 2, T0= 6;
   Vector frames= new Vector();

   Solitaire start(String... args) throws Exception {
      Solitaire g= new Klondike();
      frames.addElement(Solitaire.startApplication(g,args));
      return g;
   }

   @After
   public void closeAll() {
      for (int i= 0; i < frames.size(); i++) {
         Frame f= (Frame)frames.elementAt(i);
         ((Solitaire)f.getComponent(0)).stop();
         java.awt.Window[] owned= f.getOwnedWindows();
         for (int j= 0; j < owned.length; j++)
            owned[j].dispose();
         f.dispose();
      }
   }

   /** A Klondike state: 13 stacks (stock, waste, 4 foundations, 7 piles), the rest empty */
   static String state(String... stacks) {
      StringBuffer b= new StringBuffer();
      for (int i= 0; i < 13; i++)
         b.append(i > 0 ? "_": "").append(i < stacks.length ? stacks[i]: "^");
      return b.append("#0").toString();
   }

   /** Wait up to 10 s for a condition of the AWT threads, then assert it */
   static void waitFor(java.util.function.BooleanSupplier c) throws Exception {
      for (int i= 0; i < 200 && !c.getAsBoolean(); i++)
         Thread.sleep(50);
      org.junit.Assert.assertTrue(c.getAsBoolean());
   }

   /** Run on the AWT event thread, as the program's own handlers run */
   static void edt(Runnable r) throws Exception {
      java.awt.EventQueue.invokeAndWait(r);
   }

   static void click(Solitaire g, int stack, int card) throws Exception {
      edt(() -> g.stackClick(g.getStackAt(stack),card));
   }

   static void move(Solitaire g, int src, int card, int dest) throws Exception {
      click(g,src,card);
      click(g,dest,0);
   }

   /** Press a button through its own listeners, as a click does */
   static void press(java.awt.Button b) throws Exception {
      edt(() -> b.dispatchEvent(new java.awt.event.ActionEvent(b,java.awt.event.ActionEvent.ACTION_PERFORMED,b.getLabel())));
   }

   static JSolChoice input(Solitaire g, String name) {
      for (int i= 0; i < g.inputs.size(); i++)
         if (name.equals(((JSolInput)g.inputs.elementAt(i)).getName()))
            return (JSolChoice)g.inputs.elementAt(i);
      return null;
   }

   static String message(Solitaire g) {
      return g.statusBar.message;
   }

   /** The first component of a class (with a label or text starting so, if given) */
   static Component find(Container c, Class cls, String label) {
      Component[] comps= c.getComponents();
      for (int i= 0; i < comps.length; i++) {
         Component k= comps[i];
         String text= k instanceof java.awt.Checkbox ? ((java.awt.Checkbox)k).getLabel()
            : k instanceof java.awt.Button ? ((java.awt.Button)k).getLabel()
            : k instanceof java.awt.Label ? ((java.awt.Label)k).getText(): null;
         if (cls.isInstance(k) && (label == null || (text != null && text.startsWith(label))))
            return k;
         if (k instanceof Container && (k= find((Container)k,cls,label)) != null)
            return k;
      }
      return null;
   }
}
