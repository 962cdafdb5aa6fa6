/*
 * Builds the dialog panel through which a user picks one of thirteen subdivision schemes for an
 * element set, applies it, undoes it and views the history of applied steps. Every scheme checkbox
 * shares one CheckboxGroup, and each scheme is identified by an integer code from 0 to 12. That
 * code is stored in the workshop's m_lastRefinement, and the same code indexes DESCRIPTION_TEXT. A
 * checkbox change records the code, and the Refine or Undo buttons call the workshop and then its
 * update. That update comes back into update here, which re-selects the checkbox, refreshes the
 * description and rebuilds the history list from the workshop's refinement sequence.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsMultiLineLabel;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

/**
 * Interactive panel to select and apply refinement schemes to an element set.
 */

public class PwRefineElementSet_IP 
	extends PjWorkshop_IP 
	implements ItemListener
{
	/**
	 * Workshop that performs the refinements; assigned in setParent and used by every event
	 * handler, so setParent must run before any event arrives.
	 */
	protected PwRefineElementSet	m_workshop;
	protected CheckboxGroup			m_gRefine;
	/**
	 * Radio choices of one group; the code each one maps to is fixed by the branches in update,
	 * itemStateChanged and actionPerformed, not by the order declared here.
	 */
	protected Checkbox				m_cRivara,
									m_cDooSabin,
									m_cIntoFour,
									m_cButterfly,
									m_cQuadrisection,
									m_cCatmullClark,
									m_cLoop,			
									m_cSqrt3,
									m_cSqrt2,			
									m_cSqrt2Quad,		
									m_cSqrt2QuadFlat,	
									m_cBarycentric,	
									m_cSplitCentral;	
	/**
	 * Independent toggle outside the group that shows or hides the workshop's control grid.
	 */
	protected Checkbox				m_cShowControl;
	protected Button				m_bRefine,
									m_bUndo;
	/**
	 * Four-row list showing the applied refinement steps, rebuilt completely on each workshop
	 * update.
	 */
	protected List					m_list;
	protected PsMultiLineLabel		m_description;
	/**
	 * Descriptions indexed by scheme code: entries 0 to 7 come from numbered messages and entries
	 * 8 to 12 carry fallback text, so the array length of 13 must match the highest code plus one.
	 */
	protected static final String[] DESCRIPTION_TEXT =
	{
		PsConfig.getMessage(58034),
		PsConfig.getMessage(58035),
		PsConfig.getMessage(58036),
		PsConfig.getMessage(58037),
		PsConfig.getMessage(58038),
		PsConfig.getMessage(58039),
		PsConfig.getMessage(58040),
		PsConfig.getMessage(58041),
		PsConfig.getMessage(true, 58000, "Sqrt(2) (or 4-8) Subdivision " +
		    "(Luiz Velho and Denis Zorin): " +
            "New vertices will be inserted at " +
		    "the mid points of cells. " +
		    "The default cells are two neighbouring triangles, not triangular faces " +
		    "or triangles without cell neighbour are used as cells. " +
		    "Each cell gets parted into triangles, each touching two of " +
		    "the original cell vertices and the new cell mid point. " +
		    "The new position of an original vertex touching n cells gets " +
            "recomputed by blending half its original position with 1/(2n) " +
		    "times the sum of all old neighbouring vertices."),
		PsConfig.getMessage(true, 58000, "Barycentric subdivision scheme: splits each element of valence k in 2*k triangles."),
		PsConfig.getMessage(true, 58000, "Sqrt(2) (or 4-8) Subdivision " +
		    "(Luiz Velho and Denis Zorin): " +
		    "New vertices will be inserted at " +
		    "the mid points of faces. " +
		    "New faces are built from" +
		    "neighbouring old vertices and the two new vertices " +
		    "in adjacent faces. " +
		    "The new position of an original vertex " +
		    "touching n faces gets recomputed by blending half " +
		    "its original position with 1/(2n) times the sum of all " +
		    "old neighbouring vertices."),
		PsConfig.getMessage(true, 58000, "Sqrt(2) Quad Refinement " +
			"New vertices will be inserted at " +
			"the mid points of faces. " +
			"New faces are built from " +
			"neighbouring old vertices and the two new vertices " +
			"in adjacent faces."),
		PsConfig.getMessage(true, 58000, "Central split by inserting a mid point to each " +
			"face and connecting it to all vertices of the" +
			"face by new edges.")
	};
	/**
	 * Class object of this exact type, cached once across instances so the constructor can tell a
	 * direct instance from a subclass instance.
	 */
	private static Class ownClass;


  /**
	 * Constructor.
	 */
	public PwRefineElementSet_IP()
	{
		// The title is set before init runs, so it is in place whether or not init is called from
		// this constructor.
		setTitle( PsConfig.getMessage( 54150));

		Class myClass = this.getClass();
		if (ownClass == null) {
			// look up this class once
			try {
				ownClass = Class.forName("jvx.geom.PwRefineElementSet_IP" );
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		// init runs here only for a direct instance; for a subclass the classes differ and init is
		// not called from this constructor.
		if(ownClass == myClass)
			init();
	}
	
	/** 
	 * Initialize panel.
	 */
	public void init()
	{	
		super.init();

		// Three grids split the scheme checkboxes: six in the 3x2 grid, four in the first 2x2 grid
		// and three in the second 2x2 grid.
		Panel panel = new Panel( new GridLayout( 3, 2));
		Panel panel1= new Panel( new GridLayout( 2, 2));
		Panel pRef  = new Panel( new GridLayout( 2, 2));
		m_gRefine			= new CheckboxGroup();
		m_cIntoFour			= new Checkbox( PsConfig.getMessage(54151), m_gRefine, false);
		m_cIntoFour.addItemListener( this);
		panel.add( m_cIntoFour);
		m_cQuadrisection	= new Checkbox( PsConfig.getMessage(54152), m_gRefine, false);
		m_cQuadrisection.addItemListener( this);
		panel.add( m_cQuadrisection);
		m_cButterfly		= new Checkbox( PsConfig.getMessage(54153), m_gRefine, false);
		m_cButterfly.addItemListener( this);
		panel1.add( m_cButterfly);
		m_cLoop				= new Checkbox( PsConfig.getMessage(54154), m_gRefine, false);
		m_cLoop.addItemListener( this);
		panel1.add( m_cLoop);
		m_cSqrt2 				= new Checkbox( PsConfig.getMessage(54155), m_gRefine, false);
		m_cSqrt2.addItemListener( this);
		panel1.add( m_cSqrt2);
		m_cSqrt3				= new Checkbox( PsConfig.getMessage(54156), m_gRefine, false);
		m_cSqrt3.addItemListener( this);
		panel1.add( m_cSqrt3);
		// Doo-Sabin is the only box checked at start, which is why the description below starts at
		// index 2, the Doo-Sabin code.
		m_cDooSabin			= new Checkbox( PsConfig.getMessage(54157), m_gRefine, true );
		m_cDooSabin.addItemListener( this);
		pRef.add( m_cDooSabin);
		m_cCatmullClark		= new Checkbox( PsConfig.getMessage(54158), m_gRefine, false);
		m_cCatmullClark.addItemListener( this);
		pRef.add( m_cCatmullClark);
		m_cRivara			= new Checkbox( PsConfig.getMessage(54159), m_gRefine, false);
		m_cRivara.addItemListener( this);
		panel.add( m_cRivara);
		m_cBarycentric          = new Checkbox(PsConfig.getMessage(true, 54000, "Barycentric"), m_gRefine, false);
		m_cBarycentric.addItemListener( this);
		panel.add( m_cBarycentric);
		m_cSqrt2Quad             = new Checkbox(PsConfig.getMessage(true, 54000, "Sqrt(2) (Quad) Smooth"), m_gRefine, false);
		m_cSqrt2Quad.addItemListener( this);
		pRef.add(m_cSqrt2Quad);
		m_cSqrt2QuadFlat          = new Checkbox(PsConfig.getMessage(true, 54000, "Sqrt(2) (Quad) Flat"), m_gRefine, false);
		m_cSqrt2QuadFlat.addItemListener( this);
		panel.add(m_cSqrt2QuadFlat);
		m_cSplitCentral          = new Checkbox(PsConfig.getMessage(true, 54000, "Central Split"), m_gRefine, false);
		m_cSplitCentral.addItemListener( this);
		panel.add(m_cSplitCentral);
		add( panel);
		addLine( 1);
		add( panel1);
		addLine( 1);
		add( pRef);
		Panel buttons	= new Panel();
		buttons.setLayout( new FlowLayout( FlowLayout.CENTER));
		m_bRefine	= new Button( PsConfig.getMessage( 54160));
		m_bRefine.addActionListener( this);
		buttons.add( m_bRefine);
		m_bUndo		= new Button( PsConfig.getMessage( 54161));
		m_bUndo.addActionListener( this);
		buttons.add( m_bUndo);
		add( buttons);
		
		// The history header is followed by the control-grid toggle in one row, and the history
		// list sits underneath.
		PsPanel pCheckbox = new PsPanel( new GridLayout(1,2));
		pCheckbox.add( new Label("Subdivision History:"));
		m_cShowControl        = new Checkbox(PsConfig.getMessage(54162), false);
		m_cShowControl.addItemListener(this);
		pCheckbox.add( m_cShowControl );
		add(pCheckbox);
		Panel listPanel = new Panel(new GridLayout(1,1));
		m_list = new List(4);
		listPanel.add(m_list);
		add(listPanel);
	  m_description=new PsMultiLineLabel();
		// Index 2 matches the initially checked Doo-Sabin box, so the initial text agrees with the
		// initial selection.
		m_description.setText(DESCRIPTION_TEXT[2]);
		PsPanel pNotice = new PsPanel(); 
		pNotice.setInsetSize(5); 
		pNotice.setBorderType(3);
		pNotice.add(m_description); 
		add(pNotice);
	}
	
	public Dimension getDialogSize()
	{
		return new Dimension(400,600);
	}

	public String getNotice()
	{
		return PsConfig.getMessage(58043);
	}
	
	protected int getDialogButtons()
	{
		// Adds bit value 8 to whatever dialog-button flags the superclass reports.
		return super.getDialogButtons() | 8;
	}
	
/**
 * The panel needs an external reference to the workshop. This method
 * sets this reference.
 * @param parent jv.object.PsUpdateIf.
 */
	public void setParent( PsUpdateIf parent)
	{	super.setParent( parent);
		// The parent is cast without a check, so any parent other than a PwRefineElementSet throws
		// ClassCastException here.
		m_workshop= (PwRefineElementSet) parent;
	}

  /**
	 * Update panel content.
	 */
	public boolean update( Object event)
	{	int i, len, ind;
		PiVector seq;

		// Only updates sent by the workshop itself refresh the controls; every event is still
		// passed to the superclass at the end.
		if (event == m_workshop) {
			PsPanel.setState(m_cShowControl, m_workshop.isShowingControlGrid());
			// Translates the stored scheme code back to its checkbox; for example code 5 selects
			// Catmull-Clark. A code outside 0 to 12 leaves cb null.
			ind= m_workshop.m_lastRefinement;
	    Checkbox cb = null;
			if (ind == 3)
	      cb = m_cButterfly;
			else if (ind == 2)
	      cb = m_cDooSabin;
			else if (ind == 1)
	      cb = m_cRivara;
			else if (ind == 0)
        cb = m_cIntoFour;
      else if (ind == 4)
        cb = m_cQuadrisection;
      else if (ind == 5)
        cb = m_cCatmullClark;
      else if (ind == 6)
        cb = m_cLoop;
      else if (ind == 7)
        cb = m_cSqrt3;
      else if (ind == 8)
        cb = m_cSqrt2;
      else if (ind == 9)
        cb = m_cBarycentric;
      else if (ind == 10)
        cb = m_cSqrt2Quad;
      else if (ind == 11)
        cb = m_cSqrt2QuadFlat;
      else if (ind == 12)
        cb = m_cSplitCentral;
      // The selection and description are rewritten only when they differ from the current state,
      // so an update caused by a user click does not reset what is already shown.
      if (cb != m_gRefine.getSelectedCheckbox()) {
        m_gRefine.setSelectedCheckbox(cb);
        m_description.setText(DESCRIPTION_TEXT[ind]);
        m_description.validate();
      }
			// The history is cleared and refilled from the whole sequence each time, so entries
			// removed by undo disappear from the list.
			m_list.removeAll();
			seq= m_workshop.m_refineSequence;
			len= seq.getSize();
			for( i= 0; i< len; i++) {
				// Each stored code adds one line of text in sequence order; for example a sequence
				// of 2, 6 lists Doo-Sabin and then Loop. A code without a branch adds nothing.
				ind= seq.getEntry( i);
				if (ind == 3)
					m_list.add( PsConfig.getMessage( 54163));
				else if (ind == 2)
					m_list.add( PsConfig.getMessage( 54164));
				else if (ind == 1)
					m_list.add( PsConfig.getMessage( 54165));
				else if (ind == 0)
					m_list.add( PsConfig.getMessage( 54151));
      else if (ind == 4)
        m_list.add( PsConfig.getMessage(54152));
      else if (ind == 5)
        m_list.add( PsConfig.getMessage(54166));
      else if (ind == 6)
        m_list.add( PsConfig.getMessage(54167));
      else if(ind == 7)
        m_list.add( PsConfig.getMessage(54168));
      else if(ind == 8)
        m_list.add( PsConfig.getMessage(54169));
      else if(ind == 9)
        m_list.add( PsConfig.getMessage(true, 54000, "Barycentric"));
			else if(ind == 10)
			   m_list.add( PsConfig.getMessage(true, 54000, "Sqrt(2) (Quad) Smooth"));
			else if(ind == 11)
				m_list.add( PsConfig.getMessage(true, 54000, "Sqrt(2) (Quad) Flat"));
      else if (ind == 12) {
        m_list.add(PsConfig.getMessage(true, 54000, "Central Split"));
      }
		}
			m_list.validate();
		}

		// The superclass update runs for every event, including those that did not come from the
		// workshop.
		return super.update( event);
	}

/**
 * Handle checkbox listener.
 */
	public void itemStateChanged( ItemEvent event)
	{	Object source;
		// The value -1 marks an event source that is not a scheme checkbox.
		int ind= -1;
		
		source= event.getSource();
		// The grid toggle is handled first and returns early, so it never changes the remembered
		// scheme code.
		if(source == m_cShowControl) {
			m_workshop.showControlGrid(m_cShowControl.getState());
			m_workshop.update(m_workshop);
			return;
		}
		if(source == m_cRivara)
	    ind = 1;
		else if (source == m_cDooSabin)
		  ind = 2;
		else if (source == m_cIntoFour)
		  ind = 0;
		else if (source == m_cButterfly)
	    ind = 3;
    else if (source == m_cQuadrisection)
      ind = 4;
    else if(source == m_cCatmullClark)
			ind = 5;
    else if(source == m_cLoop)
      ind = 6;
    else if(source == m_cSqrt3)
      ind = 7;
    else if(source == m_cSqrt2)
      ind = 8;
    else if(source == m_cBarycentric)
      ind = 9;
    else if(source == m_cSqrt2Quad)
      ind = 10;
    else if(source == m_cSqrt2QuadFlat)
      ind = 11;
    else if(source == m_cSplitCentral)
      ind = 12;
    // The chosen code is written into the workshop so that a later update re-selects the same box,
    // and the matching description is shown.
    if (ind != -1) {
    	m_workshop.m_lastRefinement= ind;
    	m_description.setText(DESCRIPTION_TEXT[ind]);
    	m_description.repaint();
    }
	}
	
/**
 * Handle button action.
 */
	public void actionPerformed( ActionEvent event)
	{	Object source;
		
		source= event.getSource();
		// Applies the first checked scheme in this order; since the group allows one selection, at
		// most one branch runs.
		if( (source == m_bRefine)) {
			try {
				if(m_cRivara.getState())
					m_workshop.refineRivara();
				else if (m_cIntoFour.getState())
					m_workshop.refineGlobalIntoFour();				
				else if (m_cDooSabin.getState())
					m_workshop.refineDooSabin();
				else if (m_cButterfly.getState())
					m_workshop.refineButterfly();			
				else if(m_cLoop.getState())
					m_workshop.refineLoop();
				else if(m_cQuadrisection.getState())
					m_workshop.refineQuadrisection();
				else if(m_cCatmullClark.getState())
					m_workshop.refineCatmullClark();
			  else if(m_cSqrt3.getState())
          m_workshop.refineSqrt3();
        else if(m_cSqrt2.getState())
          m_workshop.refineSqrt2();
        else if(m_cBarycentric.getState())
          m_workshop.refineBarycentric();
        else if (m_cSqrt2Quad.getState())
        	m_workshop.refineQuadSqrt2();
				else if (m_cSqrt2QuadFlat.getState())
					m_workshop.refineQuadSqrt2Flat();
				else if (m_cSplitCentral.getState())
					m_workshop.refineSplitCentral();
				// The workshop update runs only after a successful refinement and in turn
				// refreshes this panel through update.
				m_workshop.update( m_workshop);
			} catch( OutOfMemoryError err) {
				System.out.println("Hey");
				PsDebug.outOfMemory( err);
				System.out.println("Heya");
				return;
			}

		} else if( source == m_bUndo) {
			// Undo is followed by the same workshop update, so the history list shrinks to match.
			m_workshop.undo();
			m_workshop.update( m_workshop);

		} else  {
			// Buttons other than Refine and Undo fall through to the superclass handler.
			super.actionPerformed( event);
		}
	}
}
