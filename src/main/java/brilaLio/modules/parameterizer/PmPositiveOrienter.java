package brilaLio.modules.parameterizer;

import mineVik.PnFrameField;

import brilaLio.covering.PgTextureMapOnCovering;
import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Optimizes the orientation of the parametrization to ensure positive orientation of every face in
 * the surface.
 * 
 */
public class PmPositiveOrienter extends PnModule {

	private double m_step;

	public PmPositiveOrienter() {
		setName("Positive Orienter");
		setStatusMessage("Fix orientation");
		if (getClass() == PmPositiveOrienter.class)
			init();
	}

	public void init() {
		super.init();
		// The module starts disabled after init.
		setEnabled(false);
	}

	/**
	 * Fix the orientation of triangles of the continuous parametrization.
	 * 
	 * @return true if the orientation has been processed
	 */

	public boolean start() {
		if (!super.start())
			return false;
		if (m_geom.getParamTexture() == null) {
			PsDebug.warning("missing param texture.");
			return false;
		}
		makePositiveOrientation(true);
		return true;
	}

	/**
	 * Geometry that is not a PgParamGeom leaves m_geom unchanged.
	 */
	public void setGeometry(PgGeometry geom) {
		if (geom instanceof PgParamGeom)
			m_geom = (PgParamGeom) geom;
		else
			PsDebug.warning("Geometry is not parametrized");
	}

	public boolean makePositiveOrientation(boolean isContinuous) {
		// This method "repositions" the TILE locations of triangles with negative orientation
		// in parameter space

		final int maxIter = 1000, maxNoGainIter = 1000;
		// The step scales with surface size. For example, a diameter of 10 gives a step of 0.002.
		m_step = 0.0002 * m_geom.getDiameter();
		int i;
		int noGainIter = 0;
		int firstNumNeg = 0;
		int numNeg, bestNumNeg;
		PdVector[][] tex = null;
		PgTextureMapOnCovering texMap = new PgTextureMapOnCovering();
		texMap.setGeometry(m_geom);

		if (isContinuous)
			texMap.setSummand(m_geom.getParamTexture()); // use the continuous texture
		else
			texMap.setSummand(m_geom.getDiscontinuousTexture()); // use the discontinuous texture

		PiVector[] rotation = texMap.getVertexRotation();
		PdVector uValues = texMap.getUValues();
		PdVector vValues = texMap.getVValues();
		PdVector bestUValues = new PdVector(uValues.getSize());
		PdVector bestVValues = new PdVector(vValues.getSize());
		bestNumNeg = Integer.MAX_VALUE;

		for (i = 0; i < maxIter && !isAborted() && noGainIter < maxNoGainIter; i++) {
			// this is the texture map from the uv parameter space of the surface to
			// the actual parametrization dependent on the values of uValues and vValues
			tex = texMap.getTextureValues(tex);
			// find negative triangles
			numNeg = markNegativeTriangles(m_geom, tex, m_geom.getFrameScaleFactor());

			if (i == 0)
				firstNumNeg = numNeg;
			// The first iteration always stores a result because bestNumNeg starts at
			// Integer.MAX_VALUE.
			if (numNeg < bestNumNeg) { // store the best found result
				bestUValues.copy(uValues);
				bestVValues.copy(vValues);
				bestNumNeg = numNeg;
				noGainIter = 0;
			} else
				noGainIter++;
			// Break before fixBadTriangles so a texture with no bad triangles is not moved again.
			if (numNeg == 0)
				break;

			fixBadTriangles(tex, rotation, uValues, vValues);

			PsDebug.showStatus("[Fix Orientation] " + firstNumNeg + " --> " + numNeg
					+ " bad triangles after iteration " + (i + 1) + ".");

			if (isContinuous)
				m_geom.setParamTexture(tex);
			else
				m_geom.setDiscontinuousTexture(tex);

			m_geom.update(m_geom);
		}
		// Restore the best uv values and rebuild the texture from them, so the result is the best
		// iterate, not the last.
		uValues.copy(bestUValues);
		vValues.copy(bestVValues);

		tex = texMap.getTextureValues(tex);
		if (isContinuous)
			m_geom.setParamTexture(tex);
		else
			m_geom.setDiscontinuousTexture(tex);

		// Retag the elements so tag 1 matches the final texture.
		markNegativeTriangles(m_geom, tex, m_geom.getFrameScaleFactor());
		m_geom.update(m_geom);
		return true;
	}

