package jvx.geom;

import java.awt.Color;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 *	Source code for Workshop: PwModel.
 */
public class PwModel extends PjWorkshop {

////////////////////////////////////////////////////////////////
// Truncations.
////////////////////////////////////////////////////////////////

/**
 * Change the element set geom, replacing elements by snub polygons and vertices by adequate faces.
 * The resulting quantities are computed from those of the original elements by barycentering using the
 * factors faceFactor and edgeFactor.
 */
public static void snubTruncate(PgElementSet geom, double faceFactor, double edgeFactor) {
        // Allocate the vertex star:
        PgVertexStar vertexStar = new PgVertexStar(); 
        // First we create all the lists of new quantities that we want:
        int noe = geom.getNumElements();
        int nov = geom.getNumVertices();
        PiVector elements[] = geom.getElements();
        PdVector vertices[] = geom.getVertices();
        boolean hasVertexColors = geom.hasVertexColors();
        boolean hasVertexTextures = geom.hasVertexTextures();
        boolean hasElementTextures = geom.hasElementTextures();
        boolean hasElementColors = geom.hasElementColors();
        boolean hasElementBackColors = geom.hasElementBackColors();

        // First we find out which vertices are at an 'end' of a boundary:
        boolean vertexIsBndEndPoint[] = new boolean[nov];
        for(int i=0;i<nov;i++) vertexIsBndEndPoint[i] = false;
        if(geom.hasBoundary()) {
            PgBndPolygon bndList[] = geom.getBoundaries();
            for(int i=0;i<bndList.length;i++){
                // The first and last vertex of each boundary polygon are marked. They get one more
                // new vertex than other boundary vertices.
                vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[0]] = true;
                vertexIsBndEndPoint[bndList[i].getVertexInd().m_data[bndList[i].getNumVertices()-1]] = true;
            } }

        // Then we prepare data for the new geometry. We furthermore initialize some counters.
        PiVector edgeList[][] = new PiVector[nov][];
        int newNumVertices = 0;
        // Old elements keep their indices. One face per old vertex follows at noe+i, then two
        // triangles per edge.
        int newNumElements = noe+nov;
        for(int i=0;i<nov;i++)
            if(vertexIsBndEndPoint[i]) newNumVertices++;
        for(int i=0;i<noe;i++){
            // Relies on the neighbour table of geom being current on entry. It is rebuilt at the
            // end, so repeated calls work.
            PiVector neighbour = geom.getNeighbour(i);
            int elSize = neighbour.getSize();
            for(int j=0;j<elSize;j++){
                // Only lower-indexed neighbours count, so each interior edge is counted once. A
                // boundary side (-1) is always lower, so each boundary edge also counts once.
                // Every edge becomes two triangles.
                if(neighbour.m_data[j]<i) newNumElements +=2;
                // A boundary edge needs two extra vertices, placed on the edge itself.
                if(neighbour.m_data[j]==-1) newNumVertices +=2;
            }
            // One new vertex per element corner. Old vertex indices are reused among these.
            newNumVertices += elSize; }

        PdVector newVertices[] = new PdVector[newNumVertices];
        PiVector newElements[] = new PiVector[newNumElements];

        // Old element colours stay at their indices. Added elements are filled in later.
        Color newElementColors[] = new Color[newNumElements];
        if(hasElementColors) for(int i=0;i<noe;i++) newElementColors[i] = geom.getElementColor(i);

        Color newElementBackColors[] = new Color[newNumElements];
        if(hasElementBackColors) for(int i=0;i<noe;i++) newElementBackColors[i] = geom.getElementBackColor(i);

        int numVF = geom.getNumVectorFields();
        PdVector vectors[][] = new PdVector[numVF][];
        for(int i=0;i<numVF;i++) {
                PgVectorField vf = geom.getVectorField(i);
                // basedOn 1: vectors on elements, 0: vectors on vertices
                if(vf.getBasedOn() == 1) {
                        // Element-based fields keep the old vectors for old elements. Vertex-based
                        // ones are filled entirely below.
                        vectors[i] = new PdVector[newNumElements];
                        for(int j=0;j<noe;j++)
                            vectors[i][j] = PdVector.copyNew(vf.getVector(j));
                }
                else {
                        vectors[i] = new PdVector[newNumVertices];
                }
        }
        Color newVertexColors[] = new Color[newNumVertices];
        PdVector newVertexTextures[] = new PdVector[newNumVertices];

