package jvx.volume;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgFaceStar;
import jv.geom.PgPointSet;
import jv.geom.PgTexture;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PgJvxSrc;
import jv.project.PvGeometryIf;
import jv.rsrc.PsJavaView;
import jv.vecmath.P_Vector;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuData;

/**
 *	This class maintains sets of cubes.
 */

public class PgCubeSet extends PgPointSet {

//##########################################################################
//##														    			  ##
//##								 Constants		             			  ##
//##															  			  ##
//##########################################################################

    /** constant defining local vertex indices of the edges of a cube.
     * The edge connecting the vertices [0] and [1] has index 0 in this matrix, etc.
     */
	public static final int LOCAL_EDGE_TO_VERTEX[][] = { 
		{0, 1}, 
		{2, 3}, 
		{4, 5}, 
		{6, 7},
		{0, 2}, 
		{1, 3}, 
		{4, 6}, 
		{5, 7},
		{0, 4}, 
		{1, 5}, 
		{2, 6}, 
		{3, 7}
	};
	
    /** constant defining local vertex indices of the faces of a cube.
     * The face connecting the vertices [0] [2] [6] [4] has index 0 in this matrix, etc.
     */
	public static final int LOCAL_FACE_TO_VERTEX[][]={
		{0, 2, 6, 4},
		{3, 1, 5, 7},
		{1, 0, 4, 5},
		{2, 3, 7, 6},
		{0, 1, 3, 2},
		{5, 4, 6, 7}
	};

//##########################################################################
//##														    			  ##
//##							 Internal Variables              			  ##
//##															  			  ##
//##########################################################################

    /** Label cubes. */
	protected boolean m_bShowCubeLabels;

    /** Items describing a cube, only cubes with this dimension are supported. */
	protected static final int m_dimOfCubes	 = 8;
   
    /** Current number of cubes. */
	protected int m_numCubes;

    /** Maximum number of cubes. */
	protected int m_maxNumCubes;

    /** Vector field describing cubes. */
	protected PiVector m_cube[];

    /** Colors attached to cubes, optional field. */
	protected Color m_cubeColor[];

    /** Vector field containing neighbors of cubes. */
	protected PiVector m_neighbour[];

    /** list of boundary elements. */
	protected PgCubeBndElementSet [] m_bndList;

    /** Track and display boundaries of geometry. */
	protected boolean m_bShowBoundaries;
	
    /** Display boundaries of geometry with tags. */
	protected boolean m_bShowTaggedBoundaries;

    /** Display color of boundary elements. */
	protected PdColor m_globalBndColor;

    /** Display color of tagged boundary elements. */
	protected PdColor m_globalBndTagColor;

    /** Show textures on cubes. */
	protected boolean m_bShowCubeTexture;

    /** Texture coordinates assigned to cube vertices, optional field. */
	protected PdVector m_cubeTexture[][];

    /** Display edge-graph of geometry. */
	protected boolean m_bShowEdges;
	
	/** Display edge-graph of geometry with colors. */
	protected boolean m_bShowEdgeColors;
	
	/** Use element colors on edge-graph. */
	protected boolean m_bShowEdgeColorFromCubes;
	
	/** Use vertex colors on edge-graph. */
	protected boolean m_bShowEdgeColorFromVertices;

    /** Global color of all edges. */
	protected PdColor m_globalEdgeColor;

	/** Global size for all edges of edge graph. */
	protected PuDouble m_globalEdgeSize;

	/** Scaling parameter for display of cubes. */
	protected PuDouble m_scaleCubePaint;	
	
    /** Show cubes. */
	protected boolean m_bShowCubes;

    /** Show tagged cubes. */
	protected boolean m_bShowTaggedCubes;

    /** Display color attached to cubes. */
	protected boolean m_bShowCubeColors;

    /** Show cubes in smooth mode */
	protected boolean m_bShowSmoothLighting;

    /** Show edges with smooth colors */
	protected boolean m_bShowSmoothEdgeColors;

    /** Show cubes in smooth mode, color (alternatively texture)*/
	protected boolean m_bShowSmoothCubeColors;
	
    /** Show cubes in smooth mode with vertex colors*/
	protected boolean m_bShowCubeColorFromVertices;

    /** Color attached to all cubes, if no cube colors exist. */
	protected PdColor m_globalCubeColor;
	
    /** Color attached to all tagged cubes. */
	protected PdColor m_globalCubeTagColor;

    /** Number of faces, automatically recomputed. */
	protected int m_numFaces;
	
    /** Vector field describing faces. */
	protected PiVector m_face[];
	
    /** Colors attached to faces, optional field. */
	protected Color m_faceColor[];

//##########################################################################
//##														    			  ##
//##									 Init		         			  	  ##
//##															  			  ##
//##########################################################################

    /** empty Constructor.
     */
    public PgCubeSet() {
		this(3);
		// Runs after init, so the default constructor shows vertices while init alone hides them.
		m_bShowVertices = true;
    }

    /** Constructor with given vertex dimension.
     * @param aSize vertex dimension.
     */
	public PgCubeSet(int aSize) {
		super(aSize);
		setType(34);  			// define generalized type
		setTag(7);

		addGeometryItem("Cube");
		setDimOfSimplex(2); 					// only two indices in subsimplices.
		m_cube      = new PiVector[0];
		m_neighbour = null;
		m_cubeTexture = null;
		m_globalCubeColor = new PdColor(PsConfig.getMessage(24017), this);
		m_globalCubeTagColor = new PdColor(PsConfig.getMessage(24019), this);
		m_globalEdgeColor = new PdColor(PsConfig.getMessage(24023), this);
		m_globalEdgeSize = new PuDouble(PsConfig.getMessage(24025), this);
		m_scaleCubePaint = new PuDouble(PsConfig.getMessage(true, 24000, "Cube Scaling"), this);
		m_globalBndColor	= new PdColor(PsConfig.getMessage(24026), this);
		m_globalBndTagColor = new PdColor(PsConfig.getMessage(24027), this);
		// initialize only for exact instances of this class
		if (getClass() == PgCubeSet.class) {
			init();
		}
	}

	public void init() {
// use init of superclass
		super.init();
//  don't show vertices on this level
		m_bShowCubeLabels 			= false;
		m_bShowVertices 			= false;
// cube stuff
		setMaxNumCubes(0);
		m_bShowCubes 				= false;	
		m_bShowTaggedCubes			= true;	
		m_cubeColor					= null;
		m_bShowCubeColors			= false;	
		m_globalCubeColor.setColor(new Color(255,225,0));
		m_globalCubeTagColor.setColor(Color.magenta);
		m_bShowSmoothLighting		= false;	
		m_bShowSmoothCubeColors		= false;	
		m_bShowCubeColorFromVertices= false;

// edge stuff
		m_bShowEdges 				   = true;
		m_bShowEdgeColors			   = false;
		m_bShowSmoothEdgeColors   = false;
		m_bShowEdgeColorFromCubes      = false;
		m_bShowEdgeColorFromVertices = false;
		m_globalEdgeColor.setColor(Color.black);
		// Edge size ranges from 0 to 10 with default 1.
		m_globalEdgeSize.setDefBounds(0., 10., 1., 2.);
		m_globalEdgeSize.setDefValue(1.);
		m_globalEdgeSize.init(); 	// initialize size of edges
		// Cube scaling ranges from 0 to 1 with default 0.5. Paint uses it as the shrink factor for
		// small cubes.
		m_scaleCubePaint.setDefBounds(0., 1., .01, .1);
		m_scaleCubePaint.setDefValue(0.5);
		m_scaleCubePaint.init(); 	// initialize cube scaling

// boundary handling
		m_bndList = null;
		m_bShowBoundaries 	   	  = false;
		m_bShowTaggedBoundaries   = false;
		m_globalBndColor.setColor(Color.blue);
		m_globalBndTagColor.setColor(Color.magenta);
// texturing
		m_cubeTexture	= null;
		m_bShowCubeTexture    = false;
		m_dimOfTextures = 3; // Texturing defined in R^3
	}

    /** Return geometry object in Jvx format.
     * @return Returns a Jvx geometry class holding all data required to write a .jvx file.
     */
    public PgJvxSrc getJvx() {
        PgJvxSrc jvx = super.getJvx();

		// Store displaying parameters.
        jvx.setType(34);
        jvx.showElementLabels(isShowingCubeLabels());
        jvx.showTaggedElements(isShowingTaggedCubes());
        jvx.showElements(isShowingCubes());
        jvx.setNumElements(getNumCubes());
        jvx.setElements(getCubes());
        jvx.setNeighbours(getNeighbours());
        jvx.showSmoothLighting(isShowingSmoothLighting());
        jvx.showSmoothElementColors(isShowingSmoothCubeColors());
        jvx.showElementColorFromVertices(isShowingCubeColorFromVertices());
        jvx.showElementColors(isShowingCubeColors());
        jvx.setGlobalElementColor(getGlobalCubeColor());
        jvx.setGlobalElementTagColor(getGlobalCubeTagColor());
        // Cube textures are written only when sized to the current capacity.
        if (hasCubeTextures()) {
            jvx.showElementTexture(isShowingCubeTexture());
            jvx.setElementTextures(getCubeTextures());
        } else {
            jvx.showElementTexture(false);
        }
        jvx.showEdges(isShowingEdges());
        jvx.showEdgeColors(isShowingEdgeColors());
        jvx.showEdgeColorFromElements(isShowingEdgeColorFromCubes());
        jvx.showEdgeColorFromVertices(isShowingEdgeColorFromVertices());
        jvx.showSmoothEdgeColors(isShowingSmoothEdgeColors());
        jvx.setGlobalEdgeColor(getGlobalEdgeColor());
        jvx.setGlobalEdgeSize(getGlobalEdgeSize());
        jvx.showBoundaries(isShowingBoundaries());
        jvx.setGlobalBndColor(getGlobalBndColor());
        jvx.setGlobalBndTagColor(getGlobalBndTagColor());
        return jvx;
    }
 
    /** Define geometry object according to Jvx geometry.
     * @param jvx Jvx geometry class holding all data required to write a .jvx file.
     */ 
    public void setJvx(PgJvxSrc jvx) {
        super.setJvx(jvx);
		// Read out displaying parameters.
		showCubeLabels(   				jvx.isShowingElementLabels());
		showTaggedCubes(  				jvx.isShowingTaggedElements());
		showCubes(   	  				jvx.isShowingElements());
		// The count must be set before setCubes, which copies only m_numCubes entries and rejects
		// shorter arrays.
		setNumCubes(	  				jvx.getNumElements());
		setCubes(		  				jvx.getElements());
		if (jvx.getNeighbours() != null) {
			setNeighbours(				jvx.getNeighbours());
		} else {
			// Missing neighbours are computed only when automatic neighbour computation is
			// enabled.
			if (PsJavaView.m_bAutoNeighbour)	makeNeighbour();
			else setNeighbours(		null);
		}
		
		showSmoothLighting( 			jvx.isShowingSmoothLighting());
		showSmoothCubeColors(			jvx.isShowingSmoothElementColors());
		showCubeColorFromVertices(		jvx.isShowingElementColorFromVertices());
		if (jvx.getGlobalElementColor()	 != null)	
			setGlobalCubeColor(	 		jvx.getGlobalElementColor());
		if (jvx.getGlobalElementTagColor() != null)
			setGlobalCubeTagColor(		jvx.getGlobalElementTagColor());
		
		showCubeColors(			 		jvx.isShowingElementColors());
		setCubeTextures(                jvx.getElementTextures());
		// Must follow setCubeTextures. Switching cube textures on also switches vertex textures
		// off.
		showCubeTexture(                jvx.isShowingElementTexture());
		
		showEdges(						jvx.isShowingEdges());
		showEdgeColors(					jvx.isShowingEdgeColors());
		showEdgeColorFromCubes(         jvx.isShowingEdgeColorFromElements());
		showEdgeColorFromVertices(      jvx.isShowingEdgeColorFromVertices());
		showSmoothEdgeColors(           jvx.isShowingSmoothEdgeColors());
		if (jvx.getGlobalEdgeColor() != null)		
			setGlobalEdgeColor(			jvx.getGlobalEdgeColor());
		setGlobalEdgeSize(   			jvx.getGlobalEdgeSize());
		showBoundaries(					jvx.isShowingBoundaries());
		if (jvx.getGlobalBndColor() != null)		
			setGlobalBndColor(			jvx.getGlobalBndColor());
		if (jvx.getGlobalBndTagColor() != null)
			setGlobalBndTagColor(		jvx.getGlobalBndTagColor());

		// Set vector fields based on cubes.
		if (jvx.getNumVectorFields() > 0) {
			int numFields = jvx.getNumVectorFields();
			for (int k=0; k<numFields; k++) {
				if (jvx.isVectorElementBased(k)) {
					PgVectorField vf = getVectorField(k);
					PdVector [] vector = jvx.getVectors(k);
					// A field without vectors ends the method, so later element-based fields are
					// not set either.
					if (vector == null) {
						PsDebug.warning("missing vectors in vector field["+k+"].");
						return;
					}
					int numVectors = vector.length;
					vf.setGeometry(this);
					// Based-on value 1 marks a field as cube-based; its vector count follows the
					// cube count.
					vf.setBasedOn(1);
					vf.setNumVectors(numVectors);
					vf.setVectorColors(jvx.getVectorFieldColors(k));
					vf.setVectors(vector);
				}
			}
		}
    }

	/** Apply modeling matrix to cube set and boundary elements.
	 * @return	returns 	true on success
	 *			returns 	false on error.
	 */
	public boolean applyModelingMatrix() {
		if (!hasModelMatrix())	return false;
// transform boundary elements
		if (hasBoundary()) {
			int numBnds = getNumBoundaries();
			for (int i=0; i<numBnds; i++) {
				// Boundaries receive the same matrix before the superclass transforms vertices and
				// vector fields.
				m_bndList[i].setModelMatrix(m_modelMatrix);
				m_bndList[i].applyModelingMatrix();
			}
		}
// trasform vertices, vectors, in vector fields
		return super.applyModelingMatrix();
	}
	
    /** Creates and returns a copy of this object.
     * The precise meaning of "copy" may depend on the class of the object.
     * The general intent is that, for any object x, the expression:
     * <blockquote><pre>x.clone().equals( x)</pre></blockquote>
     * will be true. This is not an absolute requirement.
     * <br><br>
     * Copying an objects will create a snapshot of the current state of the
     * object being copied. The returned object will be new and independent of
     * the original.
     * <br>
     * An application should generally use the super.clone method to create the copy, 
     * and should avoid calling the Object constructor explicitly.
     * <br>
     * By convention, the returned object should be obtained by calling super.clone.
     *
     * @return    a clone of this instance.
     */
    public Object clone() {
		PgCubeSet clone = (PgCubeSet)super.clone();
		if (clone == null)	return null;

// clone reflective arrays
		clone.m_globalCubeColor		= (PdColor)(m_globalCubeColor.clone());
		clone.m_globalCubeTagColor	= (PdColor)(m_globalCubeTagColor.clone());
		clone.m_globalCubeColor.setParent(clone);
		clone.m_globalCubeTagColor.setParent(clone);
		clone.m_globalBndColor  	= (PdColor)(m_globalBndColor.clone());
		clone.m_globalBndTagColor	= (PdColor)(m_globalBndTagColor.clone());
		clone.m_globalBndColor.setParent(clone);
		clone.m_globalBndTagColor.setParent(clone);
		clone.m_globalEdgeSize 		= (PuDouble)(m_globalEdgeSize.clone());
		clone.m_globalEdgeColor 	= (PdColor)(m_globalEdgeColor.clone());
		clone.m_globalEdgeSize.setParent(clone);
		clone.m_globalEdgeColor.setParent(clone);
		clone.m_scaleCubePaint 		= (PuDouble)(m_scaleCubePaint.clone());
		clone.m_scaleCubePaint.setParent(clone);
// clone cube array
		if (m_cube != null) clone.m_cube	= (PiVector[]) (P_Vector.clone(m_cube));
		if (m_cubeColor != null) clone.m_cubeColor = 
												( Color[] ) (m_cubeColor.clone());
		if (m_cubeTexture != null) clone.m_cubeTexture = 
												(PdVector[][]) (P_Vector.clone(m_cubeTexture));
		if (m_neighbour != null) clone.m_neighbour	= 
												(PiVector[])(P_Vector.clone(m_neighbour));
// clone boundaries
		if (m_bndList != null) {
			// The clone first drops the shared list. setBoundary then attaches deep copies to the
			// clone, leaving the original's boundaries attached to the original.
			clone.m_bndList	= null;

			// getNumBoundaries also removes deleted boundaries from this object.
			int numBnd = getNumBoundaries();
			if (numBnd > 0) {
				PgCubeBndElementSet [] bndClone = (PgCubeBndElementSet []) m_bndList.clone();
				for (int i=0; i<numBnd; i++) {
					bndClone[i] = (PgCubeBndElementSet) bndClone[i].clone();
				}
				clone.setBoundary(bndClone);
			}
		}
		return clone;
    }

