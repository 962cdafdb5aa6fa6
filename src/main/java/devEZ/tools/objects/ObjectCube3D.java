package devEZ.tools.objects;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.Quaternion;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Simple box obstacle, centred at the origin, with half side lengths
 * given along the coordinate axes.
 */
public class ObjectCube3D 
{
	public PgElementSet m_geom; 			   // Geometry of the box

	/**
	 * Half axes read by in_tripsoid, which divides by each entry; the constructor does not set it,
	 * so it must be assigned with three nonzero values first.
	 */
	public double[] m_a;
	
	public int m_index;
	
	public PuKdTree m_kdtree;
	
	/**
	 * axes holds half side lengths, so along axis i the box spans [-axes[i], axes[i]]; it needs at
	 * least three entries.
	 */
	public ObjectCube3D(double[] axes, int index, PgPointSet coordinates)
	{
		m_index = index;

		m_geom = new PgElementSet(3);
		   	
		// Vertices 0-3 lie on the face y = -axes[1] and 4-7 on y = +axes[1]; the six faces below
		// index this order.
		m_geom.addVertex( new PdVector(	-axes[0], -axes[1], -axes[2]));//0
		m_geom.addVertex( new PdVector(	 axes[0], -axes[1], -axes[2]));//1
		m_geom.addVertex( new PdVector(	 axes[0], -axes[1],  axes[2]));//2
		m_geom.addVertex( new PdVector(	-axes[0], -axes[1],  axes[2]));//3
		m_geom.addVertex( new PdVector(	-axes[0],  axes[1], -axes[2]));//4
		m_geom.addVertex( new PdVector(	 axes[0],  axes[1], -axes[2]));//5
		m_geom.addVertex( new PdVector(	 axes[0],  axes[1],  axes[2]));//6
		m_geom.addVertex( new PdVector(	-axes[0],  axes[1],  axes[2]));//7
		
		m_geom.addElement(new PiVector( 0,  1,  2,  3));
		m_geom.addElement(new PiVector( 0,  4,  7,  3));
		m_geom.addElement(new PiVector( 0,  1,  5,  4));

		m_geom.addElement(new PiVector( 6,  7,  4,  5));
		m_geom.addElement(new PiVector( 6,  2,  1,  5));
		m_geom.addElement(new PiVector( 6,  7,  3,  2));

	}
	////////////////////////////////////////////////////////////////
	////////////////	ROTATION
	///////////////	
	protected PdVector[] m_rot_axes = new PdVector[2];
	protected double[]   m_angles   = new double[2];
	
	/**
	 * Rotates the body so that its local z axis points along _r_axis[2]
	 * and its local x axis along _r_axis[0].
	 * 
	 * @param _r_axis new orientation of the body axes, normalized in place
	 */
	public void rotate(PdVector[] _r_axis)
	{
	    int non = m_geom.getNumVertices();
	    /** Normalizing inputs*/
	    for(int i = 0; i < 3; i++)
	    	_r_axis[i].normalize();
	    
		/**  1st we rotate the Z axis onto the new z direction*/	
		PdVector Z = new PdVector(0,0,1);
		
		// Axis and angle are kept so in_tripsoid can undo the rotation; rotate must run before
		// in_tripsoid, or m_rot_axes is still null.
		m_rot_axes[0] = PdVector.crossNew(Z, _r_axis[2]);
		if (m_rot_axes[0].length() == 0)
			m_rot_axes[0] = new PdVector(1,0,0);
		m_angles  [0] = PdVector.angleWithOrientation(Z, _r_axis[2], m_rot_axes[0]);

		/** we rotate all the points*/
	    for (int i = 0; i < non; i++)
	    {	    
	    	PdVector  p = PdVector.copyNew(m_geom.getVertex(i));
	    	m_geom .setVertex(i, Quaternion.quaternionRotation(m_angles[0], m_rot_axes[0], p));	    	
	    }
	    
		/**  2nd we rotate the already rotated X axis onto the new x direction*/	
	    Z = Quaternion.quaternionRotation(m_angles[0], m_rot_axes[0], new PdVector(1,0,0));
	    m_rot_axes[1] = PdVector.crossNew(Z, _r_axis[0]);
		m_angles  [1] = PdVector.angleWithOrientation(Z, _r_axis[0], m_rot_axes[1]);
		
		/** we rotate all the points*/
	    for (int i = 0; i < non; i++)
	    {	    
	    	PdVector  p = PdVector.copyNew(m_geom.getVertex(i));
	    	m_geom .setVertex(i, Quaternion.quaternionRotation(m_angles[1], m_rot_axes[1], p));
	    }
	}

	protected PdVector m_translate = new PdVector(0,0,0);

	public void translate(PdVector v)
	{
		
		// m_geom accumulates every offset, and m_translate keeps their sum, which in_tripsoid
		// subtracts.
		m_translate = PdVector.addNew(m_translate, v);
		m_geom.translate(v);
	}	
	
	////////////////////////////////////////////////////////////////
	////////////////	GENERATING REGIONS
	///////////////	
	
	/** Tests whether v lies inside the ellipsoid with half axes m_a in the body frame. */
	public boolean in_tripsoid(PdVector v)
	{
		// Maps v back to the body frame in reverse order: translation first, then the second
		// rotation, then the first.
		PdVector v1 = PdVector.subNew(v, m_translate);	
		PdVector v0 = Quaternion.quaternionRotation(
				-m_angles[0], m_rot_axes[0], 	
				Quaternion.quaternionRotation(
						-m_angles[1], m_rot_axes[1], 
						v1)
				);

		PdVector v2 = new PdVector(	v0.getEntry(0)/m_a[0], 
									v0.getEntry(1)/m_a[1],  
									v0.getEntry(2)/m_a[2]);

		// Inside or on the surface when the scaled point has squared length at most 1, e.g. m_a =
		// (2,1,1) and body point (1,0,0) scale to (0.5,0,0), giving 0.25.
		if (Math.pow( v2.length(), 2 ) <=1)
			return true;
		else return false;
	}
	
}
