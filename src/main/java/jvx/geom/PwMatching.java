package jvx.geom;

import java.util.Random;
import java.util.Vector;

import jv.geom.PgBndPolygon;
import jv.geom.PgElementSet;
import jv.geom.PgVectorField;
import jv.number.PdColor;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop;

/**
 * This class computes a perfect matching of a triangulated mesh. In a matching triangles are paired in such way that
 * a pair of triangles share one edge.
 * This project uses <B>Edmonds matching algorithm</B>. <br>
 * After matching the project turns triangles such that each triangle stores its matched neighbour first.
 * Based on such a matching a quadrangulation can be computed.
 */
public class PwMatching	extends	PjWorkshop {
	/**
	 * Element set to be used.
	 */
	protected	PgElementSet	m_elementSet;

	// data structure for the matching algorithm
	private		int				m_matching[];
	private		int				m_noe;
	private		int				m_numUnmatched;
	private		Vector			m_outer;
	private		Vector			m_refusedOuter;
	private		int				m_iPreviousOuter[];
	private		int				m_oDeviation[];
	private		int				m_currentWay[];
	private		int				m_root[];
	private		int				m_triangleType[];
	
	private final static int UNUSED = -1;
	private final static int ROOT = 0;
	private final static int INNER = 1;
	private final static int OUTER = 2;
	
	private int m_preMatching = 0;
	
	// constants for prematching
	public final static int CONSERVATIVE = 0;
	public final static int DIJKSTRA = 1;
	public final static int GREEDY = 2;
	public final static int NONE = 3;
	
    /**
     * Constructor
     */
    public PwMatching() {
		super(PsConfig.getMessage(54441));
		if (getClass() == PwMatching.class)
			init();
    }
	
    /**
	 * Set geometry. 
	 * @param geom geometry to be processed by this workshop.
	 */
	public void setGeometry(PgElementSet geom) {
		m_elementSet = geom;
		super.setGeometry(geom);
		init();
	}
	
		/**
		* Set different prematchings (CONSERVATIVE, DIJKSTRA or GREEDY, NONE)
		*/
		public void setPreMatching(int matching) {
			m_preMatching = matching;
		}
	
	
    /**
     * After something in the elementset has changed or a new geometry 
	 * has been set this method should be called.
     */
    public void init() {
		super.init();
		if (m_elementSet == null)
			return;
		if(m_elementSet.getDimOfElements() != 3)
			PsDebug.warning("Geometry is not triangulated.");
		// Every matching step reads neighbour indices, so they are built if missing.
		if(!m_elementSet.checkNeighbour(false))
			m_elementSet.makeNeighbour();
		// initialize all maps
		m_noe = m_elementSet.getNumElements();
		m_matching = new int[m_noe];
		m_iPreviousOuter = new int[m_noe];
		m_oDeviation = new int[m_noe];
		m_currentWay = new int[m_noe];
		m_root = new int[m_noe];
		m_triangleType = new int[m_noe];
		for(int i=0;i<m_noe;i++) {
				m_matching[i] = UNUSED;
				m_iPreviousOuter[i] = UNUSED;
				m_oDeviation[i] = UNUSED;
				m_currentWay[i] = UNUSED;
				m_root[i] = UNUSED;
				m_triangleType[i] = UNUSED;
		}
		m_outer = new Vector();
		m_refusedOuter = new Vector();
	}
	
	
    /**
	 * Reset the workshop (initialize again).
     */ 
	public void reset() {
		m_geom.copy(m_geomSave);
		// Restores the saved geometry into the element set before the maps are rebuilt.
		m_elementSet.copy(m_geom);
		m_elementSet.update(m_elementSet);
		init();
	}
	