	private void fixBadTriangles(PdVector[][] tex, PiVector[] rotation, PdVector uValues,
			PdVector vValues) {
		PdVector[] edge, Jedge, v;
		PdVector move;
		double dot;
		double area;
		int e, j, k;
		int symmetryOrder = m_geom.getCovering().getSymmetryOrder();
		v = m_geom.getVertices();
		move = new PdVector(2);

		for (e = 0; e < m_geom.getNumElements(); e++) {
			area = m_geom.getAreaOfElement(e);
			int[] elem = m_geom.getElement(e).m_data;
			// elem and vInd refer to the same vertex index array.
			int[] vInd = m_geom.getElement(e).m_data;

			// Only elements tagged 1 by markNegativeTriangles are moved.
			if (m_geom.hasTagElement(e, 1)) {
				edge = new PdVector[3];
				Jedge = new PdVector[3];
				edge[0] = PdVector.subNew(v[elem[2]], v[elem[1]]);
				edge[1] = PdVector.subNew(v[elem[0]], v[elem[2]]);
				edge[2] = PdVector.subNew(v[elem[1]], v[elem[0]]);
				// find the jacobian at each of the vertices in terms of the uv
				// parametrization
				// this is the J(v]) = F_v x (\xi_T  \times n_T) in the algorithm
				Jedge[0] = PdVector.crossNew(m_geom.getElementNormal(e), edge[0]);
				Jedge[1] = PdVector.crossNew(m_geom.getElementNormal(e), edge[1]);
				Jedge[2] = PdVector.crossNew(m_geom.getElementNormal(e), edge[2]);

				// finds the update d_v for the general vertex based on the jacobian at it
				for (j = 0; j < 3; j++) {
					move.setConstant(0);

					for (k = 0; k < 3; k++) {
						// Each contribution is scaled by m_step / (2 · area · |edge_j|), so larger
						// triangles and longer edges move less per step.
						dot = PdVector.dot(Jedge[k], edge[j]) * m_step * 0.5 / area / edge[j].length();
						move.m_data[0] += tex[e][k].m_data[1] * dot;
						move.m_data[1] -= tex[e][k].m_data[0] * dot;
					}

					// Rotate the move by -rotation[e][j] under the covering's symmetry order
					// before applying it to that vertex's u and v values.
					PnFrameField.rot(move, -rotation[e].m_data[j], symmetryOrder);

					uValues.m_data[vInd[j]] -= move.m_data[0];
					vValues.m_data[vInd[j]] -= move.m_data[1];
				}
			}
		}
	}

	public static int markNegativeTriangles(PgElementSet geom, PdVector[][] tex, double scaleFactor) {
		int e, numNeg = 0;
		double area;
		double[] t1, t0, t2;
		for (e = 0; e < geom.getNumElements(); e++) {
			t1 = tex[e][1].m_data;
			t0 = tex[e][0].m_data;
			t2 = tex[e][2].m_data;
			// This is twice the signed area of the texture triangle (a 2D cross product).
			area = (t1[0] - t0[0]) * (t2[1] - t0[1]) - (t1[1] - t0[1]) * (t2[0] - t0[0]);
			// Dividing by 2 · element area · scaleFactor² gives the area ratio. For example,
			// texture (0,0),(1,0),(0,1) on an element of area 0.5 with scale 1 gives 1 / 0.5 / 1 /
			// 2 = 1.
			area = area / geom.getAreaOfElement(e) / (scaleFactor * scaleFactor) / 2;

			// Ratios below 0.1 count as bad, so thin but positive triangles are tagged along with
			// flipped ones. Tag 1 is set or cleared on every element.
			if (area < 0.1) {
				numNeg++;
				geom.setTagElement(e, 1);
			} else
				geom.clearTagElement(e, 1);
		}
		return numNeg;
	}

}
