package belbeLix.functions;

import belbeLix.grid.PwPutGrid;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Regular map Rg.i{p,q} given by its parameters g, i, p, q, a, b, its name, whether it is the dual
 * and, for a map built on a target map, the target, the wall crossing generators and the F-type.
 * The base triangle N (vertex), O (edge midpoint), M (face centre) is replicated by every element
 * of the symmetry group: in the plane (Euclidean for genus 0 and 1, the hyperboloid for higher
 * genus) this gives the planar map, on the unit sphere (genus 0) or a torus (genus 1) the 3D map.
 * Triangle i of a map belongs to group element i and is named "i,word".
 */
public class PuRMaps {
	/** Subdivisions of each side of a triangle of the 3D map. */
	public static final int NUM_REFINE = 4;
	/** Radius of the core circle of the torus of genus 1 maps. */
	public static final double TORUS_R = 1.;
	/** Radius of the tube of the torus; R/r = sqrt(2) makes the square torus conformal. */
	public static final double TORUS_r = 1./Math.sqrt(2.);
	/** Number of points on the circles of the target tube. */
	public static final int NUM_CIRCLE = 12;

	protected String			m_name = "";
	/** Parameters g, i, p, q, a, b. */
	protected PiVector		m_param = new PiVector(6);
	protected boolean			m_bDual;
	protected String			m_ftype;
	/** Wall crossing generators, words in r, s, t. */
	protected String[]		m_gen;
	protected PuRMaps			m_target;
	protected symGroup		m_symM_S;
	/** Corners N, O, M of every triangle of the planar and of the 3D map, by group element. */
	protected PdVector[][]	m_tri2D, m_tri3D;

	protected PgElementSet	m_2DMap = new PgElementSet(3);
	protected PgElementSet	m_3DMap = new PgElementSet(3);
	protected PgElementSet	m_fundPatch = new PgElementSet(3);
	protected PgElementSet	m_3DTube = new PgElementSet(3);
	protected PgPolygonSet	m_NO = new PgPolygonSet(3);
	protected PgPolygonSet	m_OM = new PgPolygonSet(3);
	protected PgPolygonSet	m_MN = new PgPolygonSet(3);
	protected PdVector[]		m_vertexM, m_vertexN, m_vertexO;

	protected PgPolygonSet	m_skeleton;
	protected PiVector[]		m_skNeighbor;
	protected double			m_tubeRadius = 0.3;
	protected int				m_numSample = 2;
	protected boolean			m_bHasSkeleton, m_bHasSpaceModel, m_bHas2DGridPatch, m_bHasFundQtube, m_bHas2DQtube;

	/**
	 * Map of the given parameters built on the target map, which is null for a map without target.
	 * @param	param	g, i, p, q, a, b
	 * @param	gen		wall crossing generators towards the target
	 */
	public PuRMaps(PiVector param, PuRMaps target, String[] gen, boolean dual, String ftype) {
		m_param.copy(param);
		m_target = target;
		m_gen = gen;
		m_bDual = dual;
		m_ftype = ftype;
		init();
	}
	/**
	 * Map of the given name with its parameters from the database, a ' in the name marks the dual.
	 * The group is built by init().
	 */
	public PuRMaps(String name) {
		m_name = name;
		m_bDual = name.contains("'");
		if (name.length() > 0)
			PsRMDatabase.getParameters(m_param, name);
	}
	/**
	 * Build the symmetry group and the corners of the planar and 3D triangles. A map whose
	 * parameters p, q are unknown keeps no group.
	 */
	public void init() {
		m_symM_S = null;
		m_tri2D = m_tri3D = null;
		m_bHasSpaceModel = m_bHas2DGridPatch = m_bHasFundQtube = m_bHas2DQtube = false;
		if (m_param.getSize() < 6 || m_param.m_data[2] < 2 || m_param.m_data[3] < 2) {
			PsDebug.warning("parameters of map '"+m_name+"' unknown");
			return;
		}
		PuSpace.setSpace(getGenus());
		m_symM_S = new symGroup(m_param, "rst", m_bDual);
		if (m_symM_S.getNumElements() == 0)
			PsDebug.warning("symmetry group of map '"+m_name+"' unknown");
		makeTriangles();
	}
	/** Number of the parameter p of the group: sides of a face. */
	private int getP() { return m_symM_S.getParameters().m_data[2]; }
	/** Number of the parameter q of the group: valence of a vertex. */
	private int getQ() { return m_symM_S.getParameters().m_data[3]; }

