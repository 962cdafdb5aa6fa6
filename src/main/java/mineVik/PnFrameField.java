package mineVik;

import jalmeNix.PgGraphOnElementSet;
import jalmeNix.PnAbstractGraph;
import jalmeNix.PnGraphOnElementSet;

import pelveRia.PgIntrinsicPolygon;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PdBary;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.geom.PgVertexStar;
import jvx.geom.PwCurvature;
import jvx.vector.PwVectorField;

/**
* An instance of this class represents a help-class for frames fields.
*/
public class PnFrameField { 

	/**
	 * Array of strings with names of available scheme to extract 
	 * matching from frame fields. Acts like an enumeration.
	 */
	public static String[] NAME_MATCHING_METHODS = { "Angle", "Stripes", "Length+Angle", "Potential", "Trivial" };
	
	public static final int METHOD_FRAME_ANGLE = 0;
	public static final int METHOD_FRAME_LENGTH = 2;
	public static final int METHOD_STRIPE = 1;
	public static final int METHOD_POTENTIAL_BASED = 3;
	public static final int METHOD_TRIVIAL = 4;
	
	

	/**
	 * Sets up the matching of the covering of a frame field with the given method.
	 * @param field FrameField
	 * @param curvatures Array of curvatures, not used.
	 * @param method One of the METHOD_ constants.
	 */
	public static void makeCovering(PgFrameField field, PdVector[] curvatures, int method){
		// check if geometry is present and all data is allocated.
		PgElementSet geom = field.getGeometry();
		// Without geometry there are no elements to match.
		if(geom == null) {
			PsDebug.warning("No geometry set.");
			return;
		}
		// Every method reads at least field 0.
		if(field.getNumFields()==0) {
			PsDebug.warning("No vector fields set.");
			return;
		}
		int e, e1, i, dim, numElements;
		numElements = geom.getNumElements();
		PiVector neighb[] = geom.getNeighbours();
		PgCovering covering = field.getCovering();
		PiVector matching[] = covering.getMatching();
		
		//for each connection determine the matching between the element
		//and its neighbour. Each inner edge is handled once.
		PiVector element;
		for(e = 0; e < numElements; e++) {
			element = geom.getElement(e);
			dim = element.getSize();
			for(i = 0; i < dim; i++) {
				e1 = neighb[e].m_data[i];
				if(e1 < 0) {
					// Integer.MAX_VALUE marks a boundary edge; alignVectors skips entries with
					// this value.
					matching[e].m_data[i] = Integer.MAX_VALUE;
					continue;
				}
				// Each inner edge appears in both neighbour lists. The matching is computed only
				// where e < e1.
				if(e > e1) continue;
				int m = 0;
				switch(method) {
				case METHOD_FRAME_ANGLE:
					m = calcMatchingFrameAngle(field.getField(0), field.getCovering().getSymmetryOrder(), e, 
							e1);
					break;
				case METHOD_STRIPE:
					m = calcMatchingStripe(field, e, e1);
					break;
				case METHOD_FRAME_LENGTH:
					m = calcMatchingFrameLength(field, e, e1);
					break;
				case METHOD_POTENTIAL_BASED:
					m = calcMatchingPotentialBased(field, e, e1);
					break;
				case METHOD_TRIVIAL:
					m = 0;
					break;
				// An unknown method falls through with m = 0, the same as METHOD_TRIVIAL.
				default:
				}
					
				covering.setMatching(e, i, m);
			}
		}
		
		// Branch points depend on all matchings, so this must stay after the loop.
		field.getCovering().updateBranchpoints();
	}
	
	/**
	 * Extracts covering from vector field and copies it into frame field.
	 * @param field Frame field.
	 * @param mField Vector Field on manifold
	 */
	public static void makeCovering(PgFrameField field, PgVectorField mField) {
		if(field == null) {
			PsDebug.warning("No frame field.");
			return;
		}
		PnCovering.makeCoveringFromVectorField(field.getCovering(), mField);
	}
	
	/**
	 * Creates a frame field from two vector fields on a new covering.
	 * @param geom The element set on which the vector fields are defined.
	 * @param vf1 The first vector field.
	 * @param vf2 The second vector field.
	 * @param symmetryOrder Order of symmetry of a frame
	 * @return The deliverd list is considered as single object, the individual elements are not 
	 * copies.
	 */
	public static PgFrameField makeFrameFieldFromVectorFields(PgElementSet geom, 
			PgVectorField vf1, PgVectorField vf2, int symmetryOrder) {
		// Edge stars are allocated before the covering is created on this geometry.
		geom.allocateEdgeStars();
		PgVectorField fields[] = new PgVectorField[2];
		fields[0] = vf1;
		fields[1] = vf2;
		PgFrameField field = new PgFrameField(new PgCovering(geom, symmetryOrder));
		field.setFields(fields);
		return field;
	}
	
