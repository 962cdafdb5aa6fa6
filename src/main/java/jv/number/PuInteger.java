package jv.number;

import java.awt.Color;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/**
* Class representing an integer number with bounds. It defines the usual bound members
* minimum, maximum, and the line and page increments as in scrollbars or sliders.
* When a value is set, the bounds are enlarged as necessary in order to contain it.
*/
public final class PuInteger extends PsObject {
// Variables:
 /** color shown background.*/
 protected Color      		m_backgroundColor;
 /** color default background.*/
 protected Color      		m_backgroundColorDef;

 // Default values.
  private int      m_defValue       = 0;
  private int      m_defMinimum     = -10;
  private int      m_defMaximum     =  10;
  private int      m_defLineIncr    = 1;
  private int      m_defPageIncr    = 10;
  
 // Actual values.
  /** Current number value.*/
  protected int		m_value;
  /** Lower bound of number.*/
  protected int		m_minimum;
  /** Upper bound of number.*/
  protected int		m_maximum;
  /** Number increment.*/
  protected int		m_lineIncr;
  /** Number page increment.*/
  protected int		m_pageIncr;
  /** Is active or disabled*/
  protected boolean m_bEnabled       = true;
  /** If true, configuration button is enabled.*/
  protected boolean m_bEnabledConfigButton = true;
  /** If true, checkbox for enabling/disabling is shown.*/
  protected boolean m_showEnabled = false;


/*** Constructs integer number with given name and no update parent.
*/
public PuInteger(String name) 
{
  this(name, null);
}

/*** Construct integer number with name and update parent.
*/
public PuInteger(String name, PsUpdateIf parent) 
{
  m_value      = m_defValue;
  setTag(4);
  setTag(10);
  setParent(parent);
  setName(name);
  // Initialize bounds and value.
  init();
}

/*** Init default values for bounds.
*/
public void init() 
{
  super.init();
  setBounds(m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
  // setValue enlarges the bounds, so a default value outside the default bounds widens them
  // instead of being clamped.
  setValue(m_defValue);
  // Called explicitly because setValueFromPanel notifies panels only when the value changes, which
  // after init it may not.
  updatePanels(this);
}

/*** Define lower and upper bound and increment used in interface when increasing or decreasing 
* number value.
* @param min int lower bound.
* @param max int upper bound.
* @param lincr int increment for scroll bar.
* @param pincr int page increment for scroll bar.
* @param defValue int default value used for initialisation.
*/

public void initWithDefaults(int min, int max, int lincr, int pincr, int defValue) 
{
  // Bounds come first: setDefBounds clamps the old default value, then setDefValue widens the new
  // default bounds if defValue lies outside them.
  setDefBounds(min, max, lincr, pincr);
  setDefValue(defValue);
  init();
}

/*** Copy a given number to this number.
* @param number PuInteger number to copy.
*/
public void copy(PuInteger number)
{
  // Only defaults, value, bounds and increments are copied; enabled flags and colors keep this
  // number's own settings, and panels are not updated.
  super.copy((PsObject )number);
  // Default values.
  m_defValue      = number.m_defValue;
  m_defMinimum    = number.m_defMinimum;
  m_defMaximum    = number.m_defMaximum;
  m_defLineIncr   = number.m_defLineIncr;
  m_defPageIncr   = number.m_defPageIncr;
  // Actual values.
  m_value         = number.m_value;
  m_minimum       = number.m_minimum;
  m_maximum       = number.m_maximum;
  m_lineIncr      = number.m_lineIncr;
  m_pageIncr      = number.m_pageIncr;
}

// Number data publicly accessible ------------------------------------------------------------/
/*** Get the default value.
* @return int default value.
*/
public int getDefValue() 
{
  return m_defValue;
}

/*** Sets the default value for this number. Default bounds are enlarged if necessary.
* @param value new default value.
*/

public void setDefValue(int value) 
{
  // For example, default bounds -10..10 and value 15 give default bounds -10..15.
  if (m_defMinimum > value) m_defMinimum = value;
  if (m_defMaximum < value) m_defMaximum = value;
  m_defValue = value;
}

/*** Get the default minimum bound.
* @return int lower bound.
*/
public int getDefMinimum()
{
  return m_defMinimum;
}

/*** Get the default maximum bound.
* @return int upper bound.
*/
public int getDefMaximum()
{
  return m_defMaximum;
}

/*** Get default line increment.
* @return int line increment.
*/
public int getDefLineIncr()
{
  return m_defLineIncr;
}

/*** Get default page (block) increment.
* @return int page increment.
*/
public int getDefPageIncr()
{
  return m_defPageIncr;
}

/*** Set the default value limits within which user can vary value.
* @param lower int default lower limit for slider.
* @param upper int default upper limit for slider.
* @param lincr int default line increment for slider.
* @param pincr int default page (block) increment for slider.
*/
public void setDefBounds(int lower, int upper, int lincr, int pincr)
{
  int temp;
  // Reversed limits are swapped, so 10, -10 is treated as -10, 10.
  if(upper<lower) 
  { 
	  temp = lower; 
	  lower = upper; 
	  upper = temp; 
  }
  // An increment wider than the range is replaced by a share of it: range 500 gives line increment
  // 5 and page increment 50, and small ranges give 1. Zero or negative increments are kept as
  // given.
  if(lincr>upper-lower) lincr = Math.max((int)((upper-lower)/100.), 1);
  if(pincr>upper-lower) pincr = Math.max((int)((upper-lower)/10.) , 1);
  m_defMinimum = lower; 
  m_defMaximum = upper;
  m_defLineIncr = lincr;
  m_defPageIncr = pincr;
  // Enforce default value limits in case they have changed.
  if(m_defValue<m_defMinimum) m_defValue = m_defMinimum;
  if(m_defValue>m_defMaximum) m_defValue = m_defMaximum;
}

/*** Enlarge current bounds if necessary to contain the given value.
*/
protected void enlargeBounds(int value)
{
  // Bounds only grow here; the value is not changed and panels are not notified.
  if (m_minimum > value) m_minimum = value;
  if (m_maximum < value) m_maximum = value;
}

/*** Make sure number is within current bounds.
* @param value nominal value to be put in bounds.
* @return value adjusted to be within bounds.  
*/
public int enforceBounds(int value)
{
  if(value < m_minimum)  value = m_minimum;
  if(m_maximum < value) value = m_maximum;
  return value;
}

/*** Set the value for this number.
* @param value current number value.
*/
public void setValue(int value)
{
  // Bounds are enlarged first, so setValue always stores the given value exactly and never clamps
  // it.
  enlargeBounds(value);
  setValueFromPanel(value, this); 
}

/*** Increment the value by the given number of line increments. Does not enforce bounds
* and does not notify number panels of change.
*/
protected void incrValue(int units)
{
  // The result may leave the current bounds; a later setBounds clamps it back.
  m_value += units*m_lineIncr;
}

/*** Set the value for this number, clamped to the current bounds.
* @param value current number value.
* @param source source passed to the panel update.
*/
protected void setValueFromPanel(int value, Object source)
{  
  // Clamps to the current bounds; for example, bounds -10..10 and value 25 give 10.
  if (value < m_minimum)
     value= m_minimum;
  else if (m_maximum < value)
     value= m_maximum;

  // Panels are notified only when the stored value actually changes.
  if (m_value == value)
     return;

  m_value = value;
  updatePanels(source);
}

/*** Get the current value of this number.
* @return int value.
*/
public int getValue()
{
  return m_value;
}

/*** Get current lower bound.
* @return int current lower bound.
*/
public int getMin()
{
  return m_minimum;
}

/*** Get current max bound.
* @return int current upper bound.
*/
public int getMax()
{
  return m_maximum;
}

/*** Get current line increment
* @return int current line increment.
*/
public int getLineIncr()
{
  return m_lineIncr;
}
/*** Get current page (block) increment
* @return int current page increment.
*/
public int getPageIncr()
{
  return m_pageIncr;
}

/*** Set the value limits within which user can vary the number.
* @param lower int current lower limit for slider.
* @param upper int current upper limit for slider.
* @param lincr int value for line increment.
* @param pincr int value for page (block) increment.
*/
public void setBounds(int lower, int upper, int lincr, int pincr)
{
  int temp;
  if(upper < lower) 
  { 
	temp = lower; 
	lower = upper; 
	upper = temp; 
  }
  if(lincr > upper-lower) lincr = Math.max((int)((upper-lower)/100.), 1);
  if(pincr > upper-lower) pincr = Math.max((int)((upper-lower)/10.),  1);
  m_minimum = lower; 
  m_maximum = upper;
  m_lineIncr = lincr;
  m_pageIncr = pincr;
  // Enforce user value limits.
  setValue(enforceBounds(m_value));
}

/*** Set the value limits within which user can vary the number.
* @param lower int current lower limit for slider.
* @param upper int current upper limit for slider.
*/
public void setBounds(int lower, int upper)
{
  // Uses the default increments, not the current ones.
  setBounds(lower, upper, m_defLineIncr, m_defPageIncr);
}

/*** Return if number is active. Default is active, if user specifically sets not active
* it becomes grayed out.
* @return boolean true if active.
*/
public boolean isEnabled()
{
  return m_bEnabled;
}

/*** Set if number automatically shows enabling/disabling button in configuration panel.
* Note this only informs the interface whether to show the check box or not. One can still
* flag a number permanently inactive using the flag isEnabled.
* @param flag boolean if true show checkbox.
*/
public void showEnabled(boolean flag)
{
  // An unchanged flag sends no panel update.
  if (flag == m_showEnabled) return;
  m_showEnabled = flag;
  updatePanels(this);
}

/*** Return if checkbox for disabling/enabling is shown. Default is not shown.
* @return boolean true if shown.
*/
public boolean isShowingEnabled()
{
  return m_showEnabled;
}

/*** Set number active or not active. If set not active the number will be grayed out.
* @param flag boolean true if active.
*/
public void setEnabled(boolean flag)
{
  PsDebug.notify("setEnabled("+flag+")");
  if(m_bEnabled == flag) return;
  m_bEnabled = flag;
  updatePanels(this);
}

// Statistics &c. ---------------------------------------------------------------------------/



/***
* Blend the given integers numerically with factor weightA to the first number and 
* factor weightB to the second number. The weights should sum up to 1 for proper
* scaling. Note result will be assigned to caller of method. The bounds will
* be blended correspondingly. Results are rounded to integers.
* @param weightA weight for first factor.
* @param numberA integer number to use for blending.
* @param weightB weight for second factor.
* @param numberB integer number to use for blending.
*/
public void blend(double weightA, PuInteger numberA, double weightB, PuInteger numberB)
{
  // Adding 0.5 before taking the floor rounds results to the nearest integer, for negative
  // results as well, so -2.7 gives -3.
  m_defValue = (int)Math.floor(weightA*numberA.m_defValue + weightB*numberB.m_defValue + 0.5);
  m_defMinimum = (int)Math.floor(weightA*numberA.m_defMinimum + weightB*numberB.m_defMinimum + 0.5);
  m_defMaximum = (int)Math.floor(weightA*numberA.m_defMaximum + weightB*numberB.m_defMaximum + 0.5);
  m_defLineIncr = (int)Math.floor(weightA*numberA.m_defLineIncr + weightB*numberB.m_defLineIncr + 0.5);
  m_defPageIncr = (int)Math.floor(weightA*numberA.m_defPageIncr + weightB*numberB.m_defPageIncr + 0.5);

  m_value = (int)Math.floor(weightA*numberA.m_value + weightB*numberB.m_value + 0.5);
  m_minimum = (int)Math.floor(weightA*numberA.m_minimum + weightB*numberB.m_minimum + 0.5);
  m_maximum = (int)Math.floor(weightA*numberA.m_maximum + weightB*numberB.m_maximum + 0.5);
  m_lineIncr = (int)Math.floor(weightA*numberA.m_lineIncr + weightB*numberB.m_lineIncr + 0.5);
  m_pageIncr = (int)Math.floor(weightA*numberA.m_pageIncr + weightB*numberB.m_pageIncr + 0.5);

  // No bounds are enforced on the blended value before panels are updated.
  updatePanels(this);
}

/*** Set config button enabled or not.
* @param flag boolean if true button enabled.
*/
public void setEnabledConfigButton(boolean flag){
  // Panels are updated even if the flag is unchanged.
  m_bEnabledConfigButton = flag;
  updatePanels(this);
}

/*** Get if config button of field is enabled.
* @return boolean true if button enabled.
*/
public boolean isEnabledConfigButton(){
  return m_bEnabledConfigButton;
}

/**
* Return the background color of number.
*
* @return background color.
*/
public Color getBackground(){
  return m_backgroundColor;
}

/**
* Set the background color of the number.
*
* @param color to set number to.
*/
public void setBackground(Color color)
{
	// Sets both the default and the shown color.
	m_backgroundColorDef = color;
	m_backgroundColor = color;
}
}
