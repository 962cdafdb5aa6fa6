package vgp.vector.translation;

import jv.object.PsPanel;
import jv.object.PsUpdateIf;
import jv.project.PjProject_IP;
import jv.velroLin.PsTabPanel;

/**
 * Info panel of the parallel translation demo: sliders of position and angle of the
 * translated vector, and the panel of the model import.
 */
public class PjTranslation_IP extends PjProject_IP {
	/** Associated project of this info panel. */
	protected PjTranslation m_pjTranslation;
	/** Tabulated panel for translation and models. */
	protected PsTabPanel m_tabPanel;
	/** Panel with sliders of the translation. */
	protected PsPanel m_pTranslation;

	public PjTranslation_IP() {
		if (getClass() == PjTranslation_IP.class)
			init();
	}

	public void init() {
		super.init();
		addTitle("");
		addNotice(getNotice());
		m_pTranslation = new PsPanel();
		m_tabPanel = new PsTabPanel();
		m_tabPanel.addPanel("Translation", m_pTranslation);
		add(m_tabPanel);
	}

	public String getNotice() {
		return "Pick points on the surface to draw a polygon of shortest paths. The position slider moves "
			+"a vector along the polygon by parallel translation, the angle turns its initial direction.";
	}

	/**
	 * Set link to parent project and add the inspectors of its sliders and the models panel.
	 */
	public void setParent(PsUpdateIf parent) {
		super.setParent(parent);
		setTitle(parent.getName());
		m_pjTranslation = (PjTranslation)parent;
		m_pTranslation.add(m_pjTranslation.m_position.assureInspector("Info", "_IP"));
		m_pTranslation.add(m_pjTranslation.m_angle.assureInspector("Info", "_IP"));
		PjProject_IP pModels = (PjProject_IP)m_pjTranslation.m_import.getInfoPanel();
		pModels.removeTitle();
		pModels.removeNotice();
		pModels.setBorderType(0);
		m_tabPanel.addPanel("Models", pModels);
		m_tabPanel.setVisible("Translation");
		validate();
	}
}
