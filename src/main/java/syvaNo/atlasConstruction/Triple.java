package syvaNo.atlasConstruction;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Determines three intersecting partitions
 */
public class Triple {

	/**
	 * StoRes a triple of the partition numbers. 
	 * The partition with the corresponding number have to be adjacent pairwise.
	 * Partition numbers start counting at 0.
	 */
	public PiVector triple; 

	/**
	 * The intersection point between the planes
	 */
	public PdVector intersection;

	/**
	 * Control print-outs
	 */
	public boolean  DEBUG = false;





	/**
	 * Creates a triple from three partition numbers and their proxies and
	 * computes the intersection of the proxy planes.
	 */
	public Triple(int i, Proxy proxy_i, 
			int j, Proxy proxy_j, 
			int k, Proxy proxy_k) {

		// Sorting makes the index vector independent of argument order, e.g. (5, 2, 7) and (7, 5,
		// 2) both become (2, 5, 7), which TripleSet relies on to spot duplicates.
		triple=new PiVector(i, j, k);
		triple.sort();

		// The point is computed once here; later changes to the proxies' barycenters or normals do
		// not update it.
		intersection = 
				calculate_intersection(proxy_i, proxy_j, proxy_k);

	}

	/**
	 * Computes the intersection point of the three proxy planes.
	 */
	protected PdVector calculate_intersection(Proxy proxy_i, 
			Proxy proxy_j,
			Proxy proxy_k) {
		//Checking Input
		if ( DEBUG ) {
			// DEBUG is an instance field set false by its initializer before the constructor body
			// runs, so the call from the constructor never prints.
			System.out.println ( "" );	
			System.out.println ("Computing an intersection with input:" );
			System.out.println ( "Base1 at: " + proxy_i.m_barycenter.getEntry(0) + ", " 
					+ proxy_i.m_barycenter.getEntry(1) + ", " + proxy_i.m_barycenter.getEntry(2) );
			System.out.println ( "Normal1 at: " + proxy_i.m_normal.getEntry(0) + ", " 
					+ proxy_i.m_normal.getEntry(1) + ", " + proxy_i.m_normal.getEntry(2) );
			System.out.println ( "Base2 at: " + proxy_j.m_barycenter.getEntry(0) + ", " 
					+ proxy_j.m_barycenter.getEntry(1) + ", " + proxy_j.m_barycenter.getEntry(2) );
			System.out.println ( "Normal2 at: " + proxy_j.m_normal.getEntry(0) + ", " 
					+ proxy_j.m_normal.getEntry(1) + ", " + proxy_j.m_normal.getEntry(2) );
		}


		//Computing line
		PdVector lineBase = new PdVector(3);
		PdVector lineDir  = new PdVector(3);				

		// Only barycenters and normals are used: planes i and j meet in a line, and that line
		// meets plane k in the point common to all three planes.
		PuVectorGeom.intersectionOfPlaneAndPlane(lineBase, lineDir, 
				proxy_i.m_barycenter, proxy_i.m_normal, 
				proxy_j.m_barycenter, proxy_j.m_normal);

		if ( DEBUG ) {
			System.out.println ( "Output:" );
			System.out.println ( "LineBase at: " + lineBase.getEntry(0) + ", " 
					+ lineBase.getEntry(1) + ", " + lineBase.getEntry(2) );
			System.out.println ( "LineDir at: " + lineDir.getEntry(0) + ", " 
					+ lineDir.getEntry(1) + ", " + lineDir.getEntry(2) );
		}

		//Computing intersection point
		PdVector result = new PdVector ( 3 );
		PuVectorGeom.intersectionOfLineAndPlane( result, lineBase, lineDir, 
				proxy_k.m_barycenter, proxy_k.m_normal );

		if ( DEBUG ) {
			System.out.println ( "Intersection point with dimension " 
					+ result.getSize ( ) + " at: " + result.m_data[0] 
							+ ", " + result.m_data[1] + ", " + result.m_data[2] );
		}

		return result;

	}



}
