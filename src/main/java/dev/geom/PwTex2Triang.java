/*
 * Converts a triangle mesh with per-element texture coordinates into a polygon mesh whose vertices
 * lie on a regular grid in 45-degree-rotated texture space, with quantization as the grid spacing.
 * The public entry points either quantize the geometry's textures or take integer coordinates, and
 * then hand off to ints2Triang, which runs the pipeline. addGridVertices, addEdgeIntersections and
 * addinteriorVertices append new vertices together with per-element records in newVertexTexVector.
 * joinConnectivityInformation turns those records into ordered neighbour rings, getElements walks
 * the rings into faces, and removeEdgeVertices drops unprotected vertices used by fewer than three
 * faces and merges collided pairs. Record i always describes vertex i of the new geometry, state
 * passes through Vector lists and vertex and element tags 1, 2 and 14, and the input texture
 * arrays are changed in place.
 */
package dev.geom;

import java.awt.Color;
import java.util.Vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/**
 * This class can be used to transform a triangulated geometry with element textures into a polygonal geometry whose
 * vertices lie on the texture grid.
 *
 */
public class PwTex2Triang extends PjWorkshop {

	/**
	 * Possibility to compute hierarchy levels
	 */
	private static final boolean m_bComputeHierarchy = false;

	/**
	 * Possibility to not compute the hierarchy level but just return a given one.
	 */
	private static final int m_returnLevel = 0;

	/**
	 * Possibility to rename all the vertices that they get barycentric coordinates as names.
	 */
	private static final boolean m_bBarycentricNames = false;

	/**
	 * Possibility to not have connectivity information.
	 */
	private static final boolean m_bNoConnectivity = false;

	/**
	 * Constructor.
	 */
	public PwTex2Triang() {
		// The title comes from PsConfig's message lookup under key 51000, with the English text as
		// the fallback.
		super(PsConfig.getMessage(true, 51000, "Texture to Triangulation"));
		// init runs here only when the instance is exactly this class, not for subclass instances.
		if (getClass() == PwTex2Triang.class) {
			init();
		}
	}

	/**
	 * Method which returns a new geometry built from a triangulated geometry using element texture information. The
	 * quantization gives the width and height of the texels. geom must have element textures.
	 *
	 * @param geom         PgElementSet
	 * @param quantization int
	 * @return PgElementSet
	 */
	public static PgElementSet tex2Triang(PgElementSet geom, int quantization) {
		// Returns null with a warning instead of a geometry, so callers must handle null for
		// non-triangle input or missing element textures.
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Geometry is not triangulated.");
			return null;
		}
		if (!geom.hasElementTextures()) {
			PsDebug.warning("Geometry does not have element texture.");
			return null;
		}
		// Rotates the geometry's own element textures in place, so the input geometry is changed
		// by this call; every later stage works on the rotated coordinates.
		rotateTextures(geom);

