/*
 * Computes the extreme corners of a point set, or of the subset picked by an index vector, and
 * turns them into a quad mesh: one rectangle in 2D or the six faces of a box in 3D.
 */
package devEZ.tools.objects;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class ObjectBoundingBox3D
{
	public PgElementSet m_bb;

	/**
	 * Builds an axis aligned bounding box (2D rectangle or 3D box) of the given points,
	 * or only of the points selected by indices if these are given.
	 */
	public static PgElementSet  calculate(PgPointSet pts, PiVector indices)
	{
		int d = pts.getDimOfVertices();
		PgElementSet bb = new PgElementSet(d);
		PdVector[] b; //bounds;
                
		// Indexed vertices are copied into a temporary set so the bounds cover only that subset.
		if( indices != null ){
	      	PgPointSet p = new PgPointSet(d);
	      	for (int index : indices.m_data)
	        	p.addVertex(pts.getVertex(index));
	        b = p.getAmbientBounds();
        }
        else 
        	b = pts.getAmbientBounds();

		// Any dimension other than 2 or 3 returns a set with no vertices.
		switch(d)
		{
			case 2:
				bb.addVertex(b[0]);
				bb.addVertex(new PdVector(b[1].getEntry(0), b[0].getEntry(1)));
				bb.addVertex(new PdVector(b[0].getEntry(0), b[1].getEntry(1)));
				bb.addVertex(b[1]);
				// Walks the rectangle's border; with bounds (0,0) and (2,1) the order is (0,0),
				// (2,0), (2,1), (0,1).
				bb.addElement(new PiVector(0, 1, 3, 2));
				break;
			case 3:
				bb.addVertex(b[0]);
				bb.addVertex(new PdVector(b[1].getEntry(0), b[0].getEntry(1), b[0].getEntry(2)));
				bb.addVertex(new PdVector(b[0].getEntry(0), b[1].getEntry(1), b[0].getEntry(2)));
				bb.addVertex(new PdVector(b[0].getEntry(0), b[0].getEntry(1), b[1].getEntry(2)));
				bb.addVertex(new PdVector(b[1].getEntry(0), b[1].getEntry(1), b[0].getEntry(2)));
				bb.addVertex(new PdVector(b[0].getEntry(0), b[1].getEntry(1), b[1].getEntry(2)));
				bb.addVertex(new PdVector(b[1].getEntry(0), b[0].getEntry(1), b[1].getEntry(2)));
				bb.addVertex(b[1]);

				// Vertex 0 is the minimum corner and vertex 7 the maximum; three faces meet at
				// each.
				bb.addElement(new PiVector(0, 1, 6, 3));
				bb.addElement(new PiVector(0, 2, 4, 1));
				bb.addElement(new PiVector(0, 3, 5, 2));
				bb.addElement(new PiVector(7, 4, 2, 5));
				bb.addElement(new PiVector(7, 6, 1, 4));
				bb.addElement(new PiVector(7, 5, 3, 6));
				break;
		}
		
		bb.showTransparency(true);
		return bb;
	}

	public ObjectBoundingBox3D()
	{

	}
}
