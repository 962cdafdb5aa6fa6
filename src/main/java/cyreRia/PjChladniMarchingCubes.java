package cyreRia;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Three-dimensional Chladni figures.
 * The Chladni figures are calculated and visualized with use of jvx. 
 *
 */

public class PjChladniMarchingCubes extends PjProject {
	//
	// Data
	//
	protected static final int				DEFAULT_DIMENSION = 32;
	
	/**
	 * This level is passed to the marching cubes run; at 0 the surface lies where the function
	 * vanishes.
	 */
	protected static final double			DEFAULT_THRESHOLD = 0.0;
	protected static final boolean			DEFAULT_WEIGHTING = true;
	
	protected static final boolean			DEFAULT_ORIENTATE = true;
	protected static final boolean			DEFAULT_AUTO_UPDATE = true;

	protected static final int[]			DEFAULT_FROM = {-1, -1, -1};
	protected static final int[]			DEFAULT_TO = {1, 1, 1};
	
	protected static final boolean			DEFAULT_BORDER_TYPE = true;
	
	protected PuDouble						m_threshold;
	protected PgElementSet					m_geom;
	
	protected PgElementSet					m_boundingBox;
	
	protected PuFunction					m_function;
	
	protected PuInteger 					m_dimX;
	protected PuInteger 					m_dimY;
	protected PuInteger 					m_dimZ;
	
	protected PuDouble						m_xFrom;
	protected PuDouble						m_xTo;
	protected PuDouble						m_yFrom;
	protected PuDouble						m_yTo;
	protected PuDouble						m_zFrom;
	protected PuDouble						m_zTo;
	
	protected boolean						m_weighting;
	protected boolean						m_orientate;
	protected boolean						m_autoUpdate;
	
	protected PuDouble						m_chladniParameter_l;
	protected PuDouble						m_chladniParameter_m;
	protected PuDouble						m_chladniParameter_n;
	
	protected PuDouble						m_chladniParameter_a;
	protected PuDouble						m_chladniParameter_b;
	protected PuDouble						m_chladniParameter_c;
	protected PuDouble						m_chladniParameter_d;
	protected PuDouble						m_chladniParameter_e;
	protected PuDouble						m_chladniParameter_f;
	
	protected boolean						m_borderType;
	
	//Help function
	protected boolean					    m_bUseRootFinder = false;
	
	//
	// Methods
	//
	
