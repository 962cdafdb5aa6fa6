package mineVik;

import jalmeNix.PgGraphOnElementSet;
import jalmeNix.PnAbstractGraph;
import jalmeNix.PnGraphOnElementSet;

import java.awt.Color;

import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.vecmath.PbVector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.geom.PgVertexStar;

/**
 * Static helpers for coverings of a mesh: matchings per element edge, branch points, the covering
 * space geometry and gaps between texture charts. Most methods treat elements as triangles.
 */
public class PnCovering {
    
    /**
     * Given the covering cov, this method returns the vertex rotations.
     * This values can be used to calculate the correct texture coordinates for vectorfields on a covering,
     * using one texture per layer.
     * !!! NO BRANCH POINT HANDLING IMPLEMENTED!!!
     */
    public static PiVector[] makeVertexRotation(PgCovering cov) {
        int numLayers	= cov.getSymmetryOrder();
        PgElementSet geom	= cov.getGeometry();
        int numElements		= geom.getNumElements();
        int numVertices		= geom.getNumVertices();
        
        PiVector vertexRotation[] = new PiVector[numElements];
        PgVertexStar star = new PgVertexStar();
        for (int e = 0; e < numElements; e++) {
            vertexRotation[e] = new PiVector(geom.getDimOfElement(e));
            // Integer.MAX_VALUE marks corners that are never assigned, such as the corners at
            // skipped branch points.
            vertexRotation[e].setConstant(Integer.MAX_VALUE);
        }
        
        PiVector incidentElement = PgVertexStar.getElementPerVertex(geom);
        PiVector branchPoints = cov.getBranchPoints();
        PiVector branchTypes = cov.getBranchTypes();
        for(int v = 0; v<numVertices; v++) {
            star.makeVertexStar(geom, v, incidentElement.m_data[v]);
            PiVector elem = star.getElement();
            PiVector locInd = star.getVertexLocInd();
            int dimOfStar = star.getSize();
            int r = 0;
            int arrayIndex = branchPoints.getIndexOf(v);
            // Branch points whose type is not a multiple of numLayers are skipped and keep
            // MAX_VALUE. The remainder test also holds for negative types.
            if(arrayIndex != -1 && (branchTypes.getEntry(arrayIndex) % numLayers) != 0)
                continue;
            // The first element of the star is the reference and gets rotation 0.
            vertexRotation[elem.m_data[0]].m_data[locInd.getEntry(0)] = 0;
            for(int j = 0; j<dimOfStar-1; j++) {
                int el = elem.m_data[j];
                // get local index of next vertex on this element
                int eLocInd = (locInd.getEntry(j) + 1 ) % geom.getDimOfElement(el);
                r += cov.getMatching(el, eLocInd);
                // Rotations are running sums of the matchings crossed and are not reduced modulo
                // numLayers. Example: matchings 1, 1, -1 give rotations 0, 1, 2, 1.
                vertexRotation[elem.m_data[j+1]].m_data[locInd.getEntry(j+1)] = r;
            }
        }
        return vertexRotation;
    }
    
    /**
     * returns the geometry of the covering space defined by the matchings of the covering cov.
     * @param cov input covering
     * @return geometry of the covering space (with texture coordinates)
     */
    public static PgElementSet calcCoveringGeometry(PgCovering cov) {
        return calcElementBasedCoveringGeometry(cov, null, 0.0);
    }
    
    /**
     * returns the geometry of the covering space defined by the matchings of the covering field.getCovering().
     * Furthermore frame-directions are lifted to the covering space.
     * @param field input frame field
     * @return geometry of the covering space (with texture coordinates and lifted vector field)
     */
    public static PgElementSet calcCoveringGeometry(PgFrameField field) {
        return calcElementBasedCoveringGeometry(field);
    }
    
    /**
     * returns a slightly modified geometry of the covering space defined by the matchings of the covering field.getCovering().
     * The layers are constructed to be "distance" units away from the initial covering space.
     * Furthermore frame-directions are lifted to the covering space.
     * @param field input frame field
     * @param distance the distance between the layers
     * @return geometry of the covering space (with texture coordinates and lifted vector field)
     */
    public static PgElementSet calcCoveringGeometry(PgFrameField field, double distance) {
        return calcElementBasedCoveringGeometry(field.getCovering(), field, distance);
    }
    
    /**
     * returns the geometry of the covering space defined by the matchings of the covering field.getCovering().
     * Furthermore frame-directions are lifted to the covering space.
     * @param field input frame field
     * @return geometry of the covering space (with texture coordinates and lifted vector field)
     */
    private static PgElementSet calcElementBasedCoveringGeometry(PgFrameField field) {
        return calcElementBasedCoveringGeometry(field.getCovering(), field, 0.0);
    }
    
