package jv.geom;

import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import jv.number.PiArray_IP;
import jv.number.PuString;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Polygon set inspector: Inspector for polygon sets.
 */
public class PgPolygonSet_IP extends PgPointSet_IP {

	//////////////////////////////////////////////////////////////////////
	// Fields:																	
	//////////////////////////////////////////////////////////////////////
 	/**
  	 * The current polygon set to be inspected.
  	 */
	protected PgPolygonSet	m_polygonSet;

	protected TextField		m_tNumPolygons;			// Number of polygons panel.
	protected Label			m_tDimPolygons;			// Dimension of polygons panel.
	protected PiArray_IP	m_polygonPanel;			// Polygon tuple panel.

 	/**
  	 * The maximum number of visible vectors in vertex panel.
  	 */
	protected int 			m_maxVisibleVectors  = 5;

 	/**
  	 * The maximum dimension of vectors in vertex panel.
  	 */
	protected int 			m_maxVisibleDim      = 7;

 	/**
  	 * The names of the values in the polygon panel.
  	 */
	private static String[] m_psHeader  ={ "0", "1", "2", "3", "4", "5", "6" };



	//////////////////////////////////////////////////////////////////////
	// Construction: 																
	//////////////////////////////////////////////////////////////////////
	/**
 	 * Polygon set inspector constructor.
 	 */
	public PgPolygonSet_IP() {
		// init() runs here only when this exact class is constructed; a subclass calls it itself,
		// so it runs once and after the subclass's field initializers.
		if( getClass() == jv.geom.PgPolygonSet_IP.class)
			init();
	}



	//////////////////////////////////////////////////////////////////////
	// Initializing:																
	//////////////////////////////////////////////////////////////////////
	/**
 	 * Initialize inspectable object.
 	 */
	public void init(){

		// initialize point set properties
		super.init();
		
		// add single line
		addLine(1);

		// add panel with text fields for number of polygons and dimension of polygons
		Panel pNumPolygons = new Panel( new GridLayout( 2, 2));
		// The 2 x 2 grid fills row by row, so the add order puts each label to the left of its
		// value.
		add( pNumPolygons);
		Label lNumPolygons = new Label( PsConfig.getMessage(24081));
		pNumPolygons.add( lNumPolygons);
		m_tNumPolygons = new TextField( "0", 7);
		m_tNumPolygons.addActionListener( this);
		pNumPolygons.add( m_tNumPolygons);

		Label lDimPolygons = new Label( PsConfig.getMessage(24082));
		pNumPolygons.add( lDimPolygons);
		m_tDimPolygons = new Label( "");
		pNumPolygons.add( m_tDimPolygons);

		// add polygon data for array of integer vectors
		m_polygonPanel = new PiArray_IP( m_maxVisibleVectors, m_maxVisibleDim);
		// Makes this inspector the panel's parent; update() handles the panel itself as event in a
		// separate branch.
		m_polygonPanel.setParent( this);
		add( m_polygonPanel);
	}

	/**
	 * Set parent of the inspector and copy some needed properties.
	 * @param parent  The object inspected with this inspector.
 	 */
	public void setParent(PsUpdateIf parent) {

		// reset parent as usual
		super.setParent(parent);

		// store parent properly
		m_polygonSet = (PgPolygonSet) parent;
	}



	//////////////////////////////////////////////////////////////////////
	// Update methods:															
	//////////////////////////////////////////////////////////////////////
	/**
 	 * Update from parent if parent has changed.
 	 * @param event  Event object identifying who changed and what changed.
 	 */
	public boolean update( Object event) { 

		PsDebug.notify( "called");

		// Before setParent() there is nothing to show, so the call returns true and no widget is
		// touched.
		if( m_polygonSet == null) {
			PsDebug.warning( "missing polygonSet");
			return true;
		}

		// update only if parent has changed
		if( event == m_polygonSet) {

			// update number of polygons
			PsPanel.setText(m_tNumPolygons, String.valueOf(m_polygonSet.getNumPolygons()));

			// update dimension of polygons
			int dim = m_polygonSet.m_dimOfPolygons;
			// A dimension of -1 is shown as a message text instead of as a number.
			if( dim == -1)
				PsPanel.setText( m_tDimPolygons, PsConfig.getMessage(28001));
			else
				PsPanel.setText( m_tDimPolygons, String.valueOf(dim));

			// update polygon array panel
			m_polygonPanel.setBounds( 0, m_polygonSet.getNumVertices()-1);
			// Columns are capped at m_maxVisibleDim, which matches the seven header names; a
			// maximum polygon dimension of 10 shows 7 columns.
			int polyLen = Math.min( m_polygonSet.getMaxDimOfPolygons(), m_maxVisibleDim);
			m_polygonPanel.setVector( m_polygonSet.getPolygons(), m_psHeader, 
				m_polygonSet.getNumPolygons(), polyLen);

			// update all other parameters
			return super.update(event);
		}
			
		// update by polygon array panel internal cell change
		else if ( event == m_polygonPanel) {
			// A cell edit in the panel is passed on to the polygon set with this inspector as
			// event, and no local refresh follows here.
			m_polygonSet.update(this);
			return true;
		}

		else {
			// update all other parameters
			return super.update(event);
		}
	}



	//////////////////////////////////////////////////////////////////////
	// User interaction methods: 													
	//////////////////////////////////////////////////////////////////////
	/** 
	 * Action event handler.
	 * @param event  Passed event.
	 */
	public void actionPerformed( ActionEvent event) {

		Object eSource = event.getSource();

		// handle change of number of polygon tuples in number of polygon panel
		if ( eSource == m_tNumPolygons) {

			String text = m_tNumPolygons.getText();
			// An empty field is ignored without a warning.
			if( PuString.isEmpty(text))
				return;
			try {
				// Non-numeric text and values outside the int range both raise
				// NumberFormatException, which is caught below.
				int num = Integer.parseInt(text);
				// An unchanged count returns early, so neither setNumPolygons() nor the update
				// broadcast runs.
				if( num == m_polygonSet.getNumPolygons())
					// same number: do nothing 
					return;
				else if( num >= 0) {
					// change number of polygons
					m_polygonSet.setNumPolygons( num);
					// update polygon set
					m_polygonSet.update(m_polygonSet);
				} else
					PsDebug.warning( "no negative numbers = "+text, this);
			} 
			catch (NumberFormatException e) {
				PsDebug.warning( "wrong format = "+text);
			}
		}

		// otherwise call default handler
		else
			super.actionPerformed(event);
	} 

}
