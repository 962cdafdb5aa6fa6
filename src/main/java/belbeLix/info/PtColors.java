package belbeLix.info;

import belbeLix.color.PdColor;
import belbeLix.functions.PuRMaps;
import belbeLix.functions.symGroup;
import belbeLix.vecmath.PuSubgroup;

import java.awt.Color;

import jv.geom.PgElementSet;
import jv.project.PjProject;
import jv.vecmath.PiVector;
import jv.vecmath.PuMath;

/**
 * Colors the faces of m_geom by a subgroup H of the regular map's symmetry group, or by its cosets
 * gH or Hg. Face names must begin with an integer index into the group's element list.
 */
public class PtColors extends PjProject{

	/** The geometry to be saved by the tool. */
	protected PgElementSet m_geom;
	
	protected int m_indCol;
	
	protected String[] m_stringColor;
	/**
	 * List of colors associated with subgroup in the SymmetryGroup associated
	 * with the surface.
	 */
	protected PdColor[] m_RGBcolor;

	/**
	 * Colors associated with the Group to color the faces
	 */
	protected Color[] m_color;

	/**
	 *  RegularMaps to be saved by the tool.
	 */
	protected PuRMaps m_rMap; 

	/**
	 * Permutations describing the action of the Generator 
	 */
	protected int[][] m_permColor;

	/**
	 * Check if the Permutation for the coloring is set
	 */
	protected boolean m_ispermColorSet;

	/**
	 * Check if the color is set
	 */
	protected boolean m_isColorSet;

	protected boolean m_bH;
	protected boolean m_bgH;
	protected boolean m_bHg;
	/**
	 * check if colors are correctly computed
	 */
	protected boolean m_hasColor;
	
	/**
	 * Generator for color scheme
	 * consisting of subgroup.
	 */
	protected  String m_sSubGenerator;


	public PtColors() {
		super("colors");
		if(getClass() == PtColors.class) {
			init();
		}
	}

	/**
	 * An event from the tool itself builds the permutations, colors and PdColor list the first
	 * time and only recolors after that. An event from one PdColor copies its color into m_color
	 * at the same index.
	 */
	public boolean update(Object event) {
		if (event ==this){
			
			if(!m_hasColor){
				updateColor();
				updateColorList();
			}
			else
				recomputeColors(m_bH, m_bgH, m_bHg);
			
			return true;
		}
		if (event ==m_geom){
			m_geom.update(m_geom);
			return true;
		}
		
		for(int i=0; i<m_RGBcolor.length; i++){
			if (event == m_RGBcolor[i]){
				m_color[i] = m_RGBcolor[i].getColor();
				recomputeColors(m_bH, m_bgH, m_bHg);
				m_geom.update(m_geom);
				
				hasColor(true);
				return true;
			}		
		}

		return super.update(event);
	}

	public void init() {
		// The default generator is set before super.init and matches the panel's initial text
		// "r,t".
		this.m_sSubGenerator = "r,t";
		super.init();
	}
	
	public void setGeometry(PgElementSet geom) {
		m_geom = geom;
	}
	
	public void setRegularMap(PuRMaps map) {
		this.m_rMap = map;
	}
	public void setSelectedColor(int type) {
		this.m_indCol = type;
	}

	public String[] getStringColor() {
		return this.m_stringColor;
	}
	public int getNumColor() {
		return this.m_RGBcolor.length;
	}
	public PgElementSet getGeometry(){
		return m_geom;
	}

	public PdColor[] getColors(){
		return m_RGBcolor;
	}

	/**
	 * The cached permutation is not cleared here, so callers follow this with hasColor(false) and
	 * update(this), which goes through updateColor and recomputes it.
	 */
	public void setGeneratorH(String gen){
		m_rMap.getSymmetryGroup().setGeneratorH(gen);
		m_sSubGenerator = gen;
	}

	public void updateColor(){
		// The flag must be cleared first so the permutation is rebuilt for the current generator,
		// and initColor needs that permutation to size m_color.
		setPermColorSet(false);
		computColorPermutation();
		initColor();
		recomputeColors(m_bH, m_bgH, m_bHg);
	}

	public void showSubgroup(){
		computColorPermutation();
		if(!m_isColorSet){
			initColor();
			isColorSet(true);
		}

		//permutation of the subgroup calculation 	
		symGroup M_S = m_rMap.getSymmetryGroup();
		String[] elt = M_S.getElements();	

		int index      = -1;
		Color colident = Color.red;
		colident.brighter();
		PiVector tri[] = new PiVector[0];

		boolean flag = true;


		tri     = m_geom.getElements();
		int geomnoe = m_geom.getNumElements();
		for(int i=0; i<geomnoe; i++){
			
				// The first comma-separated field of a face name indexes the group elements, for
				// example the name "5,..." selects elt[5].
				int label = Integer.parseInt(tri[i].getName().split(",")[0]);
				String rep = elt[label];								
				index = PuSubgroup.getIndexOfEltInG(rep, m_permColor, "rst", flag);
				if(index == 0) m_geom.setElementColor(i, this.m_color[0]);
				else m_geom.setElementColor(i, Color.gray);

		}		
	}
	
	public void setPermColorSet(boolean state){
		this.m_ispermColorSet = state;
	}
	public void isColorSet(boolean state){
		this.m_isColorSet = state;
	}

	public void updateColorList(){
		// One PdColor is created per entry of the first permutation row, the same count initColor
		// uses for m_color.
		int numCol = m_permColor[0].length;
		m_RGBcolor = new PdColor[numCol];
		for(int i=0; i<numCol; i++){
			m_RGBcolor[i] = new PdColor("" + i, this);
			m_RGBcolor[i].setColor(m_color[i]);
		}
	}
	

