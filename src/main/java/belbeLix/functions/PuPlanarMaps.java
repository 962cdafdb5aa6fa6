/*
 * Builds triangle tessellations of the sphere, the Euclidean plane or the hyperbolic plane, chosen
 * by PuSpace.SPACE (1, 0, -1). fTriangle places one base triangle, and generateTriG copies it once
 * per group element by applying that element's word in r, s, t as a matrix. Each copy is colored
 * by its coset. Most state is static and shared: getGroupInformation and generateTriG fill the
 * group tables and m_rst, which makeLinesOfTile, makeFundQtube, the coloring methods and
 * computeCover all read, so computePlanarMap must run before any of them. The 4gGon methods pass
 * results from PgFourgGon into the shared m_rGon and m_plabel and redraw them through uDisplay.
 */
package belbeLix.functions;

import belbeLix.color.PdColor;
import belbeLix.grid.PwPutGrid;
import belbeLix.gui.PwShow;
import belbeLix.vecmath.PuCompGeometry;
import belbeLix.vecmath.PuHyperbolic;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuIsometry;
import belbeLix.vecmath.PuMesh4gGon;
import belbeLix.vecmath.PuQuadTesselation;
import belbeLix.vecmath.PuSpace;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.project.PgGeometryIf;
import jv.vecmath.PdMatrix;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

import jvx.project.PjWorkshop;

/**
 * Almost all geometry and group data sit in static fields, so every instance and every static
 * helper works on one shared tessellation, one coloring state and one polygon.
 */
public class PuPlanarMaps extends PjWorkshop {
	
	//spherical, Euclidean and hyperbolic planar maps
	
	protected PgElementSet m_planar;
	/**
	 * Tessellation built by generateTriG. Its element i holds the copy for group element i and is
	 * named "i+1,word", the form that computeCover and recomputeColors split on the comma.
	 */
	protected static PgElementSet m_elementSet;
	/**
	 * Triangle parameters that appear as divisors of π in fTriangle, makeFundQtube and
	 * computeCover, so a zero makes those angles infinite.
	 */
	protected static int m_p;
	protected static int m_q;	
	protected static int m_g;
	protected static int m_i;
	/**
	 * Lattice coordinates for the Euclidean tube domain, set by setab. setParameterRM(int[])
	 * copies them into the group parameters, so setab has to come first.
	 */
	protected static int m_a;
	protected static int m_b;
	/**
	 * Passed to symGroup and PuRMaps when the group is built, so it must be set before
	 * setParameterRM or generateTriG.
	 */
	protected boolean m_dual;

	/**
	 * Isometry matrices from PuIsometry.getIsometries. PuIsometry.getTrans combines them to turn a
	 * word in r, s, t into one 3x3 matrix.
	 */
	protected static PdMatrix[] m_rst;
	/**
	 * Built only by setParameterRM(int[]). computeCover reads its elements, permutation, coset
	 * permutation and colors, so that overload must be called before any cover is made.
	 */
	protected static symGroup m_symM_S;
	
	/**
	 * Edge segments of the base triangle as two-point polygon sets. getOM, getMN and getNO
	 * replicate the first segment of each over the whole group.
	 */
	private static PgPolygonSet m_OM;
	private static PgPolygonSet m_MN;
	private static PgPolygonSet m_NO;
	/**
	 * Copies of the base triangle's vertices, taken from slots 2, 0 and 1 of m_elementSet in
	 * fTriangle.
	 */
	private static PdVector m_O;
	private static PdVector m_M;
	private static PdVector m_N;
	
	protected PgElementSet m_fdomainSm;
	protected PgElementSet m_foldSm;
	/**
	 * Replication parameters handed unchanged to PuQuadTesselation.replicate when the fold-out
	 * tube is built.
	 */
	protected static PiVector m_smparam;
	/**
	 * Words: entries 0 and 1 become the isometries A and C in the hyperbolic branch of
	 * makeFundQtube, and entry 2 decides whether the start vertex is N or M.
	 */
	protected static String[] m_genACB;
	/**
	 * Unit circle drawn with the hyperbolic tessellation; setVisible hides it in the other two
	 * spaces.
	 */
	protected PgPolygonSet m_uCircle;
	protected boolean m_isVisible = true;

	//hyperbolic map
	
	protected static PuRMaps m_map;
	/**
	 * Group elements as words. Index i matches element i of the tessellation and of m_oriented and
	 * m_tileNeighbor.
	 */
	protected static String[] m_eltG;
	/**
	 * Permutation table that PuSubgroup.getIndexOfEltInG uses to turn a word into its index in
	 * m_eltG.
	 */
	protected static int[][] m_rRsSt;	
	protected static String[] m_eltH;
	/**
	 * Coset representatives. Their count sets the number of colors, and the permutation below maps
	 * any word to its coset index.
	 */
	protected static String[] m_coset;	
	protected static int[][] m_cosetPerm;
	/**
	 * For each group element, the indices of the elements reached by appending t, St and rt.
	 * computeCover treats the same three suffixes as the three neighbours of a triangle.
	 */
	protected static PiVector[] m_tileNeighbor;
	protected static String[] m_label;
	/**
	 * Subgroup generators separated by commas, "r,t" by default. computColorPermutation and
	 * showColorSymmetry read it.
	 */
	protected static String m_genH;
	/**
	 * True for words that contain no letter t, false for the rest.
	 */
	protected static boolean[] m_oriented;
	/**
	 * getGroupInformation first fills this with one hue per coset. initColor replaces it with one
	 * hue per column of m_permColor, and update overwrites single slots.
	 */
	public static Color[] m_color;
	public String[] m_stringColor;
	/**
	 * Coloring mode that was applied last: subgroup only, or either flag passed to
	 * recomputeColors. update and updateColor reapply the same mode after a change.
	 */
	protected static boolean m_isH;
	protected static boolean m_isgH;
	protected static boolean m_isHg;
	/**
	 * Cached subgroup permutation. It is recomputed only while m_ispermColorSet is false, so a new
	 * m_genH takes effect only after setPermColorSet(false), as updateColor does.
	 */
	protected static int[][] m_permColor;
	protected static boolean m_ispermColorSet;
	/**
	 * False until initColor has rebuilt m_color for the current permutation; updateColor clears it
	 * so the palette is sized again.
	 */
	protected static boolean m_isColorSet;
	
	protected static int m_indCol;
	
	protected  static Pu3Dmaps  m_pu3Dmap;	
	protected static PwShow m_pShow;
	protected static PgElementSet[] m_tile;	
	protected static PgElementSet[] m_uniCover;
	
	
	protected PuFtube  m_puFtube;	
	/**
	 * Color editors built by updateColorList, one per entry of m_color. update matches incoming
	 * events against these objects by identity, so this array must exist before update is called.
	 */
	public PdColor[] m_RGBcolor;
	
	//fourgon
	
	protected static int [] m_number;
	protected static Color[] m_col;
	/**
	 * The polygon the 4gGon steps work on, with m_plabel as a second copy drawn only for vertex
	 * and edge labels.
	 */
	protected static PgGon m_rGon;  
    protected static String[] m_name;
    protected static PgElementSet m_uniGeom;
    protected static PgPolygonSet m_plabel;
    protected static PgElementSet m_mesh4gGon;
    protected static PgElementSet m_cover;
    protected static PgElementSet m_clipMesh;
    protected PgGon m_4gGon;
    protected PgElementSet m_clipped;
    
	
	/**
	 * Creates and names all geometry objects. The static ones are reassigned here, so a second
	 * instance replaces the objects the first one shows.
	 */
	public PuPlanarMaps() {
		super("Spherical/Euclidean/Hyperbolic-PlanarTesselation");
		m_planar = new PgElementSet(3);
		m_OM = new  PgPolygonSet(3);
		m_MN = new  PgPolygonSet(3);
		m_NO = new  PgPolygonSet(3);
		m_uCircle = new PgPolygonSet(3);
		m_fdomainSm = new PgElementSet(3);
		m_foldSm = new PgElementSet(3);
		m_rGon = new PgGon();
		m_elementSet = new PgElementSet(3);
		m_uniGeom = new PgElementSet(3);
		m_plabel = new PgPolygonSet(3);
		m_mesh4gGon = new PgElementSet(3);
		m_cover = new PgElementSet(3);
		m_clipMesh = new PgElementSet(3);
		m_planar.setName("Planar");
		m_rGon.setName("4gGon");
		m_uniGeom.setName("Uni");
	    m_plabel.setName("Label");
	    m_mesh4gGon.setName("Mesh");
	    m_cover.setName("Cover");
	    m_clipMesh.setName("ClipMesh");
		m_OM.setName("OM");
		m_MN.setName("MN");
		m_NO.setName("NO");
		m_uCircle.setName("Circle");
		m_fdomainSm.setName("fdomain");
		m_foldSm.setName("foldSm");
		m_genH = "r,t";
		makeUnitCircle();
		// init runs only for this exact class, so a subclass has to call it itself once its own
		// fields are ready.
		if(getClass() == PuPlanarMaps.class)
			init();
	}
	
