/*
 * Builds a dialog panel that lets the user enter a scalar function in u, v and w and drive a
 * PwTetraSet workshop: refining its tetrahedra, recomputing the level surface, colouring vertices,
 * removing tetrahedra on one side and extracting the positive or negative tetra set. init creates
 * the text field, the empty slider panel and the buttons, and setParent must come after it because
 * it reads that field and fills that panel. Each action forwards to the parent workshop and then
 * updates the geometry it changed so the displays redraw.
 */
package jvx.volume;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import jv.object.PsConfig;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.project.PjWorkshop_IP;

/**
 * Class for interactive dialog panel for PwTetraSet.
 */
public class PwTetraSet_IP extends PjWorkshop_IP implements ActionListener, TextListener {
	private	   	PwTetraSet	m_pwTetraSet;
	private TextField	m_tFunction;
	private PsPanel 	m_sliderPanel;
	private Button   	m_bGlobalRefine;
	private Button   	m_bRivaraRefine;
	private Button   	m_bColor;
	/**
	 * Shown in the function field by init and handed to the workshop as expression 0 in setParent.
	 */
	private String 		m_defaultExpression = "u*u+v*v-4.0*w*w-0.16";
	private Button		m_bRemovePositive;
	private Button		m_bRemoveNegative;
	private Button		m_bGetPositiveTetrahedra;
	private Button		m_bGetNegativeTetrahedra;
	


/**
 * Creates and initializes the Object.
 */
public PwTetraSet_IP () 
{
	super();
	setTitle(PsConfig.getMessage(true, 54000, "Level Surface in Tetra Set"));
	// init runs here only for this exact class, so a subclass constructor must call init itself.
	if (getClass()==PwTetraSet_IP.class) init();
}

/** 
 * Sets parent reference and refreshes the panel.
 */
public void setParent(PsUpdateIf parent)
{
	super.setParent(parent);
	m_pwTetraSet	= (PwTetraSet)parent;
	// Sends the field's current text as expression 0, so the workshop's function matches the field
	// even before Enter is pressed.
	m_pwTetraSet.m_function.setExpression(0, m_tFunction.getText());
	// The level parameter's inspector goes into the slider panel reserved by init.
	m_sliderPanel.add(m_pwTetraSet.m_level.newInspector("_IP"));
}

/**
 * Initialize dialog panel with setups and interactive control panel.
 */
public void init () 
{
	super.init();

	// add function field
	m_tFunction = addTextField(PsConfig.getMessage(true, 54000, "Function"), 40);
	m_tFunction.setText(m_defaultExpression);	
	// The action event fires on Enter and is handled in actionPerformed, which reparses the
	// expression and recomputes the surface.
	m_tFunction.addActionListener(this);

	m_sliderPanel = new PsPanel();
	add(m_sliderPanel);

	PsPanel buttonPanel = new PsPanel(new FlowLayout());
	m_bGlobalRefine = new Button("Refine Global");
	m_bGlobalRefine.addActionListener(this);
	buttonPanel.add(m_bGlobalRefine);
	m_bRivaraRefine = new Button("Rivara Refine");
	m_bRivaraRefine.addActionListener(this);
	buttonPanel.add(m_bRivaraRefine);
	m_bColor = new Button("Color Tetra Set");
	m_bColor.addActionListener(this);
	buttonPanel.add(m_bColor);
	add(buttonPanel);

	PsPanel buttonPanel2 = new PsPanel(new FlowLayout());
	m_bRemovePositive = new Button("Remove positive");
	m_bRemovePositive.addActionListener(this);
	buttonPanel2.add(m_bRemovePositive);
	m_bRemoveNegative = new Button("Remove negative");
	m_bRemoveNegative.addActionListener(this);
	buttonPanel2.add(m_bRemoveNegative);
	add(buttonPanel2);

	PsPanel buttonPanel3 = new PsPanel(new FlowLayout());
	m_bGetPositiveTetrahedra = new Button("Get positive PgTetraSet");
	m_bGetPositiveTetrahedra.addActionListener(this);
	buttonPanel3.add(m_bGetPositiveTetrahedra);
	m_bGetNegativeTetrahedra = new Button("Get negative PgTetraSet");
	m_bGetNegativeTetrahedra.addActionListener(this);
	buttonPanel3.add(m_bGetNegativeTetrahedra);
	add(buttonPanel3);

}

/**
 * Text edits are not applied here; only the Enter action passes the expression on.
 */
public void textValueChanged(TextEvent e) 
{

}

public void actionPerformed(ActionEvent ae) 
{
	Object source = ae.getSource();
	if (source == m_bGlobalRefine)
	{
		// The level surface is recomputed on the refined mesh before the surface is updated, so
		// the display shows the new mesh's surface.
		m_pwTetraSet.globalRefine();
		m_pwTetraSet.computeLevelSurface();
		m_pwTetraSet.m_surface.update(m_pwTetraSet.m_surface);
	}
	else if(source == m_bRivaraRefine)
	{
		m_pwTetraSet.rivaraRefine();
		m_pwTetraSet.computeLevelSurface();
		m_pwTetraSet.m_surface.update(m_pwTetraSet.m_surface);
	}
	else if(source == m_tFunction)
	{
		m_pwTetraSet.m_function.setExpression(0, m_tFunction.getText());
		m_pwTetraSet.computeLevelSurface();
		m_pwTetraSet.m_surface.update(m_pwTetraSet.m_surface);
	}	
	else if(source == m_bColor)
	{
		m_pwTetraSet.colorVertices();
	}
	else if(source == m_bRemovePositive)
	{
		// The flag picks the side, true for the positive button; dropping unused vertices and then
		// updating keeps the tetra set and its display in step.
		m_pwTetraSet.removeNonIntersectingTetrahedra(true);
		m_pwTetraSet.m_tetraSet.removeUnusedVertices();
		m_pwTetraSet.m_tetraSet.update(m_pwTetraSet.m_tetraSet);
	}	
	else if(source == m_bRemoveNegative)
	{
		m_pwTetraSet.removeNonIntersectingTetrahedra(false);
		m_pwTetraSet.m_tetraSet.removeUnusedVertices();
		m_pwTetraSet.m_tetraSet.update(m_pwTetraSet.m_tetraSet);
	}	
	else if(source == m_bGetPositiveTetrahedra)
	{
		// No update follows here; only the workshop method is called.
		m_pwTetraSet.getPositiveTetraSet();
	}
	else if(source == m_bGetNegativeTetrahedra)
	{
		m_pwTetraSet.getNegativeTetraSet();
	}
}
}