    /** Copy given object into this instance.
     * @param g object to be copied.
     */ 
    public void copy(PsObject g) {
		super.copy(g);
		if(g == null)		return;
		// Only cube sets contribute cube data; other objects are copied by the superclass alone.
		if(!(g instanceof  PgCubeSet))	return;
        PgCubeSet geom = (PgCubeSet)g;

		m_bShowCubeLabels			= geom.m_bShowCubeLabels;
		m_bShowBoundaries			= geom.m_bShowBoundaries;
		m_bShowTaggedBoundaries		= geom.m_bShowTaggedBoundaries;
		m_bShowCubeTexture			= geom.m_bShowCubeTexture;

		m_bShowEdges				= geom.m_bShowEdges;
		m_bShowEdgeColors           = geom.m_bShowEdgeColors;
		m_bShowCubes				= geom.m_bShowCubes;
		m_bShowTaggedCubes			= geom.m_bShowTaggedCubes;
		m_bShowCubeColors			= geom.m_bShowCubeColors;
		m_globalBndColor.copy( 		geom.m_globalBndColor);
		m_globalBndTagColor.copy(	geom.m_globalBndTagColor);
		m_globalEdgeColor.copy( 	geom.m_globalEdgeColor);
		m_globalEdgeSize.copy( 		geom.m_globalEdgeSize);
		m_globalCubeColor.copy( 	geom.m_globalCubeColor);
		m_globalCubeTagColor.copy(	geom.m_globalCubeTagColor);
		m_scaleCubePaint.copy(  	geom.m_scaleCubePaint);

		copyCubeSet(geom);
// adjust vector fields
		int numvf = getNumVectorFields();
		// Cube-based fields (based-on value 1) are attached to this geometry.
		for (int i=0; i<numvf; i++) {
			PgVectorField vf = getVectorField(i);
			if (vf.getBasedOn() == 1)
				vf.setGeometry(this);
		}
     }

	/** Copies vector fields and fields describing
	 * connectivity of the object but does not copy vertices.
	 * The purpose is to reuse the same connectivity 
	 * with different vertex coordinates in different geometries.
	 */
	public void copyCubeSet(PgCubeSet geom) {
		setNumCubes(geom.getNumCubes());
		PiVector.copy (m_cube, 0, geom.getCubes(), 0, m_numCubes);
		PiVector[] neighbour = geom.getNeighbours();
		if (neighbour != null) {
			PiVector.copy(m_neighbour, 0, neighbour, 0, m_numCubes);
		} else m_neighbour = null;
		if (geom.m_cubeColor != null) {
			assureCubeColors();
			PdColor.copy(m_cubeColor, 0, geom.getCubeColors(),0,m_numCubes);
		} else  m_cubeColor = null;

		// Textures are copied per cube with the source's per-cube length.
		if (geom.m_cubeTexture != null) {
			assureCubeTextures();
			for (int i=0; i<m_numCubes; i++)
				PdVector.copy(m_cubeTexture[i], 0, geom.m_cubeTexture[i],0,geom.m_cubeTexture[i].length);
		} else  m_cubeTexture = null;
		
		// Boundaries are copied into existing or new entries sized to the source list.
		if (geom.hasBoundary()) {
			PgCubeBndElementSet [] bndList = geom.getBoundaries();
			assureBoundary(bndList.length);
			for (int i=0; i<m_bndList.length; i++)
				m_bndList[i].copy(bndList[i]);
		} else m_bndList = null;
	}
	
    /** Copy only connectivity.
	 */
	public void copyConnectivity(PgCubeSet geom) {
		setNumCubes(geom.getNumCubes());
		PiVector.copy (m_cube, 0, geom.getCubes(), 0, m_numCubes);
		PiVector[] neighbour = geom.getNeighbours();
		if (neighbour != null) {
			PiVector.copy(m_neighbour, 0, neighbour, 0, m_numCubes);
		} else m_neighbour = null;
	}

    /** Returns a string that describes this object. 
     * This method should be overridden, if the subclass contains additional objects.
     * @return the string.
     */
    public String toString() {
        StringBuffer strBuf = new StringBuffer("");
        strBuf.append(super.toString());
        strBuf.append("\t ******* PgCubeSet *********\n");
        strBuf.append("\t m_numCubes    = "+m_numCubes+" (max = "+m_maxNumCubes+")\n");
        strBuf.append("\t m_numBndSegments = "+getNumBoundaries()+"\n");
        strBuf.append("\t ******* m_cube *******\n");
        if (m_cube != null) {
            for (int i=0; i<m_numCubes; i++) {
                strBuf.append("\t ["+i+"] = "+m_cube[i].toShortString());
            }
        } else {
            strBuf.append("\t m_cube = null\n");
        }
        strBuf.append("\t ******* m_neighbour *******\n");
        if (m_neighbour != null) {
            for (int i=0; i<m_numCubes; i++) {
                strBuf.append("\t ["+i+"] = "+m_neighbour[i].toShortString());
            }
        } else {
            strBuf.append("\t m_neighbour = null\n");
        }
		strBuf.append("\t ******* m_cubeTexture *******\n");
		if (m_cubeTexture != null && m_numCubes > 0) {
			for (int i=0; i<m_numCubes; i++) {
				if (m_cubeTexture[i] !=null) {
					for(int j=0; j<m_cubeTexture[i].length; j++) {
						strBuf.append("\t ["+i+"]["+j+"] = "+m_cubeTexture[i][j].toShortString() );
					}
				} else {
					strBuf.append("\t ["+i+"] = "+null);
				}
			}
		} else {
			strBuf.append("\t m_cubeTexture = null\n");
		}
        return strBuf.toString();
    }

    /** Method communicating the state with the observing PsUpdateIf.
     *
     * The default implementation in PsObject clones the object 
	 * and communicates the clone to the observer PsUpdateIf.
     * This method may be overridden for objects which cannot afford to be 
     * cloned.
     * Communication of updates to the observer is done using the observer pattern.
     * All (sub)objects may communicate changes with their observers implementing
     * the PsUpdateIf interface.
     *
     * @param event Constants identifying the communicated changes are defined in PsUpdateIf.
     */
	public boolean update( Object event ){
		PsDebug.notify("called");

		// Changes of the owned color and size parameters are passed upward as a null event, the
		// same path taken for null itself.
		if (event == null || event == this) {
			return super.update(event);
		} else if (event == m_globalBndColor)	return super.update(null);
		else if (event == m_globalBndTagColor)	return super.update(null);
		else if (event == m_globalEdgeColor) 	return super.update(null);
		else if (event == m_globalEdgeSize)		return super.update(null);
		else if (event == m_scaleCubePaint)    	return super.update(null);
		else if (event == m_globalCubeColor)	return super.update(null);
		else if (event == m_globalCubeTagColor)	return super.update(null);
		else												return super.update(event);
	}


//##########################################################################
//##														    			  ##
//##								 CUBE  SET		         			  ##
//##															  			  ##
//##########################################################################

/* ******************************************************************************************
 * The vertices of the cube are denoted
 *
 *                 6  _________7
 *                   /|       /|
 *                  / |      / |
 *                 /  |     /  |
 *                4|__|____5   |
 *                |   |    |   |
 *                |   |2___|___|3
 *                |   /    |   /
 *                |  /     |  /
 *                | /      | /
 *                |/_______|/
 *                0        1
 *
 *  The bottom has the indices 0,1,2,3, the sides are numbered
 *  consequential.
 *  A neighbour field m_neighbour[]	describes the adjacent cube or is -1 if there is none.
 *  ******************************************************************************************
 */

// **************************** Cube Set ****************************************

    /** Publish cube to list of cubes.
     * @param cube cube to be added.
     * @return The index of added cube.
     */
	public int addCube (PiVector cube) {
		if (cube == null || cube.getSize()!=8)  {
			PsDebug.warning("argument tetrahedron too small.");
			return -1;
		} else {
			int num = getNumCubes();
			// Capacity grows by about 20% each time it is full. For example, 0 cubes grows to 1, 4
			// to 6, and 10 to 13.
			if (m_numCubes == m_maxNumCubes) setMaxNumCubes((int)((m_numCubes+1)*1.2));
			setNumCubes(num+1);
			setCube(num, cube);
			if (m_cubeColor != null)	m_cubeColor[num] = m_globalCubeColor.getColor();
			return num;
		}
	}

// **************************** Colors ****************************************

	/** Get cube color.
	 * @return PdColor of all cubes, if no specific color for each cube
	 *		has been assigned.
	 */
	public Color getGlobalCubeColor()				{return m_globalCubeColor.getColor();}
	public Color getGlobalCubeTagColor()			{return m_globalCubeTagColor.getColor();}
	public void setGlobalCubeColor(Color color)		{m_globalCubeColor.setColor(color);}
	public void setGlobalCubeTagColor(Color color)	{m_globalCubeTagColor.setColor(color);}
	public Color getGlobalEdgeColor()				{return m_globalEdgeColor.getColor();}
	public double getGlobalEdgeSize()           	{return m_globalEdgeSize.getValue();}
	public void setGlobalEdgeColor(Color color)		{m_globalEdgeColor.setColor(color);}
	public void setGlobalEdgeSize(double size)		{m_globalEdgeSize.setValue(size);}
	public Color getGlobalBndColor()				{return m_globalBndColor.getColor();}
	public Color getGlobalBndTagColor() 			{return m_globalBndTagColor.getColor();}
	public void setGlobalBndColor(Color color) 		{m_globalBndColor.setColor(color);}
	public void setGlobalBndTagColor(Color color)	{m_globalBndTagColor.setColor(color);}

	
	/** Access cube array to read only.
	 * @return vector field containing the vertices of cubes.
	 */
	public PiVector [] getCubes() {return m_cube;}

    /** Access cube colors.
	 * @return Returns null, if no specific cube colors have been defined.
	 */
	public Color[] getCubeColors() {return m_cubeColor;}
	public PdVector [][] getCubeTextures() {return m_cubeTexture;}
	public PdVector [] getCubeTexture (int ind) {
		if (!hasCubeTextures()) {
			PsDebug.warning("missing cube textures");
			return null;
		}
		if (ind>=0  && m_numCubes > ind) return m_cubeTexture[ind];
		else {
			PsDebug.warning("index out of range, ind = "+ind);
			return null;
		}
	}

	/** Get list of vertex-texture coordinates.
	 * It multiples indices and coordinates such that only one texture
	 * is assigned to each cube index.
	 * This method is only functional when cube textures are defined.
	 * @return PdVector [] discretized Texture coordinates
	 */
    public PdVector [] getVertexTextures() {
		// Real vertex textures take priority; the per-cube list is only a fallback.
		if (hasVertexTextures())	return super.getVertexTextures();
		else {
			if (!hasCubeTextures())				return null;
			int num = getNumCubeIndices();
			PdVector [] texCoord = new PdVector[num];
			num = 0;
			for (int  k=0; k<m_numCubes; k++) {
				for (int kk=0; kk<m_dimOfCubes; kk++) {
					// Flattened in cube order, eight entries per cube: entry 8*k + kk is corner kk
					// of cube k, so cube 2 corner 3 is entry 19. Vertices shared by several cubes
					// therefore appear several times.
					texCoord[num++] = m_cubeTexture[k][kk];
				}
			}
			return texCoord;
		}
	}

    /** Selective access to field describing neighbour cube of each cube. */
	public PiVector [] getNeighbours() {return m_neighbour;}

// **************************** Boundaries ****************************************

	/** Return the number of boundary Elements
	 * @return number of boundary segments
	 */
	public int getNumBoundaries() {
		// Reading the count also removes boundaries tagged 2 as a side effect, so hasBoundary and
		// getNumBoundaries change m_bndList.
		removeDeletedBoundaries();
		if (m_bndList == null) return 0;
		else return m_bndList.length;
	}

    /** Check if geometry has a boundary */
	public boolean hasBoundary() {
		if (getNumBoundaries() > 0) return true;
		else return false;
	}
	

	/** Return boundary segments of geometry.
     * \note Do not change the boundary elements.
	 * @return m_boundary of geometry.
	 */
	public PgCubeBndElementSet [] getBoundaries() {
		// Never returns null: a missing list is replaced by an empty one.
		if (m_bndList == null) {
			assureBoundary(0);
			return m_bndList;
		} else {
			removeDeletedBoundaries();
			return m_bndList;
		}
	}

	/** Remove all boundary elements.
	 */
	public void removeBoundaries() {
		// Each boundary is detached before the list is dropped.
		if (m_bndList == null) return;
		for (int i=0; i<m_bndList.length; i++) {
			m_bndList[i].setCubeSet(null);
		}
		m_bndList = null;		
	}
	
	/** Remove all deleted boundaries of geometry
	 * @return number of deleted boundary segments
	 */	
	public int removeDeletedBoundaries() {
		if (m_bndList == null) return 0;
		
		int novb = 0;
		for (int i=0; i<m_bndList.length; i++) {
			// Tag 2 marks a deleted boundary.
			if (!m_bndList[i].hasTag(2)) novb++;
		}
		if (novb == m_bndList.length) return 0;
// shrink m_bndList array
		PgCubeBndElementSet oldBnd[] = m_bndList;
		m_bndList = new PgCubeBndElementSet[novb];
		int ind = 0;
		for (int i=0; i<oldBnd.length; i++) {
			// Removed boundaries are detached from this set; kept ones retain their order.
			if (oldBnd[i].hasTag(2)) oldBnd[i].setCubeSet(null);
			else m_bndList[ind++] = oldBnd[i];
		}
		// Returns how many boundaries were removed, 0 when none were tagged.
		return oldBnd.length-novb;
	}
	
	/** Set boundary elements of geometry to a set of new elements.
     * Old boundary is removed. It does only set pointers, does not copy the elements.
	 * @param newBnd new array of new boundary elements.
	 */ 
	public void setBoundary(PgCubeBndElementSet [] newBnd) {
		if (newBnd == null) {
			removeBoundaries();
			return;
		}
		// Stores the given elements by reference and attaches each to this set, then drops those
		// tagged 2.
		m_bndList = new PgCubeBndElementSet[newBnd.length];
		for (int i=0; i<newBnd.length; i++) {
			m_bndList[i] = newBnd[i];
			m_bndList[i].setCubeSet(this);
		}
		removeDeletedBoundaries();
	}

	/** Check if boundary is of certain size, if not extend
	 * @param Size minimal size of boundary
	 */
	public void assureBoundary(int Size) {
		// Resizes only when the length differs. Kept entries lose tag 2, so resizing revives
		// deleted boundaries.
		if (m_bndList!= null && m_bndList.length == Size) return;
		PgCubeBndElementSet[] tmp = m_bndList;
		m_bndList = new PgCubeBndElementSet [Size];
		int origLength = 0;
		if(tmp != null) {
			origLength = tmp.length;
			for(int i=0; i < Math.min(origLength, Size); i++) {
				m_bndList[i] = tmp[i];
				m_bndList[i].clearTag(2);
			}
		}
		for(int i=origLength; i<Size; i++) {
			// New entries get the vertex dimension, a name of the form Boundary_i, and the current
			// vector dimension.
			m_bndList[i] = new PgCubeBndElementSet(m_dim);
			m_bndList[i].setName("Boundary_"+String.valueOf(i));
			m_bndList[i].setCubeSet(this);
			m_bndList[i].setDimOfVectors(getDimOfVectors());
		}
	}		


// **************************** Booleans ****************************************

		/**	Check the state of edge display.
		*	@return Returns m_bShowEdges.
		*/
		public boolean isShowingEdges() 				{return m_bShowEdges;}
		
    	/** Set to display the edges of the geometry.
     	*	@param flag Switch for turning edge-graph on and off.
     	*/
		public void showEdges(boolean flag) 	{ m_bShowEdges = flag;}
	
	    /** Check the state of colored edge display.
     	*	@return Returns true, if	edges will be shown in color in next display.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingEdgeColors()	{return m_bShowEdgeColors;}
	
    	/** This method enables a user to display the edges of the geometry in color.
     	*	@param flag 	Switch for turning edge display on and off.
     	*/
		public void showEdgeColors(boolean flag) { m_bShowEdgeColors = flag;}

	    /** Check the state of edges colored according to cube colors.
     	*	@return Returns true, if edges are colored according to cube colors.
     	*/
		public boolean isShowingEdgeColorFromCubes() 		{return m_bShowEdgeColorFromCubes;}
    	/** This method enables a user to display edges colored according to cube colors.
     	*	@param flag 	Switch for turning colored edges on and off.
     	*/
		public void showEdgeColorFromCubes(boolean flag)	{ 
			m_bShowEdgeColorFromCubes = flag;
			// Edge colors from cubes and from vertices exclude each other; enabling one disables
			// the other.
			if (flag && m_bShowEdgeColorFromVertices) m_bShowEdgeColorFromVertices = false;
		}	

	    /** Check the state of smooth edge color display.
     	*	@return Returns true, if edges are displayed with smooth colors.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingSmoothEdgeColors()		{return m_bShowSmoothEdgeColors;}

    	/** This method enables a user to display the edges of the geometry using
		*	smooth coloring.
     	*	@param flag 	Switch for turning smooth edge display on and off.
     	*/
		public void showSmoothEdgeColors(boolean flag)	{ m_bShowSmoothEdgeColors = flag;}