	/**
	 * Standard constructor giving the Project a name
	 */
	public PjChladniMarchingCubes() {
		super("Marching Cubes");
		m_weighting = PjChladniMarchingCubes.DEFAULT_WEIGHTING;
		m_orientate = PjChladniMarchingCubes.DEFAULT_ORIENTATE;
		m_autoUpdate = PjChladniMarchingCubes.DEFAULT_AUTO_UPDATE;
		//Initially we use the sine function
		m_borderType = true;
		
		//Initialise function
		m_function = new PuFunction(3, 1);
		m_function.setParent(this);
		m_function.setName("Function (u, v, w)");
		// The all-ones expression matches the default value 1 that init gives every Chladni
		// parameter.
		m_function.setExpression(
				threeDimensionalChladniFunction(m_borderType, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0, 1.0));
		
		//Bounding Box
		m_boundingBox = new PgElementSet(3);
		
		//Inspector parameters
		m_threshold = new PuDouble("Threshold", this);
		
		m_dimX = new PuInteger("Sample rate u", this);
		m_dimY = new PuInteger("Sample rate v", this);
		m_dimZ = new PuInteger("Sample rate w", this);
		
		m_xFrom = new PuDouble("u from", this);
		m_xTo = new PuDouble  ("u to", 	 this);
		m_yFrom = new PuDouble("v from", this);
		m_yTo = new PuDouble  ("v to", 	 this);
		m_zFrom = new PuDouble("w from", this);
		m_zTo = new PuDouble  ("w to", 	 this);
		
		//Chladni parameters
		m_chladniParameter_l = new PuDouble("l", this);
		m_chladniParameter_m = new PuDouble("m", this);
		m_chladniParameter_n = new PuDouble("n", this);
		
		m_chladniParameter_a = new PuDouble("a", this);
		m_chladniParameter_b = new PuDouble("b", this);
		m_chladniParameter_c = new PuDouble("c", this);
		m_chladniParameter_d = new PuDouble("d", this);
		m_chladniParameter_e = new PuDouble("e", this);
		m_chladniParameter_f = new PuDouble("f", this);

		
		// Check if this project is the parent or main application.
		// If it is the parent we can initialize it at this point.
		if(getClass() == PjChladniMarchingCubes.class) {
			init();
		}
	}
	
	
	/**
	 * initializes the project (common part for regular and restart constructor).
	 */
	public void init () {
		super.init();
		
		// Setup bounding box.
		m_boundingBox.setName("Bounding box");
		m_boundingBox.showElements(false);
		m_boundingBox.showVertices(false);
		m_boundingBox.showEdges(true);
		// Corner index is i + 2j + 4k, where i, j, k are 0 for the u, v, w "from" values and 1 for
		// the "to" values; vertex 5 = 1 + 4 is (u to, v from, w to). Elements 0 and 1 are the w
		// from and w to faces, 2 and 4 the v faces, 3 and 5 the u faces. Corner positions are set
		// only in computeGeometry.
		m_boundingBox.setNumVertices(8);
		m_boundingBox.setNumElements(6);
		m_boundingBox.setElement(0, new PiVector(0, 1, 3, 2));
		m_boundingBox.setElement(1, new PiVector(4, 5, 7, 6));
		m_boundingBox.setElement(2, new PiVector(0, 4, 5, 1));
		m_boundingBox.setElement(3, new PiVector(1, 5, 7, 3));
		m_boundingBox.setElement(4, new PiVector(7, 3, 2, 6));
		m_boundingBox.setElement(5, new PiVector(2, 6, 4, 0));
		
		addGeometry(m_boundingBox);
		
		// Setup threshold parameter.
		m_threshold.setDefBounds(-5, 5, .01, .1);
		m_threshold.setDefValue(PjChladniMarchingCubes.DEFAULT_THRESHOLD);
		m_threshold.init();
		
		
		// Setup parameters defining sampling rate.
		m_dimX.setDefBounds(3, 256, 1, 5);
		m_dimX.setDefValue(PjChladniMarchingCubes.DEFAULT_DIMENSION);
		m_dimX.init();
		
		m_dimY.setDefBounds(3, 256, 1, 5);
		m_dimY.setDefValue(PjChladniMarchingCubes.DEFAULT_DIMENSION);
		m_dimY.init();
		
		m_dimZ.setDefBounds(3, 256, 1, 5);
		m_dimZ.setDefValue(PjChladniMarchingCubes.DEFAULT_DIMENSION);
		m_dimZ.init();
		
		//Setup parameters defining Bounding Box
		m_xFrom.setDefBounds(-10, 0, 1, 5);
		m_xFrom.setDefValue(PjChladniMarchingCubes.DEFAULT_FROM[0]);
		m_xFrom.init();
		
		m_xTo.setDefBounds(0, 10, 1, 5);
		m_xTo.setDefValue(PjChladniMarchingCubes.DEFAULT_TO[0]);
		m_xTo.init();
		
		m_yFrom.setDefBounds(-10, 0, 1, 5);
		m_yFrom.setDefValue(PjChladniMarchingCubes.DEFAULT_FROM[1]);
		m_yFrom.init();
		
		m_yTo.setDefBounds(0, 10, 1, 5);
		m_yTo.setDefValue(PjChladniMarchingCubes.DEFAULT_TO[1]);
		m_yTo.init();
		
		m_zFrom.setDefBounds(-10, 0, 1, 5);
		m_zFrom.setDefValue(PjChladniMarchingCubes.DEFAULT_FROM[2]);
		m_zFrom.init();
		
		m_zTo.setDefBounds(0, 10, 1, 5);
		m_zTo.setDefValue(PjChladniMarchingCubes.DEFAULT_TO[2]);
		m_zTo.init();
		
		//Setup parameters for the Chladni function
		m_chladniParameter_l.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_l.setDefValue(1);
		m_chladniParameter_l.init();
		
		m_chladniParameter_m.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_m.setDefValue(1);
		m_chladniParameter_m.init();
		
		m_chladniParameter_n.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_n.setDefValue(1);
		m_chladniParameter_n.init();
		
		m_chladniParameter_a.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_a.setDefValue(1);
		m_chladniParameter_a.init();
		
		m_chladniParameter_b.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_b.setDefValue(1);
		m_chladniParameter_b.init();
		
		m_chladniParameter_c.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_c.setDefValue(1);
		m_chladniParameter_c.init();
		
		m_chladniParameter_d.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_d.setDefValue(1);
		m_chladniParameter_d.init();
		
		m_chladniParameter_e.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_e.setDefValue(1);
		m_chladniParameter_e.init();
		
		m_chladniParameter_f.setDefBounds(-10, 10, .1, 1);
		m_chladniParameter_f.setDefValue(1);
		m_chladniParameter_f.init();
		
		// Cleared so computeGeometry creates, names and registers a new isosurface. Later calls
		// copy into this same object, so the registered geometry stays the one shown.
		m_geom = null;
		computeGeometry();
	}
	
