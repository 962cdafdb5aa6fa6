package brilaLio.apps;

import mineVik.PgPathOnCovering;
import mineVik.PnCovering;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;
import brilaLio.modules.editor.PmCoveringEditor;
import brilaLio.modules.fieldGenerator.PmAlignmentOptimizer;
import brilaLio.modules.fieldGenerator.PmConstraintsGenerator;
import brilaLio.modules.fieldGenerator.PmFieldExtender;
import brilaLio.modules.fieldGenerator.PmFrameAngleEditor;
import brilaLio.modules.fieldGenerator.PmFrameFieldScaler;
import brilaLio.modules.fieldGenerator.PmPrerelaxer;
import brilaLio.modules.fieldGenerator.PmRelaxAlongGradient;
import brilaLio.modules.fieldGenerator.PmRelaxEnergyIf;
import brilaLio.modules.fieldGenerator.PmRelaxEnergySmooth;
import brilaLio.modules.fieldGenerator.PmSingularityMover;
import brilaLio.modules.fieldGenerator.PmSparseFieldEditor;
import brilaLio.modules.fieldGenerator.PmSparseFieldGenerator;
import brilaLio.modules.fieldGenerator.PmVectorAngleSmoother;
import brilaLio.modules.meshGenerator.PmMeshGenerator;
import brilaLio.modules.parameterizer.PmAntiSpiraler;
import brilaLio.modules.parameterizer.PmContinuousMaker;
import brilaLio.modules.parameterizer.PmDegenerationDetector;
import brilaLio.modules.parameterizer.PmGapEditor;
import brilaLio.modules.parameterizer.PmGapEstimator;
import brilaLio.modules.parameterizer.PmGapRounder;
import brilaLio.modules.parameterizer.PmGraphBuilder;
import brilaLio.modules.parameterizer.PmPositiveOrienter;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.number.PuString;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

/**
*
*  Base Parameterizer: Contains helper functions and modules.
* 
*/
public abstract class PwParameterizerBase extends jvx.project.PjWorkshop implements ActionListener, Runnable{
	
	/**
	 * Read only when a workshop is constructed, as the default for the console log flag.
	 */
	public static boolean CONSOLE_OUTPUT = false;
	
	public static final int MODULE_SPARSE_FIELD_GENERATOR = 0;
	public static final int MODULE_SPARSE_FIELD_EDITOR = 1;
	public static final int MODULE_FIELD_EXTENDER = 2;
	public static final int MODULE_FRAME_FIELD_SCALER = 3;
	public static final int MODULE_FRAME_ANGLE_EDITOR = 4;
	public static final int MODULE_ALIGNMENT_OPTIMIZER = 5;
	public static final int MODULE_BRANCH_POINT_OPTIMIZER = 6;
	public static final int MODULE_RELAX_ALONG_GRADIENT = 7;
	public static final int MODULE_BRANCH_POINT_RELAXER = 8;
	public static final int MODULE_CONSTAINTS_GENERATOR = 9;
	public static final int MODULE_GRAPH_BUILDER = 10;
	public static final int MODULE_BOUNDARY_CONSTRAINTS_GENERATOR = 11;
	public static final int MODULE_GAP_ESTIMATOR = 12;
	public static final int MODULE_GAP_ROUNDER = 13;
	public static final int MODULE_CONTINUOUS_MAKER = 14;
	public static final int MODULE_DEGENERATION_DETECTOR = 15;
	public static final int MODULE_POSITIVE_ORIENTER = 16;
	public static final int MODULE_COVERING_EDITOR = 17;
	public static final int MODULE_MESH_GENERATOR = 18;
	public static final int MODULE_ANTI_SPIRALER = 19;
	public static final int MODULE_SINGULARITY_MOVER = 20;
	public static final int MODULE_GAP_EDITOR = 21;

