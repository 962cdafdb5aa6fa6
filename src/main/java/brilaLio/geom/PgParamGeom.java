/*
 * Keeps the parameterization data of a triangle mesh with a covering and turns it into display
 * state on the surface it extends. That data covers textures, vector fields, trust weights, a
 * frame field, cut paths and local symmetry orders. Setters store data and raise private update
 * flags. updateVisualizations then runs every show method, and each one compares its PuBoolean,
 * its update flag and what is already shown before it redraws vertex colors, vector fields,
 * element colors or texture coordinates. update routes PuBoolean changes into that path and passes
 * notifications on to the superclass. loadCache and saveCache move the matching, sparse field,
 * trust weights and local symmetry orders to and from named element vector fields.
 */
package brilaLio.geom;

import dev.numeric.PnTaucsSolver;

import mineVik.PgCovering;
import mineVik.PgCoveringSurface;
import mineVik.PgFrameField;
import mineVik.PgPathOnCovering;
import mineVik.PnCovering;

import jalmeNix.PgGraphOnElementSet;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgVectorField;
import jv.number.PuBoolean;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

  /**
   * Class PgParamGeom represents a triangular mesh with branch vertices.
   * It extends PgCoveringSurface with parameterization data and its visualization.
   **/
public class PgParamGeom extends PgCoveringSurface {
	
	/**
	 * Image names used when no own image is chosen; assureTextureImage picks one of the two by the
	 * covering's symmetry order and treats both as no choice at all.
	 */
	protected static final String DEFAULT_TEXTURE_NAME_4 = "images/gridArrow.gif";
	protected static final String DEFAULT_TEXTURE_NAME_6 = "images/6eck3.png";
	
	/**
	 * Vertex size given to each branch point in showBranchPoints, where every other vertex gets
	 * size 0.
	 */
	private static final double BRANCHPOINT_SIZE = 2.;
	
	/**
	 * Element color for a trust weight of zero or less; such elements skip the color ramp.
	 */
	public static final Color UNTRUST_COLOR = Color.white;
	/**
	 * Ends of the trust color ramp; showTrustWeights mixes their HSB values, with low weights near
	 * the first color and high weights near the second.
	 */
	public static final Color TRUST_MIN_COLOR = new Color(248, 39, 39);
	public static final Color TRUST_MAX_COLOR = new Color(39, 248, 50);
	
	/**
	 * Modes for showColors; the last mode passed is kept in m_showingColors and reapplied by every
	 * updateVisualizations.
	 */
	public static final int COLOR_NONE          = 0;
	public static final int COLOR_BY_TRUST_WEIGHTS = 1;
	public static final int COLOR_BY_TEXTURE = 2;
	public static final int COLOR_BY_DISCO_TEXTURE = 3; 
    /**
     * Show custom element colors.
     */
    public static final int COLOR_CUSTOM = 4;
	
	
	/**
	 * When non-null, showTexture and showDiscoTexture show this texture through showTmpTexture
	 * instead of their own data.
	 */
	private PdVector[][] m_tmpTexture;
	
	
	/**
	 * Flag whether to display the branch points on the surface.
	 */
	protected PuBoolean m_showBranchPoints; 
	
	/**
	 * Flag whether to show the constrained sparse vector field on the surface. 
	 */
	protected PuBoolean m_showSparseField;
	
	/**
	 * Flag whether to show the curvature gradient vector field on the surface. 
	 */
	protected PuBoolean m_showGradientField;
	
	/**
	 * Flag whether to show the curvature vector field on the surface. 
	 */
	protected PuBoolean m_showCurvatureField;
		
	/**
	 * Flag whether to show the optimum frame field on the surface. 
	 */
	protected PuBoolean m_showFrameField;
	
	
	/**
	 * The update flags are set when data changes and are cleared by the matching show method;
	 * while a flag is set, that method redraws even if the shown state already matches the
	 * request.
	 */
	private boolean m_updateBranchpoints;
	
	/**
	 * The isShowing flags record which color mode is currently on the surface; each mode uses them
	 * to skip repeated work, and showNoColors uses them to see that nothing needs clearing.
	 */
	private boolean m_isShowingTrustWeights;
	
    private boolean m_isShowingCustomColors;
    
	private boolean m_updateTrustWeights;
	
	private boolean m_updateSparseField;
	
	private boolean m_updateFrameField;
	
	private boolean m_isShowingTmpTexture;
	
	private boolean m_updateTmpTexture;
	
	private boolean m_isShowingTexture;
	
	private boolean m_updateTexture;
	
	private boolean m_isShowingDiscoTexture;
	
	private boolean m_updateDiscoTexture;
	
	/**
	 * Starts in texture mode, so the first updateVisualizations tries to show the parameter
	 * texture.
	 */
	private int m_showingColors = COLOR_BY_TEXTURE;
	
	/**
	 * If we keep the covering fixed, then we don't do branching. 
	 */
	protected PuBoolean m_fixMatching;
	
	/**
	 * If we keep the singularity constraints fixed.
	 */
	protected PuBoolean m_fixSharpConstraints;
		
	
	/**
	 * Set by setTextureImageName; null or one of the default names lets assureTextureImage follow
	 * the symmetry order.
	 */
	private String m_textureImageName;	 
	
	
	/**
	 * Cleared in reset and copied as shallow Vector clones in copyParamGeom.
	 */
	private Vector m_parameterKeys;
	
	private Vector m_parameterValues;
	
	/**
	 * Indexed by element, with the three corner coordinates read in showTexture; those are scaled
	 * by m_postScaleFactor after being set on the elements.
	 */
	private PdVector [][] m_paramTexture;
	
	private PdVector [][] m_discontinuousTexture;
	
	
	private PgFrameField		m_frameField;
	/**
	 * Holds the exact field objects that showField added to the surface, so they can be removed
	 * again even after m_frameField has been replaced.
	 */
	private PgVectorField [] 	m_frameField_VF;
	
	private PgVectorField 		m_sparseField; 
	/**
	 * The sparse field object last added by showSparseField, kept for its removal.
	 */
	private PgVectorField 		m_sparseField_VF; 
	
	private PgVectorField [] 	m_gradientField;
	/**
	 * The two gradient field objects last added by showGradientField, kept for their removal.
	 */
	private PgVectorField [] 	m_gradientField_VF;
	
	private PgVectorField [] 	m_curvatureField;
	/**
	 * The two curvature field objects last added by showCurvatureField, kept for their removal.
	 */
	private PgVectorField [] 	m_curvatureField_VF;
	
	/**
	 * One weight per element; showTrustWeights reads entry e for element e.
	 */
	private PdVector			m_trustWeights;
	
