/*
 * Inspector panel for a PwBaseComplexParam workshop, with three buttons and the workshop's cut
 * angle control. The buttons are created in init, and setParent stores the workshop and then lays
 * the panel out, because makeLayout reads the workshop's cut angle. actionPerformed sends each
 * button to a workshop operation: straighten, subdivide, or report the integrated curvature of
 * tagged polygons.
 */
package brilaLio.geom;

import java.awt.Button;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwBaseComplexParam_IP extends PjWorkshop_IP{

  private Button m_bStart;
  private Button m_subdevideBaseComplexButton;
  private Button m_showIntegratedCurvature;
  
  private PwBaseComplexParam m_bc;
  
  public PwBaseComplexParam_IP(){
    setTitle("Base Complex tools for quad parametrization");
    // init runs here only for this exact class, so a subclass constructor that calls init does not
    // run it twice.
    if(getClass()==PwBaseComplexParam_IP.class) init();
  }
  
  public void init(){
    m_bStart = new Button("Straighten Selected");
    m_bStart.addActionListener(this);
    m_subdevideBaseComplexButton = new Button("Subdevide Base Complex");
    m_subdevideBaseComplexButton.addActionListener(this);
    m_showIntegratedCurvature = new Button("Show int. curv. of selected polygon");
    m_showIntegratedCurvature.addActionListener(this);
  }
  
  public void makeLayout(){
    add(m_bStart);
    add(m_subdevideBaseComplexButton);
    add(m_bc.m_cutAngle.getInfoPanel());
    add(m_showIntegratedCurvature);
  }
  
  public void setParent(PsUpdateIf parent){
    super.setParent(parent);
    // The cast requires the parent to be a PwBaseComplexParam; m_bc must be set before makeLayout
    // reads its cut angle.
    m_bc = (PwBaseComplexParam) parent;
    
    makeLayout();
  }
  
  public void actionPerformed(ActionEvent event){
    Object source = event.getSource();
    if(source == m_bStart){
      m_bc.straightenSelected();
    }else if(source == m_subdevideBaseComplexButton){
      m_bc.subdivideBaseComplex();
    }else if(source == m_showIntegratedCurvature){
      // Scans every polygon of the base complex and prints, as a warning, the integrated curvature
      // of each tagged one, passing -1 as the last argument.
      for( int i = 0; i < m_bc.m_baseComplex.getNumPolygons(); i++){
        // tag 1 marks selected polygons
        if(m_bc.m_baseComplex.getPolygon(i).hasTag(1)){
          PsDebug.warning("Integrated Curvature: " + PwBaseComplexParam.integratePolygonCurvature
              (m_bc.m_geom, m_bc.m_baseComplex, i, -1));
        }
      }
    }
    
  }
  
}
