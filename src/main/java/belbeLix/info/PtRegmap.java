package belbeLix.info;

import belbeLix.functions.PuRMaps;
import belbeLix.functions.symGroup;
import belbeLix.smoothing.PuPolygonSmoothing;
import belbeLix.sparser.PsMisc;
import belbeLix.sparser.PsRMDatabase;
import belbeLix.vecmath.PuHyperboloid;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;
import jv.geom.PuCleanMesh;
import jv.number.PuInteger;
import jv.project.PjProject;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/**
 * Project holding the source and target regular maps of the selected genus.
 */
public class PtRegmap extends PjProject {
	public PuInteger m_genus;
	/**
	 * List of source maps according to the genus.
	 *
	 * @see PsRMDatabase
	 */
	protected String[] m_sourceMap;
	/**
	 * List of target maps according to the genus.
	 *
	 * @see PsRMDatabase
	 */
	protected String[][] m_targetMap;
	/**
	 * Ftype of each source map.
	 */
	protected String[] m_ftype;

	/**
	 * Currently selected source map slot in the "Tab maps"
	 */
	protected int m_index;
	/**
	 * Currently selected target map slot in the "Tab maps"
	 */
	protected int m_ispace;

  	protected PgElementSet m_geom;

	/**
	 * PgElementSet for 3D Euclidean map.
	 */
  	protected PgElementSet m_3DMap = new PgElementSet(3);
	/**
	 * PgElementSet for 2D Euclidean map.
	 */
  	protected PgElementSet m_2DMap = new PgElementSet(3);
	/**
	 * Tube geometry of the 3D map.
	 */
  	protected PgElementSet m_3DTube;

	/**
	 * The fundamental patch.
	 */
  	protected PgElementSet m_fundPatch;

  	protected PgPolygonSet m_skeleton;

	protected PuRMaps m_srcMap;
	protected PuRMaps m_trgMap;

	/**
	 * view3d
	 */
  	protected boolean m_b3D;
	/**
	 * view2d
	 */
	protected boolean m_b2D;
	/**
	 * view v-graph
	 */
	protected boolean m_bFtube;
	/**
	 * Whether the 3D map has been computed.
	 */
	protected boolean m_bHas3DComputed;
	/**
	 * Whether the planar map has been computed.
	 */
	protected boolean m_bHasPlanarComputed;
	/**
	 * Whether the fundamental tube has been computed.
	 */
	protected boolean m_bHasItubeComputed;
	/**
	 * Whether the source and target maps have been computed.
	 */
	protected boolean m_bIsSrcAndTrgInit;
  	/**
	 * Whether the target map chain of each source map is known.
	 */
	protected boolean[] m_bKnown;
	protected boolean m_bInput;
	/**
	 * Constructor
	 */
	public PtRegmap() {
		super("Tab map");
		m_geom = new PgElementSet(3);
		// Runs init only for this exact class, so a subclass must call init itself once its own
		// constructor setup is done.
		if (getClass() == PtRegmap.class) this.init();
	}
	public void init() {
		this.m_genus = new PuInteger("genus", this);
		// Genus runs from 0 to 101 in steps of 1.
		this.m_genus.setDefBounds(0, 101, 1, 1);
		this.m_genus.setDefValue(0);
		this.m_genus.init();
		m_sourceMap = PsRMDatabase.getListSourceMap(0);
		m_targetMap = PsRMDatabase.getListTargetMap();
		m_ftype = PsRMDatabase.getFtype();
		super.init();
	}

