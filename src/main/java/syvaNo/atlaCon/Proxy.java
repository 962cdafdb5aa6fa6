/*
 * Represents one proxy by a barycenter, a normal and a vertex, plus a neighbour list that
 * addNeighbor keeps free of repeats.
 */
package syvaNo.atlaCon;

import java.util.ArrayList;
import java.util.Iterator;

import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class Proxy{
	
	/**
	 * Created empty, and no method of this class fills it.
	 */
	protected PiVector m_vertex_indices;
	
	//The four basic values for each proxy
	protected ArrayList<Proxy> m_neighbors;
	protected PdVector m_vertex;
	protected PdVector m_barycenter;
	protected PdVector m_normal;
	
	
	public Proxy(PdVector barycenter, PdVector vertex, PdVector vertexNormal)
	{
		this.m_barycenter = barycenter;
		this.m_vertex = vertex;
		this.m_normal = vertexNormal;
		this.m_neighbors = new ArrayList<Proxy>();
		this.m_vertex_indices = new PiVector();
	}
	
	public void addNeighbor(Proxy p1)
	{
		boolean already_in = false;
		
		Iterator it = m_neighbors.iterator();
		while(it.hasNext())
		{
			Proxy p = (Proxy) it.next();
			if(compare(p,p1))
			{
				already_in = true;
			}
		}
		if(!already_in)
		{
			this.m_neighbors.add(p1);
		}
	}
	
	/**
	 * Two proxies match only when they share the very same barycenter and normal vector objects;
	 * equal coordinates held in distinct objects do not count.
	 */
	public boolean compare(Proxy p1, Proxy p2)
	{
		if(p1.m_barycenter == p2.m_barycenter && p1.m_normal == p2.m_normal)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

}
