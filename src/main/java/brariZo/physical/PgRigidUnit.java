package brariZo.physical;

import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Vertices that move together, with center, velocity, momentum matrix and inertia moment. Vertex
 * indices point into m_coord.
 */
public class PgRigidUnit extends PsObject {

	
	
	/**
	 * Rigid unit vertices.
	 */
	public PiVector m_vertices;
	
	
	
	/**
	 * Center of mass.
	 */
	public PdVector m_center;
	
	
	
	/**
	 * Velocity of rigid unit.
	 */
	public PdVector m_velocity;

	
	
	/**
	 * Momentum of rigid unit.
	 */
	public PdMatrix m_momentum;
	
	
	
	/**
	 * Dimension of ambient space.
	 */
	public int m_dim;
	
	
	
	/**
	 * Inertia moment vertices.
	 */
	public PdMatrix m_inertiaMoment;
	
	
	
	/**
	 * Reference to geometry coordinates.
	 */
	public PdVector[] m_coord;

	
	
	/**
	 * Only sets an empty vertex list; center, velocity, momentum, inertia and coordinates stay
	 * null until assigned, which calculations and a geometry reset need.
	 */
	public PgRigidUnit(int dim) {
		super();
		m_dim = dim;
		m_vertices = new PiVector(0);
	}

	
	
	public PgRigidUnit(int dim, PiVector vertices, PdVector[] coords) {
		super();
		m_vertices = vertices;
		m_dim = dim;
		m_center = new PdVector(m_dim);
		m_velocity = new PdVector(m_dim);
		m_momentum = new PdMatrix(m_dim);
		m_inertiaMoment = new PdMatrix(m_dim);
		m_coord = coords;
		// Computed once from the coordinates at construction; it needs the center first.
		calculateInertiaMoment();
	}

	  
	
	public Object copyNew() {
		PgRigidUnit newObject = new PgRigidUnit(m_dim);
		newObject.m_vertices = PiVector.copyNew(m_vertices);
		newObject.m_center = PdVector.copyNew(m_center);
		newObject.m_velocity = PdVector.copyNew(m_velocity);
		newObject.m_momentum = PdMatrix.copyNew(m_momentum);
		newObject.m_inertiaMoment = PdMatrix.copyNew(m_inertiaMoment);
		newObject.m_coord = PdVector.copyNew(m_coord);
		return newObject;
	}
	
	
	
	private void calculateCenter() {
		m_center.setConstant(0.0);
		
		for (int v = 0; v < m_vertices.m_data.length; v++)
			m_center.add(m_coord[m_vertices.m_data[v]]);
		
		// Mean of the vertex positions: (0,0,0) and (2,0,0) give (1,0,0). With no vertices the
		// factor is 1/0, so every coordinate becomes NaN.
		m_center.multScalar(1.0 / m_vertices.m_data.length);
	}
	
	
	
	private void calculateInertiaMoment() {
		calculateCenter();
		
		m_inertiaMoment.setConstant(0.0);
		
		// Each vertex, with unit weight and offset d from the center, adds |d|^2 I - d d^T; an
		// offset of (1,0,0) adds diag(0,1,1).
		for (int v = 0; v < m_vertices.m_data.length; v++) {
			
			double r2 = 0.0;
			
			for (int i = 0; i < m_dim; i++)
				r2+= (m_coord[m_vertices.m_data[v]].m_data[i] - m_center.m_data[i])
						* (m_coord[m_vertices.m_data[v]].m_data[i] - m_center.m_data[i]);
			
			for (int i = 0; i < m_dim; i++)
				for (int j = 0; j < m_dim; j++) {
					m_inertiaMoment.m_data[i][j] -= (m_coord[m_vertices.m_data[v]].m_data[i] - m_center.m_data[i])
							*(m_coord[m_vertices.m_data[v]].m_data[j] - m_center.m_data[j]);
				}
			
			for (int i = 0; i < m_dim; i++)
				m_inertiaMoment.m_data[i][i] += r2;
		}
	}
	
	
	
	/**
	 * Add rotation with rotation axis to momentum.
	 * 
	 * @param x Direction of rotation vector, x component.
	 * @param y Direction of rotation vector, y component.
	 * @param z Direction of rotation vector, z component.
	 * @param omega Factor of the added rotation.
	 */
	public void rotate(double x, double y, double z, double omega)
	{
		if (x == 0 && y == 0 && z == 0) {
			PsDebug.warning("Cannot rotate around axis (0, 0, 0).");
			return;
		}
		
		// Calculate unit vector that is perpendicular to rotation vector.
		
		PdVector a = new PdVector(3);
		
		a.setConstant(1.0);
		
		// Solves one component of (1,1,1) so that a·axis = 0, dividing by the axis component of
		// largest magnitude, which is never zero here. Ties go to the later component.
		if (Math.abs(x) > Math.abs(y))
			if (Math.abs(x) > Math.abs(z))
				a.m_data[0] = -(y + z) / x;
			else
				a.m_data[2] = -(x + y) / z;
		else
			if (Math.abs(y) > Math.abs(z))
				a.m_data[1] = -(x + z) / y;
			else
				a.m_data[2] = -(x + y) / z;
		
		a.normalize();
		
		// Calculate vector perpendicular to rotation vector and to a.
		
		PdVector b;
		b = new PdVector(3);
		
		// b = axis × a, perpendicular to both; the axis need not be unit length because b is
		// normalized.
		b.m_data[0] = a.m_data[2] * y - a.m_data[1] * z;
		b.m_data[1] = a.m_data[0] * z - a.m_data[2] * x;
		b.m_data[2] = a.m_data[1] * x - a.m_data[0] * y;

		b.normalize();
		
		// Calculate momentum matrix omega * (b a^T - a b^T).
		
		PdMatrix m = new PdMatrix(3);
		
		// b a^T - a b^T is antisymmetric and acts in the plane orthogonal to the axis. It is fixed
		// at 3×3, so m_momentum must also be 3×3 (m_dim 3).
		for (int i = 0; i < 3; i++)
			for (int j = 0; j < 3; j++)
				m.m_data[i][j] = omega * (-a.m_data[i] * b.m_data[j]
				                          + b.m_data[i] * a.m_data[j] );
		
		m_momentum.add(m);
	}
}
