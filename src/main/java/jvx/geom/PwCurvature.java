package jvx.geom;

import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;
import jv.vecmath.PuVectorGeom;

import jvx.numeric.PnJacobi;
import jvx.numeric.PnMassMatrix;

/**
 * A worker class to compute surface differential properties.
 */

public class PwCurvature extends PsObject {

	/**
	 * Set colors according to Gauss Curvature.
	 */
	public static void makeColorFromGaussCurvature(PgElementSet geom) {
		geom.assureElementColors();
		geom.assureVertexColors();
		PdVector gauss = new PdVector(geom.getNumVertices());
		getGaussCurvature(geom, gauss);
		double maxG = gauss.max();
		double minG = gauss.min();
		// Hue maps [minG, maxG] onto 0..255; e.g. minG=-0.5, maxG=1.5 gives facG=127.5, and a
		// vertex at 0.5 gets hue 127. For a nearly constant field the factor stays 255 and all
		// hues lie near 0.
		double facG = 255;
		if (maxG - minG > 1.e-10)
	    	facG = 255. / (maxG - minG);
        double []gaussCol = gauss.m_data;
        for (int i = geom.getNumVertices()-1; i >= 0; i--) 
        	geom.setVertexColor(i,PdColor.hsv2rgb((int)((gaussCol[i] - minG) * facG),255,255));
        // Element colors are derived from vertex colors, so this must follow the loop.
        geom.makeElementFromVertexColors();
	}

	/**
	 * Get gauss curvature = 2*pi - angle sum at each interior vertex.
	 * Boundary vertices get the value 0. Returns the sum over all vertices.
	 */
	public static double getGaussCurvature(PgElementSet geom, 
											   PdVector gauss) {
		if (geom == null) {
			PsDebug.warning("missing element set.");
			return 0;
		}

		// get geometric data from the manifold.
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		PiVector element[]  = geom.getElements();
		PiVector neighbour[]= geom.getNeighbours();
		PdVector vertex[] 	= geom.getVertices();

		// allocate memory for geometric data
		if (gauss == null) {
			gauss = new PdVector(nov);
		}else if (gauss.getSize() != nov) {
			gauss.setSize(nov);
		}
		// clear the geometric data
		gauss.setConstant(0.);
		// angle shares storage with gauss, so the angle sums build up directly in the output and
		// are replaced by 2*pi minus the sum in the final loop.
		double []angle = gauss.m_data;
		int i, j;
		//-- clear the Tags
		for (i = 0; i < nov; i++)
			vertex[i].clearTag(0);
		
		// accumulate the angles
		double []locAngle = new double[3];
		for (i = 0; i < noe; i++) {
			int elemLen = element[i].getSize();
			// set Tags for assigned elements
			for (j = 0; j < elemLen; j++)
				vertex[element[i].m_data[j]].setTag(0);
			PdVector[] v = geom.getElementVertices(i);
			// angle for polygons
			if (elemLen > 3) { // polygons
				//-- compute the triangulation of polygon
				PiVector[] elemList = jv.geom.PgUtil.triangulate(v, elemLen); 
				//-- supply angles
				for (j = 0; j < elemLen - 2; j++) {
					// Indices in elemList are local to the polygon, hence the lookup through
					// element[i] to reach the global vertex. The sums are compared against 2*pi,
					// so these angles are used as radians.
					PdVector.angle(locAngle,
								   v[elemList[j].m_data[0]],
								   v[elemList[j].m_data[1]],
								   v[elemList[j].m_data[2]]);
					// add the local angle to global angle sum
					for (int k = 0; k < 3; k++)
						angle[element[i].m_data[elemList[j].m_data[k]]] +=
															locAngle[k];
				}
			// angle for triangles
			} else if (elemLen == 3) {
				PdVector.angle(locAngle,v);
				// add the local angle to global angle sum
				for (int k = 0; k < 3; k++)
					angle[element[i].m_data[k]] += locAngle[k];
			}
		}
		// Every vertex of an element was tagged above. Here both end vertices of each edge without
		// neighbour (edge j joins local vertices j+1 and j+2) lose the tag, so boundary vertices
		// and vertices in no element end up with 0.
		for (i = 0; i < noe; i++) {
			int elemLen = element[i].m_data.length;
			for (j = 0; j < elemLen; j++) {
				if (neighbour[i].m_data[j] == -1) {
					vertex[element[i].m_data[(j+1)%elemLen]].clearTag(0);
					vertex[element[i].m_data[(j+2)%elemLen]].clearTag(0);
				}
			}
		}
			
		// get the gauss curvature
		double totalCurv = 0;
		for (i = 0; i < nov; i++) {
			if (vertex[i].hasTag(0)) {
				// Example: six equilateral triangles around a vertex sum to 6*pi/3 = 2*pi, giving
				// 0; five give 5*pi/3, giving pi/3.
				gauss.m_data[i] = 2.* Math.PI  - angle[i];
				totalCurv += gauss.m_data[i];
			} else
				gauss.m_data[i] = 0;
		}
		return totalCurv;
	}
	
