package jvx.surface;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;

/**
* Control panel for PgGraph.
*/
public class PgGraph_CP extends PsPanel 
               implements ItemListener,
                          ActionListener
{

  /*****************************************************************************
   *                                                                           * 
   *      I N S T A N C E    V A R I A B L E S                                 * 
   *                                                                           * 
   *****************************************************************************/

  /**
  * associated graph.
  */
  protected PgGraph m_graph;

  protected PsPanel m_pFunction;

  protected PsPanel m_pConfig;

  protected PsPanel m_pCb;

  /**
  * tabbed panel for different views to interactively vary the parameters.
  */
  protected PsTabPanel m_tabPanel;

  /**
  * toggles display of the domain
  */
  protected Checkbox m_cShowDomain;

  /**
  * draw extra walls around graph
  */
  protected Checkbox m_cShowWalls;
  
  /**
  * store coloring of domain also
  */
  protected Checkbox m_cSynchonize;

  /**
  * resets the function parameters to default.
  */
  protected Button m_bReset;

  /**
  * panel holding the reset button.
  */
  protected Panel m_pBottomButtons;

  
  /*****************************************************************************
   *                                                                           * 
   *      CONSTRUCTORS                                                         * 
   *                                                                           * 
   *****************************************************************************/


	/**
	* Constructor.
	*/
  public PgGraph_CP(){
    // initialize only if this is not a subclass instance
    Class cls;
    // As in PgGraph, init() runs here only for an exact PgGraph_CP; a subclass calls init()
    // itself.
    cls = this.getClass();
    if (panelClass == null){
      try {
          panelClass = Class.forName("jvx.surface.PgGraph_CP");
      } catch (ClassNotFoundException e) {
          throw new NoClassDefFoundError(e.getMessage());
      }
    }
    if (cls == panelClass){
      init();
    }
	}

  /*****************************************************************************
   *                                                                           * 
   *      M E T H O D S                                                        * 
   *                                                                           * 
   *****************************************************************************/


	/**
	* Initialize control panel.
	*/
	public void init(){
    super.init();
    setInsetSize(4);
    setBorderType(1);
    addTitle("");

    // add the tabbed panel.
    m_tabPanel = new PsTabPanel();
    // The tab panel stays empty until setParent fills it, because its contents depend on the
    // graph.
    add(m_tabPanel);

    // add the standard control panels.
    m_pFunction = new PsPanel();
    m_pConfig   = new PsPanel();

    // add Checkboxes for the different visible graph primitives.
    m_pCb = new PsPanel(new GridLayout(1,2));
    m_cShowDomain = new Checkbox(PsConfig.getMessage(54501));
    m_cShowDomain.addItemListener(this);
    m_pCb.add(m_cShowDomain);
    m_cShowWalls = new Checkbox(PsConfig.getMessage(54502));
    m_cShowWalls.addItemListener(this);
    m_pCb.add(m_cShowWalls);

    // add reset button below
    m_pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
    m_bReset = new Button(PsConfig.getMessage(54015));
    m_bReset.addActionListener(this);
    m_pBottomButtons.add(m_bReset);
	}

	/**
	* Set parent graph.
	*/
	public void setParent(PsUpdateIf parent){
    super.setParent(parent);

    // The parent must be a PgGraph.
    m_graph = (PgGraph)parent;
    // Without a domain, no tabs are built and the panel stays empty.
    if (m_graph.m_domain == null) {
      PsDebug.warning("missing instance variable in graph.");
      return;
    }

    // set title
    setTitle(PsConfig.getMessage(51054)+" "+ m_graph.getName());

    // construct the "Parameters" panel.

    // add domain inspection panel at the top.
    PsPanel dp = null;
    if (m_graph.m_domain.hasTag(10)){
        dp = m_graph.m_domain.newInspector("_CP");
        dp.removeTitle();
    }

    // add the standard control panels.
    m_pFunction.removeAll();
    if (m_graph.m_function != null) {
      PsPanel funIP = m_graph.m_function.newInspector("_IP");
      funIP.removeTitle();
      m_pFunction.add(funIP);
    }
    m_pFunction.add(m_pConfig);
 
    // add slider
    if (m_graph.m_scalingFactor != null) {
      PsPanel sliderIP = m_graph.m_scalingFactor.newInspector("_IP");
      m_pFunction.add(sliderIP);
    }
    if (m_graph.m_offset != null) {
      PsPanel sliderIP = m_graph.m_offset.newInspector("_IP");
      m_pFunction.add(sliderIP);
    }

    m_pFunction.add(m_pCb);

    Enumeration en = (m_graph.m_function != null) ? m_graph.m_function.getParameters() : null;
    if (en != null) {
      m_pFunction.addSubTitle("Global Parameter");

      while (en.hasMoreElements()) {
        PsObject tObj = (PsObject)en.nextElement();
        PsPanel  pPan = tObj.newInspector("_IP");
        m_pFunction.add(pPan);
      }
    }

    m_pFunction.add(m_pBottomButtons);
    m_pFunction.validate();
  
    // add all panels to the tabbed view panel.
    m_tabPanel.init();
    if (dp!= null)
        m_tabPanel.addPanel(PsConfig.getMessage(51073),dp);
    m_tabPanel.addPanel(PsConfig.getMessage(51074), m_pFunction);
    m_tabPanel.setVisible(PsConfig.getMessage(51074));
	}

	/**
	* Event handling.
	*/
	public boolean update(Object event){
    PsDebug.notify("called");
    if (m_graph == null){
      PsDebug.warning("missing graph"); 
      return true;
    }
    // Checkbox states are refreshed from the graph; the event is consumed here and not passed on.
    if (event == m_graph){
      setTitle(PsConfig.getMessage(51054)+" "+ m_graph.getName());
      setState(m_cShowDomain, m_graph.isShowingDomain());
      setState(m_cShowWalls,  m_graph.isShowingWalls());
      // The synchronize checkbox is optional and is refreshed only when it exists.
      if (m_cSynchonize != null)
        setState(m_cSynchonize,  m_graph.isEnabledSynchronization());
      return true;
    }
    return super.update(event);
  }

	/**
	* Show the tab panel with the given name.
	*/
  public boolean setVisible(String aPanelName) {
      PsDebug.notify("entered");
      m_tabPanel.setVisible(aPanelName);
      return true;
  }

  public void itemStateChanged(ItemEvent e) {
    if (m_graph == null)
      return;

    Object src = e.getSource();
    boolean bVis;
    if (src == m_cShowDomain) {
      bVis = m_cShowDomain.getState();
      // The graph's setters only store the flag, so update(m_graph) is needed to apply it to the
      // displays.
      m_graph.setShowingDomain(bVis);
      m_graph.update(m_graph);
    }
    else
    if (src == m_cShowWalls) {
      bVis = m_cShowWalls.getState();
      m_graph.setShowingWalls(bVis);
      m_graph.update(m_graph);
    }
    else
    if (src == m_cSynchonize) {
      m_graph.setEnabledSynchronization(m_cSynchonize.getState());
      m_graph.update(m_graph);
    }
  }

	/**
	* Action area change listener method.
	*/
	public void actionPerformed(ActionEvent event) {
    if (m_graph==null)
      return; 
    Object source = event.getSource();
    if(source == m_bReset){
      // init() restores slider defaults and recomputes the graph; the show and synchronize flags
      // keep their values.
      m_graph.init();
      m_graph.update(m_graph);
    }
  }

   static Class panelClass;

}
