/*
 * Interface panel for the test workshop: it puts a run-configuration choice and a start button
 * above the inherited module controls, and groups module IDs into four tabs. A start-button click
 * runs the chosen configuration; other events go to the base panel.
 */
package brilaLio.apps.qcTest;

import brilaLio.apps.PwParameterizerBase_IP;

import java.awt.Button;
import java.awt.Choice;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;

import jvx.gui.PuNameBar;

public class PwQuadCoverTest_IP extends PwParameterizerBase_IP 
					 implements ActionListener {

  
	protected PwQuadCoverTest  m_pwQuadCoverTest;
	
	private static final String TAB_NAMES[]  = {"Fields","Optimize","Meshing","Singularity"};
	/**
	 * Parallel to TAB_NAMES: row i lists the module IDs shown under tab i.
	 */
	private static final int    TAB_MODULES[][] = {new int[]{ // Fields
			    0, 1, 2
			    },
				new int[]{ // optimize Field
			    5, 6, 7, 8, 3
				},
				new int[]{ // meshing
				10, 11, 12, 13, 14, 15, 16, 19
				},
				new int[]{ // singularity
				18, 17
				}
		};
	


  private Choice m_runConfigChoice = new Choice();
  private Button m_runButton;

  public PwQuadCoverTest_IP() {
    super();
    
    // Entries are added in RUN_NAMES order, so the selected index matches the workshop's run
    // constants.
    for(int i=0; i<PwQuadCoverTest.RUN_NAMES.length; ++i)
    	m_runConfigChoice.add(PwQuadCoverTest.RUN_NAMES[i]);
    
    m_runButton = new Button("Start selected test");
    m_runButton.addActionListener(this);
    
    if(getClass() == PwQuadCoverTest_IP.class)
      init();
  }

   /**
   * @param parent of interface panel has to be from type PwQuadCoverTest.
   */
  public void setParent(PsUpdateIf parent) {
      if(parent == null)
        return;
      // A parent of the wrong type only logs a warning, and super.setParent is not called, so the
      // panel stays unbound.
      if(!(parent instanceof PwQuadCoverTest)) {
        PsDebug.warning("Parent must be of type PwParameterizer");
        return;
      }
    m_pwQuadCoverTest = (PwQuadCoverTest)parent;
    super.setParent(parent);
    return;
  }

@Override
protected String[] getTabNames() { return TAB_NAMES; }
@Override
protected int[][] getTabModules() { return TAB_MODULES; }


  public void makeLayout() {
    // Clearing first keeps repeated layout calls from adding the run controls twice; the base
    // layout is appended after them.
    removeAll();

    add(new PuNameBar("Run Configurations"));
    add(m_runConfigChoice);
    add(m_runButton);

    add(new PuNameBar("QuadCover"));
    super.makeLayout();
    
  }

  public void actionPerformed(ActionEvent e) {
    // Passes the choice's current index straight to runTest.
    if (e.getSource() == m_runButton)
      m_pwQuadCoverTest.runTest(m_runConfigChoice.getSelectedIndex());
    else
      super.actionPerformed(e);
  }
}
