/*
 * Builds the dialog panel for refining or coarsening a polygon, or a polygon set, with one of four
 * curve schemes, and lists the steps applied so far. The radio buttons only hold a choice. When
 * Refine or Coarsen is pressed, actionPerformed reads the choice, adds an integer step code to the
 * workshop's sequence, runs the matching static method of PwRefinePolygon on the current geometry
 * and then calls the workshop's update. That update comes back into update here, which rebuilds
 * the history list from the sequence codes. setParent must be called first because every handler
 * dereferences the workshop.
 */
package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.geom.PgPolygon;
import jv.geom.PgPolygonSet;
import jv.object.PsConfig;
import jv.object.PsUpdateIf;
import jv.vecmath.PiVector;

import jvx.project.PjWorkshop_IP;

public class PwRefinePolygon_IP extends PjWorkshop_IP implements ItemListener
{
	// Members
	protected	Button					m_bCoarsen,  
										m_bRefine;
	/**
	 * Algorithm radio buttons in one group; Chaikin is checked at start, and Linear acts as the
	 * fallback branch in actionPerformed.
	 */
	protected	Checkbox				m_cChaikin,
										m_cDLG,
										m_cDFH,
										m_cRefine;
	protected	CheckboxGroup			m_gAlgorithm;
	protected	Checkbox				m_cShowControl;
	protected	List					m_list;
	/**
	 * Workshop holding the geometry and the step sequence; assigned in setParent.
	 */
	protected	PwRefinePolygon			m_wRefinePolygon;
	/**
	 * Class object of this exact type, cached once so the constructor runs init only for a direct
	 * instance and not for a subclass instance.
	 */
	private static Class ownClass;
	/**
	 * Constructor.
	 */
	public PwRefinePolygon_IP()
	{
		super();
		setTitle( PsConfig.getMessage( 54170));
		
		Class myClass = this.getClass();
		if (ownClass == null) {
			// look up this class once
			try {
				ownClass = Class.forName("jvx.geom.PwRefinePolygon_IP" );
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
		}
		if(ownClass == myClass)
			init();
  }
	
	/**
	 * Panel Dimension.
	 */
	public Dimension getDialogSize() 
	{
		return new Dimension(350,350);
	}
	/** 
	 * Initialize panel.
	 */
	public void init() 
	{	
		super.init();
		m_bRefine = new Button( PsConfig.getMessage( 54160));
		m_bRefine.addActionListener(this);
		m_bCoarsen = new Button( PsConfig.getMessage(54171));
		m_bCoarsen.addActionListener(this);
		
		m_gAlgorithm= new CheckboxGroup();
		// Radio buttons for algorithm selection.
		m_cChaikin	= new Checkbox( PsConfig.getMessage( 54172), m_gAlgorithm, true);
		m_cChaikin.addItemListener(this);
		m_cDLG		= new Checkbox( PsConfig.getMessage( 54173), m_gAlgorithm, false);
		m_cDLG.addItemListener(this);
		m_cDFH 				= new Checkbox(jv.object.PsConfig.getMessage(true, 54000, "DFH"), m_gAlgorithm, false);
		m_cDFH.addItemListener(this);
		m_cRefine 		= new Checkbox(PsConfig.getMessage(true, 54000, "Linear"), m_gAlgorithm, false);
		m_cRefine.addItemListener(this);
		Panel p = new Panel(new FlowLayout(FlowLayout.CENTER));
		// All four algorithms sit in a single row with four columns.
		Panel checkboxPanel = new Panel(new GridLayout(1, 4));
		checkboxPanel.add(m_cChaikin);
		checkboxPanel.add(m_cDLG);
		checkboxPanel.add(m_cDFH);
		checkboxPanel.add(m_cRefine);
		p.add(checkboxPanel);
		add(p);
		
		Panel buttonPanel = new Panel(new FlowLayout(FlowLayout.CENTER));
		buttonPanel.add(m_bRefine);
		buttonPanel.add(m_bCoarsen);
		add(buttonPanel);
		
		Panel checkboxPanel2 = new Panel(new FlowLayout(FlowLayout.CENTER));
		m_cShowControl = new Checkbox(PsConfig.getMessage(54174), false);
		m_cShowControl.addItemListener(this);
		checkboxPanel2.add(m_cShowControl);
		add(checkboxPanel2);
		
		Panel listPanel = new Panel(new GridLayout(1,1));
		m_list = new List(4);
		listPanel.add(m_list);
		add(listPanel);
	}
	
	public String getNotice() 
	{
		return PsConfig.getMessage(58044);
	}
	
	protected int getDialogButtons() 
	{
		// Adds bit value 8 to the superclass dialog-button flags.
		return super.getDialogButtons() | 8;
	}

	/**
	 * Only the control-grid toggle triggers work here; algorithm changes take effect at the next
	 * button press.
	 */
	public void itemStateChanged( ItemEvent event) 
	{	Object source;
		source = event.getSource();
		if(source == m_cShowControl) {
			m_wRefinePolygon.showControlGrid(m_cShowControl.getState());
			m_wRefinePolygon.update(m_wRefinePolygon);
		}

	}

	public void setParent( PsUpdateIf parent)
	{	super.setParent( parent);
		// Unchecked cast: any parent other than a PwRefinePolygon throws ClassCastException here.
		m_wRefinePolygon= (PwRefinePolygon) parent;
	}

	public boolean update( Object event)
	{	int i, len;
		PiVector seq;
		// Reads the raw m_data array, but only up to getSize entries. Codes map as follows:
		// Chaikin refine 2 and coarsen 3, DLG 0 and 1, Linear 4 and 5, DFH 6 and 7. For example,
		// the sequence 2, 3 lists Chaikin refine and then Chaikin coarsen.
		if (event == m_wRefinePolygon) {
			m_list.removeAll();
			seq= m_wRefinePolygon.m_refinementSequence;
			len= seq.getSize();
			for( i= 0; i< len; i++) {
				if(seq.m_data[i] == 2)
					m_list.add( PsConfig.getMessage( 54175));
				else if(seq.m_data[i] == 3)
					m_list.add( PsConfig.getMessage( 54176));
				else if(seq.m_data[i] == 0)
					m_list.add( PsConfig.getMessage( 54177));
				else if(seq.m_data[i] == 1)
					m_list.add( PsConfig.getMessage( 54178));
				else if(seq.m_data[i] == 6)
					m_list.add( PsConfig.getMessage( true, 54000,"DFH Refine"));
				else if(seq.m_data[i] == 7)
					m_list.add( PsConfig.getMessage( true, 54000,"DFH Coarsen"));
				else if(seq.m_data[i] == 4)
					m_list.add( PsConfig.getMessage( true, 54000,"Linear Refine"));
				else if(seq.m_data[i] == 5)
					m_list.add( PsConfig.getMessage( true, 54000,"Linear Coarsen"));
			}
			m_list.validate();
		}
		return super.update( event);
	}
	
	// Action events 
	public void actionPerformed( ActionEvent event)
	{	
		Object 			source	= event.getSource();
		PgPolygon		poly	= null;
		PgPolygonSet	polySet = null;
		// Only one of poly and polySet is set, depending on m_bSinglePolygon, and each branch
		// below tests the same flag to pick the matching overload.
		if(m_wRefinePolygon.m_bSinglePolygon)
			poly = (PgPolygon)m_wRefinePolygon.getGeometry();
		else
			polySet = (PgPolygonSet)m_wRefinePolygon.getGeometry();
		if( source == m_bRefine)
		{
			if( m_cChaikin.getState())
			{
				// The step code is recorded before the geometry is changed, so the history shows
				// the step even if the refinement call throws.
				m_wRefinePolygon.addSequenceEntry(2);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.refineChaikin(poly);
				else
					PwRefinePolygon.refineChaikin(polySet);
				m_wRefinePolygon.update(m_wRefinePolygon);
			} else if( m_cDLG.getState())
			  {
				m_wRefinePolygon.addSequenceEntry(0);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.refineDLG(poly);
				else
					PwRefinePolygon.refineDLG(polySet);
				m_wRefinePolygon.update(m_wRefinePolygon);
			} else if( m_cDFH.getState())
			  {
				// DFH refinement is the only scheme given a mask, taken from getFourPointMask; DFH
				// coarsening takes no mask.
				m_wRefinePolygon.addSequenceEntry(6);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.refineDFH(poly,PwRefinePolygon.getFourPointMask());
				else
					PwRefinePolygon.refineDFH(polySet,PwRefinePolygon.getFourPointMask());
				m_wRefinePolygon.update(m_wRefinePolygon);
			} else
			  {
				m_wRefinePolygon.addSequenceEntry(4);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.refineLinear(poly);
				else
					PwRefinePolygon.refineLinear(polySet);
				m_wRefinePolygon.update(m_wRefinePolygon);
			}
		} else if( source == m_bCoarsen)
		  {
			// Each coarsen code is the refine code of the same scheme plus one.
			if( m_cChaikin.getState())
			{
				m_wRefinePolygon.addSequenceEntry(3);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.coarsenChaikin(poly);
				else
					PwRefinePolygon.coarsenChaikin(polySet);
				m_wRefinePolygon.update(m_wRefinePolygon);
			} else if( m_cDLG.getState())
			  {
				m_wRefinePolygon.addSequenceEntry(1);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.coarsenDLG(poly);
				else
					PwRefinePolygon.coarsenDLG(polySet);
				m_wRefinePolygon.update(m_wRefinePolygon);
			} else if(m_cDFH.getState())
			  {
				m_wRefinePolygon.addSequenceEntry(7);
				if(m_wRefinePolygon.m_bSinglePolygon)
					PwRefinePolygon.coarsenDFH(poly);
				else
					PwRefinePolygon.coarsenDFH(polySet);
				m_wRefinePolygon.update(m_wRefinePolygon);
			} else {
            	m_wRefinePolygon.addSequenceEntry(5);
            	if(m_wRefinePolygon.m_bSinglePolygon)
            		PwRefinePolygon.coarsenLinear(poly);
            	else
            		PwRefinePolygon.coarsenLinear(polySet);
            	m_wRefinePolygon.update(m_wRefinePolygon);
            }
		}
		 else
			super.actionPerformed(event);
	}
}
