package belbeLix.info;

import belbeLix.functions.PgGon;
import belbeLix.functions.PuRMaps;
import belbeLix.functions.symGroup;
import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuSubgroup;
import belbeLix.vecmath.PuUniCover;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PuCleanMesh;
import jv.number.PuBoolean;
import jv.object.PsDebug;
import jv.project.PjProject;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Builds the fundamental 4g-gon of a regular map from its triangulated tile, then rewrites it by
 * cut and paste. In every edge polygon of m_geom, neighbour slot 0 is the previous edge, slot 1
 * the next edge and slot 2 the paired edge, which carries the same name.
 */
public class Pt4gGon extends PjProject {
	
	protected PuBoolean m_cUcover, m_c4gGon, m_cIvertex;
	
	protected PgElementSet m_uniCover, m_2D;
	
	protected PgGon m_geom, m_4gGon, m_4gGonL;
	
	protected PuRMaps m_rMaps;
	
	protected int m_discr = 8, m_layer = 3;
	
	protected  boolean m_4gGonIsComputed;

	public Pt4gGon() {
		super(" ");
		// Subclasses must call init() themselves. It runs here only for this exact class, so a
		// subclass's fields exist before init touches them.
		if (getClass() == Pt4gGon.class)
			init();
	}

	public void init() {
		
		m_cUcover = new PuBoolean("Ucover");
		
		m_c4gGon = new PuBoolean("4g-gon");
		
		m_cIvertex = new PuBoolean("I vertex");
		
		m_2D = new PgElementSet(3);

		m_uniCover = new PgElementSet(3);
		
		m_geom = new PgGon();
		
		super.init();
		
	}
	
	
	public boolean update(Object event) {
		if (event == this) {
			if (m_c4gGon.getState()) {
				compute4gGon();
				init4gGon(true);
			}
			// setRegularMap must have been called before an update with this object as event,
			// since the genus is read here.
			if (m_cUcover.getState() && m_rMaps.getGenus() > 1)
				computeUniCover();
			
			update(m_geom);
			
			return true;
				
		} else if (event == m_geom){

			// setDisplayGeometries must have supplied m_4gGon and m_4gGonL before this branch
			// runs.
			m_4gGon.copy(m_geom);
			m_4gGonL.copy(m_geom);
			
			// For genus above 1 the edges are refined and projected from the hyperboloid to the
			// Poincaré disc. Lower genus keeps the coordinates as computed.
			if (m_rMaps.getGenus() > 1){
				
				PwPutGrid.refinePolygonSetHalf(m_4gGon, 12);

				PuHyperboloid.hyperboloidToPoincare(m_4gGonL.getVertices());
				PuHyperboloid.hyperboloidToPoincare(m_4gGon.getVertices());
				
			}
			
			for (int i=0; i < m_4gGonL.getNumVertices(); i++) {
				m_4gGonL.setVertexSize(i,2.);
				m_4gGon.setVertexSize(i,0.);
			}
			
			m_4gGonL.showVertexSizes(true);
			m_4gGonL.showEdgeLabels(true);
			m_4gGonL.setGlobalPolygonSize(0.);
			m_4gGonL.showVertexColors(true);
			m_4gGon.showPolygonEndArrow(true);
			m_4gGon.showVertices(false);
			m_4gGon.setGlobalPolygonSize(1.5);
			m_4gGon.update(m_4gGon);
			m_4gGonL.update(m_4gGonL);
			
			return true;
		} else if (event == this.m_uniCover) {
			computeUniCover();
			return true;
		} else 
			return super.update(event);
	}
	
	
    public void setGeometry(PgGon geom) {
    	m_geom = geom;
    }
    
    
	public void setDisplayGeometries(PgGon gon, PgGon gonL, PgElementSet uni) {
		m_4gGon = gon;
		m_4gGonL = gonL;
		m_uniCover = uni;
	}

	
	public void init4gGon(boolean flag) {
		m_4gGonIsComputed = flag;
	}

	
	public void setRegularMap(PuRMaps map) {
		m_rMaps = map;
	}
	
	
	public void setBooleans(PuBoolean bUniCover, PuBoolean bShow4gGon) {
		m_cUcover = bUniCover;
		m_c4gGon = bShow4gGon;
	}
	
		
	public void setEnabledUniCover(boolean flag) {
		m_cUcover.setState(flag);
	}
	
	
	public void setEnabled4gGon(boolean flag) {
		m_c4gGon.setState(flag);
	}
	
	
	public void compute4gGon() {
		
		generateTriG();

        PiVector[] neighbor =  m_2D.getNeighbours();
        
        int noe = neighbor.length, nobF  = 0;

        //compute number of boundary arcs 
        
        for (int i = 0; i < noe; i++){
        	
           if(neighbor[i].getIndexOf(-1) != -1)
           	nobF++;
        
        } 
        
        // Each gon edge is built from two boundary triangles, rep and rep·rt, so the boundary
        // count is halved to give the number of edges.
        nobF = nobF/2;
        
        m_geom.init();
        
        m_geom.setNumPolygons(nobF);
        
        m_geom.setNumVertices(2*nobF);

        String[] name = new String[nobF];
        
        //name them
        
        for (int i=0; i < nobF; i++) 
        	name[i] = new StringBuilder().append(i).toString();
        
        symGroup sym = m_rMaps.getSymmetryGroup();
        
        int nopgon = sym.getCosetElements().length;//number of gons
        
        int	p = sym.getParameters().m_data[2];
        
        String[] coset = sym.getCosetElements();
        
        int[][] rRsSt = sym.getPermutation();
        
        int numEltG = sym.getNumElements();
        
        // for each coset element take the inverse followed by r^n, n=0, ..,p-1.
        // For each boundary element not yet identified, take it and its rt neighbour
        // as one edge, and the rs and rsrt elements as the paired edge with the
        // same name. The paired edge is added reversed so the orientation is consistent.
        
        String rep = "";
        
        String[] nb = new String[p];
        
        String s = "";
         
        // nb[j] holds j copies of "r". For p = 4 it is "", "r", "rr", "rrr".
        for (int i=0; i < p; i++){ 
        
        	nb[i] = s; s = new StringBuilder().append(s).append("r").toString();
        	
        }
        
        int index = -1, indv = 0, indp = 0, inds = 0;
        
        boolean[] identified = new boolean[numEltG];
        
        PdVector[] vertex = m_2D.getVertices();
        
        PiVector[] elt = m_2D.getElements();
        
        for (int i=0; i < nopgon; i++) {
        	
        	String inv = PuIsometry.getInverseStringElt(coset[i], "rst");
        	
        	for (int j=0; j < p ; j++) {
        	
        		rep = new StringBuilder().append(inv).append(nb[j]).toString();
        		
        		index = PuSubgroup.getIndexOfEltInG(rep, rRsSt,"rst", true);
        		
        		// A triangle qualifies when slot 2 has no neighbour and it was not already used as
        		// the partner of an earlier edge.
        		if (!(neighbor[index].m_data[2] != -1 || identified[index])){ // boundary element not yet identified
        			
        			PdVector N = vertex[elt[index].m_data[0]];
        			
        			String nrep = new StringBuilder().append(rep).append("rt").toString();
        			
        			index = PuSubgroup.getIndexOfEltInG(nrep, rRsSt,"rst", true);
        			
        			PdVector Nrt = vertex[elt[index].m_data[0]];
        			
        			m_geom.setVertex(indv, N);
        			
        			m_geom.setVertex(indv+1, Nrt);
        			
        			m_geom.setPolygon(indp, indv, indv+1);
        			
        			m_geom.getPolygon(indp).setName(name[inds]);
        			
        			indv += 2;
        			
        			indp++;
        			
        			nrep = new StringBuilder().append(rep).append("rs").toString();
        			
        			index = PuSubgroup.getIndexOfEltInG(nrep, rRsSt,"rst", true);
        			
        			// Marking the rs partner keeps the loop from emitting this pair a second time
        			// from the other side.
        			identified[index] = true;
        			
        			N = vertex[elt[index].m_data[0]];
        			
        			nrep = new StringBuilder().append(nrep).append("rt").toString();
        			
        			index = PuSubgroup.getIndexOfEltInG(nrep, rRsSt,"rst", true);
        			
        			Nrt = vertex[elt[index].m_data[0]];
        			
        			m_geom.setVertex(indv, N);
        			
        			m_geom.setVertex(indv+1, Nrt);
        			
        			m_geom.setPolygon(indp, indv + 1, indv);
        			
        			m_geom.getPolygon(indp).setName(name[inds]);
        			
        			indv += 2;
        			
        			indp++;
        			
        			// inds advances once per pair, so both edges of a pair get the same name.
        			inds++;
        			
        		}
        		
        	}
       
        }
        
 	    // Polygon slots that were allocated but never filled have size 0. Tag 2 marks them for
 	    // removeMarkedPolygons.
 	    for (PiVector v : m_geom.getPolygons()) 
	    	if (v.getSize() == 0 )
	    		v.setTag(2);
 	    
 	    m_geom.removeMarkedPolygons();
	    
 	   	// Consecutive edges were given separate copies of their shared endpoints. Merging within
 	   	// 0.01 joins them so makeNeighbor can link prev and next.
 	   	PuCleanMesh.identifyVertices(m_geom, 0.01);
 	   	
 	    m_geom.makeNeighbor();
 	    
 	    computeIvertices();
	}
	