	public static double getGaussCurvature(PgElementSet geom, int vertexInd, int elemInd) {
		if (geom == null) {
			PsDebug.warning("Missing element set.");
			return 0;
		}
		//-- Check the index of vertex and element against current values.
		if ((vertexInd < 0) || (vertexInd >= geom.getNumVertices())) {
			PsDebug.warning("Vertex index out of range.");
			return 0;
		}
		if ((elemInd < -1) || (elemInd >= geom.getNumElements())) {
			PsDebug.message("Element index out of range, using -1.");
			elemInd = -1;
		}
		// A star that is not closed yields 0, the same value the array version gives boundary
		// vertices.
		PgVertexStar star = new PgVertexStar();
		star.makeVertexStar(geom, vertexInd, elemInd);
		// If not closed cur value is currently 0.
		if (!star.isClosed())
			return 0;
		double angle = 0;
		for (int i = 0; i < star.getSize(); i++) {
			int e = star.getElement().getEntry(i);
			int elemSize = geom.getDimOfElement(e);
			if (elemSize == 3) {
				// Each triangle adds the angle at vertexInd between consecutive link vertices,
				// wrapping at the end of the closed star; the factor pi/180 converts to radians.
				angle += PdVector.angle(geom.getVertex(vertexInd),
										geom.getVertex(star.getLink().getEntry(i)),
										geom.getVertex(star.getLink().getEntry((i + 1)%star.getSize())))* Math.PI / 180;
			}
			if (elemSize > 3) {
				PdVector[] v = geom.getElementVertices(e);
				//-- compute the triangulation of polygon
				PiVector[] elemList = jv.geom.PgUtil.triangulate(v, elemSize); 
				//-- find involved triangles and add angle;
				for (int j = 0; j < elemSize - 2; j++) {
					// Only sub-triangles that contain the vertex's local index contribute;
					// rotating by locInd puts that vertex first, so the angle is measured at it.
					int locInd = elemList[j].getIndexOf(star.getVertexLocInd().getEntry(i)); 
					if (locInd >= 0) {
						angle += PdVector.angle(	v[elemList[j].m_data[locInd]],
												v[elemList[j].m_data[(locInd + 1) % 3]],
												v[elemList[j].m_data[(locInd + 2) % 3]])* Math.PI / 180;
					}
				}
			}
		}
		return  2* Math.PI - angle;
	}
	
