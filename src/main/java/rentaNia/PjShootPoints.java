/*
 * Loads a surface and optional point sets, places each point onto the surface by projection, and
 * hands both to the points workshop. loadGeometry walks every geometry the loader returns. An
 * element set becomes the surface, and its first vector field, if it has one, also goes to the
 * workshop. A point set is projected onto whatever surface is current at that moment, so within
 * one file the element set has to come earlier in the array.
 */
package rentaNia;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.loader.PgLoader;
import jv.loader.PjImportModel;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.project.PvDisplayIf;
import jv.vecmath.PdBary;

import jvx.geom.PgPointSetOnElementSet;
import jvx.geom.PwBary;

/**
 * 	Project to find points on surfaces.
 */

public class PjShootPoints extends PjProject implements ActionListener {

	protected PjImportModel m_import;
	protected PwShootPoints m_pwShootPoints;
	protected PgGeometryIf m_geom;

	private PgPointSet m_points;
	private final PdBary m_out; // for projection of points


	// * Default file name for automatic loading.
	protected final String m_defaultFileName = "models/byu/Brezel_480.byu";

	/**
	 * PjShootPoints constructor.
	 */

	public PjShootPoints() {
		super("ShootPoints Project");

		// *** Create sub nodes.
		m_import = new PjImportModel();
		m_import.setTypeOfInfoPanel(1);
		m_import.addActionListener(this);
        // m_out is a single barycentric buffer of size 3, refilled for each vertex that setPoints
        // projects.
        m_out = new PdBary(3);

		// *** Create workshop to fill the content:
		m_pwShootPoints = new PwShootPoints("ShootPoints workshop");

		m_geom = null;
		if (getClass() == PjShootPoints.class) {
			init();
		}
	}

	public void init() {
		super.init();
	}

	public void start() {
		// *** Load model ***
		m_import.setFileName(m_defaultFileName);
		// The loaded model reaches the project through loadGeometry, as in actionPerformed.
		m_import.load(m_defaultFileName);
		loadGeometry(m_defaultFileName);
		super.start();
	}

	// ! Associates displays with this project and workshops.
	public void setDisplay(PvDisplayIf disp) {
		super.setDisplay(disp);

		// *** Distribute display to realizers ***
		m_pwShootPoints.setDisplay(disp);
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

		int num = geomNew.length;
		for (int i = 0; i < num; i++) {
        	// The element-set test comes first, so only geometries that fail it reach the
        	// point-set branch. With several element sets, the last one ends up as the surface.
        	if (geomNew[i] instanceof PgElementSet) {
                PgElementSet es = (PgElementSet) geomNew[i];
                setGeometry(es);
                if (es.getNumVectorFields() > 0)
                	m_pwShootPoints.setField(es.getVectorField(0));
            } else if (geomNew[i] instanceof PgPointSet)
                setPoints((PgPointSet) geomNew[i]);
		}
	}

	private boolean setPoints(PgPointSet geom) {
		// Without a surface there is nothing to project onto, so the point set is refused and any
		// earlier points stay registered.
		if(m_geom==null) {
			PsDebug.warning("Set geometry first");
			return false;
		}
		if(m_points!=null) removeGeometry(m_points);

		// project points onto m_geom
		int num = geom.getNumVertices();
        // The result is a new point set tied to the current surface, which holds each input vertex
        // as barycentric coordinates on it; m_geom is cast to an element set here.
        PgPointSetOnElementSet points = new PgPointSetOnElementSet((PgElementSet)m_geom);
        points.setNumVertices(num);
        for (int i = 0; i < num; i++) {
            PwBary.projectOntoElementSet((PgElementSet) m_geom, geom.getVertex(i), m_out);
            points.setVertexBary(i, m_out);
        }
        m_points=points;
        addGeometry(m_points);
        m_pwShootPoints.setPoints(points);
        return true;
	}


	public boolean setGeometry(PgGeometryIf geomNew) {
		if (!(geomNew instanceof PgGeometry)) {
			PsDebug.warning("Geometry must be an instance of PgGeometry.");
			return false;
		}
		if (m_geom != null)
			removeGeometry(m_geom);
		m_geom = geomNew;
		addGeometry(m_geom); 
		selectGeometry(m_geom);

		m_pwShootPoints.setGeometry((PgGeometry) m_geom);


		return true;
	}

}
