package brilaLio.modules.fieldGenerator;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/** GUI-representation for the plug-in PmSingularityMover who lets you move singularities interactively, i.e. their corresponding 
 * branchpoints.
 * 
 * @see PmSingularityMover
 */

public class PmSingularityMover_IP extends PsPanel implements ActionListener{
  
  /** 
   * Singularity mover module this plugin is based on 
   * @see PmSingularityMover 
   */
  protected PmSingularityMover     m_pmSingularityMover;

  /**
   * Continue, if module is waiting for manipulation
   */
  protected Button m_continueButton;

  /**
   * Plugin Constructor.
   */
  public PmSingularityMover_IP(){
    // Subclasses must call init themselves.
    if(getClass()==PmSingularityMover_IP.class)
      init();
  }

  public void init() {
    super.init();
  }

  /** 
   * Set the parent interface of the plugin.
   * @param parent The associated module of the user interface plugin.
   */
  public void setParent(PsUpdateIf parent) {
    // A null parent is ignored and leaves the panel empty.
    if(parent == null) return; // irrelevant for GUI
    // Any other parent is rejected, so no layout is built and update reports a missing parent.
    if(!(parent instanceof PmSingularityMover)){
      PsDebug.warning("Parent has to be of type PmCoveringEditor");
      return;
    }
    super.setParent(parent);
    m_pmSingularityMover = (PmSingularityMover)parent;
    makeLayout();
  }

  /**
   * Generate Layout
   */
  public void makeLayout() {
    // Clearing first keeps repeated setParent calls from adding a second button.
    removeAll();
    setInsetSize(0);
    m_continueButton = new Button("Continue");
    
    Panel  
    c = new Panel(new FlowLayout());
    c.add(m_continueButton);
    add(c);
    
    // add Listeners
    //  - GUI
    m_continueButton.addActionListener(this);
  } 

  public boolean update(Object event) {
    if(m_pmSingularityMover == null) {
      PsDebug.notify("missing parent");
      return true;
    }
    return super.update(event);
  }

  /** 
   * Process user input.
   * Invoked from action listener when user makes an input on an UI component.
   * @param e Component which invokes the action event.
   */
  public void actionPerformed(ActionEvent e){
    if(e.getSource() == m_continueButton) {
      // notify requires holding the monitor. It wakes the thread blocked in start; if none is
      // waiting, the signal is lost.
      synchronized(m_pmSingularityMover.m_continueWaiter) {
        m_pmSingularityMover.m_continueWaiter.notify();
      }
      // Picking stops at once, before the woken start thread runs its own teardown.
      m_pmSingularityMover.removePickListener();
    }
  }
}
