package valdeTro;

import valdeTro.brushes.BrBulge;
import valdeTro.brushes.BrCurl;
import valdeTro.brushes.BrFlatten;
import valdeTro.brushes.BrRotate;
import valdeTro.brushes.BrScale;
import valdeTro.brushes.BrSmooth;
import valdeTro.brushes.BrTextureConstraints;
import valdeTro.brushes.BrTextureRotate;
import valdeTro.brushes.BrTextureScale;
import valdeTro.brushes.BrTextureVasarely;
import valdeTro.brushes.BrTwist;
import valdeTro.brushes.Brush;
import jalreTro.brushes.ElementTransform;
import valdeTro.brushes.FlashVisualizer;
import valdeTro.brushes.PgBrushGeometry;
import valdeTro.brushes.RingVisualizer;
import valdeTro.brushes.SphereVisualizer;
import valdeTro.retargeting.PnRetargeting;
import jalreTro.retargeting.PuRetargeting;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuArrays;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.project.PvViewerIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

/**
 * Demo application showing the use of several brushes to modify coordinate
 * gradients and texture gradients, and using retargeting to reconstruct
 * the modified objects.
 * 
 * The application allows for the user to select one brush at a time from
 * a pool of registered brushes. A brush is applied at the picked element;
 * while Caps Lock is active, pick events are passed to the selected brush
 * instead.
 */

public class PjBrushes extends PjProject implements ActionListener, PvPickListenerIf {
		
	/** Constant for brush type. */
	public static final int TYPE_SCALE 		= 0;
	/** Constant for brush type. */
	public static final int TYPE_ROTATE 	= 1;
	/** Constant for brush type. */
	public static final int TYPE_CURL 		= 8;
	/** Constant for brush type. */
	public static final int TYPE_TWIST 		= 9;	
	/** Constant for brush type. */
	public static final int TYPE_BULGE		= 2;
	/** Constant for brush type. */
	public static final int TYPE_FLATTEN	= 5;
	/** Constant for brush type. */
	public static final int TYPE_SMOOTH		= 6;
	/** Constant for brush type. */
	public static final int TYPE_TEXTURE_SCALE 			= 3;
	/** Constant for brush type. */
	public static final int TYPE_TEXTURE_ROTATE 		= 4;
	/** Constant for brush type. */
	public static final int TYPE_TEXTURE_VASARELY		= 7;
	/** Constant for brush type. */
	public static final int TYPE_TEXTURE_CONSTRAINTS	= 10;
	
	/** Array of default brushes to instantiate at start-up, in order of
	 * registration. */
	private static final int[] DEFAULT_BRUSHES = {
		TYPE_SCALE, TYPE_ROTATE, TYPE_CURL, TYPE_TWIST, TYPE_BULGE,		// coordinate gradient brushes
		TYPE_FLATTEN, TYPE_SMOOTH,
		TYPE_TEXTURE_SCALE, TYPE_TEXTURE_ROTATE, TYPE_TEXTURE_VASARELY,	// texture brushes  
		TYPE_TEXTURE_CONSTRAINTS
	};
		
	/** Constant for visualizer, spherical shape */
	public static final int VISUALIZER_SPHERE	= 0;
	/** Constant for visualizer, ring shape */
	public static final int VISUALIZER_RING		= 1;
	/** Constant for visualizer, flash of highlighted elements */
	public static final int VISUALIZER_FLASH	= 2;
	
	/** Default filename for startup model. */
	private static final String m_defaultFileName = "models/byu/Brezel_1920.byu";

	/** Import utility for interactive model loading. The model base is set
	 * to subdirectory "models\\" and the model category to "retargeting\\". */
	protected PjImportModel m_import;
	
	/** Geometry that is displayed and modified by brushes. */
	protected PgElementSet m_outputGeometry;
	
	/** Geometry for retargeting, a copy of the output geometry holding
	 * boundary, constraints, gradients and frames. */
	protected PgBrushGeometry m_inputGeometry;
	
	/** Extra model for visualizing the coordinate gradients and/or local
	 * frames as vector fields. */
	protected PgElementSet m_doubleGeometry;	
	
	/** Modified coordinate gradients, displayed on the output geometry. */
	protected PgVectorField[] m_modifiedGradients;
	/** Current coordinate gradients, modified by brushes. */
	protected PgVectorField[] m_currentGradients; 
	/** Initial local frames. */
	protected PgVectorField[] m_origFrames;
	/** Current local frames, for visualization. */
	protected PgVectorField[] m_currentFrames;
	/** Flag set to true upon coordinate gradient transformations. */
	protected boolean m_bGeometryModified;
	
	/** Current texture gradients. */
	protected PgVectorField[] m_currentTextureGradients;
	/** Flag set to true upon texture transformations. */
	protected boolean m_bTexturesModified;

	/** Currently selected brush. */
	protected Brush m_selectedBrush;
	/** List of all registered brushes. */
	protected Vector m_brushes = new Vector();
		
	/** Flag set to true to show axes in the display. */
	protected boolean m_bShowAxes;
	/** Flag set to true to show model edges. */
	protected boolean m_bShowEdges;
	/** Flag set to true to show local frames. */
	protected boolean m_bShowFrames;
	/** Flag set to true to show second geometry. */
	protected boolean m_bShowDouble;
	/** Indicator which visualizer to use, e.g. sphere, ring, or flash. */
	protected int m_visualizer;
	/** Flag to indicate that visualizer should only be activated on
	 * initial selection. */
	protected boolean m_bVisualizerJustOnce;
	
	/** Brush size, in percent of the geometry diameter. */
	protected PuDouble m_brushSize;
	/** Stencil size, in percent of the geometry diameter. */
	protected PuDouble m_stencilSize;
	/** Stencil power used to compute constraint weights. */
	protected PuDouble m_stencilPower;
	/** Indicator that size was just changed and visualizer should be
	 * activated. */
	protected boolean m_bSizeWasChanged;
	/** Flag to indicate that brush visualizer should only be displyed,
	 * without applying the brush. */
	protected boolean m_bShowRadiusOnly;

	/** Flag to include the boundary in the constraints of the input
	 * geometry. */
	protected boolean m_bFixBoundary;
	
	/** Set of all vertex indices that were dragged. These vertices are
	 * used to create constraints. */
	protected HashSet m_draggedVertices = new HashSet();
	/** Flag set to true to show fixed vertices in cyan. */
	protected boolean m_bShowFixedVertices;
	/** Flag set to true to show fixed texture vertices in yellow. */
	protected boolean m_bShowFixedTextureVertices;
	/** Flag set to true to update gradients. */
	protected boolean m_bUpdateGradients;
	/** Flag set to true to immediately retarget after application of
	 * a brush. */
	protected boolean m_bAutoRetarget;

	/** Access to system specific parameters.	*/
	protected Toolkit m_toolkit;
	
	/** Visualizers for brushes, transparent sphere */
	protected SphereVisualizer m_sphereVis;
	/** Visualizers for brushes, ring */
	protected RingVisualizer m_ringVis;
	/** Visualizers for brushes, flashing elements */
	protected FlashVisualizer m_flashVis;
	