	/**
	 * Creates a frame field with multiple frames on each element.
	 * @param geom The element set on which the vector fields are defined.
	 * @param vf Array of the vector fields defining the frames.
	 * @return The delivered list is considered as single object, the individual 
	 * vector fields are not copies.
	 */
	public static PgFrameField makeFrameFieldFromVectorFields(PgElementSet geom, 
			PgVectorField[] vf) {
		geom.allocateEdgeStars();
		// Each vector field contributes two frame directions, so 2 fields give order 4 and 3
		// fields give order 6.
		PgFrameField field = new PgFrameField(new PgCovering(geom, 2*vf.length));
		field.setFields(vf);
		return field;
	}

	/**
	 * Calculates a reasonable matching for frames based on the angle of the local frames,
	 * in case of an unknown matching.
	 * @return The matching in range 0 to symmetryOrder - 1.
	 */
	public static int calcMatchingFrameAngle(PgVectorField field, int symmetryOrder, int e1, int e2) {
		double alpha = PwVectorField.calcAngle(field, e2, e1);
		// Rounds the angle to whole symmetry steps. With symmetryOrder 4, alpha = 1.5 gives
		// round(0.955) = 1, and alpha = -1.6 gives -1, which becomes (4 - 1) % 4 = 3. The result
		// is non-negative only while m >= -symmetryOrder.
		int m = (int) Math.round(alpha * symmetryOrder / (2.0 * Math.PI));
		return (symmetryOrder + m) % symmetryOrder;
	}

	/**
	 * Calculates the matching from the longest frame vectors if the frames of both
	 * elements are clearly anisotropic, otherwise uses the angle based matching.
	 */
	public static int calcMatchingFrameLength(PgFrameField field, int e1, int e2) {
		double THRESHOLD = 0.25; // minimal compression for successfull analysis.
		int i;
		int numLayers = field.getCovering().getSymmetryOrder();
		// The matching seen from the other side is the inverse. With 4 layers a forward matching
		// of 1 gives (4 - 1) % 4 = 3, and 0 stays 0.
		if(e1 > e2) return (numLayers - calcMatchingFrameLength(field, e2, e1) ) % numLayers;
		PdVector v;
		// Lengths are compared squared, so THRESHOLD 0.25 means a length ratio below 0.5. For
		// example, lengths 1 and 0.4 give 0.16 < 0.25.
		double maxLenV = Double.MIN_VALUE, minLenV = Double.MAX_VALUE, l;
		int vIdx = -1, wIdx = -1;
		
		v = null;
		for(i = 0; i < 2; i++) {
			PdVector vec = field.m_fields[i].getVector(e1);
			l = vec.sqrLength();
			if(l > maxLenV) {maxLenV = l; v = vec; vIdx = i;}
			if(l < minLenV) minLenV = l;
		}
		
		
		double maxLenW = Double.MIN_VALUE, minLenW = Double.MAX_VALUE;
		for(i = 0; i < 2; i++) {
			PdVector vec = field.m_fields[i].getVector(e2);
			l = vec.sqrLength();
			if(l < minLenW) minLenW = l;
			// Only vectors of e2 in the same half-plane as the longest vector of e1 can become
			// wIdx.
			if(vec.dot(v) > 0) 
				if(l > maxLenW) {maxLenW = l; wIdx = i;}
		}
		
		// With indices 0 or 1 the result is 0, 1 or 3; vIdx 1 and wIdx 0 give 3.
		if((minLenV / maxLenV < THRESHOLD) && (minLenW / maxLenW < THRESHOLD)) 
			return (4 + wIdx - vIdx) % 4;
		else return calcMatchingFrameAngle(field.getField(0), field.getCovering().getSymmetryOrder(), e1, e2);
	}

	/**
	 * Calculates matching based on the same orientation of corresponding stripes in 
	 * the elements.
	 * @param field The field on which the frames are given.
	 * @param e1 The id of the first element.
	 * @param e2 The id of the second element.
	 * @return The matching which identifies the elements based on stripe orientation.
	 */
	public static int calcMatchingStripe(PgFrameField field, int e1, int e2) {

		int max1, max2;
		int numLayers = field.getCovering().getSymmetryOrder();

		if (e1 > e2) {
			// Same inversion rule as in calcMatchingFrameLength.
			return (numLayers - calcMatchingStripe(field, e2, e1)) % numLayers;
		}

		max1 = 0;
		max2 = Math.abs(field.getField(1).getVector(e2).dot(field.getField(max1).getVector(e1)))
				> Math.abs(field.getField(0).getVector(e2).dot(field.getField(max1).getVector(e1))) ? 1 : 0;
		if (field.getField(max2).getVector(e2).dot(field.getField(max1).getVector(e1)) < 0)
			return 2 + (max2 - max1);
		else
			return PuMath.modulo(max2 - max1, 4);
	}

