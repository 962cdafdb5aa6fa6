package brilaLio.apps.qcTest;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PjImportParamModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

/**
 * Project that loads a model, wraps it as a PgParamGeom and shares that one instance with the
 * importer and the QuadCover test workshop.
 */
public class PjQuadCoverTest extends PjProject implements ActionListener {

	public static final String DEFAULT_FILENAME = "models/byu/Brezel_480.byu";

	protected PjImportParamModel m_import;
	protected PwQuadCoverTest m_pwQuadCover;
	
	protected PgParamGeom m_geom;
	
	/**
	 *  The standard constructor.
	 */
	public PjQuadCoverTest() {
		super("QuadCover Project");

		m_import = new PjImportParamModel();
		m_import.setTypeOfInfoPanel(0);
		m_import.load(PjQuadCoverTest.DEFAULT_FILENAME);
		// Registered so that a new model loaded in the importer reaches actionPerformed and
		// replaces the project geometry.
		m_import.addActionListener(this);

		// Create geometry workshop.
		m_pwQuadCover = new PwQuadCoverTest();
		// The back-reference lets the workshop load models through m_import and install them with
		// setGeometry.
		m_pwQuadCover.setPjQuadCoverTest(this);
		// Initialize project if it is the top class in the hierarchy (not if predecent).
		if(getClass() == PjQuadCoverTest.class)
			init();
	}
	
	
	public void init() {
		setGeometry(m_import.getGeometry());
		super.init();
	}
	
	public void start() {
		// Check if display available.
		PvDisplayIf disp = getDisplay();
		if (disp != null) {
			// Provide display infos also to geometry workshop.
			m_pwQuadCover.setDisplay(disp);
		}
		// fit geometry
		if (isEnabledAutoFit()) {
			fitDisplays();
		}
	}
	
	/** Set project's new display. */
	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);
		if (disp!=null) { disp.setEnabled3DLook(true); }
		m_pwQuadCover.setDisplay(disp);
	}
	
	
	/**
	 * Implementation of the ActionListener interface.
	 * Processes event when an action is performed on a registered component.
	 * Commands specific for an event can be checked by testing its source and
	 * command.
	 * @param  e  used 'ActionEvent' object describing the event.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		
		if(source == m_import) {
			// geometry changed, update
			setGeometry(m_import.getGeometry());
			// auto fit to new geometry
			fitDisplays();
		}
	}
	
	/**
	 * Returns false and changes nothing on null. Any input that is not a PgParamGeom must be a
	 * PgElementSet, or the cast below throws.
	 */
	public boolean setGeometry(PgGeometryIf geom) {
		if(geom == null)
			return false;
		// The base project receives the original object, while m_geom may be a PgParamGeom copy of
		// it.
		super.setGeometry(geom);

		PgParamGeom pGeom;
		if (geom instanceof PgParamGeom) {
			pGeom=(PgParamGeom)geom;
		} else {
			// Make a copy to PgParamGeom type.
			pGeom=new PgParamGeom();
			pGeom.copy((PgElementSet)geom);
			pGeom.setName(geom.getName());
		}
		
    	pGeom.removeTexture();
	    pGeom.loadCache();
		// replace previous geometry in the project
		if(m_geom!=null)
			removeGeometry(m_geom);
		m_geom = pGeom;
		// geometry distributed to GUI components
		m_import.setGeometry(pGeom);
		// add geometry to the project
		addGeometry(m_geom);
		// make geometry active
		selectGeometry(m_geom);
		// disable geometry backup in workshop
		PsJavaView.setEnabledWorkshopBackup(false);
		
		// The workshop gets the same instance as the project and the importer, so its modules act
		// on the displayed geometry.
		m_pwQuadCover.setGeometry(m_geom);
		
		return true;
	}
}
