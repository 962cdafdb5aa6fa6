package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Static mesh measurements: edge lengths, corner angles, per-element linear gradients and signed
 * texture areas.
 */
public class PgUtil {


/**
 * Return an array of edge lengths of given ElementSet.
 * @param geom PgElementSet triangulation
 * @param edgeLength PdVector provided to write the result into or null.
 * @param bUseBoundaryEdges true if edges should be considered when no neighbour information exists
 * @return PdVector length result
 */
public static PdVector getEdgeLengths(PgElementSet geom, PdVector edgeLength, boolean bUseBoundaryEdges) {
	// The result is first sized to the larger of the mesh's edge count and corner count and then
	// trimmed to the number of entries actually written.
	int numEdges = geom.getNumEdges();
	if (edgeLength == null)
		edgeLength = new PdVector();
	edgeLength.setSize(Math.max(numEdges, geom.getNumElementIndices()));
	int numElements = geom.getNumElements();
	PiVector[] element = geom.getElements();
	PiVector[] neighbour = geom.getNeighbours();
	int ind = 0;
	for (int i=0; i<numElements; i++) {
		int elemLen = element[i].getSize();
		for (int j=0; j<elemLen; j++) {
			// With neighbours, each interior edge is stored once, from the element with the larger
			// index. A boundary side has neighbour -1, which is below every i, so it is always
			// stored and bUseBoundaryEdges has no effect. Without neighbours, the flag decides
			// whether every side of every element is stored; shared sides then appear once per
			// element.
			if (((neighbour == null && bUseBoundaryEdges) ||
				(neighbour != null && neighbour[i].m_data[j] < i))) {
				double len = geom.getEdgeLength(i, j);
				edgeLength.setEntry(ind, len);
				ind++;
			}
		}
	}
	// Drops the unused capacity so that average() and other callers see only the written entries.
	edgeLength.setSize(ind);
	return edgeLength;
}