	/**
	 * Projects the shared edge of two elements onto the frames of both elements
	 * and derives the matching from the angle between the projections.
	 * @param field The field on which the frames are given defined.
	 * @param e1 The id of the first element.
	 * @param e2 The id of the second element.
	 * @return The matching which identifies the elements, 0 for degenerate projections.
	 */
	public static int calcMatchingPotentialBased(PgFrameField field, int e1, int e2) {
		int numLayers = field.getCovering().getSymmetryOrder();
		if (e1 > e2) {
			// Same inversion rule as in calcMatchingFrameLength.
			return (numLayers - calcMatchingPotentialBased(field, e2, e1)) % numLayers;
		}
		
		PgElementSet geom = field.getGeometry();
		PiVector element1 = geom.getElement(e1);
		
		// The shared edge is opposite vertex locInd, spanned by vertices locInd+1 and locInd+2.
		// Triangles are assumed by the % 3.
		int locInd = geom.getNeighbour(e1).getIndexOf(e2);
		if(locInd < 0) {
			PsDebug.warning("e1 and e2 are not neighbours");
			return 0;
		}
		PdVector edge = new PdVector(3);
		edge.sub(geom.getVertex(element1.m_data[(locInd + 2) % 3]), geom.getVertex(element1.m_data[(locInd + 1) % 3]));
		PdVector texEdge1 = new PdVector(2);
		PdVector texEdge2 = new PdVector(2);
		// The projections of the edge onto both frame vectors give 2D coordinates of the same edge
		// in each element.
		texEdge1.set(edge.dot(field.getField(0).getVector(e1)), edge.dot(field.getField(1).getVector(e1)));
		texEdge2.set(edge.dot(field.getField(0).getVector(e2)), edge.dot(field.getField(1).getVector(e2)));
		// A near-zero projection has no usable direction, so the matching defaults to 0.
		if(texEdge1.sqrLength() <= 1.E-10 || texEdge2.sqrLength() <= 1.E-10)
			return 0;
		// Rounds to quarter turns. An angle of 1.7 gives round(1.08) = 1, and -1.6 gives -1, which
		// modulo 4 is 3.
		return PuMath.modulo((int)Math.round(PdVector.angleWithOrientation(texEdge1, texEdge2, new PdVector(1.0, 0, 0)) * 2.0 / Math.PI), 4);
	}

	/**
	 * Computes the indices of a frame field on all vertices. Vertices whose
	 * vertex star is not closed get index 0. Index can be positive or negative.
	 * @param field The frame field.
	 * @param numLayers The factor between two adjacent frame vectors.
	 * @param buffer Vector to store the result in, may be <code>null</code>.
	 * @return The indices of all vertices.
	 */
	public static PiVector calcIndices(PgFrameField field, int numLayers, PiVector buffer) {
		int i, r, v, e1, e2, idOfV, neighInd, numV, dim;
		double angle;
		PgVertexStar star = new PgVertexStar();
		PgElementSet geom = field.getGeometry();
		PgCovering covering = field.getCovering();
		numV = geom.getNumVertices();
		// An existing buffer is resized to the vertex count and reused.
		if(buffer == null) buffer = new PiVector(numV);
		else buffer.setSize(numV);
		// Supplies for each vertex a start element for its vertex star, computed once for all
		// vertices.
		PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
		PdVector gauss = new PdVector();
		PwCurvature.getGaussCurvature(geom, gauss);
		PiVector elements, vertInd;
		PiVector element;
		double angleSum;

		for(v = 0; v < numV; v++) {
			star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
			if(star.isClosed()) {
				angleSum = 0;
				elements = star.getElement();
				vertInd = star.getVertexLocInd();
				int size = elements.getSize();
				for(i = 0; i < size; i++) {
					element = geom.getElement(elements.m_data[i]);
					idOfV = vertInd.m_data[i];
					dim = element.getSize();
					e1 = elements.m_data[i];
					// Calculate current connection
					neighInd = (dim + idOfV - 2) % dim;
					e2 = geom.getNeighbour(e1).getEntry(neighInd);
					r = covering.getMatching(e1, neighInd);
					// Matching r contributes r steps of 2 PI / numLayers; the frame angle across
					// the edge is then subtracted.
					angle = r * 2.0 * Math.PI / numLayers; // Angle depends on matching, not on element.
					angle -= PwVectorField.calcAngle(field.getField(0), e2, e1);
					// Wraps each contribution into [-PI, PI] so the sum counts whole turns
					// correctly.
					if(angle > Math.PI) angle -= 2.0 * Math.PI;
					if(angle < -Math.PI) angle += 2.0 * Math.PI;
					angleSum += angle;
				}
				// With numLayers 4, a total of PI/2 gives index 1 and -PI/2 gives -1.
				buffer.m_data[v] = (int) Math.round((angleSum + gauss.m_data[v]) * numLayers / (2.0 * Math.PI));
			}
			else buffer.m_data[v] = 0;	
		}
		return buffer;
	}

