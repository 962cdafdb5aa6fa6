package dev.geom;

import jv.geom.PgElementSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PgVertexStar;
import jvx.project.PjWorkshop;

/**
 * Workshop that recomputes the vertex normals of the attached element set in place. Each method
 * uses a different weighting of corner normals, and each returns false only when the vertices are
 * not three-dimensional.
 */
public class PwNormal extends PjWorkshop{
  
    protected PgElementSet         m_elementSet;
    
    /** Constructor of class 
     *  */	
    public PwNormal() {
    	super(PsConfig.getMessage(true,51000, "Calculate Normals"));
        // init runs only for an exact PwNormal, so a subclass has to call init itself.
        if (getClass() == PwNormal.class) {
        	init();
        }
    }
    
    /**
     * Attach the module to a new geometry.
     * @param geom the Geometry this module is connected to.
     */
    @Override
    public void setGeometry(PgGeometry geom) {
        super.setGeometry(geom);
        // The geometry must be a PgElementSet; any other type makes this cast throw a
        // ClassCastException.
        m_elementSet    = (PgElementSet)geom;
    }

    /**
     * Calculates vertex normals. Each corner normal is scaled to the area of its face.
     * If a corner normal differs by more than 135 degrees from the current vertex normal,
     * it is subtracted instead of added. If some corner normal vanishes,
     * the sum of the valid corner normals of this face is added at that vertex.
     * @return false, if the normals could not be computed.
     */
    public boolean makeVertexNormals() {
    
    	int vdim = m_elementSet.getDimOfVertices();
    	// Cross products need three-dimensional vertices, and this is the only path that returns
    	// false.
    	if (vdim != 3) return false;
 	    m_elementSet.assureVertexNormals(); // make vector normals if not yet available
 	    int ndim = m_elementSet.getDimOfVectors();
	    PdVector    edgeB  = new PdVector(vdim);
	    PdVector    edgeC  = new PdVector(vdim);
	    PdVector    normal = new PdVector(ndim);
	    PdVector    facNor = new PdVector(ndim);
	    int maxEDim = m_elementSet.getMaxDimOfElements();
        boolean bRegular[] = new boolean[maxEDim];
	    PdVector vn[] = m_elementSet.getVertexNormals();
	    // Accumulation starts from zero, so every call recomputes all normals instead of adding to
	    // earlier ones.
	    PdVector.setConstant(vn, 0.);
	    
	    int numEl = m_elementSet.getNumElements();
	    int numVt = m_elementSet.getNumVertices();
        PiVector ia[] = m_elementSet.getElements();

        for (int i = 0; i < numEl; i++) {
            int edim = ia[i].getSize();
            if (edim < 3) continue;
            // Keeps bRegular at least edim long, so bRegular[j] stays in range for an element
            // longer than the reported maximum.
            if (edim > maxEDim && edim > bRegular.length) {
        		bRegular = new boolean[maxEDim + edim];
        		PsDebug.warning("dimension of an element = "+edim+" too large.");
            }
            double area = m_elementSet.getAreaOfElement(i);   // Calculate normals only if
            // 10E-11 equals 1E-10. Faces below this area are skipped entirely, so a vertex used
            // only by such faces keeps its zeroed normal until the final normalization.
            if (area < 10E-11) continue;   // these don't vanish.
            int el[] = m_elementSet.getElement(i).m_data;
            // Seed the walk with the last two vertices so the first pass already has the edge into
            // el[edim-1]. For a triangle, the passes give the corners at el[2], el[0] and el[1] in
            // that order.
            PdVector vertexB = m_elementSet.getVertex(el[(edim + ( -2)) % edim]);
            PdVector vertexC = m_elementSet.getVertex(el[(edim + ( -1)) % edim]);
            edgeB.sub(vertexC, vertexB);
            boolean bVoidFace = false;
            facNor.setConstant(0.);
            for (int j = 0; j < edim; j++) {
                // The corner walk lags one vertex behind j. edgeB runs el[j-2]->el[j-1] and edgeC
                // runs el[j-1]->el[j], so their cross product is the corner normal at el[j-1],
                // which is ilast. Adding edim before the modulo keeps j-1 from going negative, so
                // at j=0 ilast is el[edim-1].
                int ilast     = el[(edim + (j - 1) ) % edim];
                vertexB = vertexC;
                vertexC = m_elementSet.getVertex(el[j]);
                edgeC.sub(vertexC, vertexB);
                boolean bOk = normal.cross(edgeB, edgeC);
                edgeB.copyArray(edgeC);
                // bRegular[j] refers to the corner at ilast, not at el[j]. The void-face loop
                // below relies on the same j-to-vertex mapping.
                bRegular[j] = bOk && normal.setLength(area);  // compute normal vector with correct area
                if (bRegular[j]) {
	                // The test compares against the sum accumulated so far at this vertex, so the
	                // result can depend on the order of the elements.
	                if (PdVector.angle(vn[ilast], normal) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(normal);
	                	// facNor collects each valid corner with the same sign that was applied to
	                	// its vertex.
	                	facNor.sub(normal);
	                }
	                else {
		                vn[ilast].add(normal);
	                	facNor.add(normal);
	                }
                }
                else bVoidFace = true;
            }
            // we have a void face here, so let us equalize the vertex normals
            if (bVoidFace) {
                for (int j = 0; j < edim; j++) {
                	int ilast = el[(edim + (j - 1) ) % edim];
                	if (bRegular[j]) continue;  // only change vector if it is not valid
                	// A degenerate corner receives the signed sum of this face's valid corner
                	// normals instead of its own.
                	vn[ilast].add(facNor);
                }
            }
        }
       	
        // normalize the vertex normals
        for (int i=0; i<numVt; i++) {
    		// Every vertex is normalized, including vertices that no face contributed to.
    		vn[i].normalize();
        }
        return true;
    }
        
