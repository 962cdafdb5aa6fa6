/*
 * Gives each point a radius taken from the kd-tree cell that contains it and collects the points
 * within that radius. In generateKdTreeNeighborhoods, determineRadius uses recursiveNodeSearch to
 * narrow the shared bounds b and t to the point's cell. It then measures the farthest bounded
 * corner and appends the cell as a box to kdtreeBoxes. Results stay in the fields for the getters,
 * so generation must run first.
 */
package devEZ.projects.neighborhoods.genViaKdtree;

import dev.util.kdtree.PuKdTree;
import dev.util.kdtree.PuKdTreeNode;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;

public class GenKdTree
{
	protected PgPointSet      pts;         //Input point cloud

	protected PdVector[]	  ptsBounds;   //Bounds of the point cloud

	protected double[]		  radius;      //Radii of spheres of point cloud

	protected PiVector[]	  nhd;         //Neighborhood definitions for point cloud

	protected PiVector[]	  pt2nhd;      //Neighborhoods containing each point

	protected PgElementSet    kdtreeBoxes; //View kdtree boxes

	protected double[]		  b, t;        //{b = Bottom; t = Top} of kdtree boxes

	public GenKdTree(PgPointSet points)
	{
		this.pts = points;
	}

	public void generateKdTreeNeighborhoods()
	{
		ptsBounds   = pts.getBounds();
		int nov     = pts.getNumVertices(),
			dov	    = pts.getDimOfVertices();
		PuKdTree kdtree = new PuKdTree(pts);
		radius      = new double[nov];
		nhd         = new PiVector[nov];
		kdtreeBoxes = new PgElementSet(dov);
		kdtreeBoxes.setName("KdTree Boxes");
		kdtreeBoxes.setVisible(false);
		pt2nhd = new PiVector[nov];
		for(int i=0; i<nov; ++i) { pt2nhd[i] = new PiVector(); }
		for(int i=0; i<nov; ++i)
		{
			PsDebug.showStatus(100.0*i/nov+"%");
			radius[i] = determineRadius(kdtree, i);
			// Each member j also records i in pt2nhd[j], so nhd and pt2nhd hold the same relation
			// from both sides.
			int[] mem = (nhd[i] = kdtree.getNearestNeighbors(i, -1, radius[i], true)).m_data;
			for(int j : mem) { pt2nhd[j].addEntry(i); }
		}
		// Points in the same or adjacent cells add the same corners and faces, so equal vertices
		// and then equal elements are merged.
		PuCleanMesh.identifyVertices(kdtreeBoxes);
		PwCleanMesh.identifyEqualElements(kdtreeBoxes);
	}

	protected double determineRadius(PuKdTree kdtree, int pointIndex)
	{
		PdVector point = pts.getVertex(pointIndex);
		int pointDimension = point.getSize();
		b = new double[pointDimension];
		t = new double[pointDimension];
		for(int i=0; i<pointDimension; ++i)
		{ b[i] = Double.NEGATIVE_INFINITY; t[i] = Double.POSITIVE_INFINITY; }
		recursiveNodeSearch(kdtree.getRoot(), point.m_data);
		// Corner k takes the top value in each dimension whose bit is set, first dimension as
		// highest bit; in 3D index 5 = 101 gives (t0, b1, t2).
		PdVector[] hypercube = new PdVector[(int)Math.pow(2, pointDimension)];
		if(pointDimension == 2) //2D
		{
			hypercube[0] = new PdVector(b);
			hypercube[1] = new PdVector(b[0], t[1]);
			hypercube[2] = new PdVector(t[0], b[1]);
			hypercube[3] = new PdVector(t);
		}
		else if(pointDimension == 3) //3D
		{
			hypercube[0] = new PdVector(b);
			hypercube[1] = new PdVector(b[0], b[1], t[2]);
			hypercube[2] = new PdVector(b[0], t[1], b[2]);
			hypercube[3] = new PdVector(b[0], t[1], t[2]);
			hypercube[4] = new PdVector(t[0], b[1], b[2]);
			hypercube[5] = new PdVector(t[0], b[1], t[2]);
			hypercube[6] = new PdVector(t[0], t[1], b[2]);
			hypercube[7] = new PdVector(t);
		}
		double maxDistance = Double.NEGATIVE_INFINITY;
		for(int i=0, len=hypercube.length; i<len; ++i)
		{
			double dist = PdVector.dist(point, hypercube[i]);
			// A corner with an infinite coordinate lies on an open side of the cell and is not
			// counted; if every corner is open, as when the root is a leaf, the radius stays
			// negative infinity.
			if(Double.isInfinite(dist))
			{
				// clamp unbounded box corners just outside the point cloud bounds
				for(byte j=0; j<pts.getDimOfVertices(); ++j)
				{
					if(hypercube[i].getEntry(j) == Double.NEGATIVE_INFINITY)
					{
						hypercube[i].setEntry(j, ptsBounds[0].getEntry(j)-0.5);
					}
					else if(hypercube[i].getEntry(j) == Double.POSITIVE_INFINITY)
					{
						hypercube[i].setEntry(j, ptsBounds[1].getEntry(j)+0.5);
					}
				}
				// Clamped corners are still added so each box keeps 4 or 8 vertices in corner
				// order.
				kdtreeBoxes.addVertex(hypercube[i]);
			}
			else
			{
				kdtreeBoxes.addVertex(hypercube[i]);
				if(dist > maxDistance) maxDistance = dist;
			}
		}
		addToKdTreeBoxes(hypercube);
		return maxDistance;
	}

