package jvx.geom;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * Workshop creating the five platonic solids: tetrahedron, cube, octahedron,
 * dodecahedron and icosahedron, each with circumradius 1 and centered at the origin.
 * The faces are oriented with outward normals.
 * <p>
 * The workshop owns its geometry; the solid type is chosen in the info panel.
 * @see PwPlatonic_IP
 */
public class PwPlatonic extends PjWorkshop {
	/** Tetrahedron, 4 triangles. */
	public static final int		TETRAHEDRON		= 0;
	/** Cube, 6 squares. */
	public static final int		HEXAHEDRON		= 1;
	/** Octahedron, 8 triangles. */
	public static final int		OCTAHEDRON		= 2;
	/** Dodecahedron, 12 pentagons. */
	public static final int		DODECAHEDRON	= 3;
	/** Icosahedron, 20 triangles. */
	public static final int		ICOSAHEDRON		= 4;

	/** Names of the solids, indexed by solid type. */
	public static final String[]	m_solidName		= {
		"Tetrahedron", "Hexahedron (Cube)", "Octahedron", "Dodecahedron", "Icosahedron"
	};

	/** New index of each vertex of the icosahedron; antipodal pairs (0,8) (1,10) (4,7) (3,6) (5,9) (2,11). */
	private static final int[]	ICOSA_VERTEX_ORDER	= {0, 1, 10, 8, 4, 3, 6, 7, 5, 11, 2, 9};
	/**
	 * Faces of the icosahedron in the new vertex indices, in the order and with the first vertex
	 * that the zome ball tables expect; antipodal pairs (7,12) (5,10) (2,15) (4,17) (6,11) (3,16)
	 * (8,13) (9,14) (1,19) (0,18).
	 */
	private static final int[][]	ICOSA_FACE	= {{8, 1, 2}, {8, 9, 1}, {1, 9, 6}, {1, 6, 4}, {1, 4, 2},
		{2, 3, 8}, {8, 3, 7}, {8, 7, 9}, {7, 11, 9}, {9, 11, 6}, {0, 6, 11}, {6, 0, 4}, {4, 0, 5}, {5, 2, 4},
		{2, 5, 3}, {3, 5, 10}, {3, 10, 7}, {7, 10, 11}, {0, 11, 10}, {0, 10, 5}};

	/** Current solid type. */
	protected int					m_solidType;

	/**
	 * Constructor creates the workshop with its own element set holding the default solid.
	 */
	public PwPlatonic() {
		super("Platonic Solids");
		setGeometry(new PgElementSet(3));
		if (getClass() == PwPlatonic.class)
			init();
	}

	/**
	 * Set the default solid, the tetrahedron, and compute it.
	 */
	public void init() {
		super.init();
		m_solidType = TETRAHEDRON;
		compute();
	}

	/**
	 * Reset to the default solid and notify the panels.
	 */
	public void reset() {
		super.reset();
		update(this);
	}

	/**
	 * Get the current solid type, an index into m_solidName.
	 */
	public int getSolidType() {
		return m_solidType;
	}

	/**
	 * Select the solid type, an index into m_solidName. The solid is computed by compute().
	 * @return false if the type is out of range, the type then stays unchanged.
	 */
	public boolean setSolidType(int type) {
		if (type < 0 || type >= m_solidName.length) {
			PsDebug.warning("solid type=" + type + " not available, check range.");
			return false;
		}
		m_solidType = type;
		return true;
	}

	/**
	 * Compute the current solid into the geometry of this workshop.
	 */
	public boolean compute() {
		if (m_geom == null) {
			PsDebug.warning("missing geometry.");
			return false;
		}
		makeSolid((PgElementSet)m_geom, m_solidType);
		return true;
	}

	/**
	 * Create a new element set holding the platonic solid of the given type.
	 * @param type one of TETRAHEDRON, HEXAHEDRON, OCTAHEDRON, DODECAHEDRON, ICOSAHEDRON.
	 * @return the solid, or null if the type is out of range.
	 */
	public static PgElementSet getSolid(int type) {
		if (type < 0 || type >= m_solidName.length) {
			PsDebug.warning("solid type=" + type + " not available, check range.");
			return null;
		}
		PgElementSet geom = new PgElementSet(3);
		makeSolid(geom, type);
		return geom;
	}

