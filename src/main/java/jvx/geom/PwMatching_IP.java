/*
 * Builds the dialog panel for a matching workshop and turns its buttons and checkboxes into calls
 * on the PwMatching parent, which setParent stores. init lays out two independent option
 * checkboxes, a radio group of four pre-matching modes and two action buttons. itemStateChanged
 * pushes the pre-matching mode to the parent as soon as a radio box is selected, and
 * actionPerformed runs the match or quadrangulation on the parent's element set. The parent must
 * be set before any event arrives, since both handlers dereference it.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
* Interactive Panel to use the Matching tools.
*<p>
*/
public class PwMatching_IP extends PjWorkshop_IP
								   implements ItemListener {
	//////////////////////////////////////////////////////////////
	//	Instance Variables
	//////////////////////////////////////////////////////////////

	/** Workshop to work on. */
	PwMatching	m_pwMatching;
 	/** Checkboxes. */
    Checkbox	m_cGreedyMatching;
    Checkbox	m_cNoMatching;
    Checkbox	m_cDijkstraMatching;
    Checkbox	m_cConservativeMatching;
    Button		m_bMatch;
	/** Checkboxes. */
    Checkbox	m_cSingleToBoundary;
    Checkbox	m_cMatchBoundary;
    Button		m_bQuadrangulate;


	//////////////////////////////////////////////////////////////
	// 	Methods
	//////////////////////////////////////////////////////////////

	public PwMatching_IP() {
		// init runs here only when this exact class is instantiated, so a subclass can run its own
		// init without the panel being built twice.
		Class myClass = getClass();
		// Load this class once; init() runs only if no subclass is instantiated.
		if(ownClass == null) {
			try {
				ownClass = Class.forName("jvx.geom.PwMatching_IP");
			} catch(ClassNotFoundException e){
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if(myClass == ownClass)
			init();
	}
	/** Cached class object of this class. */
	static Class ownClass;
	
	public void init() {
	    super.init();

		setTitle(PsConfig.getMessage(54441));
		
		// Setup Parameter 
		PsPanel pCheckbox1 = new PsPanel( new GridLayout( 1, 2));
		// Starts checked, so the boundary-matching option below starts enabled, matching the rule
		// in itemStateChanged.
		m_cSingleToBoundary	= new Checkbox(PsConfig.getMessage(54442),true);
		m_cSingleToBoundary.addItemListener(this);
		pCheckbox1.add( m_cSingleToBoundary);
		m_cMatchBoundary	= new Checkbox(PsConfig.getMessage(54443),false);
		pCheckbox1.add( m_cMatchBoundary);
		m_cMatchBoundary.addItemListener(this);
		add( pCheckbox1);
		add( new Label( PsConfig.getMessage(58087)));

		PsPanel pCheckbox = new PsPanel( new GridLayout( 2, 2));
		
		// The group keeps exactly one pre-matching box selected; the conservative box starts
		// selected.
		CheckboxGroup cbg = new CheckboxGroup();
		m_cGreedyMatching	= new Checkbox(PsConfig.getMessage(54444),cbg,false);
		m_cGreedyMatching.addItemListener(this);
		pCheckbox.add( m_cGreedyMatching);
		
		m_cNoMatching		= new Checkbox(PsConfig.getMessage(54445),cbg,false);
		m_cNoMatching.addItemListener(this);
		pCheckbox.add( m_cNoMatching);

		m_cDijkstraMatching	= new Checkbox(PsConfig.getMessage(54446),cbg,false);
		m_cDijkstraMatching.addItemListener(this);
		pCheckbox.add( m_cDijkstraMatching);

		m_cConservativeMatching
							= new Checkbox(PsConfig.getMessage(54447),cbg,true);
		m_cConservativeMatching.addItemListener(this);
		pCheckbox.add( m_cConservativeMatching);

		add( pCheckbox);
		
		PsPanel m_pButtons = new PsPanel();
		m_pButtons.setLayout( new FlowLayout());
		m_bMatch = new Button( PsConfig.getMessage(54448));
		m_bMatch.addActionListener(this);
		m_pButtons.add( m_bMatch);

		m_bQuadrangulate = new Button( PsConfig.getMessage(54449));
		m_bQuadrangulate.addActionListener(this);
		m_pButtons.add( m_bQuadrangulate);

		add( m_pButtons); 
 	}
	public String getNotice() {
		return PsConfig.getMessage(58088);
	}

	/**
	 * Adds the flag bit 8 to whatever dialog buttons the superclass requests.
	 */
	protected int getDialogButtons() {
		return	super.getDialogButtons()
				| 8; 
	}
	public Dimension getDialogSize() {
		return new Dimension( 400, 400);
	}
	public void setParent(PsUpdateIf parent) {
		super.setParent( parent);
		// The cast fails with a ClassCastException if the parent is not a PwMatching.
		m_pwMatching = (PwMatching)parent;
	}

	//////////////////////////////////////////////////////////////
	//	Event Reaction Methods
	//////////////////////////////////////////////////////////////
	
	/**
	 * Catch button events.
	 * Let superclass handle finish, cancel.
	 * @param event action event yielding from button push.
	 */
	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if( source == m_bMatch) {
			Color bg = m_bMatch.getBackground();
			// Matching needs an element set with three vertices per element; any other dimension
			// only logs a warning and nothing is changed.
			if( m_pwMatching.m_elementSet.getDimOfElements() != 3)
				PsDebug.warning( "Geometry is not triangulated.");
			else {
				// The button is shown red while the synchronous match runs and gets its old
				// background back afterwards.
				m_bMatch.setBackground( Color.red);
				if( !m_cSingleToBoundary.getState()) {
					m_pwMatching.match();
				} else {
					// With the single-to-boundary option, inner matching always runs; the boundary
					// pass below runs only if the second checkbox is also set.
					m_pwMatching.matchAllInner();
					if( m_cMatchBoundary.getState( )) {
						// first do with conservative
						m_pwMatching.setPreMatching( 0);
						// The boundary pass always uses pre-matching 0, so after it the mode from
						// the radio group is written back to the parent. The final else, which
						// uses 3, corresponds to the no-matching box.
						m_pwMatching.match();
						// then restore the selected pre-matching
						if( m_cGreedyMatching.getState())
							m_pwMatching.setPreMatching( 2);
						else if( m_cDijkstraMatching.getState())
							m_pwMatching.setPreMatching( 1);
						else if( m_cConservativeMatching.getState())
							m_pwMatching.setPreMatching( 0);
						else
							m_pwMatching.setPreMatching( 3);
					}
				}
				m_bMatch.setBackground( bg);
			}
		} else if( source == m_bQuadrangulate)
			m_pwMatching.makeQuadrangulation();
		else 
			super.actionPerformed( event);
	}
	/**
	 * Catch checkboxes.
	 * @param event action event yielding from checkboxes.
	 */
	public void itemStateChanged(ItemEvent event) {
		Object source = event.getSource();
		if( source == m_cGreedyMatching) {
			// Only a box becoming selected sets the mode; a deselected box is ignored. The code
			// maps greedy to 2, Dijkstra to 1, conservative to 0 and no matching to 3.
			if( m_cGreedyMatching.getState())
				m_pwMatching.setPreMatching( 2);
		} else if( source == m_cDijkstraMatching) {
			if( m_cDijkstraMatching.getState())
				m_pwMatching.setPreMatching( 1);
		} else if( source == m_cConservativeMatching) {
			if( m_cConservativeMatching.getState())
				m_pwMatching.setPreMatching( 0);
		} else if( source == m_cNoMatching) {
			if( m_cNoMatching.getState())
				m_pwMatching.setPreMatching( 3);
		} else if( source == m_cSingleToBoundary) {
			// The boundary option only matters when single-to-boundary is set. Events from
			// m_cMatchBoundary itself fall through with no action, since its state is read only
			// when Match is pressed.
			if( m_cSingleToBoundary.getState())
				m_cMatchBoundary.setEnabled( true);
			else
				m_cMatchBoundary.setEnabled( false);
		}
	} 
	
}