	/**
	 * Computes the index of a frame field on a certain vertex, being part of
	 * an element. Vertices whose vertex star is not closed get index 0.
	 * Index can be positive or negative.
	 * 
	 * @param field The frame field.
	 * @param numLayers The factor between two adjacent frame vectors.
	 * @param vertexInd The vertex id.
	 * @param elemInd The element id on which the vertex id is defined.
	 * @return The index of the vertex.
	 */
	public static int calcIndex(PgFrameField field, int numLayers, int vertexInd, int elemInd) {
		double gauss;
		double angle;// Angle between two periodic frame vector fields
		double angleSum = 0;// Sum over the angles between neighbouring
							// frames.

		int i, neighInd, e1, e2, v, dim, r;
		PgVertexStar star = new PgVertexStar();
		PgElementSet geom = field.getGeometry();
		PgCovering covering = field.getCovering();

		// Calculate the total angle by sum up the angles between each pair of
		// adjacent elements.
		star.makeVertexStar(geom, vertexInd, elemInd);
		if(!star.isClosed()) {
			return 0;
		}

		PiVector elements = star.getElement();
		PiVector vertInd = star.getVertexLocInd();
		PiVector element;
		int size = elements.getSize();
		for(i = 0; i < size; i++) {
			element = geom.getElement(elements.m_data[i]);
			v = vertInd.m_data[i];
			dim = element.getSize();
			e1 = elements.m_data[i];
			// Calculate current connection
			neighInd = (dim + v - 2) % dim;
			e2 = geom.getNeighbour(e1).getEntry(neighInd);
			r = covering.getMatching(e1, neighInd);
			angle = r * 2.0 * Math.PI / numLayers; // Angle depends on matching, not on element.
			angle -= PwVectorField.calcAngle(field.getField(0), e2, e1);
			if(angle > Math.PI) angle -= 2.0 * Math.PI;
			if(angle < -Math.PI) angle += 2.0 * Math.PI;
			angleSum += angle;
		}
		// The curvature is evaluated for the star starting at its first element.
		gauss = PwCurvature.getGaussCurvature(geom, vertexInd, elements.getFirstEntry());
		return (int)Math.round((angleSum + gauss) * numLayers / (2.0 * Math.PI));
	}

	public static void alignVectors(PgFrameField field) {
		alignVectors(field, null);
	}

	/**
	 * The frames are propagated hierarchically along the tree. The shortest
	 * path tree is used if <code>null</code> is given as second parameter. The frame
	 * of each element is rotated according to the matching to its parent.
	 * @param field The frame field.
	 * @param tree The graph determining the row in which the information is
	 *            propagated.
	 */
	public static void alignVectors(PgFrameField field, PgGraphOnElementSet tree) {
		int symmOrder, e, pe, r, locInd, i, m;
		PgElementSet geom = field.getGeometry();
		PgCovering covering = field.getCovering();
		symmOrder = covering.getSymmetryOrder();
		// Frame rotation is implemented only for these two symmetry orders.
		if(symmOrder != 4 && symmOrder != 6) {
			PsDebug.warning("symmetry order of field must be 4 or 6.");
			return;
		}
		PdVector tmp = new PdVector(geom.getDimOfVectors());// Auxiliary vector for rotation
		if(tree == null) {
			tree = new PgGraphOnElementSet(geom, 1);
			PnGraphOnElementSet.makeShortestPathTree(tree);
		}
		PiVector successors = PnAbstractGraph.makeSuccessors(tree);
		// Traverse along the tree
		for(e = tree.getRoots().m_data[0]; e >= 0; e = successors.m_data[e]) {
			if((pe = tree.getParent(e)) >= 0) {
				locInd = geom.getNeighbour(e).getIndexOf(pe);
				r = covering.getMatching(e, locInd);
				if(symmOrder == 6) {
					// For order 6 the frame is replaced by the layer -r vectors returned by
					// field.getVector.
					PdVector field0 = field.getVector(e, PuMath.modulo(-r, symmOrder), 0, null);
					PdVector field1 = field.getVector(e, PuMath.modulo(-r, symmOrder), 1, null);
					field.m_fields[0].getVector(e).copy(field0);
					field.m_fields[1].getVector(e).copy(field1);					
				}
				else switch(PuMath.modulo(r, symmOrder)) {
					case 0:
						break;
					case 1:
						// Case 1 maps (v0, v1) to (-v1, v0). tmp keeps v0 because it is
						// overwritten first.
						tmp.copyArray(field.m_fields[0].getVector(e));
						field.m_fields[0].getVector(e).multScalar(field.m_fields[1].getVector(e), -1.0);
						field.m_fields[1].setVector(e,  tmp); // Equals m_fields[0].vector[e].rot90
						break;
					case 2:
						field.m_fields[0].getVector(e).multScalar(-1.0);
						field.m_fields[1].getVector(e).multScalar(-1.0);
						break;
					case 3:
						// Case 3 maps (v0, v1) to (v1, -v0). tmp keeps v0 for the same reason.
						tmp.copyArray(field.m_fields[0].getVector(e));
						field.m_fields[0].setVector(e, field.m_fields[1].getVector(e));
						field.m_fields[1].getVector(e).multScalar(tmp, -1.0); // Equals m_fields[0].vector[e].rot270
						break;
					default:
				}
				// Rotating the frame of e by r shifts all its matchings by -r, so the edge to the
				// parent ends up with matching 0. Boundary edges keep their Integer.MAX_VALUE
				// sentinel. The loop assumes triangles.
				if(r != 0) 
					for(i = 0; i < 3; i++) {
						if((m = covering.getMatching(e, i)) != Integer.MAX_VALUE)
							covering.setMatching(e, i, m - r);
					}
			}
		}	
	}


