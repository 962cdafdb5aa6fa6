package vgp.minimal.weier;

import java.util.Enumeration;
import java.util.Vector;

import jv.geom.PgElementSet;
import jv.number.PuComplex;
import jv.number.PuDouble;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Base class of algebraic descriptions of minimal surfaces by Weierstrass data f and g.
 * <p>
 * A surface is made of patches. Each patch has a rectangular domain in the (u,v)-plane,
 * which transform() maps conformally into the domain of f and g. The surface is
 * Re(exp(-i*c)*F) with the holomorphic map F = getFStart() + integral of
 * (f(1-g^2)/2, i*f(1+g^2)/2, f*g) dz and c the conjugation angle.
 * <p>
 * Patches are composed to parts: a part with path partPath consists of getNumParts(partPath)
 * parts, each either a patch, a subdivided part (partIsSubdivided), or the reflection of
 * another part at one of its boundaries (getReflections with reflectPart). The boundaries of
 * a part are the edges of its patches, listed in order of patches and edges, without those
 * edges which are glued together by getConnections with connectPart. The edges of a patch
 * are 0: v=vMin, 1: u=uMax, 2: v=vMax, 3: u=uMin. A boundary of reflection type 0 is a
 * planar symmetry line, of type 1 a straight line of the surface with conjugation 0.
 */
public class PgWeierstrassDescr extends PsObject {
	/** Angle of the associated family, conjugation by pi/2 gives the conjugate surface. */
	protected PuDouble		m_conjugation;
	/** Number of lines of the patches, by default m_numLines[0] in u and m_numLines[1] in v. */
	protected PuInteger[]	m_numLines;
	/** Dimension of space of the surface. */
	protected int			m_vertDim = 3;
	/** Number of patches. */
	protected int			m_numPatches;
	/** Domains of patches. */
	protected double[]		m_uMin, m_uMax, m_vMin, m_vMax;
	/** Parameters shown in the info panel. */
	protected Vector		m_parameter;
	/** Reflections {new part, old part, boundary} collected by reflectPart(). */
	private Vector			m_reflection = new Vector();
	/** Connections {part, boundary, part, boundary} collected by connectPart(). */
	private Vector			m_connection = new Vector();
	/** Number of steps of integration along each edge of the grid. */
	private static final int	NUM_STEPS = 8;
	/** Nodes and weights of the Gauss rule of three points on [0,1]. */
	private static final double[]	GAUSS_NODE = {.5-.5*Math.sqrt(.6), .5, .5+.5*Math.sqrt(.6)};
	private static final double[]	GAUSS_WEIGHT = {5./18., 8./18., 5./18.};

	/**
	 * Constructor of a surface with given number of patches and two line numbers.
	 */
	public PgWeierstrassDescr(int numPatches) {
		this(numPatches, 2);
	}

	/**
	 * Constructor of a surface with given number of patches and number of line numbers.
	 */
	public PgWeierstrassDescr(int numPatches, int numLines) {
		m_numPatches	= numPatches;
		m_uMin			= new double[numPatches];
		m_uMax			= new double[numPatches];
		m_vMin			= new double[numPatches];
		m_vMax			= new double[numPatches];
		m_parameter		= new Vector();
		m_conjugation	= new PuDouble("Conjugation", this);
		m_numLines		= new PuInteger[numLines];
		for (int i=0; i<numLines; i++)
			m_numLines[i] = new PuInteger("Lines "+(i+1), this);
		if (getClass() == PgWeierstrassDescr.class)
			init();
	}

	/**
	 * Reset conjugation and line numbers and empty the list of parameters,
	 * which subclasses fill again in their init().
	 */
	public void init() {
		super.init();
		m_parameter.removeAllElements();
		m_conjugation.setDefBounds(0., Math.PI/2., 0.02, 0.1);
		m_conjugation.setDefValue(0.);
		m_conjugation.init();
		for (int i=0; i<m_numLines.length; i++) {
			m_numLines[i].setDefBounds(3, 65, 1, 5);
			m_numLines[i].setDefValue(9);
			m_numLines[i].init();
		}
		for (int i=0; i<m_numPatches; i++)
			setDomain(i, 0., 1., 0., 1.);
	}