	/**
	 * Per-element symmetry order read from the localSymmetryOrder field in loadCache; the texture
	 * views color orders 4 and 6 red and blue, and scaleTextureForHex treats order 6 elements
	 * specially when the covering order is 12.
	 */
	private PiVector			m_locSymmOrder;
	
	/**
	 * Factor that multiplies every element texture coordinate after a texture view sets it; it
	 * starts at 2.
	 */
	private int
     			m_postScaleFactor;
	
	/**
	 * Starts as NaN; here it is only stored, returned and copied.
	 */
	private double
	 			m_frameScaleFactor;
	
	
	private PgGraphOnElementSet
				m_elementTree;
	
	private PgPathOnCovering []
	 			m_cutPaths;
	
	private PiVector 
				m_bridges;
	
	private PdVector 
				m_gaps;
	
	/**
	 * Returned by getPreferredSolver and chosen once in the constructor.
	 */
	private int 
				m_solverType;
	
	/**
	 * If we keep the covering fixed, then we don't do branching. 
	 */
	private boolean m_bFixMatching;
	
	/**
	 * Plain counterpart of the m_fixSharpConstraints PuBoolean, which update copies into it.
	 */
	private boolean m_bFixSharpConstraints;
	
	private PdVector[] m_curvatureValues;
	
	private PdVector[] m_refVectors;
	
	private PdVector[] m_edgeAngles;
	
	private PdVector m_weights;
		
	private PgSharpConstraints m_sharpConstraints;
	
	private PbVector [] m_sharpEdges;
	
	private PgVectorField m_curvatureVectorField;
	
	public PuBoolean m_showMatching;
	
	public PuBoolean m_showElementTree;
	
	public PuBoolean m_showCutPaths;
	
	/**
	 * Flag whether to display the singularity constraints on the surface.
	 */
	public PuBoolean m_showSharpConstraints;
	
	/**
	 * Constructor for PgParamGeom with no additional parameters.
	 **/
	public PgParamGeom() {
		super();
		m_showBranchPoints = new PuBoolean("Branch Points", this, true);
		m_showSparseField = new PuBoolean("Sparse Field", this, false);
		m_showGradientField = new PuBoolean("Gradient Field", this, false);
		m_showCurvatureField = new PuBoolean("Curvature Field", this, false);
		m_showFrameField = new PuBoolean("Frame Field", this, false);

		m_fixMatching = new PuBoolean("Fix Matching", this, false);
		m_fixSharpConstraints = new PuBoolean("Fix Constraints", this, false);
		// 1 selects the Taucs solver, 0 the Java solver
		m_solverType = PsConfig.isApplication()&&PnTaucsSolver.isAvailable()?1:0;
		m_parameterKeys = new Vector();
		m_parameterValues = new Vector();
		
		m_postScaleFactor = 2;
		m_frameScaleFactor = Double.NaN;

		// init runs only when the runtime class is exactly PgParamGeom, so a subclass constructor
		// does not get it from here.
		if (getClass() == PgParamGeom.class) {
			init();
		}
	}
	
	
	/**
	 * Initialize the geometry and its display flags. 
	 */
	public void init() {
		// The flags' init needs the PuBoolean objects created in the constructor, so init must not
		// run before they exist.
		super.init();
		m_showBranchPoints.init();
		m_showSparseField.init();
		m_showGradientField.init();
		m_showCurvatureField.init();
		m_showFrameField.init();
		m_fixMatching.init();
		m_fixSharpConstraints.init();
	}	


	/**
	 * Reset geometry status. 
	 */
	public void reset() {
		// Only data is cleared; the display flags and the vector field handles keep their values,
		// and the show methods compare against them on the next updateVisualizations.
		super.reset();
		m_parameterKeys.clear();
		m_parameterValues.clear();
		m_paramTexture = null;
		m_sparseField = null;
		m_gradientField = null;
		m_curvatureField = null;
		m_trustWeights = null;
		m_frameField = null;
		// Goes through the setter, so the geometry check and its update hook run as for any other
		// value.
		setElementTree(null);
		m_cutPaths = null;
		m_bridges = null;
		m_gaps = null;
		m_curvatureVectorField = null;
		
		m_discontinuousTexture = null;
		
		m_sharpConstraints = null;
		
		m_locSymmOrder = null;
	}
	
	
	public int getPreferredSolver() {
		return m_solverType;
	}
	
	
	/**
	 * These setters only raise flags; the redraw happens in the next updateVisualizations through
	 * the matching show method.
	 */
	public void setUpdateParamTexture(boolean flag) {
		m_updateTexture = flag;
	}
	
	public void setUpdateSparseField(boolean flag) {
		m_updateSparseField = flag;
	}
	
	public void setUpdateTrustWeights(boolean flag) {
		m_updateTrustWeights = flag;
	}
	
	public void setUpdateField(boolean flag) {
		m_updateFrameField = flag;
	}
	
	public void setUpdateBranchpoints(boolean flag) {
		m_updateBranchpoints = flag;
	}
	
	public void setUpdateElementTree(boolean flag) {
	}
	
	public PdVector [][] getParamTexture() {
		return m_paramTexture;
	}
	
	
	public void setParamTexture(PdVector[][] paramTexture) {
		m_paramTexture = paramTexture;
		// The flag makes showTexture redraw even when texture mode is already on.
		setUpdateParamTexture(true);
	}
	
	
	public PgVectorField getSparseField() {
		return m_sparseField;
	}
	
	
	public void setSparseField(PgVectorField sparseField) {
		// A field that belongs to another geometry only causes a warning; it is stored anyway.
		if (sparseField != null && sparseField.getGeometry() != this) {
			PsDebug.warning("geometry of sparseField missing or not this geometry");
		}
		
		m_sparseField = sparseField;
		setUpdateSparseField(true);
		
	}
	
	public PgVectorField [] getGradientField() {
		return m_gradientField;
	}
	