	/**
	 * Entry order must match the MODULE_* constants, since a constant is used directly as an index
	 * here. Indices 9 and 11 are two separate PmConstraintsGenerator instances, and 6 and 8 are
	 * two separate PmPrerelaxer instances; only the one at 6 gets the smooth relax energy.
	 */
	private PnModule[] MODULES = {
			new PmSparseFieldGenerator(),
			new PmSparseFieldEditor(),
			new PmFieldExtender(),
			new PmFrameFieldScaler(),
			new PmFrameAngleEditor(),
			new PmAlignmentOptimizer(),
			new PmPrerelaxer(new PmRelaxEnergyIf[]{new PmRelaxEnergySmooth()}),
			new PmRelaxAlongGradient(),
			new PmPrerelaxer(),
			new PmConstraintsGenerator(),
			new PmGraphBuilder(),
			new PmConstraintsGenerator(),
			new PmGapEstimator(),
			new PmGapRounder(),
			new PmContinuousMaker(),
			new PmDegenerationDetector(),
			new PmPositiveOrienter(),
			new PmCoveringEditor(),
			new PmMeshGenerator(),
			new PmAntiSpiraler(),
			new PmSingularityMover(),
			new PmGapEditor()
	};

	/**
	 * The IDs of the used modules. The position in this list
	 * equals the position in the pipeline.
	*/
	private int[] m_usedModuleID;
	/**
	 * The instances of the used modules
	 */
	private PnModule[]	m_usedModule;
	/**
	 * Which module is actually running.
	 */
	private PnModule 		m_moduleRunning;

	/**
	 * Vector angle smoother.
	 */
	protected PmVectorAngleSmoother m_smoother;
	
	
	/**
	 * Flag to abort the running pipeline.
	 */
	private boolean m_bAbort;
	
	
	/**
	 * If true log to console
	 */
	protected PuBoolean m_bConsoleLog;

	/** Input geometry.*/
	protected PgParamGeom m_geom;
	
	/**
	 * Additional geometries (for visualization)
	 */
	private PgGeometry[] m_matchingGeom;
	private PgGeometry m_elementTreeGeom;
	private PgPolygonSet  m_cutPathsGeom;	
	private PgPolygonSet  m_sharpConstraintsGeom;	
	
	/**
	 * Flags if specified visualizations are shown
	 */
	protected PuBoolean m_showMatching;
	protected PuBoolean m_showElementTree;
	protected PuBoolean m_showCutPaths;
	protected PuBoolean m_showSharpConstraints;

	// helper flags for the visualization of additional geometries 
	protected boolean m_updateMatching;
	protected boolean m_updateElementTree;
	private boolean m_updateCutPaths;
	public boolean m_updateSharpConstraints;
	
	/**
	 * Zero or less means no cap.
	 */
	public static int MAX_NUM_THREADS = 0;
	// number of threads used for computation
	private int m_numThreads;
	// thread pool for parallel computation
	private ExecutorService m_threadPool;
	protected ActionEvent m_threadAction;


	public PwParameterizerBase(){
		super ("Parameterizer workshop");	
		
		// With null IDs the used module list is null and getNumUsedModules returns 0, so
		// setGeometry and setDisplay pass nothing on until IDs are set.
		setUsedModuleIDs(null);	
		

		// create attributes and defaults if not set explicitly
		m_bConsoleLog = new PuBoolean("Log to console");
		m_bConsoleLog.setDefState(CONSOLE_OUTPUT);

		m_showMatching = new PuBoolean("Matching", this, false);
		m_showElementTree = new PuBoolean("Element Tree", this, false);
		m_showCutPaths = new PuBoolean("Cut Paths", this, false);
		m_showSharpConstraints  = new PuBoolean("Sharp Constraints", this, true);
		m_cutPathsGeom = new PgPolygonSet(3);
		m_cutPathsGeom.setName("Cut paths");		

		// thread pool
		m_numThreads =  (int) Runtime.getRuntime().availableProcessors();
		if (MAX_NUM_THREADS > 0)
			m_numThreads = Math.min(m_numThreads, MAX_NUM_THREADS);
		m_threadPool = Executors.newFixedThreadPool(m_numThreads);
		
		// For a subclass, init is not called here, so an overriding init does not run before the
		// subclass constructor has finished.
		if (this.getClass() == PwParameterizerBase.class)
			init();
	}
	