	/**
	 * Compute the 3D Chladni figures out of the values provided by the user.
	 */
	public void computeGeometry() {
		// Corners follow the index rule from init and are reset on every call, so the box tracks
		// the current ranges.
		m_boundingBox.setVertex(0, m_xFrom.getValue(), m_yFrom.getValue(), m_zFrom.getValue());
		m_boundingBox.setVertex(1, m_xTo.getValue(), m_yFrom.getValue(), m_zFrom.getValue());
		m_boundingBox.setVertex(2, m_xFrom.getValue(), m_yTo.getValue(), m_zFrom.getValue());
		m_boundingBox.setVertex(3, m_xTo.getValue(), m_yTo.getValue(), m_zFrom.getValue());
		m_boundingBox.setVertex(4, m_xFrom.getValue(), m_yFrom.getValue(), m_zTo.getValue());
		m_boundingBox.setVertex(5, m_xTo.getValue(), m_yFrom.getValue(), m_zTo.getValue());
		m_boundingBox.setVertex(6, m_xFrom.getValue(), m_yTo.getValue(), m_zTo.getValue());
		m_boundingBox.setVertex(7, m_xTo.getValue(), m_yTo.getValue(), m_zTo.getValue());
		
		PnMarchingCubes mc = new PnMarchingCubes();
		
		PdVector leftLower = new PdVector(m_xFrom.getValue(), m_yFrom.getValue(), m_zFrom.getValue());
		PdVector rightUpper = new PdVector(m_xTo.getValue(), m_yTo.getValue(), m_zTo.getValue());
		// Each sample rate lies between 3 and 256. The default 32 gives 32 * 32 * 32 = 32768
		// samples; the maximum gives about 16.7 million.
		mc.setVectorGrid(leftLower, rightUpper, m_dimX.getValue(), m_dimY.getValue(), m_dimZ.getValue());
		
		mc.setFunction(new PnPassedFunction(m_function), true);
		
		// The inspector's Root Finder button sets this flag for a single computation and clears it
		// right after.
		if (m_bUseRootFinder) {
			mc.setPuFunction(m_function);
			mc.m_rootFinder = true;
		}
		
		mc.setWeighted(m_weighting);
		mc.setOrientate(m_orientate);
		//PgElementSet is the geometry where all algorithms are saving into.
		PgElementSet geom = mc.startAlgorithm(m_threshold.getValue());
		// Merges vertices closer than 1E-10, so cells that meet at a point share one vertex index,
		// which makeNeighbour uses to link adjacent elements.
		PuCleanMesh.identifyVertices(geom, 1E-10);
		
		if (m_geom == null) {
			m_geom = geom;
			m_geom.setName("Isosurface");
			m_geom.showVertices(false);
			m_geom.showEdges(false);
			m_geom.showElements(true);
			m_geom.showElementBackColor(true);
			addGeometry(m_geom);
			selectGeometry(m_geom);
		}
		else {
			// The elements index into the new vertex array, so vertices and elements are always
			// replaced together.
			m_geom.setNumVertices(geom.getNumVertices());
			m_geom.setVertices(geom.getVertices());
			m_geom.setNumElements(geom.getNumElements());
			m_geom.setElements(geom.getElements());
		}
		// Neighbours and normals are rebuilt on every call because vertices and elements were just
		// replaced.
		m_geom.makeNeighbour();
		m_geom.makeElementNormals();
	}   // compute Geometry
	