	/**
	 * Changes of conjugation and line numbers recompute the surface of the parent.
	 */
	public boolean update(Object event) {
		if (event == m_conjugation || (event != null && m_parameter.contains(event))) {
			if (m_parent != null)
				return m_parent.update(this);
			return true;
		}
		return super.update(event);
	}

	/**
	 * Add a parameter shown in the info panel.
	 */
	public void addParameter(PsObject parm) {
		if (parm != null && !m_parameter.contains(parm))
			m_parameter.addElement(parm);
	}

	/**
	 * Get enumeration of all parameters.
	 */
	public Enumeration getParameters() {
		return m_parameter.elements();
	}

	/** Set domain of a patch. */
	public void setDomain(int patchIndex, double uMin, double uMax, double vMin, double vMax) {
		m_uMin[patchIndex] = uMin;
		m_uMax[patchIndex] = uMax;
		m_vMin[patchIndex] = vMin;
		m_vMax[patchIndex] = vMax;
	}
	/** Set minimal u of the domain of a patch. */
	public void setUMin(int patchIndex, double value) { m_uMin[patchIndex] = value; }
	/** Set maximal u of the domain of a patch. */
	public void setUMax(int patchIndex, double value) { m_uMax[patchIndex] = value; }
	/** Set minimal v of the domain of a patch. */
	public void setVMin(int patchIndex, double value) { m_vMin[patchIndex] = value; }
	/** Set maximal v of the domain of a patch. */
	public void setVMax(int patchIndex, double value) { m_vMax[patchIndex] = value; }

	/** Get number of lines in u direction of a patch. */
	public int getNumULines(int patchIndex) {
		return m_numLines[0].getValue();
	}

	/** Get number of lines in v direction of a patch. */
	public int getNumVLines(int patchIndex) {
		return m_numLines[m_numLines.length > 1 ? 1 : 0].getValue();
	}

	/** Map a point of the domain of a patch into the domain of f and g. */
	public PuComplex transform(int patchIndex, PuComplex z) {
		return transform(z);
	}

	/** Map a point of the domain of the patches into the domain of f and g, the identity by default. */
	public PuComplex transform(PuComplex z) {
		return new PuComplex(z);
	}

	/** Value of the Weierstrass function f. */
	public PuComplex f(PuComplex z) {
		return PuComplex.ONE;
	}

	/** Value of the Weierstrass function g. */
	public PuComplex g(PuComplex z) {
		return new PuComplex(z);
	}

	/**
	 * Value of F at the first grid point (uMin,vMin) of a patch, zero by default.
	 */
	public PuComplex[] getFStart(int patchIndex) {
		PuComplex[] fStart = new PuComplex[m_vertDim];
		for (int i=0; i<m_vertDim; i++)
			fStart[i] = new PuComplex();
		return fStart;
	}

	/** Number of parts of the surface, one by default. */
	public int getNumParts() {
		return 1;
	}

	/** Number of parts of the part with given path, the patches for a subdivided part. */
	public int getNumParts(PiVector partPath) {
		if (partPath == null)
			return getNumParts();
		return m_numPatches;
	}

	/** Add the reflections of the surface with reflectPart(). */
	public void getReflections() {}

	/** Add the reflections of the part with given path with reflectPart(). */
	public void getReflections(PiVector partPath) {
		if (partPath == null)
			getReflections();
	}

	/** Add the connections of the parts of the part with given path with connectPart(). */
	public void getConnections(PiVector partPath) {}

	/**
	 * Set reflection types of the edges of a patch of the part with given path:
	 * 0 planar symmetry line, 1 straight line. Entries not set stay -1.
	 */
	public void getBndReflectType(PiVector partPath, int patchIndex, PiVector bndReflectType) {}

	/** Is the part with given index of the part partPath made of the patches. */
	public boolean partIsSubdivided(PiVector partPath, int patchIndex) {
		return false;
	}

	/**
	 * Are parts glued to their reflection at the boundary of a patch of the part partPath.
	 */
	public boolean connectReflection(PiVector partPath, int patchIndex) {
		return false;
	}

