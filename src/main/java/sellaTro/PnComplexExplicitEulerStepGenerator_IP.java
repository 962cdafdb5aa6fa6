/*
 * Lays out the input panel of a PnComplexExplicitEulerStepGenerator: a help text, the right-hand
 * side, time increment and order panels, and a current-time row. setParent fills the panel and
 * must run before update can show anything. Each update event coming from the generator itself
 * copies its current time into the label.
 */
package sellaTro;

import java.awt.GridLayout;
import java.awt.Label;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;

public class PnComplexExplicitEulerStepGenerator_IP extends PsPanel {

  protected PnComplexExplicitEulerStepGenerator m_pnCESGen;
  protected PsPanel m_pRhs;
  protected Label m_lCurTime;

  private static final String DESCRIPTION = "Enter the right hand side 'f' of an ODE in the variables 'w' (time), 'z', 'z1', ..., 'zn', where (n+1) is the order of the ODE, corresponding to the equation z^(n+1) = f(w,z,z',...,z^(n)). The time increment denotes the discretization step width used for the explicit Euler scheme.";

  public PnComplexExplicitEulerStepGenerator_IP() {
    if(getClass() == PnComplexExplicitEulerStepGenerator_IP.class) {
      init();
    }
    // Created in the constructor so it exists before setParent adds it to the panel.
    m_lCurTime = new Label("");
  }

  public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    add(new PsMultiLineLabel(DESCRIPTION));
    m_pnCESGen = (PnComplexExplicitEulerStepGenerator)parent;
    m_pRhs = m_pnCESGen.m_rhs.getInfoPanel();
    add(m_pRhs);
    add(m_pnCESGen.m_timeIncr.getInfoPanel());
    add(m_pnCESGen.m_order.getInfoPanel());
    PsPanel p = new PsPanel(new GridLayout(1,2));
    p.add(new Label("Current Time: "));
    p.add(m_lCurTime);
    add(p);
  }

  public boolean update(Object event) {
    if (event == m_pnCESGen) {
      System.out.println("Update time");
      // Only the real part of the complex current time is shown.
      m_lCurTime.setText(Double.toString(m_pnCESGen.m_curTime.re));
    }
    return super.update(event);
  }

  public void init() {
    super.init();
  }

}