	/**
	 * Needs at least two curvature fields indexed by element. For each element, v1 is the second
	 * curvature vector turned a quarter turn about the element normal, divided by w0·v1, where w0
	 * is the first curvature vector. The first gradient then has a dot product of 1 with w0, and
	 * for an in-plane w1 it stays perpendicular to w1. The second gradient is built with the roles
	 * swapped. Example: w0 = (2,0,0) and v1 = (±1,0,0) give (0.5,0,0). When the two curvature
	 * vectors are parallel the dot is zero, and the entries become infinite or NaN.
	 */
	public void setGradientField(PgVectorField [] curvatureField) {
		// create vectorfield ortho for each curvature field
		PgVectorField [] rotatedField = new PgVectorField[2];
		rotatedField[0] = rotateVectorField(curvatureField[0]);
		rotatedField[1] = rotateVectorField(curvatureField[1]);
		
		m_gradientField = new PgVectorField[2];
		
		m_gradientField[0] = new PgVectorField(3,1);
		m_gradientField[0].setGeometry(this);
		m_gradientField[0].setName("Gradient Field");
		
		m_gradientField[1] = new PgVectorField(3,1);
		m_gradientField[1].setGeometry(this);
		m_gradientField[1].setName("Gradient Field");
		
		int numE = getNumElements();
		PdVector v0 = new PdVector(3);
		PdVector v1 = new PdVector(3);
		PdVector w0 = new PdVector(3);
		PdVector w1 = new PdVector(3);
		
		for(int i=0; i<numE; i++) {
			v0 = rotatedField[0].getVector(i);
			v1 = rotatedField[1].getVector(i);
			w0 = curvatureField[0].getVector(i);
			w1 = curvatureField[1].getVector(i);
			// compute gradientField[0] by rotating curvatureField[1]
			m_gradientField[0].setVector(i, v1);
			m_gradientField[0].getVector(i).multScalar(1.0 / w0.dot(v1));
			// compute gradientField[1] by rotating curvatureField[0]
			m_gradientField[1].setVector(i, v0);
			m_gradientField[1].getVector(i).multScalar(1.0 / w1.dot(v0));
			
		}
		
	}
	
	/**
	 * Rotates a vectorField with respect to elementNormals by pi/2
	 * @param vectorField
	 * @return rotated vectorField
	 */
	private PgVectorField rotateVectorField(PgVectorField vectorField) {
		int numV = vectorField.getNumVectors();
		PdVector v = new PdVector(3);
		
		PgVectorField vectorFieldOrtho = new PgVectorField(3,1);
		vectorFieldOrtho.setGeometry(this);
		
		for(int i=0; i<numV; i++) {
			v = vectorFieldOrtho.getVector(i);
			PuVectorGeom.rotatePointAroundVector(v, vectorField.getVector(i), getElementNormal(i), Math.PI/2);
		}
		
		return vectorFieldOrtho;
	}
	
	
	public PgVectorField [] getCurvatureField() {
		return m_curvatureField;
	}
	
	public void setCurvatureField(PgVectorField [] curvatureField) {
		// Array clone copies only the array, so the two field objects are shared with the caller
		// and are renamed and recolored in place; the gradient field is rebuilt from them on every
		// call.
		m_curvatureField = curvatureField.clone();
		m_curvatureField[0].setName("Curvature Field");
		m_curvatureField[0].setGlobalVectorColor(Color.BLUE);
		m_curvatureField[1].setName("Curvature Field");
		m_curvatureField[1].setGlobalVectorColor(Color.BLUE);
		
		// set gradient field
		setGradientField(curvatureField);
	}
	
	
	public PdVector getTrustWeights() {
		return m_trustWeights;
	}
	
	
	public void setTrustWeights(PdVector trustLevels) {
		m_trustWeights = trustLevels;
		setUpdateTrustWeights(true);
	}
	
	
	public PgFrameField getFrameField() {
		return m_frameField;
	}
	
	
	public void setFrameField(PgFrameField frameField) {
		if (frameField != null && frameField.getGeometry() != this) {
			PsDebug.warning("geometry of frameField missing or not this geometry");
		}
		
		m_frameField = frameField;
		setUpdateField(true);
	}
	
	
	public void setCovering(PgCovering covering) {
		// With the matching held fixed, the new covering is ignored with a warning; that is why
		// loadCache sets the covering before it fixes the matching.
		if (m_bFixMatching) {
			PsDebug.warning("matching must be held fix, do not call setCovering().");
			return;
		}
		super.setCovering(covering);
		// Branch points depend on the covering, so the next showBranchPoints must redraw.
		setUpdateBranchpoints(true);
	}
	
	
	public PgGraphOnElementSet getElementTree() {
		return m_elementTree;
	}
	
	
	public void setElementTree(PgGraphOnElementSet elementTree) {
		if (elementTree != null && elementTree.getGeometry() != this) {
			PsDebug.warning("geometry of elementTree not this geometry");
		}
		m_elementTree = elementTree;
		setUpdateElementTree(true);
	}
	
	
	public PgPathOnCovering [] getCutPaths() {
		return m_cutPaths;
	}
	
	
	public void setCutPaths(PgPathOnCovering [] cutPaths) {
		if (cutPaths != null) {
			// Every non-null path is checked; a mismatch is only warned about and is kept.
			for (int i=cutPaths.length-1; i>=0; --i) {
				if (cutPaths[i] != null && cutPaths[i].getGeometry() != this) {
					PsDebug.warning("geometry of a cutPath not this geometry");
				}
			}
		}
		
		m_cutPaths = cutPaths;
	}
	
	
	public double getFrameScaleFactor() {
		return m_frameScaleFactor;
	}
	
	
	public void setFrameScaleFactor(double frameScaleFactor) {
		m_frameScaleFactor = frameScaleFactor;
	}
	
	public int getPostScaleFactor() {
		return m_postScaleFactor;
	}
	
	public void setPostScaleFactor(int postScaleFactor) {
		m_postScaleFactor = postScaleFactor;
		// Both texture views must rescale with the new factor, so both are marked; the
		// multiplication happens in showTexture or showDiscoTexture.
		m_updateDiscoTexture = true;
		m_updateTexture = true;
	}
	
	
	public PiVector getBridges() {
		return m_bridges;
	}
	
	
	public void setBridges(PiVector bridges) {
		m_bridges = bridges;
	}
	
	
	public PdVector getGaps() {
		return m_gaps;
	}
	
	
	public void setGaps(PdVector gaps) {
		m_gaps = gaps;
	}
	
	public PdVector [][] getDiscontinuousTexture() {
		return m_discontinuousTexture;
	}
	
	public void setDiscontinuousTexture(PdVector [][] discontinuousTexture) {
		m_discontinuousTexture = discontinuousTexture;
		m_updateDiscoTexture = true;
	}
	
	
	public boolean getFixMatching() {
		return m_bFixMatching;
	}
	
	public void setFixMatching(boolean bFixCovering) {
		// Only the plain flag changes here; update copies the m_fixMatching PuBoolean into this
		// flag, never the other way.
		m_bFixMatching = bFixCovering;
	}
	
	
	public boolean getFixSharpConstraints() {
		return m_bFixSharpConstraints;
	}
	