        for(int i=0;i<noe;i++) newElements[i] = new PiVector(elements[i].getSize());
        // New vertex indices start after the old ones, and new elements after the old ones.
        int nextVertexInd = nov, nextElementInd = noe;

        // This array is filled before in order to accelerate the computation of vertex stars:
        PiVector anElementIndex = new PiVector(nov);
        // Walking the elements downward leaves, for each vertex, the lowest-indexed element
        // containing it. That element is the start element of its vertex star.
        for(int i=noe-1;i>=0;i--) {
                int elSize = elements[i].getSize();
                for(int j=0;j<elSize;j++)
                    anElementIndex.m_data[elements[i].m_data[j]] = i; }

        // New let's enter the 'big' loop : Main truncation procedure.
        for(int i=0;i<nov;i++) {
            vertexStar.makeVertexStar(geom, i, anElementIndex.m_data[i]);
            PiVector vertexElements = vertexStar.getElement();
            PiVector vertexNeighbours = vertexStar.getLink();
            PiVector vertexLocalInds = vertexStar.getVertexLocInd();
            int nn = vertexStar.getSize();
            
            PiVector newEl;
            // Closed star: the old index i is reused for the corner in the first star element, and
            // nn-1 fresh indices follow. The face thus has exactly one vertex per surrounding
            // element.
            if(vertexStar.isClosed()) {
                // In this case (closed vertex star) there is a new face:
                newEl = new PiVector(nn);
                newEl.m_data[0] = i;
                for(int j=1;j<nn;j++) {
                    newEl.m_data[j] = nextVertexInd; nextVertexInd++; }
                // Replacing the old vertex indices by the new ones in element list:
                int edgeListEntries=0;
                // Corner j of the face goes into element vertexElements[j], at the position old
                // vertex i had there.
                for(int j=0;j<nn;j++) {
                    newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]]
                        = newEl.m_data[j];
                    // count the number of entries of the following part of edgeList:
                    if(vertexNeighbours.m_data[j] > i) 
                        edgeListEntries++; }
                edgeList[i] = new PiVector[edgeListEntries];
                edgeListEntries = 0;
                for(int j=0;j<nn;j++) {
                    // Have I seen this neighbour before?
                    int vn = vertexNeighbours.m_data[j];
                    // Neighbours with a lower index were processed earlier, so their edgeList row
                    // exists and holds the record whose slot 0 is i. Only slots 5 to 8 remain to
                    // be filled.
                    if(vn<=i) {
                        // I have seen vn before. Search whether I can find i and retrieve info:
                        int ss = edgeList[vn].length;
                        for(int k=0;k<ss;k++){
                            if(edgeList[vn][k].m_data[0] == i) {
                                // This is the right entry. We fill in the missing info.
                                edgeList[vn][k].m_data[5] = newEl.m_data[(nn+j-1)%nn];
                                edgeList[vn][k].m_data[6] = vertexElements.m_data[(nn+j-1)%nn];
                                edgeList[vn][k].m_data[7] = newEl.m_data[j];
                                edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
                            }
                        }
                    }
                    else {
                        // I haven't seen vn. I'll fill up an entry with some missing info.
                        edgeList[i][edgeListEntries] = new PiVector(9);
                        edgeList[i][edgeListEntries].m_data[0] = vn;
                        edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[(nn+j-1)%nn];
                        edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[(nn+j-1)%nn];
                        edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j];
                        edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
                        edgeListEntries++;
                    }
                }
            } else {
                // Open star at a boundary end. Corners take slots 2..nn+1, and slot 0 keeps index
                // i at its old position. Slots 1 and nn+2 are the extra vertices on the two
                // boundary edges.
                if(vertexIsBndEndPoint[i]) {
                    // Then a few entries need adding:
                    newEl = new PiVector(nn+3);
                    newEl.m_data[0] = i;
                    newVertices[i] = PdVector.copyNew(vertices[i]);
                    for(int j=1;j<nn+3;j++) {
                        newEl.m_data[j] = nextVertexInd; nextVertexInd++; }
                    // Replacing the old vertex indices by the new ones in element list:
                    for(int j=0;j<nn;j++)
                        newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]]
                            = newEl.m_data[j+2];
                    // count the number of entries of the following part of edgeList:
                    int edgeListEntries=0;
                    // An open star has nn elements but nn+1 link vertices. Links j=0 and j=nn are
                    // boundary edges, whose missing side is stored as -1.
                    for(int j=0;j<nn+1;j++) 
                        if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
                    edgeList[i] = new PiVector[edgeListEntries];
                    edgeListEntries = 0;
                    for(int j=0;j<nn+1;j++) {
                        // Have I seen this neighbour before?
                        int vn = vertexNeighbours.m_data[j];
                        if(vn<=i) {
                            // I have seen vn before. Search whether I can find i and retrieve info:
                            int ss = edgeList[vn].length;
                            for(int k=0;k<ss;k++){
                                if(edgeList[vn][k].m_data[0] == i) {
                                    // This is the right entry. We fill in the missing info.
                                    edgeList[vn][k].m_data[5] = newEl.m_data[j+1];
                                    if(j == 0) edgeList[vn][k].m_data[6] = -1;
                                    else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
                                    edgeList[vn][k].m_data[7] = newEl.m_data[j+2];
                                    if(j==nn) edgeList[vn][k].m_data[8] = -1;
                                    else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
                                }
                            }
                        }
                        else {
                            // I haven't seen vn. I'll fill up an entry with some missing info.
                            edgeList[i][edgeListEntries] = new PiVector(9);
                            edgeList[i][edgeListEntries].m_data[0] = vn;
                            edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j+1];
                            if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
                            else
                                edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
                            edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+2];
                            if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
                            else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
                            edgeListEntries++;
                        }
                    }
                    // Index i keeps the old vertex here, so its texture and vertex-based vectors
                    // are copied unchanged.
                    if(hasVertexTextures) newVertexTextures[i] =
                        geom.getVertexTexture(i);
                    for(int k=0;k<numVF;k++) {
                        PgVectorField vf = geom.getVectorField(k);
                        if(vf.getBasedOn() == 0) {
                            vectors[k][i] = PdVector.copyNew(vf.getVector(i));
                        }
                    }
                } else {
                    // Inner boundary vertex: corners take slots 1..nn. Slot 0 (the reused index i)
                    // and slot nn+1 become the extra vertices of the two boundary edges.
                    newEl = new PiVector(nn+2);
                    newEl.m_data[0] = i;
                    for(int j=1;j<nn+2;j++) {
                        newEl.m_data[j] = nextVertexInd; nextVertexInd++; }
                // Replacing the old vertex indices by the new ones in element list:
                    for(int j=0;j<nn;j++) {
                        newElements[vertexElements.m_data[j]].m_data[vertexLocalInds.m_data[j]]
                            = newEl.m_data[j+1]; }
                    // count the number of entries of the following part of edgeList:
                    int edgeListEntries=0;
                    for(int j=0;j<nn+1;j++) 
                        if(vertexNeighbours.m_data[j] > i) edgeListEntries++;
                    edgeList[i] = new PiVector[edgeListEntries];
                    edgeListEntries = 0;
                    for(int j=0;j<nn+1;j++) {
                        // Have I seen this neighbour before?
                        int vn = vertexNeighbours.m_data[j];
                        if(vn<=i) {
                            // I have seen vn before. Search whether I can find i and retrieve info:
                        int ss = edgeList[vn].length;
                        for(int k=0;k<ss;k++){
                            if(edgeList[vn][k].m_data[0] == i) {
                                // This is the right entry. We fill in the missing info.
                                edgeList[vn][k].m_data[5] = newEl.m_data[j];
                                if(j == 0) edgeList[vn][k].m_data[6] = -1;
                                else edgeList[vn][k].m_data[6] = vertexElements.m_data[j-1];
                                edgeList[vn][k].m_data[7] = newEl.m_data[j+1];
                                if(j==nn) edgeList[vn][k].m_data[8] = -1;
                                else edgeList[vn][k].m_data[8] = vertexElements.m_data[j];
                            }
                        }
                        }
                        else 
                        {
                            // I haven't seen vn. I'll fill up an entry with some missing info.
                            edgeList[i][edgeListEntries] = new PiVector(9);
                            edgeList[i][edgeListEntries].m_data[0] = vn;
                            edgeList[i][edgeListEntries].m_data[1] = newEl.m_data[j];
                            if(j==0) edgeList[i][edgeListEntries].m_data[2] = -1;
                            else
                                edgeList[i][edgeListEntries].m_data[2] = vertexElements.m_data[j-1];
                            edgeList[i][edgeListEntries].m_data[3] = newEl.m_data[j+1];
                            if(j==nn) edgeList[i][edgeListEntries].m_data[4] = -1;
                            else edgeList[i][edgeListEntries].m_data[4] = vertexElements.m_data[j];
                            edgeListEntries++;
                        }
                    }
                }
            }
            // nextElementInd equals noe+i here, since exactly one face is added per vertex.
            newElements[nextElementInd] = newEl;

            // Then we need the colors.
            if(hasElementColors) {
                // The face colour is the truncated integer mean of the colours of the nn
                // surrounding elements.
                int red=0, green=0, blue=0;
                for(int j=0;j<nn;j++) {
                    Color elColor = geom.getElementColor(vertexElements.m_data[j]);
                    red+=elColor.getRed(); green += elColor.getGreen(); 
                    blue+=elColor.getBlue(); 
                }
                Color newElColor = new Color(red/nn,green/nn,blue/nn); 
                newElementColors[nextElementInd] = newElColor;
            }
            if(hasElementBackColors) {
                int red=0, green=0, blue=0;
                for(int j=0;j<nn;j++) {
                    Color elColor = geom.getElementBackColor(vertexElements.m_data[j]);
                    red+=elColor.getRed(); green += elColor.getGreen(); 
                    blue+=elColor.getBlue(); 
                }
                Color newElColor = new Color(red/nn,green/nn,blue/nn); 
                newElementBackColors[nextElementInd] = newElColor;
            }
            for(int j=0;j<numVF;j++) {
                PgVectorField vf = geom.getVectorField(j);
                if(vf.getBasedOn() == 1) {
                    // Element-based vectors of the vertex face are the mean of those of the
                    // surrounding elements.
                    PdVector vec = PdVector.copyNew(vf.getVector(vertexElements.m_data[0]));
                    for(int k=1;k<nn;k++) {
                        vec.add(vf.getVector(vertexElements.m_data[k]));
                    }
                    vec.multScalar(1.0/(double)nn);
                    vectors[j][nextElementInd] = vec;
                }
            }
            nextElementInd++; // advance one in the new element list.
        }

        // Finally we do not forget the truncation quantities coming from the elements:
        for(int i=0;i<noe;i++) {
            PiVector el = elements[i];
            PiVector newEl = newElements[i];
            int elSize = el.getSize();
            PdVector vOld[] = new PdVector[elSize];
            PdVector vNew[] = new PdVector[elSize];
            PdVector factor = new PdVector(elSize);
	    // Each new corner k is an affine mix of old corner k, the corner after it and all corners
	    // of the element: factor[0]=(1-f)(1-e)+f/n, factor[1]=(1-f)e+f/n, factor[j>=2]=f/n, and
	    // these sum to 1. For a square with faceFactor 0.2 and edgeFactor 0.3 the weights are
	    // 0.61, 0.29, 0.05 and 0.05.
	    factor.m_data[0] = (1.0-faceFactor)*(1.0-edgeFactor)+faceFactor*1.0/(double)elSize;
	    for(int j=0;j<elSize;j++) {
                vOld[j] = vertices[el.m_data[j]];
                vNew[j] = PdVector.copyNew(vOld[j]);
                vNew[j].multScalar(factor.m_data[0]);
                newVertices[newEl.m_data[j]] = vNew[j]; } 
            for(int j=1;j<elSize;j++) {
                if(j==1) factor.m_data[j] = (1.0-faceFactor)*edgeFactor+faceFactor*1.0/(double)elSize;
                else factor.m_data[j] = faceFactor*1.0/(double)elSize;
	        for(int k=0;k<elSize;k++) {
                    // Adds factor[j] times the old corner j steps ahead. vNew starts as factor[0]
                    // times its own corner, so after this loop every one of the n weights has been
                    // applied.
                    vNew[k].blendBase(vNew[k], factor.m_data[j], vOld[(k+j)%elSize]); }
            }

            // Special treatment of vertex colors:
            if(hasVertexColors) {
                PdVector red = new PdVector(elSize);
                PdVector green = new PdVector(elSize);
                PdVector blue = new PdVector(elSize);
                for(int j=0;j<elSize;j++) {
                    Color col = geom.getVertexColor(el.m_data[j]);
                    double r = col.getRed();
                    double g = col.getGreen();
                    double b = col.getBlue();
                    for(int k=0;k<elSize;k++) {
                        // Each old vertex colour is spread over the new corners with the same
                        // factor table, indexed by the offset between the two corners. Channels
                        // are summed as doubles and truncated to int.
                        red.m_data[k] += r*factor.m_data[(k-j+elSize)%elSize];
                        green.m_data[k] += g*factor.m_data[(k-j+elSize)%elSize];
                        blue.m_data[k] += b*factor.m_data[(k-j+elSize)%elSize]; 
                    } }
                for(int j=0;j<elSize;j++) {
                    newVertexColors[newEl.m_data[j]] = 
                        new Color((int) red.m_data[j],(int) green.m_data[j],(int) blue.m_data[j]); }
            }

            // Special treatment of vertex textures (done exactly like vertices, [0,1] affine).
            if(hasVertexTextures) {
                PdVector tOld[] = new PdVector[elSize];
                for(int j=0;j<elSize;j++) tOld[j] = geom.getVertexTextures()[el.m_data[j]];
                PdVector tNew[] = new PdVector[elSize];
                for(int j=0;j<elSize;j++) {
                    tNew[j] = PdVector.copyNew(tOld[j]);
                    tNew[j].multScalar(factor.m_data[0]);
                    newVertexTextures[newEl.m_data[j]] = tNew[j]; } 
                for(int j=1;j<elSize;j++) {
	            for(int k=0;k<elSize;k++) {
                        tNew[k].blendBase(tNew[k], factor.m_data[j], tOld[(k+j)%elSize]); } } }

            // Special treatment of element textures.
            if(hasElementTextures) {
                PdVector tOld[] = geom.getElementTexture(i);
                PdVector tNew[] = new PdVector[elSize];
                for(int j=0;j<elSize;j++) {
                    tNew[j] = PdVector.copyNew(tOld[j]);
                    tNew[j].multScalar(factor.m_data[0]); }
                for(int j=1;j<elSize;j++) {
	            for(int k=0;k<elSize;k++) {
                        tNew[k].blendBase(tNew[k], factor.m_data[j], tOld[(k+j)%elSize]); } }
                // Replaced in place while geom still has its old elements. The textures of the
                // added elements are zeroed after the new elements are set.
                geom.setElementTexture(i,tNew); }

                
            for(int j=0;j<numVF;j++) { 
                // Special treatment of vector fields.
                PgVectorField vf = geom.getVectorField(j);
                if(vf.getBasedOn() == 0) {
                    PdVector oldVec[] = new PdVector[elSize];
                    PdVector vec[] = new PdVector[elSize];
                    for(int k=0;k<elSize;k++) {
                        oldVec[k] = vf.getVector(el.m_data[k]);
                        vec[k] = PdVector.copyNew(oldVec[k]); 
                        vec[k].multScalar(factor.m_data[0]);
                        vectors[j][newEl.m_data[k]] = vec[k]; }
                    for(int k=1;k<elSize;k++) {
                        for(int l=0;l<elSize;l++) {
                            vec[l].blendBase(vec[l], factor.m_data[k], oldVec[(l+k)%elSize]);
                        } } } }
        }

        // Next step: Making the new faces for each edge.
        for(int i=0;i<nov;i++) {
            int nn = edgeList[i].length;
            for(int j=0;j<nn;j++) {
                // We first generate the new vertices:
                PiVector edge = edgeList[i][j];
                // Boundary edge: one side in each record is -1, and the corner slot on that side
                // has no position yet.
                if(edge.m_data[2]==-1 || edge.m_data[4] == -1) {
                    // it is a boundary edge:
                    PdVector end0 = vertices[i];
                    PdVector end1 = vertices[edge.m_data[0]];
                    PdVector edgeDirection = PdVector.subNew(end1,end0);
                    double edgeLength = 1.0;
                    PiVector vi = new PiVector(2); // vertex indices.
                    if(edge.m_data[2] == -1) {
                        // The extra slot holds no vector yet. Copying the corner only allocates
                        // one of matching size, and its values are overwritten below.
                        newVertices[edge.m_data[1]] = 
                            PdVector.copyNew(newVertices[edge.m_data[3]]);
                        vi.m_data[0] = edge.m_data[1]; }
                    else {
                        newVertices[edge.m_data[3]] = 
                            PdVector.copyNew(newVertices[edge.m_data[1]]);
                        vi.m_data[0] = edge.m_data[3]; }
                    if(edge.m_data[6] == -1) {
                        newVertices[edge.m_data[5]] = 
                            PdVector.copyNew(newVertices[edge.m_data[7]]);
                        vi.m_data[1] = edge.m_data[5]; }
                    else {
                        newVertices[edge.m_data[7]] = 
                            PdVector.copyNew(newVertices[edge.m_data[5]]);
                        vi.m_data[1] = edge.m_data[7]; }
                    PdVector factor = new PdVector(2);
                    // Fractions of the edge measured from vertex i toward edge.m_data[0]. With
                    // faceFactor 0.2 and edgeFactor 0.3 they are 0.34 and 0.9.
                    factor.m_data[0] = 0.5*faceFactor + edgeFactor*(1.0-faceFactor);
                    factor.m_data[1] = 1.0-0.5*faceFactor;

                    for(int k=0;k<2;k++) {
                        newVertices[vi.m_data[k]].copy(edgeDirection);
                        newVertices[vi.m_data[k]].multScalar(factor.m_data[k]);
                        newVertices[vi.m_data[k]].add(end0); } 

                    if(hasVertexColors) {
                        Color col0 = geom.getVertexColor(i);
                        Color col1 = geom.getVertexColor(edge.m_data[0]);
                        for(int k=0;k<2;k++) {
                            // edgeLength is 1.0, so factor is used directly as the edge parameter
                            // for colours, vectors and textures.
                            double red = col0.getRed()*(1.0-factor.m_data[k]/edgeLength)+
                                col1.getRed()*factor.m_data[k]/edgeLength;
                            double green = col0.getGreen()*(1.0-factor.m_data[k]/edgeLength)+
                                col1.getGreen()*factor.m_data[k]/edgeLength;
                            double blue = col0.getBlue()*(1.0-factor.m_data[k]/edgeLength)+ 
                                col1.getBlue()*factor.m_data[k]/edgeLength; 
                            newVertexColors[vi.m_data[k]] = new Color((int)red,(int)green,(int)blue);
                        } }
                    for(int k=0;k<numVF;k++) {
                        PgVectorField vf = geom.getVectorField(k);
                        if(vf.getBasedOn() == 0) {
                            // Vertex-based vectors are blended between the two end vectors with
                            // the same parameters as the positions.
                            PdVector vec0 = vf.getVector(i);
                            PdVector vec1 = vf.getVector(edge.m_data[0]);
                            for(int l=0;l<2;l++) {
	                            vectors[k][vi.m_data[l]] = 
	                                PdVector.blendNew(1.0-factor.m_data[l]/edgeLength, vec0,
	                                      		                      factor.m_data[l]/edgeLength, vec1);
                            }
                         }
                    }
                    if(hasVertexTextures) {
                        PdVector tex0 = geom.getVertexTextures()[i];
                        PdVector tex1 = geom.getVertexTextures()[edge.m_data[0]];
                        for(int k=0;k<2;k++) {
                            newVertexTextures[vi.m_data[k]] = PdVector.blendNew(
                                1.0-factor.m_data[k]/edgeLength, tex0,
                                factor.m_data[k]/edgeLength, tex1);
                        }
                    } 
                }
                PiVector newEl0 = new PiVector(3);
                PiVector newEl1 = new PiVector(3);
                newEl0.m_data[0] = edge.m_data[3];
                newEl0.m_data[1] = edge.m_data[1];
                // The four corners around the edge form a quad that is split into two triangles.
                // When both stars list the same element before the edge, corners 1 and 5 lie in
                // that element, so the quad runs 3,1,5,7; otherwise it runs 3,1,7,5.
                if(edge.m_data[2] == edge.m_data[6]) {
                    newEl0.m_data[2] = edge.m_data[5];
                    newEl1.m_data[0] = edge.m_data[3];
                    newEl1.m_data[1] = edge.m_data[5];
                    newEl1.m_data[2] = edge.m_data[7]; }
                else {
                    newEl0.m_data[2] = edge.m_data[7];
                    newEl1.m_data[0] = edge.m_data[3];
                    newEl1.m_data[1] = edge.m_data[7];
                    newEl1.m_data[2] = edge.m_data[5]; }
                newElements[nextElementInd] = newEl0;
                newElements[nextElementInd+1] = newEl1;
            
                if(hasElementColors) {
                    int red=0, green=0, blue=0;
                    int mm = 0; // might be less than 2 elements at the boundaries.
                    for(int k=0;k<2;k++) {
                        if(edge.m_data[2+2*k] != -1) {
                            Color elColor = 
                                geom.getElementColor(edge.m_data[2+2*k]);
                            red+=elColor.getRed(); green += elColor.getGreen(); 
                            blue+=elColor.getBlue();  
                            mm++;
                        } }
                    // mm is at least 1, since a boundary edge still has one element.
                    Color newElColor = new Color(red/mm,green/mm,blue/mm); 
                    newElementColors[nextElementInd] = newElColor;
                    newElementColors[nextElementInd+1] = newElColor;
                }
                if(hasElementBackColors) {
                    int red=0, green=0, blue=0;
                    int mm = 0; // might be less than 2 elements at the boundaries.
                    for(int k=0;k<2;k++) {
                        if(edge.m_data[2+2*k] != -1) {
                            Color elColor = 
                                geom.getElementBackColor(edge.m_data[2+2*k]);
                            red+=elColor.getRed(); green += elColor.getGreen(); 
                            blue+=elColor.getBlue();  
                            mm++;
                        } }
                    Color newElColor = new Color(red/mm,green/mm,blue/mm); 
                    newElementBackColors[nextElementInd] = newElColor;
                    newElementBackColors[nextElementInd+1] = newElColor;
                }
                for(int k=0;k<numVF;k++) {
                    PgVectorField vf = geom.getVectorField(k);
                    if(vf.getBasedOn() == 1) {
                        PdVector vec = new PdVector(vf.getDimOfVectors());
                        int mm = 0; // might be less than 2 elements at the boundaries.
                        for(int l=0;l<2;l++) {
	                        if(edge.m_data[2+2*l] != -1) {
                                    vec.add(vf.getVector(edge.m_data[2+2*l]));
                                    mm++;
                                }
                            }
                        vec.multScalar(1.0/mm); 
                        vectors[k][nextElementInd] = vec;
                        vectors[k][nextElementInd+1] = vec;
                    }
                }
            nextElementInd +=2;
            }
        }
        geom.setNumVertices(newNumVertices);
        geom.setVertices(newVertices);
        geom.setNumElements(newNumElements);
        geom.setElements(newElements);
        // Called after the element count has changed, so the added elements have texture arrays.
        // Those from index noe on are then zeroed.
        if(hasElementTextures) {
            geom.assureElementTextures();
            PdVector[][] tex = geom.getElementTextures();
            for(int i=noe;i<newNumElements;i++) {
                int tl = tex[i].length;
                for(int j=0;j<tl;j++)
                    tex[i][j].setConstant(0.0); } }
        if(hasElementColors)
            for(int i=0;i<newNumElements;i++) geom.setElementColor(i,newElementColors[i]);
        if(hasElementBackColors)
            for(int i=0;i<newNumElements;i++) geom.setElementBackColor(i,newElementBackColors[i]);
        if(hasVertexColors) 
            for(int i=0;i<newNumVertices;i++) geom.setVertexColor(i,newVertexColors[i]);
        if(hasVertexTextures) geom.setVertexTextures(newVertexTextures);
        for(int i=0;i<numVF;i++) {
            PgVectorField vf = geom.getVectorField(i);
            if(vf.getBasedOn() == 1) {
                vf.setNumVectors(newNumElements);
            }
            else {
                vf.setNumVectors(newNumVertices);
            }
            vf.setVectors(vectors[i]);
        }
        // At the moment this Facette based procedure deletes the boundary:
        if(geom.hasBoundary()) 
            geom.removeBoundaries();
        // Refresh other properties
	if (geom.hasElementNormals())
	    geom.makeElementNormals(); // recompute element normals
	if (geom.hasVertexNormals())
	    geom.makeVertexNormals(); // recompute vertex normals
        // Neighbours are rebuilt since every element and every adjacency changed. getNeighbour at
        // the start of this method depends on them.
        geom.makeNeighbour();
}



}