	/**
	 * Pre Matching the mesh with Dijkstra algorithm
	 */
	public void dijkstraMatching(){
		int nov = m_elementSet.getNumVertices();
		// find number of tagged vertices
		int numMarked = 0;
		for(int i =0;i<nov;i++){
			if (m_elementSet.hasTagVertex(i, 1))
				numMarked++;
		}
		PiVector nv	= new PiVector();
		// Vertices tagged 1 are the Dijkstra sources; without any, vertex 0 is used.
		if (numMarked!=0) {
			nv.setSize(numMarked);
			int nn = 0;
			for(int i=0;i<nov;i++){
				if (m_elementSet.hasTagVertex(i, 1)) {
					nv.m_data[nn] = i;
					nn++;
				}
			}
		} 
		else {
			// default: use the first vertex
			nv.setSize(1);
			nv.m_data[0] = 0; 
		}
		PiVector distance = PwGeodesic.getDijkstraDistance(m_elementSet, nv);
		for(int i=0;i<m_noe;i++) 
				m_matching[i] = -1;
		for(int i=0;i<m_noe;i++){
			PiVector element = m_elementSet.getElement(i);
			PiVector neighbour = m_elementSet.getNeighbour(i);
			for(int j =0;j<3; j++){
					// Triangle i picks neighbour j when vertex j is strictly nearer or strictly
					// farther than both other vertices; with three distinct distances two indices
					// qualify and the last one wins, with ties fewer qualify.
					if((distance.m_data[element.m_data[j]] < distance.m_data[element.m_data[(j+1)%3]] &&
					   distance.m_data[element.m_data[j]] < distance.m_data[element.m_data[(j+2)%3]]) ||
					   (distance.m_data[element.m_data[j]] > distance.m_data[element.m_data[(j+1)%3]] &&
					   distance.m_data[element.m_data[j]] > distance.m_data[element.m_data[(j+2)%3]]))
							m_matching[i]=neighbour.m_data[j];
			}
		}
		// repair errors
		for(int i=0;i<m_noe;i++) {
			// Only mutual choices stay; one-sided choices are reset before the greedy pass.
			if (m_matching[i] != -1) {
				if (m_matching[m_matching[i]] != i) 
					m_matching[i]=-1;
			}
		}
		greedyMatching();
	}

	/**
	 * Pre matching the mesh with a conservative algorithm
	 */
	public void conservativeMatching(){
		for(int i =0;i<m_noe;i++)
				m_matching[i] = -1;
		for(int i = 0; i < m_noe; i++){
			if(m_matching[i] == -1){
					// if the first neighbor doesn't have the first
					// element as first neighbor we leave the triangle   
					PiVector neighbour = m_elementSet.getNeighbour(i);
					int neighInd = neighbour.m_data[0];
					if (neighInd != -1){
							neighbour = m_elementSet.getNeighbour(neighInd);
							// Pairs are kept only when both triangles list each other first;
							// turnTriangles stores the mate at index 0, so a mesh turned by an
							// earlier matching yields that matching again.
							if (neighbour.m_data[0] == i){
									m_matching[i]=neighInd;
									m_matching[neighInd]=i;
							}
					}
			}
		}
		greedyMatching();
	}

	/**
	 * Matching the remaining triangles greedy
	 */
	public void greedyMatching(){
		// find remaining free triangles
		for(int i = 0;i<m_noe; i++){
			// match with the first existing and free neighbor
			PiVector neighbour = m_elementSet.getNeighbour(i);
			// Existing pairs are kept; a triangle whose neighbours are all taken stays unmatched
			// and becomes a root in setRoots.
			if (m_matching[i] == -1) { 
				for(int j = 0;j<3;j++){
					if ((neighbour.m_data[j] != -1) && 
						(m_matching[neighbour.m_data[j]] == -1)){
						m_matching[neighbour.m_data[j]]=i;
						m_matching[i] = neighbour.m_data[j];
						break;
					}
				}
			}
		}
	}	
	

	/**
	 * Makes all unmatched triangles roots of alternating trees
	 * and resets the remaining search data.
	 */
	protected void setRoots(){
		m_numUnmatched = 0;
		for(int i = 0;i<m_noe;i++){
			if (m_matching[i] == -1){
				m_numUnmatched++;
				m_triangleType[i] = ROOT;
				// A root is its own root, and its edges are queued at once.
				m_root[i] = i;
				makeOuter(i);
			} else {
				m_root[i] = UNUSED;
				m_triangleType[i] = UNUSED;
			}
			m_iPreviousOuter[i] = UNUSED;
			m_oDeviation[i] = UNUSED;
			m_currentWay[i] = UNUSED;
		}
	}
	
