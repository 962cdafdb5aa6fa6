package vgp.surface.common;

import jv.function.PuFunction;
import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
* Surface description of a Klein Bottle.
*/

public class  PgSurface_KleinBottleUgly extends PgSurfaceDescr {

	public PgSurface_KleinBottleUgly(){
			this.setName("KleinBottleUgly");
	
			handle				= new PuDouble("Handle", this);
			radius				= new PuDouble("Radius", this);
			opulence			= new PuDouble("Opulence", this);
			breadth				= new PuDouble("Breadth", this);
			length				= new PuDouble("Length",this);
	
			m_function			= new PuFunction( 2, 3 );
			m_function.setName("Coordinate Functions");
	
				/* if this is really this class, then init() */
			Class thisClass = this.getClass();
			Class cachedClass = PgSurface_KleinBottleUgly.cachedClass;
	
			if (cachedClass == null) {
				try {cachedClass =
				Class.forName("vgp.surface.common.PgSurface_KleinBottleUgly"); 
				}catch(ClassNotFoundException e) {throw new NoClassDefFoundError(e.getMessage());}
				PgSurface_KleinBottleUgly.cachedClass = cachedClass;
			}
			if (thisClass == cachedClass) {
				init();
			}
	}
	
	/** Initialize the Klein Bottle Ugly.*/
	public void init() {
		super.init();
	
		setSize(0., 0., 1., 2.*Math.PI);
		setDiscr(65, 33);
	// h : Relative handle width
		handle.setDefBounds(0.0,0.5,0.02,0.1);			
		// Defaults are applied only after the bounds are set.
		handle.setDefValue(m_defHandle);
		handle.init();
		addParameter(handle);					
	
	// r : Tube Radius 
		radius.setDefBounds(0.0,2.0,0.01,0.05);	
		radius.setDefValue(m_defRadius);
		radius.init();
		addParameter(radius);
	
	// o : Opulence of the handle 
		opulence.setDefBounds(0.0,0.2,0.01,0.05);	
		opulence.setDefValue(m_defOpulence);
		opulence.init();
		addParameter(opulence);
	
	// b :The relative breadth of the handle 
		breadth.setDefBounds(0.0,10,0.1,0.5);	
		breadth.setDefValue(m_defBreadth);
		breadth.init();
		addParameter(breadth);
	
	// l : Body Length 
		length.setDefBounds(5,20,0.2,1);	
		length.setDefValue(m_defLength);
		length.init();
		addParameter(length);		
	
		// Parameter names h, r, o, b, l must match the addParameter/setParameter names. These
		// expressions repeat calc_f without its clamps.
		m_function.setExpression(0, "r*(1-(2*(u+h*(sin(pi*u))^2)-1)*((u+h*(sin(pi*u))^2)-(u+h*(sin(pi*u))^2)^2)^0.25)*cos(v)*cos(pi*(u-o*sin(2*pi*u)^3))+b*(-2*u^3+3*u^2)*sin(2*pi*(-2*u^3+3*u^2))");
		m_function.setExpression(1, "r*(1-(2*(u+h*(sin(pi*u))^2)-1)*((u+h*(sin(pi*u))^2)-(u+h*(sin(pi*u))^2)^2)^0.25)*sin(v)");
		m_function.setExpression(2, "r*(1-(2*(u+h*(sin(pi*u))^2)-1)*((u+h*(sin(pi*u))^2)-(u+h*(sin(pi*u))^2)^2)^0.25)*cos(v)*sin(pi*(u-o*sin(2*pi*u)^3))+l*(1-(2*(-2*u^3+3*u^2)-1)^2)^0.5");
	
		m_function.addParameter("h", handle.getValue());
		m_function.addParameter("r", radius.getValue());
		m_function.addParameter("o", opulence.getValue());
		m_function.addParameter("b", breadth.getValue());
		m_function.addParameter("l", length.getValue());
		setFunction(m_function);
	
	// USE Parameter mode 
		useFunctionExpression(false);
	}
	
