package alriTia;

import java.awt.Button;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jv.object.PsDebug;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;

public class PjHyperbolicGraphs_IP extends PjProject_IP implements ActionListener {

	/**
	 * The project attached to the GUI.
	 */
	protected PjHyperbolicGraphs m_pjHyperbolicGraphs;

	
	
	protected Button m_resetGraphB;
	
	/**
	 * Empty constructor.
	 */
	public PjHyperbolicGraphs_IP() {
		// Runs init() only for this exact class, so a subclass can set up its own fields first and
		// then call init() itself without it running twice.
		if(this.getClass() == PjHyperbolicGraphs_IP.class) {
			this.init();
		}
	}
	
	/**
	 * Initializes the Info Panel.
	 */
	@Override
	public void init() {
		// The button must exist before setParent() reaches makeLayout(), which adds it to the
		// panel.
		m_resetGraphB=new Button("Reset Graph");
		m_resetGraphB.addActionListener(this);
		super.init();
		
		
	}
	
	/**
	 * Set the parent of this info panel.
	 * The parent has to be a project of type PjHyperbolicGraphs.
	 * @param parent the parent project.
	 */
	@Override
	public void setParent(PsUpdateIf parent) {
		if(parent == null) {
			return;
		}
		// Any other parent is ignored and no layout is built, so m_pjHyperbolicGraphs stays as it
		// was.
		if(!(parent instanceof PjHyperbolicGraphs)) {
			PsDebug.warning("Parent has to be of type PjHyperbolicGraphs");
			return;
		}
		super.setParent(parent);
		m_pjHyperbolicGraphs = (PjHyperbolicGraphs)parent;
		makeLayout();
	}
	
	/**
	 * Construct the graphical user interface.
	 */
	public void makeLayout() {
		// Clears earlier components so that calling setParent() again does not add them twice.
		this.removeAll();
		this.addTitle("Hyperbolic Graph Visualization");
		this.add(m_resetGraphB);
		// Needs the three sub-objects of the project to be non-null.
		this.add(m_pjHyperbolicGraphs.m_doTranslation.getInfoPanel());
		this.add(m_pjHyperbolicGraphs.m_doLayouting.getInfoPanel());
		this.add(m_pjHyperbolicGraphs.m_doDebugLayouting.getInfoPanel());
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==m_resetGraphB){
			m_pjHyperbolicGraphs.resetGraph();
		}
		
	}
	
}
