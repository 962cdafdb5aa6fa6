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

	public boolean isEnabledAlternateGrid() {
		return m_bAlternateGrid;
	}

	public void setEnabledAlternateGrid(boolean flag) {
		m_bAlternateGrid = flag;
	}

	public boolean getDiamondDirection() {
		return m_bDiamondDirection;
	}

	public void setDiamondDirection(boolean flag) {
		m_bDiamondDirection = flag;
	}

	public boolean isEnabledDualGrid() {
		return m_bDualGrid;
	}

	public void setEnabledDualGrid(boolean flag) {
		m_bDualGrid = flag;
	}

	/**
	 * Compute vertices, elements, boundary, normals and textures from the descriptor.
	 * A periodic direction drops its last line, which equals the first, and closes the grid.
	 */
	public void computeSurface() {
		if (m_descr == null) {
			PsDebug.warning("missing descriptor");
			return;
		}
		int nu = m_descr.getNumULines();
		int nv = m_descr.getNumVLines();
		boolean bClosedU = m_descr.isUPeriodic();
		boolean bClosedV = m_descr.isVPeriodic();
		// The dual grid has one line less, its lines lie between the lines of the grid.
		int mu = (m_bDualGrid || bClosedU) ? nu-1 : nu;
		int mv = (m_bDualGrid || bClosedV) ? nv-1 : nv;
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
		makeQuadrConn(mu, mv, bClosedU, bClosedV);
		if (m_bAlternateGrid || m_bDiamondDirection)
			makeTriangleConn(mu, mv, bClosedU, bClosedV);
		makeQuadrBnd(mu, mv);
		if (getDimOfVertices() == 3) {
			makeElementNormals();
			makeVertexNormals();
		}
		if (mu > 1 && mv > 1)
			makeVertexTextureFromUV(mu, mv, 0);
	}

	/**
	 * Split each quadrilateral of the grid into two triangles along the diagonal given by
	 * the diamond direction, alternating from cell to cell if the alternate grid is enabled.
	 */
	private void makeTriangleConn(int mu, int mv, boolean bClosedU, boolean bClosedV) {
		int nu = bClosedU ? mu : mu-1;
		int nv = bClosedV ? mv : mv-1;
		setNumElements(2*nu*nv);
		setDimOfElements(3);
		PiVector[] elem = getElements();
		int ind = 0;
		for (int i=0; i<nu; i++) {
			int i1 = (i+1)%mu;
			for (int j=0; j<nv; j++) {
				int j1 = (j+1)%mv;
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
