package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwCurvature;

/**
 * Energy functional implementation for the squared Gauss curvature at the vertices of a surface.
 * 
 */
public class PnGaussEnergy extends PnEnergy {
	/** Number of elements of the surface. */
	protected int m_noe;
	/**
	 * Local array to store current element vertices.
	 */
	protected PdVector[] m_v;
	/**
	 * Temporary vector to store cot() cross vectors.
	 */
	protected PdVector[] m_cVec;
	/**
	 * Temporary vector to store lengths of opposite edge length.
	 */
	protected PdVector m_cLen;
	/**
	 * Temporary vector to store sines of the angles at the element vertices.
	 */
	protected PdVector m_cSin;
	/**
	 * Temporary vector to store Jc vectors.
	 */
	protected PdVector[] m_JcVec;
	/**
	 * Temporary vector to store gradient of energy functional.
	 */
	protected PdVector m_grad;

	/**
	 * Gauss curvature at vertices of surface.
	 */
	protected PdVector m_gauss;
	/**
	 * Internal backup of surface.
	 */
	protected PgElementSet m_geomClone;

	/**
	 * Constructor.
	 */
	public PnGaussEnergy() {
		// Only the exact class runs init here, so a subclass's init is not started from this
		// constructor before the subclass's own fields are set.
		if (getClass() == PnGaussEnergy.class)
			init();
	}

	/**
	 * Initialize members with default values.
	 */
	public void init() {
		super.init();
		m_v = null;
		m_cVec = null;
		m_cLen = null;
		m_cSin = null;
		m_JcVec = null;
		m_grad = null;
		m_gauss = null;
	}

	/**
	 * Optionally initialize with initial surface geometry, this is not needed here.
	 * 
	 * @param domain
	 *            given domain.
	 * @param surface
	 *            given surface to work on.
	 */
	@Override
	public void initSurface(PgElementSet domain, PgElementSet surface) {
	}