    /**
     * returns the geometry of the covering space defined by the matchings of the covering inputCov.
     * Furthermore frame-directions are lifted to the covering space.
     * @param inputCov input covering
     * @param field input frame field (null, if no frame-field for the covering should be calculated)
     * @param distance the distance between the layers
     * @return geometry of the covering space (with texture coordinates and lifted vector field)
     */
    private static PgElementSet calcElementBasedCoveringGeometry(PgCovering inputCov, PgFrameField field, double distance) {
        if(inputCov == null) return null;
        PgElementSet geom	= inputCov.getGeometry();
        int numLayers			= inputCov.getSymmetryOrder();
        int numVertices			= geom.getNumVertices();
        int numElements			= geom.getNumElements();
        // Normals are needed both for the offset and to give each copy its normal.
        geom.assureVertexNormals();
        
        PgElementSet cov		= new PgElementSet(3);
        cov.setName("Covering of "+geom.getName());
        
        // Create vertices
        cov.setNumVertices( numVertices * numLayers );
        for(int v=0; v<numVertices; v++) {
            PdVector vertex	= geom.getVertex( v );
            for(int i=0; i<numLayers; i++) {
                PdVector covVertex		= cov.getVertex(i*numVertices+v);
                // Copies are offset along the vertex normal by distance*(i - numLayers/2), using
                // integer division. For 4 layers the offsets are -2, -1, 0 and 1 times distance. A
                // distance of 0 puts all copies on the base vertex.
                covVertex.blend(			1, vertex, distance*(i-numLayers/2), geom.getVertexNormal(v));
                cov.setVertexNormal(	i*numVertices+v, geom.getVertexNormal(v));
            }
        }
        
        // Create elements
        cov.setNumElements( numLayers * numElements );
        for(int e=0; e<numElements*numLayers; e++) {
            // Corners are filled in by the star walk below, and a corner that is never reached
            // keeps vertex 0.
            cov.setElement( e, 0, 0, 0);
            // Neighbours start as border (-1); the star walk below links them.
            cov.setNeighbour( e, new PiVector(-1, -1, -1));
        }
        
        // Look for textures:
        PdVector tex[][] = null;
        // The texture switch below handles only layers 0 to 3, so textures are set up only for
        // exactly 4 layers.
        if(numLayers == 4) { // Only do something when we have 4 axes
            tex = geom.getElementTextures();
            cov.setTexture(geom.getTexture());
            cov.assureElementTextures();
            cov.showElementTexture(true);
        }
        
        // Run over all elements and create the covering space
        PgVertexStar	star = new PgVertexStar();
        // Each base vertex is processed once, from the first element it is found in. Its star then
        // fills that vertex's corners in all layers.
        boolean vertexVisited[]	= new boolean[numVertices];
        
        for(int initialE = 0; initialE<numElements; initialE++) {
            PiVector initialElement = geom.getElement(initialE);
            int ieSize = initialElement.getSize();
            for(int j = 0; j<ieSize; j++) {
                
                int v = initialElement.m_data[j];
                if( vertexVisited[v] )
                    continue;
                vertexVisited[v] = true;
                
                star.makeVertexStar(geom, v, initialE);
                PiVector elements	= star.getElement();
                PiVector locVInd	= star.getVertexLocInd();
                int starSize = star.getSize();
                
                
                // index of the simulated vertex (corresponding to simulated starSize)
                int vertexLayer = 0;
                
                // this layer is based on the inserted vertices per star  (between 0 and numLayers-1)
                int elementLayer = 0;
                
                // For a closed star the walk goes around the star numLayers times. elementLayer
                // carries the summed matchings from one turn into the next and is not reset. A
                // vertex whose total matching is not a multiple of numLayers therefore keeps the
                // same vertex copy while the walk moves on to the other sheets, and this joins the
                // sheets at that vertex.
                if(star.isClosed() == true) {
                    // closed case
                    for(int i = 0; i<numLayers; i++) {
                        for(int eIdx = 0; eIdx<starSize; eIdx++) {
                            int e = elements.m_data[eIdx];
                            int ne = elements.m_data[(eIdx+1)%starSize];
                            
                            // what is the index of the neighbour ?
                            int neighbIdx = geom.getNeighbour(e).getIndexOf(ne);
                            // This is the local index of the shared edge as seen from ne, and it
                            // is needed to write the back link.
                            int oppNeighIndex = geom.getOppVertexLocInd(e, neighbIdx);
                            
                            // Element e of the base mesh appears once per layer, at index
                            // numElements*layer + e. The layer is the accumulated element layer
                            // plus the vertex copy, reduced modulo numLayers.
                            int covEIdx = numElements * PuMath.modulo(elementLayer + vertexLayer, numLayers) + e;
                            
                            PiVector covElement = cov.getElement(covEIdx);
                            // Copy k of vertex v has index k*numVertices + v, the same layout the
                            // vertex loop above uses.
                            covElement.m_data[locVInd.m_data[eIdx]] = vertexLayer * numVertices + v;
                            
                            // this is calculating the new elementLayer for the neighbour
                            int m = inputCov.getMatching(e, neighbIdx);
                            elementLayer = PuMath.modulo(elementLayer+m, numLayers);
                            
                            // Both directions of the adjacency are written here, so the neighbour
                            // gets its link back to covEIdx even before its own stars are visited.
                            cov.getNeighbour(covEIdx).m_data[neighbIdx] =
                                    ne + PuMath.modulo(elementLayer + vertexLayer, numLayers)  * numElements ;
                            
                            // set neighbour of neighbouring vertex !!
                            cov.getNeighbour(ne + PuMath.modulo(elementLayer + vertexLayer, numLayers)
                                    * numElements).m_data[oppNeighIndex] = covEIdx;
                        }
                        
                        // A turn that brings elementLayer back to 0 has closed a sheet, so the
                        // next turn uses a new vertex copy. Example with 4 layers: a total of 0
                        // per turn gives copies 0, 1, 2, 3. A total of 2 gives elementLayer 2, 0,
                        // 2, 0 and copies 0, 0, 1, 1. A total of 1 never returns to 0, so all four
                        // turns use copy 0.
                        if(elementLayer == 0)
                            vertexLayer++;
                    }
                } else {
                    // open case
                    for(int i = 0; i<numLayers; i++) {
                        for(int eIdx = 0; eIdx<starSize; eIdx++) {
                            int e = elements.m_data[eIdx];
                            int covEIdx = numElements * PuMath.modulo(elementLayer + vertexLayer, numLayers) + e;
                            
                            PiVector covElement = cov.getElement(covEIdx);
                            covElement.m_data[locVInd.m_data[eIdx]] = vertexLayer * numVertices + v;
                            
                            // The last element of an open star has no successor in the star, so no
                            // link or matching is followed from it.
                            if (eIdx < starSize - 1) {
                                int ne = elements.m_data[(eIdx + 1) % starSize];
                                int neighbIdx = geom.getNeighbour(e).getIndexOf(ne);
                                int oppNeighIndex = geom.getOppVertexLocInd(e, neighbIdx);
                                
                                // this is calculating the new elementLayer for the neighbour
                                elementLayer = PuMath.modulo(elementLayer + inputCov.getMatching(e, neighbIdx), numLayers);
                                
                                cov.getNeighbour(covEIdx).m_data[neighbIdx] =
                                        ne + PuMath.modulo(elementLayer + vertexLayer, numLayers)
                                                * numElements;
                                
                                // set neighbour of neighbouring vertex !!
                                cov.getNeighbour(
                                        ne + PuMath.modulo(elementLayer + vertexLayer, numLayers)
                                                * numElements).m_data[oppNeighIndex] = covEIdx;
                            }
                            
                            // border stuff
                            PiVector neigh = geom.getNeighbour(e);
                            // Border edges of the base mesh stay border edges (-1) in every layer.
                            // Only three neighbours are read, so elements are taken as triangles.
                            for (int k = 0; k < 3; k++)
                                if (neigh.m_data[k] == -1)
                                    cov.getNeighbour(covEIdx).m_data[k] = -1;
                        }
                        // An open star restarts every pass at its first element with element layer
                        // 0 and a fresh vertex copy. A boundary vertex therefore always gets
                        // numLayers separate copies.
                        elementLayer = 0;
                        vertexLayer++;
                    }
                }
            }
        }
        
        
        
        // Find lifted field (if field is given ...)
        if(field != null) {
            
            PgVectorField covField = new PgVectorField(3, 1);
            covField.setGeometry(cov);
            
            for(int i=0; i<numLayers; i++) {
                for(int e=0; e<numElements; e++) {
                    // Layer i takes field.getVector(e, i, 0, null), giving one vector per covering
                    // element.
                    covField.setVector(i*numElements+e, field.getVector(e, i, 0, null));
                }
            }
            cov.addVectorField(covField);
        }
        
        
        // Calculate the textures - if given!
        if(tex != null) {
            for(int i=0; i<numLayers; i++) {
                for(int e=0; e<numElements; e++) {
                    // Create array for textures
                    PdVector covTex[] = cov.getElementTexture(i*numElements+e);
                    // Set coordinates of texture:
                    int elementSize = cov.getElement(e).getSize();
                    for(int j = 0; j<elementSize; j++) {
                        covTex[j].copy(tex[e][j]);
                        
                        // Each layer sets one texture coordinate to 0.5. Layers 2 and 3 also
                        // negate the other coordinate, so the four layers get different
                        // coordinates from the same base texture.
                        switch (i) {
                            case 0:
                                covTex[j].m_data[1] = 0.5;
                                break;
                            case 1:
                                covTex[j].m_data[0] = 0.5;
                                break;
                            case 2:
                                covTex[j].m_data[1] = 0.5;
                                covTex[j].m_data[0] *= -1.;
                                break;
                            case 3:
                                covTex[j].m_data[0] = 0.5;
                                covTex[j].m_data[1] *= -1.;
                                break;
                        }
                    }
                }
            }
        }
        
        cov.assureDimOfElements();
        
        int numEdges = 0;
        for(int i = 0; i<numElements*numLayers; i++) {
            PiVector neigh = cov.getNeighbour(i);
            for(int j = 0; j<3; j++) {
                if(neigh.m_data[j] < i)
                    numEdges++;
            }
        }
        PgEdgeStar edgeStar[] = new PgEdgeStar[numEdges];
        numEdges = 0;
        for(int i = 0; i<numElements*numLayers; i++) {
            PiVector neigh = cov.getNeighbour(i);
            PiVector element = cov.getElement(i);
            for(int j = 0; j<3; j++) {
                if(neigh.m_data[j] < i) {
                    edgeStar[numEdges] = new PgEdgeStar(element.m_data[(j+1)%3], element.m_data[(j+2)%3]);
                    if(neigh.m_data[j] == -1)
                        edgeStar[numEdges].setValence(1);
                    else {
                        edgeStar[numEdges].setValence(2);
                        edgeStar[numEdges].setElementInd(1, neigh.m_data[j]);
                        edgeStar[numEdges].setNeighbourLocInd(1, cov.getOppVertexLocInd(i,j));
                    }
                    edgeStar[numEdges].setElementInd(0, i);
                    edgeStar[numEdges].setNeighbourLocInd(0, j);
                    numEdges++;
                }
            }
        }
        cov.allocateEdgeStars();
        
        cov.makeElementNormals();
        
        return cov;
    }
    
    
    /**
     * The PnCovering.makeCoveringFromBranchPoints() method calculates
     * a covering on the basis of a set of given branchpoints.
     * To this end it is necessary to calculate a Steiner-Tree.
     * Furthermore we have to set the branchTypes on the paths of the Steiner-Tree.
     * @param geom input trianglemesh for Steinertree
     * @param bPoints Vector of branchpoints for the Steinertree
     * @param bTypes Vector of branchtypes of bPoints
     * @param symmetryOrder number of layers for the covering
     * @param outTree output graph, containing the Steiner-Tree. A subgraph of this parameter is used as the cutgraph
     * @return the new covering
     */
    public static PgCovering makeCoveringFromBranchPoints(
            PgElementSet geom,
            PiVector bPoints,
            PiVector bTypes,
            int symmetryOrder,
            PgGraphOnElementSet outTree) {
        // Branch types must sum to 0, otherwise null is returned before anything is built.
        if(bTypes.sum() != 0) {
            PsDebug.warning("Branch types must sum to 0)");
            return null;
        }
        
        int numBPoints = bPoints.getSize();
        
        PgCovering cov = new PgCovering(geom, symmetryOrder);
        // set branch points
        cov.setBranchPoints(bPoints, bTypes);
        // Without branch points the covering is returned with its initial matchings.
        if(bPoints.getSize() == 0)
            return cov;
        
        // firstApproximation of Tree
        PgGraphOnElementSet tree;
        // The first branch point is the root, and paths run from the other branch points towards
        // it.
        int root = bPoints.m_data[0];
        if(outTree != null) {
            // if outputTree is given, the Steiner-Tree is stored in it
            tree = outTree;
        } else {
            //create Steiner Tree for bPoints
            tree = new PgGraphOnElementSet(geom, 0);
        }
        
        // get Steiner distanceNodesToHandles Tree
        PnGraphOnElementSet.makeSteinerTreeDNH(tree, geom, 0, root, bPoints);
        
        // mark all branchpoints as tagged
        for(int i = 0; i<numBPoints; i++) {
            // Tag 1 is set on the branch points only while stubs are removed and is cleared right
            // after. A tag 1 that was already set before this call is cleared as well.
            geom.setTagVertex(bPoints.m_data[i], 1);
        }
        
        // remove stubs from Tree
        PnAbstractGraph.removeStubs(tree, bPoints);
        
        // clear the tags again
        for(int i = 0; i<numBPoints; i++) {
            geom.clearTagVertex(bPoints.m_data[i], 1);
        }
        
        // number of edges of tree, that has already been treated.
        int numHandledEdges = 0;
        // vector of an element incident to given vertex
        PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
        // number of vertices of mesh
        int numVertices = geom.getNumVertices();
        // array indicating the marked nodes.
        PbVector markedNodes = new PbVector(numVertices);
        // init marked nodes array
        for(int i = 0; i<numBPoints; i++) {
            // Every branch point starts marked, and each one is unmarked right before its stub is
            // passed to removeStub.
            markedNodes.m_data[bPoints.m_data[i]] = true;
        }
        // iterate over all bPoints, set matchings until the maximum number of handled edges
        // is reached.
        while(numHandledEdges < numBPoints-1) {
            boolean done = true;
            /*	attention:
             the root branchPoint is not reachable with this algorithm */
            for(int bp = 1; bp<numBPoints; bp++) {
                // Only branch points that are currently leaves of the tree are handled. Index 0 is
                // the root and is never handled, so its type follows from the others through the
                // zero sum.
                int actNode = bPoints.m_data[bp];
                //find a stub, g^-1(branchtype(bPoint)) and set a matching on the path
                if(tree.getValence(actNode) == 1) {
                    // the given node is a stub, i.e. of valence equals one
                    done = false;
                    numHandledEdges++;
                    // find a g^-1(branchtype(bPoint))
                    // the correct matching m for the actNode branchpoint is the difference
                    // from already assigned mathings and the actual branch type.
                    int m = bTypes.m_data[bp] - cov.calcIndex(actNode, elementPerVertex.m_data[actNode]);
                    // get Path To root
                    PiVector path = PnAbstractGraph.pathToRoot(tree, actNode);
                    int len = path.getSize();
                    // until one but the last node in path...
                    for(int i = 0; i<len-1; i++) {
                        // find the branch point
                        PgVertexStar	star;
                        int v = path.m_data[i];
                        
                        star = new PgVertexStar();
                        star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
                        
                        
                        // find index of vertex i+1, this is the old index
                        // i also stands for the old indices due to the fact of adding and subtracting in turn
                        PiVector	link			= star.getLink();
                        int			loc				= link.getIndexOf(path.m_data[i+1]);
                        // If a path step is not in the link of v, the method returns null, and the
                        // covering with the matchings set so far is dropped.
                        if (loc < 0) {
                            PsDebug.warning("Error in neighbours");
                            return null;
                        }
                        int			e				= star.getElement().m_data[loc];
                        int			dim 			= geom.getDimOfElement(e);
                        // Adding dim keeps the index non-negative when v is corner 0. With edge k
                        // spanning corners k+1 and k+2, edge l-1 spans corner l (v) and corner
                        // l+1. Example: dim 3 and corner 0 give edge 2, which spans corners 0 and
                        // 1.
                        int locVInd = ( dim + star.getVertexLocInd().m_data[loc] - 1) % dim;
                        // m is added to the matching the edge already has, so paths of several
                        // branch points that share an edge accumulate.
                        cov.setMatching( e, locVInd, m + cov.getMatching(e, locVInd) );
                    }
                    
                    // mark the handeled branchpoint and remove the stub
                    markedNodes.m_data[actNode] = false;
                    // update tree
                    PnAbstractGraph.removeStub(tree, actNode, markedNodes);
                }
            }
            if(done) break;
        }
        return cov;
    }
    
    
    
    
    /**
     * The PnCovering.makeCoveringFromBranchPoints2() method calculates
     * a covering on the basis of a given set of branchpoints.
     * To this end it is necessary to calculate a Steiner-Tree.
     * Furthermore we have to set the branchTypes on the paths of the Steiner-Tree.
     * @param geom input trianglemesh for Steinertree
     * @param bPoints Vector of branchpoints for the Steinertree
     * @param bTypes Vector of branchtypes of bPoints
     * @param symmetryOrder number of layers for the covering
     * @param tree graph whose copy is used to build the cutgraph (null, if a shortest cut graph should be calculated)
     * @return  the new covering
     */
    public static PgCovering makeCoveringFromBranchPoints2(
            PgElementSet geom,
            PiVector bPoints,
            PiVector bTypes,
            int symmetryOrder,
            PgGraphOnElementSet tree) {
        
        if(bTypes.sum() != 0) {
            PsDebug.warning("Branch types must sum to 0)");
            return null;
        }
        
        int numBPoints = bPoints.getSize();
        
        // setup covering
        PgCovering cov = new PgCovering(geom, symmetryOrder);
        
        // set the branch points
        cov.setBranchPoints(bPoints, bTypes);
        if(bPoints.getSize() == 0)
            return cov;
        
        // create cut graph for bPoints
        if(tree == null) {
            tree = PnGraphOnElementSet.makeShortestCutGraph(geom, null, bPoints);
        }
        else {
            // The given tree is copied, so the pruning below leaves the caller's graph unchanged.
            tree = PgGraphOnElementSet.copyNew(tree);
        }
        
        PnAbstractGraph.makeSubtree(tree, tree, bPoints);
        
        // remove stubs from tree
        PnAbstractGraph.removeStubs(tree, bPoints);
        
        
        // number of edges of tree, that has already been treated.
        int numHandledEdges = 0;
        
        // vector of an element incident to given vertex
        PiVector elementPerVertex = PgVertexStar.getElementPerVertex(geom);
        
        // number of vertices of mesh
        int numVertices = geom.getNumVertices();
        
        // array indicating the marked nodes.
        PbVector markedNodes = new PbVector(numVertices);
        
        // init marked nodes array
        
        for(int i = 0; i<numBPoints; i++) {
            markedNodes.m_data[bPoints.m_data[i]] = true;
        }
        // iterate over all bPoints, set mathcings
        
        // until the maximum number of handled edges is reached
        while(numHandledEdges < numBPoints-1) {
            
            // If a whole pass finds no leaf branch point, the outer loop stops instead of
            // repeating the same pass. The covering is then returned with only the paths set so
            // far.
            boolean done = true;
            
            // attention: the root branchPoint is not reachable with this algorithm
            for(int bp = 1; bp<numBPoints; bp++) {
                
                int actNode = bPoints.m_data[bp];
                
                // try to find a stub and g^-1(branchtype(bPoint)) and set the matching on the corresponding path
                if(tree.getValence(actNode) == 1) {
                    // the given node is a stub, i.e. node of valence equals one
                    done = false;
                    // Each handled leaf counts as one edge, and numBPoints-1 leaves cover every
                    // branch point except the root.
                    numHandledEdges++;
                    
                    // find a g^-1(branchtype(bPoint))
                    // the correct matching m for the actNode branchpoint is the difference
                    // from already assigned mathings and the actual branch type.
                    int m = bTypes.m_data[bp] - cov.calcIndex(actNode, elementPerVertex.m_data[actNode]);
                    
                    // get Path To root
                    PiVector path = PnAbstractGraph.pathToRoot(tree, actNode);
                    
                    // number of vertices to handle
                    int len = path.getSize();
                    
                    // until one but the last node in path...
                    for(int i = 0; i<len-1; i++) {
                        // find the branch point
                        PgVertexStar	star;
                        int v = path.m_data[i];
                        
                        star = new PgVertexStar();
                        
                        star.makeVertexStar(geom, v, elementPerVertex.m_data[v]);
                        
                        // find index of vertex i+1, this is the old index
                        // i also stands for the old indices due to the fact of adding and subtracting in turn
                        PiVector	link			= star.getLink();
                        int			loc				= link.getIndexOf(path.m_data[i+1]);
                        if (loc < 0) {
                            PsDebug.warning("Error in neighbours");
                            return null;
                        }
                        int			e				= star.getElement().m_data[loc];
                        int			dim 			= geom.getDimOfElement(e);
                        // This uses the same edge choice as the first variant: the edge of e from
                        // corner l to corner l+1, kept non-negative by adding dim.
                        int locVInd = ( dim + star.getVertexLocInd().m_data[loc] - 1) % dim;
                        cov.setMatching( e, locVInd, m + cov.getMatching(e, locVInd) );
                        
                    }
                    
                    // mark the handeled branchpoint and remove the stub
                    markedNodes.m_data[actNode] = false;
                    
                    // update tree
                    PnAbstractGraph.removeStub(tree, actNode, markedNodes);
                }
            }
            if(done) break;
        }
        return cov;
    }
    
    
    
    
    /**
     * Keeps only the branch points of the covering whose type is not a multiple of numLayers;
     * their types are stored modulo numLayers.
     * @param covering input covering
     * @param branchPoints output vector of filtered branch points (may be null)
     * @param branchTypes output vector of filtered branch types (may be null)
     * @param numLayers number of layers
     */
    public static void filterBranchPoints(PgCovering covering, PiVector branchPoints, PiVector branchTypes, int numLayers) {
        
        if(covering == null) {
            PsDebug.warning("missing arguments.");
            return;
        }
        PiVector bp = covering.getBranchPoints();
        PiVector bt = covering.getBranchTypes();
        
        // Outputs are first sized for all entries and then trimmed to the number kept, and either
        // output may be null.
        if(branchPoints != null)
            branchPoints.setSize(bp.getSize());
        if(branchTypes != null)
            branchTypes.setSize(bt.getSize());
        
        int numEntries = 0;
        
        for(int i=0; i<bt.getSize(); i++) {
            // The test uses %, which is zero exactly for multiples even when the type is negative,
            // while the stored type is reduced with PuMath.modulo. Example with 4 layers: types 4,
            // -1 and 6 keep the last two.
            if(bt.getEntry(i) % numLayers != 0) {
                if(branchPoints != null)
                    branchPoints.m_data[numEntries] = bp.m_data[i];
                if(branchTypes != null)
                    branchTypes.m_data[numEntries] = PuMath.modulo(bt.m_data[i], numLayers);
                // increase numEntries
                numEntries++;
            }
        }
        if(branchPoints != null)
            branchPoints.setSize(numEntries);
        if(branchTypes != null)
            branchTypes.setSize(numEntries);
    }
    
    
    
