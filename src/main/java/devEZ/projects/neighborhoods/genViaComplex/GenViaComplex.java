/*
 * Builds a complex from a point set greedily: the k nearest neighbors of each vertex give
 * candidate pairs, which are sorted by length and tried shortest first. A pair becomes an edge
 * only if neither endpoint is saturated and the edge passes a geometric test from both ends. In
 * two dimensions each new edge can also form up to two triangles with common neighbors. Saturation
 * flags then keep closed-off vertices out of later pairs, and getComplex returns null until
 * generateComplex has run.
 */
package devEZ.projects.neighborhoods.genViaComplex;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.util.ArrayList;

import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class GenViaComplex
{
	/*
	 * GenViaComplex Instantiation parameters PgPointSet, k Preliminary k-size nearby
	 * neighborhoods built for each vertex. Queue of vertex tuples ordered by
	 * distance Process tuples:
	 * -> satisfies necessary admissibility conditions
	 * -> add complex connections
	 * -> Repeat until queue is empty
	 */

	protected PgPointSet pts;
	protected int k; // size of pre-nhd
	protected boolean[] pointSaturation;
	protected Complex complex;

	protected class QueueElement implements Comparable<QueueElement>
	{
		int pointIndex0, pointIndex1;
		Double distance;

		QueueElement(int index0, int index1, Double dist)
		{
			pointIndex0 = index0;
			pointIndex1 = index1;
			distance = dist;
		}

		@Override
		public int compareTo(QueueElement q)
		{
			return distance.compareTo(q.distance);
		}
	}

	public GenViaComplex(PgPointSet points, int kPreNhd)
	{
		pts = points;
		k = kPreNhd;
	}

	public void generateComplex()
	{
		int nov = pts.getNumVertices();
		// Each call starts over with fresh flags and an empty complex; point sets of a dimension
		// other than 1 or 2 end with no simplices.
		pointSaturation = new boolean[nov];
		complex = new Complex(pts);
		PiVector[] prelimNhd = buildPreliminaryNeighborhoods();
		ArrayList<QueueElement> queue = generateQueue(prelimNhd);

		switch (pts.getDimOfVertices())
		{
		case 1:
			dim1_processQueue(queue);
			break;
		case 2:
			dim2_processQueue(queue);
			break;
		default:
			break;
		}
	}

	protected PiVector[] buildPreliminaryNeighborhoods()
	{
		PuKdTree tree = new PuKdTree(pts);
		int nov = pts.getNumVertices();
		PiVector[] prelimNhd = new PiVector[nov];
		for (int i = 0; i < nov; i++)
			prelimNhd[i] = tree.getNearestNeighbors(i, k, -1.0, false);
		return prelimNhd;
	}

	protected ArrayList<QueueElement> generateQueue(PiVector[] prelimNhd)
	{
		ArrayList<QueueElement> queue = new ArrayList<QueueElement>();
		int nov = pts.getNumVertices();
		for (int i = 0; i < nov; i++)
		{
			PdVector p = PdVector.copyNew(pts.getVertex(i));
			// If vertex 3 lists 5 and 5 lists 3, the pair is queued once as (3,5). This edits the
			// arrays passed in.
			for (int j : prelimNhd[i].m_data)
			{
				queue.add(new QueueElement(i, j, PdVector.dist(p, pts.getVertex(j))));
				// Avoid adding the same pair a second time from the other end.
				if (prelimNhd[j].contains(i))
					prelimNhd[j].removeEntry(prelimNhd[j].getIndexOf(i));
			}
		}
		// Null selects the natural ordering, ascending distance; List.sort is stable, so ties keep
		// insertion order.
		queue.sort(null);
		return queue;
	}

	protected void dim1_processQueue(ArrayList<QueueElement> queue)
	{
		while (!queue.isEmpty())
		{
			int index0 = queue.get(0).pointIndex0;
			int index1 = queue.get(0).pointIndex1;
			queue.remove(0);

			// Both orders are tested because each check looks only at the first vertex's existing
			// neighbors.
			if (!pointSaturation[index0] && !pointSaturation[index1])
				if (dim1_validOneSimplex(index0, index1))
					if (dim1_validOneSimplex(index1, index0))
					{
						complex.addOneSimplex(index0, index1);
						dim1_updatePointSaturation(index0);
						dim1_updatePointSaturation(index1);
					}
		}
	}

	/**
	 * Only coordinate 0 is compared. With index0 at x=1 and a neighbor at x=0, a candidate at
	 * x=0.5 is rejected and one at x=2 is accepted; a neighbor at x=1 itself never blocks.
	 */
	protected boolean dim1_validOneSimplex(int index0, int index1)
	{
		// Invalid if index0 already has a neighbor on the same side as index1.
		ArrayList<PiVector> simplices = new ArrayList<PiVector>();
		for (int i : complex.getZeroToZero(index0).m_data)
			simplices.add(new PiVector(index0, i));
		while (true)
		{
			if (simplices.isEmpty())
				return true;
			PiVector simplex = PiVector.copyNew(simplices.get(0));
			simplices.remove(0);

			double index0Coordinate = pts.getVertex(index0).getEntry(0);
			double index1Coordinate = pts.getVertex(index1).getEntry(0);
			double simplexCoordinate = pts.getVertex(simplex.getEntry(1)).getEntry(0);
			if (index1Coordinate > index0Coordinate && simplexCoordinate > index0Coordinate)
				return false;
			if (index1Coordinate < index0Coordinate && simplexCoordinate < index0Coordinate)
				return false;
		}
	}

	protected void dim1_updatePointSaturation(int pointIndex)
	{
		// A vertex with two edges is marked saturated and joins no further pairs.
		if (complex.getZeroToOne(pointIndex).getSize() == 2)
			pointSaturation[pointIndex] = true;
	}

	protected void dim2_processQueue(ArrayList<QueueElement> queue)
	{
		while (!queue.isEmpty())
		{
			int index0 = queue.get(0).pointIndex0;
			int index1 = queue.get(0).pointIndex1;
			queue.remove(0);

			if (!pointSaturation[index0] && !pointSaturation[index1])
				if (dim2_validOneSimplex(index0, index1))
					if (dim2_validOneSimplex(index1, index0))
					{
						complex.addOneSimplex(index0, index1);
						for (int applicant : dim2_twoSimplexApplicants(index0, index1))
						{
							complex.addTwoSimplex(index0, index1, applicant);
							dim2_updatePointSaturation(index0);
							dim2_updatePointSaturation(index1);
							dim2_updatePointSaturation(applicant);
						}
					}
		}
	}

	/**
	 * Gathers index0's edges as pairs and its triangles as (index0, other, other) triples, then
	 * rejects the direction toward index1 if it runs along an edge or into a triangle's corner.
	 */
	protected boolean dim2_validOneSimplex(int index0, int index1)
	{
		ArrayList<PiVector> simplices = new ArrayList<PiVector>();
		for (int i : complex.getZeroToZero(index0).m_data)
			simplices.add(new PiVector(index0, i));
		for (int i : complex.getZeroToTwo(index0).m_data)
		{
			PiVector face = PiVector.copyNew(complex.getTwoSimplex(i));
			face.removeEntry(face.getIndexOf(index0));
			simplices.add(new PiVector(index0, face.getEntry(0), face.getEntry(1)));
		}
		PdVector origin = PdVector.copyNew(pts.getVertex(index0));
		PdVector v = PdVector.subNew(pts.getVertex(index1), origin);
		v.normalize();
		while (true)
		{
			if (simplices.isEmpty())
				return true;
			PiVector simplex = PiVector.copyNew(simplices.get(0));
			simplices.remove(0);

			if (simplex.getSize() == 2) // 1-simplex.
			{
				PdVector u = PdVector.subNew(pts.getVertex(simplex.getEntry(1)), origin);
				u.normalize();
				double dotValue = PdVector.dot(u, v);
				// Rounding can push the dot product of unit vectors just above 1, where acos
				// returns NaN and the comparison would not reject.
				if (dotValue > 1)
					dotValue = 1;
				if (Math.acos(dotValue) < C.ACCURACY)
					return false;
			}
			else // 2-simplex
			{
				PdVector u1 =
				PdVector.subNew(pts.getVertex(simplex.getEntry(1)), origin);
				u1.normalize();
				double angle1 = Math.acos(PdVector.dot(u1, v));
				PdVector u2 =
				PdVector.subNew(pts.getVertex(simplex.getEntry(2)), origin);
				u2.normalize();
				double angle2 = Math.acos(PdVector.dot(u2, v));
				// A negative value means u1 and u2 lie on opposite sides of v. With angle1 +
				// angle2 below pi, v then falls inside the triangle's corner: u1 at 0 degrees, u2
				// at 90 and v at 45 give pi/4 each, sum pi/2, so the edge is rejected.
				double value = PdVector.dot(PdVector.crossNew(u1, v), PdVector.crossNew(u2, v));
				// The product is small when v runs along either side of the triangle.
				if (angle1 * angle2 < C.ACCURACY || (value < 0 && angle1 + angle2 < Math.PI))
					return false;
			}
		}
	}

	protected int[] dim2_twoSimplexApplicants(int index0, int index1)
	{
		PiVector validNeighbors = new PiVector();
		for (int i : complex.getZeroToZero(index0).m_data)
			if (complex.getZeroToZero(index1).contains(i))
				validNeighbors.addEntry(i);

		// nH turns the edge direction a quarter turn in the first two coordinates, so dot(nH, p) -
		// dH is the signed distance of p from the edge's line. For example, index0 (0,0) and
		// index1 (1,0) give nH = (0,-1) and dH = 0, so a neighbor at (0.5,1) scores -1.
		PdVector direction = PdVector.subNew(pts.getVertex(index0), pts.getVertex(index1));
		PdVector nH =
		new PdVector(-direction.getEntry(1), direction.getEntry(0));
		nH.normalize();
		double dH = PdVector.dot(pts.getVertex(index0), nH);

		// Closest common neighbor on each side of the line through index0 and index1.
		int minMinusIndex = -1;
		int minPlusIndex = -1;
		double minMinusValue = Double.POSITIVE_INFINITY;
		double minPlusValue = Double.POSITIVE_INFINITY;
		for (int i : validNeighbors.m_data)
		{
			double value = PdVector.dot(nH, pts.getVertex(i)) - dH;
			// Neighbors exactly on the line score 0 and are never chosen.
			if (value > 0 && value < minPlusValue)
			{
				minPlusValue = value;
				minPlusIndex = i;
			}
			else if (value < 0 && -value < minMinusValue)
			{
				minMinusValue = -value;
				minMinusIndex = i;
			}
		}

		PiVector applicants = new PiVector();
		if (minMinusIndex != -1)
			applicants.addEntry(minMinusIndex);
		if (minPlusIndex != -1)
			applicants.addEntry(minPlusIndex);
		return applicants.m_data;
	}

	/**
	 * Counts the distinct vertices of the point's triangles, itself included; a closed fan of n
	 * triangles has n outer vertices, giving n + 1. Four triangles closing a ring give 5 against 4
	 * + 1 and saturate; an open fan of three gives 5 against 4 and does not.
	 */
	protected void dim2_updatePointSaturation(int pointIndex)
	{
		PiVector attachedTwoSimplices = new PiVector();
		for (int i : complex.getZeroToTwo(pointIndex).m_data)
			attachedTwoSimplices.concat(complex.getTwoSimplex(i));
		attachedTwoSimplices.sort();
		attachedTwoSimplices.removeSuccessiveDuplicates();
		if (attachedTwoSimplices.getSize() == complex.getZeroToTwo(pointIndex).getSize() + 1)
		{
			pointSaturation[pointIndex] = true;
		}
	}

	public Complex getComplex()
	{
		return complex;
	}
}