	/**
	 * Corners N, O, M of the planar base triangle, see PuPlanarMaps.fTriangle: on the hyperboloid
	 * for genus above 1, else in the plane with O in the origin and M on the y-axis.
	 */
	private PdVector[] getBaseTriangle() {
		int p = getP(), q = getQ();
		if (getGenus() > 1) {
			double cosa = Math.cos(Math.PI/q)/Math.sin(Math.PI/p);
			double cosb = Math.cos(Math.PI/p)/Math.sin(Math.PI/q);
			return new PdVector[] {new PdVector(cosb, -PuMath.sinh(PuMath.acosh(cosb)), 0.),
				new PdVector(1., 0., 0.), new PdVector(cosa, 0., PuMath.sinh(PuMath.acosh(cosa)))};
		}
		double h = getGenus() == 1 ? .5 : 1.;
		if (getGenus() == 0)
			PuIsometry.isSpherical2D(true);
		// A spherical map with p = 2 is unfolded with the angle 3π/10, since tan(π/2) is unbounded.
		double tan = (getGenus() == 0 && p == 2) ? Math.tan(3.*Math.PI/10.) : Math.tan(Math.PI/p);
		return new PdVector[] {new PdVector(-h*tan, 0., 0.), new PdVector(0., 0., 0.), new PdVector(0., h, 0.)};
	}
	/**
	 * Corners N, O, M of the spherical base triangle on the unit sphere: M at the north pole, the
	 * arcs MO and MN at the angle π/p.
	 */
	private static PdVector[] getSphericalTriangle(int p, int q) {
		double mo = Math.acos(Math.cos(Math.PI/q)/Math.sin(Math.PI/p));
		double mn = Math.acos(1./(Math.tan(Math.PI/p)*Math.tan(Math.PI/q)));
		return new PdVector[] {
			new PdVector(Math.sin(mn)*Math.cos(Math.PI/p), Math.sin(mn)*Math.sin(Math.PI/p), Math.cos(mn)),
			new PdVector(Math.sin(mo), 0., Math.cos(mo)), new PdVector(0., 0., 1.)};
	}
	/** Reflection of R^3 in the plane through the origin, p and q. */
	private static PdMatrix reflectSpherical(PdVector p, PdVector q) {
		PdVector n = PdVector.crossNew(p, q);
		n.normalize();
		PdMatrix m = new PdMatrix(3);
		for (int i=0; i<3; i++)
			for (int j=0; j<3; j++)
				m.m_data[i][j] = (i==j ? 1. : 0.) - 2.*n.m_data[i]*n.m_data[j];
		return m;
	}
	/** Point v moved by T: homogeneous (x, y, 1) in the Euclidean plane, linear otherwise. */
	private static PdVector move(PdMatrix T, PdVector v, boolean bHomogeneous) {
		PdVector w = PdVector.copyNew(v);
		if (bHomogeneous)
			w.m_data[2] = 1.;
		PdVector res = T.leftMultMatrix(new PdVector(3), w);
		if (bHomogeneous)
			res.m_data[2] = 0.;
		return res;
	}
	/**
	 * Place the base triangle for every group element. In the plane each face is drawn as the
	 * images of the inverse of its coset element followed by the elements of the face subgroup,
	 * as in PuPlanarMaps.generateTriG; on the sphere and the torus the 3D corners follow.
	 */
	private void makeTriangles() {
		String[] coset = m_symM_S.getCosetElements();
		String[] eltH = m_symM_S.getSubGroupElements();
		int[][] perm = m_symM_S.getPermutation();
		int noe = m_symM_S.getNumElements();
		int genus = getGenus();
		PdVector[] base = getBaseTriangle();
		PdMatrix[] rst = PuIsometry.getIsometries(getP(), getQ(), base, genus);
		PdVector[] sphere = null;
		PdMatrix[] rst3D = null;
		if (genus == 0) {
			sphere = getSphericalTriangle(getP(), getQ());
			PdMatrix A = reflectSpherical(sphere[2], sphere[0]);
			PdMatrix B = reflectSpherical(sphere[0], sphere[1]);
			PdMatrix C = reflectSpherical(sphere[1], sphere[2]);
			rst3D = new PdMatrix[] {new PdMatrix(3), new PdMatrix(3), A};
			rst3D[0].mult(C, A);
			rst3D[1].mult(A, B);
		}
		PdMatrix[] lattice = genus == 1 ? getTorusMatrix() : null;
		m_tri2D = new PdVector[noe][];
		m_tri3D = new PdVector[noe][];
		for (int i=0; i<coset.length; i++) {
			String inv = PuIsometry.getInverseStringElt(coset[i], "rst");
			for (int j=0; j<eltH.length; j++) {
				String mov = inv + eltH[j];
				int index = PuSubgroup.getIndexOfEltInG(mov, perm, "rst", true);
				if (m_tri2D[index] != null)
					continue;
				PdMatrix T = PuIsometry.getTrans(mov, rst, "rst");
				m_tri2D[index] = new PdVector[3];
				m_tri3D[index] = new PdVector[3];
				PdMatrix T3D = genus == 0 ? PuIsometry.getTrans(mov, rst3D, "rst") : null;
				for (int k=0; k<3; k++) {
					m_tri2D[index][k] = move(T, base[k], genus < 2);
					if (genus == 0)
						m_tri3D[index][k] = move(T3D, sphere[k], false);
					else if (genus == 1)
						m_tri3D[index][k] = toTorus(m_tri2D[index][k], lattice[0]);
				}
			}
		}
	}
	/**
	 * Matrices of a genus 1 map: [0] takes the plane to the angles of the torus, the translations
	 * u, v of the map going to 2π times the unit vectors; [1] has u, v as its columns.
	 * The translations follow PuPlanarMaps.makeFundQtube: u is a times the edge vector for b = 0,
	 * the sum of it and its rotation by 2π/q for a = b, v is u rotated by 2π/q (π/q for p = 6).
	 */
	private PdMatrix[] getTorusMatrix() {
		int p = getP(), a = m_param.m_data[4], b = m_param.m_data[5];
		double theta = 2.*Math.PI/getQ();
		if (p == 6)
			theta /= 2.;
		PdMatrix R = new PdMatrix(new double[][] {{Math.cos(theta), -Math.sin(theta), 0.},
			{Math.sin(theta), Math.cos(theta), 0.}, {0., 0., 1.}});
		PdVector dir = new PdVector(a*Math.tan(Math.PI/p), 0., 0.);
		PdVector u = new PdVector(dir.m_data[0], b, 0.);
		// For a = b, and for hexagons with b = 0, the edge vector and its rotation are added; for
		// hexagons with a = b the sum and its rotation are added once more.
		if (a == b || (b == 0 && p == 6)) {
			u = PdVector.addNew(dir, R.leftMultMatrix(new PdVector(3), dir));
			if (a == b && p == 6)
				u = PdVector.addNew(u, R.leftMultMatrix(new PdVector(3), u));
		}
		PdVector v = R.leftMultMatrix(new PdVector(3), u);
		PdMatrix SR = PuIsometry.mapXtoY(u, v, new PdVector(1., 0., 0.), new PdVector(0., 1., 0.));
		SR.multScalar(2.*Math.PI);
		PdMatrix UV = new PdMatrix(3);
		UV.setIdentity();
		for (int i=0; i<2; i++) {
			UV.m_data[i][0] = u.m_data[i];
			UV.m_data[i][1] = v.m_data[i];
		}
		return new PdMatrix[] {SR, UV};
	}
	/** Point of the torus with core radius TORUS_R at the angles SR x of the planar point x. */
	private static PdVector toTorus(PdVector x, PdMatrix SR) {
		PdVector ang = SR.leftMultMatrix(new PdVector(3), x);
		double u = ang.m_data[0], v = ang.m_data[1];
		double rad = TORUS_R + TORUS_r*Math.cos(v);
		return new PdVector(rad*Math.cos(u), rad*Math.sin(u), TORUS_r*Math.sin(v));
	}

