package jv.number;

import java.awt.Color;
import java.io.IOException;
import java.io.StreamTokenizer;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;

/** 
 * PuDouble class is an attribute with double precision. 
 * <p>
 * A double number lies between minimum and maximum value. 
 * It can be incremented/decremented by increment and/or page increment.
 */
public final class PuDouble extends PsObject {
	
/* === instance variables ============================================== */

	/** integer value which is connected to the double value */
	protected int	m_iValue;

	/** number of increments within the bounds */
	protected int   m_numOfIncrements;

	/** integer value of the line increment */
	protected static final int   m_iLineIncr = 1;
	  
	/** integer value of the page increment */
	protected int   m_iPageIncr;
	
	/** Accuracy for displaying the double value. */ 
	protected double m_shownAccuracy = 1e5;

	/** initial value of double entry */
	private double m_defValue		= 0.;

	/** initial minimal value of double entry */
	private double m_defMinimum		= -10.;

	/** initial maximal value of double entry */
	private double m_defMaximum		= 10.;

	/** initial line increment of double entry */
	private double m_defLineIncr	= 0.1;

	/** initial page increment of double entry */
	private double m_defPageIncr	= 1.0;
	
	/** current double value */
	protected double m_value;
	
	/** current minimal value of double entry */
	protected double m_minimum;

	/** current maximal value of double entry */
	protected double m_maximum;

	/** current line increment of double entry */
	protected double m_lineIncr;

	/** current page increment of double entry */
	protected double m_pageIncr;

	/** flag for showing whether number is enabled or not. */
	protected boolean m_bEnabled = true;

	/** Should the configure label be enabled ? */
	protected boolean m_bEnabledConfigButton = true;

	/** visual attribute whether enabled or not */
	protected boolean	m_showEnabled	= false;

	/** background color of attribute. */
	protected Color m_backgroundColor;

	/** Initial background color of attribute. */
	protected Color m_backgroundColorDef;

/* === constructor ===== */

	/** Main constructor to create Double component.*/
	public PuDouble(String name) {
		this(name, null);
	}

	/** Main constructor to create Double component.*/
	public PuDouble(String name, PsUpdateIf parent) {
		setTag(4);	// add specialized tag
		setTag(10); 
		setParent(parent);
		setName(name);
		init();
	}
	
/* == general methods == */

	/** Initializes this number with default values. To override default values use
	  * initWithDefaults();
	  */
	public void init() {
		super.init();
			
		m_shownAccuracy = 100000.;
		// Order matters: setBounds must run before the index below, since the index is measured
		// from m_minimum in steps of m_lineIncr.
		setBounds(m_defMinimum, m_defMaximum, m_defLineIncr, m_defPageIncr);
		m_value = 0.;
		// Index of value 0 in the default bounds, e.g. (0 - (-10)) / 0.1 = 100.
		m_iValue = (int)((m_value-m_minimum)/m_lineIncr);

		// setDefValue keeps the default inside the default bounds, so this normally does not widen
		// the bounds set above.
		setValue(m_defValue);
		updatePanels(this);
	}

	/** Initializes this double with given settings. 
	 * @param min new lower bound
	 * @param max new upper bound
	 * @param lineIncr new increment
	 * @param pageIncr new page increment
	 * @param defValue new default value
	 */	
	public void initWithDefaults(
		double min, double max,
		double lineIncr, double pageIncr, 
		double defValue
	) {
		setDefBounds(min, max, lineIncr, pageIncr); 
		setDefValue(defValue);
		init();
	}

	/** Copy all data from parameter. */
	public void copy(PuDouble num){

		super.copy(num);				// copy PsObject
		
		m_iValue				= num.m_iValue;
		m_numOfIncrements		= num.m_numOfIncrements;
		m_iPageIncr				= num.m_iPageIncr;
		m_shownAccuracy			= num.m_shownAccuracy;

		m_defValue				= num.m_defValue;
		m_defMinimum			= num.m_defMinimum;
		m_defMaximum			= num.m_defMaximum;
		m_defLineIncr			= num.m_defLineIncr;
		m_defPageIncr			= num.m_defPageIncr;

		m_value					= num.m_value;
		m_minimum				= num.m_minimum;
		m_maximum				= num.m_maximum;
		m_lineIncr				= num.m_lineIncr;
		m_pageIncr				= num.m_pageIncr;
	}

/* == access methods == */