	public void setFixSharpConstraints(boolean fix) {
		// Like setFixMatching, this leaves the PuBoolean untouched.
		m_bFixSharpConstraints = fix;
	}
	
	public PbVector [] getSharpEdges() {
		return m_sharpEdges;
	}
	
	public void setSharpEdges(PbVector [] sharpEdges) {
		m_sharpEdges = sharpEdges;
	}
	
	
	public PgSharpConstraints getSharpConstraints() {
		return m_sharpConstraints;
	}
	
	public void setSharpConstraints(PgSharpConstraints sharpConstraints) {
		if (sharpConstraints != null && sharpConstraints.getGeometry() != this) {
			PsDebug.warning("geometry of sharpConstraints not this geometry");
		}
		m_sharpConstraints = sharpConstraints;
	}
	
	public PgVectorField getCurvatureVectorField() {
		return m_curvatureVectorField;
	}
	
	public void setCurvatureVectorField(PgVectorField curvatureVectorField) {
		m_curvatureVectorField = curvatureVectorField;
	}
	
	public PdVector[] getCurvatureValues() {
		return m_curvatureValues;
	}
	
	public void setCurvatureValues(PdVector[] curvatureValues) {
		m_curvatureValues = curvatureValues;
	}
	
	public PdVector[] getRefVectors() {
		return m_refVectors;
	}
	
	public void setRefVectors(PdVector[] refVectors) {
		m_refVectors = refVectors;
	}
	
	
	public PdVector[] getEdgeAngles() {
		return m_edgeAngles;
	}
	
	public void setEdgeAngles(PdVector[] edgeAngles) {
		m_edgeAngles = edgeAngles;
	}
	
	public PdVector getWeights() {
		return m_weights;
	}
	
	public void setWeights(PdVector weights) {
		m_weights = weights;
	}
	
	
	/**
	 * Clone this geometry. The clone gets its own display flags and
	 * the parameterization data is copied using copyParamGeom().
	 * @return clone of current object.
	 */
	public Object clone() {
		// super.clone leaves the clone pointing at this object's PuBooleans, so new ones bound to
		// the clone are created; they must exist before copyParamGeom copies the states into them.
		PgParamGeom clone = (PgParamGeom)super.clone();
		clone.m_showBranchPoints = new PuBoolean("Branch Points", clone, true);
		clone.m_showSparseField = new PuBoolean("Sparse Field", clone, false);
		clone.m_showGradientField = new PuBoolean("Gradient Field", clone, false);
		clone.m_showCurvatureField = new PuBoolean("Curvature Field", clone, false);
		clone.m_showFrameField = new PuBoolean("Frame Field", clone, false);
		clone.m_fixMatching = new PuBoolean("Fix Matching", clone, false);
		clone.m_fixSharpConstraints = new PuBoolean("Fix Constraints", clone, false);

		clone.copyParamGeom(this);
		return clone;
	}	
	
	
	/**
	 * Copy method of a PgParamGeom.
	 * It overwrites the copy method of the super class and calls it before copying additional information.
	 * If you have additional attributes consider whether a deep copy is necessary. 
	 * @param object object to be copied.
	 */
	public void copy(PsObject object) {
		// A null source is ignored, and a source that is not a PgParamGeom copies only the
		// superclass part.
		if(object == null)
			return;
		super.copy(object);
		if (!(object instanceof PgParamGeom))
			return;
		PgParamGeom geom = (PgParamGeom)object;
		copyParamGeom(geom);
	}
	
	
	/**
	 * Textures, weights, frame field, element tree, cut paths, bridges and gaps are copied through
	 * copyNew or clone. All update flags are then raised so that the closing updateVisualizations
	 * redraws every view from the copied data.
	 */
	protected void copyParamGeom(PgParamGeom geom) {
		// Copy all fields of the class.
		m_parameterKeys = (Vector)geom.m_parameterKeys.clone();
		m_parameterValues = (Vector)geom.m_parameterValues.clone();
		if (geom.m_paramTexture != null) {
			int numE = geom.m_paramTexture.length;
			m_paramTexture = new PdVector[numE][];
			for (int e=0; e<numE; ++e) {
				m_paramTexture[e] = PdVector.copyNew(geom.m_paramTexture[e]);
			}
		} else {
			m_paramTexture = null;
		}
		m_sparseField = geom.m_sparseField == null ? null : (PgVectorField)geom.m_sparseField.clone();
		// Array clone duplicates only the array, so the gradient and curvature field objects are
		// shared with geom.
		m_gradientField = geom.m_gradientField == null ? null : (PgVectorField [])geom.m_gradientField.clone();
		m_curvatureField = geom.m_curvatureField == null ? null : (PgVectorField [])geom.m_curvatureField.clone();
		m_trustWeights = geom.m_trustWeights == null ? null : PdVector.copyNew(geom.m_trustWeights);
		m_frameField = geom.m_frameField == null ? null : PgFrameField.copyNew(geom.m_frameField);
		
		m_frameScaleFactor = geom.m_frameScaleFactor;
		
		m_elementTree = geom.m_elementTree == null ? null : PgGraphOnElementSet.copyNew(geom.m_elementTree);
		
		if (geom.m_cutPaths != null) {
			int numP = geom.m_cutPaths.length;
			m_cutPaths = new PgPathOnCovering[numP];
			for (int i=0; i<numP; ++i) {
				m_cutPaths[i] = geom.m_cutPaths[i] == null ? null : PgPathOnCovering.copyNew(geom.m_cutPaths[i]); 
			}
		} else {
			m_cutPaths = null;
		}
		
		m_bridges = geom.m_bridges == null ? null : PiVector.copyNew(geom.m_bridges);
		m_gaps = geom.m_gaps == null ? null : PdVector.copyNew(geom.m_gaps);
		
		if (geom.m_discontinuousTexture != null) {
			int numE = geom.m_discontinuousTexture.length;
			m_discontinuousTexture = new PdVector[numE][];
			for (int e=0; e<numE; ++e) {
				m_discontinuousTexture[e] = PdVector.copyNew(geom.m_discontinuousTexture[e]);
			}
		} else {
			m_discontinuousTexture = null;
		}
		
		m_solverType = geom.m_solverType;
		
		m_curvatureValues = geom.m_curvatureValues == null ? null : PdVector.copyNew(geom.m_curvatureValues);
	
		// When geom has no curvature vector field, this object keeps its own.
		if(geom.m_curvatureVectorField != null) {
		    m_curvatureVectorField = (PgVectorField)geom.m_curvatureVectorField.clone();
		}
		
		m_showBranchPoints.copy(geom.m_showBranchPoints);
		m_showSparseField.copy(geom.m_showSparseField);
		m_showGradientField.copy(geom.m_showGradientField);
		m_showCurvatureField.copy(geom.m_showCurvatureField);
		m_showFrameField.copy(geom.m_showFrameField);
		
		// Raised so that each show method redraws, even if its PuBoolean state equals the current
		// one.
		m_updateBranchpoints = true;
		m_updateTrustWeights = true;
		m_updateSparseField = true;
		m_updateFrameField = true;
		m_updateTexture = true;
		m_updateDiscoTexture = true;
		
		// Both the PuBooleans and the plain flags are copied, because the plain setters would
		// leave the PuBooleans out of step.
		m_fixMatching.setState(geom.m_fixMatching.getState());
		m_fixSharpConstraints.setState(geom.m_fixSharpConstraints.getState());
		m_bFixMatching = geom.m_bFixMatching;
		m_bFixSharpConstraints = geom.m_bFixSharpConstraints;
		updateVisualizations();
	}
	
	
	/**
	 * Panel 10 is always configurable, other panels as in the super class.
	 */
	public boolean isConfigurable(int panel) {
		if (panel == 10)
			return true;
		if (super.isConfigurable(panel))
			return true;
		return false;
	}
	 
	 
	/**
	 * Dependency notification for compliance with the MVC principle.
	 * Derived classes must call super.update().
	 * @param event object updated, a pointer to this indicates that all geometry was changed.
	 */
	public boolean update(Object event) {

		
		// A null event goes straight to the superclass.
		if (event == null)
			return super.update(null);

		// Branch points, sparse field and frame field raise their update flag so their show method
		// redraws; gradient and curvature fields need no flag because their show methods redraw on
		// every call.
		if(event == m_showBranchPoints || event == m_showSparseField || event == m_showGradientField || event == m_showCurvatureField || event == m_showFrameField) {
			
			if (event == m_showBranchPoints) {
				m_updateBranchpoints = true;
			} else if (event == m_showSparseField) {
				m_updateSparseField = true;
			} else if (event == m_showFrameField) {
				m_updateFrameField = true;
			} 
			
			// showGradientField and showCurvatureField return true on every call, so
			// updateVisualizations always returns true here. The recursive update(this) then runs
			// updateVisualizations a second time and notifies through super.update(this).
			if (updateVisualizations()) {	
				update(this);
			}			
			return true;
		}
		
		if (event == this) {
			if (updateVisualizations()) {			
				return super.update(this);
			}		
		}
		else if (event == m_fixMatching) {
			// The plain fix flags are synced from their PuBooleans only in these two branches.
			setFixMatching(m_fixMatching.getState());				
			return true;			
		}
		else if (event == m_fixSharpConstraints) {
			setFixSharpConstraints(m_fixSharpConstraints.getState());				
			return true;			
		}	
		
		return super.update(event);
	}
	
	
	/**
	 * Update the visualizations.
	 * @return false when the flags are false and nothing was updated. Return true if some visualization was updated and a notification of self must be launched. */
	public boolean updateVisualizations() {
		// The |= operator does not short-circuit, so every show method runs even after an earlier
		// one reported a change.
		boolean geomChanged = false;
		
		geomChanged |= showBranchPoints(m_showBranchPoints.getState());
		geomChanged |= showSparseField(m_showSparseField.getState());
		geomChanged |= showGradientField(m_showGradientField.getState());
		geomChanged |= showCurvatureField(m_showCurvatureField.getState());
		geomChanged |= showField(m_showFrameField.getState());
		
		// Reapplies the stored color mode; each mode skips its work when it is already shown and
		// not flagged.
		geomChanged |= showColors(m_showingColors);
		
		return geomChanged;
	}
	