	/** Fill the planar map: one triangle N, O, M per group element. */
	public PgElementSet getTri2D() {
		if (m_symM_S == null)
			return m_2DMap;
		fillTriangles(m_2DMap, m_tri2D, 1);
		return m_2DMap;
	}
	/**
	 * Triangles of the planar map, one geometry of one triangle per group element.
	 */
	public PgElementSet[] getPatchTri2D() {
		int noe = m_symM_S.getNumElements();
		PgElementSet[] tile = new PgElementSet[noe];
		for (int i=0; i<noe; i++) {
			tile[i] = new PgElementSet(3);
			tile[i].setNumVertices(3);
			tile[i].setNumElements(1);
			for (int k=0; k<3; k++)
				tile[i].setVertex(k, m_tri2D[i][k]);
			tile[i].setElement(0, 0, 1, 2);
			tile[i].getElement(0).setName(i+","+m_symM_S.getElements()[i]);
		}
		return tile;
	}
	/**
	 * Fill the 3D map: on the unit sphere for genus 0, on the torus for genus 1, each triangle
	 * subdivided NUM_REFINE times per side. A map of higher genus has its space model only on the
	 * tube around the skeleton of its target map.
	 */
	public PgElementSet getTri3D() {
		if (m_symM_S == null)
			return m_3DMap;
		if (getGenus() > 1) {
			if (!m_bHasSpaceModel)
				makeTargetTube();
			PsDebug.warning("map '"+m_name+"' of genus "+getGenus()+" has no 3D map, only its target tube");
			return m_3DMap;
		}
		fillTriangles(m_3DMap, getGenus() == 0 ? m_tri3D : m_tri2D, NUM_REFINE);
		return m_3DMap;
	}
	/**
	 * Fill geom with the triangles of the corners tri, each refined n times per side; for n > 1
	 * the new points are pushed to the unit sphere (genus 0) or mapped to the torus (genus 1).
	 * Elements are named "i,word" and coloured by the colour of their group element.
	 */
	private void fillTriangles(PgElementSet geom, PdVector[][] tri, int n) {
		int noe = tri.length;
		int nov = (n+1)*(n+2)/2;
		String[] elt = m_symM_S.getElements();
		Color[] color = m_symM_S.getColors();
		PdMatrix SR = getGenus() == 1 && n > 1 ? getTorusMatrix()[0] : null;
		geom.init();
		geom.setNumVertices(noe*nov);
		geom.setNumElements(noe*n*n);
		int[][] ind = new int[n+1][n+1];
		int inde = 0;
		for (int i=0; i<noe; i++) {
			int indv = i*nov;
			for (int a=0; a<=n; a++)
				for (int b=0; a+b<=n; b++) {
					PdVector v = PdVector.blendNew(1.-(a+b)/(double)n, tri[i][0], a/(double)n, tri[i][1]);
					v.add(b/(double)n, tri[i][2]);
					if (SR != null)
						v = toTorus(v, SR);
					else if (n > 1)
						v.normalize();
					ind[a][b] = indv;
					geom.setVertex(indv++, v);
				}
			for (int a=0; a<n; a++)
				for (int b=0; a+b<n; b++) {
					geom.setElement(inde++, ind[a][b], ind[a+1][b], ind[a][b+1]);
					if (a+b < n-1)
						geom.setElement(inde++, ind[a+1][b], ind[a+1][b+1], ind[a][b+1]);
				}
			for (int k=inde-n*n; k<inde; k++) {
				geom.getElement(k).setName(i+","+elt[i]);
				if (color != null && i < color.length)
					geom.setElementColor(k, color[i]);
			}
		}
		geom.showElementColors(true);
	}