	public void generateTriG(){
		
		PgElementSet[] tile = m_rMaps.getPatchTri2D();
		
		m_2D.copy(tile[0]);
		
		for (int i=1; i < tile.length; i++)
			m_2D.merge(tile[i]);
		
		// Adjacent tiles carry duplicate boundary vertices. Merging them within 0.001 lets
		// makeNeighbour connect triangles across tiles, leaving -1 only on the outer boundary.
		PuCleanMesh.identifyVertices(m_2D, 0.001);
		
		m_2D.makeNeighbour();
		
	}
	
	public void computeIvertices(){
		
		int nop = m_geom.getNumPolygons();
		
		int nov = m_geom.getNumVertices();
		
		PiVector[] polygon = m_geom.getPolygons();
		
	    Color[] m_col  = new Color[nov];
	    
	    int[] m_number  = new int[nov];
	    
	    for (int i= 0; i < nov; i++){
	    	// Each class of identified vertices shares one Color instance. multPol compares colors
	    	// by reference, which relies on that sharing.
	    	m_col[i] = new Color((int) (Math.random() * 255), (int) (Math.random() * 255), (int) (Math.random() * 255));
	    };
			
	    PiVector[] neighbor = m_geom.getNeighbors();
		
		boolean[]  visited  = new boolean[nov]; // true if the vertex has been assigned to a certain col
			
		boolean[] visitedPol = new boolean[nop]; 
	
		//color Ivertices 
		
		int indCol = 0, cnext, cprev, v, s, indexOfOpp, cur, start, opp;
		
		boolean back = false;
		
		int[] process = new int[nop];//the polygons to process

		//start by coloring the polygon 0 and walk through its neighbors
		process[0] = 0;

		int nextArr = 1;

		for (int i=0; i < nop; i++){
			
			PiVector cpol = polygon[process[i]];//current polygon
			
			for (int j=0; j < 2; j++) {
				
				v = cpol.m_data[j];
				
				if (!visited[v]) {
					
					m_geom.setVertexColor(v, m_col[indCol]);
					
					m_number[v] = indCol;
					visited[v] = true;
					back = false;
					s = j;
					cur = process[i];
					start = v;//starting vertex
					// Walks around one vertex class. It steps to the adjacent edge at this
					// endpoint, jumps to that edge's pair and takes the endpoint with the matching
					// local index, until the start vertex comes back.
					while (!back) {
						cnext = neighbor[cur].m_data[s];//next polygon
						opp = neighbor[cnext].m_data[2];//opposite polygon
						indexOfOpp = neighbor[cnext].getIndexOf(cur);
						//get the vertex in the oppolygon																
						//constructed with original polygon
						if (indexOfOpp == 0) {
							
							v = polygon[opp].m_data[0];
							s = 0;//next vertex
							
						} else {
							
							v = polygon[opp].m_data[1];
							s = 1;
						}
						visited[v] = true;
						m_geom.setVertexColor(v, m_col[indCol]);
						m_number[v] = indCol;
						cur = opp;
						if (v == start)
							back = true;
					}
					indCol++;
				}
			}

			visitedPol[process[i]] = true;
			// Breadth-first order over edges through prev and next; process holds at most nop
			// entries.
			if (nextArr < nov-1) {
			
				cnext = neighbor[process[i]].m_data[1];//go to next
				cprev = neighbor[process[i]].m_data[0];//also prev
				if (!visitedPol[cnext]) {
					process[nextArr] = cnext;
					nextArr++; 
				}
				if (!visitedPol[cprev]) {
					process[nextArr] = cprev;
					nextArr++;
				}
			}
		}
	}
    
