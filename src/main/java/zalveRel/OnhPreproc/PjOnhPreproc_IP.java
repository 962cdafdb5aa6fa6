/*
 * Builds the control panel for the ONH project. The constructor creates four buttons, init lays
 * out two single-cell sub-panels and then the buttons, and setParent later adds the project's
 * import panel and parameter inspectors. That order matters, because setParent fills m_outPanel,
 * which only exists after init. Button clicks are routed by actionPerformed to the matching
 * project method, and update rejects events until setParent has stored the project.
 */
package zalveRel.OnhPreproc;

import java.awt.Button;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

import jvx.project.PjWorkshop_IP;

/**
 * This class implements an information panel for the OCT processing project.
 */
public class PjOnhPreproc_IP extends PjProject_IP implements ActionListener {
	
    private static final long serialVersionUID = 1L;

	protected PjOnhPreproc m_pjONHpreproc;
	protected PjWorkshop_IP m_infoPanel;
	
	protected Button m_Reg;	// starts the registration
	protected Button m_l2met;	// starts the L2 metric
	protected Button m_meanShape;	// starts the mean shape
	protected Button m_onhSegVol; // starts the BMO-ONH volume computation
	
	private PsPanel m_outPanel;
	private PsPanel m_subPanel;

/**
 * Constructor.
 */
public PjOnhPreproc_IP()	{
	super();

	addTitle("ONH Morphometry");

	m_Reg=new Button (" Registration");
	m_Reg.addActionListener(this);	
	
	m_l2met= new Button("L-2 Metric");
	m_l2met.addActionListener(this);
	
	m_meanShape = new Button("Mean Shape");
	m_meanShape.addActionListener(this);
	
	m_onhSegVol = new Button("BMO-ONH Volume");
	m_onhSegVol.addActionListener(this);

	// init runs here only for this exact class, so a subclass has to call init itself once its own
	// constructor has finished.
	if(getClass()==PjOnhPreproc_IP.class)
		init();
}
public void init()	{
	super.init();

	// add panels
	m_outPanel = new PsPanel(new GridLayout(1,1));
	// The order of these add calls fixes the top-to-bottom order of the panel contents.
	add(m_outPanel);
	m_subPanel = new PsPanel(new GridLayout(1,1));
	add(m_subPanel);

	add(m_Reg);
	add(m_l2met);
	add(m_meanShape);
	add(m_onhSegVol); 
}
/**
* Sets project to be controlled.
*/
public void setParent(PsUpdateIf parent) {
	super.setParent(parent);
	// m_project is filled by the superclass setParent, and the cast requires the parent to be a
	// PjOnhPreproc.
	m_pjONHpreproc = (PjOnhPreproc)m_project;
		
	setTitle("ONH Processing");

	PsPanel pLoad = m_pjONHpreproc.m_import.getInfoPanel();
	add(pLoad);

	// The threshold inspector goes into the sub-panel created in init, while the other inspectors
	// are appended directly below the buttons.
	m_outPanel.add(m_pjONHpreproc.m_threshold.newInspector("_IP"));
	add(m_pjONHpreproc.m_iteration.newInspector("_IP"));
	add(m_pjONHpreproc.m_gaussVar.newInspector("_IP"));
	add(m_pjONHpreproc.m_featureRadius.newInspector("_IP"));
}
/** 	
* Callback Function for user interface calls.
*/
public boolean update(Object event)	{
	// m_pjONHpreproc is assigned only in setParent, so a null value means the panel is not yet
	// bound to a project.
	if(m_pjONHpreproc == null)	{
		PsDebug.warning("missing parent, setParent not called");
		return false;
	}
	return super.update(event);
}
/**
 * Callback method for Button callback.
 */
public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    // Each button triggers exactly one project method through m_parent cast to PjOnhPreproc;
    // events from any other source are ignored.
    if(source == m_Reg) {
    	((PjOnhPreproc)m_parent).regGeomOtherWayTemp();
    }
    else if(source == m_l2met)	{
    	((PjOnhPreproc)m_parent).L2Metric();
    }
    else if (source == m_meanShape)	{
    	((PjOnhPreproc)m_parent).meanShape();
    }
    else if(source == m_onhSegVol)	{
    	((PjOnhPreproc)m_parent).ILMRPEBMOSeperateVol();
    }
}
} // end of class