	/** Images of the corners M, N, O under all group elements in the planar map. */
	public void makeVertexArray() {
		makeVertexArray(m_tri2D);
	}
	/** Images of the corners M, N, O under all group elements in the 3D map. */
	public void makeVertexArray3D() {
		makeVertexArray(getGenus() < 2 ? m_tri3D : m_tri2D);
	}
	private void makeVertexArray(PdVector[][] tri) {
		if (m_symM_S == null)
			return;
		m_vertexN = distinct(tri, 0);
		m_vertexO = distinct(tri, 1);
		m_vertexM = distinct(tri, 2);
	}
	/** Corner k of all triangles, each point once. */
	private static PdVector[] distinct(PdVector[][] tri, int k) {
		Vector list = new Vector();
		for (int i=0; i<tri.length; i++) {
			boolean found = false;
			for (int j=0; j<list.size() && !found; j++)
				found = PdVector.dist((PdVector)list.get(j), tri[i][k]) < 1.e-6;
			if (!found)
				list.add(tri[i][k]);
		}
		return (PdVector[])list.toArray(new PdVector[list.size()]);
	}
	/** Face centres M, from the last makeVertexArray or makeVertexArray3D. */
	public PdVector[] getVertexM() { return m_vertexM; }
	/** Vertices N, from the last makeVertexArray or makeVertexArray3D. */
	public PdVector[] getVertexN() { return m_vertexN; }
	/** Edge midpoints O, from the last makeVertexArray or makeVertexArray3D. */
	public PdVector[] getVertexO() { return m_vertexO; }