    /**
     * makes a covering based on an integer-valued vector field given by mField each value is interpreted as an integer
     * matching
     * @param covering covering to be filled
     * @param mField field of matchings
     */
    public static void makeCoveringFromVectorField(PgCovering covering, PgVectorField mField) {
        if(covering == null) {
            PsDebug.warning("No covering.");
            return;
        }
        
        PgElementSet geom = covering.getGeometry();
        if(geom == null) {
            PsDebug.warning("No geometry set.");
            return;
        }
        
        int numElements = geom.getNumElements();
        PiVector[] neighb = geom.getNeighbours();
        // The matching arrays are written directly, so branch points are recomputed at the end.
        PiVector[] matching = covering.getMatching();
        
        // process elementwise
        for(int  e = 0; e<numElements; e++) {
            PiVector	element	= geom.getElement(e);
            int dim = element.getSize();
            PdVector	vector	= mField.getVector(e);
            for(int  i = 0; i<dim; i++) {
                // The cast truncates toward zero, so 1.9 becomes 1 and -1.9 becomes -1.
                int m = (int)vector.m_data[i];
                int ne = neighb[e].m_data[i];
                // Border edges get Integer.MAX_VALUE, the value the align methods skip.
                if(ne < 0)
                    // no neighbouringElement: should not be assigned
                    matching[e].m_data[i] = Integer.MAX_VALUE;
                else
                    matching[e].m_data[i] = m;
            }
        }
        // recalculate branchpoints based on the matchings
        covering.updateBranchpoints();
    }
    
