package jvx.volume;

import java.awt.Color;
import java.util.Vector;

import jv.function.PuFunction;
import jv.geom.PgBndElementSet;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuReflect;

import jvx.geom.PgUtil;
import jvx.numeric.PnRootFinder;
import jvx.project.PjWorkshop;

/**
* PwTetraSet is a workshop and a collection of tools for tetra sets.
* It computes level surfaces and level-cut parts of tetra sets, refines
* tetra sets and provides several conversion and test helpers.
*/

public class PwTetraSet extends PjWorkshop{

	// INPUT DATA.
	/** Value of the level set. */
	protected PuDouble				m_level;
	protected PgTetraSet			m_tetraSet;
	protected PgElementSet			m_surface;
	/** Function to find a level set (isosurface) in case this is from a mathematical function. */
	protected PuFunction			m_function;
	/** Kind of input data defining the level set. */
	public static final int INPUT_FUNCTION		= 0;
	public static final int INPUT_SCALAR_DATA	= 1;
	public int						m_inputType	= INPUT_FUNCTION;
	/** Scalar data per vertex. */
	protected PdVector				m_scalarData;
	/** Helper for Rivara refinement. */
	PwTetraRivara		m_tetraRivara;
	
	// TABLES FOR INTERSECTION 
	private static final int	quadIntersection[][] = {
		{0, 3, 1, 2, 4, 5},
		{1, 4, 0, 2, 3, 5},
		{2, 5, 0, 4, 3, 1} };
	
	private static final int	triangleIntersection[][] = {
		{0, 4, 5, 1, 2, 3},
		{1, 3, 5, 0, 4, 2},
		{2, 3, 4, 0, 1, 5},
		{0, 1, 2, 3, 4, 5} };
	
	private static final int triangleIntersectionOneZero[][] = {
		{0, 4, 0, 1},
		{4, 5, 0, 3},
		{5, 0, 0, 2},

		{1, 5, 1, 2},
		{5, 3, 1, 3},
		{3, 1, 1, 0},
		
		{2, 3, 2, 0},
		{3, 4, 2, 3},
		{4, 2, 2, 1},

		{0, 1, 3, 2},
		{1, 2, 3, 0},
		{2, 0, 3, 1}};
	
	private static final int triangleIntersectionTwoZeros[][] = {
		{3, 0, 1},
		{1, 3, 0},
		{3, 2, 0},
		{2, 1, 0},
		{0, 2, 1},
		{1, 0, 2}};
	
	private static final int	tetIntersectionFourZeros[][] = {
		{0, 3, 1, 2, 4, 1, 5, 2},
		{0, 2, 3, 1, 5, 2, 0, 3},
		{0, 1, 2, 3, 0, 3, 4, 1} };
	
	private static final int	tetIntersectionThreeZeros[][] = {
		{2, 1, 3, 1, 2, 3},
		{0, 2, 4, 2, 0, 3},
		{1, 0, 5, 0, 1, 3},
		{4, 3, 5, 1, 0, 2}};
	
	private static final int	tetIntersectionTwoZeros[][] = {
		{1, 0, 3, 2, 0, 1},
		{0, 2, 3, 1, 2, 0},
		{4, 0, 0, 1, 3, 2},
		{0, 5, 0, 2, 1, 3},
		{2, 1, 3, 0, 1, 2},
		{1, 3, 1, 0, 2, 3},
		{5, 1, 1, 2, 3, 0},
		{3, 2, 2, 0, 3, 1},
		{2, 4, 2, 1, 0, 3},
		{4, 3, 2, 3, 1, 0},
		{3, 5, 1, 3, 0, 2},
		{5, 4, 0, 3, 2, 1}};
	
	private static final int tetIntersectionOneZero[][] = {
		{1, 2, 3, 0},
		{0, 2, 1, 3},
		{0, 1, 3, 2},
		{0, 3, 2, 1},
		{1, 3, 0, 2},
		{2, 3, 1, 0}};

	/**
	* Construction of PwTetraSet workshop.
	*/
	public PwTetraSet() {
		// Init members of superclass
		super("TetraSet Refinement");
		// Init members of PwTetraSet
		m_level = new PuDouble("Level", this);
		// A function of three variables with one component, evaluated at the vertex coordinates.
		m_function = new PuFunction(3, 1);
		// Subclasses call init() themselves.
		if (getClass() == PwTetraSet.class)
			init();
	}

	/**
	* Initialization.
	*/
	public void init(){
		m_level.setDefBounds(-10., 10., 0.1, 1.);
		m_level.setDefValue(0.0);
		m_level.init();
	}


	/**
	* Update events to catch an update of the caller.
	*/
	public boolean update(Object event) {
		// Needs setGeometry to have run first, since m_surface is only created there.
		if (event == m_level){
			computeLevelSurface();
			m_surface.update(m_surface);
			return true;
		}
		return super.update(event);
	}

	/**
	* Return computed isosurface.
	*/
	public PgElementSet getSurface(){
		return m_surface;
	}

	/**
	* This module works on tetra sets. The given geometry is
	* used as tetra set and a new level surface is created.
	*/
	public void setGeometry(PgGeometry geom){
		super.setGeometry(geom);
		// The geometry must be a PgTetraSet, otherwise the cast throws.
		m_tetraSet = (PgTetraSet)geom;
		// A fresh level surface replaces any previous one on each setGeometry.
		m_surface = new PgElementSet(m_tetraSet.getDimOfVertices());
		m_surface.setName("Level Surface");
		m_surface.showElementBackColor(true);
		m_tetraRivara = new PwTetraRivara();
		m_tetraRivara.setGeometry(m_tetraSet);
	}

	/**
	* Set type of input
	* @param inputType, can be INPUT_FUNCTION, INPUT_SCALAR_DATA
	*/
	public void setInputType(int inputType){
		m_inputType = inputType;
	}

	/**
	* Get type of input
	* @return inputType.
	*/
	public int getInputType(){
		return m_inputType;
	}

	/**
	* Set scalar per vertex data.
	* @param scalarData
	*/
	public void setScalarData(PdVector scalarData){
		m_scalarData = scalarData;
	}

	/**
	* Get scalar per vertex data.
	* @return scalarData
	*/
	public PdVector getScalarData(){
		return m_scalarData;
	}

	/**
	* Set the level value for the isosurface.
	*/
	public void setLevelValue(double value){
		m_level.setValue(value);
	}

	/**
	* Get the level value of the isosurface.
	*/
	public double getLevelValue(){
		return m_level.getValue();
	}

	/**
	 * Each call adds a new geometry to the display, with vertices on the positive side or on the
	 * level.
	 */
	public void getPositiveTetraSet(){
		if (m_display != null){
			if (m_inputType == INPUT_FUNCTION)
				m_display.addGeometry(PwTetraSet.intersectTetraSet(m_tetraSet, null, m_function, m_level.getValue(), true));
			else
				m_display.addGeometry(PwTetraSet.intersectTetraSet(m_tetraSet, null, m_scalarData, m_level.getValue(), true));
		}else
			PsDebug.warning("Missing display");
	}

	public void getNegativeTetraSet(){
		if (m_display != null){
			if (m_inputType == INPUT_FUNCTION)
				m_display.addGeometry(PwTetraSet.intersectTetraSet(m_tetraSet, null, m_function, m_level.getValue(), false));
			else
				m_display.addGeometry(PwTetraSet.intersectTetraSet(m_tetraSet, null, m_scalarData, m_level.getValue(), false));
		}else
			PsDebug.warning("Missing display");
	}

	/**
	* Compute and return the level surface of tetra set of the current function.
	*/
	public PgElementSet computeLevelSurface(){
		if (m_inputType == INPUT_FUNCTION)
			return getLevelSurface(m_tetraSet, m_surface, m_function, m_level.getValue());
		else
			return getLevelSurface(m_tetraSet, m_surface, m_scalarData, m_level.getValue());
	}

	/**
	* Refine the simplical geometry in every dimension in "global" style. 
	* Thereby one tetra is split in eight sub-tetras.
	*/
	public void globalRefine(){
		PwTetraRivara.refineGlobalIntoEight(m_tetraSet);
		m_tetraSet.update(m_tetraSet);
	}

	/**
	* Refine the simplical geometry in the 'Rivara' style. Those tetras
	* are refined on which the input data crosses the current level value.
	*/
	public void rivaraRefine(){
		// Assemble list of elements to be refined.
		if (m_inputType == INPUT_FUNCTION)
			m_tetraRivara.refine(PwTetraSet.grepValue(m_tetraSet, m_function, m_level.getValue()));
		else
			m_tetraRivara.refine(PwTetraSet.grepValue(m_tetraSet, m_scalarData, m_level.getValue()));
		m_tetraSet.update(m_tetraSet);
	}

	/**
	* Method to create vertex colors according to the input function.
	* 1) Compute function values for all vertices in manager.
	* 2) Compute color values by color map ranges (using min and max).
	*/
	public void colorVertices(){
		int		i, nov;
		float[]			colors;
		// Update nodal function values for new function and compute colors.
		nov = m_tetraSet.getNumVertices();
		colors = new float[nov];
		for (i=0; i<nov; i++){
			// With scalar input, m_scalarData must hold at least one value per vertex.
			if (m_inputType == INPUT_FUNCTION)
				colors[i] = (float)m_function.eval(0, m_tetraSet.getVertex(i).getEntries());
			else
				colors[i] = (float)m_scalarData.m_data[i];
		}
		PwTetraSet.colorVertices(m_tetraSet, colors);
		m_tetraSet.update(m_tetraSet);
	}


	// HELPER ROUTINES:
	/**
	* Method to find those tetrahedra between which the level set function has a sign change 
	*/
	public static Vector grepValue(PgTetraSet tetra, PuFunction function, double value) {
		int			i, j, s;
		PiVector	t;
		PdVector	x;
		double[]	f = new double[1];
		Vector		tetraList;
		int			not;

		tetraList = new Vector();
		x = new PdVector(tetra.getDimOfVertices());

		// Loop over all tetrahedra to check all tetras for a sign change in the function
		not = tetra.getNumTetras();
		for (i=0; i<not; i++ ) {
			// compare sign for first tetra corner
			t = tetra.getTetra(i);
			// Copies the corner into a vector of the set's dimension before evaluating. A shared
			// vertex is evaluated again for every tetra that contains it.
			x.copyArray(tetra.getVertex(t.getEntry(0)));
			function.eval(f, x.m_data);
			s = PuMath.sign(f[0]-value);
			// loop over the other vertices in the tetra
			for (j=1; j<4; j++) {
				x.copyArray(tetra.getVertex(t.getEntry(j)));
				function.eval(f, x.m_data);
				// The tetra is listed as soon as any corner's sign differs from the first
				// corner's. The break keeps each index listed once, in ascending order.
				if(PuMath.sign(f[0]-value) != s) {
					tetraList.addElement(new Integer(i));
					break;
				}
			}
		}
		return tetraList;
	}