	/**
	 * called at any change of sub components (interface for PsUpdateIf)
	 * @param event may give a hint on the source of the update.
	 * @return true if the event was handled here, otherwise the result of the superclass.
	 */
	public boolean update(Object event) {
		// Ignore internal loop backs of events.
		if(isUpdateSender()) {
			return true;
		}
		
		// Check if geometry shall be updated automatically or only on request.
		if(!m_autoUpdate) {
			// Returns before every branch below, so while auto update is off no event reaches the
			// superclass, recomputes, or rebuilds the function expression.
			return true;
		}
		// Added for restart and general update tries.
		if(event == this) {
			computeGeometry();
			m_boundingBox.update(m_boundingBox);
			// The flag stays set while the isosurface notifies its listeners, so an echo coming
			// back here returns at the isUpdateSender check instead of recomputing again.
			setUpdateSender(true);
			m_geom.update(m_geom);
			setUpdateSender(false);
			return true;
		}
		if(event == m_threshold){
			// Threshold changes recompute through the event == this branch.
			update(this);
		}
		else if(event == m_dimX || event == m_dimY || event == m_dimZ){
			// Sample rate, box and function changes all funnel into the event == this branch.
			return update(this);
		}
		else if(event == m_xFrom || event == m_xTo || event == m_yFrom || event == m_yTo || event == m_zFrom || event == m_zTo){
			return update(this);
		}
		else if(event == m_function){
			return update(this);
		}
		else if(event == m_chladniParameter_a || event == m_chladniParameter_b || event == m_chladniParameter_c 
				|| event == m_chladniParameter_d || event == m_chladniParameter_e || event == m_chladniParameter_f
				|| event == m_chladniParameter_l || event == m_chladniParameter_m|| event == m_chladniParameter_n){
			// A parameter edit rebuilds the expression string. The function is told of the change
			// before the geometry is recomputed from it.
			m_function.setExpression(
					threeDimensionalChladniFunction(m_borderType, 
							m_chladniParameter_l.getValue(), m_chladniParameter_m.getValue(), m_chladniParameter_n.getValue(), 
							m_chladniParameter_a.getValue(), m_chladniParameter_b.getValue(), m_chladniParameter_c.getValue(), 
							m_chladniParameter_d.getValue(), m_chladniParameter_e.getValue(), m_chladniParameter_f.getValue()));
			m_function.update(m_function);
			return update(this);
		}
		else {
			return super.update(event);
		}
	 // Reached only for the threshold event, which is reported as handled.
	 return true;
	}
	
