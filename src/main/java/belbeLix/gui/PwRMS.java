package belbeLix.gui;

import belbeLix.functions.Pu3Dmaps;
import belbeLix.functions.PuFtube;
import belbeLix.functions.PuPlanarMaps;
import belbeLix.vecmath.PuRMDatabase;
import belbeLix.vecmath.PuSpace;

import jv.number.PuInteger;

import jvx.project.PjWorkshop;

public class PwRMS extends PjWorkshop {

	protected PuInteger      m_genus;
	protected String []   m_rmName;// list of regular map name
	protected String[][]   m_spModel;// space model name
	protected PuPlanarMaps m_puPlanar;// producer of planar map
	protected Pu3Dmaps     m_pu3Dmap;// producer of 3D mapping 
	protected PuFtube      m_puFtube;// producer of F-tube 
	protected PwShow       m_pShow;
	protected int         m_index;// index of the selected regular map, 0 is the default
	protected int         m_ispace;// used for space model
	
	//	 Constructor.
	public PwRMS(PuPlanarMaps planar,Pu3Dmaps threeD, PuFtube Ftube) {
		super("Regular Map");
		m_puPlanar=planar;
		m_pu3Dmap=threeD;
		m_puFtube= Ftube;
		m_genus  = new PuInteger("genus",this);
		m_index=0;
		// Only the exact class calls init here, so subclasses can finish their own construction
		// first and call it themselves.
		if(getClass()==PwRMS.class)
			init();
	}
	public void init(){
		super.init();
		int defgenus=0;
		// The genus starts at 0, and the name list below is read for the same defgenus, so both
		// must change together.
		m_genus.setDefBounds(0,101,1,1);
		m_genus.setDefValue(defgenus);
		m_genus.init();
		PuRMDatabase.makeTorusList();// make a list of regular map
		m_rmName=PuRMDatabase.getList(defgenus);
	}
	public boolean update(Object event){
		if(event==m_genus){
			// The old index belongs to the previous genus list, so index 0 is used as the default
			// map for the new genus.
			m_index=0;
			defaultRM();// set default regular map as soon as genus is changed
			return true;
		}
		return super.update(event);
	}
	public void setSelectedRM(int type){
		m_index=type;
	}
	public void setSelectedsm(int type){
		m_ispace=type;
	}
	public String[] getGeneratorABC(){
		// the generator string of the selected regular map and space model
		// is comma separated, split it into its parts
		String  ABC=PuRMDatabase.getCorrespondingGenerator()[m_index][m_ispace];
		// For example, "x,y,z" gives {"x","y","z"}.
		return ABC.split(",");// it returns an array, so one can access like ABC[0] ABC[1]......
	}
	public void defaultRM(){
		int []parm=PuRMDatabase.getParameterOfRM()[m_index];
		// Must run before the SPACE tests below, which read the value it sets.
		PuSpace.setSpace(m_genus.getValue());
		if(PuSpace.SPACE==0){ // if space is euclidean
			m_puPlanar.setab(PuRMDatabase.getab()[m_index]);
		}
		if(PuSpace.SPACE==-1){ // if space is hyperbolic
			m_puPlanar.isEnabledDual(PuRMDatabase.isEnableDual()[m_index]);
			initSmParam();
		}
		m_puPlanar.setParameterRM(parm);
		// The parameters and generators are set first, and only then is the planar map computed.
		// After that, the F-tube and the 3D map take it.
		m_puPlanar.computePlanarMap();
		m_puFtube.setPlanar(m_puPlanar);
		m_pu3Dmap.setPlanarMap(m_puPlanar);
		m_pu3Dmap.compute3DMap();
		if(m_puPlanar.isVisible())
			m_puPlanar.show();
		else if(m_pu3Dmap.isVisible())
			m_pu3Dmap.show();
		else if(m_puFtube.isVisible())
			m_puFtube.show();
		// this is not m_genus, so the call goes to the superclass and does not reset m_index or
		// run defaultRM again.
		update(this);
	}/* default regular map */
	
	public void compute(){
		int[] parm=PuRMDatabase.getParameterOfRM()[m_index];
		int []ab=new int[2];
		// ab stays {0,0} unless the genus is 1, and it is passed to setab in either case.
		if(m_genus.getValue()==1)
			ab=PuRMDatabase.getab()[m_index];
		PuSpace.setSpace(m_genus.getValue());
		if(PuSpace.SPACE==-1)
			m_puPlanar.isEnabledDual(PuRMDatabase.isEnableDual()[m_index]);
		
		m_puPlanar.setab(ab);
		m_puPlanar.setParameterRM(parm);
		if(PuSpace.SPACE==-1)
			m_puPlanar.setGeneratorABC(getGeneratorABC());
		m_puPlanar.computePlanarMap();
	}
	
	public void initSmParam(){
		m_puPlanar.setGeneratorABC(getGeneratorABC());
	}
	
	/**
	 * setShow must have been called first, because m_pShow is notified at the end.
	 */
	public void update(){ 	if(m_puPlanar.isVisible())
								m_puPlanar.show();//show Planar Map when that is enabled
							else if(m_pu3Dmap.isVisible())
								m_pu3Dmap.show();// show 3D Map when that is enabled
							m_pShow.update();// notify the show workshop
						}
	public void setPlanarMap(PuPlanarMaps planar){
		m_puPlanar=planar;
	}
	public void set3DMap(Pu3Dmaps threeD){
		m_pu3Dmap=threeD;
	}
	public void setShow(PwShow show){
		m_pShow=show;
	}
}
