/*
 * Loads a mesh into a jView project, prepares it for retargeting, and hosts a set of retargeting
 * modules, one of which is selected and run at a time. init loads and centers the default mesh
 * through setGeometry, which wraps it in a RetargetingGeometry and passes it to setInputGeometry.
 * setInputGeometry builds the solver and gradient fields, notifies the modules, and refreshes the
 * view. The displayed PgElementSet, the input geometry and the measure geometry are shared state.
 * The marking methods copy the user's marked elements into the measure or input data and then
 * notify every module.
 */
package jalreTro;

import jalreTro.retargeting.RegistrationException;
import jalreTro.retargeting.RetargetingGeometry;
import jalreTro.retargeting.RetargetingModule;
import jalreTro.retargeting.RetargetingModuleDock;
import jalreTro.retargeting.RetargetingModules;
import jalreTro.util.PuArrays;
import jalreTro.util.PuGeometry;

import java.awt.Color;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvViewerIf;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.viewer.PvDisplay;

public class PjRetargeting extends PjProject implements RetargetingModuleDock {
	
	// static information about the retargeting modules
	private static final int[] defaultModuleTypes = new int[] {
		0,
		2,
		3,
		4,
		5,
	};
	
	/**
	 * Returns a copy, so callers cannot change the static table that init uses.
	 */
	public static int[] getDefaultModuleTypes() {
		return (int[])defaultModuleTypes.clone();
	}

	/* jView variables, geometry data and reference to central data handling */
	private static final long serialVersionUID = 1L;
	
	// geometry data for viewing of results
	protected PgElementSet geometry;
	/**
	 * Cached element count, used to size the user-value arrays and to spot topology changes when
	 * the geometry reports an update.
	 */
	protected int numElements;
	
	// geometry data for retargeting
	protected RetargetingGeometry inputGeometry;
		// this is the geometry the user handles, that is displayed, and that is retargeted.
	protected RetargetingGeometry measureGeometry;
		// this is the geometry which the user may change
	
	// retargeting modules
	protected RetargetingModule selectedModule;
	/**
	 * registerModule keeps this list to at most one module per type.
	 */
	protected LinkedList<RetargetingModule> modules;
	
	/**
	 * Coordinate gradients taken from the input geometry; only indices 0 to 2 are configured and
	 * shown.
	 */
	protected PgVectorField[] gradients;
	
	protected boolean autoCamera;
	protected boolean showGradients;
	protected boolean showAxes;
	protected boolean niceLooks;
	protected boolean autoRetarget;
	
	public PjRetargeting() {
		super("A Project for Retargeting of Geometries.");
	}
	
