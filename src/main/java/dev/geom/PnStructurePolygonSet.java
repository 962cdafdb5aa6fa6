package dev.geom;

import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgPolygonOnElementSet;
import jvx.geom.PgPolygonSetOnElementSet;

/**
 * <h3>Description</h3>
 * Operations on sets of polylines. Polylines may be open or closed.
 */
public class PnStructurePolygonSet {

	
	/** Append new polygon ps. This appending does
	 *  not merge polygons with identical or partially identical vertices.
	 * @param ps polygon set. 
	 * @param poly polygon to append. If poly is
	 * null or empty, then no polygon is appended, but just the number of polygons is
	 * increased by one.
	 */
	public static void appendPolygon(PgPolygonSet ps, PgPolygon poly) {

		// Check successful input
		if (poly == null || poly.getNumVertices() == 0) {
			// Append empty polygon.
			int oldNumPolies = ps.getNumPolygons();
			// An empty or null poly still adds a polygon slot, but no vertices are added and no
			// indices are set.
			ps.setNumPolygons(oldNumPolies + 1);
			return;
		}
		
		// Get old number of vertices.
		int oldNumVertices = ps.getNumVertices();
		int numPolyVertices 	= poly.getNumVertices();
		// Append vertices of poly to ps.
		ps.setNumVertices(oldNumVertices + numPolyVertices);
		for (int i = 0; i < numPolyVertices; i++) {
			ps.setVertex(oldNumVertices + i, poly.getVertex(i));
		}
		
		// Increase number of polygons.
		int oldNumPolies = ps.getNumPolygons();
		ps.setNumPolygons(oldNumPolies + 1);
		
		// Add connection of new polygon to ps.
		boolean isClosed = poly.isClosed();
		// A closed polygon repeats its first index at the end. Three vertices appended after 10
		// existing ones give [10,11,12,10].
		PiVector newPolygon = new PiVector(numPolyVertices + (isClosed ? 1 : 0));
		for (int i = 0; i < numPolyVertices; i++) {
			newPolygon.m_data[i] = oldNumVertices + i;
		}
		// Close the polygon if necessary.
		if (isClosed) {
			newPolygon.m_data[numPolyVertices] = oldNumVertices;
		}
		// Set connectivity of polygon.
		ps.setPolygon(oldNumPolies, newPolygon);
	}
	
	/** Append new polygon ps. This appending does
	 *  not merge polygons with identical or partially identical vertices.
	 * @param ps polygon set. 
	 * @param poly polygon to append. If poly is
	 * null or empty, then no polygon is appended, but just the number of polygons is
	 * increased by one.
	 * @return index of the appended polygon.
	 */
	public static int appendPolygon(PgPolygonSetOnElementSet ps, PgPolygonOnElementSet poly) {

		// Check successful input
		if (poly == null || poly.getNumVertices() == 0) {
			// Append empty polygon.
			int oldNumPolies = ps.getNumPolygons();
			ps.setNumPolygons(oldNumPolies + 1);
			// The returned index is the new slot even when nothing was appended, so callers always
			// get a valid polygon number.
			return oldNumPolies;
		}
		
		// Get old number of vertices.
		int oldNumVertices = ps.getNumVertices();
		int numPolyVertices 	= poly.getNumVertices();
		// Append vertices of poly to ps.
		ps.setNumVertices(oldNumVertices + numPolyVertices);
		for (int i = 0; i < numPolyVertices; i++) {
			ps.setVertexBary(oldNumVertices + i, poly.getVertexBary(i));
		}
		
		// Increase number of polygons.
		int oldNumPolies = ps.getNumPolygons();
		ps.setNumPolygons(oldNumPolies + 1);
		
		// Add connection of new polygon to ps.
		boolean isClosed = poly.isClosed();
		PiVector newPolygon = new PiVector(numPolyVertices + (isClosed ? 1 : 0));
		for (int i = 0; i < numPolyVertices; i++) {
			newPolygon.m_data[i] = oldNumVertices + i;
		}
		// Close the polygon if necessary.
		if (isClosed) {
			newPolygon.m_data[numPolyVertices] = oldNumVertices;
		}
		// Set connectivity of polygon.
		ps.setPolygon(oldNumPolies, newPolygon);
		
		return oldNumPolies;
	}

