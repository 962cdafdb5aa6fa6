package devEZ.tools.objects;

import devEZ.tools.Quaternion;

import jv.function.PuFunction;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.surface.PgDomainDescr;
import jvx.surface.PgParmSurface;

public class ObjectEllipsoid3D 
{
	public PgParmSurface m_geom; 			   // Geometry of surface
	protected PuFunction m_fct;   // Parametric function of surface

	protected PgDomainDescr	m_dom;		   // Domain Description

	
	public double[] m_a;
	
	public int m_index;
	
	public ObjectEllipsoid3D(double[] a, int index)
	{
		m_index = index;

		int parm_dim  = 2;
		int coord_dim = 3;

		m_geom = new PgParmSurface();
		m_fct  = new PuFunction(parm_dim, coord_dim);
		m_dom  = new PgDomainDescr(parm_dim);
		// Default sampling of 20 by 20 elements over the parameter domain.
		reprocess(a, new PiVector(20,20).m_data);
	}

	/**
	 * re-setting parameters of ellipsoids.
	 * @param a length solids along axises.
	 * @param elements_on_uv - size of discretization for sampling.
	 */
	public void reprocess(double[] a, int[] elements_on_uv)
	{
		m_a = a;
		// Must follow the assignment of m_a, because the expressions copy its values as text.
		setFunction();
		// u makes a full turn around z, and v runs from the pole at +a[2] (v=0) to the pole at
		// -a[2] (v=π).
		m_dom.setSize(0, 	  0 	   ,  2*Math.PI, Math.PI);
		setDisrc(elements_on_uv);
		m_geom.setFunctionExpr(m_fct);
		m_geom.setDomainDescr(m_dom);
		// Recomputing replaces the vertices, so an earlier rotate or translate of m_geom has to be
		// applied again, while m_angles and m_translate keep their old values.
		m_geom.compute();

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
				
		// Axis and angle are stored for in_tripsoid, so rotate must run before it, or m_rot_axes
		// is still null.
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
		// Offsets add up over calls, as m_geom moves by every call; in_tripsoid subtracts
		// m_translate alone.
		m_translate = PdVector.addNew(m_translate, v);
		m_geom.translate(v);
	}	
	
	////////////////////////////////////////////////////////////////
	////////////////	GENERATING REGIONS
	///////////////	
	/**
	 * Sets the parametric function of the ellipsoid with half axes m_a.
	 */
	protected void setFunction()
	{		
		m_fct.setExpression(0, m_a[0] + "*cos(u)*sin(v)"); 
		m_fct.setExpression(1, m_a[1] + "*sin(u)*sin(v)");
		m_fct.setExpression(2, m_a[2] + "*cos(v)");		
	}
	
	protected void setDisrc(int[] elements_on_uv)
	{
		m_dom.setDiscr(  elements_on_uv[0], 
			  			 elements_on_uv[1]);

	}

	/** Tests whether v lies inside the translated and rotated ellipsoid. */
	public boolean in_tripsoid(PdVector v)
	{
		// Back to the body frame: remove translation, undo the second rotation, then the first.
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

		// Example: m_a = (1,2,3) and body point (0,0,3) scale to (0,0,1), squared length 1, which
		// counts as inside.
		if (Math.pow( v2.length(), 2 ) <=1)
			return true;
		else return false;
	}
}