	/**
	 * When the event is one of the color editors, its color goes into the matching slot of m_color
	 * and the active coloring mode is redrawn. Any other event goes to the workshop.
	 */
	public boolean update (Object event){
		for(int i=0; i < m_RGBcolor.length; i++) {
	         if(event == m_RGBcolor[i]){
	        	 m_color[i] = m_RGBcolor[i].getColor();
	        	 if(m_isH){
	        		 showSubgroup();
	        	 } else if(m_isgH){
	        		 recomputeColors(false);
	        	 } else if(m_isHg){
	        		 recomputeColors(true);
	        	 }
	        	 return true;
	         }
	      }
		return super.update(event);
	}
	
	/**
	 * 200 points on the unit circle in the plane whose first coordinate is 0. The step is 2π/199,
	 * so point 199 lands on point 0 again, and slot 200 of the index list closes the loop back to
	 * 0.
	 */
	private void makeUnitCircle(){
		m_uCircle.setNumVertices(200);
		m_uCircle.setNumPolygons(1);
		PiVector p = new PiVector(201);
		for(int i=0; i < 200; i++){
			double t = 2 * i * Math.PI / (200-1);
			m_uCircle.setVertex(i,new PdVector(0.0, Math.cos(t), Math.sin(t)));
			p.m_data[i] = i;
		}
		p.m_data[200] = 0;
		m_uCircle.setPolygon(0,p);
		m_uCircle.showVertices(false);
		m_uCircle.setGlobalPolygonSize(1.0);
	}
	
	public void setGeneratorABC(String[] ABC){
		m_genACB = ABC;
	} 
	
	public void setSmParameter(PiVector p){
		m_smparam = p; 		
	}
	
	public void setShow(PwShow p){
		m_pShow = p;							
	}
	
	public void setFtube(PuFtube p){
		m_puFtube = p;	
	}
	
	public boolean isVisible(){		
		return m_isVisible;
	}
	
	public void isEnabledDual(boolean flag){
		m_dual = flag;
	}
	
	/**
	 * Shows or hides the tessellation, and shows the unit circle only when the space is
	 * hyperbolic.
	 */
	public void setVisible(boolean flag){		
		m_planar.setVisible(flag);
		m_isVisible = flag;
		m_planar.update(m_planar);
		if(PuSpace.SPACE == -1) {
			m_uCircle.setVisible(flag);
		} else {
			m_uCircle.setVisible(false);
		}
		m_uCircle.update(m_uCircle);		
	}
	
	public void set3Dmap(Pu3Dmaps p){
		m_pu3Dmap  = p;		
	}
		
	
	public void setParameterRM(int g, int i, int p, int q) {
		m_g = g;
		m_i = i;
		m_p = p;
		m_q = q;	
	}
	
	/**
	 * parm needs at least four entries, in the order g, i, p, q. Besides storing them, this builds
	 * the group m_symM_S that computeCover needs.
	 */
	public void setParameterRM(int[] parm) {
		m_g = parm[0];
		m_i = parm[1];
		m_p = parm[2];
		m_q = parm[3];
		PiVector param = new PiVector(6);
		param.m_data[0] = m_g;
		param.m_data[1] = m_i;
		param.m_data[2] = m_p;
		param.m_data[3] = m_q;
		param.m_data[4] = m_a;
		param.m_data[5] = m_b;
		// The parameter vector is g, i, p, q, a, b, the same order getGroupInformation uses for
		// PuRMaps.
		m_symM_S = new symGroup(param,"rst", m_dual);
	}
	
	public void setab(int[] ab) {
		m_a = ab[0];
		m_b = ab[1];
	}	
	
	/**
	 * Writes the base triangle into geom with M at slot 0, N at slot 1 and O at slot 2, forming
	 * element (0,1,2), and keeps copies of the three points in m_O, m_M and m_N.
	 */
	public void fTriangle(PgElementSet geom) {
		// triangle 
		geom.setNumVertices(3);
		geom.setNumElements(1);	
		switch(PuSpace.SPACE){			
			case -1 :
				PdVector Pvertex;
				Pvertex = new PdVector(1.0, 0.0, 0.0);
				geom.setVertex(2, Pvertex);  //O
				// Hyperbolic case, with points on the hyperboloid (cosh d, ...) and O at its apex.
				// cosa and cosb are the hyperbolic cosines of the two legs. For p = 7 and q = 3,
				// cosa = 0.5/0.4339 ≈ 1.152 and cosb = 0.9010/0.8660 ≈ 1.040. Parameters that give
				// a value at or below 1 make acosh undefined.
				double cosa = Math.cos(Math.PI/m_q) / Math.sin(Math.PI/m_p);
				double cosb = Math.cos(Math.PI/m_p) / Math.sin(Math.PI/m_q);
				// Each point is (c, ±sinh(acosh c)), so c² minus the square of the other nonzero
				// entry equals 1 and the point lies on the hyperboloid.
				Pvertex = new PdVector(cosb, - Math.sinh(PuMath.acosh(cosb)), 0.0);
				geom.setVertex(1, Pvertex); //N 
				Pvertex = new PdVector(cosa, 0.0, PuMath.sinh(PuMath.acosh(cosa)));  
				geom.setVertex(0, Pvertex); //M	
				break;
			case  0 :			
				geom.setVertex(2, new PdVector(0.0, 0.0, 0.0));   //O
				geom.setVertex(0, new PdVector(0.0, 0.5, 0.0));  //M	
				// Euclidean case: right angle at O, with OM = 0.5 and ON = 0.5·tan(π/p). For p =
				// 4, N = (-0.5, 0, 0).
				geom.setVertex(1, new PdVector(- 0.5 * Math.tan(Math.PI/m_p), 0.0, 0.0));//N  
				break;
			case 1 :
				PuIsometry.isSpherical2D(true);
				geom.setVertex(2, new PdVector(0.0, 0.0, 0.0));  //O
				geom.setVertex(0, new PdVector(0.0, 1.0, 0.0));  //M
				// p = 2 would need tan(π/2), which is unbounded, so the angle 3π/10 is used
				// instead.
				if(m_p == 2){
					geom.setVertex(1, new PdVector(- Math.tan(3*Math.PI/10)));
				} else {
					geom.setVertex(1, new PdVector(- Math.tan(Math.PI/m_p)));
				}
				break;
			// Any other SPACE value leaves the three vertices as setNumVertices created them.
			default :
		}
		geom.setElement(0, 0,1,2);
		// Copies are taken because generateTriG later overwrites these vertex slots of the same
		// element set with the replicated triangles.
		m_O = PdVector.copyNew(geom.getVertex(2));
		m_M = PdVector.copyNew(geom.getVertex(0));
		m_N = PdVector.copyNew(geom.getVertex(1));
	}
	
	/**
	 * Fills the three edge sets with the segments O–M, M–N and N–O of the base triangle, each as
	 * polygon (0,1).
	 */
	public void makeLinewOfTile(){
		m_OM.setNumPolygons(1);
		m_OM.setNumVertices(2);
		m_MN.setNumPolygons(1);
		m_MN.setNumVertices(2);
		m_NO.setNumPolygons(1);
		m_NO.setNumVertices(2); 
		m_OM.setVertex(0, m_O);
		m_OM.setVertex(1, m_M);
		m_MN.setVertex(0, m_M);
		m_MN.setVertex(1, m_N);
		m_NO.setVertex(0, m_N);
		m_NO.setVertex(1, m_O);
		m_OM.setPolygon(0, new PiVector(0,1));
		m_MN.setPolygon(0, new PiVector(0,1));
		m_NO.setPolygon(0, new PiVector(0,1));
	}
	