	/** PgElementSet imported separately for preview. */
	protected PgElementSet m_tempElemSet;
	/** Solver for coordinate gradients. */
	protected PnRetargeting m_solver;
	/** Solver for texture gradients. */
	protected PnRetargeting m_textureSolver;
	
	/** Constructor */
	public PjBrushes() {
		// init() runs here only for an exact PjBrushes instance; a subclass must call it itself
		// once its own fields exist.
		super("Retargeting using Brushes");
		m_brushSize = new PuDouble("Brush size", this);
		m_stencilSize = new PuDouble("Stencil size", this);
		m_stencilPower = new PuDouble("Stencil power", this);
		
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);
		m_import.setFileName(m_defaultFileName);

		m_outputGeometry = new PgElementSet();
		m_outputGeometry.setName("Output Geometry");
		m_outputGeometry.addUpdateListener(this);
		
		m_inputGeometry = new PgBrushGeometry();
		m_inputGeometry.setName("Domain Geometry");
		m_inputGeometry.setVisible(false);				
		m_inputGeometry.addUpdateListener(this);
		
		m_doubleGeometry = new PgElementSet();
		m_doubleGeometry.setName("Double Geometry");
		m_doubleGeometry.setVisible(false);
		
		m_solver = new PnRetargeting();
		m_solver.setGeometry(m_inputGeometry);
		
		m_textureSolver = new PnRetargeting();
		m_textureSolver.setGeometry(m_inputGeometry);