		// intTex is a new integer array with one PiVector per element corner; ints2Triang consumes
		// it and rescales it in place.
		PiVector[][] intTex = quantizeElementTexture(geom, quantization);
		return ints2Triang(geom, quantization, intTex);
	}

	/**
	 * Method which returns a new geometry built from a triangulated geometry using the given quantized element texture
	 * information. The quantization gives the width and height of the texels.
	 *
	 * @param geom             PgElementSet triangulated geometry
	 * @param quantizedTexture PiVector[][] texture of the vertices in the correct order (same order as geom) with the
	 *                         correct coordinates
	 * @param quantization     int
	 * @return PgElementSet
	 */
	public static PgElementSet quantizedTex2Triang(PgElementSet geom, PiVector[][] quantizedTexture, int quantization) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("Geometry is not triangulated.");
			return null;
		}
		int noe = geom.getNumElements();
		// One row of three corner vectors per element is required, in the same element order and
		// corner order as geom.
		if (quantizedTexture == null || quantizedTexture.length != noe) {
			PsDebug.warning("Quantized texture does not exist or has wrong length.");
			return null;
		}
		// Both steps below write into the caller's arrays, so quantizedTexture is different after
		// the call.
		rotateData(quantizedTexture);
		assurePositiveTexs(geom, quantizedTexture, quantization);
		// Adds one more quantization step to every coordinate, so every coordinate ends at
		// quantization or above. All shifts are multiples of quantization, so whether a value lies
		// on the grid is unchanged. Example with quantization 4: a rotated coordinate of -5 is
		// shifted by 8 to 3, then to 7.
		for (int i = 0; i < noe; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 2; k++) {
					quantizedTexture[i][j].m_data[k] += quantization;
				}
			}
		}
		return ints2Triang(geom, quantization, quantizedTexture);
	}

	/**
	 * Help method, which assures that the texture values of all element vertices have at least the value 0 for all
	 * elements.
	 *
	 * @param texture
	 */
	private static void assurePositiveTexs(PgElementSet geom, PiVector[][] texture, int quantization) {
		// Scans all three corners of every element for the smallest u and the smallest v
		// separately, then shifts each axis by the smallest multiple of quantization that lifts
		// its minimum to zero or above.
		int numElements = geom.getNumElements();

		int minimumU = Integer.MAX_VALUE;
		int minimumV = Integer.MAX_VALUE;

		for (int e = 0; e < numElements; e++) {
			for (int i = 0; i < 3; i++) {
				int u = texture[e][i].m_data[0];
				int v = texture[e][i].m_data[1];
				if (u < minimumU) {
					minimumU = u;
				}
				if (v < minimumV) {
					minimumV = v;
				}
			}
		}

		int shiftU = 0;
		if (minimumU < 0) {
			// Example: a minimum of -5 with quantization 4 gives ceil(1.25) = 2, so the shift is 8
			// and the minimum becomes 3. A non-negative minimum leaves that axis unshifted.
			shiftU = quantization * (int) Math.ceil(-minimumU / (double) quantization);
		}
		int shiftV = 0;
		if (minimumV < 0) {
			shiftV = quantization * (int) Math.ceil(-minimumV / (double) quantization);
		}

		for (int e = 0; e < numElements; e++) {
			for (int i = 0; i < 3; i++) {
				texture[e][i].m_data[0] += shiftU;
				texture[e][i].m_data[1] += shiftV;
			}
		}
	}

	/**
	 * Help method, where most of the work is done. This method computes the geometry of the triangulated surface (by
	 * inserting vertices at element edges and interior element vertices) and the connectivity information of the
	 * vertices.
	 *
	 * @param geom         PgElementSet
	 * @param quantization int
	 * @param intTex       PiVector[][]
	 * @return PgElementSet
	 */
	private static PgElementSet ints2Triang(PgElementSet geom, int quantization, PiVector[][] intTex) {

		// With zero refinement levels the coordinates are not scaled, and a null levels vector
		// skips both hierarchy computation and vertex renaming.
		return ints2Triang(geom, quantization, intTex, 0, null);
	}

	/**
	 * Help method, where most of the work is done. This method computes the geometry of the triangulated surface (by
	 * inserting vertices at element edges and interior element vertices) and the connectivity information of the
	 * vertices.
	 *
	 * @param geom            PgElementSet
	 * @param quantization    int
	 * @param intTex          PiVector[][]
	 * @param numRefineLevels int
	 * @param levels          PiVector
	 * @return PgElementSet
	 */
	private static PgElementSet ints2Triang(PgElementSet geom, int quantization, PiVector[][] intTex,
			int numRefineLevels, PiVector levels) {

		int dim = geom.getDimOfVertices();
		// Starts empty with the input's vertex dimension; vertices are appended in the same order
		// as the records in newVertexTexVector.
		PgElementSet triangGeom = new PgElementSet(dim);

		/*
		 * Change the texture positions such that in two subsequent refinement step they do not change
		 */
		for (int i = 0; i < intTex.length; i++) {
			for (int j = 0; j < intTex[i].length; j++) {
				for (int k = 0; k < intTex[i][j].getSize(); k++) {
					// A left shift by numRefineLevels multiplies by 2^numRefineLevels, so 3 with
					// two levels becomes 12, and zero levels changes nothing. This rescales intTex
					// in place.
					intTex[i][j].m_data[k] <<= numRefineLevels;
				}
			}
		}

		/*
		 * Copy the geometry name.
		 */
		triangGeom.setName("Triangulation of " + geom.getName());

		/*
		 * The vector assignmentVector assigns new vertices to elements. The vector newVertexTexVector contains the
		 * texture information of the vertices with correct adjacencies for the new triangulation (but maybe with -1 if
		 * the vertex is on the border)
		 */
		Vector assignmentVector = new Vector();
		// Each entry of newVertexTexVector is an int[adjacent elements][9] for one new vertex. In
		// each row, [0] is the element index, [1] and [2] are the integer texture position in that
		// element, and [3] to [8] are six neighbour vertex indices, with -1 where unset. Entry i
		// always describes vertex i of triangGeom. assignmentVector holds {element, vertex} pairs.
		Vector newVertexTexVector = new Vector();

		/*
		 * Generate all grid vertices of the new triangulation, which are the vertices lying on quadrilateral vertices,
		 * on element edges and element diagonals. Also collect some texture information (only at element borders).
		 */
		int numNew = addGridVertices(geom, intTex, quantization, assignmentVector, newVertexTexVector, triangGeom);
		// Only vertices from addGridVertices are tested. A vertex counts as a grid point when both
		// coordinates of its first record are multiples of quantization, e.g. (8,12) with
		// quantization 4, but not (5,12).
		boolean[] bGridPoint = new boolean[numNew];
		for (int i = 0; i < numNew; i++) {
			bGridPoint[i] = ((int[][]) newVertexTexVector.elementAt(i))[0][1] % quantization == 0
					&& ((int[][]) newVertexTexVector.elementAt(i))[0][2] % quantization == 0;
		}

		/*
		 * Add edge intersection points and complete connectivity (element texture) information.
		 */
		numNew = addEdgeIntersections(geom, intTex, quantization, assignmentVector, newVertexTexVector, triangGeom,
				numNew);

		/*
		 * Collect all new vertices assigned to each element.
		 */
		int[][] vertexInElement = collectVerticesToElements(geom, assignmentVector);

		/*
		 * Add interior new vertices
		 */
		Vector edgeCollapseVector = new Vector();
		// Interior vertices get records only; their 3D positions are filled in by the loop below.
		numNew = addinteriorVertices(geom, vertexInElement, quantization, numNew, newVertexTexVector, assignmentVector,
				intTex, edgeCollapseVector);

		/*
		 * compute geometry information of the new vertices!
		 */
		int numAddedVertices = triangGeom.getNumVertices();
		// Vertices from the first two stages already have positions, so only records beyond the
		// current vertex count need one; this depends on record i matching vertex i.
		for (int i = numAddedVertices; i < numNew; i++) {
			int[][] tex = (int[][]) newVertexTexVector.elementAt(i);
			int elIndex = tex[0][0];
			// Solves for the barycentric coordinates of the record's texture point in its element.
			// The columns of M are the corner texture positions over a row of ones, so M times b
			// equals (u,v,1). Example: corners (0,0), (4,0), (0,4) and the point (1,1) give b =
			// (0.5, 0.25, 0.25).
			PdMatrix M = new PdMatrix(3, 3);
			for (int j = 0; j < 3; j++) {
				M.m_data[0][j] = intTex[elIndex][j].m_data[0];
				M.m_data[1][j] = intTex[elIndex][j].m_data[1];
				M.m_data[2][j] = 1;
			}
			PdVector b = new PdVector(tex[0][1], tex[0][2], 1);
			M.invert();
			b.leftMultMatrix(M);
			PiVector element = geom.getElement(elIndex);
			// Blends the three corner positions of the original element with those weights;
			// blendBase adds the third weighted corner to the sum of the first two.
			PdVector newVertex = PdVector.blendNew(b.m_data[0], geom.getVertex(element.m_data[0]), b.m_data[1],
					geom.getVertex(element.m_data[1]));
			newVertex.blendBase(newVertex, b.m_data[2], geom.getVertex(element.m_data[2]));
			triangGeom.addVertex(newVertex);
		}

		if (levels != null) {
			computeHierarchyLevels(triangGeom, newVertexTexVector, quantization, numRefineLevels, levels);

		}

		// Turns the per-element slot lists into one ordered neighbour ring per vertex, which
		// getElements walks to form faces.
		int[][] neighbourVertex = joinConnectivityInformation(newVertexTexVector, numNew);

		/*
		 * Get elements from vertices and neighbours and delete interior edge vertices.
		 */
		getElements(triangGeom, neighbourVertex, numNew);
		// In point-cloud mode no faces exist, so tagging, removal and normals are all skipped and
		// only vertices remain.
		if (!m_bPointCloud) {
			// Tag 1 protects grid-point vertices from deletion in removeEdgeVertices, which clears
			// tag 1 again when it ends.
			for (int i = 0; i < bGridPoint.length; i++) {
				if (bGridPoint[i])
					triangGeom.setTagVertex(i, 1);
			}

			// Names are attached before removeEdgeVertices renumbers the vertices, so each
			// surviving vertex keeps its level suffix; an unnamed vertex at level 2 becomes "#2".
			if (levels != null) {
				for (int i = 0; i < triangGeom.getNumVertices(); i++) {
					String name = triangGeom.getVertex(i).getName();
					if (name == null) {
						name = "";
					}
					triangGeom.getVertex(i).setName(name + "#" + levels.m_data[i]);
				}
			}

			// Deletes unprotected vertices used by fewer than three faces and merges the pairs in
			// edgeCollapseVector; vertex indices change after this call.
			removeEdgeVertices(triangGeom, numNew, edgeCollapseVector);
			/*
			 * make neighbour
			 */
			triangGeom.assureDimOfElements();
			// Merging vertices can leave the same index twice in one face, so each face keeps only
			// the first occurrence of every vertex before neighbours are rebuilt.
			int numTriangles = triangGeom.getNumElements();
			for (int i = 0; i < numTriangles; i++) {
				removeDuplicatePiVectorEntries(triangGeom.getElement(i));
			}
			triangGeom.makeNeighbour();
			int noe = triangGeom.getNumElements();
			for (int i = 0; i < noe; i++) {
				// Faces with more than three vertices are tagged 1, which marks the non-triangular
				// polygons of the result.
				if (triangGeom.getElement(i).getSize() > 3) {
					triangGeom.setTagElement(i, 1);
				}
			}
			// Normals are computed only after the final connectivity, because the removals above
			// change the faces.
			triangGeom.makeElementNormals();
			triangGeom.makeVertexNormals();
			triangGeom.setGlobalElementColor(Color.white);
		}

		return triangGeom;
	}

	/**
	 * Gives each vertex a refinement level from how often its grid index can be halved: level =
	 * numRefineLevels minus the trailing zero count of (u/q | v/q), with the count capped at
	 * numRefineLevels. Example with two levels: u/q = 4 and v/q = 2 give 6, which has one trailing
	 * zero, so level 1. u/q = v/q = 0 has 32 zeros, capped to 2, so level 0. If the vertex and
	 * record counts differ, it warns and leaves levels untouched.
	 */
	private static void computeHierarchyLevels(PgElementSet triangGeom, Vector newVertexTexVector, int quantization,
			int numRefineLevels, PiVector levels) {
		if (levels == null) {
			return;
		}
		int numQuadVertices = triangGeom.getNumVertices();
		int size = newVertexTexVector.size();
		if (size != numQuadVertices) {
			PsDebug.warning("Wrong size.");
			return;
		}
		levels.setSize(triangGeom.getNumVertices());

		for (int i = 0; i < size; i++) {
			int[][] ci = (int[][]) newVertexTexVector.elementAt(i);
			if (ci.length > 0) {
				int level = numberOfTrailingZeros((ci[0][1] / quantization) | (ci[0][2] / quantization));
				level = Math.min(level, numRefineLevels);
				levels.m_data[i] = numRefineLevels - level;
			}
		}

	}

	/**
	 * Counts trailing zero bits by binary search. A shift that leaves a nonzero value shows the
	 * low bits hold a one, so the count drops by that width. Example: 12 (binary 1100) ends at
	 * 31-16-8-4-1 = 2. Zero returns 32.
	 */
	private static int numberOfTrailingZeros(int i) {
		int y;
		if (i == 0)
			return 32;
		int n = 31;
		y = i << 16;
		if (y != 0) {
			n -= 16;
			i = y;
		}
		y = i << 8;
		if (y != 0) {
			n -= 8;
			i = y;
		}
		y = i << 4;
		if (y != 0) {
			n -= 4;
			i = y;
		}
		y = i << 2;
		if (y != 0) {
			n -= 2;
			i = y;
		}
		return n - ((i << 1) >>> 31);
	}

	/**
	 * Compacts v to the first occurrence of each value, keeps the order, and returns whether
	 * anything was removed. getIndexOf gives the earliest position of the value; if that is before
	 * pos, an equal value was already kept. Example: [3,5,3,7] becomes [3,5,7] and returns true.
	 */
	private static boolean removeDuplicatePiVectorEntries(PiVector v) {
		int pos = 0;
		int size = v.getSize();
		for (int i = 0; i < size; i++) {
			int indexOf = v.getIndexOf(v.m_data[i]);
			if (indexOf < 0 || indexOf >= pos) {
				v.m_data[pos++] = v.m_data[i];
			}
		}
		v.setSize(pos);
		if (pos != size)
			return true;
		return false;
	}

	/*****************************************************************
	 * All other help methods
	 *****************************************************************/

	/**
	 * Help method, which returns the element texture shifted to nonnegative integer values and divides the texture
	 * values of the input geometry by the quantization.
	 *
	 * @param geom         PgElementSet
	 * @param quantization int
	 * @return PiVector[][]
	 */
	private static PiVector[][] quantizeElementTexture(PgElementSet geom, int quantization) {

		/*
		 * Shift the texture coordinates such that all texture coordinates are nonnegative
		 */
		int noe = geom.getNumElements();
		PdVector[][] tex = geom.getElementTextures();
		// max collects the per-axis minimum of all corner coordinates, rounded down and then
		// lowered to a multiple of quantization. Subtracting it makes all integer coordinates
		// non-negative without changing which values are multiples of quantization.
		int[] max = new int[2];
		max[0] = Integer.MAX_VALUE;
		max[1] = Integer.MAX_VALUE;
		for (int i = 0; i < noe; i++) {
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 2; k++) {
					if (tex[i][j].m_data[k] < max[k]) {
						max[k] = (int) tex[i][j].m_data[k];
						// The cast truncates toward zero, so a negative value is lowered by one
						// more to stay at or below the real value; -2.5 becomes -3.
						if (tex[i][j].m_data[k] < 0) {
							max[k]--;
						}
					}
				}
			}
		}
		// Java's % keeps the sign, so a negative minimum is also stepped down: -3 with
		// quantization 4 becomes -4, and 5 becomes 4.
		for (int i = 0; i < 2; i++) {
			while (max[i] % quantization != 0)
				max[i]--;
		}

		PiVector[][] intTex = new PiVector[noe][];
		for (int i = 0; i < noe; i++) {
			intTex[i] = PiVector.realloc(null, 3, 2);
			for (int j = 0; j < 3; j++) {
				for (int k = 0; k < 2; k++) {
					// The difference is non-negative, so the int cast floors fractional texture
					// positions.
					intTex[i][j].m_data[k] = (int) (tex[i][j].m_data[k] - max[k]);
					tex[i][j].m_data[k] /= quantization;
				}
			}
		}

		return intTex;
	}

	/**
	 * Help method, which adds all (non-refinement) grid vertices of the new triangulation.
	 *
	 * @param geom               PgElementSet
	 * @param intTex             PiVector[][]
	 * @param quantization       int
	 * @param assignmentVector   Vector
	 * @param newVertexTexVector Vector
	 * @param triangGeom         PgElementSet
	 * @return int
	 */
	private static int addGridVertices(PgElementSet geom, PiVector[][] intTex, int quantization,
			Vector assignmentVector, Vector newVertexTexVector, PgElementSet triangGeom) {
		// Walks every original vertex. A vertex whose texture lies on a vertical line (u multiple
		// of q), a horizontal line (v multiple of q) or a diagonal (u+v multiple of q) becomes a
		// new vertex at the same 3D position. It gets one record per star element whose interior
		// that line enters. All other vertices are not carried over here.
		int nov = geom.getNumVertices();
		int numNew = 0;
		/*
		 * go through all vertices in the quadmesh
		 */
		PgVertexStar vs = new PgVertexStar();
		// getElementPerVertex supplies one element containing each vertex, which seeds that
		// vertex's star.
		int[] elementPerVertex = PgVertexStar.getElementPerVertex(geom).m_data;
		for (int v = 0; v < nov; v++) {
			vs.makeVertexStar(geom, v, elementPerVertex[v]);
			PiVector elInd = vs.getElement();
			PiVector locInd = vs.getVertexLocInd();
			int numVSEl = vs.getSize();
			// The line test uses the vertex's texture in the first star element only; star
			// elements share the vertex but may carry different texture coordinates across seams.
			if (intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[0] % quantization == 0
					|| intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[1] % quantization == 0
					|| (intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[0]
							+ intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[1]) % quantization == 0) {
				/*
				 * vertex lies on a grid point, grid line or grid diagonal
				 */
				boolean bGridPoint = intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[0] % quantization == 0
						&& intTex[elInd.m_data[0]][locInd.m_data[0]].m_data[1] % quantization == 0;
				int numAssignments = 0;
				// One row per star element; a row gets -1 in [0] when its element does not take
				// the vertex.
				int[][] newIntTex = new int[numVSEl][9];
				for (int k = 0; k < numVSEl; k++) {
					int el = elInd.m_data[k];
					if (!bGridPoint) { // edge and diagonals
						int coordIndex = -1;
						for (int m = 0; m < 2; m++) { // find quantized texture coordinate
							// coordIndex ends as the coordinate that stays free along the line: 0
							// when v is a multiple of q (horizontal line), 1 when u is (vertical
							// line). It stays -1 when the vertex lies only on a diagonal.
							if (intTex[el][locInd.m_data[k]].m_data[(m + 1) % 2] % quantization == 0) {
								coordIndex = m;
							}
						}
						/*
						 * decide whether this grid line belongs to this triangle.
						 */
						if (coordIndex == -1) {
							// If the vertex's u+v is strictly below, or strictly above, that of
							// both other corners, the diagonal only touches the triangle at this
							// corner, so this element gets no record.
							if (intTex[el][locInd.m_data[k]].m_data[0] + intTex[el][locInd.m_data[k]].m_data[1] < intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0]
									+ intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]
									&& intTex[el][locInd.m_data[k]].m_data[0]
											+ intTex[el][locInd.m_data[k]].m_data[1] < intTex[el][(locInd.m_data[k] + 2)
													% 3].m_data[0]
															+ intTex[el][(locInd.m_data[k] + 2) % 3].m_data[1]) {
								newIntTex[k][0] = -1;
								continue;
							}
							if (intTex[el][locInd.m_data[k]].m_data[0] + intTex[el][locInd.m_data[k]].m_data[1] > intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0]
									+ intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]
									&& intTex[el][locInd.m_data[k]].m_data[0]
											+ intTex[el][locInd.m_data[k]].m_data[1] > intTex[el][(locInd.m_data[k] + 2)
													% 3].m_data[0]
															+ intTex[el][(locInd.m_data[k] + 2) % 3].m_data[1]) {
								newIntTex[k][0] = -1;
								continue;
							}
						} else {
							// The same test on the fixed coordinate: the line through the corner
							// must pass between the other two corners to enter the triangle.
							if (intTex[el][locInd.m_data[k]].m_data[(coordIndex + 1) % 2] < intTex[el][(locInd.m_data[k]
									+ 1) % 3].m_data[(coordIndex + 1) % 2]
									&& intTex[el][locInd.m_data[k]].m_data[(coordIndex + 1) % 2] < intTex[el][(locInd.m_data[k]
											+ 2) % 3].m_data[(coordIndex + 1) % 2]) {
								newIntTex[k][0] = -1;
								continue;
							}
							if (intTex[el][locInd.m_data[k]].m_data[(coordIndex + 1) % 2] > intTex[el][(locInd.m_data[k]
									+ 1) % 3].m_data[(coordIndex + 1) % 2]
									&& intTex[el][locInd.m_data[k]].m_data[(coordIndex + 1) % 2] > intTex[el][(locInd.m_data[k]
											+ 2) % 3].m_data[(coordIndex + 1) % 2]) {
								newIntTex[k][0] = -1;
								continue;
							}
						}
						/*
						 * This grid line belongs to this triangle!
						 */
						assignmentVector.addElement(new int[] { el, numNew });
						numAssignments++;
						newIntTex[k][0] = el;
						if (coordIndex == -1) {
							// For a diagonal, both coordinates are floored to the cell corner. The
							// quarter offsets below then give u+v equal to the floored sum plus q.
							// Example with q = 4: the vertex (6,6) floors to (4,4) and becomes
							// (5,7) or (7,5), both summing to 12.
							newIntTex[k][1] = intTex[el][locInd.m_data[k]].m_data[0];
							newIntTex[k][1] -= intTex[el][locInd.m_data[k]].m_data[0] % quantization;
							newIntTex[k][2] = intTex[el][locInd.m_data[k]].m_data[1];
							newIntTex[k][2] -= intTex[el][locInd.m_data[k]].m_data[1] % quantization;
							// rotatedEdge is perpendicular to the opposite edge (corner l+1 to
							// l+2) and flipped to point toward the vertex, so its dot products
							// measure distance from that edge.
							int[] rotatedEdge = new int[] {
									intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]
											- intTex[el][(locInd.m_data[k] + 2) % 3].m_data[1],
									intTex[el][(locInd.m_data[k] + 2) % 3].m_data[0]
											- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0], };
							if (rotatedEdge[0] * (intTex[el][locInd.m_data[k]].m_data[0]
									- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0])
									+ rotatedEdge[1] * (intTex[el][locInd.m_data[k]].m_data[1]
											- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]) < 0) {
								rotatedEdge[0] *= -1;
								rotatedEdge[1] *= -1;
							}
							// Compares the vertex's distance from the opposite edge with that of
							// the point (floor u, floor v + q), and picks the offset pair (q/4,
							// 3q/4) or (3q/4, q/4) from the result.
							if (rotatedEdge[0] * (intTex[el][locInd.m_data[k]].m_data[0]
									- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0])
									+ rotatedEdge[1] * (intTex[el][locInd.m_data[k]].m_data[1]
											- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]) < (rotatedEdge[0]
													* (newIntTex[k][1]
															- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0])
													+ rotatedEdge[1]
															* ((newIntTex[k][2] + quantization)
																	- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]))) {
								newIntTex[k][1] += quantization / 4;
								newIntTex[k][2] += quantization * 3 / 4;
							} else {
								newIntTex[k][1] += quantization * 3 / 4;
								newIntTex[k][2] += quantization / 4;
							}
							continue;
						} else {
							// For an axis line, the fixed coordinate is copied exactly and the
							// free one is floored to a multiple of q. Example with q = 4: a vertex
							// at (6,8) on v = 8 gives (4,8) before the offset, then (5,8) or
							// (7,8).
							newIntTex[k][1 + (coordIndex + 1) % 2] = intTex[el][locInd.m_data[k]].m_data[(coordIndex + 1)
									% 2];
							newIntTex[k][1 + coordIndex] = intTex[el][locInd.m_data[k]].m_data[coordIndex];
							newIntTex[k][1 + coordIndex] -= intTex[el][locInd.m_data[k]].m_data[coordIndex]
									% quantization;
							int[] rotatedEdge = new int[] {
									intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]
											- intTex[el][(locInd.m_data[k] + 2) % 3].m_data[1],
									intTex[el][(locInd.m_data[k] + 2) % 3].m_data[0]
											- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0], };
							if (rotatedEdge[0] * (intTex[el][locInd.m_data[k]].m_data[0]
									- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0])
									+ rotatedEdge[1] * (intTex[el][locInd.m_data[k]].m_data[1]
											- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]) < 0) {
								rotatedEdge[0] *= -1;
								rotatedEdge[1] *= -1;
							}
							// Here the comparison point is the floored grid point itself. A vertex
							// nearer to the opposite edge than that point gets the q/4 offset,
							// otherwise it gets 3q/4.
							if (rotatedEdge[0] * (intTex[el][locInd.m_data[k]].m_data[0]
									- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0])
									+ rotatedEdge[1] * (intTex[el][locInd.m_data[k]].m_data[1]
											- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]) < (rotatedEdge[0]
													* (newIntTex[k][1]
															- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[0])
													+ rotatedEdge[1] * (newIntTex[k][2]
															- intTex[el][(locInd.m_data[k] + 1) % 3].m_data[1]))) {
								newIntTex[k][1 + coordIndex] += quantization / 4;
							} else {
								newIntTex[k][1 + coordIndex] += quantization * 3 / 4;
							}
						}
					} else { // grid vertex
						// A grid-point vertex is taken by every star element with its exact
						// coordinates.
						assignmentVector.addElement(new int[] { el, numNew });
						numAssignments++;
						newIntTex[k][0] = el;
						newIntTex[k][1] = intTex[el][locInd.m_data[k]].m_data[0];
						newIntTex[k][2] = intTex[el][locInd.m_data[k]].m_data[1];
					}
				}

				if (numAssignments > 0) { // there is a new vertex (either a grid vertex or a "real" grid line vertex,
											// which is in a triangle)
					/*
					 * make orientation of newIntTex
					 */
					int orientation = 1;
					// If the first element's neighbour across its edge between corners l and l+1
					// is the second star element, or the star has one element, records are stored
					// in reverse star order; otherwise they are stored in star order.
					if (numVSEl <= 1 || geom.getNeighbour(elInd.m_data[0]).m_data[(locInd.m_data[0] + 2) % 3] == elInd.m_data[1]) {
						orientation = 1;
					} else {
						orientation = -1;
					}

					int[][] newIntTex2 = new int[numAssignments][9];
					numAssignments = 0;
					if (orientation == -1) {
						for (int k = 0; k < numVSEl; k++) {
							if (newIntTex[k][0] != -1) {
								newIntTex2[numAssignments][0] = newIntTex[k][0];
								newIntTex2[numAssignments][1] = newIntTex[k][1];
								newIntTex2[numAssignments][2] = newIntTex[k][2];
								numAssignments++;
							}
						}
					} else {
						for (int k = numVSEl - 1; k >= 0; k--) {
							if (newIntTex[k][0] != -1) {
								newIntTex2[numAssignments][0] = newIntTex[k][0];
								newIntTex2[numAssignments][1] = newIntTex[k][1];
								newIntTex2[numAssignments][2] = newIntTex[k][2];
								numAssignments++;
							}
						}
					}
					// Neighbour slots start unset; addinteriorVertices fills them.
					for (int k = 0; k < numAssignments; k++) {
						for (int m = 0; m < 6; m++) {
							newIntTex2[k][3 + m] = -1;
						}
					}

					/*
					 * Add new vertex
					 */
					newVertexTexVector.addElement(newIntTex2);
					// The record and the vertex are appended together, which keeps the record
					// index equal to the vertex index.
					numNew++;
					PdVector newVertex = PdVector.copyNew(geom.getVertex(v));
					triangGeom.addVertex(newVertex);
					// Tag 14 marks a boundary vertex when its star is not closed; getElements
					// starts boundary faces at these vertices.
					if (!vs.isClosed()) { // boundary vertex
						triangGeom.setTagVertex(triangGeom.getNumVertices() - 1, 14);
					} else {
						triangGeom.clearTagVertex(triangGeom.getNumVertices() - 1, 14);
					}
				}
			}
		}
		return numNew;
	}

	/**
	 * Help method which adds all edge intersection vertices into the new triangulation and completes the connectivity
	 * (except for the new interior vertices).
	 *
	 * @param geom               PgElementSet
	 * @param intTex             PiVector[][]
	 * @param quantization       int
	 * @param assignmentVector   Vector
	 * @param newVertexTexVector Vector
	 * @param triangGeom         PgElementSet
	 * @param numNew             int
	 * @return int
	 */
	private static int addEdgeIntersections(PgElementSet geom, PiVector[][] intTex, int quantization,
			Vector assignmentVector, Vector newVertexTexVector, PgElementSet triangGeom, int numNew) {

		// For every original edge, adds one new vertex for each crossing of the edge's interior
		// with a vertical, horizontal or diagonal grid line, all measured in the texture of the
		// edge's first element. The endpoints are left to addGridVertices.
		PgEdgeStar[] edgeStar = geom.makeEdgeStars();
		int numEdges = geom.getNumEdges();
		// go through all edges
		for (int i = 0; i < numEdges; i++) {
			int[] elIndex = edgeStar[i].getElementInd();
			int numAdjacentElements = edgeStar[i].getValence();
			int localIndex = edgeStar[i].getNeighbourLocInd()[0];
			/*
			 * vertical intersection points
			 */
			int start, end;
			// The grid lines strictly between the endpoints are j = start+1 to end, with end
			// lowered when the larger endpoint lies exactly on a line. Example with q = 4 and u
			// from 2 to 12: start 0, end 3 lowered to 2, giving u = 4 and 8. An edge with constant
			// u has no iteration.
			if (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0] < intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]) {
				start = intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0] / quantization;
				end = intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0] / quantization;
				if (intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0] % quantization == 0) {
					end--;
				}
			} else {
				start = intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0] / quantization;
				end = intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0] / quantization;
				if (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0] % quantization == 0) {
					end--;
				}
			}
			PiVector element = geom.getElement(elIndex[0]);
			for (int j = start + 1; j <= end; j++) {
				// m/n is the fraction along the edge from corner l+1 toward l+2. Both values are
				// signed, so the formula also holds when u decreases along the edge.
				long m = j * quantization - intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0];
				long n = intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0] - intTex[elIndex[0]][(localIndex + 1)
						% 3].m_data[0];
				double b = (double) m / n;
				int edgeLocInd = edgeStar[i].getNeighbourLocInd()[0];
				PdVector newVertex = PdVector.blendNew(1 - b, geom.getVertex(element.m_data[(edgeLocInd + 1) % 3]), b,
						geom.getVertex(element.m_data[(edgeLocInd + 2) % 3]));
				triangGeom.addVertex(newVertex);
				// An edge with one adjacent element is a boundary edge, so its crossings get
				// boundary tag 14.
				if (numAdjacentElements == 1) {
					triangGeom.setTagVertex(triangGeom.getNumVertices() - 1, 14);
				} else {
					triangGeom.clearTagVertex(triangGeom.getNumVertices() - 1, 14);
				}

				// Passing 0 tells addEdgeVertex that coordinate 0 (u) is the one fixed by the grid
				// line in the first element.
				numNew = addEdgeVertex(intTex, elIndex, numAdjacentElements, localIndex, numNew, n, m, quantization,
						assignmentVector, newVertexTexVector, edgeStar[i], 0);
			}
			/*
			 * horizontal intersection points
			 */
			if (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1] < intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1]) {
				start = intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1] / quantization;
				end = intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1] / quantization;
				if (intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1] % quantization == 0) {
					end--;
				}
			} else {
				start = intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1] / quantization;
				end = intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1] / quantization;
				if (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1] % quantization == 0) {
					end--;
				}
			}
			element = geom.getElement(elIndex[0]);
			for (int j = start + 1; j <= end; j++) {
				long m = j * quantization - intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1];
				long n = intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1] - intTex[elIndex[0]][(localIndex + 1)
						% 3].m_data[1];
				// Skips a crossing whose u is also a multiple of q, because the vertical pass
				// already added that grid point. The check is (m*u2 + (n-m)*u1) divisible by n*q.
				// Edges with constant u are exempt, because the vertical pass adds nothing for
				// them.
				if ((m * intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]
						+ (n - m) * intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]) % (n * quantization) == 0
						&& intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0] != intTex[elIndex[0]][(localIndex + 2)
								% 3].m_data[0]) {
					continue;
				}
				double b = (1.0 * m) / (1.0 * n);
				int edgeLocInd = edgeStar[i].getNeighbourLocInd()[0];
				PdVector newVertex = PdVector.blendNew(1 - b, geom.getVertex(element.m_data[(edgeLocInd + 1) % 3]), b,
						geom.getVertex(element.m_data[(edgeLocInd + 2) % 3]));
				triangGeom.addVertex(newVertex);
				if (numAdjacentElements == 1) {
					triangGeom.setTagVertex(triangGeom.getNumVertices() - 1, 14);
				} else {
					triangGeom.clearTagVertex(triangGeom.getNumVertices() - 1, 14);
				}

				numNew = addEdgeVertex(intTex, elIndex, numAdjacentElements, localIndex, numNew, n, m, quantization,
						assignmentVector, newVertexTexVector, edgeStar[i], 1);
			}
			/*
			 * diagonal intersection points
			 */
			if (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0] + intTex[elIndex[0]][(localIndex + 1)
					% 3].m_data[1] < intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0] + intTex[elIndex[0]][(localIndex
							+ 2) % 3].m_data[1]) {
				// Diagonal crossings use u+v as the running coordinate, with the same range rule
				// as the passes above.
				start = (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1]) / quantization;
				end = (intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1]) / quantization;
				if ((intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1]) % quantization == 0) {
					end--;
				}
			} else {
				start = (intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1]) / quantization;
				end = (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1]) / quantization;
				if ((intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1]) % quantization == 0) {
					end--;
				}
			}
			element = geom.getElement(elIndex[0]);
			for (int j = start + 1; j <= end; j++) {
				long m = j * quantization - (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1]);
				long n = (intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]
						+ intTex[elIndex[0]][(localIndex + 2) % 3].m_data[1])
						- (intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]
								+ intTex[elIndex[0]][(localIndex + 1) % 3].m_data[1]);
				// At a diagonal crossing where u is a multiple of q, v is one too, so the point is
				// a grid point already added by an earlier pass.
				if ((m * intTex[elIndex[0]][(localIndex + 2) % 3].m_data[0]
						+ (n - m) * intTex[elIndex[0]][(localIndex + 1) % 3].m_data[0]) % (n * quantization) == 0) {
					continue;
				}
				double b = (1.0 * m) / (1.0 * n);
				int edgeLocInd = edgeStar[i].getNeighbourLocInd()[0];
				PdVector newVertex = PdVector.blendNew(1 - b, geom.getVertex(element.m_data[(edgeLocInd + 1) % 3]), b,
						geom.getVertex(element.m_data[(edgeLocInd + 2) % 3]));
				triangGeom.addVertex(newVertex);
				if (numAdjacentElements == 1) {
					triangGeom.setTagVertex(triangGeom.getNumVertices() - 1, 14);
				} else {
					triangGeom.clearTagVertex(triangGeom.getNumVertices() - 1, 14);
				}
				// -1 selects the diagonal case in addEdgeVertex.
				numNew = addEdgeVertex(intTex, elIndex, numAdjacentElements, localIndex, numNew, n, m, quantization,
						assignmentVector, newVertexTexVector, edgeStar[i], -1);
			}
		}
		return numNew;
	}

	/**
	 * Builds the record list for one edge crossing, with one record per element adjacent to the
	 * edge, and appends it as the next vertex. For each element it finds which line family the
	 * crossing line belongs to in that element's texture. The on-line coordinate is stored rounded
	 * to its grid value, and the other is floored to a multiple of q plus a q/4 or 3q/4 offset. A
	 * crossing that lands on a grid point is stored with exact coordinates. Returns numNew + 1.
	 */
	private static int addEdgeVertex(PiVector[][] intTex, int[] elIndex, int numAdjacentElements, int localIndex,
			int numNew, long n, long m, int quantization, Vector assignmentVector, Vector newVertexTexVector,
			PgEdgeStar edgeStar, int ci) {
		PiVector[] edgeVector = PiVector.realloc(null, 2, 2);
		// edgeVector[0] is the edge direction in the first element, from corner l+1 to l+2.
		edgeVector[0].sub(intTex[elIndex[0]][(localIndex + 2) % 3], intTex[elIndex[0]][(localIndex + 1) % 3]);

		int[][] newIntTex = new int[numAdjacentElements][9];
		for (int k = 0; k < numAdjacentElements; k++) {
			for (int p = 0; p < 6; p++) {
				newIntTex[k][3 + p] = -1;
			}

			int coordIndex = ci;
			int localIndex1 = edgeStar.getNeighbourLocInd()[k];
			/*
			 * Determine coordinate index
			 */
			if (k == 0) {
				edgeVector[1].sub(intTex[elIndex[0]][(localIndex + 2) % 3], intTex[elIndex[0]][(localIndex + 1) % 3]);
			} else {
				// For the other elements the edge is taken from corner l1+2 to l1+1. When both
				// elements are oriented alike and the texture is continuous across the edge, this
				// equals edgeVector[0].
				edgeVector[1].sub(intTex[elIndex[k]][(localIndex1 + 1) % 3], intTex[elIndex[k]][(localIndex1 + 2) % 3]);

				// distL compares the two edge vectors up to sign.
				long distL = Math.min(((long) (edgeVector[0].m_data[0] - edgeVector[1].m_data[0])
						* (edgeVector[0].m_data[0] - edgeVector[1].m_data[0])
						+ (long) (edgeVector[0].m_data[1] - edgeVector[1].m_data[1])
								* (edgeVector[0].m_data[1] - edgeVector[1].m_data[1])),
						((long) (edgeVector[0].m_data[0] + edgeVector[1].m_data[0])
								* (edgeVector[0].m_data[0] + edgeVector[1].m_data[0])
								+ (long) (edgeVector[0].m_data[1] + edgeVector[1].m_data[1])
										* (edgeVector[0].m_data[1] + edgeVector[1].m_data[1])));

				// dist1L compares edgeVector[1] with edgeVector[0] mapped by (x,y) to (-y, x+y),
				// again up to sign; dist2L uses that map twice, (x,y) to (-x-y, x). The map has
				// order six and permutes the families u constant, v constant and u+v constant;
				// e.g. (1,0) maps to (0,1) and then to (-1,1).
				long dist1L = Math.min(((long) ((-edgeVector[0].m_data[1] - edgeVector[1].m_data[0]))
						* (-edgeVector[0].m_data[1] - edgeVector[1].m_data[0])
						+ (long) (edgeVector[0].m_data[0] + edgeVector[0].m_data[1] - edgeVector[1].m_data[1])
								* (edgeVector[0].m_data[0] + edgeVector[0].m_data[1] - edgeVector[1].m_data[1])),
						((long) (-edgeVector[0].m_data[1] + edgeVector[1].m_data[0])
								* (-edgeVector[0].m_data[1] + edgeVector[1].m_data[0])
								+ (long) (edgeVector[0].m_data[0] + edgeVector[0].m_data[1] + edgeVector[1].m_data[1])
										* (edgeVector[0].m_data[0] + edgeVector[0].m_data[1] + edgeVector[1].m_data[1])));

				long dist2L = Math.min(((long) ((-edgeVector[0].m_data[0] - edgeVector[0].m_data[1]
						- edgeVector[1].m_data[0]))
						* (-edgeVector[0].m_data[0] - edgeVector[0].m_data[1] - edgeVector[1].m_data[0])
						+ (long) (edgeVector[0].m_data[0] - edgeVector[1].m_data[1])
								* (edgeVector[0].m_data[0] - edgeVector[1].m_data[1])),
						((long) (-edgeVector[0].m_data[0] - edgeVector[0].m_data[1] + edgeVector[1].m_data[0])
								* (-edgeVector[0].m_data[0] - edgeVector[0].m_data[1] + edgeVector[1].m_data[0])
								+ (long) (edgeVector[0].m_data[0] + edgeVector[1].m_data[1])
										* (edgeVector[0].m_data[0] + edgeVector[1].m_data[1])));

				// The best-matching map shifts coordIndex cyclically through -1, 0 and 1: one step
				// down for the single map and one step up for the double map. Example: a vertical
				// line (0) becomes a diagonal (-1) under the single map.
				if (dist1L < distL && dist1L < dist2L) {
					coordIndex--;
					if (coordIndex == -2)
						coordIndex = 1;
				}
				if (dist2L < distL && dist2L < dist1L) {
					coordIndex++;
					if (coordIndex == 2)
						coordIndex = -1;
				}
			}

			// lc lists this element's corners in the same edge order as the first element, so m
			// and n measure from the same endpoint in every element.
			int[] lc = new int[2];
			if (k == 0) {
				lc[0] = (localIndex + 1) % 3;
				lc[1] = (localIndex + 2) % 3;
			} else {
				lc[0] = (localIndex1 + 2) % 3;
				lc[1] = (localIndex1 + 1) % 3;
			}

			newIntTex[k][0] = elIndex[k];
			// Diagonal case: the crossing's u is (m*u_end + (n-m)*u_start)/n. If that is a
			// multiple of q, both coordinates are exact grid values.
			if (coordIndex == -1) {
				if ((m * intTex[elIndex[k]][lc[1]].m_data[0]
						+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[0]) % (n * quantization) == 0) {
					newIntTex[k][1] = (int) ((m * intTex[elIndex[k]][lc[1]].m_data[0]
							+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[0]) / (n * quantization));
					newIntTex[k][1] *= quantization;
					newIntTex[k][2] = (int) ((m * intTex[elIndex[k]][lc[1]].m_data[1]
							+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[1]) / (n * quantization));
					newIntTex[k][2] *= quantization;
				} else {
					// Otherwise both coordinates are floored to multiples of q and v is raised one
					// cell, then the quarter offsets move along the diagonal and keep u+v fixed.
					// Example with q = 4: floors (4,8) give (4,12), then (5,11) or (7,9), all with
					// u+v = 16.
					newIntTex[k][1] = (int) ((m * intTex[elIndex[k]][lc[1]].m_data[0]
							+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[0]) / (n * quantization));
					newIntTex[k][1] *= quantization;
					newIntTex[k][2] = (int) ((m * intTex[elIndex[k]][lc[1]].m_data[1]
							+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[1]) / (n * quantization));
					newIntTex[k][2] += 1;
					newIntTex[k][2] *= quantization;

					/*
					 * Find out if this triangle belongs to the left or right of this edge!
					 */
					PiVector rotatedEdge = new PiVector(edgeVector[1].m_data[1], -edgeVector[1].m_data[0]);
					// triangleEdge points from the edge to this element's third corner, and
					// notEdge points to the candidate point. Opposite signs of their dot products
					// with the edge normal put the corner and the point on different sides of the
					// edge.
					PiVector triangleEdge = PiVector.subNew(intTex[elIndex[k]][localIndex1], intTex[elIndex[k]][lc[0]]);
					PiVector notEdge = new PiVector((newIntTex[k][1] - intTex[elIndex[k]][lc[0]].m_data[0]),
							(newIntTex[k][2] - intTex[elIndex[k]][lc[0]].m_data[1]));
					// A zero dot product means the third corner's texture lies on the edge's line.
					// The normal is then rebuilt from corners l1+1 and l1+2 and copied into
					// triangleEdge.
					if (PiVector.dot(rotatedEdge, triangleEdge) == 0) {
						for (int idx = 0; idx < 2; idx++) {
							rotatedEdge.m_data[(idx + 1) % 2] = intTex[elIndex[k]][(localIndex1 + 2)
									% 3].m_data[idx]
									- intTex[elIndex[k]][(localIndex1 + 1) % 3].m_data[idx];
						}
						rotatedEdge.m_data[1] = -rotatedEdge.m_data[1];
						triangleEdge.copy(rotatedEdge);
					}
					if (PiVector.dot(rotatedEdge, triangleEdge) == 0) {
						for (int idx = 0; idx < 2; idx++) {
							rotatedEdge.m_data[(idx + 1) % 2] = intTex[elIndex[k]][(localIndex1 + 2)
									% 3].m_data[idx]
									- intTex[elIndex[k]][(localIndex1 + 1) % 3].m_data[idx];
						}
						rotatedEdge.m_data[1] = -rotatedEdge.m_data[1];
						triangleEdge.copy(rotatedEdge);
					}

					if ((PiVector.dot(rotatedEdge, triangleEdge) > 0 && PiVector.dot(rotatedEdge, notEdge) < 0)
							|| (PiVector.dot(rotatedEdge, triangleEdge) < 0 && PiVector.dot(rotatedEdge, notEdge) > 0)) {
						/*
						 * triangle is right of this edge so the point is left
						 */
						newIntTex[k][1] += quantization / 4;
						newIntTex[k][2] -= quantization / 4;
					} else {
						/*
						 * triangle is left of this edge so the point is right
						 */
						newIntTex[k][1] += quantization * 3 / 4;
						newIntTex[k][2] -= quantization * 3 / 4;
					}
				}

			} else {
				// Axis-line case: adding n*q/2 before dividing rounds the on-line coordinate to
				// the nearest multiple of q. Example with q = 4: an exact 8 stays 8, and 9.5
				// rounds down to 8.
				newIntTex[k][1 + coordIndex] = (int) ((m * intTex[elIndex[k]][lc[1]].m_data[coordIndex]
						+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[coordIndex] + (n * quantization) / 2)
						/ (n * quantization));
				newIntTex[k][1 + coordIndex] *= quantization;
				// If the other coordinate is a multiple of q at the crossing, it is stored
				// exactly; otherwise it is floored and offset by q/4 or 3q/4 by the side test
				// below.
				if ((m * intTex[elIndex[k]][lc[1]].m_data[(coordIndex + 1) % 2]
						+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[(coordIndex + 1) % 2]) % (n * quantization) == 0) {
					newIntTex[k][1 + (coordIndex + 1) % 2] = (int) ((m
							* intTex[elIndex[k]][lc[1]].m_data[(coordIndex + 1) % 2]
							+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[(coordIndex + 1) % 2]) / (n));
				} else {
					newIntTex[k][1 + (coordIndex + 1) % 2] = (int) ((m
							* intTex[elIndex[k]][lc[1]].m_data[(coordIndex + 1) % 2]
							+ (n - m) * intTex[elIndex[k]][lc[0]].m_data[(coordIndex + 1) % 2]) / (n * quantization));
					newIntTex[k][1 + (coordIndex + 1) % 2] *= quantization;
					/*
					 * Find out if this triangle belongs to the left or right of this edge!
					 */
					PiVector rotatedEdge = new PiVector(edgeVector[1].m_data[1], -edgeVector[1].m_data[0]);
					PiVector triangleEdge = PiVector.subNew(intTex[elIndex[k]][localIndex1], intTex[elIndex[k]][lc[0]]);
					PiVector notEdge = new PiVector((newIntTex[k][1] - intTex[elIndex[k]][lc[0]].m_data[0]),
							(newIntTex[k][2] - intTex[elIndex[k]][lc[0]].m_data[1]));
					if (PiVector.dot(rotatedEdge, triangleEdge) == 0) {
						for (int idx = 0; idx < 2; idx++) {
							rotatedEdge.m_data[(idx + 1) % 2] = intTex[elIndex[k]][(localIndex1 + 2)
									% 3].m_data[idx]
									- intTex[elIndex[k]][(localIndex1 + 1) % 3].m_data[idx];
						}
						rotatedEdge.m_data[1] = -rotatedEdge.m_data[1];
						triangleEdge.copy(rotatedEdge);
					}
					if (PiVector.dot(rotatedEdge, triangleEdge) == 0) {
						for (int idx = 0; idx < 2; idx++) {
							rotatedEdge.m_data[(idx + 1) % 2] = intTex[elIndex[k]][(localIndex1 + 2)
									% 3].m_data[idx]
									- intTex[elIndex[k]][(localIndex1 + 1) % 3].m_data[idx];
						}
						rotatedEdge.m_data[1] = -rotatedEdge.m_data[1];
						triangleEdge.copy(rotatedEdge);
					}

					if ((PiVector.dot(rotatedEdge, triangleEdge) > 0 && PiVector.dot(rotatedEdge, notEdge) < 0)
							|| (PiVector.dot(rotatedEdge, triangleEdge) < 0 && PiVector.dot(rotatedEdge, notEdge) > 0)) {
						/*
						 * triangle is right of this edge so the point is left
						 */
						newIntTex[k][1 + (coordIndex + 1) % 2] += quantization / 4;
					} else {
						/*
						 * triangle is left of this edge so the point is right
						 */
						newIntTex[k][1 + (coordIndex + 1) % 2] += quantization * 3 / 4;
					}
				}
			}
			// Every adjacent element gets an assignment to the new vertex, which
			// collectVerticesToElements later groups by element.
			assignmentVector.addElement(new int[] { elIndex[k], numNew });
		}

		// Appended after addEdgeIntersections added the matching 3D vertex, so the record index
		// equals the vertex index.
		newVertexTexVector.addElement(newIntTex);
		numNew++;
		return numNew;
	}

	/**
	 * Collects all new vertices assigned to each element.
	 *
	 * @param geom             PgElementSet
	 * @param assignmentVector Vector
	 * @return int[][]
	 */
	private static int[][] collectVerticesToElements(PgElementSet geom, Vector assignmentVector) {
		// Groups assignment pairs by element with a counting pass and a fill pass. Example: pairs
		// {2,0}, {0,1}, {2,5} give element 0 -> [1] and element 2 -> [0,5], in assignment order.
		// Elements without pairs get empty arrays.
		int noe = geom.getNumElements();
		int[][] vertexInElement = new int[noe][];
		int[] numVerticesInElement = new int[noe];
		for (int i = 0; i < noe; i++) {
			numVerticesInElement[i] = 0;
		}
		int numNew = assignmentVector.size();
		for (int i = 0; i < numNew; i++) {
			int[] assignment = (int[]) assignmentVector.elementAt(i);
			numVerticesInElement[assignment[0]]++;
		}
		for (int i = 0; i < noe; i++) {
			vertexInElement[i] = new int[numVerticesInElement[i]];
			numVerticesInElement[i] = 0;
		}
		for (int i = 0; i < numNew; i++) {
			int[] assignment = (int[]) assignmentVector.elementAt(i);
			vertexInElement[assignment[0]][numVerticesInElement[assignment[0]]] = assignment[1];
			numVerticesInElement[assignment[0]]++;
		}
		return vertexInElement;
	}

	/**
	 * Joins all the connectivity (element texture) information and creates the whole connectivity information.
	 *
	 * @param newVertexTexVector Vector
	 * @param numNew             int
	 * @return int[][]
	 */
	private static int[][] joinConnectivityInformation(Vector newVertexTexVector, int numNew) {
		// For each vertex, concatenates the set slots of all its element records into one ring,
		// then drops repeats. Each record's slots are read cyclically from the start of its filled
		// run. A neighbour shared by consecutive records appears twice, so a,b,b,c collapses to
		// a,b,c. Any later repeat of the first entry is also dropped.
		int[][] neighbourVertex = new int[numNew][];
		for (int i = 0; i < numNew; i++) {
			int[][] tc = (int[][]) newVertexTexVector.elementAt(i);
			int numAdjacentElements = tc.length;
			int numNeighbourVertices = 0;
			int[] startLocal = new int[numAdjacentElements];
			for (int j = 0; j < numAdjacentElements; j++) {
				startLocal[j] = 0;
			}
			// startLocal marks, per record, a filled slot whose cyclic predecessor is empty, which
			// is where a run of filled slots begins. If all six slots are filled it stays 0.
			for (int j = 0; j < numAdjacentElements; j++) {
				for (int k = 0; k < 6; k++) {
					if (tc[j][3 + k] != -1) {
						numNeighbourVertices++;
						if (tc[j][3 + (k + 5) % 6] == -1) {
							startLocal[j] = k;
						}
					}
				}
			}
			int[] neighbours = new int[numNeighbourVertices];
			numNeighbourVertices = 0;
			for (int j = 0; j < numAdjacentElements; j++) {
				for (int k = 0; k < 6; k++) {
					if (tc[j][3 + (k + startLocal[j]) % 6] != -1) {
						neighbours[numNeighbourVertices] = tc[j][3 + (k + startLocal[j]) % 6];
						numNeighbourVertices++;
					}
				}
			}
			int cNumNeighbours = 1;
			for (int j = 1; j < numNeighbourVertices; j++) {
				if (neighbours[j] != neighbours[j - 1] && neighbours[j] != neighbours[0]) {
					cNumNeighbours++;
				}
			}
			// A vertex with no neighbours gets a warning and an empty ring, and getElements then
			// forms no face from it.
			if (numNeighbourVertices != 0) {
				int[] cNeighbours = new int[cNumNeighbours];
				cNumNeighbours = 1;
				cNeighbours[0] = neighbours[0];
				for (int j = 1; j < numNeighbourVertices; j++) {
					if (neighbours[j] != neighbours[j - 1] && neighbours[j] != neighbours[0]) {
						cNeighbours[cNumNeighbours] = neighbours[j];
						cNumNeighbours++;
					}
				}
				neighbourVertex[i] = cNeighbours;
			} else {
				PsDebug.warning("No Neighbour Vertices: " + i);
				neighbourVertex[i] = new int[0]; // should not happen
			}
		}
		return neighbourVertex;
	}

	/**
	 * Help method which adds the interior new vertices to the new triangulation.
	 *
	 * @param geom               PgElementSet
	 * @param vertexInElement    int[][]
	 * @param quantization       int
	 * @param numNew             int
	 * @param newVertexTexVector Vector
	 * @param assignmentVector   Vector
	 * @param intTex             PiVector[][]
	 * @return int numNew
	 */
	private static int addinteriorVertices(PgElementSet geom, int[][] vertexInElement, int quantization, int numNew,
			Vector newVertexTexVector, Vector assignmentVector, PiVector[][] intTex, Vector edgeCollapseVector) {
		// For each element, rebuilds a local sub-grid at quarter-cell resolution from the records
		// of its assigned vertices. It adds missing grid points on vertical lines inside the
		// element and links consecutive vertices along vertical, horizontal and diagonal lines
		// into the neighbour slots. Pairs of vertices that fall in the same sub-grid cell go to
		// edgeCollapseVector. Returns the new vertex count.
		int noe = geom.getNumElements();

		/*
		 * Compute the orientation of each textured triangle. Triangles with degenerate texture get the orientation
		 * which occurs more often (positive if both occur equally often).
		 */
		int[] texOrient = new int[noe];
		int numPositive = 0;
		int numNegative = 0;
		for (int i = 0; i < noe; i++) {
			PdVector v1 = new PdVector(intTex[i][1].m_data[0] - intTex[i][0].m_data[0],
					intTex[i][1].m_data[1] - intTex[i][0].m_data[1], 0);
			PdVector v2 = new PdVector(intTex[i][2].m_data[0] - intTex[i][0].m_data[0],
					intTex[i][2].m_data[1] - intTex[i][0].m_data[1], 0);
			// The z component of the 2D cross product gives the texture orientation: positive for
			// counterclockwise corners, negative for clockwise, zero for degenerate.
			PdVector cross = PdVector.crossNew(v1, v2);
			int orientation;
			if (cross.m_data[2] > 0) {
				orientation = 1;
				numPositive++;
			} else {
				if (cross.m_data[2] < 0) {
					orientation = -1;
					numNegative++;
				} else {
					orientation = 0;
				}
			}
			texOrient[i] = orientation;
		}
		for (int i = 0; i < noe; i++) {
			if (texOrient[i] == 0) {
				if (numNegative > numPositive) {
					texOrient[i] = -1;
				} else {
					texOrient[i] = 1;
				}
			}
		}

		for (int i = 0; i < noe; i++) {
			// Elements without assigned vertices are skipped, and no interior points are created
			// for them.
			if (vertexInElement[i] == null || vertexInElement[i].length == 0) {
				continue;
			}
			int numVerticesOnBnd = vertexInElement[i].length;
			int min[] = new int[2];
			int max[] = new int[2];
			min[0] = Integer.MAX_VALUE;
			min[1] = Integer.MAX_VALUE;
			// find min and max of the element
			int[][] vertexTexCoord = new int[numVerticesOnBnd][2];
			// Takes, from each assigned vertex, the record for this element and collects its
			// texture position and the bounding box. max starts at 0, and coordinates here are
			// non-negative.
			for (int j = 0; j < numVerticesOnBnd; j++) {
				int[][] tc = (int[][]) newVertexTexVector.elementAt(vertexInElement[i][j]);
				int numAdjacentElements = tc.length;
				for (int k = 0; k < numAdjacentElements; k++) {
					if (tc[k][0] == i) {
						for (int m = 0; m < 2; m++) {
							vertexTexCoord[j][m] = tc[k][m + 1];
							if (vertexTexCoord[j][m] > max[m]) {
								max[m] = vertexTexCoord[j][m];
							}
							if (vertexTexCoord[j][m] < min[m]) {
								min[m] = vertexTexCoord[j][m];
							}
						}
					}
				}
			}
			// Turns the box into sub-grid extents: min becomes the floored cell index, max is
			// rounded up to a cell index, and the extent is cells*4+1 quarter positions. Example
			// with q = 4 and u from 5 to 15: min is 1, 15 quarters round up to cell 4, and the
			// extent is 3*4+1 = 13. Quantization must be at least 4 so that q/4 is not zero.
			for (int j = 0; j < 2; j++) {
				min[j] /= quantization;
				max[j] /= (quantization / 4);
				if (max[j] % 4 != 0) {
					max[j] += 4;
				}
				max[j] /= 4;
				max[j] = max[j] - min[j];
				max[j] = max[j] * 4 + 1;
			}
			/*
			 * min --- max are now valid for this element!
			 */

			int[][] localSubGrid = new int[max[0]][max[1]];
			for (int j = 0; j < max[0]; j++) {
				for (int k = 0; k < max[1]; k++) {
					localSubGrid[j][k] = -1;
				}
			}
			// The quarter index of a coordinate is (u - q*min)*4/q; u = 7 with min 1 and q = 4
			// gives index 3. A later vertex in the same cell overwrites an earlier one, and the
			// collapse pass below handles that.
			for (int j = 0; j < numVerticesOnBnd; j++) {
				localSubGrid[((vertexTexCoord[j][0] - quantization * min[0]) * 4) / quantization][((vertexTexCoord[j][1]
						- quantization * min[1]) * 4) / quantization] = vertexInElement[i][j];
			}

			/*
			 * Vertical new vertices
			 */
			for (int j = 0; j < max[0]; j += 4) {
				// For each full-grid column (every fourth quarter index), mn and mx are the lowest
				// and highest occupied rows.
				int mn = -1;
				int mx = -1;
				for (int k = 0; k < max[1]; k++) {
					if (localSubGrid[j][k] != -1) {
						mx = k;
						if (mn == -1) {
							mn = k;
						}
					}
				}
				// Full grid rows strictly between mn and mx that are still empty get a new
				// interior vertex record for this element only. Example: mn 1 and mx 10 give k = 1
				// and 2, which are rows 4 and 8.
				for (int k = mn / 4 + 1; k < (mx + 3) / 4; k++) {
					if (localSubGrid[j][4 * k] == -1) {
						newVertexTexVector.addElement(new int[][] { { i, quantization * (min[0] + j / 4),
								quantization * (min[1] + k), -1, -1, -1, -1, -1, -1 } });
						assignmentVector.addElement(new int[] { i, numNew });
						localSubGrid[j][4 * k] = numNew;
						numNew++;
					}
				}
			}

			// Links consecutive occupied cells in each column: the vertex with larger v stores the
			// other in slot 6, and the vertex with smaller v stores the other in slot 3.
			for (int j = 0; j < max[0]; j += 4) {
				int last = -1;
				int current = -1;
				for (int k = 0; k < max[1]; k++) {
					if (localSubGrid[j][k] != -1) {
						current = localSubGrid[j][k];
						if (last != -1) {
							/*
							 * add new border connectivity
							 */
							int[][] tc = (int[][]) newVertexTexVector.elementAt(current);
							int numAdjacentElements = tc.length;
							for (int m = 0; m < numAdjacentElements; m++) {
								if (tc[m][0] == i) {
									tc[m][6] = last;
								}
							}
							tc = (int[][]) newVertexTexVector.elementAt(last);
							numAdjacentElements = tc.length;
							for (int m = 0; m < numAdjacentElements; m++) {
								if (tc[m][0] == i) {
									tc[m][3] = current;
								}
							}
						}
						last = current;
					}
				}
			}
			/*
			 * Horizontal new vertices
			 */
			for (int j = 0; j < max[1]; j += 4) {
				int last = -1;
				int current = -1;
				// Rows link in increasing u through slots 5 and 8 for positive texture
				// orientation, and through slots 7 and 4 for negative. With the column and
				// diagonal links, the six slots of a positively oriented element run +v, (-u,+v),
				// -u, -v, (+u,-v), +u, which is counterclockwise; negative orientation mirrors
				// this.
				for (int k = 0; k < max[0]; k++) {
					if (localSubGrid[k][j] != -1) {
						current = localSubGrid[k][j];
						if (last != -1) {
							/*
							 * add new border connectivity
							 */
							int[][] tc = (int[][]) newVertexTexVector.elementAt(current);
							int numAdjacentElements = tc.length;
							for (int m = 0; m < numAdjacentElements; m++) {
								if (tc[m][0] == i) {
									if (texOrient[i] == -1) {
										tc[m][7] = last;
									} else {
										tc[m][5] = last;
									}
								}
							}
							tc = (int[][]) newVertexTexVector.elementAt(last);
							numAdjacentElements = tc.length;
							for (int m = 0; m < numAdjacentElements; m++) {
								if (tc[m][0] == i) {
									if (texOrient[i] == -1) {
										tc[m][4] = current;
									} else {
										tc[m][8] = current;
									}
								}
							}
						}
						last = current;
					}
				}
			}
			/*
			 * Diagonal
			 */
			/*
			 * Beware, this does not work, if there are already vertices in the interior of an element!!!!
			 */
			for (int j = 4; j < max[0] + max[1]; j += 4) {
				int last = -1;
				int current = -1;
				for (int k = 0; k < max[0]; k++) {
					// Diagonal j takes the cells whose quarter indices sum to j, stepping u up and
					// v down. Steps of 4 keep u+v on full diagonal lines.
					if ((((j - k) < 0 || (j - k) >= max[1]) || (localSubGrid[k][j - k] == -1))) {
						continue;
					}
					current = localSubGrid[k][j - k];
					if (last != -1) {
						/*
						 * add new border connectivity
						 */
						int[][] tc = (int[][]) newVertexTexVector.elementAt(current);
						int numAdjacentElements = tc.length;
						for (int m = 0; m < numAdjacentElements; m++) {
							if (tc[m][0] == i) {
								// In positive orientation, the vertex further along u stores the
								// previous one in slot 4 (direction -u,+v), and the previous one
								// stores it in slot 7.
								if (texOrient[i] == -1) {
									tc[m][8] = last;
								} else {
									tc[m][4] = last;
								}
							}
						}
						tc = (int[][]) newVertexTexVector.elementAt(last);
						numAdjacentElements = tc.length;
						for (int m = 0; m < numAdjacentElements; m++) {
							if (tc[m][0] == i) {
								if (texOrient[i] == -1) {
									tc[m][5] = current;
								} else {
									tc[m][7] = current;
								}
							}
						}
					}
					last = current;
				}
			}

			// A vertex whose cell now holds another vertex has collided with it. The pair goes to
			// edgeCollapseVector, and within this element both lose all neighbour links, with the
			// back references removed from their neighbours' records.
			for (int j = 0; j < numVerticesOnBnd; j++) {
				if (localSubGrid[((vertexTexCoord[j][0] - quantization * min[0]) * 4) / quantization][((vertexTexCoord[j][1]
						- quantization * min[1]) * 4) / quantization] != vertexInElement[i][j]) {
					// collapse vertices
					int tInd0 = localSubGrid[((vertexTexCoord[j][0] - quantization * min[0]) * 4)
							/ quantization][((vertexTexCoord[j][1] - quantization * min[1]) * 4) / quantization];
					int tInd1 = vertexInElement[i][j];
					int[][] tc0 = (int[][]) newVertexTexVector.elementAt(tInd0);
					int[][] tc1 = (int[][]) newVertexTexVector.elementAt(tInd1);

					edgeCollapseVector.addElement(new PiVector(tInd0, tInd1));

					int numAdjacentElements0 = tc0.length;
					int numAdjacentElements1 = tc1.length;

					for (int k = 0; k < numAdjacentElements0; k++) {
						if (tc0[k][0] == i) {
							for (int m = 0; m < numAdjacentElements1; m++) {
								if (tc1[m][0] == i) {
									for (int n = 0; n < 6; n++) {
										if (tc0[k][3 + n] != -1) {
											int tInd2 = tc0[k][3 + n];
											int[][] tc2 = (int[][]) newVertexTexVector.elementAt(tInd2);
											int numAdjacentElements2 = tc2.length;
											for (int p = 0; p < numAdjacentElements2; p++) {
												if (tc2[p][0] == i) {
													for (int q = 0; q < 6; q++) {
														if (tc2[p][3 + q] == tInd0) {
															tc2[p][3 + q] = -1;
															break;
														}
													}
													break;
												}
											}
										}
										if (tc1[m][3 + n] != -1) {
											int tInd2 = tc1[m][3 + n];
											int[][] tc2 = (int[][]) newVertexTexVector.elementAt(tInd2);
											int numAdjacentElements2 = tc2.length;
											for (int p = 0; p < numAdjacentElements2; p++) {
												if (tc2[p][0] == i) {
													for (int q = 0; q < 6; q++) {
														if (tc2[p][3 + q] == tInd1) {
															tc2[p][3 + q] = -1;
															break;
														}
													}
													break;
												}
											}
										}
										tc0[k][3 + n] = -1;
										tc1[m][3 + n] = -1;
									}
									// The two are then linked only to each other, through slot 7
									// of the cell's occupant and slot 4 of the displaced vertex,
									// so removeEdgeVertices can merge them.
									tc0[k][7] = tInd1;
									tc1[m][4] = tInd0;
									break;
								}
							}
							break;
						}
					}

				}
			}

		}
		return numNew;
	}

	/**
	 * When set, getElements builds no faces and ints2Triang returns vertices only.
	 */
	private static boolean m_bPointCloud = false;

	/**
	 * Builds the elements of the new geometry from the neighbour information of the vertices.
	 *
	 * @param triangGeom PgElementSet
	 * @param numNew     int
	 */
	private static void getElements(PgElementSet triangGeom, int[][] neighbourVertex, int numNew) {

		// Point-cloud mode only tags vertices with fewer than three ring neighbours with tag 2.
		if (m_bPointCloud) {
			for (int i = 0; i < numNew; i++) {
				if (neighbourVertex[i].length < 3) {
					triangGeom.setTagVertex(i, 2);
				}
			}
			return;
		}

		Vector elements = new Vector();
		// bFilled[v][k] records that the face entering v from its ring neighbour k has been
		// traced. Each face is emitted once, and a second visit signals broken connectivity.
		boolean[][] bFilled = new boolean[numNew][];
		for (int i = 0; i < numNew; i++) {
			bFilled[i] = new boolean[neighbourVertex[i].length];
			for (int j = 0; j < neighbourVertex[i].length; j++) {
				bFilled[i][j] = false;
			}
		}

		/*
		 * polygons corresponding to boundary points
		 */
		for (int i = 0; i < numNew; i++) {
			// Boundary faces are traced first, starting at each boundary vertex and heading toward
			// its last ring neighbour.
			if (!triangGeom.hasTagVertex(i, 14)) {
				continue;
			}
			int size = 1;
			int[] nv = neighbourVertex[i];
			if (nv.length == 0) {
				continue;
			}
			int start = i;
			int end = nv[nv.length - 1]; // go in negative direction
			boolean bContinue = true;
			while (bContinue) {
				// Each step finds where start sits in end's ring and moves on to the ring entry
				// before it. The walk stops at a boundary vertex that sees start at ring position
				// 0.
				int locInd = -1;
				nv = neighbourVertex[end];
				for (int j = 0; j < nv.length; j++) {
					if (nv[j] == start) {
						locInd = j;
						break;
					}
				}
				/*
				 * Catches errors in the connectivity.
				 */
				if (bFilled[end][locInd]) {
					PsDebug.message("There is an error in the connectivity.");
					// Size -1 stops this boundary face from being emitted when a corner is visited
					// twice.
					size = -1;
					break;
				}
				bFilled[end][locInd] = true;
				if (locInd == 0 && triangGeom.hasTagVertex(end, 14)) {
					bContinue = false;
				} else {
					start = end;
					end = nv[(locInd + nv.length - 1) % nv.length];
				}
				size++;
			}
			// A walk of at most two vertices forms no face. Otherwise the walk is repeated to fill
			// the PiVector, because the size was unknown during the first pass.
			if (size > 2) {
				PiVector newElement = new PiVector(size);
				newElement.setEntry(0, i);
				size = 1;
				nv = neighbourVertex[i];
				start = i;
				end = nv[nv.length - 1];
				bContinue = true;
				while (bContinue) {
					newElement.setEntry(size, end);
					int locInd = -1;
					nv = neighbourVertex[end];
					for (int j = 0; j < nv.length; j++) {
						if (nv[j] == start) {
							locInd = j;
							break;
						}
					}
					if (locInd == 0 && triangGeom.hasTagVertex(end, 14)) {
						bContinue = false;
					} else {
						start = end;
						end = nv[(locInd + nv.length - 1) % nv.length];
					}
					size++;
				}
				elements.addElement(newElement);
			}
		}

		/*
		 * complete connectivity
		 */
		for (int i = 0; i < numNew; i++) {
			// Remaining faces come from every corner not yet filled, walking by the same rule
			// until the walk returns to i.
			int[] nv = neighbourVertex[i];
			for (int j = 0; j < nv.length; j++) {
				if (bFilled[i][j] == true) {
					continue;
				}
				int start = i;
				int[] nv2 = nv;
				int size = 1;
				int locInd = j;
				int end = nv2[(locInd + nv2.length - 1) % nv2.length];
				while (end != i) {
					/*
					 * Catches errors in the connectivity.
					 */
					nv2 = neighbourVertex[end];
					for (int k = 0; k < nv2.length; k++) {
						if (nv2[k] == start) {
							locInd = k;
							break;
						}
					}
					if (bFilled[end][locInd]) {
						PsDebug.message("There is an error in the connectivity.");
						size = -1;
						break;
					}
					bFilled[end][locInd] = true;

					start = end;
					end = nv2[(locInd + nv2.length - 1) % nv2.length];
					size++;
				}
				if (size > 2) {
					start = i;
					nv2 = nv;
					PiVector newElement = new PiVector(size);
					newElement.m_data[0] = start;
					size = 1;
					locInd = j;
					end = nv2[(locInd + nv2.length - 1) % nv2.length];
					while (end != i) {
						newElement.m_data[size] = end;
						nv2 = neighbourVertex[end];
						for (int k = 0; k < nv2.length; k++) {
							if (nv2[k] == start) {
								locInd = k;
								break;
							}
						}
						start = end;
						end = nv2[(locInd + nv2.length - 1) % nv2.length];
						size++;
					}
					elements.addElement(newElement);

				}
			}
		}
		PiVector[] elemArray = new PiVector[elements.size()];
		for (int i = 0; i < elemArray.length; i++) {
			elemArray[i] = (PiVector) elements.elementAt(i);
		}
		// setNumElements sizes the element array before the faces are stored.
		triangGeom.setNumElements(elemArray.length);
		triangGeom.setElements(elemArray);
		// Boundary vertices get tag 1, so removeEdgeVertices keeps them.
		for (int i = 0; i < numNew; i++) {
			if (triangGeom.hasTagVertex(i, 14)) {
				triangGeom.setTagVertex(i, 1);
			}
		}
	}

	/**
	 * Deletes the edge vertices
	 *
	 * @param triangGeom PgElementSet
	 * @param numNew     int
	 */
	private static void removeEdgeVertices(PgElementSet triangGeom, int numNew, Vector edgeCollapseVector) {
		/*
		 * Count the element references of each vertex
		 */
		boolean bChanged = true;

		// numNeighVertices counts, per vertex, its face corners plus one for a boundary vertex. A
		// count below 3 later marks the vertex for removal unless it has tag 1.
		PiVector numNeighVertices = new PiVector(numNew);
		for (int i = 0; i < numNew; i++) {
			if (triangGeom.hasTagVertex(i, 14)) {
				numNeighVertices.m_data[i] = 1;
			} else {
				numNeighVertices.m_data[i] = 0;
			}
		}
		int numTriangles = triangGeom.getNumElements();
		for (int i = 0; i < numTriangles; i++) {
			PiVector element = triangGeom.getElement(i);
			int elSize = element.getSize();
			for (int j = 0; j < elSize; j++) {
				numNeighVertices.m_data[element.m_data[j]]++;
			}
		}

		/*
		 * Collapse the collected edges, ec maps each vertex to the vertex it is collapsed to
		 */
		int i, j, m;
		int ind0;
		int numEdgeCollapses = edgeCollapseVector.size();
		// ec maps each vertex to the vertex it merges into and starts as the identity. Each pair
		// is oriented so that the larger index points to the smaller.
		PiVector ec = new PiVector(numNew);
		for (j = 0; j < numNew; j++) {
			ec.m_data[j] = j;
		}
		for (i = 0; i < numEdgeCollapses; i++) {
			PiVector edge = (PiVector) edgeCollapseVector.elementAt(i);
			ind0 = 0;
			if (edge.m_data[0] > edge.m_data[1]) {
				ind0 = 1;
			}
			// The larger vertex already maps to this pair's smaller vertex, so nothing changes.
			if (ec.m_data[edge.m_data[(ind0 + 1) % 2]] == edge.m_data[ind0]) {
				continue;
			}
			// The larger vertex is still its own target, so it simply points to the smaller one.
			if (ec.m_data[edge.m_data[(ind0 + 1) % 2]] == edge.m_data[(ind0 + 1) % 2]) {
				ec.m_data[edge.m_data[(ind0 + 1) % 2]] = edge.m_data[ind0];
			} else {
				// merge the two collapse chains
				int v0 = ec.m_data[edge.m_data[(ind0 + 1) % 2]];
				int v1 = edge.m_data[ind0];
				int v2 = edge.m_data[(ind0 + 1) % 2];

				// The larger vertex already points elsewhere, so the two chains are merged by
				// walking both downward, linking each visited vertex to a smaller one until they
				// meet.
				do {
					if (v0 < v1) {
						ec.m_data[v2] = v1;
						v2 = v1;
						if (v1 == ec.m_data[v1]) {
							ec.m_data[v1] = v0;
							v1 = v0;
						} else {
							v1 = ec.m_data[v1];
						}
					} else {
						if (v0 > v1) {
							ec.m_data[v2] = v0;
							v2 = v0;
							if (v0 == ec.m_data[v0]) {
								ec.m_data[v0] = v1;
								v0 = v1;
							} else {
								v0 = ec.m_data[v0];
							}
						} else {
							ec.m_data[v2] = v1;
							break;
						}
					}
				} while (v0 != v1);
			}
		}
		// Follows each chain to its end, so every vertex maps directly to its final target.
		for (m = 0; m < numNew; m++) {
			while (ec.m_data[m] != ec.m_data[ec.m_data[m]]) {
				ec.m_data[m] = ec.m_data[ec.m_data[m]];
			}
		}

		// A merged vertex hands its count to its target, minus 2, and drops to zero; counts 3 and
		// 4 give 5.
		for (i = 0; i < numNew; i++) {
			if (ec.m_data[i] != i) {
				numNeighVertices.m_data[ec.m_data[i]] += numNeighVertices.m_data[i];
				numNeighVertices.m_data[ec.m_data[i]] -= 2;
				numNeighVertices.m_data[i] = 0;
			}
		}

		// Faces are renumbered through ec, then consecutive repeats and trailing copies of the
		// first vertex are removed; e.g. [4,7,7,9,4] becomes [4,7,9].
		for (i = 0; i < numTriangles; i++) {
			PiVector element = triangGeom.getElement(i);
			int elSize = element.getSize();
			for (j = 0; j < elSize; j++) {
				element.m_data[j] = ec.m_data[element.m_data[j]];
			}

			elSize = element.getSize();
			int newSize = 1;
			for (j = 1; j < elSize; j++) {
				if (element.m_data[j] == element.m_data[newSize - 1]) {
					continue;
				}
				element.m_data[newSize] = element.m_data[j];
				newSize++;
			}
			while (element.m_data[newSize - 1] == element.m_data[0] && newSize > 1) {
				newSize--;
			}
			element.setSize(newSize);
			elSize = element.getSize();
			// Faces reduced to one or two vertices are tagged 2, and their vertices' counts are
			// lowered.
			if (elSize == 1) {
				numNeighVertices.m_data[element.m_data[0]] -= 2;
				triangGeom.setTagElement(i, 2);
			} else {
				if (elSize == 2) {
					for (j = 0; j < 2; j++) {
						numNeighVertices.m_data[element.m_data[j]]--;
					}
					triangGeom.setTagElement(i, 2);
				}
			}
		}

		// Repeats until nothing changes. Unprotected vertices with a count below 3 get tag 2, and
		// faces drop them along with any vertex now repeated next to itself. Faces left with fewer
		// than three vertices are tagged 2 and lower their vertices' counts, which can expose
		// further vertices.
		while (bChanged) {
			bChanged = false;
			for (i = 0; i < numNew; i++) {
				if ((!triangGeom.hasTagVertex(i, 1) && numNeighVertices.m_data[i] < 3)) {
					triangGeom.setTagVertex(i, 2);
				}
			}
			int newNoe = triangGeom.getNumElements();
			for (i = 0; i < newNoe; i++) {
				if (triangGeom.hasTagElement(i, 2)) {
					continue;
				}
				PiVector element = triangGeom.getElement(i);
				int size = element.getSize();
				int newSize = 0;
				for (j = 0; j < size; j++) {
					if (!triangGeom.hasTagVertex(element.m_data[j], 2)) {
						if (newSize > 0 && (element.m_data[j] == element.m_data[newSize - 1]
								|| (j == size - 1 && element.m_data[j] == element.m_data[0]))) {
							numNeighVertices.m_data[element.m_data[j]]--;
							if (numNeighVertices.m_data[element.m_data[j]] < 3) {
								bChanged = true;
							}
						} else {
							element.m_data[newSize] = element.m_data[j];
							newSize++;
						}
					}
				}
				element.setSize(newSize);
				if (newSize < 3) {
					triangGeom.setTagElement(i, 2);
					for (j = 0; j < newSize; j++) {
						numNeighVertices.m_data[element.m_data[j]]--;
						if (numNeighVertices.m_data[element.m_data[j]] < 3) {
							bChanged = true;
						}
					}
				}
			}
		}

		// Tag 1 matters only during removal, so it is cleared before marked elements and vertices
		// are deleted and unused vertices are dropped.
		for (i = 0; i < numNew; i++) {
			triangGeom.clearTagVertex(i, 1);
		}
		triangGeom.removeMarkedElements();
		triangGeom.removeMarkedVertices();
		triangGeom.removeUnusedVertices();
	}

	/**
	 * Help method, which rotates all texture coordinates by 45 degrees
	 *
	 * @param geom PgElementSet
	 */
	public static void rotateTextures(PgElementSet geom) {
		// Rotates each element corner's texture (x,y) to (x-y, x+y) in place, a 45-degree rotation
		// scaled by sqrt(2); e.g. (3,1) becomes (2,4).
		int noe = geom.getNumElements();
		PdVector[][] tex = geom.getElementTextures();
		for (int i = 0; i < noe; i++) {
			int elSize = geom.getElement(i).getSize();
			for (int j = 0; j < elSize; j++) {
				double x = tex[i][j].m_data[0];
				double y = tex[i][j].m_data[1];
				tex[i][j].m_data[0] = x - y;
				tex[i][j].m_data[1] = x + y;
			}
		}
	}

	/**
	 * Help method, which changes the given texture coordinates such that the coordinates lie on the new texture grid
	 * (by a rotation of 45 degrees)
	 *
	 * @param intTex
	 */
	public static void rotateData(PiVector[][] intTex) {
		// The same rotation on integer coordinates, done in place in the caller's arrays; (3,1)
		// becomes (2,4), and the two results always have the same parity.
		int noe = intTex.length;
		for (int i = 0; i < noe; i++) {
			int elSize = intTex[i].length;
			for (int j = 0; j < elSize; j++) {
				int x = intTex[i][j].m_data[0];
				int y = intTex[i][j].m_data[1];
				intTex[i][j].m_data[0] = x - y;
				intTex[i][j].m_data[1] = x + y;
			}
		}
	}
}
