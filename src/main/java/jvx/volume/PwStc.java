package jvx.volume;

import java.util.Vector;

import jv.geom.PgEdgeStar;
import jv.geom.PgPolygonSet;
import jv.number.PuInteger;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.geom.PwCleanMesh;
import jvx.project.PjWorkshop;

/**
 * Workshop handling the surface topology classification for cube meshes.
 */
public class PwStc extends PjWorkshop {

// /////////////////////////////////////////////////////////////////////////
// Members
// /////////////////////////////////////////////////////////////////////////

    /**
     * Geometry to work on.
     */
    public PgCubeSet m_cubeSet;
    
    /**
     * Number of surfaces in the decomposition.
     */
    public int m_numSurfaces;
    
    /**
     * Array containing indices of all cubes in each surface.
     */
    public PiVector [] m_stc;
    
    /**
     * Number of STC elements (i.e. faces separating surfaces on one dimensional object).
     */
	int m_numStcElements;
	
    /**
     * Array of STC elements.
     */
    public PiVector [] m_stcElement;

    /**
     * Array containing for each cube the surface index.
     */
    public PiVector m_cubeToSurface;
    
    /**
     * Polygonal data structure containing the Reeg Graph of the STC.
     */
    public PgPolygonSet m_stcReebGraph;

    /*
     * Current surface to show.
     */
    protected PuInteger	m_surfaceIndex	  = new PuInteger("Surface Index", this);

// /////////////////////////////////////////////////////////////////////////
// Constructor
// /////////////////////////////////////////////////////////////////////////

    /**
     * Constructor.
     */
    public PwStc() {
        // Only the exact class calls init here, so a subclass initializes once from its own
        // constructor.
        super("STC");
        if (getClass() == PwStc.class)
            init();
    }

// /////////////////////////////////////////////////////////////////////////
// Method
// /////////////////////////////////////////////////////////////////////////

    public void init() {
        super.init();
        // Provisional range; computeStcConnectivity resets it to the number of surfaces found.
        m_surfaceIndex.setDefBounds(0,10,1,1);
        m_surfaceIndex.setDefValue(0);
        m_surfaceIndex.init();
    }

    /**
     * Receive geometry to work on.
     */
    public void setGeometry(PgGeometry geom) {
        super.setGeometry(geom);
        m_cubeSet = (PgCubeSet) geom;
        // Elements must exist before connectivity, which reads m_stcElement.
        computeStcElements();
        computeStcConnectivity();
    }
    
    /**
     * Compute the neighbourhood graph (Reeb Graph) of the surface topology classification.
     */
    public void computeStcNeighbourhood(){
    	if (m_cubeSet == null)
    		return;
    	// Needs computeStcConnectivity to have run; m_stc is filled there too.
    	if (m_cubeToSurface == null)
    		return;
    	m_stcReebGraph = new PgPolygonSet(m_cubeSet.getDimOfVertices());
    	int numSurfaces = m_stc.length;
    	int noc = m_cubeSet.getNumCubes();
    	
    	// Compute the mean position of each surface, set it as vertex of the graph.
    	m_stcReebGraph.setNumVertices(numSurfaces);
    	for (int i=0; i<numSurfaces; i++){
    		int nc = m_stc[i].getSize();
    		PdVector vertex = new PdVector(m_cubeSet.getDimOfVertices());
    		for (int j=0; j<nc; j++){
    			// Entries encode dir*noc + cube, so % noc gives the cube, e.g. noc=10 and 23 give
    			// cube 3.
    			vertex.add(m_cubeSet.getCenterOfCube(m_stc[i].m_data[j]%noc));
    		}
    		// Each surface holds at least its root index, so nc is at least 1.
    		vertex.multScalar(1./(double)nc);
    		m_stcReebGraph.setVertex(i, vertex);
    	}
    	
    	// Go over all faces, if separating two surfaces, letting surface index be one vertex
    	// and let the other surface index be the other vertex.
    	Vector edgeVector = new Vector();
    	PiVector neigh;
    	int [][] cts = new int [2][3];
    	int numDeleted;
    	for (int i=0; i<noc; i++){
    		neigh = m_cubeSet.getNeighbour(i);
    		for (int j=0; j<6; j++){
    			// Negative entries mean no neighbour across that side.
    			if (neigh.m_data[j] >= 0){
    				// Neigh is larger index than this cube
    				if (neigh.m_data[j] >= i){
    					// Get surface indices
    					for (int k=0; k<3; k++){
    						// Each cube has three surface slots, one per direction, stored at
    						// k*noc + cube.
    						cts[0][k] = m_cubeToSurface.m_data[k*noc+i];
    						cts[1][k] = m_cubeToSurface.m_data[k*noc+neigh.m_data[j]];
    					}
    					// Delete common surface.
    					numDeleted = 0;
    					// Each match strikes one entry on both sides, so a surface is not matched
    					// twice; neighbours are expected to share two surfaces.
    					for (int k=0; k<3; k++){
    						for (int m=0; m<3; m++){
    							if (cts[0][k] == cts[1][m]){
    								cts[0][k] = -1;
    								cts[1][m] = -1;
    								numDeleted++;
    								break;
    							}
    						}
    					}
    					// Check if enough surfaces were shared.
    					if (numDeleted < 2)
    						PsDebug.warning("Something went wrong in computing the surface neighbourhoods!");
                        // The leftovers form the graph edge, e.g. (4,7,9) and (4,9,12) leave the
                        // edge (7,12).
                        for (int k=0; k<3; k++){
    						if (cts[0][k] != -1){
    							for (int m=0; m<3; m++){
    								if (cts[1][m] != -1){
    									edgeVector.addElement(new PiVector(cts[0][k], cts[1][m]));
    									break;
    								}	
    							}
    						}
    					}
    				}
    			}
    		}
    	}
    	// Contruct polygon set for Reeb graph.
    	int numEdges = edgeVector.size();
    	m_stcReebGraph.setNumPolygons(numEdges);
    	for (int i=0; i<numEdges; i++){
    		m_stcReebGraph.setPolygon(i, (PiVector)edgeVector.elementAt(i));
    	}
    	PwCleanMesh.joinPolygons(m_stcReebGraph);
    }
    