	/**
	 * Stores one entry per element corner, in element order. Corners at a boundary vertex are left
	 * out unless bUseBoundaryVertices is true, so the result can be shorter than
	 * getNumElementIndices().
	 */
	public static PdVector getVertexAngles(PgElementSet geom, PdVector vertexAngle, boolean bUseBoundaryVertices) {
		int numAngles = geom.getNumElementIndices();
		if (vertexAngle == null)
			vertexAngle = new PdVector();
		vertexAngle.setSize(numAngles);
		int numElements = geom.getNumElements();
		PiVector[] element = geom.getElements();
		PdVector[] vertex = geom.getVertices();
		// Called here so that the tag test in the loop reflects the current mesh.
		geom.markBoundary();
		int ind = 0;
		for (int i=0; i<numElements; i++) {
			PiVector elem = element[i];
			int elemLen = elem.getSize();
			for (int j=0; j<elemLen; j++) {
				int p = elem.getEntry(j % elemLen);
				// tag 14 is checked after markBoundary()
				if (bUseBoundaryVertices || !(vertex[p].hasTag(14))) {
					// q and r are the previous and next corners, with wrap-around. In a triangle,
					// corner 0 uses corners 2 and 1, so the value is the interior angle at p.
					int q = elem.getEntry((j-1+elemLen) % elemLen);
					int r = elem.getEntry((j+1) % elemLen);
					double angle = PdVector.angle(vertex[p], vertex[q], vertex[r]);
					vertexAngle.setEntry(ind, angle);
					ind++;
				}
			}
		}
		vertexAngle.setSize(ind);
		return vertexAngle;
	}



/**
 * Compute average edge length.
 * @param geom PgElementSet input geometry.
 * @return double average length.
 */
public static double averageEdgeLength(PgElementSet geom) {
	// Passes true so that meshes without neighbour information still give a value; there, shared
	// edges are counted once per adjacent element.
	return getEdgeLengths(geom, null, true).average();
}
/**
 * Calculate the linear gradient
 * @param geom PgElementSet discrete mesh
 * @param elementIdx index of element to calculate
 * @param values PdVector values
 * @param grad PdVector in which result is written (may be null)
 * @return PdVector gradient
 */
public static PdVector calcLinearGradient(PgElementSet geom, int elementIdx, PdVector values, PdVector grad) {
	// Returns null without touching grad for anything other than a triangle.
	PiVector element = geom.getElement(elementIdx);
	if (element.getSize() != 3) {
		PsDebug.warning("Element is not a triangle.");
		return null;
	}
	PdVector v1 = geom.getVertex(element.m_data[0]);
	PdVector v2 = geom.getVertex(element.m_data[1]);
	PdVector v3 = geom.getVertex(element.m_data[2]);
	return calcLinearGradient(v1, v2, v3, values, grad);
}
/**
 * Calculate the non-conforming linear gradient, i.e. the linear gradient scaled by -2.
 * @param geom PgElementSet discrete mesh
 * @param elementIdx index of element to calculate
 * @param values PdVector values
 * @param grad PdVector in which result is written (may be null)
 * @return PdVector gradient
 */
public static PdVector calcLinearGradientNonConforming(PgElementSet geom, int elementIdx, PdVector values, PdVector grad) {
	if (geom.getDimOfElement(elementIdx) != 3) {
		PsDebug.warning("Element is not a triangle.");
		return null;
	}
	grad = calcLinearGradient(geom, elementIdx, values, grad);
	if (grad == null)
		return null;
	// The scaling happens in place, so a grad passed in holds the scaled value afterwards.
	grad.multScalar(-2.);
	return grad;
}
/**
 * Calculate the linear gradient of a given linear function in a triangle with given vertex positions.
 * @param v1 PdVector first triangle vertex
 * @param v2 PdVector second triangle vertex
 * @param v3 PdVector third triangle vertex
 * @param values PdVector values at vertices
 * @param grad PdVector in which result is written.
 * @return PdVector grad
 */
public static PdVector calcLinearGradient(PdVector v1, PdVector v2, PdVector v3, PdVector values, PdVector grad) {
	// values must hold at least three entries, read as the function values at v1, v2 and v3.
	if (grad == null)
		grad = new PdVector(3);
	double v1v2 = v1.sqrDist(v2);
	double v1v3 = v1.sqrDist(v3);
	double v2v3 = v2.sqrDist(v3);
	// With a = v2-v1 and b = v3-v1: d = a·a and e = b·b. f = a·b is recovered from squared
	// lengths, since |a|²+|b|²-|a-b|² = 2a·b.
	double d = v1v2; 
	double e = v1v3; 
	double f = (v1v2 + v1v3 - v2v3)/2;	                    
	// The Gram determinant de-f² equals |a×b|², four times the squared triangle area. A degenerate
	// triangle makes it zero and the result non-finite.
	double sqrArea = d*e-f*f;
	double k1 = (f*(values.m_data[2]-values.m_data[0]) 
				- e*(values.m_data[1]-values.m_data[0]));
	double k2 = (f*(values.m_data[1]-values.m_data[0]) 
				- d*(values.m_data[2]-values.m_data[0]));
	// grad = α a + β b with α = -k1/sqrArea and β = -k2/sqrArea. This solves grad·a =
	// values[1]-values[0] and grad·b = values[2]-values[0], so the gradient lies in the triangle's
	// plane. Example: v1=(0,0,0), v2=(1,0,0), v3=(0,1,0) with values (0,2,3) give d=e=1, f=0,
	// k1=-2, k2=-3 and grad=(2,3,0).
	grad.blend((k1+k2)/sqrArea, v1, -k1/sqrArea, v2, -k2/sqrArea, v3);
	return grad;
}
/**
 * Calculate the linear gradient of given linear function values in given tetra
 * @param geom PgTetraSet tetrahedral mesh
 * @param tetraInd index of element to calculate
 * @param values PdVector values
 * @param grad PdVector in which result is written (may be null)
 * @return PdVector gradient
 */
public static PdVector calcLinearGradient(PgTetraSet geom, int tetraInd, PdVector values, PdVector grad) {
	PiVector tetra = geom.getTetra(tetraInd);
	// Returns null without touching grad unless the tetrahedron has four vertices.
	if (tetra.getSize() != 4) {
		PsDebug.warning("Invalid length of tetrahedra.");
		return null;
	}
	PdVector v1 = geom.getVertex(tetra.m_data[0]);
	PdVector v2 = geom.getVertex(tetra.m_data[1]);
	PdVector v3 = geom.getVertex(tetra.m_data[2]);
	PdVector v4 = geom.getVertex(tetra.m_data[3]);
	return calcLinearGradient(v1, v2, v3, v4, values, grad);
}
/**
 * Calculate the linear gradient of a given linear function in a tetrahedron with given vertex positions.
 * The triangle gradient of the first face is corrected along its normal to match the fourth value.
 */
public static PdVector calcLinearGradient(PdVector v0, PdVector v1, PdVector v2, PdVector v3,
										  PdVector values, PdVector grad) {
	if (grad == null)
		grad = new PdVector(3);
		
	PdVector w1 = PdVector.subNew(v1, v0);
	PdVector w2 = PdVector.subNew(v2, v0);
	PdVector w3 = PdVector.subNew(v3, v0);
	// normal is orthogonal to the face v0,v1,v2.
	PdVector normal = PdVector.crossNew(w1, w2); 
	
	// The face gradient already matches the value differences along w1 and w2. Adding a multiple
	// of normal keeps both, because normal·w1 = normal·w2 = 0.
	calcLinearGradient(v0, v1, v2, values, grad);
	// lambda makes grad·w3 equal values[3]-values[0]; a flat tetrahedron has normal·w3 = 0.
	// Example: unit corner tetrahedron with values (0,1,2,3) gives face gradient (1,2,0), normal
	// (0,0,1), lambda 3 and grad (1,2,3).
	double lambda = (values.m_data[3]-values.m_data[0]-grad.dot(w3))/normal.dot(w3);
	for (int i=0; i<3; i++) {
		grad.m_data[i] += lambda*normal.m_data[i];
	}
	return grad;
}


/**
 * Derives the tangent vectors as the gradient  of the linear texture functional
 * for the texture coordinates associated to the vertices or elements.
 */
public static PgVectorField[] deriveTexture(PgElementSet geom) {
	// Vertex textures take precedence when both kinds exist.
	boolean hasVertexTex = geom.hasVertexTextures();
	if (!hasVertexTex && !geom.hasElementTextures()) {
		PsDebug.warning("No texture found");
		return null;
	}
	int num = geom.getDimOfTextures(); // # of tex coords per vertex
	// One vector field per texture coordinate, each holding one vector per element.
	PgVectorField vf[] = new PgVectorField[num];
	for (int i=0; i < num; i++) {
		vf[i] = new PgVectorField(3, 1);
		vf[i].setGeometry(geom);
		vf[i].setName("VF["+i+"]");
	}
	// Go through triangles
	int numE = geom.getNumElements();
	for (int e = 0; e < numE; e++) {
		PiVector element = geom.getElement(e);
		int dim = element.getSize();
		// values[j] collects texture coordinate j at each corner of element e.
		PdVector values[] = PdVector.realloc(null, num, dim);
		for (int i = 0; i < dim; i++) {
			if (hasVertexTex) {
				int v = element.m_data[i];
				for (int j = 0; j < num; j++)
					values[j].m_data[i] = geom.getVertexTexture(v).m_data[j];
			} else {
				for (int j = 0; j < num; j++)
					values[j].m_data[i] = geom.getElementTexture(e)[i].m_data[j];
			}
		}
		// The gradient is written straight into the field's vector for e. Non-triangles leave that
		// vector unchanged, because the triangle version returns before writing.
		for (int j = 0; j < num; j++)
			calcLinearGradient(geom, e, values[j], vf[j].getVector(e));
	}
	return vf;
}



/**
 * Calculates the signed area measure of the texture polygons.
 */
public static PdVector computeTextureAreas(PgElementSet geom) {
	if (geom == null) {
		PsDebug.warning("Missing geometry.");
		return null;
	}
	if (!geom.hasElementTextures() && !geom.hasVertexTextures()) {
		PsDebug.warning("Geometry has no textures");
		return null;
	}
	PdVector vTex[] = geom.hasVertexTextures() ? geom.getVertexTextures() : null;
	PdVector eTex[][] = geom.hasElementTextures() ? geom.getElementTextures() : null;
	// Unlike deriveTexture, element textures take precedence over vertex textures here.
	boolean useETex = eTex != null;
	int numElements = geom.getNumElements();
	int texDim = 3;
	// Buffer for vertex-texture corners. It starts with three entries and is regrown only when an
	// element has more corners; with element textures the element's own array is used instead.
	PdVector tex[] = useETex ? null : PdVector.realloc(null, texDim, 2);
	PdVector areas = new PdVector(numElements);
	for (int e = 0; e < numElements; e++) {
		int dim = geom.getDimOfElement(e);
		if (!useETex) {
			PiVector element = geom.getElement(e);
			if (dim > texDim) {
				texDim = dim;
				tex = PdVector.realloc(null, texDim, 2);
			}
			for (int i = 0; i < dim; i++)
				tex[i].copy(vTex[element.m_data[i]]);
		} else
			tex = eTex[e];
		double area = 0;
		// sum of cross products over a triangle fan from corner 0
		for (int i = 0; i < dim-2; i++) {
			// Only the first two texture coordinates enter. For a triangle the single term is
			// twice its signed area, positive for counter-clockwise order: (0,0),(1,0),(0,1) gives
			// 1. Elements with fewer than three corners get 0.
			area += (tex[i+1].m_data[0]-tex[0].m_data[0])*(tex[i+2].m_data[1]-tex[0].m_data[1])
				- (tex[i+1].m_data[1]-tex[0].m_data[1])*(tex[i+2].m_data[0]-tex[0].m_data[0]);
		}
		areas.m_data[e] = area;
	}
	return areas;
}





}
