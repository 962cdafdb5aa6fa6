/*
 * Loads a surface model and hands it to the line workshop, keeping one surface registered with the
 * project at a time. The importer reports a newly chosen file through actionPerformed, which
 * reloads it with a fresh loader. start instead takes the importer's own geometry for the default
 * model. Both routes end in setGeometry, which removes the old geometry before the new one is
 * added, selected and passed to the workshop.
 */
package rentaNia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 *  Project to draw lines on surfaces.
 */

public class PjShootLines extends PjProject implements ActionListener {

	protected PjImportModel m_import;
	protected PwShootLines m_pwShootLines;
	protected PgGeometryIf m_geom;

	// * Default file name for automatic loading.
	protected final String m_defaultFileName = "models/byu/Brezel_480.byu";

	/**
	 * PjShootLines constructor.
	 */

	public PjShootLines() {
		super("ShootLines Project");

		// *** Create sub nodes.
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);

		// *** Create workshop to fill the content:
		m_pwShootLines = new PwShootLines("ShootLines workshop");

		m_geom = null;
		// init runs here only when the object is exactly this class, so a subclass gets no init
		// call from this constructor.
		if (getClass() == PjShootLines.class) {
			init();
		}
	}

	public void init() {
		super.init();
	}

	public void start() {
		// *** Load model ***
		m_import.setFileName(m_defaultFileName);
		m_import.load(m_defaultFileName);
		PgGeometryIf geom = m_import.getGeometry();
		setGeometry(geom);
		super.start();
	}

	// ! Associates displays with this project and workshops.
	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);
		disp.setEnabled3DLook(true);
		disp.setEnabledZBuffer(true);

		// *** Distribute display to realizers ***
		m_pwShootLines.setDisplay(disp);
	}

	public void actionPerformed(ActionEvent e) {
		loadGeometry(m_import.getFileName());
	}

	public void loadGeometry(String filename) {
		PgGeometry[] geomNew = new PgLoader().loadGeometry((PgGeometry[]) null, filename);
		if (geomNew == null || geomNew.length == 0 || geomNew[0] == null) {
			PsDebug.warning("loading failed, file = " + filename);
			return;
		}
		// When the file holds several geometries, the first is used and the rest are dropped.
		if (geomNew.length > 1) {
			PsDebug.warning("only first geometry used, found = " + geomNew.length);
		}
		setGeometry(geomNew[0]);
		fitDisplays();
	}


	public boolean setGeometry(PgGeometryIf geomNew) {
		// instanceof is false for null, so null is refused too, and the current geometry stays in
		// place.
		if (!(geomNew instanceof PgGeometry)) {
			PsDebug.warning("Geometry must be an instance of PgGeometry.");
			return false;
		}
		if (m_geom != null)
			removeGeometry(m_geom);
		m_geom = geomNew;
		addGeometry(m_geom); 
		selectGeometry(m_geom);

		m_pwShootLines.setGeometry((PgGeometry) m_geom);


		return true;
	}

}
