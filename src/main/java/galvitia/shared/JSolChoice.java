package galvitia.shared;

import java.awt.Choice;

/**
 * JSolChoice - Solitaire choice class
 *
 */

public class JSolChoice extends Choice implements JSolInput
{
   /**
    * choiceI is the committed index that cancel() returns to; originalI is the index in effect
    * since the last changed() inquiry or restoreDefault().
    */
   private int choiceI, originalI; // original index saved at restart
   private int defaultI;          // index of default
   private int[] values;          // alternate values
   private boolean newGameNeeded; // new game needed to take effect
   private boolean justMade;      // just made
   private boolean paramUsed;     // parameter exists
   private boolean defaultChanged; // default changed
   private String parameterName;  // parameter name

   /**
    * Labels for the numbers first..last, e.g. names(1,3) gives {"1","2","3"}; first == last+1
    * gives an empty array.
    */
   private static final String[] names(int first, int last) {
      String[] s= new String[last-first+1];
      for (int i= first; i <= last; i++)
         s[i-first]= Integer.toString(i);
      return s;
   }
   
   /**
    * Same length and order as names(first,last), so item i maps to the value first+i, e.g.
    * values(2,5) gives {2,3,4,5}.
    */
   public static int[] values(int first, int last) {
      int[] s= new int[last-first+1];
      for (int i= first; i <= last; i++)
         s[i-first]= i;
      return s;
   }

   /** Commit selected value
    * @param s new default string
    */

   public void commit(String s) {
      Solitaire.selectIgnoreCase(this,s);
      commit();
   }
   
   /** Commit current value (save index) */

   public void commit() {
      // Saves the on-screen selection so a later cancel() returns to it.
      choiceI= getSelectedIndex();
   } 

   /** Cancel change (restore original index) */

   public void cancel() {
      select(choiceI);
   }

   /** Change default
    * @param s new default string
    */

   public void setDefault(String s) {
      // A value supplied by parameter takes priority, so a new default neither moves the selection
      // nor is recorded. defaultChanged also stops setJustMade() from taking effect.
      if (!paramUsed) {
         Solitaire.selectIgnoreCase(this,s);
         defaultI= getSelectedIndex();
         defaultChanged= true;
         restoreDefault();
      }
   }

   /** Change default
    * @param i index of new default
    */

   public void setDefault(int i) {
      // The default index is recorded even when a parameter is used, so isDefault() compares
      // against it, but the selection is left as the parameter set it.
      defaultI= i;
      if (!paramUsed)
         restoreDefault();
   }

   /** Select default */

   public void restoreDefault() {
      // Setting originalI too means the next changed() reports no change unless justMade is set.
      originalI= choiceI= defaultI;
      select(defaultI); // select default
   }

   /** Return current value of the choice object
    *  @return value associated with the string chosen from list
    */

   public int getValue() {
      if (values != null) {
         // Options that need a new game report originalI, the value in effect, not a pending
         // selection. An index outside values is returned as is.
         int j= newGameNeeded ? originalI: choiceI;
         return j >= 0 && j < values.length ? values[j]: j;
      }
      else return -1000; // should not be returned
   }
   
   /** Get String object
    *  @return text of the current value
    */

   public String getString() {
       // Uses the same index rule as getValue(), so the text matches the value in effect.
       return getItem(newGameNeeded ? originalI: choiceI);
   } 

   /** Get the parameter name
    * @return parameter name
    */

   public String getName() {
      return parameterName;
   }
   
   /** Get value text, i.e. text for current value
    * @return text chosen from list
    */

   public String getValueText() {
      return getString();
   }

   /** Get new value text, i.e. text for value being put in place
    * @return text chosen from list
    */

   public String getNewValueText() {
      // The on-screen selection, which may not be committed or in effect yet.
      return getSelectedItem();
   }

   /** Does text match the selected item (ignoring case)?
    *  @param s text to test
    *  @return true if text matches selected item
    */

   public boolean isSelected(String s) {
      return s.equalsIgnoreCase(getSelectedItem());
   }

   /** Rename item
    *  @param s new string
    *  @param i index
    */

   public void rename(String s, int i) {
      // Removing then inserting at i keeps the item's position. If the removed item was selected,
      // AWT selects the first item; choiceI is not changed here.
      remove(i);
      insert(s,i);
   }