    public void normalization(){
		
		// Repeats while step 1 finds a pair of interleaved labels that is not yet normalized.
		while (normalizationStep1())
			normalizationStep2();
		
	}
    
    //Returns the index of the first polygon on which a reduction
	//can be performed
    
    public int multPol() {
		
		int cur = 0;
		
		boolean found = false;
		
		Color[] col = m_geom.getVertexColors();
		
		int nop = m_geom.getNumPolygons();
		
		while (!found) {
		
			PiVector start = m_geom.getPolygon(cur);
			
			// An edge qualifies when exactly one of its endpoints lies in the class of vertex 0.
			if ((col[start.m_data[0]] == col[0] && col[start.m_data[1]] != col[0]) ||
			    (col[start.m_data[1]] == col[0] && col[start.m_data[0]] != col[0]))		
				found = true;
			
			else cur++;
			
			if (cur > nop-1)
					break;

		}
		if (found)
			return cur;
		else return -1;

	}
    
    public void reductionStep() {
		
		PiVector[] polygon = m_geom.getPolygons();
		
		PiVector[] neighbor = m_geom.getNeighbors();
		
		int c, cp, cn, co, con, cop, genus = m_rMaps.getGenus(), tmp;
		
		c = multPol();
		
		if (c != -1) {
		
			cp = neighbor[c].m_data[0];
			
			cn = neighbor[c].m_data[1];
			
			co = neighbor[c].m_data[2];
			
			con = neighbor[co].m_data[1];
			
			cop = neighbor[co].m_data[0];
			
			if (polygon[cn].getName().equals(polygon[con].getName()) && co != cn && cn != con) 
			
				reduce1(c);
			
			else {
				
				if (polygon[cp].getName().equals(polygon[cop].getName()) && co != cp && cp != cop){
					
					// The swaps reverse c and co together with their prev and next slots. This
					// turns the prev-side case into the next-side case that reduce1 handles.
					tmp = polygon[c].m_data[0];
					
					polygon[c].m_data[0] = polygon[c].m_data[1];
					
					polygon[c].m_data[1] = tmp;
					
					tmp = polygon[co].m_data[0];
					
					polygon[co].m_data[0] = polygon[co].m_data[1];
					
					polygon[co].m_data[1] = tmp;
					
					tmp = neighbor[c].m_data[0];
					
					neighbor[c].m_data[0] = neighbor[c].m_data[1];
					
					neighbor[c].m_data[1] = tmp;
					
					tmp = neighbor[co].m_data[0];
					
					neighbor[co].m_data[0] = neighbor[co].m_data[1];
					
					neighbor[co].m_data[1] = tmp;
					
					reduce1(c);
				} else if (genus > 1) {
					reduce2(c);
				}
			}
	
			m_geom.removeMarkedPolygons();
			m_geom.removeUnusedVertices();
		
			return;
		}
		
		// The gon is flagged as computed only once no edge qualifies.
		init4gGon(true);
	
	}
    
    
    
	
	public void reduction() {
		
		int c, cp, cn, co, con, cop, tmp, genus = m_rMaps.getGenus();
	
		c = multPol();
		
		while (c != -1) {
		
			PiVector[] neighbor = m_geom.getNeighbors();
			
			PiVector[] polygon = m_geom.getPolygons();
			
			cp = neighbor[c].m_data[0];
			
			cn = neighbor[c].m_data[1];
			
			co = neighbor[c].m_data[2];
			
			con = neighbor[co].m_data[1];
			
			cop = neighbor[co].m_data[0];
			
			// Same case analysis as in reductionStep, repeated until no edge qualifies. The arrays
			// are fetched anew each pass because reduce1 and reduce2 rebuild them.
			if (polygon[cn].getName().equals(polygon[con].getName()) && co != cn && cn != con) 
			
				reduce1(c);
			
			else {
				
				if (polygon[cp].getName().equals(polygon[cop].getName()) && co != cp && cp != cop){
					
					tmp = polygon[c].m_data[0];
					
					polygon[c].m_data[0] = polygon[c].m_data[1];
					
					polygon[c].m_data[1] = tmp;
					
					tmp = polygon[co].m_data[0];
					
					polygon[co].m_data[0] = polygon[co].m_data[1];
					
					polygon[co].m_data[1] = tmp;
					
					tmp = neighbor[c].m_data[0];
					
					neighbor[c].m_data[0] = neighbor[c].m_data[1];
					
					neighbor[c].m_data[1] = tmp;
					
					tmp = neighbor[co].m_data[0];
					
					neighbor[co].m_data[0] = neighbor[co].m_data[1];
					
					neighbor[co].m_data[1] = tmp;
					
					reduce1(c);
					
				} else if (genus > 1) {
					
					reduce2(c);
				}
			}
			c = multPol();
		}

		return;
	
	}
	
