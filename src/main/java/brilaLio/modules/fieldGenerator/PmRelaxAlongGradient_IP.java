/*
 * Panel that shows the relaxer's energy info panel once a PmRelaxAlongGradient is set as parent.
 */
package brilaLio.modules.fieldGenerator;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 *	Interactive panel for the gradient based relaxer.
 */
public class PmRelaxAlongGradient_IP extends PsPanel {
	  protected PmRelaxAlongGradient							m_pwBPRelaxer;
	  
	  public PmRelaxAlongGradient_IP() {
		  if (getClass() == PmRelaxAlongGradient_IP.class)
			  init();
	  }
	  
	  public void setParent(PsUpdateIf parent) {
		  if (parent == null)
			  return;
		  // Other parent types are rejected with a warning, and no layout is built.
		  if (!(parent instanceof PmRelaxAlongGradient)) {
			  PsDebug.warning("Parent has to be of type PmRelaxAlongGradient");
			  return;
		  }
		  super.setParent(parent);
		  m_pwBPRelaxer = (PmRelaxAlongGradient)parent;
		  makeLayout();
	  } 
	  
	  private void makeLayout() {
		  add(
				  m_pwBPRelaxer.getEnergy().getInfoPanel());
	  }
	  
	  public boolean update(Object event) {
		  // Without a parent, update only notifies and returns true.
		  if (m_pwBPRelaxer == null) {
			  PsDebug.notify("missing parent");
			  return true;
		  }
		  return super.update(event);
	  }
}
