package eldaBex;

import java.awt.Color;

import eldaBex.branchgraph.PgBranchGraph;

import mineVik.PgCovering;
import mineVik.PnCovering;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.project.PvDisplayIf;

/**
 * Generation of Riemann surfaces over a base domain: branch cuts between branch points are
 * added to a branch graph through the dialog of the info panel, then the covering given by
 * the branch graph is computed and its surface is shown in place of the base domain.
 */
public class PjRiemannSurfGen extends PjProject {
	/** Base domain over which the Riemann surface is built. */
	protected PgElementSet	m_baseGeom;
	/** Branch graph with the branch cuts, set by the info panel. */
	protected PgBranchGraph	m_branchGraph;
	/** Surface of the covering, computed by computeModel(). */
	protected PgElementSet	m_model;

	public PjRiemannSurfGen() {
		super("Riemann Surface Generator");
		m_baseGeom = new PgElementSet(3);
		m_baseGeom.setName("Base Domain");
		if (getClass() == PjRiemannSurfGen.class)
			init();
	}

	public void init() {
		super.init();
		// a triangulated disk as base domain
		m_baseGeom.computeDisk(6, 24, 1.);
		PgElementSet.triangulate(m_baseGeom);
		m_baseGeom.makeNeighbour();
		m_baseGeom.showVertices(true);
		resetColors();
		m_model = null;
		m_branchGraph = null;
	}

	private void resetColors() {
		m_baseGeom.assureVertexColors();
		for (int v=0; v<m_baseGeom.getNumVertices(); v++)
			m_baseGeom.setVertexColor(v, Color.red);
		m_baseGeom.showVertexColors(true);
	}

	public void start() {
		addGeometry(m_baseGeom);
		selectGeometry(m_baseGeom);
		super.start();
	}

	/** Set the branch graph of which the model is computed. */
	public void setBranchGraph(PgBranchGraph graph) {
		m_branchGraph = graph;
	}

	/**
	 * Compute the covering of the branch graph and show its surface instead of the base domain.
	 */
	public void computeModel() {
		if (m_branchGraph == null) {
			PsDebug.warning("missing branch cuts");
			return;
		}
		try {
			m_branchGraph.complete();
		} catch (Exception e) {
			PsDebug.warning(e.getMessage());
			return;
		}
		PgCovering cov = m_branchGraph.getAssociatedCovering();
		PgElementSet model = PnCovering.calcCoveringGeometry(cov);
		if (model == null) {
			PsDebug.warning("covering surface could not be computed");
			return;
		}
		model.setName("Riemann Surface ("+m_branchGraph.getNumOfSheets()+" sheets)");
		PvDisplayIf disp = getDisplay();
		if (m_model != null)
			removeGeometry(m_model);
		m_model = model;
		removeGeometry(m_baseGeom);
		addGeometry(m_model);
		selectGeometry(m_model);
		if (disp != null)
			disp.fit();
		PsDebug.message("Riemann surface with "+m_branchGraph.getNumOfSheets()+" sheets and "
				+m_model.getNumVertices()+" vertices computed.");
	}

	/** Remove the model and the branch cuts, and show the base domain again. */
	public void reset() {
		if (m_model != null)
			removeGeometry(m_model);
		m_model = null;
		m_branchGraph = null;
		resetColors();
		addGeometry(m_baseGeom);
		selectGeometry(m_baseGeom);
		m_baseGeom.update(m_baseGeom);
	}
}
