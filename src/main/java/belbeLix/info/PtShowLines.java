package belbeLix.info;

import belbeLix.functions.PuRMaps;
import belbeLix.grid.PwPutGrid;

import jv.geom.PgPointSet;
import jv.geom.PgPolygonSet;
import jv.number.PuBoolean;
import jv.project.PjProject;
import jv.vecmath.PdVector;

/** 
 * Project for showing lines and points of a regular map.
 */

public class PtShowLines extends PjProject {

	protected PuBoolean m_bNO;

	protected PuBoolean m_bMN;

	protected PuBoolean m_bOM;

	protected PuBoolean m_bM;

	protected PuBoolean m_bN;

	protected PuBoolean m_bO;

	protected PgPointSet m_M;

	protected PgPointSet m_N;

	protected PgPointSet m_O;

	protected PgPolygonSet m_NO;

	protected PgPolygonSet m_OM;

	protected PgPolygonSet m_MN;

	protected PuRMaps m_rMaps;

	protected PuBoolean m_b2D;

	protected PuBoolean m_b3D;

	protected boolean m_pointIsComputed;

	/**
	 * Constructor.
	 */
	public PtShowLines() {
		// A single space is passed as the project name.
		super(" ");
		// Only the exact class runs init() here, so a subclass calls it itself and it does not run
		// twice.
		if (getClass() == PtShowLines.class)
			init();
	}

	/**
	 * Initialization of the display booleans.
	 */
	public void init() {
		// These defaults are made before super.init(). setBooleans may later replace them with
		// objects shared with a caller.
		m_bNO = new PuBoolean("NO");
		m_bMN = new PuBoolean("MN");
		m_bOM = new PuBoolean("OM");
		m_bM = new PuBoolean("M");
		m_bN = new PuBoolean("N");
		m_bO = new PuBoolean("O");
		m_b2D = new PuBoolean(" ");
		m_b3D = new PuBoolean(" ");
		super.init();
	}

	/**
	 * Interface to communicate with JavaView regarding updates.
	 */
	public boolean update(Object event) {
		// Geometry is recomputed only when the event is this project. Any other event, including
		// null, goes straight to the superclass.
		if (event == this){
			// check booleans and act accordingly
			if (m_bM.getState() || m_bN.getState() || m_bO.getState())
				computePoint();

			// check for edge loops
			if (m_bNO.getState()) {
				// Lines are refined only for genus above 1 in 2D or genus 0 in 3D. Genus 1 is
				// never refined.
				computeNOLines();
				// setRegularMap must have been called first, or m_rMaps is null here.
				int genus = m_rMaps.getGenus();
				if ( genus> 1 && m_b2D.getState())
					PwPutGrid.refinePolygonSet(m_NO, 12, genus);
				if (genus == 0 && m_b3D.getState())
					PwPutGrid.refinePolygonSet(m_NO, 12, genus);
			}
			if (m_bOM.getState()) {
				computeOMLines();
				int genus = m_rMaps.getGenus();
				if ( genus> 1 && m_b2D.getState())
					PwPutGrid.refinePolygonSet(m_OM, 12, genus);
				if (genus == 0 && m_b3D.getState())
					PwPutGrid.refinePolygonSet(m_OM, 12, genus);

			}
			if (m_bMN.getState()) {
				computeMNLines();
				int genus = m_rMaps.getGenus();
				if ( genus> 1 && m_b2D.getState())
					PwPutGrid.refinePolygonSet(m_MN, 12, genus);
				if (genus == 0 && m_b3D.getState())
					PwPutGrid.refinePolygonSet(m_MN, 12, genus);
			}
			// A self-update is fully handled here and is not passed to the superclass.
			return true;
		}
		return super.update(event);
	}

	/**
	 * Set geometry for points
	 */
	public void setGeometriesPoint(PgPointSet M, PgPointSet N, PgPointSet O) {
		m_M = M;
		m_N = N;
		m_O = O;

	}