	public void init(){	
		super.init();
		// init properties
		m_bConsoleLog.init();
		m_showMatching.init();
		m_showElementTree.init();
		m_showCutPaths.init();
		m_showSharpConstraints.init();
		
		// visualization settings
		m_cutPathsGeom.showVertices(false);
		m_cutPathsGeom.setGlobalPolygonSize(4.0);
	}
	
	public boolean update(Object event){
		if (event == null){
			return super.update(null);
		}
		// The toggle has already changed its state, and show* is called with that current state.
		// Without the update flag set here, show* would return false right away and the display
		// would not change.
		if (event == m_showMatching || event == m_showSharpConstraints || event == m_showElementTree || event == m_showCutPaths) {
			// Visualization
			if(event == m_showMatching)
				m_updateMatching = true;
			else if(event == m_showElementTree)
				m_updateElementTree = true;
			else if(event == m_showCutPaths)
				m_updateCutPaths = true;
			else if(event == m_showSharpConstraints)
				m_updateSharpConstraints = true;
			
			if (updateVisualizations()){
				// The update flags are cleared by now, so this second pass does not rebuild the
				// geometries again.
				update(this);
			}	
			return true;
		} 
		else if (event == this){
			if (updateVisualizations())
				return super.update(this);	
		}
		return super.update(event);
	}
	
	
	/**
	 * Update additional geometries and flags.
	 */
	public boolean updateVisualizations(){	
		boolean geomChanged = false;
		boolean dispChanged = false;
		
		// check for updates of additional geometries
		dispChanged |= showMatching(m_showMatching.getState());
		dispChanged |= showElementTree(m_showElementTree.getState());
		dispChanged |= showCutPaths(m_showCutPaths.getState());
		dispChanged |= showSharpConstraints(m_showSharpConstraints.getState());

	    if (dispChanged){
	    	PvDisplayIf currDisp = getDisplay();
	    	if (currDisp!=null) currDisp.update(currDisp);
	    }
		if (dispChanged || geomChanged)
			return true;
		else	
			return false;
	}
	
	
	/*
	 * Access methods
	 */
	public PmVectorAngleSmoother getSmoother() {
		return m_smoother;
	}
	
	private void setSmoother(PmVectorAngleSmoother smoother) {
		m_smoother = smoother;
		m_smoother.setGeometry(m_geom);
	}

	/**
	 * Create a vector angle smoother if not already present.
	 */
	public void assureSmoother() {
		if( m_smoother == null ) 
			setSmoother(new PmVectorAngleSmoother());
	}
		
	/**
	 * Return geometry of this parameterization workshop.
	 */
	public PgParamGeom getGeometry() {
		return m_geom;
	}
	