	/**
	 * Method to add edges (which contain an outer triangle) to the queue
	 */
	private void makeOuter(int ti){
		PiVector neighbour = m_elementSet.getNeighbour(ti);
		for(int i = 0;i<3;i++){
			// Skips boundary edges (-1), the edge to the mate and the edge back to the outer
			// triangle this one was reached from.
			if (neighbour.m_data[i] != -1){ 
				if ((m_matching[neighbour.m_data[i]] != ti)
					&& (neighbour.m_data[i] != -1)
					&& (neighbour.m_data[i] != m_iPreviousOuter[ti])) {
					// Entry holds the outer triangle, the neighbour and the root at queue time,
					// which findMatching compares to detect stale entries.
					int[] outer = new int[3];
					outer[0] = ti;
					outer[1] = neighbour.m_data[i];
					outer[2] = m_root[ti];
					m_outer.addElement(outer);  
				}
			}
		}
	}

	/**
	 * Main matching method - starts the actual algorithm
	 */
	protected boolean findMatching(){
		while (!m_outer.isEmpty()){ 
			int[] currentOuter = (int [])m_outer.elementAt(0);
			m_outer.removeElementAt(0);
			int ti = currentOuter[0];
			// A queued edge is stale once the root of its outer triangle has changed or that root
			// is already matched; such edges are dropped without effect.
			if ((currentOuter[2] == m_root[ti]) && (m_matching[m_root[ti]] == -1)) {
				// edge still belongs to the tree of an unmatched root
				int ni = currentOuter[1];
				// ni may be grown into this tree when it belongs to no tree or to a tree whose
				// root is already matched; ni is then matched, so ni2 is a real triangle.
				if (((m_triangleType[ni] != UNUSED) && (m_matching[m_root[ni]] != -1)) || (m_triangleType[ni] == UNUSED)) {
					// create a new edge -> new outer triangles
					int ni2 = m_matching[ni];
					// grow the alternating tree
					m_iPreviousOuter[ni2] = UNUSED;
					m_oDeviation[ni] = UNUSED;
					m_oDeviation[ni2] = UNUSED;
					m_currentWay[ni] = UNUSED;
					m_currentWay[ni2] = UNUSED;
					m_triangleType[ni] = INNER;
					m_triangleType[ni2] = OUTER;
					m_iPreviousOuter[ni] = ti;
					m_root[ni] = m_root[ti];
					m_root[ni2] = m_root[ti];
					// add neighbors to edge queue
					makeOuter(ni2);
				} else if ((m_triangleType[ni] == OUTER) || (m_triangleType[ni] == ROOT)) {
					// both triangles are outer
					if (m_root[ti] == m_root[ni]){
						createBlossom(ti,ni);
					} else {
						// augmenting path -> rematching
						rematch(ti,ni);
						return true;
					}
				} else {
					// An inner triangle of another tree may become usable once that tree's root is
					// matched, so the edge is parked in m_refusedOuter and requeued by rematch.
					if (m_root[ti] != m_root[ni]){
						// save the edge for later
						m_refusedOuter.addElement(currentOuter);	 
					}
				}
			}
		}
		// no more outer edges -> return false (algorithm is finished)
		return false;
	}