	    /** Check the state of edge colored according to vertex colors.
     	*	@return Returns true, if 	edges are colored according to vertex colors.
     	*/
		public boolean isShowingEdgeColorFromVertices()		{return m_bShowEdgeColorFromVertices;}

    	/** This method enables a user to display edges colored according 
		*	to vertex colors.
     	*	@param flag 	Switch for turning colored edges on and off.
     	*/
		public void showEdgeColorFromVertices(boolean flag)	{
			m_bShowEdgeColorFromVertices = flag;
			// Mirror of showEdgeColorFromCubes: enabling vertex-based edge colors disables
			// cube-based ones.
			if (flag && m_bShowEdgeColorFromCubes) m_bShowEdgeColorFromCubes = false;
		}	


	    /** Check the state of cube labeling display.
     	*	@return	Returns true,	if cubes will be labeled in next display.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingCubeLabels()	{return m_bShowCubeLabels;}

	    /** Check the state of cube display.
     	*	@return Returns true, if	cube will be shown in next display.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingCubes()	{return m_bShowCubes;}

	    /** Check the state of tagged cube display.
     	*	@return Returns true, if	cube will be shown in next display.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingTaggedCubes()	{return m_bShowTaggedCubes;}

	    /** Check the state of cube texture display.
     	*	@return Returns true, if	cube texture will be shown in next display.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingCubeTexture()	{return m_bShowCubeTexture;}

	
	    /** Check the state of boundary display.
     	*	@return Returns true, if	boundaries will be displayed.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingBoundaries() 	{return m_bShowBoundaries;}
		
	    /** Check the state of tagged boundary display.
     	*	@return Returns true, if	tagged boundaries will be displayed.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingTaggedBoundaries() 	{return m_bShowTaggedBoundaries;}
		
	    /** Check the state of cube colors display.
     	*	@return Returns true, if	cube colors will be shown in next display.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingCubeColors()	{return m_bShowCubeColors;}

	    /** Check the state of cube smooth shading.
     	*	@return Returns true, if	cubes will be shown with smooth shading.
		*	@return Otherwise returns false.
     	*/
		public boolean isShowingSmoothLighting()	{return m_bShowSmoothLighting;}

    	/** This method enables a user to display the cubes of the geometry using
		*	smooth shading.
     	*	@param flag 	Switch for turning smooth cube display on and off.
     	*/
		public void showSmoothLighting(boolean flag)	{ m_bShowSmoothLighting = flag;}

    	/** This method enables a user to display cube labels.
     	*	@param flag 	Switch for turning cube labels on and off.
     	*/
		public void showCubeLabels(boolean flag) 	{ m_bShowCubeLabels = flag;}
		
    	/** This method enables the user to display cubes.
     	*	@param flag 	Switch for turning cube display on and off.
     	*/
		public void showCubes(boolean flag) 	{ m_bShowCubes = flag;}			
		
    	/** This method enables the user to display tagged cubes.
     	*	@param flag 	Switch for turning tagged cube display on and off.
     	*/
		public void showTaggedCubes(boolean flag) 	{ m_bShowTaggedCubes = flag;}			

    	/** This method enables the user to display cube texture.
     	*	@param flag 	Switch for turning cube texture on and off.
     	*/
		public void showCubeTexture(boolean flag) 	{ 
			m_bShowCubeTexture = flag;
			// Cube and vertex textures exclude each other.
			if (flag && isShowingVertexTexture())	showVertexTexture(false);
		}

    	/** This method enables the user to display vertex textures.
     	*	@param flag 	Switch for turning vertex texture on and off.
     	*/
                public void showVertexTexture(boolean flag) {
                        // The mutual calls end after one step because each passes false.
                        if (flag && isShowingCubeTexture()) 
                                showCubeTexture(false);
                        super.showVertexTexture(flag);
                }                        

    	/** This method enables the user to display cubes with smooth color 
		*	interpolation.
     	*	@param flag 	Switch for turning cubes with smooth color 
		*					interpolation on and off.
     	*/
		public void showSmoothCubeColors(boolean flag) 	{ m_bShowSmoothCubeColors = flag;}
		public boolean isShowingSmoothCubeColors()	{return m_bShowSmoothCubeColors;}

    	/** This method enables the user to display cubes with inherited 
		*	vertex colors.
     	*	@param flag 	Switch for turning cubes with inherited vertex 
		*					colors on and off.
     	*/
		public void showCubeColorFromVertices(boolean flag) 			
			{ m_bShowCubeColorFromVertices = flag;}
			
		public boolean isShowingCubeColorFromVertices()	{
			return m_bShowCubeColorFromVertices;
		}
		public boolean isShowingCubeFromVertexColors()	{
			return isShowingCubeColorFromVertices();
		}
		public void showCubeFromVertexColors(boolean flag)	 {
			showCubeColorFromVertices(flag);
		}

    	/** This method enables a client to switch the display of boundaries 
     	*	on and off.
     	*	@param flag 	displays boundaries if set to true.
     	*/
		public void showBoundaries(boolean flag) 	{ m_bShowBoundaries = flag;}
			
	    /** This method enables a client to switch the display of tagged boundaries.
		*	This is only possible if boundary faces are actually displayed
		*	with 'showBoundaries(true)'.
     	*	@param flag 	tagged boundaries are displayed if set to true.
     	*/
		public void showTaggedBoundaries(boolean flag) 	{ m_bShowTaggedBoundaries = flag;}

	    /** This method enables a client to select cubes to be displayed in 
     	* individual colors.
     	*	@param flag 	cubes are displayed in individual colors.
     	*/
		public void showCubeColors(boolean flag) 		{ m_bShowCubeColors = flag;}


// **************************** Capacities ****************************************

    /** Get number of faces. 
		* Automatically recomputed, if elements have changed.
		* @return number of faces.
		*/
	private int computeNumFaces() {
		int numFaces = 0;
		if(m_neighbour != null) {
			for (int i=0; i<m_numCubes; i++) {
				for(int j=0; j<6; j++) {
					// Counts each boundary face once (entry -1 is below every valid i) and each
					// shared face once, by its higher-indexed cube. Two cubes sharing one face
					// give 5 + 6 = 11.
					if(m_neighbour[i].m_data[j] < i) numFaces++;
				}
			}
		} else {
			numFaces = m_numCubes * 6;
		}
		return numFaces;
	}

	public int getNumFaces() {
		setNumFaces(computeNumFaces());
		return m_numFaces;
	}

    /** Reallocate faces.
     * @param numFaces size of allocated memory.
     */
	public void setNumFaces(int numFaces) {
		if (m_numFaces == numFaces)	return;
		// Each face holds four vertex indices.
		m_face  = PiVector.realloc(m_face, numFaces, 4);
		m_numFaces = numFaces;
		if (hasCubeColors()) assureFaceColors();
	}

    /** Check if face colors array is set correctly.
     *  If not, colors array is reallocated and initialized with the default value.
     */
	protected void assureFaceColors() {
		if (m_faceColor == null || m_faceColor.length != m_numFaces)
			m_faceColor	= PdColor.realloc(m_faceColor, m_numFaces);
	}

	public int getMaxNumCubes()	{
		return m_maxNumCubes;
	}

	public void setMaxNumCubes(int numCubes)	{
		if (m_maxNumCubes == numCubes)	return;

		// With sharing enabled only the recorded capacity changes. The arrays stay as handed in,
		// so the cube array length may differ from m_maxNumCubes.
		if (isEnabledInstanceSharing()) {
			m_maxNumCubes = numCubes;
			return;
		}

    // Reallocate cube and neighbor.
		m_cube  = PiVector.realloc(m_cube, numCubes, m_dimOfCubes);
		if (m_maxNumCubes < numCubes) {
			m_neighbour = PiVector.realloc(m_neighbour, numCubes, 6);
			// Rows added beyond the old capacity start as boundary (-1) in all six faces.
			for (int i=m_maxNumCubes; i<numCubes; i++)
				m_neighbour[i].setConstant(-1);
		}
		// assure values
		m_maxNumCubes = numCubes;
		assureNeighbours();
		// Optional arrays are resized only if already present.
		if (m_cubeColor != null)	assureCubeColors();
		if (m_cubeTexture != null)	assureCubeTextures();
		// check numCubes.
		if (m_maxNumCubes < m_numCubes)	m_numCubes = m_maxNumCubes;	
    // Reallocate vector fields based on cubes.
		if (getNumVectorFields() > 0) {
			// Cube-based vector fields follow the cube capacity.
			Enumeration enm = m_vectorField.elements();
			while(enm.hasMoreElements()) {
			PgVectorField vf = (PgVectorField) enm.nextElement();
				if (vf.getBasedOn() == 1)
					vf.setMaxNumVectors(m_maxNumCubes);
			}
		}
	}

	
	/** Get current number of cubes.
     * @return number of cubes.
     */
	public int getNumCubes()	{
		return m_numCubes;
	}

	public int getNumCubeIndices()	{
		return m_dimOfCubes*m_numCubes;
	}

    /** Reallocate number of cubes.
     */
	public void setNumCubes(int numcubes)	{
		if (m_numCubes == numcubes)	return;

		// Grows whenever the count exceeds capacity. Shrinks only when the count falls below half
		// the capacity and also more than 100 below it. With capacity 1000, a count of 400
		// shrinks; with capacity 150, a count of 60 keeps the arrays.
		if (numcubes > m_maxNumCubes ||
		   (numcubes < m_maxNumCubes/2 && numcubes < m_maxNumCubes-100)) setMaxNumCubes(numcubes);
		// With instance sharing the arrays belong to whoever set them through setCubes and related
		// setters, so only the count changes.
		if (isEnabledInstanceSharing()) {
			m_numCubes = numcubes;
			return;
		}
			
	// Update neighbour references.
		if (m_neighbour != null) {
			// Must run after the capacity adjustment above, since rows beyond the old capacity
			// exist only after reallocation.
			if (numcubes < m_numCubes) { 
	// In case numcubes smaller than m_numCubes, remove references to cubes with larger indices.
				for (int i=0; i<numcubes; i++) {		
					for (int j=(m_neighbour[i].getSize()-1); j>=0; j--) {
						// Neighbour entries pointing at removed cubes become -1, so no kept cube
						// refers past the new count.
						if(m_neighbour[i].m_data[j] >= numcubes) m_neighbour[i].m_data[j] = -1;
					}
				} 
			} else {  // set new cube neighbours NEUTRAL
				// Newly exposed cubes start with all six faces marked as boundary.
				for(int i = m_numCubes; i< numcubes; i++) m_neighbour[i].setConstant(-1);				
			}
		}

    // Reallocate vector fields based on cubes.
		if (getNumVectorFields() > 0) {
			Enumeration enm = m_vectorField.elements();
			while(enm.hasMoreElements()) {
			    PgVectorField vf = (PgVectorField) enm.nextElement();
				// Cube-based vector fields follow the cube count.
				if (vf.getBasedOn() == 1)
					vf.setNumVectors(numcubes);
			}
		}
		m_numCubes = numcubes;
	}

// **************************** Query ****************************************

    /** Get size of vector field describing cubes.
     * @return Size of vector field describing cubes.
     */
	public int getDimOfCubes()	{
		return m_dimOfCubes;
	}
	
    /** Set number of vectors, if changed reallocate color fields.
     * @param size size of vectors describing colors, in most cases 1 or 3.
     */
	public void setDimOfColors(int size) {
		if (size < 0)		return;
		if (m_dimOfColors == size) return;
		super.setDimOfColors(size);
	}
	
	public void setDimOfVectors(int size) {
		if (size < 0)				return;
		if (size == getDimOfVectors())	return;
		super.setDimOfVectors(size);
		if (hasBoundary()) {
			for (int j=0; j<m_bndList.length; j++)
				if (m_bndList[j] != null)	m_bndList[j].setDimOfVectors(size);
		}
	}

    /** Check if neighbor-vector is set correctly.
     *  If not, the neigbour array is reallocated.
     */
	protected void assureNeighbours() {
		boolean bInit = false;
		if (m_neighbour != null && m_neighbour.length == m_maxNumCubes) {
			// Any row with missing data or a length other than six forces a full reallocation and
			// reset.
			for (int i=0; i<m_maxNumCubes; ++i) {
				if(m_neighbour[i].m_data == null || m_cube[i].m_data == null ||
				   m_neighbour[i].m_data.length != 6) {
						bInit = true;
						break;
				} 
			}
			if(!bInit)	return;
		}
		// reallocate neighbourarray
		m_neighbour = PiVector.realloc(m_neighbour, m_maxNumCubes, 6);
		// The reset to -1 happens only when a malformed row was found. A plain size change keeps
		// whatever PiVector.realloc leaves in existing rows.
		if(bInit) {
			for (int i=0; i<m_maxNumCubes; ++i) m_neighbour[i].setConstant(-1);
		}
	}

    /** Check if cube color array is allocated.
     * @return Returns true, if cube color array is allocated.
     * Returns false, if cube color array is not allocated.
     */
	public boolean hasCubeColors() {
		// Colors count as present only when sized to the current capacity. An array of any other
		// length reads as absent here.
		if (m_cubeColor != null && m_cubeColor.length == m_maxNumCubes)	{
			return true;
		} else {
			return false;
		}
	}

    /** Check if cube texture array is allocated.
     * @return Returns true, if cube texture array is allocated.
     * Returns false, if cube texture array is not allocated.
     */
	public boolean hasCubeTextures() {
		// Same rule as hasCubeColors: the texture array must be sized to the capacity, not to the
		// cube count.
		if (m_cubeTexture != null && m_cubeTexture.length == m_maxNumCubes)	return true;
		else return false;
	}

    /** Check if Cube colors array is set correctly.
     *  If not, colors array is reallocated and initialized with the default value.
     */
	public void assureCubeColors() {
		if (m_cubeColor == null || m_cubeColor.length != m_maxNumCubes)
			m_cubeColor	= PdColor.realloc(m_cubeColor, m_maxNumCubes);
	}

    /** Check if Cube texture array is set correctly.
     *  If not, texture array is reallocated and initialized with the default value.
     */
	public void assureCubeTextures() {
		if (m_cubeTexture == null)	{
			m_cubeTexture = new PdVector[m_maxNumCubes][];

		}			// create cube texture
		if (m_cubeTexture.length != m_maxNumCubes ) {
			PdVector [][] cubeTexture = new PdVector[m_maxNumCubes][];
			int commonLength = m_cubeTexture.length;
			if (commonLength > m_maxNumCubes) commonLength = m_maxNumCubes;
			for (int i=0; i<commonLength; i++) cubeTexture[i] = m_cubeTexture[i];
			m_cubeTexture = cubeTexture;
		}
// create for each cube an appropriately sized texture
		for (int i=0; i<m_maxNumCubes; i++) {
			// Each cube gets one texture vector per cube index, each with m_dimOfTextures
			// components (3 after init).
			m_cubeTexture[i] = PdVector.realloc(m_cubeTexture[i], 
												m_cube[i].getSize(), m_dimOfTextures);
		}
// check for texture array	
		if (m_texture == null)  setTexture(new PgTexture()); 
	}	

// *************************************** paint *********************************

	public boolean isShowingSmallCubes()	{return m_bShowSmallCubes;}
	public void showSmallCubes(boolean flag) {m_bShowSmallCubes = flag;}
	
	protected boolean m_bShowSmallCubes		= false;	
	protected boolean m_bOctagonsForCubes	= true;
	protected boolean m_bHackCubeShrinkingFactor = true;
		