	public void setGeometries(PgElementSet map2D, PgElementSet map3D,
				  PgElementSet fpatch, PgElementSet tube,
				  PgPolygonSet skp) {
		m_2DMap = map2D;
		m_3DMap = map3D;
		m_fundPatch = fpatch;
		m_3DTube = tube;
		m_skeleton = skp;
	}
	public boolean isInput() {
		return this.m_bInput;
	}
	public void setInput(boolean input) {
		this.m_bInput = input;
	}
	public boolean update(Object event) {
		if (event == this.m_genus) {
			this.compute();
			return true;
		}
		return super.update(event);
	}
	/**
	 * Reloads the lists of source and target maps for the current genus.
	 */
	public void updateListOfSourceMapAndTargetMap() {
		this.m_sourceMap = PsRMDatabase.getListSourceMap(this.m_genus.getValue());
		this.m_targetMap = PsRMDatabase.getListTargetMap();
		this.m_bKnown = new boolean[this.m_sourceMap.length];
		this.m_ftype = new String[this.m_sourceMap.length];
		// Genus 0 and 1 keep the lists as loaded; only higher genera fill m_bKnown and rebuild the
		// lists.
		if (this.m_genus.getValue() > 1) {
			PiVector index = new PiVector();
			for (int i = 0; i < this.m_sourceMap.length; i++) {
				if (this.m_genus.getValue() >= 2)
					if (this.isTargetMapExist(i, 0, this.m_targetMap) == false) {
						this.m_bKnown[i] = false;
					} else {
						this.m_bKnown[i] = true;
					}
				else
					this.m_bKnown[i] = true;
				
				// Every index is collected, so the rebuilt lists keep all source maps in their
				// original order; m_bKnown only records whether each chain resolves.
				index.addEntry(i);
			}
			String[] tmpSrc = new String[this.m_sourceMap.length];
			String[][] tmpTrg = new String[this.m_sourceMap.length][];
			tmpTrg[0] = new String[3];
			System.arraycopy(this.m_sourceMap, 0, tmpSrc, 0, 
					this.m_sourceMap.length);

			for (int i = 0; i < this.m_sourceMap.length; i++) {
				// Assumes the target list has at least as many rows as there are source maps.
				tmpTrg[i] = new String[this.m_targetMap[i].length];
				System.arraycopy(this.m_targetMap[i], 0, tmpTrg[i], 0,
						this.m_targetMap[i].length);
			}
			// rebuild the maps and formats from the collected indices
			int size = index.getSize();
			this.m_sourceMap = new String[size];
			this.m_targetMap = new String[size][];
			for (int i = 0; i < size; i++) {
				this.m_sourceMap[i] = tmpSrc[index.m_data[i]];
				this.m_targetMap[i] = tmpTrg[index.m_data[i]];
				this.m_ftype[i] = PsRMDatabase.getFtype(this.m_sourceMap[i]);
			}
		}
	}
	/**
	 * Switches the genus to that of the given target map and looks it up
	 * among the source maps.
	 * 
	 * @return index of the matching source map, or -1 if none matches
	 */
	public int viewTargetMap(int src, int trg) {
		String name = this.m_targetMap[src][trg];
		String schlafi = "";
		int genus = PsMisc.getGenus(name);
		// Below genus 2 the symbol is the second whitespace token; otherwise it is the text
		// between the first two apostrophes, or everything from the first brace on.
		if ( genus < 2) {
			schlafi = this.m_targetMap[src][trg].split("\\s+")[1];
		} else {
			if (name.contains("'")) {
				schlafi = this.m_targetMap[src][trg].split("'")[1];
			} else {
				schlafi = "{" + this.m_targetMap[src][trg].split("\\{")[1];
			}
		}
		int type = -1;
		this.m_genus.setValue(genus); // set the genus to the target
		this.updateListOfSourceMapAndTargetMap();
		for (int i = 0; i < this.m_sourceMap.length; i++) {
			// Substring match, so the first source map containing the symbol wins.
			if(this.m_sourceMap[i].contains(schlafi)) { // found
				type = i;
				break;
			} else {
				continue;
			}
		}
		return type;
	}