    /**
     * method returns array of colors for the different matching types.
     * @param numLayers number of layers
     * @return one color per matching type
     */
    public static Color[] makeMatchingColors(int numLayers) {
        Color c[] = new Color[numLayers];
        // Matching 0 is black, and the others get fully saturated hues spread evenly from 0 to
        // 2/3. Example with 4 layers: hues 0, 1/3 and 2/3.
        c[0] = Color.black;
        for(int i = 0; i<numLayers-1; i++) {
            c[i+1] = Color.getHSBColor((float)(i * 2./3./(numLayers - 2)), 1.f, 1.f);
        }
        return c;
    }
    
    /**
     * returns array of geometries showing the different colored matchings types.
     * @param covering input covering
     * @return one polygon set per matching type
     */
    public static PgPolygonSet[] makeMatchingGeometry(PgCovering covering) {
        if(covering == null)
            return null;
        PgElementSet	geom			= covering.getGeometry();
        if(geom == null)
            return null;
        int				numLayers		= covering.getSymmetryOrder();
        int				numVertices		= geom.getNumVertices();
        
        PgPolygonSet[] edges = new PgPolygonSet[numLayers];
        
        Color[] matchingColors = makeMatchingColors(numLayers);
        
        for(int i = 0; i<numLayers; i++) {
            edges[i] = new PgPolygonSet(3);
            edges[i].setNumVertices(numVertices);
            edges[i].setVertices(geom.getVertices());
            
            // clear all tags
            for(int v = 0; v<numVertices; v++)
                edges[i].clearTagVertex(v, 1);
            edges[i].setName("Edges r = "+i);
            edges[i].showVertices(false);
            
            edges[i].setGlobalPolygonColor(matchingColors[i]);
        }
        
        // The set for matching 0 is hidden, so only edges whose matching is nonzero modulo
        // numLayers are shown.
        edges[0].setVisible(false);
        
        int numE				= geom.getNumElements();
        for(int e=0; e<numE; e++) {
            for(int i=0; i<3; i++) {
                // An interior edge is seen from both of its elements, and taking it only from the
                // element with the smaller index adds it once. Border neighbours are -1 and never
                // pass this test.
                if (geom.getNeighbour(e).m_data[i] >= e) {
                    // Determine which edge
                    int edgeInd		= geom.getElementEdge(e,i);
                    PgEdgeStar edge		= geom.getEdgeStar(edgeInd);
                    // Matchings are grouped modulo numLayers, so with 4 layers -1 and 3 share a
                    // set.
                    int m 			= PuMath.modulo(covering.getMatching(e, i), numLayers);
                    edges[m].addPolygon(new PiVector(edge.getVertexInd(0), edge.getVertexInd(1)));
                }
            }
        }
        return edges;
    }
    
