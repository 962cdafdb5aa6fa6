package belbeLix.inputApps;

import belbeLix.functions.PgGon;
import belbeLix.functions.PuRMaps;
import belbeLix.functions.symGroup;
import belbeLix.info.Pt4gGon;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

public class PjExplicitInput extends PjProject {
	
	/**
	 * regular map from the 2n^3-fundamental group
	 */
	protected PuRMaps m_src;
	
	/**
	 * symmetric regular map from 2n^3-fundamental group
	 */
	protected PuRMaps m_trg;
	
	/**
	 * geometry that represents the image T(S^3) (surface) in R^4
	 */
	protected PgElementSet m_3DMap;
	
	/**
	 * geometry that represents the image p2D(S^3). (surface)
	 */
	protected PgElementSet m_2DMap;

	/**
	 * image (in R4) of the tube region T(F_I(S^3)) from the fundamental group F of type I.
	 * (2-complex)
	 */
	protected PgElementSet m_3DTube;
	
	/**
	 * fundamental patch represented in R4
	 * (2-complex)
	 */
	protected PgElementSet m_fundPatch;
	
	/**
	 * decomposition of S^3/F = \bigcup NO 
	 */
	protected PgPolygonSet m_NO; 
	
	/**
	 * image of NO by dual
	 */
	protected PgPolygonSet m_skeleton;
	
	/**
	 * 4gGon is the "square-like" region with four vertices. 
	 * Representation of a fundamental domain
	 */
	protected PgGon m_4gGon;
	
	protected boolean m_b3D;
	protected boolean m_b2D;
	protected boolean m_bFtube;
	protected boolean m_bHas3DComputed;
	protected boolean m_bHasPlanarComputed;
	protected boolean m_bHasItubeComputed;
	
	protected boolean m_bSrc;
	protected boolean m_bTrg;
	
	int m_v0;
	int m_v1;
/**
	 * Default Constructor. 
	 * In case the Class is derived init() is called 
	 * by this constructor.
	 */
	public PjExplicitInput() {
		super("Input");
		// Runs only for this exact class; a subclass must call init() itself, after its own fields
		// are set.
		if(getClass() == PjExplicitInput.class)
			init();
	}
	
	public void init() {
		super.init();
		m_src = new PuRMaps("");
		m_trg = new PuRMaps("");
		// The source map holds a reference to the target map. The source view is active by
		// default.
		m_src.setTargetMap(m_trg);
		m_bSrc = true;
		m_bTrg = false;
		initGeometry();
	}
	
	public void initGeometry() {
		// Initialize objects.
		m_3DMap = new PgElementSet(3);
		m_2DMap = new PgElementSet(3);
		m_3DTube = new PgElementSet(3);
		m_fundPatch = new PgElementSet(3);
		m_NO = new PgPolygonSet(3);
		m_skeleton = new PgPolygonSet(3);
		m_4gGon= new PgGon();
		m_3DMap.setName("3D");
		m_2DMap.setName("2D");
		m_3DTube.setName("Tube");
		m_fundPatch.setName("FundPatch");
		m_NO.setName("NO");
		m_skeleton.setName("Skeleton");
		m_4gGon.setName("boundary");
	}
	
	public boolean update(Object event) {
		// Redrawing maps vertices in place: the 2D map goes to the upper hemisphere, NO and the
		// boundary go to the Poincaré model. Normals are rebuilt because the positions changed.
		if(event == m_display) {
			PuHyperboloid.hyperboloidToUpperHemisphere(m_2DMap.getVertices());
			PuHyperboloid.hyperboloidToPoincare(m_NO.getVertices());
			PuHyperboloid.hyperboloidToPoincare(m_4gGon.getVertices());
			m_2DMap.makeElementNormals();
			m_display.update(m_display);
			return true;
		}
		else if(event == null)  {
			updateGeometry();
		}
		return super.update(event);
	}
	
	public void start() {
		// Add all array to display.
		addGeometry(m_2DMap);
		addGeometry(m_NO);
		addGeometry(m_skeleton);
		addGeometry(m_4gGon);
		m_display.selectCamera(3);
		m_display.fit();
		super.start();
	}
	