	public int getShowingColor() {
		return m_showingColors;
	}
	
	public PdVector[][] getTmpTexture() {
		return m_tmpTexture;
	}
	
	public void setTmpTexture(PdVector[][] tex) {
		m_tmpTexture = tex;
		m_updateTmpTexture = true;
	}
	
	public boolean showColors(int show) {
		boolean val = false;
		
		// An unknown mode calls nothing and returns false, but it is still stored below and
		// reapplied later.
		switch (show) {
		case COLOR_NONE:
			val = showNoColors();
			break;
		case COLOR_BY_TRUST_WEIGHTS:
			val = showTrustWeights();
			break;	
		case COLOR_BY_TEXTURE:
			val = showTexture();
			break;
		case COLOR_BY_DISCO_TEXTURE:
			val = showDiscoTexture();
			break;	
        case COLOR_CUSTOM:
            val = showCustomColors();
            break;
		}
		m_showingColors = show;
		return val;
	}
	
    /**
     * Show the custom element colors and hide the element texture.
     * @return always true.
     */
    private boolean showCustomColors() {
        m_isShowingTrustWeights = false;
        m_isShowingDiscoTexture = false;
        m_isShowingTexture = false;
        m_isShowingTmpTexture = false;
        m_isShowingCustomColors = true;
        // Texture is switched off so that the element colors, which are set elsewhere, become
        // visible.
        showElementTexture(false);
        showElementColors(true);
        return true;
    }

    private boolean showNoColors() {
		// False is returned when none of trust weights, disco texture, parameter texture,
		// temporary texture or custom colors is currently showing.
		if(!m_isShowingTrustWeights && !m_isShowingDiscoTexture && !m_isShowingTexture
				&& !m_isShowingTmpTexture && !m_isShowingCustomColors) {
			return false;
		}
		
		m_isShowingTrustWeights = false;
		m_isShowingDiscoTexture = false;
		m_isShowingTexture = false;
		m_isShowingTmpTexture = false;
		m_isShowingCustomColors = false;

		showElementTexture(false);
		showElementColors(false);
		return true;
		
	}
	