	//Reduction step on type 1 polygon based on orientation    
	//well assume that 0-1 induces positive orientation in neighboring cases 
    //w.r.t. the label, choose wisely the starting vertex
    
    public void reduce1(int polygonIndex){
		
    	PiVector[] polygon = m_geom.getPolygons();
		
		PiVector[] neighbor= m_geom.getNeighbors();
		
		int an, ao, ann, aon, aonn, ind;
		
		an = neighbor[polygonIndex].m_data[1];
		
		ao = neighbor[polygonIndex].m_data[2];
		
		ann = neighbor[an].m_data[1];
		
		aon = neighbor[ao].m_data[1];
	
		aonn = neighbor[aon].m_data[1];
	
		// ind is the endpoint of an that is not shared with c. c and its pair are extended to it,
		// absorbing an and aon.
		ind = (m_geom.getLocIndVert(an, polygonIndex)+1)%2;
		
		polygon[polygonIndex].m_data[1] = polygon[an].m_data[ind]; 
		
		polygon[ao].m_data[1] = polygon[aon].m_data[ind];
		
		neighbor[polygonIndex].m_data[1] = ann;
		
		ind = m_geom.getLocIndVert(ann, an);
		
		// ann's slot that pointed back at an is redirected to c.
		neighbor[ann].m_data[ind] = polygonIndex;
		
		neighbor[ao].m_data[1] = aonn;
		
		ind = m_geom.getLocIndVert(aonn, aon);
		
		neighbor[aonn].m_data[ind] = ao;
		
		// an and aon are removed, which shifts polygon indices, so makeNeighbor rebuilds the
		// links.
		polygon[an].setTag(2);
		
		polygon[aon].setTag(2);
	
		m_geom.removeMarkedPolygons();
		
		m_geom.removeUnusedVertices();
		
		m_geom.makeNeighbor();
		
	}
    