   /** Rename item
    *  @param s new string
    *  @param n new value
    *  @param i index
    */

   public void rename(String s, int n, int i) {
      remove(i);
      insert(s,i);
      // Keeps the value paired with the renamed text; i must be below values.length.
      values[i]= n;
   }

   /** Get changed status. Changed if choice changed since last inquiry */

   public boolean changed() {
      return changed(false);
   }

   /** Get changed status. Changed if choice changed since last inquiry */

   public boolean changedAfterStart() {
      return changed(true);
   }

   /** Set just made */

   public void setJustMade(boolean made) {
      // Ignored when the value came from a parameter or from setDefault(String).
      if (!paramUsed && !defaultChanged)
         justMade= made;
   }

   /** Get changed status. Optionally changed only applies after game started
    * @param afterStart if true, applies after start of game
    * @return true if changed
    */

   public boolean changed(boolean afterStart) {
      // Options that need a new game report a change only when afterStart is true. A reporting
      // call consumes the change: justMade and originalI are reset, so an immediate second call
      // returns false.
      if (afterStart || !newGameNeeded) {
         boolean result= false;
         if (choiceI != originalI || justMade)
            result= true;
         justMade= false;
         originalI= choiceI; // reset original index
         return result;
      }
      else
         return false;
   }

   /** Get altered status. Altered if changed since game started */

   public boolean altered() {
      boolean result= false;
      // Compares with the on-screen selection, so uncommitted edits count as altered.
      if (originalI != getSelectedIndex())
         result= true;
      return result;
   }

   /** Get restart needed status. True if altered and new game needed */

   public boolean restartNeeded() {
      boolean result= false;
      if (altered() && newGameNeeded)
         result= true;
      return result;
   }
   
   /** Get default status
    *  @return true if default
    */

   public boolean isDefault() {
      boolean isDefault= false;
      // Uses the same index rule as getValue().
      if ((newGameNeeded ? originalI: choiceI) == defaultI)
         isDefault= true;
      return isDefault;
   }

   /** Get whether parameter used
    *  @return true if parameter used
    */

   public boolean getParamUsed() {
      return paramUsed;
   }

   /** Constructor - construct associated variables and choice object
    *  @param first lowest numeric value
    *  @param last highest numeric value
    *  @param game solitaire object
    *  @param parameterName parameter name
    *  @param defaultName default name
    *  @param newGameNeeded if true option takes effect only at start of new game
    */

   public JSolChoice(int first, int last, Solitaire game, String parameterName, String defaultName, boolean newGameNeeded) {
      this(names(first,last),values(first,last),game,parameterName,defaultName,newGameNeeded);
   }
   
   /** Constructor - construct associated variables and choice object
    *  @param names strings for static choice
    *  @param values values associated with the strings
    *  @param game solitaire object
    *  @param parameterName parameter name
    *  @param defaultName default name
    *  @param newGameNeeded if true option takes effect only at start of new game
    */

   public JSolChoice(String[] names, int[] values, Solitaire game, String parameterName, String defaultName, boolean newGameNeeded) {
      // With values null, names must be non-null and values become 0..n-1, e.g. {"A","B"} gets
      // {0,1}. With names null, labels are the numbers in values.
      this.values= values != null ? values: new int[names.length];
      for (int i= 0; i < this.values.length; i++) {
         add(names != null ? names[i]: Integer.toString(this.values[i]));
         if (values == null)
            this.values[i]= i; // set associated values
      }
      // A parameter value replaces defaultName as the initial selection.
      String paramStr= game.getParameter(parameterName);
      paramUsed= paramStr != null;
      String initialName= paramUsed ? paramStr: defaultName;
      Solitaire.selectIgnoreCase(this,initialName); // case-insensitive search
      this.newGameNeeded= newGameNeeded;
      this.parameterName= parameterName;
      int i= getSelectedIndex();
      // If neither text matched an item, index 0 is used; all four indexes start equal.
      defaultI= originalI= i= choiceI= i >= 0 ? i: 0; // save default index, original index
      // Makes the first changed() inquiry report true so the initial value is applied.
      justMade= true;
      addItemListener(game);
      game.addJSolInput(this);
   }
}