    /**
     * Show the STC Reeb Graph by creating a polygon set (edges) with the vertices at the
     * surface positions in space and by linking an edge whereever two surfaces share common
     * faces.
     */
    public void showReebGraph(){
    	if (m_stc == null)
    		return;
    	// Recomputed when missing or when the surface count no longer matches the graph's
    	// vertices.
    	if ((m_stcReebGraph == null) || m_stcReebGraph.getNumVertices() != m_stc.length)
    	    computeStcNeighbourhood();
    	// m_display is null when the workshop has no display, and then nothing is shown.
    	if (m_display != null){
    		m_display.addGeometry(m_stcReebGraph);
    		m_display.update(m_stcReebGraph);
    	}
    }
    
    /**
     * Compute the connectivity decomposition into surfaces using the STC elements.
     */
    public void computeStcConnectivity(){
    	// Without elements the previous m_stc and m_cubeToSurface stay as they were.
    	if ((m_stcElement == null) || (m_stcElement.length == 0)) {
    		PsDebug.warning("Missing STC Faces");
    		return;
    	}
    	int noc = m_cubeSet.getNumCubes();
    	int numComp = 0;
    	int i, j, elSize, min, max;
    	
    	// tag each cube with a surface index; if neighbouring cubes belong to the same surface, the
    	// one tagged first determines the rest.
    	int [] mapDown = new int [3*noc];
    	// Union-find over the 3*noc direction slots; each slot starts as its own root.
    	for (i=0; i<3*noc; i++)
    		mapDown[i] = i;
    	PiVector el;
    	for (i=0; i<m_numStcElements; i++){
    		el = m_stcElement[i];
    		elSize = el.getSize();
    		if (elSize >= 2){
    			// find smallest index
    			min = el.m_data[0];
    			for (j=0; (j<elSize); j++)
    				if (min > el.m_data[j]) min = el.m_data[j];
    			// erase every index larger than this and note it has smaller equivalent.
    			for (j=0; (j<elSize); j++){
    				if (el.m_data[j] != min){
    					max = el.m_data[j];
    					// loop until found smallest index of max.
    					while (mapDown[max] != mapDown[min]){
    						if (mapDown[max] < mapDown[min]){
    							if (min == mapDown[min])
    								mapDown[min] = mapDown[max];
    							else
    								min = mapDown[min];
    						} else {
    							if (max == mapDown[max])
    								mapDown[max] = mapDown[min];
    							else
    							    max = mapDown[max];
    						}
    					}
    				}
    			}
    		}
    	}
    	// Compress the down mapping so each index maps to its root index
    	for (i=0; i<3*noc; i++)
    		while (mapDown[mapDown[i]] != mapDown[i])
    			mapDown[i] = mapDown[mapDown[i]];
    	
    	// Now map down to contiguous indices for all surfaces.
    	int [] compIndex = new int [3*noc];
    	// Roots are numbered in ascending order, so surface numbers follow their smallest slot
    	// index.
    	for (i=0; i<3*noc; i++)
    		if (mapDown[i] == i){
    			compIndex[i] = numComp;
    			numComp++;
    		}

    	// count number of elements in each surface
    	int [] numPointsInSurface = new int[numComp];
    	for (i=0; i<numComp; i++)
    		numPointsInSurface[i] = 0;
    	for (i=0; i<3*noc; i++)
    		if (mapDown[i] == i) numPointsInSurface[compIndex[i]]++;
    		else	 numPointsInSurface[compIndex[mapDown[i]]]++;
    	
    	// Store STC of the surface
   		m_stc = new PiVector[numComp];
    	for (i=0; i<numComp; i++)
    		m_stc[i] = new PiVector(numPointsInSurface[i]);
    	
    	// Fill the PiVector STC
    	m_cubeToSurface = new PiVector(3*noc);
      	for (i=0; i<numComp; i++)
    		numPointsInSurface[i] = 0;
       	// Slots are filled in ascending order, so each m_stc entry is sorted ascending.
       	for (i=0; i<3*noc; i++){
       		m_stc[compIndex[mapDown[i]]].m_data[numPointsInSurface[compIndex[mapDown[i]]]] = i;
       		numPointsInSurface[compIndex[mapDown[i]]]++;
       		m_cubeToSurface.m_data[i] = compIndex[mapDown[i]];
       	}

       	// Keeps the surface index field within 0..numComp-1, so selectSurface stays in range.
       	m_surfaceIndex.setBounds(0,numComp-1,1,10);
    }
    
