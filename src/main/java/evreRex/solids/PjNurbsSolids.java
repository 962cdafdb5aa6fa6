package evreRex.solids;

import java.awt.Color;

import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

import jvx.volume.PgCubeSet;

/**
* Project that holds a PgNurbsSolids and its control volume.
*/

public class PjNurbsSolids extends PjProject {

	/** generated serial version UID */
	private static final long serialVersionUID = 8358996733148340471L;

	// PROTECTED VARIABLES
	/** containing data based on the math of NURBS **/

	protected PgNurbsSolids          m_pSurface;
	protected PgCubeSet              m_controlVolume;

	// CONSTRUCTORS
	/**
	* Constructor. Initializes the variables, including the Geometries.
	*/
	public PjNurbsSolids() {
		super("Nurbs Project");
		// init runs here only when this exact class is instantiated, so a subclass can call it
		// from its own constructor without running it twice.
		if (getClass() == PjNurbsSolids.class)
			init();
	}
	/**
	* Init method.
	*/
        @Override
	public void init() {
		super.init();

		// create Nurbs geometry that holds the data
		m_pSurface = new PgNurbsSolids(3);
		// The control volume comes from the solid, so both fields refer to geometry that
		// m_pSurface owns.
		m_controlVolume = m_pSurface.getControlVolume();
		// The project inspector reads m_pSurface and m_controlVolume, so both are assigned before
		// the inspector is created.
		assureInspector("Info", "_IP");
	}

	/**
	* Passes the display to the superclass.
	*/
        @Override
	public void setDisplay(PvDisplayIf disp) {
			super.setDisplay(disp);
	}
		
	// METHODS
	/**
	* This method inits the geometries handled by this
	* project and selects them for user interaction.
	*/
	public void initGeometry() {
		// Add geometries.
		addGeometry(m_pSurface);
		// Both geometries are shown, but the control volume is the one selected for interaction.
		addGeometry(m_controlVolume);

		// Select one geometry for user interaction.
		selectGeometry(m_controlVolume);

		// focus the camera to origin
		getDisplay().getCamera().setInterest(new PdVector(0.0, 0.0, 0.0));

		// change color of background
		getDisplay().setBackgroundColor(new Color(90, 90, 90));

		// choose camera 1 as start for 2D data
		if (m_pSurface.getDimOfVertices() == 2) {
			getDisplay().selectCamera(1);
		}

		// fill the data into the NURBS structure
		m_pSurface.update(m_pSurface);
	}
	
	/**
	* Loads file with given file name.
	*/
	public void loadGeometry(String filename) {

		PgLoader loader = new PgLoader();
 		PgGeometry[] geomNew = loader.loadGeometry((PgGeometry[])null, filename);
		// A null result, an empty array or a null first entry all count as failure, which is only
		// logged.
		if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
			PsDebug.warning("loading failed, file = "+ filename);
		} else {
			if (geomNew.length > 1) 
				PsDebug.warning("only first geometry used, found = "+ geomNew.length);
			if (geomNew[0] instanceof PgNurbsSolids)
				setGeometry((PgNurbsSolids)geomNew[0]);
			else
				PsDebug.warning("loaded geometry is not a NURBS solid, file = "+ filename);
		}
	}
	/**
	* This method sets a new NURBSSolids.
	*/
	public boolean setGeometry(PgNurbsSolids surfaceNew) {
			
		// The previous solid is removed first so the project never holds two solids.
		if (m_pSurface != null)
			removeGeometry(m_pSurface);

		// The solid and its control volume are both replaced.
		if (m_controlVolume != null)
			removeGeometry(m_controlVolume);
		m_pSurface = surfaceNew;
		m_controlVolume = m_pSurface.getControlVolume();
		addGeometry(m_pSurface);
		addGeometry(m_controlVolume);
		selectGeometry(m_pSurface);
		return true;
	}

}