	/**
	 * Blossom creation method
	 */
	private void createBlossom(int t0, int t1){
		int root = m_root[t0];
		int ti[] = {t0,t1};
		int join = UNUSED;
		int path[][] = new int [2][];
		// mark alternating paths  
		for(int i = 0;i<2;i++){
			// mark augmenting path between triangle and root
			markPath(ti[i],root);
			// counts triangles in path
			int count = 1;
			int ci = ti[i];
			// go back to the root (via currentWay)
			while (ci != root){ count += 2;
					if ((join == UNUSED) && (m_root[ci] == UNUSED)) {
							join = ci;}
					// Outer triangles lose their root while walked, so on the second path the
					// first triangle already cleared by the first path is where the two paths
					// meet.
					m_root[ci] = UNUSED;
					ci = m_currentWay[m_matching[ci]];
			}
			path[i] = new int [count];
			ci = ti[i];
			int j = 0;
			// save way back to root
			while (ci != root){
					path[i][j] = ci; 
					j++;
					path[i][j] = m_matching[ci]; 
					j++;
					ci = m_currentWay[m_matching[ci]];
			}
			path[i][j] = ci;
			for(j=0;j<count; j+=2){
				m_currentWay[path[i][j]] = UNUSED;
			}
		}
		// re-root paths
		for(int i = 0;i<2;i++){
			// Restores the root on the outer positions (even indices) cleared above.
			int count = path[i].length;
			for(int j = 0;j<count; j+=2) 
				m_root[path[i][j]] = root;
		}
		// If the paths share nothing but the root, the blossom closes at the root.
		if (join == UNUSED) 
				join = root;
		// mark blossom
		for(int i = 0;i<2;i++){
			int ci = ti[i];
			int count = 0;
			int deviation = UNUSED;
			if (m_iPreviousOuter[ti[i]] != UNUSED) 
					deviation = ti[i];
			boolean firstInner = true;
			while (ci != join){
				count += 2;
				int ci2 = path[i][count];
				if ((ci2 != join) && (m_iPreviousOuter[ci2] == UNUSED)) {
					m_iPreviousOuter[ci2] = m_matching[ci];
				}
				// Inner triangles inside the blossom become outer and get their edges queued;
				// m_oDeviation keeps the triangle where the path turns off, which markPath follows
				// to route an augmenting path through the blossom.
				if (m_triangleType[m_matching[ci]] == INNER){ 
					m_triangleType[m_matching[ci]] = OUTER;
					makeOuter(m_matching[ci]);
					//new outer triangles -> save deviation if necessary
					m_oDeviation[m_matching[ci]] = deviation;
					if (firstInner){
						firstInner = false;
						deviation = UNUSED;
					}
				} else if (!firstInner){
					firstInner = true;
					deviation = ci;
				}
				ci = ci2;
			}
		}
		for(int i = 0;i<2;i++){
			if (ti[i] != join){
				if (m_iPreviousOuter[ti[i]] == UNUSED){
					// The two triangles of the closing edge point back to each other, so a path
					// can cross the blossom through that edge.
					m_iPreviousOuter[ti[i]] = ti[(i+1)%2];
				}
			}
		}
	}

	/**
	 * Rematching method
	 */
	private void rematch(int t0, int t1){
		int ti[] = {t0,t1};
		for(int i = 0;i<2;i++){
			int ci = ti[i];
			int root = m_root[ci];
			// mark the augmenting path back to the root
			markPath(ti[i],root);
			int oldMatching = m_matching[ci];
			while (ci != root) {
					int ci2 = oldMatching;
					ci = m_currentWay[ci2];
					oldMatching = m_matching[ci];
					// rematch
					m_matching[ci] = ci2;
					m_matching[ci2] = ci;
					// reset triangles-> unused now
					m_triangleType[ci] = UNUSED;
					m_triangleType[ci2] = UNUSED;
					m_oDeviation[ci] = UNUSED;
					m_oDeviation[ci2] = UNUSED;
					m_iPreviousOuter[ci] = UNUSED;
					m_iPreviousOuter[ci2] = UNUSED;
					m_root[ci] = UNUSED;
					m_root[ci2] = UNUSED;
					m_currentWay[ci] = UNUSED;
					m_currentWay[ci2] = UNUSED;
			}
			m_matching[ti[i]] = ti[(i+1)%2];
			m_triangleType[ti[i]] = UNUSED;
			m_oDeviation[ti[i]] = UNUSED;
			m_iPreviousOuter[ti[i]] = UNUSED;
			m_currentWay[ti[i]] = UNUSED;
		}
		// search saved outer triangles and add them to queue
		for(int i = m_refusedOuter.size()-1; i>=0 ; i--) {
				int[] ro = (int[])m_refusedOuter.elementAt(i);
				// Requeue an entry when its target now lies in one of the two augmented trees or
				// in no tree, its source lies outside both, and the root it was queued for is
				// still unmatched; entries of the augmented trees or of matched roots are dropped.
				if ((((m_root[ro[1]] == m_root[ti[0]]) ||
						   (m_root[ro[1]] == m_root[ti[1]]) ||
						   (m_root[ro[1]] == UNUSED)) &&
						   ((m_root[ro[0]] != m_root[ti[0]]) &&
						   (m_root[ro[0]] != m_root[ti[1]])) &&
						   (m_matching[ro[2]] == UNUSED))) {
						// found valid entry
						m_outer.addElement(ro);
						// remove entry
						m_refusedOuter.removeElementAt(i);
				} else if ((ro[2] == m_root[ti[0]]) ||
						   (ro[2] == m_root[ti[1]])||
						   (m_matching[ro[2]] != UNUSED)){
						// invalid entry remove it
						m_refusedOuter.removeElementAt(i);
				}
		}
		// both triangles now have no root
		m_root[ti[0]] = UNUSED; 
		m_root[ti[1]] = UNUSED;
		// Each augmentation matches two roots.
		m_numUnmatched -= 2;
	}