	/** Get the initial default value.	 */
	public double getDefValue()	{
		return m_defValue;
	}

	/** Set the initial default value to given value.	 */
	public void setDefValue(double value) {

		// Unlike setDefBounds, which clamps the default value, this widens the default bounds to
		// contain the new value.
		if (m_defMinimum>value) {
			m_defMinimum  = value;
		}
		if (m_defMaximum<value) {
			m_defMaximum  = value;
		}

		m_defValue = value; 
	}

	/** Get the initial minimal value.	 */
	public double getDefMinimum()	{
		return m_defMinimum;
	}

	/** Get the initial maximal value.	 */
	public double getDefMaximum()	{
		return m_defMaximum;
	}

	/** Get the initial line increment.	 */
	public double getDefLineIncr()	{
		return m_defLineIncr;
	}

	/** Get the initial page increment.	 */
	public double getDefPageIncr()	{
		return m_defPageIncr;
	}

	/** Sets the new default bounds not influencing the current values and
	 * clamps the default value accordingly.  
	 */
	public void setDefBounds(
		double min, double max,
		double lineIncr, double pageIncr
	) {
		// Swapping guarantees min <= max, so the range below is never negative.
		if(max<min) {
			double dum;
			dum = min;
			min = max;
			max = dum;
		}
		// An increment larger than the range is replaced by a fraction of the range. An increment
		// equal to the range is kept here.
		if(lineIncr>max-min)
			lineIncr = (max-min)/100;
		if(pageIncr>max-min)
			pageIncr = (max-min)/10;
			
		m_defMinimum  = min;
		m_defMaximum  = max;
		m_defLineIncr = lineIncr;
		m_defPageIncr = pageIncr;

		if (m_defValue<m_defMinimum) 
			m_defValue = m_defMinimum; 
		if (m_defValue>m_defMaximum) 
			m_defValue = m_defMaximum; 
	}

	/** assign new double value, but does not update the Panels */
	protected void setIntValue(int value) {
		// The last step may overshoot when the range is not a multiple of the increment, so the
		// value is capped at m_maximum.
		m_value = Math.min(m_minimum + value * m_lineIncr, m_maximum);
		m_iValue = value;
	}

	/** enlarges the bounds if the given value exceeds it */
	protected void enlargeBounds(double value) {
		// Only one side can move, because a value cannot be both below m_minimum and above
		// m_maximum.
		if(m_minimum>value) {
			m_minimum = value;
		} else if(m_maximum<value) {
			m_maximum = value;
		} else return;
		
		// bounds have changed
		setBounds(m_minimum,m_maximum,m_lineIncr,m_pageIncr);
	}

	/** enforce the bounds */
	public double enforceBounds(double value) {
		if(value<m_minimum)
			value = m_minimum;
		else if(m_maximum<value) 
			value = m_maximum;
		return value;
	}

	/** set current value and enlarge bounds if necessary */
	public void setValue(double value){
		// Widening first means setValueFromPanel never clamps a value passed in here.
		enlargeBounds(value);
		setValueFromPanel(value, this);
	}

	/** set current value, but does not enlarge bounds */
	protected void setValueFromPanel(double value, Object source){
		// A value at or beyond a bound snaps to it and gets the end index. The update is then
		// reported as coming from this number rather than the caller.
		if (value<=m_minimum){ 
			value = m_minimum;
			m_iValue = 0;
			source = this;
		} else if (m_maximum<=value){
			value = m_maximum;
			m_iValue = m_numOfIncrements;
			source = this;
		} else
			m_iValue = (int)((value-m_minimum)/m_lineIncr);

		// An unchanged value sends no panel update, although m_iValue has still been recomputed.
		if (m_value==value)
			return;
		m_value = value;
		updatePanels(source);
	}

	/** Get the current value   */
	public double getValue() {
		return m_value;
	}

	/** Get the current minimal value   */
	public double getMin() {
		return m_minimum;
	}

	/** 	Get the current maximal value   */
	public double getMax() {
		return m_maximum;
	}

