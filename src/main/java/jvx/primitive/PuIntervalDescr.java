package jvx.primitive;

import java.awt.Color;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;

/**
* Interval descriptor with bounds and discretization in u-direction.
*/
public class PuIntervalDescr extends PsObject {

	/**
	* Starting parameter value in u-direction.
	*/
	protected PuDouble m_uMin;

	/**
	* Ending parameter value in u-direction.
	*/
	protected PuDouble m_uMax;

	// default values, when parameter is not bounded, or unspecified.
	private double m_defUMin = -20;        // default u-min
	/**
	 * Fallback bounds used by init() when no maximal size is set. setMaxSize() clips them into the
	 * maximal range, and setSize, setUMin and setUMax overwrite them.
	 */
	private double m_defUMax = 20;         // default u-max
	private double[] m_savedSize = null;   // saved size values for single u-lines.
	private double[] m_maxSize   = null;   // maximal possible value.

	/**
	* Discretization, number of lines in u-direction.
	*/
	protected PuInteger m_discr;

	// default values, when parameter is not bounded, or unspecified.
	private int m_defNumULines = 9;        // default number of u-lines
	/**
	 * Field initializers run in declaration order, so this starts at m_defNumULines, i.e. 9.
	 */
	private int m_savedNumULines = m_defNumULines; // saved size values for single u-lines.

	/**
	* Whether to show only one u-line as a long strip.
	*/
	protected boolean m_bShowULine = false;		

	/**
	* Constant size of the u-strip to be shown.
	*/
	protected double m_stripSize = 0.1;


/**
* Constructor of a single domain descriptor.
*/
	public PuIntervalDescr () {
		super ();
		m_uMin = new PuDouble(PsConfig.getMessage(54000), this);
		m_uMax = new PuDouble(PsConfig.getMessage(54001), this);
		m_discr   = new PuInteger(PsConfig.getMessage(true, 54000, "Discretization"), this);
		m_savedSize= new double[2];
		m_maxSize = null;
		// Only the exact class initializes here. Subclasses call init() themselves once their own
		// fields exist.
		if (getClass() == PuIntervalDescr.class) {
			init();	
		}
	}

	/** 
	* Initialization of all elements
	*/
	public void init() {
		super.init();
		// Leaves strip mode first, which restores the saved interval and re-enables uMax before
		// the defaults are applied. If the strip is not showing, this returns at once.
		showULine(false);
		if (m_maxSize != null) {
			m_uMin.setDefBounds(m_maxSize[0],m_maxSize[1],0.1,1.0);
			m_uMax.setDefBounds(m_maxSize[0],m_maxSize[1],0.1,1.0);
		} else {
			// Without a maximal size, each bound may move twice the interval length either way.
			// For -20..20 (length 40), uMin ranges over -100..60 and uMax over -60..100.
			m_uMin.setDefBounds(m_defUMin-2*(m_defUMax-m_defUMin),
								m_defUMin+2*(m_defUMax-m_defUMin), 0.1, 1.0);
			m_uMax.setDefBounds(m_defUMax-2*(m_defUMax-m_defUMin),
								m_defUMax+2*(m_defUMax-m_defUMin), 0.1, 1.0);
		}
		m_uMin.setDefValue(m_defUMin);
		m_uMin.init();
		m_uMax.setDefValue(m_defUMax);
		m_uMax.init();
		// Also rewrites the defaults with the same values, so a later init() reproduces this
		// interval.
		setSize(m_defUMin,m_defUMax);
		// Allows from 2 up to five times the default count of lines, e.g. 2..45 for 9 lines.
		m_discr.setDefBounds(2,5*m_defNumULines,1,5);
		m_discr.setDefValue(m_defNumULines);
		m_discr.init();
	}

	/** 
	* Return a full copy of this object. The new object is completely independent from this.
	*/
	public Object clone() {
		PuIntervalDescr descr = (PuIntervalDescr) super.clone();
		if (descr == null) return null;
		descr.m_uMin = (PuDouble) m_uMin.clone();
		descr.m_uMin.setParent(descr);
		descr.m_uMax = (PuDouble) m_uMax.clone();
		descr.m_uMax.setParent(descr);
		descr.m_discr = (PuInteger) m_discr.clone();
		descr.m_discr.setParent(descr);

		m_savedSize  = (double[]) m_savedSize.clone();
		if (m_maxSize != null) m_maxSize  = (double[]) m_maxSize.clone();
		return descr;
	}

	/** 
	* Copy all relevant data from given objects.
	* Local elements must already exist.
	*/
	public void copy(PsObject o) {
		super.copy(o);
		if ((o == null) || !(o instanceof PuIntervalDescr))
			return;
		PuIntervalDescr tCurve = (PuIntervalDescr) o;
		showULine(tCurve.isShowingULine());
		m_uMin.copy(tCurve.m_uMin);
		m_uMax.copy(tCurve.m_uMax);
		m_discr.copy(tCurve.m_discr);
		m_savedSize  = (double[]) tCurve.m_savedSize.clone();
		m_savedNumULines = tCurve.m_savedNumULines;
		if (tCurve.m_maxSize != null) m_maxSize  = (double[]) tCurve.m_maxSize.clone();
	}