    public void reduce2(int polygonIndex){
		
		int nov = m_geom.getNumVertices(), an, ind;
		PiVector[] neighbor = m_geom.getNeighbors();
		m_geom.setNumVertices(nov + 1);
		an = neighbor[polygonIndex].m_data[1];
		ind = m_geom.getLocIndVert(an, polygonIndex);
		// Cuts from vertex 0 of c to the far endpoint of its next edge an, then glues an to its
		// pair.
		cutAndPaste(polygonIndex, 0, an, (ind+1)%2, an, m_geom.getOpposite(an));

	}
	
	//Normalization for a certain index of rotation
	
	public boolean normalizationStep1(){
		
		PiVector alternateInd = new PiVector(2);
		
		if (searchForAlternateLabel(alternateInd)){
		
			int a, b, ao, bo;
			
			a = alternateInd.m_data[0];
			
			b = alternateInd.m_data[1];
			
			bo = m_geom.getOpposite(b);
			
			ao = m_geom.getOpposite(a);
			
			//cut and paste a , ao with precedent and next of a 
			
			if (m_geom.scanPrev(a)){
				m_geom.giveSameOrientation(ao, m_geom.getPrev(a));
				m_geom.setStart(m_geom.getOpposite(a));
			} else if (m_geom.scanNext(a)){
				m_geom.giveSameOrientation(a,m_geom.getNext(a));
				m_geom.setStart(a);
			} else {
				// O is the reference point for cutAndPaste; the component that contains it stays
				// in place.
				PdVector O = new PdVector(1.,0.,0.);
				//cut and paste such that a, ao not rotated but b-bo are	
				cutAndPaste(a,1, ao,1, b, bo, O);	
				// The paste removes b and bo, so a moves down by one for each of them below it.
				m_geom.setStart(a - (b < a ? 1 : 0) - (bo < a ? 1 : 0));
			}
			
			return true;
		}
		
		return false;	
	}

	
	//we should have a shared vertex ((0,1) on each of them or (1,0)
	//wlog (0,1) otherwise just give opposite orientation. 
	
	public boolean normalizationStep2(){
		
		int a, ao, b, bo;
		
		a = m_geom.getStart();
		
		ao = m_geom.getOpposite(a);
		
		b = m_geom.getNext(a);
		
		bo = m_geom.getOpposite(b);
		
		PdVector O = new PdVector(1.,0.,0.);
		
		if (!m_geom.isNormalized(a)){
			
			// cut on b ,bo, ao, a 
			
			cutAndPaste(b,1, bo,1, ao, a, O);
		}
		return true;	
	}
	