	/** Set the line geometries filled by makeNO2D, makeOM2D, makeMN2D and their 3D forms. */
	public void setLines(PgPolygonSet NO, PgPolygonSet OM, PgPolygonSet MN) {
		m_NO = NO;
		m_OM = OM;
		m_MN = MN;
	}
	/** Segments NO of all triangles of the planar map. */
	public void makeNO2D() { makeLines(m_NO, m_tri2D, 0, 1); }
	/** Segments OM of all triangles of the planar map. */
	public void makeOM2D() { makeLines(m_OM, m_tri2D, 1, 2); }
	/** Segments MN of all triangles of the planar map. */
	public void makeMN2D() { makeLines(m_MN, m_tri2D, 2, 0); }
	/** Segments NO of all triangles of the 3D map. */
	public void makeNO3D() { makeLines(m_NO, m_tri3D, 0, 1); }
	/** Segments OM of all triangles of the 3D map. */
	public void makeOM3D() { makeLines(m_OM, m_tri3D, 1, 2); }
	/** Segments MN of all triangles of the 3D map. */
	public void makeMN3D() { makeLines(m_MN, m_tri3D, 2, 0); }
	/** One polygon from corner k0 to corner k1 per triangle. */
	private void makeLines(PgPolygonSet pol, PdVector[][] tri, int k0, int k1) {
		if (tri == null || tri.length == 0 || tri[0] == null || tri[0][0] == null)
			return;
		pol.setNumVertices(2*tri.length);
		pol.setNumPolygons(tri.length);
		for (int i=0; i<tri.length; i++) {
			pol.setVertex(2*i, tri[i][k0]);
			pol.setVertex(2*i+1, tri[i][k1]);
			pol.setPolygon(i, 2*i, 2*i+1);
		}
	}
	/**
	 * Segment NO of every triangle of the planar map as a polygon set of its own, indexed by the
	 * group element; the caller may move the vertices.
	 */
	public PgPolygonSet[] getNO2DLine() {
		PgPolygonSet[] NO = new PgPolygonSet[m_tri2D.length];
		for (int i=0; i<NO.length; i++) {
			NO[i] = new PgPolygonSet(3);
			NO[i].setNumVertices(2);
			NO[i].setNumPolygons(1);
			NO[i].setVertex(0, m_tri2D[i][0]);
			NO[i].setVertex(1, m_tri2D[i][1]);
			NO[i].setPolygon(0, 0, 1);
		}
		return NO;
	}