	/**
	 * Set geometry of this parameterization workshop.
	 */
	public void setGeometry(PgGeometry geom) {
		if (geom==null || !(geom instanceof PgParamGeom)){
			PsDebug.warning("geom is not a PgParamGeom.");
			return;
		}
		PgParamGeom pGeom = (PgParamGeom) geom;	
		// Preprocessing works in place. On failure the previous geometry, modules and smoother are
		// kept, but the rejected geometry may already be partly changed, for example triangulated.
		if (!preprocessGeometry(pGeom)) return;
		
		super.setGeometry(pGeom);
		m_geom = (PgParamGeom) geom;
		
		// pass visualization info
		m_geom.m_showMatching = m_showMatching;
		m_geom.m_showElementTree = m_showElementTree;
		m_geom.m_showCutPaths = m_showCutPaths;
		m_geom.m_showSharpConstraints = m_showSharpConstraints;
		// set dimension of vertices for visualized polygon sets
		m_cutPathsGeom.setDimOfVertices(m_geom.getDimOfVertices());
		
		// set input geom to the rest of workshops
		int num = getNumUsedModules();
		for (int i=0; i<num; i++){
			if (m_usedModule[i]!=null)
				m_usedModule[i].setGeometry(m_geom);
		}
		if (m_smoother!=null)
			m_smoother.setGeometry(m_geom);
	}
	
	
	/**
	 * Prepares given geometry. 
	 */
	protected static boolean preprocessGeometry(PgElementSet geom){
		if (geom==null){
			PsDebug.warning("missing geometry.");
			return false;
		}
		if (!PwCleanMesh.checkManifold(geom, false)){
			PsDebug.warning("geometry not manifold.");
			return false;
		}
		// Triangulate geometry, if not triangulated yet.
		if (geom.getDimOfElements() != 3) PgElementSet.triangulate(geom);
		// Adjust orientation
		if (! PwCleanMesh.makeOrientation(geom)){
			PsDebug.warning("geometry is not orientable.");
			return false;
		}	
		if (!geom.checkNeighbour(false)){
			PsDebug.warning("error in neighbourhood.");
			return false;
		}
	
		geom.removeUnusedVertices();
		geom.allocateEdgeStars();
		geom.assureEdgeColors();
		geom.showEdgeColors(true);
		// allocate element normals and texture coordinates:
		geom.assureElementTextures();

		geom.makeElementNormals();

		// compute boundary
		jvx.geom.PwBoundary.makeBoundary(geom);

		// vector length from average edge length
		geom.setGlobalVectorLength(jvx.geom.PgUtil.getEdgeLengths(geom, null, true).average() / 4.0);	
		geom.setGlobalVectorColor(Color.black);
		geom.showVectorFields(true);
		
		geom.showElementBackColors(false);
		geom.showElementBackColor(true);

		// unset vertex tag
		int numVertices = geom.getNumVertices();
		for (int i=0; i<numVertices; i++)
			geom.getVertex(i).clearTag(1);
		return true;
	}

	/*    
	 * Visualization
	 */
	
	/**
	 * Display matching
	 */
	public boolean showMatching(boolean show){
		if (show==m_showMatching.getState() && !m_updateMatching)
			return false;
		if (show!=m_showMatching.getState())
			m_showMatching.setState(show);
		m_updateMatching  = false;
		// remove matching
		if (m_matchingGeom != null)
			for ( int i=0; i<m_matchingGeom.length; i++)
				dispRemoveGeometry(m_matchingGeom[i]);
		
		m_matchingGeom = null;
		if (show && m_geom!=null && m_geom.getCovering() != null){
			// visualize matching
			m_matchingGeom = PnCovering.makeMatchingGeometry(m_geom.getCovering());

			if (m_matchingGeom != null)
				for ( int i=0; i<m_matchingGeom.length; i++)
					dispAddGeometry(m_matchingGeom[i]);
		}
		return true;
	}
	
	/**
	 * Display element tree
	 */
	public boolean showElementTree(boolean show){
		if (show==m_showElementTree.getState() && !m_updateElementTree)
			return false;
		if (show!=m_showElementTree.getState())
			m_showElementTree.setState(show);
		m_updateElementTree  = false;
		// remove element tree
		if (m_elementTreeGeom != null){
			dispRemoveGeometry(m_elementTreeGeom);
			m_elementTreeGeom = null;
		}

		if (show && m_geom != null && m_geom.getElementTree()!=null){
			// visualize element tree
			m_elementTreeGeom = m_geom.getElementTree().getVisualizingGeometry();
			dispAddGeometry(m_elementTreeGeom);
		}
		return true;
	}
	