    public void paint(PvGeometryIf dc) {
		PdVector [] vertexBackup = new PdVector[0];
		int nov = m_numVertices;
		int noc = m_numCubes;
		if (m_bShowSmallCubes) {
			double scaleCubePaint = m_scaleCubePaint.getValue();
			// Array clone is shallow, but blendNew below allocates fresh vectors, so the original
			// vertex objects in vertexBackup are not modified. They are put back at the end of
			// paint.
			vertexBackup = (PdVector [])m_vertex.clone();
			// The vertex list is temporarily replaced by eight private copies per cube. Cube i
			// owns indices 8*i to 8*i+7, so shrunken cubes never share corners.
			setNumVertices(8*noc);
			for (int i=0; i<noc; i++) { // transform the vertices of the cubes
				for (int j=0; j<8; j++) { 
					// Shrinks each cube toward its centre as an affine blend of its eight corners.
					// Corner j weighs 0.125+0.875*s and each of the other seven weighs
					// 0.125-0.125*s, so the weights always sum to 1. At s=1 the corner stays where
					// it is, and at s=0 it collapses to the centroid. With s=0.5 the own weight is
					// 0.5625 and each other corner gets 0.0625.
					m_vertex[8*i+j] = PdVector.blendNew (
							(0.125 + 0.875*scaleCubePaint), vertexBackup[m_cube[i].m_data[j]],
							(0.125 - 0.125*scaleCubePaint), vertexBackup[m_cube[i].m_data[(j+1)%8]]);
					m_vertex[8*i+j].blendBase(m_vertex[8*i+j], (0.125 - 0.125*scaleCubePaint),
																vertexBackup[m_cube[i].m_data[(j+2)%8]]);
					m_vertex[8*i+j].blendBase(m_vertex[8*i+j], (0.125 - 0.125*scaleCubePaint),
																vertexBackup[m_cube[i].m_data[(j+3)%8]]);
					m_vertex[8*i+j].blendBase(m_vertex[8*i+j], (0.125 - 0.125*scaleCubePaint),
																vertexBackup[m_cube[i].m_data[(j+4)%8]]);
					m_vertex[8*i+j].blendBase(m_vertex[8*i+j], (0.125 - 0.125*scaleCubePaint),
																vertexBackup[m_cube[i].m_data[(j+5)%8]]);
					m_vertex[8*i+j].blendBase(m_vertex[8*i+j], (0.125 - 0.125*scaleCubePaint),
																vertexBackup[m_cube[i].m_data[(j+6)%8]]);
					m_vertex[8*i+j].blendBase(m_vertex[8*i+j], (0.125 - 0.125*scaleCubePaint),
																vertexBackup[m_cube[i].m_data[(j+7)%8]]);
				}
			}
		}
		
    	super.paint(dc);

		// Check for cube labels display.
		dc.setState(84,		isShowingCubeLabels());

		// Check for edge display.
		dc.setState(52,				m_bShowEdges);
		dc.setState(104,		isShowingSmoothEdgeColors());
		dc.setState(94,			m_bShowEdgeColors);
		dc.setState(95, m_bShowEdgeColorFromCubes);
		dc.setState(96, 	m_bShowEdgeColorFromVertices);
		if (m_globalEdgeColor != null)		dc.setGlobalEdgeColor(m_globalEdgeColor.getColor());
		if (m_globalEdgeSize != null)		dc.setGlobalEdgeSize(m_globalEdgeSize.getValue());
		dc.setState(58,				m_bShowBoundaries);
		dc.setState(59,			m_bShowTaggedBoundaries);
		if (m_globalBndColor != null)		dc.setGlobalBndColor(m_globalBndColor.getColor());
		if (m_globalBndTagColor != null)	dc.setGlobalBndTagColor(m_globalBndTagColor.getColor());

		// Check for cubes display.
		dc.setState(56,			m_bShowCubes);
		dc.setState(57,		m_bShowTaggedCubes);
		// Check for smooth lighting display.
		dc.setState(103,   isShowingSmoothLighting()); 
		dc.setState(105,	isShowingSmoothCubeColors());
		dc.setState(106,   isShowingCubeColorFromVertices());
		dc.setState(98,		m_bShowCubeColors);
		if (m_globalCubeColor != null)		dc.setGlobalElementColor	(m_globalCubeColor.getColor());
		if (m_globalCubeTagColor != null)	dc.setGlobalElementTagColor	(m_globalCubeTagColor.getColor());

			if (m_bShowSmallCubes) {
				// in case of small cubes which are not displayed as octagons, the smaller octagons
				// used for displaying the small cubes have to be created and their colors
				// have to be computed
				// also the faces are computed in order to show the small octagons for the cubs
				m_face = new PiVector[noc*6];
				 // the indices of the faces of the cubes must be computed
				for (int i = 0; i < noc; i++) {
					// Face f of cube i uses the private copies 8*i + LOCAL_FACE_TO_VERTEX[f][*].
					// For example, cube 2 face 0 gets vertices 16, 18, 22, 20.
					m_face[6*i+0] = new PiVector(8*i + LOCAL_FACE_TO_VERTEX[0][0],
												 8*i + LOCAL_FACE_TO_VERTEX[0][1],
						 						 8*i + LOCAL_FACE_TO_VERTEX[0][2],
						 						 8*i + LOCAL_FACE_TO_VERTEX[0][3]);
					m_face[6*i+1] = new PiVector(8*i + LOCAL_FACE_TO_VERTEX[1][0],
												 8*i + LOCAL_FACE_TO_VERTEX[1][1],
						 						 8*i + LOCAL_FACE_TO_VERTEX[1][2],
						 						 8*i + LOCAL_FACE_TO_VERTEX[1][3]);
					m_face[6*i+2] = new PiVector(8*i + LOCAL_FACE_TO_VERTEX[2][0],
												 8*i + LOCAL_FACE_TO_VERTEX[2][1],
						 						 8*i + LOCAL_FACE_TO_VERTEX[2][2],
						 						 8*i + LOCAL_FACE_TO_VERTEX[2][3]);
					m_face[6*i+3] = new PiVector(8*i + LOCAL_FACE_TO_VERTEX[3][0],
												 8*i + LOCAL_FACE_TO_VERTEX[3][1],
						 						 8*i + LOCAL_FACE_TO_VERTEX[3][2],
						 						 8*i + LOCAL_FACE_TO_VERTEX[3][3]);
					m_face[6*i+4] = new PiVector(8*i + LOCAL_FACE_TO_VERTEX[4][0],
												 8*i + LOCAL_FACE_TO_VERTEX[4][1],
						 						 8*i + LOCAL_FACE_TO_VERTEX[4][2],
						 						 8*i + LOCAL_FACE_TO_VERTEX[4][3]);
					m_face[6*i+5] = new PiVector(8*i + LOCAL_FACE_TO_VERTEX[5][0],
												 8*i + LOCAL_FACE_TO_VERTEX[5][1],
						 						 8*i + LOCAL_FACE_TO_VERTEX[5][2],
						 						 8*i + LOCAL_FACE_TO_VERTEX[5][3]);
				}
				m_numFaces = 6*noc;
				if(hasCubeColors()) {
					 // the colours for the cubes must be recomputed
					if (m_faceColor == null || m_faceColor.length != m_numFaces)
						assureFaceColors();
				}
				if (hasCubeColors()) {
					for(int i=0; i<noc; i++) {
						for(int j=0; j<6; j++) {
							m_faceColor[6*i + j] = getCubeColor(i);
						}
					}
				}					
			} else { // no small cubes needed: the faces of the cubes are computed.
					// for small cubes, the faces are already computed
					if (hasCubeColors()) {
						if (m_faceColor == null || m_faceColor.length != m_numFaces)
							assureFaceColors();
					}
					computeFaces();
			}

			if(m_bOctagonsForCubes) {
				// When set, the cube scaling value is passed to the display through the boundary
				// size channel.
				if (m_bHackCubeShrinkingFactor) {
					dc.setGlobalBndSize(m_scaleCubePaint.getValue());
				}
				dc.setNumElements(m_numCubes);
				dc.setElements(m_cube);
				dc.setElementColors(m_cubeColor);
			} else {
			// send all information necessary for painting to the pvObject, in order to draw the faces
				dc.setNumElements(m_numFaces);
				dc.setElements(m_face);
				dc.setElementColors(m_faceColor);
			}
			// Restoring must come after every dc call above, because the display was fed the
			// shrunken copies while they were in place.
			if (m_bShowSmallCubes) { // restore the backup-vertices
				setNumVertices(nov);
				setVertices (vertexBackup);
			}
	}

/* *************************************** Cube area **********************************
*																			*			
*  The grid has discr - 1 cubes in each direction. The cube [i,j,k] uses the	*
*  vertices with index i*vDiscr*wDiscr + j*wDiscr + k and its neighbours		*
*  in the grid.																	*
****************************************************************************** */	

    /** Create the cube connectivity of a grid of uDiscr x vDiscr x wDiscr vertices.
    * Vertices that form one yz-plane have indices
    * with difference vDiscr*wDiscr.
    * @param uDiscr Discretization of the unit directions.
    * @param vDiscr Discretization of the vertical directions.
	* @param wDiscr Discretization of the third directions.
    */

	public void makeCubeConn(int uDiscr, int vDiscr, int wDiscr) {

		if (uDiscr < 2 || vDiscr < 2 || wDiscr < 2) { 
			PsDebug.warning("discretization smaller than 2.");
			return;
		}

		// A grid of u x v x w vertices has (u-1)(v-1)(w-1) cubes; a 3x3x3 grid gives 8.
		setNumCubes((uDiscr-1)*(vDiscr-1)*(wDiscr-1));
// Create cubes in ascending order
		int index = 0, i,j,k,m; 	    // only for the loop
		int [] pos = new int [m_dimOfCubes];
		for (i = 0; i < uDiscr-1; i++) {
			for (j = 0; j < vDiscr-1; j++) {
				for (k = 0; k < wDiscr-1; k++) {
					// Corner indices follow the vertex layout of buildCube and the local order of
					// LOCAL_EDGE_TO_VERTEX. With vDiscr = wDiscr = 3, cube (0,0,0) gets 0, 1, 3, 4, 9, 10, 12, 13.
					pos[0] = (i+0)*vDiscr*wDiscr+ (j+0)*wDiscr + (k+0);
					pos[1] = (i+0)*vDiscr*wDiscr+ (j+0)*wDiscr + (k+1);
					pos[2] = (i+0)*vDiscr*wDiscr+ (j+1)*wDiscr + (k+0);
					pos[3] = (i+0)*vDiscr*wDiscr+ (j+1)*wDiscr + (k+1);
					pos[4] = (i+1)*vDiscr*wDiscr+ (j+0)*wDiscr + (k+0);
					pos[5] = (i+1)*vDiscr*wDiscr+ (j+0)*wDiscr + (k+1);
					pos[6] = (i+1)*vDiscr*wDiscr+ (j+1)*wDiscr + (k+0);
					pos[7] = (i+1)*vDiscr*wDiscr+ (j+1)*wDiscr + (k+1);
					for (m = 0; m < m_dimOfCubes; m++) m_cube[index].setEntry(m, pos[m]);
					index++;
				}
			}
		}
// update neighbour list
		makeNeighbour();
	}
	
    /** Inverts orientation of all cubes.*/
	public void flipOrientation() {
		super.flipOrientation();
		int i;
		for (i=0; i<m_numCubes; i++)		m_cube[i].invert();
		if (m_cubeTexture != null) {
			for (i=0; i<m_numCubes; i++) PuData.invert(m_cubeTexture[i]);
		}
	}

// ************************************** Make valence *****************************************
    /** Return the valence of each vertex in the cube set.
     * @param geom source geometry
     * @return valence for each vertex as nubmer of cubes that hold this vertex.
    */
	public static PiVector getVertexValence(PgCubeSet geom) {
		int nov 			= geom.getNumVertices();
		int noc 			= geom.getNumCubes();
		PiVector cube[] 	= geom.getCubes();
		PiVector valence	= new PiVector(nov);
		for(int i=0; i<noc; i++) {
			for(int j=0; j<8; j++) {
				// Every corner index must be below the vertex count. A vertex counts once per cube
				// corner referencing it.
				valence.m_data[cube[i].m_data[j]]++;
			}
		}
		return valence;
	}
/** Interpolate the eight given corner vertices and
 * put the vertices into a cube of discretization uDiscr x vDiscr x wDiscr.
 * @param cube corner vertices of the cube.
 * @param uDiscr discretization in u-direction.
 * @param vDiscr discretization in v-direction.
 * @param wDiscr discretization in w-direction.
 */	
	public void buildCube(PdVector[] cube, int uDiscr, int vDiscr, int wDiscr) {
		if(cube == null || cube.length < 8) {
			PsDebug.error("no initial vertices or wrong number", this);
			return;
		}
		if (uDiscr < 2 || vDiscr < 2 || wDiscr < 2) {
			PsDebug.warning("discretization smaller than 2.");
			return;
		}
		// Requires at least eight corner vectors and at least two samples per direction; otherwise
		// nothing is changed.
		setNumVertices(uDiscr*vDiscr*wDiscr);

		PdVector pi = new PdVector(m_dim); 
		PdVector qi = new PdVector(m_dim); 
		PdVector ri = new PdVector(m_dim); 
		PdVector si = new PdVector(m_dim); 
		PdVector pj = new PdVector(m_dim); 
		PdVector qj = new PdVector(m_dim); 
		int i,j,k,ind = 0; 	    // only for the loop

		for (i = 0; i < uDiscr; i++) {
			double u = i/(uDiscr-1.0);
			// Trilinear interpolation with the same corner bits as computeBox: u blends corners
			// differing by 4, v by 2, w by 1. With uDiscr = 3, u takes the values 0, 0.5 and 1.
			pi.blend(1.0-u, cube[0], u, cube[4]);
			qi.blend(1.0-u, cube[1], u, cube[5]);
			ri.blend(1.0-u, cube[2], u, cube[6]);
			si.blend(1.0-u, cube[3], u, cube[7]);
			for (j = 0; j < vDiscr; j++) {
				double v = j/(vDiscr-1.0);
				pj.blend(1.0-v, pi, v, ri);
				qj.blend(1.0-v, qi, v, si);
				for (k = 0; k < wDiscr; k++) {
					double w = k/(wDiscr-1.0);
					// The index runs with k fastest, giving vertex i*vDiscr*wDiscr + j*wDiscr + k.
					// makeCubeConn relies on this layout.
					m_vertex[ind++].blend(1.0-w, pj, w, qj);
				}
			}
		}

		makeCubeConn(uDiscr, vDiscr, wDiscr);
	}

	public int getNumUnusedVertices() {

	// Find each vertex used by a cube
		boolean[]	unusedVec = new boolean[m_numVertices];
		for (int i=0; i<m_numVertices; i++) unusedVec[i] = true;
		for (int i=0; i<m_numCubes; i++) {
			// All corner indices must be valid vertex indices.
			for (int j=0; j<8; j++) unusedVec[m_cube[i].m_data[j]] = false;
		}
		// Count unused vertices.
		int nouv = 0;
		for (int i=0; i<m_numVertices; i++) {
			if (unusedVec[i]) nouv++;
		}
		return nouv;
	}
	

    /** Remove vertices which are not used in geometry.
     * All arrays, vertexNormals, vertexTextures, and vertexColors are updated.
     * @return 	true.
     */
	public boolean removeUnusedVertices() { 
		final int USED = 1,  UNUSED = -1;
		PiVector indVec		= new PiVector(m_numVertices);
		indVec.setConstant(UNUSED);
		// USED is 1 and UNUSED is -1; both are later replaced by new indices.
		int index [] = indVec.m_data;
		
// Find each vertex used by a cube
		int i,j;
		for (i=0; i<m_numCubes; i++) {
			// Vertices referenced by any cube are marked; all others keep the UNUSED value -1.
			for (j=0; j<8; j++) index[m_cube[i].m_data[j]] = USED;
		} // for each cube
// Entry[i] = -1
// signalizes that the vertex i is never used.
// Else compute newindex for each vertex and reallocate arrays. 
		int newnop = 0;
		for (i=0; i<m_numVertices; i++) {
			// New indices are handed out in ascending old order, so index[i] is never larger than
			// i. That lets every array below be compacted in place in one forward pass without
			// overwriting an entry still to be read.
			if (index[i] == USED) index[i] = newnop++;
		}
		if (newnop == m_numVertices) return true;

// reorder array of vertices
		for (i=0; i<m_numVertices; i++) {
			if (index[i]!= -1 && index[i] < i)	  m_vertex[index[i]] = m_vertex[i];
		}
// reorder array of cube
		for (i=0; i<m_numCubes; i++) {
			for (j=0; j<8; j++)	{   m_cube[i].m_data[j] = index[m_cube[i].m_data[j]]; }
		}
// reorder array of normals
		if (m_vertexNormal != null) {
			for (i=0; i<m_numVertices; i++) {
				if (index[i] != -1 && index[i] < i)
					m_vertexNormal[index[i]] = m_vertexNormal[i];
			}
		}
// reorder array of colors
		if (m_vertexColor != null) {
			for (i=0; i<m_numVertices; i++) {
				if (index[i] != -1 && index[i] < i)
					m_vertexColor[index[i]] = m_vertexColor[i];
			}
		}
// reorder array of textures
		if (m_vertexTexture != null) {
			for (i=0; i<m_numVertices; i++) {
				if (index[i] != -1 && index[i] < i)
					m_vertexTexture[index[i]] = m_vertexTexture[i];
			}
		}
// reorder vector fields distinguishing cube related and all others
		int numVF = getNumVectorFields();
		for (i=0; i<numVF; i++) {
			PgVectorField vf = getVectorField(i);
			// Cube-based fields (based-on value 1) are left alone here; every other field is
			// compacted like the vertices.
			if (vf.getBasedOn() != 1) {
				for (j=0; j<m_numVertices; j++) {
					if (index[j] != -1 && index[j] < j)
						vf.setVector(index[j],vf.getVector(j));
				}
				vf.setNumVectors(newnop);
			}
		}
// reorder boundary array
		if (m_bndList != null) {
			// change at boundaries all vertex indices
			for (i=0; i<m_bndList.length; i++) {
				if (!m_bndList[i].hasTag(2)) {
					int num = m_bndList[i].getNumVertices();
					boolean valid = true;
					for (j=0;j<num; j++) {
						// A boundary that refers to a removed or out-of-range vertex is tagged 2
						// (deleted) rather than remapped. It is then dropped by the next call that
						// removes deleted boundaries.
						if (m_bndList[i].getVertexInd().m_data[j] == -1 ||
							m_bndList[i].getVertexInd().m_data[j] >= m_numVertices) {
							m_bndList[i].setTag(2);
							valid = false;
							break;
						}
					}
					if (valid) {
						for (j=0;j<num; j++) {
							m_bndList[i].getVertexInd().m_data[j] = 
														   index[m_bndList[i].getVertexInd().m_data[j]];
						}
						m_bndList[i].assignVertices();
					}
				}
			}
		}
	
// Change vertex number.
		PsDebug.notify("number of deleted vertices = "+(m_numVertices - newnop));
		// The capacity is also reduced, so the vertex arrays end exactly at the number of used
		// vertices.
		setNumVertices(newnop);
		setMaxNumVertices(newnop);
		return true;
	}