	/**
	 * Finds the augmenting path between the triangles 
	 * through the alignment tree.
	 */
	private void markPath(int t0, int t1){
		// nothing to do here
		if (t0 == t1) return;
		// Nothing to mark when t0 is matched directly to t1.
		if (m_matching[t0] == t1) return;
		int ci = t0;
		while (true){
			if (m_oDeviation[ci] != UNUSED){
				// found deviation -> finish marking
				markPath(m_oDeviation[ci],m_matching[ci]);
				PiVector neighbour = m_elementSet.getNeighbour(m_oDeviation[ci]);
				for(int j = 0; j<3;j++){
					if ((neighbour.m_data[j] != m_matching[m_oDeviation[ci]]) && 
						(neighbour.m_data[j] != m_iPreviousOuter[m_oDeviation[ci]])){
						m_currentWay[neighbour.m_data[j]] = m_oDeviation[ci];
						m_currentWay[m_oDeviation[ci]] = neighbour.m_data[j];
						markPath(neighbour.m_data[j],t1);
						break;
					}
				}
				return;
			}
			// Steps from t0 towards t1 one matched pair at a time, writing each link both ways
			// into m_currentWay.
			m_currentWay[m_matching[ci]] = m_iPreviousOuter[m_matching[ci]];
			m_currentWay[m_currentWay[m_matching[ci]]] = m_matching[ci];
			ci = m_currentWay[m_matching[ci]];
			if (ci == t1) return;
		}
	}

	/**
	 * Turn triangles, so that matching is consistent
	 */
	public void turnTriangles() {
		int locInd = -1;
		for (int i = 0;i<m_noe;i++){
			PiVector neighbour = m_elementSet.getNeighbour(i);
			if (m_matching[i] == -1){
				locInd = 0;
			} 
			for(int j = 0; j<3;j++){
				if (neighbour.m_data[j] == m_matching[i]) {
						locInd = j;
						break;
				}
			}
			// Vertices and neighbours rotate together so the mate moves to index 0 and the cyclic
			// order, hence orientation, is kept; mate at index 1 turns (a,b,c) into (b,c,a), at
			// index 2 into (c,a,b).
			if (locInd == 1){
				PiVector triangle = m_elementSet.getElement(i);
				int j = triangle.m_data[0];
				triangle.m_data[0] = triangle.m_data[1];
				triangle.m_data[1] = triangle.m_data[2];
				triangle.m_data[2] = j;
				j = neighbour.m_data[0];
				neighbour.m_data[0] = neighbour.m_data[1];
				neighbour.m_data[1] = neighbour.m_data[2];
				neighbour.m_data[2] = j;
			}else if (locInd == 2){
				PiVector triangle = m_elementSet.getElement(i);
				int j = triangle.m_data[0];
				triangle.m_data[0] = triangle.m_data[2];
				triangle.m_data[2] = triangle.m_data[1];
				triangle.m_data[1] = j;
				j = neighbour.m_data[0];
				neighbour.m_data[0] = neighbour.m_data[2];
				neighbour.m_data[2] = neighbour.m_data[1];
				neighbour.m_data[1] = j;
			}
		}
	}

