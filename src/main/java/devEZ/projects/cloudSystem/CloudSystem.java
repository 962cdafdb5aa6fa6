package devEZ.projects.cloudSystem;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.util.ArrayList;

import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Groups point indices of one point set into clouds. Sets of clouds that share points become graph
 * vertices, pairs of clouds become edges, and each cloud gets the vertex cycles that bound it.
 */
public class CloudSystem
{
	public enum nhdRelation
	{
		INTERSECTION,
		DISJOINT_COMBINATORIAL
	}
	
	protected PgPointSet pts;
	protected ArrayList<Cloud> clouds;
	protected PgPolygonSet graph;
	protected ArrayList<PiVector> tuples;
	protected ArrayList<PiVector> twoTuples;
	
	protected nhdRelation relation;
	protected ArrayList<PiVector> disjCombIntersections;
	/**
	 * Used as the neighbor count k in the nearest-neighbor query of determineTuples.
	 */
	protected int disjCombK; // used when nhd relation set to disj-comb
	
	public CloudSystem(PgPointSet pts, PiVector[] clouds)
	{
		this.pts = pts;
		this.clouds = new ArrayList<Cloud>();
		
		// A null array leaves the system with no clouds.
		if (clouds != null)
		{
			for (int i = 0; i < clouds.length; i++) 
			{
				Cloud cloud = new Cloud();
				cloud.setPointIndices(clouds[i]);
				cloud.setReferencePointSet(pts);
				this.clouds.add(cloud);
			}
		}
	}
	
	public ArrayList<Cloud> getClouds()
	{
		return clouds;
	}
	
	public Cloud getCloud(int index)
	{
		return clouds.get(index);
	}
	
	/**
	 * Tuples, twoTuples and graph are not cleared here.
	 */
	public void resetClouds()
	{
		this.clouds = new ArrayList<Cloud>();
	}
	
	public void addCloud(Cloud cloud)
	{
		this.clouds.add(cloud);
	}
	
	public void removeCloud(int index)
	{
		this.clouds.remove(index);
	}
	
	public ArrayList<PiVector> getTuples()
	{
		return this.tuples;
	}
	
	public ArrayList<PiVector> getTwoTuples()
	{
		return this.twoTuples;
	}
	
