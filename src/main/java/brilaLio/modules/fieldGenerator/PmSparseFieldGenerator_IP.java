/*
 * Lays out the parameter controls of a PmSparseFieldGenerator and keeps its symmetry-order choice
 * box in step with the generator. Nothing is built until setParent receives a generator, because
 * makeLayout reads the generator's parameter objects and embeds their own info panels. A dropdown
 * maps item indices 0 to 3 onto symmetry orders 2, 4, 6 and 12. update copies the generator's
 * order into the dropdown, and itemStateChanged writes the user's pick back to the generator.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import java.awt.BorderLayout;
import java.awt.Choice;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsToolTip;

/**
 * Shows the parameters of PmSparseFieldGenerator in an InfoPanel.
 */

public class PmSparseFieldGenerator_IP
		extends		PsPanel
		implements	ItemListener {
		
	/**
	 * Tooltip text for the curvature radius slider, attached only when PnModule.SHOW_TOOLTIPS is
	 * set, like the two texts below.
	 */
	protected static final String		HELP_CURV_RADIUS
		= "Set a disk radius for averaging the principal curvature tensor. "
		+ "If the radius is 0, principal curvatures will be averaged over all edges incident to a triangle and its vertices. "
		+ "The rightmost slider position accords with the object's diameter. "
		+ "Moving the slider 4 minor ticks to the right yields a good value to start with.";
	
	protected static final String		HELP_TRUST_REGION
		= "Elements whose principal curvatures are most reliable are considered as trusted. "
		+ "This slider determines how many percent of the triangles will be marked as trusted. "
		+ "The frame field will align only with trusted elements. "
		+ "The frames in non-trusted elements will be rotated in the smoothing phase so that they align best with the trusted ones.";
	
	protected static final String		HELP_ABSOLUTE_THRESHOLD
		=	"This box indicates, whether the Trust Region shall be choosen by the absolute curvature (ticked) "
		+	"or by taking the most curved triangles, whereby the slider above determines the value.";

	/*******************************************************************************
	 * Attributes.
	 *******************************************************************************/

	/**
	 * parent of the infopanel
	 */
	protected PmSparseFieldGenerator				m_pmSparseFieldGenerator;
	
	/**
	 * dropdown box
	 */
	private Choice									m_rosySymmetryBox;
	
	
	/*******************************************************************************
	 * Construction.
	 *******************************************************************************/

	/**
	 * Constructs a new infopanel.
	 */
	public PmSparseFieldGenerator_IP() {
		// Only a direct instance runs init here, so subclasses must call init themselves.
		if (getClass() == PmSparseFieldGenerator_IP.class)
			init();
	}
	
	/*******************************************************************************
	 * public Methods
	 *******************************************************************************/
	
	/** 
	 * Initializes this panel. 
	 */
	public void	init() {
		  super.init();
	}
	
	/**
	 * A null parent is ignored silently. A parent of another type only logs a warning and leaves
	 * no layout and no parent set, so update later reports a missing parent.
	 */
	public void setParent(PsUpdateIf parent) {
		if (parent == null)
			return;
		if (!(parent instanceof PmSparseFieldGenerator)) {
			PsDebug.warning("Parent has to be of type PmSparseFieldGenerator");
			return;
		}
		super.setParent(parent);
		m_pmSparseFieldGenerator = (PmSparseFieldGenerator)parent;
		makeLayout();
	}
	
	/**
	 * Creates the layout of the infopanel.
	 */
	public void makeLayout() {
		// Clearing first means that a repeated setParent rebuilds the panel instead of adding a
		// second copy of every control.
		removeAll();
		setInsetSize(0);
		
		Panel curveRadius_IP=m_pmSparseFieldGenerator.m_curvRadius.getInfoPanel();
		add(curveRadius_IP);
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(curveRadius_IP, HELP_CURV_RADIUS);
		
		Panel trustFunction_IP=m_pmSparseFieldGenerator.m_trustFunctionThreshold.getInfoPanel();
		add(trustFunction_IP);
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(trustFunction_IP, HELP_TRUST_REGION);
		
		add(m_pmSparseFieldGenerator.m_absoluteThreshold.getInfoPanel());
		if (PnModule.SHOW_TOOLTIPS)
			new PsToolTip(m_pmSparseFieldGenerator.m_absoluteThreshold.getInfoPanel(), HELP_ABSOLUTE_THRESHOLD);
		
		
		// Boundary and sharp-edge alignment share one row of two equal columns.
		Panel p=new Panel(new GridLayout(1,2));
		p.add(m_pmSparseFieldGenerator.m_alignToBoundary.getInfoPanel());
		p.add(m_pmSparseFieldGenerator.m_alignToSharpEdges.getInfoPanel());
		add(p);
		
		add(m_pmSparseFieldGenerator.m_showSharpEdges.getInfoPanel());
		
		add(m_pmSparseFieldGenerator.m_sharpEdgeTheshold.getInfoPanel());

		p=new Panel(new BorderLayout());

		// Placing the box EAST keeps it at its preferred width on the right edge instead of
		// stretching it.
		p.add(m_rosySymmetryBox=new Choice(), BorderLayout.EAST);
		m_rosySymmetryBox.add("2-rosy");
		m_rosySymmetryBox.add("4-rosy");
		m_rosySymmetryBox.add("6-rosy");
		m_rosySymmetryBox.add("12-rosy");
		// Index 1 (4-rosy) is only the starting choice. It may differ from the generator's actual
		// order until update runs with the generator as event.
		m_rosySymmetryBox.select(1);

		m_rosySymmetryBox.addItemListener(this);

		
		add(p);
	}
	
	/******************************************************************************
	 * Methods of Interface 'PsUpdateIf'.
	 ******************************************************************************/
	
	/**
	 * Update method for this panel.
	 * Is called if something in observed objects changed.
	 * Forward request to all children panels.
	 */
	public boolean update(Object event) {
		// Without a parent the event is not passed to child panels either.
		if (m_pmSparseFieldGenerator == null) {
			PsDebug.notify("missing parent");
			return true;
		}

		// The case indices must match the order in which makeLayout adds the items. For example,
		// order 6 selects index 2, "6-rosy". An order outside 2, 4, 6 and 12 leaves the current
		// selection unchanged.
		if(event == m_pmSparseFieldGenerator) {
			switch(m_pmSparseFieldGenerator.getSymmetryOrder()) {
			case 2:  m_rosySymmetryBox.select(0); break;
			case 4:  m_rosySymmetryBox.select(1); break;
			case 6:  m_rosySymmetryBox.select(2); break;
			case 12: m_rosySymmetryBox.select(3); break;
			}
		}
		return super.update(event);
	}

	/**
	 * Used for changing the Symmetry Order.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object source = e.getSource();
		// This is the reverse of the switch in update, so adding an item means editing both
		// switches. For example, index 3 sets order 12.
		if (source == m_rosySymmetryBox) {
			switch(m_rosySymmetryBox.getSelectedIndex()) {
			case 0:  m_pmSparseFieldGenerator.setSymmetryOrder(2);  break;
			case 1:  m_pmSparseFieldGenerator.setSymmetryOrder(4);  break;
			case 2:  m_pmSparseFieldGenerator.setSymmetryOrder(6);  break;
			case 3:  m_pmSparseFieldGenerator.setSymmetryOrder(12); break;
			}
		}
	}
}