    /**
     * parses a vectorField named "matching" in the geometry as matching for the given covering. All entries of the vector
     * field must be integers.
     * @param cov covering to be filled
     */
    public static void parseMatchingFromVectorField(PgElementSet geom, PgCovering cov) {
        int num = geom.getNumVectorFields();
        PgVectorField matchingField = null;
        // find field named "matching"
        for (int i = 0; i < num; i++) {
            PgVectorField field = geom.getVectorField(i);
            // Only the first field named exactly "matching" is used.
            if (field.getName().equals("matching") ) {
                matchingField = field;
                break;
            }
        }
        if(matchingField == null) {
            PsDebug.warning("No matching field found");
            return;
        }
        parseMatchingFromVectorField(geom, matchingField, cov);
    }
    
    /**
     * parses a vector field values as matching for the given covering. All entries of the vector field must be
     * integers.
     * @param cov covering to be filled
     */
    public static void parseMatchingFromVectorField(PgElementSet geom, PgVectorField field, PgCovering cov) {
        int numE = geom.getNumElements();
        for(int e = 0; e < numE; e++) {
            for(int i = 0; i < 3; i++) {
                double m = field.getVector(e).m_data[i];
                // Every entry, including those on border edges, must be an integer. The first
                // non-integer stops parsing and leaves the matchings set so far, without
                // recomputing branch points.
                if( (m - (int)m) != 0.0) {
                    PsDebug.warning("All matchings must be integers.");
                    return;
                }
                int intM = (int) m;
                int ne = geom.getNeighbour(e).m_data[i];
                // Each interior edge is checked once, from the element with the larger index, and
                // only that side is written.
                if(ne < 0 || e < ne)
                    continue;
                int nLocInd = geom.getOppVertexLocInd(e, i);
                // get matching on other side
                int neighbM = (int)field.getVector(ne).m_data[nLocInd];

                // The two sides of an edge must hold opposite values, and the first mismatch stops
                // parsing in the same way.
                if(neighbM != -intM) {
                    PsDebug.warning("Matching not valid");
                    return;
                }
                cov.setMatching(e, i, intM);
            }
        }
        cov.updateBranchpoints();
    }
    
    
    /**
     * Save matchings as vector field. Each matching is converted to double. Can be readed by parseMatchingFromVectorField().
     * @param geom mesh the field is added to
     * @param cov covering providing the matchings
     */
    public static void makeMatchingField(PgElementSet geom, PgCovering cov) {
        PgVectorField field = new PgVectorField(3, 1);
        field.setGeometry(geom);
        // parseMatchingFromVectorField looks for this name. Each call adds another field, and the
        // parser takes the first one it finds.
        field.setName("matching");
        // vectorField should not be shown!
        field.setVisible(false);
        
        int numE = geom.getNumElements();
        for(int e=0; e<numE; e++) {
            for(int i=0; i<3; i++) {
                // Border edges are written as 0 rather than the Integer.MAX_VALUE the covering may
                // hold there, so the field passes the integer test of
                // parseMatchingFromVectorField.
                if(geom.getNeighbour(e).m_data[i] < 0)
                    field.getVector(e).m_data[i] = 0.;
                else
                    field.getVector(e).m_data[i] = cov.getMatching(e, i);
            }
        }
        geom.addVectorField(field);
    }
    