	/**
	 *
	 * @param geom
	 * @param field
	 * @param potential The potential for each element, stored as local texture coordinates.
	 * @param tree
	 * @return the integrated potential for each element.
	 */
	public static PdVector[][] integrate(PgElementSet geom, PgFrameField field,
			PdVector[][] potential, PgGraphOnElementSet tree) {
		return integrate(geom, field, potential, tree, -1, null);
	}

	/**
	 *
	 * @param rootElement The element whose texture coordinates are placed relative to bary.
	 * @param bary The barycenter used to place the first vertex as origin of the texture 
	 * coordinates. This is only used if rootElement >= 0.
	 */
	public static PdVector[][] integrate(PgElementSet geom, PgFrameField field,
			PdVector[][] potential, PgGraphOnElementSet tree, int rootElement, PdBary bary) {
		int i, dim, e, pe, numElements, r, numLayers, numRoots;
		PiVector element, roots, successors;
		numElements = geom.getNumElements();

		// 0. Initialize potential
	    if (potential == null) {
		    // Each element gets one 2D potential per vertex.
		    potential = new PdVector[numElements][];
			for(e = 0; e < numElements; e++) {
			    dim = geom.getDimOfElement(e);
				potential[e] = PdVector.realloc(null, dim, 2);
			}
		} else {
			for(e = 0; e < numElements; e++) {
			    dim = geom.getDimOfElement(e);
			    for(i = 0; i< dim; i++)
			    	potential[e][i].setConstant(0);
			}
		}
		
		// 1. Find roots of graph
		roots = tree.getRoots();
		successors = PnAbstractGraph.makeSuccessors(tree);
		
		numLayers = field.getCovering().getSymmetryOrder(); // Symmetry order of the frames
		int rootIdx, pLocIdx, locIdx;
		numRoots = roots.getSize();

		// 2. Make integration for each leave of the graph
		for(rootIdx = 0; rootIdx < numRoots; rootIdx++)
			for(e = roots.m_data[rootIdx]; e >= 0; e = successors.m_data[e]) {
				element = geom.getElement(e);
				locIdx = 0;
				if((pe = tree.getParent(e)) >= 0) { // If e is not root
					PiVector pElement = geom.getElement(pe);
					// Matching is saved as list of discrete integers.
					locIdx = geom.getNeighbour(e).getIndexOf(pe); // Index of
																	// parent in
																	// neighbour
																	// list of e
					pLocIdx = geom.getNeighbour(pe).getIndexOf(e); // Index of e
																		// in
																		// neighbour
																		// list
																		// of
																		// pe
					
					// Calculate rotation from origin to e
					r = field.m_covering.getMatching(e, locIdx); // Number frames between e and pe
					// The matching is negated so the parent's coordinates are rotated into the
					// frame of e before they seed its start vertex.
					r = -r;
					
					// The two indices must name the same vertex of the shared edge. Neighbour i
					// lies opposite vertex i, as in calcMatchingPotentialBased. For consistently
					// oriented triangles the edge runs in opposite directions in e and pe, so
					// vertex locIdx+1 of e is vertex pLocIdx+2 of pe.
					locIdx = (locIdx + 1) % element.getSize();
					pLocIdx= (pLocIdx+2) % pElement.getSize();
					
					
					
					// The rotated potential of the shared vertex becomes the integration constant
					// of e, so the potentials agree across the edge up to the matching.
					rot(potential[pe][pLocIdx], r, numLayers, potential[e][locIdx]);
				}
				
				// Only rootElement is placed by bary. Every other element, including other roots,
				// starts from locIdx, which is 0 for a root.
				if(rootElement == e) integrateElement(geom, e, bary, field, potential[e]);
				else integrateElement(geom, e, locIdx, field, potential[e]);
			}
		return potential;
		
	}
	
