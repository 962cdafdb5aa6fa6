package valdeTro;

import valdeTro.retargeting.PgRetargetingGeometry;
import valdeTro.retargeting.PnRetargeting;
import valdeTro.retargeting.RetargetingModule;
import valdeTro.retargeting.RmConstraints;
import valdeTro.retargeting.RmGlobalDirectionsIntrinsic;
import valdeTro.retargeting.RmGlobalDirectionsScaling;
import valdeTro.retargeting.RmLocalDirectionsIntrinsic;
import valdeTro.retargeting.RmLocalDirectionsScaling;
import valdeTro.retargeting.RmLocalScalar;
import jalreTro.util.PuGeometry;
import jalreTro.util.PuArrays;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PjImportModel;
import jv.number.PdColor;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

public class PjRetargeting extends PjProject
	implements ActionListener {

	/* --- Member Variables ---*/
	/** Types of RetargetingModules
	 *
	 */
	public static final int TYPE_LOCAL_SCALAR                 = 0;
	public static final int TYPE_LOCAL_DIRECTIONS_SCALING     = 1;
	public static final int TYPE_LOCAL_DIRECTIONS_INTRINSIC   = 2;
	public static final int TYPE_GLOBAL_DIRECTIONS_SCALING    = 3;
	public static final int TYPE_GLOBAL_DIRECTIONS_INTRINSIC  = 4;
	public static final int TYPE_CONSTRAINTS                  = 5;

	private static final String m_defaultFileName = "models/byu/Brezel_1920.byu";

	/**
	 * Modules built in start(). TYPE_LOCAL_DIRECTIONS_SCALING is not among them, so selecting type
	 * 1 throws in setSelectedModule.
	 */
	private static final int[] defaultModuleTypes = 
    	{TYPE_LOCAL_SCALAR, 
    	 TYPE_LOCAL_DIRECTIONS_INTRINSIC, TYPE_GLOBAL_DIRECTIONS_SCALING,
    	 TYPE_GLOBAL_DIRECTIONS_INTRINSIC, TYPE_CONSTRAINTS};
    
    /** geometry import
	 */
	protected PjImportModel	m_import;
	/** output geometry
	 */
	protected PgElementSet m_outputGeometry;
	/** internal Geometry for performing the retargeting
	 */
	protected PgRetargetingGeometry m_inputGeometry;
	protected PgRetargetingGeometry m_measureGeometry;
	/** the modules for various retargetings
	 */
	protected RetargetingModule m_selectedModule;
	protected LinkedList m_modules = new LinkedList();
	
	protected boolean m_bShowGradients, m_bShowAxes,
		m_bAutoRetarget;
	protected PuDouble m_importance = new PuDouble("Importance", this);
	protected PuDouble m_userValue = new PuDouble("Custom value", this);
	/** Temporary element set to be imported at once, without scaling
	 * or readjusting its vertices.  */
	protected PgElementSet m_tempElemSet;
	/** The de facto solver of the retargeting. */
	protected PnRetargeting					m_solver;

	/* --- constructors --- */
	/** Default Constructor
	 */
	public PjRetargeting() {
		super("Project Retargeting");
		// import
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);
		m_import.setFileName( m_defaultFileName );
		// output geometry
		m_outputGeometry = new PgElementSet();
		m_outputGeometry.setName("Output Geometry");
		m_outputGeometry.addUpdateListener(this);
		// model for internal computation
		m_inputGeometry = new PgRetargetingGeometry();
		m_inputGeometry.setName("Domain Geometry");
		m_inputGeometry.setVisible(false);
		m_inputGeometry.addUpdateListener(this);
		
		m_solver = new PnRetargeting();
		m_solver.setGeometry(m_inputGeometry);
		// Only the exact class initializes here. A subclass must call init() itself.
		if (getClass() == PjRetargeting.class)
			init();
	}
	
	/* --- various methods --- */
	/** Initialize the member variables.
	 */
	public void init() {
		super.init();
		// The lower bound 0.5 matches the minimum that setImportance accepts.
		m_importance.setDefBounds(0.5, 50.0, 0.5, 0.5);
		m_importance.setDefValue(10.0);
		m_importance.init();
		// The range [0,1] matches the check in assureUserValues.
		m_userValue.setDefBounds(0., 1., 0.05, 0.05);
		m_userValue.setDefValue(0.5);
		m_userValue.init();
		m_tempElemSet = null;
		m_selectedModule = null;
		m_import.setBase(PsConfig.getCodeBase() + "models\\");
		m_import.setCategory("retargeting\\");
		showEdges(false);
		m_bShowGradients = false;
		setEnabledAutoFit(true);
		m_bShowAxes = false;
		m_bAutoRetarget = true;
	} 

	/** Called when loading an active instance dynamically.
	 * The method init() was called at startup already, but only with the defaults.
	 * New configuration values were loaded via PsConfig.
	 * This method is called by the loader of the active instance,
	 * after configuring and adding the object to the viewer.
	 */
	public void start() {
		// show axes?
		PvDisplay disp = (PvDisplay)getViewer().getDisplay();
		disp.showAxes(m_bShowAxes);
		
    addGeometry(m_outputGeometry);
    addGeometry(m_inputGeometry);
    this.selectGeometry(m_outputGeometry);

    // read initial domain geometry
    if (m_import.load(m_defaultFileName) == false){
    	PsDebug.warning("failed loading model: " + m_defaultFileName);
    	return;
    }
    setGeometry((PgElementSet)m_import.getGeometry());
    
    // initialize all modules
    RetargetingModule module = null;
    for (int i=0; i<defaultModuleTypes.length; i++){
    	switch(defaultModuleTypes[i]){
    		case TYPE_LOCAL_SCALAR:                 module = new RmLocalScalar(); break;
    		case TYPE_LOCAL_DIRECTIONS_SCALING:     module = new RmLocalDirectionsScaling(); break;
    		case TYPE_LOCAL_DIRECTIONS_INTRINSIC:   module = new RmLocalDirectionsIntrinsic(); break;
    		case TYPE_GLOBAL_DIRECTIONS_SCALING:    module = new RmGlobalDirectionsScaling(); break;
    		case TYPE_GLOBAL_DIRECTIONS_INTRINSIC:  module = new RmGlobalDirectionsIntrinsic(); break;
    		case TYPE_CONSTRAINTS:                  module = new RmConstraints(); break;
    	 default: PsDebug.warning("unknown retargeting module of type "+ defaultModuleTypes[i]);
    	 break;
    	}
    	// The solver is attached before registration, so every registered module already has it.
    	module.setSolver(m_solver);
    	registerModule(module);
    	module.setDock(this);
    }
    setAutoRetarget(m_bAutoRetarget);
    // initialize selected defaultModule
    setSelectedModule(0);
    
    super.update(this);
		super.start();
	}

	/** Get the imported and final solution of the function optimization.
	 */
	public PgElementSet getOutputGeometry(){
		return m_outputGeometry;
	}
	
	/** This method defines the output mesh from which the optimization
	 * will start. It also deletes any user specific values set so far.
	 */
	public boolean setGeometry(PgGeometryIf geom){
		// Rejects null and non-element-set input; the current geometry is kept.
		if (geom == null || ! (geom instanceof PgElementSet)){
      PsDebug.warning("geometry missing or not of type PgElementSet.");
      return false;
    }
		PgElementSet geometry = (PgElementSet)geom;
		m_outputGeometry.copy(geometry);
		
		// The mesh is triangulated and then moved so its vertex center sits at the origin. A
		// center of (1,2,3) gives a translation of (-1,-2,-3).
		PgElementSet.triangulate(m_outputGeometry);
		PdVector center = PuArrays.getCenter(m_outputGeometry.getVertices());
		center.multScalar(-1.);
		m_outputGeometry.translate(center);
		// Must receive m_outputGeometry itself; setInputGeometry rejects any other object.
		this.setInputGeometry(m_outputGeometry);
		if (isShowingGradients())
			computeGradients();
		m_outputGeometry.update(m_outputGeometry);
    updateModules();
		update(this);
    return true;
	}

	
	/** get the internal geometry for retargeting
	 */
	public PgRetargetingGeometry getInputGeometry(){
		return m_inputGeometry;
	}
	
	/** set the internal geometry for the retargeting
	 */
	protected void setInputGeometry(PgElementSet geom){	
    // This is an identity check. An equal copy of the output geometry is still rejected.
    if (geom == null || geom != m_outputGeometry){
      PsDebug.warning("missing or incompatible geometry, "+
                      "must be equal to base geometry.");
      return;
    }
		// init() resets the input geometry, so its visibility is saved first and restored after
		// the copy.
		boolean 
			bInputVisible = m_inputGeometry.isVisible();
		m_inputGeometry.init();
	
		// copy geometry data from output geometry
		m_inputGeometry.copy(geom);
		
		// restore the visibility settings
		m_inputGeometry.setVisible(bInputVisible);
    m_inputGeometry.markBoundary();
		
		// create normals
		m_inputGeometry.makeVertexNormals();
		m_inputGeometry.makeElementNormals();
		
		// Measure and input geometry become the same object, so measure data always refers to the
		// current input mesh.
		setMeasureGeometry(m_inputGeometry);

		m_solver.setGeometry(m_inputGeometry);
		// The stiffness matrix depends on the mesh, so it is rebuilt every time the input geometry
		// changes.
		m_solver.computeAndFactorizeStiffnessMatrix();
		
		m_inputGeometry.update(m_inputGeometry);
	}
	
	/** Compute the coordinate gradients for the current base mesh.
	 */
	public void computeGradients(){
	  // clear current list of vector fields
	  m_outputGeometry.removeAllVectorFields();
	
		// compute gradients
		PgVectorField[]	gradients = m_inputGeometry.getCoordinateGradients();
		
		// attach gradients to the output geometry and set their display properties
		for (int i =0; i<3; i++){
			gradients[i].setGeometry(m_outputGeometry);
			// Arrows are 5% of the mesh diameter long; a diameter of 2 gives arrows of length 0.1.
			gradients[i].setGlobalVectorLength(0.05 * m_inputGeometry.getDiameter());
			gradients[i].setGlobalVectorSize(1.);
			// set color per index
			Color vectorColor = PdColor.getColorFromID(i, false);
			gradients[i].setGlobalVectorColor(vectorColor);
			gradients[i].showIndividualMaterial(true);
		}
		
		// add to output geometry
		for (int i =0; i<3; i++)
			m_outputGeometry.addVectorField(gradients[i]);
		m_outputGeometry.showVectorFields(m_bShowGradients);
	}

	/** get the geometry data incl. meta properties needed for
	 *  measuring the spherical deviation.
	 */
	public PgRetargetingGeometry getMeasureGeometry(){
		return m_measureGeometry;
	}
	
	/** set the geometry needed for measuring the spherical deviation
     */
	public void setMeasureGeometry(PgRetargetingGeometry measureGeometry){
		m_measureGeometry = measureGeometry;
	}
	
	/** Starts the registered Selected Module.
	 */
	public void retarget(){
    m_selectedModule.retarget();
		// update view
    if (isEnabledAutoFit())
      fitDisplays();
  }

  /* --- The Various Update Methods ---*/
	/** To notify of changes to the base parameters .
	*/
	public boolean update(Object event){
		// Self-events go straight to the superclass and do not enter the cases below.
		if (event == this) 
			return super.update(this);

		if (event == m_outputGeometry){
			// check if user changed geometry
			if (! (m_outputGeometry.getNumElements() == m_inputGeometry.getNumElements())){
				PsDebug.warning("Number of elements changed, resetting input- and measureData.");
				setGeometry(m_outputGeometry);
			}
			if (this.isEnabledAutoFit())
				fitDisplays();
			return true;
		}
		if (event == m_measureGeometry){
			// The slider is synced to the measure geometry and then applied through the importance
			// case.
			m_importance.setValue(m_measureGeometry.getImportance());
			return update(m_importance);
		}
		if (event == m_importance){
			setImportance(m_importance.getValue());
			return true;
		}
		if (event == m_userValue){
			// Changing the slider alone does nothing. The value takes effect only through
			// setUserValues or addUserValues.
			return true;
		}
    
		return super.update(event);
	}
		
	/** Called by action of various buttons and menus.
	 */ 
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_import){
			switch (m_import.getConfirm()){
            // Replaces the base geometry with the import and drops any preview.
            case 0:
              if (m_tempElemSet != null)
                removeGeometry(m_tempElemSet);
              m_tempElemSet = null;
    		
              // redefine and set the new geometry
              setGeometry(m_import.getGeometry());
              break;
        
            // Drops any preview and keeps the current base geometry.
            case 1:
              if (m_tempElemSet != null)
                removeGeometry(m_tempElemSet);
              m_tempElemSet = null;
              fitDisplays();
              break;
        
            // Shows the import as a separate preview without touching the base geometry.
            case 2:
              // remove previous if added
              if (m_tempElemSet != null) {
                removeGeometry(m_tempElemSet);
                m_tempElemSet = null;
              }
        	
              // add new
              if (m_import.getGeometry() instanceof PgElementSet)
              {
                m_tempElemSet = (PgElementSet)m_import.getGeometry();
                addGeometry(m_tempElemSet);
                fitDisplays();
              }
              break;
        
            default:
              break;
			}
		}
	}

	/* --- the methods to modify the retargeting process --- */
	/** register a new module
	 */
	public void registerModule(RetargetingModule module){
		// test to be sure a single module
		if (module == null)
		{
			PsDebug.warning("missing module");
			return;
		}
		Iterator i = m_modules.iterator();
		while (i.hasNext()){
			RetargetingModule m = (RetargetingModule)i.next();
			// A duplicate type only warns and is still added. setSelectedModule then finds the
			// earlier one first.
			if (m.getType() == module.getType())
                PsDebug.warning("module of same type is already registered, type = " +  module.getType());
		}
		m_modules.add(module);

		// add to info panel
		if (m_selectedModule != null)
			getInfoPanel().update(this);
	}
	
	/** notify of changes of important stuff to all modules
	 */
	protected void updateModules(){

		Iterator i = m_modules.iterator();
		while (i.hasNext()){
			RetargetingModule m = (RetargetingModule)i.next();	
			m.update(this);
		}
	}
	
    /** set the important elements with respect to particular importance
     */
	public void setImportantElements(){
		// Marked elements of the output mesh get the current importance as their weight.
		int[] elements = PuGeometry.getMarkedElements(m_outputGeometry);
		m_measureGeometry.setImportantElements(elements);
		m_inputGeometry.setWeights(
		    new PiVector(elements), 
			m_measureGeometry.getImportance());		
	}

    /** set the importance of all important elements
     */
	public void setImportance(double value){
		// Values below 0.5 are ignored with a warning, and the current importance is kept.
		if (value < 0.5){
			PsDebug.warning("value must be equal or bigger than 0.5.");
			return;
		}
		m_measureGeometry.setImportance(value);
		m_inputGeometry.setWeights(m_measureGeometry.getImportantElements(), value);
	}
    
    /** set user values
     */
	public void setUserValues(double value){
		double[] userValues = assureUserValues(value);
		m_measureGeometry.setUserValues(userValues);
	}
    
    /** add user values
     */
	public void addUserValues(double value){
		double[] userValues = assureUserValues(value);
		m_measureGeometry.addUserValues(userValues);
	}
    
    /** assure correctness of user specific element values.
     */
	private double[] assureUserValues(double value){
		// check user input
		if (value < 0. || value > 1.){
			PsDebug.warning("value outside of range [0,1].");
			return null;
		}
	
	// initialize array
	double[] userValues = new double[m_inputGeometry.getNumElements()];
	Arrays.fill(userValues, -1.);
	
	// get array of marked elements
	int[] elements = PuGeometry.getMarkedElements(m_outputGeometry);
	for (int i = 0; i< elements.length; i++)
		userValues[elements[i]] = value;
	
	// unmark the elements
	PuGeometry.setMarkedElements(m_outputGeometry, null);
	
	return userValues;
	}

    
    /** restore the geometry
     */
	public void restoreGeometry(){
		// Restores the vertices that were copied, triangulated and centered at the last
		// setGeometry call.
		m_outputGeometry.setVertices(m_inputGeometry.getVertices());
		m_outputGeometry.update(m_outputGeometry);
		fitDisplays();
	}
    
    
    /** save current screen shot 
     * param: target filename without extension
     */	
	public void saveScreenshot(String target){
		PvViewerIf viewer = getViewer();
    
		if (viewer == null){
			PsDebug.warning("missing viewer.");
			return;
		}  
    
		Dimension dim = viewer.getDisplay().getSize();
		// 61 selects the GIF writer
		viewer.export(61, target+".gif", dim.width, dim.height);
	}
	
	/* --- getters and setters --- */
	public RetargetingModule getSelectedModule(){
		return m_selectedModule;
	}
	
	public void setSelectedModule(int type){
		// link to module of matching type
		Iterator i = m_modules.iterator();
		RetargetingModule module;
		
		// loop to look up retargetingModule of requested type
		for(;;){
			// An unregistered type throws, and the current selection stays unchanged.
			if (!i.hasNext())
				throw new IllegalArgumentException("Retargeting Module of requested type does not exist.");
			module = (RetargetingModule)i.next();
			if (module.getType() == type)
				break;
		}
		// disable all
		Iterator j = m_modules.iterator();
		// Exactly one module is enabled after this: the one that matches the type.
		while (j.hasNext()){
			RetargetingModule m = (RetargetingModule)j.next();
			m.setEnabled(false);
		}
		// activate selected
		m_selectedModule = module;
		m_selectedModule.setEnabled(true);
	}
	
	public LinkedList getModules(){
		// Returns the live list, so changes to it affect registration directly.
		return m_modules;
	}
	
	public boolean isShowingGradients(){
		return m_bShowGradients;
	}
    
	public void showGradients(boolean showGradients){
		// Unchanged state returns early, so gradients are not recomputed.
		if (m_bShowGradients == showGradients )
			return;
		m_bShowGradients = showGradients;
		
		if (m_bShowGradients)
			computeGradients();
		else
      m_outputGeometry.removeAllVectorFields();
	}
	
	public boolean isShowingAxes(){
		return m_bShowAxes;
	}
	
	public void showAxes(boolean showAxes){
		m_bShowAxes = showAxes;
	}
	
	public boolean isShowingEdges(){
		return m_outputGeometry.isShowingEdges();
	}
	
	public void showEdges(boolean showEdges){
		m_outputGeometry.showEdges(showEdges);
	}
	
	public boolean isAutoRetarget(){
		return m_bAutoRetarget;
	}

	public void setAutoRetarget(boolean autoRetarget){
		Iterator i = m_modules.iterator();
		while (i.hasNext()){
			RetargetingModule m = (RetargetingModule)i.next();
			m.setAutoRetarget(autoRetarget);
		}
		// Only modules registered at this moment receive the flag. Modules added later do not get
		// it from here.
		m_bAutoRetarget = autoRetarget;
	}
	
}