	/** Get the current line increment   */
	public double getLineIncr() {
		return m_lineIncr;
	}

	/** set the line increment */
	public void setLineIncr(double lineIncr) {
		// Here an oversize line increment becomes a tenth of the range, and zero becomes 0.1.
		if(lineIncr>m_maximum-m_minimum)
			lineIncr = (m_maximum-m_minimum)/10;
		if(lineIncr == 0)
			lineIncr = 1e-1;
		m_lineIncr = lineIncr;
		// Rounded up when the range is not a whole number of increments, e.g. range 1 with
		// increment 0.3 gives 3 + 1 = 4 steps.
		m_numOfIncrements = (int)((m_maximum-m_minimum)/m_lineIncr);
		if(m_numOfIncrements*m_lineIncr != m_maximum-m_minimum)
			m_numOfIncrements++;
		// Page size in line steps, truncated, e.g. 1.0 / 0.1 gives 10.
		m_iPageIncr = (int)(m_pageIncr/m_lineIncr);
	}

	/** Get the current page increment   */
	public double getPageIncr() {
		return m_pageIncr;
	}

	/** set the page increment */
	public void setPageIncr(double pageIncr) {
		// Here an oversize page increment becomes a hundredth of the range, and zero becomes 1.
		if(pageIncr>m_maximum-m_minimum)
			pageIncr = (m_maximum-m_minimum)/100;
		if(pageIncr == 0)
			pageIncr = 1;
		m_pageIncr = pageIncr;
		m_numOfIncrements = (int)((m_maximum-m_minimum)/m_lineIncr);
		if(m_numOfIncrements*m_lineIncr != m_maximum-m_minimum)
			m_numOfIncrements++;
		m_iPageIncr = (int)(m_pageIncr/m_lineIncr);
	}

	

	/** Set new bounds and line-page increments */
	public void setBounds(
		double min, double max, double lineIncr, double pageIncr
		) {

		if(max < min) {
			double dum; 
			dum = min;
			min = max;
			max = dum;
		}
		// An increment equal to the range is also replaced, e.g. range 20 gives line 0.2 and page
		// 2.
		if (lineIncr >= max-min){
			lineIncr = (max-min)/100.;
		}
		if (pageIncr >= max-min){
			pageIncr = (max-min)/10.;
		}
		m_minimum  = min;
		m_maximum  = max;
		m_lineIncr = lineIncr;
		m_pageIncr = pageIncr;
		m_numOfIncrements = (int)((m_maximum - m_minimum) / m_lineIncr);
		if (m_numOfIncrements * m_lineIncr != m_maximum - m_minimum)
			m_numOfIncrements++;
		m_iPageIncr = (int) (m_pageIncr / m_lineIncr);
		
		// make sure that the current value is in the bounds
		setValue(enforceBounds(m_value));
	}

	/** Set new bounds with line- and page-incrementors increment calculated
	 * 	as accuracy steps of bounds */
	public void setBounds(double min, double max) {
		// abs keeps the increments positive when min and max arrive swapped. setBounds then swaps
		// them back.
		double lineIncr = Math.abs(max - min) / 100.;
		double pageIncr = Math.abs(max - min) / 10.;

		setBounds(min, max, lineIncr, pageIncr);
	}

	/** Returns whether number is enabled or not. */
		  
	public boolean isEnabled() {
		return m_bEnabled;
	}

	/** Show enabled status ? */
	public void showEnabled(boolean show) {
		if(show == m_showEnabled)
			return;
		m_showEnabled = show;
		updatePanels(this);
	}

	/** Query whether we show enabled status ? */
	public boolean isShowingEnabled () {
		return m_showEnabled;
	}

	/** Set enabled or disabled.
	 * @param flag number shall be enabled or disabled
	 */
	public void setEnabled(boolean flag) {
PsDebug.notify("setEnabled("+flag+")");
		if (m_bEnabled == flag)
			return;
		m_bEnabled = flag; 
		updatePanels(this);
	}