	/**
	 * Rotates a 2D vector by r times 2 PI / numLayers and stores the result in out.
	 */
	public static PdVector rot(PdVector in, int r, int numLayers, PdVector out) {
		// r & 3 equals r modulo 4 also for negative r; for example -1 & 3 = 3.
		if(numLayers == 4) switch(r&3) {
			case 0:
				out.m_data[0] = in.m_data[0];
				out.m_data[1] = in.m_data[1];
				break;
			case 1:
				// A quarter turn counter-clockwise, so (1,0) becomes (0,1).
				out.m_data[0] = -in.m_data[1];
				out.m_data[1] = in.m_data[0];
				break;
			case 2:
				out.m_data[0] = -in.m_data[0];
				out.m_data[1] = -in.m_data[1];
				break;
			case 3:
				out.m_data[0] = in.m_data[1];
				out.m_data[1] = -in.m_data[0];
				break;
			default:
				break;
			}
		else {
			// Brings negative r into 0..numLayers-1 before evaluating sin and cos.
			r = PuMath.modulo(r, numLayers);
			double sin, cos;
			sin = Math.sin(r * 2.0 * Math.PI / numLayers);
			cos = Math.cos(r * 2.0 * Math.PI / numLayers);
			out.m_data[0] = cos * in.m_data[0] - sin * in.m_data[1];
			out.m_data[1] = sin * in.m_data[0] + cos * in.m_data[1];
		}
		return out;
	}
	
	/**
	 * Rotates a 2D vector in place by r times 2 PI / numLayers.
	 */
	public static PdVector rot(PdVector inOut, int r, int numLayers) {
		// Only 2D vectors are handled; null is returned otherwise.
		if(inOut.getSize() != 2) {
			PsDebug.warning("Input vector has wrong dimension.");
			return null;
		}
		double temp;
		if(numLayers == 4) switch(r&3) {
			case 0:
				break;
			case 1:
				temp = inOut.m_data[0];
				inOut.m_data[0] = -inOut.m_data[1];
				inOut.m_data[1] = temp;
				break;
			case 2:
				inOut.m_data[0] = -inOut.m_data[0];
				inOut.m_data[1] = -inOut.m_data[1];
				break;
			case 3:
				temp =inOut.m_data[0];
				inOut.m_data[0] = inOut.m_data[1];
				inOut.m_data[1] = -temp;
				break;
			default:
				break;
			}
		else {
			r = PuMath.modulo(r, numLayers);
			double sin, cos;
			sin = Math.sin(r * 2.0 * Math.PI / numLayers);
			cos = Math.cos(r * 2.0 * Math.PI / numLayers);
			// Temporaries are needed because both outputs read the old coordinates.
			double tmpX = cos * inOut.m_data[0] - sin * inOut.m_data[1];
			double tmpY = sin * inOut.m_data[0] + cos * inOut.m_data[1];
			inOut.m_data[0] = tmpX;
			inOut.m_data[1] = tmpY;
		}
		return inOut;
	}
	
	/**
	 * Rotates all column vectors of the matrix. For numLayers == 4 the entries
	 * of the rotation matrix are taken from arrays.
	 * @param inOut Matrix whose column vectors will be rotated.
	 * @param r The factor of rotations per vector
	 * @param numLayers The number of Frames to align.
	 * @return The rotated matrix inOut.
	 */
	public static PdMatrix rot(PdMatrix inOut, int r, int numLayers) {
		// Computes R * A, so every column of the 2x2 matrix is rotated.
		if(inOut.getSize() != 2) {
			PsDebug.warning("Input vector has wrong dimension.");
			return null;
		}
		r = PuMath.modulo(r, numLayers);
		if(r==0) return inOut;
		double sin, cos;
		switch(numLayers) {
			case 4:
				// Exact table values for r in 1..3 avoid rounding such as cos(PI/2) not being
				// exactly 0.
				sin = new int[]{0,1,0,-1}[r];
				cos = new int[]{1,0,-1,0}[r];
				break;
			default:
				sin = Math.sin(r * 2.0 * Math.PI / numLayers);
				cos = Math.cos(r * 2.0 * Math.PI / numLayers);
		}
		double a00 = inOut.m_data[0][0];
		double a01 = inOut.m_data[0][1];
		double a10 = inOut.m_data[1][0];
		double a11 = inOut.m_data[1][1];
		inOut.m_data[0][0] = cos * a00 - sin * a10;
		inOut.m_data[0][1] = cos * a01 - sin * a11;
		inOut.m_data[1][0] = sin * a00 + cos * a10;
		inOut.m_data[1][1] = sin * a01 + cos * a11;
		return inOut;
	}

