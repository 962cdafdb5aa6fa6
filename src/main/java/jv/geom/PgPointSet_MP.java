/*
 * Builds an inspector panel for how a point set is displayed. It has a grid of checkboxes for
 * labels, transparency, vector fields, bounding box, vertex normals and vertices, plus panels for
 * global colors and sizes. init lays out the widgets, and setParent must follow it to bind the
 * point set and fill the color and size panels with inspectors of its global properties. update
 * copies the point set's current flags into the checkboxes. itemStateChanged pushes a user's
 * toggle back into the point set and asks it to update.
 */
package jv.geom;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

//---------------------------------------------------
public class PgPointSet_MP extends PsPanel implements ItemListener
//---------------------------------------------------
{
	// The pointSet to view.
	protected PgPointSet m_pointSet;

	// Switches to select things to show for the pointSet.
	protected Panel m_pSwitches;            // switches panel
	/**
	 * init adds only the RGB/HSB header here; setParent adds the color inspectors of the bound
	 * point set.
	 */
	protected PsPanel m_pGlobalColor;      // global colors panel
	/**
	 * init gives this panel only a subtitle; setParent fills it with the size and transparency
	 * inspectors of the bound point set.
	 */
	protected PsPanel m_pGlobalSizes;      // global sizes panel
	protected Checkbox  m_cLabels;        // show labels checkbox
	protected Checkbox  m_cTransparency;  // show transparency checkbox
	protected Checkbox  m_cVertex;        // show vertex checkbox
	/**
	 * update enables this box only when the point set has vertex normals.
	 */
	protected Checkbox  m_cVertexNormal;  // show vertex normals checkbox
	/**
	 * Created disabled; update enables it only when the point set has at least one vector field.
	 */
	protected Checkbox  m_cVectorField;   // show vector fields checkbox
	protected Checkbox  m_cBndBox;        // show bounding box checkbox

	/**
	 * RGB and HSB share one CheckboxGroup, so exactly one is checked; HSB is created disabled, and
	 * itemStateChanged returns without action for both.
	 */
	protected Checkbox  m_cRGB;           // RGB toggle
	protected Checkbox  m_cHSB;           // HSB toggle

	/**
	 * Kept as a field so update can disable the global vertex color inspector while the point set
	 * shows per-vertex colors.
	 */
	protected PsPanel m_pVertexColor;   // vertex color panel

//------------------------
public PgPointSet_MP()
//------------------------
{
	// Testing the exact class keeps init from running here for a subclass, which would otherwise
	// build the layout twice when it calls init itself.
	super();
	// Subclasses call init() themselves.
	if (getClass() == PgPointSet_MP.class)
		init();
}

//------------------------
public void init()
//------------------------
{
	// super.init runs first so the base panel exists before widgets are added; nothing built here
	// depends on a point set.
	super.init();
	setInsetSize(4);

	// Label title
	setBorderType(1);
	// Empty placeholder; update replaces it with a message text followed by the point set's name.
	addTitle("");

	// Mode switches.
	Panel pShow = new Panel(new BorderLayout());
	add(pShow);

	PsPanel pHeader = new PsPanel(new BorderLayout());
	Label lTitle = pHeader.getTitle(PsConfig.getMessage(24037),
																	PsConfig.getFont(3));
	pHeader.add(lTitle, BorderLayout.NORTH);
	pShow.add(pHeader, BorderLayout.WEST);

	// The six boxes fill the 3 by 2 grid row by row in the order added: labels and transparency,
	// vector field and bounding box, vertex normal and vertex.
	m_pSwitches = new Panel(new GridLayout(3,2));
	m_cLabels        = new Checkbox(PsConfig.getMessage(24055));
	m_cLabels.addItemListener(this);
	m_pSwitches.add(m_cLabels);

	m_cTransparency  = new Checkbox(PsConfig.getMessage(24034));
	m_cTransparency.addItemListener(this);
	m_pSwitches.add(m_cTransparency);

	m_cVectorField   = new Checkbox(PsConfig.getMessage(24056));
	m_cVectorField.addItemListener(this);
	m_cVectorField.setEnabled(false);
	m_pSwitches.add(m_cVectorField);

	m_cBndBox        = new Checkbox(PsConfig.getMessage(24054));
	m_cBndBox.addItemListener(this);
	m_pSwitches.add(m_cBndBox);

	m_cVertexNormal = new Checkbox(PsConfig.getMessage(24057));
	m_cVertexNormal.addItemListener(this);
	m_pSwitches.add(m_cVertexNormal);
	m_cVertex        = new Checkbox(PsConfig.getMessage(24036));
	m_cVertex.addItemListener(this);
	m_pSwitches.add(m_cVertex);

	pShow.add(m_pSwitches, BorderLayout.CENTER);

	// Color panel.
	addLine(1);
	m_pGlobalColor  = new PsPanel();
	add(m_pGlobalColor);

	// Header
	PsPanel pHeader1 = new PsPanel(new GridLayout(1,2));
	pHeader1.addSubTitle(PsConfig.getMessage(24058));
	Panel pColorMode = new Panel(new GridLayout(1,2));
	CheckboxGroup gColorMode = new CheckboxGroup();
	m_cRGB = new Checkbox(PsConfig.getMessage(24059), gColorMode, true);
	m_cRGB.addItemListener(this);
	pColorMode.add(m_cRGB);
	m_cHSB = new Checkbox(PsConfig.getMessage(24060), gColorMode, false);
	m_cHSB.addItemListener(this);
	m_cHSB.setEnabled(false);
	pColorMode.add(m_cHSB);
	pHeader1.add(pColorMode);
	m_pGlobalColor.add(pHeader1);

	// Global sizes panel.
	addLine(1);
	m_pGlobalSizes  = new PsPanel();
	m_pGlobalSizes.addSubTitle(PsConfig.getMessage(24061));
	add(m_pGlobalSizes);
}

//----------------------------------------------------
public void setParent(PsUpdateIf parent)
//----------------------------------------------------
{ 
	// The cast requires the parent to be a PgPointSet. This must run after init, because it adds
	// to panels that init creates.
	super.setParent(parent);
	m_pointSet = (PgPointSet)parent;

	// Global sizes panel.
	m_pGlobalSizes.add(m_pointSet.m_globalVertexSize.newInspector("_IP"));
	// When getType returns 34, the vertex normal length and size inspectors are left out; the same
	// test below skips the normal color inspector.
	if (m_pointSet.getType()!=34) {
		m_pGlobalSizes.add(m_pointSet.m_globalVertexNormalLength.newInspector("_IP"));
		m_pGlobalSizes.add(m_pointSet.m_globalVertexNormalSize.newInspector("_IP"));
	}
	m_pGlobalSizes.add(m_pointSet.m_globalVectorLength.newInspector("_IP"));
	m_pGlobalSizes.add(m_pointSet.m_globalVectorSize.newInspector("_IP"));
	m_pGlobalSizes.add(m_pointSet.m_transparency.newInspector("_IP"));
	// Lays the panel out again so the inspectors just added get their place.
	m_pGlobalSizes.validate();

	// Color panels.
	m_pVertexColor = m_pointSet.m_globalVertexColor.newInspector("_IP");
	m_pGlobalColor.add(m_pVertexColor);
	if (m_pointSet.getType()!=34)
		m_pGlobalColor.add(m_pointSet.m_globalVertexNormalColor.newInspector("_IP"));
	m_pGlobalColor.add(m_pointSet.m_globalVectorColor.newInspector("_IP"));
	m_pGlobalColor.validate();
}

//---------------------------------
public boolean update(Object event)
//---------------------------------
{
  PsDebug.notify("called");

	// With no bound point set there is nothing to show; returning true marks the event handled
	// instead of passing it to super.
	if (m_pointSet == null) {
		PsDebug.warning("missing pointSet");
		return true;
	}
  // Only an event that is the bound point set itself refreshes the widgets; every other event goes
  // to PsPanel.update.
  if (event == m_pointSet) { // need current m_pointSet.
		setTitle(""+PsConfig.getMessage(24062)+": "+m_pointSet.getName()+"");
		// Enabled states are set before checkbox states, because the vector field test below reads
		// the enabled state just set here.
		PsPanel.setEnabled(m_cVectorField,  m_pointSet.getNumVectorFields()>0 );
		PsPanel.setEnabled(m_cVertexNormal, m_pointSet.hasVertexNormals()); 
		PsPanel.setEnabled(m_pVertexColor,  !m_pointSet.isShowingVertexColors());

		PsPanel.setState(m_cVertex,        m_pointSet.isShowingVertices());
		PsPanel.setState(m_cVertexNormal,  m_pointSet.isShowingVertexNormals());
		// A disabled vector field box is forced off, so it never shows a check when the point set
		// has no vector fields.
		if (m_cVectorField.isEnabled())
			PsPanel.setState(m_cVectorField,   m_pointSet.isShowingVectorFields());
		else
			PsPanel.setState(m_cVectorField,   false);
		PsPanel.setState(m_cBndBox,        m_pointSet.isShowingBndBox());
		PsPanel.setState(m_cLabels,        m_pointSet.isShowingIndices());
		PsPanel.setState(m_cTransparency,  m_pointSet.m_bShowTransparency);
		return true;
	}
	return super.update(event);
}

//--------------
// Event Handling
//--------------

// Handle all changes of checkboxes for m_pointSet display.
//---------------------------------------------------
public void itemStateChanged(ItemEvent event) 
//---------------------------------------------------
{
	Object obj = event.getSource();

	PsDebug.notify("entered");
	// Each checkbox maps to one show method, fed with the box's new state. Any other source
	// returns before the point set is updated.
	if (obj == m_cVertex) 
		m_pointSet.showVertices(m_cVertex.getState());
	else if (obj == m_cVertexNormal) 
		m_pointSet.showVertexNormals(m_cVertexNormal.getState());
	else if (obj == m_cBndBox) 
		m_pointSet.showBndBox(m_cBndBox.getState());
	else if (obj == m_cLabels) 
		m_pointSet.showIndices(m_cLabels.getState());
	else if (obj == m_cVectorField) 
		m_pointSet.showVectorFields(m_cVectorField.getState());
	else if (obj == m_cTransparency) 
		m_pointSet.showTransparency(m_cTransparency.getState());
	else
		return;
	// Passes this panel as the event, so the point set updates with the inspector as the source.
	m_pointSet.update(this);
}

}
