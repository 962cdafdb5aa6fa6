/*
 * Shows the controls of a PmPrerelaxer: the minimal-distance slider beside the merging checkbox,
 * an energy combo box, and the info panel of the energy currently in use. The combo box is added
 * only when the relaxer offers more than one energy. Picking a different energy calls the
 * relaxer's setEnergy, replaces the energy panel with the new energy's panel, and revalidates the
 * top-level container so the change shows.
 */
package brilaLio.modules.fieldGenerator;

import brilaLio.modules.PnModule;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

import jv.object.PsDebug;
import jv.object.PsPanel;
import jv.object.PsUpdateIf;

import jvx.gui.PsToolTip;

/**
 * Prerelaxer Interaction Panel. Set the energy and the Minimal distance.
 */
public class PmPrerelaxer_IP  extends PsPanel implements ItemListener 
{
	
	// help texts for the sliders
	private static final String HELP_MIN_DIST = 
			"Specify the minimal allowed distance between branch points relative to the parameter "
			+ "line spacing. Branch points that are closer together will be merged by the branch "
			+ "point optimizer.";
	
	// PmPrerelaxer parent
	protected	PmPrerelaxer	m_pwBPRelaxer;
	// Energy drop down menu
	protected	JComboBox		m_energyChoice;
	/**
	 * Holds the panel currently shown for the selected energy, kept so it can be removed when the
	 * selection changes.
	 */
	private		Component		m_energyPanel;

public PmPrerelaxer_IP()	{
	// Only a direct instance calls init here; subclasses skip it in this constructor.
	if (getClass() == PmPrerelaxer_IP.class)
		init();
}

@Override public void setParent(PsUpdateIf parent)	{
	// A null parent is ignored silently, while a parent of the wrong type triggers a warning. In
	// both cases the layout is not built.
	if (parent==null)				return;
	if (!(parent instanceof PmPrerelaxer))	{
		PsDebug.warning("Parent has to be of type PmPrerelaxer");
		return;
	}
	super.setParent(parent);
	m_pwBPRelaxer	=	(PmPrerelaxer)parent;
	makeLayout();
}
	
public void makeLayout()	{
	
	this.removeAll();
	setInsetSize(0);

	// create components
	// minimal distance slider and merging checkbox
	Panel p = new Panel(new GridLayout(1, 2));

	// The slider is enabled again each time the layout is rebuilt.
	m_pwBPRelaxer.m_minDist.setEnabled(true);

	PsPanel minDist_IP = m_pwBPRelaxer.m_minDist.getInfoPanel();

	p  = new Panel(new BorderLayout());
	// The slider fills the centre of the row and the merging checkbox sits on its left.
	p.add(minDist_IP, BorderLayout.CENTER);
	if (PnModule.SHOW_TOOLTIPS)
		new PsToolTip(minDist_IP, HELP_MIN_DIST);
	p.add(m_pwBPRelaxer.m_tryMerging.getInfoPanel(), BorderLayout.WEST);
	add(p);
	boolean showSliderToSetNumberOfNeighboringVerticesConsideredForMerging=false;
	if (showSliderToSetNumberOfNeighboringVerticesConsideredForMerging) add(m_pwBPRelaxer.m_numMergeNeighbors.getInfoPanel());
	
	// energy choice
	m_energyChoice = new JComboBox(m_pwBPRelaxer.m_energyChoices);
	m_energyChoice.addItemListener(this);
	// The listener is already attached when this selection runs, but itemStateChanged ignores it
	// because the selected item equals the current energy.
	m_energyChoice.setSelectedItem(m_pwBPRelaxer.getEnergy());
	
	if (	m_pwBPRelaxer.m_energyChoices != null &&
		m_pwBPRelaxer.m_energyChoices.length>1)
	{
		add(m_energyChoice);
	}
	
	// The energy panel always belongs to the relaxer's current energy at the time of layout.
	m_energyPanel = m_pwBPRelaxer.m_energy.getInfoPanel();
	add(m_energyPanel);
}

@Override public boolean update(Object event) {
	if (m_pwBPRelaxer == null)
	{
		PsDebug.notify("missing parent");
		return true;
	}
	// An event carrying the choices array triggers a revalidation of the whole window.
	if (event == m_pwBPRelaxer.m_energyChoices)
		updateLayout();
	return super.update(event);
}

public void itemStateChanged(ItemEvent e) {
	if (e.getSource() == m_energyChoice && m_energyChoice.getSelectedItem() != m_pwBPRelaxer.m_energy) {
		PmRelaxEnergyIf energy = (PmRelaxEnergyIf) m_energyChoice.getSelectedItem();
		m_pwBPRelaxer.setEnergy(energy);
		// The old panel is removed before the new one is added, so only one energy panel is shown
		// at a time.
		remove(m_energyPanel);
		m_energyPanel = energy.getInfoPanel();
		add(m_energyPanel);
		updateLayout();
	}
}

private void updateLayout() {
	// Climbs to the outermost container and validates it, so the swapped panel is laid out across
	// the whole window.
	Container c = this;
	while (c.getParent() != null) {
		c = c.getParent();
	}
	c.validate();
}

}
