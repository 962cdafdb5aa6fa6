/*
 * Holds a rectangular parameter domain [uMin,uMax] x [vMin,vMax] and a grid of u and v line counts
 * as six editable PuDouble/PuInteger children, and eval maps grid indices to (u,v) points. Setters
 * write both the live child value and a default field, and init rebuilds the children's bounds and
 * values from those defaults, so init acts as a reset to the last size set. showULine and
 * showVLine switch one direction to a single-strip mode: they save the full range and line count
 * in saved fields and write them back when the mode is switched off. Child changes come back
 * through update, which keeps a strip's width fixed while its minimum is edited.
 */
package jvx.surface;

import java.awt.Color;

import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
* Description of a parameter domain given by u and v bounds and line discretization.
*/

public class 	PgDomainDescr extends PsObject 
{ 
/**
 * The four range children; their names are built from m_nameLine, so renaming through
 * setNameOfLines also renames them.
 */
protected 		PuDouble 				  	m_uMin;
protected 		PuDouble 				  	m_vMin;
protected 		PuDouble				  	m_uMax;
protected 		PuDouble 				  	m_vMax;
/**
 * Default range that init uses for the children's values and bounds; setSize and the single-value
 * setters overwrite it, and setMaxSize clamps it into the maximum range.
 */
private   		double					  	m_defUMin = -20.;	
private   		double					  	m_defVMin = -20.;	
private   		double					  	m_defUMax = 20.;	
private   		double					  	m_defVMax = 20.;
/**
 * Values saved by showULine/showVLine for restoring, indexed 0 uMin, 1 vMin, 2 uMax, 3 vMax, the
 * same layout m_maxSize uses.
 */
private			double[] 				  	m_savedSize = null;
/**
 * Optional hard range in the same layout; while it is null, bounds are derived from the current
 * size instead.
 */
private			double[] 				  	m_maxSize = null;
private			Color						m_savedColor = null;
protected 		PuInteger				  	m_numULines;
protected 		PuInteger 				  	m_numVLines;
private			int						  	m_defNumULines = 9;
private			int						  	m_defNumVLines = 9;
/**
 * Line counts saved on entering strip mode and written back on leaving it.
 */
private			int						  	m_savedNumULines = m_defNumULines;
private			int						  	m_savedNumVLines = m_defNumVLines;
protected 		boolean 				  	m_bShowULine = false;	
protected 		boolean				  		m_bShowVLine = false;	
/**
 * Width of the strip in line mode; both directions share this one field, so the direction switched
 * on last sets it.
 */
protected		double					  	m_stripSize = .1;
protected 		int						  	m_dimOfVertices;
protected 		String[] 					m_nameLine = {"u","v"};

public 
PgDomainDescr(int aVertexDim) 
{	
	m_dimOfVertices = aVertexDim;
	// Each name joins the direction name, a dash and a configured message text, so the labels
	// follow m_nameLine.
	m_uMin		= new PuDouble(m_nameLine[0]+"-"+PsConfig.getMessage(54000),this);
	m_vMin		= new PuDouble(m_nameLine[1]+"-"+PsConfig.getMessage(54000),this);
	m_uMax		= new PuDouble(m_nameLine[0]+"-"+PsConfig.getMessage(54001),this);
	m_vMax 		= new PuDouble(m_nameLine[1]+"-"+PsConfig.getMessage(54001),this);
	m_numULines = new PuInteger(m_nameLine[0]+"-"+PsConfig.getMessage(54289),this);
	m_numVLines = new PuInteger(m_nameLine[1]+"-"+PsConfig.getMessage(54290),this);
	m_savedSize = new double[4];
	m_maxSize = null;
	if (getClass() == PgDomainDescr.class) init(); // safeguard against late init in sub constructors
}

public void
init()
{
	super.init();
	// With a maximum size, each range child gets that hard range as its default bounds; otherwise
	// the bounds reach two domain widths beyond each default value, e.g. defaults -20..20 give
	// uMin bounds -100..60 and uMax bounds -60..100.
	if(m_maxSize != null) {
		m_uMin.setDefBounds(m_maxSize[0],m_maxSize[2],.1,1);
		m_vMin.setDefBounds(m_maxSize[1],m_maxSize[3],.1,1);
		m_uMax.setDefBounds(m_maxSize[0],m_maxSize[2],.1,1);
		m_vMax.setDefBounds(m_maxSize[1],m_maxSize[3],.1,1);
	} else {
		m_uMin.setDefBounds(m_defUMin-2*(m_defUMax-m_defUMin),m_defUMin+2*(m_defUMax-m_defUMin),.1,1);
		m_vMin.setDefBounds(m_defVMin-2*(m_defVMax-m_defVMin),m_defVMin+2*(m_defVMax-m_defVMin),.1,1);
		m_uMax.setDefBounds(m_defUMax-2*(m_defUMax-m_defUMin),m_defUMax+2*(m_defUMax-m_defUMin),.1,1);
		m_vMax.setDefBounds(m_defVMax-2*(m_defVMax-m_defVMin),m_defVMax+2*(m_defVMax-m_defVMin),.1,1);		
	}	
	m_uMin.setDefValue(m_defUMin);
	m_vMin.setDefValue(m_defVMin);
	m_uMax.setDefValue(m_defUMax);
	m_vMax.setDefValue(m_defVMax);
	m_uMin.init();
	m_uMin.init();
	m_uMax.init();
	m_vMax.init();
	// setSize writes the current values and, when no maximum size is set, the live bounds from the
	// defaults, then stores the same defaults back.
	setSize(m_defUMin, m_defVMin, m_defUMax, m_defVMax);
	// Line counts may range from 2 to five times the default, e.g. 2..45 for the default 9; the
	// lower bound of 2 keeps the strip-size divisor in showULine/showVLine at least 1.
	m_numULines.setDefBounds(2,5*m_defNumULines,1,5);
	m_numULines.setDefValue(m_defNumULines);
	m_numULines.init();
	m_numVLines.setDefBounds(2,5*m_defNumVLines,1,5);
	m_numVLines.setDefValue(m_defNumVLines);
	m_numVLines.init();
	// Both strip modes are switched off; if one was on, its saved range and line count are written
	// back, and this happens after the defaults above were applied.
	showULine(false);
	showVLine(false);
}

public Object clone() 
{ 	PgDomainDescr	clone=(PgDomainDescr) super.clone(); 
	if (clone == null) return null;
	clone.m_uMin		= (PuDouble) m_uMin.clone();
	// Each cloned child is re-parented so its change events reach the clone rather than this
	// descriptor.
	clone.m_uMin.setParent(clone);
	clone.m_vMin		= (PuDouble) m_vMin.clone();
	clone.m_vMin.setParent(clone);
	clone.m_uMax		= (PuDouble) m_uMax.clone();
	clone.m_uMax.setParent(clone);
	clone.m_vMax 		= (PuDouble) m_vMax.clone();
	clone.m_vMax.setParent(clone);
	clone.m_numULines 	= (PuInteger) m_numULines.clone();
	clone.m_numULines.setParent(clone);
	clone.m_numVLines 	= (PuInteger) m_numVLines.clone();
	clone.m_numVLines.setParent(clone);
	m_savedSize			= (double[]) m_savedSize.clone();
	if(m_maxSize != null) 	clone.m_maxSize    = (double[]) m_maxSize.clone(); 
	return clone; 
}

public void
copy(PsObject object)
{
	super.copy(object);
	// Objects of other types get only the base copy.
	if((object instanceof PgDomainDescr) == false) return;
	PgDomainDescr descr = (PgDomainDescr)object; 
	// The flags go through showULine/showVLine before the values are copied, so the copied values
	// and saved sizes are not overwritten when the flag changes.
	showULine(descr.isShowingULine());
	showVLine(descr.isShowingVLine());
	m_uMin.copy(descr.m_uMin);
	m_vMin.copy(descr.m_vMin);
	m_uMax.copy(descr.m_uMax);
	m_vMax.copy(descr.m_vMax);
	m_numULines.copy(descr.m_numULines);
	m_numVLines.copy(descr.m_numVLines);
	// The saved array is cloned so this descriptor does not share descr's array, which
	// showULine/showVLine write into.
	m_savedSize			= (double[]) descr.m_savedSize.clone();
	m_savedNumULines	= descr.m_savedNumULines;
	m_savedNumVLines	= descr.m_savedNumVLines;
	m_stripSize			= descr.m_stripSize;
	if(descr.m_maxSize != null) {
		m_maxSize   = (double[]) descr.m_maxSize.clone(); 
	} else m_maxSize = null;
}

public String        			    	/* overridden */
toString()
{	StringBuffer			strBuf = new StringBuffer("");
	strBuf.append(super.toString());
	strBuf.append("\t ******* PgDomainDescr ***********\n");
	return strBuf.toString();
}

public boolean 
update(Object event)
{	PsDebug.notify("called");
	// Events are matched by identity against the child objects. In u-line mode, editing uMin drags
	// uMax to uMin plus the strip width, so the strip moves without changing size. Child events go
	// on to the base update as null; any other event goes on unchanged.
	if (event == m_uMin) {
		if(m_bShowULine) m_uMax.setValue(m_uMin.getValue()+m_stripSize);
		return super.update(null);
	} else 
	if (event == m_vMin) {
		if(m_bShowVLine) m_vMax.setValue(m_vMin.getValue()+m_stripSize);
		return super.update(null);
	} else 
	if (event == m_uMax) {
		return super.update(null);
	} else 
	if (event == m_vMax) {
		return super.update(null);
	} else
	if (event == m_numULines) {
		return super.update(null);
	} else
	if (event == m_numVLines) {
		return super.update(null);
	}	
	return super.update(event);
}

public String[]				 			/* Get name */ 
getNameOfLines()
{	return m_nameLine;
}

/**
 * Writes into the m_nameLine array in place, so an array earlier returned by getNameOfLines shows
 * the new names; each child is renamed and its panels refreshed.
 */
public void				 			/* set names of u and v lines */ 
setNameOfLines(String uName, String vName)
{	m_nameLine[0] = uName;
	m_nameLine[1] = vName;
	m_uMin.setName(m_nameLine[0]+"-"+PsConfig.getMessage(54000));
	m_uMin.updatePanels(m_uMin);
	m_vMin.setName(m_nameLine[1]+"-"+PsConfig.getMessage(54000));
	m_vMin.updatePanels(m_vMin);
	m_uMax.setName(m_nameLine[0]+"-"+PsConfig.getMessage(54001));
	m_uMax.updatePanels(m_uMax);
	m_vMax.setName(m_nameLine[1]+"-"+PsConfig.getMessage(54001));
	m_vMax.updatePanels(m_vMax);
	m_numULines.setName(m_nameLine[0]+"-"+PsConfig.getMessage(54289));
	m_numULines.updatePanels(m_numULines);
	m_numVLines.setName(m_nameLine[1]+"-"+PsConfig.getMessage(54290));
	m_numVLines.updatePanels(m_numVLines);
}

public boolean			 			/* Are only contour lines on surface shown? */ 
isShowingULine()
{	return m_bShowULine;
}

public boolean			 			/* Are only contour lines on surface shown? */ 
isShowingVLine()
{	return m_bShowVLine;
}

public void						/* Set flag if to show only contour lines. */
showULine(boolean flag)
{	if(m_bShowULine == flag) 	return;
	m_bShowULine = flag;
	if(m_bShowULine == true) {	// need to switch to line type
		m_savedColor = m_uMin.getBackground();
		m_uMin.setBackground(Color.red.darker());
		m_savedSize[0] = m_uMin.getValue();
		m_savedSize[2] = m_uMax.getValue();
		// The strip is one grid cell wide and starts at the middle of the range: u from -20 to 20
		// with 9 lines gives a strip of 40/8 = 5, so uMin becomes 0, uMax 5 and the line count 2.
		m_stripSize = (m_uMax.getValue()-m_uMin.getValue())/(m_numULines.getValue()-1);
		double mean = (m_uMin.getValue() + m_uMax.getValue())/2.0;
		m_uMin.setValue(mean);
		m_uMax.setValue(mean+m_stripSize);
		m_savedNumULines = m_numULines.getValue();
		m_numULines.setValue(2);
	} else {                                /* Switch back.   */
		// Restores the color and the range and count saved when the mode was switched on.
		m_uMin.setBackground(m_savedColor);
		m_uMin.setValue(m_savedSize[0]);
		m_uMax.setValue(m_savedSize[2]);
		m_numULines.setValue(m_savedNumULines);
	}           
}

public void						/* Set flag if to show only contour lines. */
showVLine(boolean flag)
{	if(m_bShowVLine == flag) 	return;
	m_bShowVLine = flag;
	if(m_bShowVLine == true) {	// need to switch to line type
		m_savedColor = m_vMin.getBackground();
		m_vMin.setBackground(Color.red.darker());
		m_savedSize[1] = m_vMin.getValue();
		m_savedSize[3] = m_vMax.getValue();
		m_stripSize = (m_vMax.getValue()-m_vMin.getValue())/(m_numVLines.getValue()-1);
		double mean = (m_vMin.getValue() + m_vMax.getValue())/2.0;
		m_vMin.setValue(mean);
		m_vMax.setValue(mean+m_stripSize);
		m_savedNumVLines = m_numVLines.getValue();
		m_numVLines.setValue(2);
	} else {                                /* Switch back.   */
		m_vMin.setBackground(m_savedColor);
		m_vMin.setValue(m_savedSize[1]);
		m_vMax.setValue(m_savedSize[3]);
		m_numVLines.setValue(m_savedNumVLines);
	}           
}

private void
setDefDiscr(	int 			aDefUDiscr,
			int 			aDefVDiscr)
{
	m_defNumULines = aDefUDiscr;
	m_defNumVLines = aDefVDiscr;
}

private void
setDefSize(double aUMin, double aVMin, double aUMax, double aVMax)
{	
	m_defUMin  = aUMin;
	m_defVMin  = aVMin;
	m_defUMax  = aUMax;
	m_defVMax  = aVMax;
}

/**
 * Narrows the live bounds of the range children and also the default range, so the next init stays
 * inside the maximum, e.g. a default uMin of -20 with minx -5 becomes -5.
 */
public void			/* set maximum possible size of domain.  */
setMaxSize(	double minx, double miny, double maxx, double maxy)
{	m_maxSize = new double[4];
	m_maxSize[0] = minx;
	m_maxSize[1] = miny;
	m_maxSize[2] = maxx;
	m_maxSize[3] = maxy;
	m_uMin.setBounds(minx,maxx);
	m_uMax.setBounds(minx,maxx);
	m_vMin.setBounds(miny,maxy);
	m_vMax.setBounds(miny,maxy);
	if( m_defUMin < minx ) m_defUMin = minx; 
	if( m_defVMin < miny ) m_defVMin = miny; 
	if( m_defUMax > maxx ) m_defUMax = maxx; 
	if( m_defVMax > maxy ) m_defVMax = maxy; 
}

public void			/* set current size of domain. */
setSize(	double aUMin, double aVMin, double aUMax, double aVMax) 
{	if(m_maxSize == null) {	/* Maximum size no given. */ 
		m_uMin.setBounds(aUMin-2*(aUMax-aUMin),aUMin+2*(aUMax-aUMin),.1,1);
		m_vMin.setBounds(aVMin-2*(aVMax-aVMin),aVMin+2*(aVMax-aVMin),.1,1);
		m_uMax.setBounds(aUMax-2*(aUMax-aUMin),aUMax+2*(aUMax-aUMin),.1,1);
		m_vMax.setBounds(aVMax-2*(aVMax-aVMin),aVMax+2*(aVMax-aVMin),.1,1);
	}
	m_uMin.setValue(aUMin);
	m_vMin.setValue(aVMin);
	m_uMax.setValue(aUMax);
	m_vMax.setValue(aVMax);
	// Recording the size as defaults makes a later init reset to it.
	setDefSize(aUMin,aVMin,aUMax,aVMax);
}

public double 	 				/* get size of domain */ 
getUMin() 
{	return m_uMin.getValue();
}

public double 	 				/* get size of domain */ 
getUMax() 
{	return m_uMax.getValue();
}

public double 	 				/* get size of domain */ 
getVMin() 
{	return m_vMin.getValue();
}

public double 	 				/* get size of domain */ 
getVMax() 
{	return m_vMax.getValue();
}

/**
 * Like setSize, each single setter also updates the matching default so that init keeps the value.
 */
public void 	 				/* set size of domain */ 
setUMin(double umin) 
{	m_uMin.setValue(umin);
	m_defUMin = umin;
}

public void 	 				/* set size of domain */ 
setUMax(double umax) 
{	m_uMax.setValue(umax);
	m_defUMax = umax;
}

public void 	 				/* set size of domain */ 
setVMin(double vmin) 
{	m_vMin.setValue(vmin);
	m_defVMin = vmin;
}

public void 	 				/* set size of domain */ 
setVMax(double vmax) 
{	m_vMax.setValue(vmax);
	m_defVMax = vmax;
}

public int	 			/* get number of u lines */ 
getNumULines() 
{	return m_numULines.getValue();
}

public int	 			/* get number of v lines */ 
getNumVLines() 
{	return m_numVLines.getValue();
}

public void 	 				/* set number of u lines */ 
setNumULines(int aNum) 
{	m_numULines.setValue(aNum);
	m_defNumULines = aNum;
}

public void 	 				/* set number of v lines */ 
setNumVLines(int aNum) 
{	m_numVLines.setValue(aNum);
	m_defNumVLines = aNum;
}

public void
setDiscr(int aNumU, int aNumV)
{	
	// setNumULines and setNumVLines already record the counts as defaults.
	setNumULines(aNumU);
	setNumVLines(aNumV);
	setDefDiscr(aNumU,aNumV);
}

public void
setDiscrBounds(int minu, int minv, int maxu, int maxv)
{
	// Arguments come as both minima, then both maxima; each count gets them as both its default
	// and its live bounds.
	m_numULines.setDefBounds(minu,maxu,1,5);
	m_numULines.setBounds( minu,maxu,1,5);
	m_numVLines.setDefBounds(minv,maxv,1,5);
	m_numVLines.setBounds(   minv,maxv,1,5);
}

public boolean			
eval( 	double[]	z,
		int			ix,
		int			iy)
{
	// Reports an error and returns false when z cannot hold two coordinates; only z[0] and z[1]
	// are written, and any further entries are left as they were.
	if(z == null) {
		PsDebug.error("missing return arg",this);
		return false;
	}
	if(z.length < 2) {
		PsDebug.error("dimension of return arg too small",this);
		return false;
	}
	int uNum = m_numULines.getValue();
	int vNum = 	m_numVLines.getValue();
	// Index ix maps linearly across the u range, e.g. uMin -20, uMax 20, 9 lines and ix 2 give -20
	// + 40*2/8 = -10; the product is a double, so the division is not integer division, and ix is
	// not range checked. With one line or fewer the minimum is used.
	if(uNum > 1) z[0] = m_uMin.getValue() + (m_uMax.getValue() - m_uMin.getValue())*ix/(uNum-1);
	else		 z[0] = m_uMin.getValue();
	if(vNum > 1) z[1] = m_vMin.getValue() + (m_vMax.getValue() - m_vMin.getValue())*iy/(vNum-1);
	else		 z[1] = m_vMin.getValue();
	return true;
}

}