    /**
     * Uses the given tree (or a shortest-path-tree, if none is given) and sets a new matching on the
     * covering surface, such that the matching towards the parent element equals 0.
     * @param cov covering to be aligned
     * @param tree tree on the elements (may be null)
     */
    public static void alignMatchings(PgCovering cov, PgGraphOnElementSet tree) {
        PgElementSet	geom			= cov.getGeometry();

        if(tree == null) {
            // Without a tree, a shortest path tree on the elements of geom is built and used.
            tree = new PgGraphOnElementSet(geom,1);
            // get shortest path tree on geom
            PnGraphOnElementSet.makeShortestPathTree(tree);
        }

        // get preordering of tree
        PiVector succ = PnAbstractGraph.makeSuccessors(tree);
        // iterate through graph and align rotations
        int e = tree.getRoots().m_data[0];
        // Elements are visited in successor order starting at the first root, and the walk ends
        // when succ gives a negative index.
        while(e >= 0) {
            // estimate matching in element i
            int pe = tree.getParent(e);
            if(pe >= 0){
                int locInd = geom.getNeighbour(e).getIndexOf(pe);
                // Subtracting r from all matchings of e makes the matching towards the parent 0.
                // Example: matchings 2, MAX_VALUE, -1 with the parent across edge 0 become 0,
                // MAX_VALUE, -3.
                int r = cov.getMatching(e, locInd);
                if(r != 0) {
                    // align all matchings to the parent matching.
                    for(int i = 0; i<3; i++) {
                        int m = cov.getMatching(e, i);
                        // Integer.MAX_VALUE marks a border edge and is kept as it is.
                        if(m == Integer.MAX_VALUE)
                            continue;
                        cov.setMatching(e, i, m - r);
                    }
                }
            }
            e = succ.m_data[e];
        }
    }
    
