package devEZ.projects.voronoiDelaunay;

import devEZ.tools.C;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PwBoundary;
import jvx.geom.PwCleanMesh;
import jvx.numeric.PnPCA;

public class ConvexHull3D {

	/**
	 * Computes the convex hull of a point set by incremental construction
	 * with a conflict graph. Returns null if all points are co-linear or
	 * coplanar.
	 */
	public static PgElementSet compute_convex_hull_3D(PgPointSet pts) {
		
		// At least two points are needed; vertices 0 and 1 are read without a check.
		PgElementSet ch = new PgElementSet();
		// Indices des points : si == -1 le point est dans la convexhull
		PiVector indices = new PiVector(pts.getNumVertices());
		for (int i = 0; i < indices.getSize(); i++)
			indices.setEntry(i, i);

		// -------- BUILDING INITIAL ENVELOPE -------- //
		// ------------------------------------------- //

		// Get the first 2 points and set them to -1
		ch.addVertex(pts.getVertex(0));
		indices.setEntry(0, -1);
		ch.addVertex(pts.getVertex(1));
		indices.setEntry(1, -1);

		int index = 2;
		boolean found = false;
		// Register point if non-colinear
		while (!found && index < pts.getNumVertices()) {
			PdVector dir = PdVector.subNew(ch.getVertex(0), ch.getVertex(1));
			dir.normalize();
			double d = PuVectorGeom.distOfPointToLine(pts.getVertex(index),
					ch.getVertex(0), dir);
			// Points within C.ACCURACY of the line count as co-linear.
			if (d > C.ACCURACY) {
				found = true;
				ch.addVertex(pts.getVertex(index));
				indices.setEntry(index, -1);
			}
			index++;
		}
		if (!found) {
			C.w("All points are co-linear.");
			return null;
		}
		// Register point if non coplanar
		found = false;
		// Restarts at 2; the point taken in the previous loop is skipped through its -1 mark.
		index = 2;
		while (!found && index < pts.getNumVertices()) {
			if (indices.getEntry(index) != -1) {
				PdVector n = PdVector.crossNew(
						PdVector.subNew(ch.getVertex(0), ch.getVertex(1)),
						PdVector.subNew(ch.getVertex(0), ch.getVertex(2)));
				n.normalize();
				double signed_dist = PuVectorGeom.distOfPointToPlane(pts.getVertex(index),
						ch.getVertex(0), n);
				// Only the distance matters, not its sign: the fourth point just has to leave the
				// plane of the first three.
				if (Math.abs(signed_dist) > C.ACCURACY) {
					found = true;
					ch.addVertex(pts.getVertex(index));
					indices.setEntry(index, -1);
				}
			}
			index++;
		}
		if (!found) {
			C.w("All points are coplanar.");
			return null;
		}

		// Add all point-point-point faces to the initial envelope
		ch.addElement(new PiVector(0, 1, 2));
		// Four non-coplanar vertices form a tetrahedron, and these four triangles are all of its
		// faces.
		ch.addElement(new PiVector(0, 1, 3));
		ch.addElement(new PiVector(0, 2, 3));
		ch.addElement(new PiVector(1, 2, 3));
		ch.makeElementNormals();

		// Make sure all normals are pointing out
		ch.makeNeighbour();
		PwCleanMesh.makeOrientation(ch);
		// A tetrahedron's barycenter is inside it, so if it lies in front of face 0 the normals
		// point inward and the whole mesh is flipped.
		PdVector bary = PnPCA.getBarycenter(ch);
		double d = PuVectorGeom.distOfPointToPlane(bary,
				ch.getVertex(ch.getElement(0).getEntry(0)), ch.getElementNormal(0));
		if (d > 0.0)
			ch.flipOrientation();

		// -------- INCREMENTAL CONSTRUCTION -------- //
		// ------------------------------------------ //

		// Graph of the current incremental step
		ConflictGraph cg = new ConflictGraph();
		for (int i = 0; i < ch.getNumElements(); i++)
			cg.add_face(i, ch.getElementVertices(i)[0], ch.getElementNormal(i));
		// Only points not yet used as envelope vertices enter the graph.
		for (int i : indices.m_data)
			if (i != -1)
				cg.add_point(i, pts.getVertex(i));

		// While there are points to treat
		while (cg.points.size() != 0) {
			// Get the first point
			int r = cg.points.get(0).index;
			// A point that sees no face lies inside the current hull and is dropped.
			if (cg.points.get(0).faces.size() != 0) { // Point outside => enlarge envelope
				ch.addVertex(pts.getVertex(r));	// Add the point
				int ind_last_vertex = ch.getNumVertices() - 1;
				// The barycenter now includes the new vertex and is used below to orient the new
				// normals.
				bary = PnPCA.getBarycenter(ch);	// Update barycenter
				for (int f = 0; f < cg.points.get(0).faces.size(); f++)
					ch.getElement(cg.points.get(0).faces.get(f).index).setTag(2);	// Mark visible faces
				// Removing the visible faces leaves a hole, whose border is the horizon seen from
				// the new point.
				ch.removeMarkedElements();
				ch.makeNeighbour();
				PwBoundary.makeBoundary(ch); // Make boundary
				for (PgBndPolygon p : ch.getBoundaries()) {	// In fact, only one boundary polygon
					PiVector ind = new PiVector();
					// Write back indices from vertices of boundary
					for (int k = 0; k < p.getNumVertices(); k++) {
						// Boundary vertices are mapped back to hull indices by comparing
						// coordinates.
						for (int i = 0; i < ch.getNumVertices(); i++) {
							if (ch.getVertex(i).equals(p.getVertex(k)))
								ind.addEntry(i);
						}
					}
					// Add new triangle to cover hole created 
					for (int k = 0; k < ind.getSize() - 1; k++) {
						int k0 = ind.getEntry(k);
						// The last step wraps around: with 5 entries, k = 3 joins entry 3 to entry
						// 0.
						int k1 = ind.getEntry((k + 1) % (ind.getSize() - 1));
						ch.addElement(new PiVector(k0, k1, ind_last_vertex));// Add new element
						int ind_last_element = ch.getNumElements() - 1;
						// Compute normal
						PdVector normal = PdVector.crossNew(
								PdVector.subNew(ch.getVertex(ind_last_vertex),
										ch.getVertex(k0)),
								PdVector.subNew(ch.getVertex(ind_last_vertex),
										ch.getVertex(k1)));
						normal.normalize();
						ch.setElementNormal(ind_last_element, normal);

						// Orient normal with respect to barycenter
						if (PuVectorGeom.distOfPointToPlane(bary,
								ch.getVertex(ind_last_vertex),
								ch.getElementNormal(ind_last_element)) > 0.0)
							ch.getElementNormal(ind_last_element).multScalar(-1.0);
					}
				}
				cg.remove_point(0); // Remove point from graph
				// Remaining points lose all their links; adding every face again recomputes
				// visibility against the enlarged hull.
				cg.clear_point_faces();
				for (int i = 0; i < ch.getNumElements(); i++) // Update graph (recompute visibility)
					cg.add_face(i, ch.getElementVertices(i)[0], ch.getElementNormal(i));
			}
			else cg.remove_point(0); // Remove point not outside
		}
		return ch;
	}

}
