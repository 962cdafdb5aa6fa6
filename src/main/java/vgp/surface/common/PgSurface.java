package vgp.surface.common;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.object.PsUtil;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Classic parametrized surface computed from a descriptor PgSurfaceDescr.
 * The u-v grid of the descriptor's domain is mapped by its coordinate functions.
 * The grid is made of quadrilaterals, or of triangles if the alternate grid or the
 * diamond direction is enabled; the dual grid samples the centers of the grid cells.
 * @see PgSurfaceDescr
 */
public class PgSurface extends PgElementSet {
	/** Descriptor of surface. */
	protected PgSurfaceDescr	m_descr;
	/** Flag whether the diagonals of triangles alternate like a checkerboard. */
	protected boolean			m_bAlternateGrid;
	/** Flag whether the diagonals of triangles go from (u,v+1) to (u+1,v) instead of (u,v) to (u+1,v+1). */
	protected boolean			m_bDiamondDirection;
	/** Flag whether the vertices are the centers of the cells of the u-v grid. */
	protected boolean			m_bDualGrid;

	/**
	 * Constructor of a surface in space of given dimension.
	 */
	public PgSurface(int dim) {
		super(dim);
		if (getClass() == PgSurface.class)
			init();
	}

	/**
	 * Get descriptor of surface.
	 */
	public PgSurfaceDescr getDescr() {
		return m_descr;
	}

	/**
	 * Set descriptor of surface, whose changes recompute this surface.
	 */
	public void setDescr(PgSurfaceDescr descr) {
		if (descr == null) {
			PsDebug.warning("missing descriptor");
			return;
		}
		m_descr = descr;
		m_descr.setParent(this);
		setName(descr.getName());
		if (descr.m_defaultAmbientSpace >= 0)
			setAmbientSpace(descr.m_defaultAmbientSpace);
		if (descr.m_defaultAmbientProj >= 0)
			setAmbientProjection(descr.m_defaultAmbientProj);
	}

	/**
	 * Select surface by its index in the list PgSurfaceDescr.CLASS_SURFACE.
	 * @return false if index out of range or descriptor not available.
	 */
	public boolean setSurface(int type) {
		if (type < 0 || type >= PgSurfaceDescr.CLASS_SURFACE.length) {
			PsDebug.warning("surface type=" + type + " not available, check range.");
			return false;
		}
		String className = PjSurface.BASE_SURFACE_NAME + PgSurfaceDescr.CLASS_SURFACE[type].replace(" ", "");
		PgSurfaceDescr descr = (PgSurfaceDescr)PsUtil.newInstance(className);
		if (descr == null) {
			PsDebug.warning("missing surface descriptor = " + className);
			return false;
		}
		setDimOfVertices(descr.getDimOfSurface());
		setDescr(descr);
		return true;
	}

	/**
	 * A change of the descriptor recomputes the surface.
	 */
	public boolean update(Object event) {
		if (event != null && event == m_descr) {
			computeSurface();
			return super.update(this);
		}
		return super.update(event);
	}

	/** Is the triangulation of the grid alternating from cell to cell. */
	public boolean isEnabledAlternateGrid() {
		return m_bAlternateGrid;
	}

	/** Set whether the triangulation of the grid alternates from cell to cell. */
	public void setEnabledAlternateGrid(boolean flag) {
		m_bAlternateGrid = flag;
	}

	/** Get direction of the diagonals of triangulated cells. */
	public boolean getDiamondDirection() {
		return m_bDiamondDirection;
	}

	/** Set direction of the diagonals of triangulated cells. */
	public void setDiamondDirection(boolean flag) {
		m_bDiamondDirection = flag;
	}

	/** Are the vertices the centers of the grid cells. */
	public boolean isEnabledDualGrid() {
		return m_bDualGrid;
	}

	/** Set whether the vertices are the centers of the grid cells. */
	public void setEnabledDualGrid(boolean flag) {
		m_bDualGrid = flag;
	}