	/**
	 * Compute the coloring of the subgroup of the automorphism of the surface.
	 * Compute the list of order of subgroup and the generator of associated subgroup.
	 */
	public void computeColorSymmetry() {

		String gen = this.m_sSubGenerator;
		String[] lsub = m_rMap.getLowIndexSubGroup(gen);
		
		// calculate the number of line
		int len;
		// lsub is read up to its first null entry, so it must contain one.
		for(len=0; lsub[len]!=null; len++);
		
		m_stringColor = new String[len];
		double[] val    = new double[len];
		int[] index     = new int[len];

		for (int i=0; i<len; i++) {
			
			// Each line must hold "(" followed by an integer, which becomes its sort key. For
			// example "r,t (4 ..." gives 4.
			String[] tmp = lsub[i].split("\\(");
			String[] tmp0 = tmp[1].split("\\s+");
			val[i] = Integer.parseInt(tmp0[0]);
		}
		//sort the lines by their value
		PuMath.heapsort(len, val, index);			
		
		for(int i=0; i<len; i++){
			m_stringColor[i] = lsub[index[i]]; 
		}
	}

	public void initColor(){
		
		int numCol = m_permColor[0].length;
		m_color = new Color[numCol];
		
		for(int j=0; j<numCol; j++){
			float c = (float) (j);
			// The hue is j/numCol, spread evenly over [0,1). For example, numCol=4 and j=2 gives
			// 0.5. Saturation is 0.4 and brightness is 1.0.
			m_color[j] = Color.getHSBColor((float)(c)/(numCol), (float) 0.4, (float) 1.0);

		}
	}



	public boolean getStateH(){
		return this.m_bH; 
	}
	public boolean getStategH(){
		return this.m_bgH; 
	}
	public boolean getStateHg(){
		return this.m_bHg; 
	}
	
	
	public void recomputeColors(boolean bH,boolean bgH,boolean bHg) {
		
		// Only the first true flag is used, in the order H, gH, Hg. If all are false, nothing is
		// recolored.
		if(bH){
			computColorPermutation();
			if(!m_isColorSet){
				initColor();
				isColorSet(true);
			}
			//permutation of the subgroup calculation 	
			symGroup M_S = m_rMap.getSymmetryGroup();
			String[] elt = M_S.getElements();	

			int index      = -1;
			Color colident = Color.red;
			colident.brighter();
			PiVector tri[] = new PiVector[0];

			boolean flag = false;


			tri     = m_geom.getElements();
			int geomnoe = m_geom.getNumElements();
			for(int i=0; i<geomnoe; i++){
				
					int label = Integer.parseInt(tri[i].getName().split(",")[0]);
					String rep = elt[label];								
					index = PuSubgroup.getIndexOfEltInG(rep, m_permColor, "rst", flag);
					// In H mode only faces whose index is 0 take m_color[0], and all others are
					// gray.
					if(index == 0) m_geom.setElementColor(i, this.m_color[0]);
					else m_geom.setElementColor(i, Color.gray);
	
			}		

			return;
		}


		//Coset gH
		if(bgH){
			computColorPermutation();
			if(!m_isColorSet){
				initColor();
				isColorSet(true);
			}
			//permutation of the subgroup calculation 	
			symGroup sym = m_rMap.getSymmetryGroup();
			String[] elt = sym.getElements();	
			PiVector tri[] = m_geom.getElements();

			int index      = -1;
			PiVector lcol  = new PiVector(); 
			lcol.setEntry(0, -1);

			//permutation computation 
			int geomnoe = m_geom.getNumElements();
			for(int i=0; i<geomnoe; i++){
				
					int label = Integer.parseInt(tri[i].getName().split(",")[0]);
					String rep = elt[label];								
					index = PuSubgroup.getIndexOfEltInG(rep, m_permColor, "rst", true);

					// index is used directly into m_color, so it must lie below the length of the
					// first permutation row.
					m_geom.setElementColor(i, this.m_color[index]);
			}
			return;
		}

		//Coset Hg
		if(bHg){
			computColorPermutation();
			if(!m_isColorSet){
				initColor();
				isColorSet(true);
			}
			//permutation of the subgroup calculation 	
			symGroup sym = m_rMap.getSymmetryGroup();
			String[] elt = sym.getElements();	
			PiVector tri[] = m_geom.getElements();

			int index      = -1;
			PiVector lcol  = new PiVector(); 
			lcol.setEntry(0, -1);

			//permutation computation 
			int geomnoe = m_geom.getNumElements();
			for(int i=0; i<geomnoe; i++){
			
					int label = Integer.parseInt(tri[i].getName().split(",")[0]);
					String rep = elt[label];								
					index = PuSubgroup.getIndexOfEltInG(rep, m_permColor, "rst", false);
					m_geom.setElementColor(i, this.m_color[index]);
			
			}
			return;
		}
	}

	/**
	 * The group is passed to PuSubgroup on every call, but the permutation is recomputed only
	 * while m_ispermColorSet is false.
	 */
	public void computColorPermutation(){
		
		symGroup M_S = m_rMap.getSymmetryGroup();
		String[] G= new String[3];
		G[0] = "group name:g;";
		G[1] = "group generators:rst;";
		G[2] = "group relators:" + M_S.getRelators();
		PuSubgroup.setGroup(G);
		if(!m_ispermColorSet){
			this.m_permColor = PuSubgroup.getSubGroupPermutation(m_sSubGenerator);
			m_ispermColorSet = true;
		}
	}
	
	/**
	 * Only stores the coset choice and does not recolor.
	 */
	public void setVisible(boolean bH, boolean bgH, boolean bHg){
		m_bH = bH;
		m_bgH = bgH;
		m_bHg = bHg;
		
	}
	public void hasColor(boolean b){
		this.m_hasColor = b;
	}

}
