package belbeLix.gui;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;
import belbeLix.grid.PwPutGrid;
import belbeLix.vecmath.PuHyperboloid;
import belbeLix.vecmath.PuSpace;

import jv.geom.PgElementSet;
import jv.geom.PgPolygonSet;

import jvx.project.PjWorkshop;

public class PwShow extends PjWorkshop {
	
	protected PuPlanarMaps m_puPlanar;
	protected Pu3Dmaps m_pu3Dmap;
	protected PuFtube m_puFtube;

	public PgPolygonSet m_OM;
	public PgPolygonSet m_MN;
	public PgPolygonSet m_NO;
	protected boolean m_isEnabledOM;
	protected boolean m_isEnabledMN;
	/**
	 * The NO line starts enabled, matching the NO checkbox that PwShow_IP checks at startup.
	 */
	protected boolean m_isEnabledNO=true;
	protected boolean m_isEnabledTriangle;
	protected boolean m_isString;
	protected boolean m_isEnabledLabel;
	
	// Fundamental domain and fold-out geometries
	protected PgElementSet m_fdomain;
	protected PgElementSet m_foldSm;
	protected boolean m_isEnabledfdomain;
	protected boolean m_isEnabledfold;


	public PwShow(){
		super("Show Line of Tile");
		m_OM=new PgPolygonSet(3);
		m_MN=new PgPolygonSet(3);
		m_NO=new PgPolygonSet(3);
		m_fdomain=new PgElementSet(3);
		m_foldSm=new PgElementSet(3);
		
		m_OM.setName("OM");
		m_MN.setName("MN");
		m_NO.setName("NO");
		m_fdomain.setName("fdomain");
		m_foldSm.setName("foldout");
		
		if(getClass()==PwShow.class)
		init();
	}
	public void init(){
		super.init();
	}
	/**
	 * Line OM case
	 */
	public void showOM(boolean state){	
		//if planar map is visible, use m_OM of PuPlanarMaps class. 
		//otherwise use m_OM of Pu3Dmaps class.
		if(m_puPlanar.isVisible())							{
			// A fresh copy is taken on every call, and only then is it refined for hyperbolic
			// space.
			m_OM.copy(PuPlanarMaps.getOM());	
				if(PuSpace.SPACE==-1){
				// Refinement comes before the Poincare conversion so that any added points are
				// converted too.
				PwPutGrid.refinePolygonSet(m_OM,10);
				PuHyperboloid.hyperboloidToPoincare(m_OM.getVertices());				
				}
			}														
		else m_OM.copy(Pu3Dmaps.get3DOM());		
		// The geometry is added to the display only once, and later calls reuse it.
		if (!m_display.containsGeometry(m_OM))		m_display.addGeometry(m_OM);
		m_isEnabledOM=state;
		m_OM.showVertices(false);
		m_OM.setGlobalPolygonSize(1);
		m_OM.setVisible(state);
		m_OM.update(m_OM);
	}
	/**
	 *  Line MN case
	 */
	public void showMN(boolean state){
		//if planar map is visible, use m_MN of PuPlanarMaps class. 
		//otherwise use m_MN of Pu3Dmaps class.
		if(m_puPlanar.isVisible())					{
			m_MN.copy(PuPlanarMaps.getMN());
			if(PuSpace.SPACE==-1){
				PwPutGrid.refinePolygonSet(m_MN,10);
				PuHyperboloid.hyperboloidToPoincare(m_MN.getVertices());				
				}
			}  												
		else m_MN.copy(m_pu3Dmap.m_MN);		
		if (!m_display.containsGeometry(m_MN))  m_display.addGeometry(m_MN);
		m_isEnabledMN=state;
		m_MN.setVisible(state);
		m_MN.setGlobalPolygonSize(1);
		m_MN.showVertices(false);
		m_MN.update(m_MN);
	}
	/**
	 *  Line NO case
	 */
	public void showNO(boolean state)		{
		//if planar map is visible, use m_NO of PuPlanarMaps class. 
		//otherwise use m_NO of Pu3Dmaps class.
		if(m_puPlanar.isVisible())						{
			m_NO.copy(PuPlanarMaps.getNO());	
			if(PuSpace.SPACE==-1){
				PwPutGrid.refinePolygonSet(m_NO,10);
				PuHyperboloid.hyperboloidToPoincare(m_NO.getVertices());				
				}
			}  													
		else m_NO.copy(Pu3Dmaps.getNO());		
		if (!m_display.containsGeometry(m_NO))	{			
			m_display.addGeometry(m_NO);}			
		m_isEnabledNO=state;
		m_NO.setVisible(state);
		// NO is drawn at 1.2, thicker than OM and MN at 1, so it stands out.
		m_NO.setGlobalPolygonSize(1.2);
		m_NO.showVertices(false);
		m_NO.update(m_NO);
	}
	/**
	 *  update Tile Lines, edges and labels
	 */
	public void update(){ 
		 // update Tile Lines depending on the last check state
		showOM(m_isEnabledOM);
		showMN(m_isEnabledMN);
		showNO(m_isEnabledNO);
		showEdge(m_isEnabledTriangle);
		showFaceLabel(m_isEnabledLabel);
		// The argument is negated: m_isString false gives showLabel(true), which is number labels.
		showLabel(!m_isString);		

	}  
	/**
	 * set Planar Map and use its display
	 */
	public void setPlanarMap(PuPlanarMaps planar){
		m_puPlanar=planar;
		// This must be called before any show method, since they all use m_display and m_puPlanar.
		m_display=m_puPlanar.getDisplay();
	}
	/**
	 * Show edges of each tile
	 */
	public void showEdge(boolean state){		
		PgElementSet geom=m_puPlanar.getGeometry();	
		geom.showEdges(state);
		m_isEnabledTriangle=state;
		geom.update(geom);
	}
	/**
	 * Show face label on each face.
	 */
	public void showFaceLabel(boolean state) 	{	
		PgElementSet geom=m_puPlanar.getGeometry();		
		geom.showElementLabels(state);
		m_isEnabledLabel=state;
		geom.update(geom);
	}	
	/**
	 * Set the element label kind of the planar map.
	 */
	public void showLabel(boolean state) {
		PgElementSet geom=m_puPlanar.getGeometry();
		// true selects number labels and false selects string labels, as showNumLabel and
		// showStringLabel use it.
		m_puPlanar.setElementLabel(state);				
		geom.update(geom);
	}
	/**
	 * show String label
	 */
	public void showStringLabel(){
		// The flag is stored before drawing so that a later update() replays the same label kind.
		m_isString=true;
		showLabel(false);		
	}
	/**
	 * show number label
	 */
	public void showNumLabel(){
		m_isString=false;
        showLabel(true);
	}

}
