package jvx.numeric;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * PnAreaVolEnergy can be used to evaluate area based energies which
 * have been defined on mesh elements of a surface. This class computes
 * the energy where surface area and volume from surface to third plane
 * are regularized.
 *
 */
public class PnAreaVolEnergy extends PnDiriEnergy {
	/** Mean Curvature value. */
	protected PuDouble	m_meanCurvature;
	
	/** Number of triangles. */
	protected int			m_noe;

	/** Origin of (arbitrary position) third plane. */
	protected PdVector	 m_origin;
	
	/** Normal of (arbitrary position) third plane. */
	protected PdVector	m_normal;
	
	/** Array to keep vertex coordinates temporarily.	*/
	protected PdVector[]	m_v;

	/**
	 * Constructor of PnAreaVolEnergy.
	 */
	public PnAreaVolEnergy() {
		super();
		// Created before init, because init sets its bounds and default value.
		m_meanCurvature = new PuDouble(PsConfig.getMessage(54013),this);
		// subclasses initialize themselves
		if (getClass() == PnAreaVolEnergy.class) {
			init();
		}
	}

	/**
	 * Initialize class.
	 */
	public void init() {
		super.init();
		
		// init Mean Curvature value parameter.
		m_meanCurvature.setDefBounds(-10.,10.,0.01,0.1);
		m_meanCurvature.setDefValue(0.0);
		m_meanCurvature.init();
		m_v			= null;
	}

	/**
	 * Set surface geometry.
	 */	
	public boolean setSurface(PgElementSet domain, PgElementSet surface) {
		if (surface == null) {
			PsDebug.warning("missing surface geometry.");
			return false;
		}
		if (!super.setSurface(domain, surface)) {
			return false;
		}
		
		// init temporary arrays
		if (m_surface.getDimOfElements() != 3) {
			// triangulate polygons
			PsDebug.warning("surface="+m_surface.getName()+" not triangulated");
			// Triangulated before m_v and m_noe are set, because eval and evalGradient read
			// exactly three vertices per element.
			PgElementSet.triangulate(m_surface);
		}
		// size of arrays
		m_v	= PdVector.realloc(m_v, 3, m_dim);
		// Read after triangulation so that the count includes the triangles produced from split
		// polygons.
		m_noe = m_surface.getNumElements();
		
		// allocate temporary vectors
		m_normal	= new PdVector(m_dim); // arbitrary normal vector on plane
		m_origin	= new PdVector(m_dim);
		// The third plane always passes through the origin. m_normal is overwritten per triangle
		// in eval and evalGradient.
		m_origin.setConstant(0.0);
		return true;
	}

	/**
	 * Update method reacts on update calls of surface and Mean Curvature value parameter.
	 */
	public boolean update(Object event) {
		PsDebug.notify("called");
		// A changed mean curvature only triggers a surface update. The event is not passed on to
		// the superclass.
		if (m_meanCurvature == event) {
			// update surface if mean curvature parameter changed.
			if (m_surface != null) {
				m_surface.update(null);
			}
			return true;
		}
		else {
			return super.update(event);
		}
	}

/////////////////////////////////////////////
// PnEnergy methods

	/**
	 * Compute the total energy corresponding to the object.
	 */
	public double eval(PdVector coord) {
		if (m_stiffMatrix == null) {
			PsDebug.warning("missing m_stiffMatrix, call setSurface before.");
			return 0.0;
		}
		// compute harmonic energy by superclass evaluation.
		double energy = super.eval(coord);

		// integrate volume
		PiVector[] element = m_surface.getElements();
		int ipos = 0;
		double volume = 0.;
		for (int i=0; i<m_noe; i++) {
			// copy coordinates of triangle
			for (int j=0; j<3; j++) {
				// Coordinates are stored interleaved, so vertex v starts at index v*m_dim; with
				// m_dim=3, vertex 4 starts at 12.
				ipos = m_dim * element[i].getEntry(j);
				for (int k=0; k<m_dim; k++) {
					// copy vertex coordinates
					m_v[j].m_data[k] = coord.m_data[ipos++];
				}
			}
			// compute normal of plane
			m_normal.normalOfPlane(m_v[0],m_v[1],m_v[2]);
			// compute distance to third plane
			double height = -PuVectorGeom.distOfPointToPlane(m_origin, m_v[0], m_normal);
			// compute area of triangle
			double area	= PdVector.area(m_v);
			// accumulate volume
			volume		+= (area * height) / 3.0;
		}
		// Dirichlet energy plus 2*H*volume; for example H=0.5 and volume 2 add 2.0.
		return  energy+ 2.0 * m_meanCurvature.getValue() * volume;
	}

