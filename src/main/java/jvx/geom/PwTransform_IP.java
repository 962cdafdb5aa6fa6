package jvx.geom;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;

import jv.function.PuFunction;
import jv.geom.PgElementSet;
import jv.geom.PgPointSet;
import jv.object.PsConfig;
import jv.object.PsDebug;
import jv.object.PsObject;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.velroLin.PsTabPanel;
import jv.project.PvDisplayIf;

import jvx.project.PjWorkshop_IP;

/** 
* Inspector of the transformation workshop.
*/
public class PwTransform_IP extends  PjWorkshop_IP
						implements	ItemListener
{
	/** Associated workshop.*/
	protected	PwTransform				m_ws;

	/** Panel containing control objects for geometry transformations.*/
	protected	PsPanel					m_geomPanel;

	/** Panel containing control objects for piecewise linear translations.*/
	protected	PsPanel					m_pSliderPanel;

	/** Checkbox to refer to actual geometry.*/
	protected	Checkbox				m_cActualGeometry;

	/** Checkbox to refer to all selected geometries geometries of scene only.*/
	protected	Checkbox				m_cSelectedGeometriesOnly;

	/** Checkbox to refer to all geometries geometries of scene only.*/
	protected	Checkbox				m_cWholeScene;

	/** Checkbox to toggle use of selected vertices only of actual geometry.*/
	protected	Checkbox				m_cSelectedVerticesOnly;

	/** Checkbox for rotation around barycenter of geometry.*/
	protected	Checkbox				m_cRotateBaryCenter;

	/** Checkbox for rotation around specific point.*/
	protected	Checkbox				m_cRotatePoint;

	/** Checkbox group for rotation center selection.*/
	protected	CheckboxGroup			m_cbg;

	/** Panel containing control objects for piecewise linear translations.*/
	protected	PsPanel					m_funPanel;

	/** Panel for control of piecewise linear translations.
	 * Holds the button for evaluation of the function.*/
	protected	PsPanel					m_pFunButtons;

	/** Button for evaluation of initial translation.*/
	protected	Button					m_bEvaluate;

	/** Panel for texture transformation.*/
	protected	PsPanel					m_texPanel;

	/** TabPanel containing geometry transformation, piecewise linear translation and textrure transformation.*/
	protected	PsTabPanel				m_tabPanel;
	
	/** Panel containing controls for vector field transformation. */
	private     PsPanel                 m_vecFieldPanel;

/**
 * Constructor.
 */
public PwTransform_IP()	{
	super();
	// Runs init only when this exact class is constructed, so a subclass constructor can call init
	// itself without it running twice.
	if(getClass()==PwTransform_IP.class) init();
}
/** 
 * Initialization.
 */
public void init()	{
	super.init();
	setTitle(PsConfig.getMessage(54387));

// Source type selection:
	Panel		p = new Panel(new GridLayout(2,2));
	// The three source options share this group and exclude each other; the selected-vertices
	// checkbox stays outside it and can be combined with any of them.
	CheckboxGroup cbg = new CheckboxGroup();
	m_cActualGeometry = new Checkbox(PsConfig.getMessage(true, 54000, "Selected geometry"), cbg, true);
	m_cActualGeometry.addItemListener(this);
	p.add(m_cActualGeometry);

	m_cSelectedGeometriesOnly = new Checkbox(PsConfig.getMessage(true, 54000, "Visible geometries"), cbg, false);
	m_cSelectedGeometriesOnly.addItemListener(this);
	p.add(m_cSelectedGeometriesOnly);
	
	m_cWholeScene = new Checkbox(PsConfig.getMessage(54472), cbg, false);
	m_cWholeScene.addItemListener(this);
	p.add(m_cWholeScene);
	
	m_cSelectedVerticesOnly = new Checkbox(PsConfig.getMessage(54473));
	m_cSelectedVerticesOnly.addItemListener(this);
	p.add(m_cSelectedVerticesOnly);
	add(p);

	m_tabPanel = new PsTabPanel();
	add(m_tabPanel);
	
// Geometry panel
	m_geomPanel = new PsPanel();
	m_tabPanel.addPanel("Geometry", m_geomPanel);

// Function panel for piecewise linear transformations
	m_funPanel = new PsPanel();
	m_pFunButtons = new PsPanel(new FlowLayout());
	m_bEvaluate = new Button(PsConfig.getMessage(true, 54000, "Evaluate"));
	m_bEvaluate.addActionListener(this);
	m_pFunButtons.add(m_bEvaluate);
	m_tabPanel.addPanel("Function", m_funPanel);
}
/** 
 * Get message describing the purpose of this workshop.
 */
public String getNotice()	{
	return PsConfig.getMessage(54391);
}
/**
 * Get default dialog size.
 * @see jvx.project.PjWorkshop#getDialogSize
 */
public Dimension getDialogSize()	{
	return new Dimension(400,650);
}
/**
 * Specify additional useful dialog buttons.
 * @see jvx.project.PjWorkshop#getDialogButtons
 */
protected int getDialogButtons()	{
	// Adds the dialog button with flag value 8.
	return (super.getDialogButtons() | 8);
}
/**
 * Set reference to parent update object and rebuild the panels.
 * @see jv.object.PsUpdateIf#setParent
 * @param parent reference to parent providing this mirror.
 */
public void setParent(PsUpdateIf parent)	{
	super.setParent(parent);
	// The parent must be a PwTransform, otherwise this cast throws.
	m_ws = (PwTransform)parent;
	PgPointSet geom	= m_ws.m_geom;

// Geometry transformation panel.
	m_geomPanel.removeAll();
	// Choosing a rotation center, and its point inspector, is offered only for vertices of
	// dimension 2 or 3.
	if(geom!=null && (geom.getDimOfVertices()==2 || geom.getDimOfVertices()==3)) {
		Panel p = new Panel(new GridLayout(1,2));
		m_cbg = new CheckboxGroup();
		m_cRotateBaryCenter = new Checkbox(PsConfig.getMessage(54474), m_cbg, m_ws.m_bUseBaryCenterOfGeom);
		m_cRotatePoint		= new Checkbox(PsConfig.getMessage(54475), m_cbg, !m_ws.m_bUseBaryCenterOfGeom);
		m_cRotateBaryCenter.addItemListener(this);
		m_cRotatePoint.addItemListener(this);
		p.add(m_cRotatePoint);
		p.add(m_cRotateBaryCenter);
		m_geomPanel.add(p);
		m_geomPanel.add(m_ws.m_center_IP);
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
	}
	m_geomPanel.addSubTitle(PsConfig.getMessage(54388));
	m_geomPanel.add(m_ws.m_scaleAll.newInspector("_IP"));
	if(geom!=null) {
		// One scale slider per vertex coordinate, e.g. three for 3D vertices, so m_scale must hold
		// at least getDimOfVertices entries.
		for(int i=0; i<geom.getDimOfVertices(); i++) {
			m_geomPanel.add(m_ws.m_scale[i].newInspector("_IP"));
		}
	}
	m_geomPanel.addSubTitle(PsConfig.getMessage(54389));
	if(geom!=null) {
		// One translation slider per vertex coordinate, read from m_trans the same way.
		for(int i=0; i<geom.getDimOfVertices(); i++) {
			m_geomPanel.add(m_ws.m_trans[i].newInspector("_IP"));
		}
	}
	if(geom!=null && m_ws.m_rotate.length>0) {
		m_geomPanel.addSubTitle(PsConfig.getMessage(54390));
		for(int i=0; i<m_ws.m_rotate.length; i++) {
			m_geomPanel.add(m_ws.m_rotate[i].newInspector("_IP"));
		}
	}

// Function panel for piecewise linear transformations.
	PuFunction fun = m_ws.m_function;
	// Without a function, the function panel is neither cleared nor refilled.
	if(fun!=null) {
		m_funPanel.removeAll();
		PsPanel	p = fun.newInspector("_IP");

// Initializer for travel through global parameter.
		Enumeration pEnum = fun.getParameters();
		if(pEnum!=null) {
			p.addSubTitle("Global Parameter");
			while(pEnum.hasMoreElements()) {
				PsObject pSlider = (PsObject)pEnum.nextElement();
				p.add(pSlider.newInspector("_IP"));
			}
		}

		m_funPanel.add(p);
		// The Evaluate button row is built once in init and appended here after the function
		// inspector, so it sits below the function controls.
		m_funPanel.add(m_pFunButtons);
		m_funPanel.validate();
	}

// Texture transformation panel.
	if(geom!=null && (geom.hasVertexTextures() || (geom instanceof PgElementSet && ((PgElementSet)geom).hasElementTextures()))) {
		m_texPanel = new PsPanel();
		m_texPanel.add(m_ws.m_centerTex_IP);
		m_texPanel.addSubTitle(PsConfig.getMessage(54388));
		m_texPanel.add(m_ws.m_scaleAllTex.newInspector("_IP"));
		// Textures are treated as two-dimensional, with two scale and two translation sliders but
		// a single rotation.
		for(int i=0; i<2; i++) {
			m_texPanel.add(m_ws.m_scaleTex[i].newInspector("_IP"));
		}
		m_texPanel.addSubTitle(PsConfig.getMessage(54389));
		for(int i=0; i<2; i++) {
			m_texPanel.add(m_ws.m_transTex[i].newInspector("_IP"));
		}
		m_texPanel.addSubTitle(PsConfig.getMessage(54390));
		for(int i=0; i<1; i++) {
			m_texPanel.add(m_ws.m_rotateTex[i].newInspector("_IP"));
		}
		m_tabPanel.addPanel("Texture", m_texPanel);
	}
	// With a user-given center, the center point is shown in the display so it can be seen and
	// moved; choosing the barycenter removes it again.
	if(!m_ws.m_bUseBaryCenterOfGeom) {
		PvDisplayIf display;
		display = m_ws.getDisplay();
		if(display!=null) {
			display.addGeometry(m_ws.m_pCenter);
		}
	}
	
	// Vector field transformation panel
	if (geom!=null && geom.getNumVectorFields()>0) {
		m_vecFieldPanel = new PsPanel();
		m_vecFieldPanel.add(new Label("Works only on selected vector field !"));
		m_vecFieldPanel.add(m_ws.m_scaleVectorFields.getInfoPanel());
		m_vecFieldPanel.add(m_ws.m_rotateVectorFields.getInfoPanel());
		m_tabPanel.addPanel("Vector Field", m_vecFieldPanel);
	}
	
	validate();
}
/**
 * Update routine. 
 * @see jvx.project.PjWorkshop#update
 */
public boolean update(Object event)	{
	// Without a parent workshop there is no state to mirror; the event is still reported as
	// handled.
	if(m_ws==null) {
		PsDebug.notify("missing parent");
		return true;
	}
	if(event==m_ws) {
		// The actual-geometry button has no flag of its own and is on exactly when neither other
		// source flag is set.
		PsPanel.setState(m_cActualGeometry, !m_ws.m_bSelectedGeometriesOnly && !m_ws.m_bWholeScene);
		PsPanel.setState(m_cSelectedGeometriesOnly, m_ws.m_bSelectedGeometriesOnly);
		PsPanel.setState(m_cWholeScene, m_ws.m_bWholeScene);
		PsPanel.setState(m_cSelectedVerticesOnly, m_ws.m_bSelectedVerticesOnly);
		// The rotation-center checkboxes exist only after setParent saw a geometry with 2 or 3
		// vertex dimensions, hence the null checks.
		if(m_cRotateBaryCenter!=null) m_cRotateBaryCenter.setState(m_ws.m_bUseBaryCenterOfGeom);
		if(m_cRotatePoint!=null) m_cRotatePoint.setState(!m_ws.m_bUseBaryCenterOfGeom);
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
		return true;
	} else
		return super.update(event);
}
/**
 * Invocation of the actionPerformed method causes the action selected by
 * pressing buttons to be executed.<BR>
 * @param e ActionEvent identifing the selected button.<BR>
 */
public void actionPerformed(ActionEvent e)		{
	// Button presses are ignored until a parent workshop has been set.
	if(m_ws==null) return;
	Object source = e.getSource();
	if(source==m_bEvaluate) {
		// Evaluate passes the function itself as the event to the workshop's update.
		m_ws.update(m_ws.m_function);
	}	else 	super.actionPerformed(e);
}	                                                         
/** 
 * Respond upon selection made on selection options.
 */
public void itemStateChanged(ItemEvent e)	{
	Object obj = e.getSource();
	if(obj==m_cActualGeometry || obj==m_cSelectedGeometriesOnly || obj==m_cWholeScene) {
		// Only two flags are stored; the actual geometry is the one chosen when both are false, so
		// reading both states covers all three radio buttons.
		m_ws.m_bSelectedGeometriesOnly = m_cSelectedGeometriesOnly.getState();
		m_ws.m_bWholeScene = m_cWholeScene.getState();
	} else
	if(obj==m_cSelectedVerticesOnly) {
		m_ws.m_bSelectedVerticesOnly = m_cSelectedVerticesOnly.getState();
	} else
	if(obj==m_cRotateBaryCenter) {
		m_ws.m_bUseBaryCenterOfGeom = m_cRotateBaryCenter.getState();
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
		PvDisplayIf display = m_ws.getDisplay();
		// The center point is removed only from a display that currently shows it.
		if(	display!=null && m_ws.m_pCenter.hasDisplay(display)) {
			display.removeGeometry(m_ws.m_pCenter);
			display.update(display);
		}
	} else
	if(obj==m_cRotatePoint) {
		// The point option being on means the barycenter option is off, so the flag stores the
		// inverse of this state.
		m_ws.m_bUseBaryCenterOfGeom = !m_cRotatePoint.getState();
		m_ws.m_center_IP.setEnabled(!m_ws.m_bUseBaryCenterOfGeom);
		PvDisplayIf display = m_ws.getDisplay();
		if(display!=null) {
			display.addGeometry(m_ws.m_pCenter);
			display.update(display);
		}
	}
}
}
