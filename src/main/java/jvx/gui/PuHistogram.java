package jvx.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsUpdateIf;
import jv.vecmath.PdVector;

/**	Data Class for counting samples in the Histogram.
  *	Provides the number of samples in each interval of values
  *	and the accumulated number of samples below each bin bound.
  *	Output is visualized via a component Histogram.
  */
public final class PuHistogram extends PsObject
{
	//--------------------------------------------------------------------------
	// CLASS CONSTANTS

	/** Mode parameter number of bins : user defined */
	public static final int NUMBINS_USER						= 0;
	/** Mode parameter number of bins : Sturges' rule ceil(1 + log2(n)) */
	public static final int NUMBINS_STURGES				= 1;
	/** Mode parameter number of bins : Scott's rule */
	public static final int NUMBINS_SCOTT					= 2;
	/** Mode parameter number of bins : Freedman-Diaconis rule */
	public static final int NUMBINS_FD						= 3;

	/** Type parameter counting : samples between bin boundaries */
	public static final int COUNT_ABSOLUTE				= 0;
	/** Type parameter counting : percentage of samples between bin boundaries */
	public static final int COUNT_RELATIVE				= 1;

	//--------------------------------------------------------------------------
	// STATE VARIABLES

	/** Background color of component. */
	protected Color				m_backgroundColor,
											m_backgroundColorDef;
	protected boolean				m_enabled = true;

 	//--------------------------------------------------------------------------
	// Fields

	/** Default fill color for histogram bars. */
	public static Color				DEFAULT_FILL_COLOR				= new Color(50, 50, 200);
	/** Default font for labels. */
	protected static Font			DEFAULT_FONT_LABELS;
	/** Default font for title. */
	protected static Font			DEFAULT_FONT_TITLE;

	/** Vector with samples of the collection. */
	protected PdVector				m_samples;
	/** Minimum value within samples. */
	protected double					m_sampleMin;
	/** Maximum values within samples. */
	protected double					m_sampleMax;
	/** Flag for using a different min/max for samples. */
	protected boolean					m_bUseSampleBnd;
	/** User defined minimum and maximum values within samples. */
	protected PdVector				m_sampleBnd;

	/** Smallest count within bins. */
	protected double					m_countMin;
	/** Largest count within bins. */
	protected double					m_countMax;
	/** Flag using a different min/max for bin count. */
	protected boolean					m_bUseCountBnd;
	/** User input of minimum and maximum values within bins. */
	protected PdVector				m_countBnd;

	/** Number of bins in Histogram. */
	protected PuInteger				m_numBins;
	/** Structure of bins, defined through list of bounds, must be of length numBins+1. */
	protected double[]				m_binBounds;
	/** Count of elements within each bin of Histogram, must be of length numBins */
	protected double[]				m_binCount;
	protected double[]				m_binCumulative;

	/** Flag whether by default to show border around in canvas. */
	protected boolean					m_bShowBorder;
	/** Flag whether by default to show counts in bins. */
	protected boolean					m_bShowCounts;
	/** Flag whether by default to show zero counts in bins. */
	protected boolean					m_bShowZeroCounts;
	/** Flag whether by default to show axis labels in canvas. */
	protected boolean					m_bShowAxisLabels;
	/** Flag whether by default to show axis values in canvas. */
	protected boolean					m_bShowAxisTicks;
	/** Flag whether by default to show title in canvas. */
	protected boolean					m_bShowTitle;
	/** Title of histogram. */
	protected String					m_title;
	/** Label for x-axis. */
	protected String					m_xLabel;
	/** Label for y-axis. */
	protected String					m_yLabel;

	/** Type of grouping into bins. */
	protected int							m_classType;
	/** Type of count within bins. */
	protected int							m_countType;

	protected int[]						m_margins;
	protected Color						m_fillColor;

	//--------------------------------------------------------------------------
	// Constructors