    /**
     * Calculates vertex normals. Each corner normal is the cross product of the
     * adjacent edges. If a corner normal differs by more than 135 degrees from the
     * current vertex normal, it is subtracted instead of added. If some corner normal
     * vanishes, the face normal scaled to twice the face area is added at that vertex,
     * or subtracted if it differs by more than 135 degrees.
     * @return false, if the normals could not be computed.
     */
    public boolean makeVertexNormals2() {
    
    	int vdim = m_elementSet.getDimOfVertices();
    	if (vdim != 3) return false;
 	    m_elementSet.assureVertexNormals(); // make vector normals if not yet available
 	    int ndim = m_elementSet.getDimOfVectors();
	    PdVector    edgeB  = new PdVector(vdim);
	    PdVector    edgeC  = new PdVector(vdim);
	    PdVector    normal = new PdVector(ndim);
	    PdVector    facNor = new PdVector(ndim);
	    int maxEDim = m_elementSet.getMaxDimOfElements();
        boolean bRegular[] = new boolean[maxEDim];
	    PdVector vn[] = m_elementSet.getVertexNormals();
	    PdVector.setConstant(vn, 0.);
	    
	    int numEl = m_elementSet.getNumElements();
	    int numVt = m_elementSet.getNumVertices();
        PiVector ia[] = m_elementSet.getElements();

        for (int i = 0; i < numEl; i++) {
            int edim = ia[i].getSize();
            if (edim < 3) continue;
            if (edim > maxEDim && edim > bRegular.length) {
        		bRegular = new boolean[maxEDim + edim];
        		PsDebug.warning("dimension of an element = "+edim+" too large.");
            }
            double area = m_elementSet.getAreaOfElement(i);   // Calculate normals only if
            if (area < 10E-11) continue;   // these don't vanish.
            int el[] = m_elementSet.getElement(i).m_data;
            PdVector vertexB = m_elementSet.getVertex(el[(edim + ( -2)) % edim]);
            PdVector vertexC = m_elementSet.getVertex(el[(edim + ( -1)) % edim]);
            edgeB.sub(vertexC, vertexB);
            boolean bVoidFace = false;
            facNor.setConstant(0.);
            for (int j = 0; j < edim; j++) {
                int ilast     = el[(edim + (j - 1) ) % edim];
                vertexB = vertexC;
                vertexC = m_elementSet.getVertex(el[j]);
                edgeC.sub(vertexC, vertexB);
                boolean bOk = normal.cross(edgeB, edgeC);
                edgeB.copyArray(edgeC);
 	            // The raw cross product is used, so each corner weighs with |edgeB|*|edgeC|*sin of
 	            // its angle.
 	            bRegular[j] = bOk && normal.length() > 1E-10;  // compute normal vector only if it has positive length
                if (bRegular[j]) {
	                if (PdVector.angle(vn[ilast], normal) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(normal);
	                }
	                else {
		                vn[ilast].add(normal);
	                }
	                // Unlike makeVertexNormals, facNor sums the corner normals without the flip
	                // that was applied to the vertex.
	                facNor.add(normal);
                }
                else bVoidFace = true;
            }
            // we have a void face here, so let us equalize the vertex normals
            if (bVoidFace) {
            	// A triangle's edge cross product has length twice its area. For example, legs 1
            	// and 1 at a right angle give a cross product of length 1 and an area of 0.5.
            	// Scaling to 2*area gives the fallback the magnitude a regular triangle corner
            	// would have.
            	facNor.setLength(2*area);
                for (int j = 0; j < edim; j++) {
                	int ilast = el[(edim + (j - 1) ) % edim];
                	if (bRegular[j]) continue;  // only change vector if it is not valid
                	// Now, check if the blended vector has a different sense from the computed normal
	                if (PdVector.angle(vn[ilast], facNor) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(facNor);
	                }
	                else {
		                vn[ilast].add(facNor);
	                }
                }
            }
        }
       	
        // normalize the vertex normals
        for (int i=0; i<numVt; i++) {
    		vn[i].normalize();
        }
        return true;
    }
        