	/**
	 * Compute vertices, elements, boundary, normals and textures from the descriptor.
	 * In a periodic direction the vertices of the last line are identified with the
	 * vertices of the first line at the same position, possibly in reversed or shifted
	 * order as for non-orientable surfaces; the grid stays open if they do not meet.
	 */
	public void computeSurface() {
		if (m_descr == null) {
			PsDebug.warning("missing descriptor");
			return;
		}
		int nu = m_descr.getNumULines();
		int nv = m_descr.getNumVLines();
		// The dual grid has one line less, its lines lie between the lines of the grid.
		int mu = m_bDualGrid ? nu-1 : nu;
		int mv = m_bDualGrid ? nv-1 : nv;
		if (mu < 1 || mv < 1) {
			setNumVertices(0);
			setNumElements(0);
			return;
		}
		double shift = m_bDualGrid ? 0.5 : 0.;
		double uMin = m_descr.getUMin(), du = (m_descr.getUMax()-uMin)/Math.max(nu-1, 1);
		double vMin = m_descr.getVMin(), dv = (m_descr.getVMax()-vMin)/Math.max(nv-1, 1);
		setNumVertices(mu*mv);
		PdVector fun = new PdVector(getDimOfVertices());
		double[] arg = new double[2];
		boolean bExpr = m_descr.useFunctionExpression() && m_descr.getFunction() != null;
		for (int i=0; i<mu; i++) {
			for (int j=0; j<mv; j++) {
				arg[0] = uMin+(i+shift)*du;
				arg[1] = vMin+(j+shift)*dv;
				fun.setConstant(0.);
				if (bExpr)
					m_descr.getFunction().eval(fun.m_data, arg);
				else
					m_descr.calc_f(fun, arg[0], arg[1]);
				setVertex(i*mv+j, fun);
			}
		}
		removeBoundaries();
		// Quadrilaterals, also after a triangulated grid.
		setDimOfElements(4);
		makeQuadrConn(mu, mv);
		if (m_bAlternateGrid || m_bDiamondDirection)
			makeTriangleConn(mu, mv);
		if (mu > 1 && mv > 1)
			makeVertexTextureFromUV(mu, mv, 0);
		if (!m_bDualGrid && mu > 1 && mv > 1) {
			int[] index = new int[mu*mv];
			for (int i=0; i<index.length; i++)
				index[i] = i;
			boolean bClose = m_descr.isUPeriodic() && identifyLines(index, (mu-1)*mv, 1, 0, 1, mv);
			bClose |= m_descr.isVPeriodic() && identifyLines(index, mv-1, mv, 0, mv, mu);
			if (bClose) {
				PiVector[] elem = getElements();
				for (int i=0; i<getNumElements(); i++)
					for (int j=0; j<elem[i].getSize(); j++)
						elem[i].m_data[j] = root(index, elem[i].m_data[j]);
				removeUnusedVertices();
				makeNeighbour();
			}
		}
		makeBoundary();
		if (getDimOfVertices() == 3) {
			makeElementNormals();
			makeVertexNormals();
		}
	}

	/**
	 * Identify the vertices of a last line with the vertices of the first line at the same position.
	 * @param index array to which the identified vertices are entered, index[i] is a vertex
	 *        identified with i, or i itself
	 * @param last first vertex of last line
	 * @param lastStep index step along the last line
	 * @param first first vertex of first line
	 * @param firstStep index step along the first line
	 * @param num number of vertices of a line
	 * @return false if a vertex of the last line has no partner in the first line
	 */
	private boolean identifyLines(int[] index, int last, int lastStep, int first, int firstStep, int num) {
		PdVector[] bnd = getBounds();
		double eps = 1.e-6*(PdVector.dist(bnd[0], bnd[1])+1.e-6);
		int[] partner = new int[num];
		for (int k=0; k<num; k++) {
			partner[k] = -1;
			for (int l=0; l<num && partner[k] < 0; l++) {
				if (PdVector.dist(getVertex(last+k*lastStep), getVertex(first+l*firstStep)) < eps)
					partner[k] = first+l*firstStep;
			}
			if (partner[k] < 0)
				return false;
		}
		// Identified vertices form classes, each represented by its smallest index.
		for (int k=0; k<num; k++) {
			int a = root(index, last+k*lastStep), b = root(index, partner[k]);
			index[Math.max(a, b)] = Math.min(a, b);
		}
		return true;
	}

	private static int root(int[] index, int i) {
		while (index[i] != i)
			i = index[i];
		return i;
	}

	/**
	 * Split each quadrilateral of the grid into two triangles along the diagonal given by
	 * the diamond direction, alternating from cell to cell if the alternate grid is enabled.
	 */
	private void makeTriangleConn(int mu, int mv) {
		int nu = mu-1;
		int nv = mv-1;
		setNumElements(2*nu*nv);
		setDimOfElements(3);
		PiVector[] elem = getElements();
		int ind = 0;
		for (int i=0; i<nu; i++) {
			int i1 = i+1;
			for (int j=0; j<nv; j++) {
				int j1 = j+1;
				int a = i*mv+j, b = i1*mv+j, c = i1*mv+j1, d = i*mv+j1;
				boolean bFlip = m_bDiamondDirection ^ (m_bAlternateGrid && (i+j)%2 == 1);
				if (bFlip) {
					elem[ind++].set(a, b, d);
					elem[ind++].set(b, c, d);
				} else {
					elem[ind++].set(a, b, c);
					elem[ind++].set(a, c, d);
				}
			}
		}
		makeNeighbour();
	}
}