	/**
	 * Fills tuples with sets of three or more clouds and twoTuples with pairs. The neighborhood is
	 * taken either from shared membership or from the kNN of each point, depending on relation.
	 */
	protected void determineTuples()
	{
		// check if any triple proxies share the same neighborhood for a complex point	
		 
		PiVector[] nhd = new PiVector[this.pts.getNumVertices()];
		
		// if disjoint combinatorial, we need to find for every point, its kNN (k = grade of multiplicity for all proxies)
		if (this.relation == nhdRelation.DISJOINT_COMBINATORIAL)
		{
			disjCombIntersections = new ArrayList<PiVector>();
			PuKdTree tree = new PuKdTree(this.pts);
			
			for (int i = 0; i < this.pts.getNumVertices(); i++) 
				nhd[i] = tree.getNearestNeighbors(i, disjCombK, -1, true);
		}
		
		this.tuples = new ArrayList<PiVector>();
		this.twoTuples = new ArrayList<PiVector>(); // some proxies might share only two identical points, thus corr. to the boundary of the triple proxy they should separate
		
		for (Cloud cloud : this.clouds) 
		{
			for(int pointIndex : cloud.getPointIndices().m_data)
			{				
				// Check_point_neighborhood(p)
				// @Notes: if this should be in a vector field adapted way, we can simply check the angle between the proxies
				// (if they are similar WRST ALL examined points of the neighboring clouds, they intersect, otherwise they divide)
				PiVector cloud_nhd = new PiVector();
				
				switch (this.relation) 
				{
					// check for triples of clouds which possess identical neighborhoods (for that, check the indices of proxies contained to individual complex points)
					case INTERSECTION:
						// check, to which other cloud this point belongs
						for(Cloud neighborCloud : this.clouds)
						{
							// Cloud ids are positions in clouds. The contains check keeps each id
							// once.
							if(neighborCloud.getPointIndices().contains(pointIndex) && !cloud_nhd.contains(this.clouds.indexOf(neighborCloud)))
								cloud_nhd.addEntry(this.clouds.indexOf(neighborCloud));
						}
						break;
					case DISJOINT_COMBINATORIAL:
						// check for triples of cloud per nearby point, whether they are neighbors in a combinatorial sense (considering the kNN)
						for (int searchPt : nhd[pointIndex].m_data)
						{
							for (int cloudIndex = 0; cloudIndex < this.clouds.size(); cloudIndex++) 
							{
								if(this.clouds.get(cloudIndex).getPointIndices().contains(searchPt))
								{
									if(!cloud_nhd.contains(cloudIndex))
										cloud_nhd.addEntry(cloudIndex);
								}
								else
									continue;
								// A neighbor point adds only the first cloud, by index, that
								// contains it.
								break;
							}
						}
					default:
						break;
				}

				// Three or more clouds make a vertex candidate and exactly two make an edge. Fewer
				// are ignored.
				if (cloud_nhd.getSize() >= 3)
				{
					// Must be sorted before the lookup, since equality compares entries position
					// by position.
					cloud_nhd.sort();
					
					// now we check whether this cloud_nhd combination was considered before (via helper_indexInTupleList)
					int tuple_index = helper_indexInTupleList(cloud_nhd);
					
					// if yes, no need for action:
					// if no: add it:
					if(tuple_index == -1)
					{
						this.tuples.add(cloud_nhd);
						// sorting is essential for avoiding duplicate (multiple) intersection points
					}		
					
					// if disj-comb, we need to save for every proxy tuple, its intersections
					if(this.relation == nhdRelation.DISJOINT_COMBINATORIAL)
					{
						// The support points for this tuple are appended in the same step as the
						// tuple, so entry i belongs to tuples.get(i) as it was when added.
						if(tuple_index == -1) // if entry does not exist yet, we create one
							this.disjCombIntersections.add(new PiVector(new int[] {pointIndex}));
						else
							this.disjCombIntersections.get(tuple_index).addEntry(pointIndex);
					}
				}
				else if (cloud_nhd.getSize() == 2)
				{
					cloud_nhd.sort();
					
					// now we check whether this cloud_nhd combination was considered before (via helper_indexInTupleList)
					int tuple_index = helper_indexInTupleList(cloud_nhd);
					
					// if yes, no need for action:
					// if no: add it:
					if(tuple_index == -1)
					{
						this.twoTuples.add(cloud_nhd);
						// sorting is essential for avoiding duplicate (multiple) intersection points
					}	
				}
				else
				{
					// if the cloud_nhd is 1 large (-> point belongs only to one cloud)
					// or the cloud_nhd is 0 large (-> point does not belong to any cloud -> error)
					// there is nothing we can do except ignoring that point
				}
			}
		}
		
		// we should remove tuples from the list which are a subset of another tuple in the list (as that other tuple encloses them anyway, so there is redundancy)
		
		PiVector valid_for_kill = new PiVector();
		
		// Each tuple is compared with every other. Any tuple whose entries all lie in a larger one
		// is marked, e.g. {1,2,3} inside {1,2,3,4}. twoTuples are not pruned.
		for (PiVector p1 : tuples) 
		{
			for (int j = 0; j < this.tuples.size(); j++) 
			{
				// if p1 is equal to the compare partial structure: skip
				PiVector p2 = tuples.get(j);
				if(!p1.equals(p2))
				{
					// if p2 is a subset of p1, mark it for deletion
					boolean contained = true;
					for (int entry2 : p2.m_data) 
					{
						// if!p2 not contained: condition not met
						if(!p1.contains(entry2))
						{
							contained = false;
						}
					}
					// An index is marked at most once, so no later entry is removed by mistake.
					if(contained && !valid_for_kill.contains(j))
						valid_for_kill.addEntry(j);
				}
			}
		}
		
		// Ascending order makes the backward loop remove the highest indices first.
		valid_for_kill.sort();
		// remove from the back so the remaining indices stay valid
		for (int j = valid_for_kill.getSize()-1; j >= 0; j--) 
		{
			int index = valid_for_kill.getEntry(j);
			// The argument is an int, so this removes by position, not by value.
			tuples.remove(index);
			if(this.relation == nhdRelation.DISJOINT_COMBINATORIAL)
				this.disjCombIntersections.remove(index);
		}
	}
	