	/** Part newPart is the reflection of part oldPart at its boundary bnd. */
	public void reflectPart(int newPart, int oldPart, int bnd) {
		m_reflection.addElement(new int[] {newPart, oldPart, bnd});
	}

	/** Boundary bndA of part partA is glued to boundary bndB of part partB. */
	public void connectPart(int partA, int bndA, int partB, int bndB) {
		m_connection.addElement(new int[] {partA, bndA, partB, bndB});
	}

	/** Check whether path consists of the single given index. */
	public boolean equals(PiVector partPath, int index) {
		return partPath != null && partPath.getSize() == 1 && partPath.m_data[0] == index;
	}

	/**
	 * A patch as piece of a part: complex values F of the grid, three real and three imaginary
	 * components per vertex, and the reflection types of its edges.
	 */
	private static class Patch {
		int			m_nu, m_nv;
		double[][]	m_F;
		/** Normals of the vertices given by the Gauss map g, the same for all conjugations. */
		double[][]	m_N;
		int[]		m_bndType;
		/** Orientation is reversed after an odd number of reflections. */
		boolean		m_bFlip;
		Patch copy() {
			Patch p = new Patch();
			p.m_nu = m_nu;
			p.m_nv = m_nv;
			p.m_F = new double[m_F.length][];
			for (int i=0; i<m_F.length; i++)
				p.m_F[i] = m_F[i].clone();
			p.m_N = new double[m_N.length][];
			for (int i=0; i<m_N.length; i++)
				p.m_N[i] = m_N[i].clone();
			p.m_bndType = m_bndType;
			p.m_bFlip = m_bFlip;
			return p;
		}
		/** Indices of the vertices of an edge, in direction of increasing u or v. */
		int[] edge(int e) {
			int n = (e%2 == 0) ? m_nu : m_nv;
			int[] ind = new int[n];
			for (int k=0; k<n; k++) {
				switch (e) {
				case 0: ind[k] = k*m_nv; break;
				case 1: ind[k] = (m_nu-1)*m_nv+k; break;
				case 2: ind[k] = k*m_nv+m_nv-1; break;
				default: ind[k] = k;
				}
			}
			return ind;
		}
	}

	/** A part: its patches, its boundaries {patch, edge}, and glued edges {patch, edge, patch, edge}. */
	private static class Part {
		Vector	m_patch = new Vector();
		Vector	m_bnd = new Vector();
		Vector	m_glue = new Vector();
		Patch patch(int i) { return (Patch)m_patch.elementAt(i); }
		int[] bnd(int i) { return (int[])m_bnd.elementAt(i); }
	}