    /** Remove vertices which are marked with a certain tag.
	 * The marked vertices and related cubes are removed.
     * @return Information which vertices are deleted. 
	 *			The i-th entry of the returned array contains either
	 *			NO_VALID_ELEMENT (= -1),
	 *			if the `old` i-th element has been deleted
	 *			otherwise the new index of the `old`  i-th element. 
     */
	public int [] removeMarkedVertices() { 
		final int DELETE = -1;
		int [] index = super.removeMarkedVertices();

// attribute index[i] either to be new index or set to DELETE
		for (int i=0; i<m_numCubes; i++) {
			for (int j=0; j<8; j++) {
				// On the first deleted corner the cube is tagged 2 and the loop stops. Its
				// remaining corners keep old indices, which is acceptable only because
				// removeMarkedCubes below discards every cube tagged 2.
				if (index[m_cube[i].m_data[j]] == DELETE) {
// set cube tag to deleted, but don't delete now, because neighbour vertices for this cube-vertex are needed		
					m_cube[i].setTag(2);		
					break;
				}
				m_cube[i].m_data[j] = index[m_cube[i].m_data[j]];
			}
		}
//  same thing for boundaries
		if (m_bndList != null) {
			for (int i=0; i<m_bndList.length; i++) {	
				if (!m_bndList[i].hasTag(2)) {
					int nov = m_bndList[i].getNumVertices();
					int ipos = 0;
					for (int j=0; j<nov; j++) {	
						// Boundary vertex lists are compacted, dropping deleted vertices and
						// remapping the rest. A boundary is shortened, not deleted.
						if (index[m_bndList[i].getVertexInd().m_data[j]] != DELETE) {
							m_bndList[i].getVertexInd().m_data[ipos++] = 
															 index[m_bndList[i].getVertexInd().m_data[j]];
						}
					}
					if (ipos<nov) m_bndList[i].setNumVertices(ipos);
				}
			}
		}
// remove the cubes which lost a vertex
		removeMarkedCubes();
		return index;
	}

    /** Remove cube with given index.
	 * @param ind Index of the cube to be removed.
     * @return Information which cubes are deleted.
	 *		The i-th entry of the returned array contains either
	 *		NO_VALID_ELEMENT (= -1),
	 *		if the `old` i-th element has been deleted
	 *		otherwise the new index of the `old`  i-th element.
     */
	public int [] removeCube(int ind) {
		// Only tags the cube; removal and reindexing happen in removeMarkedCubes.
		m_cube[ind].setTag(2);
		return removeMarkedCubes();
	}
	
    /** Remove cubes that are marked as deleted .
     * All arrays incident related to valid cubes are reordered.
     * Array entries corresponding to deleted cubes are removed.
     * @return Information which cubes are deleted.
	 *		The i-th entry of the returned array contains either
	 *		NO_VALID_ELEMENT (= -1),
	 *		if the `old` i-th element has been deleted
	 *		otherwise the new index of the `old`  i-th element. 
     */
	public int [] removeMarkedCubes() {
		final int USED = 1,  UNUSED = -1;
		PiVector indVec		= new PiVector(m_numCubes);	 // PiVector used to keep integers
		int index[] = indVec.m_data;
// mark which cubes are kept
		int i,j;
		for (i=0; i<m_numCubes; i++) {
			// Tag 2 marks a cube for deletion; it is set by removeCube and removeMarkedVertices.
			if (m_cube[i].hasTag(2))			index[i] = UNUSED;
			else											index[i] = USED;
		}
// compute newindex for each cube
		int newnoc = 0;
		for (i=0; i<m_numCubes; i++) {
			if (index[i] == USED) index[i] = newnoc++;
		}
// compute the new index for the neighbourvector
		for (i=0; i<m_numCubes; i++) {
			if (index[i] != UNUSED) {
				for (j=0; j<6; j++) {
					// A neighbour that was itself deleted maps to UNUSED (-1), so the surviving
					// cube sees a boundary face there.
					if (m_neighbour[i].m_data[j] > -1) // not -1 means that there is a neigbour cube
						m_neighbour[i].m_data[j] = index[m_neighbour[i].m_data[j]];
				}
			}
		}
// castle the arrays
		for (i=0; i<m_numCubes; i++) {		// reorder array of cubes
			// Compaction copies contents into existing PiVector objects. Because index[i] is never
			// larger than i, a target slot has already been read.
			if (index[i] != UNUSED && index[i] < i) {
				m_cube[index[i]].copy(m_cube[i]);
				m_neighbour[index[i]].copy(m_neighbour[i]);
		}}
		if (m_cubeColor != null) {			// reorder cube colors
			for (i=0; i<m_numCubes; i++) {
				if (index[i] != UNUSED && index[i] < i)
					m_cubeColor[index[i]] = m_cubeColor[i];
			}
		}
		if (m_cubeTexture != null) {		// reorder cube textures
			for (i=0; i<m_numCubes; i++) {
				if ((index[i]!=UNUSED) && (index[i]<i) )
					m_cubeTexture[index[i]] = PdVector.copyNew(m_cubeTexture[i]);
			}
		}																		
//  reorder boundaries
		if (m_bndList != null) {
			int num, ipos;
			boolean bRemove = false;		
// mark a boundary as deleted, if one of its cubes was deleted
			for (i=0; i < m_bndList.length; i++) {   
				if (!m_bndList[i].hasTag(2)) {
					num = m_bndList[i].getNumElements();
					ipos = 0;
					for (j=0;j<num; j++) {
						// A boundary loses its place as soon as one of its cubes is deleted; it is
						// tagged 2 and removed after the loop.
						if(index[m_bndList[i].m_cubeInd.m_data[j]] == UNUSED) {
							m_bndList[i].setTag(2);
							bRemove = true;
							break;
						}
						m_bndList[i].m_cubeInd.m_data[ipos++] = index[m_bndList[i].m_cubeInd.m_data[j]];
					}
				}
			}
			if (bRemove) removeDeletedBoundaries();
		}
// reorder vector fields which are not vertex based
		int numVF = getNumVectorFields();
		for (i=0; i<numVF; i++) {
			PgVectorField vf = getVectorField(i);
			// Every field whose based-on value is not 0 is compacted with the cube indices.
			if (vf.getBasedOn() != 0) {
				for (j=0; j<m_numCubes; j++) {
					if ((index[j] != UNUSED) && (index[j] < j))
						vf.setVector(index[j], vf.getVector(j));
				}
				vf.setNumVectors(newnoc);
			}
		}
// change cube number
		PsDebug.notify("number of deleted cubes = "+(m_numCubes - newnoc));
		setNumCubes(newnoc);
		// As with vertices, the capacity shrinks to exactly the remaining cube count.
		setMaxNumCubes(newnoc);
		return index;
	}
	
/** Merge the vertices, edges, faces, cubes of this geometry with the ones
 * of a different geometry.
 * Copy vertices, colors, vertex normals, and update changes in the boundary array.
 * @param aGeom geometry to be merged into this one.
 * @return 		Returns false, if merging failed or aGeom is no cube set.*/
	public boolean merge( PgGeometryIf aGeom) {
		int oldNov = m_numVertices;
		if (!super.merge(aGeom)) return false;
		if (!(aGeom instanceof PgCubeSet)) return false;
		PgCubeSet geom = (PgCubeSet)aGeom;

		int i,j;
		int oldNoc = m_numCubes;
		int newNoc = m_numCubes + geom.m_numCubes;
// copy first the cubes, then correctly tie up the different indices
		setNumCubes(newNoc);
		PiVector.copy(m_cube, oldNoc, geom.m_cube, 0, geom.m_numCubes); // then change vertice-index with offset oldNov
		for(i=0; i<geom.m_numCubes; i++) {
			for (j=0; j<8; j++) {
				// Appended cubes refer to the appended vertices, which the superclass merge placed
				// after the old vertices. With 10 old vertices, a cube (0..7) becomes (10..17).
				m_cube[oldNoc+i].m_data[j] += oldNov;
			}
		}
//  copy neigbur vector array 
		if (geom.m_neighbour != null) {
			PiVector.copy(m_neighbour, oldNoc, geom.m_neighbour, 0, geom.m_numCubes);
			for(i=0; i<geom.m_numCubes; i++) {
				for (j=0; j<6; j++) {
					// The source entry is tested so that boundary faces stay -1. Other neighbour
					// indices shift by the old cube count, so with 2 old cubes neighbour 1 becomes
					// 3.
					if (geom.m_neighbour[i].m_data[j] > -1) {
								m_neighbour[oldNoc+i].m_data[j] += oldNoc;
					}
				}
			}
		}
// Copy cube colors. Take current geometry attributes for final result
		Color thisGlobalColor = getGlobalCubeColor();
		Color geomGlobalColor = geom.getGlobalCubeColor();
		// Per-cube colors are needed when the two global colors differ or either side already has
		// per-cube colors.
		boolean bAllocateLocal = (thisGlobalColor.getRGB() != geomGlobalColor.getRGB() ||
					hasCubeColors() || geom.hasCubeColors());
		boolean bShowGlobal = (thisGlobalColor.getRGB() == geomGlobalColor.getRGB() &&
					!isShowingCubeColors() && !geom.isShowingCubeColors());
		// A side that was displayed with its global color gets that color written into each of its
		// cubes, so the merged result looks unchanged.
		boolean bThisAssignLocal = (bAllocateLocal && !isShowingCubeColors());
		boolean bGeomAssignLocal = (bAllocateLocal && !geom.isShowingCubeColors());
		if (!bShowGlobal)		showCubeColors(true);
		if (bAllocateLocal) {
			assureCubeColors();
			if (bThisAssignLocal) {
				for (i=0; i<oldNoc; i++)	setCubeColor(i, thisGlobalColor);
			}
			if (bGeomAssignLocal) {
				for (i=oldNoc; i<newNoc; i++)	setCubeColor(i, geomGlobalColor);
			} else {
				PdColor.copy(m_cubeColor, oldNoc, geom.m_cubeColor, 0, geom.m_numCubes);
			}
		}

		if (geom.m_cubeTexture != null) {  // copying texture
			assureCubeTextures();
			for(i=0; i < geom.m_numCubes; i++) 
				PdVector.copy(m_cubeTexture[oldNoc+i],0,geom.m_cubeTexture[i], 0, 8);
		}

	// append boundary lines of second geom after changing indices
		if (geom.m_bndList != null) {
			// getBoundaries drops deleted boundaries before they are concatenated.
			PgCubeBndElementSet[] old   = getBoundaries();
			m_bndList = new PgCubeBndElementSet[old.length+ geom.m_bndList.length];
			for (i=0; i<old.length; i++) {
				m_bndList[i] = old[i];
			}
			for (i=0; i<geom.m_bndList.length; i++) {
				m_bndList[old.length+i] = geom.m_bndList[i];
			}
			for (i=old.length; i<m_bndList.length; i++) {
				int nov = m_bndList[i].getNumVertices();
				if (m_bndList[i].getVertexInd() != null)
				  for (j=0; j<nov; j++) m_bndList[i].getVertexInd().m_data[j] += oldNov;
				if (m_bndList[i].getCubeInd() != null)
				  for (j=0; j<nov-1; j++) m_bndList[i].getCubeInd().m_data[j] += oldNoc;
				m_bndList[i].setCubeSet(this);
				// Appended boundaries are taken over by reference and reattached to this set.
				m_bndList[i].assignVertices();
			}
		}
		return true;
	}

// ************************************* Find and Draw ****************************************
// The following functions related to finding an index of elements from other elements or sets.
//
// getCubeWithEdge			:	Return the first cube which contains the edge defined by the two vertex-indices.
// clearTagCube				:	Clear certain tag of corresponding cube.
// hasTagCube				:	Query certain tag of corresponding cube.
// setTagCube				:	Set certain tag of corresponding cube.
// getCubeVertices			: 	Return vertices of certain cube in an array.
//**************************************************************************************
	public int getCubeWithEdge(int ind0, int ind1) {
		for (int i=0; i<m_numCubes; i++) {	
			int elData[] = m_cube[i].m_data;
			for(int j=0; j<12; j++) {	
				// Returns the first cube containing the edge in either direction, or -1 if none
				// does.
				if ( 
				   (elData[LOCAL_EDGE_TO_VERTEX[j][0]] == ind0 && 
				    elData[LOCAL_EDGE_TO_VERTEX[j][1]] == ind1 ) ||
				   (elData[LOCAL_EDGE_TO_VERTEX[j][0]] == ind1 && 
				    elData[LOCAL_EDGE_TO_VERTEX[j][1]] == ind0 )) return i;		
		}}
		return -1;
	}


	public void clearTagCube(int ind, int aTag) {
		// Valid indices are 0 to m_numCubes-1.
		if (ind < 0 || ind > m_numCubes-1) {
			PsDebug.warning("index="+ind+" out of range");
			return;
		}
		m_cube[ind].clearTag(aTag);
	}

	public boolean hasTagCube(int ind, int aTag) {
		if (ind < 0 || ind > m_numCubes-1) {
			PsDebug.warning("index="+ind+" out of range");
			return false;
		} else return m_cube[ind].hasTag(aTag);
	}

	public void setTagCube(int ind, int aTag) {
		if (ind < 0 || ind > m_numCubes-1) {
			PsDebug.warning("index="+ind+" out of range");
			return;
		}
		m_cube[ind].setTag(aTag);
	}

    /** Get vertices of a cube.
	 * @param cubeInd index of the cube to be read.
	 * @return returns array of vertices, if index is with in bounds.
     * returns null, if cube index does not exist
     */
	public PdVector[] getCubeVertices(int cubeInd) {
		if (cubeInd < 0 || m_numCubes <= cubeInd) {
			PsDebug.warning("cubeInd out of bounds, cubeInd = "+cubeInd);
			return null;
		}
		PdVector vectorArray[] = new PdVector[m_dimOfCubes];
		for (int i=0; i<m_dimOfCubes; i++) vectorArray[i] = m_vertex[m_cube[cubeInd].m_data[i]];
		return vectorArray;
	}
	
    /** Get cube vector with given index.
	 * @param index cube index.
	 * @return	returns cube field, null if something wrong
	 */
	public PiVector getCube(int index) {
		if (index>=0  && index<m_numCubes) 	return m_cube[index];
		else 								return null;
	}

    /** Get neighbour vector of cube with given index.
	 * @param index cube index.
	 * @return	returns neighbour field, null if something wrong
	 */
	public PiVector getNeighbour(int index) {
		if (m_neighbour == null) 			return null;
		if (index>=0  && index<m_numCubes) 	return m_neighbour[index];
		else 								return null;
	}

    /** Get cube color with given index.
	 * @param index  cube index.
	 * @return	returns color field, null if something wrong
	 */
	public Color getCubeColor(int index) {
		if (m_cubeColor == null) 			return null;
		if (index>=0  && index<m_numCubes) 	return m_cubeColor[index];
		else 								return null;
	}

	/** Set the vertices of a cube from an array.
	 * @param cubeInd index of the cube to be set.
	 * @param vArray vertex array loaded with vertices.
	 * @return returns false, if array length is wrong, true on success.
     */
	public boolean setCubeVertices(int cubeInd, PdVector vArray[]) {
		PiVector elem = m_cube[cubeInd];
		// Exactly eight vertices are required; each is written to the vertex the cube refers to.
		if (m_dimOfCubes != vArray.length) {
			PsDebug.warning("cube and array have different length");
			return false;
		}
		for (int i=0; i<m_dimOfCubes; i++)	setVertex(elem.m_data[i], vArray[i]);
		return true;
	}

	/** Set the vertex indices of a cube.
	 * If index is larger then number of cubes, then number of cubes is increased.
	 * @param cubeInd index of the cube to be set.
	 * @param anIndArray array of vertex indices.
	 * @return returns false, if array length is wrong, true on success.
     */
	public boolean setCube(int cubeInd, int anIndArray[]) {
		if (m_dimOfCubes != anIndArray.length) {
			PsDebug.warning("cube and array have different length");
			return false;
		}
		if(cubeInd >= m_numCubes) {
			// Indices beyond the current count grow the set to cubeInd+1 cubes instead of failing.
			setNumCubes(cubeInd +1);
		}
		m_cube[cubeInd].copy(anIndArray, m_dimOfCubes);
		return true;
	}