	/**
	 * Get mean curvature vector at vertices.
	 * Since the mean curvature vector is given as the difference of points
	 * a division by 2 is necessary.
	 */
	public static PdVector[] getMeanCurvature(PgElementSet geom, PdVector[] meanVec) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("elements must be triangular, no action");
			return meanVec;
		}
		int dim = geom.getDimOfVertices();
		int noe = geom.getNumElements();
		int nov = geom.getNumVertices();
		PiVector element[]  = geom.getElements();
		PdVector vertex[] 	= geom.getVertices();
		//-- allocate memory for geometric data
		meanVec = PdVector.realloc(meanVec, nov, dim);
		PdVector.setConstant(meanVec, 0.);
		double ctg[] = new double[3];
		PdVector v[] = new PdVector[3];
		PdVector edge[] = new PdVector[3];
		PdVector Jc = new PdVector(dim);
		double areaOfStar[] = new double[nov];

		// Neighbours are rebuilt because the boundary tests below read them.
		geom.makeNeighbour();
		PiVector[] neighbour = geom.getNeighbours();
		int i, j;
		for (j = 0; j < 3; j++)
			edge[j] = new PdVector(dim);
		// clear Tags of all vertices, tags are set again for vertices involved.	
		for (i = 0; i < nov; i++)
			vertex[i].clearTag(0);
		for (i = 0; i < noe; i++) {
			v = geom.getElementVertices(i);
			double elemArea = PdVector.area(v);
			// get the cotangent for vertices of the triangle
			PuVectorGeom.ctg(ctg, v[0], v[1], v[2]);
	
			// compute the edges
			for (j = 0; j < 3; j++)
				edge[j].sub(v[(j-1+3)%3],v[(j+1+3)%3]);

			for (j = 0; j < 3; j++) {
				// Jc is ctg[jPrev]*(v[j]-v[jNext]) + ctg[jNext]*(v[j]-v[jPrev]). With no neighbour
				// opposite jPrev the second term becomes ctg[j]*edge[j]; with none opposite jNext
				// the first becomes -ctg[j]*edge[j]; with neither, this triangle adds nothing to
				// vertex j.
				int jPrev = (j-1+3)%3;   int jNext = (j+1+3)%3;
				PiVector neigh = neighbour[i];
				if (neigh.m_data[jPrev] == -1) {
					if (neigh.m_data[jNext] == -1)
						Jc.setConstant(0);
					else 
						Jc.blend(-ctg[jPrev], edge[jPrev], ctg[j], edge[j]);
				}
				else {
					if (neigh.m_data[jNext] == -1)
						Jc.blend(-ctg[j], edge[j], ctg[jNext], edge[jNext]);
					else
						Jc.blend(-ctg[jPrev], edge[jPrev], ctg[jNext], edge[jNext]);
				}
				meanVec[element[i].m_data[j]].add(Jc);
				// Tags mark vertices of at least one triangle; both other getMeanCurvature
				// overloads read them afterwards, so nothing may clear them in between.
				vertex[element[i].m_data[j]].setTag(0);
				areaOfStar[element[i].m_data[j]] += elemArea;
			}
		}
		// get the mean curvature
		for (i = 0; i < nov; i++) 
			meanVec[i].multScalar(0.5);
		return meanVec;
	}
	
	/**
	 * Set the field VertexNormals to the value of the mean curvature vector
	 * (Warning! the mean curvature vector is given as the difference of points
	 * and therefore not a normal vector, but the direction of the vector
	 * is related to the mean curvature vector)
	 */
	public static boolean getMeanCurvature(PgElementSet geom) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("elements must be triangular, no action");
			return false;
		}
		int nov = geom.getNumVertices();
		PdVector vertex[] 	= geom.getVertices();
		geom.assureVertexNormals();
		PdVector[] meanVec = null;
		// This call also resets vertex tags, which the loop below reads.
		meanVec = getMeanCurvature(geom, meanVec);
		PdVector[] vertexNormal = geom.getVertexNormals();
		int i;
		// Vertex normals are overwritten; vertices in no triangle get a zero vector.
		for (i = 0; i < nov; i++) 
			if (vertex[i].hasTag(0))
				vertexNormal[i].copy(meanVec[i]);
			else
				vertexNormal[i].setConstant(0);
		return true;
	}

	/**
	 * Get mean curvature at vertices.
	 * Compute the mean curvature as the length of the mean curvature vector,
	 * signed by its orientation relative to the vertex normal.
	 */
	public static PdVector getMeanCurvature(PgElementSet geom, PdVector mean) {
		if (geom.getDimOfElements() != 3) {
			PsDebug.warning("elements must be triangular, no action");
			return mean;
		}
		int nov = geom.getNumVertices();
		PdVector vertex[] 	= geom.getVertices();
		PsDebug.notify("assume correct vertex normals for orientation");
		if (!geom.hasVertexNormals()) {
			geom.makeVertexNormals();
		}
		PdVector[] vertexNormal = geom.getVertexNormals();
		if (mean == null) {
			mean = new PdVector(nov);
		}else if (mean.getSize() < nov) {
			mean.setSize(nov);
		}
		PdVector[] meanVec = getMeanCurvature(geom, (PdVector[])null);
		for (int i = 0; i < nov; i++) {
			mean.m_data[i] = 0.0;
			if (vertex[i].hasTag(0)) {
				// A vector orthogonal to the normal, including the zero vector, takes the negative
				// sign; for length 0 the result is still zero.
				if (PdVector.dot(meanVec[i],vertexNormal[i]) > 0)
					mean.m_data[i] = meanVec[i].length();
				else
					mean.m_data[i] = -meanVec[i].length();
				double vn[] = meanVec[i].m_data;
				// Reading vn[2] requires vertices of dimension at least 3.
				PsDebug.notify(	"\t mean curvature[" + i + "] = "
                                + mean.m_data[i] + " Vector = ("
                                + vn[0] + ", " + vn[1] + ", " +vn[2] + ")");
			}
		}
		return mean;
	}

    public static PdMatrix[] getShapeOperator(PgElementSet geom,
                                              PdMatrix[] shape) {
        return getShapeOperator(geom, shape, true);
    }

	/**
	 * Compute the shape operator of a mesh at its vertices.
	 * For each edge the curvature vector of the edge is computed, and the
	 * outer product of the normalized edge direction, weighted by half the
	 * edge curvature, is added to the shape operators of both edge vertices.
	 * Optionally the edge direction is projected to the tangent plane of
	 * each vertex before.
	 */
	public static PdMatrix[] getShapeOperator(PgElementSet geom,
											  PdMatrix[] shape,
                                              boolean projectToTangentPlane) {
		//-- Got a geometry?
		if (geom == null) {
			PsDebug.warning("Cannot compute shape operator. Given geometry is null.");
			return shape;
		}
		//-- parameters
		int nov		 = geom.getNumVertices();
		int dim		 = geom.getDimOfVertices();
		//-- allocate memory (if necessary)
		if (shape != null && shape.length >= nov) {
			//-- Clear memory that exists.
			for (int i = 0; i < nov; i++) {
				// A passed array that is long enough is reused: entries of wrong size are
				// replaced, others zeroed. A shorter array is replaced entirely.
				if (shape[i] == null 
					|| shape[i].getISize() != dim 
					|| shape[i].getJSize() != dim)
					shape[i] = new PdMatrix(dim, dim);
				else
					shape[i].setConstant(0);
			}
		}else 
			shape = PdMatrix.realloc(null, nov, dim, dim);
		PiVector elem[] = geom.getElements();
		PiVector neigh[] = geom.getNeighbours();
		PdVector vert[] = geom.getVertices();
		int noe = geom.getNumElements();
		double cot[] = new double[3];
		PdVector je  = new PdVector(dim);
		PdVector ne  = new PdVector(dim);
		PdVector j1e = new PdVector(dim);
		PdVector j2e = new PdVector(dim);
		PdMatrix mat = new PdMatrix(dim, dim);
        PdVector[] vn = null;
        PdVector   vproj = new PdVector(3);
        //-- adjust normal orientation to the one of vertex normals
        geom.assureVertexNormals();
        vn = geom.getVertexNormals();
        if (!geom.hasElementNormals() 
             || geom.getElementNormals().length < geom.getNumElements())
            geom.makeElementNormals();
        //-- build the weighted sum over all elements. 
		for (int i = 0; i < noe; i++) {
			int size = elem[i].getSize();
			for (int j = 0; j < size; j++) {
				// Each interior edge is handled once, from the element with the smaller index. A
				// boundary neighbour of -1 is always below i, so boundary edges never contribute
				// to any shape operator.
				if (neigh[i].m_data[j] < i) continue;
				//-- Calculate the cotangent Laplace 
				PdVector a = vert[elem[i].m_data[j]];
				PdVector b = vert[elem[i].m_data[(j+1)%size]];
				PdVector c = vert[elem[i].m_data[(j+2)%size]];
				//-- compute local curvatures, cot[j] corresponds to cot(angle[j])
				PuVectorGeom.ctg(cot, a, b, c);
				//-- local curvature on the opposite vertex
				for (int k = 0; k < dim; k++) 
					j1e.m_data[k] =  cot[1]  * (c.m_data[k] - a.m_data[k])
								   + cot[2]  * (b.m_data[k] - a.m_data[k]);
				// The same edge b-c is now paired with the vertex on the neighbour side, giving
				// the second cotangent term.
				a = vert[geom.getOppVertexInd(i, j)];
				PuVectorGeom.ctg(cot, a, b, c);
				//-- local curvature on the opposite vertex of the neighbour
				for (int k = 0; k < dim; k++)
					j2e.m_data[k] =  cot[1]  * (c.m_data[k] - a.m_data[k])
								   + cot[2]  * (b.m_data[k] - a.m_data[k]);
				//-- get curvature vector on edge
				ne.add(j1e,j2e);
				// ne = j1e + j2e is the curvature vector of edge b-c; ke keeps its length before
				// normalization.
				double ke= ne.length();
				if (ke < 1.e-10) continue;//-- Do nothing for degenerate edges
                double weight;
                // Change sign of accumulation if edge curvature vector and vertex normal do not
                // point towards the same orientation
                if (PdVector.dot(ne,vn[elem[i].m_data[(j+1)%size]]) < 0)
                    ke *= -1;
				ne.normalize();
				je.sub(j1e,j2e);
				je.normalize();
                if (projectToTangentPlane) {
                    //-- project the edge vector to the tangent plane of the first edge vertex
                    vproj.copyArray(vn[elem[i].m_data[(j+1)%size]]); 
                    // With a unit normal n, vproj = je - (je.n)n is the part of je in the tangent
                    // plane.
                    vproj.multScalar(-PdVector.dot(je,vproj));
                    vproj.add(je);
                    vproj.normalize();
                    mat.adjoint(vproj);
                    // The factor |ne.n| lowers the weight where the edge curvature vector is
                    // tilted against this vertex normal.
                    weight = ke/2. * Math.abs(PdVector.dot(ne,vn[elem[i].m_data[(j+1)%size]])); 
                    mat.multScalar(weight);
                    shape[elem[i].m_data[(j+1)%size]].add(mat);
                    //-- project the edge vector to the tangent plane of the second edge vertex
                    vproj.copyArray(vn[elem[i].m_data[(j+2)%size]]); 
                    vproj.multScalar(-PdVector.dot(je,vproj));
                    vproj.add(je);
                    vproj.normalize();
                    mat.adjoint(vproj);
                    weight = ke/2. * Math.abs(PdVector.dot(ne,vn[elem[i].m_data[(j+2)%size]])); 
                    mat.multScalar(weight);
                    shape[elem[i].m_data[(j+2)%size]].add(mat);
                }else {
                    mat.adjoint(je);
                    weight = ke/2.;
                    mat.multScalar(weight);
                    shape[elem[i].m_data[(j+1)%size]].add(mat);
                    // The outer product is rebuilt because multScalar scaled mat in place; reusing
                    // it would apply the weight twice to the second vertex.
                    mat.adjoint(je);
                    weight = ke/2.;
                    mat.multScalar(weight);
                    shape[elem[i].m_data[(j+2)%size]].add(mat);
                }
                
			}
		}
		return shape;
	}
	/**
	 * This routine smoothes the computed values out using a distance away
	 * from the center. The accumulated shape operators are divided by the
	 * accumulated areas of the vertex stars.
	 * It assumes that no vertices are isolated so division will
	 * not go wrong at some point of the loop.
	 */
    public static PdMatrix[] getShapeOperator(PgElementSet geom, double distance) {
		// The unprojected shape operator is smoothed here.
		PdMatrix[] vshape = getShapeOperator(geom, null, false);
		int nov			= geom.getNumVertices();
		int noe			= geom.getNumElements();
		int dim			= geom.getDimOfVertices();
		PiVector elements[] 	= geom.getElements();
		PdVector vertices[] 	= geom.getVertices();
		int vert2Elem[]			= new int[nov];
		int i,j;
		// 1.) Get a single element for each vertices
		for (i = 0; i < noe; i++) {
			// 0 doubles as "unset", so a vertex of element 0 may be reassigned to a later element
			// containing it; any containing element serves as seed for the star.
			int size = elements[i].m_data.length;
			for (j = 0; j < size; j++)
				if (vert2Elem[elements[i].m_data[j]] == 0)
					vert2Elem[elements[i].m_data[j]] = i;
		}
		// 2.) Compute the area of the vertex star
		double[] areaStar = new double[nov]; 
		for (i = 0; i < noe; i++) {
			int size = elements[i].m_data.length;
			double area = geom.getAreaOfElement(i);
			for (j = 0; j < size; j++)
				areaStar[elements[i].m_data[j]] += area;
		}
       
		// 3.) Smooth the geometric quantaties
		PdMatrix[] shape = PdMatrix.realloc(null, nov, dim, dim);
		PgVertexStar star= new PgVertexStar();
		boolean[] bUsed = new boolean[nov];
		PiVector list = new PiVector (25);
		// Breadth-first walk through vertex links starting at i. Distance is measured from vertex
		// i, not from the current vertex, and vertices are reached only through links already
		// inside the radius; a negative distance keeps only i.
		for (i = 0; i < nov; i++) {
			int listIn = 0, listOut = 1;
			list.m_data[0] = i;
			bUsed[i] = true;
			double area 	 = 0;
			while (listIn < listOut) {
				int actVert = list.m_data[listIn++];
				shape[i].add(vshape[actVert]);
				area += areaStar[actVert];
				star.makeVertexStar(geom, actVert, vert2Elem[actVert]);
				int[] link = star.getLink().m_data;
				for (j = 0; j < link.length; j++) {
					if (bUsed[link[j]])
						continue;
					if (PdVector.dist(vertices[i], vertices[link[j]]) > distance)
						continue;
					bUsed[link[j]] = true;
					if (list.m_data.length == listOut)
						list.setSize(2*listOut);
					list.m_data[listOut++] = link[j];
				}
			}
			// Dividing by the summed star areas turns the sum into an area average; a vertex in no
			// element gives area 0 and an infinite or NaN matrix.
			shape[i].multScalar(1.0/area); 
			// undo used tags
			for (j = 0; j < listOut; j++)
				bUsed[list.m_data[j]] = false;
		}
		return shape;
	}
    
    public static void getPrincipalCurvatures(PgElementSet geom,
                                              PdVector[]   pcValues,
                                              PdVector[][] pcDirections) {
        getPrincipalCurvatures(geom, null, pcValues, pcDirections);
    }

    public static void getPrincipalCurvatures(PgElementSet geom) {
        getPrincipalCurvatures(geom, false);
    }
    public static void getPrincipalCurvatures(PgElementSet geom, boolean divideByAreaOfStar) {
        if (geom == null) {
			PsDebug.warning("Cannot compute principal curvatures. Given geometry is null.");
            return;
        }
        int dim		 = geom.getDimOfVertices();
        int nov		 = geom.getNumVertices();
        PdVector   []pcVal = PdVector.realloc(null, 2, nov);
        PdVector[][]pcVec  = PdVector.alloc(2, nov, dim);
        getPrincipalCurvatures(geom, null, pcVal, pcVec);
        if (divideByAreaOfStar) {
            PnMassMatrix.multInvMassMatrix(geom, pcVal[0], true);
            PnMassMatrix.multInvMassMatrix(geom, pcVal[1], true);
        }
        // Vectors are scaled to the magnitude of their curvature, so the sign does not show in the
        // fields.
        for (int j = 0; j < 2; j++) {
            for (int i = 0; i < nov; i++) 
               pcVec[j][i].setLength(Math.abs(pcVal[j].m_data[i]));
        }
        PgVectorField[] pc = new PgVectorField[2];
        for (int i = 0; i < 2; i++) {
            pc[i] = new PgVectorField(dim, 0);
            pc[i].setGeometry(geom);
            pc[i].setVectors(pcVec[i]);
            geom.addVectorField(pc[i]);
        }
        pc[0].setName("Max Principal Curvature Direction");
        pc[1].setName("Min Principal Curvature Direction");
        //-- Add negative orientation 
        pc = new PgVectorField[2];
        // A second pair of fields with negated vectors shows each direction in both orientations,
        // under the same names.
        for (int i = 0; i < 2; i++) {
            pc[i] = new PgVectorField(dim, 0);
            pc[i].setGeometry(geom);
            pc[i].setVectors(pcVec[i]);
            PdVector[] vec = pc[i].getVectors();
            for (int j = 0; j < nov; j++) {
                vec[j].multScalar(-1);
            }
            geom.addVectorField(pc[i]);
        }
        pc[0].setName("Max Principal Curvature Direction");
        pc[1].setName("Min Principal Curvature Direction");
    }
	
    /**
     * This method extracts the principal curvature values and directions from the
     * shape operator of geom.
     * @param geom
     * @param pcValues: the two curvature values for each vertex, stored in two
     *                  PdVectors.
     * @param pcDirections: the two curvature directions for each vertex, stored as arrays of
     *                      PdVector[].
     */
    public static void getPrincipalCurvatures(PgElementSet geom, PdMatrix[] shape,
                                              PdVector[]   pcValues,
                                              PdVector[][] pcDirections) {
        getPrincipalCurvatures(geom, shape, pcValues, pcDirections, false);
    }
    public static void getPrincipalCurvatures(PgElementSet geom, PdMatrix[] shape,
                                              PdVector[]   pcValues,
                                              PdVector[][] pcDirections,
                                              boolean      orderByAbsVal) {
        if (geom == null) {
			PsDebug.warning("Cannot compute principal curvatures. Given geometry is null.");
            return;
        }
		int dim		 = geom.getDimOfVertices();
		int nov		 = geom.getNumVertices();
        // The shape operator is always recomputed with tangent projection; a passed array serves
        // only as storage.
        shape = getShapeOperator(geom, shape, true);
        PdVector eValue     = new PdVector(dim);
        PdVector absEValue  = new PdVector(dim);
        PdVector[] eVector  = PdVector.realloc(null, dim, dim);
        int[] sort = new int[dim];
        for (int i = 0; i < nov; i++) {
            PnJacobi.computeEigenvectors(shape[i], dim, eValue, eVector);
            for (int j = 0; j < dim; j++) 
                absEValue.m_data[j] = Math.abs(eValue.m_data[j]);
            // sort orders indices by absolute eigenvalue ascending, so the two largest magnitudes
            // are kept and the smallest, at sort[0], is dropped; dim must be at least 2.
            PuMath.heapsort(dim, absEValue.m_data, sort);
            //-- Put the maximum numbers of Principal and Minimum Principal values together
            if (!orderByAbsVal && eValue.m_data[sort[dim-1]] < eValue.m_data[sort[dim-2]]) {
                // Unless ordered by magnitude, slot 0 receives the larger signed value. Example:
                // eigenvalues -3, 1, 0.01 give 1 in slot 0 and -3 in slot 1; with orderByAbsVal,
                // -3 and 1. Null pcValues or pcDirections are skipped.
                if (pcDirections != null )
                    pcDirections[0][i].copyArray(eVector[sort[dim-2]]);
                if (pcValues != null )
                    pcValues[0].m_data[i] = eValue.m_data[sort[dim-2]];
                if (pcDirections != null )
                    pcDirections[1][i].copyArray(eVector[sort[dim-1]]);
                if (pcValues != null )
                    pcValues[1].m_data[i] = eValue.m_data[sort[dim-1]];
            }else {
                for (int j = 0; j < 2; j++) {
                    if (pcDirections != null )
                        pcDirections[j][i].copyArray(eVector[sort[dim-1-j]]);
                    if (pcValues != null )
                        pcValues[j].m_data[i] = eValue.m_data[sort[dim-1-j]];
                }
            }
        }
    }
	protected static PdVector 
		getEdgeCurv(PdVector a, PdVector b, PdVector c, PdVector d,
                    PdVector he, double[] store) {
		// he and store are reused only if large enough; otherwise fresh arrays are used, so
		// callers must take the return value.
		if (he == null || he.m_data.length < a.m_data.length)
			he = new PdVector(a.m_data.length);
		if (store == null || store.length < 3)
			store = new double[3];
		PuVectorGeom.ctg(store, a, b, c);
		// get the edge on adjacent point
		for (int i = 0; i < a.m_data.length; i++)
			he.m_data[i] =  store[1] * (c.m_data[i] - a.m_data[i])
						  + store[2] * (b.m_data[i] - a.m_data[i]);
		// add the edge on the opposite point
		PuVectorGeom.ctg(store, d, c, b);
		// ctg received (d, c, b), so store[1] now belongs to c and store[2] to b, which is why the
		// indices swap relative to the loop above.
		for (int i = 0; i < a.m_data.length; i++)
			he.m_data[i] += store[2] * (c.m_data[i] - d.m_data[i])
						  + store[1] * (b.m_data[i] - d.m_data[i]);
		return he;
	}
}