	/**
	 * Compute the surface: patches, reflected parts and glued edges make an element set of
	 * quadrilaterals.
	 */
	public void computeSurface(PgElementSet geom) {
		Part part = computePart(null);
		int nov = 0, noe = 0;
		int[] offset = new int[part.m_patch.size()];
		for (int i=0; i<part.m_patch.size(); i++) {
			Patch p = part.patch(i);
			offset[i] = nov;
			nov += p.m_nu*p.m_nv;
			noe += (p.m_nu-1)*(p.m_nv-1);
		}
		// Vertices of glued edges are identified with their partners.
		int[] ind = new int[nov];
		for (int i=0; i<nov; i++)
			ind[i] = i;
		for (int i=0; i<part.m_glue.size(); i++) {
			int[] gl = (int[])part.m_glue.elementAt(i);
			Patch pa = part.patch(gl[0]), pb = part.patch(gl[2]);
			int[] ea = pa.edge(gl[1]), eb = pb.edge(gl[3]);
			if (ea.length != eb.length)
				continue;
			int n = ea.length-1;
			boolean bRev = dist(pa.m_F[ea[0]], pb.m_F[eb[n]])+dist(pa.m_F[ea[n]], pb.m_F[eb[0]]) <
							dist(pa.m_F[ea[0]], pb.m_F[eb[0]])+dist(pa.m_F[ea[n]], pb.m_F[eb[n]]);
			for (int k=0; k<=n; k++) {
				int a = root(ind, offset[gl[0]]+ea[k]);
				int b = root(ind, offset[gl[2]]+eb[bRev ? n-k : k]);
				if (a != b)
					ind[Math.max(a, b)] = Math.min(a, b);
			}
		}
		int[] newInd = new int[nov];
		int num = 0;
		for (int i=0; i<nov; i++)
			newInd[i] = (root(ind, i) == i) ? num++ : newInd[root(ind, i)];
		geom.setDimOfVertices(m_vertDim);
		geom.setNumVertices(num);
		geom.setNumElements(noe);
		geom.setDimOfElements(4);
		double c = Math.cos(m_conjugation.getValue()), s = Math.sin(m_conjugation.getValue());
		PdVector[] vertex = geom.getVertices();
		PiVector[] element = geom.getElements();
		int e = 0;
		for (int i=0; i<part.m_patch.size(); i++) {
			Patch p = part.patch(i);
			for (int k=0; k<p.m_F.length; k++) {
				PdVector v = vertex[newInd[offset[i]+k]];
				for (int l=0; l<m_vertDim; l++)
					v.m_data[l] = c*p.m_F[k][l]+s*p.m_F[k][m_vertDim+l];
			}
			for (int a=0; a<p.m_nu-1; a++) {
				for (int b=0; b<p.m_nv-1; b++) {
					int v0 = newInd[offset[i]+a*p.m_nv+b], v1 = newInd[offset[i]+(a+1)*p.m_nv+b];
					int v2 = newInd[offset[i]+(a+1)*p.m_nv+b+1], v3 = newInd[offset[i]+a*p.m_nv+b+1];
					if (p.m_bFlip)
						element[e++].set(v0, v3, v2, v1);
					else
						element[e++].set(v0, v1, v2, v3);
				}
			}
		}
		geom.makeNeighbour();
		geom.makeElementNormals();
		geom.makeVertexNormals();
	}

	private static int root(int[] ind, int i) {
		while (ind[i] != i)
			i = ind[i];
		return i;
	}

	private static double dist(double[] a, double[] b) {
		double d = 0.;
		for (int i=0; i<a.length; i++)
			d += (a[i]-b[i])*(a[i]-b[i]);
		return d;
	}