	/** Append all polygons of a polygon set to ps. This appending does
	 *  not merge polygons with identical or partially identical vertices.
	 * @param ps polygon set. 
	 * @param newPs polygon set to append. If newPs is null or has no vertices,
	 * nothing is appended and -1 is returned.
	 * @return index of the first appended polygon, or -1.
	 */
	public static int appendPolygon(PgPolygonSetOnElementSet ps, PgPolygonSetOnElementSet newPs) {

		// Check successful input
		if (newPs == null || newPs.getNumVertices() == 0) {
			// Don't append empty polygon set.
			return -1;
		}
		
		// Get old number of vertices.
		int oldNumVertices = ps.getNumVertices();
		int numPolyVertices 	= newPs.getNumVertices();
		// Append vertices of newPs to ps.
		ps.setNumVertices(oldNumVertices + numPolyVertices);
		for (int i = 0; i < numPolyVertices; i++) {
			ps.setVertexBary(oldNumVertices + i, newPs.getVertexBary(i));
		}
		
		// Increase number of polygons.
		int numOldPolies = ps.getNumPolygons();
		int numNewPolies= newPs.getNumPolygons();
		ps.setNumPolygons(numOldPolies + numNewPolies);
		
		for(int p = 0; p < numNewPolies; p++) {
			// Add connection of new polygon.
			PiVector oldPolygon = newPs.getPolygon(p);
			int len = oldPolygon.getSize();
			PiVector newPolygon = new PiVector(len);
			for (int i = 0; i < len; i++) {
				// Indices are shifted by the old vertex count, so each appended polygon points at
				// its own copied vertices. Closure is taken from the stored indices as they are.
				newPolygon.m_data[i] = oldNumVertices + oldPolygon.m_data[i];
			}
			// Set connectivity.
			ps.setPolygon(numOldPolies+p, newPolygon);
		}
		return numOldPolies;
	}


	/** Append all polygons of several polygon sets to ps. This appending does
	 *  not merge polygons with identical or partially identical vertices.
	 * @param ps polygon set. 
	 * @param polies array of polygon sets to append.
	 * @return index of the first appended polygon, or -1 if polies is null or empty.
	 */
	public static int appendPolygon(PgPolygonSetOnElementSet ps, PgPolygonSetOnElementSet[] polies) {

		// Check successful input
		if (polies == null || polies.length == 0) {
			// If every set is empty, the result is numOldPolies, not -1.
			return -1;
		}
		
		// Count number of vertices and polygons to append.
		int numNewVertices = 0;
		int numNewPolygons = 0;
		int numNewPs = polies.length;
		for (int p = 0; p < numNewPs; p++) {
			numNewVertices += polies[p].getNumVertices();
			numNewPolygons += polies[p].getNumPolygons();
		}
		
		// Get old number of vertices.
		int oldNumVertices = ps.getNumVertices();
		// Append vertices of polies to ps.
		ps.setNumVertices(oldNumVertices + numNewVertices);
		// Vertices are appended in array order, which fixes the offset of each set. If ps has 5
		// vertices and the sets have 4 and 6, their indices shift by 5 and by 9.
		int vInd = oldNumVertices;
		for(int p = 0; p < numNewPs; p++) {
			int numV = polies[p].getNumVertices();
			for (int i = 0; i < numV; i++) {
				ps.setVertexBary(vInd, polies[p].getVertexBary(i));
				vInd++;
			}
		}
		
		// Increase number of polygons.
		int numOldPolies = ps.getNumPolygons();
		ps.setNumPolygons(numOldPolies + numNewPolygons);
		int qInd = numOldPolies;
		vInd = oldNumVertices;
		for(int p = 0; p < numNewPs; p++) {
			// Add connection of new polygon.
			int numP = polies[p].getNumPolygons();
			for (int q = 0; q < numP; q++) {
				PiVector oldPolygon = polies[p].getPolygon(q);
				int len = oldPolygon.getSize();
				PiVector newPolygon = new PiVector(len);
				for (int i = 0; i < len; i++) {
					newPolygon.m_data[i] = vInd + oldPolygon.m_data[i];
				}
				// Set connectivity.
				ps.setPolygon(qInd++, newPolygon);
			}
			// The offset advances by each set's vertex count, whether or not that set has
			// polygons.
			vInd += polies[p].getNumVertices();
		}

		return numOldPolies;
	}

	/**
	 * Extract a single polygon from the polygon set.
	 * 
	 * @param ps polygon set.
	 * @param ind index of polygon in polygon set.
	 * @return polygon instance.
	 */
	public static PgPolygon extractPolygon(PgPolygonSet ps, int ind) {
		// Extract polygon.
		PiVector vertices = ps.getPolygon(ind);
		int size = vertices.getSize();
		// Only the vertices in the stored index order are copied. The closed flag of the source
		// polygon is not set here.
		PgPolygon poly = new PgPolygon(ps.getDimOfVertices());
		// set name;
		poly.setName("Poly " + ind + " of " + ps.getName());
		poly.setNumVertices(size);
		for (int v = 0; v < size; v++) {
			poly.setVertex(v, ps.getVertex(vertices.m_data[v]));
		}
		return poly;
	}