	/**
	 * Display cut paths
	 * 		notice that the cutPathsGeom serves as buffer and is reused on each update
	 */
	public boolean showCutPaths(boolean show){
		if (show==m_showCutPaths.getState() && !m_updateCutPaths)
			return false;
		if (show!=m_showCutPaths.getState())
			m_showCutPaths.setState(show);
		m_updateCutPaths  = false;
		// remove cut paths
		if (m_cutPathsGeom != null){
			// m_cutPathsGeom is created in the constructor and reused. It is removed here and
			// added again below once it has been refilled.
			dispRemoveGeometry(m_cutPathsGeom);
		}

		if (show && m_geom!=null && m_geom.getCutPaths()!=null){
			PgPathOnCovering[] path = m_geom.getCutPaths();
			// visualize cut paths
			m_cutPathsGeom.setEnabledInstanceSharing(true);
			// Only the vertex assignment runs with instance sharing enabled; it is switched off
			// before the polygons are set.
			m_cutPathsGeom.setNumVertices(m_geom.getNumVertices());
			m_cutPathsGeom.setVertices(m_geom.getVertices());
			m_cutPathsGeom.setEnabledInstanceSharing(false);
			int numPolys = path.length;
			// The polygon count always equals the number of paths. A null path leaves its polygon
			// slot unset rather than shortening the list.
			m_cutPathsGeom.setNumPolygons(numPolys);
			for (int i=0; i<numPolys; i++){
				if (path[i] == null){
					PsDebug.warning("cutPath["+i+"] is null.");
					continue;
				}
				m_cutPathsGeom.setPolygon(i, path[i].getVertexIndices());
			}

			dispAddGeometry(m_cutPathsGeom);
		}
		return true;
	}
	
	/**
	 * Display sharp constraints
	 */
	public boolean showSharpConstraints(boolean show){
		if (show == m_showSharpConstraints.getState() && !m_updateSharpConstraints)
			return false;
		if (show != m_showSharpConstraints.getState())
			m_showSharpConstraints.setState(show);
		
		// remove geometry if already present
		m_showSharpConstraints.setState(show);
		m_updateSharpConstraints  = false;
		if(m_sharpConstraintsGeom != null)
			dispRemoveGeometry(m_sharpConstraintsGeom);
		m_sharpConstraintsGeom = null;
		
		if (show && m_geom != null && m_geom.getSharpConstraints() != null){
			m_sharpConstraintsGeom = m_geom.getSharpConstraints().getConstraintsAsPolygonSet();
			if (m_sharpConstraintsGeom != null)
				dispAddGeometry(m_sharpConstraintsGeom);
		}
			
		return true;	
	}
	
	/**
	 *  returns true if SharpConstraints are visualized.
	 */
	public boolean isShowingSharpConstraints() {
		return m_showSharpConstraints.getState();
	}

	/**
	 * Show matching next time updateVisualization is called.
	 */
	public void setUpdateMatching(boolean b){
		m_updateMatching = b;
	}
	
	/**
	 * Show ElementTree next time updateVisualization is called.
	 */
	public void setUpdateElementTree(boolean b){
		m_updateElementTree = b;
	}
	
	/**
	 * Show SharpConstraints next time updateVisualization is called.
	 */
	public void setUpdateSharpConstraints(boolean b){
		m_updateSharpConstraints = b;
	}

	private void dispAddGeometry(PgGeometry geom){
		if (geom==null) return;
		PvDisplayIf currDisp = getDisplay();
		if (currDisp!=null)
			currDisp.addGeometry(geom);
	}
	private void dispRemoveGeometry(PgGeometry geom) {
		if (geom==null) return;
		PvDisplayIf currDisp = getDisplay();
		if (currDisp!=null)
			currDisp.removeGeometry(geom);
	}
	