	/**
	 * Set geometries for lines
	 */
	public void setGeometriesLine(PgPolygonSet NO, PgPolygonSet OM, PgPolygonSet MN) {
		m_NO = NO;
		m_OM = OM;
		m_MN = MN;
		// This needs m_rMaps, so setRegularMap must come before this call.
		m_rMaps.setLines(NO, OM, MN);
	}

	/**
	 * Passes PuBoolean elements.
	 */
	public void setBooleans(PuBoolean bM, PuBoolean bN, PuBoolean bO, PuBoolean bMN, PuBoolean bNO, PuBoolean bOM) {
		// These replace the booleans made in init. From then on, setEnabledPoint and setEnableLine
		// change the caller's objects.
		m_bM = bM;
		m_bN = bN;
		m_bO = bO;
		m_bMN = bMN;
		m_bNO = bNO;
		m_bOM = bOM;

	}

	/** 
	 * Enabled points for display
	 */
	public void setEnabledPoint(boolean M, boolean N, boolean O) {
		m_bM.setState(M);
		m_bN.setState(N);
		m_bO.setState(O);
	}

	/**
	 * Enabled lines for display
	 */
	public void setEnableLine(boolean NO, boolean OM, boolean MN) {
		m_bNO.setState(NO);
		m_bOM.setState(OM);
		m_bMN.setState(MN);
	}

	public void hasPointComputed(boolean flag) {
		m_pointIsComputed = flag;
	}

	/**
	 * Set active view, 2D or 3D
	 */
	public void setView(boolean b2D, boolean b3D ) {
		// If both flags are true, the compute methods use the 2D path.
		m_b2D.setState(b2D);
		m_b3D.setState(b3D);
	}

	/** 
	 * Set reference to m_rMap
	 */
	public void setRegularMap(PuRMaps map) {
		m_rMaps = map;
	}

	/** 
	 * Set coordinates for points
	 */
	public  void computePoint() { 
		// check which view is active
		if (m_b2D.getState()) 
			m_rMaps.makeVertexArray();
		else if (m_b3D.getState()) 
			m_rMaps.makeVertexArray3D();
		// get arrays
		PdVector []vertexM = m_rMaps.getVertexM();
		// If neither view flag is set, no arrays are rebuilt and whatever PuRMaps already holds is
		// used.
		PdVector []vertexN = m_rMaps.getVertexN();
		PdVector []vertexO = m_rMaps.getVertexO();
		// resize point sets to array lengths
		m_M.setNumVertices(vertexM.length);
		// Each point set is resized to its array length first, so every setVertex index below is
		// in range. setGeometriesPoint must have supplied the sets.
		m_N.setNumVertices(vertexN.length);
		m_O.setNumVertices(vertexO.length);
		// set vertices
		for (int i = 0; i < vertexM.length; i++) 
			m_M.setVertex(i, vertexM[i]);
		for (int i = 0; i < vertexN.length; i++) 
			m_N.setVertex(i, vertexN[i]);
		for (int i = 0; i < vertexO.length; i++) 
			m_O.setVertex(i, vertexO[i]);

	}

	/**
	 * Compute geometry between NO
	 */
	public  void computeNOLines() { 
		// check view state
		if (m_b2D.getState())
			m_rMaps.makeNO2D();
		else if (m_b3D.getState())
			m_rMaps.makeNO3D();
	}

	/**
	 * Compute geometry between OM
	 */
	public void computeOMLines() {
		// check view state
		if (m_b2D.getState())
			m_rMaps.makeOM2D();
		else if (m_b3D.getState())
			m_rMaps.makeOM3D();
	}

	/**
	 * Compute geometry between MN
	 */
	public void computeMNLines() { 
		// check view state
		if (m_b2D.getState())
			m_rMaps.makeMN2D();
		else if (m_b3D.getState())
			m_rMaps.makeMN3D();
	}

	/**
	 * Show labels for point geometries
	 */
	public void showStringLabel() {
	}
}
