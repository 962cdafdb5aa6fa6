package devEZ.tools.objects;

import jv.function.PuFunction;
import jv.vecmath.PdVector;

import jvx.curve.PgParmCurve;

public class ObjectEllipsoid2D 
{
	public PgParmCurve      m_geom; 	   // Geometry of the curve	
	protected PuFunction    m_fct;   // Parametric function of the curve
	
	public double[] m_a;
	
	public int m_index;
	
	public ObjectEllipsoid2D(double[] a)
	{
		int dim = 2;
		m_geom = new PgParmCurve(2);
		m_fct = new PuFunction(1, dim);
		reprocess(a);
	}
	
	/**
	 * re-setting parameters of ellipsoids.
	 * @param a length solids along axises.
	 */
	public void reprocess(double[] a)
	{
		// Keeps the caller's array; later changes to it affect in_bipsoid at once, but the curve
		// only after another reprocess.
		m_a = a;
		setFunction();
		m_geom.setFunction(m_fct);
		m_geom.computeCurve();
	}

	////////////////////////////////////////////////////////////////
	////////////////	ROTATION
	///////////////	
	protected PdVector m_translate = new PdVector(0,0);

	protected double m_angle;
	public void rotate(PdVector reference_new)
	{
		// The angle is converted to radians below, so PdVector.angle gives it in degrees here.
		m_angle = PdVector.angle(new PdVector(1,0), reference_new);
		if (reference_new.getEntry(1) < 0)
			m_angle = -m_angle;
		System.out.println(m_angle);

		// degrees to radians
		m_angle *=Math.PI/180;

		System.out.println(m_angle);

		
	    int non = m_geom.getNumVertices();

	    
	    // Rotates about the origin, so calling this after translate swings the whole curve around
	    // the origin.
	    for (int i = 0; i < non; i++)
	    {	    
	    	double x1 = m_geom.getVertex(i).getEntry(0);
	    	double x2 = m_geom.getVertex(i).getEntry(1);    	
	    	
	    	m_geom.setVertex(i,new PdVector(x1*Math.cos(m_angle) -x2*Math.sin(m_angle),
	    									x1*Math.sin(m_angle) +x2*Math.cos(m_angle)));
	    }
	} 

	protected void translate(PdVector v){
		m_translate = PdVector.addNew(m_translate, v);
		m_geom.translate(v);
	}
	
	////////////////////////////////////////////////////////////////
	////////////////	GENERATING REGIONS
	///////////////	
	/**
	 * Sets the parametric function of the ellipse with half axes m_a.
	 */
	protected void setFunction()
	{		
		// The half axes are written into the expression text, so the curve only follows m_a after
		// setFunction runs again.
		m_fct.setExpression(0, m_a[0] + "*cos(u)"); 
		m_fct.setExpression(1, m_a[1] + "*sin(u)");
		
	}
	
	/** Tests whether v lies inside the translated and rotated ellipse. */
	protected boolean in_bipsoid(PdVector v)
	{
		PdVector v1 = PdVector.subNew(v, m_translate);	
		// Turns by -m_angle to undo rotate after removing the translation.
		PdVector v0 = new PdVector(	v1.getEntry(0)*Math.cos(-m_angle) - v1.getEntry(1)*Math.sin(-m_angle), 
									v1.getEntry(0)*Math.sin(-m_angle) + v1.getEntry(1)*Math.cos(-m_angle));

		PdVector v2 = new PdVector(	v0.getEntry(0)/m_a[0], 
									v0.getEntry(1)/m_a[1]);

		// Example: m_a = (2,1) and local point (1,0.5) scale to (0.5,0.5), squared length 0.5, so
		// it is inside.
		if (Math.pow( v2.length(), 2 ) <=1)
			return true;
		else return false;
	}
}
