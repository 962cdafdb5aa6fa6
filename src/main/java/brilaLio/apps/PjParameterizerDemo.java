/*
 * Loads a mesh through the import model, checks that it is a non-empty manifold triangle mesh of
 * at most 30000 triangles, wraps it as a PgParamGeom and hands it to the workshop. The constructor
 * loads the default file and registers the project as the import model's listener. Both init and
 * actionPerformed take the import model's geometry, pass it to setGeometry and then clear it on
 * the import model. setGeometry swaps out the previous geometry in the project and the display,
 * and new loads are refused while the workshop reports it is running.
 */
package brilaLio.apps;

import brilaLio.geom.PgParamGeom;
import brilaLio.loader.PjImportParamModel;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.rsrc.PsJavaView;

import jvx.geom.PwCleanMesh;

public class PjParameterizerDemo extends PjProject implements ActionListener{

	/**
	 * Upper bound checked in checkValidGeometry: a mesh with 30001 elements is rejected with a
	 * warning.
	 */
	private static final int       MAX_TRIANGLES = 30000;

	public static final String     DEFAULT_FILENAME = "models/byu/Brezel_480.byu";

	// Protected Variables
	protected PjImportParamModel  m_import = new PjImportParamModel();
	protected PwParameterizerDemo  m_pwQuadCover;
	protected PgGeometryIf         m_geom;
	
	// CONSTRUCTORS
	/**
	* Constructor. Initializes the variables.
	*/
	public PjParameterizerDemo() {
		super("QuadCover Project");
		m_import.setTypeOfInfoPanel(0);
		m_import.setSaveAsGp(false);
		Dimension d = m_import.getInfoPanel().getSize();
		d.width += 100;
		m_import.getInfoPanel().setSize(d);
		m_import.setFileName(DEFAULT_FILENAME);
		m_import.load(DEFAULT_FILENAME);
		m_import.addActionListener(this);
		m_pwQuadCover = new PwParameterizerDemo(this);
		// init runs here only for this exact class, so a subclass must call init itself once its
		// own fields are set.
		if (getClass() == PjParameterizerDemo.class)
			init();
	}
	/**
	 * Initializes the Geometries handled by this Project.
	 */
        @Override
	public void init() {
		super.init();
		setGeometry(m_import.getGeometry());
		m_import.setGeometry(null); // do not have same geometry twice in memory.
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
			// While the workshop is running, the loaded geometry stays on the import model and the
			// current mesh is kept.
			if (m_pwQuadCover.isRunning()){
				m_pwQuadCover.printError("Cannot load file: QuadCover is already running.");
				return;
			}
			setGeometry(m_import.getGeometry());
			m_import.setGeometry(null); // do not have same geometry twice in memory.
		}
	}
	
	public boolean setGeometry(PgGeometryIf geom){
		// The superclass receives geom before any check, while m_geom and the workshop change only
		// when every check passes.
		super.setGeometry(geom);

		if (!(geom instanceof PgElementSet)) {
			PsDebug.warning("Geometry must be an instance of PgElementSet.");
			return false;
		}
		if (!checkValidGeometry((PgElementSet)geom))
			return false;
		
		PgParamGeom pGeom;
		// A PgParamGeom is used as it is; any other element set is copied into a new PgParamGeom
		// under the same name.
		if (geom instanceof PgParamGeom){
			pGeom = (PgParamGeom) geom;
		} else {
			pGeom = new PgParamGeom();
			pGeom.copy((PgElementSet)geom);
			pGeom.setName(geom.getName());
		}
		pGeom.removeTexture();
		pGeom.loadCache();
		
		// Compatibility with other Javaview Applications (no multiple selections)
		if (m_geom != null) removeGeometry(m_geom);
		
		m_geom = pGeom;
		
		// The display is emptied so that only the new m_geom is shown after addGeometry.
		if (getDisplay() != null) getDisplay().removeGeometries();
		
		// Add Geometry to Display
 		addGeometry(m_geom);
 		
 		selectGeometry(m_geom);
		if (getDisplay()!= null) getDisplay().fit();
		PsJavaView.setEnabledWorkshopBackup(false);

		m_pwQuadCover.setGeometry((PgGeometry)m_geom);
		return true;
	}
	
	
	/**
	 * Checks run in this order and the first failure warns and returns false: null, no elements,
	 * over MAX_TRIANGLES, a non-triangle element, not manifold. For example, a mesh whose element
	 * 4 has four vertices fails with "Element 4 is not a triangle."
	 */
	private boolean checkValidGeometry(PgElementSet geom){
		if (geom == null) return false;
		if (geom.getNumElements() < 1) {
			PsDebug.warning("Geometry contains no triangles.");
			return false;
		}
		if (geom.getNumElements() > MAX_TRIANGLES) {
			PsDebug.warning("Geometry has too many triangles ("+geom.getNumElements()+"), only "+MAX_TRIANGLES+" allowed.");
			return false;
		}
		
		// only triangles allowed:
		for (int e=0; e<geom.getNumElements(); e++){ 
			if (geom.getDimOfElement(e) != 3) {
				PsDebug.warning("Element "+e+" is not a triangle.");
				return false;
		}}
		
		// check for manifold
		if (!PwCleanMesh.checkManifold(geom, false)) {
			PsDebug.warning("Geometry is not a manifold surface.");
			return false;
		}
		return true;
	}
	
	// special setGeometry for remesher
	public void setRemesh(PgElementSet remeshedGeom){		
		// Only hands the mesh to the import model; it reaches setGeometry when the import model
		// fires an action event.
		m_import.setGeometry(remeshedGeom);	
	}

	
	
}