	protected void recursiveNodeSearch(PuKdTreeNode node, double[] point)
	{
		// At a leaf, b and t hold the bounds of its cell.
		if(node == null || node.isLeaf()) return;
		int splitDim = node.getSplitDim();
		double splitValue = node.getSplitValue();
		// A left step caps the top bound and a right step raises the bottom one, keeping the
		// tighter of repeated splits in one dimension.
		if(point[splitDim] <= splitValue)
		{
			if(splitValue < t[splitDim]) t[splitDim] = splitValue;
			recursiveNodeSearch(node.getLeft(),point);
		}
		else
		{
			if(splitValue > b[splitDim]) b[splitDim] = splitValue;
			recursiveNodeSearch(node.getRight(),point);
		}
	}

	protected void addToKdTreeBoxes(PdVector[] vertices)
	{
		// Needs the box's corners to be the last 4 or 8 vertices added, in index order; the 2D
		// quad 0,2,3,1 runs around the square.
		if(vertices[0].getSize() == 2)
		{
			int numOfVert = kdtreeBoxes.getNumVertices() - 4;
			kdtreeBoxes.addElement(new PiVector(numOfVert, numOfVert+2, numOfVert+3, numOfVert+1));
		}
		else
		{
			int numOfVert = kdtreeBoxes.getNumVertices() - 8;
			// One quad per side: y bottom, x top, z top, x bottom, z bottom, y top.
			kdtreeBoxes.addElement(new PiVector(numOfVert, numOfVert+4, numOfVert+5, numOfVert+1));
			kdtreeBoxes.addElement(new PiVector(numOfVert+4, numOfVert+6, numOfVert+7, numOfVert+5));
			kdtreeBoxes.addElement(new PiVector(numOfVert+1, numOfVert+5, numOfVert+7, numOfVert+3));
			kdtreeBoxes.addElement(new PiVector(numOfVert, numOfVert+1, numOfVert+3, numOfVert+2));
			kdtreeBoxes.addElement(new PiVector(numOfVert, numOfVert+2, numOfVert+6, numOfVert+4));
			kdtreeBoxes.addElement(new PiVector(numOfVert+7, numOfVert+6, numOfVert+2, numOfVert+3));
		}
	}

	/**
	 * Null until generateKdTreeNeighborhoods runs; the getters return the held arrays.
	 */
	public PiVector[] getNeighborhoods()
	{ return nhd; }

	public PiVector[] getPointToNeighborhoodReferences()
	{ return pt2nhd; }

	public double[] getRadius()
	{ return radius; }

	public PgElementSet getKdTreeBoxes()
	{ return kdtreeBoxes; }
}
