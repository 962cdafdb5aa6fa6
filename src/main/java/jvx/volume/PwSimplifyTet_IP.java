package jvx.volume;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Implementation of interactive panel for PwSimplifyTet.
 */
public class PwSimplifyTet_IP extends PjWorkshop_IP implements ActionListener,  ItemListener {

	/**
	 * Select shortest edge.
	 */
	protected Checkbox	m_cShortestEdge;
	/**
	 * Select first edge.
	 */
	protected Checkbox	m_cFirstEdge;
	/**
	 * Select edge of highest valence.
	 */
	protected Checkbox	m_cHighestValence;
	
	/**
	 * Button to start simplification.
	 */
	protected Button			m_bCollapseEdge;
	
	/**
	 * Instance of corresponding workshop.
	 */
	protected PwSimplifyTet		m_pwSimplifyTet;

	/**
	 * Constructor.
	 */
	public PwSimplifyTet_IP(){
		super();
		// Message key 54000 is looked up, with the given text used as fallback.
		setTitle(PsConfig.getMessage(true, 54000, "Simplify TetraSet"));
		// Only the exact class calls init here, so a subclass initializes once from its own
		// constructor.
		if (getClass() == PwSimplifyTet_IP.class)
			init();
	}

	/**
	 * Initialize user interface.
	 */
	public void init(){
		super.init();

		// Selection mode
		PsPanel modePanel = new PsPanel(new GridLayout(3,1));
		// The group allows one checked mode at a time; Shortest Edge is checked initially.
		CheckboxGroup cbgEdgeSelectionMode = new CheckboxGroup();
		m_cShortestEdge	 	= new Checkbox("Shortest Edge"	 , true, cbgEdgeSelectionMode);
		m_cShortestEdge	 	.addItemListener(this);
		modePanel.add(m_cShortestEdge);
		m_cFirstEdge	 	= new Checkbox("First Edge"	 , false, cbgEdgeSelectionMode);
		m_cFirstEdge	 	.addItemListener(this);
		modePanel.add(m_cFirstEdge);
		m_cHighestValence	 	= new Checkbox("Highest Valence"	 , false, cbgEdgeSelectionMode);
		m_cHighestValence	 	.addItemListener(this);
		modePanel.add(m_cHighestValence);
		add(modePanel);

		PsPanel buttonPanel = new PsPanel(new FlowLayout());
		m_bCollapseEdge = new Button("Collapse Edge");
		m_bCollapseEdge.addActionListener(this);
		buttonPanel.add(m_bCollapseEdge);
		add(buttonPanel);

	}

	/**
	 * Set the workshop application to work with. Called by Workshop when
	 * added to Application, or directly by Application.
	 * @param parent PsUpdatIf_Object
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		// The parent must be a PwSimplifyTet; actionPerformed dereferences this field.
		m_pwSimplifyTet = (PwSimplifyTet) parent;
	}

	/**
	 * User interface is calling the action listener whenever a button is
	 * pressed.
	 * @param e ActionEvent containing e.g. source of action.
	 */
	public void actionPerformed(ActionEvent e) {
		// Get object causing the event
		Object source = e.getSource();
		
		// Check if this is the event from the start simplifying button.
		if (source == m_bCollapseEdge){
			
			// The mode is read when the button is pressed, so itemStateChanged needs no action.
			if (m_cFirstEdge.getState()){
				PwSimplifyTet.collapseFirstEdge(m_pwSimplifyTet.m_tetraSet);
			}
			else if (m_cShortestEdge.getState()){
				PwSimplifyTet.collapseShortestEdge(m_pwSimplifyTet.m_tetraSet);
			}
			else if (m_cHighestValence.getState()){
				PwSimplifyTet.collapseHighestValenceEdge(m_pwSimplifyTet.m_tetraSet);
			}
			// Notifies listeners so displays show the changed tetra set; m_tetraSet must have been
			// given by setGeometry first.
			m_pwSimplifyTet.m_tetraSet.update(m_pwSimplifyTet.m_tetraSet);
		}
		// Get super update on standard actions.
		super.actionPerformed(e);
	}
	
// ////////////////////////////////////////////////////////////////////////
// Interface ItemListener:
// ////////////////////////////////////////////////////////////////////////

	/**
	 * User interface is calling the item listener whenever a Checkbox is changed.
	 * @param e ItemEvent containing action command.
	 */
	public void itemStateChanged(ItemEvent e) {
	}

    /**
     * Get highlighted info into information message.
     *
     * @return String
     */
    public String getNotice() {
        // Uses the same message key as the panel title.
        return PsConfig.getMessage(true, 54000, "Simplify TetraSet by Edge Collapse. Test different ways to select edges to collapse.");
    }

}