	/**
	 * Compute the part with given path from its patches, subdivided parts and reflections.
	 */
	private Part computePart(PiVector partPath) {
		int numParts = getNumParts(partPath);
		m_reflection.removeAllElements();
		getReflections(partPath);
		Vector reflection = (Vector)m_reflection.clone();
		m_connection.removeAllElements();
		getConnections(partPath);
		Vector connection = (Vector)m_connection.clone();

		Part[] child = new Part[numParts];
		boolean[] bReflected = new boolean[numParts];
		for (int i=0; i<reflection.size(); i++) {
			int[] r = (int[])reflection.elementAt(i);
			if (r[0] < numParts)
				bReflected[r[0]] = true;
		}
		for (int i=0; i<numParts; i++) {
			if (bReflected[i])
				continue;
			if (partIsSubdivided(partPath, i)) {
				int len = (partPath == null) ? 0 : partPath.getSize();
				PiVector path = new PiVector(len+1);
				for (int k=0; k<len; k++)
					path.m_data[k] = partPath.m_data[k];
				path.m_data[len] = i;
				child[i] = computePart(path);
			} else if (i < m_numPatches) {
				child[i] = computePatch(partPath, i);
			}
		}
		// Parts of their own are moved along connections to meet their partners.
		boolean[] bPlaced = new boolean[numParts];
		for (int i=0; i<numParts; i++) {
			if (child[i] != null) {
				bPlaced[i] = true;
				break;
			}
		}
		for (boolean bMoved = true; bMoved; ) {
			bMoved = false;
			for (int i=0; i<connection.size(); i++) {
				int[] cn = (int[])connection.elementAt(i);
				if (cn[0] >= numParts || cn[2] >= numParts || child[cn[0]] == null || child[cn[2]] == null)
					continue;
				if (bPlaced[cn[0]] && !bPlaced[cn[2]]) {
					translate(child[cn[2]], cn[3], child[cn[0]], cn[1]);
					bPlaced[cn[2]] = bMoved = true;
				} else if (bPlaced[cn[2]] && !bPlaced[cn[0]]) {
					translate(child[cn[0]], cn[1], child[cn[2]], cn[3]);
					bPlaced[cn[0]] = bMoved = true;
				}
			}
		}
		Vector glue = new Vector();
		for (int i=0; i<reflection.size(); i++) {
			int[] r = (int[])reflection.elementAt(i);
			// Reflections beyond the number of parts are not needed.
			if (r[0] >= numParts)
				continue;
			if (r[1] >= numParts || child[r[1]] == null || r[2] >= child[r[1]].m_bnd.size()) {
				PsDebug.warning("reflection not available, part = "+r[0]);
				continue;
			}
			child[r[0]] = reflect(child[r[1]], r[2]);
			int[] b = child[r[1]].bnd(r[2]);
			if (connectReflection(partPath, b[0]))
				glue.addElement(new int[] {r[1], r[2], r[0], r[2]});
		}
		for (int i=0; i<connection.size(); i++)
			glue.addElement(connection.elementAt(i));

		// Compose the part, boundaries glued to other boundaries are no longer boundaries.
		Part part = new Part();
		int[] offset = new int[numParts];
		for (int i=0; i<numParts; i++) {
			offset[i] = part.m_patch.size();
			if (child[i] == null)
				continue;
			for (int k=0; k<child[i].m_patch.size(); k++)
				part.m_patch.addElement(child[i].m_patch.elementAt(k));
			for (int k=0; k<child[i].m_glue.size(); k++) {
				int[] gl = (int[])child[i].m_glue.elementAt(k);
				part.m_glue.addElement(new int[] {offset[i]+gl[0], gl[1], offset[i]+gl[2], gl[3]});
			}
		}
		for (int i=0; i<numParts; i++) {
			if (child[i] == null)
				continue;
			for (int k=0; k<child[i].m_bnd.size(); k++) {
				boolean bGlued = false;
				for (int l=0; l<connection.size(); l++) {
					int[] cn = (int[])connection.elementAt(l);
					if ((cn[0] == i && cn[1] == k) || (cn[2] == i && cn[3] == k))
						bGlued = true;
				}
				int[] b = child[i].bnd(k);
				if (!bGlued)
					part.m_bnd.addElement(new int[] {offset[i]+b[0], b[1]});
			}
		}
		for (int i=0; i<glue.size(); i++) {
			int[] gl = (int[])glue.elementAt(i);
			if (gl[0] >= numParts || gl[2] >= numParts || child[gl[0]] == null || child[gl[2]] == null
				|| gl[1] >= child[gl[0]].m_bnd.size() || gl[3] >= child[gl[2]].m_bnd.size())
				continue;
			int[] a = child[gl[0]].bnd(gl[1]);
			int[] b = child[gl[2]].bnd(gl[3]);
			part.m_glue.addElement(new int[] {offset[gl[0]]+a[0], a[1], offset[gl[2]]+b[0], b[1]});
		}
		return part;
	}

	/**
	 * Integrate F over the grid of a patch, first along the edge v=vMin, then along the v-lines.
	 */
	private Part computePatch(PiVector partPath, int patchIndex) {
		Patch p = new Patch();
		p.m_nu = Math.max(2, getNumULines(patchIndex));
		p.m_nv = Math.max(2, getNumVLines(patchIndex));
		p.m_F = new double[p.m_nu*p.m_nv][];
		p.m_N = new double[p.m_nu*p.m_nv][];
		PuComplex[] fStart = getFStart(patchIndex);
		double[] F = new double[2*m_vertDim];
		for (int l=0; l<m_vertDim; l++) {
			F[l] = fStart[l].re;
			F[m_vertDim+l] = fStart[l].im;
		}
		double du = (m_uMax[patchIndex]-m_uMin[patchIndex])/(p.m_nu-1);
		double dv = (m_vMax[patchIndex]-m_vMin[patchIndex])/(p.m_nv-1);
		for (int i=0; i<p.m_nu; i++) {
			double u = m_uMin[patchIndex]+i*du;
			if (i > 0) {
				F = p.m_F[(i-1)*p.m_nv].clone();
				integrate(patchIndex, F, u-du, m_vMin[patchIndex], u, m_vMin[patchIndex]);
			}
			p.m_F[i*p.m_nv] = F.clone();
			for (int j=1; j<p.m_nv; j++) {
				double v = m_vMin[patchIndex]+j*dv;
				integrate(patchIndex, F, u, v-dv, u, v);
				p.m_F[i*p.m_nv+j] = F.clone();
			}
			for (int j=0; j<p.m_nv; j++)
				p.m_N[i*p.m_nv+j] = gaussMap(g(transform(patchIndex, new PuComplex(u, m_vMin[patchIndex]+j*dv))));
		}
		PiVector bndType = new PiVector(4);
		bndType.setConstant(-1);
		getBndReflectType(partPath, patchIndex, bndType);
		p.m_bndType = bndType.m_data;
		Part part = new Part();
		part.m_patch.addElement(p);
		for (int e=0; e<4; e++)
			part.m_bnd.addElement(new int[] {0, e});
		return part;
	}

