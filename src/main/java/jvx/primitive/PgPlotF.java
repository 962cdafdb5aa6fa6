package jvx.primitive;

import jv.function.PuFunction;
import jv.geom.PgPolygon;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;

/**
 * A 2D polygon that plots y = f(x) at evenly discretized points of an interval.
 */
public class PgPlotF extends PgPolygon {
	
	protected PuIntervalDescr	m_intervalDescr;
	protected PuFunction	m_function;

	public PgPlotF()	{
		super(2);	// Dimension is 2.
		setName(PsConfig.getMessage(true,45000, "Function"));
		setTag(10);
		this.m_intervalDescr = new PuIntervalDescr();
		this.m_intervalDescr.setParent(this);
		this.m_intervalDescr.setName(PsConfig.getMessage(true,45000, "Interval"));
		this.m_function = new PuFunction(1,1);
		this.m_function.setParent(this);
		this.m_function.setName(PsConfig.getMessage(true,45000, "Expression"));
		// Only the exact class runs init here, so subclass constructors finish first.
		if(getClass() == PgPlotF.class)
			init();
	}

	/**
	 * Initialize instance of class.
	 */
	public void init() {
		super.init();
		// Sample points are hidden so only the polyline is drawn.
		showVertices(false);
		m_intervalDescr.init();
		m_function.init();
	}

	public void computeSample() {
		// Sample is cos(u)+exp(-u*u) on [-PI,PI] with 30 samples, inside a max range of [-10,10].
		m_intervalDescr.setMaxSize(-10., 10.);
		m_intervalDescr.setSize(-Math.PI, Math.PI);
		m_intervalDescr.setDiscr(30);
		m_function.setVariables(new String[]{"u"});
		m_function.setExpression("cos(u)+exp(-u*u)");
		
		this.compute();
	}
	
	public Object clone()	{
		PgPlotF clone = (PgPlotF) super.clone();
		clone.m_intervalDescr = (PuIntervalDescr) m_intervalDescr.clone();
		clone.m_intervalDescr.setParent(clone);
		clone.m_function	= (PuFunction) m_function.clone();
		clone.m_function.setParent(clone);
		return clone;
	}
	
	public void copy(PsObject object)	{
		super.copy(object);
		if((object instanceof PgPlotF)==false) return;
		PgPlotF geom = (PgPlotF)object;
		m_intervalDescr.copy(geom.m_intervalDescr);
		m_function.copy(geom.m_function);
	}

	/**
	 * Append own information to string.
	 */
	public String toString()	{
		StringBuffer strBuf = new StringBuffer("");
		strBuf.append(super.toString());
		strBuf.append("\t ******* PgPlotF *********\n");  
		strBuf.append(m_intervalDescr.toString());
		strBuf.append(m_function.toString());
		return strBuf.toString();
	}

	
	/**
	 * Receive update events from subcomponents.
	 * By default a notify() call is going through the call tree but
	 * sometimes components want to notify their parent directly because
	 * they well know that their parents want to know about the change and
	 * the changed component has a direct pointer to its parents.
	 */
	public boolean update(Object event)	{
		PsDebug.notify("called");
		if(event == null)	{
			return super.update(null);
		}
		// An event from the "Info" inspector recomputes the plot too, like an event from the plot
		// itself.
		if((event == this) || (event == this.getInspector("Info"))) {
			compute();
			return super.update(event);
			
		} else if(event == m_intervalDescr)	{
			// Changes in the interval or function re-enter as update(this) so the plot is
			// recomputed.
			return update(this);
		} else if(event == m_function)	{
			return update(this);
		}
		return super.update(event);
	}
	
	/** 
	 * Get domain interval of function.
	 */
	public PuIntervalDescr getInterval() {
		return m_intervalDescr;
	}

	/** 
	 * Set domain interval of function.
	 */
	public boolean setInterval(PuIntervalDescr aIntervalDescr) {
		if(aIntervalDescr == null)	{
			PsDebug.warning("missing interval descr.");
			return false;
		}
		m_intervalDescr.copy(aIntervalDescr);
		return true;
	}

	/**
	 * Get function expression.
	 */
	public PuFunction getFunction() {
		return m_function;
	}

	/**
	 * Set function expression.
	 */
	public boolean setFunction(PuFunction aFunction) {
		if(aFunction == null)	{
			PsDebug.warning("missing argument function.");
			return false; 
		}
		// Exactly one expression is accepted, because each x gives one y.
		if(aFunction.getNumFunctions() != 1) {
			PsDebug.warning("number of expressions != 1, num = "+aFunction.getNumFunctions());
			return false; 
		}
		m_function.copy(aFunction);
		return true;
	}

	/**
	 * Compute plot and store it in vertex array.
	 */
	public void compute() {

		// Init variable.
		int discr = m_intervalDescr.getDiscr();
		// The vertex count equals the discretization. For example, discr 30 gives 30 vertices,
		// each at (x, f(x)).
		setNumVertices(discr);

		// Generate polyline.
		for (int i=0; i<discr; i++) {
			// The argument of sample i comes from the interval descriptor.
			double arg  	= m_intervalDescr.eval(i);
			double val  	= m_function.eval(arg);
			getVertex(i).set(arg,val);
		}
	}
}
