/*
 * Info panel for a PwCovering workshop. setParent accepts only a PwCovering and then builds a
 * layout with the distance control and a button. The button runs makeCoveringGeometry on the
 * workshop. update does nothing until a parent has been set.
 */
package brilaLio.geom;

import java.awt.Button;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

public class PwCovering_IP extends PjWorkshop_IP {
  
  protected PwCovering m_pwCovering = null;
  
  private Button m_bMakeCovering;

  public PwCovering_IP() {
    if (getClass()==PwCovering_IP.class){
      init();
    }
  }

  public void init() {
    super.init();
  }

  public void setParent(PsUpdateIf parent) {
    // A null parent is ignored silently, while a parent of the wrong type is ignored with a
    // warning.
    if (parent==null){
      return;
    }
    if (!(parent instanceof PwCovering)) {
      PsDebug.warning("Parent has to be of type PwCovering");
      return;
    }
    super.setParent(parent);
    m_pwCovering = (PwCovering)parent;
    makeLayout();
  }
  
  public void makeLayout(){
    removeAll();
    addLine(1);
    addTitle("Make Covering Geometry");
    add(m_pwCovering.m_distance.getInfoPanel());
    Panel p = new Panel();
    // The button is recreated on every layout, and its listener is attached to the new instance,
    // so actionPerformed always compares against the current button.
    p.add(m_bMakeCovering = new Button("Make Covering Geometry"));
    m_bMakeCovering.addActionListener(this);
    add(p);
  }

  public boolean update(Object event) {
    if (m_pwCovering==null){
      PsDebug.notify("missing parent");
      return true;
    }

    // Events from the workshop itself are accepted, but nothing in the panel needs refreshing.
    if (event==m_pwCovering){
      return true;
    }
    
    return super.update(event);
  }

  public void actionPerformed(ActionEvent event) {
    
    if (event.getSource()==m_bMakeCovering){
      m_pwCovering.makeCoveringGeometry();
      return;
    }
     
    // Events from any other source go to the superclass.
    super.actionPerformed(event);
  }
  
}
