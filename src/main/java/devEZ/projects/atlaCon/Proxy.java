package devEZ.projects.atlaCon;

import java.util.ArrayList;
import java.util.Iterator;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Region of the point cloud: point indices, neighbor proxies, barycenter, normal and boundary
 * cycles.
 */
public class Proxy {

	//Vector with point indices in proxy
	protected PiVector m_vertex_indices;
	
	//Adjacency List for neighbor proxies
	protected ArrayList<Proxy> m_neighbors;
	
	protected PdVector m_vertex; // vertex nearest to barycenter
	
	protected PdVector m_barycenter; // barycenter of patch
	protected PdVector m_normal; // proxy normal

	// narray des cycles des courbes de bords des proxys (en indices de points).
	protected PiVector[] cycles;

	public Proxy(PdVector barycenter, PdVector vertex, PdVector vertexNormal){
		m_barycenter = barycenter;
		m_vertex = vertex;
		m_normal = vertexNormal;
		m_neighbors = new ArrayList<Proxy>();
		m_vertex_indices = new PiVector();
	}
	
	/**
	 * Barycenter, vertex and normal stay null, so compare treats any two proxies built this way as
	 * equal.
	 */
	public Proxy(){
		m_neighbors = new ArrayList<Proxy>();
		m_vertex_indices = new PiVector();
	}
	
	/**
	 * Linear scan over all neighbors. A duplicate is decided by compare, that is, by the same
	 * barycenter and normal objects.
	 */
	public void addNeighbor(Proxy neighbor) {			
		//check if pair is already in Neighbors
		boolean already_in = false;
		Proxy current;
		for(Iterator<Proxy> iterator = m_neighbors.iterator(); iterator.hasNext();){
			current = iterator.next();
			if(compare(current, neighbor)) {
				already_in = true;
			}
		}

		//add if it is not in yet
		if (already_in == false) {
			m_neighbors.add(neighbor);
		}
	}

	/**
	 * Replaces any earlier cycles; an empty list gives a zero-length array. getCycles returns null
	 * until this is called.
	 */
	public void setCycles(ArrayList<PiVector> cyclesData) {

		int noc = cyclesData.size(); // nombre de cycles
		cycles = new PiVector[noc];

		for (int i = 0; i < noc; i++)
			cycles[i] = PiVector.copyNew(cyclesData.get(i));
	}

	public PiVector[] getCycles() {
		return cycles;
	}
	
	public boolean compare(Proxy first, Proxy second) {
		// Tests object identity, not coordinates: proxies whose vectors hold equal values in
		// distinct objects do not match.
		if(first.m_barycenter == second.m_barycenter && first.m_normal == second.m_normal) return true;
		else return false;
	}
}
