/*
 * Lets the user drag a branch point of the covering to another vertex, re-smoothing the frame
 * field and showing a curl energy after each move. start registers as pick listener, shows the
 * frame field and then blocks the calling thread on m_continueWaiter. While it is blocked, display
 * pick events call pickInitial to select a branch point and dragInitial to move it through
 * moveSingularity. The companion panel's Continue button notifies the waiter, after which start
 * unregisters, hides the field and clears the temporary texture.
 */
package brilaLio.modules.fieldGenerator;

import jalmeNix.PnGraphOnElementSet;

import brilaLio.geom.PgParamGeom;
import brilaLio.modules.PnModule;

import jv.geom.PgVectorField;
import jv.object.PsDebug;
import jv.project.PgGeometryIf;
import jv.project.PvDisplayIf;
import jv.project.PvPickEvent;
import jv.project.PvPickListenerIf;
import jv.vecmath.PdBary;
import jv.vecmath.PdVector;
import jv.vecmath.PiVector;

/** 
 * This plug-in lets you move singularities interactively, i.e. their corresponding branchpoints.
 * After each move the field is smoothed again.
 */

public class PmSingularityMover extends PnModule implements PvPickListenerIf{
    private static final long serialVersionUID = -573247245347272514L;
    /**
     * Index into the covering's branch point list, not a vertex index; −1 means no selection, and
     * it is reset whenever the geometry or display changes.
     */
    private int m_bpInd;
  /**
   * Monitor shared with the panel: start waits on it and the Continue button notifies it, so both
   * must lock this same object.
   */
  protected final Object m_continueWaiter;
  /**
   * Evaluates and displays the energy after each move; bound to the parameterizer in start.
   */
  protected PmRelaxEnergyCurl m_energy;

  public PmSingularityMover(){
    setName(		"Singularity Mover");
    setStatusMessage("Move Singularities");
    m_continueWaiter = new Object();
    m_energy = new PmRelaxEnergyCurl();
    if(getClass() == PmSingularityMover.class)
      init();
  }
  
  public void init() {
    super.init();
    
    setEnabled(false);
  }

  /** 
   * Set the geometry and register as its update listener
   * @param geom new geometry
   */
  public boolean setGeometry(PgParamGeom geom){
    // The old geometry is kept so its update listener can be removed once the new one is accepted.
    PgParamGeom oldGeom = m_geom;
    if (!super.setGeometry(geom)) return false;
    if (oldGeom != null)
      oldGeom.removeUpdateListener(this);
    super.setGeometry(geom);
    if (m_geom != null)
      m_geom.addUpdateListener(this);
    m_bpInd = -1;
    return true;
  }

  
  
  public PvDisplayIf getDisplay() {
    return m_display;
  }

  /** 
   * Set the current display for picking events
   * @param display new display
   */
  public void setDisplay(PvDisplayIf display){
    // Unregisters from the old display; start registers on the new one.
    if (m_display != null) {
      m_display.removePickListener(this);
    }
    super.setDisplay(display);
    m_bpInd = -1;
  }
  public boolean start() {
    if(super.start()) {
      // With no branch points there is nothing to move, so start returns false without waiting.
      if (m_geom.getCovering().getBranchPoints().getSize()==0) return false;
        if(m_geom.getFixMatching()) {
          m_geom.setFixMatching(false);
        }
     
        if (!m_display.hasPickListener(this))
          m_display.addPickListener(this);
          m_geom.showGradientField(true);
          m_geom.showField(true);
          // The frame field's two vector fields are shown through the gradient field display.
          PgVectorField[] field = new PgVectorField[2];
          field[0] = m_geom.getFrameField().getField(0);
          field[1] = m_geom.getFrameField().getField(1);
          m_geom.setGradientField(field);
          m_geom.update(m_geom);
          
          m_energy.setParameterizer(getParameterizer());
          
          // One dim×2 vector block per element, which show then fills with the parameter texture.
          PdVector[][] texture = new PdVector[m_geom.getNumElements()][];
          int noe = m_geom.getNumElements();
          for (int e=0; e<noe; e++)
              texture[e] = PdVector.realloc(null, m_geom.getDimOfElement(e),2);
          m_geom.setTmpTexture(texture);
          m_geom.assureElementTextures();
          m_energy.show(m_energy.eval());
          try {
            synchronized(m_continueWaiter) {
              // Blocks until the panel's Continue notifies; an exception is only logged, and the
              // cleanup below still runs.
              m_continueWaiter.wait();
            }
          }catch (Exception e) {
            System.err.println("Exception in start() in PmSparseFieldEditor");
          }
          removePickListener();
          m_geom.showGradientField(false);
          m_geom.showField(false);
          m_geom.update(m_geom);
          update(this);
        
          m_geom.setTmpTexture(null);
        
      
        return true;
    }
    return false;
  }
  
