package jvx.geom;

import java.awt.Color;
import java.util.Random;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgEdgeStar;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.geom.PgVectorField;
import jv.geom.PuCleanMesh;
import jv.number.PdColor;
import jv.number.PuBoolean;
import jv.number.PuInteger;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.vecmath.P_Vector;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * This PaveWorkshop includes a collection of methods for cleaning up meshes.
 * Assumes first selected geometry but can start on any number of geometries.
 */
public class PwCleanMesh extends PjWorkshop {

    /** Selected geometry. */
    protected PgElementSet      m_geom = null;

    /* Menu parameters */
	/** Basic parameters */
    protected PuBoolean         m_mergeVisible = new PuBoolean("Merge visible");
    protected PuBoolean         m_identifyVertices = new PuBoolean("Identify nearby vertices");
    protected PuBoolean         m_triangulate=new PuBoolean("Triangulate");

	/** Advanced: Element cleanup */
    protected PuBoolean         m_removeDegeneratedElements=new PuBoolean("Remove (combinatorically) degenerated elements");
    protected PuBoolean         m_removeDuplicateElements=new PuBoolean("Remove duplicate elements");
    protected PuBoolean         m_removeUnusedVertices=new PuBoolean("Remove unused vertices");

	/** Advanced: Make manifold */
    protected PuBoolean         m_makeManifold=new PuBoolean("Make manifold");
    protected PuBoolean         m_removeOverlaps=new PuBoolean("Remove overlaps");

	/** Advanced: Separate geometries */
    protected PuBoolean         m_splitToComponents=new PuBoolean("Split into connected components");
	protected PuInteger 		m_removeSmallComponents;

    /**
     * Registers for changes of m_splitToComponents so that update can switch the small-component
     * threshold on and off.
     */
    public PwCleanMesh(String name){
        super(name);
        // add as listener for updates
        m_splitToComponents.addUpdateListener(this);
		// The threshold field gets a blank label; init later gives it its bounds and default
		// value.
		m_removeSmallComponents = new PuInteger(" ");
        // init runs here only when the runtime class is exactly PwCleanMesh, so an overriding init
        // in a subclass does not run before that subclass's own fields are initialized.
        if(getClass() == PwCleanMesh.class) init();
    }

    /**
     * Delegates to the name-only constructor first, so every parameter exists before setGeometry
     * runs.
     */
    public PwCleanMesh(String name, PgElementSet geom){
        this(name);
        setGeometry(geom);
    }
    
    @Override
	public void init() {
        super.init();

    	/** Basic parameters */
        m_mergeVisible.setDefState(false);                  m_mergeVisible.init();
        m_identifyVertices.setDefState(true);               m_identifyVertices.init();
        m_triangulate.setDefState(true);                    m_triangulate.init();
        
		/** Advanced: Element cleanup */
        m_removeDegeneratedElements.setDefState(true);      m_removeDegeneratedElements.init();
        m_removeDuplicateElements.setDefState(true);        m_removeDuplicateElements.init();
        m_removeUnusedVertices.setDefState(true);           m_removeUnusedVertices.init();

		/** Advanced: Make manifold */
        m_makeManifold.setDefState(true);                   m_makeManifold.init();
        m_removeOverlaps.setDefState(false);                m_removeOverlaps.init();

		/** Advanced: Separate geometries */
        m_splitToComponents.setDefState(true);              m_splitToComponents.init();
		// With the default value 0 nothing is dropped in start, because every component has at
		// least zero elements.
		m_removeSmallComponents.setDefBounds(0,10,1,1);
		m_removeSmallComponents.setDefValue(0);
		m_removeSmallComponents.init();
    }
    

    @Override
	public void setGeometry(PgGeometry geom){
        // Anything other than an element set is rejected with a warning, and m_geom and the
        // base-class geometry stay as they were.
        if(geom==null || !(geom instanceof PgElementSet)){
            PsDebug.warning("Geom is not an PgElementSet.");
            return;
        }
        super.setGeometry(geom);
        m_geom=(PgElementSet)geom;
	}
    
    @Override
	public void setDisplay(PvDisplayIf display){
    	super.setDisplay(display);
    }
    
	@Override
	public void reset(){
        super.reset();
        // The saved copy is written into the existing m_geom, so the object keeps its identity,
        // and any display holding it shows the restored mesh.
        if(m_geom != null && m_geomSave != null){
            m_geom.copy(m_geomSave);
            update(this);
        }
    }

	/**
	 * Update method, recognize changes in the menu.
	 * 
	 * @param event Object
	 * @return boolean TRUE if event is processed.
	 */
	@Override
	public boolean update(Object event) {
    	// Only the split toggle is handled here, and the threshold field is enabled exactly while
    	// splitting is on. All other events go to the base class.
    	if(event == m_splitToComponents) {
			m_removeSmallComponents.setEnabled(m_splitToComponents.getState());
	        return true;
		}
        return super.update(event);
    }

	/** Names this workshop. */
    public String getName() { return "MeshCleaner workshop"; }

	/** Start method to execute the workshop. */
	public void start(){
        // Every other visible geometry is merged into m_geom and then taken off the display, so
        // the cleanup below sees a single mesh.
        if(m_mergeVisible.getState()==true){
            PgGeometryIf[] geoms = m_display.getGeometries();
            int num = geoms.length;
            for(int g=0; g<num; g++){
                // m_geom itself is skipped, so it is neither merged into itself nor removed.
                if((geoms[g].isVisible())&&(geoms[g]!=m_geom)) {
                    m_geom.merge(geoms[g]);
                    m_display.removeGeometry(geoms[g]);
                }
            }           
        }

        // The flags are passed in a fixed order; cleanMesh decides the sequence of the steps, not
        // the menu.
        cleanMesh(m_geom,
        		m_identifyVertices.getState(),
        		m_triangulate.getState(),
        		m_removeDegeneratedElements.getState(),
        		m_removeDuplicateElements.getState(),
        		m_removeUnusedVertices.getState(),
        		m_makeManifold.getState(),
        		m_removeOverlaps.getState());

        if(m_splitToComponents.getState()==true) {
        	int minNumElements = m_removeSmallComponents.getValue();
	        PgElementSet[] geoms = splitIntoComponents(m_geom);
	        // The input always leaves the display. With a single component, splitIntoComponents
	        // returns m_geom itself, which is added back if it is large enough.
	        m_display.removeGeometry(m_geom);
	        int num = geoms.length;
	        for(int g = 0; g < num; g++) {
	        	// A component needs at least minNumElements elements to be shown. With a threshold
	        	// of 3, a piece of 2 triangles is not added back.
	        	if (geoms[g].getNumElements() >= minNumElements) m_display.addGeometry(geoms[g]);
	        }
        }

        // The display is refreshed first, then the geometry, which may no longer be on the display
        // after a split.
        m_display.update(m_display);
        m_geom.update(m_geom);
	}
	
	/**
	 * Clean up a given mesh.
	 * Execute several cleanup procedures, one after the other.
	 * Sequence of execution is fixed, see following steps:
	 * <ol>
	 * <li>Identification of vertices (coinciding vertices get identified)
	 * <li>Triangulate
	 * <li>Remove degenerate elements
	 * <li>Sort out double elements
	 * <li>Remove unused vertices
	 * <li>Make manifold mesh
	 * <li>Remove overlapping elements
	 * </ol>
	 * @param geom					Input mesh
	 * @param identifyVertices		Identify coinciding vertices
	 * @param triangualte			Triangulate mesh
	 * @param removeDegenerate		Remove degenerate elements
	 * @param removeDuplicate		Remove duplicate elemenets
	 * @param removeUnused			Remove unused vertices
	 * @param makeManifold			Make a manifold
	 * @param removeOverlap			Remove overlapping elements
	 */
	public static void cleanMesh(
		PgElementSet geom,
		boolean identifyVertices,
		boolean triangualte,
		boolean removeDegenerate,
		boolean removeDuplicate,
		boolean removeUnused,
		boolean makeManifold,
		boolean removeOverlap
	){
		// Coinciding vertices are merged first. identifyEqualElements below compares vertex
		// indices only, so it finds geometric duplicates only after this step.
		if(identifyVertices==true) PuCleanMesh.identifyVertices(geom);
		if(triangualte==true) PgElementSet.triangulate(geom);
		if(removeDegenerate==true) PuCleanMesh.removeDegenerateElements(geom);
		// Duplicates are detected purely by vertex indices and in either orientation.
		if(removeDuplicate==true) identifyEqualElements(geom);
		// Unused vertices are removed after the element removals above, because those removals can
		// leave vertices that no element uses.
		if(removeUnused==true) geom.removeUnusedVertices();
		// makeManifold comes last among the active steps because it can add vertices and elements,
		// for example midpoints of edges with three or more elements.
		if(makeManifold==true) makeManifold(geom);
		if(removeOverlap==true) PsDebug.warning("Remove overlaps is not implemented yet");
	}
	
	/**
	 * Mark flat edges.
	 * An edge is defined as flat if the two neighbouring triangles 
	 * are on the same plane (with a given error bound).
	 * Marking a flat edge is a process of identifying and shrinking
	 * (collapsing) this edge.
	 * Save as a IdentifyFlatEdges
	 * 
	 * @param geom input mesh
	 * @param eps  accepted error bound
	 */
	public static int markFlatEdges( PgElementSet geom, double eps){
		return PwIdentify.markFlatEdges( geom, eps);
	}

	/**
	 * IdentifyFlatEdges.
	 * An edge is defined as flat if the two neighbouring triangles 
	 * are on the same plane (with a given error bound).
	 * Identifying a flat edge is a process of identifying and shrinking
	 * (collapsing) this edge.
	 * Save as MarkFlatEdges
	 * 
	 * @param geom input mesh
	 * @param eps  accepted error bound
	 */
	public static int identifyFlatEdges( PgElementSet geom, double eps){
		return PwIdentify.identifyFlatEdges( geom, eps);
	}
	
	/**
	 * IdentifyFlatRegions
	 * @param geom		Element set
	 * @param eps		Threshold
	 * @return			Number of affected regions
	 */
	public static int identifyFlatRegions( PgElementSet geom, double eps) {
		return PwIdentify.identifyFlatRegions( geom, eps);
	}
	
	/**
	 * MarkFlatRegions
	 * @param geom		Element set
	 * @param eps		Threshold
	 * @return			Number of affected regions
	 */
	public static int markFlatRegions( PgElementSet geom, double eps) {
		return PwIdentify.markFlatRegions( geom, eps);
	}

	/**
	 * This method identifies nearby vertices.
	 * It merges all vertices, that are nearer than eps.
	 * Vertices that are merged are set to m_vertex[i] = 0.5*(m_vertex[j]+m_vertex[i])
	 * 
	 * @param  eps   accepted error bound (if eps <= 0, all vertices get identified)
	 * @return numIdentified  the number of identified vertices.
	 */
	public static int identifyVertices( PgPointSet geom, double eps){
		return PuCleanMesh.identifyVertices( geom, eps);
	}

	/**
	 * Mark all vertices being close to another vertex by eps with a Vertex Tag (1).
	 * @param eps   length bound
	 */
	public void markVertices(double eps){
		markVertices( m_geom, eps);
	}

	/**
	 * Mark all vertices being close to another vertex by eps with a Vertex Tag (1).
	 * @param geom  geometry
	 * @param eps   length bound
	 */
	public static void markVertices( PgPointSet geom, double eps){
		PwIdentify.markVertices( geom, eps);
	}

	/** Remove Tag-Bits of marked elements or vertices. */
	public void removeMarks(){
		removeMarks( m_geom);
	}
    
	/**
	 * Remove Tag-Bits of marked elements or vertices.
	 * @param geom  geometry
	 */
	public static void removeMarks( PgGeometry geom){
		PwIdentify.removeMarks( geom);
	}
	
	/**
	 * Remove degenerate elements.
	 * If a triangle is degenerate it is removed by collapsing an edge of it.
	 * @param geom			Geometry
	 */
	public static void removeDegenerateElements( PgElementSet geom){
		PuCleanMesh.removeDegenerateElements( geom);
	}

