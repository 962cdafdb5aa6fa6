package brilaLio.modules.parameterizer;

import mineVik.PgCovering;
import mineVik.PnCovering;
import mineVik.PnFrameField;

import jalmeNix.PwGraphBuilder;

import brilaLio.apps.PwParameterizerBase;
import brilaLio.covering.PnTopologyOnCovering;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.rsrc.PsJavaView;
import jv.vecmath.PiVector;

/**
 * Tool to build cut graph, it's generator and cutting paths.
 */
public class PmGraphBuilder extends PnModule {

	/** Align vectors that generate cut paths to greatest triangle respectively. **/
	protected PuBoolean m_alignVectors;

	/**
	 * Constructor.
	 */
	public PmGraphBuilder() {
		setName("Graph Builder");
		setStatusMessage("Make graph");

		m_alignVectors = new PuBoolean("Align vectors", this, false);

		if (getClass() == PmGraphBuilder.class)
			init();
	}

	/**
	 * Initialization.
	 */
	public void init() {
		super.init();

		m_alignVectors.init();
	}

	/**
	 * Set the Parametrized Geometry to work on.
	 */
	public boolean setGeometry(PgParamGeom geom) {
		if (!super.setGeometry(geom))
			return false;
		// only allow manual selection if the cutting paths are empty
		boolean activate = (m_geom.getCutPaths() == null);
		setEnabled(activate);
		return true;
	}

	/**
	 * Listen to update events.
	 * 
	 * @return true if the events could be handled.
	 */
	public boolean update(Object event) {
		if (event == m_alignVectors)
			return true;
		else
			return super.update(event);
	}


	/**
	 * Return status for aligning vectors that generate cut paths to greatest triangle respectively.
	 */
	public boolean getAlignVectors() {
		return m_alignVectors.getState();
	}

	/**
	 * Set status for aligning vectors that generate cut paths.
	 */
	public void setAlignVectors(boolean alignVectors) {
		m_alignVectors.setState(alignVectors);
	}

	/**
	 * Generate the graph, it's dual and extract the cut paths on the covering.
	 * 
	 * @return true if the graph has been generated
	 */
	public boolean start() {
		if (!super.start())
			return false;
		// Building the graph requires a frame field, so start() fails without one.
		if (m_geom.getFrameField() == null) {
			PsDebug.warning("missing field.");
			return false;
		}
		PwGraphBuilder graphBuilder = new PwGraphBuilder("GraphBuilder");
		// Workshop backup is switched off only while the builder takes the geometry, then restored
		// to its previous setting.
		boolean backup = PsJavaView.isEnabledWorkshopBackup();
		PsJavaView.setEnabledWorkshopBackup(false);
		graphBuilder.setGeometry(m_geom);
		PsJavaView.setEnabledWorkshopBackup(backup);
		// prevent fixed branch points from automatic removal
		PiVector fixedVertices = new PiVector(0);

		PgCovering covering = m_geom.getCovering();
		int symmOrder = covering.getSymmetryOrder();
		// fixedVertices starts empty, is passed to filterBranchPoints, and must reach the builder
		// before start() so those branch points survive.
		PnCovering.filterBranchPoints(covering, fixedVertices, null, symmOrder);
		graphBuilder.setFixedVertices(fixedVertices);
		graphBuilder.start();
		// Alignment is skipped when the matching is fixed. After aligning, the field is flagged
		// for update and the covering is replaced by the field's covering.
		if (m_alignVectors.getState() && !m_geom.getFixMatching()) {
            PnFrameField.alignVectors(m_geom.getFrameField(), graphBuilder.getElementTree());
			m_geom.setUpdateField(true);
			covering = m_geom.getFrameField().getCovering();
			m_geom.setCovering(covering);
		}
		// The initially empty bridges vector is passed to computePathsOnCovering and then stored
		// with the cut paths.
		PiVector bridges = new PiVector();
		m_geom.setCutPaths(PnTopologyOnCovering.computePathsOnCovering(m_geom, covering,
				graphBuilder.getCutGraph(), bridges, symmOrder));
		m_geom.setBridges(bridges);
		m_geom.setElementTree(graphBuilder.getElementTree());
		PwParameterizerBase wParm = getParameterizer();
		// The parameterizer is told to refresh the element tree just stored on the geometry.
		wParm.setUpdateElementTree(true);
		return true;
	}
}