	/**
	 * Build up the function.
	 * @param sin the Border Type, true for sine and false for cosine
	 * @param l frequency parameter l
	 * @param m frequency parameter m
	 * @param n frequency parameter n
	 * @param a coefficient of the first term
	 * @param b coefficient of the second term
	 * @param c coefficient of the third term
	 * @param d coefficient of the fourth term
	 * @param e coefficient of the fifth term
	 * @param f coefficient of the sixth term
	 * @return expression of the Chladni function in u, v and w
	 */
	public String threeDimensionalChladniFunction(boolean sin, double l, double m, double n, double a, 
			double b, double c, double d, double e, double f) {
		String type = "sin";
		if (!sin) {
			type = "cos";
		}
		// Six terms, each with a different ordering of (l, m, n) over (u, v, w): a (l,m,n), b
		// (l,n,m), c (m,l,n), d (m,n,l), e (n,l,m), f (n,m,l). With all values 1.0 and sine the
		// first term reads 1.0*sin(1.0*3.14159*u)*sin(1.0*3.14159*v)*sin(1.0*3.14159*w). If l = m
		// = n all six products are equal. With sine and integer frequencies every term is close to
		// zero wherever u, v or w is an integer, such as on the faces of the default box at -1 and
		// 1. Because 3.14159 is slightly below pi, these values are only approximately zero.
		return Double.toString(a) + "*" + type + "(" + Double.toString(l) + "*3.14159*u)" 
					+ "*" + type + "(" + Double.toString(m) + "*3.14159*v)" 
					+ "*" + type + "(" + Double.toString(n) + "*3.14159*w)" 
							+ "+" + Double.toString(b) + "*" + type + "(" + Double.toString(l) + "*3.14159*u)" 
					+ "*" + type + "(" + Double.toString(n) + "*3.14159*v)" 
					+ "*" + type + "(" + Double.toString(m) + "*3.14159*w)" 
							+ "+" + Double.toString(c) + "*" + type + "(" + Double.toString(m) + "*3.14159*u)" 
					+ "*" + type + "(" + Double.toString(l) + "*3.14159*v)" 
					+ "*" + type + "(" + Double.toString(n) + "*3.14159*w)" 
							+ "+" + Double.toString(d) + "*" + type + "(" + Double.toString(m) + "*3.14159*u)" 
					+ "*" + type + "(" + Double.toString(n) + "*3.14159*v)" 
					+ "*" + type + "(" + Double.toString(l) + "*3.14159*w)" 
							+ "+" + Double.toString(e) + "*" + type + "(" + Double.toString(n) + "*3.14159*u)" 
					+ "*" + type + "(" + Double.toString(l) + "*3.14159*v)" 
					+ "*" + type + "(" + Double.toString(m) + "*3.14159*w)" 
							+ "+" + Double.toString(f) + "*" + type + "(" + Double.toString(n) + "*3.14159*u)" 
					+ "*" + type + "(" + Double.toString(m) + "*3.14159*v)" 
					+ "*" + type + "(" + Double.toString(l) + "*3.14159*w)";
	}
	
	/**
	 * Change the Border Type that stands for the used sine or cosine function in the
	 * "sin/cos(l*3.14159*u)*sin/cos(m*3.14159*v)*sin/cos(n*3.14159*w)" terms of the function
	 * and recompute the geometry.
	 * @param state true for sine, false for cosine
	 */
	public void changeBorderType(boolean state) {
		// Stored first so later parameter edits rebuild the expression with the same sine or
		// cosine choice.
		m_borderType = state;
		m_function.setExpression(
				threeDimensionalChladniFunction(
						m_borderType, 
						m_chladniParameter_l.getValue(), m_chladniParameter_m.getValue(), m_chladniParameter_n.getValue(), 
						m_chladniParameter_a.getValue(), m_chladniParameter_b.getValue(), m_chladniParameter_c.getValue(), 
						m_chladniParameter_d.getValue(), m_chladniParameter_e.getValue(), m_chladniParameter_f.getValue()));
		m_function.update(m_function);
		// Recomputes only when auto update is on; otherwise only the expression changes.
		update(this);
	}
	
}