	/**
	 * Replaces pol with one copy of its first two points for every group element. The word
	 * coset⁻¹·h is looked up for each coset and each subgroup element, and checked places each
	 * index only once. Needs m_coset, m_eltH, m_rRsSt and m_rst from generateTriG. For example, 3
	 * cosets and 4 subgroup elements give 12 segments with 24 vertices.
	 */
	public static void makeLinesOfTile(PgPolygonSet pol){
		PdVector[] vertex = pol.getVertices();		
		int newnov = 2 * m_eltH.length * m_coset.length;
		int newnop = m_coset.length * m_eltH.length;
		pol.setNumVertices(newnov);
		pol.setNumPolygons(newnop);
		PdMatrix trans = new PdMatrix(3);
		int indv = 0; 
		int inde = 0;
		boolean[] checked = new boolean[newnop+1];		
		int index = -1;		
		for(int i=0; i < m_coset.length; i++){
			for(int j=0; j < m_eltH.length; j++){	
				// The word of a tessellation copy is the inverse coset representative followed by
				// the subgroup element, and the lookup turns it into the copy's index in the
				// group.
				String inv = PuIsometry.getInverseStringElt(m_coset[i],"rst");
				String mov = inv + m_eltH[j];
				index = PuSubgroup.getIndexOfEltInG(mov, m_rRsSt,"rst",true);
				if(!checked[index]){				
					PdVector[] rotVertex = new PdVector[2];
					trans = PuIsometry.getTrans(mov, m_rst, "rst");					
					for(int k=0; k < 2; k++){
						rotVertex[k] = new PdVector(3);
						PdVector vhomo = PdVector.copyNew(vertex[k]);
						// On the sphere and in the plane, points are handled in homogeneous form
						// with the third entry set to 1, multiplied by the 3x3 matrix, and then
						// the third entry is reset to 0. Hyperbolic points are already 3-vectors
						// and are multiplied directly.
						if(PuSpace.SPACE == 1 || PuSpace.SPACE == 0){
							vhomo.setEntry(2, 1.0);
							trans.leftMultMatrix(rotVertex[k], vhomo);
							rotVertex[k].setEntry(2, 0.0);
						}else{
							trans.leftMultMatrix(rotVertex[k], vhomo);
						}
					}
					for(int k = 0; k < 2; k++){
						pol.setVertex(indv, rotVertex[k]);
						indv++;
					}
					// Polygon 0's index pair is shifted by 2·inde so it points at the two vertices
					// just written.
					PiVector tmp =PiVector.copyNew(pol.getPolygon(0));
					tmp.add(inde * 2);
					pol.setPolygon(index, tmp);
					pol.setPolygonSize(index,1.0);					
					checked[index] = true;
					inde++;
				}
			}
		}
		pol.setGlobalPolygonSize(0.5);
		pol.update(pol);
	}

	/**
	 * Builds the group from g, i, p, q, a, b through PuRMaps and caches the elements, coset and
	 * subgroup data, default colors, orientation flags and neighbour table in the static fields.
	 */
	private void getGroupInformation(){
		PiVector param = new PiVector(6);
		param.set(new int[]{m_g,m_i,m_p,m_q,m_a,m_b});
		m_map = new PuRMaps(param,null, null, m_dual, null);
		symGroup M_S = m_map.getSymmetryGroup();
		m_eltG = M_S.getElements();
		m_rRsSt = M_S.getPermutation();
		m_coset = M_S.getCosetElements();
		m_cosetPerm = M_S.getCosetPermutation();
		m_color = new Color[m_coset.length];	
		for(int i=0; i < m_coset.length; i++){
		    // Hue i/n spreads evenly over [0, 1); for n = 4, i = 3 gives 0.75.
		    m_color[i] = Color.getHSBColor((float)i/m_coset.length,0.4f, 1.0f);	
		}
		m_eltH = M_S.getSubGroupElements();
		m_tile = new PgElementSet[m_eltG.length];
		m_oriented = new boolean[m_eltG.length];
		// Orientation is decided by the letter t alone: any word containing it is marked false.
		for(int i=0; i < m_eltG.length; i++){
			String rep = m_eltG[i];
			if(rep.contains("t")){
				m_oriented[i] = false;
			} else {
				m_oriented[i] = true;
			}
		}		
		m_label = new String[m_eltG.length];
		makeTileNeighbor();						
	}
	
	/**
	 * getGroupInformation must run before fTriangle here, and setTriangle and setpq must run
	 * before getIsometries, because each later step reads static state set by the step before it.
	 */
	public PgElementSet generateTriG() {	
		getGroupInformation();		
		fTriangle(m_elementSet);
		int nov = m_elementSet.getNumVertices();
		PdVector[] vertex = m_elementSet.getVertices();		
		// PuIsometry keeps the triangle and p, q statically, and getIsometries builds the
		// generator matrices from them.
		PuIsometry.setTriangle(vertex);
		PuIsometry.setpq(m_p, m_q);		
		m_rst = PuIsometry.getIsometries();		
		int newnov = nov * m_eltG.length;
		// One element per group element, as coset count times subgroup size. The vertex count is
		// three times the element count.
		int newnoe = m_eltH.length * m_coset.length;

		m_elementSet.setNumVertices(newnov);	
		m_elementSet.setNumElements(newnoe);
		PdMatrix trans = new PdMatrix(3);		
		int indv = 0; 
		int inde = 0;
		boolean[] checked = new boolean[m_eltH.length * m_coset.length+1];		
		int index = -1;
		int indexCoset = -1;
		for(int i=0; i < m_coset.length; i++){
			for(int j=0; j < m_eltH.length; j++){	
				String inv = PuIsometry.getInverseStringElt(m_coset[i],"rst");
				String mov = inv + m_eltH[j];
				// The same word-to-index lookup as in makeLinesOfTile, so element index and
				// edge-segment index agree for the same group element.
				index = PuSubgroup.getIndexOfEltInG(mov, m_rRsSt,"rst",true);
				if(!checked[index]){				
					PdVector[] rotVertex = new PdVector[nov];
					trans = PuIsometry.getTrans(mov, m_rst,"rst");	
					for(int k=0; k < nov; k++){
						rotVertex[k] = new PdVector(3);
						PdVector vhomo = PdVector.copyNew(vertex[k]);	
						if(PuSpace.SPACE == 1 || PuSpace.SPACE == 0){
							vhomo.setEntry(2, 1.0);
							trans.leftMultMatrix(rotVertex[k], vhomo);
							rotVertex[k].setEntry(2, 0.0);
						}else{
							trans.leftMultMatrix(rotVertex[k], vhomo);
						}
					}				
					for(int k=0; k < nov; k++){
						m_elementSet.setVertex(indv, rotVertex[k]);
						indv++;
					}												
					// Element 0 still holds (0,1,2) from fTriangle, and shifting it by inde·3
					// makes it point at the three vertices just written.
					PiVector tmp =PiVector.copyNew(m_elementSet.getElement(0));
					tmp.add(inde * nov);
					m_elementSet.setElement(index, tmp);
					// The lookup flag is false here, so the word is mapped through the coset
					// permutation, giving the coset index that picks the color.
					indexCoset = PuSubgroup.getIndexOfEltInG(mov, m_cosetPerm,"rst",false);
					m_elementSet.setElementColor(index, m_color[indexCoset]);
					// The name "index+1,word" is what setElementLabel, recomputeColors and
					// computeCover later split on the comma.
					m_elementSet.getElement(index).setName(index+1+","+m_eltG[index]);
					checked[index] = true;
					inde++;
				}
			}
		}
		// Each copy has its own three vertices. Merging points closer than 0.02 joins copies along
		// shared edges so that makeNeighbour can find adjacent triangles.
		PuCleanMesh.identifyVertices(m_elementSet, 0.02);
		m_elementSet.makeNeighbour();
		m_elementSet.showElementColors(true);
		return m_elementSet;	
	}
	
	/**
	 * Rebuilds the tessellation, copies it into the displayed m_planar, resets the edge segments
	 * and sets 7 points per edge for PwPutGrid.
	 */
	public PgElementSet computePlanarMap(){	
		m_planar.copy(generateTriG());	
		makeLinewOfTile();		
		PwPutGrid.setNumDiscr(7);		
		return m_planar;		
	}	
		