    /**
     * Compute STC elements from edge links. An STC element is a face between two cube sides, separating
     * different surfaces in the topology decomposition.
     */
    public void computeStcElements(){
    	int noc = m_cubeSet.getNumCubes();
    	int numEdges = m_cubeSet.getNumEdges();
    	PiVector [] element = new PiVector [numEdges];
    	int numEl = 0;
    	
    	// Loop through edges of all cubes.
    	int val;
    	PgEdgeStar es;
    	int [] locInd = new int [2];
    	int [] vi;
    	for (int i=0; i<noc; i++){
    		for (int j=0; j<12; j++){
    			// Compute edge star.
    			es = PwCubeSet.computeEdgeStar(m_cubeSet, i, j, null);
    			val = es.getValence();
    			// Just process lowest numbered and smallest indexed edge.
    			boolean bSmallest = true;
    			for (int k=0; k<val; k++){
    				if (es.getElementInd(k) < i){
    					bSmallest = false;
    					break;
    				}
    			}
    			if (!bSmallest) continue;
    			
    			// Store STC element.				
				vi = new int[]{m_cubeSet.getCube(i).m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][0]],
						m_cubeSet.getCube(i).m_data[PgCubeSet.LOCAL_EDGE_TO_VERTEX[j][1]]};
				PiVector el = new PiVector(val);
				for (int k=0; k<val; k++){
					int cubeInd = es.getElementInd(k);
					for (int m=0; m<2; m++){
    					locInd[m] = m_cubeSet.getCube(cubeInd).getIndexOf(vi[m]);
    				}
					// Differences of the local endpoint indices map to a direction slot: 1 gives
					// 0, 2 gives 1, 4 gives 2.
					int dir = Math.abs(locInd[1]-locInd[0]);
					dir = (dir%4+2)%3;
					// Element entries use the same dir*noc + cube slot layout as m_cubeToSurface.
					el.m_data[k] = noc*dir + cubeInd;
				}
				element[numEl] = el;
				numEl++;
    		}
    	}    	

    	m_stcElement = element;
    	m_numStcElements = numEl;

    }
    
	/**
	 * Show a specified Surface.
	 * @param index Surface index of surface to show.
	 */
	public void selectSurface(int index){

		// Deselect all cubes
		int noc = m_cubeSet.getNumCubes();
		// Clears tag 1 on all cubes first, so only the chosen surface stays tagged.
		for (int i=0; i<noc; i++)
    		m_cubeSet.clearTagCube(i, 1);
        // Fill celected surfaces
		PiVector surface = m_stc[index];
		int numSurfaceCubes = surface.getSize();
		
		for (int i=0; i<numSurfaceCubes; i++)
    		m_cubeSet.setTagCube(surface.m_data[i]%noc, 1);

	}

    /**
     * Process change event of one of the NumberFields of this interface.
     */
	public boolean update(Object event) {
        if (event == m_surfaceIndex) {
        	selectSurface(m_surfaceIndex.getValue());
        	// Notifies listeners so the new tag selection shows on the cube set.
        	m_cubeSet.update(m_cubeSet);
        	return true;
        }
        return super.update(event);
    }

}
