package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Manipulator for a polygon set.
 */
public class PgPolygonSet_MP extends PgPointSet_MP {

	//////////////////////////////////////////////////////////////////////
	// Fields:																	
	//////////////////////////////////////////////////////////////////////
 	/**
  	 * The polygon set to be manipulated.
  	 */
	protected PgPolygonSet	m_polygonSet;

	protected Checkbox		m_cPolygon;				// Polygon painting.
	protected Checkbox		m_cPolygonNormal;		// Normal painting.
	/**
	 * Kept as a field so update() can disable the color selection while polygon colors are shown.
	 */
	protected PsPanel	 	m_pPolygonColor;		// Color panel.


	//////////////////////////////////////////////////////////////////////
	// Constructor:																
	//////////////////////////////////////////////////////////////////////
	/**
 	 * Polygon set manipulator default constructor.
 	 */
	public  PgPolygonSet_MP() {
		// init() runs here only for this exact class; subclasses call it themselves, so it runs
		// once and after their field initializers.
		if( getClass() == jv.geom.PgPolygonSet_MP.class)
			init();
	}



	//////////////////////////////////////////////////////////////////////
	// Initializing:																
	//////////////////////////////////////////////////////////////////////
	/**
 	 * Initialize manipulator.
 	 */
	public void init(){

		super.init();

		// use grid layout
		m_pSwitches.setLayout( new GridLayout( 4, 2));

		// add polygon checkbox
		m_cPolygon = new Checkbox( PsConfig.getMessage(24023));
		m_cPolygon.addItemListener( this);
		m_pSwitches.add( m_cPolygon);

		// add polygon normal checkbox
		m_cPolygonNormal = new Checkbox( PsConfig.getMessage(24083));
		m_cPolygonNormal.addItemListener( this);
		// Starts disabled; update() enables it only when the set has polygon normals.
		m_cPolygonNormal.setEnabled( false);
		m_pSwitches.add( m_cPolygonNormal);
	}

	/**
	 * Set parent of the manipulator and copy some needed properties.
	 * @param parent  The object manipulated with this manipulator.
 	 */
	public void setParent(PsUpdateIf parent) {

		// reset parent as usual
		super.setParent(parent);

		// store parent properly
		m_polygonSet = (PgPolygonSet) parent;

		// show global size panel and validate
		m_pGlobalSizes.add( m_polygonSet.m_globalPolygonSize.newInspector("_IP"));
		// Validate after adding to a container that may already be laid out, so the new inspector
		// gets a size.
		m_pGlobalSizes.validate();

		// add polygon color selection renderer
		m_pPolygonColor = m_polygonSet.m_globalPolygonColor.newInspector("_IP");
		m_pGlobalColor.add( m_pPolygonColor);
		m_pGlobalColor.validate();
	}



	//////////////////////////////////////////////////////////////////////
	// Update:																		
	//////////////////////////////////////////////////////////////////////
	/**
 	 * Update all visual components.
 	 * @param event  Event object identifying who changed and what changed.
 	 */
	public boolean update( Object event) { 

		PsDebug.notify( "called");
		// Before setParent() the call returns true and no component is touched.
		if( m_polygonSet == null) {
			PsDebug.warning( "missing polygonSet");
			return true;
		}

		// update enable and disable properties
		if( event == m_polygonSet) {

			// enable or disable polygon color selection field
			PsPanel.setEnabled( m_pPolygonColor, !m_polygonSet.isShowingPolygonColors());	

			// enable or disable polygon normal checkbox
			PsPanel.setEnabled( m_cPolygonNormal, m_polygonSet.hasPolygonNormals());

			// update polygon normal on/off
			PsPanel.setState( m_cPolygonNormal, m_polygonSet.isShowingPolygonNormals());

			// update show polygon on/off
			PsPanel.setState( m_cPolygon, m_polygonSet.isShowingPolygons());

		}

		// update all other parameters
		return super.update(event);
	}
 


	//////////////////////////////////////////////////////////////////////
	// User interaction methods: 													
	//////////////////////////////////////////////////////////////////////
	/** 
	 * Item state changed event handler: Switch button pressed.
	 * @param event  Passed event.
	 */
	public void itemStateChanged( ItemEvent event) {

		Object eSource = event.getSource();
		PsDebug.notify( "entered");

		// handle polygon normal toggling
		if ( eSource == m_cPolygonNormal) {
			// getState() already holds the new value when the item event arrives.
			m_polygonSet.showPolygonNormals( m_cPolygonNormal.getState()); 
		}
		// handle polygons toggling
		else if ( eSource == m_cPolygon) {
			m_polygonSet.showPolygons( m_cPolygon.getState()); 
		}
		// otherwise call default handler
		else {
			// Other sources are handled by the super class; the return skips the polygon set
			// update below.
			super.itemStateChanged( event);
			return;
		}
		// update polygon set
		m_polygonSet.update(this);
	}
}
