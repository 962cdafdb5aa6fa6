/*
 * Panel for the integrator module showing its scale factor, relative toggle and a Gauss/Lagrange
 * choice. setParent accepts only a PmIntegrator, syncs the choice to the module's method and
 * builds the layout. Picking an item writes its index straight into the module's m_solveMethod,
 * which is read on the next start.
 */
package sysaRix.modules;

import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Interactive panel to modify the integrator module.
 */
public class PmIntegrator_IP extends PsPanel implements ItemListener {

  private PmIntegrator m_pwIntegrator;
  private Choice m_solveMethodChoice=new Choice();
  
  /**
   * Constructor
   */
  public PmIntegrator_IP() {
    // Item order matters: indices 0 and 1 must equal METHOD_GAUSS and METHOD_LAGRANGE, because the
    // selected index is stored as the method.
    m_solveMethodChoice.add("Gauss");
    m_solveMethodChoice.add("Lagrange");
    m_solveMethodChoice.addItemListener(this);
  }
  
  /**
   * Some Parent is set.
   * @param parent object that contains this panel.
   */
  public void setParent(PsUpdateIf parent) { 
    // Any other parent is refused; m_pwIntegrator then stays null and no layout is built.
    if(!(parent instanceof PmIntegrator)) {
      PsDebug.warning("Parent must be instance of PmIntegrator.");
      return;
    }
    super.setParent(parent);
    this.m_pwIntegrator = (PmIntegrator) parent;
    m_solveMethodChoice.select(this.m_pwIntegrator.m_solveMethod);
    makeLayout();
  }

  /**
   * Put everything together.
   */
  private void makeLayout() {
    // General
    add(this.m_pwIntegrator.m_scaleFactor.getInfoPanel());
    Panel p = new Panel(new FlowLayout(FlowLayout.RIGHT));
    p.add(this.m_pwIntegrator.m_scaleRelative.getInfoPanel());
    add(p);
    
    p = new Panel(new GridLayout(1,2));
    p.add(new Label("Solve method:"));
    p.add(this.m_solveMethodChoice);
    add(p);
  }

  /**
   * What happens if one of the displayed components is changed.
   */
  public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if(source == m_solveMethodChoice) {
      // The module is not notified; the new method only takes effect on its next start.
      this.m_pwIntegrator.m_solveMethod=this.m_solveMethodChoice.getSelectedIndex();
    }
  }

}
