/*
 * Inspector panel for a PgDomainDescr: two checkboxes toggle u- and v-strip mode, a grid shows the
 * descriptor's six child inspectors, and a button resets the descriptor. init must run before
 * setParent, since setParent fills the m_pBounds panel that init creates. The listeners call into
 * the descriptor, and update keeps the checkboxes in step with its flags.
 */
package jvx.surface;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
* Domain Information.
*/

public class 	PgDomainDescr_IP extends PsPanel implements ActionListener, ItemListener
{ 	protected PgDomainDescr			m_descr;
	protected Checkbox				m_cULink;
	protected Checkbox				m_cVLink;
	protected Panel					m_pBounds;
	protected Label					m_lULines;
	protected TextField				m_tULines;
	protected Label					m_lVLines;
	protected TextField				m_tVLines;
	protected Button				m_bReset; 

public
PgDomainDescr_IP() 
{	if (getClass() == PgDomainDescr_IP.class) init(); // safeguard against late init in sub constructors
}

public void
init()
{	super.init();
	setInsetSize(2);
	/* Make Checkbox for interactive domain definition. */
	Panel pLink = new Panel(new GridLayout(1,2));
	add(pLink);
	m_cULink = new Checkbox(PsConfig.getMessage(51071));
	m_cULink.addItemListener(this);
	pLink.add(m_cULink);
	m_cVLink = new Checkbox(PsConfig.getMessage(51072));
	m_cVLink.addItemListener(this);
	pLink.add(m_cVLink);
	m_pBounds = new Panel(new GridLayout(6,1));
	add(m_pBounds);
	Panel pBottomButtons = new Panel(new FlowLayout(FlowLayout.CENTER));
	m_bReset = new Button(PsConfig.getMessage(54015));
	m_bReset.addActionListener(this);
	pBottomButtons.add(m_bReset);
	add(pBottomButtons);
}

public void
setParent(PsUpdateIf parent) 
{	super.setParent(parent); 
	// The parent must be a PgDomainDescr; the grid is cleared first so a second setParent call
	// does not stack inspectors.
	m_descr = (PgDomainDescr)parent;
	m_pBounds.removeAll();
	m_pBounds.add(m_descr.m_uMin.newInspector("_IP"));
	m_pBounds.add(m_descr.m_uMax.newInspector("_IP"));
	m_pBounds.add(m_descr.m_vMin.newInspector("_IP"));
	m_pBounds.add(m_descr.m_vMax.newInspector("_IP"));
	m_pBounds.add(m_descr.m_numULines.newInspector("_IP"));
	m_pBounds.add(m_descr.m_numVLines.newInspector("_IP"));
}

public boolean
update(Object object)
{	if(m_descr == null) 	{	PsDebug.warning("missing domain");
								return true; 					}
	// Only an update from the descriptor itself resyncs both checkboxes with its strip-mode flags.
	if(object == m_descr)  {	setState(m_cULink, m_descr.isShowingULine());
								setState(m_cVLink, m_descr.isShowingVLine());
								return true;					}
	return super.update(object);
}

// ******** Listener ******

public void
actionPerformed(ActionEvent event) 
{	if(m_descr == null) 	return ;
	Object source = event.getSource();
	// Reset reruns the descriptor's init, which restores its last stored defaults, then refreshes
	// the checkboxes and notifies the descriptor.
	if (source == m_bReset) 		{	m_descr.init();
										update(m_descr);
										m_descr.update(null);		}
}

public void
itemStateChanged(ItemEvent event) 
{	PsDebug.notify("entered");
	if(m_descr == null) 	return ;
	Object source = event.getSource();
	// The descriptor is notified with itself as the event, which its update passes on unchanged to
	// its base update.
	if (source == m_cULink) 		{	m_descr.showULine(m_cULink.getState());
										m_descr.update(m_descr);	}
	else if (source == m_cVLink) 	{	m_descr.showVLine(m_cVLink.getState());
										m_descr.update(m_descr);	}
}
}