	/**
	 * Builds the fundamental domain of the tube in m_fdomainSm, as a centered parallelogram in the
	 * plane or a four-sided domain with subdivided edges in hyperbolic space. Nothing is built for
	 * the sphere.
	 */
	private void makeFundQtube(){	
		if(PuSpace.SPACE == 0) {
			double a =  m_a;
			double b =  m_b; 
			// The a coordinate is scaled by tan(π/p), and θ = 2π/q is the rotation between the two
			// sides, halved when p = 6.
			double scale = Math.tan(Math.PI / m_p);
			double theta = 2 * Math.PI / m_q;
			if(m_p == 6) {
			  theta /= 2.0;
			}
			PdMatrix R = new PdMatrix(3);
		
		R.set(new double[][]{
			    {  Math.cos(theta), -Math.sin(theta), 0.0,},
			    {  Math.sin(theta), Math.cos(theta), 0.0},
			    {  0.0, 0.0, 1.0}
			  });
		  
		// Worked case p = q = 4 and a = b = 1: scale 1 and θ = π/2, so dir = (1,0) and R·dir =
		// (0,1). The sum gives a = b = 1, then v = R(1,1) = (-1,1). The corners (1,1), (0,2),
		// (-1,1), (0,0) are shifted by the center (0,1) to (1,0), (0,1), (-1,0), (0,-1).
		a = a * scale;
		if(m_b == 0 && m_p == 6){
			PdVector dir = new PdVector(a, 0.0, 0.0);
			PdVector Rdir = new PdVector(3);
			Rdir.leftMultMatrix(R, dir);
			PdVector sum = PdVector.addNew(dir, Rdir);
			a = sum.m_data[0];
			b = sum.m_data[1];
		}
		// When a equals b, the direction becomes dir + R·dir, and for p = 6 that sum is rotated
		// once more and added. Either way the input b is replaced.
		if(m_a == m_b) {
		   if(m_p != 6) {
			   PdVector dir = new PdVector(a, 0.0, 0.0);
			   PdVector Rdir = new PdVector(3);
			   Rdir.leftMultMatrix(R, dir);
			   PdVector sum = PdVector.addNew(dir, Rdir);
			   a = sum.m_data[0];
			   b = sum.m_data[1];
		   } else {
			   PdVector dir = new PdVector(a, 0.0, 0.0);
			   PdVector Rdir = new PdVector(3);
			   Rdir.leftMultMatrix(R, dir);
			   PdVector dir1 = PdVector.addNew(dir, Rdir);
			   PdVector dir2 = new PdVector(3);
			   dir2.leftMultMatrix(R, dir1);
			   PdVector sum = PdVector.addNew(dir1, dir2);
			   a = sum.m_data[0];
			   b = sum.m_data[1];
		   }
		}		
		PdVector v = new PdVector(3);
		R.set(new double[][]{
			    {  Math.cos(theta), -Math.sin(theta), 0.0,},
			    {  Math.sin(theta), Math.cos(theta), 0.0},
			    {  0.0, 0.0, 1.0}
			  });
		// The second side is the first side (a,b) rotated by θ, so the four corners 0, first side,
		// sum of both sides and second side form a parallelogram.
		R.leftMultMatrix(v, new PdVector(a, b, 0.0));
		double c = v.m_data[0]; 
		double d = v.m_data[1];
		PdVector u = new PdVector(a, b, 0.0);
		PdVector w = new PdVector(1.0, 0.0, 0.0);
		PdVector z = new PdVector(0.0, 1.0, 0.0);
		PdMatrix SR = PuIsometry.mapXtoY(u, v, w, z);
		SR.multScalar(2.0 * Math.PI);
		m_fdomainSm.setNumVertices(4);
		m_fdomainSm.setNumElements(1);
		m_fdomainSm.setVertex(0, a, b, 0.0);
		m_fdomainSm.setVertex(1, a+c, b+d, 0.0);
		m_fdomainSm.setVertex(2, c, d, 0.0);
		m_fdomainSm.setVertex(3, 0.0, 0.0, 0.0);
		PiVector p  = new PiVector(4);
		p.m_data[0] = 0;
		p.m_data[1] = 1;
		p.m_data[2] = 2;
		p.m_data[3] = 3;
		m_fdomainSm.setElement(0, p);
		m_fdomainSm.setElementColor(0 , Color.red);
		// Subtracting half the diagonal moves the parallelogram's center to the origin.
		PdVector center = new PdVector(a + c, b + d, 0.0);
		center.multScalar(0.5);
		for(int i = 0; i<4; i++){
			m_fdomainSm.getVertex(i).sub(center);
		}
		return;
	} 
		
	// Hyperbolic case. getOM and getNO replicate the segments first, and their first placed copies
	// supply M and N.
	if(PuSpace.SPACE == -1) {		
		PdVector M = PdVector.copyNew(getOM().getVertex(1));
		PdVector N = PdVector.copyNew(getNO().getVertex(0)); 
		PdVector N0 = new PdVector(3);
		// The start corner N0 is N when the third word contains s, and M otherwise.
		if(m_genACB[2].contains("s")){
			N0 = N;   
		}else{
			N0 = M;
		}			
		// The corners are N0, the midpoint of N0 and A·N0, the midpoint of C·N0 and C·A·N0, and
		// C·N0.
		PdMatrix A = PuIsometry.getTrans(m_genACB[0],m_rst, "rst");
		PdMatrix C = PuIsometry.getTrans(m_genACB[1],m_rst, "rst");
		PdVector AN0 = new PdVector(3);
		PdVector CN0 = new PdVector(3);
		PdVector CAN0 = new PdVector(3);
		AN0.leftMultMatrix(A, N0);
		CN0.leftMultMatrix(C, N0);
		CAN0.leftMultMatrix(C, AN0);		
        PdVector N1 = PuHyperboloid.getMidPoint(N0, AN0);
    	PdVector N2 = PuHyperboloid.getMidPoint(CN0, CAN0);
    	PdVector N3 = CN0;		
		int m_numDiscr = 7;
		PdVector[] vertex = {N0, N1, N2, N3};
		// Each edge from corner i to corner i+1 is split into 7 points by PwPutGrid.makeEdge, and
		// its 5 interior points are appended after the 4 corners.
		PdVector[][] discrEdge = new PdVector[4][m_numDiscr];	
		for(int i = 0; i<4; i++){
			discrEdge[i] =  PwPutGrid.makeEdge(vertex[i], vertex[(i+1) % 4], m_numDiscr);
		}
		// The face lists 4·6 = 24 indices: corner i sits at position 6i, followed by the interior
		// points of its edge at positions 6i+1 to 6i+5.
		PiVector f = new PiVector(4 * (m_numDiscr-1));
		int ind = 0;
		m_fdomainSm.setNumVertices(4+4 * (m_numDiscr-1));
		m_fdomainSm.setNumElements(1);
		for(int i = 0; i<4; i++){
			for(int j = 1; j<m_numDiscr-1; j++){	
				m_fdomainSm.setVertex(4+ind, discrEdge[i][j]);
				f.setEntry(i * (m_numDiscr-1)+j, 4+ind);
				ind++;
			}
		}

		for(int i = 0; i<4; i++){
			f.setEntry(i * (m_numDiscr-1), i);
			m_fdomainSm.setVertex(i, vertex[i]);
		}
		m_fdomainSm.setElement(0, f);	
		return;
		}
	}
	
	/**
	 * The fold-out copies the fundamental domain and lets PuQuadTesselation.replicate tile it with
	 * m_smparam.
	 */
	private void makeFoldoutTube(){	
		makeFundQtube();	
		m_foldSm.copy(m_fdomainSm);
		PuQuadTesselation.replicate(m_foldSm,m_smparam);
	}
	
	public PgElementSet getFdomainSm(){		
		makeFundQtube();			
		return m_fdomainSm;
	}
	
	public PgElementSet getPfoldoutSm(){	
		makeFoldoutTube();		
		return m_foldSm;
	}
	
	private void defaultMeshView(){
		m_planar.showEdges(false);
		if ( m_planar.isShowingSmoothLighting() && !m_planar.hasVertexNormals()){
			m_planar.makeVertexNormals();
		}
		m_planar.showSmoothLighting(true);
	}
	
	/**
	 * In hyperbolic space the edges are curved first, then the vertices are moved to the Poincaré
	 * disc in place, so m_planar must hold hyperboloid coordinates when this runs.
	 */
	public void updateDisplay(){
	    defaultMeshView();
		if (!m_display.containsGeometry(m_planar))
			m_display.addGeometry(m_planar);
		else 
			m_planar.update(m_planar);		
		// The plane and the sphere use one camera. The hyperbolic view uses another and adds the
		// unit circle as the disc boundary.
		if (PuSpace.SPACE == 0 || PuSpace.SPACE == 1) {
			m_display.selectCamera(1);
		} else {
			m_display.selectCamera(3);
			if (!m_display.containsGeometry(m_uCircle)) {
				m_display.addGeometry(m_uCircle);
			}
			PwPutGrid.setNumDiscr(7);
			PwPutGrid.makeCurvedEdge(m_planar);
			PuHyperboloid.hyperboloidToPoincare(m_planar.getVertices());
			m_planar.update(m_planar);	
			m_planar.makeVertexNormals();
		}
		setVisible(true);
		m_display.fit();
		m_display.update(m_display);
	}	
	