	/**
	 * Set Display.
	 */
	public void setDisplay(PvDisplayIf display){
		super.setDisplay(display);
		int num = getNumUsedModules();
		for (int i=0; i<num; i++){
			if (m_usedModule[i]!=null)
				m_usedModule[i].setDisplay(display);
		}
	}
	
	/*
	 * Console Log
	 */
	
	public boolean isEnabledConsoleLog(){
		return (m_bConsoleLog.getState());
	}
	
	public void setEnabledConsoleLog(boolean consoleLog){
		m_bConsoleLog.setState(consoleLog);
	}
	
	
	
	/*
	 * Flow
	 */

	/**
	 * returns number of modules from the pipeline that are being used
	 */
	public int getNumUsedModules(){
		int num  = m_usedModuleID == null ? 0 : m_usedModuleID.length;
		return num;
	}

	/**
	 * Sets the global IDs of the modules that are being used 
	 * and creates the list of instances of used modules.
	 */
	public void setUsedModuleIDs(int[] moduleID){
		m_usedModuleID = moduleID;
		createUsedModules();
	}
	
	/**
	 * Creates the module instances that are being used in the pipeline
	 */
	protected void createUsedModules(){
		if (m_usedModuleID==null){
			m_usedModule = null;
			return;
		}
		int num = getNumUsedModules();
		// Every ID must lie in 0..MODULES.length-1, because the result of createModule is used
		// without a null check.
		m_usedModule = new PnModule[num];
		for (int i=0; i<num; i++){
			m_usedModule[i] = createModule(m_usedModuleID[i]);
			m_usedModule[i].setParameterizer(this);
		}
	}
	
	public PnModule createModule(int moduleID){
		if (moduleID<0 || moduleID>=MODULES.length){
			PsDebug.warning("Module ID out of range, id = "+moduleID);
			return null;
		}
		// Returns the shared instance held in MODULES, not a new object. Every call for the same
		// ID returns the same module, and an ID listed twice in the used IDs puts the same
		// instance into the pipeline twice.
		return MODULES[moduleID];
	}
	
	public int[] getUsedModulesID(){
		return m_usedModuleID;
	}
	
	
	public PnModule[] getUsedModules(){
		return m_usedModule;
	}
	
	public PnModule getUsedModule(int usedModuleID){
		if (usedModuleID<0 || usedModuleID>=getNumUsedModules()){
			PsDebug.warning("Module ID out of range, id = "+usedModuleID);
			return null;
		}
		return m_usedModule[usedModuleID];
	}
	
	public PnModule getUsedModuleGlobalID(int usedModuleGlobalID){
		int usedModuleID = -1;
		// The first position with this global ID wins. Returns null, with a warning, when the
		// module is not used.
		for (int i = 0; i < m_usedModuleID.length; i++){
			if (m_usedModuleID[i] == usedModuleGlobalID){
				usedModuleID = i;
				break;
			}
		}
		if (usedModuleID<0 || usedModuleID>=getNumUsedModules()){
			PsDebug.warning("Module ID out of range, id = "+usedModuleID);
			return null;
		}
		return m_usedModule[usedModuleID];
	}
	
