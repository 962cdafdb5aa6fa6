package vgp.surface.common;

import jv.number.PuDouble;
import jv.vecmath.PdVector;

/**
* Surface description of a Klein Bottle.
* This parametrization creates nice UV-Lines.
*/
public class  PgSurface_KleinBottle extends PgSurfaceDescr {
	/**
	 * The shape is built from four pieces (han, top, bod, bot), each spanning π in v. The full v
	 * cycle is 8π: the second 4π repeat the first with u mirrored.
	 */
	public PgSurface_KleinBottle() {
		this.setName("KleinBottle");

		m_handleWidth	= new PuDouble("Handle Width", this);
		m_handleRadius	= new PuDouble("Handle Radius", this);
		m_bodyWidth		= new PuDouble("Body Width", this);
		m_shift 		= new PuDouble("Shift", this);
		m_moebius		= new PuDouble("Moebius Strip", this);
		m_howToBuild	= new PuDouble("How to build", this);

		/* if this is really this class, then init() */
		Class thisClass = this.getClass();
		Class cachedClass = PgSurface_KleinBottle.cachedClass;

		if (cachedClass == null) {
			try {
				cachedClass =
				Class.forName("vgp.surface.common.PgSurface_KleinBottle");
			} catch (ClassNotFoundException e) { 
				throw new NoClassDefFoundError(e.getMessage());
			}
			PgSurface_KleinBottle.cachedClass = cachedClass;
		}
		// init() runs only for this exact class, so a subclass must call init() from its own
		// constructor once its fields exist.
		if (thisClass == cachedClass) {
			init();
		}
	}

/** Initialize the Klein Bottle.*/
	public void init() {
		super.init();

		// u spans 2π and v spans 4π here, so both isUPeriodic and isVPeriodic start out true.
		setSize(-0.5*Math.PI, 0, 1.5*Math.PI, 8*Math.PI/2.);
		// Upper bounds are five times the defaults: 105 by 225.
		setDiscrBounds(2, 2, 5*m_uDiscr, 5*m_vDiscr);
		setDiscr(m_uDiscr, m_vDiscr);

		// set user values and register
		m_handleWidth.setDefBounds(0, 8, 0.01, 0.1);
		m_handleWidth.setDefValue(2);
		m_handleWidth.init();

		m_bodyWidth.setDefBounds(0, 16, 0.01, 0.1);
		m_bodyWidth.setDefValue(4);
		m_bodyWidth.init();

		m_handleRadius.setDefBounds(0, 4, 0.01, 0.1);
		m_handleRadius.setDefValue(1);
		m_handleRadius.init();

		m_shift.setDefBounds(0,16*Math.PI,0.1,1);
		m_shift.setDefValue(10);
		m_shift.init();

		m_moebius.setDefBounds(-1,1,0.02,0.1);
		m_moebius.setDefValue(0);
		m_moebius.init();

		m_howToBuild.setDefBounds(0,1,0.01,0.05);
		m_howToBuild.setDefValue(1);
		m_howToBuild.init();

		addParameter(m_bodyWidth);
		addParameter(m_handleWidth);
		addParameter(m_handleRadius);
		addParameter(m_shift);
		addParameter(m_moebius);
		addParameter(m_howToBuild);

		// we realize the coordinate functions by parameter method 
		useFunctionExpression(false);
	}

/** Update.*/
	public boolean update(Object event) {
		if( event==m_handleWidth || event == m_bodyWidth || 
			event ==  m_handleRadius || event ==  m_shift ) {
				return super.update(null);
		}
		else if ( event == m_moebius) {
			double val = m_moebius.getValue();
			// For val > 0 the u range shrinks by val·π at each end, e.g. val 0.5 gives [0, π]. For
			// val ≤ 0 it is the default range moved down by π and shrunk by |val|·π per end, so
			// val -1 leaves a zero-width range.
			if (val > 0) {
				setUMin(-0.5 * Math.PI + val * Math.PI);
				setUMax(1.5 * Math.PI - val * Math.PI);
			}
			if (val <= 0) {
				setUMin(-1.5 * Math.PI - val * Math.PI);
				setUMax(0.5 * Math.PI + val * Math.PI);
			}
			return super.update(null);
		}
		else if ( event == m_howToBuild ) {
			double val = m_howToBuild.getValue();

			// Shift runs from 12.5 at val 0.4 to 10 at val 1. vMax = (5·val-1)π runs from π to 4π.
			if ( val > 0.4 ) {
				// pinch the handles
				m_shift.setValue((val - 0.4) / 0.6 * 10 + (1 - val) / 0.6 * 12.5);
				setVMin(0);
				setVMax((5*val - 1) * Math.PI);
				m_handleWidth.setValue(2);
			}
			if (val <= 0.4 && val > 0.2){
				// unfold a tunnel so that the handle dissapears
				m_shift.setValue(12.5);
				setVMin(0.1 - (val-0.2) / 0.2 * 0.1);
				setVMax(Math.PI);
				// Width falls linearly from 2 at val 0.4 to 0 at val 0.2, so han switches to its
				// unfolded branch at 0.2.
				m_handleWidth.setValue(2 * (5*val - 1));
			}
			if (val <= 0.2){
				// unfold the tunnel 
				m_shift.setValue(12.5);
				setVMin(0.1);
				setVMax(Math.PI);
				m_handleWidth.setValue(0);
				// unfold goes from 0 at val 0.2 to 1 at val 0. han reads it only when the handle
				// width is exactly 0.
				unfold = 1 - 5*val; 
			}
			
			return super.update(null);
		}
		else {
			return super.update(event);
		}
	}
	private double unfold=0; 
	protected PuDouble m_moebius;
	protected PuDouble m_shift;
	protected PuDouble m_handleWidth;
	protected PuDouble m_handleRadius;
	protected PuDouble m_bodyWidth;
	protected PuDouble m_howToBuild;
	private int m_uDiscr = 21;		//number of divisions along the bottle
	private int m_vDiscr = 45;		//number of divisions across the bottle
	private final double m_defHandleWidth = 2;
	private final double m_defBodyWidth  = 4;
	private final double m_defHandleRadius = 1;
	private final double m_defShift = 10;
	static Class cachedClass;