	public void updateGeometry() {
		// Update coordinates of arrays.
		update(m_display);
		m_2DMap.update(m_2DMap);
		m_3DMap.update(m_3DMap);
		m_3DTube.update(m_3DTube);
		m_skeleton.update(m_skeleton);
		m_fundPatch.update(m_fundPatch);
		m_4gGon.update(m_4gGon);
	}
	
	public void setGeometries(PgElementSet symM_S2D,
			PgElementSet symM_S3D,
			PgElementSet targetI,
			PgElementSet targetTube,
			PgPolygonSet skeleton){
		this.m_2DMap = symM_S2D;
		this.m_3DMap = symM_S3D;
		this.m_3DTube = targetTube;
		this.m_fundPatch = targetI;
		this.m_skeleton = skeleton;
	}
	
	public void setSourceMap(String text) {
		// The six map parameters come from the database entry for this name. A prime in the name
		// marks the dual, so "R3.3'{12,3}" gives dual = true.
		PiVector param = new PiVector(6);
		boolean dual = false;
		
		PsRMDatabase.getParameters(param, text);
		if (text.contains("'"))
			dual = true;
		m_src.setParameters(param);
		m_src.setDual(dual);
		m_src.setName(text);
		
	}
	
	public void setTargetMap(String name){
		PiVector param = new PiVector(6);
		boolean dual = false;
		
		PsRMDatabase.getParameters(param, name);
		if (name.contains("'"))
			dual = true;
		m_trg.setParameters(param);
		m_trg.setDual(dual);
		m_trg.setName(name);
	}
	
	public void setFtype(String Ftype) {
		m_src.setFtype(Ftype);
	}
	
	/**
	 * Generators are looked up from both current names on every call. The view flags are checked
	 * in the order 3D, 2D, tube, and only the first one that is set acts.
	 */
	public void compute() {
		String[] gen = PsRMDatabase.getGenerator(m_src.getName(), m_trg.getName());
		m_src.setGenerators(gen);
		if (m_b3D) {
			if (m_bSrc) {
				// The skeleton must be built and given to the source map before its 3D
				// triangulation.
				if (!m_bHas3DComputed) { 
					computeSkeleton();
					m_src.setSkeleton(m_skeleton);
					m_src.hasSkeleton(true);
					m_src.getTri3D();
				}
			}
			else {
				m_trg.getTri3D();
				PsDebug.error("Target does not have a space model yet");
			}
		}
		else if (m_b2D) {
			if (m_bSrc) {
				if (!m_bHasPlanarComputed)
					m_src.getTri2D();
			}
			else {
				m_trg.getTri2D();
			}
		}
		else if (m_bFtube) {
			if (!m_bHasItubeComputed)
				m_src.getFundQtube();
			}
	}
	
	public void computeNO() {
		// The arcs of the active map are moved to the upper hemisphere and added to the display
		// with their vertices hidden.
		PgPolygonSet[] NO = getNO();
		for (int i = 0; i<NO.length; i++) {
			PuHyperboloid.hyperboloidToUpperHemisphere(NO[i].getVertices());
			NO[i].showVertices(false);
			m_display.addGeometry(NO[i]);
		}
	}
	
	public PgPolygonSet[] getNO() {
		PgPolygonSet[] NO;
		if (m_bSrc)
			NO = m_src.getNO2DLine();
		else
			NO = m_trg.getNO2DLine();
		
		return NO;
	}

