/*
 * Computes the square of the volume enclosed by a triangulated surface, and a gradient of it, from
 * a flat coordinate vector holding m_dim entries per vertex. setSurface must run first: it
 * triangulates the surface when its elements are not triangles and allocates the scratch vectors
 * m_v, m_normal and m_origin, which eval and evalGradient then overwrite for each triangle. Each
 * triangle adds a cone volume, area times height over three, with apex at the origin.
 */
package jvx.numeric;

import jv.geom.PgElementSet;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/*
 * PnVolumeEnergy calculates the squared volume enclosed by the surface.
 *
 */
public class PnVolumeEnergy extends PnEnergy {

	/** number of elements of the boundary surface */
	protected int m_noe;

	protected PdVector m_origin;

	protected PdVector m_normal;

	protected PdVector[] m_v;
	/**
	 * construct a PnVolumeEnergy.
	 */
	public PnVolumeEnergy() {
		// init runs only when the object is exactly this class, so a subclass constructor must
		// call it itself.
		Class thisClass = getClass();
		Class cached = cachedClass;
		if (cached == null) {
			try {
				cachedClass = cached = Class.forName("jvx.numeric.PnVolumeEnergy");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if (thisClass == cached)
			init();
	}

	/**
	 * initializes the PnVolumeEnergy.
	 */
	public void init() {
		super.init();
		m_v = null;
	}

	public void initSurface(PgElementSet domain, PgElementSet surface) {
		// need no surface init
	}

	/**
	 * sets up this PnVolumeEnergy for the given surface, which is triangulated if necessary.
	 */
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		if (super.setSurface(domain, surface) == false)
			return false;
		if (m_surface.getDimOfElements() != 3) {
			PsDebug.warning("surface=" + m_surface.getName() + " not triangulated");
			PgElementSet.triangulate(m_surface);
		}

		// Three scratch vectors, one per triangle corner, each of length m_dim.
		m_v = PdVector.realloc(m_v, 3, m_dim);
		m_noe = m_surface.getNumElements();
		m_normal = new PdVector(m_dim);
		m_origin = new PdVector(m_dim);
		m_origin.setConstant(0);

		return true;
	}

	/**
	 * evaluates the enclosed volume and returns its square.
	 *
	 */
	public double eval(PdVector coord) {
		PiVector[] element = m_surface.getElements();
		int ipos = 0;
		double volume = 0.;
		for (int i = 0; i < m_noe; i++) {
			for (int j = 0; j < 3; j++) {
				// A vertex index times m_dim gives its first entry in coord; in 3D, vertex 4
				// starts at entry 12.
				ipos = m_dim * element[i].getEntry(j);
				for (int k = 0; k < m_dim; k++) {
					m_v[j].m_data[k] = coord.m_data[ipos++];
				}
			}
			m_normal.normalOfPlane(m_v[0], m_v[1], m_v[2]);
			double height = -PuVectorGeom.distOfPointToPlane(m_origin, m_v[0], m_normal);
			double area = PdVector.area(m_v);
			// A triangle of area 2 at height 3 adds 2 to the volume.
			volume += area * height / 3.;

		}
		// Squaring makes the energy non-negative whatever the surface orientation.
		return volume * volume;
	}

	/**
	 * evaluates the gradient and returns it constrained.
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if (gradient == null) {
			// Without a passed vector the stored gradient m_store is used, and null is returned if
			// it was never sized.
			if (m_store == null || (m_store.getSize() == 0 && coord.getSize() != 0)) {
				PsDebug.warning("PnEnergy not initialized, cannot evaluate gradient");
				return null;
			}
			gradient = m_store;
		}
		gradient.setConstant(0.);
		PiVector[] element = m_surface.getElements();
		int ipos = 0;
		double volume = 0.;
		for (int i = 0; i < m_noe; i++) {
			for (int j = 0; j < 3; j++) {
				ipos = m_dim * element[i].getEntry(j);
				for (int k = 0; k < m_dim; k++) {
					m_v[j].m_data[k] = coord.m_data[ipos++];
				}
			}
			m_normal.normalOfPlane(m_v[0], m_v[1], m_v[2]);
			double height = -PuVectorGeom.distOfPointToPlane(m_origin, m_v[0], m_normal);
			double area = PdVector.area(m_v);
			volume += area * height / 3.;

		}
		// A second pass is needed because every gradient term is scaled by the total volume from
		// the first pass.
		for (int i = 0; i < m_noe; i++) {
			for (int j = 0; j < 3; j++) {
				ipos = m_dim * element[i].getEntry(j);
				for (int k = 0; k < m_dim; k++) {
					m_v[j].m_data[k] = coord.m_data[ipos++];
				}
			}
			m_normal.normalOfPlane(m_v[0], m_v[1], m_v[2]);
			// The same volume*area/3 times the unit normal is added to each of the triangle's
			// three corners.
			double fac = volume * PdVector.area(m_v) / 3.;
			for (int j = 0; j < 3; j++) {
				ipos = m_dim * element[i].getEntry(j);
				for (int k = 0; k < m_dim; k++) {
					gradient.m_data[ipos++] += fac * m_normal.m_data[k];
				}
			}
		}

		return constrainGradient(coord, gradient);
	}

	static Class cachedClass;

}