	/**	Constructor of class PuHistogram.
	  * The new histogram has an identifier name given as argument.
	  *	Whenever some property of the histogram has been changed, an object of
	  *	the parent class is notified (i.e. its update method is called).
	  *	@param name identifying name of histogram.
	  *	@param parent for update notifications of changes of the histogram.
	  */
	public PuHistogram(String name, PsUpdateIf parent) {
		// The constructor sets the tag, parent and name before anything else, so later
		// notifications already reach the given parent.
		this.setTag(4);
		this.setParent(parent);
		this.setName(name);
		// These fonts are static, so every new histogram reassigns them for all instances.
		DEFAULT_FONT_LABELS	= PsConfig.getFont(Font.PLAIN);
		DEFAULT_FONT_TITLE	= PsConfig.getFont(Font.PLAIN);
		// Margins in pixels, ordered bottom, left, top, right, as the canvas reads them. The
		// show-toggles below add to or subtract from these base values.
		m_margins				= new int[] {10, 10, 20, 10};
		m_bShowTitle			= false;
		m_bShowAxisLabels	= false;
		m_bShowAxisTicks	= false;
		m_bShowCounts 		= false;

		m_samples			= new PdVector();
		// This must be created before init(), because setClassType() and the bounds setup in
		// init() use it.
		m_numBins			= new PuInteger("Number of Bins", this);
		// init() runs here only when the runtime class is exactly PuHistogram.
		if (this.getClass() == PuHistogram.class)
			this.init();
	}

	/**
	 * Restores defaults: bounds 0..1, no user bounds, manual bins, absolute counts, and 5 bins.
	 * Margins and the title, axis and tick flags are not reset here.
	 */
	public void init() {
		super.init();
		m_sampleMin			= 0;
		m_sampleMax        = 1;
		this.setEnabledSampleBnd(false);
		m_sampleBnd			= new PdVector(0., 1.);
		m_bUseCountBnd 	= false;
		m_countBnd			= new PdVector(0., 1.);
		this.setBackground(Color.white);
		m_fillColor			= DEFAULT_FILL_COLOR;
		// This also enables editing of the bin count, because the mode is manual.
		this.setClassType(NUMBINS_USER);
		this.setCountType(COUNT_ABSOLUTE);
		this.setYAxisLabel("Abs Freq");
 		m_bShowBorder		= true;
		this.setEnabledShowCounts(true);
		m_bShowZeroCounts	= false;
		m_numBins.setDefBounds(1, 100, 1, 5);
		m_numBins.setDefValue(5);
		m_numBins.init();
	}

	/**	Re-initialize fields of object and update its panels.
	 */
	public void reset() {
		this.init();
		// Unlike init(), this also refreshes the attached panels.
		this.updatePanels(this);
	}

	//--------------------------------------------------------------------------
	// Update

	/** Event handling.
	 */
 	public boolean update(Object event) {
    	// A change of this object recomputes the bins before the parent is notified, so listeners
    	// see current counts. A change of the bin count goes through the same path.
    	if (event == this) {
			computeHistogram();
			return super.update(this);
		} else if (event == m_numBins)
         return this.update(this);
		else
			return super.update(event);
   }

 	//--------------------------------------------------------------------------
	// Computation  
	
