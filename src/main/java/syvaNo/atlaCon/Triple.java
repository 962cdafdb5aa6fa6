/*
 * Stores three proxy indices in ascending order together with the point where the three proxies'
 * planes meet. Each plane passes through a proxy's barycenter with its normal; planes i and j are
 * cut to a line, and that line is then cut with plane k.
 */
package syvaNo.atlaCon;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

public class Triple {
	public PiVector triple;
	public PdVector intersection;

	public boolean DEBUG = false;
	public Triple(int i, Proxy proxy_i, int j, Proxy proxy_j, int k, Proxy proxy_k)
	{
		this.triple = new PiVector(i,j,k);
		// Sorting makes the stored triple the same whatever order the indices came in, e.g.
		// (5,2,9) and (9,5,2) both become (2,5,9); the intersection still uses the proxies in
		// their given roles.
		this.triple.sort();
		this.intersection = calculate_intersection(proxy_i,proxy_j, proxy_k);
	}
	
	protected PdVector calculate_intersection(Proxy proxy_i, Proxy proxy_j, Proxy proxy_k)
	{
		if(DEBUG)
		{
			System.out.println("");
			System.out.println("Computing an intersection with input:");
			System.out.println("Base1 at: " +proxy_i.m_barycenter.getEntry(0) + ", "+proxy_i.m_barycenter.getEntry(1)+", "+proxy_i.m_barycenter.getEntry(2));
			System.out.println("Normal1 at: "+proxy_i.m_normal.getEntry(0)+", "+proxy_i.m_normal.getEntry(1)+", "+proxy_i.m_normal.getEntry(2));
			System.out.println("Base2 at: " +proxy_j.m_barycenter.getEntry(0) + ", "+proxy_j.m_barycenter.getEntry(1)+", "+proxy_j.m_barycenter.getEntry(2));
			System.out.println("Normal2 at: "+proxy_j.m_normal.getEntry(0)+", "+proxy_j.m_normal.getEntry(1)+", "+proxy_j.m_normal.getEntry(2));
		}
		
		PdVector lineBase_3D = new PdVector(3);
		PdVector lineDir_3D = new PdVector(3);
		// The library call writes the line's base point and direction into the two preallocated
		// 3-vectors rather than returning them.
		PuVectorGeom.intersectionOfPlaneAndPlane(lineBase_3D, lineDir_3D, proxy_i.m_barycenter, proxy_i.m_normal ,proxy_j.m_barycenter, proxy_j.m_normal);
				
		if(DEBUG)
		{
			System.out.println("Output:");
			System.out.println("LineBase at: " +lineBase_3D.getEntry(0) + ", "+lineBase_3D.getEntry(1)+", "+lineBase_3D.getEntry(2));
			System.out.println("LineDir at: "+lineDir_3D.getEntry(0)+", "+lineDir_3D.getEntry(1)+", "+lineDir_3D.getEntry(2));
		}

		PdVector p = new PdVector(3);
		PuVectorGeom.intersectionOfLineAndPlane(p, lineBase_3D, lineDir_3D, proxy_k.m_barycenter, proxy_k.m_normal);

		if(DEBUG)
		{
			System.out.println("Intersection point with dimension "+ p.getSize() + " at: " +p.m_data[0] + ", "+p.m_data[1]+", "+p.m_data[2]);
		}
		
		return p;
	}
	
	
}