	/**
	* Method to find those tetrahedra between which the level set function has a sign change 
	*/
	public static Vector grepValue(PgTetraSet tetra, PdVector scalarData, double value) {
		int			i, j, s;
		PiVector	t;
		Vector		tetraList;
		int			not;

		tetraList = new Vector();

		// Loop over all tetrahedra to check all tetras for a sign change in the function
		not = tetra.getNumTetras();
		for (i=0; i<not; i++ ) {
			// compare sign for first tetra corner
			t = tetra.getTetra(i);
			s = PuMath.sign(scalarData.m_data[t.getEntry(0)]-value);
			// loop over the other vertices in the tetra
			for (j=1; j<4; j++) {
				if(PuMath.sign(scalarData.m_data[t.getEntry(j)]-value) != s) {
					tetraList.addElement(new Integer(i));
					break;
				}
			}
		}
		return tetraList;
	}

	/**
	* Method to create a level surface defined by an algebraic function
	* by marking the tetrahedra with different sign and call of the standard edgeIntersection
	* routine.
	* @param tetraSet	the geometry on which the surface is computed
	* @param surface	the polygon set representing the function as 2D level set
	* @param function	the function to intersect 
	*/
	public static PgElementSet getLevelSurface(PgTetraSet tetraSet, PgElementSet surface, PuFunction function, double levelValue){

		Vector						newVertices;
		PgElementSet				rSurface;

		/* initialization of geometries */
		if (surface == null)
			rSurface = new PgElementSet(tetraSet.getDimOfVertices());
		else
			rSurface = surface;
		newVertices = new Vector();
		int    i, not; 
		int    nnoe, nov, nnov;
		PiVector[] edgeIndex;                    /* tetra-local edge to v_tilde Index */
		PiVector   intersectionIndex;            /* positive-negative intersection indicator  */
		PiVector   vertexIndex;                  /* index of vertex in new numbering */

		not = tetraSet.getNumTetras();
		nov = tetraSet.getNumVertices();

		/* evaluate function at the each vertex */
		double[] value = new double[nov];
		for (i=0; i<nov; i++) {
			value[i] = function.eval(0, tetraSet.getVertex(i).m_data)-levelValue;
		}

		/* find the tetras crossing the contour and compute the vertices */
		edgeIndex = new PiVector[not];
		// One vector of six global edge indices per tetra, filled by computeLevelVertices.
		PiVector.realloc(edgeIndex, not, 6);
		intersectionIndex = new PiVector();
		vertexIndex = new PiVector(nov);	
		// sign 0 keeps only vertices exactly on the level, and these become surface vertices next
		// to the edge cut points.
		PwTetraSet.computeLevelVertices(tetraSet, value, function, levelValue, newVertices, edgeIndex, intersectionIndex, vertexIndex, 0.0);
		
		/* assign the new computed vertices to the level surface */	
		nnov = newVertices.size();
		// A passed-in surface is overwritten, so earlier vertices and elements are lost.
		rSurface.setNumVertices(nnov);
		for (i=0; i< nnov; i++)
			rSurface.setVertex(i, (PdVector)newVertices.elementAt(i));
	
		/* get the surface connectivity, the corresponding normals and neighbours */	
		Vector		newElements = new Vector();
		
		/* get face connectivity of the tetra set */
		PwTetraSet.getSurfaceConnectivity(tetraSet, vertexIndex, intersectionIndex, edgeIndex, value, newElements);
		
		nnoe = newElements.size(); 
		rSurface.setNumElements(nnoe);
		for (i=0; i< nnoe; i++) {
			rSurface.setElement(i, (PiVector)newElements.elementAt(i));
		}

		rSurface.makeVertexNormals();
		rSurface.makeElementNormals();
		rSurface.makeNeighbour();
		
		return rSurface;
	}
	
	public static PgElementSet getLevelSurface(PgTetraSet tetraSet, PgElementSet surface, PdVector scalarData, double levelValue){

		Vector						newVertices;
		PgElementSet				rSurface;

		/* initialization of geometries */
		if (surface == null)
			rSurface = new PgElementSet(tetraSet.getDimOfVertices());
		else
			rSurface = surface;
		newVertices = new Vector();
		int    i, not; 
		int    nnoe, nov, nnov;
		PiVector[] edgeIndex;                    /* tetra-local edge to v_tilde index */
		PiVector   intersectionIndex;            /* positive-negative intersection indicator  */
		PiVector   vertexIndex;                  /* index of vertex in new numbering */

		not = tetraSet.getNumTetras();
		nov = tetraSet.getNumVertices();

		/* get the zero set of the function */
		double[] value = new double[nov];
		for (i=0; i<nov; i++) {
			value[i] = scalarData.m_data[i]-levelValue;
		}

		/* find the tetras crossing the contour and compute the vertices */
		edgeIndex = new PiVector[not];
		PiVector.realloc(edgeIndex, not, 6);
		intersectionIndex = new PiVector();
		vertexIndex = new PiVector(nov);	
		PwTetraSet.computeLevelVertices(tetraSet, value, scalarData, levelValue, newVertices, edgeIndex, intersectionIndex, vertexIndex, 0.0);
		
		/* assign the new computed vertices to the level surface */	
		nnov = newVertices.size();
		rSurface.setNumVertices(nnov);
		for (i=0; i< nnov; i++)
			rSurface.setVertex(i, (PdVector)newVertices.elementAt(i));
	
		/* get the corresponding element connectivity, element normals and neighbours */	
		Vector		newElements = new Vector();
		
		/* get face connectivity of the tetra set */
		PwTetraSet.getSurfaceConnectivity(tetraSet, vertexIndex, intersectionIndex, edgeIndex, value, newElements);
		
		nnoe = newElements.size(); 
		rSurface.setNumElements(nnoe);
		for (i=0; i< nnoe; i++) {
			rSurface.setElement(i, (PiVector)newElements.elementAt(i));
		}

		rSurface.makeVertexNormals();
		rSurface.makeElementNormals();
		rSurface.makeNeighbour();
		
		return rSurface;
	}

	/**
	* Method to intersect an algebraic function 
	* by marking the tetrahedra with different sign and call of the standard
	* edgeIntersection routine.
	* @param tetraSet	the geometry on which the surface is computed
	* @param partTetraSet	the subset of the tetra set which is cut off by the level surface
	* @param function	the function to intersect
	*/
	public static PgTetraSet intersectTetraSet(PgTetraSet tetraSet, PgTetraSet partTetraSet, PuFunction function, double levelValue, boolean bPositive){

		Vector				newVertices;
		PgTetraSet			rPartTetraSet;

		/* initialization of geometries */
		if (partTetraSet == null){
			rPartTetraSet = new PgTetraSet(tetraSet.getDimOfVertices());
			if (bPositive)
				rPartTetraSet.setName(tetraSet.getName()+" +");
			else
				rPartTetraSet.setName(tetraSet.getName()+" -");
		}else
			rPartTetraSet = partTetraSet;
		newVertices = new Vector();
		int    i, not; 
		int    nnot, nov, nnov;
		PiVector[] edgeIndex;                    /* tetra-local edge to v_tilde Index */
		PiVector   intersectionIndex;            /* positive-negative intersection indicator  */
		PiVector   vertexIndex;                  /* index of vertex in new numbering */

		not = tetraSet.getNumTetras();
		nov = tetraSet.getNumVertices();

		/* get the zero set of the function */
		double[] value = new double[nov];
		for (i=0; i<nov; i++) {
			value[i] = function.eval(0, tetraSet.getVertex(i).m_data)-levelValue;
		}

		/* find the tetras crossing the contour and compute the vertices */
		edgeIndex = new PiVector[not];
		PiVector.realloc(edgeIndex, not, 6);
		intersectionIndex = new PiVector();
		vertexIndex = new PiVector(nov);	
		// sign selects the kept side: +1 for values above the level and -1 for values below.
		double sign = 1.;
		if (!bPositive) sign = -1.;
		PwTetraSet.computeLevelVertices(tetraSet, value, function, levelValue, newVertices, edgeIndex, intersectionIndex, vertexIndex, sign);
		
		/* assign the new computed vertices to the part tetra set */	
		nnov = newVertices.size();
		rPartTetraSet.setNumVertices(nnov);
		for (i=0; i< nnov; i++)
			rPartTetraSet.setVertex(i, (PdVector)newVertices.elementAt(i));
	
		Vector 		newTetrahedra = new Vector();
		
		/* get partial tetra set connectivity */
		PwTetraSet.getIntersectedTetraConnectivity(tetraSet, vertexIndex, intersectionIndex, edgeIndex, value, newTetrahedra, sign);
		
		nnot = newTetrahedra.size(); 
		rPartTetraSet.setNumTetras(nnot);
		PiVector		newTet;
		for (i=0; i< nnot; i++) {
			newTet = (PiVector)newTetrahedra.elementAt(i);
			rPartTetraSet.setTetra(i, newTet);
		}
	
		// Neighbours are rebuilt because the part's tetras are new.
		rPartTetraSet.makeNeighbour();
		
		return rPartTetraSet;

	}

	/**
	* Method to intersect scalar vertex data 
	* by marking the tetrahedra with different sign and call of the standard
	* edgeIntersection routine.
	* @param tetraSet	the geometry on which the surface is computed
	* @param partTetraSet	the subset of the tetra set which is cut off by the level surface
	* @param scalarData	the scalar vertex data to intersect
	*/
	public static PgTetraSet intersectTetraSet(PgTetraSet tetraSet, PgTetraSet partTetraSet, PdVector scalarData, double levelValue, boolean bPositive){

		Vector				newVertices;
		PgTetraSet			rPartTetraSet;

		/* initialization of geometries */
		if (partTetraSet == null){
			rPartTetraSet = new PgTetraSet(tetraSet.getDimOfVertices());
			if (bPositive)
				rPartTetraSet.setName(tetraSet.getName()+" +");
			else
				rPartTetraSet.setName(tetraSet.getName()+" -");
		}else
			rPartTetraSet = partTetraSet;
		newVertices = new Vector();
		int    i, not; 
		int    nnot, nov, nnov;
		PiVector[] edgeIndex;                    /* tetra-local edge to v_tilde Index */
		PiVector   intersectionIndex;            /* positive-negative intersection indicator  */
		PiVector   vertexIndex;                  /* index of vertex in new numbering */

		not = tetraSet.getNumTetras();
		nov = tetraSet.getNumVertices();

		/* get the zero set of the function */
		double[] value = new double[nov];
		for (i=0; i<nov; i++) {
			value[i] = scalarData.m_data[i]-levelValue;
		}

		/* find the tetras crossing the contour and compute the vertices */
		edgeIndex = new PiVector[not];
		PiVector.realloc(edgeIndex, not, 6);
		intersectionIndex = new PiVector();
		vertexIndex = new PiVector(nov);	
		double sign = 1.;
		if (!bPositive) sign = -1.;
		PwTetraSet.computeLevelVertices(tetraSet, value, scalarData, levelValue, newVertices, edgeIndex, intersectionIndex, vertexIndex, sign);
		
		/* assign the new computed vertices to the part tetra set */	
		nnov = newVertices.size();
		rPartTetraSet.setNumVertices(nnov);
		for (i=0; i< nnov; i++)
			rPartTetraSet.setVertex(i, (PdVector)newVertices.elementAt(i));
	
		Vector 		newTetrahedra = new Vector();
		
		/* get partial tetra set connectivity */
		PwTetraSet.getIntersectedTetraConnectivity(tetraSet, vertexIndex, intersectionIndex, edgeIndex, value, newTetrahedra, sign);
		
		nnot = newTetrahedra.size(); 
		rPartTetraSet.setNumTetras(nnot);
		PiVector		newTet;
		for (i=0; i< nnot; i++) {
			newTet = (PiVector)newTetrahedra.elementAt(i);
			rPartTetraSet.setTetra(i, newTet);
		}
	
		rPartTetraSet.makeNeighbour();
		
		return rPartTetraSet;

	}