	/** Set cube vector of given index to given cube field.
	 * If index is larger then number of cubes, then number of cubes is increased.
	 * @param index cube index.
	 * @param aCube cube field to insert in cube array.
	 * @return  true	on success.
	 * @return  false	if index was negative or cube is missing.
	 */
	public boolean setCube(int index, PiVector aCube) {
		if (index<0 || aCube == null) {
			PsDebug.warning("Index out of range, corrupt argument");
			return false;
		} else if (index >= m_numCubes) {
			// Still succeeds after the warning by growing the set.
			PsDebug.warning("index="+index+" > "+m_numCubes+"=m_numCubes, bad programming style");
			setNumCubes(index+1);
		}
		m_cube[index].copy(aCube);
		return true;
	}

// ************************************* setCubeNeighbour **************************************

/** Set the neighbour indices of a cube.
 * @param	ind				 Number of the cube to be set
 * @param	newNeigh		 PiVector containing indices of the six neighbour cubes
 * @return	false, if array has wrong size or ind is out of bound.
 *			true, if method succeeds.
 *****************************************************************************/	

	public boolean setNeighbour(int ind, PiVector newNeigh) { 
		if (ind<0 || ind >= m_numCubes) {
			PsDebug.warning("cube index out of range, ind = "+ind);
			return false;
		}
		if (newNeigh == null || newNeigh.getSize() != 6) {
			PsDebug.warning("size of given neighbour array is not 6, cubeInd = "+ind);
			return false;
		}
		m_neighbour[ind].copyArray(newNeigh);
		return true;
	}


	/** Set cube color of given cube index to given color.
	 * @param ind cube index.
	 * @param aColor color to insert in color array.
	 * @return  true	on success.
	 * @return  false	if index or arguments were wrong.
	 */
	public boolean setCubeColor(int ind, Color aColor) {
		if (ind<0 || ind >= m_numCubes) {
			PsDebug.warning("index="+ind+" out of range");
			return false;
		}
		if (aColor == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		// Allocates colors on first use, sized to the capacity.
		if (m_cubeColor == null || ind >= m_cubeColor.length) assureCubeColors();
		m_cubeColor[ind] = aColor;
		return true;
	}

	public boolean setCubeTexture(int ind, PdVector[] aTexture) {
		if (ind<0 || ind >= m_numCubes) {
			PsDebug.warning("index="+ind+" out of range");
			return false;
		}
		if (aTexture == null) {
			PsDebug.warning("missing argument");
			return false;
		}
		if (m_cubeTexture == null || ind >= m_cubeTexture.length) assureCubeTextures();
		// Stores a new copy of the given vectors, so later changes to aTexture do not reach the
		// cube.
		m_cubeTexture[ind] = PdVector.copyNew(aTexture,aTexture.length); 
		return true;
	}

    /** Set cube connectivity of the mesh.
    *	An empty argument is ignored if there are no cubes.
    */
	public void setCubes(PiVector [] cube)  {
		// An empty array is accepted silently only when there are no cubes.
		if ((cube == null || cube.length==0) && m_numCubes == 0)			return;
		// Only the first m_numCubes entries are used, so the count must be set before calling
		// this; setJvx does so.
		if (cube == null || cube.length==0 || cube.length < m_numCubes) {
			PsDebug.warning("void length of cube array");
			return;
		}
		if (isEnabledInstanceSharing()) {
			// With sharing the array itself is kept and the capacity follows its length.
			m_cube = cube;
			if (m_maxNumCubes != cube.length)	setMaxNumCubes(cube.length);
			return;
		} else {
			PiVector.copy (m_cube, 0, cube, 0, m_numCubes);	
		}
	}	

	/** Remove all cube colors.
     */
    public void removeCubeColors() {
       setCubeColors(null);
    }
	
    /** Set cube colors.
    * All previously set colors are cleared and the new ones are used instead.
	 * @param color array of colors for all cubes in mesh, or null to clear
	 * all colors from cubes.
	 */
	public void setCubeColors(Color color[])  {
		if (color == null) {
			m_cubeColor = null;
			return;
		}
		// Color arrays shorter than the cube count are rejected without change.
		if ( color.length < m_numCubes) {
			PsDebug.warning("void length of color array");
			return;
		}
		if (isEnabledInstanceSharing()) {
			m_cubeColor = color;
			return;
		}
		assureCubeColors();
		PdColor.copy(m_cubeColor, 0, color, 0, m_numCubes);
	}	

    public void setCubeTextures(PdVector texCoords[][])  {
		if (texCoords == null) {
			m_cubeTexture = null;
			return;
		}
		if (texCoords.length < m_numCubes) {
			PsDebug.warning("void length of tex array");
			return;
		}
		if (isEnabledInstanceSharing()) {
			m_cubeTexture = texCoords;
			return;
		}
		int i;
		for (i=0; i<m_numCubes; i++) {
			// Every cube must come with exactly eight texture vectors. The check runs before any
			// copying, so a bad entry leaves all textures unchanged.
			if (texCoords[i] == null || texCoords[i].length != m_dimOfCubes) {
				PsDebug.warning("void length of texCoords["+i+"]");
				return;
			}
		}
		assureCubeTextures();
		for (i=0; i<m_numCubes; i++)
			PdVector.copy(m_cubeTexture[i], 0, texCoords[i], 0, m_dimOfCubes);
	}

    /** Set cube textures from a flat list with eight texture coordinates per cube.
     * @param texCoord list of texture coordinates, or null to remove cube textures.
     */
    public void setCubeTexturesFromList(PdVector texCoord[]) {
		if (texCoord == null) {
			m_cubeTexture = null;
			return;
		}
		// The flat list needs eight entries per cube in the order given by getVertexTextures.
		if (texCoord.length < getNumCubeIndices()) {
			PsDebug.warning("void length of argument array");
			return;
		}
		assureCubeTextures();
		int num = 0;
		for (int  k=0; k<m_numCubes; k++) {
			for (int kk=0; kk<m_dimOfCubes; kk++) {
				m_cubeTexture[k][kk].copy(texCoord[num++]);
			}
		}
	}

	public void	removeTexture() {
		setCubeTextures(null);
		showCubeTexture(false);
		super.removeTexture();
	}

/** Set neighbour vectors for cubes.
 * Each entry holds the index of the adjacent cube at one face, or -1 if there is none.
 * A null argument removes the neighbour information.
 *****************************************************************************/	
	public void setNeighbours(PiVector [] neighbour)  {
		// Null removes all neighbour information; shorter arrays are rejected.
		if(neighbour == null) { m_neighbour = null; return; }
		if ( neighbour.length < m_numCubes) {
			PsDebug.warning("void length of neighbour array");
			return;
		}
		if (isEnabledInstanceSharing()) {
			m_neighbour = neighbour;
			return;
		}		
		assureNeighbours();
		PiVector.copy (m_neighbour, 0, neighbour, 0, m_numCubes);	
	}	
	
	/** This method returns the location inedx of the opposite neighbour, 
	 *	check this with the help of the neighbour array 
	 */
	public int getOppNeighbourLocInd (int cubeInd, int locInd) { 

		// Returns -2 when no neighbour data exists and -1 for a missing cube, a missing face or a
		// boundary face. Otherwise it returns the slot in the neighbour's row that points back to
		// cubeInd.
		if (m_neighbour == null)						return (-2);
		if (cubeInd == -1 || locInd == -1)				return (-1);
		int cubeNeigh = m_neighbour[cubeInd].m_data[locInd];
		if (cubeNeigh == -1)							return (-1);
		for (int k = 0; k < 6; k++){
			if (m_neighbour[cubeNeigh].m_data[k] == cubeInd)
				return (k);
		}
		PsDebug.error("cannot find opp vertex of ("+locInd+") in cube["+cubeInd+"]");
		return -1;
	}
	
	
/**********************************************************************************************
* In this subsection showing up many little functions handle related to some specific things	*
* of cubesets, not important for basic use of cubesets.											*
*																								*
* methods with names like num * let the geometry give the total number of all * that are		*
* existing																						*
* 'make' in front of a method name causes the method to compute the after-name stated methods	*
* like makeNeighbour causes the algorithm to create a neighbour array for all cubes.			*
* 'mark' in front of a method just marks certain simplices with a tag							*
*																								*
***********************************************************************************************/

  /** Compute number of boundary faces.
     * @result number of faces which have no neighbour cube.
     */
	public int getNumBoundaryFaces() {
		int numBndFaces = 0;
		if(m_neighbour != null) {
			for (int i=0; i<m_numCubes; i++) {
				for(int j=0; j<6; j++) {
					if(m_neighbour[i].m_data[j] == -1) numBndFaces++;
				}
			}
		} else {
			// Without neighbour information every face counts as boundary: 6 per cube.
			numBndFaces = m_numCubes * 6;
		}
		return numBndFaces;
	}

    /** Construct edges out of cubes.
     * @return number of edges.
     */
	public int getNumEdges() {
		int numEdges = 0;
		// Without neighbour information no sharing is detected, so a set of cubes reports 12 edges
		// each.
		if(m_neighbour == null) numEdges = m_numCubes * 12; // shared edges are counted repeatedly
		else {									// computation of number of edges, when neighbour array is existing
			// Builds the full edge star list just to count it, so this costs as much as
			// makeEdgeStars.
			PgEdgeStar[] edgeStar = makeEdgeStars();
			if (edgeStar != null) numEdges = edgeStar.length;
		}
		return numEdges;
	}
	
	public int getNumBoundaryVertices() {
		int nobv = 0;
		for (int i=0; i<m_numVertices; i++) {
			if(m_vertex[i].hasTag(14)) nobv++;
		}
		return nobv;
	}

    /** Blends coordinate of two geometries.
     * @param s scalar for first geometry.
     * @param ag First geometry Vector field.
     * @param t scalar for second geometry.
     * @param bg Second geometry Vector field.
     * @return true on success.
     */ 
    public boolean blend(double s, PgGeometry ag, double t, PgGeometry bg) {
		if(!super.blend(s, ag, t, bg)) return false;
		if((ag instanceof PgCubeSet)&&(bg instanceof PgCubeSet)) {
			PgCubeSet a = (PgCubeSet)ag;
			PgCubeSet b = (PgCubeSet)bg;
			if (a.m_numCubes != b.m_numCubes) {
				PsDebug.warning("unequal number of tetras");
				return false;
			}
			double sa = Math.abs(s);
			double ta = Math.abs(t);
			// Connectivity, flags and the visible choices come from the side with the larger
			// absolute weight; on a tie b is used. With s = 0.3 and t = -0.7, b is the base.
			PgCubeSet base = (sa > ta) ? a : b;
			m_bShowCubeLabels			= base.m_bShowCubeLabels;
			m_bShowBoundaries			= base.m_bShowBoundaries;
			m_bShowTaggedBoundaries		= base.m_bShowTaggedBoundaries;
			m_bShowCubeTexture			= base.m_bShowCubeTexture;
			m_bShowEdges				= base.m_bShowEdges;
			m_bShowEdgeColors			= base.m_bShowEdgeColors;
			m_bShowCubes				= base.m_bShowCubes;
			m_bShowTaggedCubes			= base.m_bShowTaggedCubes;
			m_bShowCubeColors			= base.m_bShowCubeColors;
			// Colors and sizes are blended with absolute weights, while boundaries further down
			// use the signed s and t.
			m_globalBndColor.blend(sa,a.m_globalBndColor,ta,b.m_globalBndColor);
			m_globalBndTagColor.blend(sa,a.m_globalBndTagColor,ta,b.m_globalBndTagColor);
			m_globalEdgeColor.blend( sa,a.m_globalEdgeColor, ta, b.m_globalEdgeColor);
			m_globalEdgeSize.blend( sa,a.m_globalEdgeSize, ta, b.m_globalEdgeSize);
			m_globalCubeColor.blend( sa,a.m_globalCubeColor, ta, b.m_globalCubeColor);
			m_globalCubeTagColor.blend(sa,a.m_globalCubeTagColor,ta,b.m_globalCubeTagColor);
			setNumCubes(base.getNumCubes());
			int i;
			for (i=0; i<m_numCubes; i++) m_cube[i].copy(base.m_cube[i]);
			if (base.m_neighbour != null) {
				for (i=0; i<m_numCubes; i++) m_neighbour[i]. copy(base.m_neighbour[i]);
			}
			// Per-cube colors and textures survive only when both inputs have them; otherwise they
			// are removed here.
			if (a.m_cubeColor != null && b.m_cubeColor != null) {
				assureCubeColors();
				for (i=0; i<m_numCubes; i++) {
					m_cubeColor[i] = PdColor.blend(sa, a.m_cubeColor[i], ta, b.m_cubeColor[i]);
				}
			} else 	m_cubeColor = null;

			if (a.m_cubeTexture != null && b.m_cubeTexture != null) {
				assureCubeTextures();
				for (i=0; i < m_numCubes; i++) {
					int len = base.m_cube[i].getSize();
					for(int j=0; j < len; j++) {
						m_cubeTexture[i][j].blend( sa, a.m_cubeTexture[i][j], ta, b.m_cubeTexture[i][j]);
					}
				}
			} else 	m_cubeTexture = null;

        // Copy boundary elements.
			if (a.hasBoundary() && b.hasBoundary()) {
				assureBoundary(base.m_bndList.length);
				for(i=0; i < m_bndList.length; i++) {
					m_bndList[i].blend(s, a.m_bndList[i], t, b.m_bndList[i]);
				}
			} else  m_bndList = null;
			return true;
		} else {
			return false;
		}
	}

    /** Check consistency of neighbour information.
     * @param bMessage if true, the result is shown as message.
     */
	public boolean checkNeighbour(boolean bMessage) {
		if (m_neighbour == null) {
			PsDebug.warning("missing neighbour information");
			return false;
		}
		int otherLocInd = -1;
		int cubeNeigh;
		boolean found, bCorrect = true;
		StringBuffer strBuf = new StringBuffer("");

		for (int i=0; i<m_numCubes; i++) {
			// After the first error, reporting stops once the message grows past 50000 characters.
			if ( !bCorrect &&  strBuf.length() > 50000) {
				strBuf.append("---- message exceeded max message size, message truncated -----\n");
				break;
			}
			for (int j=0; j<6; j++) {
				if ((cubeNeigh = m_neighbour[i].m_data[j]) == -1) continue;
				if (cubeNeigh == i) {	// cube can't be neighbour of itself
					bCorrect = false;
					strBuf.append( "Cube has itself as neighbour\n");
					strBuf.append("\t" + PsConfig.getMessage(33010) + " = " + i + " " + PsConfig.getMessage(33013) + " = " +
							m_cube[i].m_data[j]+"\n");
					for(int k=0; k < 6; k++) {
							strBuf.append("\t" + PsConfig.getMessage(33010) + "[" + i + "]["+k+"] = "+m_cube[i].m_data[k]+", "
									  + "neighbour" + "[" + i + "]["+k+"] = "+m_neighbour[i].m_data[k] +"\n");
					}
					continue; 
				}
				if (cubeNeigh >= m_numCubes) {
				// Any neighbour index greater or equal than the number of cubes is invalid.
					bCorrect = false;
					strBuf.append( PsConfig.getMessage(33014)+"\n");
					strBuf.append("\t" + PsConfig.getMessage(33010) + " = " + i + " " + PsConfig.getMessage(33013) + " = " +
							m_cube[i].m_data[j]+" >= m_numTetras."+"\n");
					for(int k=0; k < 6; k++) {
							strBuf.append("\t" + PsConfig.getMessage(33010) + "[" + i + "]["+k+"] = "
											  + m_cube[i].m_data[k]+", "
									  + "neighbour" + "[" + i + "]["+k+"] = "
									  + m_neighbour[i].m_data[k] +"\n");
					}
					continue; 
				}
				found = false;
				for(int k=0; k < 6; k++) {	// ... look through all neighbours for this cube.
					// A neighbour relation is valid only if the neighbour's row refers back to
					// this cube in some slot.
					if (m_neighbour[cubeNeigh].m_data[k] == i) { // if reference back is correct..
						found = true;
						otherLocInd = k;
						break;
					}
				}
				if (found) continue; // ... continue, otherwise report problem.
				bCorrect = false;
				strBuf.append( PsConfig.getMessage(33015)+"\n");
				strBuf.append("\t" + PsConfig.getMessage(33010) + " = " + i + " " + PsConfig.getMessage(33013) + " = " +
						m_cube[i].m_data[j]+"\n");
				for(int k=0; k < 6; k++) {
						strBuf.append("\t" + PsConfig.getMessage(33010) + "[" + i + "]["+k+"] = "+m_cube[i].m_data[k]+ ", "
									  + PsConfig.getMessage(33016) + "[" + i + "]["+k+"] = "+m_neighbour[i].m_data[k]+"\n");
				}
				if ( found )
				strBuf.append( "\t" + 
					PsConfig.getMessage(33010) + " = " + cubeNeigh + " " + PsConfig.getMessage(33013) + " = " +
					m_cube[cubeNeigh].m_data[otherLocInd]+"\n");
				else	strBuf.append( "\t" + 
					PsConfig.getMessage(33010) + " = " + cubeNeigh + " " + PsConfig.getMessage(33017) +"\n");
				for(int k=0; k < 6; k++) {
						strBuf.append( "\t" + 
						PsConfig.getMessage(33010) + "[" + cubeNeigh + "]["+k+"] = "
						+ m_cube[cubeNeigh].m_data[k]+", "
						+ PsConfig.getMessage(33016) + "[" + cubeNeigh + "]["+k+"] = "
						+ m_neighbour[cubeNeigh].m_data[k]+"\n");
				}
			}
		}
		if (bMessage) 	{
			if (!bCorrect)	PsDebug.message(strBuf.toString());
			else			PsDebug.message(PsConfig.getMessage(33018));
		}
		return bCorrect;
	}
	
// **************************************Casting in colors ************************************

/* *** Colors the cubes by the position of their centers ***********************************

* ******************************************************************************************
* the x, y and z coordinates relative to the bounding box give red, green and blue
* ******************************************************************************************/
	public boolean makeCubeColorsFromXYZ () {
		if (m_numCubes == 0)	return true;
		if (m_dim == 0)			return false;
		PdVector[] bnd = getAmbientBounds();
		if (bnd == null)	return true;
		
		assureCubeColors();
  		Color[] color = getCubeColors();
		PdVector vec = new PdVector(m_dim);
		PdVector center = new PdVector(m_dim);
		double[] diag = (PdVector.subNew(bnd[1], bnd[0])).m_data;
		for (int j=0; j<m_dim; j++) {
			// An extent near zero is replaced by 1, so a flat axis yields 0 instead of dividing by
			// zero.
			if (diag[j] < 0.0000000001) diag[j] = 1.;
		}
		int dimCol = Math.min(3, m_dim);
		float[] col = new float[dimCol];
		for (int i=0; i<m_numCubes; i++) {
			// Cube centres are placed relative to the lower bound of the bounding box and divided
			// by its extent per axis. In a box [0,2]^3, centre (1, 0.5, 2) gives color (0.5, 0.25,
			// 1.0).
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_cube[i].m_data), bnd[0]);
			for (int k=0; k<dimCol; k++) {
				col[k] = (float)(vec.m_data[k]/diag[k]);
			}
			// One coordinate gives a red-to-blue ramp, two give red and green, and three give red,
			// green and blue.
			if (dimCol == 1) {
				color[i] = new Color(col[0], 0.f, 1.f-col[0]);
			} else if (dimCol == 2) {
				color[i] = new Color(col[0], col[1], 0.f);
			} else if (dimCol == 3) {
				color[i] = new Color(col[0], col[1], col[2]);
			}
		}
		return true;
	}