	/**	Compute raw information, namely classification of data and accumulation
	  * of data in bins due to user input. Use input parameters if set.
	  */
	private void computeHistogram() {
		//-- Determine bounds due to samples or user defined values.
		if (m_bUseSampleBnd) {
	   	// With user bounds the range comes from m_sampleBnd, even if no sample lies inside it.
	   	m_sampleMin = m_sampleBnd.getEntry(0);
	   	m_sampleMax = m_sampleBnd.getEntry(1);
		} else {
			m_sampleMin = m_samples.min();
			m_sampleMax = m_samples.max();
		}

		//-- Determine breakdown of classes.
		int numSamples = m_samples.getSize();
		// Only samples inside [min, max] are counted. They are the divisor for relative counts.
		int j = 0, numBndSamples = 0;
		for (j = 0; j < numSamples; j++) {
			double	val = m_samples.getEntry(j);
			if (m_sampleMin <= val && val <= m_sampleMax)
				numBndSamples++;
		}
		// With no sample in range the method returns early, and the previous bin arrays and counts
		// are kept.
		if (numBndSamples < 1) return;

		int numBins = m_numBins.getValue();
		switch (m_classType) {
			//-- Compute classes for equal widths due to formula.
			case NUMBINS_USER:    break;	 	
			// Sturges: for example 100 samples give 1 + log2(100) = 7.64, which rounds up to 8
			// bins. It counts all samples, not just those in range.
			case NUMBINS_STURGES: numBins = (int)Math.ceil(1 + Math.log(numSamples)/Math.log(2)); break;
			case NUMBINS_SCOTT:   numBins = spreadNumBins(false);break;
			default:              numBins = spreadNumBins(true);break;
		}

		// The computed count is written back so the displayed value matches. The check avoids
		// setting an unchanged value again.
		if (m_classType != NUMBINS_USER && m_numBins.getValue() != numBins)
			m_numBins.setValue(numBins);

		m_binBounds 		= new double[numBins+1];
		m_binCumulative 	= new double[numBins+1];
		m_binCount			= new double[numBins];
		int i = 0;
	
		//-- Compute bin bounds
		double	binWidth = (m_sampleMax - m_sampleMin)/numBins;
		for (i = 0; i <= numBins; i++)
			m_binBounds[i] = m_sampleMin + binWidth*i;

		//-- Count accumulative samples for each bound.
		m_binCumulative[0] = 0;
		// m_binCumulative[i] counts the in-range samples at or below bound i. So the first bin is
		// [b0, b1], and each later bin is (b_i, b_i+1].
		for (i = 1; i <= numBins; i++) {
			m_binCumulative[i] = 0;
			for (j = 0; j < numSamples; j++) {
				double val = m_samples.getEntry(j);
				if (val < m_sampleMin || m_sampleMax < val)
					continue;
				if (val <= m_binBounds[i])
					m_binCumulative[i]++;
			}
		}

		//-- Compute counts for bins as difference of cumulative counts.
		for (i = 0; i < numBins; i++) {
			// A relative count is the fraction of in-range samples, for example 3 of 12 gives
			// 0.25.
			if (m_countType == COUNT_RELATIVE)
				m_binCount[i] = (m_binCumulative[i+1]-m_binCumulative[i])/numBndSamples;
			else
				m_binCount[i] = (m_binCumulative[i+1]-m_binCumulative[i]);
			// The first bin seeds min and max, and later bins widen them.
			if (i == 0)
				m_countMin = m_countMax = m_binCount[0];
			else if (m_binCount[i] < m_countMin)
				m_countMin = m_binCount[i];
			else if (m_binCount[i] > m_countMax)
					m_countMax = m_binCount[i];
		}

	}

	/**	Number of bins from the spread of in-range samples, by Scott's rule
	  * or, if bFD is set, by the Freedman-Diaconis rule.
	  */
	private int spreadNumBins(boolean bFD) {
		double[] vals = new double[m_samples.getSize()];
		int n = 0;
		for (int j = 0; j < vals.length; j++) {
			double val = m_samples.getEntry(j);
			if (m_sampleMin <= val && val <= m_sampleMax)
				vals[n++] = val;
		}
		double width;
		if (bFD) {
			Arrays.sort(vals, 0, n);
			width = 2.*(vals[(3*(n-1))/4] - vals[(n-1)/4])/Math.cbrt(n);
		} else {
			double mean = 0., var = 0.;
			for (int j = 0; j < n; j++)
				mean += vals[j];
			mean /= n;
			for (int j = 0; j < n; j++)
				var += (vals[j]-mean)*(vals[j]-mean);
			var /= (n > 1 ? n-1 : 1);
			width = 3.49*Math.sqrt(var)/Math.cbrt(n);
		}
		double range = m_sampleMax - m_sampleMin;
		if (!(width > 0.) || !(range > 0.))
			return 1;
		return Math.max(1, (int)Math.ceil(range/width));
	}