	protected static void computeLevelVertices(PgTetraSet tetraSet, double value[], PuFunction function, double levelValue, Vector newVertices, PiVector[] edgeIndex, PiVector intersectionIndex, PiVector vertexIndex, double sign){
		
		double[]	newVertex;
		int    i, j, nov, numEdges;
		PgEdgeStar[] edgeStar;

		/* find the tetras crossing the contour and compute the vertices */
		nov = tetraSet.getNumVertices();
		edgeStar = tetraSet.makeEdgeStars();
		numEdges = edgeStar.length;
		intersectionIndex.setSize(numEdges);
		// Every edge starts as uncut (-1). The connectivity routines count cut edges by testing
		// for values other than -1.
		intersectionIndex.setConstant(-1);

		/* Find out the vertices which lie on the zero section   
		 * During this process, vertexIndex.m_data[i] is set to -1, if vertex i lies outside of
		 * positive set and is set to newVertices.size() if it lies inside
		 * In particular vertex.m_data[i] = 0 defines a vertex, numbered 0, in the newly computed array.
		 */
		for (i=0; i<nov; i++){
			// Keeps an original vertex if its value is exactly zero or lies on the side selected
			// by sign. With sign 0, as used for level surfaces, the product is never positive, so
			// only vertices exactly on the level are kept. The kept vertices get the indices
			// 0..k-1 in newVertices, and the edge points added below follow after them.
			if ((value[i]==0.)||(value[i]*sign>0.)){ 
				vertexIndex.m_data[i] = newVertices.size();
				newVertices.addElement(PdVector.copyNew(tetraSet.getVertex(i)));
			}else 
				vertexIndex.m_data[i] = -1;
		}
		    
		/* For all edges if values of two vertices are of different sign create a new
		 * vertex, consider interpolation and add it to the edge index */
		for (i=0; i<numEdges; i++) {
			int starSize = edgeStar[i].getValence();
			// Records, for every tetra that owns this edge, which global edge sits at its local
			// edge slot. This is done for every edge, cut or not, so that every entry of edgeIndex
			// holds a global edge index before the connectivity routines read it.
			for (j=0; j<starSize; j++)
				edgeIndex[edgeStar[i].getElementInd(j)].m_data[edgeStar[i].getNeighbourLocInd(j)] = i;
			// An edge gets a new vertex only when its end values have strictly opposite signs; an
			// end value of exactly zero never creates one. The scalar branch places it by linear
			// interpolation with weights v1/(v1-v0) on P0 and v0/(v0-v1) on P1, which sum to one.
			// For example, v0=-1 and v1=3 give weights 3/4 and 1/4, so the point lies a quarter of
			// the way from P0 to P1, where the linear interpolant is zero.
			if (value[edgeStar[i].m_data[0]]* value[edgeStar[i].m_data[1]] < 0.) {
				// The cut point's index in the new vertex list is stored per global edge, so all
				// tetras sharing the edge use the same new vertex.
				intersectionIndex.m_data[i] = newVertices.size();
				// EVALUATE newVertex ON LEVEL SET
				if (function != null){
					// For function input, the cut point is located with the root finder on the
					// function between the two edge ends, not by linear interpolation of the
					// vertex values.
					newVertex = PnRootFinder.findValue(function, 
													   tetraSet.getVertex(edgeStar[i].m_data[0]).m_data,
													   tetraSet.getVertex(edgeStar[i].m_data[1]).m_data,
													   levelValue);
					newVertices.addElement(new PdVector(newVertex));
				}else
					newVertices.addElement(
						PdVector.blendNew(value[edgeStar[i].m_data[1]]/(value[edgeStar[i].m_data[1]]-value[edgeStar[i].m_data[0]]), 
											tetraSet.getVertex(edgeStar[i].m_data[0]),
											value[edgeStar[i].m_data[0]]/(value[edgeStar[i].m_data[0]]-value[edgeStar[i].m_data[1]]),
											tetraSet.getVertex(edgeStar[i].m_data[1]) ) );
			}else
				intersectionIndex.m_data[i] = -1;
		}
	}
	
	protected static void computeLevelVertices(PgTetraSet tetraSet, double value[], PdVector scalarData, double levelValue, Vector newVertices, PiVector[] edgeIndex, PiVector intersectionIndex, PiVector vertexIndex, double sign){
		
		int    i, j, nov, numEdges;
		PgEdgeStar[] edgeStar;

		/* find the tetras crossing the contour and compute the vertices */
		nov = tetraSet.getNumVertices();
		edgeStar = tetraSet.makeEdgeStars();
		numEdges = edgeStar.length;
		intersectionIndex.setSize(numEdges);
		intersectionIndex.setConstant(-1);

		/* Find out the vertices which lie on the zero section   
		 * During this process, vertexIndex.m_data[i] is set to -1, if vertex i lies outside of
		 * positive set and is set to newVertices.size() if it lies inside
		 * In particular vertex.m_data[i] = 0 defines a vertex, numbered 0, in the newly computed array.
		 */
		for (i=0; i<nov; i++){
			// Same rule as in the function variant: exact zeros are always kept, and other
			// vertices are kept only on the side given by sign.
			if ((value[i]==0.)||(value[i]*sign>0.)){ 
				vertexIndex.m_data[i] = newVertices.size();
				newVertices.addElement(PdVector.copyNew(tetraSet.getVertex(i)));
			}else 
				vertexIndex.m_data[i] = -1;
		}
		    
		/* For all edges if values of two vertices are of different sign create a new
		 * vertex, consider interpolation and add it to the edge index */
		for (i=0; i<numEdges; i++) {
			int starSize = edgeStar[i].getValence();
			for (j=0; j<starSize; j++)
				edgeIndex[edgeStar[i].getElementInd(j)].m_data[edgeStar[i].getNeighbourLocInd(j)] = i;
			// Cut points for scalar data always come from linear interpolation of the two end
			// values.
			if (value[edgeStar[i].m_data[0]]* value[edgeStar[i].m_data[1]] < 0.) {
				intersectionIndex.m_data[i] = newVertices.size();
				// EVALUATE scalar data ON LEVEL SET
				newVertices.addElement(
					PdVector.blendNew(value[edgeStar[i].m_data[1]]/(value[edgeStar[i].m_data[1]]-value[edgeStar[i].m_data[0]]), 
											tetraSet.getVertex(edgeStar[i].m_data[0]),
											value[edgeStar[i].m_data[0]]/(value[edgeStar[i].m_data[0]]-value[edgeStar[i].m_data[1]]),
											tetraSet.getVertex(edgeStar[i].m_data[1]) ) );
			}else
				intersectionIndex.m_data[i] = -1;
		}
	}

