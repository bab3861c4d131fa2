package galvitia.shared;

/**
 * JSolInput - Solitaire input field interface
 *
 */

public interface JSolInput
{   
   /** Commit current input value */

   public void commit();
   
   /** Cancel changes to input value */

   public void cancel();

   /** Restore default input value */

   public void restoreDefault();
   
   /** Get changed status. Changed if input value changed since last inquiry 
    *  and new game not needed
    *
    * @return true if changed
    */
   
   public boolean changed();

   /** Get changed status. Changed if input value changed since last inquiry.
    *  If afterStart, status applies only after start of game
    *
    * @return true if changed
    */
   
   public boolean changed(boolean afterStart);
   
   /** Get altered status. Altered if changed since game started */

   public boolean altered();
   
   /** Get restart needed status. True if altered and new game needed */

   public boolean restartNeeded();
   
   /** Get default status
    *
    *  @return true if default
    */
   
   public boolean isDefault();

   /** Get whether parameter used
    *
    *  @return true if parameter used
    */
   
   public boolean getParamUsed();

   /** Get the parameter name
    *
    * @return parameter name
    */
   
   public String getName();
   
   /** Get value text, i.e. current text of input value
    *
    * @return text
    */
   
   public String getValueText();
   
   /** Get new value text, i.e. the text for the value being put in place
    *
    * @return text
    */
   
   public String getNewValueText();
}
