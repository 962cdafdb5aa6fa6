package devEZ.projects.meshingAlg.parallelTest;

import dev.util.kdtree.PuKdTree;

import devEZ.tools.C;

import java.util.ArrayList;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuVectorGeom;

/**
 * Parallel implementation of creating a complex from a set of (well scanned) vertices.
 * 
 */
public class Complex {
	// Properties
	protected PgPointSet pts;
	protected int k; // number of neighbors used in the process

	// Attributes
	protected PgElementSet complex; // container for complex geometry
	protected ArrayList<int[]> faces; // face indices are given corresponding to the pts index list
	/**
	 * Accepted edge neighbours per vertex, each row sized k by NhdGen. nptp counts the used slots,
	 * so a row can hold at most k entries.
	 */
	protected int[][] pointToPoint;
	protected int[] nptp;
	/**
	 * Indices into faces for every face touching the vertex, also k slots per row, with nptf as
	 * the fill count.
	 */
	protected int[][] pointToFace;
	protected int[] nptf;
	/**
	 * Set once a vertex's faces close into a ring. Queue entries touching a saturated vertex are
	 * skipped.
	 */
	protected boolean[] pointSaturated;

	protected PdVector p0, n0;

	/**
	 * compareTo orders by descending d, so a sort puts the longest edge first. Example: distances
	 * 1, 4, 9 sort to 9, 4, 1, and reading from the end yields the shortest edge first.
	 */
	class Q implements Comparable<Q> { // instance of a directed edge in the queue
		int i, j;
		Double d;

		public Q(int i, int j, double d) {
			this.i = i;
			this.j = j;
			this.d = d;
		}

		public int compareTo(Q o) {
			return o.d.compareTo(d);
		} // reversed priority
	}

	// dummy attributes
	protected PdVector proj = new PdVector(3); // projection buffer
	protected PdVector v, u1, u2; // vector buffers
	protected PiVector face; // face buffer
	protected PdVector nH; // plane normal buffer
	protected double dH; // plane offset buffer
	protected double maxMinusValue, minPlusValue; // dot value buffer
	protected int maxMinusIndex, minPlusIndex; // associated neighbor index buffers
	protected int nvn, latestFaceIndex; // additional integer buffers
	protected int[] validNeighbors; // valid neighbor buffer

	double angle1, angle2;
	boolean valid;

	/**
	 * 
	 * @param pts - Point set containing the vertices and the computed normals.
	 * @param k - Number of neighbors to store.
	 */
	public Complex(PgPointSet pts, int k) {
		this.k = k;
		this.pts = pts;
	}

	/**
	 * Main complex creation method.
	 */
	public void createComplex() {
		// All per-vertex arrays and the face list are rebuilt here, so a second call starts from
		// scratch.
		C.startTimer();
		int nov = pts.getNumVertices();
		pointToPoint = new int[nov][];
		nptp = new int[nov];
		pointToFace = new int[nov][];
		nptf = new int[nov];
		pointSaturated = new boolean[nov];
		faces = new ArrayList<int[]>();

		ArrayList<Q> queue = generateQueue(nov);

		// Read from the back because the queue is sorted longest first.
		int queueIndex = queue.size() - 1; // Obtain queue index

		while (queueIndex > -1) { // Run while still entries in the queue
			int e0 = queue.get(queueIndex).i;
			int e1 = queue.get(queueIndex--).j;

			// current entry is invalid -> continue with next element
			if (pointSaturated[e0] || pointSaturated[e1] || nptp[e0] == k || nptp[e1] == k) {
				continue;
			}

			// create 1-simplex candidate and run 1-simplex criteria
			if (oneSimplex(e0, e1) && oneSimplex(e1, e0)) {

				// store edge in e0 <- e_incoming, and in vice versa
				pointToPoint[e0][nptp[e0]++] = e1;
				// Stored at both ends so that twoSimplices can intersect the two neighbour lists.
				pointToPoint[e1][nptp[e1]++] = e0;

				// run 2-simplex generation
				twoSimplices(e0, e1);
			}
		}

		C.getTime("Queue processed");
	}

	// Parallel neighborhood generation
	class NhdGen extends Thread {
		/**
		 * Half-open range [startIndex, endIndex).
		 */
		int startIndex, endIndex; // thread stride
		PuKdTree tree;
		PiVector[] nhd;

		public NhdGen(int startIndex, int endIndex, PuKdTree tree, PiVector[] nhd) {
			this.startIndex = startIndex;
			this.endIndex = endIndex;
			this.tree = tree;
			this.nhd = nhd;
		}

		/**
		 * Each thread writes only rows of its own range in pointToPoint, pointToFace and nhd. It
		 * also normalizes the vertex normals of pts in place.
		 */
		public void run() {
			for (int i = startIndex; i < endIndex; i++) {
				pts.getVertexNormal(i).normalize(); // safety normalization
				pointToPoint[i] = new int[k];
				pointToFace[i] = new int[k];
				nhd[i] = tree.getNearestNeighbors(i, k, -1, false); // assumption: faulty nearest neighbors don't occur
			}
		}
	}