	/**
	 * Needs set3Dmap and setFtube to have been called, since both views are hidden here.
	 */
	public void show(){
		updateDisplay();
		m_pu3Dmap.setVisible(false);
		m_puFtube.setVisible(false);
     }
	
	// functions for hyperbolic maps; algorithms for colorings and Group computation 

	protected static void makeTileNeighbor(){
		// Fills one row of three indices per group element, for the element's word followed by t,
		// St and rt.
		int noe = m_eltG.length;
		m_tileNeighbor = new PiVector[noe];		
		String[] bt = {"t","St","rt"};
		for(int i =0; i < noe; i++){
			String tr = m_eltG[i];
			m_tileNeighbor[i] = new PiVector(3);
			for(int j = 0; j < 3; j++){
				m_tileNeighbor[i].m_data[j] = 
				PuSubgroup.getIndexOfEltInG(tr+bt[j], m_rRsSt, "rst",true);
			}
		}		
	}
	
	public static boolean[] getOrientation(){		
		return m_oriented;
	}
	
	public static  PiVector[] getNeighbor(){		
		return  m_tileNeighbor;
	}

	public static void setOM(PgPolygonSet m_OM) {
		PuPlanarMaps.m_OM = m_OM;
	}

	/**
	 * Each call replicates the current first segment over the whole group again and overwrites the
	 * set.
	 */
	public static PgPolygonSet getOM() {
		makeLinesOfTile(m_OM);		
		return m_OM;
	}

	public static void setMN(PgPolygonSet m_MN) {
		PuPlanarMaps.m_MN = m_MN;
	}

	public static PgPolygonSet getMN() {
		makeLinesOfTile(m_MN);	
		return m_MN;
	}

	public static void setNO(PgPolygonSet m_NO) {
		PuPlanarMaps.m_NO = m_NO;
	}

	public static PgPolygonSet getNO() {
		makeLinesOfTile(m_NO);		
		return m_NO;
	}

	@Override
	public PgElementSet getGeometry() {
		return m_planar;
	}
	
	/**
	 * Cuts each element name down to the part after its first comma, so "3,rst" becomes "rst".
	 * Names without a comma are left unchanged. The state parameter is not read.
	 */
	public void setElementLabel( boolean state){
		int noe = m_planar.getNumElements();
		PiVector[] elt = m_planar.getElements();
		for(int i=0; i < noe;i++){
			String s = elt[i].getName();
			String[] aux =  s.split(",");
			if(aux.length > 1){			
				elt[i].setName(aux[1]);
			}
		}
	}
  // computation of colors, coloring
		
	public void setGeneneratorH(String gen){
		m_genH = gen;	
	}
	
	/**
	 * Drops the cached permutation and palette, recomputes both for the current m_genH and redraws
	 * in the active mode.
	 */
	public void updateColor(){
		setPermColorSet(false);
		computColorPermutation();
		isColorSet(false);
		if(m_isH){
    		 showSubgroup();
    	 } else if(m_isgH){
    		 recomputeColors(false);
    	 } else if(m_isHg){
    		 recomputeColors(true);
    	 }		
	}
	
	/**
	 * One hue per column of m_permColor, at saturation 0.4 and full brightness.
	 */
	public void initColor(){
		int numCol =  m_permColor[0].length;
		m_color = new Color[numCol];	
		for(int j = 0; j < numCol; j++){
			 m_color[j] = Color.getHSBColor((float)j/numCol,0.4f, 1.0f);
		}		
	}
	
	/**
	 * Passes the group to PuSubgroup as name, generators rst and the relators of the current
	 * symmetry group, then computes the subgroup permutation only when none is cached.
	 */
	private void computColorPermutation() {
		symGroup M_S = m_map.getSymmetryGroup();
		String[] G = new String[3];
		G[0] = "group name:g;";
		G[1] = "group generators:rst;";
		G[2] = "group relators:" + M_S.getRelators();
		PuSubgroup.setGroup(G);
		String genH ="";
		// With commas, the first generator is written once more in front of the list, so "r,t"
		// becomes "r,r,t"; a single generator is passed as is.
		if(m_genH.contains(",")){
			String[] s = m_genH.split(",");
			genH = s[0];			
			for(int i =0; i < s.length; i++){	
				genH = genH + ","+s[i];
			}
		}else{
			genH = m_genH;
		}
		if(!m_ispermColorSet){
			m_permColor = PuSubgroup.getSubGroupPermutation(genH);
			m_ispermColorSet = true;
		} 
	}

	public void setPermColorSet(boolean state){
		m_ispermColorSet = state;
	}
	
	public void isColorSet(boolean state){
		m_isColorSet = state;
	}
	
	/**
	 * Colors with the first palette entry each tessellation element whose word has index 0 in the
	 * subgroup permutation, and colors the rest gray. Element i of m_planar is taken to be group
	 * element i.
	 */
	public void showSubgroup(){
		computColorPermutation();		
		if(!m_isColorSet){
			initColor();
			isColorSet(true);
		}
		symGroup M_S = m_map.getSymmetryGroup();
		String elt[] =  M_S.getElements();		
		int noe = elt.length;
		int index = -1;	
		Color red = Color.red;
		red.brighter();
		for(int i=0; i < noe; i++){
			String rep = elt[i];
			index =  PuSubgroup.getIndexOfEltInG(rep, m_permColor, "rst",true);
			if(index == 0){
				m_planar.setElementColor(i, m_color[0]);
			}else{
				m_planar.setElementColor(i, Color.gray);
			}
		}
		m_isgH = false;
		m_isHg = false;
		m_isH = true;				
		m_planar.update(m_planar);				
	}

	public void setSelectedColor(int type){
		m_indCol = type;
	}
	
	/**
	 * Recolors the geometry selected in the display, so that selection must be a PgElementSet
	 * whose element names have the form "index,word". The flag is passed to the index lookup and
	 * decides which mode flag is set afterwards.
	 */
	public void recomputeColors(boolean state){
		computColorPermutation();	
		if(!m_isColorSet){
			initColor();
			isColorSet(true);
		}
		PgElementSet geom = (PgElementSet)m_display.getSelectedGeometry();
		int noe = geom.getNumElements();
		int index  = -1; 
		PiVector lcol = new PiVector();
		lcol.setEntry(0, -1);
		String[] aux = new String[0];
		geom.getElement(0).setName("1,I");
		for(int i=0; i < noe;i++){
			String s = geom.getElement(i).getName();
			aux =  s.split(",");			
			String rep = aux[1];			
			// The word after the comma is mapped to a palette index, so the palette needs at least
			// as many entries as the permutation yields.
			index = PuSubgroup.getIndexOfEltInG(rep, m_permColor, "rst",state);
			geom.setElementColor(i, m_color[index]);
		}
		if(state) {
			m_isgH = false;
			m_isHg = true;
			m_isH = false;
		} else {
			m_isgH = true;
			m_isHg = false;
			m_isH = false;
		}
		geom.update(geom);			
	}
		
	/**
	 * Makes one color editor per column of m_permColor, with this workshop as parent, so edits
	 * arrive in update.
	 */
	public void updateColorList(){
		int numCol =  m_permColor[0].length;
		m_RGBcolor = new PdColor[numCol];
		for(int i=0; i < numCol; i++){
		    m_RGBcolor[i] = new PdColor(""+ i ,this);		    	
		    m_RGBcolor[i].setColor(m_color[i]);			
		}	
	}
	
	/**
	 * Counts the returned subgroups up to the first null, so the array must hold a null after its
	 * last entry.
	 */
	public void showColorSymmetry(){
		String[] lsub = m_map.getLowIndexSubGroup(m_genH);	
		int len;
		for(len=0; lsub[len]!=null; len++);
		m_stringColor = new String[len];		
		for(int i = 0; i < len; i++){
			m_stringColor[i] = lsub[i];
		}	
	}

	// end of coloring	
	
	public void isLeftCosetColored(boolean flag){
		m_isgH = flag;
	}
	
	public void showUniversalCover(){
		m_uniGeom.showEdges(false);
	    m_uniGeom.showElementColors(true);
	    PuHyperboloid.hyperboloidToPoincare(m_uniGeom.getVertices());
		if (!m_display.containsGeometry(m_uniGeom)) 
			m_display.addGeometry(m_uniGeom);
		m_uniGeom.update(m_uniGeom);	
	}
	