	/** interpolated blend of this number between two given numbers */
	public void blend(
		double lamda, PuDouble p1, 
		double mue,   PuDouble p2
		) {
		// Weights are applied as given. With lamda + mue = 1 each field lies between the two
		// inputs, e.g. 0.25*0 + 0.75*4 = 3.
		m_defValue    = lamda*p1.m_defValue   +mue*p2.m_defValue; 
		m_defMinimum  = lamda*p1.m_defMinimum +mue*p2.m_defMinimum; 
		m_defMaximum  = lamda*p1.m_defMaximum +mue*p2.m_defMaximum; 
		m_defLineIncr = lamda*p1.m_defLineIncr+mue*p2.m_defLineIncr; 
		m_defPageIncr = lamda*p1.m_defPageIncr+mue*p2.m_defPageIncr; 

		m_value    = lamda*p1.m_value   +mue*p2.m_value; 
		m_minimum  = lamda*p1.m_minimum +mue*p2.m_minimum; 
		m_maximum  = lamda*p1.m_maximum +mue*p2.m_maximum; 
		m_lineIncr = lamda*p1.m_lineIncr+mue*p2.m_lineIncr; 
		m_pageIncr = lamda*p1.m_pageIncr+mue*p2.m_pageIncr; 

		updatePanels(this);
	}


	/** Sets state of CONFIG button to enabled or disabled. */
	public void setEnabledConfigButton(boolean flag) {
		m_bEnabledConfigButton = flag;
		updatePanels(this);
	}

	/** Returns true if the CONFIG button is enabled. */
	public boolean isEnabledConfigButton () {
		return m_bEnabledConfigButton;
	}


	/** Return the background color of the double number.		 */
	public Color getBackground(){
		return m_backgroundColor;
	}

	/** Set the background color and its default. */
	public void setBackground(
		Color color
		) {
		m_backgroundColorDef = color;
		m_backgroundColor = color;
	}
	/** parse for one double, may include simple fractions like 1/12. */
	static public double	parseDouble (StreamTokenizer st) throws IOException {

		// skip end of line tokens
		do {
			st.nextToken();
		} while(st.ttype == StreamTokenizer.TT_EOL);

		if(st.ttype != StreamTokenizer.TT_NUMBER) {
			// A non-number token yields 0 after a warning, and the token is not pushed back.
			PsDebug.warning("called with tokenType different to TT_NUMBER, st = "+st.toString());
			return 0.;
		}

		double	value = st.nval;
		st.nextToken();
		if(st.ttype == '/'){
			// Fractions chain to the right: 1/2/4 is read as 1/(2/4) = 2.
			return value/parseDouble(st); 	// recursive call
		} else if(st.ttype == StreamTokenizer.TT_WORD && 
		(st.sval.startsWith("e") || st.sval.startsWith("E")) ){ // one number like 1e2
			// A lone "e" means the exponent follows as separate tokens, with a sign that may or
			// may not be its own token.
			if(st.sval.equals("e") || st.sval.equals("E")) {
				double exp;
				st.nextToken();			// get the +/- sign
				if(st.ttype == '+'){
					st.nextToken();	
					exp = st.nval;
				} else if(st.ttype == '-') {
					st.nextToken();	
					exp = -st.nval;
				} else {
					exp = st.nval;
				}
				if(st.ttype != StreamTokenizer.TT_NUMBER) {
					PsDebug.warning("Number expected.");
					return 0.;
				}
				return value*Math.pow(10., exp);
			}
			// one number like 1.2E2
			String sval = "1."+st.sval;
			try {
				Double dval = Double.valueOf(sval);
				return value*dval.doubleValue();
			} catch(NumberFormatException e) {
				// not an exponent, leave the word for the caller
				st.pushBack();
				return value;
			}
		}
		// Returns the lookahead token so the caller reads it next.
		st.pushBack();
		return value;
	} // end parseDouble 

	/** symmetric parse for one double. */
	static public double parseDouble(String sval) {

		if(sval == null) {
			PsDebug.warning("missing string");
			return 0.;
		}
		try {
			return Double.valueOf(sval).doubleValue();
		} catch(NumberFormatException e) { 	// error
			if(sval.equals("-Infinity")) return -Double.MAX_VALUE;
			if(sval.equals("Infinity")) return Double.MAX_VALUE;
			PsDebug.warning("wrong format = "+sval);
			return 0.;
		}
	} // end parseDouble 

	} // end PuDouble
