package devEZ.projects.voronoiDelaunay;

import devEZ.tools.C;

import java.util.ArrayList;

import jv.vecmath.PdVector;
import jv.vecmath.PuVectorGeom;

/**
 * Visibility graph between pending points and hull faces. A link means the point lies more than
 * C.ACCURACY in front of the face's plane. Each link is stored on both the point and the face.
 */
public class ConflictGraph {

	public ArrayList<Point> points;
	public ArrayList<Face> faces;

	/**
	 * Creates new ConflictGraph
	 */
	public ConflictGraph() {
		points = new ArrayList<Point>();
		faces = new ArrayList<Face>();
	}

	/**
	 * Adds a point to the graph
	 */
	public void add_point(int index, PdVector coordinates) {
		points.add(new Point(index, coordinates));
		for (int i = 0; i < faces.size(); i++) {
			double d = PuVectorGeom.distOfPointToPlane(coordinates,
					faces.get(i).base, faces.get(i).normal);
			// Points within C.ACCURACY of the plane count as not seeing the face, so near-coplanar
			// points do not enlarge the hull.
			if (d > C.ACCURACY) { // Face seen by Point -> add to graph
				int j = points.size() - 1;
				points.get(j).faces.add(faces.get(i));
				faces.get(i).points.add(points.get(j));
			}
		}
	}

	/**
	 * Adds a face to the graph
	 */
	public void add_face(int index, PdVector base, PdVector normal) {
		faces.add(new Face(index, base, normal));
		for (int i = 0; i < points.size(); i++) {
			double d = PuVectorGeom.distOfPointToPlane(points.get(i).coordinates,
					base, normal);
			if (d > C.ACCURACY) { // point sees new face -> add to graph
				int j = faces.size() - 1;
				faces.get(j).points.add(points.get(i));
				points.get(i).faces.add(faces.get(j));
			}
		}
	}

	/**
	 * Removes a point from the graph
	 */
	public void remove_point(int index) {
		// index is a list position, not Point.index; links are removed before the point, while it
		// can still be looked up.
		for (Face f : points.get(index).faces)
			f.points.remove(points.get(index));
		points.remove(index);
	}

	/**
	 * Removes a face from the graph
	 */
	public void remove_face(int index) {
		for (Point p : faces.get(index).points)
			p.faces.remove(faces.get(index));
		faces.remove(index);
	}

	/**
	 * Clear the faces of every point
	 */
	public void clear_point_faces() {
		// Used before visibility is recomputed by adding the faces again.
		for (Point p : points)
			p.faces = new ArrayList<Face>();
	}

	public class Point {
		public int index;
		public PdVector coordinates;
		public ArrayList<Face> faces; // faces seen by the point

		public Point(int index, PdVector coordinates) {
			this.index = index;
			// Copies are kept, so later changes to the caller's vectors do not affect the graph.
			this.coordinates = PdVector.copyNew(coordinates);
			faces = new ArrayList<Face>();
		}
	}

	public class Face {
		public int index;
		public PdVector base;
		public PdVector normal;
		public ArrayList<Point> points;

		public Face(int index, PdVector base, PdVector normal) {
			this.index = index;
			this.base = PdVector.copyNew(base);
			this.normal = PdVector.copyNew(normal);
			points = new ArrayList<Point>();
		}

	}

}