	/**
	 * check the availabilty of the given target map
	 */
	public boolean isTargetMapExist(int src, int trg, String[][] targetMap) {
		String name = targetMap[src][trg];
		int genus = PsMisc.getGenus(name);
		String[] srcMap = PsRMDatabase.getListSourceMap(genus);
		String[][] trgMap = PsRMDatabase.getListTargetMap();
		
		if ( genus < 2) {
			return true;
		} else {
			for (int i = 0; i < srcMap.length; i++) {
				if(srcMap[i].contains(name)) { // found
					return isTargetMapExist(i, 0, trgMap);
				} else {
					continue;
				}
			}
		}
		return false;
	}
	/**
	 * Builds the chain of regular maps from the selected source map down to
	 * its last ancestor.
	 */
	public void computeSrcAndTrgMap() {
		int ismap = this.m_index;
		int itmap = this.m_ispace;
		
		// M[i + 2] is written on every step, so a chain longer than five maps raises
		// ArrayIndexOutOfBoundsException.
		final int _maxStep = 5; // maximal length of the map chain
		
		int localCap = _maxStep;
		boolean[] dual = new boolean[_maxStep];
		String[][] gen = new String[localCap][3]; //generator for wall crossing
		
		String[] M = new String[_maxStep + 1];  // names of the maps in the chain
		
		PiVector[] param = new PiVector[_maxStep];
		String type[] = new String[localCap];
		// Each param slot gets a 6-entry vector before getParameters fills it.
		PiVector.realloc(param, localCap, 6);
		M[0] = this.m_sourceMap[ismap];
		if (this.m_genus.getValue() > 1) {
			M[1] = this.m_targetMap[ismap][itmap];
		} else {
			// Genus 0 and 1 have no target, so the chain is the source map alone.
			M[1] = null;
		}
		boolean known = false;
		int i = 0;
		// follow the target maps until a map without target is reached
		while (known == false) {
			if (M[i + 1] == null) { 
				PsRMDatabase.getParameters(param[i], M[i]);
				gen[i] = null;
				dual[i] = false;
				type[i] = null;
				known = true;
			} else {
				PsRMDatabase.getParameters(param[i], M[i]);
				gen[i] = PsRMDatabase.getGenerator(M[i], M[i+1]);
				type[i] = PsRMDatabase.getFtype(M[i]);
				if (M[i].contains("'")) dual[i] = true;
				else 	   dual[i] = false;
				M[i + 2] = PsRMDatabase.getTargetMap(M[i + 1]);
				i = i + 1;
			}
		}
		
		// count the maps in the chain
		int count = 0;
		while (M[count] != null) { 
			count++;
		}
		
		// build the maps from the last ancestor up to the source map
		PuRMaps[] map = new PuRMaps[count + 1];
		map[0] = null;
		for (i = 1; i <= count; i++) {
			map[i] = new PuRMaps(param[count - i], map[i - 1], gen[count - i], dual[count - i], type[count - i]);
			map[i].setName(M[count - i]);
		}
		this.m_srcMap = map[count];
		this.m_trgMap = this.m_srcMap.getTargetMap();
		this.m_srcMap.setGeometries(this.m_2DMap, this.m_3DMap, this.m_fundPatch, this.m_3DTube);
	}

	public PuRMaps getSrcMap() {
		return this.m_srcMap;
	}

	public void setSrcMap(String name) {
		this.m_srcMap = new PuRMaps(name);
	}

	public PuRMaps getTrgMap() {
		return this.m_trgMap;
	}