	public boolean update(Object event) {
		if( event == handle ) {
			m_function.setParameter("h", handle.getValue());			
			return super.update(null);
		}
		else if( event == radius ) {
			m_function.setParameter("r", radius.getValue());				
			return super.update(null);
		}
		else if( event == opulence ) {
			m_function.setParameter("o", opulence.getValue());		
			return super.update(null);
		}
		else if( event == breadth ) {
			m_function.setParameter("b", breadth.getValue());				
			return super.update(null);
		}
		else if ( event == length ){
			m_function.setParameter("l", length.getValue());
			return super.update(null);
		} else if ( event == m_numULines && getNumULines() < 10 ){
			m_numULines.setValue(10);
		} else if ( event == m_numVLines && getNumVLines() < 5 ){
			m_numVLines.setValue(5);
		} else if ( event == m_numVLines && getNumVLines() - 2*(int)(getNumVLines()/2.f) == 0 ){
			// keep the number of v lines odd
			m_numVLines.setValue(m_numVLines.getValue()+1);
		}
	
		return super.update(event);
	}
	
	/**
	* Evaluate function at given parameter value.
	*
	* @param fun		parameter vector to store result
	* @param u		first parameter
	* @param v		second parameter
	* @return true, if evaluation possible
	*/
	public boolean calc_f (PdVector fun, double u, double v) {
		double h = handle.getValue();
		double r = radius.getValue();
		double o = opulence.getValue();
		double b = breadth.getValue();
		double l = length.getValue();
		
		// Tube coords 
		
		double tu = u + h * Math.pow(Math.sin(Math.PI*u),2);
		
		// Above 1, tu·(1-tu) turns negative and the 0.25 power would give NaN.
		if (tu > 1) tu = 1.0; 
		
		// At tu 0, 0.5 and 1 the correction term is 0, so the tube radius equals r there.
		double tr = r* (1 - ( 2*tu - 1)*Math.pow(tu*(1-tu),0.25)); 
		double phi = Math.PI*(u - o* Math.pow(Math.sin(2*u*Math.PI),3));
		
		// Body Coords 
		double bu = u*(3*u-2*u*u);   
		
		// Keeps 1 - (2bu-1)² nonnegative for the square root. The body height is l at bu = 0.5 and
		// 0 at both ends.
		if (bu >1) bu = 1.0; 
	
		fun.set( tr * Math.cos(v) *Math.cos(phi)+b*bu*Math.sin(2*Math.PI*bu), tr*Math.sin(v), tr*Math.cos(v)*Math.sin(phi)+ l * Math.sqrt( 1- (2*bu-1)*(2*bu-1)));
	
	return true;	
	}
	
	/** Get modulo periodicity to make geometry closed.
	* @return true, if surface description has no modulo parts,<br>
	* false, if surface has modulo parts. */
	public boolean isUPeriodic() {
		// The default u range [0, 1] is one full period.
		if (getUMax() - getUMin() >= 1)
			return true;
		else
			return false;
	}
	
	/** Get modulo periodicity to make geometry closed.
	* @return true, if surface description has no modulo parts,<br>
	* false, if surface has modulo parts. */
	public boolean isVPeriodic() {
		if (getVMax() - getVMin() >= 2 * Math.PI)
			return true;
		else
			return false;
	}
	
	private double m_defHandle		=	0.4;	// default value for handle parameter 
	private double m_defRadius		=	1;		// default value for radius parameter
	private double m_defOpulence	=	0.1;	// default value for opulence parameter
	private double m_defBreadth		=	2;		// default value for breadth parameter
	private double m_defLength		=	10;		// default value for length parameter
	protected PuDouble	handle;					// Handle parameter
	protected PuDouble	radius;					// Radius parameter
	protected PuDouble	opulence;				// Opulence parameter
	protected PuDouble	breadth;				// Breadth parameter
	protected PuDouble	length;					// Length parameter
	static				Class cachedClass;		// Cached class
	
	}
