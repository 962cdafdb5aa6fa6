package syvaNo.atlasConstruction;

import java.util.ArrayList;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Represents a proxy as found in charts.
 */
public class Proxy {

	/**
	 * neighbors
	 */
	protected ArrayList<Proxy> m_neighbors;

	/*
	 * Vertex of minimal distance to the regression plane
	 */
	protected PdVector m_vertex; 

	/*
	 * Barycenter of all vertices.
	 */
	protected PdVector m_barycenter;

	/*
	 * An approximated normal
	 */
	protected PdVector m_normal;

	/*
	 * All the triples of the vertex assignment
	 */
	protected TripleSet m_tripleset;

	/*
	 * All the assigned vertex indices
	 */
	protected PiVector m_vertex_indices;

	/**
	 * Creates a proxy from a barycenter, a vertex and a normal.
	 */
	public Proxy(PdVector barycenter, PdVector vertex,
			PdVector vertexNormal) {

		m_barycenter = barycenter;
		m_vertex = vertex;
		m_normal = vertexNormal;

		// The three vectors are kept by reference, not copied; the neighbor list, triple set and
		// index vector start empty.
		m_neighbors = new ArrayList<Proxy>();
		m_tripleset = new TripleSet();
		m_vertex_indices = new PiVector();
	}

	/**
	 * Adds a neighbor
	 */
	public void addNeighbor(Proxy p1) {
		boolean already_in = false;
		for(Proxy p : m_neighbors) {
			// Any match marks p1 as present, so addNeighbor never adds a second proxy that
			// compares equal to one already listed; the list keeps insertion order.
			if ( compare(p,p1) ) {
				already_in = true;
			}
		}
		if (! already_in) {m_neighbors.add(p1);}
	}

	/**
	 * Compares two proxies
	 */
	public boolean compare(Proxy p1, Proxy p2) {
		// Identity test on the vector objects: proxies match only when they share the same
		// barycenter and normal instances, so equal coordinates in distinct vectors do not count.
		if (p1.m_barycenter == p2.m_barycenter && p1.m_normal == p2.m_normal) {
			return true;
		} else{ return false;}
	}




}
