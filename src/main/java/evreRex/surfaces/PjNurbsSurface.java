package evreRex.surfaces;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.loader.PgLoader;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdVector;

/**
* Project that holds (controls) a NURBS surface and its control surface.
*/

public class PjNurbsSurface extends PjProject {

	/** generated serial version UID */
	private static final long serialVersionUID = -2979980593803505883L;

	// PROTECTED VARIABLES
	/** containing data based on the math of NURBS **/

	protected PgNurbsSurface          m_pSurface;
	protected PgElementSet          m_controlSurface;

	// CONSTRUCTORS
	/**
	* Constructor. Initializes the variables, including the Geometries.
	*/
	public PjNurbsSurface() {
		super("Nurbs Project");
		// init runs here only when this exact class is instantiated, so a subclass can call it
		// from its own constructor without running it twice.
		if (getClass() == PjNurbsSurface.class)
			init();
	}
	/**
	* Init method.
	*/
        @Override
	public void init() {
		super.init();

		// create Nurbs geometry that holds the data
		m_pSurface = new PgNurbsSurface(3);
		// The control surface comes from the NURBS surface, so both fields refer to geometry owned
		// by m_pSurface.
		m_controlSurface = m_pSurface.getControlSurface();
		// The project inspector reads m_pSurface and m_controlSurface, so both are set before it
		// is created.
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
		// Both geometries are shown, but the control surface is selected for interaction.
		addGeometry(m_controlSurface);

		// Select one geometry for user interaction.
		selectGeometry(m_controlSurface);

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
			addGeometry(geomNew[0]);
			selectGeometry(geomNew[0]);

		}
	}
	/**
	* This method sets a new NURBSSurface.
	*/
	public boolean setGeometry(PgNurbsSurface surfaceNew) {
			
		// The old surface is removed first so the project holds only one NURBS surface.
		if (m_pSurface != null)
			removeGeometry(m_pSurface);
		if (m_controlSurface != null)
			removeGeometry(m_controlSurface);

		// The control surface is replaced together with the surface, so m_controlSurface always
		// belongs to m_pSurface.
		m_pSurface = surfaceNew;
		m_controlSurface = m_pSurface.getControlSurface();
		addGeometry(m_pSurface);
		addGeometry(m_controlSurface);
		selectGeometry(m_pSurface);
		return true;
	}

}