	@Override
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		init();
	}
	
	/**
	 * The order matters: setGeometry must run before the modules are created so they see valid
	 * geometry, and setSelectedModule(4) throws unless a module of type 4 was registered.
	 */
	public void init(){
		// initialize Basic PjProject
		super.init();
		
		// initialize geometry data
		removeGeometries();
		modules = new LinkedList<RetargetingModule>();
		selectedModule = null;
		
		if(getViewer() != null) {
			// enable info-tags
			PvDisplay display = (PvDisplay)getViewer().getDisplay();
			display.setEnabledTags(true);
		}
		
		// set other paramaters
		autoCamera = true;
		showGradients = false;
		showAxes = false;
		niceLooks = false;
		autoRetarget = true;
		
		// load default mesh
		PgLoader loader = new PgLoader();
		PgElementSet newGeometry = null;
		newGeometry = (PgElementSet)loader.loadGeometry("models/byu/Brezel_1920.byu")[0];
		// A failed load returns before any module is created, so modules stays empty and
		// selectedModule stays null.
		if(newGeometry == null) {
			PsDebug.error("Could not load geometry. Please try again");
			return;
		}
		
		// set up geometry
		setGeometry(newGeometry);
		adjustCamera();
		
		// set up modules
		for(int i = 0; i < defaultModuleTypes.length; i++) {
			try { RetargetingModules.makeNewModule(defaultModuleTypes[i], this); }
			catch (RegistrationException e) {
				PsDebug.error("Retargeting Module of Type "+defaultModuleTypes[i]+" could not be created. Project may not function properly.");
			}
		}
		setSelectedModule(4);
		// Now that the modules exist, this pushes the current flag to each of them.
		setAutoRetarget(autoRetarget);
		
		if (getInfoPanel() != null) {
			getInfoPanel().init();
		}
	}

	@Override
	public boolean update(Object obj) {
		if (obj == this) {
			
			// show correct axes
			PvDisplay display = (PvDisplay)getViewer().getDisplay();
			display.showAxes(showAxes);
			
			// show correct gradients
			geometry.showEdges(!niceLooks);
			// Every old field is removed before the needed ones are re-added, so toggling the
			// display repeatedly never attaches a field twice.
			if (gradients != null) for(int i = 0; i < gradients.length; i++)
				geometry.removeVectorField(gradients[i]);
			if (showGradients) {
				for(int i = 0; i < 3; i++) geometry.addVectorField(gradients[i]);
				geometry.showVectorFields(true);
			}
			
			// update geometry
			geometry.update(geometry);
			
			// set correct camera
			if (autoCamera) adjustCamera();
			
			return true;
		}
		if (obj == geometry) {
			// A changed element count means the topology changed, so the input data is rebuilt.
			// Measure data is reset to the same object, which drops earlier markings.
			if (geometry.getNumElements() != numElements) {
				// number of elements changed.
				PsDebug.warning("Number of Elements of geometry was changed. Resetting input- and measureData to match new Geomnetry.");
				numElements = geometry.getNumElements();
				inputGeometry = new RetargetingGeometry(geometry);
				measureGeometry = inputGeometry;
				setInputGeometry(inputGeometry);
			}
			return true;
		}
		return super.update(obj);
	}
	
	
	public RetargetingGeometry getInputGeometry() { return inputGeometry; }
	public RetargetingGeometry getMeasureGeometry() { return measureGeometry; }
	public PgElementSet getOutputGeometry() { return geometry; }
	
	
	
	public boolean hasModuleOfType(int type) {
		for(RetargetingModule m : modules) {
			if (m.getType() == type) return true;
		}
		return false;
	}
	public void registerModule(RetargetingModule module) throws RegistrationException {
		if (module == null) {
			PsDebug.warning("null can not be regeistered as a module.");
			return;
		}
		// check for already registered module of same type
		for (RetargetingModule m : modules)
			if (m.getType() == module.getType())
				throw new RegistrationException("Module of same type is already registered.");
		modules.add(module);
		// The info panel refreshes only once a module is selected; during init every registration
		// happens before setSelectedModule.
		if (selectedModule != null) getInfoPanel().update(this);
	}
	public void unregisterModule(RetargetingModule module) throws RegistrationException {
		modules.remove(module);
		if (selectedModule != null) getInfoPanel().update(this);
	}
	public boolean hasModule(RetargetingModule module) { return modules.contains(module); }
	
	
	
	/**
	 * Requires a selected module, because selectedModule is used without a null check.
	 */
	public void retarget() {
		selectedModule.retarget();
		if(autoCamera) adjustCamera();
	}
	public void adjustCamera() {
		if(getViewer() == null) return;
		PvDisplay display = (PvDisplay)getViewer().getDisplay();
		display.fit();
	}
	
	
	protected void updateModules() {
		for(RetargetingModule m : modules) m.update(this);
	}
	
	public void setImportantElements() {
		// The currently marked elements become the important set, and their input weights use the
		// measure geometry's current importance.
		int[] elements = PuGeometry.getMarkedElements(geometry);
		measureGeometry.setImportantElements(elements);
		inputGeometry.setWeights(new PiVector(elements), measureGeometry.getImportance());
		updateModules();
	}
	public void setImportance(double value) {
		// Values below 0.5 are rejected. The new importance is reweighted onto the existing
		// important set without notifying the modules.
		if (value < 0.5) throw new IllegalArgumentException();
		measureGeometry.setImportance(value);
		inputGeometry.setWeights(measureGeometry.getImportantElements(), value);
	}
	public void setUserValues(double value) {
		if (value < 0.0 || value > 1.0) throw new IllegalArgumentException();
		// Unmarked elements get -1.0 and marked ones get the value. For example, with 4 elements,
		// marks {1,3} and value 0.7, the array is [-1, 0.7, -1, 0.7]. The marks are cleared
		// afterwards.
		double[] userValues = new double[numElements];
		Arrays.fill(userValues, -1.0);
		int[] elements = PuGeometry.getMarkedElements(geometry);
		for(int i = 0; i<elements.length; i++) userValues[elements[i]] = value;
		PuGeometry.setMarkedElements(geometry, null);
		measureGeometry.setUserValues(userValues);
		updateModules();
	}
	/**
	 * Builds the same -1.0/value array as setUserValues, but passes it to addUserValues on the
	 * measure geometry instead of replacing its user values.
	 */
	public void addUserValues(double value) {
		if (value < 0.0 || value > 1.0) throw new IllegalArgumentException();
		double[] userValues = new double[numElements];
		Arrays.fill(userValues, -1.0);
		int[] elements = PuGeometry.getMarkedElements(geometry);
		for(int i = 0; i<elements.length; i++) userValues[elements[i]] = value;
		PuGeometry.setMarkedElements(geometry, null);
		measureGeometry.addUserValues(userValues);
		updateModules();
	}
	
	
	
	public void restoreGeometry() {
		// Copies the input geometry's vertices back into the displayed set, undoing any retargeted
		// positions.
		geometry.setVertices(inputGeometry.getGeometry().getVertices());
		geometry.update(geometry);
		adjustCamera();
	}
	public void saveScreenshot(String fName) {
		PvViewerIf viewer = getViewer();
		if(viewer != null) {
			String type = ".gif";
			int width = viewer.getDisplay().getSize().width;
			int height = viewer.getDisplay().getSize().height;
			// 61 selects the GIF export format
			viewer.export(61, fName+type, width, height);
		}
	}
	
	
	
	
	
	/**
	 * 
	 * Mutators and Accessors.
	 * 
	 */
	public PgGeometryIf getGeometry(){ return geometry; }
	/**
	 * Triangulates in place and adds this as an update listener only once. It then moves the
	 * vertex center to the origin: a center of (1,2,0) gives a translation of (-1,-2,0).
	 */
	public void setGeometry(PgElementSet geom) {
		if(geom == null) throw new IllegalArgumentException("Geometry may not be null.");
		PgElementSet.triangulate(geom);
		if(!geom.hasUpdateListener(this)) { geom.addUpdateListener(this); }

		// translate center to origin
		PdVector translate = PuArrays.getCenter(geom.getVertices());
		translate.multScalar(-1.0);
		geom.translate(translate);
		
		// set up data
		geometry = geom;
		addGeometry(geometry);
		selectGeometry(geometry);
		// Input and measure data start out as the same object.
		numElements = geom.getNumElements();
		RetargetingGeometry geomData = new RetargetingGeometry(geom);
		measureGeometry = geomData;
		setInputGeometry(geomData);
	}
	public void setInputGeometry(RetargetingGeometry geom) {
		if(geom == null) throw new IllegalArgumentException("InputData may not be null.");
		// The size check reads geometry, so setGeometry must have run before this is called.
		if(geom.getNumElements() != geometry.getNumElements()) throw new IllegalArgumentException("InputData does not match geometry.");
		// remove unneeded gradients
		if (gradients != null) for(int i = 0; i < gradients.length; i++)
			geometry.removeVectorField(gradients[i]);
		// set correct geometry
		inputGeometry = geom;
		// The solver is computed before the gradients are requested from the input geometry.
		inputGeometry.computeSolver();
		// get gradients
		gradients = inputGeometry.getCoordinateGradients();
			// initialize gradients
			for(int i = 0; i < 3; i++) {
				gradients[i].setGeometry(geometry);
				// Arrow length is 5% of the input diameter; a diameter of 10 gives arrows of
				// length 0.5.
				gradients[i].setGlobalVectorLength(0.05 * inputGeometry.getDiameter());
				gradients[i].setGlobalVectorSize(2.0);
				Color vectorColor = null;
				// Each coordinate index gets its own color: yellow, cyan or magenta.
				switch(i){
				case(0): vectorColor = new Color(255, 255, 0); break;
				case(1): vectorColor = new Color(0, 255, 255); break;
				case(2): vectorColor = new Color(255, 0, 255); break;
				default: break;
				}
				gradients[i].setGlobalVectorColor(vectorColor);
				gradients[i].showIndividualMaterial(true);
			}
		// update modules
		updateModules();
		// update jView
		update(this);
	}
	/**
	 * Unlike setInputGeometry, this builds no solver and does not refresh the view; it only
	 * notifies the modules.
	 */
	public void setMeasureGeomtry(RetargetingGeometry geom) {
		if(geom == null) throw new IllegalArgumentException("InputData may not be null.");
		if(geom.getNumElements() != geometry.getNumElements()) throw new IllegalArgumentException("InputData does not match geometry.");
		measureGeometry = geom;
		updateModules();
	}
	
	public RetargetingModule getSelectedModule() { return selectedModule; }
	/**
	 * The matching module is found first, so an unknown type throws before any module is disabled
	 * and leaves the current selection as it was.
	 */
	public void setSelectedModule(int moduleType) {
		RetargetingModule selected = null;
		for (RetargetingModule currentModule : modules) {
			if (currentModule.getType() == moduleType) {
				selected = currentModule;
				break;
			}
		}
		if(selected == null) throw new IllegalArgumentException("Retargeting Module of requested type does not exist.");
		for (RetargetingModule currentModule : modules) {
			currentModule.setEnabled(false);
		}
		selectedModule = selected;
		selectedModule.setEnabled(true);
	}
	
	public LinkedList<RetargetingModule> getModules() { return modules; }
	
	
	public boolean isAutoCamera() { return autoCamera; }
	public void setAutoCamera(boolean value) { autoCamera = value; }
	public boolean isShowGradients() { return showGradients; }
	/**
	 * The display setters call update(this) to apply the change at once; setAutoCamera only takes
	 * effect on later updates.
	 */
	public void setShowGradients(boolean value) { showGradients = value; update(this); }
	public boolean isShowAxes() { return showAxes; }
	public void setShowAxes(boolean value) { showAxes = value; update(this); }
	public boolean isNiceLooks() { return niceLooks; }
	public void setNiceLooks(boolean value) { niceLooks = value; update(this); }
	public boolean isAutoRetarget() { return autoRetarget; }
	public void setAutoRetarget(boolean value) {
		// Each registered module receives the flag; modules registered later do not get it from
		// here.
		for (RetargetingModule m : modules) m.setAutoRetarget(value);
		autoRetarget = value;
	}
}
