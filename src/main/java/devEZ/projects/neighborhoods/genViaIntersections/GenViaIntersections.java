/*
 * Links each point to the other points whose spheres overlap its own, where a point's sphere
 * radius is its distance to the single nearest neighbour the kd-tree returns. getClouds tests
 * every pair directly, while getClouds2 first narrows candidates with a radius query and then
 * applies the overlap test.
 */
package devEZ.projects.neighborhoods.genViaIntersections;

import dev.util.kdtree.PuKdTree;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class GenViaIntersections
{
	public static PiVector[] getClouds2(PgPointSet pts)
	{
		int nov = pts.getNumVertices(),
			dov = pts.getDimOfVertices();
		PiVector[]	clouds = new PiVector[nov];
		PuKdTree		tree = new PuKdTree(pts);
		double[] radius = new double[nov];
		PiVector[] cls = new PiVector[nov];
		int[] noc = new int[nov];
		for(int i=0; i<nov; ++i)
		{
			PdVector p = pts.getVertex(i);
			int k = tree.getNearestNeighbors(i, 1, -1.0, false).getFirstEntry();
			radius[i] = PdVector.dist(p, pts.getVertex(k));
			// Querying 2*radius[i] can miss an overlapping j whose radius is larger, but j's own
			// query then reaches i, since dist <= radius[i]+radius[j] < 2*radius[j].
			clouds[i] = tree.getNearestNeighbors(i, -1, 2*radius[i], false);
			cls[i] = new PiVector();
		}
		for(int i=0; i<nov; ++i)
		{
			for(int j : clouds[i].m_data)
			{
				// Each found the other, so dist <= 2*min(radius) <= radius[i]+radius[j] and the
				// pair overlaps without a further test.
				if(clouds[j].contains(i))
				{
					cls[i].addEntry(j);
					cls[j].addEntry(i);
					// drop the mirrored entry so the pair is not added twice
					clouds[j].removeEntry(clouds[j].getIndexOf(i));
				}
				else if(PdVector.dist(pts.getVertex(i), pts.getVertex(j)) <= radius[i]+radius[j])
				{
					// Only i's query found j; e.g. radius[i]=2, radius[j]=0.5, distance 2.2:
					// inside 4, and 2.2 <= 2.5, so they are linked.
					cls[i].addEntry(j);
					cls[j].addEntry(i);
				}
			}
		}
		return cls;
	}

	public static PiVector[] getClouds(PgPointSet pts)
	{
		int nov = pts.getNumVertices(),
				dov = pts.getDimOfVertices();
		PiVector[]	clouds = new PiVector[nov];
		PuKdTree		tree = new PuKdTree(pts);
		double[] radius = new double[nov];
		for(int i=0; i<nov; ++i)
		{
			PdVector p = pts.getVertex(i);
			int k = tree.getNearestNeighbors(i, 1, -1.0, false).getFirstEntry();
			radius[i] = PdVector.dist(p, pts.getVertex(k));
			clouds[i] = new PiVector();
		}

		// Each unordered pair is tested once (j > i) and stored in both lists; the strict < leaves
		// touching spheres out.
		for(int i=0, novSubOne=nov-1; i<novSubOne; ++i)
			for(int j=i+1; j<nov; ++j)
				if(PdVector.dist(pts.getVertex(i), pts.getVertex(j)) < radius[i]+radius[j])
				{
					clouds[i].addEntry(j);
					clouds[j].addEntry(i);
				}
		return clouds;
	}
}