	public void computeSkeleton() {
		computeControlSkeleton(m_skeleton);
		m_display.selectCamera(0);
		m_display.fit();
	}
	
	
	private void computeControlSkeleton(PgPolygonSet skeleton) {
		/*
		 * create skeleton from set of N(O) projected onto S^2.
		 */
		
		PgPolygonSet[] NO = m_src.getNO2DLine();
		for (int i = 0; i<NO.length; i++) {
			PuHyperboloid.hyperboloidToUpperHemisphere(NO[i].getVertices());
		}
		int nop = NO.length;
		symGroup sym = m_src.getSymmetryGroup();
		PiVector[] neighbor = sym.getNeighbor();
		boolean[] checked = new boolean[nop];
		int nobp = 0; // number of boundary pairs
		PiVector indBoundary = new PiVector();
		// Arc i is compared with its neighbour neighbor[i][1]. If their first vertices differ by
		// more than 1e-10, both indices are stored next to each other and marked, so the pair is
		// stored once. nobp counts entries, so it is twice the number of pairs.
		for(int i=0; i<nop; i++) {
			int curr = i;
			int nb = neighbor[i].m_data[1];
			if(!checked[curr]) {
				// check if Nb(i) is starting from the boundary
				PdVector v0 = NO[curr].getVertex(0);
				PdVector v1 = NO[nb].getVertex(0);
				PdVector sub = PdVector.subNew(v0, v1);
				if(sub.length() > 1.e-10) {
					indBoundary.addEntry(curr);
					indBoundary.addEntry(nb);
					checked[curr] = true;
					checked[nb] = true;
					nobp+=2; // by convention, the boundary pair is in two consecutive elements of indBoundary
				}
			}
		}
		
		// with global indices!!! not local. Marge all NO and compute neighborhood information 

		// detect neighborhood of patch
		int locnov = NO[0].getNumVertices();
		PgPolygonSet m = (PgPolygonSet)NO[0].clone();
		// book keeping of the start index of NO
		PiVector ind_NO = new PiVector();
		ind_NO.addEntry(0);
		for (int i = 1; i<nop; i++) {
			m.merge(NO[i]);
		}
		
		
		//polygon index in NO represent the neighborhood information.
		PuCleanMesh.identifyVertices(m, 1.0e-9);
		nop = m.getNumPolygons();
		checked = new boolean[nop];
		
		/*
		 * for every pairs of indBoundary (ex: 0 & 31 in current clean mesh),
		 * try also to glue the images of (2*k, 2*k+1), indBoundary[k] #boundary pair.
		 * (-1 <= k <= L boundary pair) 
		 * wrt K.
		 */
		for (int i = 0; i<nobp; i++) { // nobp = 2*k
			int curr = indBoundary.m_data[i];
			int opp = indBoundary.m_data[(i+1)%nobp];
			if (!checked[curr]) {
				int curr_s = m.getPolygon(curr).m_data[0]; 
				int opp_s = m.getPolygon(opp).m_data[0];
				
				int curr_e = m.getPolygon(curr).m_data[locnov-1];
				int opp_e = m.getPolygon(opp).m_data[locnov-1];

				for(int j = 0; j < nop; j++) { // relink through the vertices of NO.
					if(j==curr) continue;
					PiVector p = m.getPolygon(j);
					if (p.m_data[0]==opp_s)
							p.m_data[0] = curr_s;
					if (p.m_data[locnov-1]==opp_e)
							p.m_data[locnov-1] = curr_e;
				}
				checked[opp] = true;
				checked[curr] = true;
			}
		}
		
		
		// detect neighborhood of transformed arcs 
		PdVector[] vertex = m.getVertices();
		PiVector [] polygon = m.getPolygons();
		// The identified endpoints are written back as the first and last vertices. An arc not in a boundary
		// pair also passes them to its neighbour, so interior neighbours coincide.
		for(int i = 0; i < nop; i++) { // relink through the vertices of NO.
			NO[i].setVertex(0, vertex[polygon[i].getFirstEntry()]);
			NO[i].setVertex(locnov-1, vertex[polygon[i].getLastEntry()]);
			// update image of boundaries as well.
			if (indBoundary.getIndexOf(i) == -1) {
				NO[neighbor[i].m_data[1]].setVertex(0, vertex[polygon[i].getFirstEntry()]);
				NO[neighbor[i].m_data[1]].setVertex(locnov-1, vertex[polygon[i].getLastEntry()]);
			}
		}

		
		// init
		symGroup m_symM_T = m_src.getSymmetryGroup();
		String elt[] = m_symM_T.getElements();
		int noe = elt.length;
		// The skeleton has half as many polygons as the group has elements. It copies NO[0] to
		// keep its attributes and is then resized to nop blocks of locnov vertices.
		nop = elt.length/2; // symmetric closure of neighboring polygon. (ie //pbgones / 2n) 
		skeleton.init();
		skeleton.copy(NO[0]);
		skeleton.setNumVertices(NO[0].getNumVertices() * nop);
		skeleton.setNumPolygons(nop);
		PiVector index = new PiVector(nop);
		/*
		 * PolygonSet(NO - N(Ideal Q)) (EGAL P) is oriented(true for the first nop(=2n)).
		 * Some orientation contradict the result of the oriented area in plane, 
		 * this is a first sign that we have to add the images of the boundary of F.
		 * (orientation cannot be lost by being an involution).
		 * 
		 * switch (NO - N(IQ)) \mapsto K
		 */
		boolean oriented[] = m_symM_T.getElementOrientation();
		// index lists the oriented elements in order. It has nop slots, so at most half the
		// elements may be oriented.
		int inde = 0;
		for(int i=0; i<noe; i++){
			if (oriented[i]) {
				index.m_data[inde] = i;
				inde++;
			}
		}
		PiVector neighborM_T[] = m_symM_T.getNeighbor();
		PiVector m_skNeighbor[] = new PiVector[noe];
		inde = 0;
		for(int i=0; i<noe; i++){
			if (oriented[i]) {
				m_skNeighbor[inde] = new PiVector(2);
				// The neighbours reached through slots 0 and 2 are followed to their slot 1 and
				// turned into positions in index. Those elements must be oriented, otherwise
				// getIndexOf gives -1.
				m_skNeighbor[inde].m_data[0] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[0]].m_data[1]); //ignore [0]
				m_skNeighbor[inde].m_data[1] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[2]].m_data[1]); //ignore [1]
				inde++;
			}
		}
		// attaching polygon and vertices to the skeleton
		// p_i =  v_1 \bullet v_2 \bullet ... v_nov
		checked = new boolean[nop];
		// Polygon a takes the vertex block a*locnov to a*locnov+locnov-1, and its indices are
		// shifted by the same amount. With locnov = 3 and a = 2 that is vertices 6..8 and an
		// offset of 6. Only polygons named as a neighbour are filled.
		for(int i=0; i<nop; i++){
			PiVector nb = m_skNeighbor[i];
			for(int j=0; j<2; j++){
				int a = nb.m_data[j];
				if(!checked[a]) {
					for(int k=0; k<locnov; k++){
						skeleton.setVertex(a*locnov + k,NO[index.m_data[a]].getVertex(k));
					}
					PiVector tmp = new PiVector(locnov);
					tmp.copy(NO[index.m_data[a]].getPolygon(0));	 
					tmp.add(a*locnov);	
					skeleton.setPolygon(a,tmp);
					checked[a] = true;
				}
			}
		}
		// Duplicate points between blocks are merged, and the vertices left without use are
		// dropped.
		PuCleanMesh.identifyVertices(skeleton, 1e-9);
		skeleton.removeUnusedVertices();
		
		
	}

	public void setVisible(boolean bPlanar, boolean b3d, boolean bFtube, boolean bHyp) {
		m_b2D = bPlanar;
		m_b3D = b3d;
		m_bFtube = bFtube;
	}

	public void setActiveView(boolean state, boolean state2) {
		this.m_bSrc = state;
		this.m_bTrg = state2;
	}

	/**
	 * The target is returned whenever the source view is off, even if neither view is set.
	 */
	public PuRMaps getRegularMap() {
		if (m_bSrc)
			return m_src;
		return m_trg;
	}

	public void initRMap() {
		m_src.init();
		m_trg.init();
		m_src.setGeometries(m_2DMap,
							m_3DMap,
							m_fundPatch,
							m_3DTube);
		m_trg.setGeometries(m_2DMap,
				m_3DMap,
				m_fundPatch,
				m_3DTube);
	}

	public void project() {
		update(null);
	}
	
	public void compute4gGon() {
		Pt4gGon g = new Pt4gGon();
		g.setGeometry(m_4gGon);
		g.setRegularMap(m_trg);
		g.compute4gGon();
	}

	public void setV0(int v0) {
		m_v0 = v0;
	}

	public void setV1(int v1) {
		m_v1 = v1;
	}

	/**
	 * Moves vertex m_v0 of the selected geometry onto vertex m_v1. Both indices must be valid for
	 * that geometry.
	 */
	public void moveVertices() {
		PgGeometryIf geom = m_display.getSelectedGeometry();
		geom.setVertex(m_v0, geom.getVertex(m_v1));
	}

}