	public boolean searchForAlternateLabel(PiVector alt){
		
     	PiVector[] neighbor = m_geom.getNeighbors();
     	
     	PiVector[] polygon = m_geom.getPolygons();
 
		int nop = m_geom.getNumVertices();
		
		boolean found = false;
		
		int c, a, an, cn, ind;
		
		for (int i = 0; i < nop ; i++){
			
			found = false;
			
			c = i; // start from your current label, check if it has been searched, in case whenever you assign an alternate label, label all the polygons.
		
			cn = m_geom.getNext(c); //get the next
			
			// Tag 0 marks edges already used in a pair, so each label enters at most one alternate
			// pair.
			if (!polygon[c].hasTag(0)) {
		
				a = c;  //this keep c
				
				an = cn;
				
				for (ind = 0; !found && ind < nop; ind++){
					
					if (neighbor[an].m_data[1] == a){
						a = an; an = neighbor[an].m_data[0]; //to go backwards 
					
					} else { a = an; an = neighbor[an].m_data[1]; }//to go forwards
					
					if (!polygon[a].hasTag(0))
						found = check(c,a);
				}
					
				// A pair that is found but already normalized returns false, which also ends
				// normalization().
				if (found) {
					alt.m_data[0]= c;
					alt.m_data[1]= a;
					polygon[c].setTag(0); 
					polygon[a].setTag(0);
					polygon[neighbor[c].m_data[2]].setTag(0);
					polygon[neighbor[a].m_data[2]].setTag(0);
					//check if alt gives normalized label, if not give an alternate label
					if (m_geom.isNormalized(c))
						return false;
					else return true;
				}
			}
		
		}
	
	 	return false;
	
	}
	
	
	
	//here I'm given a and b and I have to check if ao and bo 
	//are in the same component
	// I don't know preferred  direction on the polygon, could be a or ao, cp or cn
	
	public boolean check(int a, int b){
		
		int nop = m_geom.getNumPolygons();
		 
		int ao = m_geom.getOpposite(a);
	
		int bo = m_geom.getOpposite(b);
	
		int[] index = new int[nop]; 
	
		for (int i=0; i < nop ; i++)
			index[i] = 0;

		// index marks a, ao, b and bo with 1, so count sums how many of them the walk from a
		// passes on its way to ao. A count of 3 means a, ao and exactly one of b or bo, i.e. the
		// two pairs interleave.
		index[a] = 1; index[ao] = 1; index[b] = 1; index[bo] = 1;
	 
		int count = 0, ind = 0, org = a;
		 
		do {
			
			if (a == ao) {
			
				if (count == 3)
					return true;
				else return false;
			}
			
			a = m_geom.followNextBy(org, ind);
			
			count = count + index[a];
			
			// The walk is capped at 101 steps. A chain that never reaches ao reports an error and
			// yields false.
			ind++;
			
		} while (ind <= 100);

		System.err.println("Check does not return, check neighbor");
		
		return false;

	}

	//cut A B and paste C D , ensure a;b different labels 
		
	public void cutAndPaste(int polyA, int vertA, int polyB, int vertB, int polyC, int polyD, PdVector point){

		cut(polyA,vertA, polyB, vertB);
		
	//before pasting we look where is the point 
		
		PiVector c_comp = getComponent(polyC, m_geom.getPrev(polyC));
	
		// paste maps the component of its first argument onto the second, so the side containing
		// point is passed second and stays fixed.
		if (isPointInsideComponent(point, c_comp))
			paste(polyD, polyC);
		else 
			paste(polyC, polyD);
		
	} 
	
	//here we assume nopol vertices (that might be many times the vertices, we might have 
	// many polygon on the same vertices) because the vertices are consecutive nr. of polygons -1 
	
	public boolean isPointInsideComponent(PdVector v, PiVector comp){
		
		// A closed chain of n edges has n distinct vertices, so pos needs one slot per polygon.
		// For example, 4 edges list 8 endpoints but only 4 vertices.
		int nov = comp.getSize(); 
		
		PdVector[] pos =  new PdVector[nov];
		
		PiVector[] pol = m_geom.getPolygons();
		
		boolean[] check = new boolean[m_geom.getNumVertices()];
		
		int indVert, ind =0; 
		
		for (int i=0; i < nov; i++){
			
			for (int j=0; j < 2; j++){
				
				indVert = pol[comp.m_data[i]].m_data[j];
				
				if (!check[indVert]){
					pos[ind] = m_geom.getVertex(indVert);
					check[indVert] = true; ind++;
				}
			} 
		} 
		
		PuCompGeometry.checkCCW(pos);
		
		return PuCompGeometry.isInsidePolygon(v, pos, true);
		
	}
	