	/**
	 * Returns a vector shifted by input parameter r to the corresponding
	 * orientation of the symmetry. For example, (2,-1) corresponds to:
	 * <ul>
	 * <b>0</b>: 2 units in x - and -1 units in y-direction.<br>
	 * <b>1</b>: 1 units in x - and  2 units in y-direction.<br> 
	 * </ul>
	 * @param inputVector Input vector, not altered.
	 * @param shiftedVector Output vector for result.
	 * @param r Number of additional 90 degree rotations.
	 * @return Rotated vector.
	 * 
	 */
	public static PiVector shift(PiVector inputVector, PiVector shiftedVector, int r) {
		int data[] = inputVector.m_data;
		// Same r & 3 rule. For (2,-1), r = -1 selects case 3 and gives (-1,-2).
		switch(r&3) {
			case 0:
				 shiftedVector.m_data[0] = data[0];
				 shiftedVector.m_data[1] = data[1];
				break;
			case 1:
				 shiftedVector.m_data[0] =  -data[1];
				 shiftedVector.m_data[1] = data[0];
				break;
			case 2:
				 shiftedVector.m_data[0] = -data[0];
				 shiftedVector.m_data[1] = -data[1];
				break;
			case 3:
				 shiftedVector.m_data[0] = data[1];
				 shiftedVector.m_data[1] = -data[0];
				break;
			default:
		}
		return shiftedVector;
	}
	
	/**
	 * Returns a vector shifted by input parameter r to the corresponding
	 * orientation of the symmetry. For example, (2,-1) corresponds to:
	 * <ul>
	 * <b>0</b>: 2 units in x - and -1 units in y-direction.<br>
	 * <b>1</b>: 1 units in x - and  2 units in y-direction.<br> 
	 * </ul>
	 * @param vector Input/output vector which is returned.
	 * @param r Number of additional 90 degree rotations.
	 * @return Rotated vector.
	 * 
	 */
	public static PiVector shift(PiVector vector, int r) {
		int temp;
		int data[] = vector.m_data;
		switch(r&3) {
			case 0:
				 break;
			case 1:
				 temp = data[0];
				 data[0] =  -data[1];
				 data[1] = temp;
				break;
			case 2:
				 data[0] = -data[0];
				 data[1] = -data[1];
				break;
			case 3:
				 temp = data[0];
				 data[0] = data[1];
				 data[1] = -temp;
				break;
			default:
		}
		return vector;
	}

	/**
	 * Rotates the frames of a frame field by the given function.
	 * The stored matchings are not changed.
	 * After this operation the frame field may not consistent.
	 * @param field Frame field.
	 * @param elementFun Array defining the rotation angle for each element.
	 */
	public static void rotateFrames(PgFrameField field, double[] elementFun) {
		if(field == null) {
			PsDebug.warning("Missing frame field.");
			return;
		}
		PgElementSet geom = field.getGeometry();
		if(geom == null) {
			PsDebug.warning("Missing geometry.");
			return;
		}
		int numElements = geom.getNumElements();
		if(elementFun == null || elementFun.length != numElements) {
			PsDebug.warning("Missing function or incorrect length.");
			return;
		}
		// Element normals serve as rotation axes and must exist before the loop.
		geom.assureElementNormals();
		for(int i = 0; i < field.getNumFields(); i++) {
			PgVectorField vf = field.getField(i);
			for(int e = 0; e < numElements; e++) {
				PdVector v = vf.getVector(e);
				// Each vector is rotated in place about its element normal by elementFun[e].
				PuVectorGeom.rotatePointAroundVector(v, v, geom.getElementNormal(e), elementFun[e]);
			}
		}
	}
	
	/**
	 * Scratch vector shared by both integrateElement overloads and allocated on first use.
	 */
	private static PdVector m_edge = null;
	
	
	/**
	 * Returns potential values on each vertex of an element, integrated from one tangent vertex and the
	 * local frame. A potential is the scalar integral of a tangent vector field.
	 * @param geom
	 * @param elementIdx
	 * @param locIdx
	 * @param field
	 */
	public static void integrateElement(PgElementSet geom, int elementIdx, int locIdx, PgFrameField field,
			PdVector[] texCoord) {
		int i, dim;
		double u, v;
	    if (m_edge == null) m_edge = new PdVector(3);
		PiVector element = geom.getElement(elementIdx);
		
		dim = element.getSize();
		
		PdVector vec0 = field.getField(0).getVector(elementIdx);
		PdVector vec1 = field.getField(1).getVector(elementIdx);
		// Texture coordinates of the start vertex
		u = texCoord[locIdx].m_data[0];
		v = texCoord[locIdx].m_data[1];
		
		// Integrate from the start vertex to all other vertices.
		for(i = 0; i < dim; i++) {
			if(i == locIdx) continue;
			// The potential is the start value plus the edge projected on each frame vector. Start
			// (0,0), edge (1,0,0), vec0 (2,0,0) and vec1 (0,1,0) give (2,0).
			m_edge.sub(geom.getVertex(element.m_data[i]), geom.getVertex(element.m_data[locIdx]));
			texCoord[i].m_data[0] = u + m_edge.dot(vec0); // Each vertex is an integration constant.
			texCoord[i].m_data[1] = v + m_edge.dot(vec1); // This constant equals the integrated dot product
		}
	}
	