	/**
	 * Matching method
	 */
	public void match(){
		// pre matching
		if (m_preMatching == CONSERVATIVE) {
			conservativeMatching();
		} else if (m_preMatching == DIJKSTRA) {
			dijkstraMatching();
		}  else if (m_preMatching == GREEDY) { 
			greedyMatching();
		}
		
		// With NONE or any other value no prematching runs, so every triangle starts as a root.
		setRoots();
		// With fewer than two unmatched triangles no augmenting path can exist, so an odd count
		// leaves one triangle unmatched. findMatching returns after one augmentation and is called
		// again on the remaining queue.
		while (m_numUnmatched >= 2 && findMatching()){
			// actual matching
		}
		turnTriangles();		
		m_elementSet.update(m_elementSet);
	}	

	
	/**
	 *  Matches all the triangles which are inside of a boundary by closing all  
	 *  boundaries with triangles. The additional triangles
	 *  will be removed after matching.
	 */
	 public void matchAllInner() {
		// closeHoles appends its triangles after originalNoe, so any index at or above it is an
		// added triangle; triangles matched to one stay unmatched.
		int originalNoe = m_noe;		
		PgBndPolygon[] origBnd = null;
		boolean hasBnd = false;
		if(m_elementSet.hasBoundary()){
		 		hasBnd = true;
		 		origBnd = (PgBndPolygon[])PsObject.clone(m_elementSet.getBoundaries());
		 }
		// use the hole closing routine from PwCleanMesh to close all
		// boundaries. If there are no boundaries the resulting
		// matching is equal to match() 
		PwCleanMesh.closeHoles(m_elementSet);
		init();
		
		// pre matching
		if (m_preMatching == CONSERVATIVE) {
			conservativeMatching();
		} else if (m_preMatching == DIJKSTRA) {
			dijkstraMatching();
		}  else if (m_preMatching == GREEDY) { 
			greedyMatching();
		}
		setRoots();
		while (m_numUnmatched >= 2 && findMatching()){
			// actual matching
		}
		// remove matchings with the added triangles
		for (int i = 0;i<originalNoe;i++)
			if(m_matching[i] >= originalNoe)
				m_matching[i] = -1;
		// update neighbor
		for (int i = 0;i<originalNoe;i++){
			PiVector neighbour = m_elementSet.getNeighbour(i);
			for(int j = 0; j<3;j++)
				if(neighbour.m_data[j] >= originalNoe)
					neighbour.m_data[j] = -1;	
		}
		// Truncating drops the added triangles, which needs the references to them cleared first.
		m_elementSet.setNumElements(originalNoe);
		m_noe = originalNoe;
		
		turnTriangles();
		if 	(hasBnd)
    		m_elementSet.setBoundary(origBnd);
		m_elementSet.update(m_elementSet);
		// init resets m_matching, so afterwards the matching survives only in each triangle's
		// rotation.
		init();
	}	
	