	/**
	 * Returns the position of an equal tuple: pairs are searched in twoTuples, larger sets in
	 * tuples, and anything smaller gives -1.
	 */
	protected int helper_indexInTupleList(PiVector test_tuple)
	{
		if(test_tuple.getSize() == 2)
		{
			int count = this.twoTuples.size();
			for (int i = 0; i < count; i++) 
			{
				if(this.twoTuples.get(i).equals(test_tuple))
					return i;
			}
			return -1;
		}
		else if(test_tuple.getSize() > 2)
		{
			int count = this.tuples.size();
			for (int i = 0; i < count; i++) 
			{
				if(this.tuples.get(i).equals(test_tuple))
					return i;
			}
			return -1;
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * Builds one graph vertex per entry of tuples, so vertex i stands for tuples.get(i). Then a
	 * closed polygon is built for each cloud cycle. Tuples are only computed when still null, so
	 * they reflect the clouds at that time.
	 */
	public void generateCyclesAndGraph()
	{
		// Method which iterates over the clouds and determines the complex entities belonging to that respective cloud
		// stores the polygon cycles as PiVectors[]
		// additionally builds the graph and thus the hull of the associated structure, stored as PgPolygonSet
		
		if(this.tuples == null || this.twoTuples == null) // if tuples haven't been determined yet, do so
			determineTuples();
			
		// A fresh graph on each call, so polygons do not pile up across calls.
		this.graph = new PgPolygonSet(3);
		this.graph.setName("Graph");
		
		// for every tuple, add a vertex as set-intersection of the related proxies associated to it
		for (PiVector t : this.tuples) 
		{
			PiVector intersection = new PiVector();
			Cloud firstCloud = clouds.get(t.getFirstEntry());
			
			switch (this.relation) 
			{
				// for every vertex, get handle of two involved clouds, intersect cloud set and join them
				case INTERSECTION:
					// Each point of the first cloud is added, then removed again if any other
					// cloud of the tuple lacks it. Only points common to all clouds of the tuple
					// remain.
					for (int index = 0; index < firstCloud.getPointIndices().getSize(); index++) 
					{
						intersection.addEntry(firstCloud.getPointIndices().getEntry(index));
						
						// now check whether this point (index) of the first cloud is also in all other clouds
						for (int index2 = 1; index2 < t.getSize(); index2++) 
						{
							if(!clouds.get(t.getEntry(index2)).getPointIndices().contains(firstCloud.getPointIndices().getEntry(index)))
							{
								intersection.removeEntry(intersection.getSize()-1);
								break;
							}
						}
					}			
					break;
				case DISJOINT_COMBINATORIAL:
					intersection = PiVector.copyNew(this.disjCombIntersections.get(tuples.indexOf(t)));
					break;
				default:
					break;
			}
			
			// Also obtain coordinates of index-intersections
			PdVector barycenter = new PdVector(3);
			
			for (int i : intersection.m_data) 
				barycenter.add(this.pts.getVertex(i));
			
			// The coordinates are averaged, e.g. three points are summed and scaled by 1/3.
			barycenter.multScalar(1.0d/intersection.getSize());			
			
			// add vertex
			this.graph.addVertex(barycenter);
		}
		
		int noc = this.clouds.size();
		
		// for every cloud, get its vertex-cycle (which is for triples of length 3, but has more entries for J-proxies) in the graph
		for (int cloudIndex = 0; cloudIndex < noc; cloudIndex++)
		{
			ArrayList<PiVector> cycles = new ArrayList<PiVector>(); // for J-cycles, we could find mutliple cycles
			PiVector eIndices = new PiVector();
			PiVector vIndices = new PiVector();
			int vertexIndex;
			int edgeIndex;
			
			// use coorresponding indices of two-tuples to find polygon edges
			for (int i = 0; i < this.tuples.size(); i++) 
			{
				// vIndices holds positions in tuples, which are also graph vertex indices.
				// eIndices holds positions in twoTuples.
				if(this.tuples.get(i).contains(cloudIndex))
					vIndices.addEntry(i);
			}
			for (int i = 0; i < this.twoTuples.size(); i++) 
			{
				if(this.twoTuples.get(i).contains(cloudIndex))
					eIndices.addEntry(i);
			}
			
			// shouldn't happen, but just in case
			if(vIndices.getSize() != eIndices.getSize())
			{
				C.w("WARNING 1: Proxy " + cloudIndex + " cannot provide a cycle, as number of edges and vertices differ.");
				C.w(vIndices.toShortString() + " " + eIndices.toShortString());
				continue;
			}
			
			// now order those entries (first vertex with first edge, last, etc.)
			while(vIndices.getSize() > 0)
			{
				// Vertices are removed once used, so each vertex enters at most one cycle of this
				// cloud.
				PiVector cycle = new PiVector(new int[] {vIndices.getEntry(0)});
				vIndices.removeEntry(0);
				vertexIndex = 0;
				while(vertexIndex != -1)
				{
					// find appropriate edge for target vertex in list (if there is one, due to redundancy none might be missing)
					edgeIndex = -1;
					for (int j = 0; j < eIndices.getSize(); j++) 
					{
						PiVector tuple = this.tuples.get(cycle.getEntry(cycle.getSize()-1));
						// An edge fits when both clouds of the pair lie in the tuple of the
						// current last vertex.
						if(tuple.contains(this.twoTuples.get(eIndices.getEntry(j)).getFirstEntry()) && tuple.contains(this.twoTuples.get(eIndices.getEntry(j)).getLastEntry()))
						{
							edgeIndex = eIndices.getEntry(j);
							eIndices.removeEntry(j);
							break;
						}
					}
					
					if(edgeIndex == -1)
					{
						C.w("WARNING 2: Proxy " + cloudIndex + " found no edge to continue cycle.");
						// The partial cycle is dropped. The outer loop carries on with the
						// vertices left.
						cycle = new PiVector(); // for routine dealing with cycles to proceed, we need to clear that vector before we break out
						break;
					}
					
					// now find the vertex closing the cycle in the list (a normal n-cycle should provide a correct result, n=1 does not)
					vertexIndex = -1;
					for (int j = 0; j < vIndices.getSize(); j++) 
					{
						PiVector tuple = this.tuples.get(vIndices.getEntry(j));
						// The next vertex is an unused one whose tuple also holds both clouds of
						// the edge.
						if(tuple.contains(this.twoTuples.get(edgeIndex).getFirstEntry()) && tuple.contains(this.twoTuples.get(edgeIndex).getLastEntry()))
						{
							vertexIndex = vIndices.getEntry(j);
							cycle.addEntry(vertexIndex);
							vIndices.removeEntry(j);
							break;
						}
					}
					
					if(vertexIndex == -1)
					{
						// n=1-case handling!
						PiVector tupleFirstVertex = this.tuples.get(cycle.getFirstEntry());
						// With no unused vertex left, the edge must lead back to the start for the
						// cycle to close.
						if(tupleFirstVertex.contains(this.twoTuples.get(edgeIndex).getFirstEntry()) && tupleFirstVertex.contains(this.twoTuples.get(edgeIndex).getLastEntry()))
						{
							// success, cycle closed
							cycle.addEntry(cycle.getEntry(0)); // closing the cycle
							this.graph.addPolygon(cycle);
							cycles.add(PiVector.copyNew(cycle));
						}
						else
						{
							// before cycle is properly closed, 
							// one element in list found no connection appropriate
							// no real solution at this point possible, we can just omit it
							C.w("WARNING 3: Proxy " + cloudIndex + " found no vertex to continue and last and first vertices are not adjacent (no edge connecting them).");
							// Leaves the inner loop without storing the cycle. The edges already
							// taken stay used.
							break;
						}
					}
				}
			}
			
			clouds.get(cloudIndex).setComplexCycles(cycles);
		}	
	}
	
	/**
	 * Requires the graph from generateCyclesAndGraph. For each vertex, the neighbors it has in all
	 * its polygons must coincide pairwise: k polygons give 2k entries, which must reduce to k
	 * distinct ones. A vertex in no polygon passes.
	 */
	public boolean hasSphericalLinks()
	{
		// method checking, whether around every vertex, the polygons very a plane-cross-section are measured around, intersect in the same edges or different ones
		// if the latter (-> every polygover overlapping only in one side on a neighboring one), we say those polygons are rather spherical than planar
		// of course, if those planes intersect only in a single point (vertex) it is clear, they are planar (or a sphere solely of three polygons only)
		
		int nov = this.graph.getNumVertices();
		int noc = this.graph.getNumPolygons();
		
		// initialize empty index vector for every vertex:
		PiVector[] point2polygon = new PiVector[nov];
		for (int i = 0; i < nov; i++) 
			point2polygon[i] = new PiVector();
		
		for (int i = 0; i < noc; i++) 
		{
			// each polygon is registered only once per vertex (the closing duplicate is skipped by the contains check)
			for(int n : this.graph.getPolygon(i).m_data)
			{
				if(!point2polygon[n].contains(i))
					point2polygon[n].addEntry(i);
			}
		}
		
		// now check every list and if corr. polygon (as defined by neighbor vertices in it) is contained twice
		boolean spherical = true;
		for (int i = 0; i < nov; i++) 
		{
			PiVector indicesBeforeAfter = new PiVector();
			for(int cycleIndex : point2polygon[i].m_data)
			{
				PiVector polygon = PiVector.copyNew(this.graph.getPolygon(cycleIndex));
				// Removing the leading copy of the closing vertex leaves each vertex once, so the
				// neighbor lookup below can wrap around.
				polygon.removeEntry(0); // thats the duplicate;
				int indexInCycle = polygon.getIndexOf(i);
				
				// store next and previous index in cycle respectively
				indicesBeforeAfter.addEntry(polygon.getEntry((indexInCycle+1)%polygon.getSize()));
				// The previous neighbor of the first entry wraps to the last one.
				if(indexInCycle == 0)
					indicesBeforeAfter.addEntry(polygon.getLastEntry());
				else
					indicesBeforeAfter.addEntry(polygon.getEntry(indexInCycle-1));
			}
			
			indicesBeforeAfter.sort();
			int size = indicesBeforeAfter.getSize();
			// After sorting, this removes all repeated values.
			indicesBeforeAfter.removeSuccessiveDuplicates();
			
			if((size/2) != indicesBeforeAfter.getSize())
			{
				spherical = false;
				break;
			}
		}
		
		return spherical;
	}
	
	public void setNeighborhoodRelation(nhdRelation rel)
	{
		this.relation = rel;
	}
	
	public void setDisjointCombinatorialK(int k)
	{
		// method which determines the used grade of multiplicity for the neighborhood detection
		// the higher, the finer the resolved boundaries, as larger multiplieties might not play a role
		// in the same way as smaller, and hence shouldn't be detected as they don't enclose the second ring of neighbors of a region
		this.disjCombK = k; 
	}
	
	public PgPolygonSet getGraph()
	{
		return this.graph;
	}
	
	/**
	 * Inner class, so each cloud needs an enclosing CloudSystem. addPointIndex needs
	 * setPointIndices to have been called first.
	 */
	public class Cloud
	{
		// class which serves to store information of a set of points that is represented by a proxy in the VP sense
		// with corr. data structure and point/polygon set of the respective proxy and its associates information
		protected PgPointSet referencePointSet;
		protected PiVector pointIndices;
		protected PdVector[] complexPointCoordinates; // extracted PdVectors of corr. points (their coords)
		protected PiVector[] complexCycles; // if multiple possible different cycles could be derived, they'll be listed here separately
		protected PdVector cloudCenter;
		protected PdVector cloudNormal;
		
		public void setReferencePointSet(PgPointSet set)
		{
			this.referencePointSet = set;
		}
		
		public void setPointIndices(PiVector indices)
		{
			this.pointIndices = PiVector.copyNew(indices);
		}
		
		public void addPointIndex(int index)
		{
			if(!pointIndices.contains(index))
				this.pointIndices.addEntry(index);
		}
		
		public void setComplexPoints(PdVector[] points)
		{
			this.complexPointCoordinates = new PdVector[points.length];
			for (int i = 0; i < points.length; i++) 
				this.complexPointCoordinates[i] = PdVector.copyNew(points[i]);
		}

		public void setComplexPoints(ArrayList<PdVector> points)
		{
			this.complexPointCoordinates = new PdVector[points.size()];
			for (int i = 0; i < points.size(); i++) 
				this.complexPointCoordinates[i] = PdVector.copyNew(points.get(i));
		}

		public void setComplexCycles(PiVector[] cycles)
		{
			this.complexCycles = new PiVector[cycles.length];
			for (int i = 0; i < cycles.length; i++) 
				this.complexCycles[i] = PiVector.copyNew(cycles[i]);
		}

		public void setComplexCycles(ArrayList<PiVector> cycles)
		{
			this.complexCycles = new PiVector[cycles.size()];
			for (int i = 0; i < cycles.size(); i++) 
				this.complexCycles[i] = PiVector.copyNew(cycles.get(i));
		}

		public void setCloudCenter(PdVector center)
		{
			this.cloudCenter = PdVector.copyNew(center);
		}

		public void setCloudNormal(PdVector normal)
		{
			this.cloudNormal = PdVector.copyNew(normal);
		}

		// getters

		public PgPointSet getReferencePointSet()
		{
			return this.referencePointSet;
		}

		public PiVector getPointIndices()
		{
			return this.pointIndices;
		}

		public PdVector[] getComplexPoints()
		{
			return this.complexPointCoordinates;
		}

		public PiVector[] getComplexCycles()
		{
			return this.complexCycles;
		}
		
		public PdVector getCloudCenter()
		{
			return this.cloudCenter;
		}

		public PdVector getCloudNormal()
		{
			return this.cloudNormal;
		}
	}
}