		// test for subclass
		if (getClass() == PjBrushes.class)
			init();
	}
	
	/** Initializes project */
	public void init() {
		super.init();
		// Brush size ranges from 0.5 to 50 percent in steps of 0.5. The default 5 gives a radius
		// of 5% of the diameter.
		m_brushSize.setDefBounds(0.5, 50.0, 0.5, 0.5);
		m_brushSize.setDefValue(5.0);
		m_brushSize.init();
		// The stencil size may be 0, which gives a stencil radius of 0.
		m_stencilSize.setDefBounds(0.0, 30.0, 0.5, 0.5);
		m_stencilSize.setDefValue(10.0);
		m_stencilSize.init();
		m_stencilPower.setDefBounds(0.0, 40.0, 0.5, 0.5);
		m_stencilPower.setDefValue(12.0);
		m_stencilPower.init();

		m_tempElemSet = null;

		m_import.setBase(PsConfig.getCodeBase() + "models\\");
		m_import.setCategory("retargeting\\");
		
		// Inherited flag; with it false, update(this) does not refit the display.
		m_bAutoFit = false;
		m_bShowAxes = false;
		m_bShowEdges = true;
		m_bShowFrames = true;
		m_bShowDouble = true;		
		m_visualizer = VISUALIZER_SPHERE;
		m_bVisualizerJustOnce = false;
		m_bAutoRetarget = true;
		
		// This makes the very first pick only show the brush visualizer.
		m_bSizeWasChanged = true;
		m_bFixBoundary = false;
		m_bUpdateGradients = false;
		m_bShowRadiusOnly = false;
	}
	
	/** Start of applet. */
	public void start() {		
		PvDisplay	display;
		display = (PvDisplay)getViewer().getDisplay();
		display.showAxes(m_bShowAxes);
		
		// Register the module as a pickListener.
		if(!display.hasPickListener(this))
			display.addPickListener(this);
		display.setEnabledTags(true);
				
		// allocate visualizers
		m_sphereVis = new SphereVisualizer(display);
		m_ringVis = new RingVisualizer(display);

		// The geometries are registered and the output selected before loading, so setGeometry can
		// update and fit the displays.
		addGeometry(m_outputGeometry);
		addGeometry(m_inputGeometry);
		addGeometry(m_doubleGeometry);
		selectGeometry(m_outputGeometry);				
		
		// On failure start() ends here: no brushes are registered, no brush is selected and
		// super.start() is not run.
		if (!m_import.load(m_defaultFileName)) {
			PsDebug.warning("failed loading model: " + m_defaultFileName);
			display.removePickListener(this);
			return;
		}
		else
			setGeometry((PgElementSet)m_import.getGeometry());

		// Brushes are created and registered in DEFAULT_BRUSHES order. An unknown type only logs
		// an error.
		Brush curBrush = null;
		for (int i = 0; i < DEFAULT_BRUSHES.length; i++) {
			switch (DEFAULT_BRUSHES[i]) {
				case TYPE_SCALE: 			curBrush = new BrScale();			break; 
				case TYPE_ROTATE:			curBrush = new BrRotate();			break; 
				case TYPE_CURL:				curBrush = new BrCurl();			break; 
				case TYPE_TWIST:			curBrush = new BrTwist();			break; 
				case TYPE_BULGE:			curBrush = new BrBulge();			break; 
				case TYPE_FLATTEN:			curBrush = new BrFlatten();			break;
				case TYPE_SMOOTH:			curBrush = new BrSmooth();			break; 	
				case TYPE_TEXTURE_SCALE:	curBrush = new BrTextureScale();	break; 
				case TYPE_TEXTURE_ROTATE:	curBrush = new BrTextureRotate();	break; 
				case TYPE_TEXTURE_VASARELY:	curBrush = new BrTextureVasarely();	break; 
				case TYPE_TEXTURE_CONSTRAINTS:	curBrush = new BrTextureConstraints();	break; 
				default:
					PsDebug.error("unknown brush, type = " + DEFAULT_BRUSHES[i]);
					break;
			}
			
			curBrush.setDock(this);
			registerBrush(curBrush);
		}
		
		// No brush is selected yet, so the type check in setTypeOfSelectedBrush logs a
		// missing-brush warning and compares against -1 before selecting TYPE_SCALE.
		setTypeOfSelectedBrush(TYPE_SCALE);
		// Queried on each pick for the Caps Lock state.
		m_toolkit = Toolkit.getDefaultToolkit();				
		super.start();
	} 

	/** Get the geometry in it's modified form. */
	public PgElementSet getOutputGeometry() {
		return m_outputGeometry;
	}

	/**
	 * Get geometry. Note that this call provides the output geometry
	 * that can be modified by brushes. Use getInputGeometry() to obtain
	 * the geometry used for retargeting.
	 */
	public PgGeometryIf getGeometry() {
		return m_outputGeometry;
	}
	
	/**
	 * Set particular geometry for this project. The geometry must be an
	 * instance of the algorithm specific PgElementSet class.
	 * @param	geom	geometry to set.
	 */
	public boolean setGeometry(PgElementSet geom) {		
		if (geom == null || !(geom instanceof PgElementSet)) {
			PsDebug.warning("geometry missing or not of type PgElementSet.");
			return false;
		}

		PgElementSet	geometry = (PgElementSet)geom;
		// Passing m_outputGeometry itself rebuilds the input state from the current output
		// vertices, keeps the fixed vertices and skips the display refit.
		boolean			bNewGeometry = (geometry != m_outputGeometry);
		
		// setup output geometry
		if (bNewGeometry) {
			// make copy
			m_outputGeometry.copy(geometry);
			
			// for retargeting geometry must be a triangle mesh
			PgElementSet.triangulate(m_outputGeometry);

			// bring into origin
			PdVector origin = PuArrays.getCenter(m_outputGeometry.getVertices());
			// The negated center moves the mesh to the origin; a center of (2, 0, -1) is
			// translated by (-2, 0, 1).
			origin.multScalar(-1);					// translation vector
			m_outputGeometry.translate(origin);
		}
		
		// set input geometry, compute boundaries etc.
		setInputGeometry(m_outputGeometry, bNewGeometry);

		// set output geometry colors etc.
		setOutputGeometry();

		// The flash visualizer is bound to the current output geometry, so it is rebuilt on every
		// setGeometry.
		m_flashVis = new FlashVisualizer(m_outputGeometry);
		// The next pick only shows the visualizer, so the user sees the brush size on the new
		// model first.
		m_bSizeWasChanged = true;
		
		// update all registered brushes
		updateBrushes();
		
		// update and appearance in case of new geometry
		update(this);
		if (bNewGeometry)
			fitDisplays();
		return true;
	}

	/** Set output geometry colors etc. */
	private void setOutputGeometry() {
		Color curColor = new Color(230, 230, 240);
		
		for (int i = m_outputGeometry.getNumElements() - 1; i >= 0; i--) 
			m_outputGeometry.setElementColor(i, curColor);
		m_outputGeometry.showElementColors(true);
		m_outputGeometry.setGlobalElementColor(curColor);
		createModifiedGradients(m_outputGeometry);
		// m_currentGradients is filled by setInputGeometry (via setDoubleGeometry), so that call
		// must run before this one. Display length is 5% of the diameter; a diameter of 40 gives
		// 2.0.
		initializeModifiedGradients(m_currentGradients, 0.05 * m_inputGeometry.getDiameter());
	}
	
	/**
	 * @return input geometry.
	 */
	public PgBrushGeometry getInputGeometry() {
		return m_inputGeometry;
	}
	
	/**
	 * Set input geometry, computing boundary, normals, solver matrices etc.
	 * @param	geom	PgElementSet instance to initialize m_inputGeometry,
	 *					must be the output geometry.
	 */
	protected void setInputGeometry(PgElementSet geom, boolean isNewGeometry) {
		// Only the output geometry is accepted; the input geometry always mirrors it.
		if (geom == null || geom != m_outputGeometry) {
			PsDebug.warning("missing or incompatible geometry, must be equal to base geometry.");
			return;
		}
		
		// keep old fixed vertices if the geometry is not new
		PiVector oldFixedVertices = null;
		PiVector oldFixedTextures = null;
		// Fixed sets are saved here because init() and copy() below rebuild the input geometry.
		if (!isNewGeometry) {
			oldFixedVertices = m_inputGeometry.getFixedVertices();
			oldFixedTextures = m_inputGeometry.getFixedTextureVertices();
		}
				
		// make copy while preserving visibility
		boolean bInputVisible = m_inputGeometry.isVisible();
		// init() clears the previous state before the copy. Visibility is saved around both calls
		// and restored after.
		m_inputGeometry.init();
		m_inputGeometry.copy(geom);
		m_inputGeometry.setVisible(bInputVisible);
		
		m_inputGeometry.markBoundary();
		m_inputGeometry.makeVertexNormals();
		m_inputGeometry.makeElementNormals();
		m_inputGeometry.setTextured(geom.hasVertexTextures());
		m_inputGeometry.setFixBoundary(m_bFixBoundary);
		m_inputGeometry.setFixTextureBoundary(m_bFixBoundary);
		
		// restore constraints
		if (!isNewGeometry) {
			// Constraints are re-added only when the same geometry is rebuilt; a new model starts
			// without fixed vertices.
			m_inputGeometry.addFixedVertices(oldFixedVertices, null);
			m_inputGeometry.addFixedTextureVertices(oldFixedTextures);
		}

		// setup solvers
		m_solver.setGeometry(m_inputGeometry);
		// The solvers are set up only after the constraints above are restored.
		m_solver.computeAndFactorizeStiffnessMatrix();
		if (m_textureSolver != null) {
			m_textureSolver.setGeometry(m_inputGeometry);
			m_textureSolver.computeAndFactorizeStiffnessMatrix();
		}
		
		m_bGeometryModified = false;
		// Texture gradients are read from the freshly rebuilt input geometry, so earlier texture
		// edits are dropped.
		m_currentTextureGradients = m_inputGeometry.getTextureGradients();
		m_bTexturesModified = false;
		
		// vector fields for visualization
		setDoubleGeometry();
		
		m_inputGeometry.update(m_inputGeometry);
	}

	/** Set visualization geometry, e.g. for coordinate gradients and local
	 * frames, on a "double" geometry. */
	protected void setDoubleGeometry() {
		// copy geometry and shift it aside
		m_doubleGeometry.init();
		// The double geometry is shifted by one diameter along x so it sits beside the output
		// model; a diameter of 10 gives an offset of (10, 0, 0).
		m_doubleGeometry.copy(m_inputGeometry);
		m_doubleGeometry.setVisible(m_bShowDouble);	
		// These components are 230/255 and 240/255, the same tint as the output geometry's element
		// color.
		m_doubleGeometry.setGlobalElementColor(new Color(0.9019608f, 0.9019608f, 0.9411765f));
		m_doubleGeometry.translate(new PdVector(m_inputGeometry.getDiameter(), 0.0, 0.0));

		createCurrentGradients(m_doubleGeometry);
		initializeCurrentGradients(m_inputGeometry.coordinateGradients(), 0.05 * m_inputGeometry.getDiameter());
		setCurrentFrames(m_inputGeometry.getFrames());	
	}
		
	/** Create vector fields to display modified coordinate gradients. */
	private void createModifiedGradients(PgElementSet geom) {
		// allocate vector fields on given geometry
		if (m_modifiedGradients == null) {
			// The fields are allocated and attached only on the first call, to the geometry passed
			// then; later calls reuse them and only reset their length to 1 before the copy below.
			m_modifiedGradients = new PgVectorField[3];
			for (int i = 0; i < 3; i++) {
				m_modifiedGradients[i] = new PgVectorField(3, 1);
				m_modifiedGradients[i].setName("Modified VF[" + i + "]");
				m_modifiedGradients[i].setGeometry(geom);
				geom.addVectorField(m_modifiedGradients[i]);
			}
		}
		// initialize
		for (int i = 0; i < 3; i++) 
			m_modifiedGradients[i].setGlobalVectorLength(1.0);
	}
	
	/** Initialize vector fields for modified coordinate gradients */
	private void initializeModifiedGradients(PgVectorField[] gradients, double avLength) {
		// copy gradients to display
		for (int i = 0; i < 3; i++) {
			// gradients must hold at least three fields with one vector per element of the output
			// geometry.
			m_modifiedGradients[i].copy(gradients[i]);
		}

		// setup properties
		for (int i = 0; i < 3; i++) {
			m_modifiedGradients[i].showIndividualMaterial(true);
			// A negative avLength leaves the display length unchanged; applyTransforms passes
			// -1.0.
			if (avLength >= 0.0)
				m_modifiedGradients[i].setGlobalVectorLength(avLength);
			m_modifiedGradients[i].setGlobalVectorSize(1.0);
			Color curColor = PdColor.getColorFromID(i, false);
			m_modifiedGradients[i].setGlobalVectorColor(curColor);
		}
	}

	/** Create vector fields to display coordinate gradients. */
	private void createCurrentGradients(PgElementSet geom) {
		// allocate vector fields on given geometry
		if (m_currentGradients == null) {
			// Same rule as the modified gradients: allocated once and attached to the first
			// geometry passed; later calls only reset the length to 1.
			m_currentGradients = new PgVectorField[3];
			for (int i = 0; i < 3; i++) {
				m_currentGradients[i] = new PgVectorField(3, 1);
				m_currentGradients[i].setName("Current VF[" + i + "]");
				m_currentGradients[i].setGeometry(geom);
				geom.addVectorField(m_currentGradients[i]);
			}
		}
		// initialize
		for (int i = 0; i < 3; i++) 
			m_currentGradients[i].setGlobalVectorLength(1.0);
	}

	/** Initialize vector fields for coordinate gradients. */
	private void initializeCurrentGradients(PgVectorField[] gradients, double avLength) {
		// copy gradients to display
		for (int i = 0; i < 3; i++) {
			m_currentGradients[i].copy(gradients[i]);
			if (avLength >= 0.0)
				m_currentGradients[i].setGlobalVectorLength(avLength);
				
			m_currentGradients[i].showIndividualMaterial(true);
			m_currentGradients[i].setGlobalVectorSize(1.0);

			// setup properties
			Color curColor;
			switch (i) {
				case 0: 	curColor = new Color(0.0f, 1.0f, 0.0f);	break;
				case 1: 	curColor = new Color(1.0f, 0.0f, 0.0f);	break;
				case 2: 	curColor = new Color(0.0f, 0.0f, 1.0f);	break;
				default:	curColor = new Color(0.0f, 1.0f, 0.0f);	break;
			}
			curColor = PdColor.getColorFromID(i, false);
			m_currentGradients[i].setGlobalVectorColor(curColor);
		}
	}

	/**
	 * Update method called by PiUpdateListenerIf and PiProjectListenerIf
	 * implementations.
	 * @param	event	object that sent the update.
	 */
	public boolean update(Object event) {		
		if (event == this)	{ 			// update from current instance
			// set appearance of field visualization
			if (m_bShowFrames) {
				// m_currentFrames must already be set, which setGeometry does through
				// setDoubleGeometry.
				for (int i = 0; i < 3; i++)
					m_currentFrames[i].setVisible(true);
				m_doubleGeometry.showVectorFields(true);
			}
			else {
				for (int i = 0; i < 3; i++)
					m_currentFrames[i].setVisible(false);
			}
			
			// update double geometry including vector fields
			m_doubleGeometry.setVisible(m_bShowDouble);
			m_doubleGeometry.update(m_doubleGeometry);
			
			// All vertices are reset first, so vertices that are no longer fixed lose their
			// highlight.
			if (m_bShowFixedVertices || m_bShowFixedTextureVertices) {
				// reset all vertices to standard appearance
				Color	curColor = Color.white;
				double	curSize = 1.0;
				for (int i = 0; i < m_outputGeometry.getNumVertices(); i++) {
					m_outputGeometry.setVertexColor(i, curColor);
					m_outputGeometry.setVertexSize(i, curSize);
				}
				
				if (m_bShowFixedVertices) {
					// set fixed domain vertices to cyan
					curColor = new Color(0.0f, 1.0f, 1.0f);
					curSize = 4.0;
					PiVector curVertices = m_inputGeometry.getFixedVertices();
					for (int i = 0; i < curVertices.getSize(); i++) {
						m_outputGeometry.setVertexColor(curVertices.getEntry(i), curColor);
						m_outputGeometry.setVertexSize(curVertices.getEntry(i), curSize);
					}
				}
				
				// Texture highlights are applied after coordinate highlights, so a vertex in both
				// sets ends up yellow.
				if (m_bShowFixedTextureVertices) {
					// set fixed texture vertices to yellow
					curColor = new Color(1.0f, 1.0f, 0.0f);
					curSize = 4.0;
					PiVector curVertices = m_inputGeometry.getFixedTextureVertices();
					for (int i = 0; i < curVertices.getSize(); i++) {
						m_outputGeometry.setVertexColor(curVertices.getEntry(i), curColor);
						m_outputGeometry.setVertexSize(curVertices.getEntry(i), curSize);
					}
				}
			}
			
			// update actual geometry
			m_outputGeometry.showEdges(m_bShowEdges);
			// Vertices, their colors and sizes are shown only while one of the fixed-vertex
			// highlights is on.
			m_outputGeometry.showVertexColors(m_bShowFixedVertices || m_bShowFixedTextureVertices);
			m_outputGeometry.showVertexSizes(m_bShowFixedVertices || m_bShowFixedTextureVertices);
			m_outputGeometry.showVertices(m_bShowFixedVertices || m_bShowFixedTextureVertices);
			m_outputGeometry.update(m_outputGeometry);
			
			if (isEnabledAutoFit())
				fitDisplays();
			return (super.update(this));
		} else if (event == m_outputGeometry) {
			// Brush transforms and gradient fields are indexed by element, so the output and input
			// element counts must match.
			if (m_outputGeometry.getNumElements() != m_inputGeometry.getNumElements())
				PsDebug.warning("Number of elements was changed, can cause problems when applying brushes.");
			return true;
		} else if (event == m_inputGeometry) {
			// do nothing at the moment.
			return true;
		} else if (event == m_brushSize) {
			// do nothing at the moment.
			return true; 
		} else if (event == m_stencilSize) {
			// do nothing at the moment.
			return true; 
		} else if (event == m_stencilPower) {
			// do nothing at the moment.
			return true; 
		} else
	 		return (super.update(event));	// some other component
	}

	/** 
	 * Action method called when any button is pressed.
	 * Mainly for model import at the moment.
	 * @param 	e	action event performed.
	 */
	public void actionPerformed(ActionEvent e) {		
		Object source = e.getSource();

    	// Import of a model.
    	if(source == m_import) {
    		// 0 replaces the model with the import, 1 only drops any preview, and 2 shows the
    		// imported geometry as a separate preview.
    		switch(m_import.getConfirm()) {
    		case 0:
				if (m_tempElemSet != null)
					removeGeometry(m_tempElemSet);
				m_tempElemSet = null;
				setGeometry(m_import.getGeometry() instanceof PgElementSet ? (PgElementSet)m_import.getGeometry() : null);
    			break;
    		case 1:
				if (m_tempElemSet != null)
					removeGeometry(m_tempElemSet);
				m_tempElemSet = null;
    			fitDisplays();
    			break;
    		case 2:
    			// Any previous preview is removed before a new one is added, so at most one
    			// preview is shown.
    			if (m_tempElemSet != null) {
    				removeGeometry(m_tempElemSet);
    				m_tempElemSet = null;
    			}
    			// Only element sets are shown as previews; other geometry types are ignored.
    			if (m_import.getGeometry() instanceof PgElementSet) {
    				m_tempElemSet = (PgElementSet) m_import.getGeometry();
    				addGeometry(m_tempElemSet);
    				fitDisplays();
    			}
    			break;	
    		default:
    			break;
    		}
    	}
	}

	/**
	 * Implements the PvPickListenerIf interface.
	 * Called after the mouse was only dragged, i.e. position changed.
	 * @param	geom	modified geometry.
	 * @param	index	index (vertex/element/field-entry) indicated
	 *					with current flag.
	 * @param	newPos	new position of vertex.
	 */
	public void dragVertex(PgGeometryIf geom, int index, PdVector newPos) {
		// The picked index and every vertex marked with 1 are recorded. The HashSet drops
		// duplicates across repeated drag events.
		m_draggedVertices.add(new Integer(index));
		
		PiVector curVerts = m_outputGeometry.getMarkedVertices(1);
		int numVerts = curVerts.getSize();
		
		for (int i = 0; i < numVerts; i++)
			m_draggedVertices.add(new Integer(curVerts.getEntry(i)));
	}
	
	/**
	 * Implements the PvPickListenerIf interface.
	 * Method called after the picking only, implementation of PiPickListenerIf.
	 * @param 	pick 	pick event marked at initial picking position.
	 */
	public void pickInitial(PvPickEvent pick) {
		// check modifier to see how to handle picking event
		if (m_toolkit.getLockingKeyState(KeyEvent.VK_CAPS_LOCK)) {
			// While Caps Lock is active, the pick goes only to the selected brush; no visualizer,
			// transform or retarget runs. m_toolkit and m_selectedBrush are set in start().
			m_selectedBrush.processPickEvent(pick);
			return;
		}
		
		// get element index at pick
		int curElement = pick.getElementInd();
		// -1 means no element was hit.
		if (curElement == -1)
			return;			// invalid index, no element/triangle was hit
		// With the just-once flag off, the visualizer runs on every pick. With it on, it runs only
		// in radius-only mode or right after a size change.
		if (!m_bVisualizerJustOnce || m_bShowRadiusOnly || m_bSizeWasChanged) {
			// execute visualizers
			PdVector center = m_outputGeometry.getCenterOfElement(null, curElement);
			switch (m_visualizer) {
				case VISUALIZER_SPHERE:
					m_sphereVis.setRadius(currentBrushRadius());
					m_sphereVis.flashAt(center);
					break;
				case VISUALIZER_RING: {
					PdVector viewDir = getDisplay().getCamera().getViewDir();
					PdVector eleNormal = (PdVector)m_outputGeometry.getElementNormal(curElement).clone();
					if (viewDir.dot(eleNormal) > 0.0)
						eleNormal.multScalar(-1.0);
					center.add(m_inputGeometry.getDiameter() * 1.5e-2, eleNormal);
					m_ringVis.setRadius(currentBrushRadius());
					m_ringVis.flashAt(center, eleNormal);
					} break;
				case VISUALIZER_FLASH: {
					// The flash marks the input-geometry elements around the picked element, found
					// from their barycenters within the brush radius.
					PiVector flashers = PuGeometry.getElementsAround(
							m_inputGeometry, curElement, currentBrushRadius(),
							m_inputGeometry.baryCenters(), null);
					m_flashVis.flashAt(flashers);
					} break;
			}

			// Radius-only mode, and the first pick after a size change, only show the visualizer
			// and return without touching any gradients. Clearing the flag makes the next pick
			// apply the brush.
			if (m_bShowRadiusOnly || m_bSizeWasChanged) {
				m_bSizeWasChanged = false;
				return;
			}
		}

		// The radius is recomputed on every pick, so a size change applies to the next stroke.
		double curRadius = currentBrushRadius();
		// compute transformations, set them, and retarget if necessary
		Vector curTransforms = m_selectedBrush.computeTransforms(curElement, curRadius);

		// retarget if possible or necessary
		if (m_selectedBrush.isEnabledTexture()) {	// for texture modifications...
			applyTextureTransforms(curTransforms);
			m_bTexturesModified = true;
		}
		else {	// for coordinate gradient transformations...
			applyTransforms(curTransforms);			
			m_bGeometryModified = true;
		}
		
		// With auto-retarget off, brush edits accumulate until retarget() is called.
		if (m_bAutoRetarget)
			retarget();
	}
	
	/**
	 * Apply modification of the selected brush to the set of marked
	 * elements.
	 */
	public void modifyMarkedElements() {
		// for constraints brush, compute constraints and retarget
		if (m_selectedBrush.getType() == TYPE_TEXTURE_CONSTRAINTS) {
			// The constraints brush takes a null argument and always retargets, whatever the
			// auto-retarget flag.
			m_bTexturesModified = true;
			m_selectedBrush.computeTransforms(null);
			retarget();
			return;
		}
		
		// Only elements marked on the output geometry are modified.
		int[] tempArray = PuGeometry.getMarkedElements(m_outputGeometry);
		PiVector curElements = new PiVector(tempArray);
		
		// compute transformations, set them, and retarget if necessary
		Vector curTransforms = m_selectedBrush.computeTransforms(curElements);

		// retarget if possible or necessary
		if (m_selectedBrush.isEnabledTexture()) {	// for texture modifications...
			applyTextureTransforms(curTransforms);
			m_bTexturesModified = true;
		}
		else {	// for coordinate gradient transformations...
			applyTransforms(curTransforms);			
			m_bGeometryModified = true;
		}

		if (m_bAutoRetarget)
			retarget();
	}

	/** Apply modification defined by given element transformations to
	 * the current coordinate gradients. */
	protected void applyTransforms(Vector curTransforms) {
		if (curTransforms == null)
			return;
		
		PdMatrix	tempMatrix = new PdMatrix(3);
		PdMatrix	oldGradients = new PdMatrix(3);
		
		Enumeration transIterator = curTransforms.elements();
		while (transIterator.hasMoreElements()) {
			ElementTransform curTrans = (ElementTransform) transIterator.nextElement();
			PdMatrix curMatrix = curTrans.getTransform();
			int i = curTrans.getElementIndex();
			
			// transform gradients of current element
			oldGradients.setRow(0, m_currentGradients[0].getVector(i));
			oldGradients.setRow(1, m_currentGradients[1].getVector(i));
			oldGradients.setRow(2, m_currentGradients[2].getVector(i));
				
			tempMatrix.mult(curMatrix, oldGradients);
			for (int k = 0; k < m_currentGradients.length; k++)
				m_currentGradients[k].setVector(i, tempMatrix.getRow(k));
		}
		// A negative length keeps the current display length of the modified fields.
		initializeModifiedGradients(m_currentGradients, -1.0);
		
		if (m_bShowDouble)
			m_doubleGeometry.update(null);
	}
	
	/** Apply modification defined by given element transformations to
	 * the current texture gradients. */
	protected void applyTextureTransforms(Vector curTransforms) {
		if (curTransforms == null)
			return;
		
		// The two texture gradients form a 2x3 matrix, so curMatrix must be 2x2 for the product to
		// stay 2x3. This path does not refresh the display.
		PdMatrix	tempMatrix = new PdMatrix(2, 3);
		PdMatrix	oldGradients = new PdMatrix(2, 3);
		
		Enumeration transIterator = curTransforms.elements();
		while (transIterator.hasMoreElements()) {
			ElementTransform curTrans = (ElementTransform) transIterator.nextElement();
			PdMatrix curMatrix = curTrans.getTransform();
			int i = curTrans.getElementIndex();
			
			// transform texture gradients of current element
			oldGradients.setRow(0, m_currentTextureGradients[0].getVector(i));
			oldGradients.setRow(1, m_currentTextureGradients[1].getVector(i));
				
			tempMatrix.mult(curMatrix, oldGradients);
			for (int k = 0; k < m_currentTextureGradients.length; k++)
				m_currentTextureGradients[k].setVector(i, tempMatrix.getRow(k));
		}
	}
	
	/** Retarget by sending an update of the output geometry. */
	public void retarget() {
		// This only fires an update of the output geometry; inside this class that event only runs
		// the element-count check.
		m_outputGeometry.update(m_outputGeometry);
	}
		
	/**
	 * @return true if a brush of specified type is registered.
	 */
	public boolean hasBrushOfType(int brushType) {
		// The first registered brush of the type decides.
		Enumeration mods = m_brushes.elements();
		while (mods.hasMoreElements()) {
			Brush curBr = (Brush) mods.nextElement();
			if (curBr.getType() == brushType) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Register given brush. A warning is issued if a brush of the same
	 * type is already registered.
	 * @param	brush	brush to register.
	 */
	public boolean registerBrush(Brush brush) {
		if (brush == null) {
			PsDebug.warning("null can not be regeistered as a brush.");
			return false;
		}
		
		// check if a brush of given type is already registered
		Enumeration mods = m_brushes.elements();
		while (mods.hasMoreElements()) {
			Brush curBr = (Brush) mods.nextElement();
			// A duplicate type is warned about but still appended. Selection by type always picks
			// the earlier registered brush.
			if (curBr.getType() == brush.getType()) {
				PsDebug.warning("Dock allows only for one brush of each type. Brush of same type is already registered.");
			}
		}
		
		// add to list of registered brushes
		m_brushes.add(brush);
		
		// update info panel
		if (m_selectedBrush != null) 
			getInfoPanel().update(this);

		return true;
	}
	
	/**
	 * Unregister given brush.
	 * @param 	brush 	brush to unregister.
	 */
	public boolean unregisterBrush(Brush brush) {
		// remove brush from list of registered brushes
		m_brushes.remove(brush);

		// update info panel
		if (m_selectedBrush != null) 
			getInfoPanel().update(this);
			
		return true;
	}
	
	/**
	 * @return true if specified brush is registered.
	 */
	public boolean isRegisteredBrush(Brush brush) {
		return m_brushes.contains(brush);
	}
	
	/** 
	 * Save a screenshot of the current display as a gif file.
	 * @param   target	file name without extension.
	 */
	public void saveScreenshot(String target)  {
		PvViewerIf viewer = getViewer();
		if (viewer == null)
			return;
		int width = viewer.getDisplay().getSize().width;
		int height = viewer.getDisplay().getSize().height;

		// save frame as a gif file
		viewer.export(61, target + ".gif", width, height);
	}

	/**
	 * Undo modifications; reset gradients, textures, and frames to base
	 * model.
	 */
	public void resetGeometry() {
		// reset geometry, including frames and gradients etc.
		m_outputGeometry.setVertices(m_inputGeometry.getVertices());
		// Normals are rebuilt after the vertices are restored.
		m_outputGeometry.makeElementNormals();
		if (m_inputGeometry.isTextured())
			m_outputGeometry.setVertexTextures(m_inputGeometry.getVertexTextures());
		
		// setCurrentFrames below also clears the dragged-vertex set.
		m_currentGradients = m_inputGeometry.getCoordinateGradients();
		setCurrentFrames(m_inputGeometry.getFrames());
		m_currentTextureGradients = m_inputGeometry.getTextureGradients();
		m_bGeometryModified = false;
		m_bTexturesModified = false;
		
		update(this);
	}
	
	/**
	 * Set user selection to fixed vertices: Adds each selected vertex to
	 * the set of fixed vertices in m_inputGeometry, and shows the fixed
	 * vertices. 
	 */
	public void fixSelectedVertices() {
		// fix all currently marked vertices
		PiVector curVertices = m_outputGeometry.getMarkedVertices(1);
		// The constraint targets are the vertex positions on the current, possibly modified,
		// output geometry.
		PdVector[] curPositions = new PdVector[curVertices.getSize()];
		for (int i = 0; i < curPositions.length; i++)
			curPositions[i] = m_outputGeometry.getVertex(curVertices.getEntry(i));

		m_inputGeometry.addFixedVertices(curVertices, curPositions);
		setShowFixedVertices(true);
		getInfoPanel().update(this);
	}	

	/**
	 * Release selected vertices that were fixed by a call to
	 * fixSelectedVertices().
	 */
	public void unfixSelectedVertices() {
		PiVector curVertices = m_outputGeometry.getMarkedVertices(1);
		
		// Coordinate gradients are recomputed from the current output vertices once the
		// constraints are released.
		m_inputGeometry.removeFromFixed(curVertices);
		updateCoordinateGradients();
		if (m_bShowFixedVertices)
			update(this);
	}
	
	/**
	 * Set user selection to fixed texture vertices: Adds each selected
	 * vertex to the set of fixed texture vertices in m_inputGeometry, and
	 * shows the fixed texture vertices. 
	 */
	public void fixSelectedTextureVertices() {
		// test if textured
		if (!m_inputGeometry.isTextured())
			return;
		
		// fix all currently marked vertices
		PiVector curVertices = m_outputGeometry.getMarkedVertices(1);
		// The texture constraint targets are the current texture coordinates of the marked
		// vertices.
		PdVector[] curPositions = new PdVector[curVertices.getSize()];
		for (int i = 0; i < curPositions.length; i++)
			curPositions[i] = m_outputGeometry.getVertexTexture(curVertices.getEntry(i));

		m_inputGeometry.addFixedTextureVertices(curVertices, curPositions);
		setShowFixedTextureVertices(true);
		getInfoPanel().update(this);
	}	
	
	/**
	 * Release selected vertices that were fixed by a call to
	 * fixSelectedTextureVertices().
	 */
	public void unfixSelectedTextureVertices() {
		// test if textured
		if (!m_inputGeometry.isTextured())
			return;

		// unfix marked vertices, set/update texture gradients
		PiVector curVertices = m_outputGeometry.getMarkedVertices(1);
		m_inputGeometry.removeFixedTextureVertices(curVertices);
		// The texture gradients are recomputed after the fixed texture vertices are removed.
		updateTextureGradients();
		if (m_bShowFixedTextureVertices && m_inputGeometry.isTextured())
			update(this);
	}
	
	/**
	 * Reassign this dock to all registered brushes.
	 */
	protected void updateBrushes() {
		Enumeration mods = m_brushes.elements();
		
		while (mods.hasMoreElements()) {
			Brush d = (Brush)mods.nextElement();
			d.setDock(this);
		}
	}

	/**
	 * Conversion from slider value (percentage) to Euclidean radius.
	 * @return	euclidean brush radius.
	 */
	protected double currentBrushRadius() {
		// Brush size is a percentage of the diameter; a diameter of 120 with size 5 gives a radius
		// of 6.0.
		return (m_inputGeometry.getDiameter() / 100.0 * m_brushSize.getValue());
	}	
	
	/**
	 * Create constraints at the current positions of the dragged vertices
	 * and set weights from them. 
	 */
	protected void makeConstraintsFromDragged() {
		// create fix constraints from curently stored vertices
		int padding = 0;
		// Entries are filled in the HashSet's iteration order. The vector and position array have
		// the set's size, so every slot is filled.
		PiVector vertsToFix = new PiVector(m_draggedVertices.size());
		PdVector[] targetPositions = new PdVector[m_draggedVertices.size()];
		Iterator draggedIterator = m_draggedVertices.iterator();
		while (draggedIterator.hasNext()) {
			int i = ((Integer) draggedIterator.next()).intValue();
			vertsToFix.setEntry(padding, i);
			// Targets are the current positions on the modified output geometry, so the dragged
			// vertices are pinned where they now are.
			targetPositions[padding] = m_outputGeometry.getVertex(i); 
			padding++;
		}
		
		// add constraints to input geometry
		m_inputGeometry.addFixedVertices(vertsToFix, targetPositions);
		
		// compute radius of ball
		double stencilRadius = m_inputGeometry.getDiameter() * (m_stencilSize.getValue() / 100.0);
		
		// create weights from given vertices
		PdVector weights = PuRetargeting.computeWeightsFromVertices(
			m_inputGeometry, vertsToFix, m_stencilPower.getValue(), stencilRadius);
		// The weights come from the vertices just fixed and replace any weights set before.
		m_inputGeometry.setWeights(weights);
	}

	/**
	 * Update the current coordinate gradients according to the present
	 * state of m_outputGeometry.
	 */
	public void updateCoordinateGradients() {
		// The gradients are computed on the input mesh from the current output vertex positions.
		m_currentGradients = PnRetargeting.computeGradientFields(m_inputGeometry, m_outputGeometry.getVertices());
	}
	
	/**
	 * Update the current texture gradients according to both the present
	 * state of m_inputGeometry and m_outputGeometry.
	 */
	public void updateTextureGradients() {
		// test if textured
		if (!m_inputGeometry.isTextured())
			return;
		m_currentTextureGradients = PnRetargeting.computeGradientFields(m_inputGeometry, m_outputGeometry.getVertexTextures());
	}
	
	/**
	 * Update the local frames according to the present state of
	 * m_outputGeometry.
	 */
	 public void updateFrames() {
		 // The frames come from the modified output geometry, not from the input geometry.
		 setCurrentFrames(PuRetargeting.computeLocalFrames(m_outputGeometry));
		 if (m_bShowFrames)
		 	update(this);
	 }
	 
	/**
	 * Set the current frames to given vector fields; add these to double 
	 * geometry for visualization.
	 * @param	curFrames	PgVectorField[3] to set frames to.
	 */
	protected void setCurrentFrames(PgVectorField[] curFrames) {
		// Every successful call also clears m_draggedVertices, so setGeometry and resetGeometry
		// discard any drag constraints not yet turned into fixed vertices. A null argument returns
		// at once and keeps the old frames.
		if (curFrames == null)
			return;
		
		// remove old vector fields
		if (m_currentFrames != null) 
			for (int i = 0; i < m_currentFrames.length; i++) {
				// Old frame fields are detached before the new ones are attached, so repeated
				// calls do not pile up vector fields on the double geometry.
				m_doubleGeometry.removeVectorField(m_currentFrames[i]);
			}
		
		// add new vector fields to geometry
		m_currentFrames = curFrames;
		for (int i = 0; i < 3; i++) {
			m_currentFrames[i].setGeometry(m_doubleGeometry);
			Color curColor = PdColor.getColorFromID(i, true);
			m_currentFrames[i].setGlobalVectorColor(curColor);
			// The frame length is 1.5% of the diameter; a diameter of 100 gives 1.5.
			m_currentFrames[i].setGlobalVectorLength(1.5e-2 * m_inputGeometry.getDiameter());
			m_currentFrames[i].setGlobalVectorSize(2.0);
			m_currentFrames[i].showIndividualMaterial(true);
			m_currentFrames[i].setVisible(m_bShowFrames);
			m_doubleGeometry.addVectorField(m_currentFrames[i]);
		}
		
		// clear stored dragged vertices
		m_draggedVertices.clear();
	}
	 
	/** Returns the flag, if the axes are displayed or not. */
	public boolean isShowingAxes() {
		return m_bShowAxes;
	}

	/** Sets the flag, if the axes are displayed or not. */
	public void setShowingAxes(boolean bShowAxes) {
		m_bShowAxes = bShowAxes;
		update(this);
	}

	/** Returns the flag, if the edges are displayed or not. */
	public boolean isShowingEdges() {
		return m_bShowEdges;
	}

	/** Sets the flag, if the edges are displayed or not. */
	public void setShowingEdges(boolean bShowEdges) {
		m_bShowEdges = bShowEdges;
		update(this);
	}
	
	/** Returns the flag, if the local frames shold be visualized or not. */
	public boolean isShowingFrames() {
		return m_bShowFrames;
	}

	/** Sets the flag, if the local frames shold be visualized or not. */
	public void setShowingFrames(boolean bShowFrames) {
		m_bShowFrames = bShowFrames;
		update(this);
	}

	/** @return currently selected brush. */
	protected Brush getSelectedBrush() {
		return m_selectedBrush;
	}
	
	/** Set new selected brush, should be registered. */
	protected void setSelectedBrush(Brush newSelect) {
		// This only warns; an unregistered brush is still selected.
		if (!m_brushes.contains(newSelect)) {
			PsDebug.warning("brush not registered, cannot select.");
		}
		
		// The previous brush is disabled first, so only one brush is enabled at a time.
		if (m_selectedBrush != null)
			m_selectedBrush.setEnabled(false);
		m_selectedBrush = newSelect;
		m_selectedBrush.setEnabled(true);
	}
	
	/** 
	 * @return type of selected brush, or -1 if none is selected. 
	 */
	public int getTypeOfSelectedBrush() {
		if (m_selectedBrush == null) {
			PsDebug.warning("missing selected brush.");
			return -1;
		}
		
		// return selected brush
		return m_selectedBrush.getType();
	}
	
	/**
	 * Set selected brush for any of the registered brushes
	 * @param newBrushType	type of brush useually defined by global static
	 *		TYPE_* constants. 
	 */
	public void setTypeOfSelectedBrush(int newBrushType) {
		// Reselecting the current type only warns. An unknown type further down leaves the current
		// selection in place.
		if (newBrushType == getTypeOfSelectedBrush()) {
			PsDebug.warning("brush type already selected.");
			return;
		}
		
		Enumeration modIt = m_brushes.elements();
		while (modIt.hasMoreElements()) {
			Brush curBrush = (Brush) modIt.nextElement();
			if (curBrush.getType() == newBrushType) {
				setSelectedBrush(curBrush);
				return;
			}
		}
		
		PsDebug.warning("Brush of type " + newBrushType + " not available.");
	}

	/**
	 * @return	vector containing all registered brushes.
	 */
	protected Vector getBrushes() {
		return m_brushes;
	}

	/**
	 * Get size of sphere that is used by brushes.
	 * @return	brush size, in percent of the geometry diameter.
	 */
	public double getBrushSize() {
		return m_brushSize.getValue();
	}

	/**
	 * Set brush size.
	 * @param	newSize		new size of brush to use.
	 */
	public void setBrushSize(double newSize) {
		m_brushSize.setValue(newSize);
		// The next pick only shows the visualizer at the new size.
		m_bSizeWasChanged = true;
	}
	
	/**
	 * If set to true, retargeting is done after each application of a brush.
	 * @return true if retargeting is done immediately after a brush was used.
	 */
	public boolean isAutoRetarget() {
		return m_bAutoRetarget;
	}
	
	/**
	 * If set to true, retargeting is done immediately after each application of a brush.
	 * @param	bAutoRetarget	true to retarget after each brush application.
	 */
	public void setAutoRetarget(boolean bAutoRetarget) {
		m_bAutoRetarget = bAutoRetarget;
	}

	/** @return flag to indicate wether brush visualization should only
	 * be displayed. */
	public boolean isShowRadiusOnly() {
		return m_bShowRadiusOnly;
	}

	/** Set flag to indicate wether brush visualization should only
	 * be displayed. */
	public void setShowRadiusOnly(boolean bShowRadiusOnly) {
		m_bShowRadiusOnly = bShowRadiusOnly;
	}

	/**
	 * Get size of sphere that is used for stencils.
	 * @return	stencil size, in percent of the geometry diameter.
	 */
	public double getStencilSize() {
		return m_stencilSize.getValue();
	}

	/**
	 * Set size of sphere that is used for stencils, [0, 30].
	 * @param	newSize		new size of stencil to use.
	 */
	public void setStencilSize(double newSize) {
		m_stencilSize.setValue(newSize);
	}
	
	/**
	 * Flag to indicate if the input geometry should include its boundary
	 * in the constraints.
	 */
	public boolean isFixBoundary() {
		return m_bFixBoundary;
	}

	/**
	 * Flag to indicate if the input geometry should include its boundary
	 * in the constraints.
	 * This method causes an update (including gradient recomputation)
	 * only for m_bFixBoundary != bFixBoundary and a geometry with boundary.
	 */
	public void setFixBoundary(boolean bFixBoundary) {
		if (m_bFixBoundary == bFixBoundary)
			return;
		
		// On a mesh without boundary the flag stays unchanged, so isFixBoundary keeps reporting
		// the old value.
		if (m_inputGeometry.hasBoundary()) {
			m_bFixBoundary = bFixBoundary;
			m_inputGeometry.setFixBoundary(bFixBoundary);
			m_inputGeometry.setFixTextureBoundary(bFixBoundary);
			updateCoordinateGradients();
			updateTextureGradients();
			update(this);			
		}
	}

	/** @return current visualizer. */
	public int getVisualizer() {
		return m_visualizer;
	}

	/** Set visualizer for the applied brushes. */
	public void setVisualizer(int m_visualizer) {
		this.m_visualizer = m_visualizer;
	}

	/** @return flag to indicate that the visualizer should only be
	 * activated at the initial brush position. */
	public boolean isVisualizerJustOnce() {
		return m_bVisualizerJustOnce;
	}
	
	/** Set flag to indicate that the visualizer should only be
	 * activated at the initial brush position. */
	public void setVisualizerJustOnce(boolean justOnce) {
		m_bVisualizerJustOnce = justOnce;
	}

	/** @return flag to indicate auto update of gradients. */
	public boolean isUpdateGradients() {
		return m_bUpdateGradients;
	}

	/** Flag to indicate auto update of gradients. */
	public void setUpdateGradients(boolean updateGradients) {
		m_bUpdateGradients = updateGradients;
	}

	/** @return flag to indicate that the fixed input vertices should be
	 * highlighted in cyan on the output geometry. */
	public boolean isShowingFixedVertices() {
		return m_bShowFixedVertices;
	}

	/** 
	 * Set flag to indicate that the fixed input vertices should be
	 * highlighted, and update if it changed.
	 */
	public void setShowFixedVertices(boolean showFixedVertices) {
		// update(this) runs only when the value actually changes.
		if (m_bShowFixedVertices == showFixedVertices)
			return;
		
		m_bShowFixedVertices = showFixedVertices;
		update(this);
	}

	/**
	 * @return flag to indicate that the fixed texture vertices should be
	 * highlighted in yellow on the output geometry.
	 */
	public boolean isShowingFixedTextureVertices() {
		return m_bShowFixedTextureVertices;
	}

	/**
	 * Flag to indicate that the fixed texture vertices should be
	 * highlighted.
	 * @param showFixedTextureVertices
	 */
	public void setShowFixedTextureVertices(boolean showFixedTextureVertices) {
		if (m_bShowFixedTextureVertices == showFixedTextureVertices)
			return;
		
		m_bShowFixedTextureVertices = showFixedTextureVertices;
		update(this);
	}

	/** @return power of stencil to use for constrained retargeting. */
	public double getStencilPower() {
		return m_stencilPower.getValue();
	}

	/** Set power of stencil to use for constrained retargeting. */
	public void setStencilPower(double stencilPower) {
		m_stencilPower.setValue(stencilPower);
	}

	/** @return flag to indicate that the second geometry should
	 * be rendered. */
	public boolean isShowingDouble() {
		return m_bShowDouble;
	}

	/** Show or hide the second geometry. */
	public void setShowingDouble(boolean showDouble) {
		// update(this) runs only when the value actually changes.
		if (m_bShowDouble == showDouble)
			return;
		m_bShowDouble = showDouble;
		update(this);
	}
}