	/** 
	* Make string with information about this object.
	* @return String
	*/
	public String toString() {
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PuIntervalDescr ***********\n");
		return strBuf.toString();
	}

/*
* Notify of change of one of the parameters.
* @param 	o	Signaling object.
* @return 	boolean		Whether operation succeeted.
*/
	public boolean update(Object o) {
		PsDebug.notify("called");
		// In strip mode uMax follows uMin so the strip keeps its width m_stripSize.
		if (o == m_uMin) {
			if (m_bShowULine) {
				m_uMax.setValue(m_uMin.getValue()+m_stripSize);
			}
			return super.update(null);
		} else if (o == m_uMax) {
			return super.update(null);
		} else if (o == m_discr) {
			return super.update(null);
		} else {
			return super.update(o);
		}
	}

/*
* Whether this interval descriptor is being shown as a single long u-strip.
*/
	public boolean isShowingULine() {
		return m_bShowULine;
	}

/*
* Whether to show this interval descriptor is being shown as a single long u-strip.
*/
	public void showULine(boolean yes) {
		// Returning on no change keeps a second call from overwriting the saved interval with the
		// strip values.
		if (m_bShowULine == yes) return;
		m_bShowULine = yes;
		m_uMax.setEnabled(!m_bShowULine);
		if (m_bShowULine) {
			if (m_uMin.hasInspector("Info")) {
				PsPanel ip = m_uMin.getInfoPanel();
				ip.setBackground(Color.red.darker());
				ip.validate();
			}
			// Saved here and written back by the else branch when strip mode ends.
			m_savedSize[0] = m_uMin.getValue();
			m_savedSize[1] = m_uMax.getValue();
			// The strip starts at the interval midpoint, e.g. -20..20 becomes 0..0.1 with 2 lines,
			// one at each edge.
			double mean = (m_uMin.getValue()+m_uMax.getValue())/2;
			m_uMin.setValue(mean);
			m_uMax.setValue(mean+m_stripSize);
			m_savedNumULines = m_discr.getValue();
			m_discr.setValue(2);
		} else {
			if (m_uMin.hasInspector("Info")) {
				PsPanel ip = m_uMin.getInfoPanel();
				ip.setBackground(Color.white);
				ip.validate();
			}
			m_uMin.setValue(m_savedSize[0]);
			m_uMax.setValue(m_savedSize[1]);
			m_discr.setValue(m_savedNumULines);
		}
	}

/**
* Set default u-discretization.
* @param uLines			Number of lines in u-direction
*/
	private void setDefDiscr(int uLines) {
		m_defNumULines = uLines;
	}

/** 
* Set default size of domain.
* @param uMin		Starting parameter value in u-direction.
* @param uMax		Ending parameter value in u-direction.
*/
	private void setDefSize(double uMin, double uMax) {
	    m_defUMin = uMin;
		m_defUMax = uMax;
	}

/** 
* Set maximal size of domain.
* @param uMin		Starting parameter value in u-direction.
* @param uMax		Ending parameter value in u-direction.
*/
	public void setMaxSize(double uMin, double uMax) {
	    m_maxSize     = new double[2];
	    m_maxSize[0]  = uMin;
		m_maxSize[1]  = uMax;
        m_uMin.setBounds(uMin, uMax);
		m_uMax.setBounds(uMin, uMax);
		// Keeps the defaults inside the maximal range, so init() sets values within the bounds.
		if (m_defUMin < uMin) m_defUMin = uMin; 
		if (m_defUMax > uMax) m_defUMax = uMax;
	}

/** 
* Set actual size of domain.
* @param uMin		Starting parameter value in u-direction.
* @param uMax		Ending parameter value in u-direction.
*/
	public void setSize(double uMin, double uMax) {
		if (m_maxSize == null) {
		   // A maximal size, once set, fixes the bounds; otherwise they follow the new interval as
		   // in init().
		   m_uMin.setBounds(uMin-2*(uMax-uMin), uMin+2*(uMax-uMin), 0.1, 1.0);
		   m_uMax.setBounds(uMax-2*(uMax-uMin), uMax+2*(uMax-uMin), 0.1, 1.0);
		}
		m_uMin.setValue(uMin);
		m_uMax.setValue(uMax);
	    setDefSize(uMin, uMax);
	}

/**
* Get coordinate of lower bound of interval.
*/
	public double getUMin() {
		return m_uMin.getValue();
	}

/**
* Set coordinate of lower bound of interval.
*/
	public void setUMin(double uMin) {
		m_uMin.setValue(uMin);
		m_defUMin = uMin;
	}

/**
* Get coordinate of upper bound of interval.
*/
	public double getUMax() {
		return m_uMax.getValue();
	}

/**
* Set coordinate of upper bound of interval.
*/
	public void setUMax(double uMax) {
		m_uMax.setValue(uMax);
		m_defUMax = uMax;
	}

/**
* Get number of lines in u-direction.
*/
	public int getDiscr() {
		return m_discr.getValue();
	}

/**
* Set number of lines in u-direction.
*/
	public void setDiscr(int discr) {
		m_discr.setValue(discr);
		setDefDiscr(discr);
	}

/**
* Set discretization bounds.
* @param	min minimal number of u lines.
* @param	max maximal number of u lines.
*/
	public void setDiscrBounds(int min, int max) {
		// Default bounds apply on the next init(); current bounds apply right away.
		m_discr.setDefBounds(min, max,     1, 5);
		m_discr.setBounds(min, max,     1, 5);
	}

/**
* Evaluate point on the Interval domain.
* @return parameter value of the line with given index.
*/
	public double eval (int ind) {
		// Index 0 gives uMin and index discr-1 gives uMax. For -20..20 with 9 lines, index 2 gives
		// -20+40*2/8 = -10. With at most one line every index yields uMin, which avoids dividing
		// by zero.
		double val = m_uMin.getValue();
		if (m_discr.getValue() > 1) {
			val += (m_uMax.getValue() - m_uMin.getValue()) * ind /
				(m_discr.getValue()-1);
		}
		return val;
	}

}
