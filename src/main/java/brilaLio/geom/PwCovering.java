/*
 * Workshop that builds a covering mesh from the frame field of a PgParamGeom. setGeometry accepts
 * only that type, and m_distance is the user-set distance passed to PnCovering.
 * makeCoveringGeometry copies the source's vector colour and length onto the new mesh, turns on
 * vector arrows and adds the mesh to the display.
 */
package brilaLio.geom;

import mineVik.PnCovering;

import jv.geom.PgElementSet;
import jv.number.PuDouble;
import jv.object.PsDebug;
import jv.project.PgGeometry;

import jvx.project.PjWorkshop;

public class PwCovering extends PjWorkshop {
  
  /**
   * Parameterized geometry to apply all actions to.
   */
  protected PgParamGeom m_geom;
  
  // distance parameter for the covering geometry
  protected PuDouble m_distance = new PuDouble("Distance");
  
  
  public PwCovering() {
    super("Covering workshop"); 
    // The distance ranges from 0 to 16, with default 1.
    m_distance.setDefBounds(0.0, 16.0, 1.0, 1.0);
    m_distance.setDefValue(1.0);
    if(getClass()==PwCovering.class){
      init();
    }
  }
  
  public void init(){
    super.init();
    m_distance.init();
  }
  
  public void setGeometry(PgGeometry geom){
    // Any other geometry is refused with a warning, and the previous m_geom is kept.
    if(geom == null || !(geom instanceof PgParamGeom)){
      PsDebug.warning("Geom is not a PgParamGeom."); 
      return;
    }
    super.setGeometry(geom);
    m_geom = (PgParamGeom)geom;
    
  }

  public boolean update(Object event) {
    return super.update(event);
  }
  
  public void makeCoveringGeometry(){
    // Both a geometry and a display are needed; if either is missing, the method warns and returns
    // without building anything.
    if(m_geom == null){PsDebug.warning("missing geometry."); return;}
    if(m_display == null){PsDebug.warning("missing display."); return;}
    PgElementSet covGeom = PnCovering.calcCoveringGeometry(m_geom.getFrameField(), m_distance.getValue());
    covGeom.setGlobalVectorColor(m_geom.getGlobalVectorColor());
    covGeom.setGlobalVectorLength(m_geom.getGlobalVectorLength());
    covGeom.showVectorArrows(true);
    m_display.addGeometry(covGeom);
    m_display.update(m_display);
  }
  
}