	public void cutAndPaste(int polyA, int vertA, int polyB, int vertB, int polyC, int polyD){

		cut(polyA,vertA, polyB, vertB);
		paste(polyC, polyD);
		
	}
	
	
	public void cut(int polyA, int vertA, int polyB, int vertB) {
		
	    PiVector[] polygon = m_geom.getPolygons();

		// The clones give the new vertices their own coordinates, so later moving one side leaves
		// the other in place.
		PdVector v1 = (PdVector) m_geom.getVertex(polygon[polyA].m_data[vertA]).clone();
		
		PdVector v2 = (PdVector) m_geom.getVertex(polygon[polyB].m_data[vertB]).clone();

		int nov = m_geom.getNumVertices();
		
		int nop = m_geom.getNumPolygons();
	
		m_geom.setNumVertices(nov + 2);

		m_geom.setVertex(nov, v1);
		
		m_geom.setVertex(nov + 1, v2);
				
		//this is for the sake of the drawing 
		m_geom.setVertexColor(nov,m_geom.getVertexColor(polygon[polyA].m_data[vertA]));
		
		m_geom.setVertexColor(nov+1,m_geom.getVertexColor(polygon[polyB].m_data[vertB]));	
    
		PiVector newc = new PiVector(2);
    
		PiVector newco = new PiVector(2);
    
		newc.m_data[0] = polygon[polyA].m_data[vertA];
		
		newc.m_data[1] = polygon[polyB].m_data[vertB];	
    
		newco.m_data[0] = nov;
		
		newco.m_data[1] = nov + 1;

		m_geom.setNumPolygons(nop + 2);
		
		m_geom.setPolygon(nop, newc); 
		
		m_geom.setPolygon(nop + 1, newco);
	
		// "-1" marks the two cut edges; paste replaces it with the label of the glued edge.
		m_geom.getPolygon(nop).setName("-1");
		
		m_geom.getPolygon(nop+1).setName("-1");
		
		//update the data structure, nov is the copy of vertA and nov+1 the copy of vertB, we have to locate
		//their position in the neighbors of polyA and polyB to make them point to the new vertices

		boolean orient = m_geom.hasSameOrientation(polyA, polyB);  

		int ind = -1, bn , an , bp , ap;
		
		bn = m_geom.getNext(polyB);
		
		an = m_geom.getNext(polyA);
		
		bp = m_geom.getPrev(polyB);
		
		ap = m_geom.getPrev(polyA);
	
		// Each branch rewires the prev or next edge at the cut endpoints to the copies nov and
		// nov+1, splitting the chain into two closed components.
		if (!orient){
			
			if (vertB == vertA) {
				
				if (vertB == 0){ // in case give ap, give bp 
					
					ind = m_geom.getLocIndVert(ap, polyA);
					
					polygon[ap].m_data[ind] = nov;
					
					ind = m_geom.getLocIndVert(bp, polyB);
					
					polygon[bp].m_data[ind] = nov+1;
					
				} else if (vertB == 1) { // in case give bn
					
					
					ind = m_geom.getLocIndVert(bn, polyB);
					
					polygon[bn].m_data[ind] = nov + 1;
					
					ind = m_geom.getLocIndVert(an, polyA);
					
					polygon[an].m_data[ind] = nov;
					
				}
			} else if (vertB != vertA){
			
				if (vertB == 0 && vertA == 1){ // give the same orientation to an, bp
					ind = m_geom.getLocIndVert(an, polyA);
					
					polygon[an].m_data[ind] = nov;
					
					polygon[polyB].m_data[ind] = nov+1; 
					
				} else if (vertB == 1 && vertA == 0){ // give the same orientation to bn, ap
					
					polygon[polyA].m_data[vertA] = nov;
					
					ind = m_geom.getLocIndVert(bn, polyB);
					polygon[bn].m_data[ind] = nov + 1;

				}
			}
	
		} else if (vertB == vertA) {
			//give the same orientation to ap or bp
			if (vertB == 0){ // give ap, bp
				
				polygon[polyA].m_data[vertA] = nov;
				
				ind = m_geom.getLocIndVert(bp, polyB);
				
				polygon[bp].m_data[ind] = nov+1;
				
			} else if (vertB == 1) { // give an
				
				ind = m_geom.getLocIndVert(an,polyA);
				
				polygon[an].m_data[ind] = nov;

				polygon[polyB].m_data[ind] = nov+1;
				
			}
		} else if (vertB != vertA){
		
			if (vertB == 0 && vertA == 1){ // give the same orientation to an , bp
				
				ind = m_geom.getLocIndVert(an,polyA);
				
				polygon[an].m_data[ind] = nov;
				
				ind = m_geom.getLocIndVert(bp, polyB);
				
				polygon[bp].m_data[ind] = nov+1;
				
			} else if (vertB == 1 && vertA == 0){ // ap, bn
				
				ind = m_geom.getLocIndVert(ap, polyA);
				
				polygon[ap].m_data[ind] = nov;
				
				ind = m_geom.getLocIndVert(bn, polyB);
				
				polygon[bn].m_data[ind] = nov + 1;
				
			}
		}
	
		m_geom.makeNeighbor();
	}

	
	public void paste(int c, int d) {
		
		if (!isInSameComponent(c, d)){
	
			PiVector[] polygon = m_geom.getPolygons(); 
			
			PdVector[] vertex = m_geom.getVertices();
			
			int nov = m_geom.getNumVertices();

			// we have to map global the component of C to d
			
			PdMatrix T1 = PuHyperboloid.mapToCoshCurve(vertex[polygon[c].m_data[0]], vertex[polygon[c].m_data[1]]);
			
			PdMatrix T2 = PuHyperboloid.mapToCoshCurve(vertex[polygon[d].m_data[0]], vertex[polygon[d].m_data[1]]);
			
			// T1 combines c's map with the inverse of d's map. It takes c's edge through the
			// normal position given by mapToCoshCurve onto d's edge.
			T2.invert(); T1.leftMult(T2);

			//get the component of c including c, back to next 
     
			PiVector pol = getComponent(c,m_geom.getPrev(c));

			int len = pol.getSize();
			
			int ind;
			
			//map the vertices of this component, each vertex could be counted twice so count each time and go through 
			
			boolean[] checked =  new boolean[nov];
			
			PiVector cPol;
	
			for (int i=0; i < len ; i++){
			
				cPol = m_geom.getPolygon(pol.m_data[i]);
				
				for (int j=0; j<2; j++){
					
					if (!checked[cPol.m_data[j]]){

						vertex[cPol.m_data[j]].leftMultMatrix(T1); checked[cPol.m_data[j]] = true;
					
					}
				
				}
			
			}
	
			int cp, cn;
			cp = m_geom.getPrev(c);	
			cn = m_geom.getNext(c);	
	
			polygon = m_geom.getPolygons();
			
			// here we just have to keep the vertex of polygon c choose the one above 
			// that is the one of polygon[d].m_data[0] and polygon[d].m_data[1]
			//and identify them with the polygon spike itself 
			
			ind = m_geom.getLocIndVert(cp, c);
	
			// The edges around c now end at d's vertices, which closes the moved component onto d.
			polygon[cp].m_data[ind] = polygon[d].m_data[0];
	
			ind = m_geom.getLocIndVert(cn, c);
			
			polygon[cn].m_data[ind] = polygon[d].m_data[1];
			
			m_geom.getPolygon(c).setTag(2);
	
			m_geom.getPolygon(d).setTag(2);	
	
			//assign the label of c to the new polygons created by the cut
			
			String label = m_geom.getPolygon(c).getName();
			for ( PiVector p : m_geom.getPolygons()) {
				if ("-1".equals(p.getName()))
					p.setName(label);
		
			} //then remove polygon c and d
	
			m_geom.removeMarkedPolygons();
			
			// Removal renumbers polygons, so the start is reset to an index that still exists.
			m_geom.setStart(0);

			m_geom.makeNeighbor();
		
			m_geom.removeUnusedVertices();
		
		} else PsDebug.message("The two polygons are in the same component");
	
		return;
 
	}
	
