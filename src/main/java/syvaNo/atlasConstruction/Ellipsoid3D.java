/*
 * Models an ellipsoid with semi-axes a[0], a[1] and a[2] as a parametric surface mesh, which can
 * then be turned and moved, and tests whether a point lies inside it. The constructor and
 * reprocess build the mesh from the semi-axes. rotate and translate change the vertices and store
 * the angles, axes and offset they used. in_tripsoid reads that stored state back to undo both, so
 * it depends on rotate having run first.
 */
package syvaNo.atlasConstruction;

import jv.function.PuFunction;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.surface.PgDomainDescr;
import jvx.surface.PgParmSurface;

public class Ellipsoid3D {
	public PgParmSurface m_geom;
	protected PuFunction m_fct;
	protected PgDomainDescr m_dom;
	public double[] m_a;
	/**
	 * Sampling is 20 by 20 in the parameters u and v.
	 */
	public int m_index;
	
	public Ellipsoid3D(double[] a, int index) {
		m_index = index;
		int domainDim = 2;
		int dim = 3;
		m_geom = new PgParmSurface();
		m_fct = new PuFunction(domainDim, dim);
		m_dom = new PgDomainDescr(domainDim);
		int[] discrization = new PiVector(20, 20).m_data;
		reprocess(a, discrization);
	}
	
	/**
	 * Rebuilds the mesh from scratch over u in [0, 2π] and v in [0, π], so any earlier rotate or
	 * translate on the vertices is lost.
	 */
	public void reprocess(double[] a, int[] discrization) {
		m_a = a;
		
		setFunction();
		m_dom.setSize(0, 0, 2*Math.PI, Math.PI);
		setDisrc(discrization);
		
		m_geom.setFunctionExpr(m_fct);
		m_geom.setDomainDescr(m_dom);
		m_geom.compute();
	}
	
	protected PdVector[] m_rot_axes = new PdVector[2];
	protected double[] m_angles = new double[2];
	protected PdVector m_translate = new PdVector(0, 0, 0);
	
	/**
	 * Takes at least three axes and normalizes them in place. It first turns the z axis onto
	 * axes[2], then turns the already rotated x axis onto axes[0].
	 */
	public void rotate(PdVector[] axes) {		
		PdVector v;
		PdVector temp;
		int n = m_geom.getNumVertices();
		
		for (int i = 0; i<3; i++) {
			axes[i].normalize();
		}
		
		
		v = new PdVector(0, 0, 1);
		m_rot_axes[0] = PdVector.crossNew(v, axes[2]);
		// A zero cross product means axes[2] is parallel to z, so x serves as the axis and the
		// angle comes out as 0 or π.
		if (m_rot_axes[0].length() == 0)
			m_rot_axes[0] = new PdVector(1, 0, 0);
		m_angles[0] = PdVector.angleWithOrientation(v, axes[2], m_rot_axes[0]);				
		
		for (int i=0; i<n; i++) {
			temp = PdVector.copyNew(m_geom.getVertex(i));
			m_geom.setVertex(i, Quaternion.quaternionRotation(m_angles[0], m_rot_axes[0], temp));
		}
		
		v = Quaternion.quaternionRotation(m_angles[0], m_rot_axes[0], new PdVector(1, 0, 0));
		m_rot_axes[1] = PdVector.crossNew(v, axes[0]);
		m_angles[1] = PdVector.angleWithOrientation(v, axes[0], m_rot_axes[1]);		
		
		for (int i=0; i<n; i++) {
			temp = PdVector.copyNew(m_geom.getVertex(i));
			m_geom.setVertex(i, Quaternion.quaternionRotation(m_angles[1], m_rot_axes[1], temp));
		}
	}
	
	public void translate(PdVector v) {
		m_translate = PdVector.copyNew(v);
		m_geom.translate(v);
	}
		
	protected void setFunction() {
		m_fct.setExpression(0, m_a[0]+"*cos(u)*sin(v)");
		m_fct.setExpression(1, m_a[1]+"*sin(u)*sin(v)");
		m_fct.setExpression(2, m_a[2]+"*cos(v)");		
	}
		
	protected void setDisrc(int[] discrization) {
		m_dom.setDiscr(discrization[0], discrization[1]);
	}
	
	/**
	 * Undoes the translation, then the two rotations in reverse order, and scales by the
	 * semi-axes. For a = (2,1,1) with no turn or offset, the point (2,0,0) gives y = (1,0,0),
	 * whose squared length is 1, so it is inside.
	 */
	public boolean in_tripsoid(PdVector x) {
				
		PdVector temp = PdVector.subNew(x, m_translate);
		temp = Quaternion.quaternionRotation(-m_angles[1], m_rot_axes[1], temp);
		temp = Quaternion.quaternionRotation(-m_angles[0], m_rot_axes[0], temp);
		
		PdVector y = new PdVector(temp.getEntry(0)/m_a[0], temp.getEntry(1)/m_a[1], temp.getEntry(2)/m_a[2]);
		if (Math.pow(y.length(), 2.0) <= 1)
			return true;
		
		return false;
	}
}
