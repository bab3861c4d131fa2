package galvitia.shared;

import java.awt.Checkbox;

/** A checkbox.  See JSolInput for details about abstract methods.
 */

public class JSolCheckbox extends Checkbox implements JSolInput
    {
    private boolean state;
    private boolean originalState;
    private boolean defaultState;
    private boolean newGameNeeded;
    private boolean justMade;
    private boolean restartNeeded;
    private String parameterName;
    private boolean paramUsed;
    /**
     * Returns the committed value; super.getState() gives what the box currently shows.
     */
    public boolean getState()
	{
	return state;
	}
    public JSolCheckbox(String label, Solitaire owner, 
        String defaultState, boolean restartNeeded)
	{
	super(label);
	// An applet parameter named by the label overrides the given default.
	String p = owner.getParameter(label);
	paramUsed = p != null;
	if (p != null)
	    defaultState = p;
	// Any text other than "true", ignoring case, gives false.
	state = (new Boolean(defaultState)).booleanValue();
	this.defaultState = originalState = state;
	this.setState(state);
	this.restartNeeded = newGameNeeded = restartNeeded;
	this.parameterName = label;
	this.justMade = true;
        owner.addJSolInput(this);
    	}
    /** Returns true if this checkbox has been modified and
        restarting the game is required.
     */
    public boolean restartNeeded()
        {
	boolean stateSet = super.getState();
	if (originalState != stateSet && newGameNeeded)
	    return true;
	else
	    return false;
        }
    /** Commits "soft" changes, allowing them to be cancelled later.
     */
    public void commit()
    	{
    	state = super.getState();
	}
    /** Returns true if this checkbox has been modified, and the
	change has not been committed yet.  Returns false if the
	"soft" changes should not be committed because it requires restart.
     */
    public boolean changed()
	{
	return changed(false);
	}
    /** Returns true if this checkbox has been modified, and the
	change has not been committed yet.  Returns true if the
	"soft" changes were committed even though it requires restart.
     */
    public boolean changed(boolean ignoreRestartRequirement)
    	{
	// This early return leaves originalState and justMade untouched.
	if (!ignoreRestartRequirement && restartNeeded)
	    return false;
	// justMade makes the first call after construction report a change.
	boolean changed = (state != originalState || justMade);
	// Each call consumes the change, so a repeat call returns false until the state is committed
	// differently.
	originalState = state;
    	justMade = false;
    	return changed;
	}
    /** Discards "soft" changes.
     */
    public void cancel()
        {
        setState(state);
    	}
    /** Restore the default settings for this checkbox.
     */
    public void restoreDefault()
	{
	setState(defaultState);
	}
    /** Returns true if the shown state differs from the one in effect since the game started.
     */
    public boolean altered()
	{
	return originalState != super.getState();
	}
    public boolean isDefault()
	{
	return state == defaultState;
	}
    public boolean getParamUsed()
	{
	return paramUsed;
	}
    /** The label, which is also the parameter read.
     */
    public String getName()
	{
	return parameterName;
	}
    public String getValueText()
	{
	return String.valueOf(state);
	}
    public String getNewValueText()
	{
	return String.valueOf(super.getState());
	}
    }