/* ***** Makes the cubecolor transformed off the third (or last) coordinate ***************************
* ******************************************************************************************
* blue is base color and out to the right are more and more of the red portion added (more reddish)
* ******************************************************************************************/
	public boolean makeCubeColorsFromZ () {
		if (m_numCubes == 0)	return true;
		if (m_dim == 0)			return false;
		PdVector[] bnd = getAmbientBounds();
		if (bnd == null)	return true;
		
		// Uses the z coordinate in three dimensions and the last coordinate in lower ones.
		int dim = Math.min(2,m_dim-1);
		assureCubeColors();
  		Color[] color = getCubeColors();
		PdVector vec = new PdVector(m_dim);
		PdVector center = new PdVector(m_dim);
		float col, diag = (float)(bnd[1].m_data[dim]-bnd[0].m_data[dim]);
		if (diag < 0.0000000001) diag = 1.f;
		for (int i=0; i<m_numCubes; i++) {
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_cube[i].m_data), bnd[0]);
			col = (float)vec.m_data[dim]/diag;
			// Clamped because java.awt.Color rejects float components outside [0, 1].
			if (col < 0.f) 					col = 0.f;
			else if (col > 1.f) 			col = 1.f;
			color[i] = new Color(col, 0.f, 1.f-col);
		}
		return true;
	}

/* ***** Makes the cubecolor transformed off the third (or last) coordinate ***************************
* ******************************************************************************************
* the hue runs from magenta for low values to red for high values
* ******************************************************************************************/
	public boolean makeCubeColorsFromZHue () {
		if (m_numCubes == 0)			return true;
		if (m_dim == 0)					return false;
		PdVector[] bnd = getAmbientBounds();
		if (bnd == null)				return true;
		
		int dim = Math.min(2,m_dim-1);
		assureCubeColors();
  		Color[] color = getCubeColors();
		PdVector vec = new PdVector(m_dim);
		PdVector center = new PdVector(m_dim);
		float col, diag = (float)(bnd[1].m_data[dim]-bnd[0].m_data[dim]);
		if (diag < 0.0000000001) diag = 1.f;
		for (int i=0; i<m_numCubes; i++) {
			vec.sub(PgGeometry.getCenterOfElement(center, m_vertex, m_cube[i].m_data), bnd[0]);
			col = (float)vec.m_data[dim]/diag;
			if (col < 0.f) 					col = 0.f;
			else if (col > 1.f) 			col = 1.f;
			// Hue 0.8333 (magenta) at the lowest value down to 0 (red) at the highest. col = 0.5
			// gives hue 0.4167, i.e. 150 degrees.
			int c = Color.HSBtoRGB(0.83333f*(1.f-col), 1f, 1f);
			color[i] = new Color(c);
		}
		return true;
	}
	
// *********************************************** from Vertex

	public boolean makeCubeFromVertexColors() {
		if (!hasVertexColors()) {
			PsDebug.warning("missing vertex colors");
			return false;
		}
		if (m_numCubes==0)	return true;
		assureCubeColors();
		int i,j;
		for (i=0; i<m_numCubes; i++) {
			int elemLen = m_cube[i].getSize();
			if (elemLen == 0)		continue;
			if (elemLen == 1)	{
				setCubeColor(i, m_vertexColor[m_cube[i].m_data[0]]);
				continue;
			}
// compute the average of the vertex colors
			float red=0, green=0, blue=0;
			for (j=0; j<elemLen; j++) {
				int col = m_vertexColor[m_cube[i].m_data[j]].getRGB();
				red  	+= (float)((col >> 16)& 0xFF);
				green 	+= (float)((col >>  8)& 0xFF);
				blue   	+= (float)((col       )& 0xFF);
			}
			// Channels are averaged and truncated; alpha is not carried over. Four corners at red
			// 255 and four at 0 give 127.
			red   /= elemLen;
			green /= elemLen;
			blue  /= elemLen;
			setCubeColor(i, new Color( (int) (red), (int) (green), (int) (blue)) );
		}
		return true;
	}	

	public boolean makeVertexFromCubeColors() {
		if (!hasCubeColors()) {
			PsDebug.warning("missing cube colors");
			return false;
		}
		if (m_numVertices==0 || m_numCubes==0)	return true;
		int [][] color = new int[m_numVertices][3];
		int [] colNum = new int[m_numVertices];
		int i,j,vertInd, col;
		for (i=0; i<m_numCubes; i++) {
			int elemLen = m_cube[i].getSize();
			for (j=0; j<elemLen; j++) {
				vertInd = m_cube[i].m_data[j];
				col = m_cubeColor[i].getRGB();
				color[vertInd][0]	+= ((col >> 16)& 0xFF);
				color[vertInd][1] 	+= ((col >>  8)& 0xFF);
				color[vertInd][2]  	+= ((col       )& 0xFF);
				colNum[vertInd]++;
			}
		}
		assureVertexColors();
		for (i=0; i<m_numVertices; i++) {
			// Each vertex receives the truncated average of the colors of all cubes containing it,
			// counting a cube once per corner that uses the vertex.
			if (colNum[i]>0)	setVertexColor(i, 
					new Color( (int) ((float)color[i][0]/colNum[i]), 
							   (int) ((float)color[i][1]/colNum[i]), 
							   (int) ((float)color[i][2]/colNum[i]) ) );
			else				setVertexColor(i, Color.black);
		}
		return true;
	}

// *********************************************** from Vertex

	public boolean makeCubeFromVertexTexture() {
		if (!hasVertexTextures()) {
			PsDebug.warning("missing vertexTextures.");
			return false;
		}
		PdVector  vTex[] = getVertexTextures();
		if (vTex == null || vTex.length < m_numVertices) {
			PsDebug.warning("missing vertexTextures.");
			return false;
		}
		assureCubeTextures();
		int elSize;
		int i,j;
		for (i=0; i<m_numCubes; i++) {
			elSize = m_cube[i].getSize();
			for (j=0; j<elSize; j++) {
				// Copies the texture of each corner's vertex into the per-cube texture. Vertex
				// textures are then discarded, so the cube textures become the only source.
				m_cubeTexture[i][j] = PdVector.copyNew(m_vertexTexture[m_cube[i].m_data[j]]);
			}
		}
		showCubeTexture(true);
		showVertexTexture(false);
		setVertexTextures(null);
		return true;
	}

/* ********************************** Creating reflected geometry *****************************
*																						*
* Reflect the geometry with the given matrix. If 'bOrient' is false, the order of the		*
* cube vertices, neighbours and textures is reversed in the reflected geometry.			*
*																						*
* ************************************************************************************* */
    public PgGeometry reflect(PdMatrix mat, boolean bOrient, boolean bVector) {
		if (mat == null || mat.getSize() != getDimOfVertices()+1) {
			PsDebug.warning("missing or wrong transformation matrix mat = "+mat);
			return null;
		}
    // Make a reflection of the vertices using matrix.
        PgCubeSet reflGeom= (PgCubeSet)super.reflect(mat, bOrient, bVector);
		if (!bOrient) {
// reverse the vertices in the cubes for the reverse orientation
			PiVector reflCube[] = reflGeom.getCubes();
			// Reverses the corner order of every reflected cube when orientation is not kept.
			for(int i=0; i<m_numCubes;i++) {
				reflCube[i].invert();
			}
			PiVector [] reflNeighbour = reflGeom.getNeighbours();
			if (reflNeighbour != null) {
				for (int i=0; i<m_numCubes; i++) {
        			reflNeighbour[i].invert();
					// cyclic shift of the inverted neighbour entries
					int elemLen = reflNeighbour[i].getSize();
					// Reverses the neighbour entries and then applies three shifts for a six-entry
					// row, so each entry lines up with the reordered faces.
					for (int k = 3; k<(elemLen); k++) {  
						reflNeighbour[i].shift(1);
					}
				} 
			} 
		}
		if (!bOrient && hasCubeTextures()) {
		// reverse the texture coordinates of each cube
			PdVector [][] reflTex = reflGeom.getCubeTextures();
			for (int i=0; i < m_numCubes; i++) {
				int len = reflTex[i].length;
				int nop = len/2;
				// Texture coordinates are swapped end to end, matching the reversed corner order.
				for (int k = 0; k < nop; k++) {
					PdVector tmp = reflTex[i][k];
					reflTex[i][k] = reflTex[i][len-1-k];
					reflTex[i][len-1-k] = tmp;
				}}}
		return reflGeom;
	}


    /** Get the f-vector of the object.
     * @return The f - vector of the object.
     * @return It appends {#Edges, #Faces, #Cubes} to the f-vector of the superclass.
     */
	public int[] getFVector() {
		// Appends the edge, face and cube counts to the superclass f-vector.
		int [] fVectorSuper = super.getFVector();
		int[] fVector = PuData.realloc(fVectorSuper, fVectorSuper.length +3);
		fVector[fVectorSuper.length] = getNumEdges();
		fVector[fVectorSuper.length+1] = getNumFaces();
		fVector[fVectorSuper.length+2] = getNumCubes();
		return fVector;
	}


	public boolean checkNeighbour() {
		if(m_neighbour == null) {
			PsDebug.warning("Missing neighbour information.");
			return false;
		} 

		boolean correct = true;
		int i,j,k,l,m,n,o,v,vertex[],found;
		StringBuffer strBuf = new StringBuffer("");

		for(i=0; i<m_numCubes ; i++) {
			for(j=0; j<6 ; j++) {
				if( (n = m_neighbour[i].m_data[j]) != -1) {
					if(n != i) {
						for(k=0,o=-1; k<6 && o==-1; k++) {
							if(m_neighbour[n].m_data[k]==i) {
								o=k; break;
							}
						}
						if(o==-1) { 
							correct = false;
							strBuf.append( "\n\t" + 
					  	"Two adjacent cubes do not reference each other."+"\n"
					  		+"\t\tCube "+i+" ("+
					  	m_cube[i].m_data[0]+", "
					  	+m_cube[i].m_data[1]+", "
					  	+m_cube[i].m_data[2]+", "
					  	+m_cube[i].m_data[3]+", "
					  	+m_cube[i].m_data[4]+", "
					  	+m_cube[i].m_data[5]+", "
					  	+m_cube[i].m_data[6]+", "
					  	+m_cube[i].m_data[7]+") with neighbours "
					  	+m_neighbour[i].m_data[0]+", "+m_neighbour[i].m_data[1]+", "
					  	+m_neighbour[i].m_data[2]+", "+", "+m_neighbour[i].m_data[3]+", "
					  	+m_neighbour[i].m_data[4]+", "+m_neighbour[i].m_data[5]+" "
					  	+ "at face opposite to vertex "+m_cube[i].m_data[j]+"." + "\n"
					
					+"\t\tCube "+n+" ("+ 
					  	+m_cube[n].m_data[0]+", "
					  	+m_cube[n].m_data[1]+", "+m_cube[n].m_data[2]+", "
					  	+m_cube[n].m_data[3]+", "+m_cube[n].m_data[4]+", "
					  	+m_cube[n].m_data[5]+", "+m_cube[n].m_data[6]+", "
					  	+m_cube[n].m_data[7]+") with neighbours "
					  	+m_neighbour[n].m_data[0]+", "+m_neighbour[n].m_data[1]+", "
					  	+m_neighbour[n].m_data[2]+", "+m_neighbour[n].m_data[3]+", "
					  	+m_neighbour[n].m_data[4]+", "+m_neighbour[n].m_data[5]+" "
					  	+ "does not reference back."+"\n");
							continue;
						}
				/* make a sorted list with all the eight vertex references of Cube[i] */						
						vertex = new int[] {-1,-1,-1,-1,-1,-1,-1,-1};
						// Builds an ascending list of the eight corner indices of cube i by
						// insertion.
						for(k=0; k<8 ; k++) {
							v = m_cube[i].m_data[k];
							for(l=0; l<8; l++) {
								if(vertex[l] == -1) {
									vertex[l] = v;
									break;
								}
								if(v<vertex[l]) {
									for(m=7; m>l; m--) {
										vertex[m] = vertex[m-1];
									}
									vertex[l] = v;
									break;
								}
							}
						}
						if(vertex[7] == -1) {
							correct = false;
							strBuf.append( "\n\t" + "Cube with double vertex found."+"\n"
							+"\t\tCube "+i+" ("+
							  	+m_cube[i].m_data[0]+", "
							  	+m_cube[i].m_data[1]+", "
							  	+m_cube[i].m_data[2]+", "
							  	+m_cube[i].m_data[3]+", "
							  	+m_cube[i].m_data[4]+", "
							  	+m_cube[i].m_data[5]+", "
							  	+m_cube[i].m_data[6]+", "
							  	+m_cube[i].m_data[7]+")."+"\n");
							continue;
						}
					/* compare the second cube with vertex[] */
						found = 0;
						for(k=0; k < 8 ; k++) {
							v = m_cube[n].m_data[k];
							for(l=0; l < 8; l++) {
								// Each match clears the slot, so one corner of cube n counts
								// against at most one corner of cube i.
								if(v == vertex[l]) {
									found++;
									vertex[l] = -1; 
									break;
								}
							}
						}
						// Eight shared corners means the same cube twice. Fewer than four means
						// the two cubes cannot share a face.
						if(found == 8) {
							correct = false;
							strBuf.append("\n\t" + "Two identical cubes found."+"\n"
							+ "\t\tCube "+i+" ("
							+m_cube[i].m_data[0]+", "
							+m_cube[i].m_data[1]+", "
							+m_cube[i].m_data[2]+", "
							+m_cube[i].m_data[3]+", "
							+m_cube[i].m_data[4]+", "
							+m_cube[i].m_data[5]+", "
							+m_cube[i].m_data[6]+", "
							+m_cube[i].m_data[7]+")."+"\n"
							+ "\t\tCube "+n+" ("
							+m_cube[n].m_data[0]+", "+m_cube[n].m_data[1]+", "+m_cube[n].m_data[2]+", "
							+m_cube[n].m_data[3]+", "+m_cube[n].m_data[4]+", "+m_cube[n].m_data[5]+", "
							+m_cube[n].m_data[6]+", "+m_cube[n].m_data[7]+")."+"\n");
							continue;
						}
						if(found < 4) {
							correct = false;
							strBuf.append("\n\t" + 
					"Two adjacent cubes reference each other but have no common face." + "\n"
					  + "\t\tCube "+i+" ("+m_cube[i].m_data[0]+", "+m_cube[i].m_data[1]+", "
					  + m_cube[i].m_data[2]+", "+m_cube[i].m_data[3]+", "+m_cube[i].m_data[4]+", "
					  + m_cube[i].m_data[5]+", "+m_cube[i].m_data[6]+", "+m_cube[i].m_data[7]+") "
					  + " with neighbours "+m_neighbour[i].m_data[0]+", "+m_neighbour[i].m_data[1]+", "
					  + m_neighbour[i].m_data[2]+", "+m_neighbour[i].m_data[3]+", "+m_neighbour[i].m_data[4]+", "
					  + m_neighbour[i].m_data[5]+"." + "\n"
					  + "\t\tCube "+n+" ("+m_cube[n].m_data[0]+", "+m_cube[n].m_data[1]+", "+m_cube[n].m_data[2]+", "
					  + m_cube[n].m_data[3]+", "+m_cube[n].m_data[4]+", "+m_cube[n].m_data[5]+", "
					  + m_cube[n].m_data[6]+", "+m_cube[n].m_data[7]+") "
					  + " with neighbours "+m_neighbour[n].m_data[0]+", "+m_neighbour[n].m_data[1]+", "
					  + m_neighbour[n].m_data[2]+", "+m_neighbour[n].m_data[3]+", "+m_neighbour[n].m_data[4]+", "
					  + m_neighbour[n].m_data[5]+"." + "\n");
						}
					} else {
						correct = false;
						strBuf.append("\n\t" +"Cube has itself as neighbour"+"\n");
						strBuf.append("\t\tCube "+i+" ("+m_cube[i].m_data[0]+", "+m_cube[i].m_data[1]+", "
					  	+ m_cube[i].m_data[2]+", "+m_cube[i].m_data[3]+", "+m_cube[i].m_data[4]+", "
					  	+ m_cube[i].m_data[5]+", "+m_cube[i].m_data[6]+", "+m_cube[i].m_data[7]+")"
					  	+ " with neighbours "+m_neighbour[i].m_data[0]+", "+m_neighbour[i].m_data[1]+", "
					  	+ m_neighbour[i].m_data[2]+", "+", "+m_neighbour[i].m_data[3]+", "+m_neighbour[i].m_data[4]+", "
					  	+ m_neighbour[i].m_data[5]+"." + "\n");
					}
			}// if neighbour found
		}// for each neighbour
	}// for each cube
	
	if(!correct)
		PsDebug.warning( strBuf.toString());
	return correct;
}