	public void setTrgMap(String name) {
		this.m_trgMap = new PuRMaps(name);
	}

public void compute() {
	// The chain is built only once, until setInitSrcAndTarget(false) is called.
	if (m_bIsSrcAndTrgInit == false) {
		this.computeSrcAndTrgMap();
		this.setInitSrcAndTarget(true);
	}
	// Only one view is computed per call: 3D first, then planar, then tube.
	if (this.m_b3D) {
		// compute the 3D map only once
		if (this.m_bHas3DComputed == false) {
			this.m_srcMap.hasSkeleton(false);
			// The skeleton is used only in input mode, and m_skeleton must first be set through
			// setGeometries.
			if (this.m_bInput) {
				PiVector[] skNeighbor = new PiVector[this.m_trgMap.getNumElements()];
				computeControlSkeleton(this.m_skeleton, this.m_srcMap, this.m_trgMap, skNeighbor);
				this.m_srcMap.setSkeleton(m_skeleton);
				this.m_srcMap.setSkeletonNeighbor(skNeighbor);
				this.m_srcMap.hasSkeleton(true);
			}
						
			this.m_srcMap.getTri3D();
			this.m_bHas3DComputed = true;
		}
	} else if (this.m_b2D) {
		if (this.m_bHasPlanarComputed == false) {
			this.m_srcMap.getTri2D();
			this.m_bHasPlanarComputed = true;
		}
	}else if (this.m_bFtube) {
		if (this.m_bHasItubeComputed == false) {
			this.m_srcMap.getFundQtube();
			this.m_bHasItubeComputed = true;
		}
	}
}

public void setInitSrcAndTarget(boolean init) {
	this.m_bIsSrcAndTrgInit = init;
}
public void setSelectedSrcMapIndex(int indx) {
	this.m_index = indx;
}
public void setSelectedTrgMap(int indx) {
	this.m_ispace = indx;
}
/**
 * Passing true marks the view as computed, so compute skips it; passing false forces it to be
 * computed again.
 */
public void setEnabled3D(boolean disableflag) {
	this.m_bHas3DComputed = disableflag;
}
public void setEnabled2D(boolean disableflag) {
	this.m_bHasPlanarComputed = disableflag;
}
/**
 * @return the current source map
 */
	public PuRMaps getRegularMap() {
		return this.m_srcMap;
	}
/**
 * cardinal view modes.
 * @param plana2d
 * @param elli3d
 * @param ftube
 * @param hyp
 */
public void setVisible(boolean plana2d, boolean elli3d,boolean ftube, boolean hyp) {
		this.m_b2D = plana2d;
		this.m_b3D = elli3d;
		this.m_bFtube = ftube;
	}

public boolean has3D() {
	return this.m_b3D;
}
public boolean has2D() {
	return this.m_b2D;
}
/**
 * Resets the ftype and reinitializes the maps.
 */
public void setFtype(String ftype) {
	// Needs m_srcMap, so computeSrcAndTrgMap or setSrcMap must run first.
	this.m_srcMap.setFtype(ftype);
	initRMap();
}

public void initRMap() {
	// The target is attached before init, and the geometries and generators are set again after
	// it.
	this.m_srcMap.setTargetMap(this.m_trgMap);
	this.m_srcMap.init();
	this.m_trgMap.init();
	this.m_srcMap.setGeometries(this.m_2DMap, this.m_3DMap, this.m_fundPatch, this.m_3DTube);
	String[] gen = PsRMDatabase.getGenerator(this.m_srcMap.getName(), this.m_trgMap.getName());
	this.m_srcMap.setGenerators(gen);
}