	/**
	 * Returns potential values on each vertex of an element, integrated from a coordinate system.
	 * A potential is the scalar integral of a tangent vector field.
	 * @param geom The element set on which the vector fields are defined.
	 * @param elementIdx The id of the element.
	 * @param bary The barycenter used to place the first vertex as origin of the texture 
	 * coordinates.
	 * @param field The frame field.
	 * @param texCoord The resulting texture coordinates.
	 */
	public static void integrateElement(PgElementSet geom, int elementIdx, PdBary bary, PgFrameField field,
			PdVector[] texCoord) {
		int i, dim;
	    if (m_edge == null) m_edge = new PdVector(3);
		PiVector element = geom.getElement(elementIdx);
		
		PdVector origin = new PdVector(3);
		// Reads three vertices, so a triangle is assumed; the barycentric point maps to (0,0).
		bary.getVertex(origin, 
				geom.getVertex(element.m_data[0]),
				geom.getVertex(element.m_data[1]),
				geom.getVertex(element.m_data[2]));
		dim = element.getSize();
		
		PdVector vec0 = field.getField(0).getVector(elementIdx);
		PdVector vec1 = field.getField(1).getVector(elementIdx);
		// Integrate from the origin to all vertices.
		for(i = 0; i < dim; i++) {
			m_edge.sub(geom.getVertex(element.m_data[i]), origin);
			texCoord[i].m_data[0] = m_edge.dot(vec0); // Each vertex is an integration constant.
			texCoord[i].m_data[1] = m_edge.dot(vec1); // This constant equals the integrated dot product
		}
	}
	
	/**
	 * Calculates the length of a vector field along a PiPolygon. The length is calculated between each 
	 * pair of vertices 
	 * @param geom The geometry on which the polygon is defined.
	 * @param field The frame field containing the vector.
	 * @param poly The poly where the length of the integral curve is calculated.
	 * @param startLayer The start layer. (Number of rotations of start vector).
	 */
	public static double integrateOnPath(PgElementSet geom, PgFrameField field, 
			PgIntrinsicPolygon poly, int startLayer) {
		double value, value1;		
		PiVector elements = poly.getElements();
		PdVector vertices[] = poly.getVertices();
		int e, pe, v, locInd, num;
		num = poly.getNumVertices();
		PdVector tmp = new PdVector(3);
		value = 0;
		PiVector neighb[] = geom.getNeighbours();
		PgCovering cov = field.getCovering();
		int layer = startLayer;
		for(v = 0; v < num - 1; v++) {
			pe = elements.m_data[v];
			e = elements.m_data[v+1];
			// The layer changes only when the path crosses into another element.
			if(pe != e) {
				locInd = neighb[pe].getIndexOf(e);
				if(locInd < 0) {
					PsDebug.warning("Error in neighbours");
					return 0;
				}
				// Accumulates the matchings along the path to follow one frame vector across
				// elements.
				layer = (layer + cov.getMatching(pe, locInd)) % 4;
			}
			field.getVector(e, layer, 0, tmp);
			value1 = tmp.dot(vertices[v+1]);
			// Absolute values per segment keep back-and-forth steps from cancelling.
			value += Math.abs(value1 - tmp.dot(vertices[v]));
		}
		return value;
	}

	/**
	 * Calculates the angle difference between the same vector field on 
	 * two adjacent elements with shared edge.
	 * @param field The frame field.
	 * @param e The id of the element
	 * @param locNeighbInd The local index of the neighbour in e,
	 * 				0 <= locNeighbInd < 3.
	 * @return The angle between the vectors, corrected by the matching.
	 */
	public static double calcAngle(PgFrameField field, int e, int locNeighbInd) {
		// Find neighbours first.
		int ne = field.getGeometry().getNeighbour(e).m_data[locNeighbInd];
		// A boundary edge has no neighbour, so the angle is 0.
		if(ne < 0) {
			PsDebug.warning("Neighbour does not exist.");
			return 0;
		}
		PdVector[] normals = field.getGeometry().getElementNormals();
		PgVectorField vfield = field.getField(0);
		double angle = PwVectorField.angleWithNormals(vfield.getVector(e), normals[e], vfield.getVector(ne), normals[ne]);
		PgCovering cov = field.getCovering();
		if(cov != null)
			angle += Math.PI / 2.0 * cov.getMatching(e, locNeighbInd);
		return angle;
	}
	
}