	/** Get modulo periodicity to make geometry closed.
	* @return true, if surface description has no modulo parts,<br>
	*	false, if surface has modulo parts. */
	public boolean isUPeriodic() {
		if (getUMax() - getUMin() >= 2 * Math.PI)
			return true;
		else
			return false;
	}

	/** Get modulo periodicity to make geometry closed.
	* @return true, if surface description has no modulo parts,<br>
	*	false, if surface has modulo parts. */
	public boolean isVPeriodic() {
		if (getVMax() - getVMin() >= 4 * Math.PI)
			return true;
		else
			return false;
	}
	

	/** Evaluate the folded top part of the handle. */
	private void top(PdVector m, double u, double v) {
		double r = m_handleRadius.getValue();	//inner radius
		double b = m_handleWidth.getValue();	//width of handle

		// constructs the folded handle
		m.setEntry(0, -r* Math.cos(u) * Math.cos(v) - b*(Math.cos(v)+1));
		m.setEntry(1, r*Math.sin(u));
		m.setEntry(2, -(r* Math.cos(u) + b) * Math.sin(v) - 3 * Math.PI);
	}
	private void han(PdVector m, double u, double v, boolean invert) {
		double r = m_handleRadius.getValue();	//inner radius
		double b = m_handleWidth.getValue();	//width of handle
		
		// constructs the unfolded handle by renormalising v so that it uses the full parameter space of u 
		// also corrects for the height difference using cosine/sine multiplied by a correction factor
		
		double bsinv =  m_handleWidth.getValue() * Math.sin(v);
		// (hanCos, hanSin) tilts the tube circle against the slope of the centre line (b·(cos
		// v-1), -3v). For b 2 and v π/2: hanCos = 3/√13 ≈ 0.83, hanSin ≈ 0.55. The nonnegative
		// root fits sin v ≥ 0 on [0, π].
		double hanCos = 3 / Math.sqrt(bsinv * bsinv + 9);
		double hanSin = Math.sqrt(1 - hanCos*hanCos);
		
		// At local v = π this gives (-r cos u - 2b, r sin u, -3π), the same point as top at local
		// v = 0.
		if (m_handleWidth.getValue() != 0){
			// the standard way when it is not unfolded
			m.setEntry(0, -r* Math.cos(u) * hanCos +b*(Math.cos(v)-1));
			m.setEntry(1, r*Math.sin(u));
			m.setEntry(2, r*  Math.cos(u) * hanSin - 3 * v);
		}
		else{
			// when the handle is unfolded we need a different parametrisation
			
			double f = 1-unfold;
			double uMin = m_uMin.getValue(); 
			double uMax = m_uMax.getValue(); 
			if (invert){
				uMin = Math.PI - m_uMax.getValue(); 
				uMax = Math.PI - m_uMin.getValue(); 
			}
			double uSize = (uMax - uMin); 
			double uMid = (uMax + uMin) / 2;
			
			// the user parameter renormalised to [0,1] 
			double t = (u-uMin)/uSize;
			 
			// f = 1 gives theta = u, the plain tube circle. A smaller f narrows the angle around
			// uMid and enlarges the radius to r/f. The point at uMid stays fixed at (-r cos uMid,
			// r sin uMid) for every f.
			double theta = uMid + (f*(t-0.5))*uSize;  
			
			// the following is a 2d parametrisation of a circle for x/s : first coordinate is parameter of eq cylinder, second is fixed
			if (f != 0){
				m.setEntry(0,r*(-1/f*Math.cos(theta) + (1/f-1)*Math.cos(uMid))); 
				m.setEntry(1,r* (1/f *Math.sin(theta) - ((1/f)-1)*Math.sin(uMid)) ); 
			}
			else{
				m.setEntry(0,r*((u-uMid)*Math.sin(uMid)-Math.cos(uMid))); 
				m.setEntry(1,r*((u-uMid)*Math.cos(uMid)+Math.sin(uMid))); 
			}
			m.setEntry(2, -3 * v);
		}
	}
	private void bod(PdVector m, double u, double v) {
		double r = m_handleRadius.getValue();
		double R = m_bodyWidth.getValue();
		
		// scaled body
		double sb = (R +r-(R - r)*Math.cos(v))/2;
		
		m.setEntry(0, sb * Math.cos(u));
		m.setEntry(1, sb * Math.sin(u));
		m.setEntry(2, -3 * (Math.PI -v));
	}
	private void bot(PdVector m, double u, double v) {
		double R = m_bodyWidth.getValue();
		double r = m_handleRadius.getValue();
		
		double RM = (R+r)/2; 
		
		// scaled body
		double sb = (R+r+(R - r )*Math.cos(v))/2;
			
		m.setEntry(0, sb * Math.cos(u));
		m.setEntry(1, sb * Math.sin(u));
		
		// z is 0 at both ends. At v = π the ring (r cos u, r sin u, 0) equals han at v = 0 with u
		// mirrored, which closes the 4π seam.
		m.setEntry(2, RM * Math.sin(v));
		
	}
	
	public boolean calc_f(PdVector fun, double u, double v){
		// splits the user domain into a handle, top, bottom and round body 
		
		boolean invert = false;

		// Reduce to [0, 8π) before choosing a piece, e.g. 9π becomes π.
		v += m_shift.getValue(); 
		
		if ((v > 8*Math.PI) || (v < (0.0))){
			v -= (8 * Math.PI) * Math.floor(v/(8 * Math.PI));
		}
		
		// The mirrored u = π - u makes the second half meet the first. invert tells han to mirror
		// its u range as well.
		if (v >= 4*Math.PI) {
			invert = true;
			u = Math.PI  - u;
			v -= 4 * Math.PI;
		}
		if (v <= Math.PI) {
			han(fun,u,v,invert);
		} else if (v < 2*Math.PI){
			top(fun,u,v-Math.PI); 
		} else if (v < 3*Math.PI) {
			bod(fun,u,v-2*Math.PI); 
		} else {
			bot(fun,u,v-3*Math.PI); 
		}
				
	return true;	
	}
}