	// Creates a priority queue from the vertex data
	protected ArrayList<Q> generateQueue(int nov) {
		PuKdTree tree = new PuKdTree(pts);

		PiVector[] nhd = new PiVector[nov];

		int not = Runtime.getRuntime().availableProcessors(); // get number of threads allowed
		NhdGen[] gens = new NhdGen[not];

		for (int threadIndex = 0; threadIndex < not; threadIndex++) { // start threads
			// Integer split covering every vertex exactly once. Example: nov = 10 with 4 threads
			// gives [0,2), [2,5), [5,7), [7,10).
			gens[threadIndex] = new NhdGen(threadIndex * nov / not, (threadIndex + 1) * nov / not, tree, nhd);
			gens[threadIndex].start();
		}

		// All threads must finish before the loop below reads every nhd row.
		for (NhdGen gen : gens) { // wait for threads to finish
			try {
				gen.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		C.getTime("Queue: Nhd created");

		// gather all directed edges, compute distances, and remove one directed edge
		// per edge in the neighborhood.
		ArrayList<Q> queue = new ArrayList<Q>();
		// When (i, j) is queued, i is removed from nhd[j], so j later does not queue (j, i). Each
		// pair enters the queue once, from whichever endpoint is visited first and lists the
		// other.
		for (int i = 0; i < nov; i++) {
			PdVector p = PdVector.copyNew(pts.getVertex(i));
			for (int j : nhd[i].m_data) {
				queue.add(new Q(i, j, PdVector.sqrDist(p, pts.getVertex(j))));

				// remove opposite edge entry:
				if (nhd[j].contains(i)) {
					nhd[j].removeEntry(nhd[j].getIndexOf(i));
				}
			}
		}
		C.getTime("Queue created");

		// Uses Q.compareTo, giving descending distance.
		queue.sort(null); // sort using priorities
		C.getTime("Queue sorted");
		return queue;
	}

	/**
	 * @param e0 index of the current point
	 * @param e1 index of the neighbor
	 * @return true if creation of a one simplex satisfies the local criteria at
	 *         e0.
	 */
	// Creates a possible one-simplex from the current e_incoming entry
	protected boolean oneSimplex(int e0, int e1) {
		// project the candidate edge into the tangent plane at e0
		p0 = PdVector.copyNew(pts.getVertex(e0));
		n0 = PdVector.copyNew(pts.getVertexNormal(e0));
		PuVectorGeom.projectPointToPlane(proj, pts.getVertex(e1), p0, n0);
		// Unit direction from e0 towards e1 after projection into the tangent plane at e0.
		v = PdVector.subNew(proj, p0); // computes e_incoming.direction projected into the tangent plane
		v.normalize();

		// angle criterion is ensured, by checking angle value to be not equal
		for (int oneNeighborIndex = 0; oneNeighborIndex < nptp[e0]; oneNeighborIndex++) { // check all neighbors at e0
			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(pointToPoint[e0][oneNeighborIndex]), p0, n0);
			PdVector u = PdVector.subNew(proj, p0);
			u.normalize();
			// A dot product near 1 means the candidate points along an existing edge at e0, and is
			// rejected.
			if (Math.abs(PdVector.dot(u, v) - 1) < C.ACCURACY) { //1-1 =~ 0 means that both vectors align
				return false;
			}
		}

		// consistency criterion: check all neighboring faces around vertex e0 if they
		// are inconsistent with v
		for (int incidentFaceIndex = 0; incidentFaceIndex < nptf[e0]; incidentFaceIndex++) {
			// A copy, so removing e0 leaves the stored face intact. The two remaining entries are
			// the face's other corners.
			face = new PiVector(faces.get(pointToFace[e0][incidentFaceIndex]));
			face.removeEntry(face.getIndexOf(e0));

			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(face.getEntry(0)), p0, n0);
			u1 = PdVector.subNew(proj, p0);
			u1.normalize();

			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(face.getEntry(1)), p0, n0);
			u2 = PdVector.subNew(proj, p0);
			u2.normalize();

			// consistency criterion test:
			if (PdVector.dot(PdVector.crossNew(u1, v), PdVector.crossNew(u2, v)) < 0
					&& Math.acos(PdVector.dot(u1, v)) + Math.acos(PdVector.dot(u2, v)) < Math.PI) {
				// Rejected when u1 and u2 lie on opposite sides of v and their angles to v sum
				// below pi, meaning v runs inside that face's wedge. Example: u1 and u2 each 60
				// degrees from v on either side give 120 < 180.
				return false;
			}
		}

