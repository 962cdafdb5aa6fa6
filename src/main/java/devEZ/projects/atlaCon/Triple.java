/*
 * Computes and stores the point where the planes of three proxies meet, together with the three
 * proxy indices in ascending order. Each plane passes through a proxy's barycenter with the
 * proxy's normal. The first two planes are cut into a line, and that line is then cut with the
 * third plane.
 */
package devEZ.projects.atlaCon;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class Triple
{
	/**
	 * Ascending order lets the same three proxies, passed in any order, give equal index vectors.
	 */
	public PiVector triple;
	public PdVector intersection;
	
	/**
	 * When true, calculate_intersection prints its inputs, the intermediate line and the resulting
	 * point.
	 */
	public boolean DEBUG = false;
	
	public Triple(int a, Proxy aProxy, int b, Proxy bProxy, int c, Proxy cProxy)
	{
		this.triple = new PiVector(a, b, c);
		this.triple.sort();
		
		this.intersection = calculate_intersection(aProxy, bProxy, cProxy);
	}
	
	protected PdVector calculate_intersection(Proxy aProxy, Proxy bProxy, Proxy cProxy)
	{
		if (DEBUG)
		{
			System.out.println("");
			System.out.println("Computing an intersection with input:");
			System.out.println("Base1 at: " + aProxy.m_barycenter.getEntry(0) + ", " + aProxy.m_barycenter.getEntry(1) + ", " + aProxy.m_barycenter.getEntry(2));
			System.out.println("Normal1 at: " + aProxy.m_normal.getEntry(0) + ", " + aProxy.m_normal.getEntry(1) + ", " + aProxy.m_normal.getEntry(2));
			System.out.println("Base2 at: " + bProxy.m_barycenter.getEntry(0) + ", " + bProxy.m_barycenter.getEntry(1) + ", " + bProxy.m_barycenter.getEntry(2));
			System.out.println("Normal2 at: " + bProxy.m_normal.getEntry(0) + ", " + bProxy.m_normal.getEntry(1) + ", " + bProxy.m_normal.getEntry(2));
		}
		
		PdVector lineBase = new PdVector(3);
		PdVector lineDir = new PdVector(3);
		// The planes of the first two proxies meet in a line, written as a base point into
		// lineBase and a direction into lineDir.
		PuVectorGeom.intersectionOfPlaneAndPlane(lineBase, lineDir, aProxy.m_barycenter, aProxy.m_normal, bProxy.m_barycenter, bProxy.m_normal);
		
		if (DEBUG)
		{
			System.out.println("Output:");
			System.out.println("LineBase at: " + lineBase.getEntry(0) + ", " + lineBase.getEntry(1) + ", " + lineBase.getEntry(2));
			System.out.println("LineDir at: " + lineDir.getEntry(0) + ", " + lineDir.getEntry(1) + ", " + lineDir.getEntry(2));
		}
		
		PdVector p = new PdVector(3);
		// p receives the point where that line crosses the third proxy's plane.
		PuVectorGeom.intersectionOfLineAndPlane(p, lineBase, lineDir, cProxy.m_barycenter, cProxy.m_normal);
		
		if (DEBUG)
		{
			System.out.println("Intersection point with dimension " + p.getSize() + " at: " + p.m_data[0] + ", " + p.m_data[1] + ", " + p.m_data[2]);
		}
		
		return p;
	}
	
	
}