	/**
	 * Add the integral of the Weierstrass form along the segment from (u0,v0) to (u1,v1)
	 * of the domain of a patch to F. The image of each of NUM_STEPS pieces under transform()
	 * is replaced by its chord, on which the Gauss rule of three points integrates.
	 */
	private void integrate(int patchIndex, double[] F, double u0, double v0, double u1, double v1) {
		PuComplex z0 = transform(patchIndex, new PuComplex(u0, v0));
		for (int k=0; k<NUM_STEPS; k++) {
			double t = (k+1.)/NUM_STEPS;
			PuComplex z1 = transform(patchIndex, new PuComplex(u0+t*(u1-u0), v0+t*(v1-v0)));
			PuComplex dz = PuComplex.sub(z1, z0);
			for (int n=0; n<3; n++) {
				PuComplex z = PuComplex.add(z0, PuComplex.mult(dz, GAUSS_NODE[n]));
				PuComplex fv = f(z), gv = g(z), g2 = PuComplex.sqr(gv);
				PuComplex[] phi = {
					PuComplex.mult(PuComplex.mult(fv, PuComplex.sub(PuComplex.ONE, g2)), .5),
					PuComplex.mult(PuComplex.mult(fv, PuComplex.add(g2, 1.)), new PuComplex(0., .5)),
					PuComplex.mult(fv, gv)};
				for (int l=0; l<m_vertDim && l<3; l++) {
					PuComplex w = PuComplex.mult(phi[l], dz).mult(GAUSS_WEIGHT[n]);
					// Singular points of the data are skipped.
					if (Double.isNaN(w.re) || Double.isInfinite(w.re) || Double.isNaN(w.im) || Double.isInfinite(w.im))
						continue;
					F[l] += w.re;
					F[m_vertDim+l] += w.im;
				}
			}
			z0 = z1;
		}
	}

	/**
	 * Translate part a by a constant such that the mean of F on its boundary bndA
	 * equals the mean of F on boundary bndB of part b.
	 */
	private void translate(Part a, int bndA, Part b, int bndB) {
		if (bndA >= a.m_bnd.size() || bndB >= b.m_bnd.size())
			return;
		double[] ma = mean(a, bndA), mb = mean(b, bndB);
		for (int i=0; i<a.m_patch.size(); i++) {
			double[][] F = a.patch(i).m_F;
			for (int k=0; k<F.length; k++)
				for (int l=0; l<F[k].length; l++)
					F[k][l] += mb[l]-ma[l];
		}
	}

	private double[] mean(Part part, int bnd) {
		int[] b = part.bnd(bnd);
		Patch p = part.patch(b[0]);
		int[] edge = p.edge(b[1]);
		double[] m = new double[2*m_vertDim];
		for (int k=0; k<edge.length; k++)
			for (int l=0; l<m.length; l++)
				m[l] += p.m_F[edge[k]][l]/edge.length;
		return m;
	}