		return true;
	}

	PdVector v1 = new PdVector(3); // dummy buffer

	/**
	 * This method computes the list of all valid neighbors of e0 and e1 at e0. It
	 * generates up to two faces, taking on each side of the edge the valid neighbor
	 * closest to the separating plane.
	 */
	protected void twoSimplices(int e0, int e1) {
		// generation of valid neighbor index set:

		validNeighbors = new int[nptp[e0]];
		// Common neighbours of e0 and e1 are the only candidate third corners. The buffer has
		// nptp[e0] slots, enough while e1's list holds no repeated index.
		nvn = 0;
		for (int index0 = 0; index0 < nptp[e0]; index0++) {
			for (int index1 = 0; index1 < nptp[e1]; index1++) {
				if (pointToPoint[e0][index0] == pointToPoint[e1][index1]) { // indices are equal
					validNeighbors[nvn++] = pointToPoint[e0][index0];
				}
			}
		}

		p0 = PdVector.copyNew(pts.getVertex(e0));
		n0 = PdVector.copyNew(pts.getVertexNormal(e0));

		// generate normal to plane, separating e1 from all other neighbor of e0
		PuVectorGeom.projectPointToPlane(proj, pts.getVertex(e1), p0, n0);
		// The plane normal (proj - p0) x n0 is perpendicular to the projected edge and to n0. The
		// plane through p0 therefore contains the edge and splits the neighbours into two sides,
		// and dH places it through p0.
		nH = PdVector.crossNew(PdVector.subNew(proj, p0), n0);
		nH.normalize();
		dH = PdVector.dot(p0, nH);

		// find largest minus and smallest plus value:
		maxMinusIndex = -1;
		minPlusIndex = -1;
		// An index of -1 means no neighbour on that side, and no face is made there.
		maxMinusValue = Double.NEGATIVE_INFINITY;
		minPlusValue = Double.POSITIVE_INFINITY;
		for (int j = 0; j < nvn; j++) {
			PuVectorGeom.projectPointToPlane(proj, pts.getVertex(validNeighbors[j]), p0, n0);
			// Signed distance of the projected neighbour from the splitting plane. A value of
			// exactly 0 belongs to neither side.
			double value = PdVector.dot(nH, proj) - dH;
			if (value > 0 && value < minPlusValue) {
				minPlusValue = value;
				minPlusIndex = validNeighbors[j];
			} else if (value < 0 && value > maxMinusValue) {
				maxMinusValue = value;
				maxMinusIndex = validNeighbors[j];
			}
		}

		// store and record faces if possible

		// first: store outgoing face
		if (maxMinusIndex != -1) {
			// The new face's index is the list size before it is added.
			latestFaceIndex = faces.size();
			faces.add(new int[] { e0, e1, maxMinusIndex });
			pointToFace[e0][nptf[e0]++] = latestFaceIndex;
			pointToFace[e1][nptf[e1]++] = latestFaceIndex;
			pointToFace[maxMinusIndex][nptf[maxMinusIndex]++] = latestFaceIndex;

			// check and update saturation
			updatePointSaturation(e0);
			updatePointSaturation(e1);
			updatePointSaturation(maxMinusIndex);
		}

		// second: store incoming face
		if (minPlusIndex != -1) {
			latestFaceIndex = faces.size();
			faces.add(new int[] { e0, e1, minPlusIndex });
			pointToFace[e0][nptf[e0]++] = latestFaceIndex;
			pointToFace[e1][nptf[e1]++] = latestFaceIndex;
			pointToFace[minPlusIndex][nptf[minPlusIndex]++] = latestFaceIndex;

			// check and update saturation
			updatePointSaturation(e0);
			updatePointSaturation(e1);
			updatePointSaturation(minPlusIndex);
		}
	}

	protected void updatePointSaturation(int index) {
		PiVector attachedTwoSimplices = new PiVector();
		for (int j = 0; j < nptf[index]; j++) {
			attachedTwoSimplices.concat(new PiVector(faces.get(pointToFace[index][j])));
		}
		// The distinct vertices of the vertex's faces include the vertex itself. Six faces forming
		// a closed fan give 6 + 1 = 7. Three faces forming an open fan give 4 + 1 = 5, which is
		// not 3 + 1, so the vertex is not saturated.
		attachedTwoSimplices.sort();
		attachedTwoSimplices.removeSuccessiveDuplicates();

		// saturated when the attached faces form a closed ring:
		// number of distinct vertices == number of faces + 1
		if (attachedTwoSimplices.getSize() == nptf[index] + 1) {
			pointSaturated[index] = true;
		}
	}

	/**
	 * Needs createComplex to have run first, since faces is null before that. Each call builds a
	 * new element set.
	 */
	public PgElementSet getComplex() {
		complex = new PgElementSet(3);
		complex.setName("Complex");
		complex.setGlobalElementColor(C.LIGHT_TEAL);
		complex.setNumVertices(pts.getNumVertices());
		complex.setVertices(pts.getVertices());
		int nof = faces.size();
		complex.setNumElements(nof);
		for (int f = 0; f < nof; f++) {
			complex.setElement(f, faces.get(f));
		}
		return complex;
	}
}