    /**
     * align matchings of covering and take care, that gaps does not change
     * !Warning: The matchings can get too high and the covering does not remain simply connected.
     * @param cov covering to be aligned
     * @param uGaps gaps in u-direction
     * @param vGaps gaps in v-direction
     * @param tree tree on the elements (may be null)
     */
    public static void alignMatchingsAndGaps(PgCovering cov, PdVector[] uGaps, PdVector[] vGaps, PgGraphOnElementSet tree) {
        PgElementSet	geom			= cov.getGeometry();

        if(tree == null) {
            tree = new PgGraphOnElementSet(geom,1);
            // get shortest path tree on geom
            PnGraphOnElementSet.makeShortestPathTree(tree);
        }

        // get preordering of tree
        PiVector succ = PnAbstractGraph.makeSuccessors(tree);
        // iterate through graph and align rotations
        int e = tree.getRoots().m_data[0];
        PdVector tmp = new PdVector(2);
        int symmetryOrder = cov.getSymmetryOrder();
        while(e >= 0) {
            // estimate matching in element i
            int pe = tree.getParent(e);
            if(pe >= 0){
                int locInd = geom.getNeighbour(e).getIndexOf(pe);
                int r = cov.getMatching(e, locInd);
                // s and t are read once before the loop, so they keep the parent edge's original
                // gap while that entry changes inside the loop.
                double s = uGaps[e].m_data[locInd];
                double t = vGaps[e].m_data[locInd];
                
                PiVector neigh = geom.getNeighbour(e);

                for(int i = 0; i<3; i++) {
                    int m = cov.getMatching(e, i);

                    if(m == Integer.MAX_VALUE)
                        continue;
                    int ne = neigh.m_data[i];
                    // Border edges have no other side to update.
                    if(ne < 0) continue;

                    int nLocNeighbInd = geom.getNeighbour(ne).getIndexOf(e);

                    if(r != 0) {
                        // align all matchings to the parent matching.
                        cov.setMatching(e, i, m - r);
                    }

                    // rotate r and s ...
                    tmp.m_data[0] = s; tmp.m_data[1] = t;
                    // m is the matching before alignment. On the parent edge m equals r, so (s, t)
                    // is subtracted without rotation and the parent gap becomes 0.
                    PnFrameField.rot(tmp, m - r, symmetryOrder);
                    
                    uGaps[e].m_data[i] -= tmp.m_data[0];
                    vGaps[e].m_data[i] -= tmp.m_data[1];

                    // and make the data consistent on the other side.
                    tmp.m_data[0] = uGaps[e].m_data[i];
                    tmp.m_data[1] = vGaps[e].m_data[i];
                    PnFrameField.rot(tmp, r-m, symmetryOrder);
                    uGaps[ne].m_data[nLocNeighbInd] = -tmp.m_data[0];
                    vGaps[ne].m_data[nLocNeighbInd] = -tmp.m_data[1];
                    
                }
            }
            e = succ.m_data[e];
        }
    }
    