    /**
     * Calculates vertex normals. Each corner normal is weighted by the angle
     * at the corresponding vertex. If a corner normal differs by more than 135 degrees
     * from the current vertex normal, it is subtracted instead of added.
     * If some corner normal vanishes, the unit face normal is blended to the
     * existing vertex normal with a weight that is the angle at that vertex.
     * @return false, if the normals could not be computed.
     */
    public boolean makeVertexNormals3() {
    
    	int vdim = m_elementSet.getDimOfVertices();
    	if (vdim != 3) return false;
 	    m_elementSet.assureVertexNormals(); // make vector normals if not yet available
 	    int ndim = m_elementSet.getDimOfVectors();
	    PdVector    edgeB  = new PdVector(vdim);
	    PdVector    edgeC  = new PdVector(vdim);
	    PdVector    normal = new PdVector(ndim);
	    PdVector    facNor = new PdVector(ndim);
	    int maxEDim = m_elementSet.getMaxDimOfElements();
        boolean bRegular[] = new boolean[maxEDim];
	    PdVector vn[] = m_elementSet.getVertexNormals();
	    PdVector.setConstant(vn, 0.);
	    
	    int numEl = m_elementSet.getNumElements();
	    int numVt = m_elementSet.getNumVertices();
        PiVector ia[] = m_elementSet.getElements();

        for (int i = 0; i < numEl; i++) {
            int edim = ia[i].getSize();
            if (edim < 3) continue;
            if (edim > maxEDim && edim > bRegular.length) {
        		bRegular = new boolean[maxEDim + edim];
        		PsDebug.warning("dimension of an element = "+edim+" too large.");
            }
            double area = m_elementSet.getAreaOfElement(i);   // Calculate normals only if
            if (area < 10E-11) continue;   // these don't vanish.
            int el[] = m_elementSet.getElement(i).m_data;
            PdVector vertexB = m_elementSet.getVertex(el[(edim + ( -2)) % edim]);
            PdVector vertexC = m_elementSet.getVertex(el[(edim + ( -1)) % edim]);
            edgeB.sub(vertexC, vertexB);
            boolean bVoidFace = false;
            facNor.setConstant(0.);
            for (int j = 0; j < edim; j++) {
                int ilast     = el[(edim + (j - 1) ) % edim];
                vertexB = vertexC;
                vertexC = m_elementSet.getVertex(el[j]);
                edgeC.sub(vertexC, vertexB);
                boolean bOk = normal.cross(edgeB, edgeC);
                // angle(edgeB, edgeC) is the turn between the incoming and outgoing edge, so 180
                // minus it is the interior angle at ilast: 90 at a square corner, 60 at an
                // equilateral triangle corner. It must be taken before copyArray overwrites edgeB.
                double angA = 180. - PdVector.angle(edgeB,edgeC);
                edgeB.copyArray(edgeC);
                // The corner normal gets a length equal to that angle in degrees, so corner
                // weights are angles, not areas.
                normal.setLength(angA);
 	            bRegular[j] = bOk && normal.length() > 1E-10;  // compute normal vector only if it has positive length
                if (bRegular[j]) {
	                if (PdVector.angle(vn[ilast], normal) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(normal);
	                }
	                else {
		                vn[ilast].add(normal);
	                }
	                facNor.add(normal);
                }
                else bVoidFace = true;
            }
            // we have a void face here, so let us equalize the vertex normals
            if (bVoidFace) {
            	// With facNor at unit length, the weight of this fallback comes from the angle
            	// alone.
            	facNor.normalize();
                for (int j = 0; j < edim; j++) {
                	int ilast = el[(edim + (j - 1) ) % edim];
                	if (bRegular[j]) continue;  // only change vector if it is not valid
                	// Both vectors point away from el[j-1], so the angle between them is already
                	// the interior angle at ilast, without the 180 subtraction used in the loop
                	// above.
                	double angle = PdVector.angle(
                		PdVector.subNew(m_elementSet.getVertex(el[j]),m_elementSet.getVertex(el[(j+edim-1)%edim])),
                		PdVector.subNew(m_elementSet.getVertex(el[(j+edim-2)%edim]),m_elementSet.getVertex(el[(j+edim-1)%edim]))
                	);
                	// Now, check if the blended vector has a different sense from the computed normal
	                if (PdVector.angle(vn[ilast], facNor) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].blendBase(vn[ilast],-angle,facNor);
	                }
	                else {
		                vn[ilast].blendBase(vn[ilast], angle,facNor);
	                }
                }
            }
        }
       	