	public PgGon getHyp4gGon(){
		return m_4gGon;
	}
	
	/**
	 * Computes the polygon from the current tessellation, shows it with a separate label copy,
	 * adds both to the display only the first time, and selects it.
	 */
	public void show4gGon(){
	    m_4gGon = PgFourgGon.compute4gGon(m_elementSet);
	    m_rGon.copy(m_4gGon);
	    m_plabel.copy(m_4gGon);
		if (!m_display.containsGeometry(m_rGon)){
			m_display.addGeometry(m_rGon);
			m_display.addGeometry(m_plabel);
		}
		m_display.selectGeometry(m_rGon);
		uDisplay(); 
	} 
	
	/**
	 * This and the following static steps all follow one pattern: PgFourgGon produces a polygon,
	 * it is copied into both m_rGon and m_plabel, and uDisplay redraws them.
	 */
	public static void showIvertices(){
	    PgGon g = PgFourgGon.computeIvertices();		
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();
	}
	
	public static void reduce(){
	    PgGon g = PgFourgGon.reduction();		
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();
	}
	
	
	public static void reduceStep(){
	    PgGon g = PgFourgGon.reductionStep();		
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();
	}
	
	public static void normalizeStep1(){	
	    PgGon g = new PgGon();
	    PgFourgGon.normalizationStep1(g);	
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}
	
	public static void normalizeStep2(){
	    PgGon g = new PgGon();
	    PgFourgGon.normalizationStep2(g);	
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}	
	
	public static void normalize(){	
	    PgGon g = PgFourgGon.normalization();
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}
	
	public static void makeRegular(){	
	    PgGon g = new PgGon();
	    g.copy(PgFourgGon.get4gGon());
	    PgFourgGon.regularize(g);	
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}
	
	/**
	 * In hyperbolic space each polygon edge is refined into 20 pieces and projected to the
	 * Poincaré disc. The label copy is projected without refining, so it keeps one vertex per
	 * corner for the 2.5-sized labels.
	 */
	private static void uDisplay(){
		if(PuSpace.SPACE == -1) {
			PwPutGrid.refinePolygonSet(m_rGon, 20);
			PuHyperboloid.hyperboloidToPoincare(m_rGon.getVertices());
			PuHyperboloid.hyperboloidToPoincare(m_plabel.getVertices());			 			
		}
		m_rGon.showPolygonEndArrow(true);
		m_rGon.showVertices(false);
		m_rGon.setGlobalPolygonSize(1.5);
		int nov =   m_plabel.getNumVertices();
	    PdVector size = new PdVector(nov);
		for(int i=0; i < nov; i++){
			size.m_data[i]= 2.5;
		}
		m_plabel.setVertexSizes(size);
		m_plabel.showVertexSizes(true);
		m_plabel.showEdgeLabels(true);
		m_plabel.setGlobalPolygonSize(0.0);
		m_plabel.showVertexColors(true);
		m_plabel.showPolygonEndArrow(true);
		m_rGon.update(m_rGon);
	    m_plabel.update(m_plabel);	
	}
	
	/**
	 * Every display geometry except the one named Circle is cast to an element set and has its
	 * vertices reprojected in place, so repeated calls project coordinates that were already
	 * projected.
	 */
	public void setPoincareView(){
		PgGeometryIf[] geomIf = m_display.getGeometries();		
		int numGeom = geomIf.length;		
		PgElementSet[] geom = new PgElementSet[numGeom];	
		for(int i =0; i < geom.length; i++){
			if(geomIf[i].getName()!= "Circle"){
				geom[i] = (PgElementSet)geomIf[i];
				PuHyperbolic.projectfromKleintoPoincare(geom[i].getVertices());
				geom[i].update(geom[i]);
			}
		}
		m_display.update(m_display);
	}

	
	public void setKleinView(){
		PgGeometryIf[] geomIf = m_display.getGeometries();		
		int numGeom = geomIf.length;		
		PgElementSet[] geom = new PgElementSet[numGeom];	
		for(int i =0; i < geom.length; i++){
			if(geomIf[i].getName()!= "Circle"){
				geom[i] = (PgElementSet)geomIf[i];
				PuHyperbolic.projectToKlein(geom[i].getVertices());
				geom[i].update(geom[i]);
			} 
		}
		m_display.update(m_display);
	}

	
	public static void symmStep1(){	
	    PgGon g = PgFourgGon.symmetricNormalizedStep1();
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}

	public static void symmStep2(){	
	    PgGon g = PgFourgGon.symmetricNormalizedStep2();
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}

	public static void symmetrize(){	
	    PgGon g = PgFourgGon.symmetricNormalized();
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}

	public static void make4gGonOrientation() {	
	    PgGon g = PgFourgGon.makeGlobalOrientation();
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}

	public static void mapToOrigin() {	
	    PgGon g = PgFourgGon.symPointToOrigin();
		m_rGon.copy(g);
		m_plabel.copy(g);
		uDisplay();		
	}

	/**
	 * Builds a mesh from the current polygon, merges it and shows it, moved to the Poincaré disc
	 * in hyperbolic space.
	 */
	public void makeQuadMesh(){
		PgGon g = PgFourgGon.get4gGon();
		PgElementSet mesh  = PuMesh4gGon.createMesh(g);
		mesh =PuMesh4gGon.merge(mesh);		
		m_mesh4gGon.copy(mesh);
		updateMesh();
	} 

	private void updateMesh(){
		if(PuSpace.SPACE == -1) {			
			PuHyperboloid.hyperboloidToPoincare(m_mesh4gGon.getVertices());						
		}
		if (!m_display.containsGeometry(m_mesh4gGon)) 
			m_display.addGeometry(m_mesh4gGon);
		m_mesh4gGon.update(m_mesh4gGon);
	}

	public PgElementSet getClip4gGon(){
		return m_clipped;
	}
	
	/**
	 * The cover triangles are cut against the polygon's vertices in counter-clockwise order, and
	 * the result is kept in m_clipped.
	 */
	private PgElementSet computeClip4gGon(){
		m_clipped = computeCover();
		PgGon g = PgFourgGon.get4gGon();
		PdVector[] vertex = g.getccwVertices();
		PuCompGeometry.computeInterTrianglePgon(m_clipped, vertex);
		return m_clipped;
	}
	
	public void clipMesh4gGon(){
		m_clipMesh.copy(computeClip4gGon());
		PuHyperboloid.hyperboloidToPoincare(m_clipMesh.getVertices());	
		m_clipMesh.makeVertexNormals();
		m_clipMesh.showElementColors(true);
		if (!m_display.containsGeometry(m_clipMesh)) 
			m_display.addGeometry(m_clipMesh);	
		m_clipMesh.update(m_clipMesh);
		m_display.update(m_display);
	}
	
