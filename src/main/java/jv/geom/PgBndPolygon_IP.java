package jv.geom;

import java.awt.Checkbox;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.number.PdArray_IP;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

/**
 * Inspector to control the parameters of polygonal boundary.
 */
public class PgBndPolygon_IP extends PsPanel implements ActionListener, ItemListener {

	protected PgBndPolygon	m_bndPolygon;
	protected TextField		m_tName;						   

	protected PdArray_IP	m_vertexPanel;
	protected int			m_visibleVectors = 5;
	protected int			m_visibleDim = 3;
	
	protected Checkbox		m_cIndiv;
	protected PsPanel		m_pSizes;
	/**
	 * Holds the Class object for the exact-class test in the constructor.
	 */
	static Class cachedClass;
/**
 * Constructor for PgBndPolygon_IP.
 */
public PgBndPolygon_IP() {
	// init this class only, not derived classes!
	Class thisClass = this.getClass();
	Class baseClass = cachedClass;
	if (baseClass == null) {
		try {
			baseClass = Class.forName("jv.geom.PgBndPolygon_IP");
		} catch(ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		cachedClass = baseClass;
	}
	// The GUI is built only for exactly this class. Subclasses call init() themselves.
	if (thisClass == baseClass) init(); // load and show the GUI
}
/**
 * Initialise the GUI.
 */
public void init() {
	super.init();
	
	// Set title.
	addTitle( PsConfig.getMessage(24035));
	
	Panel pName = new Panel( new GridLayout(1, 2));
	Label lName = new Label( PsConfig.getMessage(24052));
	pName.add( lName);
	m_tName = new TextField( "", 7);
	// Pressing Enter in the field fires actionPerformed, which renames the polygon.
	m_tName.addActionListener( this);
	pName.add( m_tName);
	add( pName);
	
	// help table to show vertices
	m_vertexPanel = new PdArray_IP(m_visibleVectors, m_visibleDim);
	m_vertexPanel.setParent( this);
	m_vertexPanel.update( this);
	add( m_vertexPanel);
	
	addLine(1);	
	// Add global sizes.
	PsPanel		pGlobalSizes= new PsPanel();
	PsPanel		pHeader = new PsPanel( new GridLayout( 1, 2));	
	pHeader.addSubTitle( PsConfig.getMessage(24102));
	Panel		pColorMode = new Panel( new GridLayout( 1, 2));
	m_cIndiv  =  new Checkbox( PsConfig.getMessage(24324));  
	m_cIndiv.addItemListener( this);
	pColorMode.add( m_cIndiv);
	pHeader.add( pColorMode);
	pGlobalSizes.add( pHeader);

	// The panel is left empty here and filled in setParent, because the color and size inspectors
	// need the polygon.
	m_pSizes = new PsPanel();
	pGlobalSizes.add( m_pSizes);
	add( pGlobalSizes);	
}
/**
 * @param parent	parent to send the info to
 */
public void setParent( PsUpdateIf parent) {
	super.setParent( parent);
	// The parent must be a PgBndPolygon, or the cast throws. init() must have run first, since
	// m_pSizes is used below.
	m_bndPolygon = (PgBndPolygon) parent;
	// Reference flags to geometrie.
	m_pSizes.removeAll();
	m_pSizes.add( m_bndPolygon.m_globalEdgeColor.newInspector("_IP"));
	m_pSizes.add( m_bndPolygon.m_globalEdgeSize.newInspector("_IP"));
	m_pSizes.validate();
}
/**
 * Display all fields of the boundary polygon.
 */
public boolean update( Object anObject) {
	PsDebug.notify("called");
	// Without a polygon, update reports success and changes nothing.
	if (m_bndPolygon == null)	{
		PsDebug.warning("missing pointSet");
		return true;
	}
	// display all data and settings of m_bndPolygon.
	if (anObject == m_bndPolygon) {
		// show the name
		PsPanel.setText( m_tName, m_bndPolygon.getName());
		// update help table to show vertices
		if  (m_bndPolygon.getVertices() != null) {
			m_vertexPanel.setVector( m_bndPolygon.getVertices(), PgPointSet_IP.m_header,
			 				m_bndPolygon.getNumVertices(), m_bndPolygon.getDimOfVertices());
		}				
		boolean bShow = m_bndPolygon.isShowingIndividualMaterial(); 
		PsPanel.setState( m_cIndiv, bShow);
		return true;
	}
	// upadate helper table for vertices
	else if (anObject == m_vertexPanel) { 
		// Edits in the vertex table are forwarded to the polygon with this inspector as the
		// source.
		m_bndPolygon.update(this);
		return true;
	} 
	return super.update( anObject);
}
/**
 * Item Listener interface.
 * @param event	ItemEvent
 */
public void itemStateChanged( ItemEvent event) {
	Object source = event.getSource();
	PsDebug.notify("entered");
	if (source == m_cIndiv) {
		boolean bShow = m_cIndiv.getState();
		m_bndPolygon.showIndividualMaterial( bShow);
		// The polygon is updated with itself as the source after the material flag changes.
		m_bndPolygon.update( m_bndPolygon);		
		return;
	}
}
/**
 * Action Listener interface.
 * @param event	ActionEvent
 */
public void actionPerformed( ActionEvent event) {
	PsDebug.notify("entered");
	Object	source = event.getSource();
	if (source == m_tName) {
		m_bndPolygon.setName( m_tName.getText()); 
		m_bndPolygon.update( this);
		return;
	}
}
}