	//check if two polygons are in the same component
	
	public boolean isInSameComponent(int c, int d){
	
		int cur = -1, ind = 1; 
	
		while (cur != c){
			
			cur = m_geom.followNextBy(c, ind);
		
			if (cur == d)
				return true;
		
			ind++;
		}
	
		return false;
	
	}
	
	//get the portion from a to b, going through next, exclusing b 
	
	public PiVector getComponent(int a, int b){
		
		PiVector pol = new PiVector();
		
		pol.addEntry(a);
		
		// Side effect: the start polygon becomes a. Callers relying on the previous start must
		// reset it.
		m_geom.setStart(a);
		
		int an = m_geom.getNext(a);
		
		int ind = 1;
		
		while (an != b){
		
			an = m_geom.followNextBy(ind);
			
			pol.addEntry(an);
			
			ind++;
	
		}
		return pol;
	
	}
	
	//read an entire component 
	
	public String read(){
		
		int a = m_geom.getStart(), an = m_geom.getNext(a);
		
		String label = new StringBuilder().append(m_geom.getPolygon(a).getName()).toString(), tmp;

		int ind = 2;

		while (an != a) {
			tmp = m_geom.getPolygon(an).getName();
			// Multi-character names are parenthesised, so edge "12" reads "(12)" and not as edges
			// 1 and 2. The start edge's name is never wrapped.
			if (tmp.length() > 1)
				tmp = new StringBuilder("(").append(tmp).append(")").toString();
			
			label = new StringBuilder().append(label).append(tmp).toString();
			an = m_geom.followNextBy(ind);
			ind++;
		
		}
		return label;
	}
	
	
	public void computeUniCover() {
		
		PuUniCover uni = m_rMaps.getSymmetryGroup().getUniversalCover();
		// m_layer sets how many layers of the tessellation are built; it starts at 3.
		m_uniCover.copy(uni.getTesselation(m_layer));
		
	}
	
}