	/**
	 * Make quadrangulation (taking a matching into account).
	 * Only vector fields which are <b>based on elements</b> are
	 * blended. The color attributes are simply averaged. 
	 */ 
	public void makeQuadrangulation() {
		int remain_num=0;
		PiVector[] newNeighbour = new PiVector[m_noe];
		int[] elIndex = new int[m_noe];
		for(int i=0; i<m_noe; i++) {
			PiVector neighbour = m_elementSet.getNeighbour(i);
			newNeighbour[i] = neighbour;
			if(!m_elementSet.hasTagElement(i, 2)) {
				elIndex[i] = i;
				if(neighbour.getSize() == 3 && neighbour.m_data[0] != -1) {
					int neig = neighbour.m_data[0];
					PiVector neighbour2 = m_elementSet.getNeighbour(neig);
					// A pair is merged only when both triangles list each other at index 0, the
					// order turnTriangles leaves.
					if(neighbour2.getSize() == 3 && neighbour2.m_data[0] == i) {
						PiVector element = m_elementSet.getElement(i);
						PiVector element2 = m_elementSet.getElement(neig);
						// determine orientation of triangle patches
						boolean oriented = true;
						// The same vertex at index 1 in both triangles is taken as opposite
						// orientation, which swaps the order of the partner's neighbours in the
						// quad.
						if(element.m_data[1] == element2.m_data[1]) {
								oriented = false;
						}
						// Once any pair merges the set is mixed; the final dimension is set after
						// all pairs.
						if(m_elementSet.getDimOfElements() == 3)
								m_elementSet.setDimOfElements(-1);
						// The quad's vertices are e0, e1, the partner's first vertex, e2.
						if (oriented) {
								newNeighbour[i] = new PiVector(neighbour2.m_data[1], neighbour2.m_data[2], neighbour.m_data[1], neighbour.m_data[2]);
						} else {
								newNeighbour[i] = new PiVector(neighbour2.m_data[2], neighbour2.m_data[1], neighbour.m_data[1], neighbour.m_data[2]);
						}						
						// element 2 has no longer neighbours, only element 1 now has 4 neighbours
						m_elementSet.setElement(i, new PiVector(element.m_data[0], element.m_data[1], element2.m_data[0], element.m_data[2]));						
						// tag element 2 to be deleted later
						m_elementSet.setTagElement(neig, 2);
						// The absorbed triangle maps to the survivor so neighbour indices can be
						// renumbered below.
						elIndex[neig] = i;
						// blend all the attributes as well
						if (m_elementSet.hasElementNormals())
								m_elementSet.getElementNormal(i).blend(0.5,   m_elementSet.getElementNormal(i), 
																			  0.5, m_elementSet.getElementNormal(neig));
						// blend all element VectorFields
						int novf = m_elementSet.getNumVectorFields();
						if(novf > 0) {
								for(int j = 0; j < novf; j++) {
										PgVectorField vf = m_elementSet.getVectorField(j);
										if(vf.getBasedOn() == 1) {
												vf.getVector(i).blend(0.5,vf.getVector(i), 0.5, vf.getVector(neig));
										}
								}								
						}
						if (m_elementSet.hasElementColors())  
								m_elementSet.setElementColor(i,
										PdColor.blend(0.5,m_elementSet.getElementColor(i),
                                                         0.5,m_elementSet.getElementColor(neig)));
						if (m_elementSet.hasElementBackColors())
								m_elementSet.setElementBackColor(i,
										PdColor.blend(0.5,m_elementSet.getElementBackColor(i),
                                                         0.5,m_elementSet.getElementBackColor(neig)));
					} else
						remain_num++;
				} else
					remain_num++;
			}
		}
		if(m_elementSet.hasElementTextures())
				m_elementSet.assureElementTextures();
		// renumber elements (after deleting marked elements)
		for(int i=0; i<m_noe; i++) {
			int elSize = newNeighbour[i].getSize();
			for(int j=0; j< elSize; j++) {
				// -1 marks a boundary and is kept.
				if(newNeighbour[i].m_data[j] != -1)
					newNeighbour[i].m_data[j] = elIndex[newNeighbour[i].m_data[j]];
			}
		}
		// set neighbours and delete marked elements
		m_elementSet.setNeighbours(newNeighbour);
		m_elementSet.removeMarkedElements();
		// Only when every untagged triangle found a partner is the set a pure quad mesh.
		if(remain_num == 0)
			m_elementSet.setDimOfElements(4);
		else
			m_elementSet.setDimOfElements(-1);
		
		m_elementSet.update(m_elementSet);
	}
	
	/**
	 * Turns each triangle and its neighbour vector by a random rotation, which changes what the
	 * conservative prematching finds.
	 */
	public void scrambleTriangles () {
		int locInd = -1;
		//value for randomizing the triangle orientation		
		Random random = new Random(); 			
		for(int i=0;i<m_noe;i++){
			// Math.abs(Integer.MIN_VALUE) stays negative, giving -2, which leaves that triangle
			// unturned.
			locInd = (Math.abs(random.nextInt()))%3;
			if (locInd == 1){ 
				PiVector triangle = m_elementSet.getElement(i);
				PiVector neighbour = m_elementSet.getNeighbour(i);
				int j = triangle.m_data[0];
				triangle.m_data[0] = triangle.m_data[1];
				triangle.m_data[1] = triangle.m_data[2];
				triangle.m_data[2] = j;
				j = neighbour.m_data[0];
				neighbour.m_data[0] = neighbour.m_data[1];
				neighbour.m_data[1] = neighbour.m_data[2];
				neighbour.m_data[2] = j;
			}else if (locInd == 2){
				PiVector triangle = m_elementSet.getElement(i);
				PiVector neighbour = m_elementSet.getNeighbour(i);
				int j = triangle.m_data[0];
				triangle.m_data[0] = triangle.m_data[2];
				triangle.m_data[2] = triangle.m_data[1];
				triangle.m_data[1] = j;
				j = neighbour.m_data[0];
				neighbour.m_data[0] = neighbour.m_data[2];
				neighbour.m_data[2] = neighbour.m_data[1];
				neighbour.m_data[1] = j;
			}
		}
	}
    
}