	/**
	* Computes the connectivity of the level surface of a given tetra set and a contour.
	* To do that we use the edge star to find intersection on edges of the tetra
	* set and the numbering of the corresponding nodes of the new level surface.
	* The intersection tables initialized in the beginning are used to get the correct 
	* ordering of the intersected edges and vertices of a tetra.
	*/
	private static void getSurfaceConnectivity(PgTetraSet tetraSet, PiVector vertexIndex, PiVector intersectionIndex, PiVector[] edgeIndex, double[] value, Vector newElements) {

		int			i, j, not, numIntersections;
		PiVector	newElement;
	    
		not = tetraSet.getNumTetras();
		
		for (i=0; i<not; i++ ) {
			// see how many intersections there are on this tetra
			numIntersections = 0;
			for (j=0; j<6; j++)
				if (intersectionIndex.m_data[edgeIndex[i].m_data[j]] != -1)
					numIntersections++;
			// general case of intersecting 4 edges
			if ( (numIntersections == 4) ) {
				// Exactly four cut edges: the level set cuts the tetra in a quadrilateral.
				newElement = new PiVector(4);
				// The row whose opposite edge pair is uncut gives the quad's corners. Entries [2]
				// and [4] are opposite corners, and [3] and [5] are swapped to flip the
				// orientation depending on the sign at local vertex 0.
				for (j=0; j<3; j++)
					if( (intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][0]]] == -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][1]]] == -1)   ) {
							newElement.m_data[0] = intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][2]]];
							newElement.m_data[2] = intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][4]]];
							if(value[tetraSet.getTetra(i).m_data[0]] > 0) { 
								newElement.m_data[1] = intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][3]]];
								newElement.m_data[3] = intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][5]]];
							}
							else {
								newElement.m_data[1] = intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][5]]];
								newElement.m_data[3] = intersectionIndex.m_data[edgeIndex[i].m_data[quadIntersection[j][3]]];
							}
						}
				newElements.addElement(newElement);
			}
			// three intersections on a tetra
			else if(numIntersections == 3) {
				// Exactly three cut edges: one corner is separated from the other three, and the
				// level set cuts the tetra in a triangle.
				newElement = new PiVector(3);
				// Row j applies when the three edges not touching corner j are uncut. The triangle
				// orientation follows the sign at corner j.
				for (j=0; j<4; j++)
					if( (intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][0]]] == -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][1]]] == -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][2]]] == -1) ) {
							newElement.m_data[0] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][3]]];
							if (value[tetraSet.getTetra(i).m_data[j]] > 0) {
								newElement.m_data[1] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][4]]];
								newElement.m_data[2] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][5]]];
							}
							else {
								newElement.m_data[1] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][5]]];
								newElement.m_data[2] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersection[j][4]]];
							}
						}
				newElements.addElement(newElement);
			}
			// two intersections and one vertex on the level set
			else if(numIntersections == 2) {
				// Two cut edges are only possible together with one corner exactly on the level.
				// That corner joins the two cut points to form a triangle.
				newElement = new PiVector(3);
				for (j=0; j<12; j++)
					if( (intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersectionOneZero[j][0]]] != -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersectionOneZero[j][1]]] != -1) ) {
							newElement.m_data[0] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[triangleIntersectionOneZero[j][2]]];
							if(value[tetraSet.getTetra(i).m_data[triangleIntersectionOneZero[j][3]]] > 0) {
								newElement.m_data[1] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersectionOneZero[j][0]]];
								newElement.m_data[2] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersectionOneZero[j][1]]];
							}
							else {
								newElement.m_data[1] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersectionOneZero[j][1]]];
								newElement.m_data[2] = intersectionIndex.m_data[edgeIndex[i].m_data[triangleIntersectionOneZero[j][0]]];
							}
						}
				newElements.addElement(newElement);
			}
			// one intersection and two vertices on the level set
			else if(numIntersections == 1) {
				// One cut edge together with two corners on the level gives a triangle. It is
				// looked up by the cut edge's local index j.
				newElement = new PiVector(3);
				for (j=0; j<6; j++)
					if ((intersectionIndex.m_data[edgeIndex[i].m_data[j]] != -1) ) {
						newElement.m_data[0] = intersectionIndex.m_data[edgeIndex[i].m_data[j]];
						if(value[tetraSet.getTetra(i).m_data[triangleIntersectionTwoZeros[j][2]]] > 0) {
							newElement.m_data[1] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[triangleIntersectionTwoZeros[j][0]]];
							newElement.m_data[2] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[ triangleIntersectionTwoZeros[j][1]]];
						}
						else {
							newElement.m_data[1] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[triangleIntersectionTwoZeros[j][1]]];
							newElement.m_data[2] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[triangleIntersectionTwoZeros[j][0]]];
						}
					}
				newElements.addElement(newElement);
			}
			// is there a tetra sharing three vertices with the level set?
			else if(numIntersections == 0) {
				// With no cut edge, vertexIndex is set only for corners exactly on the level,
				// because level surfaces pass sign 0.
				int numZeros = 0;
				int oppInd = -1;
				for (j=0; j<4; j++)
					if ((vertexIndex.m_data[tetraSet.getTetra(i).m_data[j]] != -1))
						numZeros++;
					else
						oppInd = j;
				
				// A whole tetra face lying on the level is emitted as a triangle.
				if (numZeros == 3) {
					// A face shared by two tetras is emitted only by the one with the larger
					// index. A boundary face (neighbour -1) is always emitted. If all four corners
					// are on the level, nothing is emitted.
					if (tetraSet.getNeighbour(i).m_data[oppInd] < i) {
						newElement = new PiVector(3);
						newElement.m_data[0] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[(oppInd+1)%4]];
						// Listing the face opposite corner k as k+1, k+2, k+3 alternates its
						// orientation with the parity of k, so odd and even oppInd use opposite
						// sign tests.
						if ((((oppInd%2) == 1) && (value[tetraSet.getTetra(i).m_data[oppInd]] > 0)) || (((oppInd%2) == 0) && (value[tetraSet.getTetra(i).m_data[oppInd]] < 0))) {
							newElement.m_data[1] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[(oppInd+2)%4]];
							newElement.m_data[2] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[(oppInd+3)%4]];
						}
						else {
							newElement.m_data[1] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[(oppInd+3)%4]];
							newElement.m_data[2] = vertexIndex.m_data[tetraSet.getTetra(i).m_data[(oppInd+2)%4]];
						}
						newElements.addElement(newElement);
					}
				}

			}
		}
	}
    
	/**
	* Computes the new connectivity of the intersected tetra set.
	* Takes over the connectivity of the whole tetra in the case that all of
	* its vertices lie inside of the positive set. 
	*/
	private static void getIntersectedTetraConnectivity(PgTetraSet tetraSet, PiVector vertexIndex, PiVector intersectionIndex, PiVector[] edgeIndex, double[] value, Vector newTetrahedra, double sign) {
		
		int			i, j, k, not, numIntersections;
		PiVector	tet, newTet;
	    
		not = tetraSet.getNumTetras();
		
		for (i=0; i<not; i++ ) {
			// see how many intersections there are on this tetra
			numIntersections = 0;
			for (j=0; j<6; j++)
				if (intersectionIndex.m_data[edgeIndex[i].m_data[j]] != -1)
					numIntersections++;
			// general case of intersecting 4 edges
			if ( (numIntersections == 4) ) {
				// Four cut edges split the tetra into two prisms. The one on the kept side is cut
				// into three tets.
				tet = tetraSet.getTetra(i);
				// Only rows whose edges [4] and [6] are cut match. In each row, corners [0],[1]
				// lie on one side and [2],[3] on the other, and the break leaves after the first
				// match.
				for (j=0; j<3; j++)
					if( (intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]] != -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]] != -1) ) {
							if(value[tet.m_data[tetIntersectionFourZeros[j][0]]]*sign > 0) { 
								// The split of the prism depends only on the global vertex
								// numbers, so two tetras sharing a cut face divide it along the
								// same diagonal.
								if (tet.m_data[tetIntersectionFourZeros[j][0]] < tet.m_data[tetIntersectionFourZeros[j][1]]) {
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][0]]], intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][1]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][0]]], intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][0]]], intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][7]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]]);
									newTetrahedra.addElement(newTet);
									break;
								}
								else {
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][1]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][7]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][0]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][1]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][7]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][1]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]]);
									newTetrahedra.addElement(newTet);
									break;
								}

							}
							else {
								if (tet.m_data[tetIntersectionFourZeros[j][2]] < tet.m_data[tetIntersectionFourZeros[j][3]]) {
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][2]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][3]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][2]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][2]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][7]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]]);
									newTetrahedra.addElement(newTet);
									break;
								}
								else {
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][3]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][7]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][2]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][3]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][7]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(vertexIndex.m_data[tet.m_data[tetIntersectionFourZeros[j][3]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][4]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][6]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionFourZeros[j][5]]]);
									newTetrahedra.addElement(newTet);
									break;
								}
							}
						}
			}
			// three intersections on a tetra
			else if(numIntersections == 3) {
				// Three cut edges: row j lists the three edges at the separated corner j ([0..2])
				// and the other three corners ([3..5]).
				tet = tetraSet.getTetra(i);
				for (j=0; j<4; j++)
					if( (intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][0]]] != -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][1]]] != -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][2]]] != -1) ) {
							// If corner j is on the kept side, the kept part is the single small
							// tet at that corner.
							if (value[tet.m_data[j]]*sign > 0) {
								newTet = new PiVector(vertexIndex.m_data[tet.m_data[j]],
									intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][0]]],
									intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][1]]],
									intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][2]]]);
								newTetrahedra.addElement(newTet);
								break;
							}
							else {
								// Otherwise the kept part is a prism. Three distinct global
								// numbers read cyclically are always either rising or falling in
								// one of the three rotations, so one k matches and fixes a
								// diagonal shared with the neighbour.
								for (k=0; k<3; k++) 
									if (tet.m_data[tetIntersectionThreeZeros[j][3+(0+k)%3]] < tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]] &&  tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]] < tet.m_data[tetIntersectionThreeZeros[j][3+(2+k)%3]]) {
										newTet = new PiVector(
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(2+k)%3]]],
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(0+k)%3]]],
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(1+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(0+k)%3]]]);
										newTetrahedra.addElement(newTet);
										newTet = new PiVector(
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(2+k)%3]]],
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(1+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(0+k)%3]]]);
										newTetrahedra.addElement(newTet);
										newTet = new PiVector(
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(2+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(2+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(0+k)%3]]]);
										newTetrahedra.addElement(newTet);
										break;
									}
									else if (tet.m_data[tetIntersectionThreeZeros[j][3+(0+k)%3]] > tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]] &&  tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]] > tet.m_data[tetIntersectionThreeZeros[j][3+(2+k)%3]]) {
										newTet = new PiVector(
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(0+k)%3]]],
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(1+k)%3]]],
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(2+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(2+k)%3]]]);
										newTetrahedra.addElement(newTet);
										newTet = new PiVector(
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(0+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]]],
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(1+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(2+k)%3]]]);
										newTetrahedra.addElement(newTet);
										newTet = new PiVector(
											intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionThreeZeros[j][(0+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(0+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(1+k)%3]]],
											vertexIndex.m_data[tet.m_data[tetIntersectionThreeZeros[j][3+(2+k)%3]]]);
										newTetrahedra.addElement(newTet);
										break;
									}
							}
							break;
						}
			}
			// two intersections and one vertex on the level set
			else if(numIntersections == 2) {
				// Two cut edges with one corner on the level: [0],[1] are the cut edges, [2] is
				// the zero corner, [3] is the lone corner and [4],[5] are the other two corners.
				tet = tetraSet.getTetra(i);
				for (j=0; j<12; j++)
					if( (intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][0]]] != -1) &&
						(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][1]]] != -1) ) {
							// If the lone corner is kept, its side is one tet. Otherwise the kept
							// pyramid is split into two tets along a diagonal chosen by global
							// vertex numbers.
							if(value[tet.m_data[tetIntersectionTwoZeros[j][3]]]*sign > 0) {
								newTet = new PiVector(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][0]]],
									intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][1]]],
									vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][3]]],
									vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][2]]]);
								newTetrahedra.addElement(newTet);
								break;
							}
							else {
								if (tet.m_data[tetIntersectionTwoZeros[j][4]]< tet.m_data[tetIntersectionTwoZeros[j][5]]) {
									newTet = new PiVector(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][1]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][4]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][5]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][2]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][1]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][0]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][4]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][2]]]);
									newTetrahedra.addElement(newTet);
									break;
								}
								else {
									newTet = new PiVector(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][0]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][4]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][5]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][2]]]);
									newTetrahedra.addElement(newTet);
									newTet = new PiVector(intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][1]]],
										intersectionIndex.m_data[edgeIndex[i].m_data[tetIntersectionTwoZeros[j][0]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][5]]],
										vertexIndex.m_data[tet.m_data[tetIntersectionTwoZeros[j][2]]]);
									newTetrahedra.addElement(newTet);
									break;
								}
							}
						}
			}
			// one intersection and two vertices on the level set
			else if(numIntersections == 1) {
				// One cut edge with two corners on the level: row j gives the ends of edge j
				// ([0],[1]) and the two zero corners ([2],[3]).
				newTet = new PiVector(4);
				tet = tetraSet.getTetra(i);
				for (j=0; j<6; j++)
					if (intersectionIndex.m_data[edgeIndex[i].m_data[j]] != -1) {
						newTet.m_data[0] = intersectionIndex.m_data[edgeIndex[i].m_data[j]];
						// The kept end of the cut edge is used, and the zero corners are swapped
						// in the other branch to keep the orientation.
						if(value[tet.m_data[tetIntersectionOneZero[j][0]]]*sign > 0) {
							newTet.m_data[1] = vertexIndex.m_data[tet.m_data[tetIntersectionOneZero[j][0]]];
							newTet.m_data[2] = vertexIndex.m_data[tet.m_data[tetIntersectionOneZero[j][2]]];
							newTet.m_data[3] = vertexIndex.m_data[tet.m_data[tetIntersectionOneZero[j][3]]];
						}
						else {
							newTet.m_data[1] = vertexIndex.m_data[tet.m_data[tetIntersectionOneZero[j][1]]];
							newTet.m_data[2] = vertexIndex.m_data[tet.m_data[tetIntersectionOneZero[j][3]]];
							newTet.m_data[3] = vertexIndex.m_data[tet.m_data[tetIntersectionOneZero[j][2]]];
						}
						break;
					}
				newTetrahedra.addElement(newTet);
			}
			else if(numIntersections == 0) {
				tet = tetraSet.getTetra(i);
				// An uncut tetra is kept whole if no corner lies on the other side. A tetra lying
				// entirely on the level is therefore kept in both the positive and the negative
				// part.
				if (value[tet.m_data[0]]*sign >= 0 && value[tet.m_data[1]]*sign >= 0 && value[tet.m_data[2]]*sign >= 0 && value[tet.m_data[3]]*sign >= 0) {
					newTet = new PiVector(vertexIndex.m_data[tet.m_data[0]], vertexIndex.m_data[tet.m_data[1]], vertexIndex.m_data[tet.m_data[2]], vertexIndex.m_data[tet.m_data[3]]);
					newTetrahedra.addElement(newTet);
				}
			}
		}
	}
    

	/**
	* Method to create a level surface defined by an algebraic function
	*/
	public static void intersect(PgTetraSet tetra, PgElementSet surface, PuFunction func){
		intersect(tetra, surface, func, 0.);
	}

	/**
	* Method to create a level surface defined by an algebraic function
	*/
	public static void intersect(PgTetraSet tetra, PgElementSet surface, PuFunction func, double levelValue){
		getLevelSurface(tetra, surface, func, levelValue);
	}

	/**
	* Helper routine: 
	* Check whether a vertex array is 3 dimensional by computing the determinant of
	* the array of shifted vertices using the first n+1 vertices in the array. The
	* first n are shifted by the n+1th vertex. If the determinant is zero we
	* assume that the array is not 3 dimensional.
	*/
	public static boolean is3Dim(double vertex[][]){
		int			i, j, num, dim;
		double[][]	d;

		num = 3;
		dim = 3;
		// Sanity check
		if (vertex.length < num+1){
			PsDebug.warning(""+(num+1)+"Vertices expected, but "+
							vertex.length+" passed - skipping.");
			return false;
		}
		if (vertex[0].length!=dim || vertex[1].length!=dim ||
			vertex[2].length!=dim || vertex[3].length!=dim){
			PsDebug.warning("Wrong vertex dimension ("+dim+"expected) - skipping.");
			return false;
		}
		// Compute reduced vectors.
		d = new double[num][dim];
		// Differences to the fourth vertex span the tetra. The determinant is zero only for
		// exactly flat input. For example, (1,0,0), (0,1,0), (0,0,1) against (0,0,0) give the
		// identity matrix with determinant 1.
		for (i=0; i<num; i++)
			for (j=0; j<dim; j++)
				d[i][j] = vertex[i][j]-vertex[num][j];
		// Compute determinant by simple formula.
		if (d[0][0]*(d[1][1]*d[2][2] - d[2][1]*d[1][2]) -
			d[0][1]*(d[1][0]*d[2][2] - d[2][0]*d[1][2]) +
			d[0][2]*(d[1][0]*d[2][1] - d[2][0]*d[1][1]) == 0)
			return false;
		return true;
	}

	/**
	* Remove tetras according to function value. 
	* @param	bRemovePositive if true, tetrahedra with all vertices of positive
	*				function values are removed. Otherwise, tetrahedra with all negative function
	*				values are removed.
	* @return	number of tetras that were removed.
	*/
	public int removeNonIntersectingTetrahedra(boolean bRemovePositive){
		return removeNonIntersectingTetrahedra(m_tetraSet, m_function, m_level.getValue(), bRemovePositive);
	}

	/**
	* Remove tetras according to function value. 
	* @param	bRemovePositive if true, tetrahedra with all vertices of positive
	*				function values are removed. Otherwise, tetrahedra with all negative function
	*				values are removed.
	* @return	number of tetras that were removed.
	*/
	public static int removeNonIntersectingTetrahedra(PgTetraSet tetraSet, PuFunction function, double levelValue, boolean bRemovePositive){
		
		int			i, j;
		boolean		bKeep;
		PiVector	tetrahedron;
		int			numDeleted, not, nov;
		double		value[];
				
		numDeleted = 0;
		not = tetraSet.getNumTetras();
		nov = tetraSet.getNumVertices();
		value = new double[nov];
		// For the negative case the values are negated, so the same test removes tetras whose
		// corners are all on the negative side.
		if (bRemovePositive){
			for (i=0; i<nov; i++){
				value[i] = function.eval(0, tetraSet.getVertex(i).m_data)-levelValue;
			}
		}else{
			for (i=0; i<nov; i++){
				value[i] = -function.eval(0, tetraSet.getVertex(i).m_data)+levelValue;
			}
		}
		/* get tetra connectivity */
		for (i=0; i<not; i++) {
			tetrahedron = tetraSet.getTetra(i);
			bKeep = false;
			// A tetra is kept if any corner has value <= 0, so tetras that touch or cross the
			// level remain.
			for (j=0; j<4; j++)
				if (value[tetrahedron.m_data[j]] <= 0)
					bKeep = true;
			if (bKeep == false) {
				// Mark tetra to be removed by removeMarkedTetras.
				tetrahedron.setTag(2);
				numDeleted++;
			}
		}
		tetraSet.removeMarkedTetras();
		return numDeleted;
	}

	/**
	* Method for simple calculated color image from input function.
	* The colors will range from blue to green to red with respect to the 
	* values' range (lower bound will be set to blue, upper to red, respectively).
	* @return			the minimum and maximum of the data, or null if no valid data exists.
	*/
	public static float[] colorVertices(PgPointSet geom, float[] data){
		
		int i, nod, nov;
		float d;

		nod = data.length;			// Number of data values.
		nov = geom.getNumVertices();	// Number of vertices.
		if (nod == 0 || nov == 0)
			return null;
		
		float min = data[0];
		float max = data[0];
		for (i=0; i<nod; i++){
			float t = data[i];
			if (Float.isNaN(t)) continue;
			if (min > t) min = t;
			if (max < t) max = t;
		}
		// If every value is infinite or the scan ends on NaN bounds, no colour scale can be built.
		if (Float.isNaN(min) || Float.isNaN(max) || Float.isInfinite(min) || Float.isInfinite(max)){
			PsDebug.warning("No valid data found.");
			return null;
		}

		d = 0.25f;
		float c1 = d;
		float c2 = c1+d;
		float c3 = c2+d;
		Color col[] = new Color[nov];
		// Only vertices that have a data value are coloured. Any extra vertices are set to black
		// below.
		int len = nov>nod ? nod : nov;
		for (i=0; i<len; i++) {
			float t = data[i];
			// If all values are equal, max-min is 0, t becomes NaN and the vertex is coloured
			// black.
			t = (t-min)/(max-min);
			// The square root widens the low range. For example, a value a sixteenth of the way up
			// gives t=0.25, which falls in the second band as (0, 1, 1), cyan. A value halfway up
			// gives t of about 0.71, which is in the third band.
			t = (float)Math.sqrt(t);
			Color c;
			// The bands, each of width 0.25, run blue to cyan, cyan to green, green to yellow, and
			// yellow to red.
			if (Float.isNaN(t)){
				c = Color.black;
			}else if (t < c1) {
				c = new Color(0.0f, t/d, 1.0f);
			}else if (t < c2) {
				c = new Color(0, 1.0f, (c2-t)/d);
			}else if (t < c3) {
				c = new Color((t-c2)/d, 1.0f, 0);
			}else {
				c = new Color(1.0f, (1-t)/d, 0);
			}
			col[i] = c;
		}
		for (i=len; i<nov; i++)
			col[i] = Color.black;
		geom.setVertexColors(col);
		geom.showVertexColors(true);
		return new float[] { min, max };
	}

	/**
	* Create triangle set that represents tetra set's 3-D boundary
	* and assign it as boundary of the tetra set.
	* @param tetraset
	*/
	public static void makeBoundary(PgTetraSet tetraSet) {
		int			i, j, k, not, nov;
		PgBndElementSet[] bnd;

		bnd  = new PgBndElementSet[1];
		bnd[0] = new PgBndElementSet(tetraSet.getDimOfVertices());
		bnd[0].setTetraSet(tetraSet);

		not = tetraSet.getNumTetras();
		nov = tetraSet.getNumVertices();
		int numBndTriangles = 0;				// Number of triangles on boundary
		PiVector bndVertexIndex = new PiVector(nov);
		bndVertexIndex.setConstant(-1);
		int numBndVertices = 0;
		for (i=0; i<not; i++){
			for (j=0; j<4; j++) {
				// A face with neighbour -1 lies on the boundary. Its three corners are the ones
				// other than j.
				if (tetraSet.getNeighbour(i).m_data[j] == -1){
					PiVector tet = tetraSet.getTetra(i);
					// triangle on the boundary, collect vertex indices
					for (k=1; k<4; k++)
						if (bndVertexIndex.m_data[ tet.m_data[(j+k)%4] ] == -1){
							// Boundary vertices get compact numbers in the order they are first
							// met.
							bndVertexIndex.m_data[tet.m_data[(j+k)%4]] = numBndVertices;
							numBndVertices++;
						}
					numBndTriangles++;
				}
			}
		}

		// Allocate triangle set for boundary.
		PiVector[] bndTriangle = new PiVector[numBndTriangles];		// Vertex index storage.
		PiVector tetraInd = new PiVector(numBndTriangles);			// Tetra index storage.
		PiVector locNeighbInd = new PiVector(numBndTriangles);		// Local index storage.
		
		/* Tetra index storage.
		 * This allows a faster neighbourhood search from the boundary triangle
		 * set to the tetra set. It allows to find the correct neighbour tetra
		 * owning a given boundary triangle without computing all neighbours.
		 */
		/* vertex index storage: vertices are stored in the order matching
		   the orientation of the tetrahedron. */
		numBndTriangles = 0;
		// The second pass must visit the faces in the same order as the counting pass, so tetraInd
		// and locNeighbInd line up with bndTriangle.
		for (i=0; i<not; i++){
			for (j=0; j<4; j++) {
				if (tetraSet.getNeighbour(i).m_data[j] == -1){
					// triangle on the boundary, collect vertex indices
					PiVector tet = tetraSet.getTetra(i);
					bndTriangle[numBndTriangles] = new PiVector(3);
					tetraInd.m_data[numBndTriangles] = i;
					locNeighbInd.m_data[numBndTriangles] = j;
					// Even j lists the face as j+1, j+2, j+3, and odd j lists it reversed as j+1,
					// j+3, j+2. For example, j=1 gives corners 2, 0, 3.
					for (k=0; k<3; k++)
						if (j%2 == 0)
							bndTriangle[numBndTriangles].m_data[k] = bndVertexIndex.m_data[ tet.m_data[(j+k+1)%4] ];
						else
							bndTriangle[numBndTriangles].m_data[k] = bndVertexIndex.m_data[ tet.m_data[(j+(3-k)%3+1)%4] ];
					numBndTriangles++;
				}
			}
		}

		// Inverse of bndVertexIndex: maps each boundary vertex back to its tetra set vertex.
		PiVector vertexIndex = new PiVector(numBndVertices);
		for (i=0; i<nov; i++) {
			if (bndVertexIndex.m_data[i] != -1)
				vertexIndex.m_data[ bndVertexIndex.m_data[i] ] = i; 
		}

		bnd[0].setNumVertices(numBndVertices);
		bnd[0].setNumElements(numBndTriangles);
		bnd[0].setElements(bndTriangle);
		bnd[0].setVertexInd(vertexIndex);
		bnd[0].setTetraInd(tetraInd);
		bnd[0].setNeighbourLocInd(locNeighbInd);
		bnd[0].assignVertices();

		bnd[0].setName("Bnd["+0+"] of "+tetraSet.getName());
		bnd[0].showEdges(false);
		bnd[0].showVertices(false);
		bnd[0].showElements(true);
		bnd[0].showElementBackColor(true);

		bnd[0].makeNeighbour();
		bnd[0].makeVertexNormals();
		bnd[0].makeElementNormals();

		/* set the boundary of the tetra set to created boundary element set */
		tetraSet.setBoundary(bnd);

	}

	/**
	* Compute the boundary faces of a tetra set as vertex index triangles only.
	* The tetra set itself is not modified.
	* @param tetraset
	*/
	public static PiVector[] makeBoundaryFaces(PgTetraSet tetraSet) {
		int			i, j, k, not;
		PgBndElementSet[] bnd;

		bnd  = new PgBndElementSet[1];
		bnd[0] = new PgBndElementSet(tetraSet.getDimOfVertices());
		bnd[0].setTetraSet(tetraSet);

		not = tetraSet.getNumTetras();
		int numBndTriangles = 0;

		for (i=0; i<not; i++){
			for (j=0; j<4; j++) {
				// Unlike makeBoundary, the returned triangles hold the tetra set's own vertex
				// indices, without compacting them.
				if (tetraSet.getNeighbour(i).m_data[j] == -1){
					// triangle on the boundary
					numBndTriangles++;
				}
			}
		}

		// Allocate triangle set for boundary.
		PiVector[] bndTriangle = new PiVector[numBndTriangles];		// Vertex index storage.

		/* vertex index storage: vertices are stored in the order matching
		   the orientation of the tetrahedron. */
		numBndTriangles = 0;
		for (i=0; i<not; i++){
			for (j=0; j<4; j++) {
				if (tetraSet.getNeighbour(i).m_data[j] == -1){
					PiVector tet = tetraSet.getTetra(i);
					bndTriangle[numBndTriangles] = new PiVector(3);
					for (k=0; k<3; k++)
						if (j%2 == 0)
							bndTriangle[numBndTriangles].m_data[k] = tet.m_data[(j+k+1)%4];
						else
							bndTriangle[numBndTriangles].m_data[k] = tet.m_data[(j+(3-k)%3+1)%4];
					numBndTriangles++;
				}
			}
		}

		return bndTriangle;
	}


	/** get mapping from tetra/local face index to boundary element ids. */
	public PiVector[] getTetToBndIndices(PgBndElementSet bnd) {
		PgTetraSet tetraSet = bnd.getTetraSet();
		int not = tetraSet.getNumTetras();
		PiVector tet2bnd[] = new PiVector[not];
		for (int i=0; i<not; i++) {
			tet2bnd[i] = new PiVector(4);
			tet2bnd[i].setConstant(-1);
		}
		int i, noe= bnd.getNumElements();
		PiVector tetInd = bnd.getTetraInd();
		PiVector localInd = bnd.getNeighbourLocInd();

		// Returns null if the boundary lacks the tetra or face indices, or if they do not match
		// the element count.
		if (tetInd == null || tetInd.getSize() != noe ||
			localInd == null || localInd.getSize() != noe)
			return null;	// Indices not there.
		for (i=0; i<noe; i++) {
			// Faces without a boundary element stay -1.
			tet2bnd[ tetInd.m_data[i] ].m_data[ localInd.m_data[i] ] = i;
		}

		return tet2bnd;
	}

	/**
	* Convert tetra set into element set with four vertices per element.
	* Vertices and tetras are copied.
	*/
	public static PgElementSet convertToElementSet(PgTetraSet tetraSet){
		PgElementSet	elementSet;
		int				noe, nov, i;

		elementSet = new PgElementSet(tetraSet.getDimOfVertices());
		// Copy vertices.
		nov = tetraSet.getNumVertices();
		elementSet.setNumVertices(nov);
		for (i=0; i<nov; i++)
			elementSet.setVertex(i, PdVector.copyNew(tetraSet.getVertex(i)));
		// Copy Tetras.
		noe = tetraSet.getNumTetras();
		elementSet.setDimOfElements(4);
		elementSet.setNumElements(noe);
		for (i=0; i<noe; i++)
			elementSet.setElement(i, PiVector.copyNew(tetraSet.getTetra(i)));
		return elementSet;
	}

	/**
	* Generate some test data for the display of elements as vector fields. The data
	* is added to the geometry so it will be dispalyed next. The center of each
	* element is computed and each vector points from the center halfway to the first
	* vertex of the tetra.
	*/
	public static void addTestVectorField(PgTetraSet tetraSet) {
		int noe = tetraSet.getNumTetras();
		PgVectorField field = new PgVectorField(3,1);
		
		field.setGeometry(tetraSet);
		field.setBasedOn(1); // Data lives on tetras
		field.setNumVectors(noe);
		
		for (int i=0; i<noe; i++) {
			PdVector center = new PdVector(tetraSet.getDimOfVertices());
			PgGeometry.getCenterOfElement(
				center, tetraSet.getVertices(), tetraSet.getTetra(i).m_data);
			
			PdVector vec = 
				PdVector.subNew(
					tetraSet.getVertex(
						tetraSet.getTetra(i).m_data[0]), center);
			// Example: with the first vertex at (2,0,0) and the centre at (0,0,0), the vector is
			// (1,0,0).
			vec.multScalar(0.5);
			field.setVector(i, vec);
		}
		field.setGlobalVectorColor(new Color(0,0,191));
		field.setGlobalVectorSize(2.0);
		field.showIndividualMaterial(true);
		tetraSet.addVectorField(field);
	}

	/**
	* Generate some test data for the rendering of elements as frame field. 
	* The data is generated as three vector fields red, green and blue made of
	* the coordinate axes, rotated around the z-axis by a quarter of the
	* angle of the element center in the xy-plane.
	*/
	public static PgVectorField[] addTestFrameField(PgTetraSet tetraSet, boolean addFieldsToGeometry) {
		int noe = tetraSet.getNumTetras();
		PgVectorField[] field = new PgVectorField[3];
		PdVector xx=new PdVector(1.0, 0.0, 0.0), zz=new PdVector(0.0, 0.0, 1.0);  

		for (int i=0; i<3; i++) {		
			field[i] = new PgVectorField(3,1);
			field[i].setGeometry(tetraSet);
			field[i].setBasedOn(1); // Data lives on tetras
			field[i].setNumVectors(noe);
				
			for (int j=0; j<noe; j++) {
				PdVector vec = new PdVector(3);
				vec.setConstant(0.0);
				vec.setEntry(i, 1.0);
				
				PdVector center = new PdVector(tetraSet.getDimOfVertices());
				PgGeometry.getCenterOfElement(
					center, tetraSet.getVertices(), tetraSet.getTetra(j).m_data);

				// Dropping z measures the centre's angle in the xy-plane around the z axis.
				center.setEntry(2,0.0);
				// The vectors are rotated by a quarter of this angle. For example, a centre at 180
				// degrees turns the axes by 45 degrees.
				double angle = PdVector.angleWithOrientation(xx, center, zz);

				PdMatrix rot = new PdMatrix(3);
				PuReflect.makeRotation(rot, zz, angle/4.0);
				vec.leftMultMatrix(rot);
				
				field[i].setVector(j, vec);
			}
			if (i == 0)
				field[i].setGlobalVectorColor(new Color(191,0,0));
			else if (i == 1)
				field[i].setGlobalVectorColor(new Color(0,127,0));
			else
				field[i].setGlobalVectorColor(new Color(0,0,191));
			field[i].setGlobalVectorSize(2.0);
			if (addFieldsToGeometry) 
				tetraSet.addVectorField(field[i]);
			field[i].showIndividualMaterial(true);
		}
		return field;
	}

	/**
	* Compute the star of edge {vertexIndex1, vertexIndex2} in tetra tetIndex.
	* The star is a connected series of tets around the edge that are
	* adjacent to the edge.
	* The algorithm uses the neighbour information of the tet set and moves
	* from tet to tet around the edge.
	* The visited tets are collected and returned in an edge star
	* object together with the tet number and the edge index in that tet.
	* @param tetraSet a pointer to the tet set that is used to compute the edge star.
	* @param tetIndex the number of the tetra that is used as "seed".
	* @param vertexIndex1 the number of the start vertex of the edge.
	* @param vertexIndex2 the number of the end vertex of the edge.
	* @param edgeStar the return parameter - provide existing edge star object for better efficiency.
	* @return a list of tet indices in the direction of consecutive neighbours, may be unordered!
	*/
	public static PgEdgeStar computeEdgeStar(PgTetraSet tetraSet, int tetIndex, int vertexIndex1, int vertexIndex2, PgEdgeStar edgeStar) {
		int edgeIndex = getLocalEdgeIndex(tetraSet, tetIndex, vertexIndex1, vertexIndex2);
		if (edgeIndex == -1) {
			PsDebug.warning("Edge "+vertexIndex1+" - "+vertexIndex2+" not found in tetrahedron "+tetIndex);
			return null;
		}
		return computeEdgeStar(tetraSet, tetIndex, edgeIndex, edgeStar);
	}

	/**
	* Compute the star of edge edgeIndex in tetra tetIndex.
	* The star is a connected series of tets around the edge that are
	* adjacent to the edge.
	* The algorithm uses the neighbour information of the tet set and moves
	* from tet to tet around the edge.
	* The visited tets are collected and returned in an edge star
	* object together with the tet number and the edge index in that tet.
	* @param tetraSet a pointer to the tet set that is used to compute the edge star.
	* @param tetIndex the number of the tetra that is used as "seed".
	* @param edgeIndex the number of the edge in the specified tet - defines seed edge.
	* @param edgeStar the return parameter - provide existing edge star object for better efficiency.
	* @return a list of tet indices in the direction of consecutive neighbours, may be unordered!
	*/
	public static PgEdgeStar computeEdgeStar(PgTetraSet tetraSet, int tetIndex, int edgeIndex, PgEdgeStar edgeStar) {
		PgEdgeStar rEdgeStar;
		if (edgeStar == null)
			rEdgeStar = new PgEdgeStar();
		else
			rEdgeStar = edgeStar;
		PiVector tet = tetraSet.getTetra(tetIndex);
		rEdgeStar.setSize(2);
		for (int i=0; i<2; i++) // get seed edge indices
			rEdgeStar.setEntry(i, tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[edgeIndex][i]]);
		// Local edges e and (e+3)%6 are opposite in a tetra. The two faces containing edge e are
		// the ones opposite the two ends of the opposite edge, so stepping across one of them
		// stays in the edge star.
		int oppEdgeIndex = (edgeIndex+3)%6;						// Get the opposite edge in same tetra
		// -2 means that no step has been taken yet. No neighbour entry equals -2, so on the first
		// pass the back-step test fails and the walk leaves through the first face.
		int nextTetIndex = -2;									// Set as unspecified -2
		int currTetIndex = tetIndex;							// Set current to tetIndex
		int prevTetIndex = -2;			
		Vector tetInfo = new Vector();							// Create dynamic tet/edge info list
		// Stops when the walk returns to the seed, which gives a closed star, or hits a missing
		// neighbour (-1), which gives an open star.
		while ((nextTetIndex != tetIndex) && (nextTetIndex != -1)) {	// Check on closed or open boundary/sharp set crossed
			if (nextTetIndex != -2) {	// It may have been set to tetIndex while it was undefined (-2)
				prevTetIndex = currTetIndex;		// Store previous tet index; needed to prevent backward step
				currTetIndex = nextTetIndex;		// Update current index to next
			}
			int currEdgeIndex = getLocalEdgeIndex(tetraSet, currTetIndex, rEdgeStar.m_data[0], rEdgeStar.m_data[1]);
														// get local edge of tet corresponding to seed edge
			tetInfo.addElement(new PiVector(currTetIndex, currEdgeIndex));		// Store tet with corresponding edge
			oppEdgeIndex = (currEdgeIndex+3)%6;			// opposite edge in same tet == next edge in surface
			int localNext;								// local index
			// Of the two faces around the edge, the one leading back to the previous tetra is
			// skipped, so the walk keeps going in one direction.
			if (tetraSet.getNeighbour(currTetIndex).m_data[ PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][0] ] == prevTetIndex)
				localNext = PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][1];	// anticipate backward on first vertex ...
			else
				localNext = PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][0];		// ... then switch to second
			nextTetIndex = tetraSet.getNeighbour(currTetIndex).m_data[ localNext ];	// take the corresponding neighbour as next
			// Caps the walk at the number of tetras, so inconsistent neighbour data cannot loop
			// forever.
			if (tetInfo.size() > tetraSet.getNumTetras())	// Sanity check
				break;			// Anything went wrong
		}

		// The walk ended on a boundary. It restarts from the last tetra reached and walks the
		// other way, so the star is collected in order from one boundary side to the other.
		if (nextTetIndex != tetIndex) {
			// The cyclic traversal from seed tet was not successful
			// the open chain contained the seed tet.
			// go backwards (change vertex sequence) again - find boundary to one side
			nextTetIndex = currTetIndex; currTetIndex = -1; prevTetIndex = -1;
			tetInfo = new Vector();
			while (nextTetIndex != -1) {
				prevTetIndex = currTetIndex;
				currTetIndex = nextTetIndex;
				int currEdgeIndex = getLocalEdgeIndex(tetraSet, currTetIndex, rEdgeStar.m_data[0], rEdgeStar.m_data[1]);
																// get local edge of tet corresponding to seed edge
				tetInfo.addElement(new PiVector(currTetIndex, currEdgeIndex));		// Store tet with corresponding edge
				oppEdgeIndex = (currEdgeIndex+3)%6;				// Get the opposite edge in same tetra ... and so on
				int localNext;
				if (tetraSet.getNeighbour(currTetIndex).m_data[ PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][0] ] == prevTetIndex)
					localNext = PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][1];	// anticipate backward on first vertex ...
				else
					localNext = PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][0];		// ... then switch to second
				nextTetIndex = tetraSet.getNeighbour(currTetIndex).m_data[ localNext ];	// take the corresponding neighbour as next
				if (tetInfo.size() > tetraSet.getNumTetras())	// Sanity check
					break;			// Anything went wrong
			}
		}
		int numTets = tetInfo.size();
		rEdgeStar.setMaxValence(numTets);
		rEdgeStar.setValence(0);
		for (int i=0; i<numTets; i++)
			rEdgeStar.addElement( ((PiVector)tetInfo.elementAt(i)).m_data[0], ((PiVector)tetInfo.elementAt(i)).m_data[1]);
		return rEdgeStar;
	}
							
	/**
	* Helper routine for testing - loop through tet set and compute all the edge stars
	* (counts total number of tets involved)
	*/
	public static void testEdgeStars(PgTetraSet tetraSet) {
		int not = tetraSet.getNumTetras();
		double valence = 0;
		int numClosed = 0;
		for (int i=0; i<not; i++) {
			for (int j=0; j<6; j++) {
				PgEdgeStar edgeStar = computeEdgeStar(tetraSet, i, j, null);
				int val = edgeStar.getValence();
				valence += val;
				if (edgeStarIsClosed(tetraSet, edgeStar))
					numClosed++;
			}
		}
		PsDebug.message((6*not)+" EdgeStars were computed");
		PsDebug.message("Closed stars: "+numClosed+" - Not closed stars: "+(6*not-numClosed));
		PsDebug.message("Average valence: "+(valence/(6.0*not)));
	}

	/**
	* Helper routine for testing - checks whether the edge star is closed.
	* Algorithm: takes the first tet of the edge star and checks whether both
	* of its neighbours across the edge exist.
	*/
	public static boolean edgeStarIsClosed(PgTetraSet tetraSet, PgEdgeStar edgeStar){
		if (edgeStar == null || edgeStar.getValence() < 1){
			PsDebug.warning("No valid edge star!");
		}else{
			// For stars built by computeEdgeStar, an open star starts at a tetra with a missing
			// neighbour around the edge, so testing the first tetra is enough.
			int tetIndex = edgeStar.getElementInd(0);
			int oppEdgeIndex = (getLocalEdgeIndex(tetraSet, tetIndex, edgeStar.m_data[0], edgeStar.m_data[1])+3)%6;
			PiVector neigh = tetraSet.getNeighbour(tetIndex);
			if (neigh.m_data[ PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][0] ] != -1 &&
				neigh.m_data[ PgTetraSet.LOCAL_EDGE_TO_VERTEX[oppEdgeIndex][1] ] != -1){
				return true;
			}else{
				return false;
			}
		}
		return false;
	}

	/**
	* Compute the local edge index in tetra tetIndex specified by the vertex numbers.
	* @param tetraSet a pointer to the tet set that is used to compute the edge star.
	* @param tetIndex the number of the tetra that is used as "seed".
	* @param vertexIndex1 the number of the start vertex of the edge.
	* @param vertexIndex2 the number of the end vertex of the edge.
	* @return the local edge number within the specified tetra, -1 if unspecified.
	*/
	public static int getLocalEdgeIndex(PgTetraSet tetraSet, int tetIndex, int vertexIndex1, int vertexIndex2) {
		int			i;
		PiVector	tet;
		tet = tetraSet.getTetra(tetIndex);
		for (i=0; i<6; i++) {
			// The match ignores the edge direction, so (a,b) and (b,a) give the same local edge.
			if ( (tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][0] ] == vertexIndex1 &&
				  tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][1] ] == vertexIndex2) ||
				 (tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][1] ] == vertexIndex1 &&
				  tet.m_data[PgTetraSet.LOCAL_EDGE_TO_VERTEX[i][0] ] == vertexIndex2)){
				return i;
			}
		}
		PsDebug.warning("Edge "+vertexIndex1+" - "+vertexIndex2+" not found in tetrahedron "+tetIndex);
		return -1;
	}

	/**
	* Helper routine for testing - loop through tet set and compute all the vertex stars
	* (counts total number of tets involved)
	*/
	public static void testVertexStars(PgTetraSet tetraSet) {
		int not = tetraSet.getNumTetras();
		double valence = 0;
		int numClosed = 0;
		PgTetraVertexStar vs = new PgTetraVertexStar();
		for (int i=0; i<not; i++) {
			PiVector tet = tetraSet.getTetra(i);
			for (int j=0; j<4; j++) {
				vs.makeVertexStar(tetraSet, tet.m_data[j], i);
				int val = vs.getSize();
				valence += val;
				if (vs.isClosed())
					numClosed++;
			}
		}
		PsDebug.message((4*not)+" VertexStars were computed");
		PsDebug.message("Closed stars: "+numClosed+" - Not closed stars: "+(4*not-numClosed));
		PsDebug.message("Average valence: "+(valence/(4.0*not)));
	}

	/**
	* Add some test textures.
	* @param tetraSet the tet set to add some textures to.
	*/
	public static void addTestTexture(PgTetraSet tetraSet) {
		int not = tetraSet.getNumTetras();
		tetraSet.assureTetraTextures();
		for (int i=0; i<not; i++) {
			PdVector tex[] = new PdVector[4];
			PiVector tet = tetraSet.getTetra(i);
			for (int j=0; j<4; j++)
				tex[j] = PdVector.copyNew(tetraSet.getVertex(tet.m_data[j]));
			tetraSet.setTetraTexture(i, tex);
		}
	}

	/**
	* Derive texture vector field. The geometry needs to have
	* a vertex or tetra texture assigned.
	* @param geom the tetra set with texture assigned.
	* @return the vector field objects that describe the gradients of the texture coordinates. 
	*/
	public static PgVectorField[] deriveTexture(PgTetraSet geom) {
		boolean hasVertexTex = geom.hasVertexTextures();
		if (hasVertexTex == false && geom.hasTetraTextures() == false) {
			PsDebug.warning("No texture found");
			return null;		// Don't know what to do.
		}
		int num = geom.getDimOfTextures();	// Number of texture coordinates;
		PgVectorField vf[] = new PgVectorField[num];
		for (int i=0; i<num; i++) {
			vf[i] = new PgVectorField(3,1);
			vf[i].setGeometry(geom);
			vf[i].setName("VF["+i+"]");
		}
		int numTetras = geom.getNumTetras();
		for (int t=0; t<numTetras; t++) {
			PiVector tetra = geom.getTetra(t);
			int dim = tetra.getSize();
			PdVector values[] = PdVector.realloc(null, num, dim);
			for (int i=0; i<dim; i++) {
				// Vertex textures take precedence when both vertex and tetra textures exist.
				if (hasVertexTex) {
					int v = tetra.m_data[i];
					for (int j=0; j<num; j++)
						values[j].m_data[i] = geom.getVertexTexture(v).m_data[j];
				} else {
					for (int j=0; j<num; j++)
						values[j].m_data[i] = geom.getTetraTexture(t)[i].m_data[j];
				}
			}
			for (int j=0; j<num; j++)
				PgUtil.calcLinearGradient(geom, t, values[j], vf[j].getVector(t));
		}
		return vf;
	}

	/**
	* Unfold a tetra set according to given texture.
	* Faces whose two sides are not mapped onto the same texture coordinates
	* are split from the neighbour, and vertices are split accordingly.
	* @param geom the tetra set whose has either vertex or tetra texture assigned.
	* 				The textures are replaced by the vertices and the tetras are separated 
	*				to avoid invalid mapping.
	*/
	public static void unfoldByTexture(PgTetraSet geom) {
		if (geom.hasVertexTextures()) {
			geom.setVertices(geom.getVertexTextures());
		} else if (geom.hasTetraTextures()) {
			int numT = geom.getNumTetras();
			PdVector tex[][] = geom.getTetraTextures();
			for (int t=0; t<numT; t++) {
				for (int i=0; i<4; i++) {
					int nt = geom.getNeighbour(t).m_data[i];
					if (nt >= 0) {
						// ni is the face of nt that points back to t. It is needed so the link can
						// be cut on both sides.
						int ni = geom.getNeighbour(nt).getIndexOf(t);
						if (ni < 0) {
							PsDebug.warning("error in neighbours");
							return;
						}
						boolean isEqual = true;
						for (int j=0; j<3; j++) {
							int locInd = (i+j+1)%4;
							int v = geom.getTetra(t).m_data[locInd];
							int nLocInd = geom.getTetra(nt).getIndexOf(v);
							if (nLocInd < 0) {
								PsDebug.warning("Error in neighbours");
								return;
							}
							double sqrDist = tex[t][locInd].sqrDist(tex[nt][nLocInd]);
							// Face corners count as matching when their texture points differ by a
							// squared distance of at most 1.0e-10, that is a distance of about
							// 1.0e-5.
							if (sqrDist > 1.0e-10) isEqual= false;
						}
						if (!isEqual) {
							// Needs splitting
							geom.getNeighbour(t).m_data[i] = -1;
							// Both directions are cleared together, so the neighbour relation
							// stays symmetric for splitNonManifoldVertices.
							geom.getNeighbour(nt).m_data[ni] = -1;
						}
					}
				}
			}
			// Split needed before assignment of texture. (need to split vertices, too!)
			PwTetraSet.splitNonManifoldVertices(geom);
			// Assign texture per tetra to vertices.		      
			for (int t=0; t<numT; t++) {
				for (int i=0; i<4; i++) {
					// After the split, corners in one group share a vertex, and their textures
					// agree within the tolerance. Overwriting the same vertex from several tetras
					// therefore gives the same point up to that tolerance.
					geom.setVertex(geom.getTetra(t).m_data[i], tex[t][i]);
				}
			}
		}
	}

	/**
	 * Helper for cutting a tetra set along seams between tetras that are
	 * not linked as neighbours. Vertices shared by tetras which are not
	 * connected through neighbour faces are duplicated.
	 * @return the old vertex index of each new vertex, or null on inconsistent neighbours.
	 */
	public static PiVector splitNonManifoldVertices(PgTetraSet geom) {
		int i, v, t, nt, numT = geom.getNumTetras();
		int j, locInd, nLocInd, newV, newNV;
		PiVector tets[] = geom.getTetras();
		// Union-find over tetra corners: corner id 4*t+local is one entry, and each entry
		// initially points to itself.
		PiVector mergedInds = new PiVector(4*numT);	// New global indices of vertices.
		for (i=0; i<4*numT; i++)
			mergedInds.m_data[i] = i;
	
		// Link corners of neighbouring tetras sharing a vertex.
		for (t=0; t<numT; t++) {
			for (i=0; i<4; i++) {
				nt = geom.getNeighbour(t).m_data[i];
				if (nt < 0) continue;
				for (j=0; j<3; j++) {
					locInd = (i+j+1)%4;
					v = geom.getTetra(t).m_data[locInd];
					nLocInd = geom.getTetra(nt).getIndexOf(v);
					if (nLocInd < 0) {
						PsDebug.warning("Error in neighbours");
						return null;
					}
					// The corner locInd may already be linked to a different global vertex.
					newV = 4*t+locInd;
					// Follows parent links to the root of each corner's group, because a corner
					// may already have been merged with others through a different neighbour.
					while (mergedInds.m_data[newV] != newV)
						newV = mergedInds.m_data[newV];
					newNV = 4*nt+nLocInd;
					while (mergedInds.m_data[newNV] != newNV)
						newNV = mergedInds.m_data[newNV];
					if (newV != newNV) {
						// Merges the two groups by hanging the neighbour's root under this
						// corner's root. Corners end up in one group only if they are joined
						// through a chain of neighbour faces.
						mergedInds.m_data[newNV] = newV;
					}
				}
			}
		}

		// Find disconnected vertices - enumerate components.
		PiVector vEnumeration = new PiVector(4*numT);
		vEnumeration.setConstant(-1);
		int numV = 0;
		PiVector vNew2Old = new PiVector(4*numT);
		for (t=0; t<numT; t++) {
			for (i=0; i<4; i++) {
				v = 4*t+i;
				// Each group becomes one new vertex, numbered in the order groups are first met.
				// The tetras are renumbered in place. For example, two tetras that share a vertex
				// but are not linked through neighbour faces give two groups, and so two copies of
				// that vertex.
				while (mergedInds.m_data[v] != v)
					v = mergedInds.m_data[v];
				if (vEnumeration.m_data[v] < 0) {
					vNew2Old.m_data[numV] = tets[t].m_data[i];
					vEnumeration.m_data[v] = numV++;
				}
				tets[t].m_data[i] = vEnumeration.m_data[v];
			}
		}
		vNew2Old.setSize(numV);

		// The old array is fetched before resizing because the new vertices are read from it by
		// old index, and numV may be larger than the old vertex count.
		PdVector oldVertices[] = geom.getVertices();
		geom.setNumVertices(numV);
		for (v=0; v<numV; v++) {
			geom.setVertex(v, oldVertices[vNew2Old.m_data[v]]);
		}
		return vNew2Old;
	}
	

	/**
	* Create edge set from edges.
	* The vertices are shared instances of the tetra set,
	* so any change to the tetra set vertices must be communicated to
	* the polygon set (and vice versa).
	* @param geom the tetra set to create polygons from.
	* @return a polygon set containing the edge segments of the tetra set.
	*/
	public static PgPolygonSet convertToPolygonSet(PgTetraSet geom) {
		PgPolygonSet ps = new PgPolygonSet(3);	// Edge set should be 3 dimensional!
		ps.setName("PolygonSet of "+geom.getName());
		// Sharing is on only for setVertices, so the polygon set refers to the tetra set's vertex
		// array. It is switched off again before edges are assigned.
		ps.setEnabledInstanceSharing(true);
		ps.setNumVertices(geom.getNumVertices());
		ps.setMaxNumVertices(geom.getMaxNumVertices());
		ps.setVertices(geom.getVertices());
		ps.setEnabledInstanceSharing(false);
		PgEdgeStar edges[] = geom.makeEdgeStars();
		int num = edges.length;
		ps.setNumPolygons(num);
		for (int i=0; i<num; i++) {
			PiVector edge = new PiVector(edges[i].m_data[0], edges[i].m_data[1]);
			ps.setPolygon(i, edge);
		}

		return ps;
	}


	/**
	* Create element set from faces.
	* The created element set shares the vertex instances of the tetra set,
	* so any change to the tetra set vertices must be communicated to
	* the element set.
	* @param geom the tetra set to make faces from.
	* @return a element set containing the faces of the tetra set.
	*/
	public static PgElementSet convertFacesToElementSet(PgTetraSet geom) {
		PgElementSet es = new PgElementSet(3);	// Element set should be 3 dimensional!
		es.setName("Faces of "+geom.getName());
		es.setEnabledInstanceSharing(true);
		es.setNumVertices(geom.getNumVertices());
		es.setMaxNumVertices(geom.getMaxNumVertices());
		es.setVertices(geom.getVertices());
		es.setEnabledInstanceSharing(false);

		int numT = geom.getNumTetras();
		int i, t, num = 0;
		for (t=0; t<numT; t++) {
			for (i=0; i<4; i++) {
				// Boundary faces (-1) are always counted, and a shared interior face is counted
				// once, by the higher tetra index. The filling pass below must use the same test.
				if (geom.getNeighbour(t).m_data[i] < t)
					num++;
			}
		}
		es.setNumElements(num);

		int j;
		num = 0;
		for (t=0; t<numT; t++) {
			for (i=0; i<4; i++) {
				if (geom.getNeighbour(t).m_data[i] < t) {
					PiVector face = new PiVector(3);
					for (j=0; j<3; j++)
						face.m_data[j] = geom.getTetra(t).m_data[(i+j+1)%4];
					es.setElement(num++, face);
				}
			}
		}
		return es;
	}


	/**
	* Compute the vertex including all subclasses of PdVector with the barycentric coordinates of the
	* vector, the element index and the tetras and vertices of the geometry.
	* @param vertex return parameter, a vertex with correct geometric dimension is created if null.
	* @param geom geometry with vertices and tetras.
	* @param bary barycentric coordinates of the vertex.
	* @return the vertex, subclass of PdVector, with the specified location, or null if the
	*			element index is out of range or the element is not a tet.
	*/
	public static PdVector getVertex(PdVector vertex, PgTetraSet geom, PdBary bary){
		int					tetInd;
		PiVector			element;

		// Sanity check for element index.
		tetInd = bary.getElementInd();
		// The index in bary must name an existing tetra, otherwise null is returned.
		if (tetInd<0 || tetInd>=geom.getNumTetras()){
			PsDebug.warning("Edge index out of bounds.");
			return null;
		}
		// Get current tet.
		element = geom.getTetra(tetInd);
		if (element.getSize()!=4){
			// Wrong element type.
			PsDebug.warning("Element is not a tet.");
			return null;
		}
		// Compute vertex in tetrahedron.
		vertex = bary.getVertex(vertex,
								geom.getVertex(element.m_data[0]),
								geom.getVertex(element.m_data[1]),
								geom.getVertex(element.m_data[2]),
								geom.getVertex(element.m_data[3]));
		return vertex;
	}

	/**
	* Make normal vector for tet face.
	* @param geom the tet set to make normal for tri. 
	* @param tet the number of the tetrahedron.
	* @param locFaceInd the index of the face to calculate the normal for.
	* @return the normal vector perpendicular to the specified face.
	*/
	public static PdVector makeFaceNormal(PgTetraSet geom, int tet, int locFaceInd) {
		PiVector tetra = geom.getTetra(tet);
		// Calculate triangle normal.
		int v = tetra.m_data[locFaceInd];
		int v0= tetra.m_data[(locFaceInd+1)%4];
		int v1 = tetra.m_data[(locFaceInd+2)%4];
		int v2 = tetra.m_data[(locFaceInd+3)%4];
		PdVector normal = PdVector.crossNew(
			PdVector.subNew(geom.getVertex(v1),geom.getVertex(v0)),
			PdVector.subNew(geom.getVertex(v2),geom.getVertex(v0)));
		normal.normalize();
		// Assert orientation by dot product between normal and
		// the difference vector to the opposite vertex.
		if (((normal.dot(geom.getVertex(v)))-
			(normal.dot(geom.getVertex(v0)))) < 0.0) {
			// After this flip, the unit normal points toward the opposite vertex v, into the
			// tetra.
			normal.multScalar(-1.0);
		}
		return normal;
	}
}