	/**
	 * Reflect a part at its boundary bnd. The symmetry L of the surface with conjugation 0 at
	 * this boundary, a mirror plane or a rotation about a straight line, acts on F by
	 * F -> L*conj(F) + C, where C keeps the boundary fixed.
	 */
	private Part reflect(Part part, int bnd) {
		int[] b = part.bnd(bnd);
		Patch p = part.patch(b[0]);
		int[] edge = p.edge(b[1]);
		int n = edge.length;
		double[][] L = new double[m_vertDim][m_vertDim];
		if (p.m_bndType[b[1]] == 1) {
			// Rotation by pi about the line: L = 2*d*d^t - I.
			double[] d = realDiff(p.m_F[edge[n-1]], p.m_F[edge[0]]);
			normalize(d);
			for (int i=0; i<m_vertDim; i++)
				for (int j=0; j<m_vertDim; j++)
					L[i][j] = 2.*d[i]*d[j]-(i == j ? 1. : 0.);
		} else {
			// Mirror at the plane spanned by the tangent of the boundary curve and the surface
			// normal: L = I - 2*n*n^t. If they are parallel, the plane of the curve closed by its
			// chord is taken.
			int k = n/2;
			double[] t = realDiff(p.m_F[edge[Math.min(k+1, n-1)]], p.m_F[edge[Math.max(k-1, 0)]]);
			double[] nrm = cross(t, p.m_N[edge[k]]);
			if (Math.sqrt(dot(nrm, nrm)) < 1.e-6*Math.sqrt(dot(t, t))) {
				double[] c = realDiff(p.m_F[edge[0]], new double[m_vertDim]);
				nrm = new double[3];
				for (int j=1; j<n-1; j++) {
					double[] a = cross(realDiff(p.m_F[edge[j]], c), realDiff(p.m_F[edge[j+1]], c));
					for (int i=0; i<3; i++)
						nrm[i] += a[i];
				}
			}
			normalize(nrm);
			for (int i=0; i<m_vertDim; i++)
				for (int j=0; j<m_vertDim; j++)
					L[i][j] = (i == j ? 1. : 0.)-2.*nrm[i]*nrm[j];
		}
		Part refl = new Part();
		for (int i=0; i<part.m_patch.size(); i++) {
			Patch q = part.patch(i).copy();
			q.m_bFlip = !q.m_bFlip;
			for (int k=0; k<q.m_F.length; k++) {
				q.m_F[k] = reflect(L, q.m_F[k]);
				double[] nv = new double[3];
				for (int l=0; l<3; l++)
					for (int j=0; j<3; j++)
						nv[l] += L[l][j]*q.m_N[k][j];
				q.m_N[k] = nv;
			}
			refl.m_patch.addElement(q);
		}
		refl.m_bnd = part.m_bnd;
		refl.m_glue = part.m_glue;
		translate(refl, bnd, part, bnd);
		return refl;
	}

	/** Apply F -> L*conj(F). */
	private double[] reflect(double[][] L, double[] F) {
		double[] G = new double[F.length];
		for (int i=0; i<m_vertDim; i++) {
			for (int j=0; j<m_vertDim; j++) {
				G[i] += L[i][j]*F[j];
				G[m_vertDim+i] -= L[i][j]*F[m_vertDim+j];
			}
		}
		return G;
	}

	private double[] realDiff(double[] a, double[] b) {
		double[] d = new double[m_vertDim];
		for (int i=0; i<m_vertDim; i++)
			d[i] = a[i]-b[i];
		return d;
	}

	/** Unit normal of the surface given by the value of the Gauss map g, by stereographic projection. */
	private static double[] gaussMap(PuComplex g) {
		double a = g.re*g.re+g.im*g.im;
		if (Double.isNaN(a) || Double.isInfinite(a))
			return new double[] {0., 0., 1.};
		return new double[] {2.*g.re/(a+1.), 2.*g.im/(a+1.), (a-1.)/(a+1.)};
	}

	private static double[] cross(double[] a, double[] b) {
		return new double[] {a[1]*b[2]-a[2]*b[1], a[2]*b[0]-a[0]*b[2], a[0]*b[1]-a[1]*b[0]};
	}

	private static double dot(double[] a, double[] b) {
		double d = 0.;
		for (int i=0; i<a.length; i++)
			d += a[i]*b[i];
		return d;
	}

	private static void normalize(double[] d) {
		double len = 0.;
		for (int i=0; i<d.length; i++)
			len += d[i]*d[i];
		len = Math.sqrt(len);
		if (len > 0.)
			for (int i=0; i<d.length; i++)
				d[i] /= len;
	}
}