	/**
	 * Convenience method. Create a polygon set, which stores a sequence of
	 * vertices passed with parameter geom. and a list polygons pieces passed by
	 * parameter cycles. Parameter geom must not be null, but can be empty. If
	 * cycles is empty, a polygon set with vertices is returned. Empty
	 * arrays and null entries within the cycle-list are allowed and represent
	 * empty polygons.
	 * 
	 * @param geom
	 *            vertices of the polyline list.
	 * 
	 * @param cycles
	 *            Array of cycles describing elements of the polygon set. Every
	 *            entry is an array with connectivity list i.e. a list of
	 *            indices of vertices. Note: only índices of geom are allowed,
	 *            which are less than the number of vertices in geom.
	 * @return newly generated arrays of connected vertices
	 */
	public static PgPolygonSet makePolygonSetFromVertices(PgPointSet geom, PiVector[] cycles) {
		PgPolygonSet polySet = new PgPolygonSet(geom.getDimOfVertices());
		polySet.setNumVertices(geom.getNumVertices());
		polySet.setVertices(geom.getVertices());
		polySet.setNumPolygons(cycles.length);
		// Null entries are replaced inside the caller's cycles array, so that array is changed
		// too.
		if (cycles.length != 0) {
			// Set not yet allocated polygons to empty vectors.
			for (int i = 0; i < cycles.length; i++) {
				if (cycles[i] == null) {
					cycles[i] = new PiVector();
				}
			}
			polySet.setPolygons(cycles);
		}
		return polySet;
	}
	
	/**
	 * Convenience method. Create a polygon set whose vertices are the
	 * centers of the first three vertices of every element of geom, and
	 * whose polygons are passed by parameter cycles. If cycles is empty,
	 * a polygon set with vertices only is returned.
	 * 
	 * @param geom
	 *            element set whose element centers are the vertices.
	 * 
	 * @param cycles
	 *            Array of cycles describing elements of the polygon set. Every
	 *            entry is an array with connectivity list i.e. a list of
	 *            indices of elements.
	 * @return newly generated arrays of connected vertices
	 */
	public static PgPolygonSet makePolygonSetFromElements(PgElementSet geom, PiVector[] cycles) {
		PgPolygonSet polySet = new PgPolygonSet(geom.getDimOfVertices());
		int numE = geom.getNumElements();
		polySet.setNumVertices(numE);
		// Fresh vectors of size 3 accumulate the positions of the first three vertices and are
		// then divided by 3. Corners (0,0,0), (3,0,0) and (0,3,0) give (1,1,0). Further vertices
		// of larger elements are ignored.
		PdVector[] vertices = PdVector.realloc(null,	numE, 3);
		for(int e = 0; e < numE; e++) {
			PiVector element = geom.getElement(e);
			for (int i = 0; i < 3; i++) {
				vertices[e].add(geom.getVertex(element.m_data[i]));
			}
			vertices[e].multScalar(1.0/3.0);
		}
		polySet.setVertices(vertices);
		polySet.setNumPolygons(cycles.length);
		// The indices in cycles are element indices, which equal the new vertex indices. Unlike
		// makePolygonSetFromVertices, null entries are not replaced.
		if (cycles.length != 0) {
			polySet.setPolygons(cycles);
		}
		return polySet;
	}



	/**
	 * Convert a single polygon into a polygon set. Return a polygon set
	 * storing the same vertices and edges of a polygon, with
	 * a name set to polygon name.
	 * 
	 * @param poly polygon to be converted.
	 * @return polygon set.
	 */
	public static PgPolygonSet convertPolygon(PgPolygon poly) {
		PgPolygonSet ps = new PgPolygonSet();
		ps.setName(poly.getName());
		ps.setNumVertices(poly.getNumVertices());
		ps.setVertices(poly.getVertices());
		ps.setNumPolygons(1);
		int numV = poly.getNumVertices();
		// The indices are 0..numV-1 with no repeated first index. Closure is carried by setClosed
		// instead, unlike appendPolygon.
		PiVector p = new PiVector(numV);
		for (int i = 0; i < numV; i++) {
			p.m_data[i] = i;
		}
		ps.setPolygon(0, p);
		ps.setClosed(0,poly.isClosed());
		return ps;
	}

	/**
	 * Convert a list of polygons into a polygon set by merging the
	 * conversion of every polygon.
	 * <p>
	 * @param poly polygon list to be converted.
	 * @return polygon set.
	 */
	public static PgPolygonSet convertPolygons(PgPolygon[] poly) {
		PgPolygonSet ps = new PgPolygonSet();
		// Each polygon is converted and merged in turn. An empty array yields an empty polygon
		// set.
		int numPolygons = poly.length;
		for (int p = 0; p < numPolygons; p++) {
			PgPolygonSet newPs = convertPolygon(poly[p]);
			ps.merge(newPs);
		}
		return ps;
	}

}