        // normalize the vertex normals
        for (int i=0; i<numVt; i++) {
    		vn[i].normalize();
        }
        return true;
    }
        
    /**
     * Calculates vertex normals. The corner normals are all normalized to unit length
     * before blending, so face areas are neglected. If a corner normal differs by more
     * than 135 degrees from the current vertex normal, it is subtracted instead of added.
     * If some corner normal vanishes, the unit face normal is added at that vertex,
     * or subtracted if it differs by more than 135 degrees.
     * @return false, if the normals could not be computed.
     */
    public boolean makeVertexNormals4() {
    
    	int vdim = m_elementSet.getDimOfVertices();
    	if (vdim != 3) return false;
 	    m_elementSet.assureVertexNormals(); // make vector normals if not yet available
 	    int ndim = m_elementSet.getDimOfVectors();
	    PdVector    edgeB  = new PdVector(vdim);
	    PdVector    edgeC  = new PdVector(vdim);
	    PdVector    normal = new PdVector(ndim);
	    PdVector    facNor = new PdVector(ndim);
	    int maxEDim = m_elementSet.getMaxDimOfElements();
        boolean bRegular[] = new boolean[maxEDim];
	    PdVector vn[] = m_elementSet.getVertexNormals();
	    PdVector.setConstant(vn, 0.);
	    
	    int numEl = m_elementSet.getNumElements();
	    int numVt = m_elementSet.getNumVertices();
        PiVector ia[] = m_elementSet.getElements();

        for (int i = 0; i < numEl; i++) {
            int edim = ia[i].getSize();
            if (edim < 3) continue;
            if (edim > maxEDim && edim > bRegular.length) {
        		bRegular = new boolean[maxEDim + edim];
        		PsDebug.warning("dimension of an element = "+edim+" too large.");
            }
            double area = m_elementSet.getAreaOfElement(i);   // Calculate normals only if
            if (area < 10E-11) continue;   // these don't vanish.
            int el[] = m_elementSet.getElement(i).m_data;
            PdVector vertexB = m_elementSet.getVertex(el[(edim + ( -2)) % edim]);
            PdVector vertexC = m_elementSet.getVertex(el[(edim + ( -1)) % edim]);
            edgeB.sub(vertexC, vertexB);
            boolean bVoidFace = false;
            facNor.setConstant(0.);
            for (int j = 0; j < edim; j++) {
                int ilast     = el[(edim + (j - 1) ) % edim];
                vertexB = vertexC;
                vertexC = m_elementSet.getVertex(el[j]);
                edgeC.sub(vertexC, vertexB);
                boolean bOk = normal.cross(edgeB, edgeC);
                edgeB.copyArray(edgeC);
                // Normalizing first makes every valid corner count equally, regardless of face
                // size or corner angle.
                normal.normalize();   // only use unit normal
 	            bRegular[j] = bOk && normal.length() > 1E-10;  // compute normal vector only if it has positive length
                if (bRegular[j]) {
	                if (PdVector.angle(vn[ilast], normal) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(normal);
	                }
	                else {
		                vn[ilast].add(normal);
	                }
	                facNor.add(normal);
                }
                else bVoidFace = true;
            }
            // we have a void face here, so let us equalize the vertex normals
            if (bVoidFace) {
            	facNor.normalize();
                for (int j = 0; j < edim; j++) {
                	int ilast = el[(edim + (j - 1) ) % edim];
                	if (bRegular[j]) continue;  // only change vector if it is not valid
                	// Now, check if the blended vector has a different sense from the computed normal
	                if (PdVector.angle(vn[ilast], facNor) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(facNor);
	                }
	                else {
		                vn[ilast].add(facNor);
	                }
                }
            }
        }
       	
        // normalize the vertex normals
        for (int i=0; i<numVt; i++) {
    		vn[i].normalize();
        }
        return true;
    }
        
    /**
     * Calculates vertex normals by a vertex star. For each vertex the cross products
     * of consecutive link edges are summed.
     * In contrast to 'makeVertexNormals' all neigbouring faces are taken
     * into account for each vertex and orientation is recalculated here.
     * @return false, if the normals could not be computed.
     */
    public boolean makeVertexStarNormals() {
    
    	int vdim = m_elementSet.getDimOfVertices();
    	if (vdim != 3) return false;
    	if (m_elementSet.getNeighbours() == null ||
    	    !m_elementSet.checkNeighbour(false)) m_elementSet.makeNeighbour();
 	    m_elementSet.assureVertexNormals(); // make vector normals if not yet available
 	    int ndim = m_elementSet.getDimOfVectors();
	    PdVector    edgeB  = new PdVector(vdim);
	    PdVector    edgeC  = new PdVector(vdim);
	    PdVector    normal = new PdVector(ndim);
	    PdVector vn[] = m_elementSet.getVertexNormals();
	    PdVector.setConstant(vn, 0.);
	    
	    int numEl = m_elementSet.getNumElements();
	    int numVt = m_elementSet.getNumVertices();
        PiVector ia[] = m_elementSet.getElements();
        int linkSize;

        // Each vertex is handled once, from the first element met that contains it. Its star
        // already covers all its faces, so handling it again would add its normal twice.
        boolean bComputed[] = new boolean[numVt];
        for (int i=0; i<numVt; i++) bComputed[i]=false;
        PgVertexStar vertexStar = new PgVertexStar();

        for (int i = 0; i < numEl; i++) {
            int edim = ia[i].getSize();
            if (edim < 3) continue;
            int el[] = m_elementSet.getElement(i).m_data;
            for (int j = 0; j < edim; j++) {
            	if (bComputed[el[j]]) continue;
	            vertexStar.makeVertexStar(m_elementSet,el[j],i);
	            int vssize = vertexStar.getSize();
	            linkSize = vssize;
	            // An open star with 3 faces has 4 link vertices, so the link edges are 0-1, 1-2
	            // and 2-3, and (k+1)%linkSize never wraps. For a closed star, linkSize equals
	            // vssize and the last edge wraps back to link[0].
	            if (!vertexStar.isClosed()) linkSize++;   // an open star has one more link vertex
	            PiVector link = vertexStar.getLink();
	            PiVector vsElement = vertexStar.getElement();
	            PiVector vsLocInd = vertexStar.getVertexLocInd();
	            PiVector vsEl = m_elementSet.getElement(vsElement.m_data[0]);
	            int vsLen = vsEl.getSize();
	            boolean bChangeSign = false;
	            // The first star face decides the sign for the whole star. If that face runs
	            // link[0], centre, link[1], then (link[0]-centre) x (link[1]-centre) points
	            // against the face's own orientation and is negated. If neither order matches,
	            // only the warning is issued and no sign change is applied.
	            if (vsEl.m_data[(vsLocInd.m_data[0] + vsLen - 1) % vsLen] == link.m_data[0] &&
	            	vsEl.m_data[(vsLocInd.m_data[0] + 1) % vsLen] == link.m_data[1]     ) {
	            	bChangeSign = true;
	            }
	            else if (vsEl.m_data[(vsLocInd.m_data[0] + vsLen - 1) % vsLen] == link.m_data[1] &&
	            		 vsEl.m_data[(vsLocInd.m_data[0] + 1) % vsLen] == link.m_data[0]     ) {
	            	bChangeSign = false;
	            }
	            else {
	            	PsDebug.warning("Some index is wrong.");
	            }
	            
	            // sum the normals of consecutive link edges
	            for (int k=0; k<vssize; k++) {
	            	edgeB.sub(m_elementSet.getVertex(link.m_data[k]),m_elementSet.getVertex(el[j]));
	            	edgeC.sub(m_elementSet.getVertex(link.m_data[(k+1)%linkSize]),m_elementSet.getVertex(el[j]));
	            	boolean bOk = normal.cross(edgeB,edgeC);
	            	// A degenerate link corner falls back to summing the corner normals of star
	            	// face k. normal is added to here, not reset.
	            	if (!bOk || normal.length() < 1E-10) {
	            		// sum the corner normals of this face instead
	            		vsEl = m_elementSet.getElement(vsElement.m_data[k]);
	            		vsLen = vsEl.getSize();
	            		boolean bFlip = false;
	            		PdVector faceNormal = new PdVector(ndim);
	            		for (int l=0; l<vsLen; l++) {
	            			edgeB.sub(m_elementSet.getVertex(vsEl.m_data[l]),m_elementSet.getVertex(vsEl.m_data[(l+1)%vsLen]));
	            			edgeC.sub(m_elementSet.getVertex(vsEl.m_data[(l+2)%vsLen]),m_elementSet.getVertex(vsEl.m_data[(l+1)%vsLen]));
	            			faceNormal.cross(edgeB,edgeC);
	            			normal.add(faceNormal);
	            			// Only the corner at the star centre decides how this face is ordered
	            			// relative to the link edge k -> k+1.
	            			if (el[j] == vsEl.m_data[(l+1)%vsLen]) {
	            				if (vsEl.m_data[l] == link.m_data[k] &&
	            					vsEl.m_data[(l+2)%vsLen] == link.m_data[(k+1)%linkSize]) {
		            				bFlip = false;
	            				}
	            				else if (vsEl.m_data[l] == link.m_data[(k+1)%linkSize] &&
	            					vsEl.m_data[(l+2)%vsLen] == link.m_data[k]) {
		            				bFlip = true;
	            				}
	            				else {
	            					PsDebug.warning("Some index is wrong.");
	            				}
	            			}
	            		}
	            		// bFlip aligns the face sum with the link order before the star-wide sign
	            		// from bChangeSign is applied.
	            		if (bFlip) normal.multScalar(-1.);
	            	}    		

	            	if (bChangeSign) normal.multScalar(-1.);
	               	vn[el[j]].add(normal);
	            }
	            bComputed[el[j]] = true;
            }
        }
       	
        // normalize the vertex normals
        for (int i=0; i<numVt; i++) {
    		vn[i].normalize();
        }
        return true;
    }
        
    /**
     * Calculates vertex normals. Each corner normal is scaled by the inverse of its
     * squared length. If a corner normal differs by more than 135 degrees from the
     * current vertex normal, it is subtracted instead of added. If some corner normal
     * vanishes, the face normal scaled to twice the face area is added at that vertex,
     * or subtracted if it differs by more than 135 degrees.
     * @return false, if the normals could not be computed.
     */
    public boolean makeVertexNormals2inv() {
    
    	int vdim = m_elementSet.getDimOfVertices();
    	if (vdim != 3) return false;
 	    m_elementSet.assureVertexNormals(); // make vector normals if not yet available
 	    int ndim = m_elementSet.getDimOfVectors();
	    PdVector    edgeB  = new PdVector(vdim);
	    PdVector    edgeC  = new PdVector(vdim);
	    PdVector    normal = new PdVector(ndim);
	    PdVector    facNor = new PdVector(ndim);
	    int maxEDim = m_elementSet.getMaxDimOfElements();
        boolean bRegular[] = new boolean[maxEDim];
	    PdVector vn[] = m_elementSet.getVertexNormals();
	    PdVector.setConstant(vn, 0.);
	    
	    int numEl = m_elementSet.getNumElements();
	    int numVt = m_elementSet.getNumVertices();
        PiVector ia[] = m_elementSet.getElements();

        for (int i = 0; i < numEl; i++) {
            int edim = ia[i].getSize();
            if (edim < 3) continue;
            if (edim > maxEDim && edim > bRegular.length) {
        		bRegular = new boolean[maxEDim + edim];
        		PsDebug.warning("dimension of an element = "+edim+" too large.");
            }
            double area = m_elementSet.getAreaOfElement(i);   // Calculate normals only if
            if (area < 10E-11) continue;   // these don't vanish.
            int el[] = m_elementSet.getElement(i).m_data;
            PdVector vertexB = m_elementSet.getVertex(el[(edim + ( -2)) % edim]);
            PdVector vertexC = m_elementSet.getVertex(el[(edim + ( -1)) % edim]);
            edgeB.sub(vertexC, vertexB);
            boolean bVoidFace = false;
            facNor.setConstant(0.);
            for (int j = 0; j < edim; j++) {
                int ilast     = el[(edim + (j - 1) ) % edim];
                vertexB = vertexC;
                vertexC = m_elementSet.getVertex(el[j]);
                edgeC.sub(vertexC, vertexB);
                boolean bOk = normal.cross(edgeB, edgeC);
                edgeB.copyArray(edgeC);
                // Scaling by 1/|n|^2 leaves a length of 1/|n|, so a cross product of length 2
                // contributes 0.5, and small or sharp corners weigh most. Corners with a squared
                // length of at most 1E-10 keep their raw length.
                if (normal.sqrLength() > 10E-11) normal.multScalar(1./normal.sqrLength());   // scale by inverse squared length
 	            bRegular[j] = bOk && normal.length() > 1E-10;  // compute normal vector only if it has positive length
                if (bRegular[j]) {
	                if (PdVector.angle(vn[ilast], normal) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(normal);
	                }
	                else {
		                vn[ilast].add(normal);
	                }
	                facNor.add(normal);
                }
                else bVoidFace = true;
            }
            // we have a void face here, so let us equalize the vertex normals
            if (bVoidFace) {
            	facNor.setLength(2*area);
                for (int j = 0; j < edim; j++) {
                	int ilast = el[(edim + (j - 1) ) % edim];
                	if (bRegular[j]) continue;  // only change vector if it is not valid
                	// Now, check if the blended vector has a different sense from the computed normal
	                if (PdVector.angle(vn[ilast], facNor) > 135.) {
	                	// flip rotary sense of this triangle
	                	vn[ilast].sub(facNor);
	                }
	                else {
		                vn[ilast].add(facNor);
	                }
                }
            }
        }
       	
        // normalize the vertex normals
        for (int i=0; i<numVt; i++) {
    		vn[i].normalize();
        }
        return true;
    }
}