/********************************************************************************************
 *																							*
 *	make box: it builds lines parallel to each coordinate direction							*
 *																							*
 * @parameter numULines, numVLines, numWLines Discretization in u, v and w direction			*
 * @parameter uMin, vMin, wMin, uMax, vMax, wMax: minimal resp. max coordinates				*
 *																							*
 ********************************************************************************************/

	public void computeBox(int numULines, int numVLines, int numWLines, double uMin, double vMin, double wMin,
							double uMax, double vMax, double wMax) {
// Make vertices on corners
		PdVector[] cube = PdVector.realloc(null,8,m_dim);
		// Corner k takes the max of an axis when the matching bit of k is set: bit 2 for u, bit 1
		// for v, bit 0 for w. Corner 5 (binary 101) is (uMax, vMin, wMax).
		cube[0].set( uMin, vMin, wMin);
		cube[1].set( uMin, vMin, wMax);
		cube[2].set( uMin, vMax, wMin);
		cube[3].set( uMin, vMax, wMax);
		cube[4].set( uMax, vMin, wMin);
		cube[5].set( uMax, vMin, wMax);
		cube[6].set( uMax, vMax, wMin);
		cube[7].set( uMax, vMax, wMax);
		buildCube( cube, numULines, numVLines, numWLines);
	}


//**************************************************************************************
// The following function are related to making a surface out of a cubic set.
//
// GetSurface	: Return surface made of the faces of the cubes.
//**************************************************************************************
    /** Create surface of this object.
     * @param surface Optional surface to fill in.
     * @return Returns a surface of this object, the argument surface if not null.
     */
	public PgElementSet getSurface(PgElementSet surface) {
		PgElementSet rSurface;
		if(surface == null) {
			rSurface = new PgElementSet(m_dim);		// Allocate surface.
		} else {
			rSurface = (PgElementSet) surface;
		}
		// The surface takes the point set data of this object and the cube faces as elements.
		rSurface.copy(this);
		computeFaces();
		rSurface.setNumElements(m_numFaces);
		rSurface.setElements(m_face);
		rSurface.setGlobalEdgeColor(getGlobalEdgeColor());
		rSurface.setGlobalEdgeSize(getGlobalEdgeSize());
		rSurface.setGlobalElementColor(getGlobalCubeColor());
		rSurface.makeElementNormals();

		return rSurface;
	}

//**************************************************************************************
// The following function are related to make up edgeStars
//
// makeEdgeStars	: For each cube generate the potential edges. Check for each cube-edge
//					if there is already an edge in the edgeStars, if yes add the cube to
//					this edge star else create a new one.
//**************************************************************************************
	public PgEdgeStar[] makeEdgeStars() 	{
		if (m_numCubes < 1) return null;
// Find number of vertices.
		int i,numVertices = 0;
		for(i=0; i<m_numCubes; i++) {
			int len = m_cube[i].getSize();
			for(int k=0; k< len; k++) {
				if(m_cube[i].m_data[k] >= numVertices) numVertices = m_cube[i].m_data[k]+1;
			}
		}
		
		Vector[] edgesAtVertex = new Vector[numVertices];
		PgEdgeStar edgeStar = null;
		boolean bEdgeFound;
		int vInd[] = new int[2];
		int numEdgesPerVertex, numEdgesPerCube = 12, numEdgeStars = 0;
// Now look through cubes for edges.
		for(i=0; i<m_numCubes; i++) {
			for(int k=0; k<numEdgesPerCube; k++) {
				vInd[0] = m_cube[i].m_data[LOCAL_EDGE_TO_VERTEX[k][0]];
				vInd[1] = m_cube[i].m_data[LOCAL_EDGE_TO_VERTEX[k][1]];
				// Sort endpoints, i.e. vInd[0] is smaller than vInd[1].
				if(vInd[0] > vInd[1]) {
					int vv = vInd[0];
					vInd[0] = vInd[1]; 
					vInd[1] = vv; 
				}
				// Look, if edge is already defined at vInd[0].
				bEdgeFound = false;
				// Edge stars are bucketed at their smaller endpoint, so only that bucket is
				// searched for the larger one.
				if(edgesAtVertex[vInd[0]] != null) {
					numEdgesPerVertex = edgesAtVertex[vInd[0]].size();
					for(int j=0; j<numEdgesPerVertex; j++) {
						edgeStar  = (PgEdgeStar) edgesAtVertex[vInd[0]].elementAt(j);
						if(edgeStar.getVertexInd(1) == vInd[1]) {
							bEdgeFound = true;
							// Add simplex index to edge.
							edgeStar.addElement(i, k);
							break;
						}
					}
				} else {
					edgesAtVertex[vInd[0]] = new Vector(); // Allocate vector for
				}									   // edge list.
				if(!bEdgeFound) { // Create new edge of the list.
					numEdgeStars++;
					edgeStar = new PgEdgeStar(vInd[0],   vInd[1]);
					edgeStar.setMaxValence(10);
					edgeStar.addElement(i,k);
					edgesAtVertex[vInd[0]].addElement(edgeStar);
				}
			} // for each edge
		} // for each cube
// countEdges transform the list of edgesAtVertex[] into an
// array of edges.
		PgEdgeStar[] edgeList = new PgEdgeStar[numEdgeStars];
		int noev, countEdges = 0;
		for(i=0; i<numVertices; i++) {
			if(edgesAtVertex[i] != null) {
				noev = edgesAtVertex[i].size();
				for(int j=0; j<noev; j++, countEdges++) {
					edgeList[countEdges] = 
											(PgEdgeStar) edgesAtVertex[i].elementAt(j);
				}
			}
		}
		// A mismatch means an edge star was lost between collection and flattening.
		if(countEdges !=   numEdgeStars) {
			PsDebug.warning("numEdgeStars is wrong, edge list is void");
			PsDebug.warning("\t numEdgeStars = "+numEdgeStars+", "+"countEdges = "+countEdges);
		}
		return edgeList;
	}
//**************************************************************************************
// Make all the faces of the cube. 
// The neighbour array is not considered at this point
//
// makeFaceStars		: For each cube generate the faces. Check for each cube-face if  
//						there is already a face star, if yes add the cube to this face
//						star else create a new one.
//**************************************************************************************
	private PgFaceStar[] makeFaceStars()   {          // creates all faces of the cubes
		
		if (m_numCubes < 1)  return null;
// Find number of vertices.
		int i,j,k,numVertices = 0;
		// The vertex range is taken from the largest index used by any cube, not from the vertex
		// count.
		for(i=0; i < m_numCubes; i++) {
			for(k=0; k < 8; k++) {
				if (m_cube[i].m_data[k] >= numVertices) 
					numVertices = m_cube[i].m_data[k]+1;
			}
		}

		Vector[] facesAtVertex = new Vector[numVertices];
		PgFaceStar faceStar = null;
		boolean bFaceFound;
		PiVector vInd = new PiVector(4);			// Index for face to be built,
		int numFaceStars = 0;
		int noev;			// # of faces at vertex
		for (i=0; i < m_numCubes; i++) {
			for (k=0; k < 6 ; k++){  // Now look through cubes for faces.

				vInd.set(m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[k][0]], 
						 m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[k][1]],
						 m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[k][2]], 
						 m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[k][3]]);
				// The four indices are sorted so that a shared face matches regardless of the
				// corner order or orientation each cube lists it in.
				vInd.sort(); 		// Sort endpoints, i.e. vInd[0] is smallest Index of a vertex,
									// vInd[3] is the largest. 
				bFaceFound = false;	// Look, if face is already defined at vInd[0].
				// Face stars are bucketed at their smallest vertex index; a match needs the other
				// three sorted indices equal.
				if (facesAtVertex[vInd.m_data[0]] != null) {
					int numFacesPerVertex = facesAtVertex[vInd.m_data[0]].size();
					for (j=0; j < numFacesPerVertex; j++) {
						faceStar  =  (PgFaceStar) facesAtVertex[vInd.m_data[0]].elementAt(j);
						if (faceStar.getVertexInd(1) == vInd.m_data[1]
						    && faceStar.getVertexInd(2) == vInd.m_data[2]
						    && faceStar.getVertexInd(3) == vInd.m_data[3]) {
							bFaceFound = true;
							faceStar.addElement(i,k);
							break;
						}
					}
				} else {	facesAtVertex[vInd.m_data[0]] = new Vector();
			} 		// Allocate Vector for face list.
						
				if (!bFaceFound) {
					numFaceStars++;
					faceStar  =  new PgFaceStar(vInd.m_data[0],  vInd.m_data[1],  vInd.m_data[2],
												vInd.m_data[3]);
					faceStar.addElement(i, k);
					facesAtVertex[vInd.m_data[0]].addElement(faceStar);
				}
			} // for each face

		}// for each cube

// transform the list facesAtVertex[] into an
// array of faces.
		PgFaceStar[] faceList = new PgFaceStar[numFaceStars];
		int	countEdges = 0;
		for (i=0; i<numVertices; i++) {
			if (facesAtVertex[i] != null) {
				noev = facesAtVertex[i].size();
				for (j=0; j < noev; j++, countEdges++)		{
					if (faceList[countEdges] != null) {
						faceList[countEdges].copy((PgFaceStar)facesAtVertex[i].elementAt(j));
					} else {
						faceList[countEdges] = (PgFaceStar)facesAtVertex[i].elementAt(j);
					}
				}
			}
		}
		if (countEdges !=   numFaceStars) {
			PsDebug.warning("numFaceStars is wrong, face list is void");
			PsDebug.warning("\t numFaceStars = "+numFaceStars+", "+"countEdges = "+countEdges);
		}
		return faceList;
	}

// **************************************** FACES ****************************************


/*****************************************************************************************************
 * Compute the faces of all cubes. If neighbour information exists, a face shared by two cubes
 * is only stored once.
 *****************************************************************************************************/

	private void computeFaces() {
		int numfaces = computeNumFaces();
		setNumFaces(numfaces); 			// Make array of faces.
		int i,j,ind = 0;
		int []	elData;
		for(i=0; i<m_numCubes; i++) {
			elData = m_cube[i].m_data; // Put all faces of cube [i] into the face list
				for (j=0; j<6 ; j++) {
					// A face is stored by a cube only if its neighbour entry is -1 or not larger
					// than the cube index. A face shared by two cubes is therefore stored once, by
					// the cube with the higher index.
					if (m_neighbour == null || m_neighbour[i].getEntry(j) <= i) {
						if (ind == numfaces) {
							PsDebug.warning("found too many faces");
						} else {
					m_face[ind++].set(elData[LOCAL_FACE_TO_VERTEX[j][0]], 
									 elData[LOCAL_FACE_TO_VERTEX[j][1]],
									 elData[LOCAL_FACE_TO_VERTEX[j][2]],
									 elData[LOCAL_FACE_TO_VERTEX[j][3]]);
					}
				}
			}
		}
	}

//**************************************************************************************
//
// Construct the neighbour vector. For every face of a cube the entry holds the index of
// the cube sharing this face, or -1 if the face lies on the boundary.
//
//**************************************************************************************
	public boolean makeNeighbour()   {
    	if (m_numCubes < 1) return true;
		// Existing neighbour rows are reused and overwritten face by face. Every face of every
		// cube appears in some face star, so each entry is written except in the valence above two
		// case.
		assureNeighbours();
		PgFaceStar[] face = makeFaceStars();
		if (face == null) {
			PsDebug.notify("missing face list");
			return false;
		}

		int i;
// find max number of neighbours:
		int val = 0, maxVal = 0;
		PiVector faceElem;
		for (i=0; i<face.length; i++) {
			if ((faceElem = face[i].getElementInd()) != null) {
				if ((val = face[i].getValence()) > maxVal)	maxVal = val;
				// A face seen by only one cube is a boundary face and gets -1.
				if (val == 1) {
					m_neighbour[faceElem.m_data[0]].m_data[face[i].getNeighbourLocInd(0)] = -1;
				}else if (val == 2 ) { 
// Normal case if two cubes share the face.
					m_neighbour[faceElem.m_data[0]].m_data[face[i].getNeighbourLocInd(0)] = 
							faceElem.m_data[1]; 
					m_neighbour[faceElem.m_data[1]].m_data[face[i].getNeighbourLocInd(1)] = 
							faceElem.m_data[0]; 
				}else { 	
// More than two cubes share the face, only the first two are linked.
					m_neighbour[faceElem.m_data[0]].m_data[face[i].getNeighbourLocInd(0)] = 
							faceElem.m_data[1]; 
					m_neighbour[faceElem.m_data[1]].m_data[face[i].getNeighbourLocInd(1)] = 
							faceElem.m_data[0]; 
				}
			}
		}
		if(maxVal>2) PsDebug.warning("Valence of tetra face is too high, valence = "+maxVal);
		return true;
	}

// ************************************** Mark boundary vertices and Edges *******************************************

	public void markBoundary() {
		int i,j;
		// Stale boundary marks are cleared first; tag 14 is counted by getNumBoundaryVertices.
		for(i=0; i<m_numVertices; i++) m_vertex[i].clearTag(14);
		// Requires neighbour rows matching the cube array length.
		if (m_neighbour == null || m_neighbour.length !=  m_cube.length) {
			PsDebug.warning("void neighbour connectivity");
			return;
		}
		for(i=0; i<m_numCubes; i++) {
			for(j=0; j<6; j++) {
				// Every corner of a face without a neighbour is tagged as a boundary vertex.
				if(m_neighbour[i].m_data[j]<0) {
					m_vertex[m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[j][0]]].setTag(14);
					m_vertex[m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[j][1]]].setTag(14);
					m_vertex[m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[j][2]]].setTag(14);
					m_vertex[m_cube[i].m_data[LOCAL_FACE_TO_VERTEX[j][3]]].setTag(14);
				}
			}
		}
	}

	public int getEdgeVertex0(int cubeIndex, int locEdgeInd) {
		return m_cube[cubeIndex].m_data[LOCAL_EDGE_TO_VERTEX[locEdgeInd][0]];
	}
	
	public int getEdgeVertex1(int cubeIndex, int locEdgeInd) {
		return m_cube[cubeIndex].m_data[LOCAL_EDGE_TO_VERTEX[locEdgeInd][1]];
	}


	public int addElement(PiVector el){
		if ( el.getSize() == 8){
			addCube(el);
		}
		// Returns the index of the last cube, which is the added one only when the vector has
		// eight entries.
		return m_numCubes-1;
	}
	
//***************************************************************************
// Compute the center of cube c as average of its vertices.
//****************************************************************************

	
	public PdVector getCenterOfCube(int c) {

		// The centre always has three components and is the plain average of the eight corners.
		PdVector center = new PdVector(3);
		PiVector cube = getCube(c);
		for(int i = 0; i < 8; i++) {
			center.add(m_vertex[cube.m_data[i]]);
		}

		center.multScalar(0.125);

		return center;
	}

}