 	//--------------------------------------------------------------------------
	// Access of state of component.

	/**	Are component and its children enabled (i.e. editables and updated)?
	 *	@return true if enabled
	 */
	public boolean isEnabled()									{return m_enabled;}

	/**	Disable or enable component and its children.
	 *	@param flag true to enable, false to disable component
	 */
	public void setEnabled(boolean flag) {
		PsDebug.notify("setEnabled("+flag+")");
		// Returns early when the flag is unchanged, so panels are only refreshed on a real change.
		if (m_enabled == flag) return;
		m_enabled = flag;
		updatePanels(this);
	}

	//--------------------------------------------------------------------------
	// Layout

	/**	Get the background color of the collection.
	 *	@return background color of the collection.
	 */
	public Color getBackground()									{return m_backgroundColor;}

	/**	Set the background color of the object.
	 *	The background color is stored and may be reused to restore the current
	 *	background color.
	 *	@param color background color of the collection.
	 */
	public void setBackground(Color color) {
		// The current and the default color are both set to the same value.
		m_backgroundColorDef =
		m_backgroundColor = color;
	}

	//--------------------------------------------------------------------------
	// Input methods

	/**	Set the current list of sample points.
	 *	@param data sample points.
	 */
	public void setSamples(PdVector data) {
		// Null input leaves an empty sample vector. Nothing is recomputed here; the caller must
		// trigger update(this).
		if (data == null) {
			PsDebug.warning("missing input data");
			m_samples.setSize(0);
			return;
		}
		// Resizes to match data before copying its entries.
		m_samples.setSize(data.getSize());
		m_samples.copy(data);
	}

	//--------------------------------------------------------------------------
	// Setup methods

	/**	Get the current minimal and maximal values to be considered.
	 *	@return vector with size 2 containing min/max values.
	 */
	public PdVector getSampleBnd()								{return m_sampleBnd;}

	/**	Set the current minimal and maximal values to be considered.
	 * @param sampleMin new minimum value.
	 * @param sampleMax new maximum value.
	 */
	public void setSampleBnd(double sampleMin, double sampleMax) {
		// Only stores the values. They are used by computeHistogram() only while
		// setEnabledSampleBnd(true) is set.
		m_sampleBnd.set(sampleMin, sampleMax);
	}

	/**	Get the type of classification into bins.
	 *	@return classification method.
	 */
	public int getClassType()									{return m_classType;}

	/**	Set the type of classification into bins.
	 *	The argument must be one of the constants NUMBINS_USER, NUMBINS_STURGES, 
	 *	NUMBINS_SCOTT
	 *	@param classType classification method.
	 */
	public void setClassType(int classType) {
		m_classType	= classType;
		// The bin count is editable only in manual mode, because other modes overwrite it on
		// recompute.
		m_numBins.setEnabled(m_classType == NUMBINS_USER);
	}

	/**	Get the type of bin count.
	 *	@return count method.
	 */
	public int getCountType()									{return m_countType;}

	/**	Set the type of bin count.
	 *	The argument must be one of the constants COUNT_ABSOLUTE, COUNT_RELATIVE.
	 *	@param countType count method.
	 */
	public void setCountType(int countType) {
		// Resets the y-axis label, replacing any label set earlier through setYAxisLabel().
		m_countType = countType;
		if (m_countType == COUNT_RELATIVE)
			this.setYAxisLabel("Rel Freq");
		else
			this.setYAxisLabel("Abs Freq");
	}

	/**	Set label of x-axis.
	 *	@param xLabel label of x-axis.
	 */
	public void setXAxisLabel(String xLabel) {
		m_xLabel = xLabel;
	}

	/**	Set label of y-axis.
	 *	@param yLabel label of y-axis.
	 */
	public void setYAxisLabel(String yLabel) {
		m_yLabel = yLabel;
	}