	/**
	 * Fill the given element set with the solid of the given type. Each face collects the
	 * vertices lying farthest in the direction of a vertex of the dual solid, and they are
	 * sorted counterclockwise around that direction.
	 */
	private static void makeSolid(PgElementSet geom, int type) {
		double g = (1. + Math.sqrt(5.)) / 2.;
		double[][] tetra = {{1, 1, 1}, {1, -1, -1}, {-1, 1, -1}, {-1, -1, 1}};
		double[][] antiTetra = {{-1, -1, -1}, {-1, 1, 1}, {1, -1, 1}, {1, 1, -1}};
		double[][] cube = {{-1, -1, -1}, {-1, -1, 1}, {-1, 1, -1}, {-1, 1, 1},
								 {1, -1, -1}, {1, -1, 1}, {1, 1, -1}, {1, 1, 1}};
		double[][] octa = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
		double[][] icosa = new double[12][];
		double[][] dodeca = new double[20][];
		for (int i = 0; i < 4; i++) {
			double a = (i & 2) == 0 ? 1 : -1, b = (i & 1) == 0 ? g : -g;
			icosa[i] = new double[] {0, a, b};
			icosa[4 + i] = new double[] {a, b, 0};
			icosa[8 + i] = new double[] {b, 0, a};
			// dual positions: the faces of the icosahedron point to these vertices and vice versa.
			dodeca[8 + i] = new double[] {0, b, a / g};
			dodeca[12 + i] = new double[] {b, a / g, 0};
			dodeca[16 + i] = new double[] {a / g, 0, b};
		}
		for (int i = 0; i < 8; i++)
			dodeca[i] = cube[i];
		double[][] vertex, faceDir;
		switch (type) {
		case TETRAHEDRON:		vertex = tetra;	faceDir = antiTetra;	break;
		case HEXAHEDRON:		vertex = cube;		faceDir = octa;		break;
		case OCTAHEDRON:		vertex = octa;		faceDir = cube;		break;
		case DODECAHEDRON:	vertex = dodeca;	faceDir = icosa;		break;
		default:					vertex = icosa;	faceDir = dodeca;		break;
		}
		int nov = vertex.length;
		int noe = faceDir.length;
		PdVector[] v = new PdVector[nov];
		for (int i = 0; i < nov; i++) {
			v[i] = new PdVector(vertex[i]);
			v[i].normalize();
		}
		PiVector[] face = new PiVector[noe];
		for (int f = 0; f < noe; f++) {
			PdVector n = new PdVector(faceDir[f]);
			n.normalize();
			double max = -Double.MAX_VALUE;
			for (int i = 0; i < nov; i++)
				max = Math.max(max, PdVector.dot(n, v[i]));
			PiVector ind = new PiVector(0);
			for (int i = 0; i < nov; i++)
				if (PdVector.dot(n, v[i]) > max - 1.e-8)
					ind.addEntry(i);
			face[f] = sortAround(ind, v, n);
		}
		if (type == ICOSAHEDRON) {
			// order vertices and faces such that antipodal ones have the indices the zome models expect.
			PdVector[] vOld = v;
			v = new PdVector[nov];
			for (int i = 0; i < nov; i++)
				v[ICOSA_VERTEX_ORDER[i]] = vOld[i];
			for (int f = 0; f < noe; f++)
				face[f] = new PiVector(ICOSA_FACE[f]);
		}
		geom.setDimOfElements(face[0].getSize());
		geom.setNumVertices(nov);
		geom.setNumElements(noe);
		for (int i = 0; i < nov; i++)
			geom.setVertex(i, v[i]);
		for (int f = 0; f < noe; f++)
			geom.setElement(f, face[f]);
		geom.setName(m_solidName[type]);
		geom.makeNeighbour();
		geom.makeElementNormals();
	}

	/**
	 * Sort the vertex indices of a face counterclockwise around its outward direction n.
	 */
	private static PiVector sortAround(PiVector ind, PdVector[] v, PdVector n) {
		int size = ind.getSize();
		PdVector center = new PdVector(3);
		for (int i = 0; i < size; i++)
			center.add(v[ind.getEntry(i)]);
		center.multScalar(1. / size);
		PdVector u = PdVector.subNew(v[ind.getEntry(0)], center);
		PdVector w = PdVector.crossNew(n, u);
		double[] angle = new double[size];
		for (int i = 0; i < size; i++) {
			PdVector d = PdVector.subNew(v[ind.getEntry(i)], center);
			angle[i] = Math.atan2(PdVector.dot(d, w), PdVector.dot(d, u));
		}
		int[] sorted = new int[size];
		boolean[] used = new boolean[size];
		for (int k = 0; k < size; k++) {
			int best = -1;
			for (int i = 0; i < size; i++)
				if (!used[i] && (best == -1 || angle[i] < angle[best]))
					best = i;
			used[best] = true;
			sorted[k] = ind.getEntry(best);
		}
		return new PiVector(sorted);
	}
}