    /**
     * converts the conformal texture coordinates of geom without boundaries to a covering-space.
     * @param uGaps contains the gaps of all edges of geom. Gap for edge Edge(i) of element j will be stored in uGaps[j][i].
     * uGaps is the u-gap for the neighbour of elementj at edge Edge(i).
     * uGap can be NULL. then no gaps are calculated.
     * @param vGaps contains the gaps of all edges of geom in v-direction. Gap for edge Edge(i) of element j will be stored
     * in vGaps[j][i].
     * vGap can be NULL. then no gaps are calculated.
     * @param geom SurfaceMesh with texture coordinates (PgElementSet.getElementTextures())
     * @return A PgCovering without boundaries which is consistent with the conformal structure of geom.
     */
    public static PgCovering makeCoveringFromParameterization(PgElementSet geom, int symmetryOrder, PdVector[] uGaps, PdVector[] vGaps) {
        // Per-corner element textures are required, and without them null is returned.
        PdVector tex[][]     = geom.getElementTextures();
        if(tex == null) {
            PsDebug.warning("No element textures given.");
            return null;
        }
        
        // The same absolute tolerance is used for the length comparison and for how close the
        // rotation must be to a whole step.
        double eps = 0.01;
        
        PgCovering cov = new PgCovering(geom, symmetryOrder);
        int numElements = geom.getNumElements();
        
        PdVector edge  = new PdVector(2);
        PdVector nEdge = new PdVector(2);
        
        for(int e = 0; e < numElements; e++) {
            for(int i = 0; i < 3; i++) {
                int ne = geom.getNeighbour(e).m_data[i];
                if(ne < 0) {
                    continue;
                }
                int ni = geom.getOppVertexLocInd(e, i);

                // Edge i spans corners i+1 and i+2, and the neighbour's edge is taken in reverse
                // corner order. For consistently oriented triangles both vectors then run between
                // the same two vertices in the same direction.
                edge.sub(tex[e][(i + 2) % 3], tex[e][(i + 1) % 3]);
                nEdge.sub(tex[ne][(ni + 1) % 3], tex[ne][(ni + 2) % 3]);
                
                double edgeLen  = edge.length();
                double nEdgeLen = nEdge.length();
                
                // Every failed check returns null, discarding the matchings set so far.
                if(Math.abs(edgeLen - nEdgeLen) > eps) {
                    PsDebug.warning("Edges do not have same length in texture space");
                    return null;
                }
                if(edgeLen < eps) {
                    PsDebug.warning("Edge length is zero in texture space.");
                    return null;
                }
                
                // get angle of the edge
                double angle = Math.acos(edge.m_data[0] / edgeLen);
                // move angle to the whole circle if necessary.
                if(edge.m_data[1] < 0)
                    angle = 2 * Math.PI -angle;
                // calculate angle of partiner edge
                double nAngle = Math.acos(nEdge.m_data[0] / nEdgeLen);
                if(nEdge.m_data[1] < 0)
                    nAngle = 2 * Math.PI -nAngle;
                
                // This is the angle difference in steps of 2π/symmetryOrder. Example with order 4:
                // angle 0 and nAngle π/2 give 1.0, so r = 1, while angle 3π/2 and nAngle 0 give
                // -3, which is not reduced.
                double diffAngle = (nAngle - angle) * symmetryOrder / (2 * Math.PI);
                int r = (int)Math.round(diffAngle);
                if(Math.abs(diffAngle - r) >= eps) {
                    PsDebug.warning("Edges are not rotated by multiples of symmetry order");
                    return null;
                }
                
                cov.setMatching(e, i, r);

                // If either gap array is null, only matchings are computed.
                if(uGaps == null || vGaps == null)
                    continue;
                edge.copy(tex[e][(i + 2) % 3]);
                
                // The gap of an edge is the neighbour's texture corner minus this element's corner
                // rotated by r steps.
                PnFrameField.rot(edge, r, symmetryOrder);
                
                nEdge.copy(tex[ne][(ni + 1) % 3]);
                nEdge.sub(edge);
                
                uGaps[e].m_data[i] = nEdge.m_data[0];
                vGaps[e].m_data[i] = nEdge.m_data[1];
                
                // The neighbour side uses the reverse rotation -r and the opposite difference.
                // Every interior edge is visited from both elements, and each visit writes both
                // sides.
                nEdge.copy(tex[ne][(ni + 1) % 3]);
                PnFrameField.rot(nEdge, -r, symmetryOrder);
                
                edge.copy(tex[e][(i + 2) % 3]);
                edge.sub(nEdge);
                
                uGaps[ne].m_data[ni] = edge.m_data[0];
                vGaps[ne].m_data[ni] = edge.m_data[1];
            }
        }
        return cov;
    }
}
