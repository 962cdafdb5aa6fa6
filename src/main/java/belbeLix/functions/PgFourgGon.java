package belbeLix.functions;

import belbeLix.info.Pt4gGon;
import belbeLix.vecmath.PuHyperboloid;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * The fundamental 4g-gon of the planar map of PuPlanarMaps. It is built, reduced and normalized
 * by the algorithm of Pt4gGon on one shared gon; each static method hands on to it and returns
 * the current gon.
 */
public class PgFourgGon {
	/** Current 4g-gon. */
	protected static PgGon m_gon = new PgGon();
	/** Algorithm working on m_gon. */
	protected static Pt4gGon m_algo;
	/**
	 * Position of the handle the last symmetricNormalizedStep1 joined to the symmetric block after
	 * it, -1 if none, and half the length of that block.
	 */
	protected static int m_symStart = -1, m_symHalf;

	/**
	 * Build the 4g-gon of the planar map geom of PuPlanarMaps, whose triangles M, N, O lie in the
	 * slots of their group elements, and colour its identified vertices.
	 */
	public static PgGon compute4gGon(final PgElementSet geom) {
		m_algo = new Pt4gGon() {
			// The triangles of geom in the order N, O, M of the tiles compute4gGon reads.
			public void generateTriG() {
				m_2D.copy(geom);
				PiVector[] elt = geom.getElements();
				for (int i=0; i<geom.getNumElements(); i++)
					m_2D.setElement(i, elt[i].m_data[1], elt[i].m_data[2], elt[i].m_data[0]);
				m_2D.makeNeighbour();
			}
		};
		m_algo.init();
		m_algo.setRegularMap(PuPlanarMaps.m_map);
		m_algo.setGeometry(m_gon);
		m_algo.compute4gGon();
		return m_gon;
	}
	/** Colour the classes of identified vertices of the current gon. */
	public static PgGon computeIvertices() {
		m_algo.computeIvertices();
		return m_gon;
	}
	/** Reduce the current gon until its vertices form one class. */
	public static PgGon reduction() {
		m_algo.reduction();
		return m_gon;
	}
	/** One step of reduction of the current gon. */
	public static PgGon reductionStep() {
		m_algo.reductionStep();
		return m_gon;
	}
	/**
	 * First normalization step of the current gon, the result copied to g.
	 * @return	whether a pair of interleaved sides was found
	 */
	public static boolean normalizationStep1(PgGon g) {
		boolean found = m_algo.normalizationStep1();
		g.copyGon(m_gon);
		return found;
	}
	/** Second normalization step of the current gon, the result copied to g. */
	public static boolean normalizationStep2(PgGon g) {
		boolean done = m_algo.normalizationStep2();
		g.copyGon(m_gon);
		return done;
	}
	/** Normalize the current gon. */
	public static PgGon normalization() {
		m_algo.normalization();
		return m_gon;
	}
	/** The current 4g-gon. */
	public static PgGon get4gGon() {
		return m_gon;
	}
	/** Orient the sides of the current gon along its boundary. */
	public static PgGon makeGlobalOrientation() {
		m_gon.makeGlobalOrientation();
		return m_gon;
	}
	/**
	 * Move the vertices of the hyperbolic gon g in place to those of the regular gon with the
	 * same number n of sides, centred at the origin, in their counter-clockwise order. Its angles
	 * 2pi/n sum up to one full angle at the single vertex class: cosh R = cot(pi/n)^2 for its
	 * circumradius R.
	 */
	public static void regularize(PgGon g) {
		PdVector[] v = g.getccwVertices();
		int n = v.length;
		double c = 1./Math.pow(Math.tan(Math.PI/n), 2), s = Math.sqrt(c*c-1.);
		for (int i=0; i<n; i++)
			v[i].set(c, s*Math.cos(2.*Math.PI*i/n), s*Math.sin(2.*Math.PI*i/n));
	}
	/**
	 * Triangles of the hyperbolic gon g from its gyro barycenter, vertex n, to each side, in the
	 * counter-clockwise order of its vertices 0, .., n-1.
	 */
	public static PgElementSet triangulate(PgGon g) {
		PdVector[] v = g.getccwVertices();
		int n = v.length;
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(n+1);
		geom.setNumElements(n);
		for (int i=0; i<n; i++) {
			geom.setVertex(i, v[i]);
			geom.setElement(i, n, i, (i+1)%n);
		}
		geom.setVertex(n, g.getGyroBarycenter());
		return geom;
	}
	/** Move the current hyperbolic gon so that its gyro barycenter lies at the origin (1,0,0). */
	public static PgGon symPointToOrigin() {
		PdVector b = m_gon.getGyroBarycenter();
		PdMatrix T = PuHyperboloid.mapToCoshCurve(b, b);
		for (int i=0; i<m_gon.getNumVertices(); i++)
			m_gon.getVertex(i).leftMultMatrix(T);
		return m_gon;
	}
	/**
	 * First step towards the symmetric normal form. The current gon, read from its start, is a
	 * row of handles a b a' b' followed by a symmetric block X X', at first the last handle. The
	 * handle c d c' d' before the block becomes d' X e d e' X' by a cut around d c' d' X and a
	 * paste along c.
	 */
	public static PgGon symmetricNormalizedStep1() {
		m_symStart = -1;
		PdVector[] z = new PdVector[m_gon.getNumPolygons()];
		String[] name = readWord(z);
		int n = z.length, h = n/2;
		while (h >= 2 && !isSymmetric(name, n-2*h, h))
			h--;
		int j = n-2*h-4;
		if (h < 2 || j < 0 || !name[j].equals(name[j+2]) || !name[j+1].equals(name[j+3]))
			return m_gon;
		setWord(move(z, name, j+1, h+3, j+2, j), name, n-j);
		m_symStart = j;
		m_symHalf = h;
		return m_gon;
	}
	/**
	 * Second step of the symmetric normal form after symmetricNormalizedStep1: d' X e d e' X'
	 * becomes the symmetric block f' e X f e' X' by a cut around d' X and a paste along d.
	 */
	public static PgGon symmetricNormalizedStep2() {
		if (m_symStart < 0)
			return m_gon;
		PdVector[] z = new PdVector[m_gon.getNumPolygons()];
		String[] name = readWord(z);
		int j = m_symStart, h = m_symHalf;
		setWord(move(z, name, j, h+1, j, j+h+2), name, 2*h+2);
		m_symStart = -1;
		return m_gon;
	}
	/**
	 * Bring the current normalized gon a b a' b' c d c' d' .. to the symmetric normal form
	 * x1 .. x2g x1' .. x2g', in which each side is paired with the opposite side.
	 */
	public static PgGon symmetricNormalized() {
		for (symmetricNormalizedStep1(); m_symStart >= 0; symmetricNormalizedStep1())
			symmetricNormalizedStep2();
		return m_gon;
	}
	/** Whether the names from start on are x1 .. xh x1 .. xh. */
	private static boolean isSymmetric(String[] name, int start, int h) {
		for (int k=start; k<start+h; k++)
			if (!name[k].equals(name[k+h]))
				return false;
		return true;
	}
	/**
	 * The corners z of the current gon along its boundary from its start, side k from z[k] to
	 * z[k+1].
	 * @return	the names of the sides in this order
	 */
	private static String[] readWord(PdVector[] z) {
		int n = z.length;
		String[] name = new String[n];
		for (int k=0; k<n; k++) {
			PiVector s = m_gon.getPolygon(m_gon.followNextBy(k));
			PiVector next = m_gon.getPolygon(m_gon.followNextBy((k+1)%n));
			int shared = next.getIndexOf(s.m_data[0]) != -1 ? s.m_data[0] : s.m_data[1];
			z[(k+1)%n] = (PdVector)m_gon.getVertex(shared).clone();
			name[k] = s.getName();
		}
		return name;
	}
	/**
	 * Make the current gon the closed chain of the corners z, starting at corner first, with the
	 * side names in name, all corners in the colour of its first.
	 */
	private static void setWord(PdVector[] z, String[] name, int first) {
		int n = z.length;
		Color col = m_gon.getVertexColor(0);
		String[] rot = new String[n];
		m_gon.setNumVertices(n);
		m_gon.setNumPolygons(n);
		for (int k=0; k<n; k++) {
			m_gon.setVertex(k, z[(k+first)%n]);
			rot[k] = name[(k+first)%n];
			if (col != null)
				m_gon.setVertexColor(k, col);
		}
		for (int k=0; k<n; k++) {
			m_gon.setPolygon(k, new PiVector(k, (k+1)%n));
			m_gon.getPolygon(k).setName(rot[k]);
		}
		System.arraycopy(rot, 0, name, 0, n);
		m_gon.makeNeighbor();
		m_gon.setStart(0);
	}
	/**
	 * Cut the gon with corners z, side k from z[k] to z[k+1], along the diagonal that closes its
	 * sides i, .., i+L-1, and paste this piece by the isometry taking its side k1 onto the side
	 * k2 of the same name outside it. The diagonal takes the name of the pasted pair.
	 * @return	the corners of the new gon, whose side names are written to name
	 */
	private static PdVector[] move(PdVector[] z, String[] name, int i, int L, int k1, int k2) {
		int n = z.length;
		PdMatrix T = PuHyperboloid.mapToCoshCurve(z[k1%n], z[(k1+1)%n]);
		PdMatrix T2 = PuHyperboloid.mapToCoshCurve(z[(k2+1)%n], z[k2%n]);
		T2.invert();
		T.leftMult(T2);
		PdVector[] nz = new PdVector[n];
		String[] nname = new String[n];
		int ind = 0;
		// The moved piece: its sides after k1, the diagonal, its sides before k1.
		for (int k=k1+1; k<i+L; k++, ind++) {
			nz[ind] = PdVector.copyNew(z[k%n]);
			nname[ind] = name[k%n];
		}
		nz[ind] = PdVector.copyNew(z[(i+L)%n]);
		nname[ind++] = name[k1%n];
		for (int k=i; k<k1; k++, ind++) {
			nz[ind] = PdVector.copyNew(z[k%n]);
			nname[ind] = name[k%n];
		}
		for (int k=0; k<ind; k++)
			nz[k].leftMultMatrix(T);
		// The fixed part: its sides after k2, the diagonal, its sides before k2.
		for (int k=k2+1; (k-i)%n != 0; k++, ind++) {
			nz[ind] = z[k%n];
			nname[ind] = name[k%n];
		}
		nz[ind] = z[i%n];
		nname[ind++] = name[k1%n];
		for (int k=i+L; (k-k2)%n != 0; k++, ind++) {
			nz[ind] = z[k%n];
			nname[ind] = name[k%n];
		}
		System.arraycopy(nname, 0, name, 0, n);
		return nz;
	}
}
