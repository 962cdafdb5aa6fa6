package brilaLio.covering;

import mineVik.PgPathOnCovering;
import mineVik.PnFrameField;

import brilaLio.geom.PgParamGeom;

import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Quantize a texture map on the covering of a surface to integer coordinates, with the
 * texture unit split into a given number of steps. Vertex values and summands are rounded
 * separately, so that the corners of a vertex stay related by the rotations of the
 * covering. A summand made from gaps which are whole steps stays exact.
 */
public class PnTextureQuantizer {
	protected int						m_quantization;
	protected PgParamGeom				m_geom;
	protected PgTextureMapOnCovering	m_texMap;
	protected PgPathOnCovering[]		m_paths;
	protected PiVector					m_bridges;
	protected PdVector					m_gaps;

	/** Create with the number of integer steps per texture unit. */
	public PnTextureQuantizer(int quantization) {
		m_quantization = quantization;
	}
	public void setGeometry(PgParamGeom geom) { m_geom = geom; }
	public void setTextureMap(PgTextureMapOnCovering texMap) { m_texMap = texMap; }
	public void setPaths(PgPathOnCovering[] paths, PiVector bridges) {
		m_paths = paths;
		m_bridges = bridges;
	}
	public void setGaps(PdVector gaps) { m_gaps = gaps; }

	/**
	 * Make the quantized texture: at each corner the rounded summand plus the rotated
	 * rounded vertex value.
	 */
	public PgIntTextureMapOnCovering makeQuantizedTextures() {
		if (m_texMap == null || m_geom == null) {
			PsDebug.warning("missing texture map or geometry");
			return null;
		}
		int numE = m_geom.getNumElements();
		int numLayers = m_geom.getCovering().getSymmetryOrder();
		double q = m_quantization;
		PdVector[] uSum = m_texMap.getUSummand();
		PdVector[] vSum = m_texMap.getVSummand();
		PdVector uVal = m_texMap.getUValues();
		PdVector vVal = m_texMap.getVValues();
		PiVector[] rot = m_texMap.getVertexRotation();
		PiVector[][] tex = new PiVector[numE][3];
		PdVector tmp = new PdVector(2);
		for (int e=0; e<numE; e++) {
			int[] el = m_geom.getElement(e).m_data;
			for (int k=0; k<3; k++) {
				int u = (int)Math.round(q*uSum[e].m_data[k]);
				int v = (int)Math.round(q*vSum[e].m_data[k]);
				if (rot[e].m_data[k] != Integer.MAX_VALUE) {
					tmp.set(Math.round(q*uVal.m_data[el[k]]), Math.round(q*vVal.m_data[el[k]]));
					PnFrameField.rot(tmp, rot[e].m_data[k], numLayers);
					u += (int)Math.round(tmp.m_data[0]);
					v += (int)Math.round(tmp.m_data[1]);
				}
				tex[e][k] = new PiVector(u, v);
			}
		}
		return new PgIntTextureMapOnCovering(tex);
	}
}