	/**
	 * Set new surface, to be called prior to initSurface.
	 * 
	 * @param domain
	 *            given domain.
	 * @param surface
	 *            given surface to work on.
	 */
	@Override
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
	    // Checked before super.setSurface so that a null surface is rejected without calling it.
	    if (surface == null) {
            PsDebug.warning("missing surface geometry.");
            return false;
        }
		if (!super.setSurface(domain, surface))
			return false;
		// The gradient loop reads exactly three vertices per element, so any non-triangle surface
		// is triangulated in place first.
		if (m_surface.getDimOfElements() != 3) {
			PsDebug.warning("surface=" + m_surface.getName() + " not triangulated");
			PgElementSet.triangulate(m_surface);
		}
		// eval and evalGradient overwrite the vertex coordinates of this copy, so m_surface itself
		// is never moved by them.
		if (m_geomClone == null)
			m_geomClone = (PgElementSet) m_surface.clone();
		else
			m_geomClone.copy(m_surface);
		// Buffers are rebuilt only on the first call or when the vertex dimension changes; m_gauss
		// is resized below on every call because the vertex count can change.
		if (m_v == null || m_v[0].getSize() != m_dim) {
			m_v = PdVector.realloc(m_v, 3, m_dim);
			m_cVec = PdVector.realloc(m_cVec, 3, m_dim);
			m_cLen = new PdVector(3);
			m_cSin = new PdVector(3);
			m_JcVec = PdVector.realloc(m_JcVec, 3, m_dim);
			m_grad = new PdVector(m_dim);
			m_gauss = new PdVector();
		}
		m_gauss.setSize(surface.getNumVertices());
		// Read after triangulation, so this is the number of triangles.
		m_noe = m_surface.getNumElements();
		return true;
	}

	/**
	 * Evaluate the energy.
	 * 
	 * @param coord
	 *            coordinate vector
	 * @return energy value
	 */
	@Override
	public double eval(PdVector coord) {
		// coord holds m_dim entries per vertex, vertex by vertex; with m_dim 3, vertex 2 starts at
		// index 6.
		PdVector[] vertex = m_geomClone.getVertices();
		int nov = m_geomClone.getNumVertices();
		int ipos = 0;
		for (int i = 0; i < nov; i++) {
			for (int k = 0; k < m_dim; k++)
				vertex[i].m_data[k] = coord.m_data[ipos++];
		}
		PwCurvature.getGaussCurvature(m_geomClone, m_gauss);
		// The energy is the sum over all vertices of the squared Gauss curvature.
		double totalAbs = 0;
		for (int i = 0; i < nov; i++) {
			double curv = m_gauss.getEntry(i);
			totalAbs += curv * curv;
		}
		return totalAbs;
	}

	/**
	 * Evaluate the gradient of the energy.
	 * 
	 * @param coord
	 *            coordinates of varied surface
	 * @return vector containing the gradient
	 */
	@Override
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if (gradient == null) {
			// With no caller vector, m_store is used; an empty store paired with a non-empty coord
			// means setSurface never sized it.
			if (m_store == null || (m_store.getSize() == 0 && coord.getSize() != 0)) {
				PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
				return null;
			}
			gradient = m_store;
		}
		// Every vertex receives contributions from several elements through +=, so the vector must
		// start at zero.
		gradient.setConstant(0.0);
        PdVector[] vertex = m_geomClone.getVertices();
		int nov = m_geomClone.getNumVertices();
		int ipos = 0;
		for (int i = 0; i < nov; i++) {
			for (int k = 0; k < m_dim; k++)
				vertex[i].m_data[k] = coord.m_data[ipos++];
		}
		// The curvature at each vertex weights its terms below, so it is recomputed for coord
		// first.
		PwCurvature.getGaussCurvature(m_geomClone, m_gauss);
		PiVector[] element = m_geomClone.getElements();
		// Add surface triangle contribution to gradient.
		PdVector vCtg = new PdVector(3);
		double ctg[] = vCtg.m_data;
		boolean ctgOutOfRange = false;
		for (int i = 0; i < m_noe; i++) {
			// Get element vertex coordinates.
			for (int j = 0; j < 3; j++) {
				ipos = m_dim * element[i].getEntry(j);
				for (int k = 0; k < m_dim; k++)
					m_v[j].m_data[k] = coord.m_data[ipos++];
			}
			// Get the cotangents
			PuVectorGeom.ctg(ctg, m_v[0], m_v[1], m_v[2]);
			// Cotangents above 10000 in magnitude mean a nearly degenerate triangle; the warning
			// appears once per call and the computation still continues.
			if (!ctgOutOfRange && vCtg.maxAbs() > 10000) {
			    ctgOutOfRange = true;
                PsDebug.warning("ctg out of range, first in elem = "+i);
			}
			// Get the cot vectors and edge length.
			for (int j = 0; j < 3; j++) {
				// m_cVec[j] is the edge opposite vertex j, pointing from vertex j+1 to vertex j+2;
				// for j=0 it is v2-v1.
				m_cVec[j].sub(m_v[(j + 2) % 3], m_v[(j + 1) % 3]);
				m_cLen.setEntry(j, m_cVec[j].length());
			}
			// Get the sin ie 2 * trianlge areas / (len(ci1)*len(ci2))
			double area = m_geomClone.getAreaOfElement(i);
			for (int j = 0; j < 3; j++) {
				// The sine at vertex j uses the two edges meeting there, c[j+1] and c[j+2], since
				// |c1||c2|sin = 2*area. The area comes from the clone, which already holds coord.
				m_cSin.setEntry(j, 2.0 * area
						/ (m_cLen.getEntry((j + 2) % 3) * m_cLen.getEntry((j + 1) % 3)));
			}
			// Compute the J*c vectors.
			for (int j = 0; j < 3; j++) {
				// JcVec[j] = ctg[j+1]*c[j+1] - ctg[j+2]*c[j+2], with indices taken mod 3.
				m_JcVec[j].blend(ctg[(j + 1) % 3], m_cVec[(j + 1) % 3], -ctg[(j + 2) % 3], m_cVec[(j + 2) % 3]);
			}

			// Add gradient contribution for each vertex of element.
			for (int j = 0; j < 3; j++) {
				int pInd = element[i].getEntry(j);
				ipos = m_dim * pInd;
				// Add to gradient of first vertex in element.
				m_grad.sub(m_cVec[(j + 2) % 3], m_cVec[(j + 1) % 3]);
				m_grad.blendBase(m_grad, ctg[j], m_JcVec[j]);
				// Scaled by the curvature at vertex j and divided by the product of the two edge
				// lengths meeting at j.
				m_grad.multScalar(-2.0 * m_cSin.getEntry(j) * m_gauss.getEntry(pInd)
						/ (m_cLen.getEntry((j + 2) % 3) * m_cLen.getEntry((j + 1) % 3)));
				for (int k = 0; k < m_dim; k++)
					gradient.m_data[ipos++] += m_grad.m_data[k];

				// Edge c[j+2] joins vertex j and vertex j+1, so its squared length scales this
				// term.
				int qInd = element[i].getEntry((j + 1) % 3);
				ipos = m_dim * qInd;
				// Add to gradient of second vertex in element.
				m_grad.copy(m_JcVec[(j + 2) % 3]);
				m_grad.multScalar(-2.0 * m_gauss.getEntry(qInd)
				/ (m_cLen.getEntry((j + 2) % 3) * m_cLen.getEntry((j + 2) % 3)));
				for (int k = 0; k < m_dim; k++)
					gradient.m_data[ipos++] += m_grad.m_data[k];

				// Edge c[j+1] joins vertex j and vertex j+2.
				qInd = element[i].getEntry((j + 2) % 3);
				ipos = m_dim * qInd;
				// Add to gradient of third vertex in element.
				m_grad.copy(m_JcVec[(j + 1) % 3]);
				m_grad.multScalar(-2.0 * m_gauss.getEntry(qInd)
				/ (m_cLen.getEntry((j + 1) % 3) * m_cLen.getEntry((j + 1) % 3)));
				for (int k = 0; k < m_dim; k++)
					gradient.m_data[ipos++] += m_grad.m_data[k];
			}
		}
		// Applied once to the fully accumulated gradient.
		return constrainGradient(coord, gradient);
	}

}