	public boolean showTrustWeights() {
		// Returns false only when trust weights are already shown and no update is pending.
		if (m_isShowingTrustWeights && !m_updateTrustWeights) {
			return false;
		}
		
		m_isShowingTrustWeights = true;
		m_isShowingDiscoTexture = false;
		m_isShowingTexture = false;
		m_updateTrustWeights = false;
		m_isShowingTmpTexture = false;
		m_isShowingCustomColors = false;

		showElementTexture(false);
		
		// Null weights switch element colors off but still count as a change.
		if (getTrustWeights() == null) {
			showElementColors(false);
			return true;
		}
		
		showElementColors(true);
		int numE = getNumElements();
		float [] trustMinHsb = Color.RGBtoHSB(
				TRUST_MIN_COLOR.getRed(), 
				TRUST_MIN_COLOR.getGreen(), 
				TRUST_MIN_COLOR.getBlue(), 
				null);
		float [] trustMaxHsb = Color.RGBtoHSB(
				TRUST_MAX_COLOR.getRed(), 
				TRUST_MAX_COLOR.getGreen(), 
				TRUST_MAX_COLOR.getBlue(), 
				null);
		float [] mixHsb = new float[3];
		// Weights are normalized by a high percentile of a sorted copy, read at index min(numE-1,
		// numE-numE/100). With 1000 elements that is index 990, so roughly the top 1% get w above
		// 1. With fewer than 100 elements numE/100 is 0, and the largest weight is used.
		PdVector weightCopy = PdVector.copyNew(getTrustWeights());
		weightCopy.sort();
		double max = weightCopy.getEntry(Math.min(numE - 1, numE - numE / 100));
		
		for (int e=0; e<numE; ++e) {
			double w = getTrustWeights().m_data[e];
			
			if (w<=0) {
				setElementColor(e, UNTRUST_COLOR);
				continue;
			}	
			
			w = w / max;
			
			//calculating the color mix.
			for (int i=0; i<3; ++i) {
				// Linear mix per HSB channel. The red end has hue 0 and the green end a hue of
				// about 0.342, with equal saturation and brightness, so w = 0.5 gives a hue of
				// about 0.171, a yellow. For w above 1 the hue keeps growing past green, and w = 2
				// gives about 0.684; only results above 1 are clamped.
				mixHsb[i] = Math.min(1, (float)(w * trustMaxHsb[i] + (1 - w) * trustMinHsb[i]));
			}
			
			setElementColor(e, Color.getHSBColor(mixHsb[0], mixHsb[1], mixHsb[2]));
		}
		
		return true;
	}
	
	private boolean showTmpTexture() {
		// Skips work when the temporary texture is already shown and was not replaced through
		// setTmpTexture.
		if(m_isShowingTmpTexture && !m_updateTmpTexture) {
			return false;
		}
		
		m_isShowingTrustWeights = false;
		m_isShowingDiscoTexture = false;
		m_isShowingTexture = false;
		m_isShowingTmpTexture = true;
		m_updateTmpTexture = false;
		m_isShowingCustomColors = false;

		if(m_tmpTexture == null) {
			showElementTexture(false);
			return true;
		}
		
		showElementColors(false);
		showElementTexture(true);
		setElementTextures(m_tmpTexture);
		// The image must be present before the texture shows; assureTextureImage loads it only
		// when needed.
		assureTextureImage();
		int numE = getNumElements();
		// Multiplies every corner coordinate of each element by the post scale factor, so with
		// factor 2 a corner at (0.5, 0.25) becomes (1, 0.5); this runs on every redraw of the
		// view.
		for (int e = 0; e<numE; ++e){
			for (int i=0; i<3; ++i) {
				getElementTexture(e)[i].multScalar(getPostScaleFactor());
				
			}			
		}
		return true;
		
	}
	public boolean showTexture() {
		// A non-null temporary texture takes priority over the parameter texture.
		if (m_tmpTexture != null) {
			return showTmpTexture();
		}
		if (m_isShowingTexture && !m_updateTexture) {
			return false;
		}
		
		m_isShowingTrustWeights = false;
		m_isShowingDiscoTexture = false;
		m_isShowingTexture = true;
		m_updateTexture = false;
		m_isShowingCustomColors = false;

		// With local symmetry orders, element colors stay on under the texture: order 4 is red,
		// order 6 is blue and any other order is white.
		if (m_locSymmOrder != null) {
			showElementColors(true);
			int numE = getNumElements();
			for (int e=0; e<numE; ++e) {
				if (m_locSymmOrder.m_data[e] == 4) {
					setElementColor(e, Color.red);
				}
				else if (m_locSymmOrder.m_data[e] == 6) {
					setElementColor(e, Color.blue);
				}
				else {
					setElementColor(e, Color.white);
				}
			}
		}
		
		// Without a parameter texture, only the symmetry coloring, if any, remains.
		if (getParamTexture() == null) {
			showElementTexture(false);
			return true;
		}
		
		// Element colors are switched off only when no symmetry coloring was just applied.
		if (m_locSymmOrder == null) {
			showElementColors(false);
		}
		
		showElementTexture(true);
		setElementTextures(getParamTexture());
		assureTextureImage();
		
		int numE = getNumElements();
		for (int e = 0; e<numE; ++e){
			for (int i=0; i<3; ++i) {
				getElementTexture(e)[i].multScalar(getPostScaleFactor());
			}			
		}
		return true;
	}
	
	public boolean showDiscoTexture() {
		// Same order of steps as showTexture, using the discontinuous texture.
		if (m_tmpTexture != null) {
			return showTmpTexture();
		}
		if (m_isShowingDiscoTexture && !m_updateDiscoTexture) {
			return false;
		}
		
		m_isShowingTrustWeights = false;
		m_isShowingDiscoTexture = true;
		m_isShowingTexture = false;
		m_updateDiscoTexture = false;

		if (m_locSymmOrder != null) {
			showElementColors(true);
			int numE = getNumElements();
			for (int e=0; e<numE; ++e) {
				if (m_locSymmOrder.m_data[e] == 4) {
					setElementColor(e, Color.red);
				}
				else if (m_locSymmOrder.m_data[e] == 6) {
					setElementColor(e, Color.blue);
				}
				else {
					setElementColor(e, Color.white);
				}
			}
		}
		
		if (getDiscontinuousTexture() == null) {
			showElementTexture(false);
			return true;
		}
		
		if (m_locSymmOrder == null) {
			showElementColors(false);
		}
		
		showElementTexture(true);
		setElementTextures(getDiscontinuousTexture());
		assureTextureImage();
		
		int numE = getNumElements();
		for (int e = 0; e<numE; ++e){
			for (int i=0; i<3; ++i) {
				getElementTexture(e)[i].multScalar(getPostScaleFactor());				
			}			
		}
		
		return true;
	}
	
