package brilaLio.apps;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PjImportParamModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

public class PjQuadCover extends PjProject implements ActionListener{

	public static final String     DEFAULT_FILENAME = "models/byu/Brezel_13824.byu";

	// Protected Variables
	protected PjImportParamModel  m_import = new PjImportParamModel();
	protected PwQuadCover         m_pwQuadCover;
	protected PgParamGeom         m_geom;
	
	// CONSTRUCTORS
	/**
	* Constructor. Initializes the variables.
	*/
	public PjQuadCover() {
		super("QuadCover Project");
		m_import.setTypeOfInfoPanel(0);
		// The default model is loaded here so that init has a geometry to set.
		m_import.load(DEFAULT_FILENAME);
		m_import.addActionListener(this);
		// The workshop must exist before init, because setGeometry forwards the geometry to it.
		m_pwQuadCover = new PwQuadCover();
		if (getClass() == PjQuadCover.class)
			init();
	}
	/**
	 * Initializes the Geometries handled by this Project.
	 */
        @Override
	public void init() {
		// The geometry is set before super.init() runs.
		setGeometry(m_import.getGeometry());
		super.init();
	}

	
	/** 
	 * Passes the display to the workshop and fits the displays if auto fit is enabled.
	 */
        @Override
	public void start() {	
		PvDisplayIf disp = getDisplay();
	
		// A null display is not passed to the workshop here.
		if (disp != null)
			m_pwQuadCover.setDisplay(disp);
		if (isEnabledAutoFit())
			fitDisplays();
	}

	/**
	 * Stores display internally, enables 3D look and passes it to the workshop.
	 */
        @Override
	public void setDisplay(PvDisplayIf disp) {
			super.setDisplay(disp);
			if (disp != null)
				disp.setEnabled3DLook(true);
			m_pwQuadCover.setDisplay(disp);
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == m_import) {
			setGeometry(m_import.getGeometry());
			// Displays are refit after every import, whether or not auto fit is enabled.
			fitDisplays();
		}
	}
	
	public boolean setGeometry(PgGeometryIf geom){
		// Null geometry is ignored and nothing changes.
		if (geom == null) return false;
		super.setGeometry(geom);
				
		PgParamGeom pGeom;
		if (geom instanceof PgParamGeom){
			pGeom = (PgParamGeom) geom;
		} else {
			// Any geometry that is not a PgParamGeom must be a PgElementSet, or the cast throws.
			pGeom = new PgParamGeom();
			pGeom.copy((PgElementSet)geom);
			pGeom.setName(geom.getName());
		}
		pGeom.removeTexture();
		pGeom.loadCache();
		
		// Compatibility with other Javaview Applications (no multiple selections)
		if (m_geom != null) 
			removeGeometry(m_geom);
		m_geom = pGeom;
		// The importer keeps a reference to the converted geometry.
		m_import.setGeometry(m_geom);
		
		// Add Geometry to Display
 		addGeometry(m_geom);
 		selectGeometry(m_geom);
		// Workshop backup is switched off every time a geometry is set.
		PsJavaView.setEnabledWorkshopBackup(false);
		
		m_pwQuadCover.setGeometry(m_geom);
		return true;
	}
}
