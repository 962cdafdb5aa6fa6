/*
 * Stores a simplicial complex over the vertices of a point set. Edges, triangles and tetrahedra
 * are kept as lists of vertex-index vectors, and each vertex keeps a list of the simplices of each
 * dimension that contain it, plus the vertices it shares an edge with. The add methods append a
 * simplex and update these per-vertex lists together, so a simplex's position in its list is the
 * number recorded for its vertices.
 */
package devEZ.projects.neighborhoods.genViaComplex;

import java.util.ArrayList;

import jv.geom.PgPointSet;
import jv.vecmath.PiVector;

public class Complex
{
	/*
	 * This data-structure contains 0/1/2/3-simplices with incidence relations. 1/2/3-simplices
	 * are represented as PiVectors which contain the indices of their spanning vertices.
	 * 0-simplices are represented by index in arrays. zeroSimplices exists for consistency of
	 * design.
	 * For each 0-simplex the following incidence relations are kept:
	 * ------adjacent 0-simplices
	 * ------indices of the 1,2,3-simplices containing it
	 */

	protected PgPointSet points;

	protected int[] zeroSimplices;
	/**
	 * Entry v lists every vertex joined to v by addOneSimplex, once per call, so a pair added
	 * twice appears twice.
	 */
	protected PiVector[] zeroToZero;
	protected ArrayList<PiVector> oneSimplices;
	/**
	 * Entry v lists the positions in oneSimplices of the edges containing v; zeroToTwo and
	 * zeroToThree do the same for triangles and tetrahedra.
	 */
	protected PiVector[] zeroToOne;
	protected ArrayList<PiVector> twoSimplices;
	protected PiVector[] zeroToTwo;
	protected ArrayList<PiVector> threeSimplices;
	protected PiVector[] zeroToThree;

	public Complex(PgPointSet pts)
	{
		points = pts;
		int nov = pts.getNumVertices();
		zeroSimplices = new int[nov];
		zeroToZero = new PiVector[nov];
		zeroToOne = new PiVector[nov];
		zeroToTwo = new PiVector[nov];
		zeroToThree = new PiVector[nov];
		for (int i = 0; i < nov; i++)
		{
			zeroSimplices[i] = i;
			zeroToZero[i] = new PiVector();
			zeroToOne[i] = new PiVector();
			zeroToTwo[i] = new PiVector();
			zeroToThree[i] = new PiVector();
		}
		oneSimplices = new ArrayList<PiVector>();
		twoSimplices = new ArrayList<PiVector>();
		threeSimplices = new ArrayList<PiVector>();
	}

	public void addOneSimplex(int i0, int i1)
	{
		// The count before appending is the index the new edge receives. For example, with 3 edges
		// stored it becomes edge 3, and 3 is recorded for both endpoints.
		int n = getNumOneSimplices();
		oneSimplices.add(new PiVector(i0, i1));
		zeroToOne[i0].addEntry(n);
		zeroToOne[i1].addEntry(n);
		zeroToZero[i0].addEntry(i1);
		zeroToZero[i1].addEntry(i0);
	}

	/**
	 * Records the triangle only in zeroToTwo, so adjacency and edge lists change only through
	 * addOneSimplex.
	 */
	public void addTwoSimplex(int i0, int i1, int i2)
	{
		int n = getNumTwoSimplices();
		twoSimplices.add(new PiVector(i0, i1, i2));
		zeroToTwo[i0].addEntry(n);
		zeroToTwo[i1].addEntry(n);
		zeroToTwo[i2].addEntry(n);
	}

	public void addThreeSimplex(int i0, int i1, int i2, int i3)
	{
		int n = getNumThreeSimplices();
		threeSimplices.add(new PiVector(i0, i1, i2, i3));
		zeroToThree[i0].addEntry(n);
		zeroToThree[i1].addEntry(n);
		zeroToThree[i2].addEntry(n);
		zeroToThree[i3].addEntry(n);
	}

	public PiVector getOneSimplex(int index)
	{
		return oneSimplices.get(index);
	}

	public PiVector getTwoSimplex(int index)
	{
		return twoSimplices.get(index);
	}

	public PiVector getThreeSimplex(int index)
	{
		return threeSimplices.get(index);
	}

	public PiVector getZeroToZero(int index)
	{
		return zeroToZero[index];
	}

	public PiVector getZeroToOne(int index)
	{
		return zeroToOne[index];
	}

	public PiVector getZeroToTwo(int index)
	{
		return zeroToTwo[index];
	}

	public PiVector getZeroToThree(int index)
	{
		return zeroToThree[index];
	}

	/**
	 * Returns the internal array and lists themselves, so changes made through them alter the
	 * complex and can break the index correspondence the add methods keep.
	 */
	public PiVector[] getZeroToZero()
	{
		return zeroToZero;
	}

	public ArrayList<PiVector> getOneSimplices()
	{
		return oneSimplices;
	}

	public ArrayList<PiVector> getTwoSimplices()
	{
		return twoSimplices;
	}

	public ArrayList<PiVector> getThreeSimplices()
	{
		return threeSimplices;
	}

	public int getNumOneSimplices()
	{
		return oneSimplices.size();
	}

	public int getNumTwoSimplices()
	{
		return twoSimplices.size();
	}

	public int getNumThreeSimplices()
	{
		return threeSimplices.size();
	}
}
