/*
 * Builds the control panel for a PjRegsmoother project: a tab panel holding the info panels of its
 * sub-projects, plus a row of view checkboxes. setParent must run after init, because it fills the
 * tabs created there and then lays out the checkboxes. Checkbox changes go through
 * itemStateChanged, which enables or disables the Shape and 4g-Gon tabs, sends the four view
 * states to the project and recomputes it. Tab switches arrive in update, which hands the current
 * regular map to the sub-project whose tab was opened.
 */
package belbeLix.apps;

import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PjProject_IP;

public class PjRegsmoother_IP extends PjProject_IP
  implements ItemListener {
    protected PjRegsmoother  m_pjRegSmoother;
    protected PsTabPanel        m_tabPanel;
    protected CheckboxGroup     m_cView;
    protected Checkbox          m_cPlanar, m_c3D,m_cFtube,m_cHypTube,m_cTubify;


  public PjRegsmoother_IP() {
    // Only the exact class initialises here, so a subclass can finish its own setup before calling
    // init itself.
    if(getClass()==PjRegsmoother_IP.class)
      init();
  }

  
  public void init() {
    super.init();

  	// Planar, 3D, Ftube and HypTube share one group, so at most one of them is on, and 3D starts
  	// selected; Tubify is a separate checkbox.
  	m_cView = new CheckboxGroup();
      m_cPlanar = new Checkbox("Planar",m_cView,false);
      m_c3D = new Checkbox("3D",m_cView,true);
    	m_cFtube=new Checkbox("Ftube",m_cView,false);
    	m_cHypTube=new Checkbox("HypTube",m_cView,false);
    	m_cTubify = new Checkbox("Tubify");

		m_cPlanar.addItemListener(this);
		m_c3D.addItemListener(this);
		m_cFtube.addItemListener(this);
		m_cHypTube.addItemListener(this);
		m_cTubify.addItemListener(this);
		
		m_tabPanel=new PsTabPanel();
		// With this panel as parent, tab switches come back to update with the tab panel as the
		// event.
		m_tabPanel.setParent(this);
		m_tabPanel.setBackColor(Color.LIGHT_GRAY);
		
		PsPanel p=new PsPanel();

		p.add(m_tabPanel);

		p.setBorderType(2);
		add(p);

  }

  @Override
public void setParent(PsUpdateIf parent) {
    super.setParent(parent);
    // The parent must be a PjRegsmoother; any other type fails this cast.
    m_pjRegSmoother = (PjRegsmoother)parent;
    PsPanel info = m_pjRegSmoother.m_pjRegmap.getInfoPanel();
    info.removeTitle();

    m_tabPanel.addPanel("Maps",info);

    info= m_pjRegSmoother.m_pjShowLines.getInfoPanel();
    info.removeTitle();
    m_tabPanel.addPanel("Lines",info);
    
    info= m_pjRegSmoother.m_pjShapeMod.getInfoPanel();
    info.removeTitle();
    m_tabPanel.addPanel("Shape",info);
    
    info= m_pjRegSmoother.m_pj4gGon.getInfoPanel();
    info.removeTitle();
    m_tabPanel.addPanel("4g-Gon",info);
    
    // The Colors panel keeps its title, unlike the four tabs above.
    info= m_pjRegSmoother.m_pjColors.getInfoPanel();
    m_tabPanel.addPanel("Colors",info);
    
    makeLayout();
    
    // Sends the starting view, which with the defaults above is 3D only, then enables Shape and
    // disables 4g-Gon to match.
    m_pjRegSmoother.setVisible(m_cPlanar.getState(),m_c3D.getState(),m_cFtube.getState(),m_cHypTube.getState());
    setView(false);
  }


  private void makeLayout() {
    PsPanel p = new PsPanel(new FlowLayout());
    p.setBorderType(3);
    p.add(m_cPlanar);
    p.add(m_c3D);
    add(p);
  }
  
   /**
    * Enables exactly one of the two tabs: 4g-Gon when state is true, Shape when it is false.
    */
   private void setView(boolean state) {
	 PsPanel p4g=m_tabPanel.getPanel("4g-Gon");
	 PsPanel pShape=m_tabPanel.getPanel("Shape");
	 p4g.setEnabled(state);
	 pShape.setEnabled(!state);
  }
   
   /**
    * When a tube view is on, both tabs are disabled; when it is off, both are enabled again.
    */
   private void setViewPatch(boolean state) {
	 PsPanel p4g=m_tabPanel.getPanel("4g-Gon");
	 PsPanel pShape=m_tabPanel.getPanel("Shape");
	 p4g.setEnabled(!state);
	 pShape.setEnabled(!state);
 }

 public void itemStateChanged(ItemEvent e) {
    Object source = e.getSource();
    if(source==m_cPlanar) {
		setView(m_cPlanar.getState());
	}
    // Both the Planar and the 3D box pass the Planar state, so picking 3D leaves Planar off and
    // enables Shape rather than 4g-Gon.
    if(source==m_c3D) {
		setView(m_cPlanar.getState());
	}
    if(source==m_cFtube) {
    	setViewPatch(m_cFtube.getState());
	}
    if(source==m_cHypTube) {
    	setViewPatch(m_cHypTube.getState());
	}
    // Each change, Tubify included, sends all four view states and recomputes before the project
    // redraws.
    m_pjRegSmoother.setVisible(m_cPlanar.getState(),m_c3D.getState(),m_cFtube.getState(),m_cHypTube.getState());
    m_pjRegSmoother.compute();
	m_pjRegSmoother.update(m_pjRegSmoother);

  }


  /**
   * Tab events are consumed here and return true whichever tab is open; all other events go to the
   * superclass.
   */
  public boolean update(Object event) {
   if(event==m_tabPanel) {
   	if(m_tabPanel.getCurrentPanel()=="Colors") {
		m_pjRegSmoother.m_pjColors.setRegularMap(m_pjRegSmoother.m_pjRegmap.getRegularMap());
		m_pjRegSmoother.setGeometryToColor(m_cPlanar.getState(),m_c3D.getState(),false,false);
	} else if(m_tabPanel.getCurrentPanel()=="Shape") {
		m_pjRegSmoother.m_pjShapeMod.setRegularMap(m_pjRegSmoother.m_pjRegmap.getRegularMap());
		// The Shape tab needs the map, both geometries, the skeleton and the line project set
		// before initSkeleton builds from them.
		m_pjRegSmoother.m_pjShapeMod.setGeometry(m_pjRegSmoother.m_symM_S3D, m_pjRegSmoother.m_3DqtubeTarget);
		m_pjRegSmoother.m_pjShapeMod.setSkeleton(m_pjRegSmoother.m_skeleton);
		m_pjRegSmoother.m_pjShapeMod.setLineClass(m_pjRegSmoother.m_pjShowLines);
		m_pjRegSmoother.m_pjShapeMod.initSkeleton();
	} else if(m_tabPanel.getCurrentPanel()=="4g-Gon") {
		m_pjRegSmoother.m_pj4gGon.setRegularMap(m_pjRegSmoother.m_pjRegmap.getRegularMap());
	}else if(m_tabPanel.getCurrentPanel()=="Lines") {
		m_pjRegSmoother.m_pjShowLines.setRegularMap(m_pjRegSmoother.m_pjRegmap.getRegularMap());
	}
    return true;
   }
   return super.update(event);
  }

}
