package jvx.volume;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ActionEvent;

import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Class for interactive dialog panel for PwStc.
 */
public class PwStc_IP extends PjWorkshop_IP	{
	/**
	 * Only set by setParent; the Show Graph button acts on this reference.
	 */
	public	PwStc	m_pwStc;
	private Button	m_showReebGraph;


/**
 * Constructor.
 */
public PwStc_IP () {
	m_showReebGraph = new Button ("Show Graph");
	m_showReebGraph.addActionListener(this);
	// Runs init only for this exact class, so a subclass can finish its own constructor before
	// calling init itself.
	if (getClass()==PwStc_IP.class) init();

}

/**
 * Initialize dialog panel with setups and interactive control panel.
 */
public void init () {
	super.init();
}

/** 
 * Sets parent reference and refreshes the panel.
 */
public void setParent(PsUpdateIf parent) {
	// A null parent leaves the panel without contents.
	if (parent == null) return;
	super.setParent(parent);
	m_pwStc = (PwStc)parent;
	Panel panel = new Panel(new GridLayout(1,1));
	panel.add(m_pwStc.m_surfaceIndex.assureInspector("Info", "_IP"));
	add(panel);
	panel = new Panel(new FlowLayout());
	panel.add(m_showReebGraph);
	add(panel);
}

public boolean update(Object event)	{
	return super.update(event);
}

public void actionPerformed(ActionEvent ae) {
	Object source = ae.getSource();
	if (source == m_showReebGraph)
		m_pwStc.showReebGraph();
}
}