	/**
	 * Fill the fundamental patch with the fundamental Q-tube, see PuPlanarMaps.makeFundQtube: for
	 * genus 1 the parallelogram of the translations centred at the origin, for higher genus the
	 * quad N0, mid(N0, A N0), mid(C N0, C A N0), C N0 of the wall crossing generators A, C, with
	 * N0 = N if the third generator contains s, else M; its sides are geodesics.
	 */
	public PgElementSet getFundQtube() {
		if (m_symM_S == null)
			return m_fundPatch;
		PdVector[] corner;
		if (getGenus() == 1) {
			PdMatrix UV = getTorusMatrix()[1];
			PdVector u = UV.getColumn(0), v = UV.getColumn(1);
			u.m_data[2] = v.m_data[2] = 0.;
			PdVector c = PdVector.blendNew(-.5, u, -.5, v);
			corner = new PdVector[] {PdVector.addNew(c, u), PdVector.blendNew(1., c, 1., u, 1., v),
				PdVector.addNew(c, v), c};
		} else if (getGenus() > 1 && m_gen != null && m_gen.length > 2) {
			PdVector[] base = getBaseTriangle();
			PdMatrix[] rst = PuIsometry.getIsometries(getP(), getQ(), base, getGenus());
			PdVector N0 = m_gen[2].contains("s") ? base[0] : base[2];
			PdMatrix A = PuIsometry.getTrans(m_gen[0], rst, "rst");
			PdMatrix C = PuIsometry.getTrans(m_gen[1], rst, "rst");
			PdVector AN0 = move(A, N0, false), CN0 = move(C, N0, false);
			corner = new PdVector[] {N0, PuHyperboloid.getMidPoint(N0, AN0),
				PuHyperboloid.getMidPoint(CN0, move(C, AN0, false)), CN0};
		} else {
			PsDebug.warning("map '"+m_name+"' has no fundamental Q-tube");
			return m_fundPatch;
		}
		m_fundPatch.setNumVertices(4);
		m_fundPatch.setNumElements(1);
		for (int i=0; i<4; i++)
			m_fundPatch.setVertex(i, corner[i]);
		m_fundPatch.setElement(0, 0, 1, 2, 3);
		if (getGenus() > 1)
			PwPutGrid.makeCurvedEdge(m_fundPatch);
		m_fundPatch.setElementColor(0, Color.red);
		m_bHasFundQtube = true;
		return m_fundPatch;
	}
	/**
	 * Replace the fundamental Q-tube by a grid of m_numSample quads per side, bilinear in the
	 * corners; points of higher genus are normalized to the hyperboloid.
	 */
	public void makeFundGridPatch() {
		if (!m_bHasFundQtube || m_bHas2DGridPatch)
			getFundQtube();
		if (!m_bHasFundQtube)
			return;
		int step = m_fundPatch.getElement(0).getSize()/4;
		PdVector[] c = new PdVector[4];
		for (int i=0; i<4; i++)
			c[i] = PdVector.copyNew(m_fundPatch.getVertex(m_fundPatch.getElement(0).m_data[i*step]));
		int n = Math.max(1, m_numSample);
		m_fundPatch.init();
		m_fundPatch.setNumVertices((n+1)*(n+1));
		m_fundPatch.setNumElements(n*n);
		for (int i=0; i<=n; i++)
			for (int j=0; j<=n; j++) {
				double s = i/(double)n, t = j/(double)n;
				PdVector v = PdVector.blendNew((1.-s)*(1.-t), c[0], s*(1.-t), c[1], s*t, c[2]);
				v.add((1.-s)*t, c[3]);
				if (getGenus() > 1)
					v.multScalar(1./Math.sqrt(PuHyperboloid.dot(v, v)));
				m_fundPatch.setVertex(i*(n+1)+j, v);
				if (i < n && j < n)
					m_fundPatch.setElement(i*n+j, i*(n+1)+j, (i+1)*(n+1)+j, (i+1)*(n+1)+j+1, i*(n+1)+j+1);
			}
		m_bHas2DGridPatch = true;
	}