	public void computeControlSkeleton(PgPolygonSet sk, PuRMaps src, PuRMaps trg, PiVector[] m_skNeighbor) {
	  	PgPolygonSet  [] NO = trg.getNO2DLine();
	  	int nop = NO.length;
	  	symGroup sym = trg.getSymmetryGroup();
	  	PiVector[] neighbor = sym.getNeighbor();
	  	boolean[] checked = new boolean[nop];
	  	int nobp = 0; // number of boundary polygons
		
	  	PiVector indBoundary = new PiVector();
	  	// A line and its neighbor form a boundary pair only when their first vertices are more
	  	// than 1e-10 apart; both are stored next to each other in indBoundary.
	  	for (int i = 0; i < nop; i++) {
				int curr = i;
				int nb = neighbor[i].m_data[1];
				if (checked[curr] == false) {
					PdVector v0 = NO[curr].getVertex(0);
					PdVector v1 = NO[nb].getVertex(0);
					PdVector sub = PdVector.subNew(v0, v1);
					if (sub.length() > 1e-10) {
					indBoundary.addEntry(curr);
					indBoundary.addEntry(nb);
					checked[curr] = true;
					checked[nb] = true;
					nobp = nobp + 2;
				}
			}
		}
		// Every line is assumed to have the same vertex count as NO[0].
		int locnov = NO[0].getNumVertices();
		PgPolygonSet m = (PgPolygonSet)NO[0].clone();
		for (int i = 1; i < nop; i++) {
			m.merge(NO[i]);
	  	}
		// Welds points closer than 0.01 so that shared endpoints become one vertex index.
		PuCleanMesh.identifyVertices(m, 0.01);
		checked = new boolean[nop];
		for (int i = 0; i < nobp; i++) {
			int curr = indBoundary.m_data[i];
			// Pairs sit at even and odd positions, and checked skips the second member of each
			// pair; the modulo wraps the last entry back to 0.
			int opp = indBoundary.m_data[(i+1) % nobp];
		if (checked[curr] == false) {
				// identify the end points of the opposite boundary polygon with those of curr
				int curr_s = m.getPolygon(curr).m_data[0];
				int opp_s = m.getPolygon(opp).m_data[0];
				
				int curr_e = m.getPolygon(curr).m_data[locnov - 1];
				int opp_e = m.getPolygon(opp).m_data[locnov - 1];
				
				for (int j = 0; j < nop; j++) {
				if (j != curr) {
					PiVector p = m.getPolygon(j);
					// Rewrites every other polygon that starts or ends at the opposite line's
					// endpoints to use curr's endpoints, which glues the pair.
					if (p.m_data[0] == opp_s) {// paste together
						p.m_data[0] = curr_s;

					}
					if (p.m_data[locnov -1] == opp_e) {
						p.m_data[locnov - 1] = curr_e;
					}
				}	
				}
				checked[opp] = true;
				checked[curr] = true;
			}
		}
			// reassign all the coordinates and polygons.
			PdVector[] vertex = m.getVertices();
			PiVector[] polygon = m.getPolygons();
		for (int i = 0; i < nop; i++) {
			NO[i].setVertex(0, vertex[polygon[i].getFirstEntry()]);
			NO[i].setVertex(locnov - 1, vertex[polygon[i].getLastEntry()]);
			// A line off the boundary passes the same welded endpoints to its neighbor.
			if (indBoundary.getIndexOf(i) == -1) { // not on the boundary: update the neighbor too
				NO[neighbor[i].m_data[1]].setVertex(0, vertex[polygon[i].getFirstEntry()]);
				NO[neighbor[i].m_data[1]].setVertex(locnov - 1, vertex[polygon[i].getLastEntry()]);
			}
		}	
		symGroup m_symM_T = src.getSymM_T();
		String[] elt = m_symM_T.getElements();
		int noe = elt.length;
		// One skeleton polygon per oriented element, assuming exactly half of the elements are
		// oriented.
		nop = elt.length / 2;
		sk.init();
		sk.copy(NO[0]);
		sk.setNumVertices(NO[0].getNumVertices()*nop);
		sk.setNumPolygons(nop);
		PiVector index = new PiVector(nop);
		boolean[] oriented = m_symM_T.getElementOrientation();
		int inde = 0;
		for (int i = 0; i < noe; i++) {
			if(oriented[i]) {
				index.m_data[inde] = i;
				inde++;
			}
		}
		PiVector[] neighborM_T = m_symM_T.getNeighbor();
		inde = 0;
		for (int i = 0; i < noe; i++) {
			if(oriented[i]) {
				m_skNeighbor[inde] = new PiVector(2);
				// A polygon's two neighbors come from entries 0 and 2, each followed by entry 1,
				// and are mapped to the oriented index.
				m_skNeighbor[inde].m_data[0] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[0]].m_data[1]);
				m_skNeighbor[inde].m_data[1] = index.getIndexOf(neighborM_T[neighborM_T[i].m_data[2]].m_data[1]);
				inde++;
			}
		}
		checked = new boolean[nop];
		
		int a;
		for (int i = 0; i < nop; i++) {
			PiVector nb = m_skNeighbor[i];
		for (int j = 0; j < 2; j++) {
			a = nb.m_data[j];
			if(!checked[a]) {
				for (int k = 0; k < locnov; k++) {
				// Polygon a owns vertices a*locnov through a*locnov+locnov-1. For example, with
				// locnov 4 and a 2, that is vertices 8 to 11.
				sk.setVertex(a * locnov + k, NO[index .m_data[a]].getVertex(k));
				}
			PiVector tmp = new PiVector(locnov);
			tmp.copy(NO[index.m_data[a]].getPolygon(0));
			tmp.add(a *locnov); // shift indices to the vertex slot of polygon a
			sk.setPolygon(a, tmp);
			checked[a] = true;
			}
		}
		}
		// Copies are welded and unused vertices dropped before the hyperboloid points are mapped
		// to the upper hemisphere.
		PuCleanMesh.identifyVertices(sk, 0.01);
		sk.removeUnusedVertices();
		PuHyperboloid.hyperboloidToUpperHemisphere(sk.getVertices());
		PuPolygonSmoothing.makeNormals(sk, m_skNeighbor, false);
	}
}