	/**	Set label of title.
	 *	@param label label of title.
	 */
	public void setTitle(String label) {
		m_title = label;
	}

	/**	Get the current number of bins.
	 *	@return number of bins.
	 */
	public int getNumBins()											{return m_numBins.getValue();}

	/**	Set the current number of bins.
	 *	This value is used only if this is set to manual classification.
	 * @param numBins number of bins to set.
	 */
	public void setNumBins(int numBins) {
		// Takes effect only in NUMBINS_USER mode. Other modes replace it in computeHistogram().
		m_numBins.setValue(numBins);
	}

	/**	Return whether counts within each bin are shown in canvas.
	 *	@return true if count in bins shown, false otherwise.
	 */
	public boolean isEnabledShowCounts()							{return m_bShowCounts;}

	/**	Enable or Disable that the counts within each bin are shown in canvas.
	 *	@param flag true t enable, false to disable showing bin counts.
	 */
	public void setEnabledShowCounts(boolean flag) {
		m_bShowCounts = flag;
	}

	/**	Return whether values of bins axes are shown in canvas.
	 *	@return true if showing values, false otherwise.
	 */
	public boolean isEnabledShowAxisTicks()									{return m_bShowAxisTicks;}

	/**	Enable or Disable that the values of bins axes are shown in canvas.
	 *	@param flag true t enable, false to disable showing values.
	 */
	public void setEnabledShowAxisTicks(boolean flag) {
		// The guards apply the margin change only on a real flag change, so repeated calls do not
		// drift the margins. Ticks add 15 at bottom, 25 at left and 10 at right.
		if (!flag) {
			if (m_bShowAxisTicks) {
				m_margins[0] -= 15;
				m_margins[1] -= 25;
				m_margins[3] -= 10;
			}
		} else if (!m_bShowAxisTicks) {
			m_margins[0] += 15;
			m_margins[1] += 25;
			m_margins[3] += 10;
		}
		m_bShowAxisTicks = flag;
	}

	/**	Return whether labels of bins axes are shown in canvas.
	 *	@return true if showing labels, false otherwise.
	 */
	public boolean isEnabledShowAxisLabels()								{return m_bShowAxisLabels;}

	/**	Enable or Disable that the labels of bins axes are shown in canvas.
	 *	@param flag true t enable, false to disable showing label.
	 */
	public void setEnabledShowAxisLabels(boolean flag) {
		// Axis labels add 12 to the bottom and left margins, applied once per flag change.
		if (!flag) {
			if (m_bShowAxisLabels) {
				m_margins[0] -= 12;
				m_margins[1] -= 12;
			}
		} else if (!m_bShowAxisLabels) {
			m_margins[0] += 12;
			m_margins[1] += 12;
		}		
		m_bShowAxisLabels = flag;
	}

	/**	Return whether an interval should be enforced for the values of the
	 *	entries to be analyized and instead be considered.
	 *	@return true if interval of sample units to be enfored, false otherwise.
	 */
	public boolean isEnabledSampleBnd()									{return m_bUseSampleBnd;}

	/**	Enable or Disable that an interval is enforced for the values of the
	 *	entries to be analyized.
	 *	@param flag true t enable, false to disable enforcing interval of values.
	 */
	public void setEnabledSampleBnd(boolean flag) {
		// No recompute happens here. The caller must trigger update.
		m_bUseSampleBnd = flag;
	}

				
	/**	Return whether title is shown in canvas.
	 *	@return true if showing title, false otherwise.
	 */
	public boolean isEnabledShowTitle()									{return m_bShowTitle;}

	/**	Enable or Disable that the title is shown in canvas.
	 *	@param flag true t enable, false to disable showing title.
	 */
	public void setEnabledShowTitle(boolean flag) {
		// The title adds 20 to the top margin, applied once per flag change.
		if (!flag) {
			if (m_bShowTitle) {
				m_margins[2] -= 20;
			}
		} else if (!m_bShowTitle) {		
			m_margins[2] += 20;
		}
		m_bShowTitle = flag;
	}
}