	public boolean showBranchPoints(boolean show) {
		// Skips work only when the requested state is current and no change was flagged.
		if ((show == m_showBranchPoints.getState()) && !m_updateBranchpoints) {
			return false;
		}
		
		if (show != m_showBranchPoints.getState())
			m_showBranchPoints.setState(show);
		
		m_updateBranchpoints = false;
		
		// Every vertex is first reset to the global color and size 0. Only the branch points then
		// stand out, colored by branch type from the palette for the symmetry order and sized
		// BRANCHPOINT_SIZE.
		if (show && getCovering() != null) {
			int numV = getNumVertices();
			double globalSize = 0.0;
			Color globalColor = getGlobalVertexColor();
			for( int v = 0; v < numV; v++) {
				setVertexColor(v, globalColor);
				setVertexSize(v, globalSize);
			}
			
			PiVector branchPoints = getCovering().getBranchPoints();
			PiVector branchTypes = getCovering().getBranchTypes();
			int num = branchPoints.getSize();
			
			int symmetryOrder = getCovering().getSymmetryOrder();

			Color [] matchingColors = PnCovering.makeMatchingColors(symmetryOrder);
			
			for (int i = 0; i < num; i++) {
				// Parallel vectors: entry i of branchPoints is a vertex index, and entry i of
				// branchTypes indexes the palette.
				setVertexColor(branchPoints.m_data[i], matchingColors[branchTypes.m_data[i]]);
				setVertexSize(branchPoints.m_data[i], BRANCHPOINT_SIZE);
				
			}
			showVertexColors(true);
			showVertexSizes(true);
			showVertices(true);
			return true;
		} else {
			showVertexColors(false);
			showVertexSizes(false);
			showVertices(false);
			return true;
		}
	
	}
	
	public boolean showSparseField(boolean show) {
		if((show == m_showSparseField.getState()) && !m_updateSparseField) {
			return false;
		}
		if (show != m_showSparseField.getState()) 
			m_showSparseField.setState(show);
		m_updateSparseField = false;
		
		// The previously added object is removed first, so a replaced field does not leave its old
		// copy on the surface.
		if(m_sparseField_VF!=null){
			removeVectorField(m_sparseField_VF);
			m_sparseField_VF = null;
		}
		
		if (show && getSparseField() != null) {	
			addVectorField(getSparseField());
			m_sparseField_VF = getSparseField();
		} 
		
		return true;
	}
	
	
	public boolean showGradientField(boolean show) {
		// No early return: both fields are removed and added again on every call, and true is
		// returned each time.
		if (show != m_showGradientField.getState()) 
			m_showGradientField.setState(show);

		
		if(m_gradientField_VF != null){
			removeVectorField(m_gradientField_VF[0]);
			removeVectorField(m_gradientField_VF[1]);
			m_gradientField_VF = null;
		}
		
		if (show && getGradientField() != null) {	
			m_gradientField_VF = new PgVectorField[2];
			m_gradientField_VF = getGradientField();
			addVectorField(m_gradientField_VF[0]);
			addVectorField(m_gradientField_VF[1]);
						
		} 
		
		return true;
	}
	
	public boolean showCurvatureField(boolean show) {
		// Like showGradientField, this redraws and returns true on every call.
		if (show != m_showCurvatureField.getState()) 
			m_showCurvatureField.setState(show);

		
		if(m_curvatureField_VF != null){
			removeVectorField(m_curvatureField_VF[0]);
			removeVectorField(m_curvatureField_VF[1]);
			m_curvatureField_VF = null;
		}
		
		if (show && getCurvatureField() != null) {	
			m_curvatureField_VF = new PgVectorField[2];
			m_curvatureField_VF = getCurvatureField();
			addVectorField(m_curvatureField_VF[0]);
			addVectorField(m_curvatureField_VF[1]);
						
		} 
		
		return true;
	}	
	
