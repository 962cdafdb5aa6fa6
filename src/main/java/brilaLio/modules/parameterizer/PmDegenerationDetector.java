package brilaLio.modules.parameterizer;

import mineVik.PgPathOnCovering;
import mineVik.PnFrameField;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;
import brilaLio.modules.fieldGenerator.PmVectorAngleSmoother;

import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;

/**
 * Detects elements with negative texture orientation and optionally merges
 * branch points adjacent to them.
 */

public class PmDegenerationDetector extends PnModule {

	protected PuBoolean m_merge;
	private boolean m_merged;

	/**
	 * Constructor
	 */
	public PmDegenerationDetector() {
		super();
		setName("Degeneration Detector");
		setStatusMessage("Check degeneration");
		// Merging is on by default.
		m_merge = new PuBoolean("merge", this, true);
		if (this.getClass() == PmDegenerationDetector.class)
			init();
	}

	/**
	 * init.
	 */
	public void init() {
		super.init();
		setEnabled(false);
	}

	@Override
	public boolean start() {
		if (!super.start())
			return false;

		if (m_geom.getParamTexture() == null)
			return false;

		// Reset on every run, so only a run that actually merged requests the jump.
		m_merged = false;

		PgParamGeom geom = m_geom;
		for (int i = 0; i < geom.getNumVertices(); i++) {
			geom.getVertex(i).setName("");
		}

		// This runs before the branch points are collected, which rely on element tag 1.
		int counter = PmPositiveOrienter.markNegativeTriangles(geom,
				m_geom.getParamTexture(), m_geom.getFrameScaleFactor());

		PiVector bp = getSingularitiesAtMarkedTriangles();
		checkAndMerge(geom, bp, true, m_merge.getState());

		PsDebug.showStatus(counter + " elements have negative texture orientation.");
		return true;
	}

	@Override
	public int jumpToModule() {
		if (m_merged)
			return 10;
		else
			return -1;
	}

	/**
	 * Tags branch points that are connected to another branch point by a path
	 * of vanishing texture length and optionally merges them.
	 * 
	 * @param geom
	 * @param bp
	 * @param check
	 * @param merge
	 */
	protected void checkAndMerge(PgParamGeom geom, PiVector bp, boolean check,
			boolean merge) {

		// Tag 1 is cleared only when checking, so tags from an earlier check are dropped.
		if (check) {
			for (int i = 0; i < geom.getNumVertices(); i++) {
				geom.getVertex(i).clearTag(1);
			}
		}

		// get the path between the two vertices
		for (int i = 0; i < bp.getSize(); i++) {
			// An earlier merge in this loop can turn an entry into a non-branch point, and such
			// entries are skipped.
			if (!m_geom.getCovering().getBranchPoints()
					.contains(bp.getEntry(i))) {
				continue;
			}

			PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
			PiVector[] paths = smoother.findPaths(m_geom.getCovering(), bp.getEntry(i), 3);
			// A missing result stops the whole scan, including the branch points still to come.
			if (paths == null)
				break;

			// iterate over the found paths from the branchpoint
			for (int p = 0; p < paths.length; p++) {
				PiVector path = paths[p];
				// The first null path ends this branch point's list.
				if (paths[p] == null)
					break;

				// integrate over the path and get the coordinates to close the
				// hole
				PdVector coord = integratePath(path);
				if (coord == null)
					continue;

				int v = path.getFirstEntry();
				int v2 = path.getLastEntry();

				// Both ends must be branch points whose paths integrate to a texture offset under
				// 1e-5.
				if (m_geom.getCovering().getBranchPoints().contains(v)
						&& m_geom.getCovering().getBranchPoints().contains(v2)
						&& coord.length() < 1.e-5) {

					if (check) {
						geom.setTagVertex(v, 1);
					}

					if (merge) {
						smoother.applyChange(path, -1
								* smoother.getIndex(v));
						m_geom.setUpdateBranchpoints(true);
						smoother.start();

						m_merged = true;
					}
					// At most one path per branch point is tagged or merged.
					break;
				}
			}

		}
		// One update after all branch points are handled.
		geom.update(geom);
	}

	/**
	 * Sums the texture edge differences along the path, rotated back by each element's layer into
	 * one frame. Returns null if an element has no neighbours.
	 */
	private PdVector integratePath(PiVector path) {

		PdVector coord = new PdVector(2);
		PdVector[][] tex = m_geom.getParamTexture();
		PiVector el = PgVertexStar.getElementPerVertex(m_geom);

		for (int i = 0; i < path.getSize(); i++) {
			PgPathOnCovering poc = new PgPathOnCovering();
			poc.setGeometry(m_geom, m_geom.getCovering());
			poc.makePath(path, el);

			PdVector t1 = new PdVector(2);
			PdVector t2 = new PdVector(2);

			PiVector[] pathElements = poc.getElementNeighbours();
			PiVector[] elementLayers = poc.getElementLayers();
			PiVector[] pathLocInd = poc.getVertexLocInd();
			int e, r, elem, vLocInd;
			int numLayers = m_geom.getCovering().getSymmetryOrder();
			// loop over all paths and sum up the value
			for (e = 1; e < pathElements.length; e++) {
				if (pathElements[e].getSize() == 0)
					return null;
				elem = pathElements[e].getEntry(0);
				vLocInd = pathLocInd[e].m_data[0];

				// get layer of element
				r = elementLayers[e].m_data[0];

				// get (un)rotated texture coordinates
				t2 = tex[elem][vLocInd];
				// (vLocInd + 1) % 3 wraps to the next corner of the triangle, so corner 2 pairs
				// with corner 0.
				t1 = tex[elem][(vLocInd + 1) % 3];

				PdVector diff = PdVector.subNew(t2, t1);

				// Undoes the layer rotation r so that differences from different layers can be
				// added.
				PnFrameField.rot(diff, -r, numLayers);

				coord.add(diff);

				// Stops once the element's corner is the last path vertex.
				if (m_geom.getElement(elem).getEntry(vLocInd) == path
						.getLastEntry())
					break;

			}
		}
		return coord;
	}

	/**
	 * Collects each branch point on a tag-1 element once. The elements are taken to be triangles.
	 */
	protected PiVector getSingularitiesAtMarkedTriangles() {
		PiVector bp = m_geom.getCovering().getBranchPoints();
		PiVector bpAtMark = new PiVector();

		PgParamGeom geom = m_geom;
		int numElements = geom.getNumElements();

		// go through all elements and find the marked ones
		for (int e = 0; e < numElements; e++) {
			if (geom.hasTagElement(e, 1)) {
				// element is marked
				PiVector element = geom.getElement(e);

				// check if any of the vertices is a branch point
				for (int i = 0; i < 3; i++) {
					int v = element.getEntry(i);
					if (bp.contains(v) && !bpAtMark.contains(v)) {
						bpAtMark.addEntry(v);
					}
				}
			}
		}

		return bpAtMark;
	}

	/**
	 * Catches updates from parameter user changes. Override this method to
	 * react to changes in parameter.
	 * 
	 * @param event
	 *            geometry object of event.
	 */
	public boolean update(Object event) {
		// Toggling merge is consumed here and not passed on.
		if (event == m_merge)
			return true;
		return super.update(event);
	}

}