  private void moveSingularity(int bpInd, int destV) {
    m_geom.assureElementTextures();
    int v=m_geom.getCovering().getBranchPoints().m_data[bpInd];
    // shortest path between v and picked vertex
      PiVector path = PnGraphOnElementSet.makeShortestPath(m_geom, v, destV,0);
      PmVectorAngleSmoother smoother = getParameterizer().getSmoother();
      if(smoother != null && path != null) {   
          //change branchpoint location
          m_geom.clearTagVertex(v,1);
          m_geom.setTagVertex(destV,1);
          // Applies the negated sign of the index at v along the path; an index of +0.25 passes
          // −1, and an index of 0 passes 0.
          smoother.applyChange(path, -(int)Math.signum(smoother.getIndex(v)));
          m_geom.setUpdateBranchpoints(true);
          

          // Re-smooths so the field follows the new branch point position.
          smoother.start();
          

          m_geom.setUpdateField(true);
          // Points the gradient display at the frame field's vectors again after smoothing, before
          // the energy is recomputed and shown.
          PgVectorField[] field = new PgVectorField[2];
          field[0] = m_geom.getFrameField().getField(0);
          field[1] = m_geom.getFrameField().getField(1);
          m_geom.setGradientField(field);
          m_energy.show(m_energy.eval());
          m_geom.update(m_geom);
          
      }
  }


  public boolean update(Object event) {
    // A null event is forwarded and then still compared below; a geometry event becomes a
    // self-update so the panel refreshes.
    if (event == null) super.update(null);

    if(event == m_geom) {
      update(this);
      return true;
    }
    return super.update(event);
  }

  public void selectGeometry(PgGeometryIf geom) {
  }

  public void pickDisplay(PvPickEvent pos) {
  }

  public void dragDisplay(PvPickEvent pos) {
  }

  public void pickInitial(PvPickEvent pos) {
    if(pos.getGeometry() != m_geom) return;
    if(m_geom == null || m_geom.getFrameField() == null) {
      PsDebug.warning("Missing geometry or field set.");
      return;
    }
    PdBary b = pos.getBary();
    int e = b.getElementInd();
    if (e<0) return; // no picking occurred
    // get picked vertex
    int locInd = b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2] ? 
        0 : (b.m_data[1] >= b.m_data[2] ? 1: 2 );
    int v = m_geom.getElement(e).m_data[locInd];
    // get tagged branchpoint
    if (m_bpInd>-1)
      m_geom.clearTagVertex(m_geom.getCovering().getBranchPoints().m_data[m_bpInd], 1);
    // −1 when the picked vertex is not a branch point.
    int bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);
    if (bpInd<0) {
      PsDebug.warning("Pick a branch point.");
      return;
    }
    m_geom.setTagVertex(v,1);
    m_geom.update(m_geom);
    m_bpInd = bpInd;
    update(this);

  }

  public void dragInitial(PvPickEvent pos) {
    if(pos.getGeometry() != m_geom) return;
    if(m_geom == null || m_geom.getFrameField() == null) {
      PsDebug.warning("Missing geometry or field set.");
      return;
    }
    PdBary b = pos.getBary();
    int e = b.getElementInd();
    if (e<0) return; // no picking occurred
    // get picked vertex
    int locInd = b.m_data[0] >= b.m_data[1] && b.m_data[0] >= b.m_data[2] ? 
        0 : (b.m_data[1] >= b.m_data[2] ? 1: 2 );
    int v = m_geom.getElement(e).m_data[locInd];
    // get branchpoint, if untagged
    if (m_bpInd<0)
      m_bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);
    if (m_bpInd<0) return;
    
    moveSingularity(m_bpInd, v);
    
    // After the move, the index is looked up again at the destination vertex, and that vertex's
    // tag is cleared if it is found.
    m_bpInd = m_geom.getCovering().getBranchPoints().getIndexOf(v);
    m_geom.setUpdateBranchpoints(true);
    if (m_bpInd>-1)
      m_geom.clearTagVertex(m_geom.getCovering().getBranchPoints().m_data[m_bpInd], 1);
    m_geom.update(m_geom);
    update(this);

  }

  /** 
   * Vertex has been picked at last pose.event.
   * @param geom current geometry
   * @param index of picked vertex
   * @param vertex coordinates of current pose
   */
  public void pickVertex(PgGeometryIf geom, int index, PdVector vertex) {
  }

  /** 
   * Vertex has been dragged at last pose.event.
   * @param geom current geometry
   * @param index of picked vertex
   * @param vertex coordinates of current pose
   */
  public void dragVertex(PgGeometryIf geom, int index, PdVector vertex) {
  }

  public void markVertices(PvPickEvent pos) {
  }

  public void unmarkVertices(PvPickEvent pos) {
  }

  public void removePickListener() {
    // Removes only when registered, so the panel's call and start's call after waking can both
    // run.
    if ( m_display.hasPickListener(this))
      m_display.removePickListener(this);
  }
 
}