	/**
	 * Collects the triangles that lie inside or cross the current polygon, found by a
	 * breadth-first walk over neighbouring triangles. Each triangle that crosses a side is copied
	 * across the paired side. Needs m_symM_S from setParameterRM(int[]) and m_elementSet from
	 * generateTriG.
	 */
	private PgElementSet computeCover(){	
		PgElementSet cover =  new PgElementSet(3);
		cover.copy(m_planar);				
		// The polygon is given one orientation. If it still runs clockwise, each side is flipped
		// together with its opposite side, and fliped marks both so that a pair is flipped only
		// once.
		PgGon g = PgFourgGon.get4gGon();
		g.makeGlobalOrientation();	
		int s = g.getStart();	
		int nop = g.getNumPolygons();
		if(!g.isccw()) {
			boolean[] fliped = new boolean[nop];
			for(int i=0; i < nop; i++){
				s = g.followNextBy(i);
				if(!fliped[s]){
					g.flip(s);	
					fliped[s] = true;
					fliped[g.getOpposite(s)] = true;			
				} 
			}
		}				
		int nov = g.getNumVertices();
		PdVector[] vertex = g.getVertices();	
		PdVector[] ordVertex = new PdVector[nov];
		PiVector[] polygon = g.getPolygons();
		boolean[] checked = new boolean[nov];			
		int v0, v1;				
		int ind = 0;
		// Walking the sides in order and recording each endpoint the first time it appears gives
		// the polygon's vertices in boundary order in ordVertex.
		for(int i=0; i < nov; i++){
			s = g.followNextBy(i);
			v0 = polygon[s].m_data[0];
			v1 = polygon[s].m_data[1];
			if(!checked[v0]) {
				ordVertex[ind] = vertex[v0];
				checked[v0] = true;
				ind++;
			}
			if(!checked[v1]) { 
				ordVertex[ind] = vertex[v1];
				checked[v1] = true;
				ind++;
			}
		}
	    //  find first triangle       				    
		int noe = m_elementSet.getNumElements();
		// The start triangle is the first element of the tessellation that lies inside the polygon
		// or crosses it, turned counter-clockwise for the geometric tests. Its word is taken from
		// the text after the comma in its name.
		PiVector[] elt = m_elementSet.getElements();
		PdVector[] vert = m_elementSet.getVertices();
		PdVector[] tri = new PdVector[3];
		int start = -1;
		String repStart = "";
		for(int i=0; i < noe; i++){
			tri[0] = vert[elt[i].m_data[0]];
			tri[1] = vert[elt[i].m_data[1]];
			tri[2] = vert[elt[i].m_data[2]];
			if(!PuCompGeometry.ccw(tri)){
				PdVector tmp = tri[1];
				tri[1] = tri[2];
				tri[2] = tmp; 
			}
			if(PuCompGeometry.isTriangleInsidePolygon(tri, ordVertex) ||
					PuCompGeometry.isPolygonIntersectPolygon(ordVertex, tri)){
				start = i;
				repStart = elt[i].getName().split(",")[1];
				break;
			} 
		}
		// One slot per group element. Each triangle gets its own three vertices until
		// identifyVertices merges them at the end.
		int not = m_symM_S.getNumElements();
		Color[] color  = m_symM_S.getColors();
		
	    checked = new boolean[not];		
		// The same hyperboloid triangle as fTriangle builds, listed here as N, O, M, with
		// isometries built for it by PuIsometry.getIsometries.
		double cosa = Math.cos(Math.PI/m_q) / Math.sin(Math.PI/m_p);
		double cosb = Math.cos(Math.PI/m_p) / Math.sin(Math.PI/m_q);
	    PdVector O = new PdVector(1.0, 0.0, 0.0);
		PdVector N = new PdVector(cosb, - Math.sinh(PuMath.acosh(cosb)), 0.0);
		PdVector M = new PdVector(cosa, 0.0, PuMath.sinh(PuMath.acosh(cosa)));  
		PdVector[] bTriangle = {N, O, M};
		PdMatrix[] isom = PuIsometry.getIsometries(m_p, m_q, bTriangle,m_g);
		PdVector[] Itri =  new PdVector[3];
		// Itri is the base triangle moved by the start word and becomes element start, with slots
		// 0 to 2 as its vertices.
		PdMatrix trans = PuIsometry.getTrans(repStart,isom,"rst");	

		for(int i=0; i < 3; i++){
			Itri[i] = new PdVector(3);
			Itri[i].leftMultMatrix(trans, bTriangle[i]);
		}
		cover.setNumVertices(3 * not);
		cover.setNumElements(not);
		cover.setVertex(0, Itri[0]);
		cover.setVertex(1, Itri[1]);
		cover.setVertex(2, Itri[2]);
		cover.setElement(start, 0,1,2);
		cover.setElementColor(start, color[start]);
		cover.getElement(start).setName(start + ",");
		
		// The three suffixes are the same ones makeTileNeighbor uses for a triangle's neighbours.
		String[] nb = {"t","St","rt"};
		checked = new boolean[not];		
		PiVector[] processed = new PiVector[not];
		String[] crep = new String[not];
		crep[start] = repStart;
		
		// processed is a queue of triangle indices: step reads from the front and next appends,
		// and crep keeps the word each triangle was reached by.
		processed[0] = new PiVector(1);
		processed[0].set(start);		
		checked[start] = true;
		int next = 1;
		int index = -1;
		PdVector[] adjTriangle = new PdVector[3];
		PiVector[] interPol = new PiVector[nop]; 		
		for(int i=0; i < nop; i++){
			interPol[i] = new PiVector();
		}		
		int indv = 3;
		// For each neighbour the word is extended, turned into an index through m_symM_S and into
		// a matrix through isom. The image is turned counter-clockwise before it is tested against
		// the polygon.
		for(int step = 0; step < not; step++ ){
			int proci = processed[step].m_data[0];
			for(int j = 0; j < 3; j++ ){
				String rep = crep[proci] + nb[j]; 				
				index = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getPermutation(),"rst",true);								  
				trans = PuIsometry.getTrans(rep, isom,"rst");		
				for(int k = 0; k < 3; k++){
					adjTriangle[k] = new PdVector(3);
					trans.leftMultMatrix(adjTriangle[k], Itri[k]);
				}
				if(!PuCompGeometry.ccw(adjTriangle)){
					PdVector tmp = adjTriangle[1];
					adjTriangle[1] = adjTriangle[2];
					adjTriangle[2] = tmp; 
				}
				// Triangles fully inside the polygon are stored and queued once. Triangles that
				// cross the boundary are handled in the other branch.
				if(PuCompGeometry.isTriangleInsidePolygon(adjTriangle,ordVertex)){
					if(!checked[index]){		
						checked[index] = true;
						int col = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getCosetPermutation(),"rst",false);
						cover.setVertex(indv, adjTriangle[0]);
						cover.setVertex(indv + 1, adjTriangle[1]);
						cover.setVertex(indv + 2, adjTriangle[2]);
						cover.setElement(index, indv, indv+1, indv +2);
						cover.setElementColor(index, color[col]);
						cover.getElement(index).setName(index+","+rep);
						indv = indv + 3;
						crep[index] = rep;
						if(next < processed.length){
							processed[next] = new PiVector(1);
							processed[next].set(index);
							next++;
						} 
					}					
				} else {
					// A crossing triangle is stored and queued like an inner one and is also
					// recorded for each polygon side it crosses, so it can be copied across the
					// paired side later.
					if(!checked[index]){	
						if(PuCompGeometry.isPolygonIntersectPolygon(ordVertex, adjTriangle)){
							checked[index] = true;
							int col = PuSubgroup.getIndexOfEltInG(rep, m_symM_S.getCosetPermutation(),"rst",false);
							cover.setVertex(indv, adjTriangle[0]);
							cover.setVertex(indv + 1, adjTriangle[1]);
							cover.setVertex(indv + 2, adjTriangle[2]);
							cover.setElement(index, indv, indv+1, indv +2);
							cover.setElementColor(index, color[col]);
							cover.getElement(index).setName(index+","+rep);
							crep[index] = rep;		
							indv = indv + 3;
							if(next < processed.length){
								processed[next] = new PiVector(1);
								processed[next].set(index);
								next++;
							}	
							for(int k = 0; k < nop; k++){	
								v0 = polygon[k].m_data[0];
								v1 = polygon[k].m_data[1];								
								if( PuCompGeometry.isLineIntersectPolygon(vertex[v0], vertex[v1], adjTriangle)
										&& interPol[k].getIndexOf(index) == -1
										){
									interPol[k].addEntry(index);
								}
							}
						}
					}									
				}
			}
		}		
		// Space for twice the vertices and elements is reserved, and copies are written after the
		// first numVert vertices and numElt elements.
		boolean[]  added = new boolean[interPol.length];
		int numVert = cover.getNumVertices();
		int numElt = cover.getNumElements();
		int indNext = numElt;
		int indPrev = numElt;
		int no;
		cover.setNumVertices(2 * numVert);
		cover.setNumElements(2 * numElt);	
		int n;
		PdMatrix T;
		PdVector sv, ev;
		int indVert = 0;
		int indElt = 0;
		// copy the triangles crossing a side of the polygon across the opposite side
		String label = "";		
		// For side i, each triangle crossing it is moved by the side-pairing matrix to the
		// opposite side and keeps its color and name.
		for(int i=0; i < interPol.length; i++){			
			PiVector t_i = interPol[i];
			no = g.getOpposite(i);
			T  = g.getTrans(i, no);
			PdVector[] copyTri = new PdVector[3];
			indPrev = indNext;
			for(int j=0; j < t_i.getSize(); j++){
				PiVector f = cover.getElement(t_i.m_data[j])	;					
				label = f.getName();
				for(int m = 0; m < 3; m++){
					copyTri[m] = (PdVector)cover.getVertex(f.m_data[m]).clone();
				}
				copyTri[0].leftMultMatrix(T);
				copyTri[1].leftMultMatrix(T);
				copyTri[2].leftMultMatrix(T);						
				cover.setVertex(numVert + indVert, copyTri[0]);
				cover.setVertex(numVert + indVert + 1, copyTri[1]);
				cover.setVertex(numVert + indVert + 2, copyTri[2]);
				cover.setElement(numElt + indElt, numVert + indVert, numVert + indVert + 1, numVert + indVert + 2);
				Color col = cover.getElementColor(t_i.m_data[j]);
				cover.setElementColor(numElt + indElt, col);
				cover.getElement(numElt + indElt).setName(f.getName());
				indVert += 3;
				indElt++;
			}
			// Copies that cross the sides next to and before the opposite side are copied again
			// across those sides' own opposites and marked with a trailing comma in their names.
			indNext = numElt + indElt;
			no = g.getOpposite(i);
			n = g.getNext(no);
			int lim = g.getPrev(no);
			int[] is;
			int length = (is = new int[]{n,lim}).length;
			for(int i1 = 0; i1 < length; i1++) {
				int j = is[i1];
				PiVector pol =  g.getPolygon(j);
				sv = g.getVertex(pol.m_data[0]);
				ev = g.getVertex(pol.m_data[1]);							
				for(int k = indPrev; k < indNext; k++ ){
					PiVector f = cover.getElement(k);
					for(int m = 0; m < 3; m++){
						copyTri[m] = (PdVector)cover.getVertex(f.m_data[m]).clone();
					}
					if(PuCompGeometry.isLineIntersectPolygon(sv, ev, copyTri)){
						if (!added[j]) {
							interPol[j].addEntry(k);
							int jo = g.getOpposite(j);						
							T  = g.getTrans(j, jo);
							for(int m = 0; m < 3; m++){
								copyTri[m] = (PdVector)cover.getVertex(f.m_data[m]).clone();
							}
							copyTri[0].leftMultMatrix(T);
							copyTri[1].leftMultMatrix(T);
							copyTri[2].leftMultMatrix(T);						
							cover.setVertex(numVert + indVert, copyTri[0]);
							cover.setVertex(numVert + indVert + 1, copyTri[1]);
							cover.setVertex(numVert + indVert + 2, copyTri[2]);
							cover.setElement(numElt + indElt, numVert + indVert, numVert + indVert + 1, numVert + indVert + 2);
							Color col = cover.getElementColor(k);
							cover.setElementColor(numElt + indElt, col);
							cover.getElement(numElt + indElt).setName(label + ",");
							indVert += 3;
							indElt++;
						}							
					}						
				}
			}
		}				
		
		// Merges points closer than 0.01, so that copies meeting along shared edges share
		// vertices.
		PuCleanMesh.identifyVertices(cover, 0.01);
		return cover;
	}
	
	/**
	 * Shows the cover on the Poincaré disc and adds it to the display only the first time.
	 */
	public void cover4gGon(){
		m_cover.copy(computeCover());	
		PuHyperboloid.hyperboloidToPoincare(m_cover.getVertices());	
		m_cover.showElementColors(true);
		if (!m_display.containsGeometry(m_cover)) 
			m_display.addGeometry(m_cover);	
		m_cover.update(m_cover);
	}
	
	/**
	 * Builds a triangle whose edges carry n points each. With n = 2 there are no interior points
	 * and the face is (0,1,2). With n = 3 there are 6 vertices: corners at face positions 0, 2 and
	 * 4 and edge midpoints 3, 4, 5 at positions 1, 3 and 5.
	 */
	public  PgElementSet getTriangle(PdVector[] tVert){
		PgElementSet geom = new PgElementSet(3);
		geom.setNumVertices(3);
		geom.setNumElements(1);
		for(int i=0; i< 3; i++){ 
			geom.setVertex(i, tVert[i]);
		}		
		geom.setElement(0, 0,1,2);
		int n = 2;
		// discretize edges of Triangle
		int nov = 3;
		PdVector[] vertex = geom.getVertices();
		int newnov = 3 * (n-2) + 3;
		geom.setNumVertices(newnov);
		PdVector[][] newEdge = new PdVector[3][n];  
		for(int i = 0; i<3; i++){
			newEdge[i] =  PuHyperboloid.makeEdge(vertex[i], vertex[(i+1) % 3], n);
		}
		int ind = 0;
		for(int i = 0; i<3; i++){
			for(int j = 1; j<n-1; j++){	
				geom.setVertex(nov+ind, newEdge[i][j]);
				ind++;
			}
		}		
		// Face position i·(n-1) holds corner i, and the positions in between take the new edge
		// points in order.
		PiVector index = new PiVector(newnov);
		index.setEntry(0, 0);
		index.setEntry((n-1), 1);
		index.setEntry(2*n -2, 2);
		int s = 0;
		for(int i = 1; i < newnov; i++){
			if(i != n-1 && i != 2*n -2){
				index.setEntry(i, nov + s);
				s++;
			}
		}
		PiVector newF = new PiVector(newnov);
		for(int i=0; i < newnov; i++){
			newF.m_data[i] = index.getEntry(i);
		}		
		geom.setElement(0, newF);		
		return geom;
	}
	
	/**
	 * Triangulates the polygon and a regularized copy of it, then maps the clipped cover from the
	 * first triangulation onto the second. The regular polygon is shown in Klein coordinates, and
	 * both geometries are added on every call.
	 */
	public void mapToRegular(){
		PgGon g = PgFourgGon.get4gGon(); // source	
		PgGon regular = new PgGon(); //target 
		regular.copy(g);
		PgFourgGon.regularize(regular);
		PgElementSet sourceBar = PgFourgGon.triangulate(g);
		PgElementSet targetBar = PgFourgGon.triangulate(regular);
		PgElementSet tile = computeClip4gGon();	
		PuMesh4gGon.mapTileFromSourceToTarget(tile,sourceBar,targetBar);
		PuHyperboloid.hyperboloidToKlein(regular.getVertices());
		tile.showElementColors(true);
		m_display.addGeometry(regular);
		m_display.addGeometry(tile);
	}
	
	/**
	 * Maps point p inside quad b of source to the matching point in quad b of target. Source
	 * vertices and p are cloned before projection, so the inputs are not changed.
	 */
	public PdVector mapTo3D(int b, PdVector p, PgElementSet source, PgElementSet target){
		PdVector Pp = (PdVector) p.clone();		
		int nov = source.getNumVertices();
		PdVector[] Pvertex = new PdVector[nov];	
		PiVector[] Helt = source.getElements();		
		for(int i=0; i < nov; i++){
			Pvertex[i] = (PdVector)source.getVertex(i).clone();
		}
		double[] triangleArea = new double[4];
		PdVector tmp,tmp1,tmp2;
		double area;
		PuHyperbolic.projectToPoincareDisk(Pp);
		PuHyperbolic.projectToPoincareDisk(Pvertex);				
		// triangleArea[j] is the hyperbolic area of the corner triangle at vertex j, and
		// localArea[j] is the area of p with edge j to j+1.
		for(int j=0; j < 4; j++){
			tmp = Pvertex[Helt[b].m_data[(j+3) % 4]]; 
			tmp1 = Pvertex[Helt[b].m_data[j]]; 
			tmp2 = Pvertex[Helt[b].m_data[(j+1) % 4]]; 							
			area = PuHyperbolic.computeAreaHyperbolic(tmp, tmp1, tmp2);
			triangleArea[j] = area;
		}		
		double[] localArea = new double[4];
		double[] w = new double[4];
		for(int j=0; j < 4; j++){	
			localArea[j] = PuHyperbolic.computeAreaHyperbolic(Pp, Pvertex[Helt[b].m_data[j]],Pvertex[Helt[b].m_data[(j+1) % 4]]);
		}	
		double sum = 0.0;
		// w[j] is the corner area times the two p-areas whose edges avoid vertex j. This is the
		// Wachspress form, corner area over the two p-areas next to j, multiplied by all four
		// p-areas. When p sits on vertex j, every other weight has a zero factor, so the result is
		// exactly target vertex j.
		for(int j=0; j < 4; j++){
			w[j] = triangleArea[j] * localArea[(j+1) % 4] * localArea[(j+2) % 4];
		    sum += w[j];
		}	
		PdVector nP = new PdVector(0.0,0.0, 0.0);	
		PiVector threeDElt = target.getElement(b);	
		for(int j=0; j < 4; j++){
			nP = PdVector.blendNew(1.0, nP, w[j], target.getVertex(threeDElt.m_data[j]));
		}
		// Dividing by the weight sum makes the weights add up to 1, so the result is an affine
		// blend of the target quad's corners.
		nP.multScalar(1.0/sum);		
		return nP;
	}	
}
