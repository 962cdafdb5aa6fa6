package belbeLix.vecmath;

import belbeLix.functions.symGroup;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Piece of the universal cover of a regular map of genus above 1: the tessellation of the
 * hyperbolic plane by copies of the base triangle, each copy named "index,word" and coloured by
 * the element of the symmetry group of the map it covers.
 */
public class PuUniCover {
	/** Faces with their centre further out in the Poincare disk are too small to be shown and left out. */
	public static final double MAX_RADIUS = 0.999;
	protected symGroup m_sym;

	/** Universal cover of the map with symmetry group sym. */
	public PuUniCover(symGroup sym) {
		m_sym = sym;
	}
	/**
	 * Faces of the tessellation on the hyperboloid: the base face around M and layer rings of faces
	 * around it, each ring the faces across the edges of the previous one, cut into their 2p
	 * triangles; faces centred beyond MAX_RADIUS in the Poincare disk are left out. Empty if the group of the map is not known.
	 */
	public PgElementSet getTesselation(int layer) {
		PgElementSet cover = new PgElementSet(3);
		cover.setName("Universal Cover");
		if (m_sym.getNumElements() == 0)
			return cover;
		PiVector param = m_sym.getParameters();
		int p = param.m_data[2], q = param.m_data[3];
		// base triangle N, O, M on the hyperboloid as in PuPlanarMaps.fTriangle
		double cosa = Math.cos(Math.PI/q) / Math.sin(Math.PI/p);
		double cosb = Math.cos(Math.PI/p) / Math.sin(Math.PI/q);
		PdVector[] tri = {new PdVector(cosb, -PuMath.sinh(PuMath.acosh(cosb)), 0.),
			new PdVector(1., 0., 0.), new PdVector(cosa, 0., PuMath.sinh(PuMath.acosh(cosa)))};
		PdMatrix[] isom = PuIsometry.getIsometries(p, q, tri, param.m_data[0]);
		String[] rk = new String[p];
		rk[0] = "";
		for (int k=1; k<p; k++)
			rk[k] = rk[k-1]+"r";
		Vector face = new Vector();
		Hashtable seen = new Hashtable();
		face.add("");
		seen.put(key(tri[2]), "");
		int first = 0;
		for (int l=0; l<layer; l++) {
			int last = face.size();
			for (int f=first; f<last; f++) {
				for (int k=0; k<p; k++) {
					String w = (String)face.get(f)+rk[k]+"s";
					PdVector centre = new PdVector(3);
					centre.leftMultMatrix(PuIsometry.getTrans(w, isom, "rst"), tri[2]);
					double d = 1.+centre.m_data[0];
					if (Math.hypot(centre.m_data[1]/d, centre.m_data[2]/d) < MAX_RADIUS && seen.put(key(centre), w) == null)
						face.add(w);
				}
			}
			first = last;
		}
		int not = 2*p*face.size();
		cover.setNumVertices(3*not);
		cover.setNumElements(not);
		Color[] color = m_sym.getColors();
		int e = 0;
		for (int f=0; f<face.size(); f++) {
			for (int k=0; k<2*p; k++) {
				String w = (String)face.get(f)+rk[k/2]+(k%2 == 1 ? "t" : "");
				PdMatrix trans = PuIsometry.getTrans(w, isom, "rst");
				for (int i=0; i<3; i++) {
					PdVector v = new PdVector(3);
					v.leftMultMatrix(trans, tri[i]);
					cover.setVertex(3*e+i, v);
				}
				int index = PuSubgroup.getIndexOfEltInG(w, m_sym.getPermutation(), "rst", true);
				cover.setElement(e, 3*e, 3*e+1, 3*e+2);
				cover.setElementColor(e, color[index]);
				cover.getElement(e).setName(index+","+w);
				e++;
			}
		}
		cover.showElementColors(true);
		return cover;
	}
	/** Key of a point of the hyperboloid: its Poincare disk position rounded. */
	private static String key(PdVector v) {
		double d = 1.+v.m_data[0];
		return Math.round(1.e7*v.m_data[1]/d)+" "+Math.round(1.e7*v.m_data[2]/d);
	}
}
