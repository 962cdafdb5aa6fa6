/*
 * Tetrahedralizes an element set and shows the resulting tetra set in the display. Two bounded
 * PuDouble parameters feed a PnTetgen run. setGeometry accepts only a PgElementSet and resets the
 * volume bound from its diameter. tetrahedralize removes the previous result from the display,
 * hides the input surface and selects the new tetra set. It reads m_geom and the display, so a
 * geometry and a display must be set before it is called.
 */
package dev6.thirdParty.tetgen;

import jv.geom.PgElementSet;
import jv.geom.PgTetraSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop;

public class PwTetgen extends PjWorkshop{

	protected PgElementSet m_geom;
	
	private PgTetraSet m_tetraSet;
	
	public PuDouble m_minRadiusEdge = new PuDouble("Min Radius/Edge");		
	
	public PuDouble m_minVolume;		
	
	
	public PwTetgen() {
		super("Tetgen workshop");
		
        m_minRadiusEdge.setDefBounds(1, 10, 1, 1);
        m_minRadiusEdge.setDefValue(2);
		m_minRadiusEdge.init();

		m_minVolume=new PuDouble("Min Volume");
        m_minVolume.setDefBounds(0, 16, 1, 1);    
        m_minVolume.setDefValue(0);
        m_minVolume.init();

        // Only the exact class calls init here, so a subclass calls init itself once its own
        // construction is done.
        if (getClass() == dev6.thirdParty.tetgen.PwTetgen.class) {
	        init();
    	}

	}
	
    public PwTetgen(PgElementSet geom) {
        this();
        setGeometry(geom);
    }
    	
    public void init(){
    	super.init();
    }
	
    public void setGeometry(PgGeometry geom){
    	if (geom==null || !(geom instanceof PgElementSet)){
    		PsDebug.warning("Geom is not an PgElementSet.");
    		return;
    	}
    	super.setGeometry(geom);
        m_geom=(PgElementSet)geom;
        double d = m_geom.getDiameter();

        // The volume bound scales with the cube of the diameter: a diameter of 2 gives 8/8192,
        // about 0.00098.
        m_minVolume.setValue(d*d*d/(16.0*16.0*32.0));
        update(this);

    }
    
    public void setDisplay(PvDisplayIf display){
    	super.setDisplay(display);
    }

    public boolean update(Object event){
  
    	return super.update(event);
    }
    
    public String getName(){
    	return "Tetgen workshop";
    }
    
    
    public void tetrahedralize() {
        // The tetra set of the previous run is removed first, so repeated runs leave only the
        // newest one in the display.
        if (m_tetraSet!=null)
            getDisplay().removeGeometry(m_tetraSet);
        
        PnTetgen tetgen=new PnTetgen();
        tetgen.setMinRadiusEdgeRatio(m_minRadiusEdge.getValue());
        tetgen.setMinVolume(m_minVolume.getValue());
        
        // do the actual work
        PgTetraSet tetraSet=tetgen.tetrahedralize(m_geom);
        tetraSet.showVertices(true);
        m_tetraSet=tetraSet;
        m_geom.setVisible(false);
        m_geom.update(m_geom);
        getDisplay().addGeometry(tetraSet);
        getDisplay().selectGeometry(tetraSet);
        getDisplay().update(getDisplay());
    }
    
}