	public boolean showField(boolean show) {
		if(show == m_showFrameField.getState() && !m_updateFrameField) {
			return false;
		}
		if (show != m_showFrameField.getState()) 
			m_showFrameField.setState(show);
		m_updateFrameField = false;
		
		
		if(m_frameField_VF != null){
			removeVectorField(m_frameField_VF[0]);
			removeVectorField(m_frameField_VF[1]);
			m_frameField_VF = null;
		}
		 	
		if (show && getFrameField() != null) {	
			m_frameField_VF = new PgVectorField[2];
			// The first two fields of the frame field are the ones shown.
			m_frameField_VF[0] = getFrameField().getField(0);
			m_frameField_VF[1] = getFrameField().getField(1);
			addVectorField(m_frameField_VF[0]);
			addVectorField(m_frameField_VF[1]);
						
		} 
		
		return true;
	}
	
	
	/**
	 * Load the texture image. Without a user chosen image the default image
	 * matching the symmetry order of the covering is used.
	 */
	private void assureTextureImage() {
		String name = m_textureImageName;
		// The default image names count as having no user choice. The image then follows the
		// covering's symmetry order: 6 selects the hexagon image and any other order, whose
		// lattice is the integer grid, the arrow grid.
		if (m_textureImageName == null || m_textureImageName.equals(DEFAULT_TEXTURE_NAME_4)
				|| m_textureImageName.equals(DEFAULT_TEXTURE_NAME_6)) {
			if (getCovering().getSymmetryOrder() != 6) {
				name = DEFAULT_TEXTURE_NAME_4;
			} else {
				name = DEFAULT_TEXTURE_NAME_6;
			}
		}
		// Reloading is skipped only when an image exists and the resolved name equals the stored
		// one. With a null stored name the image is reloaded on each call, and choosing a default
		// name needs a covering.
		if (getTextureImage() != null && m_textureImageName != null && name.equals(m_textureImageName)) {
			return;
		}
		super.setTextureImageName(name);
		getTexture().loadImage();
	}
	
	
	public void setTextureImageName(String filename) {
		m_textureImageName = filename;
		// The parameter texture is dropped here, so a texture must be set after the image name,
		// not before.
		m_paramTexture = null;
		assureTextureImage();
	}
	
	
	/**
	 * Scale the first texture coordinate by 1/sqrt(3) on elements with hexagonal symmetry.
	 */
	public void scaleTextureForHex(PdVector[][] tex) {
		// tex is changed in place. Order 6 scales every element, order 12 scales only the elements
		// whose local order is 6 and therefore needs m_locSymmOrder, and any other order leaves
		// tex unchanged.
		if (m_covering == null) {
			PsDebug.warning("missing covering");
			return;
		}
		// Despite its name, this holds 1/sqrt(3), about 0.577, so a first coordinate of 3 becomes
		// about 1.732.
		double sqrt3 = 1.0 / Math.sqrt(3.0);
		int numE = getNumElements();
		switch (m_covering.getSymmetryOrder()) {
		case 6:
			for (int e=0; e<numE; ++e) {
				for (int i=0; i<3; ++i) {
					tex[e][i].m_data[0] *= sqrt3;
				}
			}
			break;
		case 12:
			for (int e=0; e<numE; ++e) {
				if (m_locSymmOrder.m_data[e] == 6) {
					for (int i=0; i<3; ++i) {
						tex[e][i].m_data[0] *= sqrt3;
					}
				}
			}
			break;
		default:
			break;
		}
	}
    
	
	/**
	 * Rebuilds the data from element vector fields named as saveCache writes them. Name prefixes
	 * are matched ignoring case, and the digits after a prefix are read as the symmetry order, so
	 * "SparseField6" gives 6. For the trust and local symmetry fields, the last matching name
	 * wins.
	 */
	public void loadCache() {
		int num = getNumVectorFields();
		int symmetryOrder = -1;
		PgVectorField sparseField = null;
		PgVectorField matchingField = null;
		PgVectorField trustField = null;
		PgVectorField locSymmOrderField = null;
		// only fields based on elements (basedOn == 1) are considered
		for (int i=0; i<num; ++i) {
			PgVectorField field = getVectorField(i);
			if (field.getBasedOn()!=1) {
				continue;
			}
			// The length check keeps substring from throwing on shorter names; a suffix that is
			// not a number leaves the order unchanged.
			if (field.getName().length()>=11 && field.getName().substring(0, 11).equalsIgnoreCase("SparseField")) {
				sparseField = field;
				String s = getVectorField(i).getName().substring(11);
				try {
					symmetryOrder = Integer.parseInt(s);
				} catch (NumberFormatException e) {}
			}
		}
		for (int i=0; i<num; ++i) {
			PgVectorField field = getVectorField(i);
			if (field.getBasedOn()!=1) {
				continue;
			}
			if (field.getName().length()>=8 && field.getName().substring(0, 8).equalsIgnoreCase("matching")) {
				int so = -1;
				String s = getVectorField(i).getName().substring(8);
				try {
					so = Integer.parseInt(s);
				} catch (NumberFormatException e) {}
				// With a known order, only "matching" fields with that order or without a number
				// are taken. Without one, the first numbered field sets it: after "matching4", a
				// later "matching6" is rejected.
				if (so >= 0 && so!=symmetryOrder) {
					if (symmetryOrder < 0) {
						matchingField = field;
						symmetryOrder = so;
					}
				}
				else {
					matchingField = field;
				}
			}
		}
		for (int i=0; i<num; ++i) {
			PgVectorField field = getVectorField(i);
			if (field.getBasedOn()!=1) {
				continue;
			}
			if (field.getName().length()>=13 && field.getName().substring(0, 13).equalsIgnoreCase("trustFunction")) {
				trustField = field;
			}
		}
		for (int i=0; i<num; ++i) {
			PgVectorField field = getVectorField(i);
			if (field.getBasedOn()!=1) {
				continue;
			}
			if (field.getName().length()>=18 && field.getName().substring(0, 18).equalsIgnoreCase("localSymmetryOrder")) {
				locSymmOrderField = field;
			}
		}

		// Without an order from any field name nothing is loaded, even when matching or trust
		// fields exist.
		if (symmetryOrder < 0) {
			return;
		}
		
		if (sparseField != null) {
			PgVectorField [] customFields = new PgVectorField[2];
			customFields[0] = new PgVectorField(3,1);
			// The sparse field is copied into a new field on this geometry, and the stored
			// original is hidden.
			customFields[0].copy(sparseField);
			customFields[0].setGeometry(this);
			setSparseField(customFields[0]);
			sparseField.setVisible(false);
		}
		
		int numE = getNumElements();
		
		if (matchingField != null) {
			PgCovering cov = new PgCovering(this, symmetryOrder);
			// One triple per element; each stored double is truncated to an int by the cast.
			PiVector [] m = PiVector.realloc(null, numE, 3);
			for (int e=0; e<numE; ++e) {
				for (int j=0; j<3; ++j) {
					m[e].m_data[j] = (int)matchingField.getVector(e).m_data[j];
				}
			}
			cov.setMatching(m);
			cov.updateBranchpoints();
			// setCovering runs before setFixMatching(true), because once the matching is fixed
			// setCovering is refused.
			setCovering(cov);
			matchingField.setVisible(false);
			setFixMatching(true);
			
		} else {
			// Without a matching field, a fresh covering of the same order is used and the
			// matching stays free.
			setCovering(new PgCovering(this, symmetryOrder));
		}
		
		PdVector trustWeights = new PdVector(numE);
		if (trustField != null) {
			for (int e=0; e<numE; ++e) {
				trustWeights.m_data[e] = trustField.getVector(e).m_data[0];
			}
			trustField.setVisible(false);
		} else {
			// Without a trust field, every element gets weight 1.
			trustWeights.setConstant(1);
		}
		setTrustWeights(trustWeights);
		
		if (locSymmOrderField != null) {
			m_locSymmOrder = new PiVector(numE);
			for (int e=0; e<numE; ++e) {
				// The stored double is truncated to an int order per element.
				m_locSymmOrder.m_data[e] = (int)locSymmOrderField.getVector(e).m_data[0];
			}
			locSymmOrderField.setVisible(false);
		}
	}
	
	
	/**
	 * Writes fields under the names loadCache looks for, all hidden, and adds new fields on every
	 * call. The matching and sparse field are written only when a covering exists, since their
	 * names carry its order.
	 */
	public void saveCache() {
		int symmetryOrder = -1;
		int numE = getNumElements();
		
		if (getCovering()!=null) {
			symmetryOrder = getCovering().getSymmetryOrder();
			PgVectorField matchingField = new PgVectorField(3, 1);
			matchingField.setGeometry(this);
			matchingField.setName("matching"+symmetryOrder);
			matchingField.setVisible(false);
			for (int e=0; e<numE; ++e) {
				for (int i=0; i<3; ++i) {
					// Each element's three matching entries are stored as doubles in one vector,
					// and loadCache casts them back.
					matchingField.getVector(e).m_data[i] = (double)getCovering().getMatching(e, i);
				}
			}
			addVectorField(matchingField);

			if (getSparseField() != null) {
				PgVectorField sparseField = new PgVectorField(3, 1);
				sparseField.setGeometry(this);
				sparseField.setName("SparseField"+symmetryOrder);
				sparseField.setVisible(false);
				for (int e=0; e<numE; ++e) {
					sparseField.getVector(e).copy(getSparseField().getVector(e));
				}
				addVectorField(sparseField);
			}
		}
		
		if (getTrustWeights() != null) {
			PgVectorField trustField = new PgVectorField(1, 1);
			trustField.setGeometry(this);
			trustField.setName("trustFunction");
			trustField.setVisible(false);
			for (int e=0; e<numE; ++e) {
				trustField.getVector(e).m_data[0] = getTrustWeights().m_data[e];
			}
			addVectorField(trustField);
		}
	}
	
	
}