	/**
	 * Gets a module with a given ID.
	 * 		can be used for all modules, even those who are 
	 * 		not in the used modules list yet.
	 */
	public PnModule getModule(int moduleID){
		if (moduleID<0 || moduleID>=MODULES.length){
			PsDebug.warning("Module ID out of range, id = "+moduleID);
			return null;
		}
		// This is the same shared instance that the pipeline uses when the ID is among the used
		// modules.
		return createModule(moduleID);
	}
	
	
	/**	
	 * Start complete flow.
	 *  Current state will be reset.
	 */
	public void startAllUsed(){
		try{
			// clear current state and matching etc
			m_geom.reset();
			
			// reset smoother grid
			if( m_smoother != null )
				m_smoother.reset();
			
			// start pipeline
			startUsedModulesFromCurrent(null);
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	
	public void startUsedModulesFromCurrent(PnModule startModule){
		// start time for logging
		long startTime = System.currentTimeMillis();

		try{
			int numUsedModules = getNumUsedModules();
			int moduleInd = 0;
			/* start at provided module */
			if(startModule != null) {
				// The start module is matched by identity. If it is not in the used list, nothing
				// runs.
				while (moduleInd < numUsedModules && getUsedModule(moduleInd)!=startModule )
					moduleInd++;
				if (moduleInd>=numUsedModules) 
					return;
			}
			
			/*
			 * Run pipeline
			 */
			
			m_bAbort = false;
			// A module that is disabled is passed over. After an abort the loop keeps going but
			// starts no further module.
			for (int i = moduleInd; i<numUsedModules; i++) {
				PnModule module = getUsedModule(i);
				if( !m_bAbort && module.getEnabled()) {
					// Start single workshop
					startModule(module);
					// check if another module has to be started next
					int nextModule = module.jumpToModule();
					// -1 means carry on with the next position. Any other value is a global module
					// ID, which is looked up by its position in the used list. For example, a jump
					// to ID 12 stored at position 5 sets i to 4, and the loop increment brings it
					// to 5. A jump to an earlier position runs that part again. If the ID is not
					// in the used list, the pipeline stops.
					if (nextModule != -1){
						// jump to the requested module in the list and continue from there
						i = new PiVector(getUsedModulesID()).getIndexOf(nextModule);
						if (i == -1)
							break;
						else i--;	// increase on counter later;
					}
				}
			}
			long endTime = System.currentTimeMillis();

			if( m_bConsoleLog.getState() ) {
				// Padded so the total lines up with the 40-character module status column.
				String header = "                                        Total Time: ";
				PsDebug.message(header+PuString.timeToString (endTime-startTime)+"\n");
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs the pipeline from the field extender with FFScaler, AntiSpiraler
	 * 		and singularity mover temporarily disabled.
	 */
	public void startFFExtension() {
		// keep matching and sharp constraints fixed during the run
		boolean fixMatching = m_geom.getFixMatching();
		boolean fixConstraints = m_geom.getFixSharpConstraints();
		m_geom.setFixMatching(true);
		m_geom.setFixSharpConstraints(true);
		
	    // FFScaler
		boolean FFScalerState = this.getUsedModuleGlobalID(MODULE_FRAME_FIELD_SCALER).getEnabled();
		
		// AntiSpiraler
		boolean antiSpiralerState = this.getUsedModuleGlobalID(MODULE_ANTI_SPIRALER).getEnabled();
		
		// Singularity Mover (if available)
		boolean singMoverState = false;
		if( this.getUsedModuleGlobalID(MODULE_SINGULARITY_MOVER) != null)
			singMoverState = this.getUsedModuleGlobalID(MODULE_SINGULARITY_MOVER).getEnabled();
		
		
		// deactivate modules
		this.getUsedModuleGlobalID(MODULE_FRAME_FIELD_SCALER).setEnabled(false);
		this.getUsedModuleGlobalID(MODULE_ANTI_SPIRALER).setEnabled(false);
		if( this.getUsedModuleGlobalID(MODULE_SINGULARITY_MOVER) != null)
			this.getUsedModuleGlobalID(MODULE_SINGULARITY_MOVER).setEnabled(false);
		
		// run pipeline without disabled modules
		this.startUsedModulesFromCurrent(getUsedModuleGlobalID(MODULE_FIELD_EXTENDER));
		
		// reactivate modules
		getUsedModuleGlobalID(MODULE_FRAME_FIELD_SCALER).setEnabled(FFScalerState);
		getUsedModuleGlobalID(MODULE_ANTI_SPIRALER).setEnabled(antiSpiralerState);
		if( this.getUsedModuleGlobalID(MODULE_SINGULARITY_MOVER) != null)
			this.getUsedModuleGlobalID(MODULE_SINGULARITY_MOVER).setEnabled(singMoverState);
		
		// reset "fix frame" states
		m_geom.setFixSharpConstraints(fixConstraints);
		m_geom.setFixMatching(fixMatching);
	}
	
	
	protected PnModule getRunningModule(){
		return m_moduleRunning;
	}
	
	public boolean isRunning(){
		if (m_moduleRunning!=null)
			return true;
		else return false;
	}
	
	
	
	/**
	 * Start a single module.
	 */
	public void startModule(PnModule module){
		try{
			// Only one module runs at a time. A request made while another module is running is
			// dropped.
			synchronized (this) {
				if (isRunning())
					return;

				m_moduleRunning = module;
			}
			// Called both before and after the run so that listeners see the running state change.
			update(this);
			boolean log = false;
			if (m_bConsoleLog.getState()) log = true;
			if( log ) { 
				String status = "   "+module.getStatusMessage()+"                                                       ";
				// Padded and then cut to 40 characters so the logged times line up. A message
				// longer than 37 characters is truncated.
				status = (String) status.subSequence(0, 40);
				PsDebug.messageWithoutNewline(status+"... ");
			}
			PsDebug.showStatus(module.getStatusMessage()+"...");
			// Start single workshop, catching the exception for the flow.
			long startTime = System.currentTimeMillis();
			// A module exception is caught here so that the running marker is still cleared and
			// the pipeline goes on.
			try {
				module.start();
			} catch (Exception e){
				e.printStackTrace();
			}
			long endTime = System.currentTimeMillis();

			PsDebug.showStatus("");
			if( log )
				PsDebug.message(" Time: "+PuString.timeToString(endTime-startTime));

			m_moduleRunning = null;
			update(this);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void skipModule(PnModule module){
		if (!isRunning()) return;
		// Only the module that is currently running can be skipped.
		if (m_moduleRunning != module) return;

		m_moduleRunning.abort();
		m_moduleRunning = null;		
	}
	
	
	/**
	 * Abort given module if running or else all running modules are skipped (only one at a time).
	 */
	public void abort(PnModule module){
		// A null module aborts whatever is running. A given module aborts only if it is the one
		// running.
		if (module==null || m_moduleRunning==module){
			m_bAbort = true;
			skipModule(m_moduleRunning);
		}
	}	

	/**
	 * Aborts all running modules.
	 */
	public void abort(){
		if (!isRunning()) return; // no module running at the moment
		m_bAbort = true;
		skipModule(m_moduleRunning);
	}	
	
	
	
	public void actionPerformed(ActionEvent e){
		// Each action starts its own thread, which is handed that action, so the module work
		// happens off the event thread.
		m_threadAction = e;
		Thread thread = new Thread(new Runnable(){
			public void run(){
				runAction(e);
			}
		});
		thread.setName("Parameterizer");
		thread.start();	
	}
	
	public void run(){
		runAction(m_threadAction);
	}
	
	private void runAction(ActionEvent action){
		Object source = action.getSource();
		try {
			for(int i=0, n=getNumUsedModules(); i<n; i++) {
				PnModule module = getUsedModuleGlobalID(getUsedModulesID()[i]);
				// The module is matched by its head bar. Event IDs: 0 runs this module alone, 1
				// runs the pipeline from this module on, 2 skips it, and 3 aborts. Any other ID is
				// ignored.
				if (source == module.getHeadBar()) {
					int id = action.getID();
					if (id == 0)
						startModule(module);
					else if (id == 1)
						startUsedModulesFromCurrent(module);
					else if (id == 2)
						skipModule(module);
					else if (id == 3)
						abort(module);
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}	
	}
	
	public int getNumThreads() {
		return m_numThreads;
	}
	
	public ExecutorService getThreadPool(){
		return m_threadPool;
	}
	
	
	/**
	 * returns true if matching needs to be shown
	 */
	public boolean isShowingMatching(){
		return m_showMatching.getState();
	}
}