	/**
	 * Compute the gradient of energy corresponding to the object.
	 */
	public PdVector evalGradient(PdVector coord, PdVector gradient) {
		if (coord == null) {
			PsDebug.warning("Missing coordinate array.");
			return null;
		}
		// Compute harmonic energy gradient using super class evaluation.
		gradient = super.evalGradient(coord, gradient);
		if (gradient == null) {
			return null;
		}
		// Accumulate over elements.
		PiVector[] element = m_surface.getElements();
		int ipos	= 0;
		// Per-triangle factor 2H/3; for example H=0.3 gives 0.2, which is then scaled by the
		// triangle area.
		double meanFac	= 2.0 *m_meanCurvature.getValue()/3.0;
		for (int i=0; i<m_noe; i++) {
			// copy coordinates of triangle
			for (int j=0; j<3; j++) {
				ipos = m_dim * element[i].getEntry(j);
				for (int k=0; k<m_dim; k++) {
					m_v[j].m_data[k] = coord.m_data[ipos++];
				}
			}
			// compute normal of plane
			m_normal.normalOfPlane(m_v[0],m_v[1],m_v[2]);

			// compute area of triangle
			double area	= PdVector.area(m_v);
		
			// add normal multiplied by area for each vertex
			double fac = meanFac*area;
			for (int j=0; j<3; j++) {
				ipos	= m_dim*element[i].getEntry(j);
				for (int k=0; k<m_dim; k++) {
					// Every vertex of a triangle gets the same term, so shared vertices accumulate
					// one term per adjacent triangle.
					gradient.m_data[ipos++] += fac*m_normal.m_data[k];
				}
			}
		}
		// constrain gradient.
		return constrainGradient(coord, gradient);
	}

	/**
	 * Compute the Hessian of energy.
	 * Returns hessian of size noip*m_dim x noip*m_dim
	 */
	public PdMatrix evalHessian(PdMatrix hessian) {
		PsDebug.notify("called");
		if (hessian == null) {
			hessian = new PdMatrix();
		}
		int noip		= m_index.length;
		// Only stiffness entries are filled, and coordinate k couples only with coordinate k of
		// the other vertex.
		hessian.setSize(m_dim*noip);
		hessian.setConstant(0.);
		int	jPos;
		for (int i=0; i<noip; i++) {
			for (int j=0; j<m_stiffMatrix.m_snoe.m_data[m_index[i]]; j++) {
				jPos	= m_invIndex[(m_stiffMatrix.m_sindx[m_index[i]].m_data[j])];
				// A value of -1 marks a neighbour outside the index set, which gets no Hessian
				// entry.
				if (jPos != -1) {
					if (i == 0 && jPos == 0) {
						PsDebug.notify("(i==0 && jPos==0)");
					}
					for (int k=0; k<m_dim; k++) {
						hessian.m_data[i * m_dim+k][jPos * m_dim+k] = m_stiffMatrix.m_stiff[m_index[i]].m_data[j];
					}
				
				}
			}
		}
		return hessian;
	}

/////////////////////////////////////////////
// Get/Set Functions

	/**
	 * Retrieve mean curvature value attribute.
	 */
	public double getMeanCurvature() {
		return m_meanCurvature.getValue();
	}

	/**
	 * Get panel used to monitor and adjust the mean curvature.
	 */
	public PsPanel getMeanCurvaturePanel() {
		return m_meanCurvature.getInfoPanel();
	}
}