	/**
	 * Fill the target tube with a tube of radius m_tubeRadius around every polygon of the
	 * skeleton, the circles spanned by the vertex normals of the skeleton and the binormals.
	 */
	public void makeTargetTube() {
		if (m_skeleton == null || m_skeleton.getNumPolygons() == 0) {
			PsDebug.warning("map '"+m_name+"' has no skeleton for its target tube");
			return;
		}
		int nop = m_skeleton.getNumPolygons(), nov = 0, noe = 0;
		for (int i=0; i<nop; i++) {
			nov += m_skeleton.getPolygon(i).getSize()*NUM_CIRCLE;
			noe += (m_skeleton.getPolygon(i).getSize()-1)*NUM_CIRCLE;
		}
		m_3DTube.init();
		m_3DTube.setNumVertices(nov);
		m_3DTube.setNumElements(noe);
		PdVector[] normal = m_skeleton.getVertexNormals();
		int indv = 0, inde = 0;
		for (int i=0; i<nop; i++) {
			PiVector poly = m_skeleton.getPolygon(i);
			int size = poly.getSize();
			for (int j=0; j<size; j++) {
				PdVector tangent = PdVector.subNew(m_skeleton.getVertex(poly.m_data[Math.min(j+1, size-1)]),
					m_skeleton.getVertex(poly.m_data[Math.max(j-1, 0)]));
				tangent.normalize();
				PdVector nor = normal != null ? PdVector.copyNew(normal[poly.m_data[j]]) : PdVector.copyNew(m_skeleton.getVertex(poly.m_data[j]));
				nor.add(-PdVector.dot(nor, tangent), tangent);
				nor.normalize();
				PdVector bin = PdVector.crossNew(tangent, nor);
				for (int k=0; k<NUM_CIRCLE; k++) {
					double a = 2.*Math.PI*k/NUM_CIRCLE;
					m_3DTube.setVertex(indv+j*NUM_CIRCLE+k, PdVector.blendNew(1., m_skeleton.getVertex(poly.m_data[j]),
						m_tubeRadius*Math.cos(a), nor, m_tubeRadius*Math.sin(a), bin));
					if (j < size-1)
						m_3DTube.setElement(inde++, indv+j*NUM_CIRCLE+k, indv+j*NUM_CIRCLE+(k+1)%NUM_CIRCLE,
							indv+(j+1)*NUM_CIRCLE+(k+1)%NUM_CIRCLE, indv+(j+1)*NUM_CIRCLE+k);
				}
			}
			indv += size*NUM_CIRCLE;
		}
		m_bHasSpaceModel = true;
	}
	/** Target tube filled by makeTargetTube. */
	public PgElementSet getTargetTube() { return m_3DTube; }
	/** Set the radius of the target tube. */
	public void setTubeRadius(double radius) { m_tubeRadius = radius; }
	/** Set the number of samples on each polygon of the skeleton. */
	public void setNumSample(int num) { m_numSample = num; }

	/** Copy the skeleton of the map into sk. */
	public void getSkeleton(PgPolygonSet sk) {
		if (m_skeleton != null && m_skeleton != sk)
			sk.copy(m_skeleton);
	}
	/** Set the skeleton the target tube is built around. */
	public void setSkeleton(PgPolygonSet sk) { m_skeleton = sk; }
	/** Neighbours of each skeleton polygon: [0] at its start, [1] at its end. */
	public PiVector[] getSkeletonNeighbor() { return m_skNeighbor; }
	/** Set the neighbours of the skeleton polygons, see getSkeletonNeighbor. */
	public void setSkeletonNeighbor(PiVector[] neighbor) { m_skNeighbor = neighbor; }

