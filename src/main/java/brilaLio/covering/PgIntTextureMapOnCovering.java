package brilaLio.covering;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PiVector;

/**
 * Integer texture coordinates of the element corners of a surface, as made by quantizing a
 * texture map on its covering: the unit of the texture is split into a number of steps.
 */
public class PgIntTextureMapOnCovering {
	/** Integer texture coordinates per element corner. */
	protected PiVector[][]	m_tex;

	/** Create from the integer texture coordinates per element corner. */
	public PgIntTextureMapOnCovering(PiVector[][] tex) {
		m_tex = tex;
	}

	/**
	 * Copy of the integer texture coordinates, stored in tex if it has the right size.
	 */
	public PiVector[][] getTextureValues(PiVector[][] tex) {
		if (tex == null || tex.length != m_tex.length)
			tex = new PiVector[m_tex.length][];
		for (int e=0; e<m_tex.length; e++) {
			if (tex[e] == null || tex[e].length != m_tex[e].length)
				tex[e] = new PiVector[m_tex[e].length];
			for (int k=0; k<m_tex[e].length; k++)
				tex[e][k] = PiVector.copyNew(m_tex[e][k]);
		}
		return tex;
	}

	/** Twice the signed area of the integer texture triangle of element e. */
	public long getSignedArea(int e) {
		int[] a = m_tex[e][0].m_data, b = m_tex[e][1].m_data, c = m_tex[e][2].m_data;
		return (long)(b[0]-a[0])*(c[1]-a[1]) - (long)(b[1]-a[1])*(c[0]-a[0]);
	}

	/**
	 * Collapse each texture triangle with negative orientation to the point of its first
	 * corner, so that it covers no part of the parameter domain.
	 * @return number of collapsed triangles
	 */
	public static int removeNegativeTriangles(PgElementSet geom, PgIntTextureMapOnCovering texMap) {
		int num = 0;
		for (int e=0; e<texMap.m_tex.length; e++) {
			if (texMap.getSignedArea(e) < 0) {
				for (int k=1; k<texMap.m_tex[e].length; k++)
					texMap.m_tex[e][k].copy(texMap.m_tex[e][0]);
				num++;
			}
		}
		if (num > 0)
			PsDebug.message("Removed "+num+" negative triangles from quantized texture.");
		return num;
	}
}