	/**
	 * Check if there are degenerate triangles.
	 * @param geom			Element set
	 * @return false		no degeneration found
	 * 		   true			at leat one degeneration found
	 */
	public static boolean isDegenerated( PgElementSet geom){

		// A null geometry counts as not degenerate.
		if( geom == null)
			return false;

		PiVector elements[]   = geom.getElements();
		PiVector neighbours[] = geom.getNeighbours();
		PdVector vertices[]   = geom.getVertices();
		int      num          = geom.getNumElements();
		int      elem[];
		int      vertnum;

		// test for nearest neighbour cycles.
		// Nearest neighbour cycles are edges belonging to two completely equal triangles.
		for( int i=0;i<num;i++){
			vertnum = elements[i].getSize();

			// An element with fewer than three vertices is degenerate on its own.
			if( vertnum < 3) return true;

			elem = elements[i].m_data;

			for( int j = 0; j < vertnum; j++){

				// Neighbour slot k lies across the edge from vertex k+1 to k+2, so the edge (j,
				// j+1) is slot j-1. In a triangle with j=0 that is slot 2. The test "< i" also
				// holds for -1, so boundary edges shorter than 1e-10 are reported too.
				if(	(neighbours[i].m_data[(j+vertnum-1)%vertnum] < i) &&
					(PdVector.dist(vertices[elem[j]],vertices[elem[(j+1)%vertnum]]) < 1.0e-10)) {

					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Collapse all edges with length smaller eps.
	 * FirstEdge gets merged with second edge. Thus try to choose eps such that
	 * no chains of collapsed edges occur.
	 * @param geom
	 * @param eps
	 */
	static public void collapseEdges( PgElementSet geom, double eps){

		// A null geometry is left untouched.
		if(      geom == null) return;

		// Squared lengths are compared, so no square root is taken per edge.
		double           epsSqr = eps * eps;
		PiVector         element[]     = geom.getElements();
		PdVector         vertex[]      = geom.getVertices();
		PgVertexStar     vertexStar    = new PgVertexStar();
		PiVector         link          = new PiVector();
		PiVector         link2         = new PiVector();
		int              noe           = geom.getNumElements();
		boolean          bIdentified   = false;
		int i,j;


		for( i=0;i<noe;i++){

			// Elements tagged 2 are already marked for removal by an earlier collapse in this loop
			// and are skipped.
			if(!geom.hasTagElement( i, 2)){

				int elSize	= element[i].getSize();

				for( j = 0; j < elSize; j++){
					// Edge j is the one opposite vertex j, running from j+1 to j+2, which matches
					// neighbour slot j.
					int ind0 = element[i].m_data[(j + 1) % elSize];
					int ind1 = element[i].m_data[(j + 2) % elSize];

					// An edge whose two ends already share one index has nothing left to collapse.
					if( ind0 == ind1) continue;

					if( PdVector.sqrDist( vertex[ind0], vertex[ind1]) < epsSqr){
						// Set as soon as a short edge is found, even if the collapse is refused
						// below; it only triggers the final cleanup.
						bIdentified = true;

						// try to collapse edge
						vertexStar.makeVertexStar( geom, element[i].m_data[j], i);

						// No collapse when the opposite vertex, or the vertex across the edge in
						// the neighbour, has a star of exactly three elements.
						if( vertexStar.getSize() != 3){
							int oppInd = -1;

							// The neighbour-side test applies only when element i has a neighbour
							// across edge j; on a boundary edge oppInd stays -1.
							if( geom.getNeighbour(i).m_data[j] != -1){

								// oppVert is NeighbourVertex that is not in Triangle[i]
								oppInd = geom.getOppVertexInd( i, j);
								vertexStar.makeVertexStar( geom, oppInd, geom.getNeighbour(i).m_data[j]);
								if( vertexStar.getSize() == 3) continue;
							}

							// store oneRingVertex
							vertexStar.makeVertexStar( geom, element[i].m_data[(j + 1) % elSize], i);
							// The first link is copied before the star is rebuilt for the other
							// end, so it survives the next makeVertexStar call; link2 is read
							// directly.
							int linkSize = vertexStar.getSize();
							link.setSize(vertexStar.getSize());
							link.setSize(linkSize);
							link.copy( vertexStar.getLink());
							vertexStar.makeVertexStar( geom, element[i].m_data[(j + 2) % elSize], i);
							link2 = vertexStar.getLink();
							int linkSize2 = link2.getSize();

							// test if environment affected and how
							int  k,m;
							// Link condition: apart from the opposite vertex and the vertex across
							// the edge, the two ends must share no link vertex. A further shared
							// vertex would make two elements coincide after the collapse.
							boolean  bAllow = true;

							for( k=0;k<linkSize;k++) {
								if(     link.m_data[k]  == oppInd) continue;
								if(     link.m_data[k]  == element[i].m_data[j]) continue;
								for( m=0;m<linkSize2;m++) {
									if( link2.m_data[m] == oppInd) continue;
									if( link2.m_data[m] == element[i].m_data[j]) continue;

									// if triangles (vA,vB,k) and (vB,vA,m) j exist, allowance is reduced
									if(	 link.m_data[k] ==  link2.m_data[m]) {
										bAllow = false;
									}
								}
							}

							// collapseEdge runs without removal, so element and vertex indices
							// stay valid during the loop. A polygon loses one vertex instead of
							// vanishing, so for sizes above 3 the same element is visited again by
							// stepping i back.
							if( bAllow) {
								// if collapse is admissible then collapse edge
								collapseEdge( geom, i, j, false);

								// check again for same element
								if( elSize > 3) i--;
								break;
							}
						}
					}
				}
			}
		}

		// Cleanup runs only if some short edge was found. Removal renumbers elements and vertices,
		// which is why it waits until the loop has finished.
		if( bIdentified){
			geom.removeMarkedElements();
			PuCleanMesh.removeDegenerateElements(geom);
			geom.removeUnusedVertices();
		}

	}

	/**
	 * Sort out all equal elements.
	 * Two elements are equal, if they have the same combinatorical neighbours.
	 * Note this method independent of geometric criteria.
	 * 
	 * @param  geom   element set to be cleaned up.
	 */
	public static int[] identifyEqualElements(PgElementSet geom){

		// A null geometry returns null instead of an index array.
		if(      geom == null) return null;

		PiVector         element[]      = geom.getElements();
		int              noe            = geom.getNumElements();
		int              nov            = geom.getNumVertices();
		// Each element is filed only under its smallest vertex index. Equal elements share that
		// minimum, so comparing within one bucket finds every duplicate pair; (5,2,9) and (9,2,5)
		// both land under vertex 2.
		PiVector         elementsAtVertex[] = new PiVector[nov];

		int i, j, k, li;
		int elI0, elI1, locInd0, locInd1, m, elSize;
		int neav, elIndex0, elIndex1;
		PiVector         el0, el1;

		// make Elements at vertex
		for( i=0;i<noe;i++) {
			elSize = element[i].getSize();
			li    = element[i].m_data[0];

			for( j = 1; j < elSize; j++){
				if( element[i].m_data[j] < li){
					li = element[i].m_data[j];
				}
			}
			if( elementsAtVertex[li] == null) {
				elementsAtVertex[li] = new PiVector(0);
			}
			neav = elementsAtVertex[li].getSize();
			elementsAtVertex[li].setSize(neav+1);
			elementsAtVertex[li].m_data[neav] = i;
		}

		// loop through all elementsAtVertex and mark identical elements for removal
		for( i=0;i<nov;i++) {
			if( elementsAtVertex[i] != null) {
				neav = elementsAtVertex[i].getSize();

				for( j=0;j<neav-1;j++) {
					elIndex0 = elementsAtVertex[i].m_data[j];
					// An element already marked as a duplicate is not used as a reference again.
					if( geom.hasTagElement( elIndex0, 2))
						continue;

					for( k=j+1;k<neav;k++) {
						elIndex1 = elementsAtVertex[i].m_data[k];
						if( geom.hasTagElement( elIndex1, 2))
							continue;
						el0    = element[elIndex0];
						el1    = element[elIndex1];
						elSize = el0.getSize();

						// Elements of different size are never equal.
						if( elSize != el1.getSize()) {
							continue;
						}

						// find index of vertex i in both elements
						locInd0 =  -1;
						locInd1 =  -1;

						// Vertex i is the bucket's minimum, so it occurs in both elements and both
						// local indices are found.
						for( m=0;m<elSize;m++) {
							if( el0.m_data[m] == i) locInd0 = m;
							if( el1.m_data[m] == i) locInd1 = m;
						}

						// check if elements are equal in same order
						boolean bEqual = true;

						// Starting at vertex i, the remaining vertices are compared cyclically in
						// the same direction; (4,7,9) and (7,9,4) match.
						for( m=1;m<elSize;m++) {
							elI0 = el0.m_data[(m+locInd0)%elSize];
							elI1 = el1.m_data[(m+locInd1)%elSize];
							if(  elI0 != elI1) {
								bEqual = false;
								break;
							}
						}

						// check if elements are equal in opposite order
						if(      !bEqual) {
							bEqual = true;
							for( m=1;m<elSize;m++) {
								elI0 = el0.m_data[(m+locInd0)%elSize];
								elI1 = el1.m_data[(locInd1+elSize-m)%elSize];
								if(  elI0 != elI1) {
									bEqual = false;
									break;
								}
							}
						}

						if( bEqual) {
							// Only the later element of a pair is marked, so one copy of each
							// duplicate always remains.
							geom.setTagElement( elIndex1, 2);
						}
					}
				}
			}
		}
		// Removal renumbers the elements, so neighbours are rebuilt from scratch afterwards.
		int[] inds=geom.removeMarkedElements();
		geom.makeNeighbour();
		return inds;
	}

	/**
	 * Orientate geometry.
	 * All elements result in a triangulation with coherent orientation.
	 * 
	 * @param geom      geometry to be orientated.
	 */
	public static void orientate( PgElementSet geom){
		makeOrientation(geom);
	}
	
    /**
     * The elements are checked if they match the edge neighbour condition.
     * If necessary euqalization of element orientations is done.
     * 
     * @param geom   The geometry which has to be checked.
     * @return true, if equalization was successfull.
     */
    public static boolean makeOrientation(PgElementSet geom){
        
    	int noe=geom.getNumElements();
    	// Fewer than two elements cannot disagree in orientation.
    	if(noe<2) return true;    	

    	// Without neighbour information nothing can be propagated, and false is returned.
    	PiVector neighbour[] = geom.getNeighbours();
		// geometry has no neigbourInfo
		if(  neighbour == null)  return false;
		PiVector element[]   = geom.getElements();

    	PiVector elementEdge[] = null;
    	PgEdgeStar edgeStar[] = null;
    	// Element edges and edge stars are kept in step only when edges are enabled.
    	if(geom.isEnabledEdges()) {
	        elementEdge = geom.getElementEdges();
	        edgeStar = geom.getEdgeStars();
    	}
    	
    	PdVector elementNormal[] = null;
    	if(geom.hasElementNormals()) elementNormal = geom.getElementNormals();
    	
    	PdVector elementTex[][] = null;
    	if(geom.hasElementTextures()) elementTex = geom.getElementTextures();
    	
    	// visitedElem is a breadth-first queue of element indices, and bOriented marks elements
    	// whose orientation is settled. Each element enters the queue at most once, so noe slots
    	// suffice.
    	int visitedElem[]	= new int [noe];
    	boolean bOriented[] = new boolean [noe];
    	int nextFreeEl = 0, currEl = 0, minElemInd=0;
    	PiVector elem, neighElem;
		int i,j,k,elemSize, neighInd, elemInd,
			vert0, vert1, localInd, neighSize; 
		    	
    	// loop over all disconnected regions
    	while (minElemInd<noe-1){
    		bOriented[minElemInd] = true;
    		visitedElem[nextFreeEl]=minElemInd;
    		nextFreeEl++;

    		// loop over all elements in connected region
    		while ( currEl < nextFreeEl ){
    			elemInd = visitedElem[currEl];
    			elem = element[elemInd];
    			elemSize = elem.getSize();

    			for ( i = 0; i < elemSize; i++ ){
    				neighInd = neighbour[elemInd].m_data[i]; 

    				if ( neighInd != -1 ){
						if ( bOriented[neighInd] == false){	
							vert0 = elem.m_data[(i+1)%elemSize];
							vert1 = elem.m_data[(i+2)%elemSize];
							neighElem = element[neighInd];
							neighSize = neighElem.getSize();
							localInd = neighElem.getIndexOf(vert0);

							// If the neighbour runs through the shared edge in the same direction
							// (vert0 then vert1), the two orientations differ and the neighbour is
							// reversed.
							if ( neighElem.m_data[(localInd+1)%neighSize] == vert1 ){
								element[neighInd].invert(); // corrects element
								neighbour[neighInd].invert(); // corrects neighbour
								// After reversal, slot k must still lie opposite vertex k.
								// Reversed triangle (c,b,a) needs neighbours (n2,n1,n0), and
								// reversed quad (d,c,b,a) needs (n0,n3,n2,n1).
								neighbour[neighInd].shift(-3); // corrects new indices of neighbours	

								if ( elementEdge != null) {
									elementEdge[neighInd].invert();
									elementEdge[neighInd].shift(-3);
								}
								
								if ( edgeStar != null) {
									PgEdgeStar star;
									for ( j=0;j<neighSize;j++) {
										star=edgeStar[elementEdge[neighInd].m_data[j]];
										for (k=0;k<star.getValence();k++)
											if (star.getElementInd(k)==neighInd) break;
										int oldLocInd = star.getNeighbourLocInd()[k];
										// Local index of the reversed element in its edge star.
										// For a triangle it maps 0,1,2 to 2,1,0; for a quad it
										// maps 0,1,2,3 to 0,3,2,1.
										int newLocInd = (2*neighSize-1-oldLocInd-3)%neighSize;
										star.getNeighbourLocInd()[k]=newLocInd;
									}
								}
								
								// The element normal follows the reversed orientation.
								if ( elementNormal != null)
									elementNormal[neighInd].multScalar(-1.0);
								
								if ( elementTex != null)
									P_Vector.invert(elementTex[neighInd],neighSize);
							} 
							// The neighbour is marked settled whether or not it was reversed, and
							// queued so that its own neighbours get processed.
							bOriented[neighInd] = true;
							visitedElem[nextFreeEl]=neighInd;
							nextFreeEl++;
						}
    				}
    			}
    			currEl++;
    		}

    		// go on with next neighbourhood region
    		while ((bOriented[minElemInd]==true)&&(minElemInd<noe-1))
    			minElemInd++;
    	}
    	
    	// new element orientation -> new vertex normals

		if( geom.hasVertexNormals()) geom.makeVertexNormals();
    	
    	// Returns true whenever neighbour data exists. Elements already settled are not compared
    	// with each other here; isOrientatable performs that test.
    	return true;
    }

	/**
	 * Checks if a geometry can be orientated.
	 * Special conditions are carried out e.g. Mobius Strip is 
	 * bad (as it's not two-sided).
	 * However geometries with boundary and completely non-manifold structures 
	 * can be orientated. 
	 *
	 * @param geom            Element set.
	 * @return true , if the geometry is orientatble
	 */
	public static boolean isOrientatable(PgElementSet geom){
		int noe = geom.getNumElements();
		
		// Fewer than two elements are always orientable.
		if(noe<2) return true;

		// need neighbour information
		PiVector neighbour[] = geom.getNeighbours();
		if(  neighbour == null)
			return false;

		PiVector element[] = geom.getElements();
		// bSameOrientation holds each element's orientation relative to the first element of its
		// region. elementQueue is a breadth-first queue in which -1 marks a slot with nothing
		// queued yet.
		boolean bOrientationChecked[] = new boolean [noe];
		boolean bSameOrientation[]    = new boolean [noe];
		int elementQueue[]            = new int     [noe];

		for( int i=0;i<noe;i++) {
			elementQueue[i] = -1;
		}

		int minElement      = 0;
		elementQueue[0]         = 0;
		bOrientationChecked[0]  = true;
		bSameOrientation[0]     = true;

		int elementIndex, elementSize, neighIndex;

		int startElement            = 0;
		int nextFreeQueueIndex = 1;

		int neighSize;
		boolean bEqualOrientation;

		while (minElement<noe-1)  {
			elementIndex = elementQueue[minElement];

			// An empty slot means the current region is used up. The next unchecked element starts
			// a new region and becomes its own reference.
			if (elementIndex == -1) {
				// check all not previously checked elements
				for( int i=startElement;i<noe;i++) {
					if ( !bOrientationChecked[i] ){

						// remember where to start next time
						startElement              = i+1;
						elementQueue[minElement]  = i;
						nextFreeQueueIndex        = nextFreeQueueIndex+1;
						elementIndex                = i;
						bSameOrientation[i]       = true;
						bOrientationChecked[i]    = true;
						break;
					}
				}
			}

			// loop through all edges
			elementSize = element[elementIndex].getSize();
			for ( int i = 0; i < elementSize; i++ ) {
				neighIndex  = neighbour[elementIndex].m_data[i];

				// if an edge has no neighbour every orientation is o.k. -> dont take boundary edges
				if ( neighIndex == -1) continue;

				// Local index, in the neighbour, of the vertex opposite the shared edge.
				int oppIndex = geom.getOppVertexLocInd( elementIndex, i);
				neighSize = element[neighIndex].getSize();
				
				bEqualOrientation = false;

				// Vertices i+1, i+2 here equal vertices opp+2, opp+1 of the neighbour, so the
				// shared edge is traversed in opposite directions, which is what a coherent
				// orientation requires.
				if ( (  element[elementIndex].m_data[(i+1)%elementSize] == 
					element[neighIndex].m_data[(oppIndex+2)%neighSize]) 
    				&&( element[elementIndex].m_data[(i+2)%elementSize] == 
						element[neighIndex].m_data[(oppIndex+1)%neighSize])
						) {
					bEqualOrientation = true;
				}

				// An element reached again must agree: a coherent edge needs equal flags and an
				// incoherent one needs different flags. A mismatch means a loop that reverses
				// orientation, as on a Moebius strip.
				if ( bOrientationChecked[neighIndex] ) {
					if ( bEqualOrientation != (bSameOrientation[elementIndex]==bSameOrientation[neighIndex]) ) {
						return false;
					}
				} else {
					elementQueue[nextFreeQueueIndex]            = neighIndex;
					bOrientationChecked[neighIndex] = true;
					nextFreeQueueIndex++;

					// The neighbour's flag is derived from the current element, so each element's
					// flag is set once, when it is first reached.
					if ( bEqualOrientation ) {
						bSameOrientation[neighIndex] = bSameOrientation[elementIndex];
					} else {
						bSameOrientation[neighIndex] = !bSameOrientation[elementIndex];
					}
				}
			}
			minElement++;
		}

		return true;
	}
    
    /**
     * Detects connectivity components of the triangulation.
     * if any exists.
     *
     * @param geom   The geometry.
     * @return the number of connectivity components of the triangulation.
     */
    public static int getNumComponents(PgElementSet geom){
    	return computeConnectivityComponents(geom, null);
    }
    
	/**
	 * Detects connectivity components of the triangulation, if any exists.
	 * The procedure returns the number of connectivity components of the 
	 * triangulation. 
	 * If the returned integer is bigger 1 then the triangulation consists 
	 * of more then one component. The parameter componentIndex gets filled 
	 * with integers incrementally assigning those triangles adjacent to component n
	 * the number n.
	 *
	 * @param geom            the geometry to be checked.
	 * @param componentIndex  the result will be saved in here.
	 * @return the number of connectivity components of the triangulation
	 */
	public static int computeConnectivityComponents(PgElementSet geom, PiVector componentIndex){
		int noe = geom.getNumElements();
		
		// componentIndex is only ever enlarged, never shrunk.
		if(componentIndex != null && componentIndex.getSize() < noe)
			componentIndex.setSize(noe);
		
		// With 0 or 1 element the count equals noe; a single element gets component 0.
		if(noe<=1) {
			if(componentIndex!=null && noe == 1) componentIndex.setEntry(0,0);
			return noe;
		}

		// need neighbour information
		PiVector neighbours[] = geom.getNeighbours();
		// Without neighbour data every element is its own component, so 5 elements give 5
		// components.
		if( neighbours == null) {
			if(componentIndex != null) {
				for( int i=0;i<noe;i++) componentIndex.m_data[i] = i;
				return noe;
			} else return noe;
		}

		// visitedElem is a breadth-first queue shared by all regions; currEl and nextFreeEl keep
		// growing across regions.
		int[] visitedElem = new int [noe];
		boolean[] bVisited = new boolean [noe];
		for(int i = 0; i < noe; i++) bVisited[i] = false;
		int minElement = 0, nextFreeEl = 0, currEl = 0, elemInd, elemSize, neighInd; 
		PiVector neigh;

		int numComponents = 0;			

		// loop over all disconnected regions
		while (minElement<noe) {
			// Components are numbered from 0, in order of the smallest element index in each
			// region.
			if(componentIndex != null) componentIndex.m_data[minElement] = numComponents;

			bVisited[minElement] = true;
			visitedElem[nextFreeEl] = minElement;
			nextFreeEl++;

			// loop over all elements in connected region
			while ( currEl < nextFreeEl ){
				elemInd = visitedElem[currEl];
				elemSize = geom.getDimOfElement(elemInd);
				neigh = neighbours[elemInd];

				for ( int i = 0; i < elemSize; i++ ){
					neighInd = neigh.m_data[i]; 

					if(neighInd != -1 && (!bVisited[neighInd])){
						if(componentIndex != null) componentIndex.m_data[neighInd] = numComponents;
						bVisited[neighInd] = true;
						visitedElem[nextFreeEl]=neighInd;
						nextFreeEl++;
					}
				}
				currEl++;
			}

			// After a region is done, minElement moves to the first unvisited element; every
			// element before it is already visited.
			numComponents++;
			// go on with next neighbourhood region
			while ((minElement<noe)&&(bVisited[minElement]))
				minElement++;
		}
		return numComponents;
	}
	
	/**
	 * Removes all selected elements into a new geometry.
	 *
	 * @param geom  geometry 
	 */
	public static PgElementSet splitBySelection( PgElementSet geom){
		int noe = geom.getNumElements();
        PiVector elemIndex = new PiVector(noe);
		int ind = 0;
		for(int i = 0; i < noe; i++)
			if(geom.hasTagElement( i, 1)) {
				geom.setTagElement( i, 2);
				elemIndex.setEntry(ind,i);
				ind++;        		
			}
        // Shrinks the index list to the number of selected elements.
        elemIndex.setSize(ind);
        PgElementSet sel = new PgElementSet(geom.getDimOfVertices());
        sel.setName(geom.getName()+"-s");
        sel.copySelect(geom, elemIndex);
        // Tags 1 and 2 are cleared on the copy, so the new set is neither selected nor marked for
        // removal.
        for(int i = 0; i < ind; i++) {
    		sel.clearTagElement( i, 1);
    		sel.clearTagElement( i, 2);
        }
        geom.removeMarkedElements();
        return sel;
	}

	/**
	 * Detects connectivity components of the triangulation, if any exists.
	 * The procedure returns the number of connectivity components of the triangulation 
	 * and splits the triangulation into independet geometries.
	 * In case of one connectivity component the returned array contains only one entry,
	 * the geometry it self.
	 *
	 * @param geom            the geometry to be checked.
	 * @return the array of connectivity components of the triangulation
	 */
	public static PgElementSet[] splitIntoComponents(PgElementSet geom) {
		int noe = geom.getNumElements();
		PiVector cc = new PiVector(noe);
		int numComp = computeConnectivityComponents(geom,cc);

		PgElementSet[] components = new PgElementSet[numComp];
		// A single component returns the input object itself, not a copy; start puts it back on
		// the display in that case.
		if(numComp==1) {
			components[0] = geom;
			return components;
		}
        
		int[] noeComp = new int[numComp]; 
		// Element counts per component set the length of the index list used for each copy.
		for(int i = 0; i < noe; i++) noeComp[cc.getEntry(i)]++;

        PiVector elemIndex = new PiVector();
        int ind;
        
		for(int i = 0; i < numComp; i++) {
            components[i] = new PgElementSet(geom.getDimOfVertices());
            components[i].setName(geom.getName() + " " + PsConfig.getMessage(45003) + " " + i);
            int newNoe = noeComp[i];
            elemIndex.setSize(newNoe);
            ind = 0;
            // elemIndex lists this component's elements in ascending index order.
            for(int j = 0; j < noe; j++) if(cc.m_data[j] == i) {elemIndex.setEntry(ind,j); ind++;}
            components[i].copySelect(geom, elemIndex);
		}

		return components;
	}	
	
	/**
	 * Joins polygons for a PgPolygonSet.
	 * Joining works as follows:
	 * <ul>
	 * <li>Vertex selection: Each vertex with valence != 2 is selected. 
	 * <li>Edge collapse: The edges between selected vertices are collapsed (erased).
	 * <li>Edge flip. Each remaining edge is flipped.
	 * </ul>
	 * The resulting polygon-line pattern fits into the initial pattern.
	 */
	public static void joinPolygons(PgPolygonSet polygonSet){
	    int nov = polygonSet.getNumVertices();
		int numPoly = polygonSet.getNumPolygons();
		// pnv[v] lists the distinct vertices joined to v by some polygon edge; each edge is stored
		// once at each of its ends.
		PiVector pnv[] = PiVector.realloc(null, nov, 0);
		// edgeColor[v][k] is the colour of the polygon that first produced edge pnv[v][k].
		Color[][] edgeColor = new Color[nov][];
		if(polygonSet.hasPolygonColors())
		for(int i = 0; i < nov; i++) edgeColor[i] = new Color[0]; 
		
		for(int i = 0; i < numPoly; i++) {
			PiVector polygon = polygonSet.getPolygon(i);
			int poly_size = polygon.getSize();
			for(int j = 1; j < poly_size; j++) {
				int v0 = polygon.m_data[j - 1];
				int v1 = polygon.m_data[j];
				// Zero-length steps inside a polygon are ignored.
				if(v0 == v1)
					continue;
				
				PiVector eav0 = pnv[v0];
				PiVector eav1 = pnv[v1];
				boolean isStored = false;
			    int nn0 = eav0.getSize();
			    int nn1 = eav1.getSize();
				// An edge already stored from another polygon is not stored again, so shared
				// pieces of polygons become a single edge.
				for(int k = 0; k < nn0; k++)
					if(eav0.m_data[k] == v1) {
						isStored = true; 
						break;
					}
				if(isStored) 
					continue;
				eav0.setSize(nn0 + 1); eav0.m_data[nn0] = v1;
				eav1.setSize(nn1 + 1); eav1.m_data[nn1] = v0;
				
				if(polygonSet.hasPolygonColors()) {
					edgeColor[v0] = PdColor.realloc(edgeColor[v0], nn0 + 1);
					edgeColor[v1] = PdColor.realloc(edgeColor[v1], nn1 + 1);
               		edgeColor[v0][nn0] = polygonSet.getPolygonColor(i);
               		edgeColor[v1][nn1] = polygonSet.getPolygonColor(i);
				}
			}
		}
		Vector ps = new Vector();
		Vector pCol = new Vector();
		for(int i = 0; i < nov; i++) {
			PiVector eav = pnv[i];
		    int nn0 = eav.getSize();
			// Walks start only at vertices whose valence is not 2, or that carry vertex tag 1.
			// Valence-2 vertices lie inside a chain, and isolated untagged vertices are skipped.
			if((nn0 == 2 || nn0 == 0) && (!polygonSet.hasTagVertex(i, 1))) continue;
			for(int j = 0; j < nn0; j++) {
				// -1 marks an edge direction already used by an earlier walk.
				if(eav.m_data[j] == -1) 
					continue;
				int nextVertex = eav.m_data[j];
				PiVector poly = new PiVector(i, nextVertex);

				if(polygonSet.hasPolygonColors()) pCol.addElement(edgeColor[i][j]);
				int ll = 2;
				
				PiVector eav2 = pnv[nextVertex];
				// The edge is used up at both ends before the walk goes on.
				eav.m_data[j] = -1;
				int nn02 = eav2.getSize();
				for(int k = 0; k < nn02; k++)
					if(eav2.m_data[k] == i)
						eav2.m_data[k] = -1;
					
				// The chain extends through untagged valence-2 vertices and ends at the first
				// vertex with another valence or with tag 1.
				while(true) {
				   	
					if((nn02 != 2)||(polygonSet.hasTagVertex(nextVertex, 1))) {				   	
					   	ps.addElement(poly);
					   	break;
				   	}
				   	
					int pv = nextVertex;
				   	poly.setSize(ll + 1);
					// At a valence-2 vertex exactly one of the two entries is still unused,
					// because the entry leading back was cleared.
					if(eav2.m_data[0] == -1) {
						nextVertex = eav2.m_data[1];
						eav2.m_data[1] = -1;
					}else {
						nextVertex = eav2.m_data[0];
						eav2.m_data[0] = -1;
					}
					
					poly.m_data[ll] = nextVertex;
				   	ll++;
				
					eav2 = pnv[nextVertex];
					nn02 = eav2.getSize();
					for(int k = 0; k < nn02; k++)
						if(eav2.m_data[k] == pv) {
							eav2.m_data[k] = -1;
							break;
						}
				}
			}
		}

		// Second pass: what is left are closed loops made only of untagged valence-2 vertices.
		for(int i = 0; i < nov; i++) {
			PiVector eav = pnv[i];
		    int nn0 = eav.getSize();
			
			if(nn0 != 2) continue; 
			
			for(int j = 0; j < nn0; j++) {
				if(eav.m_data[j] == -1) 
					continue;
				int nextVertex = eav.m_data[j];
				PiVector poly = new PiVector(i, nextVertex);

				if(polygonSet.hasPolygonColors()) pCol.addElement(edgeColor[i][j]);
				int ll = 2;
				
				PiVector eav2 = pnv[nextVertex];
				eav.m_data[j] = -1;
				int nn02 = eav2.getSize();
					for(int k = 0; k < nn02; k++)
						if(eav2.m_data[k] == i)
							eav2.m_data[k] = -1;
				while(true){
				   
				  	// A closed loop repeats its start vertex at the end, so a loop through a, b, c
				  	// becomes (a,b,c,a).
				  	if(nextVertex == i) {				   	
					   	ps.addElement(poly);
					   	break;
				   	}	
				   		
					int pv = nextVertex;
				   	poly.setSize(ll + 1);
					if(eav2.m_data[0] == -1) {
						nextVertex = eav2.m_data[1];
						eav2.m_data[1] = -1;
					}else {
						nextVertex = eav2.m_data[0];
						eav2.m_data[0] = -1;
					}
					poly.m_data[ll] = nextVertex;
				
				   	ll++;
				
					eav2 = pnv[nextVertex];
					nn02 = eav2.getSize();
					for(int k = 0; k < nn02; k++)
						if(eav2.m_data[k] == pv) {
							eav2.m_data[k] = -1;
							break;
						}
				}
			}
		}
		
		numPoly = ps.size();
		// The old polygons are replaced by the walked ones in walk order.
		polygonSet.setNumPolygons(numPoly);
		polygonSet.removeMarkedPolygons();

		for(int i = 0; i < numPoly; i++) {
			polygonSet.setPolygon(i, (PiVector)ps.elementAt(i));
		}
		
	    // pCol holds one colour per walked polygon, taken from its first edge and in the same
	    // order as ps.
	    if(polygonSet.hasPolygonColors()) { 
			for(int i = 0; i < numPoly; i++) {
				polygonSet.setPolygonColor(i, (Color)pCol.elementAt(i));
			}
	    }
	}

	/**
	 * Return number of non-manifold vertices.
	 * A non-manifold vertex is a vertex that has a non manifold neighbourhood,
	 * means its neighbourhood is not a circle except if it is a boundary vertex, in which
	 * case its neighbourhood must be an interval.
	 * 
	 * @param geom  linear geometry representing a triangulation 
	 */
	public static int getNumNonManifoldVertices( PgElementSet geom) {

		int               noe               = geom.getNumElements();
		int               nov               = geom.getNumVertices();
		PgVertexStar     vertexStar    = new PgVertexStar();
		// Counts how many elements contain each vertex.
		PiVector         numElementsAtVertex = new PiVector(nov);
		PiVector         element[]     = geom.getElements();
		PiVector         elAtVert;
	
		int i,j,nn;

		// make Elements At Vertex
		for( i=0;i<noe;i++) {
			nn = element[i].getSize();
			for( j=0;j<nn;j++) {
				numElementsAtVertex.m_data[element[i].m_data[j]]++;
			}
		}

		boolean  vertexIsChecked[] = new boolean[nov];
		int       numNonManifoldVertices = 0;

		for(  i=0;i<noe;i++) {
			int elSize = element[i].getSize();

			for(  j = 0; j < elSize; j++) {
				int index = element[i].m_data[j];

				// check if the ratio elementValence==#Neighbours is broken if ratio must be 2
				if( !vertexIsChecked[index]) {

					// The star from element i follows neighbour links around the vertex. If it
					// reaches fewer elements than contain the vertex, those elements form more
					// than one fan and the vertex counts as non-manifold; for example, two cones
					// meeting at their tip give 6 incident elements but a star of 3.
					vertexStar.makeVertexStar( geom, index, i);
					elAtVert = vertexStar.getElement();
					if( elAtVert.getSize() < numElementsAtVertex.m_data[index]) {
						numNonManifoldVertices++;
					}
					vertexIsChecked[index] = true;
				}
			}
		}
		return numNonManifoldVertices;
	}

	/**
	 * Make manifold triangular mesh as set '.
	 * It is used to clean up degenerated meshes.
	 * It removes: <br>
	 * - non manifold edges <br>
	 * - non manifold vertices  <br>
	 * - bad neighbour situations <br>
	 * Running makeManifoldAsSet twice has no effect.
	 *
	 * @param  geom       geometry
	 */
	public static void makeManifold( PgElementSet geom) {
		
		// Degenerate elements go first. Splitting non-manifold edges rewrites elements, so
		// neighbours are rebuilt before splitNonManifoldVertices builds vertex stars.
		PuCleanMesh.removeDegenerateElements(geom);
		removeNonManifoldEdges(geom);
		geom.makeNeighbour();
		splitNonManifoldVertices(geom);
		removeNeighbourhoodDegenerations(geom);
		
	}
	
	/**
	 * Splits vertices with non manifold neighbourhood.
	 * @param geom   The geometry to be processed.
	 * @return for each vertex the index of the vertex it was copied from.
	 */
	public static PiVector splitNonManifoldVertices(PgElementSet geom){
	    int               noe               = geom.getNumElements();
		int               nov               = geom.getNumVertices();
		PgVertexStar     vertexStar    = new PgVertexStar();
		PiVector         numElementsAtVertex = new PiVector(nov);
		PiVector         element[]     = geom.getElements();
		PiVector         elAtVert;
	
		int i,j,k,l,nn;

		// make Elements At Vertex
		for( i=0;i<noe;i++) {
			nn = element[i].getSize();
			for( j=0;j<nn;j++) {
				numElementsAtVertex.m_data[element[i].m_data[j]]++;
			}
		}

		boolean  vertexIsChecked[] = new boolean[nov];
		int oldNov = nov;
		// oldIndex maps each vertex to the vertex it was copied from, which is the identity for
		// the original vertices.
		PiVector oldIndex = new PiVector(nov); // save former vertex indices
		for(i = 0; i < nov; i++) oldIndex.m_data[i] = i;
		
		// searching loop
		for(  i=0;i<noe;i++) {
			int elSize = element[i].getSize();

			for(  j = 0; j < elSize; j++) {
				int index = element[i].m_data[j];
				// Copies made in this call (index >= oldNov) are never split again.
				if (index >= oldNov) continue;

				// check if the ratio elementValence==#Neighbours is broken if ratio must be 2
				if(vertexIsChecked[index]) continue;

				vertexStar.makeVertexStar( geom, index, i);
				elAtVert = vertexStar.getElement();
				int ss = elAtVert.getSize();
				// The fan reached from element i moves to a new vertex nov. Its elements are
				// subtracted from the remaining count, so the other fans are tested again when the
				// vertex is reached later.
				if( ss < numElementsAtVertex.m_data[index]) {
					//mark neighElements
					for(k=0;k<ss;k++) {
						PiVector el = element[elAtVert.m_data[k]];
						int elSize1 = el.getSize();
						for(l = 0; l < elSize1; l++) {
							if(el.m_data[l] == index) el.m_data[l] = nov;
						}
					}
					numElementsAtVertex.m_data[index] -= ss;
					
					// create new vertex
					geom.addVertex(PdVector.copyNew(geom.getVertex(index)));
					oldIndex.addEntry(index);

					if( geom.hasVertexNormals()) 
						geom.setVertexNormal(nov, PdVector.copyNew(geom.getVertexNormal(index)));
					if( geom.hasVertexColors()) 
						geom.setVertexColor(nov, geom.getVertexColor(index));
					if( geom.hasVertexTextures()) 
						geom.getVertexTextures()[nov] = PdVector.copyNew(geom.getVertexTextures()[index]);

					// copy VectorField Values
					if(geom.getNumVectorFields()>0) {
						int numVF = geom.getNumVectorFields();
						for(k = 0; k < numVF; k++) {
							PgVectorField vf = geom.getVectorField(k);
							// Only vertex-based vector fields (based on 0) get an entry for the
							// new vertex.
							if(vf.getBasedOn() != 0) continue;
							vf.setNumVectors(nov + 1);
							vf.setVector(nov, PdVector.copyNew(vf.getVector(index)));
						}
					}

					// check boundary
					if((!vertexStar.isClosed())&&(geom.hasBoundary())) {
						PgBndPolygon[] bndList = geom.getBoundaries();
						int numBnd = geom.getNumBoundaries();
						int firstEl = elAtVert.m_data[0];
						int lastEl = elAtVert.m_data[ss - 1];
						for(k = 0; k < numBnd; k++) {
							int bndSize = bndList[k].getNumVertices();
							PiVector elIndex = bndList[k].getElementInd();
							PiVector vertexIndex = bndList[k].getVertexInd();
							for(l = 0; l < bndSize - 1; l++) {
								if((elIndex.m_data[l] == firstEl)||(elIndex.m_data[l] == lastEl)) {
									if(vertexIndex.m_data[l] == index) vertexIndex.m_data[l] = nov;
									if(vertexIndex.m_data[l + 1] == index) vertexIndex.m_data[l + 1] = nov;
								}
							}
						}
					}
					// Element i is in the fan just moved, so revisiting slot j finds the new index
					// and skips it. The old vertex stays unchecked, so its remaining fans are
					// tested when another element reaches it.
					nov++;
					j--; continue;
				}
				if( index < oldNov)
					vertexIsChecked[index] = true;
			}
		}
		// Example: splitting vertex 4 of a 10-vertex mesh appends vertex 10, and oldIndex ends
		// with the entry 4.
		return oldIndex;
	}
	
	/**
	 * Mark boundary end points.
	 */
	public void markBoundaryEndPoints(){
		markBoundaryEndPoints( m_geom);
	}

	
	/**
	 * Mark boundary end points.
	 * Start and end vertex of a boundary polygon are called end points.
	 * End points are marked by VertexTag BOUNDARY_ENDPOINT.
	 * @param geom    element set to mark.
	 */
	public static void markBoundaryEndPoints(PgElementSet geom){
        int nov = geom.getNumVertices();
		// Tag 1 is cleared on every vertex first, so old marks are gone even when there is no
		// boundary.
		for(int i = 0; i < nov; i++) geom.clearTagVertex(i, 1);
		
		if(!geom.hasBoundary()) return;

		PgBndPolygon[] bndList = geom.getBoundaries();
		int numBnd = bndList.length;
		
		for(int i = 0; i < numBnd; i++) {
			PiVector vertices = bndList[i].getVertexInd();
			int bndLength = bndList[i].getNumVertices();
		     
			// An empty boundary polygon has no end points.
			if(bndLength > 0) {
				geom.setTagVertex(vertices.m_data[0], 1);
				geom.setTagVertex(vertices.m_data[bndLength - 1], 1);
			}
		}
	}
	
	/**
	 * Mark corner vertices.
	 * Corner vertices have an angle smaller (bigger) than a given limit angle.
	 * 
	 * @param angle  limit angle in degree between 0 and 90.
	 */
	public void markCornerVertices(double angle){
		markCornerVertices( m_geom, angle);
	}
	
	/**
	 * Mark corner vertices.
	 * Corner vertices have an angle smaller (bigger) than a given limit angle.
	 * 
	 * @param geom   element set to process.
	 * @param    angle  limit angle in degree between 0 and 90.
	 */
	public static void markCornerVertices(PgElementSet geom, double angle){
        PdVector angleVector = new PdVector(geom.getNumVertices());
        int nov = geom.getNumVertices();
        boolean[] isBnd = new boolean[nov];
        int ne = geom.getNumElements();
        
        for(int i = 0; i < ne; i++) {
        	PiVector element = geom.getElement(i);
        	PiVector neighbour = geom.getNeighbour(i);
        	int ss = element.getSize();
        	
			 for(int j = 0; j < ss; j++) {
				PdVector vertexA = geom.getVertex(element.m_data[j]);
				PdVector vertexB = geom.getVertex(element.m_data[(j + 1) % ss]);
				PdVector vertexC = geom.getVertex(element.m_data[(j + 2) % ss]);	
				// The inner angle at vertex j+1 is added to that vertex's sum over all its
				// elements.
				angleVector.m_data[element.m_data[(j + 1) % ss]] += PdVector.angle(vertexB,vertexA,vertexC); // accumulate angle sum at vertex
				// An empty neighbour slot j means the edge from j+1 to j+2 is on the boundary.
				// Only boundary vertices are tested later: with limit 45, sums of 30 and 330 are
				// marked, because 360-330 is below 45.
				if(neighbour.m_data[j] == -1) {
					isBnd[element.m_data[(j + 1) % ss]] = true;
					isBnd[element.m_data[(j + 2) % ss]] = true;
				}
			}
 		}
		// loop second time over vertices and mark corners
		for(int i = 0; i < nov; i++) if(isBnd[i])
 			if((angleVector.m_data[i] < angle)||(360 - angleVector.m_data[i] < angle)) geom.setTagVertex(i, 1);
	}
	
	 /**
     * Planarity check for the elements in a PgElementSet.
     * @param eps  length bound
     * @return true, if the elements in geom are planar
     */
    public static boolean hasPlanarElements(PgElementSet geom,double eps){
        
        // triangles are always planar
    	if(geom.getDimOfElements()==3) return true;
    	
    	// vertices in the plane are always planar
    	if(geom.getDimOfVertices() <= 2) return true;
        
        // Element normals are created when missing, so this test can add normals to geom.
        PdVector vert[] = geom.getVertices();
        PiVector elem[] = geom.getElements();
        PdVector hvec   = new PdVector(3);
        
        // check if ElementNormals are computed or not and compute them if not 
        if(!geom.hasElementNormals())
            geom.makeElementNormals();
    	
        PdVector normal[] = geom.getElementNormals();
        
        int numOfElem = geom.getNumElements();
        
        // test planarity of elements
        for(int i=0;i<numOfElem;i++) {

        	int size = elem[i].getSize();
        	// a triangle is for sure planar and therefore just check for bigger elements
        	if(size > 3) {
	            // Offsets from vertex 0 are normalized before the dot product, so eps bounds the
	            // cosine of the angle to the normal, independent of element size.
	            for(int j=1;j<size-1;j++) {
	                hvec.sub(vert[elem[i].m_data[j]], vert[elem[i].m_data[0]]);
	                hvec.normalize();
	                if(Math.abs(hvec.dot(normal[i]))> eps)
	                    return false;
	            }
        	}
        }
        return true;
    }
   
    /**
     * PropagateParameterLinesAsSet. A PolygonSet is created containing polygons
     * along considered Parameterlinesets. Considered parameterLines are chosen
     * Cyclically whenever possible.
     *
     * @param    geom             PgElementSet to be processed.
     */
    public static PgPolygonSet getParameterLines(PgElementSet geom) {
        return PwParameterLines.getParameterLines( geom);
    }
    
	/**
	 * RefineParameterLines.
	 * Methods tries to refine quads of triangulation along existing parameter lines.
	 * Each quad which broken diagonal is on same parameter line as one of its neighbours 
	 * gets its opposite diagonal. This is blocked, if there are more then one broken diagonals. 
	 * @param    geom          element set to be processed.
	 * @param    steps         Numer of steps the refinement is performed.
	 */
	public static void refineParameterLines(PgElementSet geom, int steps){
	    PwParameterLines.refineParameterLines( geom, steps);
	}
	
	/**
	 * Cuts elementSet along given polygonSet.
	 * 
	 * Starting points have to be attached to existing vertices.
	 * Boundary Polygons are vertex indices stored in boundary curve class.
	 * The elementSet does not contain neighbourhood informations. 
	 * 
	 * @param    geom       element set to be processed
	 * @param     polygonSet polygonSet which is used to split geometry
	 */
	public static void cutAlongPolygonSet(PgElementSet geom, PgPolygonSet polygonSet) {
	    // A missing geometry or polygon set gives a warning and no change.
	    if(geom==null || polygonSet==null) {
			PsDebug.warning(PsConfig.getMessage(65000));
			return;
	    }
	    
	    // clone polygonSet for local changes
	    int nop = polygonSet.getNumPolygons();
	    if(nop == 0) return;
	    // Works on a clone, because polygon end points get rewritten below and the caller's set
	    // must stay unchanged.
	    PgPolygonSet polySet = (PgPolygonSet) polygonSet.clone();
		int nonp = 0;
		int nonv=0;

		// initialize data
	    Vector newVertices=new Vector();
	    boolean hasVertexColors = geom.hasVertexColors();
	    Vector  newVertexColors=new Vector();
	    boolean hasVertexNormals = geom.hasVertexNormals();
	    Vector  newVertexNormals=new Vector();
	    boolean hasVertexTextures = geom.hasVertexTextures();
	    Vector  newVertexTextures=new Vector();
	    int numVectorFields = geom.getNumVectorFields();
	    Vector  newVectors[] = new Vector[numVectorFields];
	    boolean vertexBased[] = new boolean[numVectorFields];
	    for (int l=0;l<numVectorFields;l++) {
	        vertexBased[l]=(geom.getVectorField(l)).getBasedOn()==0;
	        if (vertexBased[l]==true) newVectors[l]=new Vector();
	    }
		
	    // Initialize help data
	    int noe = geom.getNumElements();
	    int nov = geom.getNumVertices();
	    PiVector[] element = geom.getElements(); // do not makeNeighbour but use local changes
		// pnv[v] counts polygon edge ends at v; a positive value means v lies on some cut.
		PiVector pnv = new PiVector(nov); // pnv counts polygonsAtvertex -> vector with zeros
		for(int i = 0; i < nop; i++) {
			PiVector poly = polySet.getPolygon(i);
			int ss=poly.getSize();
			for(int j = 1; j < ss; j++) {
				pnv.m_data[poly.m_data[j - 1]]++;
				pnv.m_data[poly.m_data[j]]++;
			}
		}
        PgVertexStar vs = new PgVertexStar();
        PiVector[] elAtVert=new PiVector[nov];
		boolean[] vertStarIsClosed = new boolean[nov];
		boolean[] vertexVisited = new boolean[nov];
        // Stars are built once, before any element changes, for every vertex on a cut; later steps
        // use these saved element lists and closed flags.
        for (int i=0;i<noe;i++) {
            int elSize=element[i].getSize();
            for (int j=0;j<elSize;j++) {
				if (!vertexVisited[element[i].m_data[j]]) {
					vertexVisited[element[i].m_data[j]] = true;
					if (pnv.m_data[element[i].m_data[j]] > 0) {
						vs.makeVertexStar(geom, element[i].m_data[j], i);
						elAtVert[element[i].m_data[j]] = PiVector.copyNew(vs.getElement());
						vertStarIsClosed[element[i].m_data[j]] = vs.isClosed();
					}
            	}
            }
        }

		// get NeighbourInformation and make it local
		PiVector[] neighbour = geom.getNeighbours();
		
		// create local copy of pivector poly-i and use it to split geometry
		for(int i = 0; i < nop; i++) {
			// Each inner vertex of a polygon gets a new copy. Star elements on one side of the cut
			// move to the copy, and those on the other side keep the old index. poly1 records the
			// copies.
			PiVector poly0 = polySet.getPolygon(i);
			PiVector poly1 = PiVector.copyNew(poly0);
			int len = poly0.getSize();

			if(len > 2){ // polygon has inner vertices
	            // running 
	            int previousOld = poly0.m_data[0]; // start vertex
	        	int previousNew = poly0.m_data[0]; // start vertex
	        	int current = poly0.m_data[1]; // first inner vertex
	        	int next = poly0.m_data[2]; // second inner vertex
	        		
	            for(int j = 1; j < len - 1; j++) {
	            	// get elAtVertex cycle
					PiVector elem = elAtVert[current];
					int nne = elem.getSize();
		            boolean[] elGetsNewVertex = new boolean[nne];
					
		            // initialize parameters
					int indexNew = -1;
					int localInd = -1;
					 
					// find previous Point in triangulation and its index in current star
					for(int k = 0; k < nne; k++) {
	            		PiVector elNew = element[elem.m_data[k]];
	            		int size = elNew.getSize();
	            		for(int l = 0; l < size; l++) {
	            			if(elNew.m_data[l] == previousNew) {
	            				indexNew = k;
	            				localInd = l;
	            			}
	            		}	
					}
					
					int indexOld;
					
					PiVector elNew = element[elem.m_data[indexNew]];
					int size = elNew.getSize();
					PiVector neigh = neighbour[elem.m_data[indexNew]];

	
					// find out neighbours are left or right neighbour
					if(elNew.m_data[(localInd - 1 + size) % size] == current) {
						if(elem.m_data[(indexNew + 1) % nne]
						 == neigh.m_data[(localInd - 2 + size) % size])
							indexOld = (indexNew + 1) % nne;
						else 
							indexOld = (indexNew - 1 + nne) % nne;
					}else {
						if(elem.m_data[(indexNew + 1) % nne]
						 == neigh.m_data[(localInd - 1 + size) % size])
							indexOld = (indexNew + 1) % nne;
						else 
							indexOld = (indexNew - 1 + nne) % nne;
					}
					// now indexOld is left and indexNew is right neighbour relative to current star vertex
					
					//break in old neighbourhood
		            boolean newBroken = false;
	            	// Walks from the previous-vertex side until the edge toward the next cut
	            	// vertex, marking elements that take the new vertex, or stops where the star
	            	// ends at a boundary.
	            	while((!newBroken)&&(previousNew != next)) {
	            		elGetsNewVertex[indexNew] = true;
	            		elNew = element[elem.m_data[indexNew]];
	            		neigh = neighbour[elem.m_data[indexNew]];
	            		size = elNew.getSize();
	            		for(int k = 0; k < size; k++)
	            			if(elNew.m_data[k] == previousNew) localInd = k;

	            		if(elNew.m_data[(localInd - 1 + size) % size] == current) {
							if(elem.m_data[(indexNew + 1) % nne]
		            		 == neigh.m_data[(localInd - 3 + size) % size])
		            			indexNew = (indexNew + 1) % nne;
	            			else 
		            			if(elem.m_data[(indexNew - 1 + nne) % nne]
		            			 == neigh.m_data[(localInd - 3 + size) % size])
		            				indexNew = (indexNew - 1 + nne) % nne;
	            			else 
		            			newBroken = true;
 							
	            			previousNew = elNew.m_data[(localInd - 2 + size) % size];
						}else {
							if(elem.m_data[(indexNew + 1) % nne]
			            	 == neigh.m_data[localInd])
			            		indexNew = (indexNew + 1) % nne;
		            		else 
			            		if(elem.m_data[(indexNew - 1 + nne) % nne]
			            		 == neigh.m_data[localInd])	
			            			indexNew = (indexNew - 1 + nne) % nne;
		            		else newBroken = true;
	            			previousNew = elNew.m_data[(localInd + 2) % size];
	            		}
	            	}
	            	
	            	// break in new neighbourhood
	            	
		            boolean oldBroken = false;
	            	// The opposite walk marks the elements that keep the old vertex.
	            	while((!oldBroken)&&(previousOld != next)) {
	            		elGetsNewVertex[indexOld] = false;
	            		PiVector elOld = element[elem.m_data[indexOld]];
	            		neigh = neighbour[elem.m_data[indexOld]];
	            		size = elOld.getSize();
	            		for(int k = 0; k < size; k++)
	            			if(elOld.m_data[k] == previousOld) localInd = k;
	            		if(elOld.m_data[(localInd - 1 + size) % size] == current) {
							if(elem.m_data[(indexOld + 1) % nne]
		            		 == neigh.m_data[(localInd - 3 + size) % size])
		            			indexOld = (indexOld + 1) % nne;
	            			else 
		            			if(elem.m_data[(indexOld - 1 + nne) % nne]
		            			 == neigh.m_data[(localInd - 3 + size) % size])
		            				indexOld = (indexOld - 1 + nne) % nne;
	            			else 
		            			oldBroken = true;
	            			previousOld = elOld.m_data[(localInd - 2 + size) % size];
						}else {
							if(elem.m_data[(indexOld + 1) % nne]
			            	 == neigh.m_data[localInd])
			            		indexOld = (indexOld + 1) % nne;
		            		else 
			            		if(elem.m_data[(indexOld - 1 + nne) % nne]
			            		 == neigh.m_data[localInd])	
			            			indexOld = (indexOld - 1 + nne) % nne;
		            		else oldBroken = true;
	            			previousOld = elOld.m_data[(localInd + 2) % size];
	            		}
	            	}

	            	// if oldIndex broken and newIndex not broken finish newIndex breaking
	            	if(oldBroken) {
	            		while(!newBroken) {
	            			elGetsNewVertex[indexNew] = false;
	            			elNew = element[elem.m_data[indexNew]];
	            			neigh = neighbour[elem.m_data[indexNew]];
	            			size = elNew.getSize();
	            			for(int k = 0; k < size; k++)
	            				if(elNew.m_data[k] == previousNew) localInd = k;

	            			if(elNew.m_data[(localInd - 1 + size) % size] == current) {
								if(elem.m_data[(indexNew + 1) % nne]
		    	        		 == neigh.m_data[(localInd - 3 + size) % size])
		    	        			indexNew = (indexNew + 1) % nne;
	        	    			else 
		            				if(elem.m_data[(indexNew - 1 + nne) % nne]
		            				 == neigh.m_data[(localInd - 3 + size) % size])
		            					indexNew = (indexNew - 1 + nne) % nne;
	            				else 
		            				newBroken = true;
	            				previousNew = elNew.m_data[(localInd - 2 + size) % size];
							}else {
								if(elem.m_data[(indexNew + 1) % nne]
				            	 == neigh.m_data[localInd])
				            		indexNew = (indexNew + 1) % nne;
		            			else 
			            			if(elem.m_data[(indexNew - 1 + nne) % nne]
			            			 == neigh.m_data[localInd])	
			            				indexNew = (indexNew - 1 + nne) % nne;
		            			else newBroken = true;
	            				previousNew = elNew.m_data[(localInd + 2) % size];
	            			}
	            		}

	            	// if newIndex broken and oldIndex not broken finish oldIndex breaking
	            	}else {
	            		// If the new side reached a boundary first, the rest of the old side takes
	            		// the new vertex.
	            		if(newBroken) {
	            			while(!oldBroken) {		
	            				elGetsNewVertex[indexOld] = true;
			            		PiVector elOld = element[elem.m_data[indexOld]];
			            		neigh = neighbour[elem.m_data[indexOld]];
			            		size = elOld.getSize();
			            		for(int k = 0; k < size; k++)
			            			if(elOld.m_data[k] == previousOld) localInd = k;
			            		if(elOld.m_data[(localInd - 1 + size) % size] == current) {
									if(elem.m_data[(indexOld + 1) % nne]
				            		 == neigh.m_data[(localInd - 3 + size) % size])
				            			indexOld = (indexOld + 1) % nne;
		            				else 
				            			if(elem.m_data[(indexOld - 1 + nne) % nne]
				            			 == neigh.m_data[(localInd - 3 + size) % size])
				            				indexOld = (indexOld - 1 + nne) % nne;
		            				else 
				            			oldBroken = true;
		            				previousOld = elOld.m_data[(localInd - 2 + size) % size];
									
									}else {
										if(elem.m_data[(indexOld + 1) % nne]
					    	        	 == neigh.m_data[localInd])
					    	        		indexOld = (indexOld + 1) % nne;
			    	        		else 
				    	        		if(elem.m_data[(indexOld - 1 + nne) % nne]
				    	        		 == neigh.m_data[localInd])	
				    	        			indexOld = (indexOld - 1 + nne) % nne;
			    	        		else oldBroken = true;
		    	        			previousOld = elOld.m_data[(localInd + 2) % size];
			            		}
	            			}
	            		}
	            	}

	            	// set new VertexIndex
	            	int oldVertexInd = poly0.m_data[j];
	            	// Copies are numbered after the original vertices in creation order: the first
	            	// is nov, the next nov+1.
	            	int newVertexInd = nov + nonv;
	            	nonv++;
	            	
					// add Vertex to geom, make values of old vertex to value of new vertex
					newVertices.addElement(PdVector.copyNew(geom.getVertex(oldVertexInd)));
					if(hasVertexColors) {
			            newVertexColors.addElement(geom.getVertexColor(oldVertexInd));
					}
					if(hasVertexNormals) {
			            newVertexNormals.addElement(((PdVector) (geom.getVertexNormal(oldVertexInd)).clone()));
					}
					if(hasVertexTextures) {
			            newVertexTextures.addElement(PdVector.copyNew(geom.getVertexTexture(oldVertexInd)));
					}
					
					// copy vectorValues
					for(int k = 0; k < numVectorFields; k++)
			            if (vertexBased[k]) newVectors[k].addElement(PdVector.copyNew(geom.getVectorField(k).getVector(oldVertexInd)));

	            	// set values for current position
	            	poly1.m_data[j] = newVertexInd;
	            	// Setting pnv to 0 keeps this inner vertex out of the end-point pass below.
	            	pnv.m_data[current] = 0; // stop using current as defined 
	            	
	            	// change elements
            		for(int k = 0; k < nne; k++)
            			if(elGetsNewVertex[k]) element[elem.m_data[k]].changeValue( current, newVertexInd);

	            	// set Vertices to current next
	            	current = next;
	            	
	            	// set old vertices to Left and to
	            	if(j < len - 2) next = poly0.m_data[j + 2];
	            	previousOld = oldVertexInd;
	            	previousNew = newVertexInd;
	            } // finished splitting polygon i
			}

			// add new polygon to polygonSet if its meaningfull
			if(poly1.getSize() == 2 && geom.hasTagVertex(poly1.m_data[0], 14) && geom.hasTagVertex(poly1.m_data[1], 14)) {
				// A two-vertex polygon between two vertices with tag 14 is kept only if exactly
				// two star elements of its first vertex contain its second vertex.
				PiVector ee = elAtVert[poly1.m_data[0]];
				int es = ee.getSize();
				int numTouchingEls = 0;
				for(int j = 0; j < es; j++) {
					PiVector el = element[ee.m_data[j]];
					int elSize = el.getSize();
					for(int k = 0; k < elSize; k++)
						if(el.m_data[k] == poly1.m_data[1]) numTouchingEls++;
				}

				if(numTouchingEls == 2) {
					polySet.setNumPolygons(nop + nonp + 1);
					polySet.setPolygon(nop + nonp, poly1);
					nonp++;
				}
			}else {
				// polySet now holds the original polygons followed by their rewritten copies.
				polySet.setNumPolygons(nop + nonp + 1);
				polySet.setPolygon(nop + nonp, poly1);
				nonp++;
			}
		}
		
		int numPolygons = polySet.getNumPolygons();
		PiVector[] polygons = polySet.getPolygons();
		
		// mark boundary endpoints because they do not need a multiple points
		if(geom.hasBoundary()) {
			// Boundary end points get tag 1, which the end-point pass below reads.
			PgBndPolygon[] bndList = geom.getBoundaries();
			int numBnd = bndList.length;

			for(int j = 0; j < numBnd; j++) {
				PiVector indices = bndList[j].getVertexInd();
         		int len = indices.getSize();
				geom.setTagVertex(indices.m_data[0],1);
				geom.setTagVertex(indices.m_data[len - 1],1);
			}		
		}
        
		// copy new VertexPositionList to Geometry
		geom.setNumVertices(nov + nonv);
		// Vertices created by the polygon pass receive their positions; their other attributes are
		// set after the end-point pass.
		for(int i = 0; i < nonv; i++)
    		geom.setVertex(nov + i, (PdVector) newVertices.elementAt(i));
				
		// check for multiple vertices, determine index registration and correct all vertices with multiplicity != 1
		for(int i = 0; i < nov; i++) {
			// A vertex still counted in pnv is an end point of some polygon.
			int polygonsAtVert = pnv.m_data[i];
			if(polygonsAtVert > 0) {
				PiVector elem = elAtVert[i];
				int nne = elem.getSize();

				// find out localIndices
				PiVector localIndices = new PiVector(nne);
				// Two slots per star element: slot 2j is the edge toward local vertex k-1 and slot
				// 2j+1 the edge toward k+1. A value 2l means the start of polygon l, 2l+1 its end,
				// and -1 no polygon. Polygon 3 ending along the edge to k+1 of element j gives
				// slot 2j+1 the value 7.
				PiVector polygonEnd = new PiVector(2 * nne);
				polygonEnd.setConstant(-1);
				boolean[] polygonStartUsed = new boolean[numPolygons];
				boolean[] polygonEndUsed = new boolean[numPolygons];
				
				for(int j = 0; j < nne; j++) {
					PiVector el = element[elem.m_data[j]];
					int ss = el.getSize();
					for(int k = 0; k < ss; k++)
						if(el.m_data[k] == i) {
							boolean polygonStored0 = false;
							boolean polygonStored1 = false;
							localIndices.m_data[j] = k;
						
							// look if element belongs to any of the polygons the vertex i is contained in
							// even better find the positions of the polygons
							for(int l = 0; l < numPolygons; l++) {
								if((!polygonStartUsed[l])&&(polygons[l].m_data[0] == i)) {
									// store polygonEnd if polygon represents boundary
									// in fact some additional tests whether triangle is near. 
									if(  (!polygonStored0) && (el.m_data[(k - 1 + ss) % ss] == polygons[l].m_data[1])) {
										polygonStartUsed[l] = true;
										polygonEnd.m_data[2 * j] = 2 * l;
										polygonStored0 = true;		
									} else {
										if(  (!polygonStored1) && (el.m_data[(k + 1) % ss] == polygons[l].m_data[1])) {
											polygonStartUsed[l] = true;
											polygonEnd.m_data[2 * j + 1] = 2 * l;
											polygonStored1 = true;					
										}
									}
								}
								if(!polygonEndUsed[l]) {
									int ii = polygons[l].getSize() - 2;
									if(polygons[l].m_data[ii + 1] == i) {
										// store polygonEnd if polygon represents boundary
										// in fact some additional tests whether triangle is near. 
										if(  (!polygonStored0) && (el.m_data[(k - 1 + ss) % ss] == polygons[l].m_data[ii])){
											polygonEndUsed[l] = true;
											polygonEnd.m_data[2 * j] = 2 * l + 1;
											polygonStored0 = true;
										} else {
											if(  (!polygonStored1) && (el.m_data[(k + 1) % ss] == polygons[l].m_data[ii])){
												polygonEndUsed[l] = true;
												polygonEnd.m_data[2 * j + 1] = 2 * l + 1;
												polygonStored1 = true;
											}
										}
									}
								}
							}
						}
				}

				// if there is a pure Inner vertex with multiplicity one -> continue
				boolean pt;
				int startElement = 0;
				// In a closed star the scan starts at an element where a polygon crosses, so that
				// the fan numbering below begins at a cut.
				if(vertStarIsClosed[i]) {
					// find a stopping point -> where to start and in what direction
					// grow a new vertex on the opposite side
					while( (polygonEnd.m_data[2 * startElement] == -1) || (polygonEnd.m_data[2 * startElement + 1] == -1)) {
						if(polygonEnd.m_data[2 * startElement] != -1) {
							PiVector el0 = element[elem.m_data[startElement]];
							int ss0 = el0.getSize();
				
							PiVector el1 = element[elem.m_data[(startElement + 1) % nne]];
							int ss1 = el1.getSize();

							if(   (el0.m_data[(localIndices.m_data[startElement] + 1) % ss0]  
							    == el1.m_data[(localIndices.m_data[(startElement + 1) % nne] + 1) % ss1])
							   ||(el0.m_data[(localIndices.m_data[startElement] + 1) % ss0] 
								== el1.m_data[(localIndices.m_data[(startElement + 1) % nne] - 1 + ss1) % ss1])) break;
						}
						
						if(polygonEnd.m_data[2 * startElement + 1] != -1) {
							PiVector el0 = element[elem.m_data[startElement]];
							int ss0 = el0.getSize();
							
							PiVector el1 = element[elem.m_data[(startElement + 1) % nne]];
							int ss1 = el1.getSize();
							if(  (el0.m_data[(localIndices.m_data[startElement] - 1 + ss0) % ss0]
							    == el1.m_data[(localIndices.m_data[(startElement + 1) % nne] + 1) % ss1])
							   ||(el0.m_data[(localIndices.m_data[startElement] - 1 + ss0) % ss0]
							    == el1.m_data[(localIndices.m_data[(startElement + 1) % nne] - 1 + ss1) % ss1])) break; 
						}
						startElement++;
					}
					pt = true;
				} else {
					// define new indices accordingly
					PiVector neigh = neighbour[elem.m_data[0]];
					int ss = neigh.getSize();
					if(neigh.m_data[(localIndices.m_data[0] - 1 + ss) % ss] == -1) pt = (polygonEnd.m_data[1] != -1);
					else pt = (polygonEnd.m_data[0] != -1);
					startElement = 0;
				} 						
				// list NeighbourElements which get broken according polygons, or belonging to pure inner vertex
				PiVector newVertexLocalInd = new PiVector(nne);
				// comp counts the fans between cuts, and newVertexLocalInd gives each star element
				// its fan number.
				int comp = 0;
				for(int j = 0; j < nne; j++) {
					int ii = (j + startElement) % nne;
					newVertexLocalInd.m_data[ii] = comp;
					if(pt) {
						if((polygonEnd.m_data[2 * ii] != -1) && (polygonEnd.m_data[2 * ii + 1] != -1)) comp++;
						else pt = false;
					} else {
						if ((polygonEnd.m_data[2 * ii] != -1) || (polygonEnd.m_data[2 * ii + 1] != -1)) {
							pt = true;
							comp++;
						}
					}
				}
				if(!vertStarIsClosed[i]) {
					PiVector neigh = neighbour[elem.m_data[nne - 1]];
					int ss = neigh.getSize();
					if(neigh.m_data[(localIndices.m_data[nne - 1] - 1 + ss) % ss] == -1) {
						if((polygonEnd.m_data[2 * nne - 1] == -1) &&(neigh.m_data[(localIndices.m_data[0] - 2 + ss) % ss] != -1)) comp++;
					} else {
						if(polygonEnd.m_data[2 * nne - 2] == -1) comp++;
					}
					// An open star always keeps at least one fan.
					if(comp == 0) comp = 1;
				}
				PiVector newVertexInd = new PiVector(comp);
				
				// copy former vertex value, -> all polygonEnds get new Indices
				newVertexInd.m_data[0] = i;
				for(int j = 1; j < comp; j++) {
					newVertexInd.m_data[j] = geom.addVertex(PdVector.copyNew(geom.getVertex(i)));
					nonv++;
					if(hasVertexColors) {
			            newVertexColors.addElement(geom.getVertexColor(i));
					}
					if(hasVertexNormals) {
			            newVertexNormals.addElement(((PdVector) (geom.getVertexNormal(i)).clone()));
					}
					if(hasVertexTextures) {
			            newVertexTextures.addElement(PdVector.copyNew(geom.getVertexTexture(i)));
					}
					for(int k = 0; k < numVectorFields; k++)
			            if (vertexBased[k]) newVectors[k].addElement(PdVector.copyNew(geom.getVectorField(k).getVector(i)));
				}

				// mark as endPoint and new as voryByCloning Point only if it's no pure inner vertices
				// again in fact weak, does not work if it's neither inner, nor boundary vertex
				if((!geom.hasTagVertex(i, 14))||(comp != 1))
				for(int j = 0; j < comp; j++) geom.setTagVertex(newVertexInd.m_data[j], 1);

				// replace value in stars
				for(int j = 0; j < nne; j++) {
					// Each star element and each polygon end takes the vertex of its own fan.
					int vi = newVertexInd.m_data[newVertexLocalInd.m_data[j]];
					element[elem.m_data[j]].m_data[localIndices.m_data[j]] = vi;
					
					if(polygonEnd.m_data[2 * j] != -1) {
						int ee = polygonEnd.m_data[2 * j];
						PiVector poly = polySet.getPolygon(ee/2);
						int polySize = poly.getSize();
						if(ee%2 == 0) 
							poly.m_data[0] = vi; else
							poly.m_data[polySize - 1] = vi;	
					}
					if(polygonEnd.m_data[2 * j + 1] != -1) {
						int ee = polygonEnd.m_data[2 * j + 1];
						PiVector poly = polySet.getPolygon(ee/2);
						int polySize = poly.getSize();
						if(ee%2 == 0) 
							poly.m_data[0] = vi; else
							poly.m_data[polySize - 1] = vi;
					}
				}
			} // now single or multiple application finished
		}

            // set values of all newly created vertices
			for(int i = 0; i<nonv; i++) {
       			// Attributes of all new vertices are applied after the last vertex is added, in
       			// creation order.
       			if(hasVertexColors) {
		    	     geom.setVertexColor(nov + i, (Color) newVertexColors.elementAt(i));
       			}
				if(hasVertexNormals) {
                    geom.setVertexNormal(nov + i, (PdVector)newVertexNormals.elementAt(i));
				}
				if(hasVertexTextures) {
                    geom.setVertexTexture(nov + i, (PdVector)newVertexTextures.elementAt(i));
				}
			}
		
            // copy VectorField values
			for(int l = 0; l < numVectorFields; l++) if (vertexBased[l]) {
                geom.getVectorField(l).setNumVectors(nonv + nov);
				for(int j = 0; j < nonv; j++) {
                    geom.getVectorField(l).setVector(nov + j, (PdVector) newVectors[l].elementAt(j));
				}
			}

		// copy all changes back into geometry -> elements and polygons
        geom.setElements(element);
        // Neighbours are rebuilt from the rewritten elements, so elements on opposite sides of a
        // cut are no longer neighbours.
        geom.makeNeighbour();
        
        // rebuild boundaries
        if(geom.hasBoundary())
			geom.removeBoundaries();
        PwBoundary.makeBoundary(geom);

        // clear Tag for all Vertices
        nov = geom.getNumVertices();
        // Tag 1 was only a temporary end-point mark and is cleared on every vertex.
        for(int i = 0; i < nov; i++) {
			geom.clearTagVertex(i, 1);
        }
	}
	
	/**
	 * Close all holes of a geometry.
	 *<ul>
	 *<li> Boundary curves are computed.
	 *<li> The polygons representig the holes are closed.
	 *<li> There is no general orientiation check!
	 *<li> The method works for orientable geometries only.
	 *</ul>
	 */
	public static void closeHoles(PgElementSet geom){
		// check if neighbours exist and are consistent
		if(geom.checkNeighbour(false) == false)
			geom.makeNeighbour();
			
		//compute boundary polygons
		PgBndPolygon bnd[] = geom.getBoundaries();
			
		// check if all boundary edges are enclosed
		int numBndEdges = 0;
		if (bnd!=null) {
			for (int i=0; i < bnd.length; i++) {
				numBndEdges+=bnd[i].getNumEdges();
			}
		}
		// If the boundary polygons do not cover all boundary edges, they are rebuilt before use.
		int difference=numBndEdges-geom.getNumBoundaryEdges();
		if (difference!=0) {
			PwBoundary.makeBoundary(geom);
			bnd = geom.getBoundaries();
		}
		
		// convert Boundaries into polygonSet
		PgPolygonSet polySet = new PgPolygonSet();
		// copy vertices Data
		polySet.setNumVertices(geom.getNumVertices());
		// The polygon set uses the element set's vertex array, so the new triangles index the same
		// vertices.
		polySet.setVertices(geom.getVertices());
		
		//assign boundaries to polygons in polygonSet
		int numPolygons = (bnd == null) ? 0 : bnd.length;
		// With no boundary there is no hole to close.
		if(numPolygons == 0) return;

		polySet.setNumPolygons(numPolygons);
			
		for(int i = 0; i < numPolygons; i++) polySet.setPolygon(i,bnd[i].getVertexInd());

        // combine closed polygns into one polygon
		joinPolygons(polySet);
        // triangulate boundary polygon set
        
        PiVector[] newElement = polySet.triangulate();
        // If no triangulation is returned, geom is left unchanged.
        if(newElement == null) return;
        
        // add newly computed elements to element set
        int nne = newElement.length;
        int noe = geom.getNumElements();
        geom.setNumElements(noe + nne);
        // Once triangles join elements of another size, the element dimension is set to -1
        // (mixed).
        if(geom.getDimOfElements()!=3) geom.setDimOfElements(-1);
        
		for(int i = 0; i < nne; i++) {
			geom.setElement(noe + i , newElement[i]);
		}
		geom.removeBoundaries();
		// rebuisding the neighbourhood
		PiVector[] nn=new PiVector[noe + nne];
		for(int i=0; i<noe; i++) nn[i]=geom.getNeighbour(i);
		// New triangles start with no neighbours; the edge stars below fill them in.
		for(int i=noe; i<noe+nne; i++) nn[i]=new PiVector(-1,-1,-1);
		geom.setNeighbours(nn);
		
		// check if neighbour exist for new elements
	    PgEdgeStar[] edge = geom.makeEdgeStars();
		// call compute NeigbourInformation for new elements		
	    int[] edgeElem;
	    int edgeVal;
		for(int i=0;i<edge.length;i++) {
			edgeElem = edge[i].getElementInd();
			if(edgeElem == null) continue; 	
			edgeVal = edge[i].getValence();
			// An edge with one element is a boundary edge, and an edge with two elements links
			// them both ways.
			if(edgeVal==1)
				geom.getNeighbour(edgeElem[0]).setEntry( edge[i].getNeighbourLocInd(0), -1);
			else if(edgeVal==2) {
				geom.getNeighbour(edgeElem[0]).setEntry( edge[i].getNeighbourLocInd(0), edgeElem[1]);
				geom.getNeighbour(edgeElem[1]).setEntry( edge[i].getNeighbourLocInd(1), edgeElem[0]);
			} else if(edgeVal>2) {
			    // site effect where neighbours of manifold edges refer to them
				// non conform collapse is in this case not yet covered
				int ind0=-1,ind1;
				// On an edge with more than two elements, elements still lacking a neighbour there
				// are paired in the order found, and an odd one left over stays -1.
				for( ind1=0; ind1 < edgeVal; ind1++){
					if(geom.getNeighbour(edgeElem[ind1]).m_data[edge[i].getNeighbourLocInd(ind1)]==-1) {
						if (ind0==-1) ind0=ind1;
						else {
							geom.getNeighbour(edgeElem[ind0]).setEntry( edge[i].getNeighbourLocInd(ind0), edgeElem[ind1]);
							geom.getNeighbour(edgeElem[ind1]).setEntry( edge[i].getNeighbourLocInd(ind1), edgeElem[ind0]);
							ind0=-1;
						}
					}
				}
				if(ind0!=-1) geom.getNeighbour(edgeElem[ind0]).setEntry( edge[i].getNeighbourLocInd(ind0), -1);
			}
		}
		
		// fix orientation of new elements
		for(int i = noe; i < noe + nne; i++) {
			// Tag 1 marks new triangles whose orientation is not settled yet.
			geom.setTagElement( i, 1);
		}

		// correclty give orientation for existing triangle to all affected ones
		boolean bDeselected = true;
				
		// Passes repeat while some triangle changes. Each pass settles triangles that touch an old
		// element or an already settled one, so orientation spreads inward from the rim of the
		// hole.
		while (bDeselected) {
			bDeselected = false;
			for( int i=noe;i<noe+nne;i++) {
				if( geom.hasTagElement(i, 1) == true) {			
					PiVector neighbour   = geom.getNeighbour(i);
					for( int j=0;j<3;j++) {
						int neighInd = neighbour.m_data[j];
						// find patched up neighbours
						if((neighInd != -1 && !geom.hasTagElement(neighInd, 1) )
							|| (neighInd < noe && neighInd != -1) ) {
							// oppVertex is vertex of old structure if Element is flipped
							// the new Element I have to flip
							PiVector newEl = geom.getElement(i);
							PiVector oldEl = geom.getElement(neighInd);
							int oldElSize = oldEl.getSize();
							int oppInd = geom.getOppVertexLocInd(i,j); 
							// If both elements run through the shared edge in the same direction,
							// the new triangle is reversed. Swapping vertices 1 and 2 together
							// with neighbours 1 and 2 keeps slot 0 opposite vertex 0: (a,b,c) with
							// (n0,n1,n2) becomes (a,c,b) with (n0,n2,n1).
							if(  (newEl.m_data[(j+1)%3] == oldEl.m_data[(oppInd+1)%oldElSize])) {
								int ind = newEl.m_data[2];
								newEl.m_data[2] = newEl.m_data[1];
								newEl.m_data[1] = ind;
								ind = neighbour.m_data[2];
								neighbour.m_data[2] = neighbour.m_data[1];
								neighbour.m_data[1] = ind;
							}
							// The tag is cleared whether or not a swap was needed.
							geom.clearTagElement( i, 1);
							// go on with next element if there is at least one change
							bDeselected = true;
							break; //into next i-loop
						}						
					}	
				}
			}
		}

		// correct VertexNormals
        if(geom.hasVertexNormals()) geom.makeVertexNormals();
        if(geom.hasElementNormals()) geom.makeElementNormals();
    }

	/**
	 * Return number of non-manifold edges.
	 * A manifold edge is an edge that has a non manifold neighbourhood,
	 * means its neighbourhood is not a circle except if it is a boundary vertex, in which
	 * case its neighbourhood must be an interval.
	 */
	public static int getNumNonManifoldEdges( PgElementSet geom) {
        PgEdgeStar[] edgeStar = geom.makeEdgeStars();
        if(edgeStar == null) return 0;
        
        int numEdges = edgeStar.length;
        int numTripleEdges = 0;
        
        for(int i = 0; i < numEdges; i++)
        	if(edgeStar[i].getValence() > 2) numTripleEdges++;
       
        return numTripleEdges;
	}
    
	/**
     * Removes manifold edges.
     * This method starts with the creation of EdgeStars. 
     * Then all non manifold edges are found. Each non manifold edge is split
     * into several edges by inserting new vertices.
     *
     * @param geom   The element set containing manifold edges.
     */
    public static void removeNonManifoldEdges(PgElementSet geom){
        PgEdgeStar[] edgeStar = geom.makeEdgeStars();
        if(edgeStar == null) return;
        
        int numEdges = edgeStar.length;
        // With edges enabled, the stored edge-star count bounds the loop.
        if(geom.isEnabledEdges()) numEdges = geom.getNumEdgeStars();
        int nov = geom.getNumVertices();
        int oldNov = nov;
    	
    	boolean bHasNeighbour = (geom.getNeighbours()!=null);
    	boolean bHasElementTextures = geom.hasElementTextures();
    	boolean bHasVertexTextures = geom.hasVertexTextures();
    	boolean bHasVertexColors = geom.hasVertexColors();
		int numVectorFields = geom.getNumVectorFields();

        for(int i = 0; i < numEdges; i++) {
            // check edge datastructure
            int edgeValence=edgeStar[i].getValence();
		    // check only manifold edges if it is a manifold geometry -> save somehow?
            if(edgeValence >= 3) {
				// Each element on an edge with three or more elements gets a midpoint vertex. Two
				// elements that are still neighbours across that edge share one midpoint, so
				// valence 3 with one linked pair gives two midpoints.
				int[] newVertexIndex=new int[edgeValence];
				int[] newVertexLocIndex=new int[edgeValence];
				int numNew=0;
				for( int j=0;j<edgeValence;j++) newVertexIndex[j]=-1;
				for(int j = 0; j < edgeValence; j++) {
					if(newVertexIndex[j] == -1) {
						newVertexLocIndex[j]=-1;

						// replace vertex index by new ones, use neighbour if possible 
						int elIndex=edgeStar[i].getElementInd(j);
						PiVector el=geom.getElement(elIndex);
						int elSize=el.getSize();
						for(int k = 0; k < elSize; k++) {
							if(   (el.m_data[(k + 1) % elSize] == edgeStar[i].getVertexInd(0))
							    &&(el.m_data[(k + 2) % elSize] == edgeStar[i].getVertexInd(1))
							   ||(el.m_data[(k + 1) % elSize] == edgeStar[i].getVertexInd(1))
							   &&(el.m_data[(k + 2) % elSize] == edgeStar[i].getVertexInd(0))) {
								newVertexLocIndex[j]=k; 
								break;
							}
						}
						if (bHasNeighbour) {
							int neighIndex = -1;
							if(newVertexLocIndex[j]!=-1) neighIndex = geom.getNeighbour(elIndex).m_data[newVertexLocIndex[j]];
							else PsDebug.warning("RemoveNonManifoldEdges error: Local Index not found!");
							int neighLocIndex=-1;
							// find the index of v0v1 in neighbour
							if (neighIndex!=-1) {
								PiVector neighEl=geom.getElement(neighIndex);
								int neighSize=neighEl.getSize();
								for( int k=0;k<neighSize;k++) {
									if(    (neighEl.m_data[(k + 1) % neighSize] == edgeStar[i].getVertexInd(0))
									     &&(neighEl.m_data[(k + 2) % neighSize] == edgeStar[i].getVertexInd(1))
									   ||(neighEl.m_data[(k + 1) % neighSize] == edgeStar[i].getVertexInd(1))
									     &&(neighEl.m_data[(k + 2) % neighSize] == edgeStar[i].getVertexInd(0))) {
										neighLocIndex=k;
										break;
									}
								}
							}

							//if edge belongs to neighbour already
							if((neighIndex != -1)&&(neighLocIndex!=-1)&&(geom.getNeighbour(neighIndex).m_data[neighLocIndex] == elIndex)) {
								// has already a new index, check its position
								int locInd=-1;
								for( int k=0;k<edgeValence;k++) if (edgeStar[i].getElementInd(k) == neighIndex) locInd=k;
								newVertexIndex[locInd]=nov+numNew;
								newVertexLocIndex[locInd]=neighLocIndex;
							} else {

								// pseudo change if vertices are identified multiple times (identifyMultipleVerticesAsSet)
								// multiple Identification gives now free index, need different handling then 
								geom.getNeighbour(elIndex).m_data[newVertexLocIndex[j]] = -1;
							}
						}
						
						newVertexIndex[j]=nov+numNew;
						numNew++;

					}
				}
				
				// give new value for new Vertex in geom
				geom.setNumVertices(nov+numNew);
				// New vertices lie at the edge midpoint, with colour, texture and vertex-based
				// vector values averaged from both ends.
				for(int j=0;j<numNew;j++) {
					geom.setVertex(nov+j, 
								PdVector.blendNew(0.5,geom.getVertex(edgeStar[i].getVertexInd(0)),
												  0.5,geom.getVertex(edgeStar[i].getVertexInd(1))));
					if (bHasVertexColors)
						geom.setVertexColor(nov+j, 
								PdColor.blend(0.5,geom.getVertexColor(edgeStar[i].getVertexInd(0)),
												  0.5,geom.getVertexColor(edgeStar[i].getVertexInd(1))));
								if (bHasVertexTextures)
									geom.setVertexTexture(nov+j, 
											PdVector.blendNew(0.5,geom.getVertexTexture(edgeStar[i].getVertexInd(0)),
															  0.5,geom.getVertexTexture(edgeStar[i].getVertexInd(1))));
									for(int k=0;k<numVectorFields;k++)
										if((geom.getVectorField(k)).getBasedOn()==0)
											(geom.getVectorField(k)).setVector(nov+j,
											  PdVector.blendNew( 0.5,
																 (geom.getVectorField(k)).getVector(edgeStar[i].getVertexInd(0)),
																 0.5,
																 (geom.getVectorField(k)).getVector(edgeStar[i].getVertexInd(1))));								
							}

     	// check all affected element-neighbour informations and set in neighbours
					for(int j=0;j<edgeValence;j++) {

						// get affected element and its index
						int elIndex=edgeStar[i].getElementInd(j);
						PiVector el=geom.getElement(elIndex);
						PiVector neigh = null;
						if (bHasNeighbour)
							neigh=PiVector.copyNew(geom.getNeighbour(elIndex));

						// split element and neighbour
						int elSize=el.getSize();
						// The midpoint is inserted between the edge ends. Triangle (a,b,c) with
						// the edge at slot 0 becomes (a,b,m,c).
						PiVector newEl=new PiVector(elSize+1);
						newEl.m_data[(newVertexLocIndex[j]+2)%(elSize+1)]=newVertexIndex[j];
						for( int k=0;k<elSize;k++)
						newEl.m_data[(newVertexLocIndex[j]+3+k)%(elSize+1)]=el.m_data[(newVertexLocIndex[j]+2+k)%elSize];
						geom.setElement(elIndex,newEl);
						if (neigh!=null) {
							// Both halves of the split edge keep the old neighbour. Neighbours
							// (n0,n1,n2) become (n0,n0,n1,n2) for (a,b,m,c).
							PiVector newNeigh=new PiVector(elSize+1);
							newNeigh.m_data[ newVertexLocIndex[j]]=neigh.m_data[newVertexLocIndex[j]];
							for( int k=0;k<elSize;k++)
								newNeigh.m_data[(newVertexLocIndex[j]+1+k)%(elSize+1)]=neigh.m_data[(newVertexLocIndex[j]+k)%elSize];
							geom.setNeighbour(elIndex,newNeigh);
						}

						// split ElementTextures
						 if (bHasElementTextures) {
						 	PdVector[] elTex=geom.getElementTexture(elIndex);
						 	PdVector[] newElTex=new PdVector[elSize+1];
						 	newElTex[(newVertexLocIndex[j]+2)%(elSize+1)] = 
						 		PdVector.blendNew(0.5,elTex[(newVertexLocIndex[j]+1)%(elSize)],0.5,elTex[(newVertexLocIndex[j]+2)%(elSize)]);							
						 	for( int k=0;k<elSize;k++)
								newElTex[(newVertexLocIndex[j]+3+k)%(elSize+1)]=elTex[(newVertexLocIndex[j]+2+k)%elSize];
							geom.setElementTexture(elIndex,newElTex);
						 }						
					}

				// everything done where the new vertices are generated
				nov=nov+numNew;
            }
        }
        // If no edge had three or more elements, nothing else changes.
        if(nov==oldNov) return;

		int noe = geom.getNumElements();
        // noe is fixed here, so elements appended by centralSplit are not visited in this loop.
        for(int i =0; i<noe; i++) {
		   	PiVector el=geom.getElement(i);
		   	int elSize=el.getSize();
		   	// check how many new indices and store it in countNew
			int countNew=0, locInd=-1;
		   	for( int j=0;j<elSize;j++) if (el.m_data[j]>=oldNov) {
				countNew++;
				locInd=j;	
		   	}
		   	if(countNew==0) continue;

			// if more then one vertex, split element 
			if(countNew>1) {
				centralSplit(geom,i);
			} else if(bHasNeighbour) {
				// take the new vertex and split neighbour diametral
				int neighIndex = geom.getNeighbour(i).m_data[(locInd+elSize-1)%elSize]; 
				// An element with a single new vertex is also split centrally when its neighbour
				// before that vertex has at most one new vertex and the vertices halfway round
				// both elements coincide.
				if(neighIndex!=-1) {
					countNew=0;
					PiVector neighEl=geom.getElement(neighIndex);
					int neighSize=neighEl.getSize();
					int neighLocInd=-1;
					for(int j=0;j<neighSize;j++)if (neighEl.m_data[j]>=oldNov) {
						countNew++;
						neighLocInd=j;
					}	
					if((countNew<=1)
						&&(el.m_data[(locInd+elSize/2)%elSize]==neighEl.m_data[ (neighLocInd+neighSize/2)%neighSize])) {
						// this creates even more refined triangles -> try to avoid
						centralSplit(geom,i);
					}
				}				
			}
				
        }

        // split remaining elements at their new vertex
        for(int i =0; i<noe; i++) {
		   	// Remaining polygons with a new vertex are cut from it to the vertex halfway round;
		   	// quad (a,b,m,c) splits into (m,c,a) and (a,b,m).
		   	PiVector el=geom.getElement(i);
		   	int elSize=el.getSize();
		   	int locInd=-1;
		   	for( int j=0;j<elSize;j++) if (el.m_data[j]>=oldNov) {
				locInd=j;
		   	}
			if(locInd==-1)
				continue;
				if(elSize!=3) {
					splitElement(geom, i, locInd, (locInd+elSize/2)%elSize);
				}
        }

        // Element dimension is set once, after all splits.
        geom.assureDimOfElements();
    }
    
    /**
	 * Removes all neighbourhood degenerations of an element set.
	 * Neighbourhood degenerations are star vertices whose incident faces have 
	 * at least two faces that share wrong edges. 
	 * Thus VertexNeighbourParts are not faces.
	 * The element-icident to a such vertex are split into several faces
	 * without creating additional vertices. 
	 * 
	 * @param geom  The geometry where degenerated elements are replaced.
	 * @return the number of neighoburhood degenerations detected.
	 */
    public static int removeNeighbourhoodDegenerations(PgElementSet geom){
        return removeNeighbourhoodDegenerations(geom,true);
    }
    
    /**
     * Returns the number of neighbourhood degenerations of the given geometry.
	 * NeighbourhoodDegenerations are triangle vertex neighbourhoods where the 
	 * incident faces have incorrect neighbour informations. 
	 * This happens if a faces share more then one edge with antoher face, while the 
	 * other face shares the common vertex but no edge. 
	 * NeighbourhoodDegenerations, does not concern coinciding vertices. 
	 *
     * @param geom   The geometry to be checked.
     * @return the number of neighoburhood degenerations detected.
     */
    public static int getNumNeighbourhoodDegenerations(PgElementSet geom){
        return removeNeighbourhoodDegenerations(geom,false);
    }

    private static int removeNeighbourhoodDegenerations(PgElementSet geom,boolean bRepair){
    	
    	// Without neighbour data nothing is counted or repaired.
    	if(geom.getNeighbours()==null)
			return 0;
    	
		PgVertexStar vertexStar    = new PgVertexStar();
    				
		int nov               = geom.getNumVertices();
		int new_noe               = geom.getNumElements();
		boolean[] isChecked   = new boolean[nov];
        boolean[] isBad= new boolean[new_noe];
		int vertexIndex, size0, size1;
		int elSize, vsNoe;
		PiVector elAtVert;

		for(int i = 0; i < new_noe; i++) {
           
        	PiVector element = geom.getElement(i);
			elSize = element.getSize();
			for(int j = 0; j < elSize; j++) {
				if(isChecked[element.m_data[j]]) continue;
				vertexIndex = element.m_data[j];
			
				vertexStar.makeVertexStar( geom, vertexIndex, i);
				
				vsNoe = vertexStar.getSize();
				// A star with a single element has no pair to compare.
				if(vsNoe == 1) continue; 
				// possible star degeneration
				
				elAtVert=vertexStar.getElement();				
				for(int k=0; k<vsNoe-1; k++) {
					PiVector element0 = geom.getElement(elAtVert.m_data[k]);
					size0 = element0.getSize();
					// for each star element from
					for(int m=k+1; m<vsNoe; m++) {
						PiVector element1 = geom.getElement(elAtVert.m_data[m]);
						size1 = element1.getSize();
						
						// approximate number of shared vertices must be at least 2 (including !!! vertexIndex vertex)
						// if elements are direct VertexNeighbour
						int cnt = 1;
						// Star elements that are adjacent (consecutive, or first and last of a
						// closed star) should share two vertices, the centre and one edge end; any
						// other pair should share only the centre. A count left nonzero marks both
						// elements, so non-adjacent triangles sharing the centre and one more
						// vertex end at -1.
						if((m - k == 1)||((vertexStar.isClosed())&&(k == 0)&&(m == vsNoe - 1))) cnt++;
						
						//count shared vertices
						for(int p = 0; p < size0; p++)
							for(int q = 0; q < size1; q++)
								if(element0.m_data[p] == element1.m_data[q]) cnt--;
						
						if(cnt != 0) {
							isBad[elAtVert.m_data[k]] = true;
							isBad[elAtVert.m_data[m]] = true;
						}
					}
				}
				isChecked[vertexIndex] = true;
			}
		}

		int cnt=0;
		for(int i=0; i<new_noe; i++) {
			if(isBad[i]) {
				cnt++;
				
				// centralSplit keeps each element at its index and appends the rest, so the
				// indices in isBad stay valid while splitting.
				if(bRepair) centralSplit(geom, i);
			}
		}
		
		if(bRepair) geom.assureDimOfElements();
		return cnt;
    }

	/**
	 * Splits all selected quads and hexas into triangles and tets alongselected vertices.
	 * Triangles and tets tat have only one selected vertex are splitted at that vertex.
	 * Otherwise geometry is splitted along longiest distance between 
	 * selected vertices.
	 *
	 * @param geom  geometry 
	 */
	public static void splitElementsByVertexSelection(PgElementSet geom){
		// Sets made only of triangles are left unchanged.
		if(geom.getDimOfElements()==3)
			return;
		int new_noe = geom.getNumElements();
		for(int i = 0; i < new_noe; i++) {
		   	PiVector element = geom.getElement(i);
			int elSize=element.getSize();
			if(elSize>=4) {
				boolean bSplit=false;
				for( int j=0;j<elSize-2;j++) {
					if(!geom.hasTagVertex(element.m_data[j], 1))
						continue;
					for( int k=j+2;k<elSize;k++) {
						if(!geom.hasTagVertex(element.m_data[k], 1)) continue;
						// The corners must not be adjacent: k starts at j+2, and the pair (0,
						// last) is excluded because those two are adjacent around the cycle.
						if(!((j==0 && k==elSize-1))) {
							// At most one cut per element. The appended half lies beyond new_noe
							// and is not visited again.
							splitElement( geom, i, j, k);
							bSplit=true;
							break;
						}
					}
					if(bSplit)
						break;
				}
			}
		}
		geom.assureDimOfElements();
	}
	
	public static void splitElement(PgElementSet geom, int elIndex, 
			int locInd0, int locInd1) {
		splitElement(geom, elIndex, locInd0, locInd1, false);
	}

    /**
     * Splits one element in two along two element vertices.
     * The appropriate neighbourhood informations get redirected if present.
     *
     * @param geom        The geometry to be changed.
     * @param elIndex     Index of the affected element.
     * @param locInd0     local index of first vertex where element is cut.
     * @param locInd1     local index of second vertex where element is cut.
     * @param splitNeighbours  if true, the two halves are not set as neighbours of each other.
     */
	public static void splitElement(PgElementSet geom, int elIndex, int locInd0, int locInd1, boolean splitNeighbours){
		int new_noe = geom.getNumElements();
    	boolean bHasNeighbour = (geom.getNeighbours()!=null);
        PiVector el = geom.getElement(elIndex);
        int elSize = el.getSize();
        // Out-of-range local indices give a warning and no change.
        if(locInd0 < 0 || locInd0 >= elSize || locInd1 < 0 || locInd1 >= elSize){
    		PsDebug.warning("Cut index out of range");
            return;
        }
        // Adjacent corners, including first and last, would leave a half with fewer than three
        // vertices, so nothing is done.
        if(Math.abs(locInd0 - locInd1) <= 1 || Math.abs(locInd0 - locInd1) == (elSize - 1))
            return;

        PiVector[]  newEl = new PiVector[2];

        PiVector neigh = null;
		if(bHasNeighbour)
		    neigh = PiVector.copyNew(geom.getNeighbour(elIndex));
		PdVector[] tex = null;
		if(geom.hasElementTextures())
            tex = PdVector.copyNew(geom.getElementTexture(elIndex));
        
		// Sizes of both halves: a quad cut at 0 and 2 gives 3 and 3; a hexagon cut at 1 and 3
		// gives 3 and 5.
		int[] newElSize={(locInd1 - locInd0 + elSize)%elSize + 1, (locInd0 - locInd1 + elSize) % elSize + 1 };
		
		int i, j;
        for(i=0;i<2;i++) {
            newEl[i] = new PiVector(newElSize[i]);
        }
        for(i = 0; i<newElSize[0]; i++) newEl[0].m_data[i] = el.m_data[(locInd0+i)%elSize];
        for(i = 0; i<newElSize[1]; i++) newEl[1].m_data[i] = el.m_data[(locInd1+i)%elSize];

		// update element and dimension

		geom.setElement(elIndex, newEl[0]);
		// The second half is appended at index new_noe; the first half keeps elIndex.
		geom.setNumElements(new_noe+1);
        geom.setElement(new_noe, newEl[1]);

		// set neigbourhood information
		if(neigh!=null) {
			PiVector[] newNeigh = new PiVector[2] ;
            for(i=0;i<2;i++) {
                newNeigh[i] = new PiVector(newElSize[i]);
            }
			// Slot s lies across the edge from s+1 to s+2, so the cut edge from the last vertex
			// back to the first sits in slot size-2.
			for(i = 0; i<newElSize[0] - 1; i++)
				newNeigh[0].m_data[(i+ newElSize[0]-1) % newElSize[0]] = neigh.m_data[(locInd0+(i-1)+elSize)%elSize];
			newNeigh[0].m_data[newElSize[0] - 2] = splitNeighbours? -1:new_noe; // the other part of this splitted element

			for(i = 0; i<newElSize[1] - 1; i++) {
				newNeigh[1].m_data[(i+ newElSize[1]-1) % newElSize[1]] = neigh.m_data[(locInd1+(i-1)+elSize)%elSize];

				// Outer neighbours of the second half still point at elIndex, and those whose
				// shared edge is now in that half are redirected to new_noe. Neighbours of the
				// first half need no change.
				if(neigh.m_data[(locInd1+(i-1)+elSize)%elSize] != -1) {
					PiVector nNeigh = geom.getNeighbour(neigh.m_data[(locInd1+(i-1)+elSize)%elSize]);
					PiVector nEl = geom.getElement(neigh.m_data[(locInd1+(i-1)+elSize)%elSize]);
					int neighSize = nEl.getSize();
					// redirect neighbourhood
					for(j = 0; j < neighSize; j++)
						if(  nNeigh.m_data[j] == elIndex
							 && ( (nEl.m_data[(j + 1) % neighSize] == newEl[1].m_data[i]
							   && nEl.m_data[(j + 2) % neighSize] == newEl[1].m_data[i + 1])
							 || (nEl.m_data[(j + 1) % neighSize] == newEl[1].m_data[i + 1]
							   && nEl.m_data[(j + 2) % neighSize] == newEl[1].m_data[i]))) {
							nNeigh.m_data[j] = new_noe;
						}
				}
			}
			newNeigh[1].m_data[newElSize[1] - 2] = splitNeighbours? -1:elIndex; // other side

			geom.setNeighbour(elIndex, newNeigh[0]);
			geom.setNeighbour(new_noe, newNeigh[1]);
		}

        // correct value of vector field based on triangles
		for(int m=0;m<geom.getNumVectorFields();m++) {
			PgVectorField vf=(geom.getVectorField(m));
			// Element-based vector fields (based on 1) give the new half a copy of the old value.
			if(vf.getBasedOn()!=1) continue;
            vf.setVector(new_noe,PdVector.copyNew(vf.getVector(elIndex)));
		}

        // correct value of ElementColor
		if(geom.hasElementColors())
            geom.setElementColor(new_noe, geom.getElementColor(elIndex));
        
        // correct value of ElementBackColor
		if(geom.hasElementBackColors())
            geom.setElementBackColor(new_noe, geom.getElementBackColor(elIndex));

        // split ElementTextures
		if(tex != null) {
            PdVector[][]  newTex = new PdVector[2][];

            for(i=0;i<2;i++) {
                newTex[i] = new PdVector[newElSize[i]];
            }
			for(i = 0; i<newElSize[0]; i++) newTex[0][i] = tex[(locInd0+i)%elSize];
			for(i = 0; i<newElSize[1]; i++) newTex[1][i] = PdVector.copyNew(tex[(locInd1+i)%elSize]);
			geom.setElementTexture(elIndex, newTex[0]);
			geom.setElementTexture(new_noe, newTex[1]);
		}
			
        // copy element normal to the new element
		if(geom.hasElementNormals())
            geom.setElementNormal(new_noe, PdVector.copyNew(geom.getElementNormal(elIndex)));

		return;
	}

	/**
	 * CentralSplitSelectedElements.
	 * 
	 * @param geom   The geometry the start selection is found.
	 */
	public static void centralSplitSelectedElements(PgElementSet geom){
		int new_noe = geom.getNumElements();
		for(int i = 0; i < new_noe; i++)
			if(geom.hasTagElement(i, 1)) centralSplit(geom, i);
		if(geom.hasElementNormals()) geom.makeElementNormals();
		if( geom.hasVertexNormals()) geom.makeVertexNormals();
		geom.assureDimOfElements();
	}

	/**
	 * Splits an  element in several elements around its central vertex.
	 * The appropriate neighbourhood informations get redirected if present.
	 * This method is used to take care of valence 3 vertices on the boundary.
	 *
	 * @param geom    geom to be changed
	 * @param elIndex     Index of the affected element.
	 */
	public static void centralSplit(PgElementSet geom, int elIndex) {
		int new_noe=geom.getNumElements();
		// An index past the last element is ignored.
		if(elIndex > new_noe - 1)
			return;
		int nov  = geom.getNumVertices();
        PiVector el = geom.getElement(elIndex);
        PiVector neigh = null;
		boolean bHasNeighbour = geom.getNeighbours() != null;

		if(bHasNeighbour)
			neigh = PiVector.copyNew(geom.getNeighbour(elIndex));
		PdVector[] tex = null;
		if(geom.hasElementTextures())
            tex = PdVector.copyNew(geom.getElementTexture(elIndex));
        
        int elSize = el.getSize();
        // Elements with fewer than three vertices are left unchanged.
        if(elSize < 3)
        	return;

        // generate new Vertex and new Elements
        int i, j;
        PiVector[]  newEl = new PiVector[elSize];
        PdVector    newVertex=PdVector.copyNew(geom.getVertex(el.m_data[0]));

        // set new center vertex
        for(i=1;i<elSize;i++) {
            newVertex.add(geom.getVertex(el.m_data[i]));
       	}
        newVertex.multScalar(1.0/elSize);
    	// The centroid becomes the new vertex with index nov.
    	geom.addVertex( newVertex);
        
        // correct value of new vertex
		if(geom.hasVertexColors()) {
            // Colours are averaged per channel with integer division: red (255,0,0) and blue
            // (0,0,255) give (127,0,127).
            int    c1,r=0,g=0,b=0;
			for(i = 0; i<elSize; i++){
                c1 = geom.getVertexColor(el.m_data[i]).getRGB();
                r+=(c1>>16)&0xff;
                g+=(c1>>8)&0xff;
                b+=c1 & 0xff;
            }
            r=r/elSize;
            g=g/elSize;
            b=b/elSize;
            geom.setVertexColor(nov, new Color(r,g,b));
        }
        // texture of the new center vertex
		if(geom.hasVertexTextures()) {
            PdVector vTex = PdVector.copyNew(geom.getVertexTexture(el.m_data[0]));
            for(i = 1; i<elSize;i++) vTex.add(geom.getVertexTexture(el.m_data[i]));
            vTex.multScalar(1.0/elSize);
            geom.setVertexTexture(nov, vTex);
        }
        
		// generate new triangulation and update element and dimension
		for(i = 0; i<elSize; i++) newEl[i] = new PiVector(nov, el.m_data[i], el.m_data[(i+1)%elSize]);

		// Fan triangle i is (centre, v_i, v_i+1). The first reuses elIndex and the rest are
		// appended: a quad at index 5 in a set of 10 elements gives elements 5, 10, 11 and 12.
		geom.setElement(elIndex, newEl[0]);
		geom.setNumElements( new_noe + elSize - 1);
        for(i = 1; i<elSize; i++) geom.setElement(new_noe + i - 1, newEl[i]);

		// recompute neigbourhood information straightforward
		if(neigh != null) {
			// Slot 0 of fan triangle i is the original edge (v_i, v_i+1), which was slot i-1 of
			// the old element. Slot 1 links to the next fan triangle and slot 2 to the previous
			// one.
			PiVector[] newNeigh = PiVector.realloc(null, elSize, 3);
			newNeigh[0].set(
				neigh.m_data[elSize-1],
				new_noe,
				new_noe + elSize - 2);
			newNeigh[1].set(
				neigh.m_data[0],
				new_noe + 1,
				elIndex);
			newNeigh[elSize-1].set(
				neigh.m_data[elSize-2],
				elIndex,
				new_noe + elSize - 3);
			for(i =2; i<elSize-1; i++)
				newNeigh[i].set(
					neigh.m_data[(i+elSize-1)%elSize],
					new_noe + i,
					new_noe + i - 2);

			geom.setNeighbour(elIndex,newNeigh[0]);
			for(i=1; i<elSize;i++){
				geom.setNeighbour( new_noe + i - 1, newNeigh[i]);
				// Triangle 0 keeps elIndex, so only the outer neighbours of triangles 1 and up are
				// redirected.
				if(neigh.m_data[(i + elSize - 1) % elSize] != -1) {
					PiVector nEl = geom.getElement(neigh.m_data[(i + elSize - 1) % elSize]);
					PiVector nNeigh = geom.getNeighbour(neigh.m_data[(i + elSize - 1) % elSize]);
					int neighSize = nEl.getSize();
					// redirect neighbourhood
					for(j = 0; j < neighSize; j++)
						if(nNeigh.m_data[j] == elIndex
							 && ((nEl.m_data[(j + 1) % neighSize] == newEl[i].m_data[1]
								  && nEl.m_data[(j + 2) % neighSize] == newEl[i].m_data[2])
							 || (nEl.m_data[(j + 1) % neighSize] == newEl[i].m_data[2]
								  && nEl.m_data[(j + 2) % neighSize] == newEl[i].m_data[1]))) {
							nNeigh.m_data[j] = new_noe + i - 1;
						}
				}
			}
		}
	
        // correct value of vectors based per vertex
        for(i = 0; i<geom.getNumVectorFields();i++) {
        	
        	PgVectorField vf = geom.getVectorField(i);
        	// correct value of vertex based vector field
        	if(vf.getBasedOn() != 0) continue;
        	PdVector vec = PdVector.copyNew(vf.getVector(el.m_data[0]));
            for(j = 1; j<elSize;j++) vec.add(vf.getVector(el.m_data[j]));
            vec.multScalar(1.0/elSize);
            vf.setVector(nov, vec);
		}
		
        // correct value of vectors based per triangle
		for(i = 0; i<geom.getNumVectorFields();i++) {
			
        	PgVectorField vf = geom.getVectorField(i);
            // Element-based fields give every appended triangle a copy of the old value.
            if(vf.getBasedOn() != 1) continue;
            for(j = 1; j<elSize;j++) {
            	vf.setVector(new_noe + j - 1, PdVector.copyNew(vf.getVector(elIndex)));
            }
		}
		
        // correct value of ElementColor
		if(geom.hasElementColors())
			for(i = 1; i < elSize; i++)
	            geom.setElementColor(new_noe + i - 1, geom.getElementColor(elIndex));
        
        // correct value of ElementBackColor
		if(geom.hasElementBackColors())
            for(i=1;i<elSize;i++)
		   			 geom.setElementBackColor(new_noe+i-1, geom.getElementBackColor(elIndex));
		   	
        // split ElementTextures
        PdVector[][]  newTex;
		if(tex!=null) {
            // Each fan triangle gets texture (centre, corner i, corner i+1), with the centre
            // averaged from the old corners.
            newTex = PdVector.alloc(elSize,3,geom.getDimOfTextures());
            
            PdVector center = new PdVector(geom.getDimOfTextures());
            for(i=0;i<elSize;i++) center.add(tex[i]);
            center.multScalar(1.0/elSize);
			for(i=0; i<elSize;i++) {
				newTex[i][0].copy(center);
				newTex[i][1].copy(tex[i]);
				newTex[i][2].copy(tex[(i+1)%elSize]);
			}
			geom.setElementTexture(elIndex, newTex[0]);
			for(i=1; i<elSize; i++)
				geom.setElementTexture(new_noe+i-1, newTex[i]);
		}
	
		return;

	}
	
	/**
	 * Check if a triangulation is manifold.
	 * This routine uses several checks: check for degenerate elements,
	 * check for non manifold vertices, check for non manifold edges,
	 * check for bad neighbourhood situations.
	 * This procedure uses neighbourhood information of the geometry.
	 * @param geom elementset 
	 * @return false
	 * 		isDegenerated()||isNonManifoldNeighbours()||
	 * 		isNonManifoldVertices()||isNonManifoldEdges()
	 * @return true everything is o.k.
	 */
	public static boolean checkManifold( PgElementSet geom, boolean bMessage){
		
		int nde = PuCleanMesh.getNumDegenerateElements(geom);
		if(bMessage&&nde > 0)
			PsDebug.message("Degenerate Elements: " + nde);
		
		int nme = getNumNonManifoldEdges( geom);
		if(bMessage&&nme > 0)
			PsDebug.message("Non-Manifold edges: " + nme);
		
		// don't use neighbourhood if not correct
		boolean bNeighbourIsOk=geom.checkNeighbour(false);
		int nbn=0;
		int nmv=0;
		
		if(!bNeighbourIsOk) {
			if(bMessage) PsDebug.message("Neighbourhood information is not correct.");
		} else {
			nmv = getNumNonManifoldVertices( geom);
			if(bMessage&&nmv > 0) 
				PsDebug.message("Non-Manifold Vertices: " + nmv);
			nbn = getNumNeighbourhoodDegenerations( geom);
			if(bMessage&& nbn> 0)
				PsDebug.message("Bad Neighbourhood Situations: " + nbn);
		}
		if(bMessage&&bNeighbourIsOk&&nde + nme + nmv + nbn == 0)
			PsDebug.message("Geometry is manifold.");
		
		if(bNeighbourIsOk&&nde + nme + nmv + nbn == 0) return true;
		
		return false;
	}
	
	/**
	 * Removes hanging nodes and enforce special neighbourhood situations.
	 * For each affected vertex the incident faces must intersect allong an interior
	 * edge. They also must have a parallel normal. 
	 * RemoveHangingNodes splits hanging nodes into the correct topological 
	 * situation.
	 * Note that the geometry must be triangulated.
	 * @param geom
	 * @return
	 */
	public static boolean removeHangingNodes(PgElementSet geom) {
		double maxAngle = 5.0;
		boolean splitElements = true;
		return removeHangingNodes(geom, maxAngle, splitElements);
	}
	public static boolean removeHangingNodes(PgElementSet geom, double maxAngle, boolean splitElements) {
		// The angle limit becomes a cosine bound; for 5 degrees it is about 0.9962.
		double threshold=Math.cos(maxAngle/180.0*Math.PI);
		
	    if(!geom.checkNeighbour(false))
	    	geom.makeNeighbour();
			
		boolean didSomething=false;

	    PgVertexStar vs=new PgVertexStar();
		int i,j,k;
		int noe = geom.getNumElements();
        for(i = 0; i<noe; i++) {

		   	// check first if at least one boundary at the Triangle
		   	PiVector neighbour=geom.getNeighbour(i);
			int elSize=neighbour.getSize();			   	
			for(j=0; j<elSize; j++) {
				// Slots j and j+1 are the two edges at vertex j+2, so only vertices on a boundary
				// edge of element i are examined.
				if(!((neighbour.m_data[j] == -1)||(neighbour.m_data[(j+1)%elSize] == -1)))
					continue;
				PiVector element=geom.getElement(i);
				int vertexIndex=element.m_data[(j+2)%elSize];
				vs.makeVertexStar(geom,vertexIndex,i);
				int starSize=vs.getSize();	
				PiVector link=vs.getLink();
				int linkSize=link.getSize();
				if (linkSize<2) continue;
				
				// if interior vertex
				int linkStart,linkEnd;
				linkStart=link.m_data[0];
				linkEnd=link.m_data[linkSize-1];
		
				// If the link starts and ends at the same vertex, the first and last fan elements
				// both have an open edge toward it and are linked as neighbours.
				if (linkStart==linkEnd) {
					/* The case of hanging start
						 o-----o  linkStart | linkEnd
						 | 		|                         
						 | 		| starIndex vertexIndex
						 o------o						*/

					// we have to admit the case where the neigbour element stretches only by two others

					// Face on the other side of valence 2 edge
					int otherElementIndex=vs.getElement().m_data[0];
					if (otherElementIndex==i) otherElementIndex=vs.getElement().m_data[starSize-1];
					PiVector otherElement=geom.getElement(otherElementIndex);
					int otherElSize=otherElement.getSize();

					// find vertexIndex index in element
					int otherElementLocalIndex=-1;
					for( k=0; k<otherElSize; k++) {
						if (   (otherElement.m_data[(k+1)%otherElSize]==vertexIndex)&&(otherElement.m_data[(k+2)%otherElSize]==linkStart)
						     ||(otherElement.m_data[(k+2)%otherElSize]==vertexIndex)&&(otherElement.m_data[(k+1)%otherElSize]==linkStart))
						{
							otherElementLocalIndex=k;
							break;
						}
					}

					// connect to neighbouring face
					geom.getNeighbour(otherElementIndex).m_data[otherElementLocalIndex]=i;
					if (element.m_data[(j+1)%elSize]==linkStart) neighbour.m_data[j]=otherElementIndex;
					else neighbour.m_data[(j+1)%elSize]=otherElementIndex;
					// decline this situation by changing neighbourhood to stitching situation
				}
				else {
					/* The case of hanging start
					 o-----o  link(1) | link(size) 
					 |  		 vertice
					 |			| 	
					 o-------o  	 starIndices	
					 \  	/  	
					  o-----o  		*/

					// find face for split 
					// (Which makes the correct hanging node topology with the center vertex leaving and entering?)
					PdVector vect01=PdVector.subNew(geom.getVertex(linkStart),geom.getVertex(vertexIndex));
					PdVector vect02=PdVector.subNew(geom.getVertex(linkEnd),geom.getVertex(vertexIndex));
					double distSqr01=vect01.sqrLength();
					double distSqr02=vect02.sqrLength();

					// simple criterion for normal/tangential splitting neighbour 
					// : restricted to cases with normals in same direction  
					vect01.normalize();
					vect02.normalize();
					// A split happens only when the two open edges leave the vertex in nearly the
					// same direction, within maxAngle.
					if (PdVector.dot(vect01,vect02)<=threshold) continue;

					didSomething=true;
					
					int splitElementIndex, otherElementIndex;
					int splitVertex, otherVertex;

					// The shorter open edge supplies the split vertex, and the element along the
					// longer edge receives it. With lengths 1 and 2, the far end of the length-1
					// edge is inserted into the element on the length-2 edge.
					if (distSqr01<distSqr02) {
						splitElementIndex=vs.getElement().m_data[starSize-1];
						otherElementIndex=vs.getElement().m_data[0];
						splitVertex=linkStart;
						otherVertex=linkEnd;

					} else {
						splitElementIndex=vs.getElement().m_data[0];
						otherElementIndex=vs.getElement().m_data[starSize-1];
						splitVertex=linkEnd;
						otherVertex=linkStart;
					}

					// split the other element
					PiVector splitElement=geom.getElement(splitElementIndex);
					PiVector splitNeighbour=geom.getNeighbour(splitElementIndex);
					int splitElementSize=splitElement.getSize();
					PiVector newElement=new PiVector(splitElementSize+1);
					PiVector newNeighbour=new PiVector(splitElementSize+1);
					int localIndex=-1;
					for( k=0; k<splitElementSize; k++)
						if (   (splitElement.m_data[k%splitElementSize]==vertexIndex)      &&(splitElement.m_data[(k+1)%splitElementSize]==otherVertex)
						     ||(splitElement.m_data[(k+1)%splitElementSize]==vertexIndex)&&(splitElement.m_data[k%splitElementSize]==otherVertex))
						{
							localIndex=k;
							break;
						}
					for( k=0; k<splitElementSize; k++)
					{
						if (k<=localIndex) newElement.m_data[k]=splitElement.m_data[k];
						else newElement.m_data[k+1]=splitElement.m_data[k];
						if (k<localIndex) newNeighbour.m_data[k]=splitNeighbour.m_data[k];
						else newNeighbour.m_data[k+1]=splitNeighbour.m_data[k];
					}
					// The split vertex is inserted right after localIndex, on the edge shared with
					// vertexIndex.
					newElement.m_data[localIndex+1]=splitVertex;
					newNeighbour.m_data[localIndex]=splitNeighbour.m_data[(localIndex+splitElementSize-1)%splitElementSize];
					
					if (geom.hasElementTextures()) {
						PdVector[] newTex=new PdVector[splitElementSize+1];
						for ( k=0;k<splitElementSize;k++) {
							if (k<=localIndex) newTex[k]=geom.getElementTexture(splitElementIndex)[k];
							else newTex[k+1]=geom.getElementTexture(splitElementIndex)[k];
						}
						newTex[localIndex+1]=PdVector.blendNew( 0.5,geom.getElementTexture(splitElementIndex)[localIndex],
										0.5,geom.getElementTexture(splitElementIndex)[(localIndex+1)%splitElementSize]);
						geom.setElement(splitElementIndex,newElement);
						geom.setNeighbour(splitElementIndex,newNeighbour);
						geom.setElementTexture(splitElementIndex,newTex);
					} else {
						geom.setElement(splitElementIndex,newElement);
						geom.setNeighbour(splitElementIndex,newNeighbour);
					}

					// connect halves of splitted element
					if (splitElements)
            			splitElement(geom, splitElementIndex, localIndex+1, (localIndex+1+(splitElementSize+1)/2)%(splitElementSize+1));

					// connect other element to the the new face and new element to other element
					PiVector otherElement=geom.getElement(otherElementIndex);
					int otherElementSize=otherElement.getSize();
					for( k=0; k<otherElementSize; k++)
						if (   (otherElement.m_data[(k+1)%otherElementSize]==vertexIndex)      &&(otherElement.m_data[(k+2)%otherElementSize]==splitVertex)
						     ||(otherElement.m_data[(k+2)%otherElementSize]==vertexIndex)&&(otherElement.m_data[(k+1)%otherElementSize]==splitVertex))
						{
							localIndex=k;
							break;
						}

					splitElement=geom.getElement(splitElementIndex);
					splitElementSize=splitElement.getSize();
					for( k=0; k<splitElementSize; k++) {
						if (   (splitElement.m_data[(k+1)%splitElementSize]==vertexIndex)      &&(splitElement.m_data[(k+2)%splitElementSize]==splitVertex)
						     ||(splitElement.m_data[(k+2)%splitElementSize]==vertexIndex)&&(splitElement.m_data[(k+1)%splitElementSize]==splitVertex))
						{
							geom.getNeighbour(otherElementIndex).m_data[localIndex]=splitElementIndex;
							geom.getNeighbour(splitElementIndex).m_data[k]=otherElementIndex;
							break;
						}
					}
					
					if (splitElements) {
						// splitElement appended its second half at index noe.
						splitElement=geom.getElement(noe);
						splitElementSize=splitElement.getSize();
						for( k=0; k<splitElementSize; k++) {
							if (   (splitElement.m_data[(k+1)%splitElementSize]==vertexIndex)      &&(splitElement.m_data[(k+2)%splitElementSize]==splitVertex)
							     ||(splitElement.m_data[(k+2)%splitElementSize]==vertexIndex)&&(splitElement.m_data[(k+1)%splitElementSize]==splitVertex))
							{
								geom.getNeighbour(otherElementIndex).m_data[localIndex]=noe;
								geom.getNeighbour(noe).m_data[k]=otherElementIndex;
								break;
							}
						}
					}
					// Element i is examined again because its neighbours changed. noe grows only
					// when an element was appended.
					--i;
					if (splitElements) ++noe;
					break;
				}
			}
		}
		geom.assureDimOfElements();
		return didSomething;
	}
	

	/**
	 * Collapses all edges with selected elements on both sides. 
	 * Orientations are arbitrary and can be not conform (e.g. a mobius strip
	 * may not be closered into properly triangulated manifold). 
	 * This is a call that works well at elset with fuzzy triangles splitting the
	 * geometry into parts in both normal first and second direction and
	 * subsequent filleting them.
	 * @param geom  geom to start with
	 */
	public static void collapseEdgesBetweenSelectedElements(PgElementSet geom){
	    // Without consistent neighbours nothing is collapsed.
	    if(!geom.checkNeighbour(false)) {
	    	PsDebug.warning("Correct neighbourhood is missing");
	    	return;
	    }
		int new_noe=geom.getNumElements();
		for(int i=0;i<new_noe;i++)
		   if(!geom.hasTagElement(i, 2))
			  if(geom.hasTagElement(i, 1)) {
			  	  // Each selected element collapses at most one edge, toward its first selected
			  	  // neighbour. Both lose tag 1, so neither is used again in this pass.
			  	  PiVector neighbour=geom.getNeighbour(i);
		   		  int elemSize=neighbour.getSize();
			  	  for(int j=0;j<elemSize;j++) { 
			   		int neighInd=neighbour.m_data[j];
						if(neighInd>=0&&geom.hasTagElement(neighInd, 1)) {
							collapseEdge(geom, i, j, false);
		    				geom.clearTagElement(i, 1 );
	    					geom.clearTagElement(neighInd, 1 );
	    					break;
						}
					}
				}
		geom.removeMarkedElements();
		geom.assureDimOfElements();
	}
	
	public static int collapseEdge( PgElementSet geom, int elementIndex, int localIndex){
		return collapseEdge(geom, elementIndex, localIndex, true);
	}
   /**
	 * Collapses an edge and removes two triangles and a vertex.
	 * Tries to change other information as little as possible,
	 *
	 * @param geom    The geometry with the edge.
	 * @param elementIndex the Element of the corner vertex.
	 * @param localIndex        the local Index of the corner vertex.
	 * @return on success the IndexWhereVerticeGoTo. -1 if collapse was not possible.
	 */
	protected static int collapseEdge( PgElementSet geom, int elementIndex, int localIndex, boolean bRemove){
		if(geom==null) return -1;

		int new_noe=geom.getNumElements();
		if(( elementIndex >= new_noe) || (elementIndex<0)) return -1;

		// need neighbourhood 
		if( geom.getNeighbours()==null) return -1;

		PiVector neighbour = geom.getNeighbour(elementIndex);
		int oppLocalIndex = -1;
		int neighbourIndex = neighbour.m_data[localIndex];
		// Local index of the opposite vertex in the neighbour, needed later to shrink or remove
		// that element.
		if( neighbourIndex != -1) oppLocalIndex = geom.getOppVertexLocInd( elementIndex, localIndex);

		// vertex indices of the edge
    	PiVector element = geom.getElement(elementIndex);
		int elementSize = element.getSize();
        int[] vertexIndex=new int[2];
		vertexIndex[0] = element.m_data[(localIndex+1)%elementSize];
		vertexIndex[1] = element.m_data[(localIndex+2)%elementSize];

		// Vertex tag 1 decides the survivor's position. If only one end is tagged, it stays in
		// place and survives; if both or neither are tagged, vertexIndex[0] moves to the midpoint.
		if(geom.hasTagVertex(vertexIndex[1], 1) && !geom.hasTagVertex(vertexIndex[0], 1)){
			// keep the selected vertex
			int n=vertexIndex[0];
			vertexIndex[0]=vertexIndex[1];
			vertexIndex[1]=n;
		} else if(geom.hasTagVertex(vertexIndex[1], 1) || !geom.hasTagVertex(vertexIndex[0], 1)){
			// mid point
			geom.getVertex(vertexIndex[0]).add(geom.getVertex(vertexIndex[1]));
			geom.getVertex(vertexIndex[0]).multScalar(0.5);
		}

		// set corresponding vertex to new Index in all elements where old index is contained
		PgVertexStar vs=new PgVertexStar();
		int i,j;
		int numVsElements;
		// make vertex star
		vs.makeVertexStar( geom, vertexIndex[1], elementIndex);
		numVsElements=vs.getSize();

		for(i=0;i<numVsElements;i++) {
			element=geom.getElement(vs.getElement().m_data[i]);
				elementSize=element.getSize();
			for(j=0;j<elementSize;j++) {
				if(element.m_data[j]!=vertexIndex[1]) continue;
				element.m_data[j]=vertexIndex[0];
			}
		}
		
		// With bRemove the dropped vertex is tagged 2 and removed at the end.
		if(bRemove) geom.setTagVertex(vertexIndex[1],2);

		// mark corresponding elements
		PiVector el[],neigh[];
		int elIndex[], locIndex[];

		if(neighbourIndex==-1) {
			el=new PiVector[1];
			neigh=new PiVector[1];
			elIndex=new int[1];
			locIndex=new int[1];
		} else {
			el=new PiVector[2];
			neigh=new PiVector[2];
			elIndex=new int[2];
			locIndex=new int[2];
		}
		el[0]=geom.getElement(elementIndex);
		neigh[0]=geom.getNeighbour(elementIndex);
		elIndex[0]=elementIndex;
		locIndex[0]=localIndex;
 
		if(neighbourIndex!=-1) {
			el[1]=geom.getElement(neighbourIndex);
  			neigh[1]=geom.getNeighbour(neighbourIndex);
	   	   	elIndex[1]=neighbourIndex;
	   	   	locIndex[1]=oppLocalIndex;
		}

		// splitting elements
		for(i=0;i<el.length;i++) {
			elementSize=el[i].getSize();
			// Elements with more than three vertices lose one vertex; triangles are marked for
			// removal instead.
			if(elementSize!=3) {
			PiVector newElement=new PiVector(elementSize-1);
			PiVector newNeighbour=new PiVector(elementSize-1);
			PdVector[] newElementTexture=new PdVector[elementSize-1];

        	int index=0;

			// change fixpoint of texture -> careful change of value of fixpoint
            if(geom.hasElementTextures()) {
                // Both texture corners of the edge get their average, matching the merged vertex.
                geom.getElementTexture(elIndex[i])[(locIndex[i]+2)%elementSize].add(
               	geom.getElementTexture(elIndex[i])[(locIndex[i]+1)%elementSize]);
                geom.getElementTexture(elIndex[i])[(locIndex[i]+2)%elementSize].multScalar(0.5);
                geom.getElementTexture(elIndex[i])[(locIndex[i]+1)%elementSize].copy(
                geom.getElementTexture(elIndex[i])[(locIndex[i]+2)%elementSize]);
            }

        	// After renaming, the collapsed edge appears as two equal consecutive vertices. That
        	// slot is skipped, which leaves elementSize-1 vertices.
        	for(j=0;j<elementSize;j++) {
		   		// build up new element and neighbour element
				if(     (el[i].m_data[(j+1)%elementSize]==vertexIndex[0])
			       &&(el[i].m_data[(j+2)%elementSize]==vertexIndex[0]))
						 continue;
           		newNeighbour.m_data[index]   = neigh[i].m_data[j];
           		newElement.m_data[(index+1)%(elementSize-1)] = el[i].m_data[(j+1)%elementSize];
                if(geom.hasElementTextures())
                    newElementTexture[(index+1)%(elementSize-1)] =
                    geom.getElementTexture(elIndex[i])[(j+1)%elementSize];
		   		index++;
       		}

       		// copy splitted neighbour and element to geometry.

            geom.setElement(elIndex[i],newElement);
            geom.setNeighbour(elIndex[i],newNeighbour);
            if(geom.hasElementTextures())
       			geom.setElementTexture(elIndex[i],newElementTexture);

            // invalidate dimension of geometry
           	if(geom.getDimOfElements()!=-1) geom.setDimOfElements(-1);

			} else {
				// mark triangle to be removed

				if(neigh[i].m_data[(locIndex[i]+1)%elementSize]!=-1) {
					// The two outer neighbours of a removed triangle are linked to each other,
					// closing the gap.
					PiVector nneigh= geom.getNeighbour(neigh[i].m_data[(locIndex[i]+1)%elementSize]);
					int nLocInd=geom.getOppVertexLocInd(elIndex[i], (locIndex[i]+1)%elementSize);
					nneigh.m_data[nLocInd]=neigh[i].m_data[(locIndex[i]+2)%elementSize];
				}

				if(neigh[i].m_data[(locIndex[i]+2)%elementSize]!=-1) {
					PiVector nneigh= geom.getNeighbour(neigh[i].m_data[(locIndex[i]+2)%elementSize]);
					int nLocInd=geom.getOppVertexLocInd(elIndex[i], (locIndex[i]+2)%elementSize);
					nneigh.m_data[nLocInd]=neigh[i].m_data[(locIndex[i]+1)%elementSize];
				}
            	// With bRemove false the caller must remove the elements tagged 2.
            	geom.setTagElement(elIndex[i],2);
			}
		}

		if(bRemove) {
			geom.removeMarkedElements();
            geom.removeMarkedVertices();
            if(geom.getDimOfElements()!=3) geom.assureDimOfElements();
        } 

		return vertexIndex[0];
	}

	/**
	 * Compute the element Normals.
	 * The normal is normalized.
	 * @param  geom    geometry to be processed
	 * @param  elementIndex  the element for which the Normal is computed
	 */
	public static void computeElementNormal( PgElementSet geom, int elementIndex) {
		geom.setElementNormal( elementIndex,
					 computeElementNormal( geom.getElementVertices( elementIndex)));
	}

	/**
   	 * Compute an element Normal from its corner vertices.
   	 * The normals at all corners are summed up and the result is normalized.
   	 * @param vertex   corner Vertices of the element.
   	 *
   	 * @return the Elementnormal. On false null is returned.
   	 */
	public static PdVector computeElementNormal( PdVector vertex[]) {

		// Without vertices, or with fewer than three, no normal is returned.
		if(    vertex == null)                          return null;
		int nov = vertex.length;
		if( nov < 3)                                    return null;

		PdVector             elementNormal=new PdVector(3);
		elementNormal.setConstant(0.0);
		PdVector edgeB=new PdVector(3);
		PdVector edgeC=new PdVector(3);
		PdVector normal=new PdVector(3);
		for(int i=0;i<nov;i++) {
			edgeB.sub(vertex[i],vertex[(i+1)%nov]);
			edgeC.sub(vertex[(i+2)%nov],vertex[(i+1)%nov]);
			// Corner normals are summed, and corners whose normal cannot be normalized are
			// skipped. For (0,0,0), (1,0,0), (0,1,0) each corner gives (0,0,1).
			normal.cross(edgeC,edgeB);
			if(normal.normalize())	elementNormal.add(normal);
		}

		elementNormal.normalize();
		return elementNormal;
	}

    public static void splitCurvedPolygons(PgPolygonSet polySet,double threshold){
        
        int i,j;
        int nop = polySet.getNumPolygons();
        double dist, maxDist;
    	int maxDistIndex;
    	boolean bHasPolygonColors = polySet.hasPolygonColors();
        boolean bHasPolygonSizes = polySet.hasPolygonSizes();
        boolean bHasPolygonNormals = polySet.hasPolygonNormals();
        PiVector polygon, newPolygon;
        PdVector start, end, direction, distVector, projected;
        double projectedLength,length; 
        distVector = new PdVector(polySet.getDimOfVertices());
        projected = new PdVector(polySet.getDimOfVertices());
        
        i=0;
        
        while(i<nop){
            polygon = polySet.getPolygon(i);
            int polySize = polygon.getSize();
            maxDist = 0;
            start = polySet.getVertex(polygon.m_data[0]);
            end = polySet.getVertex(polygon.m_data[polySize-1]);
            direction = PdVector.subNew(end, start);
            length = direction.length();
            direction.normalize();
            
            maxDistIndex = 0;
            
            for(j = 1; j < polySize - 1; j++) {
    			distVector.sub(polySet.getVertex(polygon.m_data[j]), start);
    			
    			projected.copy(direction);
    			projectedLength = PdVector.dot(direction, distVector);
                
                // Vertices projecting before the start or after the end are measured to that end
                // point, not to the line.
                if(projectedLength<0) dist = PdVector.dist(start, polySet.getVertex(polygon.m_data[j]));
                else if(projectedLength>length) dist = PdVector.dist(end, polySet.getVertex(polygon.m_data[j]));
                else{
	    			projected.multScalar(-projectedLength);
	    			distVector.add(projected);
	                dist = distVector.length();
                }

    			if(dist > maxDist){
    			    maxDist = dist;
    				maxDistIndex = j;
    			}
            }

			// Splits when the farthest inner vertex lies more than threshold times the chord
			// length away: with chord 10 and threshold 0.1, a distance of 1.5 splits.
			if ((maxDist > length * threshold) ) {
                
                // alloc new polygon holding the end of the previous polygon
                // this way the previous polygon has just to be shortend
                newPolygon = new PiVector(polySize - maxDistIndex);
                // The tail from the farthest vertex on becomes a new polygon, and the original
                // keeps everything up to that vertex, so both share it. i is not advanced, so the
                // shortened polygon is tested again; appended polygons are tested later as nop
                // grows.
                for(j = 0; j  < polySize - maxDistIndex; j++)
                    newPolygon.m_data[j] = polygon.m_data[j + maxDistIndex];
                polySet.addPolygon(newPolygon);
                
                if(bHasPolygonColors){
				    polySet.setPolygonColor(nop, polySet.getPolygonColor(i));
				}
				
				if(bHasPolygonNormals){
				    polySet.setPolygonNormal(nop, (PdVector)polySet.getPolygonNormal(i).clone());
				}
				
				if(bHasPolygonSizes){
				    polySet.setPolygonSize(nop, polySet.getPolygonSize(i));
				}
				
			    polygon.setSize(maxDistIndex + 1);
            	nop++;
			}else
				i++;
   		}
    }
	
	/**
	 * Flips edges between selected elements
	 * @param geom
	 */
	public static void flipEdgesBetweenSelectedElements(PgElementSet geom){
		if(!geom.checkNeighbour(false)) {
			PsDebug.warning("Correct neighbourhood is missing");
			return;
	    }

	    int new_noe=geom.getNumElements();
		PgVertexStar vs=new PgVertexStar();
		int i,j,size,neighInd;
		for(i=0;i<new_noe;i++)
	    	if(geom.hasTagElement(i, 1)) {
	    		PiVector neighbour=geom.getNeighbour(i);
	    			size=neighbour.getSize();
	    		for(j=0;j<size;j++) {
	    			neighInd=neighbour.m_data[j];
	    			if(neighInd<0 || !geom.hasTagElement(neighInd, 1))
	    				continue;
					// next samllest distance edge has to be criterion
					// here only existing situation is covered !!!
					PiVector element=geom.getElement(i);
					vs.makeVertexStar( geom, element.m_data[(j+1)%size], i);
					// No flip when either edge end has a closed star of fewer than 4 elements.
					if(vs.isClosed()&&vs.getSize()<4)
						continue;
					vs.makeVertexStar( geom, element.m_data[(j+2)%size], i);
					if(vs.isClosed()&&vs.getSize()<4)
						continue;
					
					// No flip when both opposite vertices are the same vertex.
					if(element.m_data[j]==geom.getOppVertexInd(i, j))
						continue;

					flipEdge(geom, i, j);
	    			geom.clearTagElement(i, 1 );
	   				geom.clearTagElement(neighInd, 1 );
	   				// After one flip the element is done and the loop moves to the next element.
	   				j=size;
	   			}
	   		}
	}

	/**
	 * Flips an elementedge.
	 * @param geom
	 * @param elementIndex
	 * @param localIndex
	 */
	public static void flipEdge(PgElementSet geom, int elementIndex, int localIndex){
	    PiVector neighbour = geom.getNeighbour(elementIndex);
		if(neighbour==null) return;

		int neighbourIndex = neighbour.m_data[localIndex];
		if(neighbourIndex==-1) return;

		PiVector element        = geom.getElement(elementIndex);
		int elSize              = element.getSize();
		PiVector neighbourElement        = geom.getElement(neighbourIndex);
		int neighElSize         = neighbourElement.getSize();

       	int oppLocalIndex       = geom.getOppVertexLocInd(elementIndex,localIndex);

		// count orientations
		boolean bOriented       = true;
		// If the neighbour runs through the shared edge in the same direction, the orientations
		// differ and the other replacement branch is used.
		if(     neighbourElement.m_data[(oppLocalIndex+1)%neighElSize]
			== element.m_data[(localIndex+1)%elSize]) bOriented = false;

		// change neighbourElements
		int nn                  = neighbour.m_data[(localIndex+elSize-1)%elSize];
		// Each element keeps its opposite vertex, and the shared edge becomes the diagonal between
		// them: (a,b,c) and (d,c,b) become (a,d,c) and (d,a,b).
		if(nn!=-1) geom.getNeighbour(nn).setEntry
			 ( geom.getOppVertexLocInd(elementIndex, (localIndex+elSize-1)%elSize), neighbourIndex);
		PiVector nNeighbour     = geom.getNeighbour(neighbourIndex);
		nNeighbour.m_data[oppLocalIndex]= neighbour.m_data[(localIndex+elSize-1)%elSize];
		neighbour.m_data[(localIndex+elSize-1)%elSize] = neighbourIndex;

		// change elementNodes
		if(bOriented) {
			// same orientation -> replace element[localIndex+1] by neighbourelement[oppLocalIndex]
			element.m_data[(localIndex+1)%elSize]       = neighbourElement.m_data[oppLocalIndex];
			nn                                  = nNeighbour.m_data[(oppLocalIndex+neighElSize-1)%neighElSize];
             
			if(nn!=-1) geom.getNeighbour(nn).setEntry
				(geom.getOppVertexLocInd(neighbourIndex, (oppLocalIndex+neighElSize-1)%neighElSize), elementIndex);
			neighbour.m_data[localIndex]                     = nNeighbour.m_data[(oppLocalIndex+neighElSize-1)%neighElSize];
			nNeighbour.m_data[(oppLocalIndex+neighElSize-1)%neighElSize]   = elementIndex;
			neighbourElement.m_data[(oppLocalIndex+1)%neighElSize] = element.m_data[localIndex];

		} else {
			// different orientation -> replace element[localIndex+1] by neighbourelement[oppLocalIndex+2]
			element.m_data[(localIndex+1)%elSize]       = neighbourElement.m_data[(oppLocalIndex+3)%neighElSize];
			nn                                  = nNeighbour.m_data[(oppLocalIndex+1)%neighElSize];
			if(nn!=-1) geom.getNeighbour(nn).setEntry
				( geom.getOppVertexLocInd(neighbourIndex, (oppLocalIndex+1)%neighElSize), elementIndex);
			neighbour.m_data[localIndex]                     = nNeighbour.m_data[(oppLocalIndex+1)%neighElSize];
			nNeighbour.m_data[(oppLocalIndex+1)%neighElSize]   = elementIndex;
			neighbourElement.m_data[(oppLocalIndex+2)%neighElSize] = element.m_data[localIndex];
		}

        // correct normals
        if(geom.hasElementNormals()) {
			computeElementNormal(geom, elementIndex);
			computeElementNormal(geom, neighbourIndex);
		}
	}

	/**
	 * Merge selected elements with neighbouring selected elements. 
	 * The neighbourhood of the involved vertices must remain the same.
	 * @param geom		
	 */
	public static void mergeSelectedElements(PgElementSet geom){
		if(!geom.checkNeighbour(false)) {
			PsDebug.warning("Correct neighbourhood is missing");
			return;
	    }

	    int new_noe=geom.getNumElements();
		PgVertexStar vs=new PgVertexStar();
		int i,j,size,neighInd;
		for(i=0;i<new_noe;i++)
	    	if(geom.hasTagElement(i, 1)) {
	    		PiVector neighbour=geom.getNeighbour(i);
	    			size=neighbour.getSize();
	    		for(j=0;j<size;j++) {
	    			neighInd=neighbour.m_data[j];
	    			if(neighInd<0 || !geom.hasTagElement(neighInd, 1))
	    				continue;
					// next samllest distance edge has to be criterion
					// here only existing situation is covered !!!
					PiVector element=geom.getElement(i);
					vs.makeVertexStar( geom, element.m_data[(j+1)%size], i);
					// No merge when either edge end has a closed star of fewer than 3 elements.
					if(vs.isClosed()&&vs.getSize()<3)
						continue;
					vs.makeVertexStar( geom, element.m_data[(j+2)%size], i);
					if(vs.isClosed()&&vs.getSize()<3)
						continue;

					joinElements(geom, i, j);
	    			geom.clearTagElement(i, 1 );
	   				geom.clearTagElement(neighInd, 1 );
	    			// Each selected element merges at most once per pass.
	    			j=size;
	   			}
	   		}
	   		geom.removeMarkedElements();
	   		geom.assureDimOfElements();
	}

	public static void joinElements(PgElementSet elementSet, int index, int localIndex) {
		PiVector neigh = elementSet.getNeighbour(index);
		if(neigh == null) return;

		int neighIndex = neigh.m_data[localIndex];
		if(neighIndex < 0) return;

		PiVector element = elementSet.getElement(index);
		int elSize = element.getSize();
		int oppLocalIndex = elementSet.getOppVertexLocInd(index, localIndex);

		boolean bOriented = true;
		PiVector neighEl = elementSet.getElement(neighIndex);
		int neighElSize = neighEl.getSize();
		if(element.m_data[(localIndex+1)%elSize] == neighEl.m_data[(oppLocalIndex+1)%neighElSize])
			bOriented = false;

		// start merge into element
		int newElSize		= elSize+neighElSize-2;
		PiVector newElement = new PiVector(newElSize);
		PiVector newNeigh	= new PiVector(newElSize);
		
		// copy part of element
		for(int i=0; i<elSize-1; i++) {
			newElement.m_data[i]									= element.m_data[(localIndex+2+i)%elSize];
			newNeigh.m_data[(i+newElSize-1)%newElSize]				= neigh.m_data[(localIndex+1+i)%elSize];
		}

		// copy part of neighbourElement
		PiVector nNeighbour = elementSet.getNeighbour(neighIndex);
		if(bOriented) {
			for(int i=0; i<neighElSize-1; i++) {
				newElement.m_data[elSize-1+i]							= neighEl.m_data[(oppLocalIndex+2+i)%neighElSize];
				int nnn													= nNeighbour.m_data[(oppLocalIndex+1+i)%neighElSize];
				newNeigh.m_data[(elSize-1+i+newElSize-1)%newElSize]		= nnn;
				// Outer neighbours of the absorbed element are redirected to index.
				if(nnn>-1){
					int nnOppLocalIndex									= elementSet.getOppVertexLocInd(neighIndex, ((oppLocalIndex+1+i)%neighElSize)); 
					(elementSet.getNeighbour(nnn)).setEntry(nnOppLocalIndex, index);
				}
			}
		} else {
			for(int i=0; i<neighElSize-1; i++) {
				newElement.m_data[elSize-1+i]							= neighEl.m_data[(oppLocalIndex+1-i+neighElSize)%neighElSize];
				int nnn 												= nNeighbour.m_data[(oppLocalIndex-1-i+neighElSize)%neighElSize];
				newNeigh.m_data[(elSize-1+i+newElSize-1)%newElSize]		= nnn;
				if(nnn>-1){
					int nnOppLocalIndex									= elementSet.getOppVertexLocInd(neighIndex, (oppLocalIndex-1-i+neighElSize)%neighElSize);
					(elementSet.getNeighbour(nnn)).setEntry(nnOppLocalIndex, index);
				}
			}
		}
		
		// so copy back geometry
		elementSet.setElement(index, newElement);
		elementSet.setNeighbour(index, newNeigh);
		// The absorbed neighbour is tagged 2; the caller removes marked elements.
		elementSet.setTagElement(neighIndex, 2);
		return;
	}

	/**
	 * Flip orientation of selected elements.
	 * Keep neighbour information intact.
	 * @param geom
	 */
	public static void flipOrientationSelectedElements(PgElementSet geom){
		int new_noe=geom.getNumElements();
		for(int i=0;i<new_noe;i++)
	    	if(geom.hasTagElement(i, 1)) {
				flipOrientationOfElement( geom, i);
				geom.clearTagElement( i, 1 );
	   		}
	   		
		if(geom.hasVertexNormals())
			geom.makeVertexNormals();
	}

	/**
	 * Flip orientation of indexed element.
	 * @param geom
	 * @param index
	 */
	public static void flipOrientationOfElement(PgElementSet geom, int index){
		PiVector element=geom.getElement(index);
		element.invert();

		PiVector neighbour=geom.getNeighbour(index);
		// Reversal must keep slot k opposite vertex k; see makeOrientation for the triangle and
		// quad orders.
		neighbour.invert();
		neighbour.shift(-3);
		
    	int elSize=element.getSize();

		if(geom.isEnabledEdges()) {
			PiVector elementEdge[] = geom.getElementEdges();
			PgEdgeStar edgeStar[] = geom.getEdgeStars();
			elementEdge[index].invert();
			elementEdge[index].shift(-3);
			
			PgEdgeStar star;
			for ( int j=0;j<elSize;j++) {
				star=edgeStar[elementEdge[index].m_data[j]];
				int k;
				for (k=0;k<star.getValence();k++)
					if (star.getElementInd(k)==index) break;
				int oldLocInd = star.getNeighbourLocInd()[k];
				// Same remapping as in makeOrientation: for a triangle 0,1,2 become 2,1,0.
				int newLocInd = (2*elSize-1-oldLocInd-3)%elSize;
				star.getNeighbourLocInd()[k]=newLocInd;
			}
		}

		if(geom.hasElementNormals()) {
			geom.getElementNormal(index).multScalar(-1.0);
		}
		
		if(geom.hasElementTextures())
			P_Vector.invert(geom.getElementTexture(index),elSize);
	}

	/**
	 * RotateStarsSelectedVertices
	 * @param elementSet
	 */
	public static void rotateStarsSelectedVertices(PgElementSet elementSet){

		int noe = elementSet.getNumElements();
		for(int i = 0; i < noe; i++) {
			PiVector element = elementSet.getElement(i);
			int elSize = element.getSize();
			for(int j = 0; j < elSize; j++)
				if(elementSet.hasTagVertex(element.m_data[j], 1)) {
					rotateStar(elementSet, element.m_data[j], i);
					elementSet.clearTagVertex(element.m_data[j], 1 );
					break;
				}
		}
	}

	/**
	 * Rotate the star of an interior vertex by one position.
	 *
	 * @param elementSet    The geometry with the vertex star to be be rotated.
	 * @param index         Index of the vertex defining the center.
	 * @param elIndex       index of an element in the star of the vertex.
	 * 
	 */

	public static void rotateStar( PgElementSet elementSet, int index, int elIndex){
		PgVertexStar vs = new PgVertexStar();
		vs.makeVertexStar( elementSet, index, elIndex);

		// Only a closed star can be rotated.
		if(!vs.isClosed()) {
			PsDebug.warning("Rotate star is only defined for interior vertices.");
			return;
		}

		int vsSize = vs.getSize();
		PiVector vsElement = vs.getElement();
		PiVector vsLocalIndex = vs.getVertexLocInd();
		
		int i,j;
		// numEdges counts the link vertices; five triangles around a vertex give 5.
		int numEdges = 0;
		for(i=0; i<vsSize; i++)
			numEdges = numEdges + elementSet.getElement(vsElement.m_data[i]).getSize() - 2;

		PiVector innerElementIndex = new PiVector(numEdges);
		PiVector outerElementIndex = new PiVector(numEdges);
		PiVector outerLocalIndex = new PiVector(numEdges);
		PiVector vertexIndex = new PiVector(numEdges);
		
		PiVector innerStarVertexIndex[] = new PiVector[vsSize];
		PiVector innerStarEdgeIndex[] = new PiVector[vsSize];
		
		// build up neighbourhood information
		int currentIndex = 0;
		PiVector element;
		int elSize;
		PgVertexStar checkStar = new PgVertexStar();
		for (i=0; i< vsSize; i++) {
			element = elementSet.getElement(vsElement.m_data[i]);
			elSize = element.getSize();
			innerStarVertexIndex[i] = new PiVector(elSize);
			innerStarEdgeIndex[i] = new PiVector(elSize);

			
			if((i==0)||(element.m_data[(vsLocalIndex.m_data[i]+1)%elSize]==vertexIndex.m_data[currentIndex])) {
				// here lurks trubble be careful
				
				checkStar.makeVertexStar(elementSet, element.m_data[(vsLocalIndex.m_data[i]+1)%elSize],vsElement.m_data[i]);
				// A link vertex with a closed star of fewer than 3 elements would give a
				// self-neighbouring element, so nothing is changed.
				if((checkStar.isClosed())&&(checkStar.getSize()<3)) {
       				PsDebug.warning("Rotating star would generate a self-neighbouring element.");
					return;
				}
				

				for (j=0; j< elSize-1; j++ ) {

					vertexIndex.m_data[(currentIndex)%numEdges] = element.m_data[(vsLocalIndex.m_data[i]+1+j)%elSize];
					innerStarVertexIndex[i].m_data[(vsLocalIndex.m_data[i]+1+j)%elSize] = (currentIndex)%numEdges;
					if(j==elSize-2) break;

					innerElementIndex.m_data[currentIndex] = vsElement.m_data[i];
					innerStarEdgeIndex[i].m_data[(vsLocalIndex.m_data[i]+j)%elSize] = currentIndex;

       				outerElementIndex.m_data[currentIndex] =
       					elementSet.getNeighbour(vsElement.m_data[i]).m_data[(vsLocalIndex.m_data[i]+j)%elSize];
					if(outerElementIndex.m_data[currentIndex]<0) outerLocalIndex.m_data[currentIndex] = -1;
					else outerLocalIndex.m_data[currentIndex] =
						elementSet.getOppVertexLocInd(vsElement.m_data[i], (vsLocalIndex.m_data[i]+j)%elSize);
					currentIndex++;
				}
			} else {
				// be even more careful
				
				checkStar.makeVertexStar(elementSet, element.m_data[(vsLocalIndex.m_data[i]-1+elSize)%elSize],vsElement.m_data[i]);
				if((checkStar.isClosed())&&(checkStar.getSize()<3)) {
       				PsDebug.warning("Rotating star would generate a self-neighbouring element.");
					return;
				}

				for (j=0; j< elSize-1; j++ ) {
					vertexIndex.m_data[(currentIndex)%numEdges] = element.m_data[(vsLocalIndex.m_data[i]-1+elSize-j)%elSize];
					innerStarVertexIndex[i].m_data[(vsLocalIndex.m_data[i]-1+elSize-j)%elSize] = (currentIndex)%numEdges;
					if(j==elSize-2) break;

					innerElementIndex.m_data[currentIndex] = vsElement.m_data[i];
					innerStarEdgeIndex[i].m_data[(vsLocalIndex.m_data[i]-3+elSize-j)%elSize] = currentIndex;

       				outerElementIndex.m_data[currentIndex] = elementSet.getNeighbour(vsElement.m_data[i]).m_data[(vsLocalIndex.m_data[i]-3+elSize-j)%elSize];
					if(outerElementIndex.m_data[currentIndex]<0) outerLocalIndex.m_data[currentIndex] = -1;
					else outerLocalIndex.m_data[currentIndex] = elementSet.getOppVertexLocInd(vsElement.m_data[i], (vsLocalIndex.m_data[i]-3+elSize-j)%elSize);
					currentIndex++;
				}
			}			
		}
		
		int k;
		PiVector neighbour;
		for (i=0; i< vsSize; i++) {
			element = elementSet.getElement(vsElement.m_data[i]);
			neighbour = elementSet.getNeighbour(vsElement.m_data[i]);
			elSize = element.getSize();
			
			for (j=0; j< elSize-1; j++ ) {
				// Each star element takes the next link vertices in cyclic order, which turns the
				// star by one position.
				element.m_data[(vsLocalIndex.m_data[i]+1+j)%elSize] = vertexIndex.m_data[(innerStarVertexIndex[i].m_data[(vsLocalIndex.m_data[i]+1+j)%elSize]+1)%numEdges];

				if(j==elSize-2) break;

				neighbour.m_data[(vsLocalIndex.m_data[i]+j)%elSize] = outerElementIndex.m_data[(innerStarEdgeIndex[i].m_data[(vsLocalIndex.m_data[i]+j)%elSize]+1)%numEdges];
			}
		}
		
		// correct the other (outer) side
		for(k=0;k<numEdges;k++) {
			// Outer elements are pointed at the inner element that now owns their edge, one step
			// back in the cycle.
			if(outerElementIndex.m_data[k]>=0) {
				neighbour = elementSet.getNeighbour(outerElementIndex.m_data[k]);
				neighbour.m_data[outerLocalIndex.m_data[k]] = innerElementIndex.m_data[(k+numEdges-1)%numEdges];
			}
		}
		return;
	}

	/**
	 * Remove all selected vertices from geometry.
	 * @param elementSet
	 */
	public static void removeSelectedVerticesAndFill(PgElementSet elementSet){

		int noe = elementSet.getNumElements();
		
		for(int i = 0; i < noe; i++) if(!elementSet.hasTagElement(i, 2)) {
			PiVector element = elementSet.getElement(i);
			int elSize = element.getSize();
		 	for(int j = 0; j < elSize; j++) {
				if((!elementSet.hasTagVertex(element.m_data[j], 2))
					&&elementSet.hasTagVertex(element.m_data[j], 1)) {
					removeVertexAndFill(elementSet, element.m_data[j], i);
					break;
				}
			}
		}

		elementSet.removeMarkedElements();
		elementSet.removeMarkedVertices();
		elementSet.assureDimOfElements();
	}

	public static void removeVertexAndFill(PgElementSet elementSet, int index, int elIndex){

		PgVertexStar vs = new PgVertexStar();
		vs.makeVertexStar(elementSet, index, elIndex);
		
		int vsSize = vs.getSize();
		int noe = elementSet.getNumElements();

		// create fillElement 
		PiVector fillElement = vs.getLink();
		int feSize = fillElement.getSize();
		PiVector fillNeighbour = new PiVector(feSize);
		// For an open star, the closing edge of the fill polygon, from the last link vertex back
		// to the first, has no neighbour.
		if(vs.isClosed()!=true) fillNeighbour.m_data[feSize-2] = -1;

		int i, j;
		PiVector element;
		int elSize, nn, localIndex;
		for (i=0; i< vsSize; i++) {
			elIndex = vs.getElement().m_data[i];
			localIndex = vs.getVertexLocInd().m_data[i];

			element = elementSet.getElement(elIndex);
			elSize = element.getSize();
			// Elements with four or more vertices drop the centre and stay, bordering the fill
			// element at index noe. Triangles are tagged 2, and their outer neighbour is pointed
			// at the fill element.
			if(elSize>=4) {
				elementSet.setDimOfElements(-1);
				
				fillNeighbour.m_data[(i+feSize-1)%feSize] = elIndex;
				PiVector neighbour = elementSet.getNeighbour(elIndex);
				PiVector newEl = new PiVector(elSize-1);
				PiVector newNeigh = new PiVector(elSize-1);
				for (j=0; j<elSize-1; j++) {
					newEl.m_data[j] = element.m_data[(localIndex+1+j)%elSize];
					newNeigh.m_data[(j+elSize-2)%(elSize-1)] = neighbour.m_data[(localIndex+j)%elSize];
				}
				newNeigh.m_data[elSize-3] = noe;
				elementSet.setElement(elIndex, newEl);
				elementSet.setNeighbour(elIndex, newNeigh);
			} else {
				nn = elementSet.getNeighbour(elIndex).m_data[localIndex];
				fillNeighbour.m_data[(i+feSize-1)%feSize] = nn;
				
				if(nn != -1) {
					j = elementSet.getOppVertexLocInd(elIndex, localIndex);
					elementSet.getNeighbour(nn).m_data[j] = noe;
				}
				elementSet.setTagElement(elIndex, 2);
			}
		}

		// The vertex is tagged 2; the caller removes marked vertices and elements.
		elementSet.setTagVertex(index, 2);
		elementSet.addElement(fillElement);
		elementSet.setNeighbour(noe, fillNeighbour);
        elementSet.assureDimOfElements();
	}

	/**
	 * RemoveVertices with valence 3. Eliminate one edge of incident triangles.
	 * Flip remaining edges such that there is no whole contained.
	 * @param elementSet element set to be modified.
	 */
	public static void removeValence3Vertices(PgElementSet elementSet){

		PiVector neighbour[] = elementSet.getNeighbours();
		if(neighbour == null) {
			PsDebug.warning("Neighbourhood information is missing.");
			return;
		}

		int noe = elementSet.getNumElements();

		PiVector element[]    = elementSet.getElements();
		int vertexIndex;
		
		int   [] neighInd     = new int[2];
		int   [] locInd       = new int[2];
		int   [] neighSize    = new int[2];
		int collapseVertexIndex, delLocInd;
		int i,j,k,elSize;
		
		for(i = 0; i < noe; i++) if(!element[i].hasTag( 2 )) {

			elSize = element[i].getSize();
			for(j=0;j<elSize;j++) {
	
				// take element if neighbourElements are bigger index
				neighInd[0] = neighbour[i].m_data[j];
				// Neighbours with a smaller index, and -1, are skipped, so each configuration is
				// handled once, from its smallest element, and boundary edges are never used.
				if(neighInd[0] < i) continue;
				neighInd[1] = neighbour[i].m_data[(j+1)%elSize];
				if(neighInd[1] < i) continue;

				// take vertex where others are collapsed in
				vertexIndex = element[i].m_data[(j+2)%elSize];

				// collapse Vertex (i,j+2)
				locInd[0]=elementSet.getOppVertexLocInd(i, j);
				neighSize[0] = element[neighInd[0]].getSize();
				locInd[1]=elementSet.getOppVertexLocInd(i, (j+1)%elSize);
				neighSize[1] = element[neighInd[1]].getSize();

				// get index where vertex in current element goes to
				if(element[neighInd[0]].m_data[(locInd[0]+1)%neighSize[0]] == vertexIndex) {
					collapseVertexIndex = element[neighInd[0]].m_data[locInd[0]];
					locInd[0] = (locInd[0]+neighSize[0]-1)%neighSize[0];
				} else {
					collapseVertexIndex = element[neighInd[0]].m_data[(locInd[0]+3)%neighSize[0]];
					locInd[0] = (locInd[0]+1)%neighSize[0];
				}
				if(element[neighInd[1]].m_data[(locInd[1]+2)%neighSize[1]] == vertexIndex){
					locInd[1] = (locInd[1]+1)%neighSize[1];
				} else {
					locInd[1] = (locInd[1]+neighSize[1]-1)%neighSize[1];
				}

				// check for possible degeneracy (double riangle at vertex)
				if(neighbour[neighInd[0]].m_data[locInd[0]] != neighInd[1]) continue;

				// delete this vertex and collapse edges
				elementSet.setTagVertex( vertexIndex, 2 );

				// if degeneracy is ok; get locInd relative to element
				locInd[0] = element[neighInd[0]].getIndexOf(vertexIndex);
				locInd[1] = element[neighInd[1]].getIndexOf(vertexIndex);


				//relabel index of vertex vertex
				// make sure not to change vertex used
				element[i].m_data[(j+2)%elSize] = collapseVertexIndex;
		
				// A polygon neighbour loses the vertex and stays; a triangle neighbour is tagged
				// 2, and its outer neighbour is linked to element i.
				if(neighSize[0] != 3) {
					// find index of edge

					delLocInd = -1;
					for(k = 0; k< neighSize[0]; k++) {
						if(    (element[neighInd[0]].m_data[(k+1)%neighSize[0]] == vertexIndex)
							&& (element[neighInd[0]].m_data[(k+2)%neighSize[0]] == collapseVertexIndex)
							|| (element[neighInd[0]].m_data[(k+1)%neighSize[0]] == collapseVertexIndex) 
							&& (element[neighInd[0]].m_data[(k+2)%neighSize[0]] == vertexIndex)) {
							delLocInd = k;
							break;
						}
					}

					for( k = delLocInd; k < neighSize[0]-1; k++)
						neighbour[neighInd[0]].m_data[  k] = neighbour[neighInd[0]].m_data[k+1];

					neighbour[neighInd[0]].setSize(neighSize[0]-1);

					if(delLocInd != neighSize[0] - 1){
						delLocInd = (delLocInd + 1) % neighSize[0];
						element[neighInd[0]].m_data[(delLocInd+1)%neighSize[0]] = collapseVertexIndex; 
						for(k = delLocInd; k<neighSize[0]-1; k++)
							element[neighInd[0]].m_data[  k] = element[neighInd[0]].m_data[k+1];
					} else {
				 		// going from ABC to BCA
						element[neighInd[0]].m_data[  0] = element[neighInd[0]].m_data[neighSize[0]-1];
						element[neighInd[0]].m_data[  1] = collapseVertexIndex;  // always ABAv
					}
				    
					element[neighInd[0]].setSize(neighSize[0]-1);
				} else {

					// fill neighInd[0]
					neighbour[i].m_data[j] = neighbour[neighInd[0]].m_data[locInd[0]];
					if(neighbour[neighInd[0]].m_data[locInd[0]] != -1){
				    	neighbour[neighbour[neighInd[0]].m_data[locInd[0]]].
					    	m_data[elementSet.getOppVertexLocInd( neighInd[0], locInd[0])] = i;
					}
					element[neighInd[0]].setTag( 2);
				}

				if(neighSize[1] != 3) {
					// find index of edge

					delLocInd = -1;
					for( k = 0; k<neighSize[1]; k++) {
						if(    (element[neighInd[1]].m_data[(k+1)%neighSize[1]] == vertexIndex)
							&& (element[neighInd[1]].m_data[(k+2)%neighSize[1]] == collapseVertexIndex)
							|| (element[neighInd[1]].m_data[(k+1)%neighSize[1]] == collapseVertexIndex) 
							&& (element[neighInd[1]].m_data[(k+2)%neighSize[1]] == vertexIndex)) {
							delLocInd = k;
							break;
						}
					}

					for( k = delLocInd; k < neighSize[1]-1; k++)
						neighbour[neighInd[1]].m_data[  k] = neighbour[neighInd[1]].m_data[k+1];

					neighbour[neighInd[1]].setSize(neighSize[1]-1);

					if(delLocInd != (neighSize[1] - 1)) {
						delLocInd = (delLocInd + 1) % neighSize[1];
						element[neighInd[1]].m_data[(delLocInd+1)%neighSize[1]] = collapseVertexIndex; 
						for(k = delLocInd; k<neighSize[1]-1; k++)
							element[neighInd[1]].m_data[  k] = element[neighInd[1]].m_data[k+1];
					} else {
						element[neighInd[1]].m_data[  0] = element[neighInd[1]].m_data[neighSize[1]-1];
						element[neighInd[1]].m_data[  1] = collapseVertexIndex;  // always ABAv
					}
			    
					element[neighInd[1]].setSize(neighSize[1]-1);
				} else {
					neighbour[i].m_data[(j+1)%elSize] = neighbour[neighInd[1]].m_data[locInd[1]];
			    	if(neighbour[neighInd[1]].m_data[locInd[1]] != -1)
			    		neighbour[neighbour[neighInd[1]].m_data[locInd[1]]].m_data[elementSet.getOppVertexLocInd(
			    			neighInd[1], locInd[1])] = i;
					element[neighInd[1]].setTag(2);
				}
			
				// go for next sample
				--j;
			}
		}
		elementSet.removeMarkedElements();
		elementSet.removeMarkedVertices();
	}
	
	/**
	 * Identify marked Vertices into one vertex.
	 * @param elementSet elementSet to modify.
	 */
	public static void identifyMarkedVertices(PgElementSet elementSet){

		int nov = elementSet.getNumVertices();
		int numSelected = 0;
		
		int i,j,k;
		
		// make a list out of marked vertices, set
		for(i = 0; i < nov; i++) if(elementSet.hasTagVertex(i, 1)) numSelected++;
		// Fewer than two marked vertices leave nothing to merge.
		if(numSelected < 2) return;
		
		int[] index = new int[numSelected];
		numSelected = 0;
		// collect indices, sum up positions and mark all but the first vertex for deletion
		for(i = 0; i < nov; i++) if(elementSet.hasTagVertex(i, 1)) {
			index[numSelected] = i;
			numSelected++;
			// The first marked vertex survives and receives the centroid: marked points at x = 0,
			// 2 and 4 give x = 2.
			if(numSelected == 1) elementSet.clearTagVertex(i, 1 );
			else {
				elementSet.getVertex(index[0]).add(elementSet.getVertex(i));
				elementSet.setTagVertex(i, 2);
			}
		}

		// compute block center
		elementSet.getVertex(index[0]).multScalar(1./numSelected);

		// set center value for all vertices
		int noe = elementSet.getNumElements();
		PiVector element;
		int elSize;
		for(i = 0; i<noe; i++) {
			element = elementSet.getElement(i);
			elSize = element.getSize();
			for(j = 0; j < elSize; j++)
				for(k = 1; k < numSelected; k++)
				if(element.m_data[j] == index[k])
					element.m_data[j] = index[0];
		}
		// All other marked vertices carry tag 2 and are removed here.
		elementSet.removeMarkedVertices();
	}
		
			
	  /**
    * Scrambls triangles in a triangulation.
    * This method changes orientation and indexing
    * of vertices. Neighbour information is kept.
    *
    * @param    elementSet    Object to be modified
    */
	public static void scrambleElements(PgElementSet elementSet){
		int locInd=-1;
		PiVector neighbour=new PiVector(), element=new PiVector(), tpi=new PiVector();
		Random random = new Random();
		int elementSize = 0;
		
		int noe=elementSet.getNumElements();
        for(int i = 0; i<noe; i++) {
        	 element=elementSet.getElement(i);
			 neighbour=elementSet.getNeighbour(i);
        	 elementSize=element.getSize();
        	
        	 // orient in triangle
			 locInd=Math.abs(random.nextInt()) % (2*elementSize);
			 if(locInd != 0){
			 	if(locInd < elementSize) { 
					// replace vertices
					// replace neighbour
					tpi.setSize(elementSize);
		
			 		// hold space
					tpi.copy(element);
					int j;
					for(j=0; j<elementSize; j++)
						element.m_data[j] = tpi.m_data[(j+locInd)%elementSize];
			 		tpi.copy(neighbour);

                    for(j=0; j<elementSize; j++)
						neighbour.m_data[j] = tpi.m_data[(j+locInd)%elementSize];
					continue;
				
                } else {
					locInd=locInd-elementSize;
					
					tpi.setSize(elementSize);
		
			 		// hold space
					tpi.copy(element);
					int j;
                    for(j=0; j<elementSize; j++)
                        element.m_data[elementSize-1-j] = tpi.m_data[(j+locInd)%elementSize];
					tpi.copy(neighbour);
                    for(j=0; j<elementSize; j++)
                        neighbour.m_data[elementSize-1-j] = tpi.m_data[(j+locInd+elementSize-3)%elementSize];
				}
			}
        }

        // make new normals
        elementSet.makeElementNormals();
        // Normals are rebuilt because orientations may have changed.
        elementSet.makeVertexNormals();
    }
	
	/**
	 * Identify elements with small angle and remove by collapsing or flipping edges.
	 * @param geom   The element set to process.
	 * @param eps   limit angle in degrees.
	 */
	public static void removeSmallAngles(PgElementSet geom , double eps, boolean bRemove){
		
		// Only triangle meshes are processed.
		if(geom.getDimOfElements()!=3) {
			PsDebug.warning("Geometry not triangulated.");
			return;
		}

		int num         = geom.getNumElements();
		PdVector verts[] = geom.getVertices();
		PgVertexStar vertexStar    = new PgVertexStar();
		PiVector link          = new PiVector();
		PiVector link2         = new PiVector();
		// The angles of the elements are in radians.
		double epsRad = eps/180.0*Math.PI;
		
		// Elements tagged 2 were removed by an earlier collapse in this loop and are skipped.
		for(int i = 0; i < num; i++) if(!geom.hasTagElement( i, 2)){
			PiVector face = geom.getElement(i);
			double [] angles = new double[3];
			PdVector.angle( angles, new PdVector[]{verts[face.m_data[0]], verts[face.m_data[1]], verts[face.m_data[2]]});

			// face with obtuse angle flip edge, no flip at vertices with a star of size 3
			boolean bFlipped = false;
			for(int j=0; j < 3; j++) {
				// A near-straight angle flips its opposite edge, unless either edge end has a star
				// of exactly 3 elements.
				if((angles[j] > Math.PI - epsRad)) {
					vertexStar.makeVertexStar( geom, face.m_data[(j+1)%3], i);	
					if(vertexStar.getSize()==3) continue;
					vertexStar.makeVertexStar( geom, face.m_data[(j+2)%3], i);
					if(vertexStar.getSize()==3) continue;

					flipEdge( geom, i, j);	
					bFlipped = true;
					break;
				}
			}
			// A flipped element is not also collapsed in the same pass.
			if(bFlipped) continue;

			for(int j=0;j<3;j++) {
				// face with small angle perform collapse
				if((angles[j] < epsRad)){
					vertexStar.makeVertexStar( geom, face.m_data[j], i);
					if(vertexStar.getSize()!=3) {
						int oppInd = -1;
						if(geom.getNeighbour(i).m_data[j]!=-1) {
							// oppVert is NeighbourVertex that is not in Triangle[i]
							oppInd = geom.getOppVertexInd( i, j);
							vertexStar.makeVertexStar( geom, oppInd, geom.getNeighbour(i).m_data[j]);
							// no collapse at tetra
							if(vertexStar.getSize()==3) continue;
						}
						// store oneRingVertex
						vertexStar.makeVertexStar( geom, face.m_data[(j+1)%3], i);
						int linkSize = vertexStar.getSize();
						link.setSize(linkSize);
						link.copy( vertexStar.getLink());
						vertexStar.makeVertexStar( geom, face.m_data[(j+2)%3], i);
						link2 = vertexStar.getLink();
						int linkSize2 = link2.getSize();

						// test if environment affected and how
						boolean  bAllow  = true;

						for(int k=0;k<linkSize;k++) {
							if(     link.m_data[k]  == oppInd) continue;
							if(     link.m_data[k]  == face.m_data[j]) continue;
							for(int m=0;m<linkSize2;m++) {
								if (link2.m_data[m] == oppInd) continue;
								if (link2.m_data[m] == face.m_data[j]) continue;
								// if triangles (vA,vB,k) and (vB,vA,m) j exist, allowance is reduced
								if(     link.m_data[k] ==  link2.m_data[m]) {
									bAllow = false;
								}
							}
						}

						if( bAllow) {
							collapseEdge( geom, i, j, false);
							break;
						}
					}
				}
			}
		}
		// Without bRemove, elements tagged 2 stay in the set.
		if(!bRemove) return;
		geom.removeMarkedElements();
		geom.removeUnusedVertices();
	}

	public static void resamplePolygon(PgPolygon polygon, int numSamples){
	    int nov = polygon.getNumVertices();
	    // A polygon needs at least two vertices to be resampled.
	    if (nov < 2){
	        PsDebug.warning("Polygon is too short for resampling.");
	        return;
	    }
	    boolean bClosed = polygon.isClosed();
	    
	    double length = polygon.getLength();
	    PdVector newVertex[] = new PdVector[numSamples];
	    Color newColor[] = new Color[numSamples];
	    double accumulatedLength = 0.;
		double newEdgeLength = length;
		int numNew = numSamples;
		// A closed polygon gets numSamples equal segments, and an open one numSamples-1, with the
		// last sample fixed at the last vertex. An open polygon of length 10 with 5 samples gets
		// spacing 2.5.
		if(bClosed) newEdgeLength /= numSamples; else {
			newEdgeLength /= numSamples - 1;
			newVertex[numSamples-1] = PdVector.copyNew(polygon.getVertex(nov-1));
			numNew--;
		}
		boolean bHasColors = polygon.hasVertexColors();
		int currentIndex = 0;
		newVertex[0] = PdVector.copyNew(polygon.getVertex(0));
		if(bHasColors) newColor[0] = polygon.getVertexColor(0);

		int currentNewIndex = 1;
		double currentEdgeLength = PdVector.dist(polygon.getVertex(1),polygon.getVertex(0));
		while(currentNewIndex < numNew){
			if(currentNewIndex * newEdgeLength > accumulatedLength + currentEdgeLength){
				accumulatedLength += currentEdgeLength;
				currentIndex++;
				currentEdgeLength = PdVector.dist(polygon.getVertex((currentIndex + 1)%nov),polygon.getVertex(currentIndex));
			} else {
				// Linear blend along the current edge: for an edge spanning arc length 3 to 5, a
				// sample at 4 gets weights 0.5 and 0.5.
				newVertex[currentNewIndex] = 
					PdVector.blendNew((accumulatedLength + currentEdgeLength - currentNewIndex * newEdgeLength)/currentEdgeLength, 
											   polygon.getVertex(currentIndex),
										 (currentNewIndex * newEdgeLength - accumulatedLength)/currentEdgeLength,
											   polygon.getVertex((currentIndex + 1)%nov)
					);
				if(bHasColors)
				newColor[currentNewIndex] = 
					PdColor.blend((accumulatedLength + currentEdgeLength - currentNewIndex * newEdgeLength)/currentEdgeLength, 
											   polygon.getVertexColor(currentIndex),
										 (currentNewIndex * newEdgeLength - accumulatedLength)/currentEdgeLength,
											   polygon.getVertexColor((currentIndex + 1)%nov)
					);
				currentNewIndex++;
			}
		}
		// update geometry
		polygon.setNumVertices(numSamples);
		polygon.setVertices(newVertex);
	    if(bHasColors) polygon.setVertexColors(newColor);
	}

}