	/**
	 * Subgroups of the symmetry group generated by gen with one more short word and by two short
	 * words, one for each index, as lines "generators (index cosets)" ending with a null entry.
	 */
	public String[] getLowIndexSubGroup(String gen) {
		PuSubgroup.setGroup(new String[] {"group name:g;", "group generators:rst;", "group relators:"+m_symM_S.getRelators()});
		String[] word = {"", "r", "s", "t", "rs", "st", "rt", "rst", "rr", "ss", "srs", "rsr", "tst", "trt", "rsrs", "srsr"};
		Vector lines = new Vector();
		Vector indices = new Vector();
		for (int i=0; i<word.length; i++)
			for (int j=i; j<word.length; j++) {
				String sub = i == 0 ? (j == 0 ? gen : gen+","+word[j]) : (i == j ? word[i] : word[i]+","+word[j]);
				int[][] perm = PuSubgroup.getSubGroupPermutation(sub);
				if (perm == null || indices.contains(new Integer(perm[0].length)))
					continue;
				indices.add(new Integer(perm[0].length));
				lines.add(sub+" ("+perm[0].length+" cosets)");
			}
		String[] list = new String[lines.size()+1];
		lines.copyInto(list);
		return list;
	}

	/** Symmetry group of the map, null if its parameters are unknown. */
	public symGroup getSymmetryGroup() { return m_symM_S; }
	/** Symmetry group of the target map, or of this map if it has no target. */
	public symGroup getSymM_T() { return m_target != null ? m_target.getSymmetryGroup() : m_symM_S; }
	/** Number of group elements, that is of triangles of the map. */
	public int getNumElements() { return m_symM_S == null ? 0 : m_symM_S.getNumElements(); }
	/** Number of vertices of the map: 2q triangles meet at a vertex. */
	public int getNumVertices() { return m_symM_S == null ? 0 : m_symM_S.getNumElements()/(2*getQ()); }
	/** Genus of the map. */
	public int getGenus() { return m_param.m_data[0]; }
	/** Name of the map, e.g. "R0.2 {3,4}". */
	public String getName() { return m_name; }
	/** Set the name of the map. */
	public void setName(String name) { m_name = name; }
	/** Set the parameters g, i, p, q, a, b; init() builds the group of them. */
	public void setParameters(PiVector param) { m_param.copy(param); }
	/** Set whether the map is the dual of the listed one. */
	public void setDual(boolean dual) { m_bDual = dual; }
	/** Set the F-type of the map over its target. */
	public void setFtype(String ftype) { m_ftype = ftype; }
	/** Set the wall crossing generators towards the target map. */
	public void setGenerators(String[] gen) { m_gen = gen; }
	/** Target map, null for a map without target. */
	public PuRMaps getTargetMap() { return m_target; }
	/** Set the target map. */
	public void setTargetMap(PuRMaps target) { m_target = target; }
	/** Set the geometries filled by getTri2D, getTri3D, getFundQtube and makeTargetTube. */
	public void setGeometries(PgElementSet map2D, PgElementSet map3D, PgElementSet fundPatch, PgElementSet tube) {
		m_2DMap = map2D;
		m_3DMap = map3D;
		m_fundPatch = fundPatch;
		m_3DTube = tube;
	}
	/** Set whether the map has its skeleton. */
	public void hasSkeleton(boolean flag) { m_bHasSkeleton = flag; }
	/** Set whether the target tube is built; getTri3D builds it otherwise. */
	public void hasSpaceModel(boolean flag) { m_bHasSpaceModel = flag; }
	/** Set whether the grid patch of the fundamental Q-tube is built. */
	public void has2DGridPatch(boolean flag) { m_bHas2DGridPatch = flag; }
	/** Set whether the fundamental Q-tube is built. */
	public void hasFundQtube(boolean flag) { m_bHasFundQtube = flag; }
	/** Set whether the planar Q-tube is built. */
	public void has2DQtube(boolean flag) { m_bHas2DQtube = flag; }
}
